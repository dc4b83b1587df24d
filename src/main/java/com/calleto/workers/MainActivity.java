/*
 * Main tabbed screen of the app. In onCreate it reads the stored user id and API key, fires a
 * batch of background requests (profile, referral, notification, status and update checks) and
 * walks the user through the permission prompts. It also builds five fragment tabs and starts
 * Fetchservice. A side drawer opens the settings screens or an email with the stored log entries.
 * Each onResume checks login, opens a pending ad and starts a loop that uploads cached trips one
 * at a time: checkTripExist, then handleSyncTrip, then saveTrip, then back to checkTripExist. The
 * static isSaving flag guards that loop, and public static flags share state with other screens.
 */
package com.calleto.workers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.AppCompatImageView;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.amplitude.api.Amplitude;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.calleto.workers.activity.Fetchservice;
import com.calleto.workers.activity.LocationPermissionActivity;
import com.calleto.workers.bean.FetchBean;
import com.calleto.workers.fragment.ProtoolFragment;
import com.calleto.workers.helpers.MyGallevoManager;
import com.calleto.workers.helpers.SharedPrefHelper;
import com.calleto.workers.helpers.SharedPrefsHelper;
import com.calleto.workers.helpers.SherpaFragmentActivity;
import com.calleto.workers.helpers.SherpaNetworkManager;
import com.calleto.workers.helpers.TripHelper;
import com.calleto.workers.models.FetchModel;
import com.calleto.workers.models.SherpaLog;
import com.calleto.workers.models.expenses.Expense;
import com.calleto.workers.models.network.IResponseCallback;
import com.calleto.workers.models.network.UberStatusResult;
import com.calleto.workers.models.network.WaitListStatusResult;
import com.calleto.workers.models.trip.TripCache;
import com.calleto.workers.network.Endpoints;
import com.calleto.workers.setting.ReportActivity;
import com.calleto.workers.setting.SummarySettingActivity;
import com.calleto.workers.setting.TutorialSettingActivity;
import com.calleto.workers.util.AmayaEvent;
import com.surveymonkey.surveymonkeyandroidsdk.utils.SMError;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.identity.Registration;
import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import jp.wasabeef.blurry.Blurry;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * prefs and endpoints are filled by the SherpaApplication component inside onCreate, so they are
 * null for any code that runs before that injection.
 */
public class MainActivity extends SherpaFragmentActivity {
    private static final String TAG = "MainActivity";

    public static int specialCount = 0;

    public static List<Expense> expenseData = new ArrayList<>();

    /**
     * Set from the summary setting each time the drawer opens, so it holds the value as it was
     * when the menu was shown.
     */
    public static boolean isCurrentSummary;
    /**
     * Cleared on every drawer open, so only changes made after that opening leave it true.
     */
    public static boolean isChangeMeasure;
    public static boolean isRating = false;

    /**
     * Static, so one flag covers every MainActivity instance in the process; checkTripExist,
     * handleSyncTrip and saveTrip all test it first, which keeps at most one trip upload in
     * flight.
     */
    private static boolean isSaving = false;
    static {
        // Runs once when the class loads, before any instance exists, so vector drawables
        // referenced from resources work for every tab icon created later.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    private RelativeLayout leftDrawer;
    private DrawerLayout dl;
    /**
     * Resolved in onCreate; setTabTextColor paints the selected tab title blue and every other
     * title grey.
     */
    @ColorInt
    private int blue;
    @ColorInt
    private int grey;
    /**
     * The application context, not the activity; it is used for prefs, requests and Blurry, while
     * dialogs and permission calls use MainActivity.this, which needs a window.
     */
    private Context context;
    private String apiKey;
    /**
     * Read once in onCreate and used by every request; a later change in stored prefs is not
     * picked up by this instance.
     */
    private Integer userId;

    private View mainLink;
    private RelativeLayout parent;
    private ImageView imgBlur;
    private LinearLayout fullScreenView;
    private ImageView fullScreenViewAlpha;
    private LinearLayout bottomLayout;

    private LinearLayout membershipLayout;

    private LinearLayout earnDot;
    /**
     * Public and static, so it outlives the activity; cleared in onCreate, recomputed on each
     * resume and cleared again when a survey completes.
     */
    public static boolean earnHighLight;

    private Integer gallevoRestartTries = 0;
    private Integer maxGallevoRestartTries = 10;

    private String currentTabTag = "mileage";

    private TextView specialBadge;
    private FragmentTabHost tabHost;
    private LinearLayout btnClose;

    private RelativeLayout configView;
    private RelativeLayout summaryView;
    private RelativeLayout reportView;
    private RelativeLayout troubleView;
    private RelativeLayout tutorialView;
    private RelativeLayout contactView;

    private int retryCount;

    @Inject
    SharedPrefsHelper prefs;

    @Inject @Named("base")
    Endpoints endpoints;

    /**
     * Collects the Rx status requests so onDestroy can cancel them together. In RxJava 1, anything
     * added after unsubscribe is unsubscribed at once, so a late callback cannot start new work.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Errors from the driver status request are swallowed, and the waiting list check below is
     * then never made.
     */
    private Action1<Throwable> onUberStatusFailure = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
            // Currently not implemented
        }
    };

    /**
     * The waiting list flag is written only on success; on failure the previously stored value
     * stays in prefs.
     */
    private Action1<WaitListStatusResult> onWaitingListStatusSuccess = new Action1<WaitListStatusResult>() {
        @Override
        public void call(WaitListStatusResult waitListStatusResult) {
            prefs.setWaitingList(waitListStatusResult.isOnWaitingList());
        }
    };

    private Action1<Throwable> onWaitingListStatusFailure = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
        }
    };

    /**
     * The two calls are chained: the waiting list request is sent only after the status request
     * succeeds. Both run on the io scheduler and deliver on the main thread, so the prefs writes
     * happen on the UI thread.
     */
    private Action1<UberStatusResult> onUberStatusSuccess = new Action1<UberStatusResult>() {
        @Override
        public void call(UberStatusResult driverStatusResult) {
            // Store uber status
            prefs.setUberSignedIn(driverStatusResult.isActivated());
            // Check if the user signing-up is on the waiting list
            subscriptions.add(endpoints.getWaitlistStatus(userId, apiKey, userId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(onWaitingListStatusSuccess, onWaitingListStatusFailure));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must run before prefs or endpoints are touched; getCompassState and the prefs reads
        // further down depend on it.
        SherpaApplication.getComponent().inject(this);

        // The flag is static and may still be true from an earlier instance, so it is reset for
        // the new screen.
        earnHighLight = false;

        context = this.getApplicationContext();
        // If either value is missing, all the requests below still go out with it, but onResume
        // detects the missing login and logs out.
        userId = SharedPrefHelper.getUserId(context);
        apiKey = SharedPrefHelper.getApiKey(context);

        blue = ContextCompat.getColor(this, R.color.blue);
        grey = ContextCompat.getColor(this, R.color.medium_grey);

        parent = (RelativeLayout) findViewById(R.id.parent);
        imgBlur = (ImageView) findViewById(R.id.img_blur);
        dl = (DrawerLayout) findViewById(R.id.drawer_layout);
        leftDrawer = (RelativeLayout) findViewById(R.id.leftDrawer);

        // The drawer is stretched to the full display width in pixels. For example, on a 1080 px
        // wide screen, layoutParams.width becomes 1080, so the open menu covers the whole screen.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) leftDrawer.getLayoutParams();
        layoutParams.width = dm.widthPixels;
        leftDrawer.setLayoutParams(layoutParams);
        btnClose = (LinearLayout) findViewById(R.id.function_layout);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCloseMenu();
            }
        });

        // Each menu row gets its own listener instance, but all of them route by view id inside
        // MenuOnClickListener.onClick.
        configView = (RelativeLayout) findViewById(R.id.config_layout);
        configView.setOnClickListener(new MenuOnClickListener());
        summaryView = (RelativeLayout) findViewById(R.id.summary_layout);
        summaryView.setOnClickListener(new MenuOnClickListener());
        reportView = (RelativeLayout) findViewById(R.id.report_layout);
        reportView.setOnClickListener(new MenuOnClickListener());
        troubleView = (RelativeLayout) findViewById(R.id.trouble_layout);
        troubleView.setOnClickListener(new MenuOnClickListener());
        tutorialView = (RelativeLayout) findViewById(R.id.tutorial_layout);
        tutorialView.setOnClickListener(new MenuOnClickListener());
        contactView = (RelativeLayout) findViewById(R.id.contact_layout);
        contactView.setOnClickListener(new MenuOnClickListener());

        // All these calls are asynchronous Volley or Rx requests, so their responses arrive later
        // on the main thread, after the tabs below are built.
        getUserProfileInfo();
        // On Q and later, activity recognition is asked for first with code 8001. The location
        // check and the mileage config fetch are then run from onRequestPermissionsResult instead
        // of here. Below Q both run at once.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACTIVITY_RECOGNITION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACTIVITY_RECOGNITION}, 8001);
            } else {
                checkLocationPermission();
                getMileageTrackingConfiguration();
            }
        } else {
            checkLocationPermission();
            getMileageTrackingConfiguration();
        }
        // Each helper sends only when SherpaNetworkManager reports online; offline, the request is
        // dropped and not retried during this activity's life.
        getReferralInfo();
        getNotificationConfig();
        getCompassState();
        checkForAppUpdate();
        checkProtoolConfig();
        // Once an advertising id has been stored, it is not fetched again on later launches.
        if(SharedPrefHelper.getAdvertisingID(context) == null) getAdvertisingId();
        // Token registration runs off the main thread; its result feeds
        // registerForPushNotifications.
        new GetGcmId().execute();

        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must come before any addTab call, because the tab host needs the fragment manager
        // and the content container.
        tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

        // Add background view
        fullScreenView = (LinearLayout) findViewById(R.id.background_view);
        // Both overlays start hidden; showFullBg and showFullBgAlpha toggle them against the
        // bottom bar.
        fullScreenView.setVisibility(View.GONE);
        fullScreenViewAlpha = (ImageView) findViewById(R.id.background_view_alpha);
        fullScreenViewAlpha.setVisibility(View.GONE);
        mainLink = findViewById(R.id.main_line);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);

        // Tabs are added in the order mileage, earn, protool, chat, settings, giving indices 0 to
        // 4. The badge and dot lookups below use indices 1 and 4, so changing this order changes
        // which tab they point at.
        tabHost.addTab(tabHost.newTabSpec("mileage").setIndicator(getTabIndicator(context, "Track", R.drawable.tab_indicator_mileage)),
                MileageFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("earn").setIndicator(getTabIndicator(context, "Earn", R.drawable.tab_indicator_earn)),
                EarnFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("protool").setIndicator(getTabIndicator(context, "Pro Tools", R.drawable.tab_indicator_protool)),
                ProtoolFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("chat").setIndicator(getTabIndicator(context, "Chat", R.drawable.tab_indicator_chat)),
                FeedFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("settings").setIndicator(getTabIndicator(context, "Settings", R.drawable.tab_indicator_settings)),
                SettingsFragment.class, null);

        // No tab has been selected by the user yet, so the first tab, index 0, gets the blue
        // title.
        setTabTextColor();

        tabHost.getTabWidget().setDividerDrawable(null);
        tabHost.getTabWidget().setEnabled(true);
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String s) {
                // The tag is published in SherpaApplication.main_tab_id, which isShowHighLight and
                // updateEarn read later.
                SherpaApplication.main_tab_id = s;
                // Opening the earn tab hides its dot. Opening settings marks membership as read,
                // which makes updateMembership hide the settings dot whatever argument it gets.
                if (s.equals("earn")) {
                    updateEarn(false);
                }
                if (s.equals("settings")) {
                    SherpaApplication.isReadMembership = true;
                    updateMembership(false);
                }
                setTabTextColor();
            }
        });

        TabWidget tabWidget = (TabWidget) findViewById(android.R.id.tabs);
        // The casts rely on the root of tab_layout being a RelativeLayout; the badge and dots are
        // looked up inside those inflated tab views.
        RelativeLayout earnTab = (RelativeLayout) tabWidget.getChildTabViewAt(1);
        specialBadge = (TextView) earnTab.findViewById(R.id.badge);
        membershipLayout = (LinearLayout) ((RelativeLayout) tabWidget.getChildTabViewAt(4)).findViewById(R.id.dot_symbol);
        earnDot = (LinearLayout) ((RelativeLayout) tabWidget.getChildTabViewAt(1)).findViewById(R.id.dot_symbol);

        // The launch event is stored through SherpaLog, and feedbackWithLogs later exports all
        // stored entries.
        SherpaLog.create(SherpaLog.EVENT_LAUNCH_APP);

        // Start the fetch service
        Intent sIntent = new Intent("com.calleto.works.FETCH_WORK");
        // The explicit class makes the action intent go to Fetchservice; onDestroy sends the
        // matching stop action.
        sIntent.setClass(this, Fetchservice.class);
        startService(sIntent);

        // Runs only when no last latitude has been saved yet, i.e. it still reads 0.
        if (prefs.getLastLatitude() == 0) {
            // updateListener runs first, and then the address is read. If
            // SherpaApplication.address is still null, no city, region or fetch request is stored
            // or sent.
            SherpaApplication.updateListener(SherpaApplication.getAppContext());
            if (SherpaApplication.address != null) {
                // The address admin area is saved as the last city and the locality as the last
                // region; the same pair is passed to getFetchData.
                prefs.setLastCity(SherpaApplication.address.getAdminArea());
                prefs.setLastRegion(SherpaApplication.address.getLocality());
                FetchModel.instance().getFetchData(this,
                        prefs.getUserId(), prefs.getApiKey(),
                        SherpaApplication.address.getAdminArea(), SherpaApplication.address.getLocality(),
                        SherpaApplication.address.getLatitude(), SherpaApplication.address.getLongitude(), new IResponseCallback() {
                            @Override
                            public Object parseData(String json, String source) {
                                // The response is parsed as a fastjson array of FetchBean. It is
                                // posted as a sticky event, so subscribers that register after
                                // this moment still receive the latest list.
                                List<FetchBean> result = JSONArray.parseArray(json, FetchBean.class);
                                EventBus.getDefault().postSticky(new AmayaEvent.FetchEvent(result, true));
                                // The caller gets null; the event post is the only effect.
                                return null;
                            }
                        });
            }
        }
    }

    /**
     * On M to P, it asks for phone state with code 8 and opens LocationPermissionActivity when
     * coarse or fine location is missing. On Q and later, missing background location also opens
     * it. Below M it does nothing.
     */
    private void checkLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // The phone state request is issued on every call, whether or not it is already
            // granted; its result reaches onRequestPermissionsResult with code 8.
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 8);
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(MainActivity.this, LocationPermissionActivity.class);
                startActivity(intent);
            }
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 8);
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)!= PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(MainActivity.this, LocationPermissionActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Starts the chained status and waiting list requests; the subscription is kept so onDestroy
     * can cancel it.
     */
    private void getCompassState() {
        subscriptions.add(endpoints.getUberStatus(userId, apiKey, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onUberStatusSuccess, onUberStatusFailure));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so getIntent in onResume sees the newest extras; onResume
        // also calls this to store the intent after the ad extra is removed.
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels pending Rx callbacks, so status results arriving after destroy are not
        // delivered.
        subscriptions.unsubscribe();

        Intent sIntent = new Intent("com.calleto.works.FETCH_OVER");
        sIntent.setClass(this, Fetchservice.class);
        // The stop intent is sent to Fetchservice only below API 26; on Oreo and later, no stop
        // action is sent from here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            startService(sIntent);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // This check comes first, because logout finishes the activity and nothing below should
        // run on a screen that is closing.
        if (!isLoggedIn()) {
            // Log out, which also finishes this activity
            logout();
            return;
        }

        // Enable the tabs
        tabHost.getTabWidget().setEnabled(true);

        // Check if the app was opened with an adId that we should show
        int adId = getIntent().getIntExtra("adId", 0);

        if (adId != 0) {
            Intent intent = new Intent(MainActivity.this, AdActivity.class);
            intent.putExtra("adId", adId);
            startActivity(intent);

            // Clear adId extra, because this activity can get resumed again
            Intent clearAdIntent = getIntent();
            clearAdIntent.removeExtra("adId");
            onNewIntent(clearAdIntent);
        }

        // A highlight needs a tab id other than earn and a resume that is not the first after
        // start. For example, main_tab_id "chat" with isStarted false gives true. On a fresh start
        // isStarted is true, so it stays false, and the next line resets isStarted so a later
        // resume can highlight.
        if (isShowHighLight() && !SherpaApplication.isStarted) {
            earnHighLight = true;
        } else {
            earnHighLight = false;
        }

        if (SherpaApplication.isStarted) SherpaApplication.isStarted = false;

        // Starts the delayed trip upload loop on every resume, unless an upload is already in
        // flight.
        checkTripExist();
    }

    /**
     * A blurred snapshot of the main layout is drawn into imgBlur before the drawer opens, so the
     * drawer shows a frozen blurred image of the screen behind it.
     */
    public void onOpenMenu() {
        if (dl != null) {
            isChangeMeasure = false;
            isCurrentSummary = SharedPrefHelper.getSummarySetting(context);
            if (parent != null && imgBlur != null) {
                Blurry.with(context).capture(parent).into(imgBlur);
            }
            dl.openDrawer(leftDrawer);
        }
    }

    public void onCloseMenu() {
        if (dl != null) {
            dl.closeDrawer(leftDrawer);
        }
    }

    /**
     * Builds a feedback email with every SherpaLog entry, newest first, separated by "\n\r\n\r".
     * The entries are written to CalleTo on external storage as logs<millis>.txt, for example
     * logs1500000000000.txt. It is only reached after WRITE_EXTERNAL_STORAGE is granted.
     */
    private void feedbackWithLogs() {
        // Retrieve our realm from our realm configuration
        Realm realm = SherpaApplication.getRealmConfig();

        RealmResults<SherpaLog> logs = realm.where(SherpaLog.class).findAll().sort("timestamp", Sort.DESCENDING);
        StringBuilder data = new StringBuilder();
        for (int i = 0; i < logs.size(); i++) {
            data.append(SherpaLog.getAsJsonString(logs.get(i))).append("\n\r\n\r");
        }

        File root = new File(Environment.getExternalStorageDirectory(), "CalleTo");
        // The return value of mkdir is ignored; it is false when the folder already exists, and
        // writing then goes ahead into that folder.
        root.mkdir();

        Date currentDate = new Date();
        String fileName = "logs" + currentDate.getTime() + ".txt";
        File sdFile = new File(root, fileName);
        FileOutputStream fileOutputStream = null;
        try {
            // Closing the writer also flushes and closes the underlying stream. If any step
            // throws, the error is only printed, and the email is still built with a Uri to the
            // possibly missing file.
            fileOutputStream = new FileOutputStream(sdFile);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
            outputStreamWriter.append(data.toString());
            outputStreamWriter.close();
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The path is rebuilt from the same root and file name, so it points at the file written
        // above.
        String filename = Environment.getExternalStorageDirectory() + "/CalleTo/" + fileName;
        // The authority is packageName + ".provider". It has to match the FileProvider declared
        // for this app, and the CalleTo path has to be covered by that provider's paths.
        Uri uri = FileProvider.getUriForFile(context,
                context.getApplicationContext().getPackageName() + ".provider", new File(filename));

        Intent i = new Intent(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{"hello@support.example"});
        i.putExtra(Intent.EXTRA_SUBJECT, "RouteLedger Android Feedback Version 37.0");
        // The log entries travel only as the attached file; the body holds just a prompt for the
        // user to describe the problem.
        i.putExtra(Intent.EXTRA_TEXT, new StringBuffer("Explain blow what isn't working about the mileage tracking...\n\r\n\r\n\rTracking Log >>>\n\r\n\r").toString());
        i.putExtra(Intent.EXTRA_STREAM, uri);
        // The chooser lets the user pick any app that handles this send intent with an email type.
        i.setType("vnd.android.cursor.dir/email");

        startActivity(Intent.createChooser(i, "Choose email app"));
    }

    /**
     * Does nothing until the overlay and bottom bar are bound. isLight picks a flat light grey
     * instead of the blue drawable, and the overlay and bottom bar are always shown one at a time.
     */
    public void showFullBg(boolean isShow, boolean isLight){
        if(fullScreenView != null && bottomLayout != null) {
            if(isLight){
                fullScreenView.setBackgroundColor(Color.parseColor("#E8E8E8"));
            }else{
                fullScreenView.setBackgroundResource(R.drawable.blue_background);
            }

            fullScreenView.setVisibility(isShow ? View.VISIBLE : View.GONE);
            bottomLayout.setVisibility(isShow ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * While shown, mainLink is hidden and the overlay shows a blurred copy of the bottom bar.
     */
    public void showFullBgAlpha(boolean isShow){
        if(fullScreenViewAlpha != null && mainLink != null && bottomLayout != null) {
            fullScreenViewAlpha.setVisibility(isShow ? View.VISIBLE : View.GONE);
            mainLink.setVisibility(isShow ? View.GONE : View.VISIBLE);

            if (isShow) {
                // The snapshot is taken while bottomLayout is still visible, and only then is the
                // bar hidden, so the capture has the bar's current content.
                Blurry.with(context).capture(bottomLayout).into(fullScreenViewAlpha);
                fullScreenViewAlpha.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
            } else {
                fullScreenViewAlpha.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Posts the user id and API key to the protool config endpoint and stores one boolean from the
     * reply through SharedPrefHelper.
     */
    private void checkProtoolConfig() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("apiKey", apiKey);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.POST, SherpaNetworkManager.getInstance(getApplicationContext()).getRequestUrl("/m/protool/config/"),
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // optBoolean gives false when the key is missing, so an incomplete reply stores
                // false.
                Boolean validated = response.optBoolean("geico_section");
                SharedPrefHelper.setGeico(context, validated);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        if (SherpaNetworkManager.getInstance(this).isOnline()) {
            SherpaNetworkManager.getInstance(this).addToRequestQueue(jsObjRequest);
        }
    }

    /**
     * Asks the server for the newest app version and the upgrade and migration flags, then maybe
     * shows an update dialog.
     */
    private void checkForAppUpdate() {

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.GET, SherpaNetworkManager.getInstance(getApplicationContext()).getRequestUrl("/m/app/update/"),
                new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // optInt gives 0 when the key is missing, and 137 < 0 is false, so a reply without
                // a version never prompts.
                Integer latestAndroidVersion = response.optInt("android_version");
                Boolean isUpdateRequired = response.optBoolean("force_upgrade_android");

                Boolean forceMigration = response.optBoolean("force_migration");
                // The migration flag is stored before the version check, so it is saved even when
                // no dialog is shown.
                SharedPrefHelper.setForceMigration(context, forceMigration);

                // A dialog is considered only when the server version is above 137; for example,
                // android_version 138 passes and 137 does not.
                if (137 < latestAndroidVersion) {
                    // It prompts if it has never prompted, the version is newer than the last
                    // prompt, the stored forced flag is unknown or differs, or the update is
                    // forced. For example, after prompting for 140 not forced, a reply of 140 not
                    // forced is skipped, 141 prompts, and 140 forced prompts on every check.
                    if (SherpaApplication.lastPromptUpdateVersion == null || latestAndroidVersion > SherpaApplication.lastPromptUpdateVersion || SherpaApplication.lastPromptUpdateForced == null || isUpdateRequired != SherpaApplication.lastPromptUpdateForced || isUpdateRequired) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setMessage("Please update to the newest version of RouteLedger.");
                        if (isUpdateRequired) {
                            // A forced prompt has no Not now button and cannot be dismissed with
                            // back or an outside tap.
                            builder.setCancelable(false);
                        } else {
                            builder.setNegativeButton("Not now", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                        }
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // The store app link is tried first; if no app handles it, the
                                    // same listing opens through the web URL.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                                }
                            }
                        });

                        // The dialog needs a live window. The prompted version is recorded only
                        // when the dialog is really shown, so a skipped show will prompt again on
                        // the next check.
                        if (!isFinishing()) {
                            builder.create().show();

                            // We've prompted for an update to this version, we'll skip prompting them again until another version exists
                            SherpaApplication.lastPromptUpdateVersion = latestAndroidVersion;
                            SherpaApplication.lastPromptUpdateForced = isUpdateRequired;
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        if (SherpaNetworkManager.getInstance(this).isOnline()) {
            SherpaNetworkManager.getInstance(this).addToRequestQueue(jsObjRequest);
        }
    }

    /**
     * Shows the count only when it is positive and the special items are unread. For example, 3
     * with isReadSpecial false shows "3", and 0 hides it. INVISIBLE keeps the badge's space in the
     * tab layout.
     */
    public void updateBadgeNumber(int count) {
        if(specialBadge != null) {
            if (count > 0 && !SherpaApplication.isReadSpecial) {
                specialBadge.setVisibility(View.VISIBLE);
                specialBadge.setText(String.valueOf(count));
            } else {
                specialBadge.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The final visibility is set by SherpaApplication.isReadMembership: read hides the dot,
     * unread shows it.
     */
    public void updateMembership(boolean isShow) {
        if(membershipLayout != null){
            membershipLayout.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);

            if(SherpaApplication.isReadMembership){
                membershipLayout.setVisibility(View.INVISIBLE);
            }else{
                membershipLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The dot follows isShow, except while the earn tab is the selected tab, when it is always
     * hidden.
     */
    public void updateEarn(boolean isShow){
        if(earnDot != null){
            earnDot.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        }

        if (!TextUtils.isEmpty(SherpaApplication.main_tab_id) && "earn".equalsIgnoreCase(SherpaApplication.main_tab_id))
            earnDot.setVisibility(View.INVISIBLE);
    }

    public boolean isShowHighLight() {
        // False when the tab id is null or empty, or equals earn in any letter case. For example,
        // "settings" gives true and "Earn" gives false.
        return !TextUtils.isEmpty(SherpaApplication.main_tab_id) && !("earn".equalsIgnoreCase(SherpaApplication.main_tab_id));
    }

    /**
     * Every title is first set to grey on white, and then the current tab's title is set to blue.
     * This depends on each tab view containing a tabTitle view from tab_layout.
     */
    private void setTabTextColor(){
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.tabTitle); //Unselected
            tv.setTextColor(grey);
            tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.WHITE);
        }
        TextView tv = (TextView) tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).findViewById(R.id.tabTitle); //Selected
        tv.setTextColor(blue);
        tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).setBackgroundColor(Color.WHITE);
    }

    private View getTabIndicator(Context context, String title, Integer resId) {
        // Inflated with no parent, since the tab host attaches the view itself; the lint
        // suppression covers the null root.
        @SuppressLint("InflateParams") View view = View.inflate(context, R.layout.tab_layout, null);
        AppCompatImageView imageView = (AppCompatImageView) view.findViewById(R.id.tabImageView);
        imageView.setImageResource(resId);
        TextView tv = (TextView) view.findViewById(R.id.tabTitle);
        tv.setText(title);
        return view;
    }

    /**
     * Same as getTabIndicator, but the icon is loaded through ContextCompat.getDrawable and set as
     * a drawable rather than by resource id.
     */
    private View getTabIndicatorCompat(Context context, String title, Integer resId) {
        @SuppressLint("InflateParams") View view = View.inflate(context, R.layout.tab_layout, null);
        AppCompatImageView imageView = (AppCompatImageView) view.findViewById(R.id.tabImageView);
        imageView.setImageDrawable(ContextCompat.getDrawable(this, resId));
        TextView tv = (TextView) view.findViewById(R.id.tabTitle);
        tv.setText(title);
        return view;
    }

    /**
     * Fetches a cloud messaging registration token off the main thread and hands a non-empty one
     * to registerForPushNotifications on the main thread.
     */
    private class GetGcmId extends AsyncTask<Void, Void, String> {

        GoogleCloudMessaging gcm;

        public GetGcmId(){
            // Runs on the thread that creates the task, here the main thread during onCreate,
            // before doInBackground starts.
            gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
        }

        @Override
        protected String doInBackground(Void... params) {
            // The empty string stands for failure: it is returned when gcm is null or register
            // throws.
            String msg = "";
            try {
                if (gcm != null) msg = gcm.register(getString(R.string.gcm_project_id));
            } catch (IOException ex) {
                // Do nothing, we didn't manage to get a GCM ID
                ex.printStackTrace();
            }
            return msg;
        }

        @Override
        protected void onPostExecute(String msg) {
            // Register or update GCM ID in our backend
            if (msg.length() > 0)
                registerForPushNotifications(msg);
        }

    }

    /**
     * On M and later without phone state permission, it only requests that permission with code 8
     * and returns. The token is not kept, and the code 8 result handler does not call this again,
     * so registration waits for a later launch.
     */
    private void registerForPushNotifications(String gcmId) {
        // Push notification registration
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 8);
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("userId", userId);
                jsonObject.put("apiKey", apiKey);
                // The device id comes from TelephonyManager, which is why phone state permission
                // is required first.
                jsonObject.put("deviceId", telephonyManager.getDeviceId());
                jsonObject.put("platform", "Android");
                jsonObject.put("token", gcmId);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            // Both callbacks are empty, so the registration outcome is neither stored nor retried.
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                    Request.Method.POST, SherpaNetworkManager.getInstance(getApplicationContext()).getRequestUrl("/m/service/pns/register/"),
                    jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });

            if (SherpaNetworkManager.getInstance(this).isOnline()) {
                SherpaNetworkManager.getInstance(this).addToRequestQueue(jsObjRequest);
            }
        }
    }

    /**
     * Fetches the user's referral code and stores it through SharedPrefHelper.
     */
    private void getReferralInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("apiKey", apiKey);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.POST, SherpaNetworkManager.getInstance(getApplicationContext()).getRequestUrl("/m/settings/referral/summary/"),
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // getString throws when referral_code is missing; the exception is caught and
                    // nothing is stored.
                    SharedPrefHelper.setReferralCode(context, response.getString("referral_code"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        if (SherpaNetworkManager.getInstance(this).isOnline()) {
            SherpaNetworkManager.getInstance(this).addToRequestQueue(jsObjRequest);
        }
    }

    /**
     * Loads the profile for userId, stores its fields in prefs, and identifies the user to the
     * analytics and Intercom clients.
     */
    private void getUserProfileInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("apiKey", apiKey);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.POST, SherpaNetworkManager.getInstance(getApplicationContext()).getRequestUrl("/m/user/" + userId + "/profile/"),
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Store the user's average MPG in shared preferences
                    SharedPrefHelper.setAvgMpg(context, response.getInt("mpg"));
                    // Store the user's average gas price in shared preferences
                    SharedPrefHelper.setAvgGasPrice(context, response.getDouble("gas_price"));

                    // chatName is replaced only when the key is present and not JSON null, so an
                    // earlier value survives a null reply.
                    if (!response.isNull("chatName")) {
                        SherpaApplication.chatName = response.optString("chatName");
                    }

                    // optString stores an empty string when phone is missing.
                    SharedPrefHelper.setUserPhone(context, response.optString("phone"));

                    JSONObject userDetails = response.getJSONObject("user");
                    if (userDetails != null) {
                        SharedPrefHelper.setUserFirstName(context, userDetails.optString("first_name"));
                        SharedPrefHelper.setUserLastName(context, userDetails.optString("last_name"));
                        SharedPrefHelper.setUserEmail(context, userDetails.optString("email"));
                    }
                    Amplitude.getInstance().setUserId(userId.toString());
                    FlurryAgent.setUserId(userId.toString());

                    // The email passed to Intercom is read back from prefs just after it was
                    // stored above, so it reflects this response.
                    Registration registration = new Registration().withUserId(userId.toString()).withEmail(SharedPrefHelper.getUserEmail(context));
                    Intercom.client().registerIdentifiedUser(registration);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        if (SherpaNetworkManager.getInstance(this).isOnline()) {
            SherpaNetworkManager.getInstance(this).addToRequestQueue(jsObjRequest);
        }
    }

    /**
     * Loads the four push notification switches into static flags on SherpaApplication.
     */
    private void getNotificationConfig() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("apiKey", apiKey);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.POST, SherpaNetworkManager.getInstance(getApplicationContext()).getRequestUrl("/m/user/notification/config/"),
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // All four keys are read before any flag is assigned. If, for example,
                    // ads_push is missing, the exception fires before any assignment, so all four
                    // flags keep their old values.
                    int chatPush = response.getInt("chat_push");
                    int dayPush = response.getInt("day_push");
                    int tripPush = response.getInt("trip_push");
                    int adsPush = response.getInt("ads_push");
                    // Only the value 1 turns a switch on; 0, 2 or any other number leaves it
                    // false.
                    SherpaApplication.chatPush = chatPush == 1;
                    SherpaApplication.dayPush = dayPush == 1;
                    SherpaApplication.tripPush = tripPush == 1;
                    SherpaApplication.adsPush = adsPush == 1;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        if (SherpaNetworkManager.getInstance(this).isOnline()) {
            SherpaNetworkManager.getInstance(this).addToRequestQueue(jsObjRequest);
        }
    }

    /**
     * A zendriver_id of 0 logs the user out. Otherwise the activated flag and id are stored.
     * activated, zendriver_id and the gallevo object are all required; if any is missing, nothing
     * is stored.
     */
    private void getMileageTrackingConfiguration() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("apiKey", apiKey);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
            Request.Method.POST, SherpaNetworkManager.getInstance(getApplicationContext()).getRequestUrl("/m/user/" + userId + "/status/"),
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject jsonObj = response.getJSONObject("gallevo");
                    Boolean activated = jsonObj.getBoolean("activated");
                    Integer zendriverId = jsonObj.getInt("zendriver_id");
                    // A zendriver id of zero forces a logout
                    if(zendriverId == 0){
                        logout();
                    }else {
                        SharedPrefHelper.setGallevoEnabled(context, activated);
                        SharedPrefHelper.setZendriverId(context, zendriverId);
                        Crashlytics.setInt("GALLEVO_ID", zendriverId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Start Gallevo tracking if Gallevo tracking is enabled
                if (SharedPrefHelper.getGallevoEnabled(context)) {
                    MyGallevoManager.startGallevoTracking(context, true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        if (SherpaNetworkManager.getInstance(this).isOnline()) {
            SherpaNetworkManager.getInstance(this).addToRequestQueue(jsObjRequest);
        }
    }

    /**
     * A user id of 0 is treated as no user, the same as a null API key.
     */
    private Boolean isLoggedIn() {
        // If the api key does not exist or the user id does not exist, the user is not logged in
        return !(SharedPrefHelper.getApiKey(this) == null || SharedPrefHelper.getUserId(this) == 0);
    }

    /**
     * Clears stored login state, opens LoginActivity and finishes this screen. onResume and the
     * status reply both end here.
     */
    private void logout() {
        SharedPrefHelper.logout(this);
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Only the first grant result is read. Any granted request code refreshes the location
     * listener, including code 8 for READ_PHONE_STATE. For 8001, a denial skips the mileage config
     * fetch, so Gallevo tracking is not started from this path.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            // Permission was granted
            SherpaApplication.updateListener(SherpaApplication.getAppContext());
            // On a grant of 8001, the config is fetched first and the location flow follows. A
            // denial of 8001 still runs the location flow, so location prompting does not depend
            // on activity recognition.
            if(requestCode == 8001){
                getMileageTrackingConfiguration();
                checkLocationPermission();
            }
        } else {
            // Permission was not granted
            if(requestCode == 8001){
                checkLocationPermission();
            }
        }
    }

    /**
     * Returns the injected helper, which is null until onCreate has run the injection.
     */
    public SharedPrefsHelper getPrefs() {
        return prefs;
    }

    private void getAdvertisingId(){
        // AsyncTask.execute runs the lookup on a background thread. getAdvertisingIdInfo must not
        // be called on the main thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                AdvertisingIdClient.Info idInfo = null;
                Context context = SherpaApplication.getAppContext();
                try {
                    idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                } catch (IOException | GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                }
                String advertId;
                // Only a successful lookup is stored. After any failure the pref stays null, so
                // the next onCreate tries again.
                if (idInfo != null) {
                    advertId = idInfo.getId();
                    SharedPrefHelper.setAdvertisingID(MainActivity.this.context, idInfo.getId());
                }
            }
        });
    }

    /**
     * Routes taps on the drawer rows by view id; ids not listed are ignored.
     */
    private class MenuOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch(view.getId()){
                case R.id.config_layout:{
                    Intent intent = new Intent(context, MileageTrackingSettingActivity.class);
                    startActivity(intent);
                    break;
                }
                case R.id.summary_layout:{
                    Intent intent = new Intent(context, SummarySettingActivity.class);
                    startActivity(intent);
                    break;
                }
                case R.id.report_layout:{
                    Intent intent = new Intent(context, ReportActivity.class);
                    startActivity(intent);
                    break;
                }
                case R.id.trouble_layout:{
                    // The troubleshooting row needs storage write permission before the log email
                    // can be built.
                    checkExternalPermission();
                    break;
                }
                case R.id.tutorial_layout:{
                    Intent intent = new Intent(context, TutorialSettingActivity.class);
                    startActivity(intent);
                    break;
                }
                case R.id.contact_layout:{
                    // Opens the Intercom conversation list and logs the same event name to
                    // Amplitude, Flurry and Answers.
                    Intercom.client().displayConversationsList();
                    Amplitude.getInstance().logEvent("Intercom_Icon_Tapped");
                    FlurryAgent.logEvent("Intercom_Icon_Tapped");
                    Answers.getInstance().logCustom(new CustomEvent("Intercom_Icon_Tapped"));
                    break;
                }
                default:
                    break;
            }
        }
    }

    private void checkExternalPermission() {

        // Asks for storage write permission through Dexter and builds the log email only when it
        // is granted.
        Dexter.withActivity(MainActivity.this)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {
                    @Override public void onPermissionGranted(PermissionGrantedResponse response) {
                        feedbackWithLogs();
                    }
                    // A denial ends silently; the email is not sent.
                    @Override public void onPermissionDenied(PermissionDeniedResponse response) {}
                    @Override public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        // When a rationale is due, none is shown and the request goes on straight
                        // away.
                        token.continuePermissionRequest();
                    }
                }).check();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 109 with RESULT_OK counts as a completed survey: earn data is flagged
        // for refresh and reload, the highlight is cleared and a local survey_completed broadcast
        // is sent.
        if (resultCode == Activity.RESULT_OK && requestCode == 109) {
            if (data != null) {
                String respondent = data.getStringExtra("smRespondent");
                Log.d("SM-SUCCESS", "Success respondent = " + respondent);
            }
            SherpaApplication.isRefreshEarn = true;
            SherpaApplication.isReload = true;
            earnHighLight = false;

            Intent intent = new Intent("survey_completed");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } else {
            if (data != null) {
                SMError smError = (SMError) data.getSerializableExtra("smError");
                if (smError != null) {
                    Log.d("SM-ERROR", "Error message" + smError.getDescription());
                }
            }
            Intent intent = new Intent("survey_error");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * Uploads one cached trip per call. The payload uses the user id and API key stored in the
     * cache, not those of this screen.
     */
    private void handleSyncTrip() {
        if (isSaving) return;

        // A null cache means nothing is waiting, so the loop stops until the next resume.
        final TripCache cache = TripHelper.loadTripCache(userId);
        if (cache != null) {
            try {
                final JSONObject tripJsonObj = new JSONObject();
                tripJsonObj.put("userId", cache.getUserId());
                tripJsonObj.put("apiKey", cache.getApiKey());
                tripJsonObj.put("startTimeMillis", cache.getStartTime());
                tripJsonObj.put("endTimeMillis", cache.getEndTime());
                tripJsonObj.put("distanceMeters", cache.getDistanceCovered());
                tripJsonObj.put("averageSpeed", cache.getAverageSpeed());
                tripJsonObj.put("path", cache.getPath());
                tripJsonObj.put("platform", cache.getPlatform());

                saveTrip(tripJsonObj, cache);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /*
     * Update the server with data of the passed JSON object
     */
    private void saveTrip(final JSONObject tripJsonObject, final TripCache trip) {
        // isSaving is static, so it is shared by every MainActivity instance. While it is set, no
        // second trip upload is started from any of them. It is set when the request is queued
        // and cleared in both callbacks.
        if (isSaving) return;

        Log.d("TAG", "Saving trip to server");

        // Posts the trip to the save endpoint; the outcome decides whether the cache is removed
        // and whether the loop goes on.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.POST, SherpaNetworkManager.getInstance(context).getRequestUrl("/m/trip/save/"),
                tripJsonObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d("TAG", "Saving trip to server success");

                isSaving = false;
                // The cache is removed only after the server accepts it, so a failed or dropped
                // request never loses a trip.
                TripHelper.removeTripCache(trip);
                // No new round is scheduled for a closing screen, but the cache has already been
                // removed.
                if (isFinishing()) return;

                // To provide quick succession of all the uploads, re-invoke
                checkTripExist();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On error, the flag is cleared and the cache kept, but no retry is scheduled; the
                // next try comes with the next resume.
                isSaving = false;
                if (isFinishing()) return;
            }
        }
        );

        // The flag is set only when the request is really queued. Offline, nothing is sent and
        // isSaving stays false.
        if (SherpaNetworkManager.getInstance(context).isOnline()) {
            isSaving = true;
            SherpaNetworkManager.getInstance(context).addToRequestQueue(jsObjRequest);
        }
    }

    /**
     * Schedules handleSyncTrip 4000 ms later on the main thread, where the Handler was created.
     * handleSyncTrip checks isSaving again, since another upload may have started during the
     * delay.
     */
    private void checkTripExist() {
        if (isSaving) return;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                handleSyncTrip();
            }
        }, 4000);
    }
}
