/*
 * Lets the user view, add and remove expense categories. The list starts from the categories
 * stored in shared preferences, sorted ignoring case, and is shown through a CategoriesAdapter.
 * Adding goes through a dialog whose text is posted to the server by addCategory, and swiping a
 * row away calls removeCategory with that row's name. Both send userId, apiKey and category_name
 * as a JSON POST. Only the success callback changes the adapter and writes a copy of the adapter's
 * whole list back to preferences, so a failed request leaves both the list and the stored
 * categories as they were.
 */
package com.calleto.workers;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.hudomju.swipe.SwipeToDismissTouchListener;
import com.hudomju.swipe.adapter.ListViewAdapter;
import com.calleto.workers.adapter.CategoriesAdapter;
import com.calleto.workers.helpers.SharedPrefHelper;
import com.calleto.workers.helpers.SherpaNetworkManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateExpenseCategoryActivity extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Holds the stored categories only while onCreate loads and sorts them; after that, add and
     * remove work on the adapter's data, not on this list.
     */
    private List<String> expenseCategory = new ArrayList<>();
    private CategoriesAdapter adapter;
    /**
     * Kept as a field so onItemClick can undo a swipe dismissal that is still pending.
     */
    private SwipeToDismissTouchListener<ListViewAdapter> touchListener;
    private Context context;
    /**
     * The user id and API key are read once in onCreate and sent with every add and remove
     * request.
     */
    private int userId;
    private String apiKey;


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_update_expense_category);
        context = getApplicationContext();
        userId = SharedPrefHelper.getUserId(context);
        apiKey = SharedPrefHelper.getApiKey(context);

        // The adapter is created before the swipe callbacks, which read it when a row is
        // dismissed.
        adapter = new CategoriesAdapter(this);

        ((ImageView) findViewById(R.id.ic_btn_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ListView categoriesListView = (ListView) findViewById(R.id.categories_list_view);
        TextView addBottom = (TextView) findViewById(R.id.category_add_bottom);

        // Any row may be swiped away. A dismissal only asks the server to remove that category;
        // the entry leaves the adapter later, in removeCategory's success callback.
        touchListener = new SwipeToDismissTouchListener<>(
                new ListViewAdapter(categoriesListView),
                new SwipeToDismissTouchListener.DismissCallbacks<ListViewAdapter>() {
                    @Override
                    public boolean canDismiss(int position) {
                        return true;
                    }

                    @Override
                    public void onDismiss(ListViewAdapter view, int position) {

                        // Positions at or past the adapter's count are ignored, so getItem is only
                        // called with a valid index.
                        if (position < adapter.getCount()) {
                            removeCategory((String) adapter.getItem(position));
                        }
                    }
                });

        categoriesListView.setAdapter(adapter);
        categoriesListView.setEmptyView(findViewById(android.R.id.empty));
        // The swipe listener gets the raw touches, and the item click listener below lets a tap
        // undo a pending dismissal.
        categoriesListView.setOnTouchListener(touchListener);
        categoriesListView.setOnItemClickListener(this);
        addBottom.setOnClickListener(this);

        // The categories are sorted before addAll, so the adapter receives them in
        // case-insensitive order.
        expenseCategory = SharedPrefHelper.getExpenseCategories(context);
        sortExpencategory();

        adapter.addAll(expenseCategory);
        adapter.notifyDataSetChanged();

    }



    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.category_add_bottom:
                // The dialog content is inflated with no parent because AlertDialog attaches it
                // through setView.
                View view = View.inflate(this, R.layout.activity_update_categories_dialog, null);

                // Declared final so the Add button's listener can read the text when it is
                // pressed.
                final EditText editText = (EditText) view.findViewById(R.id.category_add);

                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle("New Category")
                        .setView(view)
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("Add", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The text is trimmed, so input of only spaces sends no request,
                                // and "  Food " is sent as "Food".
                                String name = editText.getText().toString().trim();
                                if (!name.isEmpty()) {
                                    addCategory(name);
                                }
                            }
                        })
                        .create();
                dialog.show();
                break;
        }
    }

    /**
     * Tapping any row while a swipe dismissal is pending restores the row instead of letting the
     * removal go ahead.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        if (touchListener.existPendingDismisses()) {
            touchListener.undoPendingDismiss();
        }
    }

    /**
     * Posts the new name to the add endpoint. On success, the name returned by the server is
     * appended to the end of the adapter's data, so it is not sorted in until the screen is opened
     * again. A copy of the whole list is then saved to preferences.
     */
    private void addCategory(final String category) {


        JSONObject jsonObject = new JSONObject();
        // A failure while building the JSON is only logged, and the request is still sent with
        // whichever fields were put.
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("apiKey", apiKey);
            jsonObject.put("category_name", category);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // Once the activity is finishing, the reply is ignored, and neither the views nor
                // the preferences are touched.
                if (isFinishing()) {
                    return;
                }

                String categoryName = response.optString("category_name", null);
                List<String> list = adapter.getData();
                list.add(categoryName);
                ArrayList<String> expenseCategory2 = new ArrayList<>(list);
                // A new ArrayList copy is passed to preferences, so later edits to the adapter's
                // list do not reach the object that was handed to SharedPrefHelper.
                SharedPrefHelper.setExpenseCategories(getApplicationContext(), expenseCategory2);
                adapter.notifyDataSetChanged();

            }
        };

        // Errors are swallowed: nothing is shown to the user, and the list and preferences stay
        // unchanged.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };

        // The network manager builds the full URL from the relative path, and the request goes
        // onto its shared queue.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, SherpaNetworkManager.getInstance(getApplicationContext()).getRequestUrl("/m/user/expense/category/add/"), jsonObject, successListener, errorListener);
        SherpaNetworkManager.getInstance(getApplicationContext()).addRequestToQueue(jsonObjReq);


    }

    /**
     * Posts the category name to the remove endpoint. Only a successful reply drops that name from
     * the adapter and saves the remaining list to preferences.
     */
    private void removeCategory(final String category) {


        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("apiKey", apiKey);
            jsonObject.put("category_name", category);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if (isFinishing()) {
                    return;
                }

                // Removes by the name captured when the row was swiped, not by position, so rows
                // that moved before the reply arrives do not matter.
                adapter.remove(category);
                ArrayList<String> expenseCategory2 = new ArrayList<>(adapter.getData());
                SharedPrefHelper.setExpenseCategories(getApplicationContext(), expenseCategory2);
                adapter.notifyDataSetChanged();

            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, SherpaNetworkManager.getInstance(getApplicationContext()).getRequestUrl("/m/user/expense/category/remove/"), jsonObject, successListener, errorListener);
        SherpaNetworkManager.getInstance(getApplicationContext()).addRequestToQueue(jsonObjReq);


    }
    /**
     * Sorts expenseCategory in place, ignoring case. For example, ["beta", "Alpha", "alpha2"]
     * becomes ["Alpha", "alpha2", "beta"], because "alpha" is a prefix of "alpha2" and so comes
     * first.
     */
    private void sortExpencategory() {
        Collections.sort(expenseCategory, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareToIgnoreCase(rhs);
            }
        });
    }
}
