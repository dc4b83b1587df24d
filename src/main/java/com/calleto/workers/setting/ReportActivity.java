/*
 * Lets the user ask the server for a mileage or an expense report over a chosen date range.
 * Tapping one of the two rows opens a list of five ranges. The chosen index goes through getDates,
 * which returns from and to strings and also stores a phrase for the range in mileageReportTime.
 * Those strings, with the stored user id and API key, go to the matching Endpoints call on an IO
 * thread. The result comes back on the main thread as a success dialog or an error toast. The
 * injection in onCreate must run before any row is tapped, since both requests read the injected
 * fields.
 */
package com.calleto.workers.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calleto.workers.R;
import com.calleto.workers.SherpaApplication;
import com.calleto.workers.Utils;
import com.calleto.workers.helpers.SharedPrefHelper;
import com.calleto.workers.helpers.SharedPrefsHelper;
import com.calleto.workers.helpers.SherpaActivity;
import com.calleto.workers.network.Endpoints;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.inject.Inject;
import javax.inject.Named;

import okhttp3.ResponseBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ReportActivity extends SherpaActivity {

    private Context context;
    /**
     * Filled by the injection call in onCreate. These fields are package-visible so the injector
     * in this package can assign them directly.
     */
    @Inject SharedPrefsHelper prefs;
    @Inject @Named("base") Endpoints endpoints;

    /**
     * Phrase such as "last month" for the range last picked in getDates. Both success messages
     * read it, and each click handler sets it by calling getDates before sending its request.
     */
    private String mileageReportTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any use of prefs or endpoints; until it runs, both are null.
        SherpaApplication.getComponent().inject(this);
        context = this;

        setContentView(R.layout.activity_setting_report);

        ((ImageView)findViewById(R.id.ic_btn_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ((LinearLayout)findViewById(R.id.mileage_layout)).setOnClickListener(new ItemOnClickListener());
        ((LinearLayout)findViewById(R.id.expense_layout)).setOnClickListener(new ItemOnClickListener());
    }

    /**
     * Both rows share this class, and the tapped view's id picks which report dialog opens; any
     * other id is ignored.
     */
    private class ItemOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.mileage_layout: {
                    Log.d("TAG", "mileage_layout");
                    showMileageReportDialog();
                }
                    break;
                case R.id.expense_layout: {
                    Log.d("TAG", "expense_layout");
                    showExpenseReportDialog();
                }
                    break;
            }
        }
    }

    /**
     * Opens the range list for the expense report. Picking an item sends the request at once, with
     * no confirmation step.
     */
    private void showExpenseReportDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Select date range for the report")
                .setItems(new CharSequence[]{"This Month", "Last Month", "Last 3 Months", "This Year", "Last Year"}, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // dates[0] is the start and dates[1] the end of the range. This call also
                        // sets mileageReportTime, which the success message below uses.
                        String[] dates = getDates(which);

                        // The request runs on the IO scheduler and its result is delivered on the
                        // main thread, where the Toast and dialog calls must run.
                        endpoints
                                .triggerExpenseReport(prefs.getUserId(), prefs.getApiKey(), dates[0], dates[1])
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<ResponseBody>() {
                                    @Override
                                    public void call(ResponseBody __) {
                                        // The request still runs once the screen is left, but
                                        // no dialog is shown on it then.
                                        if (isFinishing()) return;
                                        // The response body is ignored, so any successful response
                                        // counts as sent. The message is filled with the range
                                        // phrase and the trimmed stored username.
                                        showDialogSuccess(getString(R.string.success_expense_report, mileageReportTime, SharedPrefHelper.getUsername(context).trim()));
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable error) {
                                        // Failures that Utils.isNetworkError accepts get the
                                        // no-connection toast; every other error is shown as a
                                        // report-generation failure.
                                        if (Utils.isNetworkError(error)) {
                                            Toast.makeText(context, R.string.error_no_network_connection, Toast.LENGTH_SHORT).show();
                                        } else {
                                            //Server error
                                            Toast.makeText(context, R.string.error_generate_report, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                    }
                })
                .show();
    }

    /**
     * Same flow as the expense dialog, but it uses the mileage endpoint and the mileage success
     * message.
     */
    private void showMileageReportDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Select date range for the report")
                .setItems(new CharSequence[]{"This Month", "Last Month", "Last 3 Months", "This Year", "Last Year"}, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String[] dates = getDates(which);

                        endpoints
                                .triggerMileageReport(prefs.getUserId(), prefs.getApiKey(), dates[0], dates[1])
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<ResponseBody>() {
                                    @Override
                                    public void call(ResponseBody __) {
                                        // Skips the dialog when the activity is finishing, as the
                                        // expense callback does.
                                        if (isFinishing()) return;
                                        showDialogSuccess(getString(R.string.success_mileage_report, mileageReportTime, SharedPrefHelper.getUsername(context).trim()));
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable error) {
                                        if (Utils.isNetworkError(error)) {
                                            Toast.makeText(context, R.string.error_no_network_connection, Toast.LENGTH_SHORT).show();
                                        } else {
                                            //Server error
                                            Toast.makeText(context, R.string.error_generate_report, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                    }
                })
                .show();
    }

    /**
     * Shows a confirmation that only the OK button can close, since setCancelable(false) blocks
     * back-press and outside taps. It uses the framework AlertDialog, not the support one used for
     * the range lists.
     */
    private void showDialogSuccess(String message) {
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.title_sent));
        alertDialogBuilder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.btn_okay),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.dismiss();
                    }
                });

        android.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Maps a range index from 0 to 4 to start and end strings. Both calendars start at the current
     * moment in the default time zone, so the end is today unless a case moves it. Any other index
     * leaves both dates at today and mileageReportTime unchanged.
     */
    private String[] getDates(int which) {
        Calendar dateToCal = Calendar.getInstance();
        Calendar dateFromCal = Calendar.getInstance();

        switch (which) {
            case 0: {
                //This Month
                dateFromCal.set(Calendar.DAY_OF_MONTH, 1);
                mileageReportTime = "this month";
            }
            break;
            case 1: {
                //Last Month
                dateFromCal.add(Calendar.MONTH, -1);
                // Going back a month first and then to day 1 gives the first of the previous
                // month. For example, on the 31st of March, add clamps to the last day of
                // February, and setting day 1 then gives the 1st of February.
                dateFromCal.set(Calendar.DAY_OF_MONTH, 1);

                dateToCal.set(Calendar.DAY_OF_MONTH, 1);
                // Day 1 of this month minus one day is the last day of the previous month, so the
                // whole month is covered whatever its length.
                dateToCal.add(Calendar.DATE, -1);
                mileageReportTime = "last month";
            }
            break;
            case 2: {
                //Last 3 Months
                dateFromCal.add(Calendar.MONTH, -3);
                // Starts on the same day of the month three months back and ends today; on the
                // 20th of June it runs from the 20th of March.
                mileageReportTime = "last 3 months";
            }
            break;
            case 3: {
                //This Year
                dateFromCal.set(Calendar.DAY_OF_MONTH, 1);
                // With day 1 and month 0, the start is the 1st of January of the current year.
                dateFromCal.set(Calendar.MONTH, 0);
                mileageReportTime = "this year";
            }
            break;
            case 4: {
                //"Last Year"
                dateFromCal.set(Calendar.DAY_OF_MONTH, 1);
                dateFromCal.set(Calendar.MONTH, 0);
                // Moves the 1st of January back a year. The end below is the 1st of January of
                // this year minus one day, which is the 31st of December of last year.
                dateFromCal.add(Calendar.YEAR, -1);

                dateToCal.set(Calendar.DAY_OF_MONTH, 1);
                dateToCal.set(Calendar.MONTH, 0);
                dateToCal.add(Calendar.DATE, -1);
                mileageReportTime = "last year";
            }
            break;
        }

        String dateFormate = "MM/dd/yyyy";

        // Uses the default locale. The pattern gives a zero-padded month and day and a four-digit
        // year, separated by slashes.
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormate);
        String date1 = sdf.format(dateFromCal.getTime());
        String date2 = sdf.format(dateToCal.getTime());

        return new String[] {date1, date2};
    }
}
