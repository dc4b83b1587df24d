/*
 * Shows one calendar year of the user's expenses in a paged list with a dollar total, and two
 * buttons switch between the previous year and the current one. Every load goes through
 * queryExpenses, which posts the user id, key, selected year and page to the expense query
 * endpoint. On reply it rebuilds the adapter from the accumulated expenseList. A refresh resets
 * paging to the first page and clears the list, while stopping the scroll near the end appends the
 * next page. Pull-to-refresh works only while the list sits at its very top, and coming back from
 * the edit screen reloads the list when that screen has raised its update flag.
 */
package com.calleto.workers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
import com.calleto.workers.adapter.ExpenseAdapter;
import com.calleto.workers.helpers.SharedPrefHelper;
import com.calleto.workers.helpers.SherpaNetworkManager;
import com.calleto.workers.models.expenses.Expense;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment to display expenses of last year and this year
 */

public class ExpensesFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    private Tracker mTracker;
    /**
     * Key under which a tapped Expense is passed to the edit screen as an intent extra.
     */
    public static final String EXPENSE_DATA = "EXPENSE_DATA";
    /**
     * Static, so it is shared by every instance: when true the back button is shown, and pressing
     * that button resets the flag to false before finishing the activity.
     */
    public static boolean isSummary = false;

    private ImageView btnBack;

    private static final int FIRST_PAGE = 1;

    /**
     * Context
     */
    private Context context;

    /**
     * currentYear is the year being queried; lastYear and thisYear are fixed in onCreate and are
     * the two values the year buttons switch it between.
     */
    private int currentYear, lastYear, thisYear;
    /**
     * currentPage is the page sent with the next request; it is reset to FIRST_PAGE on every
     * refresh and advanced after each reply that reports a further page.
     */
    private int userId, currentPage;
    /**
     * nextPage holds the server's next-page value from the last reply that had expenses; null or
     * the text "null" means there is nothing more to load.
     */
    private String apiKey, nextPage;

    private Button expensesLastYear, expensesThisYear;
    private LinearLayout spinnerLayout;
    private TextView expenseTotal;
    private ListView listView;
    private SwipeRefreshLayout expenseRefreshLayout;
    private ExpenseAdapter expenseAdapter;
    /**
     * Holds every expense loaded so far for the current year across pages; the adapter is refilled
     * from it after each successful reply.
     */
    private List<Expense> expenseList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context outlives the activity, so it is kept for preference reads and
        // for building the edit intent.
        context = getActivity().getApplicationContext();

        userId = SharedPrefHelper.getUserId(context);
        apiKey = SharedPrefHelper.getApiKey(context);

        final Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        // For example, when the current year is 2024 the buttons read 2023 and 2024, and the list
        // starts on 2024.
        lastYear = currentYear - 1;
        thisYear = currentYear;
        currentPage = FIRST_PAGE;

        expenseAdapter = new ExpenseAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mTracker = SherpaApplication.tracker;
        mTracker.setScreenName(getString(R.string.screen_mileage));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        final View rootView = inflater.inflate(R.layout.fragment_expenses, container, false);
        final TextView addTopButton = (TextView) rootView.findViewById(R.id.expense_add_top);
        expensesLastYear = (Button) rootView.findViewById(R.id.expenses_last_year);
        expensesThisYear = (Button) rootView.findViewById(R.id.expenses_this_year);
        expenseTotal = (TextView) rootView.findViewById(R.id.expense_total);
        final ImageButton addBottomButton = (ImageButton) rootView.findViewById(R.id.expense_add_bottom);
        expenseRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.expense_refresh_layout);
        spinnerLayout = (LinearLayout) rootView.findViewById(R.id.expenses_list_view_progress);
        listView = (ListView) rootView.findViewById(R.id.expenses_list_view);
        // The empty view appears whenever the adapter holds no rows, including for a year with no
        // expenses.
        listView.setEmptyView(rootView.findViewById(android.R.id.empty));

        addTopButton.setOnClickListener(this);
        expensesLastYear.setOnClickListener(this);
        expensesLastYear.setText(String.valueOf(lastYear));
        expensesThisYear.setOnClickListener(this);
        expensesThisYear.setText(String.valueOf(thisYear));
        // Preselects the current year's button so it matches the currentYear set in onCreate.
        expensesThisYear.setSelected(true);
        addBottomButton.setOnClickListener(this);
        expenseRefreshLayout.setOnRefreshListener(this);
        listView.setAdapter(expenseAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new OnScrollListener());

        btnBack = (ImageView) rootView.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);

        if (isSummary) {
            btnBack.setVisibility(View.VISIBLE);
        } else {
            btnBack.setVisibility(View.GONE);
        }
        // Initial load: restart at page one and show the full-screen spinner in place of the list.
        queryExpenses(true, true);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The edit screen raises this static flag when data changed; it is cleared before
        // reloading so each change triggers only one reload.
        if (UpdateExpenseActivity.isUpdateData) {
            UpdateExpenseActivity.isUpdateData = false;
            queryExpenses(true, true);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                isSummary = false;
                if (getActivity() != null)
                    getActivity().finish();
                break;

            case R.id.expense_add_top:
            case R.id.expense_add_bottom:
                startActivity(new Intent(getActivity(), UpdateExpenseActivity.class));
                FlurryAgent.logEvent("E_ADD_EXPENSE");
                mTracker.send(new HitBuilders.EventBuilder().setLabel(getString(R.string.event_expense_add_click)).build());
                Amplitude.getInstance().logEvent("Add_Expense_Clicked");
                Answers.getInstance().logCustom(new CustomEvent("Add_Expense_Clicked"));
                break;

            // Switching years changes the queried year and reloads from page one, replacing the
            // list contents on reply.
            case R.id.expenses_last_year:
                currentYear = lastYear;
                expensesLastYear.setSelected(true);
                expensesThisYear.setSelected(false);
                queryExpenses(true, true);
                FlurryAgent.logEvent("E_VIEW_EXPENSE_LAST_YEAR");
                mTracker.send(new HitBuilders.EventBuilder().setLabel(getString(R.string.event_expense_tab_switch)).build());
                break;

            case R.id.expenses_this_year:
                currentYear = thisYear;
                expensesLastYear.setSelected(false);
                expensesThisYear.setSelected(true);
                queryExpenses(true, true);
                FlurryAgent.logEvent("E_VIEW_EXPENSE_THIS_YEAR");
                mTracker.send(new HitBuilders.EventBuilder().setLabel(getString(R.string.event_expense_tab_switch)).build());
                break;

            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads page one but keeps the list visible, using the refresh indicator
        // instead of the spinner.
        queryExpenses(true, false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        final Expense expense = expenseAdapter.getItem(position);
        final Bundle bundle = new Bundle();
        bundle.putParcelable(EXPENSE_DATA, expense);
        // The tapped expense goes to the edit screen as a parcelable extra under EXPENSE_DATA; the
        // position indexes the adapter, which is refilled from expenseList after each reply.
        startActivity(new Intent(context, UpdateExpenseActivity.class).putExtra(EXPENSE_DATA, expense));
        FlurryAgent.logEvent("E_UPDATE_EXPENSE");
        mTracker.send(new HitBuilders.EventBuilder().setLabel(getString(R.string.event_expense_update_click)).build());
    }

    /**
     * Drives two behaviours: it enables pull-to-refresh only at the top of the list, and it
     * requests the next page when scrolling stops near the end.
     */
    private class OnScrollListener implements AbsListView.OnScrollListener {

        private int currentVisibleItemCount;
        private int currentScrollState;
        private int totalItemCount;
        private int firstVisibleItem;
        /**
         * Number of rows past the visible window that still count as reaching the end of the list.
         */
        private int visibleThreshold = 1;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            this.currentScrollState = scrollState;
            this.isScrollCompleted();
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            this.currentVisibleItemCount = visibleItemCount;
            this.firstVisibleItem = firstVisibleItem;
            this.totalItemCount = totalItemCount;

            boolean enable = false;

            // Refresh is enabled only when row 0 is the first visible position and its top edge is
            // flush with the list's top, so swiping down mid-list scrolls instead of reloading.
            if (listView != null && listView.getChildCount() > 0) {
                boolean firstItemVisible = listView.getFirstVisiblePosition() == 0;
                boolean topOfFirstItemVisible = listView.getChildAt(0).getTop() == 0;

                enable = firstItemVisible && topOfFirstItemVisible;
            }
            expenseRefreshLayout.setEnabled(enable);
        }

        private void isScrollCompleted() {
            // Example: 20 rows, 8 visible, first visible 12; 20 - 8 = 12 is within 12 + 1, so once
            // scrolling is idle the next page is requested. firstVisibleItem > 0 keeps a list that
            // fits on screen from triggering a load.
            if (currentVisibleItemCount > 0 && firstVisibleItem > 0
                    && totalItemCount - currentVisibleItemCount <= (firstVisibleItem + visibleThreshold) && this.currentScrollState == SCROLL_STATE_IDLE) {
                // Skipping while a refresh is running avoids sending a second request for the same
                // page.
                if (expenseRefreshLayout != null && !expenseRefreshLayout.isRefreshing()) {
                    Log.d("TAG", "onLoadMore = here " + nextPage);
                    Log.d("TAG", "onLoadMore = " + currentPage);

                    if (nextPage != null && !nextPage.equals("null")) {
                        // Appends the next page without resetting currentPage, and shows the
                        // refresh indicator rather than the spinner.
                        queryExpenses(false, false);
                    }
                }
            }
        }
    }

    /**
     * The method to query the API to get the expenses for the selected year and page.
     */
    private void queryExpenses(final boolean refreshList, final boolean showSpinner) {
        // refreshList restarts paging at page one and, on reply, discards what was loaded;
        // showSpinner chooses the full-screen spinner over the refresh indicator.
        if (refreshList) {
            currentPage = FIRST_PAGE;
        }

        if (showSpinner) {
            listView.setVisibility(View.GONE);
            spinnerLayout.setVisibility(View.VISIBLE);
        } else if (!expenseRefreshLayout.isRefreshing()) {
            expenseRefreshLayout.setRefreshing(true);
        }

        final JSONObject params = new JSONObject();
        try {
            params.put("userId", userId);
            params.put("apiKey", apiKey);
            params.put("year", currentYear);
            params.put("page", currentPage);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final JsonObjectRequest getMinMax = new JsonObjectRequest(Request.Method.POST,
                SherpaNetworkManager
                        .getInstance(getActivity().getApplicationContext())
                        .getRequestUrl("/m/expense/query/"),
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The reply can arrive after the fragment is detached; touching its views
                        // then would fail, so the reply is dropped.
                        if (!isAdded()) {
                            return;
                        }

                        // The lists are cleared only when the reply arrives, not when the request
                        // is sent, so the old rows stay visible while a refresh is in flight.
                        if (refreshList) {
                            expenseAdapter.clear();
                            expenseList.clear();
                        }

                        final double totalExpense = response.optDouble("total_expense");
                        final JSONObject data = response.optJSONObject("expenses");
                        // A missing expenses object or a count of 0 adds nothing and leaves
                        // nextPage at its previous value, so a refresh of an empty year ends on
                        // the empty view.
                        if (data != null && data.optLong("count") > 0) {
                            // A JSON null becomes a Java null here; the text "null" is also
                            // treated as no further page by the checks that read nextPage.
                            nextPage = data.isNull("next") ? null : data.optString("next", null);

                            final JSONArray array = data.optJSONArray("results");
                            for (int i = 0; i < array.length(); i++) {
                                final JSONObject object = array.optJSONObject(i);
                                if (object != null) {
                                    final long id = object.optLong("id");
                                    final String date = object.optString("date");
                                    final String category = object.optString("category");
                                    final double cost = object.optDouble("cost");
                                    final String memo = object.optString("memo");
                                    // A receipt URL that is JSON null is stored as a Java null
                                    // rather than the text "null".
                                    final String imageUrl = object.isNull("receipt_image_url") ? null : object.optString("receipt_image_url", null);
                                    final double gasPrice = object.optDouble("gas_price");
                                    expenseList.add(new Expense.Builder()
                                            .withId(id)
                                            .withDate(date)
                                            .withCategory(category)
                                            .withCost(cost)
                                            .withMemo(memo)
                                            .withReceiptImageUrl(imageUrl)
                                            .withGasPrice(gasPrice)
                                            .build());
                                }
                            }
                        }

                        // The adapter is refilled from the whole accumulated list, so a next-page
                        // reply shows all earlier pages plus the new rows.
                        expenseAdapter.clear();
                        expenseAdapter.addAll(expenseList);
                        expenseAdapter.notifyDataSetChanged();
                        // Two decimals, so a total of 1234.5 is shown as $1234.50.
                        expenseTotal.setText("$" + String.format("%.2f", totalExpense));

                        if (showSpinner) {
                            listView.setVisibility(View.VISIBLE);
                            spinnerLayout.setVisibility(View.GONE);
                        } else {
                            expenseRefreshLayout.setRefreshing(false);
                        }

                        // currentPage advances only while the server reports a further page, so
                        // the next scroll-triggered load asks for the page after this one.
                        if (nextPage != null && !nextPage.equals("null")) {
                            currentPage ++;
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) {
                    return;
                }

                // On failure the list is shown again and any refresh indicator is stopped; the
                // loaded rows and the current page stay as they were.
                if (showSpinner) {
                    listView.setVisibility(View.VISIBLE);
                    spinnerLayout.setVisibility(View.GONE);
                }
                expenseRefreshLayout.setRefreshing(false);
            }
        });

        SherpaNetworkManager
                .getInstance(getActivity().getApplicationContext())
                .addRequestToQueue(getMinMax);
    }
}
