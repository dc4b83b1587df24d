/*
 * Lets the user create, edit or delete one expense record and attach a receipt photo to it.
 * onCreate picks the mode: an Expense parcel in the EXPENSE_DATA extra fills the form for editing
 * and starts fetching its receipt from S3; with no extras the form starts with today's date, the
 * first sorted category and "$0.00" amounts. The save and delete buttons post JSON bodies through
 * SherpaNetworkManager. A new expense is added first and, if a receipt was picked, updated again
 * with a receipt key built from the server-assigned id once the image upload starts. Receipt
 * images come from the gallery or camera, are copied into a private temp.jpg, downscaled, turned
 * upright and recompressed in place before upload. The static flags isUpdateData and isFromMileage
 * are shared with other screens: the first is raised after each successful save or delete, and
 * when the second is set this screen opens the expense summary and clears it.
 */
package com.calleto.workers;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amplitude.api.Amplitude;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.calleto.workers.adapter.CategoriesAdapter;
import com.calleto.workers.helpers.SharedPrefHelper;
import com.calleto.workers.helpers.SherpaNetworkManager;
import com.calleto.workers.models.expenses.Expense;
import com.calleto.workers.setting.ExpenseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateExpenseActivity extends FragmentActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener, AdapterView.OnItemClickListener {

    /**
     * Pattern for dates sent to the server and for parsing the stored date of an existing expense;
     * currentDateJSON always holds a date in this form.
     */
    private final static String JSON_DATE_FORMAT = "yyyy-MM-dd";
    /**
     * Pattern shown in the date field: full month name, two-digit day, four-digit year, in the
     * device's default locale.
     */
    private final static String UI_DATE_FORMAT   = "MMMM dd, yyyy";
    /**
     * Placeholder amount shown in both cost fields of a new expense; the focus listeners swap it
     * with DEFAULT_CURRENCY while a field is being edited.
     */
    private final static String DEFAULT_VALUE = "$0.00";
    /**
     * Prefix kept in front of every amount in the cost fields; getCostValue strips it before
     * parsing, so the fields must never hold any other currency sign.
     */
    private final static String DEFAULT_CURRENCY = "$";
    private final static String AMAZON_BUCKET_NAME = "receipt-storage.example";
    /**
     * Request codes that tell the gallery result from the camera result in onActivityResult; they
     * only need to differ from each other.
     */
    private final static int ACTION_REQUEST_GALLERY = 456;
    private final static int ACTION_REQUEST_CAMERA = 123;
    /**
     * Picked day with a 0-based month, as Calendar and DatePicker use. All three at 0 means no
     * date has been picked or loaded yet, and the date click handler then fills in today.
     */
    private int selectedYear, selectedMonthOfYear, selectedDayOfMonth;
    private Button expensesAddBottom, expensesDeleteBottom;
    private EditText expensesCost, expensesMemo, expensesCostPerGallon;
    private LinearLayout expensesGallonLayout, categoryLayout, filterCategory;
    private TextView expensesDateExpense, expensesAddReceipt, expensesCategoryTxt;
    private ImageView expensesReceiptImage;
    /**
     * imageFilePath is non-null only after a receipt image was captured or copied in this session,
     * and that is what decides whether a save also uploads a receipt. categoriSelected stays null
     * when the category list is empty and nothing was loaded.
     */
    private String imageFilePath, apiKey, currentDateJSON, currentDateUI, categoriSelected;
    private Tracker tracker;
    private int userId;
    /**
     * True only when an Expense parcel was received; it selects the update path when saving and
     * goes with a non-null expense field.
     */
    private boolean isUpdateExpense;
    /**
     * The expense being edited, or null for a new one. The focus listeners check it so that the
     * amounts of an existing expense are not cleared on focus.
     */
    private Expense expense;
    private Activity activity;
    //categories:
    private ListView listView;
    private CategoriesAdapter adapterCategory;
    /**
     * Categories from shared preferences, sorted in place. Adapter positions index this list
     * directly, so it must stay in the same order as the adapter.
     */
    private List<String> expenseCategory = new ArrayList<>();
    /**
     * Raised after each successful add, update or delete so another screen can tell that its data
     * changed; nothing here resets it.
     */
    public static boolean isUpdateData = false;
    /**
     * Set outside this screen. When true, a successful save or delete opens the expense summary
     * instead of just closing, and the flag is cleared so that it applies only once.
     */
    public static boolean isFromMileage = false;
    /**
     * Loading label shown in place of the add-receipt control while an existing receipt downloads.
     */
    private TextView txtLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_expense);

        activity = this;

        Context context = getApplicationContext();
        // The user id and API key are read once here and sent in every request body, and the user
        // id also forms the S3 key prefix.
        userId = SharedPrefHelper.getUserId(context);
        apiKey = SharedPrefHelper.getApiKey(context);

        // Both date strings default to today, so a new expense saved without opening the picker is
        // posted with today's date.
        currentDateUI = getTodaysDate(UI_DATE_FORMAT);
        currentDateJSON = getTodaysDate(JSON_DATE_FORMAT);

        TextView expensesTitle = (TextView) findViewById(R.id.expenses_title);
        TextView expensesAddTop = (TextView) findViewById(R.id.expense_add_top);
        expensesGallonLayout = (LinearLayout) findViewById(R.id.expenses_gallon_layout);
        expensesDateExpense = (TextView) findViewById(R.id.expenses_date_expense);
        expensesCost = (EditText) findViewById(R.id.expenses_cost);
        expensesCostPerGallon = (EditText) findViewById(R.id.expenses_cost_per_gallon);
        expensesMemo = (EditText) findViewById(R.id.expenses_memo);
        expensesAddReceipt = (TextView) findViewById(R.id.expense_add_receipt);
        expensesReceiptImage = (ImageView) findViewById(R.id.expenses_receipt_image);
        expensesAddBottom = (Button) findViewById(R.id.expense_add_bottom);
        expensesDeleteBottom = (Button) findViewById(R.id.expense_delete_bottom);
        ImageView btnClose = (ImageView) findViewById(R.id.btn_close);
        txtLoading = (TextView)findViewById(R.id.loading_image);

        //categories
        filterCategory = (LinearLayout) findViewById(R.id.filter_category);
        // The category list stays hidden until the category row or its text is tapped.
        filterCategory.setVisibility(View.GONE);
        categoryLayout = (LinearLayout) findViewById(R.id.category_layout);
        categoryLayout.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.categories_list_view);
        adapterCategory = new CategoriesAdapter(this);
        listView.setAdapter(adapterCategory);
        expenseCategory = SharedPrefHelper.getExpenseCategories(this);
        // Sorting must happen before addAll so that the adapter and expenseCategory share one
        // order; onItemClick relies on that when it maps a position to a name.
        sortExpencategory();
        adapterCategory.addAll(expenseCategory);
        listView.setOnItemClickListener(this);

        expensesCategoryTxt = (TextView) findViewById(R.id.txt_expenses_category);
        expensesCategoryTxt.setOnClickListener(this);

        expensesAddTop.setOnClickListener(this);
        expensesDateExpense.setText(currentDateUI);
        expensesDateExpense.setOnClickListener(this);
        expensesAddReceipt.setOnClickListener(this);
        expensesAddBottom.setOnClickListener(this);
        expensesDeleteBottom.setOnClickListener(this);
        btnClose.setOnClickListener(this);

        txtLoading.setVisibility(View.GONE);

        // A non-null parcel under EXPENSE_DATA switches the screen into update mode; the else
        // branch sets add-mode defaults only when the intent carries no extras.
        if (getIntent() != null && getIntent().getExtras() != null) {
            expense = getIntent().getExtras().getParcelable("EXPENSE_DATA");
            if (expense != null) {
                isUpdateExpense = true;
                expensesTitle.setText(R.string.expense_title);
                expensesAddTop.setText(R.string.expense_update);
                expensesAddBottom.setText(R.string.expense_update);
                // In update mode the top button, relabelled as update, does the saving, and the
                // bottom slot shows the delete button instead of the add button.
                expensesAddBottom.setVisibility(View.GONE);
                expensesDeleteBottom.setVisibility(View.VISIBLE);
                categoriSelected = expense.getCategory();
                expensesCategoryTxt.setText(expense.getCategory());

                //region parse current date
                try {
                    // The stored yyyy-MM-dd string is parsed so that the date picker opens on the
                    // expense's own day and both date strings are rewritten in their canonical
                    // forms.
                    Calendar getCal = new GregorianCalendar(Locale.getDefault());
                    SimpleDateFormat fmt = new SimpleDateFormat(JSON_DATE_FORMAT, Locale.getDefault());
                    Date date = fmt.parse(expense.getDate());
                    getCal.setTime(date);
                    selectedYear = getCal.get(Calendar.YEAR);
                    selectedMonthOfYear = getCal.get(Calendar.MONTH);
                    selectedDayOfMonth = getCal.get(Calendar.DAY_OF_MONTH);

                    SimpleDateFormat uiDateFormat = new SimpleDateFormat(UI_DATE_FORMAT, Locale.getDefault());
                    currentDateUI = uiDateFormat.format(getCal.getTime());//date

                    SimpleDateFormat jsonDateFormat = new SimpleDateFormat(JSON_DATE_FORMAT, Locale.getDefault());
                    currentDateJSON = jsonDateFormat.format(getCal.getTime());//date
                }
                catch (ParseException e) {
                    // On a parse failure both strings fall back to today while the selected fields
                    // stay 0, so the picker also opens on today.
                    currentDateUI = getTodaysDate(UI_DATE_FORMAT);
                    currentDateJSON = getTodaysDate(JSON_DATE_FORMAT);
                }
                //endregion

                expensesDateExpense.setText(currentDateUI);
                // Amounts are shown with the "$" prefix, the same form getCostValue expects when
                // the form is saved.
                expensesCost.setText(String.valueOf(DEFAULT_CURRENCY + expense.getCost()));
                expensesCostPerGallon.setText(String.valueOf(DEFAULT_CURRENCY + expense.getGasPrice()));
                expensesMemo.setText(expense.getMemo());

                // While an existing receipt downloads, the add-receipt control is hidden behind
                // the loading label; the transfer listener in downloadImageFromS3 shows it again
                // on success, failure or cancel.
                if (expense.hasReceiptImageUrl()) {
                    txtLoading.setVisibility(View.VISIBLE);
                    expensesAddReceipt.setVisibility(View.GONE);
                    downloadImageFromS3(userId, expense.getId());
                }
            }
        }
        else {
            // A new expense preselects the first category in sorted order; with an empty list no
            // category is selected and categoriSelected stays null.
            if (expenseCategory != null && !(expenseCategory.size() <=0))
            {
                categoriSelected = expenseCategory.get(0);
                expensesCategoryTxt.setText(categoriSelected);
            }

            expensesCost.setText(DEFAULT_VALUE);
            expensesCostPerGallon.setText(DEFAULT_VALUE);
            expensesAddBottom.setVisibility(View.VISIBLE);
            expensesDeleteBottom.setVisibility(View.GONE);
        }

        // Set screen name.
        tracker = SherpaApplication.tracker;
        tracker.setScreenName(getString(R.string.screen_expense_detail));
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // On focus in add mode, "$0.00" becomes "$" so typing starts right after the currency
        // sign; on losing focus, "$" or an empty field goes back to "$0.00". The caret is then
        // moved to the end of the text.
        expensesCostPerGallon.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocused) {
                if (isFocused) {
                    if (expense == null && expensesCostPerGallon.getText().toString().equals(DEFAULT_VALUE)) {
                        expensesCostPerGallon.setText(DEFAULT_CURRENCY);
                    }
                }
                else {
                    if (expensesCostPerGallon.getText().toString().equals(DEFAULT_CURRENCY) || TextUtils.isEmpty(expensesCostPerGallon.getText().toString())) {
                        expensesCostPerGallon.setText(DEFAULT_VALUE);
                    }
                }
                expensesCostPerGallon.setSelection(expensesCostPerGallon.getText().toString().length());
            }
        });

        // Same focus handling as the per-gallon field: "$0.00" becomes "$" on focus for a new
        // expense, and "$" or empty text is restored to "$0.00" on blur.
        expensesCost.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocused) {
                if (isFocused) {
                    if (expense == null && expensesCost.getText().toString().equals(DEFAULT_VALUE)) {
                        expensesCost.setText(DEFAULT_CURRENCY);
                    }
                }
                else {
                    if (expensesCost.getText().toString().equals(DEFAULT_CURRENCY) || TextUtils.isEmpty(expensesCost.getText().toString())) {
                        expensesCost.setText(DEFAULT_VALUE);
                    }
                }
                expensesCost.setSelection(expensesCost.getText().toString().length());
            }
        });
    }

    @Override protected void onResume() {
        super.onResume();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent i) {
        super.onActivityResult(requestCode, resultCode, i);

        // A result that arrives while the screen is closing is dropped, so no view is updated
        // after finish.
        if (isFinishing()) return;

        // The camera wrote its photo to the path stored in imageFilePath by choseReceipt. That
        // file is compressed in place and then shown; a compression failure is only logged, and
        // the preview then shows the uncompressed photo.
        if (requestCode == ACTION_REQUEST_CAMERA && resultCode == RESULT_OK) {
            try {
                compressImage(imageFilePath);
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            expensesAddReceipt.setText(R.string.expense_replace_picture);
            expensesReceiptImage.setVisibility(View.VISIBLE);
            expensesReceiptImage.setImageBitmap(BitmapFactory.decodeFile(imageFilePath));
        }

        if (requestCode == ACTION_REQUEST_GALLERY && resultCode == RESULT_OK && i != null) {
            Uri imageUri = i.getData();
            // The gallery returns a content URI, and the DATA column is queried to turn it into a
            // file path that can be read directly.
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
            if (imageUri == null) return;

            Cursor cursor = getContentResolver().query(imageUri, filePathColumn, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                imageFilePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                cursor.close();

                try {
                    FileInputStream sourceStream = new FileInputStream(new File(imageFilePath));
                    // The picked image is copied into the app's own pictures folder as temp.jpg,
                    // the same file the camera uses, so compressImage rewrites this copy and never
                    // the user's gallery original.
                    File tempfile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "temp.jpg");
                    FileOutputStream destinationStream = new FileOutputStream(tempfile);
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = sourceStream.read(buffer)) > 0) {
                        destinationStream.write(buffer, 0, len);
                    }
                    sourceStream.close();

                    imageFilePath = tempfile.getAbsolutePath();
                }
                catch (Exception e) {
                    e.printStackTrace();
                    // If the copy fails, imageFilePath is cleared, so a later save sends no
                    // receipt and does not upload a missing file.
                    imageFilePath = null;
                    return;
                }

                try {
                    compressImage(imageFilePath);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                expensesAddReceipt.setText(R.string.expense_replace_picture);
                expensesReceiptImage.setVisibility(View.VISIBLE);
                expensesReceiptImage.setImageBitmap(BitmapFactory.decodeFile(imageFilePath));
            }
        }
    }

    @Override public void onClick(View view) {

        switch (view.getId()) {
            case R.id.expenses_date_expense: {
                // All three fields at 0 means no date has been picked or loaded yet, so the picker
                // is seeded with today.
                if (selectedYear == 0 && selectedMonthOfYear == 0 && selectedDayOfMonth == 0) {
                    Calendar currentCal = GregorianCalendar.getInstance();
                    selectedYear = currentCal.get(Calendar.YEAR);
                    selectedMonthOfYear = currentCal.get(Calendar.MONTH);
                    selectedDayOfMonth = currentCal.get(Calendar.DAY_OF_MONTH);
                }

                // The activity is passed as the listener, so a confirmed pick arrives in
                // onDateSet.
                DatePickerDialog dpd = new DatePickerDialog(
                        this,
                        this,
                        selectedYear,
                        selectedMonthOfYear,
                        selectedDayOfMonth
                );

                dpd.show();
                break;
            }
            // The category row and the category text toggle the same list, so either one opens it
            // or closes it.
            case R.id.category_layout: {
                Log.d("TAG","click here");
                if (filterCategory.getVisibility() == View.VISIBLE) {
                    filterCategory.setVisibility(View.GONE);
                }else {
                    filterCategory.setVisibility(View.VISIBLE);
                }
                break;
            }
            case R.id.txt_expenses_category: {
                Log.d("TAG","click here");
                if (filterCategory.getVisibility() == View.VISIBLE) {
                    filterCategory.setVisibility(View.GONE);
                }else {
                    filterCategory.setVisibility(View.VISIBLE);
                }
                break;
            }
            // The storage permission is checked first, and the gallery or camera chooser appears
            // only after it is granted.
            case R.id.expense_add_receipt:
                checkExternalPermission();
                break;
            case R.id.btn_close:
                this.finish();
                    break;
            case R.id.expense_add_bottom:
            case R.id.expense_add_top: {

                // Only a blank cost field is rejected here; the "$0.00" placeholder passes and is
                // saved as 0.0.
                if (TextUtils.isEmpty(expensesCost.getText().toString().trim())) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.title_error));
                    builder.setMessage(getString(R.string.err_cost_empty))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.btn_okay), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                    return;
                }

                // A blank per-gallon field is saved as 0.0 by resetting it to the placeholder
                // first.
                if (TextUtils.isEmpty(expensesCostPerGallon.getText().toString().trim())) {
                    expensesCostPerGallon.setText(DEFAULT_VALUE);
                }

                // Both amounts are parsed once up front so that bad input, such as "$1,000" or
                // "$abc", stops the save with a toast before any request is queued; the builders
                // below parse them again.
                try {
                    getCostValue(expensesCost.getText().toString());
                    getCostValue(expensesCostPerGallon.getText().toString());
                }
                catch (NumberFormatException e) {
                    Toast.makeText(this, "Please enter a valid cost", Toast.LENGTH_LONG).show();
                    return;
                }

                if (isUpdateExpense) {//update:
                    // The receipt key has the same {user_id}/receipt/{expense_id}.jpg form that
                    // uploadImageToS3 uses; for user 42 and expense 7 it is "42/receipt/7.jpg".
                    String receiptImageUrl = String.format(
                            Locale.getDefault(),
                            "%d/%s/%d.jpg",//{user_id}/receipt/{expense_id}.jpg
                            userId,
                            "receipt",
                            expense.getId()
                    );

                    // When a new image was picked, the upload is started and the update is posted
                    // right away, without waiting for the transfer to finish; the update response
                    // can therefore close the screen while the upload is still running.
                    if (imageFilePath != null) {
                        uploadImageToS3(userId, expense.getId(), false);
                        updateExpense(new Expense.Builder()
                                .withCategory(categoriSelected)
                                .withCost(getCostValue(expensesCost.getText().toString()))
                                .withDate(currentDateJSON)
                                .withGasPrice(getCostValue(expensesCostPerGallon.getText().toString()))
                                .withId(expense.getId())
                                .withMemo(expensesMemo.getText().toString())
                                .withReceiptImageUrl(receiptImageUrl)
                                .build()
                        );
                    }
                    else {
                        updateExpense(new Expense.Builder()
                                .withCategory(categoriSelected)
                                .withCost(getCostValue(expensesCost.getText().toString()))
                                .withDate(currentDateJSON)
                                .withGasPrice(getCostValue(expensesCostPerGallon.getText().toString()))
                                .withId(expense.getId())
                                .withMemo(expensesMemo.getText().toString())
                                .build()
                        );
                    }

                    // Add event.
                    FlurryAgent.logEvent("E_EXPENSE_UPDATE_DETAIL");
                    tracker.send(new HitBuilders.EventBuilder().setLabel(getString(R.string.event_expense_detail_update)).build());
                    Amplitude.getInstance().logEvent("Update_Expense");
                    Answers.getInstance().logCustom(new CustomEvent("Update_Expense"));
                }
                else {
                    // A new expense is posted without a receipt key, because the key needs the id
                    // that the server assigns; addExpense's response handler does the receipt
                    // step.
                    addExpense(new Expense.Builder()
                            .withCategory(categoriSelected)
                            .withCost(getCostValue(expensesCost.getText().toString()))
                            .withDate(currentDateJSON)
                            .withGasPrice(getCostValue(expensesCostPerGallon.getText().toString()))
                            .withMemo(expensesMemo.getText().toString())
                            .build()
                    );

                    // Add event.
                    FlurryAgent.logEvent("E_EXPENSE_ADD_DETAIL");
                    tracker.send(new HitBuilders.EventBuilder().setLabel(getString(R.string.event_expense_detail_add)).build());
                    Amplitude.getInstance().logEvent("Add_Expense");
                    Answers.getInstance().logCustom(new CustomEvent("Add_Expense"));
                }
                break;
            }
            case R.id.expense_delete_bottom:
                // The delete button is visible only in update mode, so expense is set whenever
                // this runs.
                deleteExpense(expense);
                // Add event.
                FlurryAgent.logEvent("E_EXPENSE_DELETE_DETAIL");
                tracker.send(new HitBuilders.EventBuilder().setLabel(getString(R.string.event_expense_detail_delete)).build());
                Amplitude.getInstance().logEvent("Delete_Expense");
                Answers.getInstance().logCustom(new CustomEvent("Delete_Expense"));

                break;
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        selectedYear = year;
        selectedMonthOfYear = monthOfYear;
        selectedDayOfMonth = dayOfMonth;

        Calendar getCal = new GregorianCalendar(Locale.getDefault());
        getCal.set(Calendar.YEAR, selectedYear);
        getCal.set(Calendar.MONTH, selectedMonthOfYear);
        getCal.set(Calendar.DAY_OF_MONTH, selectedDayOfMonth);

        SimpleDateFormat uiDateFormat = new SimpleDateFormat(UI_DATE_FORMAT, Locale.getDefault());
        currentDateUI = uiDateFormat.format(getCal.getTime());

        SimpleDateFormat jsonDateFormat = new SimpleDateFormat(JSON_DATE_FORMAT, Locale.getDefault());
        currentDateJSON = jsonDateFormat.format(getCal.getTime());

        expensesDateExpense.setText(currentDateUI);
    }

    /**
     * Posts a new expense to /m/expense/add/. With no receipt picked, a successful response ends
     * the screen; otherwise it starts the receipt upload and sends a follow-up update, which does
     * the closing.
     */
    private void addExpense(final Expense expense) {
        JSONObject data = new JSONObject();
        try {
            data.put("userId", userId);
            data.put("apiKey", apiKey);
            data.put("date", expense.getDate());
            data.put("category", expense.getCategory());
            data.put("cost", expense.getCost());
            data.put("memo", expense.getMemo());
            // receipt_image_url is whatever the builder left unset, because the key cannot exist
            // before the server returns an id.
            data.put("receipt_image_url", expense.getReceiptImageUrl());
            data.put("gas_price", expense.getGasPrice());
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonRequest = new JsonObjectRequest(
                Request.Method.POST,
                SherpaNetworkManager.getInstance(getApplicationContext()).getRequestUrl("/m/expense/add/"),
                data,
                new Response.Listener<JSONObject>() {
                    @Override public void onResponse(JSONObject response) {
                        // A response that arrives after the user left the screen is ignored, so no
                        // upload or navigation starts from a closing activity.
                        if (isFinishing()) return;

                        if (imageFilePath != null) {
                            // optLong returns 0 when the response has no "id", which would give a
                            // key such as "42/receipt/0.jpg".
                            long expenseId = response.optLong("id");
                            String receiptImageUrl = String.format(
                                    Locale.getDefault(),
                                    "%d/%s/%d.jpg",//{user_id}/receipt/{expense_id}.jpg
                                    userId,
                                    "receipt",
                                    expenseId
                            );

                            uploadImageToS3(userId, expenseId, true);
                            // The second request repeats the current form values with the new id
                            // and receipt key; its own response raises isUpdateData and closes the
                            // screen.
                            updateExpense(new Expense.Builder()
                                    .withCategory(categoriSelected)
                                    .withCost(getCostValue(expensesCost.getText().toString()))
                                    .withDate(currentDateJSON)
                                    .withGasPrice(getCostValue(expensesCostPerGallon.getText().toString()))
                                    .withId(expenseId)
                                    .withMemo(expensesMemo.getText().toString())
                                    .withReceiptImageUrl(receiptImageUrl)
                                    .build()
                            );

                        }
                        else {
                            // navigateToExpenseSummery already finishes this activity; the flag is
                            // cleared afterwards so that it affects only this one save.
                            if (isFromMileage) {
                                navigateToExpenseSummery();
                                isFromMileage = false;
                            }

                            isUpdateData = true;
                            finish();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError error) {
                    }
                }
        );

        // The request goes through the shared SherpaNetworkManager queue, which also supplies the
        // full URL for the path.
        SherpaNetworkManager.getInstance(getApplicationContext()).addRequestToQueue(jsonRequest);
    }

    /**
     * Posts the full expense, including expense_id, to /m/expense/update/; it is used for edits
     * and for the second step of adding an expense with a receipt.
     */
    private void updateExpense(final Expense expense) {
        JSONObject data = new JSONObject();
        try {
            data.put("userId", userId);
            data.put("apiKey", apiKey);
            data.put("expense_id", expense.getId());
            data.put("date", expense.getDate());
            data.put("category", expense.getCategory());
            data.put("cost", expense.getCost());
            data.put("memo", expense.getMemo());
            data.put("receipt_image_url", expense.getReceiptImageUrl());
            data.put("gas_price", expense.getGasPrice());
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonRequest = new JsonObjectRequest(
                Request.Method.POST,
                SherpaNetworkManager.getInstance(getApplicationContext()).getRequestUrl("/m/expense/update/"),
                data,
                new Response.Listener<JSONObject>() {
                    @Override public void onResponse(JSONObject response) {
                        // As in addExpense, a late response on a closing screen is ignored, so the
                        // flags are not touched twice.
                        if (isFinishing()) return;
                        isUpdateData = true;
                        if (isFromMileage) {
                            navigateToExpenseSummery();
                            isFromMileage = false;
                        }
                        finish();
                    }
                },
                new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError error) {
                    }
                }
        );

        // Queued on the same shared request queue as the add and delete calls.
        SherpaNetworkManager.getInstance(getApplicationContext()).addRequestToQueue(jsonRequest);
    }

    /**
     * Posts only the user, API key and expense id to /m/expense/delete/; on success it raises
     * isUpdateData and closes the screen, first routing to the summary when isFromMileage is set.
     */
    private void deleteExpense(Expense expense) {
        JSONObject data = new JSONObject();
        try {
            data.put("userId", userId);
            data.put("apiKey", apiKey);
            data.put("expense_id", expense.getId());
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonRequest = new JsonObjectRequest(
                Request.Method.POST,
                SherpaNetworkManager.getInstance(getApplicationContext()).getRequestUrl("/m/expense/delete/"),
                data,
                new Response.Listener<JSONObject>() {
                    @Override public void onResponse(JSONObject response) {
                        if (isFinishing()) return;
                        isUpdateData = true;
                        if (isFromMileage) {
                            navigateToExpenseSummery();
                            isFromMileage = false;
                        }
                        finish();
                    }
                },
                new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError error) {
                    }
                }
        );

        SherpaNetworkManager.getInstance(getApplicationContext()).addRequestToQueue(jsonRequest);
    }

    /**
     * Uploads the file at imageFilePath to S3 under {user_id}/receipt/{expense_id}.jpg with
     * Cognito credentials; imageFilePath must be non-null when this is called.
     */
    private void uploadImageToS3(final int userId, final long expenseId, final boolean isInsert) {
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                getApplicationContext(),
                "YOUR_COGNITO_IDENTITY_POOL_ID",    // Identity Pool ID
                Regions.US_WEST_2           // Region
        );

        AmazonS3 s3 = new AmazonS3Client(credentialsProvider);
        // The endpoint is pinned to us-west-2, the same region given to the credentials provider.
        s3.setEndpoint("s3.us-west-2.amazonaws.com");
        String keyName = String.format(
                Locale.getDefault(),
                "%d/%s/%d.jpg",//{user_id}/receipt/{expense_id}.jpg
                userId,
                "receipt",
                expenseId
        );

        ObjectMetadata objectMetadata = new ObjectMetadata();
        // Requests AES-256 server-side encryption for the stored receipt object.
        objectMetadata.setSSEAlgorithm(ObjectMetadata.AES_256_SERVER_SIDE_ENCRYPTION);

        TransferUtility transferUtility = new TransferUtility(s3, getApplicationContext());
        // The File is built from imageFilePath at the moment of the call, so picking another image
        // later does not change an upload already queued.
        TransferObserver transferObserver = transferUtility.upload(
                AMAZON_BUCKET_NAME,
                keyName,
                new File(imageFilePath),
                objectMetadata
        );

        transferObserver.setTransferListener(new TransferListener() {

            @Override public void onStateChanged(int id, TransferState state) {
                if (state.equals(TransferState.COMPLETED)) {
                }
                else if (state.equals(TransferState.FAILED)) {
                }
            }

            @Override public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
            }

            // Transfer errors are shown only as a toast; the expense record was already sent with
            // the receipt key.
            @Override public void onError(int id, Exception ex) {
                Toast.makeText(getApplicationContext(), "Error to upload image:" + ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Downloads the stored receipt for this user and expense into the cache folder and shows it in
     * the receipt preview when the transfer completes.
     */
    private void downloadImageFromS3(final int userId, final long expenseId) {
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                getApplicationContext(),
                "YOUR_COGNITO_IDENTITY_POOL_ID",    // Identity Pool ID
                Regions.US_WEST_2           // Region
        );

        AmazonS3 s3 = new AmazonS3Client(credentialsProvider);
        s3.setEndpoint("s3.us-west-2.amazonaws.com");

        TransferUtility transferUtility = new TransferUtility(s3, getApplicationContext());

        String keyName = String.format(
                Locale.getDefault(),
                "%d/%s/%d.jpg",//{user_id}/receipt/{expense_id}.jpg
                userId,
                "receipt",
                expenseId
        );

        // The key is reused as a path below the cache folder, so the receipt for user 42 and
        // expense 7 lands in cache/42/receipt/7.jpg.
        final File file = new File(getCacheDir(), keyName);

        TransferObserver transferObserver = transferUtility.download(
                AMAZON_BUCKET_NAME,
                keyName,
                file
        );

        transferObserver.setTransferListener(new TransferListener() {

            // The isFinishing check keeps a late transfer callback from touching a closing screen.
            // On FAILED or CANCELED the loading label gives way to the add-receipt control.
            @Override public void onStateChanged(int id, TransferState state) {
                if (isFinishing()) return;

                if (state == TransferState.COMPLETED) {
                    txtLoading.setVisibility(View.GONE);
                    expensesAddReceipt.setVisibility(View.VISIBLE);
                    expensesReceiptImage.setVisibility(View.VISIBLE);
                    expensesReceiptImage.setImageURI(Uri.fromFile(file));
                    expensesAddReceipt.setText(R.string.expense_replace_picture);
                }
                else if (state == TransferState.FAILED || state == TransferState.CANCELED) {
                    txtLoading.setVisibility(View.GONE);
                    expensesAddReceipt.setVisibility(View.VISIBLE);
                }
            }

            @Override public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

            }

            // The toast uses the application context, so it is shown even if the screen is
            // closing; the views are updated only when it is not.
            @Override public void onError(int id, Exception ex) {
                Toast.makeText(getApplicationContext(), "Error to download image:" + ex.getMessage(), Toast.LENGTH_LONG).show();
                if (isFinishing()) return;
                txtLoading.setVisibility(View.GONE);
                expensesAddReceipt.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Formats the current moment with the given pattern in the default locale, for the UI or JSON
     * form of today's date.
     */
    private String getTodaysDate(String format) {
        Calendar getCal = GregorianCalendar.getInstance();
        SimpleDateFormat jsonDateFormat = new SimpleDateFormat(format, Locale.getDefault());
        return jsonDateFormat.format(getCal.getTime());
    }


    /**
     * Reads the image bounds, decodes a subsampled bitmap, turns it upright from its EXIF
     * orientation and overwrites the same file as JPEG at quality 50. For a 4000x3000 photo the
     * sample size is max(4000/1280, 3000/1280) = max(3, 2) = 3, which the decoder rounds down to
     * 2, giving about 2000x1500. An image under 1280 on both sides gets 0, which is treated as 1.
     */
    private void compressImage(String filePath) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call fills only outWidth and outHeight and allocates
        // no pixels.
        BitmapFactory.decodeFile(filePath, options);
        int actualWidth = options.outWidth;
        int actualHeight = options.outHeight;
        int maxWidth = 1280;
        int maxHeight = 1280;
        int sampleSize = Math.max((actualWidth / maxWidth), (actualHeight / maxHeight));
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;

        // The EXIF data is read before the file is overwritten, since the new JPEG would lose the
        // original tags; if reading fails, exif stays null.
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(filePath);
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        // A null bitmap means the file could not be decoded, and it is then left untouched.
        Bitmap scaledBitmap = BitmapFactory.decodeFile(filePath, options);
        if (scaledBitmap != null) {
            try {
                scaledBitmap = rotateImage(scaledBitmap, exif);
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            // The output replaces the source at the same path, so the preview and the upload both
            // use the compressed version.
            FileOutputStream out = new FileOutputStream(new File(filePath));
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
            out.close();

            // saveAttributes writes the tags read earlier back into the new file. The size is set
            // to the decoded bitmap, and after a 90, 180 or 270 degree turn the orientation is reset
            // to normal.
            if (exif != null) {
                exif.setAttribute("ImageLength", String.valueOf(scaledBitmap.getHeight()));
                exif.setAttribute("ImageWidth", String.valueOf(scaledBitmap.getWidth()));
                exif.saveAttributes();
            }
        }
    }

    /**
     * Returns the bitmap turned by 90, 180 or 270 degrees as the EXIF orientation tag says,
     * otherwise an untransformed copy. The exif argument must be non-null; compressImage catches
     * what is thrown here and keeps the unrotated bitmap.
     */
    private Bitmap rotateImage(Bitmap bitmap, ExifInterface exif) throws Exception {
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        boolean shouldRotate = false;

        String orientationString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
        if (orientationString != null) {
            // The tag holds the orientation as a decimal number, which Integer.parseInt turns into
            // one of the ExifInterface ORIENTATION constants.
            orientation = Integer.parseInt(orientationString);
        }

        int rotationAngle = 0;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            rotationAngle = 90;
            shouldRotate = true;
        }
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            rotationAngle = 180;
            shouldRotate = true;
        }
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            rotationAngle = 270;
            shouldRotate = true;
        }

        // The rotation angle stays 0 for normal, mirrored or unknown orientations, so the matrix
        // is then the identity.
        Matrix matrix = new Matrix();
        matrix.postRotate(rotationAngle);
        if (shouldRotate) {
            // The tag is reset in the ExifInterface object only; compressImage writes it to the
            // file with saveAttributes, so viewers do not turn the already rotated pixels a second
            // time.
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
    /**
     * Raises ExpensesFragment.isSummary before starting ExpenseActivity so that the opened screen
     * can show the summary, then closes this screen.
     */
    private void navigateToExpenseSummery() {
        Intent intent = new Intent(UpdateExpenseActivity.this, ExpenseActivity.class);
        ExpensesFragment.isSummary = true;
        startActivity(intent);
        finish();
    }

    /**
     * Strips every "$" and parses the rest as a double, so "$12.50" gives 12.5, while "$" or empty
     * text gives 0.0. Any other non-numeric text makes Double.valueOf throw NumberFormatException,
     * which the save handler catches during its pre-check.
     */
    private double getCostValue(String value) {
        double returnValue = 0.0;
        if (!TextUtils.isEmpty(value)) {
            String costValue = value.replace(DEFAULT_CURRENCY,"");
            if (!TextUtils.isEmpty(costValue)) {
                returnValue = Double.valueOf(costValue);
            }
        }
        return returnValue;
    }

    /**
     * The position maps straight into expenseCategory, which is valid only because the adapter was
     * filled from that same sorted list; picking a category also closes the list.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (i >= 0) {
            categoriSelected = expenseCategory.get(i);
            expensesCategoryTxt.setText(categoriSelected);
            filterCategory.setVisibility(View.GONE);
        }
    }

    /**
     * Sorts the categories in place, ignoring case, so that "fuel" comes before "Parking".
     */
    private void sortExpencategory() {
        Collections.sort(expenseCategory, new Comparator<String>() {
            @Override public int compare(String o1, String o2) {
                return o1.compareToIgnoreCase(o2);
            }
        });
    }

    /**
     * Offers the gallery (index 0) or the camera (index 1) in a two-item dialog, and each choice
     * starts an activity whose result comes back to onActivityResult under its own request code.
     */
    private void choseReceipt() {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setTitle("Choose Image Source")
                .setItems(new CharSequence[]{"Gallery", "Camera"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        switch (which) {
                            case 0://gallery
                                Intent intent = new Intent(
                                        Intent.ACTION_PICK,
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                                );
                                startActivityForResult(intent, ACTION_REQUEST_GALLERY);
                                break;
                            case 1: //camera
                                // The camera writes into the same temp.jpg that gallery copies
                                // use, so each new image overwrites the previous one.
                                File tempFile = new File(
                                        getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                                        "temp.jpg"
                                );

                                // imageFilePath is set before the camera starts so that
                                // onActivityResult knows where the photo was written.
                                imageFilePath = tempFile.getAbsolutePath();
                                // The file is shared with the camera app through a content URI;
                                // FileProvider.getUriForFile throws IllegalArgumentException if no
                                // provider with this authority is declared for the app.
                                Uri imageUri = FileProvider.getUriForFile(
                                        UpdateExpenseActivity.this,
                                        "com.calleto.workers.provider",
                                        tempFile
                                );

                                Intent i = new Intent("android.media.action.IMAGE_CAPTURE")
                                        .putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                startActivityForResult(i, ACTION_REQUEST_CAMERA);
                                break;
                        }
                    }
                }).show();
    }

    /**
     * Asks for external storage write access through Dexter and opens the image source chooser
     * only once it is granted; a denial simply leaves the form as it is.
     */
    private void checkExternalPermission() {
        if (activity != null) {
            Dexter.withActivity(activity)
                    .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .withListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {
                            choseReceipt();
                        }

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest permission,
                                                                       PermissionToken token) {
                            // The request goes on without a rationale dialog, so the system prompt
                            // is shown again.
                            token.continuePermissionRequest();
                        }
                    }).check();
        }
    }
}
