/*
 * Shows one feed post with its replies and lets the user reply with @mentions, vote, report and
 * share it. onCreate reads the feed id from the intent, wires the views and starts getFeedDetails.
 * Its response fills the replies array (post at index 0, replies after it), the list of mention
 * suggestions and the map from names to user ids. While an @mention is being typed, the text
 * watcher offers up to three matching names, and the mention listener splices the chosen one back
 * into the box. Sending runs createReply, which resolves mentions through that map, posts the
 * reply and inserts the server's answer just under the post. Each request callback returns early
 * once isFinishing is true, so views are not touched while the screen is closing.
 */
package com.calleto.workers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amplitude.api.Amplitude;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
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
import com.calleto.workers.helpers.SherpaActivity;
import com.calleto.workers.helpers.SherpaNetworkManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for a single feed post. It holds the post-and-replies list plus the mention and input
 * state shared by its inner listener classes and its request callbacks.
 */
public class FeedDetailsActivity extends SherpaActivity {

    /**
     * Half-open range [startOfMention, endOfMention) in the reply box that covers the mention
     * being typed, from its '@' to just past the last typed character. EditTextListener sets it
     * and MentionOnClickListener consumes it; both stay null until an '@' is typed.
     */
    private Integer startOfMention;
    private Integer endOfMention;

    /**
     * Signed-in user id from shared preferences, passed to FeedHelper together with a post id when
     * vote and comment state is read or saved.
     */
    private Integer userId;
    /**
     * Feed id from the intent extra "feedId"; 0 means the extra was absent, and then no initial
     * load runs.
     */
    private Integer feedId;
    /**
     * Display list: index 0 is the post object and the following indices are its replies in server
     * order, with a newly sent reply inserted at index 1. The adapter is handed this same array
     * through setFeeds.
     */
    private JSONArray replies = new JSONArray();
    private RepliesAdapter repliesAdapter;

    private EditText contentEditText;
    private Button replyButton;
    private TextView suggestion1;
    private TextView suggestion2;
    private TextView suggestion3;
    private LinearLayout parent;
    private LinearLayout mentionSuggestions;
    private SwipeRefreshLayout swipeLayout;
    private ProgressDialog progress;
    private Activity activity;
    /**
     * Name of the post's author, set when the adapter draws row 0 and compared with each reply's
     * chatName when reply rows are drawn.
     */
    private String feedAuthorUsername;

    /**
     * Mention candidates, each stored with a leading "@". The list is rebuilt without duplicates
     * on every successful details load.
     */
    private ArrayList<String> usernameSuggestions = new ArrayList<>();
    private JSONObject replyOptions = new JSONObject();
    private Tracker tracker;
    private ImageView btnReport;

    /**
     * Post text from the latest details response. It stays empty until that response arrives and
     * is used both for sharing and for the post row's text.
     */
    private String feedContent="";

    /**
     * Wires the screen. getFeedDetails is started before the adapter exists, which works because
     * Volley delivers the response on the main thread only after onCreate has returned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_details);
        activity = this;

        userId = SharedPrefHelper.getUserId(this);

        tracker = SherpaApplication.tracker;
        tracker.setScreenName(getString(R.string.screen_feed_detail));
        tracker.send(new HitBuilders.ScreenViewBuilder().build());


        // Keeps the status bar visible by adding the non-fullscreen flag and removing the
        // fullscreen flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        progress = new ProgressDialog(this);
        progress.setTitle("Loading...");

        // A missing extra yields 0. In that case neither the dialog nor the first load starts, and
        // the list stays empty.
        feedId = getIntent().getIntExtra("feedId", 0);
        if (feedId != 0) {
            progress.show();
            getFeedDetails(feedId);
        }

        ListView repliesList = (ListView) findViewById(R.id.feedDetailReplies);
        repliesAdapter = new RepliesAdapter(activity);
        repliesList.setAdapter(repliesAdapter);
        // Tapping a row only hides the keyboard; rows handle their own link and vote taps inside
        // getView.
        repliesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.d("","click item");

                hideKeyBoard();

            }
        });

        contentEditText = (EditText) findViewById(R.id.createFeedEditText);
        // Every edit runs EditTextListener, which drives the mention suggestion row.
        contentEditText.addTextChangedListener(new EditTextListener());

        replyButton = (Button) findViewById(R.id.feedDetailReply);
        replyButton.setOnClickListener(new SendOnClickListener());

        // All three suggestion slots share one listener, which reads the tapped view's text as the
        // chosen name.
        mentionSuggestions = (LinearLayout) findViewById(R.id.mentionSuggestions);
        suggestion1 = (TextView) findViewById(R.id.suggestion1);
        suggestion2 = (TextView) findViewById(R.id.suggestion2);
        suggestion3 = (TextView) findViewById(R.id.suggestion3);
        MentionOnClickListener mentionOnClickListener = new MentionOnClickListener();
        suggestion1.setOnClickListener(mentionOnClickListener);
        suggestion2.setOnClickListener(mentionOnClickListener);
        suggestion3.setOnClickListener(mentionOnClickListener);

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.feedDetailSwipeLayout);
        // Pull-to-refresh reloads with the same feedId. getFeedDetails turns the spinner off on
        // success, on failure and when offline.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeLayout.setRefreshing(true);
                getFeedDetails(feedId);
            }
        });


        parent = (LinearLayout) findViewById(R.id.parent);
        // Tapping empty space in the root layout dismisses the keyboard.
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyBoard();
            }
        });
        btnReport = (ImageView) findViewById(R.id.report_problem);
        // A zero tint leaves the report icon in its own colours until a successful report tints it
        // gray.
        btnReport.setColorFilter(0);
        btnReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReportDialog();
            }
        });

        ImageView imShare = (ImageView) findViewById(R.id.image_share);
        imShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the post text followed by a fixed trailer as plain text through the
                // system chooser. Before the details load, feedContent is empty and only the
                // trailer is sent.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                String emailSubject = "Share post!";
                share.putExtra(android.content.Intent.EXTRA_TEXT, feedContent + "\r\n\r\n" + "Shared from the CalleTo app, http://share.example/app");
                startActivity(Intent.createChooser(share, emailSubject));
            }
        });

        ImageView imgBack = (ImageView) findViewById(R.id.ic_btn_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing focus on return stops the reply box from keeping focus, and hideKeyBoard then
        // closes any keyboard left open.
        contentEditText.clearFocus();
        hideKeyBoard();
    }

    /**
     * Each toast helper below shows one long-duration message. Callers pair them with dismissing
     * the dialog and re-enabling the reply button.
     */
    private void toastGeneralError() {
        Toast.makeText(this, getString(R.string.error_feed_details_general), Toast.LENGTH_LONG).show();
    }

    private void toastReplyError() {
        Toast.makeText(this, getString(R.string.error_feed_details_reply), Toast.LENGTH_LONG).show();
    }

    private void toastNetworkConnection() {
        Toast.makeText(this, getString(R.string.error_no_network_connection), Toast.LENGTH_LONG).show();
    }

    private void toastEmptyMessageError() {
        Toast.makeText(this, "Please enter a reply", Toast.LENGTH_LONG).show();
    }

    private void toastMessageTooLongError() {
        Toast.makeText(this, "Reply is too long", Toast.LENGTH_LONG).show();
    }

    /**
     * Validates the text, resolves mentions and posts a reply for feedId. SendOnClickListener has
     * already disabled the reply button and shown the dialog, so every exit path re-enables the
     * button and dismisses the dialog. That covers validation failures, body-building errors,
     * offline and server errors. On success the box is cleared and the list is rebuilt with the
     * new reply.
     */
    private void createReply(String message) {

        // Length counts raw characters with no trimming, so the accepted range is 1 to 250. A
        // 251-character reply is rejected locally and no request is made.
        if (message.length() == 0) {
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
            if (replyButton != null) {
                replyButton.setEnabled(true);
            }
            toastEmptyMessageError();
            return;
        } else if (message.length() > 250) {
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
            if (replyButton != null) {
                replyButton.setEnabled(true);
            }
            toastMessageTooLongError();
            return;
        }

        ArrayList<Integer> mentions = new ArrayList<Integer>();
        // Each "@" token running up to the next whitespace is looked up in replyOptions. A token
        // with no entry throws JSONException, which is logged and skipped, and a user mentioned
        // twice is kept once. Example: "@ann hi @bob @ann" with ann=5 and bob=9 gives [5, 9].
        Matcher matcher = Pattern.compile("@[^\\s]+").matcher(message);
        while (matcher.find()) {
            try {
                Integer userId = replyOptions.getInt(matcher.group());
                if (!mentions.contains(userId)) {
                    mentions.add(userId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Context context = getApplicationContext();
        JSONObject jsonBody = new JSONObject();
        try {
            // User id and API key come from shared preferences, and the coordinates from the
            // application's static fields.
            jsonBody.put("userId", SharedPrefHelper.getUserId(context));
            jsonBody.put("apiKey", SharedPrefHelper.getApiKey(context));
            jsonBody.put("latitude", SherpaApplication.latitude);
            jsonBody.put("longitude", SherpaApplication.longitude);
            // Seconds since the epoch: the millisecond clock divided by 1000, truncated.
            jsonBody.put("timestamp", new Date().getTime() / 1000);
            jsonBody.put("reply", message);
            // Ids are sent as one comma-separated string, "5,9" for the example above, or an empty
            // string when no token matched.
            jsonBody.put("mentions", StringUtils.join(mentions, ","));
            jsonBody.put("country_locale", Locale.getDefault().getCountry());
            jsonBody.put("language_locale", Locale.getDefault().getLanguage());
            jsonBody.put("platform", "Android");
        } catch (Exception e) {
            toastReplyError();
            if (replyButton != null) {
                replyButton.setEnabled(true);
            }
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
            e.printStackTrace();
            return;
        }

        JsonObjectRequest jsonRequest = new JsonObjectRequest(
                Request.Method.POST,
                SherpaNetworkManager.getInstance(getApplicationContext()).getRequestUrl("/m/user/feed/" + feedId + "/reply/"),
                jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A response arriving after the screen starts finishing is dropped, so no
                        // view is touched.
                        if (isFinishing()) {
                            return;
                        }

                        if (contentEditText != null) {
                            contentEditText.setText("");
                            hideKeyBoard();
                        }
                        if (progress != null && progress.isShowing()) {
                            progress.dismiss();
                        }
                        if (replyButton != null) {
                            replyButton.setEnabled(true);
                        }

                        // Rebuilds the list one slot longer. Slot 0 is the post with reply_count
                        // raised by one, slot 1 is the server's response object, and later slots
                        // hold the old replies shifted by one. For [post, r1, r2] the loop runs i
                        // = 0..3 and yields [post', response, r1, r2]. If replies is still empty,
                        // reading slot 0 throws, the exception is logged and the list stays empty.
                        JSONArray updatedReplies = new JSONArray();

                        for (int i=0; i<(replies.length() + 1); i++) {
                            try {
                                if (i==0) {
                                    JSONObject feed = replies.getJSONObject(i);
                                    // optInt gives 0 for a missing count, so the post then shows
                                    // 1.
                                    feed.put("reply_count", feed.optInt("reply_count") + 1);
                                    updatedReplies.put(feed);
                                } else if (i==1) {
                                    updatedReplies.put(response);
                                } else {
                                    updatedReplies.put(replies.get(i-1));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        replies = updatedReplies;
                        // setFeeds replaces the adapter's array and redraws, so the new reply
                        // appears directly under the post.
                        repliesAdapter.setFeeds(replies);


                        // Records the comment through FeedHelper, the helper that row 0 consults
                        // through isFeedCommented to pick its comment icon. The line after sets
                        // FeedFragment's static change flag.
                        FeedHelper.saveFeedCommented(feedId, userId);
                        FeedFragment.isChangedData = true;
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isFinishing()) {
                            return;
                        }
                        toastReplyError();
                        if (progress != null && progress.isShowing()) {
                            progress.dismiss();
                        }
                        if (replyButton != null) {
                            replyButton.setEnabled(true);
                        }
                    }
                }
        );

        // The request is queued only when online. Otherwise the same cleanup as the error path
        // runs and nothing is sent.
        if (SherpaNetworkManager.getInstance(this).isOnline())
            SherpaNetworkManager.getInstance(this).addToRequestQueue(jsonRequest);
        else {

            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
            if (replyButton != null) {
                replyButton.setEnabled(true);
            }
            toastNetworkConnection();
        }
    }

    /**
     * Loads the post and its replies for the given id and rebuilds replies, usernameSuggestions
     * and replyOptions from the response. Success, request failure and offline all stop both the
     * swipe spinner and the progress dialog. A body-building error stops only the spinner.
     */
    private void getFeedDetails(Integer feedId) {

        JSONObject jsonBody = new JSONObject();

        try {
            jsonBody.put("userId", SharedPrefHelper.getUserId(this));
            jsonBody.put("apiKey", SharedPrefHelper.getApiKey(this));

            jsonBody.put("country_locale", Locale.getDefault().getCountry());
            jsonBody.put("language_locale", Locale.getDefault().getLanguage());
            jsonBody.put("platform", "Android");

        } catch (JSONException e) {
            toastGeneralError();
            if (swipeLayout != null) {
                swipeLayout.setRefreshing(false);
            }
            e.printStackTrace();
            return;
        }

        JsonObjectRequest jsonRequest = new JsonObjectRequest(
                Request.Method.POST,
                SherpaNetworkManager.getInstance(getApplicationContext()).getRequestUrl("/m/user/feed/" + feedId + "/detail/"),
                jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        if (isFinishing()) {
                            return;
                        }

                        if (swipeLayout != null) {
                            swipeLayout.setRefreshing(false);
                        }
                        if (progress != null && progress.isShowing()) {
                            progress.dismiss();
                        }

                        try {
                            // Both "replies" and "feed" are required. If either is missing, the
                            // catch below shows the general error and the list keeps its previous
                            // contents.
                            JSONArray repliesResponse = response.getJSONArray("replies");
                            JSONObject feedResponse = response.getJSONObject("feed");

                            feedContent = feedResponse.optString("content");
                            // fill in mention suggestions
                            usernameSuggestions = new ArrayList<String>();
                            for (int i=0; i<repliesResponse.length(); i++) {
                                JSONObject reply = repliesResponse.getJSONObject(i);
                                // Replies without a name or user id are left out of the
                                // suggestions but still appear in the list built below.
                                if (!reply.has("chatName") || !reply.has("user_id")) {
                                    continue;
                                }
                                String username = reply.getString("chatName");
                                Integer replyUserId = reply.getInt("user_id");
                                // Names are compared with their "@" prefix, so each person is
                                // listed once per load, and the first id seen for a name is the
                                // one stored.
                                if (!usernameSuggestions.contains("@" + username)) {
                                    usernameSuggestions.add("@" + username);
                                    replyOptions.put("@" + username, replyUserId);
                                }
                            }
                            // The post author is appended last and only to the suggestion list.
                            // optString gives "" for a missing chatName, so a lone "@" can be
                            // added.
                            if (!usernameSuggestions.contains("@" + feedResponse.optString("chatName"))) {
                                usernameSuggestions.add("@" + feedResponse.optString("chatName"));
                            }

                            // Post at index 0 followed by the replies in server order, the layout
                            // the adapter expects.
                            replies = new JSONArray();
                            replies.put(feedResponse);
                            for (int i=0; i<repliesResponse.length(); i++) {
                                replies.put(repliesResponse.get(i));
                            }
                            repliesAdapter.setFeeds(replies);
                        } catch (Exception e) {
                            toastGeneralError();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isFinishing()) {
                            return;
                        }
                        toastGeneralError();

                        if (swipeLayout != null) {
                            swipeLayout.setRefreshing(false);
                        }
                        if (progress != null && progress.isShowing()) {
                            progress.dismiss();
                        }
                    }
                }
        );

        if (SherpaNetworkManager.getInstance(this).isOnline())
            SherpaNetworkManager.getInstance(this).addToRequestQueue(jsonRequest);
        else {
            if (swipeLayout != null) {
                swipeLayout.setRefreshing(false);
            }
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
            toastNetworkConnection();
        }
    }

    /**
     * Asks for confirmation before reporting: Yes closes the dialog and calls reportFeed, No only
     * closes it. setCancelable(false) keeps back or an outside tap from dismissing it.
     */
    private void showReportDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.title_report));
        builder.setMessage(getString(R.string.message_report))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        reportFeed();
                    }
                })
                .setNegativeButton(getString(R.string.btn_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Posts the user id and API key to the report endpoint for feedId. Success tints the report
     * icon gray, a failed request is ignored, and offline shows the connection toast.
     */
    private void reportFeed() {

        JSONObject jsonBody = new JSONObject();

        try {
            jsonBody.put("userId", SharedPrefHelper.getUserId(this));
            jsonBody.put("apiKey", SharedPrefHelper.getApiKey(this));

        } catch (Exception e) {

            e.printStackTrace();
            return;
        }

        JsonObjectRequest jsonRequest = new JsonObjectRequest(
                Request.Method.POST,
                SherpaNetworkManager.getInstance(getApplicationContext()).getRequestUrl("/m/user/feed/" + feedId + "/report/"),
                jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        if (isFinishing()) {
                            return;
                        }

                        // The gray tint is the only visible sign that the report went through.
                        btnReport.setColorFilter(Color.GRAY);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isFinishing()) {
                            return;
                        }
                    }
                }
        );

        if (SherpaNetworkManager.getInstance(this).isOnline())
            SherpaNetworkManager.getInstance(this).addToRequestQueue(jsonRequest);
        else
            toastNetworkConnection();
    }

    /**
     * Link span that routes taps by URL scheme. geo, mailto and tel links go to whatever app
     * handles ACTION_VIEW for them; any other URL opens ChatWebViewActivity with the URL and the
     * stored content as extras.
     */
    private class LinkSpan extends URLSpan {
        private String content;

        private LinkSpan(String url, String content) {
            super(url);
            this.content = content;
        }

        @Override
        public void onClick(View widget) {
            String url =getURL();
            if (url != null) {
                // The scheme test runs on a lower-cased copy, so "TEL:" or "MailTo:" also go to an
                // external app.
                if (url.toLowerCase().startsWith("geo:")
                        || url.toLowerCase().startsWith("mailto:")
                        || url.toLowerCase().startsWith("tel:")) {
                    // open app
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else {
                    // open url activity
                    Intent intent = new Intent(getApplicationContext(), ChatWebViewActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("content", content);
                    startActivity(intent);
                }
            }
        }
    }
    /**
     * Adapter over the replies array: row 0 is drawn with the post layout, every other row with
     * the reply layout. It keeps its own array reference, which setFeeds replaces, and getView
     * ignores convertView, inflating a new row on every call.
     */
    private class RepliesAdapter extends BaseAdapter {
        Activity activity;

        JSONArray replies = new JSONArray();

        public RepliesAdapter(Activity a) {
            this.activity = a;
        }

        public RepliesAdapter(JSONArray items) {
            this.replies = items;
        }

        /**
         * Stores the given array by reference and asks the list to redraw.
         */
        public void setFeeds(JSONArray items) {
            this.replies = items;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return replies.length();
        }

        /**
         * Returns null after logging when the slot holds something other than a JSON object or
         * lies out of range.
         */
        @Override
        public JSONObject getItem(int i) {
            try {
                return replies.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = getLayoutInflater();
            JSONObject reply = getItem(position);
            View view;
            final TextView feedVotes;
            final ImageView imgVote;
            LinearLayout feedVoteButton;

            // Row 0 is the post itself.
            if (position == 0) { // handle everything for the feed itself
                view = inflater.inflate(R.layout.feed, parent, false);

                feedVoteButton = (LinearLayout) view.findViewById(R.id.feedVoteButton);

                // Add Autolink
                AutoLinkTextView tvContent = (AutoLinkTextView) view.findViewById(R.id.feedText);
                tvContent.addAutoLinkMode(
                        AutoLinkMode.MODE_PHONE, AutoLinkMode.MODE_URL);
                tvContent.enableUnderLine();
                tvContent.setPhoneModeColor(ContextCompat.getColor(activity, R.color.blue));
                tvContent.setUrlModeColor(ContextCompat.getColor(activity, R.color.blue));
                // Text is set only when the post object has non-empty content, and the text
                // displayed is feedContent, the post text saved by getFeedDetails.
                String message= reply.optString("content");
                if (!TextUtils.isEmpty(message)) {
                    tvContent.setAutoLinkText(feedContent);
                }

                tvContent.setAutoLinkOnClickListener(new AutoLinkOnClickListener() {
                    @Override
                    public void onAutoLinkTextClick(AutoLinkMode autoLinkMode, String matchedText) {

                        Log.d("heelo","click here");

                        if(!TextUtils.isEmpty(matchedText)) {
                            matchedText = matchedText.replace("\n", "");
                            Uri webpage = Uri.parse(matchedText.trim());


                                if (autoLinkMode == AutoLinkMode.MODE_PHONE) {
                                    webpage = Uri.parse("tel:" + matchedText.trim());
                                } else if (!matchedText.startsWith("http://") && !matchedText.startsWith("https://")) {
                                    webpage = Uri.parse("http://"+matchedText);
                            }


                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, webpage);
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                startActivity(intent);
                            }

                        }
                    }
                });

                // The score is shown as its raw string, and the vote listener later parses that
                // text as an integer.
                feedVotes = (TextView) view.findViewById(R.id.feedVotes);
                feedVotes.setText(reply.optString("score"));
                imgVote = (ImageView) view.findViewById(R.id.img_vote);
                // When FeedHelper.isFeedVoted returns true for this post and user, the count turns
                // blue and the icon is filled; otherwise both are grey. A missing id leaves the
                // layout's defaults.
                try {
                    if (FeedHelper.isFeedVoted(reply.getInt("id"), userId)) {
                        feedVotes.setTextColor(getResources().getColor(R.color.blue));
                        imgVote.setImageResource(R.drawable.ic_upvote_highlight);
                    } else {
                        feedVotes.setTextColor(getResources().getColor(R.color.medium_grey));
                        imgVote.setImageResource(R.drawable.ic_upvote);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A missing reply_count shows as "0".
                Integer replyCount = reply.optInt("reply_count");
                TextView feedReplyCount = (TextView) view.findViewById(R.id.feedReplyCount);
                feedReplyCount.setText(replyCount.toString());
                ImageView imgComment = (ImageView) view.findViewById(R.id.img_comment);
                try {
                    if (FeedHelper.isFeedCommented(reply.getInt("id"), userId)) {
                        feedReplyCount.setTextColor(getResources().getColor(R.color.blue));
                        imgComment.setImageResource(R.drawable.ic_comment_highlight);
                    } else {
                        feedReplyCount.setTextColor(getResources().getColor(R.color.medium_grey));
                        imgComment.setImageResource(R.drawable.ic_comment);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                TextView feedAuthor = (TextView) view.findViewById(R.id.feedAuthor);
                // Saved in a field so that reply rows drawn later can compare their author with
                // it.
                feedAuthorUsername = reply.optString("chatName");
                feedAuthor.setText(feedAuthorUsername);
                feedAuthor.setTextColor(getResources().getColor(R.color.blue));

                try {
                    RelativeTimeTextView feedTimeAgo = (RelativeTimeTextView) view.findViewById(R.id.feedTimeAgo);
                    // create_time is parsed as a local date-time in UTC with a US locale. Any
                    // parse or lookup failure is logged and leaves the relative time view at its
                    // default.
                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date feedDate = dateFormat.parse(reply.getString("create_time"));
                    feedTimeAgo.setReferenceTime(feedDate.getTime());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else { // handle replies
                // Reply rows use their own view ids for the same parts as the post row.
                view = inflater.inflate(R.layout.feed_reply, parent, false);
                feedVoteButton = (LinearLayout) view.findViewById(R.id.feedReplyVoteButton);
                imgVote = (ImageView) view.findViewById(R.id.image_vote);

                // Add Autolink
                AutoLinkTextView tvContent = (AutoLinkTextView) view.findViewById(R.id.feedReplyText);
                tvContent.addAutoLinkMode(
                        AutoLinkMode.MODE_PHONE, AutoLinkMode.MODE_URL);
                tvContent.enableUnderLine();
                tvContent.setPhoneModeColor(ContextCompat.getColor(activity, R.color.blue));
                tvContent.setUrlModeColor(ContextCompat.getColor(activity, R.color.blue));
                String message= reply.optString("content");
                if (!TextUtils.isEmpty(message)) {
                    tvContent.setAutoLinkText(message);
                }

                tvContent.setAutoLinkOnClickListener(new AutoLinkOnClickListener() {
                    @Override
                    public void onAutoLinkTextClick(AutoLinkMode autoLinkMode, String matchedText) {

                        Log.d("heelo","click here");

                        if(!TextUtils.isEmpty(matchedText)) {
                            matchedText = matchedText.replace("\n", "");
                            Uri webpage = Uri.parse(matchedText.trim());
                            if (autoLinkMode == AutoLinkMode.MODE_PHONE) {
                                webpage = Uri.parse("tel:" + matchedText.trim());
                            } else if (!matchedText.startsWith("http://") && !matchedText.startsWith("https://")) {
                                webpage = Uri.parse("http://"+matchedText);
                            }

                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, webpage);
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                startActivity(intent);
                            }

                        }
                    }
                });
                feedVotes = (TextView) view.findViewById(R.id.feedReplyVotes);
                feedVotes.setText(reply.optString("score"));

                TextView feedReplyAuthor = (TextView) view.findViewById(R.id.feedReplyAuthor);
                String replyAuthor = reply.optString("chatName");
                // Compares the reply's name with the post author's name captured when row 0 was
                // drawn.
                if (feedAuthorUsername.equals(replyAuthor)) {
                    feedReplyAuthor.setTextColor(getResources().getColor(R.color.blue));
                } else {
                    feedReplyAuthor.setTextColor(getResources().getColor(R.color.green));
                }
                feedReplyAuthor.setText(replyAuthor);
                feedReplyAuthor.setTextColor(getResources().getColor(R.color.blue));

                try {
                    RelativeTimeTextView feedReplyTimeAgo = (RelativeTimeTextView) view.findViewById(R.id.feedReplyTimeAgo);
                    // Same UTC timestamp format as the post row; a failure leaves the time view
                    // unset.
                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date replyDate = dateFormat.parse(reply.getString("create_time"));
                    feedReplyTimeAgo.setReferenceTime(replyDate.getTime());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Final copies let the click listener reach this row's count text and vote icon.
            final TextView finalVotes = feedVotes;
            final ImageView finalVoteImage = imgVote;
            // Voting logs analytics events, disables the button and sends the vote for this row's
            // id. It then adds one to the displayed count ("4" becomes "5"), writes that score
            // into the row's JSON object and records the vote through FeedHelper. The count and
            // icon switch to the highlighted look at once, without waiting for the server.
            feedVoteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlurryAgent.logEvent("E_FEED_LIKE");
                    tracker.send(new HitBuilders.EventBuilder().setLabel(getString(R.string.event_like_feed)).build());
                    Toast.makeText(getApplicationContext(), "Thanks for voting!", Toast.LENGTH_SHORT).show();
                    try {
                        // Disabling blocks a second tap on this row until it is redrawn, because
                        // every redraw inflates a fresh view.
                        v.setEnabled(false);

                        NetworkRequest.vote(getApplicationContext(), getItem(position).getInt("id"));
                        Integer votes = Integer.valueOf(finalVotes.getText().toString()) + 1;

                        // Rebuilds the adapter's array from the same objects. The row's object is
                        // changed in place by put, so any array holding that object, the
                        // activity's replies included, sees the new score.
                        JSONArray juarray = new JSONArray();
                        for (int i = 0; i < replies.length(); i++) {
                            if(i == position) {
                                JSONObject feed = getItem(position);
                                feed.put("score", votes);
                                juarray.put(feed);
                            } else {
                                juarray.put(replies.get(i));
                            }
                        }
                        replies = juarray;

                        finalVotes.setText(votes.toString());
                        FeedHelper.saveFeedVoted(getItem(position).getInt("id"), userId);
                        FeedFragment.isChangedData = true;
                        finalVotes.setTextColor(getResources().getColor(R.color.blue));
                        finalVoteImage.setImageResource(R.drawable.ic_upvote_highlight);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            return view;
        }
    }

    /**
     * Watches the reply box to drive the suggestion row. A change counts as forward typing when
     * the text is longer than the change's start position; otherwise it counts as deletion.
     */
    private class EditTextListener implements TextWatcher {

        /**
         * Names from usernameSuggestions that contain the typed mention, rebuilt on each keystroke
         * while the row is visible.
         */
        ArrayList<String> matchingUsernames;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (s.length() > start) { // typing forward (not deleting)
                int lastPos = contentEditText.getText().length();
                // Reads the last character of the whole text. An "@" opens a mention starting at
                // the change position, and a space hides the row.
                String lastLetter = contentEditText.getText().toString().substring(lastPos - 1);
                if (lastLetter.equals("@")) {
                    startOfMention = start;
                    mentionSuggestions.setVisibility(View.VISIBLE);
                } else if (lastLetter.equals(" ")) {
                    mentionSuggestions.setVisibility(View.GONE);
                }

                if (mentionSuggestions.getVisibility() == View.VISIBLE) {
                    // endOfMention is one past the typed character, so the mention so far is
                    // s[startOfMention, endOfMention). Example: in "hi @bo" the "@" was typed at 3
                    // and the "o" at 5, giving "@bo", which matches "@bob". Right after the "@"
                    // the slice is just "@", which every stored name contains.
                    endOfMention = start + 1;
                    matchingUsernames = new ArrayList<String>();

                    for (String username : usernameSuggestions) {

                        if (endOfMention > startOfMention &&
                                username.contains(s.subSequence(startOfMention, endOfMention))) {
                            matchingUsernames.add(username);
                        }
                    }

                    // Slots are cleared first so names from the previous keystroke do not linger.
                    // The first three matches in suggestion order fill them, and the row hides
                    // when none match.
                    suggestion1.setText("");
                    suggestion2.setText("");
                    suggestion3.setText("");

                    if (matchingUsernames.size() > 0){
                        suggestion1.setText(matchingUsernames.get(0));
                    }
                    if (matchingUsernames.size() > 1){
                        suggestion2.setText(matchingUsernames.get(1));
                    }
                    if (matchingUsernames.size() > 2){
                        suggestion3.setText(matchingUsernames.get(2));
                    }
                    if (TextUtils.isEmpty(suggestion1.getText().toString())
                            && TextUtils.isEmpty(suggestion2.getText().toString())
                            && TextUtils.isEmpty(suggestion3.getText().toString())) {
                        mentionSuggestions.setVisibility(View.GONE);
                    }
                }
            } else { // deleting
                // Any deletion hides the row, and it reopens only when another "@" is typed.
                mentionSuggestions.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }



    /**
     * Disables the reply button and shows the dialog before calling createReply, which undoes both
     * on every path. The two events logged afterwards fire whether or not the reply was accepted.
     */
    private class SendOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            FlurryAgent.logEvent("E_FEED_REPLY");
            tracker.send(new HitBuilders.EventBuilder().setLabel(getString(R.string.event_reply_feed)).build());
            String message = contentEditText.getText().toString();
            replyButton.setEnabled(false);
            progress.show();

            createReply(message);
            Amplitude.getInstance().logEvent("Comment_Feed");
            Answers.getInstance().logCustom(new CustomEvent("Comment_Feed"));
        }
    }

    private class MentionOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String original = contentEditText.getText().toString();
            if ((startOfMention < original.length()) && (endOfMention <= original.length())) { // sanity check
                String combined = original.substring(0, startOfMention) + ((TextView)v).getText() +
                        original.substring(endOfMention) + " ";
                mentionSuggestions.setVisibility(View.GONE);

                contentEditText.setText(combined);
                contentEditText.setSelection(combined.length());
            }
        }
    }

    /**
     * Hides the soft keyboard using the reply box's window token, so contentEditText must already
     * be bound; every caller runs after onCreate has found it.
     */
    private void hideKeyBoard() {
        InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMgr != null) {
            inputMgr.hideSoftInputFromWindow(contentEditText.getWindowToken(), 0);
        }
    }
}
