/*
 * Drives the expense screens end to end under Robolectric against the LocalServer backend, and
 * every test first signs up a fresh user through JobHarness. The add helper fills
 * UpdateExpenseActivity and taps save. The list helper opens a new ExpenseActivity and waits for
 * its rows, and total reads the summary text. Tests chain these and reopen the list after each
 * save so that the rows and total come from a fresh load. Edits and deletes reuse the intent the
 * list starts on a row click. The receipt tests write the camera's output file themselves and run
 * the S3 TransferService by hand so that uploads and downloads reach LocalServer.
 */
package com.calleto.workers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;
import com.calleto.workers.models.expenses.Expense;
import com.calleto.workers.setting.ExpenseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import java.util.List;

import localserver.LocalServer;

/**
 * Expenses (J25-J27): adding one, the yearly list and total, editing and deleting, categories.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpenseJobsTest {

    /**
     * Builds a set-up activity with no extras, which puts it in add mode, fills cost and memo, and
     * taps the top save button. It returns without waiting, so callers either wait for isFinishing
     * when the save is accepted or assert that the screen stays open when it is refused.
     */
    private static UpdateExpenseActivity add(String cost, String memo) throws Exception {
        final UpdateExpenseActivity add = Robolectric.buildActivity(UpdateExpenseActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.expenses_cost)).setText(cost);
        ((EditText) add.findViewById(R.id.expenses_memo)).setText(memo);
        // Validation runs inside this click, so a refusal toast can be read as soon as add
        // returns.
        add.findViewById(R.id.expense_add_top).performClick();
        return add;
    }

    /**
     * Each call builds a new ExpenseActivity, so its fragment loads the expenses as they are at
     * that moment. A list fetched before a save therefore goes stale and must be fetched again.
     */
    private static ExpensesFragment list() throws Exception {
        ExpenseActivity screen = Robolectric.buildActivity(ExpenseActivity.class).setup().get();
        final ExpensesFragment list = (ExpensesFragment) screen.getSupportFragmentManager()
                .findFragmentById(R.id.expenses_fragment);
        final ListView rows = (ListView) list.getView().findViewById(R.id.expenses_list_view);
        // Callers read rows and the total only after the list view has become VISIBLE.
        JobHarness.waitFor(() -> rows.getVisibility() == android.view.View.VISIBLE);
        return list;
    }

    /** Runs the S3 transfer service as Android would when TransferUtility starts it. */
    private static void runTransfers() {
        // Robolectric records startService calls instead of running them. This loop drains every
        // recorded start, so without it no receipt would ever be uploaded or downloaded. Starts
        // for any other service are discarded.
        for (Intent i; (i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && TransferService.class.getName().equals(i.getComponent().getClassName())) {
                // Creates the service from the recorded intent and delivers one start command with
                // no flags and start id 1.
                Robolectric.buildService(TransferService.class, i).create().startCommand(0, 1);
            }
        }
    }

    /**
     * Returns the total exactly as shown, with the currency sign and two decimals, for example
     * "$0.00" once nothing is left.
     */
    private static String total(ExpensesFragment list) {
        return ((TextView) list.getView().findViewById(R.id.expense_total)).getText().toString();
    }

    @Test
    public void addAnExpenseFromTrackThenSeeItInTheYearsList() throws Exception {
        JobHarness.signUp("add-expense@driver.example");
        // With this static set, a finished save starts ExpenseActivity, which the check below
        // relies on.
        UpdateExpenseActivity.isFromMileage = true;
        final UpdateExpenseActivity add = add("$12.50", "Parking downtown");
        JobHarness.waitFor(add::isFinishing);

        // after a Track-originated save the expense summary opens
        Intent next = Shadows.shadowOf(add).getNextStartedActivity();
        assertEquals(ExpenseActivity.class.getName(), next.getComponent().getClassName());
        ExpensesFragment list = list();
        // With a single expense the total equals its cost, written back in the same "$12.50" form
        // in which it was typed.
        assertEquals("$12.50", total(list));
        ListView rows = (ListView) list.getView().findViewById(R.id.expenses_list_view);
        assertEquals(1, rows.getAdapter().getCount());
    }

    @Test
    public void aCostWrittenWithACommaIsRefusedAndNothingIsSaved() throws Exception {
        JobHarness.signUp("comma-cost@driver.example");
        UpdateExpenseActivity add = add("12,50", "Tolls");
        // A comma as the decimal separator fails validation, and the screen stays open with
        // nothing saved.
        assertEquals("Please enter a valid cost", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    @Test
    public void editAndDeleteAnExpenseFromTheList() throws Exception {
        JobHarness.signUp("edit-expense@driver.example");
        final UpdateExpenseActivity first = add("$20", "Oil change");
        JobHarness.waitFor(first::isFinishing);
        ExpensesFragment list = list();
        ListView rows = (ListView) list.getView().findViewById(R.id.expenses_list_view);
        // Clicking row 0 makes the fragment start the edit screen for that expense. Its intent is
        // read back on the next line.
        Shadows.shadowOf(rows).performItemClick(0);

        Intent edit = Shadows.shadowOf(list.getActivity()).getNextStartedActivity();
        // Building from the row's intent is what opens the screen in edit mode, as the prefilled
        // memo shows.
        final UpdateExpenseActivity update = Robolectric.buildActivity(UpdateExpenseActivity.class, edit).setup().get();
        assertEquals("Oil change", ((EditText) update.findViewById(R.id.expenses_memo)).getText().toString());
        ((EditText) update.findViewById(R.id.expenses_cost)).setText("$35.25");
        update.findViewById(R.id.expense_add_top).performClick();
        JobHarness.waitFor(update::isFinishing);
        list = list();
        // The total reads "$35.25" rather than "$55.25", which shows the edit replaced the $20
        // expense instead of adding a second one.
        assertEquals("$35.25", total(list));

        rows = (ListView) list.getView().findViewById(R.id.expenses_list_view);
        Shadows.shadowOf(rows).performItemClick(0);
        edit = Shadows.shadowOf(list.getActivity()).getNextStartedActivity();
        final UpdateExpenseActivity delete = Robolectric.buildActivity(UpdateExpenseActivity.class, edit).setup().get();
        // Uses the same row-click path as the edit to reach the bottom delete button.
        delete.findViewById(R.id.expense_delete_bottom).performClick();
        JobHarness.waitFor(delete::isFinishing);
        // Deleting the only expense takes the total down to "$0.00".
        assertEquals("$0.00", total(list()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // ImageView decodes the downloaded receipt
    public void aReceiptPhotoIsStoredUnderTheNewExpenseIdAndShownAgain() throws Exception {
        JobHarness.forgetFileProviderRoots();
        int userId = JobHarness.signUp("receipt@driver.example");
        Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final UpdateExpenseActivity add = Robolectric.buildActivity(UpdateExpenseActivity.class).setup().get();
        add.findViewById(R.id.expense_add_receipt).performClick();
        // Runs the queued main-thread work so that the source chooser is showing before
        // getLatestDialog reads it.
        ShadowLooper.idleMainLooper();
        android.support.v7.app.AlertDialog source =
                (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        Shadows.shadowOf(source.getListView()).performItemClick(1); // Camera
        // The camera is started for a result, so its outcome must be delivered by hand with
        // receiveResult further down.
        Intent camera = Shadows.shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        // the camera writes its photo to the file it was handed
        File photo = new File(add.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "temp.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data intent because the photo is taken from the file, not from the
        // result.
        Shadows.shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);

        add.findViewById(R.id.expense_add_top).performClick();
        JobHarness.waitFor(add::isFinishing);
        List<?> requests = (List<?>) LocalServer.call("requests");
        // A new expense is also saved through the update endpoint.
        assertTrue(requests.contains("POST www.api.example/m/expense/update/"));
        ExpensesFragment list = list();
        Expense saved = (Expense) ((ListView) list.getView().findViewById(R.id.expenses_list_view))
                .getAdapter().getItem(0);
        // The receipt key is built from the user id and the id the server assigned on save. For
        // user 7 and expense 3 it would be "7/receipt/3.jpg", so it can only be checked after the
        // list reloads.
        assertEquals(userId + "/receipt/" + saved.getId() + ".jpg", saved.getReceiptImageUrl());
        // The upload was queued as a service start and runs only now.
        runTransfers();
        // Polls until LocalServer holds an object under the bucket name followed by the saved key.
        JobHarness.waitFor(() -> LocalServer.call("object", "receipt-storage.example/" + saved.getReceiptImageUrl()) != null);

        // opened again, the expense shows its receipt from S3
        Shadows.shadowOf((ListView) list.getView().findViewById(R.id.expenses_list_view)).performItemClick(0);
        UpdateExpenseActivity edit = Robolectric.buildActivity(UpdateExpenseActivity.class,
                Shadows.shadowOf(list.getActivity()).getNextStartedActivity()).setup().get();
        final ImageView receipt = (ImageView) edit.findViewById(R.id.expenses_receipt_image);
        // Keeps the drawable shown before the download so the wait can tell when the downloaded
        // image has replaced it.
        final android.graphics.drawable.Drawable placeholder = receipt.getDrawable();
        // This second run carries the download that the edit screen queued.
        runTransfers();
        JobHarness.waitFor(() -> receipt.getVisibility() == View.VISIBLE && receipt.getDrawable() != placeholder);
        // A width of 40 matches the bitmap written above, so the image shown is the same one that
        // made the round trip.
        assertEquals(40, ((android.graphics.drawable.BitmapDrawable) receipt.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void addAndSwipeAwayAnExpenseCategory() throws Exception {
        JobHarness.signUp("categories@driver.example");
        MileageTrackingSettingActivity settings =
                Robolectric.buildActivity(MileageTrackingSettingActivity.class).setup().get();
        // The expense row in the tracking settings opens the category screen, whose intent is
        // built below.
        settings.findViewById(R.id.expense_layout).performClick();
        Intent open = Shadows.shadowOf(settings).getNextStartedActivity();
        UpdateExpenseCategoryActivity screen =
                Robolectric.buildActivity(UpdateExpenseCategoryActivity.class, open).setup().get();
        final ListView rows = (ListView) screen.findViewById(R.id.categories_list_view);
        // The screen starts with some categories, so later checks count relative to this number.
        final int before = rows.getAdapter().getCount();

        screen.findViewById(R.id.category_add_bottom).performClick();
        android.support.v7.app.AlertDialog dialog =
                (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.category_add)).setText("  Snacks ");
        // The name is typed with surrounding spaces. Finding plain "Snacks" below shows that it is
        // trimmed before being saved.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        JobHarness.waitFor(() -> rows.getAdapter().getCount() == before + 1);
        // the expense screen offers it
        UpdateExpenseActivity add = Robolectric.buildActivity(UpdateExpenseActivity.class).setup().get();
        ListView offered = (ListView) add.findViewById(R.id.categories_list_view);
        // A new expense screen lists the added category, so the category screen and the expense
        // screen share one category list.
        assertTrue(adapterItems(offered).contains("Snacks"));

        // swipe the first row away; the next touch on another row commits it
        ShadowLooper.idleMainLooper();
        // Captured before the swipe so the removed item can be checked by equality afterwards.
        final Object first = rows.getAdapter().getItem(0);
        android.view.View row = rows.getChildAt(0);
        android.view.View other = rows.getChildAt(1);
        // The swipe goes down at x=5 and up near the right edge on the same row. Using y one pixel
        // below the row's top keeps both touches on that row.
        touch(rows, android.view.MotionEvent.ACTION_DOWN, 5, row.getTop() + 1);
        touch(rows, android.view.MotionEvent.ACTION_UP, rows.getWidth() - 5, row.getTop() + 1);
        // Only a down on another row is sent, with no up, and that alone commits the removal.
        touch(rows, android.view.MotionEvent.ACTION_DOWN, 5, other.getTop() + 1);
        // One category was added and one removed, so the count returns to its starting value.
        JobHarness.waitFor(() -> rows.getAdapter().getCount() == before);
        assertFalse(adapterItems(rows).contains(first));
        assertTrue(((List<?>) LocalServer.call("requests")).contains("POST www.api.example/m/user/expense/category/remove/"));
    }

    /**
     * Copies the adapter's items into a list so that contains can use each item's equals.
     */
    private static List<Object> adapterItems(ListView list) {
        List<Object> items = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add(list.getAdapter().getItem(i));
        }
        return items;
    }

    private static void touch(ListView list, int action, float x, float y) {
        // Down and event times are both 0 and the meta state is empty. The event is recycled right
        // after dispatch because the list does not need it afterwards.
        android.view.MotionEvent e = android.view.MotionEvent.obtain(0, 0, action, x, y, 0);
        list.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void anEmptyCostSendsNothing() throws Exception {
        JobHarness.signUp("empty-cost@driver.example");
        // Request-log size before the attempt. An unchanged size afterwards means no request at
        // all was sent.
        int before = ((List<?>) LocalServer.call("requests")).size();
        UpdateExpenseActivity add = add("", "no cost");
        assertFalse(add.isFinishing());
        assertEquals(before, ((List<?>) LocalServer.call("requests")).size());
    }

    @Test
    public void editingOnlyTheMemoKeepsTheReceipt() throws Exception {
        JobHarness.forgetFileProviderRoots();
        JobHarness.signUp("memo-receipt@driver.example");
        Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final UpdateExpenseActivity add = Robolectric.buildActivity(UpdateExpenseActivity.class).setup().get();
        add.findViewById(R.id.expense_add_receipt).performClick();
        ShadowLooper.idleMainLooper();
        // Item 1 is the camera source again, but unlike the previous test no camera result is
        // delivered. The photo file is simply written in place before saving.
        Shadows.shadowOf(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        try (FileOutputStream out = new FileOutputStream(new File(add.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "temp.jpg"))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        add.findViewById(R.id.expense_add_top).performClick();
        JobHarness.waitFor(add::isFinishing);
        ExpensesFragment list = list();

        // no new photo: the update sends no receipt
        Shadows.shadowOf((ListView) list.getView().findViewById(R.id.expenses_list_view)).performItemClick(0);
        final UpdateExpenseActivity edit = Robolectric.buildActivity(UpdateExpenseActivity.class,
                Shadows.shadowOf(list.getActivity()).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.expenses_memo)).setText("Toll receipt");
        edit.findViewById(R.id.expense_add_top).performClick();
        JobHarness.waitFor(edit::isFinishing);
        // Fetches a fresh list because the one above was loaded before the edit.
        Expense saved = (Expense) ((ListView) list().getView().findViewById(R.id.expenses_list_view)).getAdapter().getItem(0);
        assertEquals("Toll receipt", saved.getMemo());
        // An edit that touches only the memo leaves the saved receipt URL in place.
        assertTrue(saved.hasReceiptImageUrl());
    }
}
