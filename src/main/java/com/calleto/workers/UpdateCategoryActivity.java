/*
 * Keeps two category lists, personal and business, in shared preferences and shows one of them,
 * chosen by two radio buttons. Adding through a dialog or swiping a row away sends a POST with the
 * user id, api key, type and name. The shown list and the saved list change only in the response
 * listener. currentCategoryType is shared state: each request captures it when sent, and its
 * response compares it with the current value to decide whether to edit the adapter's data or a
 * copy of the stored list.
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
import android.widget.RadioButton;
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
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCategoryActivity extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
    /**
     * Holds whichever category list is shown; its contents are replaced whenever the type changes.
     */
    private CategoriesAdapter adapter;
    private SwipeToDismissTouchListener<ListViewAdapter> touchListener;

	/**
	 * Also sent as the request's type value: 0 for personal, 1 for business.
	 */
	private static final int CATEGORY_PERSONAL = 0;
	private static final int CATEGORY_BUSINESS = 1;
	/**
	 * Starts on personal, matching the checked personal button and the list loaded at the end of
	 * onCreate.
	 */
	private int currentCategoryType = CATEGORY_PERSONAL;

    private String apiKey;
    private int userId;
    private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_categories);

        context = getApplicationContext();
		// Read once here and sent with every add and remove request.
		userId = SharedPrefHelper.getUserId(context);
        apiKey = SharedPrefHelper.getApiKey(context);
		adapter = new CategoriesAdapter(this);

        final RadioButton businessSwitch = (RadioButton) findViewById(R.id.category_business);
        final RadioButton personalSwitch = (RadioButton) findViewById(R.id.category_personal);
        final ListView listView = (ListView) findViewById(R.id.categories_list_view);
        final TextView addButton = (TextView) findViewById(R.id.category_add_bottom);
        final ImageView backButton = (ImageView) findViewById(R.id.ic_btn_back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Every row can be swiped. onDismiss only sends the remove request, and the category
        // leaves the adapter when the server answers.
        touchListener = new SwipeToDismissTouchListener<ListViewAdapter>(new ListViewAdapter(listView), new SwipeToDismissTouchListener.DismissCallbacks<ListViewAdapter>() {
            @Override
            public boolean canDismiss(int position)
            {
                return true;
            }

            @Override
            public void onDismiss(ListViewAdapter view, int position)
            {
                // The guard skips a position past the end of the list, which getItem could not
                // serve.
                if (position < adapter.getCount())
                    removeCategory((String) adapter.getItem(position));
            }
        });

        listView.setAdapter(adapter);
        listView.setEmptyView(findViewById(android.R.id.empty));
        listView.setOnTouchListener(touchListener);
        listView.setOnItemClickListener(this);

        businessSwitch.setOnClickListener(this);
        personalSwitch.setOnClickListener(this);
        // Only the personal button is checked at the start, matching currentCategoryType and the
        // personal list loaded below.
        personalSwitch.setChecked(true);

        addButton.setOnClickListener(this);

        // initialize personal categories
        adapter.addAll(SharedPrefHelper.getPersonalCategories(context));
        adapter.notifyDataSetChanged();
	}

    @Override
    public void onClick(View v)
    {
        // Switching type reloads the adapter from preferences; both response listeners save their
        // lists, so a reload shows categories added or removed earlier.
        switch (v.getId())
        {
            case R.id.category_business:
                currentCategoryType = CATEGORY_BUSINESS;
                adapter.clear();
                adapter.addAll(SharedPrefHelper.getBusinessCategories(context));
                adapter.notifyDataSetChanged();
                break;
            case R.id.category_personal:
                currentCategoryType = CATEGORY_PERSONAL;
                adapter.clear();
                adapter.addAll(SharedPrefHelper.getPersonalCategories(context));
                adapter.notifyDataSetChanged();
                break;
            case R.id.category_add_bottom:
                final View addGroup = View.inflate(this, R.layout.activity_update_categories_dialog, null);
                final EditText addText = (EditText) addGroup.findViewById(R.id.category_add);

                final AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setTitle("New Category")
                        .setView(addGroup)
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("Add", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Whitespace is trimmed and an empty name sends no request; the
                                // dialog closes either way.
                                String category = addText.getText().toString().trim();
                                if (!category.isEmpty())
                                    addCategory(category);
                            }
                        })
                        .create();

                alertDialog.show();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Tapping any row while a swipe removal is still pending undoes that pending swipe.
        if (touchListener.existPendingDismisses())
            touchListener.undoPendingDismiss();
    }

    private void addCategory(final String category)
	{
        JSONObject data = new JSONObject();
        // Captured at send time because the user may switch type before the response arrives.
        final int requestType = currentCategoryType;
		try
		{
			data.put("userId", userId);
            data.put("apiKey", apiKey);
            data.put("type", currentCategoryType);
            data.put("category_name", category);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		JsonObjectRequest addReq = new JsonObjectRequest(Request.Method.POST, SherpaNetworkManager.getInstance(getApplicationContext()).getRequestUrl("/m/user/category/add/"), data,
			new Response.Listener<JSONObject>()
			{
				@Override
				public void onResponse(JSONObject jsonObject)
				{
                    // stop responding if the activity has ended
                    if (isFinishing())
                        return;

                    // A response without category_name yields null, which is still appended.
                    String categoryAdded = jsonObject.optString("category_name", null);

                    // Example: the user adds Fuel while personal is shown, then taps business
                    // before the reply. That gives requestType 0 and currentCategoryType 1, so
                    // Fuel goes into a copy of the stored personal list and the business rows on
                    // screen stay unchanged.
                    List<String> categories = requestType == currentCategoryType ? adapter.getData()
                            : storedCategories(requestType);
                    categories.add(categoryAdded);

                    // A fresh ArrayList is passed to the preference setter in both cases.
                    ArrayList<String> updatedCategories = new ArrayList<>(categories);

                    // The type is the one the request was sent with.
                    if (requestType == CATEGORY_PERSONAL)
                        SharedPrefHelper.setPersonalCategories(getApplicationContext(), updatedCategories);
                    else
                        SharedPrefHelper.setBusinessCategories(getApplicationContext(), updatedCategories);

                    // Repaints the list; when the other type is shown, its rows were not touched.
                    adapter.notifyDataSetChanged();
				}
			},
			new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError error)
				{

				}

			});

        SherpaNetworkManager.getInstance(getApplicationContext()).addRequestToQueue(addReq);
	}
	
    /**
     * A changeable copy of the saved list of the given type, for a response that arrives after the
     * screen switched to the other type.
     */
    private ArrayList<String> storedCategories(int type)
	{
        return new ArrayList<String>(type == CATEGORY_PERSONAL ? SharedPrefHelper.getPersonalCategories(getApplicationContext()) : SharedPrefHelper.getBusinessCategories(getApplicationContext()));
	}

	private void removeCategory(final String category)
	{
        JSONObject data = new JSONObject();
        // Captured at send time so the response saves the list the category was removed from, even
        // after a type switch.
        final int requestType = currentCategoryType;
		try
		{
			data.put("userId", userId);
            data.put("apiKey", apiKey);
            data.put("type", currentCategoryType);
            data.put("category_name", category);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		JsonObjectRequest removeReq = new JsonObjectRequest(Request.Method.POST, SherpaNetworkManager.getInstance(getApplicationContext()).getRequestUrl("/m/user/category/remove/"), data,
			new Response.Listener<JSONObject>()
			{
				@Override
				public void onResponse(JSONObject jsonObject)
				{
                    // stop responding if the activity has ended
                    if (isFinishing())
                        return;

                    ArrayList<String> updatedCategories;
                    // Removes from the adapter only when the screen still shows the request's
                    // type. Otherwise the removal is made on a copy of the stored list, leaving
                    // the shown rows alone.
                    if (requestType == currentCategoryType)
                    {
                        adapter.remove(category);

                        updatedCategories = new ArrayList<>(adapter.getData());
                    }
                    else
                    {
                        updatedCategories = storedCategories(requestType);
                        // ArrayList.remove drops only the first equal entry, and a name not in the
                        // list changes nothing.
                        updatedCategories.remove(category);
                    }

                    if (requestType == CATEGORY_PERSONAL)
                        SharedPrefHelper.setPersonalCategories(getApplicationContext(), updatedCategories);
                    else
                        SharedPrefHelper.setBusinessCategories(getApplicationContext(), updatedCategories);

                    adapter.notifyDataSetChanged();
				}
			},
			new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError error)
				{

				}
			});

        // The request is only queued here; the adapter and preferences change in the response
        // listener.
        SherpaNetworkManager.getInstance(getApplicationContext()).addRequestToQueue(removeReq);
	}
}
