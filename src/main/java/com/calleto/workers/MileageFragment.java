/*
 * Shows uncategorized trips as a deck of swipeable map cards, lets the user mark each one
 * personal, business or invalid, and keeps a running business summary of hours, distance and
 * deduction. Trips and totals come from POST requests queued through SherpaNetworkManager.
 * fetchNewTrips turns each raw trip into a display-ready JSON object in tripsSinceLastRefresh, and
 * currentTrip indexes the card on top; its parity picks which of two frames, tripFrame or
 * nextTripFrame, holds that card. Categorizing animates the top card out, reports the choice to
 * the server, advances currentTrip and redraws, while undo steps back one card and reverses the
 * totals. When the deck runs out, everything is reset and fetched again. Lifecycle callbacks pair
 * the EventBus and local-broadcast registrations, reload data older than five minutes, and switch
 * overlay panels for a drive in progress, disabled location or battery saver.
 */
package com.calleto.workers;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatDrawableManager;
import android.support.v7.widget.AppCompatImageView;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.amplitude.api.Amplitude;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.calleto.workers.adapter.PersonalCategoryAdapter;
import com.calleto.workers.adapter.WorkCategoryAdapter;
import com.calleto.workers.bean.FetchBean;
import com.calleto.workers.helpers.MyGallevoManager;
import com.calleto.workers.helpers.SharedPrefHelper;
import com.calleto.workers.helpers.SharedPrefsHelper;
import com.calleto.workers.helpers.SherpaNetworkManager;
import com.calleto.workers.models.FetchModel;
import com.calleto.workers.models.network.IResponseCallback;
import com.calleto.workers.util.AmayaEvent;
import com.gallevo.sdk.Gallevo;
import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.GallevoOperationCallback;
import com.gallevo.sdk.GallevoOperationResult;
import com.gallevo.sdk.GallevoState;
import com.gallevo.sdk.GallevoStateCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.inject.Inject;

import me.leolin.shortcutbadger.ShortcutBadger;

import net.mediavrog.irr.DefaultOnUserActionListener;
import net.mediavrog.irr.DefaultRuleEngine;
import net.mediavrog.irr.IrrLayout;
import net.mediavrog.irr.PreferenceValue;
import net.mediavrog.ruli.Rule;
import net.mediavrog.ruli.RuleEngine;
import net.mediavrog.ruli.RuleSet;
import net.mediavrog.ruli.SimpleRule;
import net.mediavrog.ruli.Value;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives its own view clicks through onClick, fetch-data text through parseData and Gallevo SDK
 * state through onComplete. Deck and totals live in fields that outlive the view, so a re-created
 * view is redrawn from them rather than fetched again.
 */
public class MileageFragment extends Fragment implements
        View.OnClickListener, IResponseCallback, GallevoStateCallback {
    /**
     * Values stored under "trip_type" in each trip object and also passed to setTripCardsView as
     * the slide-in direction; the personal and business values equal the "1" and "2" type strings
     * that updateTrip sends.
     */
    private static final String TRIP_TYPE_INVALID = "-1";
    private static final String TRIP_TYPE_NOTHING = "0";
    private static final String TRIP_TYPE_PERSONAL = "1";
    private static final String TRIP_TYPE_BUSINESS = "2";
    /**
     * Turns the server's metre distances into miles, e.g. 16,093 m × 0.000621371 ≈ 10.0 miles.
     */
    private static final double METERS_TO_MILES = 0.000621371;
    /**
     * Miles are divided by this value to get kilometres, e.g. 10 miles / 0.621371 ≈ 16.09, which
     * is shown as 16.
     */
    private static final double KM_PER_MILE = 0.621371;
    private static final double MINUTES_TO_HOURS = 0.0167; // roughly 1/60
    private static final double DOLLARS_PER_MILE_DEDUCTION = .575;
    //fetch new feedback day = 3 days
    private static final int FEED_BACK_DISPLAY_DAYS = 3;
    /**
     * Used by updateMembership: a day difference below 30 passes true to
     * MainActivity.updateMembership, e.g. 12 gives true and 45 gives false.
     */
    private static final int DAY_REMINDER = 30;

    private static final int ONE_MINUTE_IN_MILLISECONDS = 60 * 1000;
    /**
     * 86,400,000 ms, which fits in an int before widening; three of these, 259,200,000 ms, is the
     * minimum gap before fetchNewTrips shows the rating layout again.
     */
    private static final long DAY_IN_MS = 1000 * 60 * 60 * 24;

    private SwipeRefreshLayout swipeRefreshLayout;
    private Context context;
    private MediaScannerConnection msc;

    private View view;
    private FrameLayout tripFrame;
    private FrameLayout nextTripFrame;

    private ImageView cardStackRight;
    private ImageView cardStackLeft;
    private ImageView nextCardStackRight;
    private ImageView nextCardStackLeft;

    private ImageButton btnPersonal;
    private ImageButton btnPersonalTag;
    private ImageButton btnWork;
    private ImageButton btnWorkTag;

    /**
     * True only until the first onCreateView returns; that first call fetches from the server, and
     * later calls redraw from the fields kept on the fragment.
     */
    private boolean firstOnCreateView = true;
    /**
     * Index into tripsSinceLastRefresh of the card on top. Even values mean the card sits in
     * tripFrame and odd values mean nextTripFrame, so each swipe alternates frames; it equals the
     * array length once every card is handled.
     */
    private int currentTrip = 0;
    /**
     * Counts how many times the exhausted deck triggered a reload; fetchNewTrips can show the
     * rating layout for an empty response only when this is above zero.
     */
    private int autoReloadTrip = 0;

    /**
     * Display-ready trips built by fetchNewTrips, each also holding a local "trip_type", "tag" and
     * "memo". The response handler appends to it, so refresh and autoReloadTrip replace it with an
     * empty array before fetching.
     */
    private JSONArray tripsSinceLastRefresh = new JSONArray();
    private BroadcastReceiver localBroadcastReceiver;

    private TextView tripHoursTextView;
    private TextView workMilesTextView;
    private TextView deductionTextView;
    private TextView sinceTextView;
    private ImageView headerTime;
    private TextView tripStartTextView;
    private TextView tripTimeRangeTextView;
    private LinearLayout noTrips;
    private RelativeLayout premiumLayout;
    private RelativeLayout noTripsYet;
    private LinearLayout expiredView;

    private LinearLayout undoLast;
    private LinearLayout undoLayout;
    private TextView pastTripLink;
    private LinearLayout functionLayout;
    private LinearLayout timeLayout;

    /**
     * Formatted start date of the summary period; it stays null until a summary response parses.
     */
    private String since;
    /**
     * Running business totals: hours, distance in miles (converted only for display) and
     * deduction. They are set from the summary response and changed locally on each business
     * categorization or undo.
     */
    private double tripHours;
    private double workMiles;
    private double deduction;

    private AppCompatImageView summaryButton;
    private TextView isMileageTrackingRunning;
    private ImageView premiumLinkImage;
    private TextView premiumMessageText;
    private AppCompatImageView premiumHelpLink;
    private ImageView isMileageTrackingRunningDot;
    private TextView mileageBadge;
    private int green;
    private int red;
    /**
     * Time of the last trip or summary response; onResume reloads everything once this is more
     * than five minutes old.
     */
    private Date lastRefresh;

    private int userId;
    private String apiKey;

    private Tracker tracker;

    private String mileageTrackingOn = "";
    private String mileageTrackingOff = "";
    /**
     * Set when the user closes the drive-in-progress panel, so later Gallevo state answers do not
     * reopen it; onResume clears it.
     */
    private boolean hideTracking = false;

    private IrrLayout ratingLayout;
    private TextView numWorkMilesLabel;
    /**
     * Set in onResume from the metric preference. It selects between the "mileage" and "km" fields
     * of a trip card and the unit of the summary distance.
     */
    private boolean inMiles;
    private ListView personalListView;
    private ListView workListView;
    private PersonalCategoryAdapter personalCategoryAdapter;
    private WorkCategoryAdapter workCategoryAdapter;
    private AppCompatButton labelPastTrips;
    private LinearLayout currentlyTracking;
    private FrameLayout locationServicesLayout;
    private FrameLayout powerSaveModeLayout;
    private LinearLayout personalTagView;
    private LinearLayout workTagView;
    private ImageView btnClosePersonalTag, btnCloseWorkTag;
    private ImageView customPersonalTag, customWorkTag;
    /**
     * Copies taken from stored categories each time a tag list opens; list clicks index them by
     * position, so they must match what the adapters were given.
     */
    private List<String> personalCategoryList, workCategoryList;
    /**
     * Filled by the injection in onCreate; supplies the fetch request parameters and stores the
     * membership expiration date.
     */
    @Inject
    SharedPrefsHelper prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection must run before anything touches prefs, which onResume and fetchPremiumMessage
        // read.
        SherpaApplication.getComponent().inject(this);
        // The stored application context outlives the hosting activity. Network callbacks,
        // preference reads and the local broadcast registration all go through it.
        context = getActivity().getApplicationContext();

        userId = SharedPrefHelper.getUserId(context);
        apiKey = SharedPrefHelper.getApiKey(context);

        lastRefresh = new Date();

        green = ContextCompat.getColor(getActivity(), R.color.green);
        red = ContextCompat.getColor(getActivity(), R.color.red);

        mileageTrackingOn = getString(R.string.mileage_tracking_setting_on);
        mileageTrackingOff = getString(R.string.mileage_tracking_setting_off);

        // for app rating dialog
        DefaultRuleEngine.trackAppStart(context);

        // All three calls return early without an activity. Their responses can arrive before
        // onCreateView has built any views, which is why updateIsMileageTrackingRunning
        // null-checks its views.
        syncMileageTrackingConfiguration();
        syncCategories();
        updateDeviceProfileAsync();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        // Obtain the shared Tracker instance.
        tracker = SherpaApplication.tracker;
        tracker.setScreenName(getString(R.string.screen_mileage));
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Undone in onDestroyView, so each inflated view holds exactly one registration; a sticky
        // FetchEvent that was already posted is delivered straight away.
        EventBus.getDefault().register(this);

        view = inflater.inflate(R.layout.fragment_mileage, container, false);

        numWorkMilesLabel = (TextView) view.findViewById(R.id.numWorkMilesLabel);

        cardStackLeft = (ImageView) view.findViewById(R.id.cardStackLeft);
        cardStackRight = (ImageView) view.findViewById(R.id.cardStackRight);
        // Two faint layers behind each frame hint that more trips wait; showCardStack and
        // hideCardStack toggle them depending on whether a card after the current one exists.
        cardStackRight.setAlpha(0.4f);
        cardStackLeft.setAlpha(0.3f);

        nextCardStackLeft = (ImageView) view.findViewById(R.id.nextCardStackLeft);
        nextCardStackRight = (ImageView) view.findViewById(R.id.nextCardStackRight);
        nextCardStackRight.setAlpha(0.4f);
        nextCardStackLeft.setAlpha(0.3f);

        currentlyTracking = (LinearLayout) view.findViewById(R.id.currentlyTracking);
        view.findViewById(R.id.stopCurrentTrip).setOnClickListener(this);

        labelPastTrips = (AppCompatButton) currentlyTracking.findViewById(R.id.labelPastTrips);
        labelPastTrips.setOnClickListener(this);

        noTrips = (LinearLayout) view.findViewById(R.id.noTrips);
        noTripsYet = (RelativeLayout) view.findViewById(R.id.noTripsYet);


        btnPersonal = (ImageButton) view.findViewById(R.id.btn_personal);
        btnPersonalTag = (ImageButton) view.findViewById(R.id.btn_more_personal);
        btnWork = (ImageButton) view.findViewById(R.id.btn_work);
        btnWorkTag = (ImageButton) view.findViewById(R.id.btn_more_work);
        functionLayout = (LinearLayout) view.findViewById(R.id.function_layout);
        timeLayout = (LinearLayout) view.findViewById(R.id.time_layout);
        headerTime = (ImageView) view.findViewById(R.id.circle_time);
        expiredView = (LinearLayout) view.findViewById(R.id.expired_layout);
        TextView questions = (TextView) view.findViewById(R.id.questions);
        Linkify.addLinks(questions, Linkify.EMAIL_ADDRESSES);

        TextView learnMore = (TextView) view.findViewById(R.id.learn_more);
        learnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), InAppPremiumActivity.class);
                startActivity(intent);
            }
        });

        // The rule engine decides whether the rate or feedback prompt may show; fetchNewTrips
        // calls evaluate on it when an automatic reload comes back empty.
        ratingLayout = (IrrLayout) view.findViewById(R.id.rating_layout);
        ratingLayout.setRuleEngine(setupRuleEngine());
        ratingLayout.setOnUserActionListener(new IrrLayout.OnUserActionListener() {
            @Override
            public void onRate(Context context) {
                startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.link_store))), DefaultOnUserActionListener.RATE_REQUEST);
            }

            @Override
            public void onFeedback(Context context) {
                sendEmailFeedback();
            }
        });
        ratingLayout.setOnUserDecisionListener(new IrrLayout.OnUserDecisionListener() {
            @Override
            public void onAccept(Context context, IrrLayout.State state) {

            }

            // Only dismissals in the rate or feedback state are recorded, and that count feeds the
            // dismissCount and lastDismissedAt rules in setupRuleEngine.
            @Override
            public void onDismiss(Context context, IrrLayout.State state) {

                switch (state) {
                    case RATE:
                    case FEEDBACK:
                        DefaultRuleEngine.trackDismissal(context);
                        break;
                }

            }
        });

        personalTagView = (LinearLayout) view.findViewById(R.id.personal_category);
        personalListView = (ListView) view.findViewById(R.id.list_personal_category);
        btnClosePersonalTag = (ImageView) view.findViewById(R.id.btn_close_personal);
        customPersonalTag = (ImageView) view.findViewById(R.id.btn_custom_personal_category);
        personalCategoryAdapter = new PersonalCategoryAdapter(context);
        personalListView.setAdapter(personalCategoryAdapter);
        btnClosePersonalTag.setOnClickListener(new View.OnClickListener() {//close personal tag list view
            @Override
            public void onClick(View v) {
                if (personalTagView != null) {
                    personalTagView.setVisibility(View.GONE);
                }
            }
        });
        customPersonalTag.setOnClickListener(new View.OnClickListener() {//start edit category activity
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, UpdateCategoryActivity.class));
            }
        });
        personalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes personalCategoryList, which btnPersonalTag filled with the
                // same items it gave the adapter.
                if (position >= 0) {
                    String category = personalCategoryList.get(position);
                    if (personalTagView != null) {
                        personalTagView.setVisibility(View.GONE);
                    }
                    handlePersonalCategory(category);
                }

            }
        });

        workTagView = (LinearLayout) view.findViewById(R.id.work_category);
        workListView = (ListView) view.findViewById(R.id.list_work_category);
        btnCloseWorkTag = (ImageView) view.findViewById(R.id.btn_close_work);
        customWorkTag = (ImageView) view.findViewById(R.id.btn_custom_work_category);

        workCategoryAdapter = new WorkCategoryAdapter(context);
        workListView.setAdapter(workCategoryAdapter);

        btnCloseWorkTag.setOnClickListener(new View.OnClickListener() {//close work tag list view
            @Override
            public void onClick(View v) {
                if (workTagView != null) {
                    workTagView.setVisibility(View.GONE);
                }
            }
        });

        customWorkTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//start edit category activity
                startActivity(new Intent(context, UpdateCategoryActivity.class));
            }
        });

        workListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= 0) {
                    String category = workCategoryList.get(position);
                    if (workTagView != null) {
                        workTagView.setVisibility(View.GONE);
                    }
                    handleWorkCategory(category);
                }

            }
        });

        premiumLayout = (RelativeLayout) view.findViewById(R.id.premium_view);
        premiumMessageText = (TextView) view.findViewById(R.id.premium_message_ticker);
        premiumLinkImage = (ImageView) view.findViewById(R.id.premium_link_image);
        premiumHelpLink = (AppCompatImageView) view.findViewById(R.id.premium_help_link);

        summaryButton = (AppCompatImageView) view.findViewById(R.id.summaryButton);
        tripHoursTextView = (TextView) view.findViewById(R.id.numTripHours);
        workMilesTextView = (TextView) view.findViewById(R.id.numWorkMiles);
        deductionTextView = (TextView) view.findViewById(R.id.deductionAmount);
        sinceTextView = (TextView) view.findViewById(R.id.since);
        tripStartTextView = (TextView) view.findViewById(R.id.tripStartDate);
        tripTimeRangeTextView = (TextView) view.findViewById(R.id.tripTimeRange);
        pastTripLink = (TextView) view.findViewById(R.id.past_trips_link);
        pastTripLink.setMovementMethod(LinkMovementMethod.getInstance());
        isMileageTrackingRunning = (TextView) view.findViewById(R.id.isMileageTrackingRunning);
        isMileageTrackingRunningDot = (ImageView) view.findViewById(R.id.isMileageTrackingRunningDot);

        // The status line starts from the stored tracking flag; the server's flag arrives later
        // through syncMileageTrackingConfiguration.
        boolean isTracking = SharedPrefHelper.getGallevoEnabled(context);
        updateIsMileageTrackingRunning(isTracking);

        // The badge lives in the first tab of the host activity's TabWidget, so the activity's
        // tabs must already be inflated; setTripCardsView keeps it at the number of cards not yet
        // handled.
        TabWidget tabWidget = (TabWidget) getActivity().findViewById(android.R.id.tabs);

        RelativeLayout managePasswordTabView = (RelativeLayout) tabWidget.getChildTabViewAt(0);
        mileageBadge = (TextView) managePasswordTabView.findViewById(R.id.badge);
        undoLast = (LinearLayout) view.findViewById(R.id.undoLast);
        undoLayout = (LinearLayout) view.findViewById(R.id.undoDisable);

        locationServicesLayout = (FrameLayout) view.findViewById(R.id.locationServicesDisabled);
        locationServicesLayout.findViewById(R.id.fixLocationWarning).setOnClickListener(this);
        locationServicesLayout.findViewById(R.id.hideLocationWarning).setOnClickListener(this);

        powerSaveModeLayout = (FrameLayout) view.findViewById(R.id.powerSaveModeEnabled);
        powerSaveModeLayout.findViewById(R.id.fixBatteryWarning).setOnClickListener(this);
        powerSaveModeLayout.findViewById(R.id.hideBatteryWarning).setOnClickListener(this);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                refresh();
            }
        });

        tripFrame = (FrameLayout) view.findViewById(R.id.tripFrame);
        nextTripFrame = (FrameLayout) view.findViewById(R.id.nextTripFrame);

        undoLast = (LinearLayout) view.findViewById(R.id.undoLast);

        // When the view is re-created after some cards in the deck were handled, the undo control
        // is shown again in place of its disabled twin.
        if (currentTrip != 0) {
            undoLast.setVisibility(View.VISIBLE);
            undoLayout.setVisibility(View.GONE);
            pastTripLink.setVisibility(View.INVISIBLE);
        }
        undoLast.setOnClickListener(new UndoLastOnClickListener());

        summaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).onOpenMenu();
                }
            }
        });

        btnPersonal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                undoLast.setVisibility(View.VISIBLE);
                undoLayout.setVisibility(View.GONE);
                pastTripLink.setVisibility(View.INVISIBLE);
                FlurryAgent.logEvent("E_TRIP_CATEGORIZE_PERSONAL");
                tracker.send(new HitBuilders.EventBuilder().setLabel(getString(R.string.event_categorize_trip)).build());
                tracker.send(new HitBuilders.EventBuilder().setLabel(getString(R.string.event_categorize_trip_personal)).build());
                Amplitude.getInstance().logEvent("Categorize_Trip");

                // The top card is marked personal in the local array at once, while the server
                // update, the index increase and the redraw wait for the slide-out to finish.
                try {
                    Log.d("TAG", "click currentTrip = " + currentTrip);
                    final JSONObject trip = tripsSinceLastRefresh.getJSONObject(currentTrip);
                    trip.put("trip_type", TRIP_TYPE_PERSONAL);
                    tripsSinceLastRefresh.put(currentTrip, trip);
                    final Animation slideLeftOut = AnimationUtils.loadAnimation(context, R.anim.slide_left_out);
                    slideLeftOut.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            updateTrip("1", trip.optString("id"), trip.optString("tag"), trip.optString("memo"));
                            currentTrip++;
                            setTripCardsView(true);
                            updateTitleTime(currentTrip);

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    // Animates the frame that holds the top card: tripFrame for an even
                    // currentTrip and nextTripFrame for an odd one.
                    if (currentTrip % 2 == 0) {
                        tripFrame.startAnimation(slideLeftOut);
                    } else {
                        nextTripFrame.startAnimation(slideLeftOut);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Reads stored personal categories each time the panel opens, so edits made in
        // UpdateCategoryActivity appear on the next open.
        btnPersonalTag.setOnClickListener(new View.OnClickListener() {//show personal list view
            @Override
            public void onClick(View v) {
                if (personalTagView != null) {
                    personalCategoryList = new ArrayList<>(SharedPrefHelper.getPersonalCategories(context));
                    if (personalCategoryAdapter != null) {
                        personalCategoryAdapter.setItems(personalCategoryList);
                        personalTagView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        btnWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("E_TRIP_CATEGORIZE_BUSINESS");
                tracker.send(new HitBuilders.EventBuilder().setLabel(getString(R.string.event_categorize_trip)).build());
                tracker.send(new HitBuilders.EventBuilder().setLabel(getString(R.string.event_categorize_trip_business)).build());
                Amplitude.getInstance().logEvent("Categorize_Trip");
                Answers.getInstance().logCustom(new CustomEvent("Categorize_Trip"));

                try {
                    undoLast.setVisibility(View.VISIBLE);
                    undoLayout.setVisibility(View.GONE);
                    pastTripLink.setVisibility(View.INVISIBLE);
                    final JSONObject trip = tripsSinceLastRefresh.getJSONObject(currentTrip);
                    trip.put("trip_type", TRIP_TYPE_BUSINESS);
                    tripsSinceLastRefresh.put(currentTrip, trip);
                    final Animation slideLeftOut = AnimationUtils.loadAnimation(context, R.anim.slide_right_out);
                    slideLeftOut.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            try {
                                // Adds the trip to the running totals before reporting it, e.g.
                                // durationHours 2 and durationMinutes 15 give 2 + 15 × 0.0167 =
                                // 2.2505 hours; mileage is the whole-mile value stored by
                                // fetchNewTrips.
                                double tripHours = trip.getDouble("durationHours") + trip.getInt("durationMinutes") * MINUTES_TO_HOURS;
                                double workMiles = trip.getDouble("mileage");
                                double deduction = trip.getDouble("deduction");
                                MileageFragment.this.tripHours += tripHours;
                                MileageFragment.this.workMiles += workMiles;
                                MileageFragment.this.deduction += deduction;
                                setUserSummaryView();
                                updateTrip("2", trip.getString("id"), trip.optString("tag"), trip.optString("memo"));

                                // currentTrip keeps pointing at the sliding card until the
                                // animation ends. setTripCardsView(true) then empties the frame
                                // that slid out and loads the card after next into it.
                                currentTrip++;
                                setTripCardsView(true);
                                updateTitleTime(currentTrip);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    if (currentTrip % 2 == 0) {
                        tripFrame.startAnimation(slideLeftOut);
                    } else {
                        nextTripFrame.startAnimation(slideLeftOut);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        btnWorkTag.setOnClickListener(new View.OnClickListener() {//show work list view
            @Override
            public void onClick(View v) {
                if (workTagView != null) {
                    workCategoryList = new ArrayList<>(SharedPrefHelper.getBusinessCategories(context));
                    if (workCategoryAdapter != null) {
                        workCategoryAdapter.setItems(workCategoryList);
                        workTagView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // This icon logs an add-expense event and opens UpdateExpenseActivity, after setting that
        // activity's static isFromMileage flag.
        ImageView mileageTrackingSettings = (ImageView) view.findViewById(R.id.mileageTrackingSettings);
        mileageTrackingSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("E_ADD_EXPENSE");
                tracker.send(new HitBuilders.EventBuilder().setLabel(getString(R.string.event_expense_add_click)).build());
                Amplitude.getInstance().logEvent("Add_Expense_Clicked");
                Answers.getInstance().logCustom(new CustomEvent("Add_Expense_Clicked"));
                UpdateExpenseActivity.isFromMileage = true;
                startActivity(new Intent(getActivity(), UpdateExpenseActivity.class));
            }
        });

        // The first creation loads the deck and totals from the server. Later creations redraw
        // from the stored fields and ask the Gallevo SDK for drive state, whose answer arrives in
        // onComplete.
        if (firstOnCreateView) {
            fetchNewTrips();
            fetchUserTripSummary();
        } else {
            setUserSummaryView();
            if (SharedPrefHelper.getGallevoEnabled(context)) {
                Gallevo.getGallevoState(context, this);
            }
            if (tripsSinceLastRefresh.length() == 0) {
                noTrips.setVisibility(View.INVISIBLE);
                noTripsYet.setVisibility(View.VISIBLE);
                updateIsMileageTrackingRunning(isTracking);
            } else {
                noTrips.setVisibility(View.VISIBLE);
                noTripsYet.setVisibility(View.INVISIBLE);
                pastTripLink.setVisibility(View.INVISIBLE);
            }

            // A visible undo control means cards in this deck were handled, so the past trips link
            // is removed from the layout rather than only hidden.
            if (undoLast.getVisibility() == View.VISIBLE) {
                pastTripLink.setVisibility(View.GONE);
            }
            setTripCardsView(false);
        }

        firstOnCreateView = false;

        return view;
    }

    /**
     * The Gallevo SDK calls this after getGallevoState. The panel opens only while a drive is in
     * progress and the user has not closed it since the last onResume.
     */
    @Override
    public void onComplete(@NonNull GallevoState state) {
        if (state != null && state.isDriveInProgress && !hideTracking) {
            showDriveInProgress();
        }
    }

    /**
     * Pairs with the registration in onCreateView, so no events reach the fragment while it has no
     * views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Swaps the card deck for the drive-in-progress panel: both frames are emptied and hidden, and
     * the stack hint is removed. The label-past-trips button appears only when this deck still
     * holds trips, and hideDriveInProgress reverses the swap.
     */
    private void showDriveInProgress() {
        noTrips.setVisibility(View.GONE);
        noTripsYet.setVisibility(View.VISIBLE);
        currentlyTracking.setVisibility(View.VISIBLE);
        ((TextView) currentlyTracking.findViewById(R.id.tracking_time)).setText(getFormattedTimeString());
        if (tripsSinceLastRefresh.length() == 0) {
            labelPastTrips.setVisibility(View.GONE);
        } else {
            labelPastTrips.setVisibility(View.VISIBLE);
        }
        hideCardStack();
        tripFrame.removeAllViews();
        nextTripFrame.removeAllViews();

        noTripsYet.bringToFront();

        nextTripFrame.setVisibility(View.INVISIBLE);
        tripFrame.setVisibility(View.INVISIBLE);
    }

    /**
     * Same swap as showDriveInProgress but with the location warning. Its card is raised by 5 dp
     * in pixels, e.g. 15 px at density 3.0.
     */
    private void showLocationDisabled() {
        noTrips.setVisibility(View.GONE);
        noTripsYet.setVisibility(View.VISIBLE);

        float dp = context.getResources().getDisplayMetrics().density;
        ViewCompat.setElevation(locationServicesLayout.getChildAt(0), 5 * dp);

        locationServicesLayout.setVisibility(View.VISIBLE);
        if (tripsSinceLastRefresh.length() == 0) {
            labelPastTrips.setVisibility(View.GONE);
        } else {
            labelPastTrips.setVisibility(View.VISIBLE);
        }
        hideCardStack();
        tripFrame.removeAllViews();
        nextTripFrame.removeAllViews();
        noTripsYet.bringToFront();

        nextTripFrame.setVisibility(View.INVISIBLE);
        tripFrame.setVisibility(View.INVISIBLE);
    }

    /**
     * Battery-saver version of showLocationDisabled, with the same 5 dp elevation and the same
     * teardown of the deck.
     */
    private void showBatteryDisabled() {
        noTrips.setVisibility(View.GONE);
        noTripsYet.setVisibility(View.VISIBLE);

        float dp = context.getResources().getDisplayMetrics().density;
        ViewCompat.setElevation(powerSaveModeLayout.getChildAt(0), 5 * dp);

        powerSaveModeLayout.setVisibility(View.VISIBLE);
        if (tripsSinceLastRefresh.length() == 0) {
            labelPastTrips.setVisibility(View.GONE);
        } else {
            labelPastTrips.setVisibility(View.VISIBLE);
        }
        hideCardStack();
        tripFrame.removeAllViews();
        nextTripFrame.removeAllViews();
        noTripsYet.bringToFront();

        nextTripFrame.setVisibility(View.INVISIBLE);
        tripFrame.setVisibility(View.INVISIBLE);
    }

    /**
     * Formats the stored drive start with "KK:mma", a 0–11 hour clock, so 13:05 prints as 01:05PM
     * and 00:30 as 00:30AM, then inserts it into the tracking_start string.
     */
    private String getFormattedTimeString() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getDefault());
        long trackingStart = SharedPrefHelper.getLastDriveStart(context);
        calendar.setTimeInMillis(trackingStart);
        SimpleDateFormat timeFormat = new SimpleDateFormat("KK:mma");
        return getString(R.string.tracking_start, timeFormat.format(calendar.getTime()));
    }

    /**
     * Leaves the expired panel visible exactly when expired is true and invisible otherwise;
     * before the view exists it does nothing.
     */
    public void updateExpired(boolean expired) {
        if (expiredView != null) {
            expiredView.setVisibility(View.INVISIBLE);
            if (expired) {
                if (expiredView.getVisibility() ==View.INVISIBLE) {
                    expiredView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Brings the deck back after the tracking panel. It picks the empty or non-empty layout, sets
     * hideTracking, lets updateCardTripView decide frame visibility from the remaining overlays,
     * then rebuilds both cards with setTripCardsView(false).
     */
    private void hideDriveInProgress() {
        if (tripsSinceLastRefresh.length() == 0) {
            noTrips.setVisibility(View.INVISIBLE);
            noTripsYet.setVisibility(View.VISIBLE);
            boolean isTracking = SharedPrefHelper.getGallevoEnabled(context);
            updateIsMileageTrackingRunning(isTracking);
        } else {
            noTrips.setVisibility(View.VISIBLE);
            noTripsYet.setVisibility(View.INVISIBLE);
            pastTripLink.setVisibility(View.INVISIBLE);
        }
        currentlyTracking.setVisibility(View.GONE);
        hideTracking = true;
        updateCardTripView();

        setTripCardsView(false);
    }

    /**
     * Same restore as hideDriveInProgress for the location warning, except that hideTracking is
     * left alone.
     */
    private void hideLocationDisabled() {
        if (tripsSinceLastRefresh.length() == 0) {
            noTrips.setVisibility(View.INVISIBLE);
            noTripsYet.setVisibility(View.VISIBLE);
            boolean isTracking = SharedPrefHelper.getGallevoEnabled(context);
            updateIsMileageTrackingRunning(isTracking);
        } else {
            noTrips.setVisibility(View.VISIBLE);
            noTripsYet.setVisibility(View.INVISIBLE);
            pastTripLink.setVisibility(View.INVISIBLE);
        }
        locationServicesLayout.setVisibility(View.GONE);

        updateCardTripView();
        setTripCardsView(false);
    }

    /**
     * Same restore for the battery-saver warning, which is hidden before the deck is redrawn.
     */
    private void hideBatteryDisabled() {
        if (tripsSinceLastRefresh.length() == 0) {
            noTrips.setVisibility(View.INVISIBLE);
            noTripsYet.setVisibility(View.VISIBLE);
            boolean isTracking = SharedPrefHelper.getGallevoEnabled(context);
            updateIsMileageTrackingRunning(isTracking);
        } else {
            noTrips.setVisibility(View.VISIBLE);
            noTripsYet.setVisibility(View.INVISIBLE);
            pastTripLink.setVisibility(View.INVISIBLE);
        }
        powerSaveModeLayout.setVisibility(View.GONE);

        updateCardTripView();
        setTripCardsView(false);
    }



    /**
     * Because the subscription is sticky, a FetchEvent that parseData posted before this view
     * registered is still delivered; null or empty lists are ignored.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventFetch(AmayaEvent.FetchEvent fetchEvent) {
        if (fetchEvent.fetchBeen != null &&
                fetchEvent.fetchBeen.size() > 0) {
            updateBadgeNumber(fetchEvent.fetchBeen.size());
        }
    }
    private void updateBadgeNumber(int size) {
    }

    /**
     * Base body for most requests: user id and API key, plus "year" set to 0 when the summary
     * setting is on. On a JSONException the object is returned with whatever was put so far.
     */
    private JSONObject getAuthCredentials() {
        JSONObject authCredentials = new JSONObject();
        try {
            authCredentials.put("userId", userId);
            authCredentials.put("apiKey", apiKey);

            boolean isCurrentSummary = SharedPrefHelper.getSummarySetting(context);
            if (isCurrentSummary) {
                authCredentials.put("year", 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return authCredentials;
    }

    /**
     * Skips the work once a profile update has succeeded, because only the success listener sets
     * the stored flag; until then every onCreate tries again.
     */
    private void updateDeviceProfileAsync() {
        boolean updateFlag = SharedPrefHelper.getDeviceUpdateFlag(SherpaApplication.getAppContext());
        if (updateFlag) {
            return;
        }

        // the advertising id lookup must not run on the main thread
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                updateDeviceProfile();
            }
        });
    }

    /**
     * Runs on a background thread and reads only the application context; Volley delivers the
     * response on the main thread.
     */
    private void updateDeviceProfile() {
        if (getActivity() == null) {
            return;
        }

        Context context = SherpaApplication.getAppContext();

        try {
            // The advertising ID lookup blocks, and it throws checked exceptions when Google Play
            // services is missing or needs repair; every such exception is caught below and ends
            // the update without sending anything.
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);

            if (adInfo != null) {
                String udid = adInfo.getId();
                JSONObject json = getAuthCredentials();
                json.put("device_udid", udid);
                json.put("device_platform", "android");
                json.put("device_platform_version", String.valueOf(Build.VERSION.SDK_INT));
                json.put("device_maker", Build.MANUFACTURER);
                json.put("device_model", Build.MODEL);

                TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (manager != null) {
                    String network = manager.getNetworkOperator();

                    String mcc = "";
                    String mnc = "";
                    // Splits the operator code after its third character, e.g. "12345" gives mcc
                    // "123" and mnc "45"; a code of three or fewer characters leaves both empty.
                    if (network != null && network.length() > 3) {
                        mcc = network.substring(0, 3);
                        mnc = network.substring(3);
                    }

                    json.put("carrier_mnc", mnc);
                    json.put("carrier_mcc", mcc);

                    JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST,
                            SherpaNetworkManager.getInstance(SherpaApplication.getAppContext())
                                    .getRequestUrl("/m/device/profile/update/"), json,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    SharedPrefHelper.setDeviceUpdateFlag(MileageFragment.this.context, true);
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });

                    // Queued only when online. An offline attempt is dropped, and since the flag
                    // stays unset the next onCreate tries again.
                    if (SherpaNetworkManager.getInstance(context).isOnline()) {
                        SherpaNetworkManager.getInstance(context).addToRequestQueue(req);
                    }
                }

            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads membership and ticker data. It sets the header banner, the red or green header icon,
     * the expired panel and the stored premium, expired and remaining-trip values, and it runs on
     * every onResume and every tracking broadcast.
     */
    private void fetchPremiumMessage() {
        JSONObject json = getAuthCredentials();
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, SherpaNetworkManager.getInstance(SherpaApplication.getAppContext()).getRequestUrl(
                "/m/user/membership/"), json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!MileageFragment.this.isAdded()) {
                    return;
                }

                //membership from server
                JSONObject membership = response.optJSONObject("membership");
                int dayDiff = 0;
                if (membership != null) {
                    boolean is_premium = membership.optBoolean("is_premium", false);
                    // The premium flag is stored first because the expiry check below reads it
                    // back from preferences.
                    SharedPrefHelper.setClientPremium(context, is_premium);

                    String trial_expiration_date = membership.optString("trial_expiration_date");
                    //set trial expiration data, then update userInfo dialog expire time
                    prefs.setMembershipExpirationDate(trial_expiration_date);

                    boolean trialExpired = false;
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date now = new Date();
                    try {
                        // If the date does not parse, the failure is reported to Crashlytics and
                        // now keeps the current time, so the comparison runs against the present
                        // moment.
                        now = sdf.parse(trial_expiration_date);
                    } catch (ParseException e) {
                        Crashlytics.setString("Expiration date", trial_expiration_date);
                        Crashlytics.logException(e);
                    }

                    // Today at 23:59 is the reference that the expiration date is measured
                    // against.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.HOUR_OF_DAY, 23);
                    calendar.set(Calendar.MINUTE, 59);
                    Date dayOfTrialExpiration = calendar.getTime();

                    dayDiff = Utils.getDayDifference(dayOfTrialExpiration, now);
                    // The trial counts as expired only when the difference is negative and the
                    // stored premium flag is false, so a premium user is never marked expired
                    // here.
                    if ((dayDiff < 0 && !SharedPrefHelper.getClientPremium(context))) {
                        trialExpired = true;
                    }

                    updateExpired(trialExpired);
                    SharedPrefHelper.setClientExpired(context, trialExpired);

                    updateMembership(dayDiff);

                    Amplitude.getInstance().setUserProperties(membership);
                }

                // The banner follows three cases in order. Tracking off gives a red icon and the
                // off message. Tracking on without SDK setup gives a red icon and a tappable
                // failure message that restarts tracking. Otherwise the icon turns green and a
                // premium countdown, a server ticker or the plain on message is used.
                boolean isTracking = SharedPrefHelper.getGallevoEnabled(context);
                if (!isTracking) {
                    premiumLinkImage.setVisibility(View.GONE);
                    premiumHelpLink.setVisibility(View.GONE);
                    premiumLayout.setBackgroundColor(ContextCompat.getColor(context,
                            R.color.premium_color));
                    premiumMessageText.setText(R.string.premium_mileage_tracking_off);
                    premiumMessageText.setTextColor(Color.WHITE);
                    //set icon
                    if (getContext() != null ) {
                        headerTime.setColorFilter(getContext().getResources().getColor(R.color.red));
                    }

                } else if (!Gallevo.isSDKSetup(context)) {
                    premiumLinkImage.setVisibility(View.GONE);
                    premiumLayout.setBackgroundColor(ContextCompat.getColor(context,
                            R.color.premium_color));
                    premiumMessageText.setText(R.string.premium_mileage_tracking_failure);
                    premiumMessageText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MyGallevoManager.startGallevoTracking(context, true);
                        }
                    });
                    premiumMessageText.setTextColor(Color.WHITE);
                    //set icon
                    if (getContext() != null ) {
                        headerTime.setColorFilter(getContext().getResources().getColor(R.color.red));
                    }
                } else {
                    boolean show_premium = response.optBoolean("show_premium", false);
                    JSONObject ticker = response.optJSONObject("ticker");
                    boolean hasTicker = ticker != null;

                    //set icon
                    if (getContext() != null ) {
                        headerTime.setColorFilter(getContext().getResources().getColor(R.color.green));
                    }

                    if (show_premium) {
                        long used_quota = response.optLong("used_quota", 0);
                        long default_quota = response.optLong("default_quota", 0);

                        // Remaining trips never go below zero, e.g. a quota of 50 with 62 used
                        // stores 0, and with 12 used stores 38.
                        int remainingTrips = (int) Math.max((default_quota - used_quota), 0);
                        SharedPrefHelper.setRemainingTrips(context, remainingTrips);

                        premiumLinkImage.setVisibility(View.GONE);
                        premiumHelpLink.setVisibility(View.VISIBLE);
                        premiumLayout.setBackgroundColor(ContextCompat.getColor(context,
                                R.color.premium_color));
                        String remainingString = Utils.getRemainingDaysString(context, dayDiff);
                        premiumMessageText.setText(remainingString);
                        premiumMessageText.setTextColor(Color.WHITE);
                        premiumHelpLink.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                FlurryAgent.logEvent("E_VIEW_PREMIUM_DIALOG");
                                tracker.send(new HitBuilders.EventBuilder().setLabel(getString(R.string.event_view_premium_dialog)).build());
                                buyPremiumDialog();
                            }
                        });
                    } else if (hasTicker) {
                        final String title = ticker.optString("title", null);
                        final String message = ticker.optString("message", null);
                        final String url = ticker.optString("url", null);

                        // A ticker of type 0 opens its URL through a chooser on tap, and a null
                        // URL makes the tap do nothing; any other type shows the message in a
                        // dialog.
                        long type = ticker.optLong("type", 0);
                        if (type == 0) {
                            premiumLinkImage.setImageResource(R.drawable.ic_link_white_24dp);
                            premiumMessageText.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    if (url == null) {
                                        return;
                                    }
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    startActivity(Intent.createChooser(intent, "Choose"));

                                    FlurryAgent.logEvent("E_VIEW_TICKER_URL");
                                    tracker.send(new HitBuilders.EventBuilder().setLabel(getString(R.string.event_view_ticker_url)).build());

                                }
                            });
                        } else {
                            premiumLinkImage.setImageResource(R.drawable.ic_message_white_24dp);

                            // The dialog listener is attached only while an activity exists,
                            // because the AlertDialog builder needs one.
                            if (getActivity() != null) {
                                premiumMessageText.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                        builder.setMessage(message)
                                                .setCancelable(false)
                                                .setPositiveButton(context.getString(R.string.premium_dialog_okay), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.cancel();
                                                    }
                                                });
                                        AlertDialog alert = builder.create();
                                        alert.show();

                                        FlurryAgent.logEvent("E_VIEW_TICKER_POPUP");
                                        tracker.send(new HitBuilders.EventBuilder().setLabel(getString(R.string.event_view_ticker_message)).build());

                                    }
                                });
                            }

                        }

                        premiumLinkImage.setColorFilter(Color.parseColor("#ff2384f9"));
                        premiumLinkImage.setVisibility(View.VISIBLE);
                        premiumHelpLink.setVisibility(View.GONE);

                        premiumLayout.setBackgroundColor(ContextCompat.getColor(context,
                                R.color.premium_color));
                        premiumMessageText.setText(title);
                        premiumMessageText.setTextColor(Color.parseColor("#ff2384f9"));
                    } else {
                        premiumLinkImage.setVisibility(View.GONE);
                        premiumHelpLink.setVisibility(View.GONE);
                        premiumLayout.setBackgroundColor(ContextCompat.getColor(context,
                                R.color.premium_color));
                        premiumMessageText.setText(R.string.premium_mileage_tracking_on);
                        premiumMessageText.setTextColor(Color.WHITE);

                    }

                    // In the tracking-on branch the banner layout ends hidden once its contents
                    // are set.
                    premiumLayout.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


            }
        });
        // Queued only when the network manager reports the device online; the error listener is
        // empty, so a failed request leaves the banner as it was.
        if (SherpaNetworkManager.getInstance(getActivity().getApplicationContext()).isOnline()) {
            SherpaNetworkManager.getInstance(getActivity().getApplicationContext()).addToRequestQueue(req);
        }
    }

    private void buyPremiumDialog() {
        startActivity(new Intent(context, InAppPremiumActivity.class));
    }

    /**
     * Asks the server to e-mail membership details, and confirms with a toast and an analytics
     * event if the fragment is still attached when the answer arrives.
     */
    private void sendEmailMembership() {
        JSONObject json = getAuthCredentials();
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, SherpaNetworkManager.getInstance(getActivity().getApplicationContext()).getRequestUrl(
                "/m/user/membership/email/"), json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!MileageFragment.this.isAdded()) {
                    return;
                }
                Toast.makeText(getActivity(), R.string.premium_email_sent, Toast.LENGTH_LONG).show();
                FlurryAgent.logEvent("E_EMAIL_PREMIUM_INFO");
                tracker.send(new HitBuilders.EventBuilder().setLabel(getString(R.string.event_email_premium_info)).build());

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        if (SherpaNetworkManager.getInstance(getActivity().getApplicationContext()).isOnline()) {
            SherpaNetworkManager.getInstance(getActivity().getApplicationContext()).addToRequestQueue(req);
        }
    }

    /**
     * Captures the card, trims 10 px from each edge, saves it as a full-quality JPEG named by the
     * current millisecond time in a "CalleTo" folder on external storage, asks the media scanner
     * to index it, and offers it through a share chooser using the "<package>.provider"
     * FileProvider authority.
     */
    private void shareTripCard(View cardView) {
        FlurryAgent.logEvent("E_TRIP_SHARE");
        tracker.send(new HitBuilders.EventBuilder().setLabel(getString(R.string.event_share_trip)).build());

        cardView.setDrawingCacheEnabled(true);

        int cropSize = 10;
        // getDrawingCache needs the cache switch just above. A 400×300 card becomes a 380×280
        // bitmap starting at (10,10), and a card of 20 px or less in either dimension makes
        // createBitmap throw.
        Bitmap croppedCardBitmap = Bitmap.createBitmap(cardView.getDrawingCache(), cropSize, cropSize, cardView.getWidth() - cropSize * 2, cardView.getHeight() - cropSize * 2);

        File dir = new File(Environment.getExternalStorageDirectory(), "CalleTo");
        dir.mkdir();

        Date now = new Date();
        String filename = now.getTime() + ".jpg";
        File croppedImage = new File(dir, filename);

        try {
            FileOutputStream out = new FileOutputStream(croppedImage);
            croppedCardBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            scanPhoto(croppedImage.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Builds the same path that was written above so that the FileProvider can map it to a
        // content URI.
        String path = Environment.getExternalStorageDirectory() + "/" + "CalleTo" + "/" + filename;
        Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", new File(path));
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(share, "Share Trip"));
    }

    /**
     * Keeps the connection in msc so that its callbacks can reach it: connect leads to
     * onMediaScannerConnected, which starts the scan, and the completion callback disconnects.
     */
    public void scanPhoto(final String imageFileName) {
        msc = new MediaScannerConnection(context, new MediaScannerConnection.MediaScannerConnectionClient() {
            public void onMediaScannerConnected() {
                msc.scanFile(imageFileName, null);
            }

            public void onScanCompleted(String path, Uri uri) {
                msc.disconnect();
            }
        });
        msc.connect();
    }

    /**
     * Unless SherpaApplication.isReadSpecial is set, fetch data is requested with the stored user,
     * region and coordinates; FetchModel hands the text to parseData, which posts it as a sticky
     * FetchEvent.
     */
    public void onResume() {
        super.onResume();
        /**
         *  Add for new fetch interface
         */
        if (!SherpaApplication.isReadSpecial) {
            //读取服务器Fetch
            FetchModel.instance().getFetchData(getActivity(),
                    prefs.getUserId(),
                    prefs.getApiKey(),
                    prefs.getLastCity(),
                    prefs.getLastRegion(),
                    SherpaApplication.latitude.doubleValue(), SherpaApplication.longitude.doubleValue(), MileageFragment.this);
        }

        // The status line is reset from the stored flag, and hideTracking is cleared so a drive in
        // progress can show its panel again after resuming.
        boolean isTracking = SharedPrefHelper.getGallevoEnabled(context);

        updateIsMileageTrackingRunning(isTracking);
        hideTracking = false;
        updateCardTripView();

        // Registered on every resume and removed in onPause, so the receiver only acts while the
        // fragment is in the foreground.
        IntentFilter mIntentFilter = new IntentFilter("gallevo_success");
        mIntentFilter.addAction("gallevo_failure");
        localBroadcastReceiver = new LocalBroadcastReceiver();
        LocalBroadcastManager.getInstance(context).registerReceiver(localBroadcastReceiver, mIntentFilter);

        // Reloads when the last response is more than 300,000 ms old, e.g. returning after six
        // minutes starts the deck again from the first trip.
        long FIVE_MINUTES_IN_MILLISECONDS = 1000 * 60 * 5;
        if (new Date().getTime() - lastRefresh.getTime() > FIVE_MINUTES_IN_MILLISECONDS) {
            refresh();
        }

        // With location on, a showing location warning is removed, and on Lollipop and later the
        // battery warning follows saver mode and whether its prompt was dismissed. With location
        // off, the location warning appears only when tracking is on and its prompt was never
        // dismissed.
        if (Utils.isLocationEnabled(context)) {
            if (locationServicesLayout != null) {
                if (locationServicesLayout.getVisibility() == View.VISIBLE) {
                    hideLocationDisabled();
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (Utils.isBatterySaverModeOn(context)) {
                    if (!SharedPrefHelper.getBatteryPromptViewed(context)) {
                        showBatteryDisabled();
                    } else {
                        if (powerSaveModeLayout != null) {
                            if (powerSaveModeLayout.getVisibility() == View.VISIBLE) {
                                hideBatteryDisabled();
                            }
                        }
                    }
                } else {
                    if (powerSaveModeLayout != null) {
                        if (powerSaveModeLayout.getVisibility() == View.VISIBLE) {
                            hideBatteryDisabled();
                        }
                    }
                }
            }

        } else {
            if (isTracking) {
                if (!SharedPrefHelper.getLocationPromptViewed(context)) {
                    showLocationDisabled();
                }
            }
        }

        // This step can only raise the expired panel; fetchPremiumMessage below can lower it
        // again.
        boolean isExpired = SharedPrefHelper.getClientExpired(context);
        if (isExpired) {
            updateExpired(true);
        }

        fetchPremiumMessage();

        // Totals are fetched again when the summary setting differs from MainActivity's copy,
        // because getAuthCredentials adds "year" based on that setting.
        if (MainActivity.isCurrentSummary != SharedPrefHelper.getSummarySetting(context)) {
            fetchUserTripSummary();
        }

        // A unit change flagged by MainActivity forces a full reload; the flag is cleared first so
        // this happens once.
        if (MainActivity.isChangeMeasure) {
            Log.d("TAG", "fetch new trip");
            MainActivity.isChangeMeasure = false;
            refresh();
        }

        // The label follows the metric preference, and cards drawn after this read inMiles to
        // choose their distance field.
        inMiles = !SharedPrefHelper.isUsingMetric(context);
        if (inMiles) {
            numWorkMilesLabel.setText("MILES");
        } else {
            numWorkMilesLabel.setText("KM");
        }
        if (personalTagView != null) {
            personalTagView.setVisibility(View.GONE);
        }
        if (workTagView != null) {
            workTagView.setVisibility(View.GONE);
        }

    }

    /**
     * Removes the receiver registered in onResume before the base call; this pairing depends on
     * onResume having run first.
     */
    @Override
    public void onPause() {

        LocalBroadcastManager.getInstance(context).unregisterReceiver(localBroadcastReceiver);
        super.onPause();
    }

    private void showCardStack() {
        cardStackLeft.setVisibility(View.VISIBLE);
        cardStackRight.setVisibility(View.VISIBLE);
        nextCardStackLeft.setVisibility(View.VISIBLE);
        nextCardStackRight.setVisibility(View.VISIBLE);
    }

    private void hideCardStack() {
        cardStackLeft.setVisibility(View.GONE);
        cardStackRight.setVisibility(View.GONE);
        nextCardStackLeft.setVisibility(View.GONE);
        nextCardStackRight.setVisibility(View.GONE);
    }

    /**
     * Starts a new deck. The index and array are reset before fetching because the trip response
     * appends to the array.
     */
    private void refresh() {
        currentTrip = 0;

        pastTripLink.setVisibility(View.INVISIBLE);

        tripsSinceLastRefresh = new JSONArray();
        fetchNewTrips();
        fetchUserTripSummary();
    }

    /**
     * Rounds to whole hours, e.g. 2.2505 becomes "2h".
     */
    private String tripHoursString() {
        long roundedHours = Math.round(tripHours);
        return String.valueOf(roundedHours) + "h";
    }

    /**
     * Totals are kept in miles and divided by KM_PER_MILE in metric mode, e.g. 100.0 miles shows
     * as "161".
     */
    private String workMilesString() {
        long roundedMiles = Math.round(workMiles);
        if (!inMiles) {
            roundedMiles = Math.round(workMiles / KM_PER_MILE);
        }
        return String.valueOf(roundedMiles);
    }

    /**
     * Rounds to whole dollars, e.g. 123.6 shows as "$124".
     */
    private String deductionString() {
        long roundedDeduction = Math.round(deduction);
        return String.format("$%d", roundedDeduction);
    }

    /**
     * When all three totals are zero only the since text changes, so the number views keep
     * whatever they showed before.
     */
    private void setUserSummaryView() {
        if (tripHours == 0 && workMiles == 0 && deduction == 0) {
            summaryButton.setClickable(true);
            sinceTextView.setText(since);
        } else {
            summaryButton.setClickable(true);
            tripHoursTextView.setText(tripHoursString());
            workMilesTextView.setText(workMilesString());
            deductionTextView.setText(deductionString());
            sinceTextView.setText(since);
        }
    }

    /**
     * Fills one inflated card from a display-ready trip: memo dialog, date and time, duration,
     * distance, deduction, route map, delete and share. Date and time go to the shared header
     * views, so the card filled last sets the header.
     */
    private void setTripCard(final View parent, final JSONObject trip) {

        if (getActivity() == null) {
            return;
        }
        try {
            final AppCompatImageView memoButton = (AppCompatImageView) parent.findViewById(R.id.memoButton);

            if (trip.optString("memo").length() > 0) {
                memoButton.setImageDrawable(AppCompatDrawableManager.get().getDrawable(getActivity(), R.drawable.ic_trip_edit));
            } else {
                memoButton.setImageDrawable(AppCompatDrawableManager.get().getDrawable(getActivity(), R.drawable.ic_trip_edit));
            }
            // The memo dialog changes only the local trip object; the text reaches the server with
            // the next updateTrip, sent when the card is categorized.
            memoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Memo");

                    LinearLayout popupView = (LinearLayout) View.inflate(getActivity(), R.layout.memo_alert_dialog, null);

                    final EditText input = (EditText) popupView.findViewById(R.id.memoInput);
                    input.setText(trip.optString("memo"));
                    input.setSelection(input.getText().length());

                    builder.setView(popupView);

                    builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            try {
                                trip.put("memo", input.getText().toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            dialog.dismiss();
                            if (trip.optString("memo").length() > 0) {
                                memoButton.setImageDrawable(AppCompatDrawableManager.get().getDrawable(getActivity(), R.drawable.ic_trip_edit));
                            } else {
                                memoButton.setImageDrawable(AppCompatDrawableManager.get().getDrawable(getActivity(), R.drawable.ic_trip_edit));
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            dialog.dismiss();
                        }
                    });

                    final AlertDialog dialog = builder.create();
                    // The soft keyboard opens with the dialog so the memo can be typed at once.
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    dialog.show();
                }
            });

            // The header reads weekday, month name and day, and the year is appended only for a
            // trip from another calendar year.
            String tripDate = String.format("%s, %s %s", trip.get("dayOfWeek"), trip.get("month"), trip.get("dayOfMonth"));
            if (!isCurrentYear((String) trip.get("year"))) {
                tripDate = String.format("%s, %s %s %s", trip.get("dayOfWeek"), trip.get("month"), trip.get("dayOfMonth"), trip.get("year"));
            }

            if (tripStartTextView != null) {
                tripStartTextView.setText(tripDate);
            }

            String tripTimeRange = String.format("%s:%s%s - %s:%s%s", trip.get("startTimeHours"), trip.get("startTimeMinutes"), trip.get("startAmPm"),
                    trip.get("endTimeHours"), trip.get("endTimeMinutes"), trip.get("endAmPm"))
                    .toUpperCase();

            if (tripTimeRangeTextView != null) {
                tripTimeRangeTextView.setText(tripTimeRange);
            }
            TextView tripDuration = (TextView) parent.findViewById(R.id.tripDuration);
            int durationHours = trip.getInt("durationHours");
            int durationMinutes = trip.getInt("durationMinutes");
            // Minutes are zero-padded, e.g. 2 h 5 min shows "2h 05m" and 45 min shows "45m".
            if (durationHours > 0) {
                tripDuration.setText(durationHours + "h " + String.format("%02d", durationMinutes) + "m");
            } else {
                tripDuration.setText(String.format("%02d", durationMinutes) + "m");
            }

            TextView tripMilesLabel = (TextView) parent.findViewById(R.id.tripMilesLabel);
            TextView tripMiles = (TextView) parent.findViewById(R.id.tripMiles);

            // Miles mode prints the stored whole-mile "mileage" and metric mode prints the stored
            // "km"; both were rounded separately in fetchNewTrips.
            if (inMiles) {
                tripMilesLabel.setText(getString(R.string.work_miles));
                tripMiles.setText(String.format("%s", trip.get("mileage")));
            } else {
                tripMilesLabel.setText("KM");
                tripMiles.setText(String.format("%d", trip.getInt("km")));
            }
            TextView tripDeduction = (TextView) parent.findViewById(R.id.tripDeduction);
            // The deduction always shows two decimals, e.g. 5.75 shows "$5.75".
            tripDeduction.setText("$" + String.format("%.2f", trip.getDouble("deduction")));
            final String path = trip.getString("path");
            final MapView mapView = (MapView) parent.findViewById(R.id.tripMap);
            // A MapView hosted outside the fragment's own lifecycle calls must get onCreate before
            // getMapAsync; null means there is no saved state.
            mapView.onCreate(null);
            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap map) {
                    // The map can become ready after the fragment has been detached, and then
                    // nothing is drawn.
                    if (!MileageFragment.this.isAdded()) {
                        return;
                    }
                    if (map != null) {
                        mapView.setClickable(false);
                        UiSettings mapSettings;
                        mapSettings = map.getUiSettings();
                        mapSettings.setMapToolbarEnabled(false);

                        map.setMapStyle(MapStyleOptions.loadRawResourceStyle(
                                mapView.getContext(), R.raw.google_map_style_card));

                        // The path always holds at least two points because fetchNewTrips added
                        // the start and end coordinates, so the first and last indexes are valid
                        // for the green and orange markers.
                        List<LatLng> list = PolyUtil.decode(path);

                        PolylineOptions polylineOptions = new PolylineOptions();
                        polylineOptions.color(ContextCompat.getColor(mapView.getContext(), R.color.blue));
                        polylineOptions.addAll(list);
                        map.addPolyline(polylineOptions);

                        map.addMarker(new MarkerOptions()
                                .position(list.get(0))
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_location_green)));
                        map.addMarker(new MarkerOptions()
                                .position(list.get(list.size() - 1))
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_location_orange)));

                        // Fits the camera to every route point with a 10 px margin.
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        for (int i = 0; i < list.size(); i++) {
                            builder.include(list.get(i));
                        }
                        int padding = 10; // offset from edges of the map in pixels

                        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), padding);
                        map.moveCamera(cu);
                    }
                }
            });

            // Marks the top card invalid and slides it down. After the animation the trip is
            // deleted on the server unless its id reads as 0 (missing or not numeric), and then
            // the deck advances.
            parent.findViewById(R.id.deleteTrip).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlurryAgent.logEvent("E_TRIP_CATEGORIZE_INVALID");
                    tracker.send(new HitBuilders.EventBuilder().setLabel(getString(R.string.event_categorize_trip_invalid)).build());
                    Amplitude.getInstance().logEvent("Delete_Trip");

                    try {
                        undoLast.setVisibility(View.VISIBLE);
                        undoLayout.setVisibility(View.GONE);
                        pastTripLink.setVisibility(View.INVISIBLE);
                        final JSONObject trip = tripsSinceLastRefresh.getJSONObject(currentTrip);
                        trip.put("trip_type", TRIP_TYPE_INVALID);
                        tripsSinceLastRefresh.put(currentTrip, trip);
                        final Animation slideDownOut = AnimationUtils.loadAnimation(context, R.anim.slide_down_out);
                        slideDownOut.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                int id = trip.optInt("id");
                                if (id != 0) {
                                    deleteTrip(id);
                                }
                                currentTrip++;
                                setTripCardsView(true);

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        if (currentTrip % 2 == 0) {
                            tripFrame.startAnimation(slideDownOut);
                        } else {
                            nextTripFrame.startAnimation(slideDownOut);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sharing passes through the storage permission check and captures the card's inner view
        // rather than its padded outer frame.
        parent.findViewById(R.id.shareTrip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkExternalPermission(parent.findViewById(R.id.cardNoPadding));

            }
        });
    }

    /**
     * Redraw without a slide-in direction, which rebuilds both frames.
     */
    private void setTripCardsView(boolean slide) {
        setTripCardsView(slide, TRIP_TYPE_NOTHING);
    }

    /**
     * Redraws the deck around currentTrip. After a swipe (slide true) only the frame that slid out
     * is emptied and loaded with the card after next, behind the new top card. Without a slide,
     * direction "0" rebuilds both frames, while a trip type, as passed by undo, rebuilds only the
     * returning card and slides it in from the side it left by.
     */
    private void setTripCardsView(boolean slide, String direction) {
        if (getActivity() == null) {
            return;
        }

        Log.d("setTripCardsView", "currentTrip = " + currentTrip);
        Log.d("setTripCardsView", "length = " + tripsSinceLastRefresh.length());

        if (currentTrip + 1 < tripsSinceLastRefresh.length()) {
            showCardStack();
        } else {
            hideCardStack();
        }
        // auto reload
        if (tripsSinceLastRefresh.length() > 0 && currentTrip == tripsSinceLastRefresh.length()) {
            // Reached once the last card is handled, e.g. with 3 trips currentTrip is 3 after the
            // third swipe; the deck resets and refetches, and autoReloadTrip becomes nonzero.
            autoReloadTrip++;
            autoReloadTrip();
            Log.d("TAG", "reload");
        }

        // Example with 3 trips after the first swipe, where currentTrip is 1: tripFrame is
        // emptied, nextTripFrame holding trip 1 comes to the front, and trip 2 is inflated into
        // tripFrame behind it.
        if (slide) {
            if (currentTrip % 2 == 0) {
                nextTripFrame.removeAllViews();
            } else {
                tripFrame.removeAllViews();
            }
        } else {
            if (direction.equals(TRIP_TYPE_NOTHING)) {
                tripFrame.removeAllViews();
                nextTripFrame.removeAllViews();
            } else {
                if (currentTrip % 2 == 0) {
                    tripFrame.removeAllViews();
                } else {
                    nextTripFrame.removeAllViews();
                }
            }
        }

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Cards not yet handled, e.g. 5 trips with currentTrip 2 shows "3"; at 0 the badge is
        // hidden.
        int unconfirmedTrips = tripsSinceLastRefresh.length() - currentTrip;

        if (mileageBadge != null) {
            if (unconfirmedTrips > 0) {
                mileageBadge.setVisibility(View.VISIBLE);
                mileageBadge.setText(String.valueOf(unconfirmedTrips));
            } else {
                mileageBadge.setVisibility(View.INVISIBLE);
            }
        }

        if (slide) {
            if (currentTrip % 2 == 0) {
                tripFrame.bringToFront();
                try {
                    if (currentTrip + 1 < tripsSinceLastRefresh.length()) {
                        View tripCard = inflater.inflate(R.layout.uncategorized_trip_card, nextTripFrame);
                        setTripCard(tripCard, tripsSinceLastRefresh.getJSONObject(currentTrip + 1));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                nextTripFrame.bringToFront();
                try {
                    if (currentTrip + 1 < tripsSinceLastRefresh.length()) {
                        View tripCard = inflater.inflate(R.layout.uncategorized_trip_card, tripFrame);
                        setTripCard(tripCard, tripsSinceLastRefresh.getJSONObject(currentTrip + 1));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (tripsSinceLastRefresh.length() > 0) {
                FrameLayout activeTripFrame;
                // When undo returns to the first card, the card comes back in tripFrame; at any
                // later index it comes back in nextTripFrame.
                if (currentTrip == 0) {
                    activeTripFrame = tripFrame;
                } else {
                    activeTripFrame = nextTripFrame;
                }
                if (direction.equals(TRIP_TYPE_BUSINESS)) {
                    final Animation slideLeftIn = AnimationUtils.loadAnimation(context, R.anim.slide_left_in);
                    activeTripFrame.startAnimation(slideLeftIn);
                } else if (direction.equals(TRIP_TYPE_PERSONAL)) {
                    final Animation slideRightIn = AnimationUtils.loadAnimation(context, R.anim.slide_right_in);
                    activeTripFrame.startAnimation(slideRightIn);
                } else if (direction.equals(TRIP_TYPE_INVALID)) {
                    final Animation slideUpIn = AnimationUtils.loadAnimation(context, R.anim.slide_up_in);
                    activeTripFrame.startAnimation(slideUpIn);
                }

                activeTripFrame.bringToFront();
                try {
                    if (direction.equals(TRIP_TYPE_BUSINESS) || direction.equals(TRIP_TYPE_PERSONAL) || direction.equals(TRIP_TYPE_INVALID)) {
                        activeTripFrame.removeAllViews();
                        View tripCard = inflater.inflate(R.layout.uncategorized_trip_card, activeTripFrame);
                        setTripCard(tripCard, tripsSinceLastRefresh.getJSONObject(currentTrip));
                    }
                    // The initial layout puts the current trip in tripFrame and, when one exists,
                    // the following trip in nextTripFrame.
                    if (direction.equals(TRIP_TYPE_NOTHING) && currentTrip < tripsSinceLastRefresh.length()) {
                        View tripCard = inflater.inflate(R.layout.uncategorized_trip_card, tripFrame);
                        setTripCard(tripCard, tripsSinceLastRefresh.getJSONObject(currentTrip));
                    }
                    if (currentTrip + 1 < tripsSinceLastRefresh.length() && direction.equals(TRIP_TYPE_NOTHING)) {
                        View tripCard = inflater.inflate(R.layout.uncategorized_trip_card, nextTripFrame);
                        setTripCard(tripCard, tripsSinceLastRefresh.getJSONObject(currentTrip + 1));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Every redraw also asks Gallevo for the drive state, so a drive in progress can replace
        // the deck through onComplete.
        if (SharedPrefHelper.getGallevoEnabled(context)) {
            Gallevo.getGallevoState(context, this);
        }
        // The location warning is applied again if it is showing and location is still off,
        // because the redraw may have made the card frames visible.
        if (!Utils.isLocationEnabled(context) && locationServicesLayout.getVisibility() == View.VISIBLE) {
            showLocationDisabled();
        }

    }

    private void toastNetworkError() {
        if (getActivity() != null) {
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.error_no_network_connection), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Requests the user's business totals and start date; the response also marks lastRefresh.
     */
    private void fetchUserTripSummary() {
        if (getActivity() == null) {
            return;
        }
        JSONObject json = getAuthCredentials();
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, SherpaNetworkManager.getInstance(getActivity().getApplicationContext()).getRequestUrl(
                "/m/user/trip/summary/"), json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!MileageFragment.this.isAdded()) {
                    return;
                }
                lastRefresh = new Date();
                try {

                    // The server start date is read with a single-digit day pattern in the
                    // America/Los_Angeles zone and printed as "MMM dd, yyyy" in the device zone.
                    // If it does not parse, none of the updates below happen.
                    SimpleDateFormat oldStartDateFormat = new SimpleDateFormat("yyyy'-'MM'-'d", Locale.US);
                    oldStartDateFormat.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));
                    Date startDate = oldStartDateFormat.parse(response.optString("start_date"));

                    SimpleDateFormat newStartDateFormat = new SimpleDateFormat("MMM dd',' yyyy", Locale.US);
                    newStartDateFormat.setTimeZone(TimeZone.getDefault());
                    since = newStartDateFormat.format(startDate);

                    // Server hours are multiplied by MINUTES_TO_HOURS, e.g. 600 gives 10.02;
                    // server mileage is in metres, e.g. 160,934 gives about 100.0 miles.
                    tripHours = response.optDouble("total_business_hours", 0) * MINUTES_TO_HOURS;
                    workMiles = response.optDouble("total_business_mileage", 0) * METERS_TO_MILES;
                    deduction = response.optDouble("total_tax_estimation", 0);

                    setUserSummaryView();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        if (SherpaNetworkManager.getInstance(getActivity().getApplicationContext()).isOnline()) {
            SherpaNetworkManager.getInstance(getActivity().getApplicationContext()).addToRequestQueue(req);
        }
    }

    /**
     * Requests uncategorized trips, turns them into display objects appended to
     * tripsSinceLastRefresh, and draws the deck.
     */
    private void fetchNewTrips() {
        if (getActivity() == null) {
            return;
        }
        JSONObject json = getAuthCredentials();
        JsonArrayRequest req = new JsonArrayRequest(Request.Method.POST, SherpaNetworkManager.getInstance(getActivity().getApplicationContext()).getRequestUrl(
                "/m/trips/"), null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if (!MileageFragment.this.isAdded()) {
                            return;
                        }
                        //when server response, we clear badge
                        if (SherpaApplication.appBadgeCount > 0) {
                            // A server answer clears the launcher badge and its count.
                            SherpaApplication.appBadgeCount = 0;
                            ShortcutBadger.removeCount(context);
                        }

                        // A rating prompt left from an earlier empty deck is hidden before this
                        // result decides again.
                        if (ratingLayout.getVisibility() == View.VISIBLE) {
                            ratingLayout.setVisibility(View.INVISIBLE);
                        }


                        if (response.length() == 0) {
                            noTrips.setVisibility(View.INVISIBLE);
                            noTripsYet.setVisibility(View.VISIBLE);
                            functionLayout.setVisibility(View.INVISIBLE);
                            timeLayout.setVisibility(View.INVISIBLE);
                            headerTime.setVisibility(View.INVISIBLE);
                            undoLayout.setVisibility(View.INVISIBLE);
                            undoLast.setVisibility(View.INVISIBLE);
                            tripStartTextView.setVisibility(View.VISIBLE);
                            tripStartTextView.setText(R.string.no_trip);
                            tripTimeRangeTextView.setVisibility(View.INVISIBLE);
                            nextTripFrame.setVisibility(View.INVISIBLE);
                            tripFrame.setVisibility(View.INVISIBLE);
                            // Only after an automatic reload can the rating layout appear: at once
                            // if no feedback time is stored, otherwise when more than 259,200,000
                            // ms have passed since it. Each showing stores the new time and
                            // evaluates the rules again.
                            if (autoReloadTrip > 0) {
                                long now = System.currentTimeMillis();
                                if (SharedPrefHelper.getFeedbackTime(context) > 0) {
                                    if (now > SharedPrefHelper.getFeedbackTime(context) + FEED_BACK_DISPLAY_DAYS * DAY_IN_MS) {
                                        SharedPrefHelper.setFeedbackTime(context, now);
                                        ratingLayout.getRuleEngine().evaluate();
                                        ratingLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        ratingLayout.setVisibility(View.GONE);
                                    }
                                } else {
                                    SharedPrefHelper.setFeedbackTime(context, now);
                                    ratingLayout.getRuleEngine().evaluate();
                                    ratingLayout.setVisibility(View.VISIBLE);
                                }

                            }

                        } else {
                            noTrips.setVisibility(View.VISIBLE);
                            noTripsYet.setVisibility(View.INVISIBLE);
                            pastTripLink.setVisibility(View.INVISIBLE);
                            functionLayout.setVisibility(View.VISIBLE);
                            timeLayout.setVisibility(View.VISIBLE);
                            headerTime.setVisibility(View.VISIBLE);
                            undoLayout.setVisibility(View.VISIBLE);
                            undoLast.setVisibility(View.GONE);
                            tripStartTextView.setVisibility(View.VISIBLE);
                            tripTimeRangeTextView.setVisibility(View.VISIBLE);
                            nextTripFrame.setVisibility(View.VISIBLE);
                            tripFrame.setVisibility(View.VISIBLE);
                        }
                        lastRefresh = new Date();
                        // Each raw trip is converted on its own, and one that throws is skipped,
                        // so the array can end up shorter than the response.
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject trip = new JSONObject(response.get(i)
                                        .toString());
                                JSONObject tripSinceRefresh = new JSONObject();

                                String startTime = trip.getString("start_time");
                                String endTime = trip.getString("end_time");
                                // Server timestamps are read as America/Los_Angeles local time,
                                // and each field is formatted in the device zone with US names,
                                // e.g. a 09:05 start and 10:20 end store "09", "05", "am" and
                                // "10", "20", "am".
                                SimpleDateFormat parser = new SimpleDateFormat(
                                        "yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                                parser.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));
                                Date startDate = parser.parse(startTime);
                                Date endDate = parser.parse(endTime);

                                SimpleDateFormat formatter = new SimpleDateFormat(
                                        "MMMM", Locale.US);
                                formatter.setTimeZone(TimeZone.getDefault());
                                tripSinceRefresh.put("month", formatter.format(startDate));

                                SimpleDateFormat yearFormatter = new SimpleDateFormat(
                                        "yyyy", Locale.US);
                                yearFormatter.setTimeZone(TimeZone.getDefault());
                                tripSinceRefresh.put("year", yearFormatter.format(startDate));

                                SimpleDateFormat weekdayFormatter = new SimpleDateFormat(
                                        "EEEE", Locale.US);
                                weekdayFormatter.setTimeZone(TimeZone.getDefault());
                                tripSinceRefresh.put("dayOfWeek", weekdayFormatter.format(startDate));

                                SimpleDateFormat dayFormatter = new SimpleDateFormat(
                                        "d", Locale.US);
                                dayFormatter.setTimeZone(TimeZone.getDefault());
                                tripSinceRefresh.put("dayOfMonth", dayFormatter.format(startDate));


                                SimpleDateFormat startHoursFormat = new SimpleDateFormat(
                                        "hh", Locale.US);
                                startHoursFormat.setTimeZone(TimeZone.getDefault());
                                String startTimeHours = startHoursFormat.format(startDate);
                                String endTimeHours = startHoursFormat.format(endDate);
                                tripSinceRefresh.put("startTimeHours", startTimeHours);
                                tripSinceRefresh.put("endTimeHours", endTimeHours);


                                SimpleDateFormat startMinutesFormat = new SimpleDateFormat(
                                        "mm", Locale.US);
                                startMinutesFormat.setTimeZone(TimeZone.getDefault());
                                String startTimeMinutes = startMinutesFormat.format(startDate);
                                String endTimeMinutes = startMinutesFormat.format(endDate);
                                tripSinceRefresh.put("startTimeMinutes", startTimeMinutes);
                                tripSinceRefresh.put("endTimeMinutes", endTimeMinutes);


                                SimpleDateFormat startAmPmFormat = new SimpleDateFormat(
                                        "a", Locale.US);
                                startAmPmFormat.setTimeZone(TimeZone.getDefault());
                                String startAmPm = startAmPmFormat.format(startDate).toLowerCase();
                                String endAmPm = startAmPmFormat.format(endDate).toLowerCase();
                                tripSinceRefresh.put("startAmPm", startAmPm);
                                tripSinceRefresh.put("endAmPm", endAmPm);

                                double startLat = trip.getDouble("start_latitude");
                                double startLong = trip.getDouble("start_longitude");
                                double endLat = trip.getDouble("end_latitude");
                                double endLong = trip.getDouble("end_longitude");
                                tripSinceRefresh.put("startLat", startLat);
                                tripSinceRefresh.put("startLong", startLong);
                                tripSinceRefresh.put("endLat", endLat);
                                tripSinceRefresh.put("endLong", endLong);

                                // The start and end coordinates are added at both ends of the
                                // decoded path before re-encoding, so even an empty path gives the
                                // card map a two-point line.
                                List<LatLng> polylinePoints = PolyUtil.decode(trip.get("path").toString());
                                polylinePoints.add(0, new LatLng(startLat, startLong));
                                polylinePoints.add(new LatLng(endLat, endLong));
                                tripSinceRefresh.put("path", PolyUtil.encode(polylinePoints));
                                // Distances are rounded separately, e.g. 16,093 m gives 10 miles
                                // and 16 km.
                                tripSinceRefresh.put("mileage", (int) Math.round(trip.getInt("mileage") * METERS_TO_MILES));
                                tripSinceRefresh.put("km", (int) Math.round(trip.getInt("mileage") * METERS_TO_MILES / KM_PER_MILE));

                                // Duration is in minutes, e.g. 135 gives durationHours 2 and
                                // durationMinutes 15.
                                double duration = trip.getDouble("duration");
                                tripSinceRefresh.put("durationHours", (int) (duration / 60));
                                tripSinceRefresh.put("durationMinutes", (int) (duration % 60));

                                tripSinceRefresh.put("deduction", trip.getDouble("tax_deduction"));

                                tripSinceRefresh.put("id", trip.get("id"));

                                // Every trip starts uncategorized; only this local field changes
                                // as cards are handled or undone.
                                tripSinceRefresh.put("trip_type", TRIP_TYPE_NOTHING);

                                // A JSON null or the literal text "null" is not kept as the tag;
                                // the fallback value is stored instead.
                                if (!trip.isNull("tag") && !trip.optString("tag").equals("null")) {
                                    tripSinceRefresh.put("tag", trip.optString("tag"));
                                } else {
                                    tripSinceRefresh.put("tag", trip.optString(""));
                                }

                                tripsSinceLastRefresh.put(tripSinceRefresh);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Cards are drawn only for a non-empty response, and the pull-to-refresh
                        // spinner stops either way.
                        if (response.length() > 0) {
                            setTripCardsView(false);
                            updateTitleTime(currentTrip);
                        }
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!MileageFragment.this.isAdded()) {
                    return;
                }
                swipeRefreshLayout.setRefreshing(false);

            }
        }) {
            // JsonArrayRequest takes only an array body; this endpoint takes the JSON object.
            @Override
            public byte[] getBody() {
                return json.toString().getBytes();
            }
        };
        // The spinner starts only when the request is queued; offline, a network-error toast
        // appears instead.
        if (SherpaNetworkManager.getInstance(getActivity().getApplicationContext()).isOnline()) {
            swipeRefreshLayout.setRefreshing(true);
            SherpaNetworkManager.getInstance(getActivity().getApplicationContext()).addToRequestQueue(req);
        } else {
            toastNetworkError();
        }
    }

    /**
     * Sends the type, tag and memo for one trip. The body carries only id and key and never the
     * "year" key, and the response and errors are ignored.
     */
    private void updateTrip(String tripType, String id, String tag, String memo) {
        if (getActivity() == null) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            json.put("apiKey", apiKey);
            json.put("type", tripType);
            json.put("tag", tag);
            json.put("memo", memo);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, SherpaNetworkManager.getInstance(getActivity().getApplicationContext()).getRequestUrl(
                "/m/trip/" + id + "/update/"), json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        if (SherpaNetworkManager.getInstance(getActivity().getApplicationContext()).isOnline()) {
            SherpaNetworkManager.getInstance(getActivity().getApplicationContext()).addToRequestQueue(req);
        } else {
            toastNetworkError();
        }
    }

    /**
     * Undo uses this to clear the trip's category on the server; the outcome is ignored.
     */
    private void resetTrip(String id) {
        if (getActivity() == null) {
            return;
        }
        JSONObject json = getAuthCredentials();
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, SherpaNetworkManager.getInstance(getActivity().getApplicationContext()).getRequestUrl(
                "/m/trip/" + id + "/reset/"), json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        if (SherpaNetworkManager.getInstance(getActivity().getApplicationContext()).isOnline()) {
            SherpaNetworkManager.getInstance(getActivity().getApplicationContext()).addToRequestQueue(req);
        } else {
            toastNetworkError();
        }
    }


    /**
     * Invalid cards are deleted on the server by numeric id; the outcome is ignored and an offline
     * attempt shows a toast.
     */
    private void deleteTrip(int id) {
        if (getActivity() == null) {
            return;
        }
        JSONObject json = getAuthCredentials();
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, SherpaNetworkManager.getInstance(getActivity().getApplicationContext()).getRequestUrl(
                "/m/trip/" + id + "/delete/"), json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        if (SherpaNetworkManager.getInstance(getActivity().getApplicationContext()).isOnline()) {
            SherpaNetworkManager.getInstance(getActivity().getApplicationContext()).addToRequestQueue(req);
        } else {
            toastNetworkError();
        }
    }

    /**
     * The server's "activated" flag only changes the status line; the stored tracking flag read
     * elsewhere is left as it is.
     */
    private void syncMileageTrackingConfiguration() {
        if (getActivity() == null) {
            return;
        }
        JSONObject json = getAuthCredentials();

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, SherpaNetworkManager.getInstance(getActivity().getApplicationContext()).getRequestUrl("/m/user/" + userId + "/status/"), json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (!MileageFragment.this.isAdded()) {
                            return;
                        }
                        JSONObject gallevo = response.optJSONObject("gallevo");
                        if (gallevo != null) {
                            boolean gallevoEnabled = gallevo.optBoolean("activated");
                            updateIsMileageTrackingRunning(gallevoEnabled);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        if (SherpaNetworkManager.getInstance(getActivity().getApplicationContext()).isOnline()) {
            SherpaNetworkManager.getInstance(getActivity().getApplicationContext()).addToRequestQueue(req);
        }
    }

    /**
     * Sends two independent requests with one shared body. Each stores a list only when its key is
     * present in the response, so a missing list keeps the stored one.
     */
    private void syncCategories() {
        if (getActivity() == null) {
            return;
        }
        JSONObject json = getAuthCredentials();

        JsonObjectRequest req1 = new JsonObjectRequest(Request.Method.POST, SherpaNetworkManager.getInstance(getActivity().getApplicationContext()).getRequestUrl(
                "/m/user/category/list/"), json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (!MileageFragment.this.isAdded()) {
                            return;
                        }
                        JSONArray personal = response.optJSONArray("personal");
                        if (personal != null) {
                            List<String> personalCategories = new ArrayList<>();
                            for (int i = 0; i < personal.length(); i++) {
                                String category = personal.optString(i);
                                if (category != null) {
                                    personalCategories.add(category);
                                }
                            }
                            SharedPrefHelper.setPersonalCategories(getActivity().getApplicationContext(), personalCategories);

                        }

                        JSONArray business = response.optJSONArray("business");
                        if (business != null) {
                            List<String> businessCategories = new ArrayList<>();
                            for (int i = 0; i < business.length(); i++) {
                                String category = business.optString(i);
                                if (category != null) {
                                    businessCategories.add(category);
                                }
                            }
                            SharedPrefHelper.setBusinessCategories(getActivity().getApplicationContext(), businessCategories);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        if (SherpaNetworkManager.getInstance(getActivity().getApplicationContext()).isOnline()) {
            SherpaNetworkManager.getInstance(getActivity().getApplicationContext()).addToRequestQueue(req1);
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, SherpaNetworkManager.getInstance(getActivity().getApplicationContext()).getRequestUrl("/m/user/expense/category/list/"), json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (!MileageFragment.this.isAdded()) {
                            return;
                        }
                        JSONArray expenseCategories = response.optJSONArray("expense_categories");
                        if (expenseCategories != null) {
                            List<String> expenseLocalCategories = new ArrayList<>();
                            for (int i = 0; i < expenseCategories.length(); i++) {
                                String category = expenseCategories.optString(i);
                                if (category != null) {
                                    expenseLocalCategories.add(category);
                                }
                            }
                            SharedPrefHelper.setExpenseCategories(getActivity().getApplicationContext(), expenseLocalCategories);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        if (SherpaNetworkManager.getInstance(getActivity().getApplicationContext()).isOnline()) {
            SherpaNetworkManager.getInstance(getActivity().getApplicationContext()).addToRequestQueue(req);
        }
    }

    /**
     * Handles both Gallevo broadcasts. A failure also shows a dialog, and both reload the banner
     * and the status line; getActivity is available because the receiver is registered only
     * between onResume and onPause.
     */
    private class LocalBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if ("gallevo_failure".equals(intent.getAction())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.premium_mileage_tracking_failure_dialog_title);
                builder.setMessage(R.string.premium_mileage_tracking_failure_dialog_content);
                final AlertDialog dialog = builder.create();
                dialog.show();
            }
            fetchPremiumMessage();
            boolean isTracking = SharedPrefHelper.getGallevoEnabled(context);
            updateIsMileageTrackingRunning(isTracking);
        }
    }

    /**
     * Three outcomes: running with the SDK set up gives the on text and a green dot, running
     * without setup gives the failure title and a red dot, and not running gives the off text and
     * a red dot.
     */
    public void updateIsMileageTrackingRunning(boolean running) {
        if (running) {
            if (Gallevo.isSDKSetup(context)) {
                if (isMileageTrackingRunning != null) {
                    isMileageTrackingRunning.setText(mileageTrackingOn);
                }
                if (isMileageTrackingRunningDot != null) {
                    isMileageTrackingRunningDot.setColorFilter(green);
                }
            } else {
                if (isMileageTrackingRunning != null) {
                    isMileageTrackingRunning.setText(R.string.premium_mileage_tracking_failure_dialog_title);
                }
                if (isMileageTrackingRunningDot != null) {
                    isMileageTrackingRunningDot.setColorFilter(red);
                }
            }
        } else {
            if (isMileageTrackingRunning != null) {
                isMileageTrackingRunning.setText(mileageTrackingOff);
            }
            if (isMileageTrackingRunningDot != null) {
                isMileageTrackingRunningDot.setColorFilter(red);
            }

        }
    }

    /**
     * The rating prompt needs every rule to hold: not rated, at least 20 app starts, use on at
     * least 3 days, fewer than 3 dismissals, last dismissal at least seven days back, and an empty
     * deck on screen.
     */
    private RuleEngine setupRuleEngine() {
        PreferenceValue.PreferenceProvider provider = new PreferenceValue.PreferenceProvider() {

            SharedPreferences prefs;

            @Override
            public SharedPreferences getPreferences() {
                // The preferences are looked up on the first call and cached in the anonymous
                // provider.
                if (prefs == null) {
                    prefs = DefaultRuleEngine.getPreferences(context);
                }

                return prefs;
            }
        };

        RuleSet rules = new RuleSet.Builder()
                .addRule(new SimpleRule<>(PreferenceValue.b(provider, "didRate"),
                        SimpleRule.Comparator.EQ, false))
                .addRule(new SimpleRule<>(PreferenceValue.i(provider, "appStarts"),
                        SimpleRule.Comparator.GT_EQ, 20))
                .addRule(new SimpleRule<>(PreferenceValue.i(provider, "daysUsedApp"),
                        SimpleRule.Comparator.GT_EQ, 3))
                .addRule(new SimpleRule<>(PreferenceValue.i(provider, "dismissCount"),
                        SimpleRule.Comparator.LT, 3))
                .addRule(new SimpleRule<>(PreferenceValue.s(provider, "lastDismissedAt"),
                        SimpleRule.Comparator.LT_EQ, new Value<String>() {
                    @Override
                    public String get() {
                        Calendar c = Calendar.getInstance();
                        // "rate later" means reminding a user after seven days
                        c.add(Calendar.DATE, -7);

                        // use a very easy ISO 8601 thing (which is lexicographically sortable)
                        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(c.getTime());
                    }
                }))
                .addRule(new Rule() {
                    public boolean evaluate() {
                        // True only when the no-trips view is showing and currentTrip is past the
                        // last card, e.g. with 0 trips and currentTrip 0, 1 > 0 holds.
                        if (noTripsYet.getVisibility() == View.VISIBLE && (currentTrip + 1) > tripsSinceLastRefresh.length()) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                }).build();

        // The whole rule set enters the engine as one rule, so it behaves as a single combined
        // condition.
        final ArrayList<Rule> list = new ArrayList<>();
        list.add(rules);

        return new RuleEngine(list);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both request codes come from startActivityForResult calls in this class; thanks are
        // shown and the action recorded for the rules whatever resultCode is.
        if (requestCode == DefaultOnUserActionListener.RATE_REQUEST) {
            Toast.makeText(getActivity(), R.string.thanks_rating, Toast.LENGTH_LONG).show();
            DefaultRuleEngine.trackRated(context);
        } else if (requestCode == DefaultOnUserActionListener.FEEDBACK_REQUEST) {
            Toast.makeText(getActivity(), R.string.thanks_feedback, Toast.LENGTH_LONG).show();
            DefaultRuleEngine.trackFeedback(context);
        }
    }

    private void sendEmailFeedback() {
        Intent i = new Intent(Intent.ACTION_SENDTO);
        // Address and subject are URI-encoded into a mailto URI so that ACTION_SENDTO reaches only
        // mail apps.
        Uri data = Uri.parse("mailto:" + Uri.encode(getString(R.string.email_address)) + "?subject=" + Uri.encode(getString(R.string.email_subject, "37.0")));
        i.setData(data);
        startActivityForResult(Intent.createChooser(i, getString(R.string.send_mail)), DefaultOnUserActionListener.FEEDBACK_REQUEST);
    }


    @Override
    public void onClick(View v) {
        // Dispatches clicks from the warning panels and the tracking panel, whose listeners were
        // set to this in onCreateView.
        int id = v.getId();
        switch (id) {
            case R.id.fixLocationWarning:
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                break;
            case R.id.hideLocationWarning:
                // Dismissing a warning stores that its prompt was seen, so onResume does not raise
                // it again.
                SharedPrefHelper.setLocationPromptViewed(context, true);
                hideLocationDisabled();
                break;
            case R.id.stopCurrentTrip:
                stopCurrentTrip();
                break;
            case R.id.labelPastTrips:
                labelPastTrips();
                break;
            case R.id.fixBatteryWarning:
                startActivity(new Intent("android.settings.BATTERY_SAVER_SETTINGS"));
                break;
            case R.id.hideBatteryWarning:
                SharedPrefHelper.setBatteryPromptViewed(context, true);
                hideBatteryDisabled();
                break;
        }
    }

    /**
     * On confirm, when the SDK is set up, detection is switched off and then on again with both
     * results ignored, and the tracking panel is then hidden; cancel changes nothing.
     */
    private void stopCurrentTrip() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.tracking_stop_dialog_title)
                .setMessage(R.string.tracking_stop_dialog_content)
                .setPositiveButton(R.string.tracking_stop_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (Gallevo.isSDKSetup(context)) {
                            Gallevo.setGallevoDriveDetectionMode(context, GallevoDriveDetectionMode.AUTO_OFF, new GallevoOperationCallback() {
                                @Override
                                public void onCompletion(GallevoOperationResult gallevoOperationResult) {

                                }
                            });
                            Gallevo.setGallevoDriveDetectionMode(context, GallevoDriveDetectionMode.AUTO_ON, new GallevoOperationCallback() {
                                @Override
                                public void onCompletion(GallevoOperationResult gallevoOperationResult) {

                                }
                            });
                        }
                        hideTracking = true;
                        hideDriveInProgress();
                    }
                })
                .setNegativeButton(R.string.tracking_stop_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Closes the tracking panel so the deck of past trips can be labelled, and keeps it closed
     * until the next onResume.
     */
    private void labelPastTrips() {
        hideTracking = true;
        hideDriveInProgress();
    }

    /**
     * Steps back one card. The previous trip is reset on the server; for a business trip the same
     * amounts are subtracted (e.g. 2.2505 h, 10 miles, $5.75). currentTrip then decreases and the
     * card slides back in from the side matching its type. At the first card optJSONObject(-1)
     * returns null and nothing happens.
     */
    private class UndoLastOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            FlurryAgent.logEvent("E_TRIP_UNDO");
            tracker.send(new HitBuilders.EventBuilder().setLabel(getString(R.string.event_categorize_trip_undo)).build());

            JSONObject trip = tripsSinceLastRefresh.optJSONObject(currentTrip - 1);

            if (trip != null) {
                resetTrip(trip.optString("id"));
                String tripType = trip.optString("trip_type");
                if (tripType.equals(TRIP_TYPE_BUSINESS)) {
                    double tripHours = trip.optDouble("durationHours", 0) + trip.optInt("durationMinutes", 0) * MINUTES_TO_HOURS;
                    double workMiles = trip.optDouble("mileage", 0);
                    double deduction = trip.optDouble("deduction", 0);

                    MileageFragment.this.tripHours -= tripHours;
                    MileageFragment.this.workMiles -= workMiles;
                    MileageFragment.this.deduction -= deduction;

                    setUserSummaryView();
                }

                currentTrip--;
                setTripCardsView(false, tripType);
                updateTitleTime(currentTrip);
                // Back at the first card there is nothing left to undo, so the undo control gives
                // way to its disabled twin.
                if (currentTrip == 0) {
                    undoLast.setVisibility(View.GONE);
                    undoLayout.setVisibility(View.VISIBLE);
                    pastTripLink.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Writes the header date and time for the trip at position, e.g. "09:05AM - 10:20AM". Past the
     * last card the header keeps its earlier text.
     */
    private void updateTitleTime(int position) {
        try {
            if (position < tripsSinceLastRefresh.length()) {
                JSONObject trip = tripsSinceLastRefresh.getJSONObject(position);

                String tripDate = String.format("%s, %s %s", trip.get("dayOfWeek"), trip.get("month"), trip.get("dayOfMonth"));
                if (!isCurrentYear((String) trip.get("year"))) {
                    tripDate = String.format("%s, %s %s %s", trip.get("dayOfWeek"), trip.get("month"), trip.get("dayOfMonth"), trip.get("year"));
                }
                if (tripStartTextView != null) {
                    tripStartTextView.setText(tripDate);
                }

                String tripTimeRange = String.format("%s:%s%s - %s:%s%s", trip.get("startTimeHours"), trip.get("startTimeMinutes"), trip.get("startAmPm"),
                        trip.get("endTimeHours"), trip.get("endTimeMinutes"), trip.get("endAmPm"))
                        .toUpperCase();
                if (tripTimeRangeTextView != null) {
                    tripTimeRangeTextView.setText(tripTimeRange);
                }
                Log.d("TAG", "time title =" + tripDate + " range = " + tripTimeRange);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * FetchModel calls this with the raw response; the list is parsed into FetchBean objects and
     * posted sticky, so onEventFetch receives it even if the view registers later.
     */
    @Override
    public Object parseData(String data, String url) {
        //****Response 需要是一个FetchBean的List的 json ****//
        List<FetchBean> fetchBeen = com.alibaba.fastjson.JSONArray.parseArray(data, FetchBean.class);
        EventBus.getDefault().postSticky(new AmayaEvent.FetchEvent(fetchBeen, true));
        return null;

    }

    /**
     * Passes true to MainActivity.updateMembership when dayDiff is under DAY_REMINDER; nothing
     * happens unless the host is MainActivity.
     */
    private void updateMembership(int dayDiff) {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            boolean isRemain = false;
            if (dayDiff < DAY_REMINDER) {
                isRemain = true;
            }
            ((MainActivity) getActivity()).updateMembership(isRemain);
        }
    }

    /**
     * Same flow as the personal button, with the chosen tag stored in the trip first. Here the
     * undo control switches on only when the slide-out ends.
     */
    private void handlePersonalCategory(String category) {
        FlurryAgent.logEvent("E_TRIP_CATEGORIZE_PERSONAL_WITH_TAG");
        tracker.send(new HitBuilders.EventBuilder().setLabel(getString(R.string.event_categorize_personal_trip_with_tag)).build());
        Amplitude.getInstance().logEvent("Categorize_Trip_With_Tag");
        Answers.getInstance().logCustom(new CustomEvent("Categorize_Trip_With_Tag"));

        try {
            tripsSinceLastRefresh.getJSONObject(currentTrip).put("tag", category);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            final JSONObject trip = tripsSinceLastRefresh.getJSONObject(currentTrip);
            trip.put("trip_type", TRIP_TYPE_PERSONAL);
            tripsSinceLastRefresh.put(currentTrip, trip);
            final Animation slideLeftOut = AnimationUtils.loadAnimation(context, R.anim.slide_left_out);
            slideLeftOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    undoLast.setVisibility(View.VISIBLE);
                    undoLayout.setVisibility(View.GONE);
                    pastTripLink.setVisibility(View.INVISIBLE);
                    updateTrip("1", trip.optString("id"), trip.optString("tag"), trip.optString("memo"));
                    currentTrip++;
                    setTripCardsView(true);
                    updateTitleTime(currentTrip);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            if (currentTrip % 2 == 0) {
                tripFrame.startAnimation(slideLeftOut);
            } else {
                nextTripFrame.startAnimation(slideLeftOut);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as the business button, with the chosen tag stored in the trip before its type is
     * set and the totals grow at the end of the slide.
     */
    private void handleWorkCategory(final String category) {
        FlurryAgent.logEvent("E_TRIP_CATEGORIZE_BUSINESS_WITH_TAG");
        tracker.send(new HitBuilders.EventBuilder().setLabel(getString(R.string.event_categorize_work_trip_with_tag)).build());
        Amplitude.getInstance().logEvent("Categorize_Trip_With_Tag");

        try {
            tripsSinceLastRefresh.getJSONObject(currentTrip).put("tag", category);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            undoLast.setVisibility(View.VISIBLE);
            undoLayout.setVisibility(View.GONE);
            pastTripLink.setVisibility(View.INVISIBLE);
            final JSONObject trip = tripsSinceLastRefresh.getJSONObject(currentTrip);
            trip.put("trip_type", TRIP_TYPE_BUSINESS);
            tripsSinceLastRefresh.put(currentTrip, trip);
            final Animation slideLeftOut = AnimationUtils.loadAnimation(context, R.anim.slide_right_out);
            slideLeftOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    try {
                        double tripHours = trip.getDouble("durationHours") + trip.getInt("durationMinutes") * MINUTES_TO_HOURS;
                        double workMiles = trip.getDouble("mileage");
                        double deduction = trip.getDouble("deduction");
                        MileageFragment.this.tripHours += tripHours;
                        MileageFragment.this.workMiles += workMiles;
                        MileageFragment.this.deduction += deduction;
                        setUserSummaryView();
                        updateTrip("2", trip.getString("id"), trip.optString("tag"), trip.optString("memo"));

                        currentTrip++;
                        setTripCardsView(true);
                        updateTitleTime(currentTrip);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            if (currentTrip % 2 == 0) {
                tripFrame.startAnimation(slideLeftOut);
            } else {
                nextTripFrame.startAnimation(slideLeftOut);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares with the device's calendar year. Empty text counts as not current, so the year is
     * then shown; fetchNewTrips always stores four "yyyy" digits.
     */
    private boolean isCurrentYear(String itemYear) {
        if (TextUtils.isEmpty(itemYear)) {
            return false;
        }

        Calendar calendar = Calendar.getInstance();
        int current_year = calendar.get(Calendar.YEAR);

        return current_year == Integer.parseInt(itemYear);
    }

    /**
     * Runs when the deck is exhausted. It hides the card header and controls, resets the index and
     * array, and fetches trips and totals again.
     */
    private void autoReloadTrip() {
        functionLayout.setVisibility(View.INVISIBLE);
        timeLayout.setVisibility(View.INVISIBLE);
        headerTime.setVisibility(View.INVISIBLE);
        undoLayout.setVisibility(View.INVISIBLE);
        undoLast.setVisibility(View.INVISIBLE);
        tripStartTextView.setVisibility(View.INVISIBLE);
        tripTimeRangeTextView.setVisibility(View.GONE);
        currentTrip = 0;
        pastTripLink.setVisibility(View.INVISIBLE);
        tripsSinceLastRefresh = new JSONArray();
        nextTripFrame.setVisibility(View.INVISIBLE);
        tripFrame.setVisibility(View.INVISIBLE);
        fetchNewTrips();
        fetchUserTripSummary();
    }

    /**
     * The card frames show only when trips exist and none of the location, battery or tracking
     * overlays is visible; with no trips the header shows the no_trip text.
     */
    private void updateCardTripView() {
        if (tripsSinceLastRefresh != null && tripsSinceLastRefresh.length() > 0) {
            functionLayout.setVisibility(View.VISIBLE);
            timeLayout.setVisibility(View.VISIBLE);
            headerTime.setVisibility(View.VISIBLE);
            tripTimeRangeTextView.setVisibility(View.VISIBLE);
            tripStartTextView.setVisibility(View.VISIBLE);
            if (locationServicesLayout.getVisibility() != View.VISIBLE && powerSaveModeLayout.getVisibility() != View.VISIBLE && currentlyTracking.getVisibility() != View.VISIBLE) {
                nextTripFrame.setVisibility(View.VISIBLE);
                tripFrame.setVisibility(View.VISIBLE);
            } else {
                nextTripFrame.setVisibility(View.INVISIBLE);
                tripFrame.setVisibility(View.INVISIBLE);
            }
        } else {
            functionLayout.setVisibility(View.INVISIBLE);
            timeLayout.setVisibility(View.INVISIBLE);
            headerTime.setVisibility(View.INVISIBLE);
            tripTimeRangeTextView.setVisibility(View.INVISIBLE);
            nextTripFrame.setVisibility(View.INVISIBLE);
            tripFrame.setVisibility(View.INVISIBLE);
            tripStartTextView.setVisibility(View.VISIBLE);
            tripStartTextView.setText(getString(R.string.no_trip));
        }
    }



    /**
     * Sharing goes ahead whether the storage permission is granted or denied. A rationale request
     * simply continues, so the system dialog still appears.
     */
    private void checkExternalPermission(final View tripCard) {
        if (getActivity() != null) {

            Dexter.withActivity(getActivity())
                    .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .withListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {
                            shareTripCard(tripCard);
                        }

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {
                            shareTripCard(tripCard);
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                            token.continuePermissionRequest();
                        }
                    }).check();
        }
    }
}
