/*
 * Shows a mileage summary screen with three tabs: recent days, past week and months, and the
 * current year. onCreate sets up the tab listeners, shows a progress dialog and queues three POST
 * requests when online. Each response is stored in its own JSON field, and each tab's render
 * method reads only that field, so a tab opened before its data arrives shows an empty frame. Only
 * the recent response draws its tab at once and dismisses the dialog; the history response is only
 * stored, and the year response only updates the year header. Every render method clears the
 * shared summaryFrame, highlights its own tab, then inflates cards from the stored JSON, dividing
 * mileage by KM_PER_MILE when the user prefers metric.
 */
package com.calleto.workers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amplitude.api.Amplitude;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.koushikdutta.ion.Ion;
import com.calleto.workers.helpers.SharedPrefHelper;
import com.calleto.workers.helpers.SherpaNetworkManager;
import com.tooltip.Tooltip;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One Activity holds all state, and every network callback and click listener works on these
 * fields, so the order in which responses arrive decides what each tab can draw.
 */
public class SummaryActivity extends Activity {
    /**
     * userId is read from shared preferences in onCreate and goes into each request path and each
     * request body; apiKey goes into each body.
     */
    private Integer userId;
    private String apiKey;
    /**
     * Shown in onCreate and dismissed only by the recent request: its response, its error, its
     * offline branch or a JSONException while building its body. The history and year requests
     * never touch it.
     */
    private ProgressDialog progress;
    /**
     * Each stays null until its request succeeds. The matching render method still updates the tab
     * highlight, then returns early on null and leaves the frame empty.
     */
    private JSONObject recentSummary, historicalSummary, yearlySummary;
    /**
     * Shared container that every render method clears with removeAllViews before adding its own
     * cards, so only one tab's content is present at a time.
     */
    private LinearLayout summaryFrame;
    private LayoutInflater inflater;
    /**
     * True when the user has not chosen metric. It decides whether mileage is shown as received
     * with a Miles label, or divided by KM_PER_MILE with a km label.
     */
    private Boolean inMiles;
    /**
     * Server mileage is divided by this value to get kilometres, e.g. 10 / 0.621371 ≈ 16.1.
     */
    private static final Double KM_PER_MILE = .621371;
    private TextView recentHeader;
    private TextView historicalHeader;
    private TextView yearlyHeader;
    private LinearLayout recentTab;
    private LinearLayout historyTab;
    private LinearLayout yearTab;
    private Tracker tracker;
    /**
     * Toggled by the help area on the yearly tab and reset to false only in onCreate, so its state
     * carries over when the yearly tab is redrawn.
     */
    private boolean isShowHelpView;
    /**
     * Built on the first help tap by showHelpTooltips and reused on later taps.
     */
    Tooltip tooltip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary);

        // The back arrow only finishes this Activity.
        ImageView backBtnImage = (ImageView) findViewById(R.id.ic_btn_back);
        backBtnImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //Get default tracker for tracking on Google Analytics
        tracker = SherpaApplication.tracker;
        // The screen name is set on the shared tracker before the screen-view hit is sent, so the
        // hit carries this screen's name.
        tracker.setScreenName(getString(R.string.screen_summary));
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Kept in a field and reused by all three render methods to inflate cards and headers.
        inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        // Start showing progress bar.
        progress = new ProgressDialog(this);
        progress.setTitle("Loading...");
        // Shown before any request is queued, so it covers the wait for the recent summary, whose
        // callbacks dismiss it.
        progress.show();

        userId = SharedPrefHelper.getUserId(this);
        apiKey = SharedPrefHelper.getApiKey(this);
        // The metric preference is inverted once here; every later unit choice reads only inMiles.
        inMiles = !SharedPrefHelper.isUsingMetric(this);

        recentTab = (LinearLayout) findViewById(R.id.recent_tab);
        historyTab = (LinearLayout) findViewById(R.id.history_tab);
        yearTab = (LinearLayout) findViewById(R.id.year_tab);
        recentHeader = (TextView) findViewById(R.id.recentSummaryHeader);
        historicalHeader = (TextView) findViewById(R.id.historicalSummaryHeader);
        yearlyHeader = (TextView) findViewById(R.id.yearlySummaryHeader);
        // Placeholder showing the current calendar year. updateYearTitle overwrites it with the
        // year of the first month in the yearly response once that arrives.
        yearlyHeader.setText(String.format("%d", Calendar.getInstance().get(Calendar.YEAR)));

        recentTab.setOnClickListener(new RecentHeaderOnClickListener());
        historyTab.setOnClickListener(new HistoricalHeaderOnClickListener());
        yearTab.setOnClickListener(new YearlyHeaderOnClickListener());

        summaryFrame = (LinearLayout) findViewById(R.id.summaryFrame);
        isShowHelpView = false;

        // The three requests are queued back to back and may complete in any order. Only the
        // recent one redraws the frame when it returns.
        getRecentSummary();
        getHistoricalSummary();
        getYearlySummary();

        // Log opening the Summary screen in Flurry and Amplitude analytics
        FlurryAgent.onPageView();
        Amplitude.getInstance().logEvent("View_Mileage_Summary");
    }

    /**
     * Draws the recent tab: an optional header counting trips still to categorize, then one card
     * per day_summary entry with deduction, fuel cost, distance, duration and date. It runs from
     * the recent response callback and from every recent tab click, and clearing the frame first
     * keeps repeated runs from stacking cards.
     */
    private void setRecentSummaryView() {
        summaryFrame.removeAllViews();

        // Tab styling is applied before the null check, so the tab shows as selected even when
        // there is no data.
        recentHeader.setTextColor(getResources().getColor(R.color.white));
        historicalHeader.setTextColor(getResources().getColor(R.color.light_grey));
        yearlyHeader.setTextColor(getResources().getColor(R.color.light_grey));

        recentTab.setBackgroundResource(R.drawable.summary_tab_bg);
        yearTab.setBackgroundResource(R.drawable.sumary_tab_disable);
        historyTab.setBackgroundResource(R.drawable.sumary_tab_disable);

        //If error message, return
        if (recentSummary == null) return;

        //Set header for uncategorized trips.
        Integer newTripCount=0;
        // optInt yields 0 when new_trip_count is absent, which skips the whole header block.
        newTripCount = recentSummary.optInt("new_trip_count");
        if (newTripCount > 0) {
            JSONArray daySummaries = null;
            try {
                // getJSONArray throws when day_summary is missing. The catch below then skips only
                // the header, and the card loop tries the same key again.
                daySummaries = recentSummary.getJSONArray("day_summary");
                if (daySummaries != null) {
                    LinearLayout uncategorizedHeader = (LinearLayout) inflater.inflate(R.layout.recent_summary_header, summaryFrame, false);
                    TextView rangeTxt = (TextView) uncategorizedHeader.findViewById(R.id.recent_range);
                    TextView countTxt = (TextView) uncategorizedHeader.findViewById(R.id.recent_count);
                    // An empty day_summary returns from the whole method, not just this block, so
                    // the card loop never runs; it would have had no entries anyway.
                    if (daySummaries.length() == 0) return;

                    // The first entry supplies the date for the "since" text and one end of the
                    // range.
                    JSONObject startDate = daySummaries.getJSONObject(0);

                    // Wording follows the count. A count of 1 gives "1 trip to categorize since"
                    // and 3 gives "3 trips to categorize since", each followed by the first
                    // entry's day as "MMM d".
                    countTxt.setText(newTripCount==1?(newTripCount + " trip to categorize since " + formatRangeOneDay(startDate)):(newTripCount + " trips to categorize since " + formatRangeOneDay(startDate)));
                    // With exactly one entry, the range is that single day; with more,
                    // formatRangeMoreDays builds it from the first and last entries.
                    if (daySummaries.length() == 1) {
                        rangeTxt.setText(formatRangeOneDay(startDate)) ;
                    } else if (daySummaries.length()>1) {
                        //If mutiple days to categorized, find the date range
                        //starting date of the first day, end date of the last day
                        JSONObject endDate = daySummaries.getJSONObject(daySummaries.length() - 1);
                        rangeTxt.setText(formatRangeMoreDays(startDate, endDate));
                    }
                    // Added before any day card, so the header sits at the top of the frame.
                    summaryFrame.addView(uncategorizedHeader);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            // Read again here because the header block above runs only when there are new trips.
            JSONArray daySummaries = recentSummary.getJSONArray("day_summary");

            // Seeded with the current time, so the first entry is compared against now. Each later
            // entry is compared against the previous entry's date, which treats the list as
            // running from newest to oldest.
            Date previousDate = new Date();//in order to figure out if the day summary does not have the trips -->today

            for (int i=0;i<daySummaries.length();i++) {
                JSONObject dailySummary = daySummaries.getJSONObject(i);
                // Inflated without attaching (false) so the card can be filled in before addView
                // places it at the end of the frame.
                RelativeLayout recentView = (RelativeLayout) inflater.inflate(R.layout.recent_summary, summaryFrame, false);

                TextView deduction = (TextView) recentView.findViewById(R.id.summaryCardDeduction);
                TextView mileage = (TextView) recentView.findViewById(R.id.summaryCardMiles);
                TextView fuel = (TextView) recentView.findViewById(R.id.summaryCardFuel);
                TextView duration = (TextView) recentView.findViewById(R.id.summaryCardHours);
                TextView dayDate = (TextView) recentView.findViewById(R.id.summaryCardDateDescription);
                TextView calendarDate = (TextView) recentView.findViewById(R.id.summaryCardCalendarDate);
                TextView mileageUnit = (TextView) recentView.findViewById(R.id.summaryCardMilesLabel);

                // optDouble returns NaN when tax_deduction is missing.
                Double deductionNum = dailySummary.optDouble("tax_deduction");
                DecimalFormat formatter = new DecimalFormat("#.00");
                // The pattern "#.00" keeps two decimals with no forced leading zero, e.g. 12.5
                // becomes "$12.50" and 0.5 becomes "$.50". The same formatter is reused for fuel.
                deduction.setText("$" + formatter.format(deductionNum));

                Double fuelNum = dailySummary.optDouble("fuel_cost");
                fuel.setText("$" + formatter.format(fuelNum));

                Double mileageNum = dailySummary.optDouble("mileage");
                // The pattern "#.0" keeps one decimal, e.g. 16.09 becomes "16.1".
                DecimalFormat formatterMile = new DecimalFormat("#.0");
                if (inMiles) {
                    mileageUnit.setText("Miles");
                    mileage.setText(formatterMile.format(mileageNum));
                } else {
                    mileageUnit.setText("KM");
                    mileage.setText(formatterMile.format(mileageNum / KM_PER_MILE));
                }

                Double durationNum = dailySummary.optDouble("duration");
                // Duration is treated as minutes. 135 splits into 2 and 15, shown as "2h 15m"; 45
                // splits into 0 and 45, shown as "45m". A missing value is NaN, which casts to 0
                // in both parts and shows "0m".
                int intDuration = (int) (durationNum / 60);
                int intMinutes = (int) (durationNum % 60);
                if (intDuration > 0) {
                    duration.setText(String.valueOf(intDuration) + "h " + intMinutes + "m");
                } else {
                    duration.setText(String.format("%dm", intMinutes));
                }
                String date = dailySummary.optString("day");
                // Format the date appropriately.
                Date d = new SimpleDateFormat("yyyy'-'MM'-'d", Locale.US).parse (date);
                // "EE" gives the short weekday name and "d" the day of the month, both in US
                // English.
                dayDate.setText(new SimpleDateFormat("EE", Locale.US).format(d));
                calendarDate.setText(new SimpleDateFormat("d", Locale.US).format(d));

                // A gap of more than 24 hours between this entry and the one before it (or now, on
                // the first pass) means there are days without entries in between.
                if ((previousDate.getTime()-d.getTime())>TimeUnit.DAYS.toMillis(1)) {
                    TextView labelText = new TextView(this);
                    labelText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    labelText.setGravity(Gravity.CENTER);
                    labelText.setTextColor(getResources().getColor(R.color.light_grey));

                    // prev is the day after this entry and next is the day before the previous
                    // comparison point, so together they bound the days that have no entries.
                    Date prev = new Date(d.getTime()+TimeUnit.DAYS.toMillis(1));
                    Date next = new Date(previousDate.getTime()-TimeUnit.DAYS.toMillis(1));
                    DateFormat format = new SimpleDateFormat("MMM d", Locale.US);
                    String startPoint = format.format(prev);
                    String endPoint = format.format(next);
                    String lastDay = format.format(previousDate);
                    String today = format.format(new Date());

                    // lastDay equals today when the comparison point is the current time (the
                    // first pass) or an entry dated today.
                    if (lastDay.equals(today)) {//there are no trips for today, do not show the layout
                        labelText.setVisibility(View.GONE);

                    } else if (startPoint.equals(lastDay)) {
                        labelText.setText("No business miles " + startPoint);
                    } else {
                        labelText.setText("No business miles " + startPoint + " - " + endPoint);
                    }
                }
                // Advance the comparison point so the next entry is measured against this one.
                previousDate = d;
                summaryFrame.addView(recentView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the history tab: a "week" header and one card for last_week_summary, then a "Months"
     * header and one card per month, with last_month_summary first and then each month_summaries
     * entry. It runs only from the history tab click, so it shows nothing until the history
     * response has stored historicalSummary.
     */
    private void setHistoricalSummaryView() {
        summaryFrame.removeAllViews();

        recentHeader.setTextColor(getResources().getColor(R.color.light_grey));
        historicalHeader.setTextColor(getResources().getColor(R.color.white));
        yearlyHeader.setTextColor(getResources().getColor(R.color.light_grey));

        recentTab.setBackgroundResource(R.drawable.sumary_tab_disable);
        yearTab.setBackgroundResource(R.drawable.sumary_tab_disable);
        historyTab.setBackgroundResource(R.drawable.summary_tab_bg);

        //If error message, return
        if (historicalSummary == null) return;

        try {
            // getJSONObject throws when last_week_summary is missing, which skips everything in
            // this try, including the month list.
            JSONObject lastWeekSummary = historicalSummary.getJSONObject("last_week_summary");
            RelativeLayout historicalView = (RelativeLayout) inflater.inflate(R.layout.recent_summary, summaryFrame, false);

            TextView deduction = (TextView) historicalView.findViewById(R.id.summaryCardDeduction);
            TextView mileage = (TextView) historicalView.findViewById(R.id.summaryCardMiles);
            TextView fuel = (TextView) historicalView.findViewById(R.id.summaryCardFuel);
            TextView duration = (TextView) historicalView.findViewById(R.id.summaryCardHours);
            TextView dayDate = (TextView) historicalView.findViewById(R.id.summaryCardDateDescription);
            TextView calendarDate = (TextView) historicalView.findViewById(R.id.summaryCardCalendarDate);
            TextView mileageUnit = (TextView) historicalView.findViewById(R.id.summaryCardMilesLabel);

            // Views are added in display order: week header, week card, months header, then month
            // cards.
            LinearLayout historyWeekHeader = (LinearLayout) inflater.inflate(R.layout.history_summary_header, summaryFrame, false);
            TextView header = (TextView) historyWeekHeader.findViewById(R.id.history_range);
            header.setText("week");
            summaryFrame.addView(historyWeekHeader);

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy'-'MM'-'d", Locale.US);
            String weekStartDate = lastWeekSummary.optString("start_date");
            String weekEndDate = lastWeekSummary.optString("end_date");
            // Both ends of the week are parsed, but the card's month and day fields are filled
            // from the end date only.
            Date weekStart = dateFormat.parse(weekStartDate);
            Date weekEnd = dateFormat.parse(weekEndDate);

            DateFormat monthFormat = new SimpleDateFormat("MMM", Locale.US);
            monthFormat.format(weekStart);
            dayDate.setText(monthFormat.format(weekEnd));

            DateFormat dayFormat = new SimpleDateFormat("d", Locale.US);
            dayFormat.format(weekStart);
            calendarDate.setText(dayFormat.format(weekEnd));

            Double deductionNum = lastWeekSummary.optDouble("tax_deduction");
            DecimalFormat formatter = new DecimalFormat("#.00");
            deduction.setText("$" + formatter.format(deductionNum));

            Double fuelNum = lastWeekSummary.optDouble("fuel_cost");
            fuel.setText("$" + formatter.format(fuelNum));

            // Same unit rule as the recent cards, with the label spelled "Km" here.
            Double mileageNum = lastWeekSummary.optDouble("mileage");
            DecimalFormat formatterMile = new DecimalFormat("#.0");
            if (inMiles) {
                mileageUnit.setText("Miles");
                mileage.setText(formatterMile.format(mileageNum));
            } else {
                mileageUnit.setText("Km");
                mileage.setText(formatterMile.format(mileageNum / KM_PER_MILE));
            }

            // Hours and minutes are split as in the recent cards, e.g. 90 gives "1h 30m".
            Double durationNum = lastWeekSummary.optDouble("duration");
            int intDuration = (int) (durationNum / 60);
            int intMinutes = (int) (durationNum % 60);
            if (intDuration > 0) {
                duration.setText(String.valueOf(intDuration) + "h " + intMinutes + "m");
            } else {
                duration.setText(String.format("%dm", intMinutes));
            }
            summaryFrame.addView(historicalView);

            LinearLayout historyMonthHeader = (LinearLayout) inflater.inflate(R.layout.history_month_summary, summaryFrame, false);
            TextView monthHeader = (TextView) historyMonthHeader.findViewById(R.id.month_range);
            monthHeader.setText("Months");
            summaryFrame.addView(historyMonthHeader);

            // A fresh array lets one loop render the last month and the older months alike, with
            // the last month always first.
            JSONArray monthSummaries = new JSONArray();

            JSONObject monthObject = historicalSummary.getJSONObject("last_month_summary");
            monthSummaries.put(monthObject);

            // month_summaries is looked up on every pass. A missing key throws before any month
            // card is drawn, leaving the week card and both headers in place.
            for (int i = 0; i < historicalSummary.getJSONArray("month_summaries").length(); i++) {
                JSONObject month = historicalSummary.getJSONArray("month_summaries").getJSONObject(i);
                monthSummaries.put(month);
            }

            for (int i=0;i<monthSummaries.length();i++) {
                JSONObject monthlySummary = monthSummaries.getJSONObject(i);
                // Month cards use the summary_card layout rather than the week card's layout, and
                // show a month name with no day.
                RelativeLayout summaryCard = (RelativeLayout) inflater.inflate(R.layout.summary_card, summaryFrame, false);

                TextView deductionTxt = (TextView) summaryCard.findViewById(R.id.summaryCardDeduction);
                TextView mileageTxt = (TextView) summaryCard.findViewById(R.id.summaryCardMiles);
                TextView mileageUnitTxt = (TextView) summaryCard.findViewById(R.id.summaryCardMilesLabel);
                TextView fuelTxt = (TextView) summaryCard.findViewById(R.id.summaryCardFuel);
                TextView durationTxt = (TextView) summaryCard.findViewById(R.id.summaryCardHours);
                TextView monthTxt = (TextView) summaryCard.findViewById(R.id.summaryCardDateDescription);

                Double deductionN = monthlySummary.optDouble("tax_deduction");
                DecimalFormat format = new DecimalFormat("#.00");
                deductionTxt.setText("$" + format.format(deductionN));

                Double fuelN = monthlySummary.optDouble("fuel_cost");
                fuelTxt.setText("$" + format.format(fuelN));

                Double mileageN = monthlySummary.optDouble("mileage");
                DecimalFormat mileFormat = new DecimalFormat("#.0");
                if (inMiles) {
                    mileageUnitTxt.setText("Miles");
                    mileageTxt.setText(mileFormat.format(mileageN));
                } else {
                    mileageUnitTxt.setText("Km");
                    mileageTxt.setText(mileFormat.format(mileageN / KM_PER_MILE));
                }

                Double durationN = monthlySummary.optDouble("duration");
                int hour = (int) (durationN / 60);
                int minute = (int) (durationN % 60);
                if (hour > 0) {
                    durationTxt.setText(String.valueOf(hour) + "h " + minute + "m");
                } else {
                    durationTxt.setText(String.format("%dm", minute));
                }

                // Only the month of start_date is shown, as "MMM". A bad date stops the loop and
                // keeps the earlier month cards.
                Date d = new SimpleDateFormat("yyyy'-'MM'-'d", Locale.US).parse (monthlySummary.optString("start_date"));
                monthTxt.setText(new SimpleDateFormat("MMM", Locale.US).format(d));

                summaryFrame.addView(summaryCard);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the year tab. It shows total mileage, deduction, fuel cost and duration from
     * total_summary, plus four bar charts built from month_summary and loaded as remote images. It
     * runs only from the year tab click and also wires a help area that toggles a tooltip.
     */
    private void setYearlySummaryView() {
        summaryFrame.removeAllViews();

        recentHeader.setTextColor(getResources().getColor(R.color.light_grey));
        historicalHeader.setTextColor(getResources().getColor(R.color.light_grey));
        yearlyHeader.setTextColor(getResources().getColor(R.color.white));

        recentTab.setBackgroundResource(R.drawable.sumary_tab_disable);
        yearTab.setBackgroundResource(R.drawable.summary_tab_bg);
        historyTab.setBackgroundResource(R.drawable.sumary_tab_disable);

        //If error message, return
        if (yearlySummary == null) return;

        // With attachToRoot set to true, inflate adds the layout to summaryFrame and returns
        // summaryFrame itself, so the lookups below search the whole frame. The cast holds because
        // summaryFrame is a LinearLayout, and the frame was just cleared.
        LinearLayout summaryView = (LinearLayout) inflater.inflate(R.layout.yearly_summary, summaryFrame, true);

        TextView milage = (TextView) summaryView.findViewById(R.id.yearlyMiles);
        TextView deduction = (TextView) summaryView.findViewById(R.id.yearlyDeduction);
        TextView fuel = (TextView) summaryView.findViewById(R.id.yearlyFuel);
        TextView hour = (TextView) summaryView.findViewById(R.id.yearlyHours);
        TextView yearTitle = (TextView) summaryView.findViewById(R.id.yearlySummaryYear);
        ImageView milesGraph = (ImageView) summaryView.findViewById(R.id.yearlyMilesGraph);
        ImageView deductionGraph = (ImageView) summaryView.findViewById(R.id.yearlyDeductionGraph);
        ImageView fuelGraph = (ImageView) summaryView.findViewById(R.id.yearlyFuelGraph);
        ImageView hourGraph = (ImageView) summaryView.findViewById(R.id.yearlyHoursGraph);
        TextView milageUnit = (TextView) summaryView.findViewById(R.id.yearlyMilesLabel);


        final LinearLayout helpLayout = (LinearLayout)summaryView.findViewById(R.id.help_layout);
        final ImageView helpImage = (ImageView) summaryView.findViewById(R.id.img_help);
        // A fresh listener is attached on every redraw of the tab. The shared isShowHelpView flag
        // decides whether a tap shows or hides the tooltip, so the toggle state survives redraws.
        helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isShowHelpView) {
                    Log.d("TAG","show tooltips");
                    isShowHelpView = true;
                    showHelpTooltips(helpImage);

                } else {
                    Log.d("TAG","hide tooltips");
                    isShowHelpView = false;
                    if (tooltip != null && tooltip.isShowing()) {
                        tooltip.dismiss();
                    }
                }
            }
        });

        try {
            // total_summary and month_summary are both required here; a missing key throws and
            // leaves the inflated layout unfilled and no charts loaded.
            JSONObject totalSummary = yearlySummary.getJSONObject("total_summary");
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy'-'MM'-'d", Locale.US);
            JSONArray monthSummaries = yearlySummary.getJSONArray("month_summary");

            // In miles, optInt truncates the total, e.g. 123.9 shows as "123". In km, intValue
            // truncates the quotient, e.g. 100 / 0.621371 = 160.93 shows as "160".
            if (inMiles) {
                milageUnit.setText("Miles");
                milage.setText("" + totalSummary.optInt("mileage"));
            } else {
                milageUnit.setText("Km");
                milage.setText("" + Double.valueOf(totalSummary.optDouble("mileage")/KM_PER_MILE).intValue());
            }

            DecimalFormat formatter = new DecimalFormat("#.00");
            deduction.setText("$" + formatter.format(totalSummary.optDouble("tax_deduction")));
            fuel.setText("$" + formatter.format(totalSummary.optDouble("fuel_cost")));

            // Same minutes-to-hours split as the other tabs, e.g. 600 gives "10h 0m".
            Double durationNum = totalSummary.optDouble("duration");
            int intDuration = (int) (durationNum / 60);
            int intMinutes = (int) (durationNum % 60);
            if (intDuration > 0) {
                hour.setText(String.valueOf(intDuration) + "h " + intMinutes + "m");
            } else {
                hour.setText(String.format("%dm", intMinutes));
            }

            //Draw graph
            String milesGraphUrl = "";
            String deductionGraphUrl = "";
            String fuelGraphUrl = "";
            String durationGraphUrl = "";
            if (monthSummaries == null) return;

            // Each month appends its value as text, or "_" when the field is absent, to all four
            // series. A comma follows every month except the last, so three months with mileage
            // 10, absent and 30 give "10,_,30".
            for (int i=0;i<monthSummaries.length();i++) {
                JSONObject monthObject = monthSummaries.getJSONObject(i);
                if (monthObject == null) continue;

                String milesByMonth = monthObject.optString("mileage");
                if (milesByMonth.equals("")) {
                    milesGraphUrl += "_";
                } else {
                    milesGraphUrl = milesGraphUrl + milesByMonth;

                }
                String deductionByMonth = monthObject.optString("tax_deduction");
                if (deductionByMonth.equals("")) {
                    deductionGraphUrl += "_";

                } else {
                    deductionGraphUrl = deductionGraphUrl + deductionByMonth;

                }
                String fuelByMonth = monthObject.optString("fuel_cost");
                if (fuelByMonth.equals("")) {
                    fuelGraphUrl += "_";

                } else {
                    fuelGraphUrl = fuelGraphUrl + fuelByMonth;

                }
                String durationByMonth = monthObject.optString("duration");
                if (durationByMonth.equals("")) {
                    durationGraphUrl += "_";
                } else {
                    durationGraphUrl = durationGraphUrl + durationByMonth;

                }

                if (i + 1 < monthSummaries.length()) {//if the monthSummaries has next object
                    milesGraphUrl += ",";
                    deductionGraphUrl += ",";
                    fuelGraphUrl += ",";
                    durationGraphUrl += ",";
                }
            }
            // Ion loads each chart image into its ImageView asynchronously. Each series gets its
            // own bar colour through graphUrl.
            Ion.with(milesGraph).load(graphUrl(milesGraphUrl, "ffcc00"));
            Ion.with(deductionGraph).load(graphUrl(deductionGraphUrl, "85bb66"));
            Ion.with(fuelGraph).load(graphUrl(fuelGraphUrl, "d81a16"));
            Ion.with(hourGraph).load(graphUrl(durationGraphUrl, "000000"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a Google Image Charts request for a 180x150 vertical grouped bar chart with automatic
     * scaling (chds=a), PNG output and x and y axes. kind becomes the text-encoded data after
     * "t:", and color the series colour as hex.
     */
    private String graphUrl(String kind, String color) {
        return "http://chart.googleapis.com/chart?cht=bvg&chs=180x150&chds=a&chbh=20,20,20&chof=png&chxt=x,y&chxs=0,,0,0,_|1,,0,0,_&chd=t:" + kind +"&chco=" + color;
    }

    /**
     * Each toast helper shows one long-lasting message from string resources through the
     * application context. The request methods use their own error toast for request failures and
     * this one when offline.
     */
    private void toastNetworkError() {
        Toast.makeText(getApplicationContext(), getString(R.string.error_no_network_connection), Toast.LENGTH_LONG).show();
        return;
    }

    private void toastGetRecentSummaryError() {
        Toast.makeText(getApplicationContext(), getString(R.string.error_get_recent_summary), Toast.LENGTH_LONG).show();
        return;
    }

    private void toastGetHistorialSummaryError() {
        Toast.makeText(getApplicationContext(), getString(R.string.error_get_historical_summary), Toast.LENGTH_LONG).show();
        return;
    }

    private void toastGetYearlySummaryError() {
        Toast.makeText(getApplicationContext(), getString(R.string.error_get_yearly_summary), Toast.LENGTH_LONG).show();
        return;
    }

    /**
     * Posts userId and apiKey to this user's recent-summary path. On success it stores the
     * response and draws the recent tab at once; on failure it shows an error toast. Every
     * outcome, including the offline branch, dismisses the progress dialog started in onCreate.
     */
    private void getRecentSummary() {
        JSONObject params = new JSONObject();
        try {
            params.put("userId", userId);
            params.put("apiKey", apiKey);
        } catch (JSONException e) {
            if (progress != null && progress.isShowing()) progress.dismiss();
            toastGetRecentSummaryError();
            e.printStackTrace();
            return;
        }

        // Request a JSON object response from the provided URL.
        JsonObjectRequest summaryRequest = new JsonObjectRequest(Request.Method.POST, SherpaNetworkManager.getInstance(getApplicationContext()).getRequestUrl("/m/user/" + userId + "/summary/recent/"), params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (progress != null && progress.isShowing()) progress.dismiss();
                        // Stored before rendering because setRecentSummaryView reads only the
                        // field.
                        recentSummary = response;
                        setRecentSummaryView();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (progress != null && progress.isShowing()) progress.dismiss();
                toastGetRecentSummaryError();
            }
        });

        // The request is built in every case but queued only when the manager reports a
        // connection; otherwise the dialog is closed and the network toast shown instead.
        if (SherpaNetworkManager.getInstance(this).isOnline()) {
            SherpaNetworkManager.getInstance(this).addToRequestQueue(summaryRequest);
        } else {
            if (progress != null && progress.isShowing()) progress.dismiss();
            toastNetworkError();
        }
    }

    /**
     * Same request shape as getRecentSummary, aimed at the history path. It never touches the
     * progress dialog and draws nothing itself.
     */
    private void getHistoricalSummary() {
        JSONObject params = new JSONObject();
        try {
            params.put("userId", userId);
            params.put("apiKey", apiKey);
        } catch (JSONException e) {
            toastGetHistorialSummaryError();
            e.printStackTrace();
            return;
        }

        // Request a JSON object response from the provided URL.
        JsonObjectRequest summaryRequest = new JsonObjectRequest(Request.Method.POST, SherpaNetworkManager.getInstance(getApplicationContext()).getRequestUrl("/m/user/" + userId + "/summary/history/"), params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Only stored; setHistoricalSummaryView reads it on the next history tab
                        // click.
                        historicalSummary = response;
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                toastGetHistorialSummaryError();
            }
        });

        if (SherpaNetworkManager.getInstance(this).isOnline()) {
            SherpaNetworkManager.getInstance(this).addToRequestQueue(summaryRequest);
        } else {
            toastNetworkError();
        }
    }

    /**
     * Same request shape again for the year path. On success it stores the response and updates
     * the year header; the year cards wait for a tab click.
     */
    private void getYearlySummary() {
        JSONObject params = new JSONObject();
        try {
            params.put("userId", userId);
            params.put("apiKey", apiKey);
        } catch (JSONException e) {
            toastGetYearlySummaryError();
            e.printStackTrace();
            return;
        }

        // Request a JSON object response from the provided URL.
        JsonObjectRequest summaryRequest = new JsonObjectRequest(Request.Method.POST, SherpaNetworkManager.getInstance(getApplicationContext()).getRequestUrl("/m/user/" + userId + "/summary/year/"), params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        yearlySummary = response;
                        // The header can change before the year tab is ever opened, because
                        // yearlyHeader sits outside summaryFrame.
                        updateYearTitle();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                toastGetYearlySummaryError();
            }
        });

        if (SherpaNetworkManager.getInstance(this).isOnline()) {
            SherpaNetworkManager.getInstance(this).addToRequestQueue(summaryRequest);
        } else {
            toastNetworkError();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // App events are activated here and deactivated in onPause, so each foreground period is
        // bracketed by a matching pair of calls.
        AppEventsLogger.activateApp(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    /**
     * Each tab listener logs a Flurry event and a Google Analytics event, then redraws
     * summaryFrame for its tab from the stored JSON.
     */
    private class RecentHeaderOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            //Sending Google Analytics action
            FlurryAgent.logEvent("E_MILEAGE_SUMMARY_RECENT");
            // The Analytics event carries only a label taken from string resources.
            tracker.send(new HitBuilders.EventBuilder().setLabel(getString(R.string.event_mileage_summary_recent)).build());
            setRecentSummaryView();
        }
    }

    private class HistoricalHeaderOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            //Sending Google Analytics action
            FlurryAgent.logEvent("E_MILEAGE_SUMMARY_HISTORY");
            tracker.send(new HitBuilders.EventBuilder().setLabel(getString(R.string.event_mileage_summary_history)).build());
            // Shows historicalSummary as stored at click time; clicking again after the response
            // arrives fills the tab.
            setHistoricalSummaryView();
        }
    }

    private class YearlyHeaderOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            //Sending Google Analytics action
            FlurryAgent.logEvent("E_MILEAGE_SUMMARY_YEAR");
            tracker.send(new HitBuilders.EventBuilder().setLabel(getString(R.string.event_mileage_summary_year)).build());
            // Re-inflates the yearly layout and reloads the four charts on every click.
            setYearlySummaryView();
        }
    }

    /**
     * Logs the uncategorized-trips events, then starts MainActivity from the application context.
     */
    private class UncategorizedTripsOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            //Sending Google Analytics action
            FlurryAgent.logEvent("E_MILEAGE_SUMMARY_UNCATEGORIZED_TRIPS");
            tracker.send(new HitBuilders.EventBuilder().setLabel(getString(R.string.event_mileage_summary_uncategorized_trips)).build());
            Intent i = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(i);
        }
    }

    //if there are multiple days to be categorized
    private String formatRangeMoreDays(JSONObject startDate, JSONObject endDate) {
        // Formats the span between two day_summary entries' day fields as "MMM d". Equal dates
        // give one day, a shared month gives "MMM d-d", and different months give "MMM d-MMM d". A
        // null argument or an unparsable day returns an empty string.
        Calendar mReturnStartDate = Calendar.getInstance();
        Calendar mReturnEndDate = Calendar.getInstance();

        if (startDate == null || endDate == null) return "";

        try {
            String startDay = startDate.optString("day");
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy'-'MM'-'d", Locale.US);
            Date maxStartDate = dateFormat.parse(startDay);
            Date minEndDate = dateFormat.parse(endDate.optString("day"));
            mReturnStartDate.setTime(maxStartDate);
            mReturnEndDate.setTime(minEndDate);

            int maxStartedMonth = mReturnStartDate.get(Calendar.MONTH);
            int minEndMonth = mReturnEndDate.get(Calendar.MONTH);
            // Both dates are parsed at midnight, so equal calendar days compare as equal and give
            // a single day.
            if (maxStartDate.compareTo(minEndDate) == 0) {//if the days are the same date
                return new SimpleDateFormat("MMM d", Locale.US).format(maxStartDate);
            }

            //compare two days to see if they are the same month
            String formattedDate = "";
            // Same month: the end entry's "MMM d" comes first, then the start entry's "d". For
            // example, end day 3 and start day 9 of one month give the month's short name followed
            // by "3-9".
            if (maxStartedMonth == minEndMonth) {
                DateFormat format1 = new SimpleDateFormat("MMM d", Locale.US);
                DateFormat format2 = new SimpleDateFormat("d", Locale.US);

                formattedDate = format1.format(minEndDate) + "-" + format2.format(maxStartDate);
            } else {
                DateFormat format = new SimpleDateFormat("MMM d", Locale.US);
                // Different months: the start entry comes first, then the end entry, each with its
                // own month.
                formattedDate = format.format(maxStartDate) + "-" + format.format(minEndDate);
            }
            return formattedDate;
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    //if there is only one day to be categorized
    private String formatRangeOneDay(JSONObject startDate) {
        // Returns the entry's day as "MMM d" in US English, or an empty string when the entry is
        // null or its day does not parse.
        if (startDate == null) return "";

        String day;
        try {
            day = startDate.optString("day");
            Date plainStartDate = new SimpleDateFormat("yyyy'-'MM'-'d", Locale.US).parse(day);

            DateFormat format = new SimpleDateFormat("MMM d", Locale.US);
            return format.format(plainStartDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Replaces the default year header with the year of the first month_summary entry's
     * start_date. A missing total_summary or month_summary, an empty array or a bad date leaves
     * the header unchanged.
     */
    private void updateYearTitle() {
        if (yearlySummary != null) {
            try {
                JSONObject totalSummary = yearlySummary.getJSONObject("total_summary");
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy'-'MM'-'d", Locale.US);
                JSONArray monthSummaries = yearlySummary.getJSONArray("month_summary");
                if (monthSummaries != null) {
                    // getJSONObject(0) throws on an empty array, which the outer catch absorbs.
                    JSONObject monthObject = monthSummaries.getJSONObject(0);
                    String day = monthObject.optString("start_date");
                    try {
                        Date plainDay = dateFormat.parse(day);

                        DateFormat format = new SimpleDateFormat("yyyy", Locale.US);
                        yearlyHeader.setText(format.format(plainDay));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the tooltip once, anchored above the given help image, with text, colours and sizes
     * from resources, and shows it. Later calls reshow that same instance and ignore the image
     * passed in.
     */
    private void showHelpTooltips(ImageView helpImage) {
        if (tooltip == null)
            tooltip = new Tooltip.Builder(helpImage)
                    .setText(getString(R.string.tooltip_text))
                    .setGravity(Gravity.TOP)
                    .setPadding(15f)
                    .setCornerRadius(10f)
                    .setBackgroundColor(getResources().getColor(R.color.black))
                    .setTextColor(getResources().getColor(R.color.white))
                    .setTextSize(16f)
                    .show();
        else
            tooltip.show();
    }
}
