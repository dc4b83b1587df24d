/*
 * Shows a swipe-to-refresh list of posts from the server in one of five views (global, nearby,
 * trending, mentions, personal), with paging on scroll, upvoting, opening post details and a
 * compose menu. A tab click in CreateFeedOnClickListener calls getFeeds or getPersonalFeeds and
 * then sets currentFeed. Each response updates a per-type cached array and next-page number, and
 * reaches the single FeedsAdapter only while its type still equals currentFeed.
 * FeedsOnScrollListener, FeedsOnRefreshListener, onActivityResult and onResume all re-enter the
 * same fetch methods. The SwipeRefreshLayout's refreshing flag doubles as the busy flag that stops
 * a second page request while one is pending.
 */
package com.calleto.workers;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.ContextThemeWrapper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amplitude.api.Amplitude;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.flurry.android.FlurryAgent;
import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.luseen.autolinklibrary.AutoLinkMode;
import com.luseen.autolinklibrary.AutoLinkOnClickListener;
import com.luseen.autolinklibrary.AutoLinkTextView;
import com.calleto.workers.helpers.FeedHelper;
import com.calleto.workers.helpers.NetworkRequest;
import com.calleto.workers.helpers.SharedPrefHelper;
import com.calleto.workers.helpers.SherpaNetworkManager;
import com.calleto.workers.models.feed.FeedVoted;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedFragment extends Fragment {
	//Constants
	private final Integer FEED_GENERAL = 0;
	private final Integer FEED_CITY = 1;
	private final Integer FEED_TRENDING = 2;
    private final Integer FEED_MENTION = 3;
    private final Integer FEED_PERSONAL = 4;
    /**
     * Channel codes are matched against each item's "channel" field, not against feed types, so
     * sharing the value 3 with FEED_MENTION causes no clash.
     */
    private final Integer CHANNEL_NEWS = 3;
    private final Integer CHANNEL_STORY = 4;

	/**
	 * The case label in onActivityResult repeats this value as a literal, so a change here must be
	 * made there as well.
	 */
	private final Integer CREATE_FEED_REQUEST_CODE = 415;

	private Resources res;
	//Information
	private Context context;
	private Integer userId;
	private String apiKey;
	/**
	 * Background colour, read from medium_grey, that marks the selected tab; every other tab gets
	 * the invisible colour.
	 */
	private Integer almostBlack;
    private Integer invisible;//for unhighlighted background;

    private Tracker tracker;


    //Current Feed;
    private Integer currentFeed = FEED_GENERAL;

	//Views
	private ListView feedsView;
	private TextView feedsTitle;

	private SwipeRefreshLayout swipeLayout;
	private FeedsAdapter feedsAdapter;
	private RelativeLayout createFeedOptions;
	private ImageButton  createFeedButton;


	private TextView globalChannelTitle;
	private TextView nearbyChannelTitle;
	private TextView trendingChannelTitle;
    private TextView myFeedTitle;
    private TextView recentMentionsTitle;

    /**
     * Per-type caches that a tab switch shows at once while a fresh first page loads; a first-page
     * response replaces the array object and a paging response appends to it.
     */
    private JSONArray globalFeeds = new JSONArray();
    private JSONArray nearbyFeeds = new JSONArray();
    private JSONArray trendingFeeds = new JSONArray();

    /**
     * Next server page to request for each paged type, starting at 1. It becomes null once a
     * response has a null "next", and the scroll listener then stops asking for more.
     */
    private Integer nextPageNumGlobal = 1;
    private Integer nextPageNumNearby = 1;
    private Integer nextPageNumTrending = 1;


    private RelativeLayout filterCategory;
    /**
     * Static so another screen can mark the data stale; onResume clears it and reloads the current
     * view once.
     */
    public static boolean isChangedData = false;
    private TextView txtCount;
    /**
     * Total reported by the last paged or mention response, shown in txtCount.
     */
    private int count = 0;
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the application context, so toasts and helper calls keep working without depending
		// on the activity.
		context = SherpaApplication.getAppContext();
		userId = SharedPrefHelper.getUserId(context);
        apiKey = SharedPrefHelper.getApiKey(context);

		// Reads colours through the activity, so this needs the fragment to be attached, which
		// onCreate guarantees.
		res = getActivity().getResources();
		almostBlack = res.getColor(R.color.medium_grey);
        invisible = res.getColor(R.color.invisible);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		// Inflates with the title-bar theme wrapped around the activity, so the feed layout takes
		// that style whatever the host theme is.
		View rootView = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), 
				R.style.AppThemeTitleBar)).inflate(R.layout.fragment_feed, container, false);

        tracker = SherpaApplication.tracker;

        // Set screen name.
        tracker.setScreenName(getString(R.string.screen_feeds));

        // Send a screen view.
        tracker.send(new HitBuilders.ScreenViewBuilder().build());


		// These views are fields because onResume, the click listener and the network callbacks
		// reach them later; onResume depends on onCreateView having run first.
		createFeedOptions = (RelativeLayout) rootView.findViewById(R.id.createFeedOptions);
        filterCategory = (RelativeLayout) rootView.findViewById(R.id.filter_category);
		createFeedButton = (ImageButton) rootView.findViewById(R.id.createFeedButton);
        txtCount = (TextView) rootView.findViewById(R.id.txt_count);



		ImageButton createFeedCoffee = (ImageButton) rootView.findViewById(R.id.createFeedCoffee);
		ImageButton createFeedBusy = (ImageButton) rootView.findViewById(R.id.createFeedBusy);
		ImageButton createFeedSlow = (ImageButton) rootView.findViewById(R.id.createFeedSlow);
		ImageButton createFeedCompose = (ImageButton) rootView.findViewById(R.id.createFeedCompose);
		ImageButton feedCloseOption = (ImageButton) rootView.findViewById(R.id.feed_close);
        ImageButton btnCloseCategory = (ImageButton) rootView.findViewById(R.id.btn_close_category);

		// One shared listener serves every button and tab and branches on the view id.
		CreateFeedOnClickListener createFeedOnClickListener = new CreateFeedOnClickListener();
		createFeedButton.setOnClickListener(createFeedOnClickListener);
		createFeedCoffee.setOnClickListener(createFeedOnClickListener);
		createFeedBusy.setOnClickListener(createFeedOnClickListener);
		createFeedSlow.setOnClickListener(createFeedOnClickListener);
		createFeedCompose.setOnClickListener(createFeedOnClickListener);
		feedCloseOption.setOnClickListener(createFeedOnClickListener);
        btnCloseCategory.setOnClickListener(createFeedOnClickListener);

		globalChannelTitle = (TextView) rootView.findViewById(R.id.txt_general);
		nearbyChannelTitle = (TextView) rootView.findViewById(R.id.txt_nearly);
		trendingChannelTitle = (TextView) rootView.findViewById(R.id.txt_trending);

		globalChannelTitle.setOnClickListener(createFeedOnClickListener);
		nearbyChannelTitle.setOnClickListener(createFeedOnClickListener);
		trendingChannelTitle.setOnClickListener(createFeedOnClickListener);

		//Personal Feed and Recent Mentions
		myFeedTitle = (TextView) rootView.findViewById(R.id.txt_myfeed);
		recentMentionsTitle = (TextView) rootView.findViewById(R.id.txt_mention);

		myFeedTitle.setOnClickListener(createFeedOnClickListener);

		recentMentionsTitle.setOnClickListener(createFeedOnClickListener);

		feedsTitle = (TextView) rootView.findViewById(R.id.feedsTitle);

		ImageView channelsButton = (ImageView) rootView.findViewById(R.id.channelsButton);
		channelsButton.setOnClickListener(createFeedOnClickListener);


		feedsView = (ListView) rootView.findViewById(R.id.feeds);
		feedsView.setOnScrollListener(new FeedsOnScrollListener());

		swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.feedsContainer);
		swipeLayout.setOnRefreshListener(new FeedsOnRefreshListener());
		// Posted so the spinner is turned on after the layout is attached, which shows the first
		// load.
		swipeLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeLayout.setRefreshing(true);
                }
            }); 

        // Set general background color
        globalChannelTitle.setBackgroundColor(almostBlack);


	    // The request is queued before the adapter exists, but its callback checks feedsAdapter
	    // for null and Volley delivers it later on the main thread, by which time the adapter is
	    // set. Because a first-page response assigns a new array to globalFeeds, setFeeds then
	    // gives the adapter the new data.
	    getFeeds(FEED_GENERAL);
        feedsAdapter = new FeedsAdapter(globalFeeds);
        feedsView.setAdapter(feedsAdapter);

		return rootView;
	}

	@Override
    public void onResume() {
        super.onResume();
        // Resets both overlay menus and the dimmed background each time the screen returns, so a
        // menu left open before leaving a compose screen is not shown again.
        createFeedOptions.setVisibility(View.INVISIBLE);
        filterCategory.setVisibility(View.INVISIBLE);
        createFeedButton.clearAnimation();
        showFullBackgroundAlpha(false);
        // The reload runs only when the adapter exists and the flag is set, and the flag is
        // cleared before the fetch starts, so each change triggers one reload.
        if (feedsAdapter!= null && FeedFragment.isChangedData) {
            isChangedData = false;
            reloadData();
        }
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result from the compose screen, including a cancel, refreshes the current view,
		// because resultCode is not checked.
		switch (requestCode) {
			case 415://CREATE_FEED_REQUEST_CODE:
				refresh();
				break;
			default:
				break;
		} 
	}

	/**
	 * Turns on the spinner and reloads page 1 of the current view; the two-argument getFeeds is
	 * called with endLess false, which resets that type's page counter.
	 */
	private void refresh() {
	    if (swipeLayout != null) {
            swipeLayout.setRefreshing(true);
        }

        // equals compares Integer values, so the check holds whatever Integer instance currentFeed
        // holds.
        if (currentFeed.equals(FEED_PERSONAL)){
            getPersonalFeeds();
        }else
            getFeeds(currentFeed);

		FlurryAgent.logEvent("E_FEED_REFRESH");
        tracker.send(new HitBuilders.EventBuilder()
                .setLabel(getString(R.string.event_refresh_feeds))
                .build());
	}

	//Display a message to user when there is no Internet
	private void toastNetworkError() {
		Toast.makeText(context, getString(R.string.error_no_network_connection), 
			Toast.LENGTH_LONG).show();
	}

	//Retrieve global, nearby or trending feeds.
	private void getFeeds(final Integer feedType) {
		getFeeds(feedType, false);

	}

	/**
	 * Builds the POST body, sends it through the shared Volley queue and, in the callback, updates
	 * the cache, page number and count for the given type. With endLess true the page counter is
	 * left alone and results are appended; with false it is reset to 1 and results replace the
	 * cache. FEED_MENTION gets no "page" key and is never cached.
	 */
	private void getFeeds(final Integer sort, final Boolean endLess) {
        final Boolean endlessScroll = endLess;

        JSONObject body = new JSONObject();
	    try {
			body.put("userId", userId);
			body.put("apiKey", apiKey);
	    	body.put("lat", SherpaApplication.latitude);
		    body.put("lon", SherpaApplication.longitude);
            body.put("type", sort);
            // A refresh or tab switch resets the counter even after it became null, so a type
            // whose paging ended can page again after a reload.
            if (!endlessScroll ){
                if (sort.equals(FEED_GENERAL)){
                    nextPageNumGlobal = 1;
                } else if (sort.equals(FEED_CITY)){
                   nextPageNumNearby = 1;
                } else if (sort.equals(FEED_TRENDING)){
                     nextPageNumTrending = 1;
                }
            }


            // Mentions get no page number; only the three cached types page.
            if (sort.equals(FEED_GENERAL)){

                body.put("page", nextPageNumGlobal);
            }else if (sort.equals(FEED_CITY)){
                body.put("page", nextPageNumNearby);
            }else if (sort.equals(FEED_TRENDING)){
                body.put("page", nextPageNumTrending);
            }
            Log.d("getFeeds", "type = " + sort);

			body.put("country_locale", Locale.getDefault().getCountry());
			body.put("language_locale", Locale.getDefault().getLanguage());
            body.put("platform", "Android");
	    } catch (JSONException e) {
	        e.printStackTrace();
            if (swipeLayout != null) {
                swipeLayout.setRefreshing(false);
            }
	        return;
	    }
	    JsonObjectRequest feedsRequest = new JsonObjectRequest(Request.Method.POST,
	    	SherpaNetworkManager.getInstance(getActivity().getApplicationContext())
	    		.getRequestUrl("/m/user/feeds/fetch/"), body, new Response.Listener<JSONObject>() {
	        @Override
	        public void onResponse(JSONObject response) {
                 Log.d("result =", "onResponse");
                 // Drops the result when the fragment has been detached, since getString, the
                 // activity and the views are unusable then.
                 if (!isAdded())
	            	return;
	            try {

                    // A missing "results" array throws JSONException, which skips every update
                    // below while still stopping the spinner after the catch.
                    JSONArray feeds = response.getJSONArray("results");
                    if (sort.equals(FEED_GENERAL)) {//FEED_GENERAL
                        if (response.isNull("next")) {
                            nextPageNumGlobal = null;
                        } else {
                            String nextPageStr = response.optString("next");
                            // Takes the trailing digits of the "next" value as the next page; a
                            // value ending in "page=3" gives 3. If the value has no trailing
                            // digits the counter keeps its previous value.
                            Pattern p = Pattern.compile("^.+?(\\d+)$");
                            Matcher m = p.matcher(nextPageStr);
                            if (m.matches()) {
                                nextPageNumGlobal = Integer.parseInt(m.group(1));
                            }

                        }
                        // Reset before reading so a response without "count" shows 0 rather than a
                        // stale total.
                        count = 0;
                        if (!response.isNull("count")) {
                            count = response.optInt("count");
                        }
                        Log.d("result =", "FEED_GENERAL count  " + count);

                        updateTotalCount(txtCount, count);

                    // Appending writes into the same array the adapter may already hold, but
                    // setFeeds is still called so the list is notified of the new rows.
                    if (endlessScroll){
                    for (int i = 0; i < feeds.length(); i++)
                            globalFeeds.put(feeds.get(i));
                    } else globalFeeds = feeds;

                    // The cache is updated even when the user has moved to another tab, so
                    // switching back shows this data at once.
                    if (feedsAdapter != null && sort.equals(currentFeed))
                        feedsAdapter.setFeeds(globalFeeds);

} else if(sort.equals(FEED_CITY)){
                if (response.isNull("next")) {
                    nextPageNumNearby = null;
                } else {
                    String nextPageStr = response.optString("next");
                    Pattern p = Pattern.compile("^.+?(\\d+)$");
                    Matcher m = p.matcher(nextPageStr);
                    if (m.matches()) {
                         nextPageNumNearby = Integer.parseInt(m.group(1));
                    }
                }

                count = 0;
                if (!response.isNull("count")) {
                    count = response.optInt("count");
                }

                updateTotalCount(txtCount, count);

                    Log.d("result =", "FEED_CITY count  " + count);

                        if (endlessScroll){
                            for (int i = 0; i < feeds.length(); i++)
                                nearbyFeeds.put(feeds.get(i));
                        } else nearbyFeeds = feeds;
                        if (feedsAdapter != null && sort.equals(currentFeed))
                            feedsAdapter.setFeeds(nearbyFeeds);


} else if(sort.equals(FEED_TRENDING)){

                // Same next-page and count handling as the global branch, applied to the trending
                // counter and cache.
                if (response.isNull("next")) {
                    nextPageNumTrending = null;
                } else {
                    String nextPageStr = response.optString("next");
                    Pattern p = Pattern.compile("^.+?(\\d+)$");
                    Matcher m = p.matcher(nextPageStr);
                    if (m.matches()) {
                         nextPageNumTrending = Integer.parseInt(m.group(1));
                    }
                }

                count = 0;
                if (!response.isNull("count")) {
                    count = response.optInt("count");
                }
                updateTotalCount(txtCount, count);
                    Log.d("result =", "FEED_TRENDING count  " + count);
                        if (endlessScroll){
                            for (int i = 0; i < feeds.length(); i++)
                                trendingFeeds.put(feeds.get(i));
                        } else trendingFeeds = feeds;
                        if (feedsAdapter != null && sort.equals(currentFeed))
                            feedsAdapter.setFeeds(trendingFeeds);
                } else if (sort.equals(FEED_MENTION)) {
                    // Mentions are shown directly from the response and not kept, so switching
                    // back to mentions shows the previous list until a new response arrives.
                    updateTotalCount(txtCount, response.optInt("count"));
                    if (feedsAdapter != null && sort.equals(currentFeed))
                        feedsAdapter.setFeeds(feeds);
                }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after both success and a JSON failure, which clears the busy flag the
                // scroll listener checks.
                if (swipeLayout != null) {
                    swipeLayout.setRefreshing(false);
                }
	        }
	    }, new Response.ErrorListener() {
	        @Override
	        public void onErrorResponse(VolleyError error) {
                 Log.d("result =", "onErrorResponse");
                if (!isAdded())
                    return;
                // A failed request shows a total of 0 and leaves the cached list and page numbers
                // as they were.
                updateTotalCount(txtCount, 0);
	            if (swipeLayout != null) {
	                swipeLayout.setRefreshing(false);
	            }
	        }
	    });
	    // Offline, the request is never queued, so the spinner is cleared and a toast shown here
	    // in place of a callback.
	    if (SherpaNetworkManager.getInstance(context).isOnline()) {
	        SherpaNetworkManager.getInstance(context).addToRequestQueue(feedsRequest);
	    } else {
	        if (swipeLayout != null) {
                swipeLayout.setRefreshing(false);
            }
	        toastNetworkError();
	    }
	}

    // get personal feeds when user click on "My Feed"
	private void getPersonalFeeds() {
        JSONObject body = new JSONObject();
        try {
            body.put("userId", userId);
            body.put("apiKey", apiKey);
            body.put("country_locale", Locale.getDefault().getCountry());
            body.put("language_locale", Locale.getDefault().getLanguage());
            body.put("platform", "Android");
        } catch (JSONException e) {
            if (swipeLayout != null) {
                swipeLayout.setRefreshing(false);
            }
            e.printStackTrace();
            return;
        }
        Log.d("getPersonalFeeds", "getPersonalFeeds  ");

        // Passes a null request body to the constructor; the body is supplied through the getBody
        // override below.
        JsonArrayRequest personalFeedsRequest = new JsonArrayRequest(Request.Method.POST,
                SherpaNetworkManager.getInstance(getActivity().getApplicationContext())
                        .getRequestUrl("/m/user/" + userId + "/feeds/"),
                null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d("result =", "onErrorResponse");
                if (!isAdded())
                    return;
                // Stops the spinner before the currentFeed check, so a late response for a tab the
                // user has left still clears the busy flag.
                if (swipeLayout != null) {
                    swipeLayout.setRefreshing(false);
                }
                // On successful load of personal feeds

                if (feedsAdapter != null && currentFeed.equals(FEED_PERSONAL))
                    feedsAdapter.setFeeds(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("result =", "onErrorResponse");
                if (!isAdded())
                    return;
                updateTotalCount(txtCount, 0);
                if (swipeLayout != null) {
                    swipeLayout.setRefreshing(false);
                }
            }
        }) {
            // JsonArrayRequest takes only an array body; this endpoint takes the JSON object.
            @Override
            public byte[] getBody() {
                return body.toString().getBytes();
            }
        };
        if (SherpaNetworkManager.getInstance(context).isOnline()) {
            SherpaNetworkManager.getInstance(context).addToRequestQueue(personalFeedsRequest);
        } else {
            if (swipeLayout != null) {
                swipeLayout.setRefreshing(false);
            }
            toastNetworkError();
        }
    }


	//Main feeds adapter
	private class FeedsAdapter extends BaseAdapter {
        List<FeedVoted> feedVoteds ;
	    JSONArray feeds;
	    public FeedsAdapter(JSONArray feeds) {
	        this.feeds = feeds;
        }
	    /**
	     * Replacing the reference and notifying makes the list redraw from the new array; every
	     * caller goes through here, not through the constructor, after the first bind.
	     */
	    public void setFeeds(JSONArray feeds) {
	        this.feeds = feeds;
	        notifyDataSetChanged();
	    }
        public void setFeedVoted(List<FeedVoted> feeds){
            this.feedVoteds = feeds;
        }
	    @Override
	    public int getCount() {
	        // feeds must not be null, as this dereferences it; every caller passes an array from a
	        // cache or a response.
	        return feeds.length();
	    }
	    @Override
	    public JSONObject getItem(int position) {
	        try {
	            return feeds.getJSONObject(position);
	        } catch (JSONException e) {
	            e.printStackTrace();
	            return null;
	        }
	    }
	    @Override
	    public long getItemId(int position) {
	        return position;
	    }

	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
	        // Rows are recycled, so every view below is set or reset on each call; otherwise a
	        // reused row would keep the previous post's text, colours, listeners or open button.
	        LayoutInflater inflater = getActivity().getLayoutInflater();
	        if (convertView == null) {
	            convertView = inflater.inflate(R.layout.feed, parent, false);
	        }
	        JSONObject feed = getItem(position);

            /// auto link textview
            final AutoLinkTextView txtLinkify = (AutoLinkTextView)convertView.findViewById(R.id.feedText);
            // Detects phone numbers and URLs in the post text and colours them blue with
            // underlines.
            txtLinkify.addAutoLinkMode(
                    AutoLinkMode.MODE_PHONE, AutoLinkMode.MODE_URL);
            txtLinkify.enableUnderLine();
            txtLinkify.setPhoneModeColor(ContextCompat.getColor(getActivity(), R.color.blue));
            txtLinkify.setUrlModeColor(ContextCompat.getColor(getActivity(), R.color.blue));

            String sContent = feed.optString("content");
            if (!TextUtils.isEmpty(sContent)) {
                txtLinkify.setAutoLinkText(sContent);
                txtLinkify.setAutoLinkOnClickListener(new AutoLinkOnClickListener() {
                    @Override
                    public void onAutoLinkTextClick(AutoLinkMode autoLinkMode, String matchedText) {
                        Log.d("hello", "click here");
                        if (!TextUtils.isEmpty(matchedText)) {
                            matchedText = matchedText.replace("\n","");
                            Uri uri = Uri.parse(matchedText.trim());
                            if (autoLinkMode == AutoLinkMode.MODE_PHONE) {
                                uri = Uri.fromParts("tel", matchedText.trim(), null);
                            } else if (!matchedText.startsWith("http://") && !matchedText.startsWith("https://")){
                                uri = Uri.parse("http://" + matchedText);
                            }
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            // resolveActivity checks that some app can handle the intent, so a
                            // link with no handler does nothing instead of throwing.
                            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                                getActivity().startActivity(intent);
                            }
                        }
                    }
                });
                // Tapping the text outside a link opens the detail screen; a reply carries a
                // positive "parent_feed", so the parent post opens instead of the reply.
                txtLinkify.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Intent feedIntent = new Intent(getActivity(), FeedDetailsActivity.class);
                            if (getItem(position).optInt("parent_feed") > 0) {
                                feedIntent.putExtra("feedId", getItem(position).getInt("parent_feed"));
                            } else {
                                feedIntent.putExtra("feedId", getItem(position).getInt("id"));
                            }
                            startActivity(feedIntent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // amplitude tracking
                        Amplitude.getInstance().logEvent("View_Feed_Detail");
                        Answers.getInstance().logCustom(new CustomEvent("View_Feed_Detail"));
                    }
                });
            } else {
                // An empty post clears the text and listener, which a recycled row might still
                // carry from another post.
                txtLinkify.setText("");
                txtLinkify.setOnClickListener(null);
            }
            // end auto linktext view


	        // Numeric value of vote count
	        final TextView feedVotes = (TextView) convertView.findViewById(R.id.feedVotes);
	        feedVotes.setText(feed.optString("score"));
	        final ImageView imgVote = (ImageView) convertView.findViewById(R.id.img_vote);


            try {
                // Highlight state comes from FeedHelper's record for this user, not from the
                // server data, so it matches votes made on this device.
                if (FeedHelper.isFeedVoted(feed.getInt("id"), userId)) {
                    feedVotes.setTextColor(FeedFragment.this.getResources().getColor(R.color.blue));
                        imgVote.setImageResource(R.drawable.ic_upvote_highlight);

                } else {
                    feedVotes.setTextColor(FeedFragment.this.getResources().getColor(R.color.medium_grey));
                         imgVote.setImageResource(R.drawable.ic_upvote);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

	        // Numeric value of comment count
            final ImageView imgComment = (ImageView) convertView.findViewById(R.id.img_comment);
	        final TextView feedReplyCount = (TextView) convertView.findViewById(R.id.feedReplyCount);
            // The reply count is blanked in the mentions view.
            if (currentFeed == FEED_MENTION)
                feedReplyCount.setText("");
            else
                feedReplyCount.setText(feed.optString("reply_count"));// number of replies
            try {
                // Same locally recorded check as the vote highlight, applied to comments.
                if (FeedHelper.isFeedCommented(feed.getInt("id"), userId)) {
                    feedReplyCount.setTextColor(FeedFragment.this.getResources().getColor(R.color.blue));
                    imgComment.setImageResource(R.drawable.ic_comment_highlight);

                } else {
                    feedReplyCount.setTextColor(FeedFragment.this.getResources().getColor(R.color.medium_grey));
                    imgComment.setImageResource(R.drawable.ic_comment);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

	        // Time since feed created
	        try {
	            RelativeTimeTextView addedOn = (RelativeTimeTextView) convertView.findViewById(R.id.feedTimeAgo);
	            // The server time is read as UTC with no zone in the string, for example a value
	            // of the form 2000-01-01T12:00:00; a missing key or a parse failure is caught and
	            // the row keeps the time it had.
	            SimpleDateFormat timeAgo = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
	            timeAgo.setTimeZone(TimeZone.getTimeZone("UTC"));
	            addedOn.setReferenceTime(timeAgo.parse(feed.getString("create_time")).getTime());
	        }
	        catch (Exception e) {
	            e.printStackTrace();
	        }
	        TextView feedAuthor = (TextView) convertView.findViewById(R.id.feedAuthor);
	        feedAuthor.setText(feed.optString("chatName"));

	        LinearLayout feedItemInfo = (LinearLayout) convertView.findViewById(R.id.feedItemInfo);
	        // Same detail navigation as tapping the text, reading the item again at click time
	        // through the captured position.
	        feedItemInfo.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		            try {
		                Intent feedIntent = new Intent(getActivity(), FeedDetailsActivity.class);
				if (getItem(position).optInt("parent_feed") > 0) {
				    feedIntent.putExtra("feedId", getItem(position).getInt("parent_feed"));
				}
				else {
		                    feedIntent.putExtra("feedId", getItem(position).getInt("id"));
				}
		                startActivity(feedIntent);
		            } catch (JSONException e) {
		                e.printStackTrace();
		            }
                    // amplitude tracking
                    Amplitude.getInstance().logEvent("View_Feed_Detail");
                    Answers.getInstance().logCustom(new CustomEvent("View_Feed_Detail"));
		        }
	        });

            LinearLayout vote = (LinearLayout) convertView.findViewById(R.id.feedVoteButton);
            // Set vote button listener
            vote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // flurry add event for like feed
                    FlurryAgent.logEvent("E_FEED_LIKE");
                    tracker.send(new HitBuilders.EventBuilder()
                            .setLabel(getString(R.string.event_like_feed))
                            .build());
                    // display toast message
                    Toast.makeText(context, "Thanks for voting!", Toast.LENGTH_SHORT).show();
                    // Attempt to vote for this feed
                    try {
                        int feedId = getItem(position).getInt("id");
                        NetworkRequest.vote(getActivity().getApplicationContext(), feedId);
                        // The new score is taken from the displayed text; a row showing 4 becomes
                        // 5.
                        Integer newScore = Integer.valueOf(feedVotes.getText().toString()) + 1;
                        JSONArray newFeeds = new JSONArray();
                        for (int i = 0; i < feeds.length(); i++) {
                            if (i == position) {
                                JSONObject upvotedFeed = getItem(position);
                                // Writing into the object from getItem changes the cached array,
                                // so the raised score survives when the row is bound again.
                                upvotedFeed.put("score", newScore);
                                newFeeds.put(upvotedFeed);
                            } else {
                                newFeeds.put(feeds.get(i));
                            }
                        }
                        FeedHelper.saveFeedVoted(feedId, userId);
                        feedVotes.setText(newScore.toString());
                        feedVotes.setTextColor(FeedFragment.this.getResources().getColor(R.color.blue));
                        imgVote.setImageResource(R.drawable.ic_upvote_highlight);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // amplitude tracking
                    Amplitude.getInstance().logEvent("Like_Feed");
                    Answers.getInstance().logCustom(new CustomEvent("Like_Feed"));
                }
            });

            // Only items whose channel is news or story get the open link; for others it is hidden
            // so a recycled row does not show it.
            final int channel = feed.optInt("channel");
            if (channel ==CHANNEL_NEWS || channel == CHANNEL_STORY) {
                TextView openPulse = (TextView) convertView.findViewById(R.id.openPulse);
                openPulse.setText(channel == CHANNEL_NEWS ? R.string.open_news_in_pulse  : R.string.open_story_in_pulse);
                openPulse.setVisibility(View.VISIBLE);
                openPulse.setOnClickListener(new View.OnClickListener() {
                    // These listener fields are set when the listener is created, so the item id
                    // is taken at bind time, not at click time.
                    JSONObject data = getItem(position);
                    int feed_id = data.optInt("id");
                    @Override
                    public void onClick(View view) {
                        if (feed_id != 0 ){
                            try {
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                // Targets an activity in another app by explicit class name; an id
                                // of 0, meaning "id" is missing, makes the click do nothing.
                                intent.setClassName("com.calleto.pulse", "com.calleto.pulse.DetailActivity");
                                intent.putExtra("feed_id", feed_id);
                                startActivity(intent);
                            } catch (Exception e) {
                                // A SecurityException also shows an update hint; any failure to
                                // start it then opens the store link from resources.
                                if (e.getClass().getSimpleName().equals("SecurityException")) {
                                    Toast.makeText(context, R.string.update_pulse, Toast.LENGTH_SHORT).show();
                                }
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.pulse_link_store))));
                            }
                        }
                    }
                });
            } else {
                TextView openPulse = (TextView) convertView.findViewById(R.id.openPulse);
                openPulse.setText("");
                openPulse.setVisibility(View.GONE);
            }

	        return convertView;
	    }
	}

	//Listener for menu options
	private class CreateFeedOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// amplitude tracking
			Amplitude.getInstance().logEvent("Compose_Feed");
			Answers.getInstance().logCustom(new CustomEvent("Compose_Feed"));

			// Built on each click but used only by the compose cases, which start it for a result
			// so onActivityResult refreshes afterwards.
			Intent createFeedIntent = new Intent(getActivity(), CreateFeedActivity.class);
			switch (v.getId()) {
				// Toggles the category filter panel and the full background behind it together, so
				// the two never get out of step.
				case R.id.channelsButton:
                    if (filterCategory.getVisibility() == View.INVISIBLE) {
                        showFullBackground(true);
                        filterCategory.setVisibility(View.VISIBLE);
                    } else {
                        showFullBackground(false);
                        filterCategory.setVisibility(View.INVISIBLE);
                    }

					break;
                case R.id.btn_close_category:
                    if (filterCategory.getVisibility() == View.VISIBLE) {
                        showFullBackground(false);
                        filterCategory.setVisibility(View.INVISIBLE);
                    }
                    break;
              case R.id.txt_general:
                closeCategory();
            // The cached list is shown at once while a fresh first page is fetched. The response
            // is shown only if its type still matches currentFeed when it arrives, so setting
            // currentFeed after the call is safe.
            if (feedsAdapter != null && globalFeeds != null)
                    feedsAdapter.setFeeds(globalFeeds);
            // Starts the spinner before the fetch so the scroll listener sees the busy flag and
            // does not request a page for the old tab meanwhile.
            swipeLayout.setRefreshing(true);
            // Set background
            globalChannelTitle.setBackgroundColor(almostBlack);
            // Exactly one of the five tabs carries the highlight colour; each tab case sets all
            // five.
            nearbyChannelTitle.setBackgroundColor(invisible);
            trendingChannelTitle.setBackgroundColor(invisible);
            myFeedTitle.setBackgroundColor(invisible);
            recentMentionsTitle.setBackgroundColor(invisible);
            getFeeds(FEED_GENERAL);
            currentFeed = FEED_GENERAL;

			feedsTitle.setText(res.getString(R.string.title_general));
			//FlurryAgent log event
			FlurryAgent.logEvent("E_FEED_VIEW_GLOBAL");
            //google analytics with log event view globle feeds
            tracker.send(new HitBuilders.EventBuilder()
                    .setLabel(getString(R.string.event_view_global_feeds))
                    .build());
			break;
                case R.id.txt_nearly:
                closeCategory();
			// Shows the cached nearby list at once while page 1 is fetched, as the global case
			// does.
			if (feedsAdapter != null && nearbyFeeds != null)
                feedsAdapter.setFeeds(nearbyFeeds);

            globalChannelTitle.setBackgroundColor(invisible);
            nearbyChannelTitle.setBackgroundColor(almostBlack);
            trendingChannelTitle.setBackgroundColor(invisible);
            myFeedTitle.setBackgroundColor(invisible);
            recentMentionsTitle.setBackgroundColor(invisible);
            swipeLayout.setRefreshing(true);

            getFeeds(FEED_CITY);
            currentFeed = FEED_CITY;
			feedsTitle.setText(res.getString(R.string.title_city));
			//FlurryAgent log event
			FlurryAgent.logEvent("E_FEED_VIEW_NEARBY");
            //google analytics with log event view nearby feeds
            tracker.send(new HitBuilders.EventBuilder()
                    .setLabel(getString(R.string.event_view_nearby_feeds))
                    .build());
			break;
                case R.id.txt_trending:
                closeCategory();
			// Shows the cached trending list at once while page 1 is fetched.
			if (feedsAdapter != null && trendingFeeds != null)
			    feedsAdapter.setFeeds(trendingFeeds);
			swipeLayout.setRefreshing(true);

            globalChannelTitle.setBackgroundColor(invisible);
            nearbyChannelTitle.setBackgroundColor(invisible);
            trendingChannelTitle.setBackgroundColor(almostBlack);
            myFeedTitle.setBackgroundColor(invisible);
            recentMentionsTitle.setBackgroundColor(invisible);

            getFeeds(FEED_TRENDING);
            currentFeed = FEED_TRENDING;
			feedsTitle.setText(res.getString(R.string.title_trending));
			//FlurryAgent log event
			FlurryAgent.logEvent("E_FEED_VIEW_TRENDING");
            //google analytics with log event view trending feeds
            tracker.send(new HitBuilders.EventBuilder()
                    .setLabel(getString(R.string.event_view_trending_feeds))
                    .build());
			break;

		/* myFeed displays personal feeds */
	    case R.id.txt_myfeed:
                // No cached list exists for personal posts, so the previous tab's rows stay
                // visible until the response arrives.
                closeCategory();
			swipeLayout.setRefreshing(true);

            globalChannelTitle.setBackgroundColor(invisible);
            nearbyChannelTitle.setBackgroundColor(invisible);
            trendingChannelTitle.setBackgroundColor(invisible);
            myFeedTitle.setBackgroundColor(almostBlack);
            recentMentionsTitle.setBackgroundColor(invisible);
            getPersonalFeeds();
            currentFeed = FEED_PERSONAL;

			feedsTitle.setText(res.getString(R.string.title_my_feed));
			//FlurryAgent log event
			FlurryAgent.logEvent("E_FEED_VIEW_MY_FEEDS");
            //google analytics with log event view my feeds
            tracker.send(new HitBuilders.EventBuilder()
                    .setLabel(getString(R.string.event_view_my_feeds))
                    .build());
			break;
	    case R.id.txt_mention:
            // Like the personal case, nothing is shown until the mentions response replaces the
            // list.
            closeCategory();
            globalChannelTitle.setBackgroundColor(invisible);
            nearbyChannelTitle.setBackgroundColor(invisible);
            trendingChannelTitle.setBackgroundColor(invisible);
            myFeedTitle.setBackgroundColor(invisible);
            recentMentionsTitle.setBackgroundColor(almostBlack);
            swipeLayout.setRefreshing(true);

            getFeeds(FEED_MENTION);
			currentFeed = FEED_MENTION;
			feedsTitle.setText(res.getString(R.string.title_recent_mentions));
			//FlurryAgent log event
			FlurryAgent.logEvent("E_FEED_VIEW_MENTIONS");
            //google analytics with log event view mentions
            tracker.send(new HitBuilders.EventBuilder()
                    .setLabel(getString(R.string.event_view_recent_mentions))
                    .build());
			break;

		case R.id.createFeedButton:
			// Toggles the compose menu together with a translucent background overlay.
			if (createFeedOptions.getVisibility() == View.INVISIBLE) {
				//FlurryAgent log event
				FlurryAgent.logEvent("E_FEED_COMPOSE_COMMANDS");
                //google analytics with log event click compose feeds
                tracker.send(new HitBuilders.EventBuilder()
                        .setLabel(getString(R.string.event_click_compose_command))
                        .build());

				createFeedOptions.setVisibility(View.VISIBLE);
                showFullBackgroundAlpha(true);

			} else {

                createFeedOptions.setVisibility(View.INVISIBLE);
                showFullBackgroundAlpha(false);
			}
			break;

		case R.id.createFeedCompose:
            showFullBackgroundAlpha(false);
			//FlurryAgent log event
			FlurryAgent.logEvent("E_FEED_POST_FREE_FORMAT");
            //google analytics with log event compose feeds
            tracker.send(new HitBuilders.EventBuilder()
                    .setLabel(getString(R.string.event_compose_free_format))
                    .build());

			startActivityForResult(createFeedIntent, CREATE_FEED_REQUEST_CODE);
			break;
		case R.id.createFeedBusy:
            showFullBackgroundAlpha(false);
			//FlurryAgent log event
			FlurryAgent.logEvent("E_FEED_POST_BUSY");
            //google analytics with log event compose busy feeds
            tracker.send(new HitBuilders.EventBuilder()
                    .setLabel(getString(R.string.event_compose_busy))
                    .build());
			// The template extra gives the compose screen starting text; the free-format case
			// sends no template.
			createFeedIntent.putExtra("template", "It's busy @ ");
			startActivityForResult(createFeedIntent, CREATE_FEED_REQUEST_CODE);
			break;
		case R.id.createFeedSlow:
            showFullBackgroundAlpha(false);
			//FlurryAgent log event
			FlurryAgent.logEvent("E_FEED_POST_SLOW");
            //google analytics with log event compose slow feeds
            tracker.send(new HitBuilders.EventBuilder()
                    .setLabel(getString(R.string.event_compose_slow))
                    .build());
			createFeedIntent.putExtra("template", "It's slow @ ");
			startActivityForResult(createFeedIntent, CREATE_FEED_REQUEST_CODE);
			break;
		case R.id.createFeedCoffee:
            showFullBackgroundAlpha(false);
			//FlurryAgent log event
			FlurryAgent.logEvent("E_FEED_POST_COFFEE");
            //google analytics with log event compose coffee feeds
            tracker.send(new HitBuilders.EventBuilder()
                    .setLabel(getString(R.string.event_compose_coffee))
                    .build());
			createFeedIntent.putExtra("template", "Coffee break @ ");
			startActivityForResult(createFeedIntent, CREATE_FEED_REQUEST_CODE);
			break;
		case R.id.feed_close:
			// Closes the compose menu only if it is open.
			if (createFeedOptions.getVisibility() == View.VISIBLE) {
                //google analytics with log event click compose feeds
                tracker.send(new HitBuilders.EventBuilder()
                        .setLabel(getString(R.string.event_click_compose_command))
                        .build());
                createFeedOptions.setVisibility(View.INVISIBLE);
                showFullBackgroundAlpha(false);
			}
			break;
		}
		}
	}

	/**
	 * Asks for the next page when scrolling stops with the last row in view, using values saved by
	 * onScroll because onScrollStateChanged gets no positions.
	 */
	private class FeedsOnScrollListener implements ListView.OnScrollListener {
	    /**
	     * How many rows from the end still count as the end; at 1, the next page loads when the
	     * last row, or one past it, is visible.
	     */
	    private int visibleThreshold = 1;
	    private int currentVisibleItemCount;
	    private int currentScrollState;
	    private int firstVisibleItem;
	    private int totalItemCount;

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
	    }

	    // Load the next page once the list is scrolled to its end and stops
	    private void isScrollCompleted() {
	        // With 20 rows, 5 visible and the first visible at 15, 20 - 5 = 15 is at most 15 + 1,
	        // so a load starts once scrolling is idle. firstVisibleItem > 0 keeps a list that fits
	        // on screen from paging.
	        if (this.currentVisibleItemCount > 0
	        		&& this.firstVisibleItem > 0
	            	&& this.totalItemCount - this.currentVisibleItemCount
	                	<= (this.firstVisibleItem + this.visibleThreshold)
	                && this.currentScrollState == SCROLL_STATE_IDLE) {
	          // The refreshing flag serves as the in-flight guard, so only one page request runs
	          // at a time.
	          if (swipeLayout != null && !swipeLayout.isRefreshing()) {
                    // Only the three paged types can load more; in mentions or personal, and once
                    // a counter is null, reaching the end shows the toast.
                    if ((currentFeed.equals(FEED_GENERAL) && nextPageNumGlobal != null) ||
                            (currentFeed.equals(FEED_CITY) && nextPageNumNearby != null) ||
                            (currentFeed.equals(FEED_TRENDING) && nextPageNumTrending != null)) {
                        swipeLayout.setRefreshing(true);
                        getFeeds(currentFeed, true);
                    } else {
                        Toast.makeText(context, "No more posts.", Toast.LENGTH_SHORT).show();
                    }

		          }
	        }
	    }
	}
	    

	/**
	 * Pull-to-refresh reloads page 1 of the current view through refresh.
	 */
	private class FeedsOnRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
	    @Override
	    public void onRefresh() {
	        refresh();
	    }
	}

    // hide category filter popup
    private void closeCategory() {
        // Hides the filter panel and its background only when open, so a tab tapped with the panel
        // closed does not clear a background shown by something else.
        if (filterCategory.getVisibility() == View.VISIBLE) {
            filterCategory.setVisibility(View.INVISIBLE);
            showFullBackground(false);
        }
    }
    private void showFullBackground(boolean isFullBackground) {
        // The full-background overlay belongs to the host; when the host is not MainActivity, this
        // and the alpha variant do nothing.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showFullBg(isFullBackground, false);
        }
    }
    private void showFullBackgroundAlpha(boolean isFullBackground) {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showFullBgAlpha(isFullBackground);
        }
    }
    /**
     * Reloads page 1 of the current view without turning on the spinner or logging a refresh
     * event, unlike refresh.
     */
    private void reloadData(){
        if (currentFeed.equals(FEED_PERSONAL)){
            getPersonalFeeds();
        }else
            getFeeds(currentFeed);
    }
    /**
     * The null check lets callbacks call this even if txtCount was not found in the layout.
     */
    private void updateTotalCount(TextView txt , int count){
        if (txt != null)
            txt.setText(String.valueOf(count));
    }

}
