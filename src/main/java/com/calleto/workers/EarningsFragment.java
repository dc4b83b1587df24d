/*
 * Shows a user's earnings for a month and a year as summary figures, a bar chart and a pie chart
 * of income shares. When the view is built, it posts a config request, and the reply chooses the
 * path. If the account is activated, a second request fetches the earnings. Its arrays are reduced
 * to formatted strings and chart lists held in fields, and then a click on the month tab renders
 * them. If it is not activated, sample charts and a link button are shown, and returning from that
 * link re-runs the config check. The two tab listeners only swap which cached month or year values
 * the shared text views and charts display.
 */
package com.calleto.workers;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.flurry.android.FlurryAgent;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.PercentFormatter;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.calleto.workers.helpers.SharedPrefHelper;
import com.calleto.workers.helpers.SherpaNetworkManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose fields act as a cache between the network callbacks that fill them and the tab
 * listeners that read them.
 */
public class EarningsFragment extends Fragment {
    private Context context;
    private Integer userId;
    private String apiKey;
    private Tracker tracker;
    private Resources res;
    private Integer blue;
    private Integer darkGrey;
    private Integer white;
    /**
     * Read from shared preferences when the view is created, then used in two places: choosing the
     * distance label and deciding whether per-distance averages are scaled.
     */
    private Boolean inMiles;
    /**
     * Text shown instead of an average when no entry has a positive value for that figure.
     */
    private String zeroDollars;

    private LinearLayout tabs;
    private TextView dollarsPerHour;
    private TextView dollarsPerMile;
    private TextView totalDollars;
    private TextView totalDollarsLabel;
    private TextView dollarsPerHourLabel;
    private TextView earningsTabMonth;
    private TextView earningsTabYear;

    private LinearLayout integrateEarnings;
    private TextView earningsTitle;
    private Button notIntegratedButton;
    private TextView sampleLabel;

    private TextView selectedValue;
    private BarChart barChart;
    private PieChart pieChart;

    /**
     * Tab label texts taken from the first entry of the earnings arrays. They stay null until a
     * data reply sets them.
     */
    private String currentMonth;
    private String currentYear;

    /**
     * Formatted summary strings. They keep these "$0" defaults until a data reply replaces them,
     * so a tab click before then shows zeros.
     */
    private String dollarsPerHourMonth = "$0";
    private String dollarsPerHourYear = "$0";
    private String totalDollarsMonth = "$0";
    private String totalDollarsYear = "$0";
    private String moneyPerDistanceMonth = "$0";
    private String moneyPerDistanceYear = "$0";

    /**
     * Pie lists are parallel: the entry at index i is the percentage share of the label at index
     * i, and the entry's x index is also i.
     */
    private ArrayList<Entry> yPieDataMonth = new ArrayList<>();
    private ArrayList<String> xPieDataMonth = new ArrayList<>();
    private ArrayList<Entry> yPieDataYear = new ArrayList<>();
    private ArrayList<String> xPieDataYear = new ArrayList<>();

    /**
     * Bar lists are parallel, with one bar per earnings entry and its axis label at the same
     * index.
     */
    private ArrayList<BarEntry> yBarDataMonth = new ArrayList<>();
    private ArrayList<String> xBarDataMonth = new ArrayList<>();
    private ArrayList<BarEntry> yBarDataYear = new ArrayList<>();
    private ArrayList<String> xBarDataYear = new ArrayList<>();

    /**
     * Multiplier applied to a per-mile average when the user tracks kilometers, for example an
     * average of 1.00 becomes 0.62.
     */
    private static final Double KM_PER_MILE = 0.621371;

    /**
     * Axis labels for the year bar chart, looked up by entry index, so the year earnings array may
     * hold at most twelve entries.
     */
    private static String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "June", "July", "Aug", "Sept", "Oct", "Nov", "Dec"};

    /**
     * Raw arrays from the last earnings reply. The parsing step reads them straight after
     * assigning them.
     */
    private JSONArray yearEarning;
    private JSONArray monthEarning;
    private JSONArray yearDistribution;
    private JSONArray monthDistribution;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context is kept for preferences, toasts and the network manager, so
        // those calls do not hold a reference to the activity.
        context = getActivity().getApplicationContext();
        userId = SharedPrefHelper.getUserId(context);
        apiKey = SharedPrefHelper.getApiKey(context);
        res = getActivity().getResources();
        blue = res.getColor(R.color.blue);
        darkGrey = res.getColor(R.color.dark_grey);
        white = res.getColor(R.color.white);
        zeroDollars = res.getString(R.string.zero_dollars);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_earnings, container, false);

        // Records a screen view on every view creation, including each time the view is recreated.
        tracker = SherpaApplication.tracker;
        tracker.setScreenName(getString(R.string.screen_earnings));
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Starts the asynchronous config request before the views below are looked up. Volley
        // delivers the reply on the main thread after this method returns, so the view fields are
        // bound by the time the callbacks use them.
        getEarningConfig();

        dollarsPerHour = (TextView) view.findViewById(R.id.dollarsPerHour);
        dollarsPerMile = (TextView) view.findViewById(R.id.dollarsPerMile);
        totalDollars = (TextView) view.findViewById(R.id.totalDollars);
        totalDollarsLabel = (TextView) view.findViewById(R.id.totalDollarsLabel);
        dollarsPerHourLabel = (TextView) view.findViewById(R.id.dollarsPerMileLabel);
        inMiles = SharedPrefHelper.getMileageTrackingUnit(context);
        // The field bound here holds the distance unit label, not an hourly one, and its text
        // follows the stored unit preference.
        if (inMiles) {
            dollarsPerHourLabel.setText("per mile");
        } else {
            dollarsPerHourLabel.setText("per kilometer");
        }

        earningsTabMonth = (TextView) view.findViewById(R.id.earningsTabMonth);
        earningsTabYear = (TextView) view.findViewById(R.id.earningsTabYear);
        // The tabs are the only way the summary figures and charts change after loading, and a
        // data reply triggers the month tab programmatically.
        earningsTabMonth.setOnClickListener(new MonthTabOnClickListener());
        earningsTabYear.setOnClickListener(new YearTabOnClickListener());

        tabs = (LinearLayout) view.findViewById(R.id.tabs);
        integrateEarnings = (LinearLayout) view.findViewById(R.id.integrateEarnings);
        earningsTitle = (TextView) view.findViewById(R.id.earningsTitle);
        notIntegratedButton = (Button) view.findViewById(R.id.notIntegratedButton);
        sampleLabel = (TextView) view.findViewById(R.id.sampleLabel);

        selectedValue = (TextView) view.findViewById(R.id.selectedValue);
        barChart = (BarChart) view.findViewById(R.id.barChart);
        // Turns off the description, grid, axes and legend, so only the bars and bottom x labels
        // remain; values are shown through the selection listener.
        barChart.setDescription("");
        barChart.setDragEnabled(false);
        barChart.setScaleEnabled(false);
        barChart.getXAxis().setDrawGridLines(false);
        barChart.getAxisLeft().setDrawGridLines(false);
        barChart.getAxisLeft().setDrawAxisLine(false);
        barChart.getAxisLeft().setEnabled(false);
        barChart.getAxisRight().setDrawGridLines(false);
        barChart.getAxisRight().setDrawAxisLine(false);
        barChart.getAxisRight().setEnabled(false);
        barChart.getLegend().setEnabled(false);
        barChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        barChart.setGridBackgroundColor(white);
        barChart.setDragEnabled(true);
        barChart.setOnChartValueSelectedListener(new OnBarChartValueSelectedListener());

        pieChart = (PieChart) view.findViewById(R.id.pieChart);
        pieChart.setDescription("");
        pieChart.setDrawSliceText(false);
        pieChart.setDrawHoleEnabled(false);
        pieChart.setRotationEnabled(false);
        pieChart.getLegend().setTextSize(14f);
        // Clears any slice selection left from earlier data.
        pieChart.highlightValues(null);
        Legend l = pieChart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        l.setXEntrySpace(15);

        return view;
    }

    /**
     * Marks the month tab as active and shows the cached month strings and chart lists; it holds
     * whatever the last data reply or the sample view stored.
     */
    private class MonthTabOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            earningsTabMonth.setTextColor(blue);
            earningsTabYear.setTextColor(darkGrey);
            dollarsPerHour.setText(dollarsPerHourMonth);
            totalDollars.setText(totalDollarsMonth);
            dollarsPerMile.setText(moneyPerDistanceMonth);
            totalDollarsLabel.setText(currentMonth);
            setBarData(xBarDataMonth, yBarDataMonth);
            setPieData(xPieDataMonth, yPieDataMonth);

        }
    }

    /**
     * Mirror of the month listener for the cached year values. It reads the current year field,
     * which stays null if the year array came back empty.
     */
    private class YearTabOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            earningsTabMonth.setTextColor(darkGrey);
            earningsTabYear.setTextColor(blue);
            dollarsPerHour.setText(dollarsPerHourYear);
            totalDollars.setText(totalDollarsYear);
            dollarsPerMile.setText(moneyPerDistanceYear);
            totalDollarsLabel.setText(currentYear);
            setBarData(xBarDataYear, yBarDataYear);
            setPieData(xPieDataYear, yPieDataYear);
        }
    }

    /**
     * Builds a fresh bar data set from the given parallel lists and replaces the chart's data.
     * Clearing the selected value and highlight first stops a highlight from the old data from
     * pointing into the new set.
     */
    private void setBarData(ArrayList<String> x, ArrayList<BarEntry> y) {
        selectedValue.setText("");
        barChart.highlightValues(null);
        BarDataSet set1 = new BarDataSet(y, "");
        set1.setBarSpacePercent(35f);
        set1.setColor(res.getColor(R.color.bar_graph));
        set1.setHighLightColor(res.getColor(R.color.bar_graph_highlight));
        BarData data = new BarData(x, set1);
        // Returns an empty string so no numbers are drawn on the bars; the amount appears only in
        // the selected value text when a bar is tapped.
        data.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float v) {
                return "";
            }
        });
        // invalidate forces a redraw with the new data, and the chart is made visible in case its
        // layout starts hidden.
        barChart.setData(data);
        barChart.invalidate();
        barChart.setVisibility(View.VISIBLE);
    }

    /**
     * Renders the pie from parallel label and percentage lists. Slice colors are built from the
     * labels, so they follow the same order as the entries.
     */
    private void setPieData(ArrayList<String> x, ArrayList<Entry> y) {
        pieChart.highlightValues(null);
        PieDataSet dataSet = new PieDataSet(y, "");
        dataSet.setSelectionShift(5f);

        ArrayList<Integer> colors = new ArrayList<>();

        // Each label that matches one of four platform names adds that platform's color, in label
        // order. A label matching none of them adds no color.
        for (String data : x) {
            if (data.equals("Lyft")) {
                colors.add(res.getColor(R.color.lyft_pink));
            }
            if (data.equals("Sidecar")) {
                colors.add(res.getColor(R.color.sidecar_orange));
            }
            if (data.equals("Uber")) {
                colors.add(res.getColor(R.color.uber_blue));
            }
            if (data.equals("Postmates")) {
                colors.add(res.getColor(R.color.postmates_yellow));
            }
        }

        dataSet.setColors(colors);
        PieData data = new PieData(x, dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(16f);
        data.setValueTextColor(white);
        // This formatter replaces the percent formatter set just above, so slice text comes from
        // here. The float is truncated, so 33.7 shows as "33%".
        data.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float v) {
                return Integer.valueOf((int) v).toString() + "%";
            }
        });

        pieChart.setData(data);
        pieChart.invalidate();
        pieChart.setVisibility(View.VISIBLE);
    }

    /**
     * Used by both request methods when the network manager reports no connection, in which case
     * no request is queued.
     */
    private void toastNoNetworkConnection() {
        Toast.makeText(
                context, getResources().getString(R.string.error_no_network_connection),
                Toast.LENGTH_LONG
        ).show();
    }

    private void toastGeneralError() {
        Toast.makeText(
                context,
                "Couldn't get earnings info",
                Toast.LENGTH_LONG
        ).show();
    }

    /**
     * Posts the user id and API key to the earnings query endpoint. The reply callback turns the
     * four arrays into the month and year strings and chart lists, then clicks the month tab to
     * display them. Any parse or JSON failure in the reply, or a network error, ends in the
     * general error toast and leaves earlier cached values in place.
     */
    private void getEarningData() {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("userId", userId);
            jsonBody.put("apiKey", apiKey);
        } catch (JSONException e) {
            toastGeneralError();
            e.printStackTrace();
            return;
        }

        JsonObjectRequest earningsJsonRequest = new JsonObjectRequest(
                Request.Method.POST,
                SherpaNetworkManager.getInstance(getActivity().getApplicationContext())
                .getRequestUrl("/m/user/earnings/query/"),
                jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The reply can arrive after the fragment is detached, when getString and
                        // the views can no longer be used, so it is dropped.
                        if (!isAdded()) {
                            return;
                        }

                        // A missing key in the reply makes getJSONArray throw, and the catch below
                        // turns that into the error toast before any field is changed.
                        try {
                            yearEarning = response.getJSONArray("year_earning");
                            yearDistribution = response.getJSONArray("year_distribution");
                            monthEarning = response.getJSONArray("month_earning");
                            monthDistribution = response.getJSONArray("month_distribution");

                            // Parses the first year entry's date string with a year-month-day
                            // pattern and keeps only its four-digit year as the year tab label. An
                            // unparsable string throws a ParseException into the catch.
                            if (yearEarning.length() > 0) {
                                String d = yearEarning.getJSONObject(0).getString("month");
                                DateFormat originalFormat = new SimpleDateFormat(
                                        "yyyy'-'MM'-'d",
                                        Locale.US
                                );
                                Date date = originalFormat.parse(d);
                                DateFormat year = new SimpleDateFormat("yyyy", Locale.US);
                                currentYear = year.format(date);
                                earningsTabYear.setText(currentYear);
                            }

                            // Same approach for the month: the first entry's date is reformatted
                            // to a three-letter US month name for the month tab and the month
                            // summary label.
                            if (monthEarning.length() > 0) {
                                String d = monthEarning.getJSONObject(0).getString("date");
                                DateFormat originalFormat = new SimpleDateFormat(
                                        "yyyy'-'MM'-'d",
                                        Locale.US
                                );
                                Date date = originalFormat.parse(d);
                                DateFormat month = new SimpleDateFormat("MMM", Locale.US);
                                currentMonth = month.format(date);
                                earningsTabMonth.setText(currentMonth);
                            }

                            // Averages only positive hourly values. A missing key gives NaN from
                            // optDouble, and NaN > 0 is false, so it is skipped like a zero. For
                            // example, 20, 0 and 30 give 50 over 2, shown as "$25.00".
                            double total = 0;
                            int count = 0;

                            for (int i = 0; i < monthEarning.length(); i++) {
                                double num = monthEarning.getJSONObject(i).optDouble("avg_earning_per_hour");
                                if (num > 0) {
                                    total += num;
                                    count++;
                                }
                            }

                            if (count > 0) {
                                // String.format without a locale uses the device default locale,
                                // so the decimal separator follows the device settings.
                                dollarsPerHourMonth = "$" + String.format("%.2f", total / count);
                            } else {
                                dollarsPerHourMonth = zeroDollars;
                            }

                            // Total is a plain sum of every entry's earnings, with no positive
                            // filter, so 12.5 and 7.5 give "$20.00".
                            total = 0;
                            for (int i = 0; i < monthEarning.length(); i++) {
                                total += monthEarning.getJSONObject(i).optDouble("total_earnings");
                            }

                            totalDollarsMonth = "$" + String.format("%.2f", total);

                            count = 0;
                            total = 0;
                            for (int i = 0; i < monthEarning.length(); i++) {
                                double num = monthEarning.getJSONObject(i).optDouble("avg_earning_per_mile");
                                if (num > 0) {
                                    total += num;
                                    count++;
                                }
                            }

                            // When the user tracks kilometers, the mean is multiplied by the
                            // constant. For example, per-mile values 2 and 4 give a mean of 3, and
                            // 3 times 0.621371 is shown as "$1.86".
                            if (count > 0) {
                                if (inMiles) {
                                    moneyPerDistanceMonth = "$" + String.format("%.2f", total / count);
                                } else {
                                    moneyPerDistanceMonth = "$"
                                            + String.format("%.2f", total * KM_PER_MILE / count);
                                }
                            } else {
                                moneyPerDistanceMonth = zeroDollars;
                            }


                            // Year figures repeat the month calculations over the year earnings
                            // array, using the same positive filter and unit scaling.
                            total = 0;
                            count = 0;
                            for (int i = 0; i < yearEarning.length(); i++) {
                                double num = yearEarning.getJSONObject(i).optDouble("avg_earning_per_hour");
                                if (num > 0) {
                                    total += num;
                                    count++;
                                }
                            }

                            if (count > 0) {
                                dollarsPerHourYear = "$" + String.format("%.2f", total / count);
                            } else {
                                dollarsPerHourYear = zeroDollars;
                            }

                            total = 0;
                            for (int i = 0; i < yearEarning.length(); i++) {
                                total += yearEarning.getJSONObject(i).optDouble("total_earnings");
                            }

                            totalDollarsYear = "$" + String.format("%.2f", total);

                            count = 0;
                            total = 0;
                            for (int i = 0; i < yearEarning.length(); i++) {
                                double num = yearEarning.getJSONObject(i).optDouble("avg_earning_per_mile");
                                if (num > 0) {
                                    total += num;
                                    count++;
                                }
                            }

                            if (count > 0) {
                                if (inMiles) {
                                    moneyPerDistanceYear = "$" + String.format("%.2f", total / count);
                                } else {
                                    moneyPerDistanceYear = "$"
                                            + String.format("%.2f", total * KM_PER_MILE / count);
                                }
                            } else {
                                moneyPerDistanceYear = zeroDollars;
                            }


                            // Sums all platform incomes so each share can be shown as a
                            // percentage. getDouble throws on a missing income, which aborts the
                            // whole reply.
                            total = 0;
                            for (int i = 0; i < monthDistribution.length(); i++) {
                                total += monthDistribution.getJSONObject(i).getDouble("total_income");
                            }

                            // The lists are replaced rather than cleared, so a refresh starts from
                            // empty and does not append to earlier data.
                            yPieDataMonth = new ArrayList<>();
                            xPieDataMonth = new ArrayList<>();

                            // With a zero total the lists stay empty and the pie has no slices,
                            // which avoids dividing by zero. For example, incomes 30 and 10 give
                            // shares of 75 and 25.
                            if (total > 0) {
                                for (int i = 0; i < monthDistribution.length(); i++) {
                                    double x = monthDistribution.getJSONObject(i).getDouble("total_income");
                                    double y = x / total * 100;
                                    yPieDataMonth.add(new Entry((float) y, i));
                                    xPieDataMonth.add(monthDistribution.getJSONObject(i).getString("platform"));
                                }
                            }

                            total = 0;
                            for (int i = 0; i < yearDistribution.length(); i++) {
                                total += yearDistribution.getJSONObject(i).getDouble("total_income");
                            }

                            yPieDataYear = new ArrayList<>();
                            xPieDataYear = new ArrayList<>();

                            if (total > 0) {
                                for (int i = 0; i < yearDistribution.length(); i++) {
                                    double x = yearDistribution.getJSONObject(i).getDouble("total_income");
                                    double y = x / total * 100;
                                    yPieDataYear.add(new Entry((float) y, i));
                                    xPieDataYear.add(yearDistribution.getJSONObject(i).getString("platform"));
                                }
                            }

                            // One bar per month entry, labeled with its one-based position, so
                            // three entries are labeled "1", "2" and "3".
                            yBarDataMonth = new ArrayList<>();
                            xBarDataMonth = new ArrayList<>();

                            for (int i = 0; i < monthEarning.length(); i++) {
                                double x = monthEarning.getJSONObject(i).getDouble("total_earnings");
                                yBarDataMonth.add(new BarEntry((float) x, i));
                                xBarDataMonth.add("" + (i + 1));
                            }

                            yBarDataYear = new ArrayList<>();
                            xBarDataYear = new ArrayList<>();

                            // Year bars are labeled with month names by position, so the entry at
                            // index 0 is labeled "Jan".
                            for (int i = 0; i < yearEarning.length(); i++) {
                                double x = yearEarning.getJSONObject(i).getDouble("total_earnings");
                                yBarDataYear.add(new BarEntry((float) x, i));
                                xBarDataYear.add(months[i]);
                            }

                            // Runs the month listener so the freshly computed month values are
                            // shown. This makes month the default tab after each load.
                            earningsTabMonth.performClick();

                        } catch (Exception e) {
                            toastGeneralError();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Error replies after detachment are also ignored, for the same reason as
                        // the success path.
                        if (!isAdded()) {
                            return;
                        }
                        toastGeneralError();
                    }
                }
        );
        // The request is only queued when the manager reports the device online. Otherwise a toast
        // is shown and nothing is retried.
        if (SherpaNetworkManager.getInstance(context).isOnline()) {
            SherpaNetworkManager.getInstance(context).addToRequestQueue(earningsJsonRequest);
        } else {
            toastNoNetworkConnection();
        }
    }

    /**
     * Posts the credentials to the config endpoint. The optional "activated" flag decides between
     * loading real earnings and showing the sample view; a missing flag counts as false.
     */
    private void getEarningConfig() {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("userId", userId);
            jsonBody.put("apiKey", apiKey);
        } catch (JSONException e) {
            toastGeneralError();
            e.printStackTrace();
            return;
        }

        JsonObjectRequest earningConfigRequest = new JsonObjectRequest(
                Request.Method.POST,
                SherpaNetworkManager.getInstance(getActivity().getApplicationContext())
                .getRequestUrl("/m/user/earnings/config/"),
                jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (!isAdded()) {
                            return;
                        }

                        if (response.optBoolean("activated")) {
                            getEarningData();
                        } else {
                            showNotActivatedView();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded()) {
                            return;
                        }
                        toastGeneralError();
                    }
                }
        );

        if (SherpaNetworkManager.getInstance(context).isOnline()) {
            SherpaNetworkManager.getInstance(context).addToRequestQueue(earningConfigRequest);
        } else {
            toastNoNetworkConnection();
        }
    }

    /**
     * Hides the tabs, shows the sample label and integration prompt, and fills the month chart
     * lists with sample data. That data overwrites the month cache used by the month tab.
     */
    private void showNotActivatedView() {
        tabs.setVisibility(View.GONE);
        sampleLabel.setVisibility(View.VISIBLE);

        integrateEarnings.setVisibility(View.VISIBLE);
        earningsTitle.setVisibility(View.VISIBLE);
        // The click logs the event to both analytics services and then opens the configured link
        // in a viewing activity, using request code 1.
        notIntegratedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Track event in Flurry
                FlurryAgent.logEvent("E_CLICK_EARNING_INTEGRATION");

                // Track event in Google Analytics
                tracker.send(
                        new HitBuilders.EventBuilder()
                                .setLabel(getString(R.string.event_click_integrate_earnings))
                                .build()
                );

                Uri uri = Uri.parse(res.getString(R.string.not_integrated_link));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Request code 1 is what onActivityResult checks to restore the normal layout and
                // query the config again.
                startActivityForResult(intent, 1);
            }
        });

        // A fixed three-slice sample pie whose shares add up to 100.
        yPieDataMonth = new ArrayList<>();
        xPieDataMonth = new ArrayList<>();
        yPieDataMonth.add(new Entry(40f, 0));
        yPieDataMonth.add(new Entry(25f, 1));
        yPieDataMonth.add(new Entry(35f, 2));
        xPieDataMonth.add("Lyft");
        xPieDataMonth.add("Sidecar");
        xPieDataMonth.add("Uber");

        yBarDataMonth = new ArrayList<>();
        xBarDataMonth = new ArrayList<>();

        // Thirty-one sample bars labeled 1 to 31, each with a random height from 0 up to, but not
        // including, 58, so the sample chart changes on every display.
        for (int i = 0; i < 31; i++) {
            float x = (float) (Math.random() * 58);
            yBarDataMonth.add(new BarEntry(x, i));
            xBarDataMonth.add("" + (i + 1));
        }

        // Draws the samples directly, since the tabs are hidden and no tab click happens on this
        // path.
        setBarData(xBarDataMonth, yBarDataMonth);
        setPieData(xPieDataMonth, yPieDataMonth);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the result of the integration link is handled here. The layout is switched back
        // before the new config request is sent, and if that request still reports inactive, the
        // sample view is shown again.
        if (requestCode == 1) {
            tabs.setVisibility(View.VISIBLE);
            sampleLabel.setVisibility(View.GONE);
            integrateEarnings.setVisibility(View.GONE);
            earningsTitle.setVisibility(View.GONE);

            getEarningConfig();
        }
    }

    /**
     * Shows the tapped bar's amount above the chart and clears it when the selection is removed.
     */
    private class OnBarChartValueSelectedListener implements OnChartValueSelectedListener {

        @Override
        public void onValueSelected(Entry entry, int i, Highlight highlight) {
            // The amount is truncated to whole dollars, so 42.9 is shown as "$42".
            int num = (int) entry.getVal();
            selectedValue.setText("$" + num);
        }

        @Override
        public void onNothingSelected() {
            selectedValue.setText("");
        }
    }
}
