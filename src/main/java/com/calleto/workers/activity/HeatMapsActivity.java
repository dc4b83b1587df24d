/*
 * Shows a full-screen map around the device's location and overlays driver markers and heat
 * polygons fetched through HeatMapModel, in driver mode or passenger mode as stored in prefs.
 * Replies come back as EventBus events on the main thread, and the counter skipLastDataCount lets
 * only the reply to the newest fetch draw anything. A Handler runs the timers: a five-second
 * location sync loop, one-second retries for the first fix, delayed reloads after camera moves or
 * place searches, and the periodic platform prompt. Startup order matters: onStart connects the
 * GoogleApiClient, onConnected asks for the map, and onMapReady calls initMap, which places the
 * location marker and ripple and starts the sync loop.
 */
package com.calleto.workers.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONArray;
import com.amplitude.api.Amplitude;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.maps.android.PolyUtil;
import com.calleto.lib.ui.view.ChromeFloatingCirclesDrawable;
import com.calleto.lib.ui.view.MapRipple;
import com.calleto.workers.Constants;
import com.calleto.workers.R;
import com.calleto.workers.SherpaApplication;
import com.calleto.workers.helpers.SharedPrefsHelper;
import com.calleto.workers.helpers.SherpaActivity;
import com.calleto.workers.models.HeatMapModel;
import com.calleto.workers.models.network.Driver;
import com.calleto.workers.models.network.Heatmap;
import com.calleto.workers.models.network.PaxHeatmap;
import com.calleto.workers.models.network.ServiceInfo;
import com.calleto.workers.util.AmayaEvent;
import com.calleto.workers.util.SphericalUtil;
import com.calleto.workers.util.UIUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class HeatMapsActivity extends SherpaActivity implements
        GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks, OnMapReadyCallback, PlaceSelectionListener, GoogleMap.CancelableCallback, GoogleMap.OnMapLoadedCallback, GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveListener {

    private static final String SERVICE_UBER = "uber";
    private static final String SERVICE_LYFT = "lyft";
    private static final String SERVICE_TAXI = "taxi";
    private static final String SERVICE_VIA = "via";
    private static final String SERVICE_FASTEN = "fasten";
    private static final String SERVICE_GETT = "gett";
    private static final String SERVICE_FLYWHEEL = "flywheel";
    private static final String SERVICE_RIDEAUSTIN = "rideaustin";
    private static final String TAG = "HeatMapsActivity";
    /**
     * Request code matched in onRequestPermissionsResult; only a grant for this code re-runs the
     * app-wide location listener setup.
     */
    private static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;

    @Inject
    SharedPrefsHelper prefs;
    /**
     * Null until onMapReady and again after onDestroy; the fetch methods, updateMyMarker and
     * initMap read its projection or add overlays without a null check, so they expect the map to
     * be ready.
     */
    private GoogleMap mMap;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Latest known device position. Several checks compare it to currentLatLng by identity (==),
     * which holds only while both fields point at the same LatLng object, meaning the view still
     * follows the device.
     */
    private LatLng myLatLng;
    private Marker myMarker;
    private Marker selectMarker;
    private LatLng selectLatLng;
    /**
     * Center used for fetches: the same object as myLatLng while following the device, otherwise
     * the camera target after a pan or the searched place.
     */
    private LatLng currentLatLng;
    /**
     * Zoom used for every camera move and sent with each fetch; nothing in this class changes it.
     */
    private int zoomLevel = 12;
    /**
     * Pulsing circle around myLatLng; created once in initMap, stopped whenever the camera starts
     * moving and restarted with a new radius when it goes idle.
     */
    private MapRipple mapRipple;
    /**
     * Maps a service name to an icon file path for driver markers; filled only by the sticky
     * service events, and HashMap.get yields null for names it lacks.
     */
    private HashMap<String, String> serviceCars;
    /**
     * Failed share posts since the last user submission; reset to 0 on each submission and checked
     * against 3 in onEventPlatformShareBack.
     */
    private int postTryCount;
    /**
     * Fetches still awaiting a reply. Each getDriveData or getPaxData call adds one; a driver-mode
     * reply, a completed passenger-mode pair, or an unsent fetch takes one away, and data is drawn
     * only at 0. Example: two pans in a row raise it to 2, the first reply lowers it to 1 and is
     * ignored, the second lowers it to 0 and is drawn.
     */
    private int skipLastDataCount;
    /**
     * Nine fill colors from lowest to highest heat; getColorByScore caps its index at 8 to stay
     * inside this array.
     */
    private int[] colors = new int[]{R.color.hear_scor_1, R.color.hear_scor_2, R.color.hear_scor_3, R.color.hear_scor_4,
            R.color.hear_scor_5, R.color.hear_scor_6, R.color.hear_scor_7, R.color.hear_scor_8, R.color.hear_scor_9};

    /**
     * Delay between platform prompts: 24 × 60,000 = 1,440,000 ms, that is 24 minutes.
     */
    private static final long INTERVAL_PROMPT = DateUtils.MINUTE_IN_MILLIS * 24;
    /**
     * A passenger-mode fetch yields two separate events; these flags record which have arrived so
     * checkIfSkipData acts only once both are in.
     */
    private boolean paxDriverFinished;
    private boolean paxHeatMapFinished;
    /**
     * One-shot flags consumed by onCameraIdle to tell why the camera stopped: self-location tap
     * here, first positioning (selfLocationInited), or a searched place (onPlaceSelected).
     */
    private boolean selfLocationClicked;
    /**
     * Camera target when heat polygons were last drawn; a later center more than 1000 away by
     * SphericalUtil.computeDistance triggers a reload. Cleared on place search so the next reply
     * redraws.
     */
    private LatLng lastCenterLatLng;
    /**
     * Limits error and no-data toasts to one while viewing the device location; reset on a
     * self-location tap, a mode switch or a place search.
     */
    private boolean toastedOneTime;
    private boolean selfLocationInited;
    private PlaceAutocompleteFragment autocompleteFragment;
    private boolean onPlaceSelected;
    /**
     * Set by the first onMapReady so later calls only rebind the ripple instead of repeating
     * setup.
     */
    private boolean onMapReady;
    /**
     * Set on a mode switch so the next needUpdateHeatmap returns true once, redrawing polygons
     * even without a camera move.
     */
    private boolean DPModeChanged;
    private ProgressBar pdBar;
    /**
     * Starts true so the first menu build shows the spinner before any reply; updateLoading flips
     * it and rebuilds the menu.
     */
    private boolean loadingData = true;

    @BindView(R.id.frag_main_map_layer_status)
    TextView mapModelStatusView;
    @BindView(R.id.frag_main_map_layer_choose)
    ImageView driverPaxView;

    private static final int MSG_START_SYNC_LOCATION = 0;
    private static final int MSG_MAP_MOVED = 2;
    private static final int MSG_SHOW_DIALOG_FOR_CHOOSE_PLATFORM = 4;
    private static final int MSG_PLACE_SELECTED = 5;
    private static final int MSG_INIT_LOCATION = 6;
    /**
     * Period of the location sync loop, in milliseconds.
     */
    private static final int FIVE_SECONDS = 5000;

    /**
     * Service names whose drivers are shown; null means no filtering in addDriverAndApplyFilter
     * but no drivers at all in addFiltedDriver.
     */
    private ArrayList<String> filterPlatforms;
    private ArrayList<Marker> markers = new ArrayList<>();
    /**
     * Last successful driver list, kept so a filter change can redraw markers without a new fetch.
     */
    private List<Driver> drivers;
    private List<Heatmap> heatmaps;
    private List<PaxHeatmap> paxHeatMaps;
    private ArrayList<Polygon> polygons = new ArrayList<>();

    /**
     * Starts empty so initServices loads the cached list from prefs on the first run.
     */
    private List<ServiceInfo> serviceInfos = new ArrayList<>();

    private static final int MSG_START_REPORT_DATA = 1;
    // Calendar.DAY_OF_WEEK (Sunday = 1) mapped to a Sunday-based 0..6 index
    private int[] weekDays = new int[]{6, 0, 1, 2, 3, 4, 5};

    /**
     * Built on the main thread, so its messages run on the same thread as the EventBus MAIN
     * handlers and all of them read and write the same fields in turn.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_START_SYNC_LOCATION:
                    startSyncMyLocation();
                    // Re-posts itself, turning one message into a loop every FIVE_SECONDS until a
                    // caller removes MSG_START_SYNC_LOCATION.
                    sendEmptyMessageDelayed(msg.what, FIVE_SECONDS);
                    break;
                // Debounced reload after a pan; onCameraIdle removes any pending one first, so
                // only the last stop within two seconds fetches.
                case MSG_MAP_MOVED:
                    if (isDriverMode()) {
                        getDriveData(currentLatLng, false);
                    } else {
                        getPaxData(currentLatLng, false);
                    }
                    break;
                case MSG_SHOW_DIALOG_FOR_CHOOSE_PLATFORM:
                    jumpToChoosePage(R.layout.dialog_layer_choose);
                    break;
                // Fetches around the searched place once the camera has settled on it.
                case MSG_PLACE_SELECTED:
                    if (isDriverMode()) {
                        getDriveData(selectLatLng, false);
                    } else {
                        getPaxData(selectLatLng, false);
                    }
                    break;
                // Retry queued by initMyLocation while no fix is available.
                case MSG_INIT_LOCATION:
                    initMyLocation();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_maps);
        ButterKnife.bind(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        // Registering delivers any sticky service events right away, which may set serviceCars and
        // serviceInfos before initServices runs.
        EventBus.getDefault().register(this);
        // Fills prefs, which toggleStatus, initServices and every later mode check read.
        SherpaApplication.getComponent().inject(this);

        getSupportActionBar().show();
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Up navigation just closes this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) ((CardView) findViewById(R.id.frag_main_card)).getLayoutParams();
        // Places the search card 16dp below the toolbar.
        layoutParams.topMargin = UIUtil.getActionBarHeight(this) + getResources().getDimensionPixelOffset(R.dimen.dp16);
        autocompleteFragment = (PlaceAutocompleteFragment) getFragmentManager().findFragmentById(R.id.autocomplete_fragment);
        autocompleteFragment.setOnPlaceSelectedListener(this);

        Drawable drawable = new ChromeFloatingCirclesDrawable.Builder(this).build();
        // Spinner shown as a menu action view while loadingData is true.
        pdBar = new ProgressBar(this);
        int padding = UIUtil.dp2px(this, 10);
        pdBar.setPadding(padding, padding, padding, padding);
        pdBar.setIndeterminateDrawable(drawable);

        // Location and Places APIs; connected in onStart and disconnected in onStop.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .addApi(Places.PLACE_DETECTION_API)
                    .build();
        }

        // Needs ButterKnife.bind and the prefs injection above, since it sets the mode label from
        // prefs.
        toggleStatus();
        initServices();
        // The client is not connected yet, so only the app-wide cached coordinates can give a fix
        // here; otherwise it retries each second through MSG_INIT_LOCATION.
        initMyLocation();
        HeatMapModel.instance().getServiceInfos(this, prefs);
    }

    /**
     * Restores the saved filter and, when no service list is held, parses the cached JSON array
     * from prefs with fastjson, then seeds an empty filter with every service.
     */
    private void initServices() {
        filterPlatforms = prefs.getFilterPlatforms();
        if (serviceInfos == null || serviceInfos.size() == 0) {
            serviceInfos = JSONArray.parseArray(prefs.getServiceInfos(), ServiceInfo.class);
            HeatMapModel.instance().getServiceCarsByCache(serviceInfos, this);
        }
        checkAndInitFilter();
    }


    /**
     * Polls once a second until getMyLocation returns a point. If the map is not ready the fix is
     * only stored, and onMapReady later passes it to initMap.
     */
    @NeedsPermission({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    public void initMyLocation() {
        myLatLng = getMyLocation();
        if (myLatLng == null) {
            handler.sendEmptyMessageDelayed(MSG_INIT_LOCATION, 1000);
        } else {
            // Ends the retry chain in case another path queued a retry.
            handler.removeMessages(MSG_INIT_LOCATION);
            if (mMap != null) {
                initMap(myLatLng);
            }
        }
    }

    /**
     * Schedules the platform prompt: in 2 s if the last one was over INTERVAL_PROMPT ago,
     * otherwise when the interval runs out. Example: a prompt 10 minutes ago gives 1,440,000 −
     * 600,000 = 840,000 ms, that is 14 minutes.
     */
    private void checkChoosePlatform() {
        long lastTime = prefs.getChoosePlatFormTime();
        long current = System.currentTimeMillis();
        long duration = current - lastTime;
        if (duration > INTERVAL_PROMPT) {
            handler.sendEmptyMessageDelayed(MSG_SHOW_DIALOG_FOR_CHOOSE_PLATFORM, 2000);
        } else {
            handler.sendEmptyMessageDelayed(MSG_SHOW_DIALOG_FOR_CHOOSE_PLATFORM, INTERVAL_PROMPT - duration);
        }
    }

    @Override
    protected void onStart() {
        // Connecting here leads to onConnected, which requests the map.
        mGoogleApiClient.connect();
        super.onStart();
    }

    @Override
    protected void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapRipple != null) {
            mapRipple.stopRippleMapAnimation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the ripple only while the view still follows the device (identity check).
        if (mapRipple != null && (myLatLng == currentLatLng)) {
            mapRipple.startRippleMapAnimation();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Drops queued timers so no message runs after teardown; the field is then nulled.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        try {
            if (mapRipple != null && mapRipple.isAnimationRunning()) {
                mapRipple.stopRippleMapAnimation();
                mapRipple = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Nulling these lists makes clearPolygon and clearMarkers return early if called
        // afterwards.
        if (polygons != null) {
            polygons.clear();
            polygons = null;
        }
        if (markers != null) {
            markers.clear();
            markers = null;
        }
        prefs = null;
        if (mMap != null) {
            mMap.clear();
            mMap = null;
        }
        mapModelStatusView = null;
    }

    /**
     * Stores the flag and rebuilds the menu so onCreateOptionsMenu adds or omits the spinner.
     */
    private void updateLoading(boolean loading) {
        loadingData = loading;
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 0 is the spinner; item id 1 is the FAQ button checked in onOptionsItemSelected.
        if (loadingData) {
            menu.add(0, 0, 0, "").setActionView(pdBar).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        menu.add(1, 1, 1, "").setIcon(R.mipmap.ic_question_dark).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            // Opens the heatmap FAQ page in HtmlActivity.
            Intent intent = new Intent(this, HtmlActivity.class);
            intent.putExtra("title", "Heatmap FAQ");
            intent.putExtra("url", Constants.getFAQUrlForHeatmap(0));
            UIUtil.startActivity(this, intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION == requestCode) {
            // Only the first result is checked; a grant re-runs SherpaApplication.updateListener,
            // the same call getMyLocation makes when it has no fix.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                SherpaApplication.updateListener(SherpaApplication.getAppContext());
            }
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {

    }

    /**
     * The map is requested only after the client connects, so getMyLocation can query the fused
     * provider from then on; each reconnect after onStart requests it again, which the onMapReady
     * flag handles.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.frag_main_map);
        mapFragment.getMapAsync(this);

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Returns null without any location permission. Prefers the fused last location when the
     * client is connected, then the coordinates cached on SherpaApplication when both are
     * non-zero; with neither it calls updateListener and returns null so callers try again later.
     */
    public LatLng getMyLocation() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        Location loc = mGoogleApiClient.isConnected() ? LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient) : null;
        if (loc == null) {
            if (SherpaApplication.latitude != 0.0 && SherpaApplication.longitude != 0.0) {
                return new LatLng(SherpaApplication.latitude, SherpaApplication.longitude);
            }
            SherpaApplication.updateListener(SherpaApplication.getAppContext());
            return null;
        }

        return new LatLng(loc.getLatitude(), loc.getLongitude());
    }

    /**
     * Sync tick. While following the device, both fields move to the new fix together (keeping the
     * identity check true), the marker follows, and data is refetched without a spinner. After a
     * pan or a search only myLatLng changes, so the user's view stays put.
     */
    private void startSyncMyLocation() {
        LatLng latLng = getMyLocation();
        if (latLng == null) {
            return;
        }
        if (currentLatLng == myLatLng) {
            currentLatLng = latLng;
            myLatLng = latLng;
            updateMyMarker();
            if (isDriverMode()) {
                getDriveData(myLatLng, true);
            } else {
                getPaxData(myLatLng, true);
            }
        } else {
            myLatLng = latLng;
        }
    }

    /**
     * Moves the location marker, or runs initMap if none exists, then recenters the camera only if
     * the device lies outside the view: first by the near-edge longitudes, then by the bounds'
     * latitudes. Expects mMap and mapRipple to be set.
     */
    private void updateMyMarker() {
        if (myLatLng == null) {
            return;
        }
        if (myMarker != null) {
            myMarker.setPosition(myLatLng);
        } else {
            initMap(myLatLng);
        }
        LatLng nearLeft = mMap.getProjection().getVisibleRegion().nearLeft;
        LatLng nearRight = mMap.getProjection().getVisibleRegion().nearRight;

        if (myLatLng.longitude < nearLeft.longitude || myLatLng.longitude > nearRight.longitude) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLatLng, zoomLevel));
        } else {
            LatLng northEast = mMap.getProjection().getVisibleRegion().latLngBounds.northeast;
            LatLng southWest = mMap.getProjection().getVisibleRegion().latLngBounds.southwest;
            if (myLatLng.latitude > northEast.latitude || myLatLng.latitude < southWest.latitude) {
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLatLng, zoomLevel));
            }
        }
        // Recenters the ripple on the new fix.
        mapRipple.withLatLng(myLatLng);
        mapRipple.startRippleMapAnimation();
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mMap.setMyLocationEnabled(true);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // A repeat call after a reconnect only moves the ripple onto this map instance and skips
        // setup.
        if (onMapReady) {
            if (mapRipple != null) {
                mapRipple.stopRippleMapAnimation();
                mapRipple.updateMap(mMap);
            }
            return;
        }
        onMapReady = true;
        // Does nothing if no fix has arrived yet; initMyLocation calls initMap once it gets one.
        initMap(myLatLng);
        mMap.setMaxZoomPreference(17);
        mMap.setOnMarkerClickListener(this);
        mMap.setOnCameraIdleListener(this);
        mMap.getUiSettings().setRotateGesturesEnabled(false);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        // A missing style resource is ignored and the default style stays.
        try {
            googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.style_json));
        } catch (Resources.NotFoundException e) {
        }
        mMap.setOnMapLoadedCallback(this);
        mMap.setOnCameraMoveStartedListener(this);
        mMap.setOnCameraMoveListener(this);
        // The blue location dot is enabled only with a location permission.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mMap.setMyLocationEnabled(true);
    }

    /**
     * Its body runs only once, for the first non-null point; the marker guard stops every later
     * call.
     */
    private void initMap(LatLng latLng) {
        if (latLng == null) {
            return;
        }
        if (myMarker != null) {
            return;
        }
        myLatLng = latLng;
        currentLatLng = latLng;
        // The icon is transparent; the marker only anchors the position, and the ripple draws the
        // visible pulse.
        myMarker = mMap.addMarker(new MarkerOptions().position(myLatLng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.transparent)));
        mapRipple = new MapRipple(mMap, myLatLng, HeatMapsActivity.this);
        mapRipple.withStrokewidth(5);
        mapRipple.withDistance(2000);
        mapRipple.withStrokeColor(getResources().getColor(R.color.black));
        mapRipple.withRippleDuration(2000);
        mapRipple.startRippleMapAnimation();
        // Tells onCameraIdle to ignore the stop caused by the moveCamera below; the first fetch
        // comes from the sync tick one second later.
        selfLocationInited = true;
        handler.removeMessages(MSG_START_SYNC_LOCATION);
        handler.sendEmptyMessageDelayed(MSG_START_SYNC_LOCATION, 1000);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLatLng, zoomLevel));// 第一定位
        // Schedules the first platform prompt.
        checkChoosePlatform();
    }

    @OnClick(R.id.frag_main_map_layer_choose)
    public void layerClick(View view) {
        jumpToChoosePage(R.layout.dialog_drivepax_choose);
    }

    @OnClick(R.id.frag_main_map_layer_filter)
    public void filterClick(View view) {
        jumpToChoosePage(R.layout.dialog_layer_filter);
    }

    @OnClick(R.id.mylocation)
    public void selfLocationClick(View view) {
        updateMyMarker();
        // If already following, it just recenters. Otherwise it points currentLatLng at myLatLng,
        // restoring the identity check, and flags onCameraIdle to fetch and restart the sync loop
        // when the animation ends.
        if (currentLatLng == myLatLng) {
            animateMap(myLatLng);
        } else {
            currentLatLng = myLatLng;
            animateMap(myLatLng);
            selfLocationClicked = true;
            toastedOneTime = false;
        }
    }

    /**
     * Opens DialogStyleActivity with one of three layouts: the mode chooser gets the current mode,
     * while the filter and share layouts get the filter list, the service list and filterOrShare,
     * which is true only for the filter layout.
     */
    private void jumpToChoosePage(int layout) {
        Intent intent = new Intent(this, DialogStyleActivity.class);
        intent.putExtra("res", layout);
        if (layout == R.layout.dialog_drivepax_choose) {
            intent.putExtra("isDriverMode", isDriverMode());
        } else {
            intent.putExtra("filters", filterPlatforms);
            intent.putExtra("filterOrShare", layout == R.layout.dialog_layer_filter);
            intent.putParcelableArrayListExtra("services", (ArrayList) serviceInfos);
        }
        UIUtil.startActivity(this, intent);
        overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDriverFilterChoose(AmayaEvent.DriverFilterChooseEvet eventMessage) {
        // An empty choice clears the filter in memory only; prefs keep the old list and nothing is
        // redrawn.
        if (eventMessage.platforms == null || eventMessage.platforms.size() == 0) {
            filterPlatforms = null;
            return;
        }
        // Filter: redraws markers from the cached drivers with the new list and saves it.
        if (eventMessage.filterOrShare) {
            filterPlatforms = eventMessage.platforms;
            clearMarkers();
            if (drivers != null && drivers.size() > 0) {
                addFiltedDriver(drivers);
            }
            prefs.updateFilterPlatforms(filterPlatforms);
        } else {
            // Share: joins the names with commas, for example [a, b, c] becomes "a,b,c", and posts
            // them with the device position; retries count from 0.
            updateLoading(true);
            postTryCount = 0;
            StringBuilder builder = new StringBuilder();
            int numChoose = eventMessage.platforms.size();
            for (int i = 0; i < numChoose; i++) {
                builder.append(eventMessage.platforms.get(i));
                if (i != numChoose - 1) {
                    builder.append(",");
                }
            }
            if (myLatLng != null) {
                HeatMapModel.instance().postPlatformsForShare(this, prefs, myLatLng, builder.toString());
            }
        }
        Amplitude.getInstance().logEvent("Share_Working_Service");
        FlurryAgent.logEvent("Share_Working_Service");
        Answers.getInstance().logCustom(new CustomEvent("Share_Working_Service"));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDriverPaxChoose(AmayaEvent.LayerChooseEvet eventMessage) {
        // Returns only when driver mode is already on and chosen again; choosing passenger mode
        // while in it still refetches.
        if (isDriverMode() && eventMessage.isDriverMode) {
            return;
        }
        // Forces the next needUpdateHeatmap to redraw polygons even if the camera has not moved.
        DPModeChanged = true;
        toastedOneTime = false;
        prefs.setDriverMode(eventMessage.isDriverMode);
        toggleStatus();
        if (eventMessage.isDriverMode) { // 点击了司机
            getDriveData(currentLatLng, false);
        } else {
            getPaxData(currentLatLng, false);
        }
        Amplitude.getInstance().logEvent("Heatmap_Switch_Layer");
        FlurryAgent.logEvent("Heatmap_Switch_Layer");
    }

    @Override
    public void onPlaceSelected(Place place) {
        // Replaces any earlier search pin, so at most one exists.
        if (selectMarker != null) {
            selectMarker.remove();
        }
        if (autocompleteFragment != null) {
            autocompleteFragment.setText("");
        }
        if (mapRipple != null) {
            mapRipple.stopRippleMapAnimation();
        }
        // Stops following the device: the sync loop stays cancelled until a self-location tap
        // restarts it.
        handler.removeMessages(MSG_START_SYNC_LOCATION);
        selectLatLng = place.getLatLng();
        // onCameraIdle sees this flag after the animation and schedules the fetch one second
        // later.
        onPlaceSelected = true;
        clearPolygon();
        // With no last center, needUpdateHeatmap returns true and the next reply redraws polygons.
        lastCenterLatLng = null;
        clearMarkers();
        selectMarker = mMap.addMarker(new MarkerOptions().position(selectLatLng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin)));
        animateMap(selectLatLng);
        toastedOneTime = false;
        Amplitude.getInstance().logEvent("Heatmap_Switch_Place");
        FlurryAgent.logEvent("Heatmap_Switch_Place");
    }

    @Override
    public void onError(Status status) {

    }

    /**
     * Animates to the point at zoomLevel; the fetch is started by onCameraIdle, not by this
     * callback's empty onFinish.
     */
    private void animateMap(LatLng latLng) {
        if (latLng == null) {
            return;
        }
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel);
        mMap.animateCamera(cameraUpdate, this);
    }

    /**
     * Starts a passenger-mode fetch, answered by two events (drivers and passenger heat) joined in
     * checkIfSkipData. Timer fetches keep the spinner off but still count toward
     * skipLastDataCount.
     */
    private void getPaxData(LatLng currentLatLng, boolean isTimerTask) {
        skipLastDataCount++;
        paxDriverFinished = false;
        paxHeatMapFinished = false;
        Calendar calendar = Calendar.getInstance(Locale.US);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Example: Saturday is DAY_OF_WEEK 7, 7 % 7 = 0, weekDays[0] = 6; Sunday is 1, weekDays[1]
        // = 0.
        int dayOfWeek = weekDays[calendar.get(Calendar.DAY_OF_WEEK) % 7];
        if (!isTimerTask) {
            updateLoading(true);
        }
        this.currentLatLng = currentLatLng;
        LatLngBounds bounds = mMap.getProjection().getVisibleRegion().latLngBounds;
        // No center or no visible bounds means no request, so the count is taken back at once.
        if (currentLatLng == null || bounds == null) {
            endUnsentFetch();
            return;
        }
        HeatMapModel.instance().getPaxHeatMaps(this, prefs, currentLatLng, bounds, zoomLevel, dayOfWeek, hour);
    }

    /**
     * Driver-mode fetch; a single HeatMapEvet carries both the drivers and the heat cells.
     */
    private void getDriveData(LatLng currentLatLng, boolean isTimerTask) {
        skipLastDataCount++;
        if (!isTimerTask) {
            updateLoading(true);
        }
        this.currentLatLng = currentLatLng;
        LatLngBounds bounds = mMap.getProjection().getVisibleRegion().latLngBounds;
        if (currentLatLng == null || bounds == null) {
            endUnsentFetch();
            return;
        }
        HeatMapModel.instance().getDriverHeatMaps(this, prefs, currentLatLng, bounds, zoomLevel);
    }

    /**
     * A fetch that sent no request takes its count back, and ends the spinner if it was the last.
     */
    private void endUnsentFetch() {
        skipLastDataCount--;
        if (skipLastDataCount == 0) {
            updateLoading(false);
        }
    }

    /**
     * Driver half of a passenger-mode reply; a failed reply keeps the previous driver list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventPaxCallback(AmayaEvent.HeatMapDriverEvet eventMessage) {
        paxDriverFinished = true;
        if (eventMessage.success) {
            drivers = eventMessage.drivers;
        }
        checkIfSkipData();
    }

    /**
     * Joins the two passenger-mode replies. Once both are in it clears the flags and takes one
     * count; if newer fetches are still out it returns, otherwise it redraws markers and, when the
     * camera moved far enough or the mode changed, the polygons.
     */
    private void checkIfSkipData() {
        if (!paxDriverFinished || !paxHeatMapFinished) {
            return;
        }
        paxDriverFinished = false;
        paxHeatMapFinished = false;
        skipLastDataCount--;
        if (skipLastDataCount != 0) {
            return;
        }
        updateLoading(false);
        clearMarkers();
        // driversEmpty is true only for a non-null empty list; with no heat cells or no drivers it
        // toasts and leaves the old polygons in place.
        boolean driversEmpty = false;
        if (drivers != null) {
            if (drivers.size() != 0) {
                addDriverAndApplyFilter(drivers);
            } else {
                driversEmpty = true;
            }
        }
        if (paxHeatMaps == null || paxHeatMaps.size() == 0 || driversEmpty) {
            if (checkIfShowToastAgain()) {
                Toast.makeText(this, R.string.no_data_pax, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        if (needUpdateHeatmap()) {
            clearPolygon();
            addPaxHeatMap(paxHeatMaps);
            updateHeatmapLatLng();
        }
    }

    /**
     * Passenger heat half; on failure the previous cells are kept and an error toast may show.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventPaxCallback(AmayaEvent.PaxHeatMapEvet eventMessage) {
        paxHeatMapFinished = true;
        if (eventMessage.success) {
            paxHeatMaps = eventMessage.paxHeatmaps;
        } else {
            if (checkIfShowToastAgain()) {
                Toast.makeText(this, R.string.error_general, Toast.LENGTH_SHORT).show();
            }
        }
        checkIfSkipData();
    }

    /**
     * While viewing the device location it allows one toast until toastedOneTime is reset;
     * anywhere else it allows every toast.
     */
    private boolean checkIfShowToastAgain() {
        if (currentLatLng == myLatLng) {
            if (toastedOneTime) {
                return false;
            } else {
                toastedOneTime = true;
            }
        }
        return true;
    }

    /**
     * Success stamps the time and re-arms the prompt a full INTERVAL_PROMPT later. Failure reposts
     * the same platforms: failures 1 and 2 retry, failure 3 stops with a toast, so a submission
     * makes at most three posts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventPlatformShareBack(AmayaEvent.PlatformShareEvet eventMessage) {
        if (eventMessage.success) {
            updateLoading(false);
            prefs.updateChoosePlatFormTime();
            handler.removeMessages(MSG_SHOW_DIALOG_FOR_CHOOSE_PLATFORM);
            handler.sendEmptyMessageDelayed(MSG_SHOW_DIALOG_FOR_CHOOSE_PLATFORM, INTERVAL_PROMPT);
            Amplitude.getInstance().logEvent("Dismiss_Service_Opt_In");
            FlurryAgent.logEvent("Dismiss_Service_Opt_In");
        } else {
            postTryCount++;
            if (postTryCount < 3) {
                HeatMapModel.instance().postPlatformsForShare(this, prefs, myLatLng, eventMessage.platforms);
                Amplitude.getInstance().logEvent("Share_Working_Service");
                FlurryAgent.logEvent("Share_Working_Service");
            } else {
                updateLoading(false);
                Toast.makeText(this, R.string.error_general, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Driver-mode reply. Stale replies only take their count and return. A current one replaces
     * all markers and, when cells came back and the center moved more than 1000 or the mode
     * changed, the polygons too.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDriverHeatmapCallback(AmayaEvent.HeatMapEvet eventMessage) {
        skipLastDataCount--;
        if (skipLastDataCount != 0) {
            return;
        }
        updateLoading(false);
        if (eventMessage.success) {
            drivers = eventMessage.drivers;
            clearMarkers();
            if (!isDriverMode()) {
                toggleStatus();
            }
            if (eventMessage.drivers != null && eventMessage.drivers.size() > 0) {
                addDriverAndApplyFilter(eventMessage.drivers);
            } else {
                if (checkIfShowToastAgain()) {
                    Toast.makeText(this, R.string.no_driver_found, Toast.LENGTH_SHORT).show();
                }

            }
            if (needUpdateHeatmap() && eventMessage.heatmap != null && eventMessage.heatmap.size() > 0) {
                heatmaps = eventMessage.heatmap;
                clearPolygon();
                addDriverHeatMap(heatmaps);
                updateHeatmapLatLng();
            }
        } else {
            if (checkIfShowToastAgain()) {
                Toast.makeText(this, R.string.error_general, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Records the camera target as the reference for the 1000 threshold in needUpdateHeatmap and
     * onCameraIdle.
     */
    private void updateHeatmapLatLng() {
        lastCenterLatLng = mMap.getCameraPosition().target;
    }

    /**
     * True once after a mode switch, when no reference center exists, or when the camera moved
     * more than 1000 from it by SphericalUtil.computeDistance.
     */
    public boolean needUpdateHeatmap() {
        if (DPModeChanged) {
            DPModeChanged = false;
            return true;
        }
        LatLng current = mMap.getCameraPosition().target;
        if (lastCenterLatLng != null) {
            double distance = SphericalUtil.computeDistance(lastCenterLatLng.latitude, lastCenterLatLng.longitude, current.latitude, current.longitude);
            if (distance > 1000) {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * Used after a filter change: a null filter shows no drivers here.
     */
    private void addFiltedDriver(List<Driver> driverList) {
        int size = driverList.size();
        for (int i = 0; i < size; i++) {
            Driver driver = driverList.get(i);
            if (filterPlatforms != null && filterPlatforms.contains(driver.getLatest_service())) {
                addDriver(driver);
            }
        }
    }

    /**
     * Used after a fetch: a null filter shows every driver.
     */
    private void addDriverAndApplyFilter(List<Driver> driverList) {
        int size = driverList.size();
        for (int i = 0; i < size; i++) {
            Driver driver = driverList.get(i);
            if (filterPlatforms == null || filterPlatforms.contains(driver.getLatest_service())) {
                addDriver(driver);
            }
        }
    }

    private void toggleStatus() {
        if (isDriverMode()) {
            mapModelStatusView.setText(R.string.map_mode_driver);
        } else {
            mapModelStatusView.setText(R.string.map_mode_passger);
        }
    }

    /**
     * Rotates the icon by the driver's heading and picks its image from serviceCars by latest
     * service.
     */
    private void addDriver(Driver driver) {
        addMarker(mMap.addMarker(new MarkerOptions()
                .position(driver.getPosition())
                .snippet(driver.getZipcode()).rotation((float) driver.getDirection())
                .icon(BitmapDescriptorFactory.fromPath(getDriverIcon(driver.getLatest_service())))));
    }

    /**
     * Draws one polygon per cell with a positive score, decoding its encoded polyline path; scores
     * are bucketed by 18.
     */
    private void addPaxHeatMap(List<PaxHeatmap> heatmaps) {
        int size = heatmaps.size();
        int blueColor = getResources().getColor(R.color.calletoBlue);
        for (int i = 0; i < size; i++) {
            PaxHeatmap heatmap = heatmaps.get(i);
            if (!(heatmap.getScore() > 0)) {
                continue;
            }
            List<LatLng> latLngs = PolyUtil.decode(heatmap.getPath());
            addPolygon(mMap.addPolygon(new PolygonOptions().addAll(latLngs)
                    .strokeWidth(1).strokeColor(blueColor).fillColor(getColorByScore(heatmap.getScore(), 18))));
        }
    }


    /**
     * Same as addPaxHeatMap but buckets heat_score by 2.
     */
    private void addDriverHeatMap(List<Heatmap> heatmaps) {
        int size = heatmaps.size();
        int blueColor = getResources().getColor(R.color.calletoBlue);
        for (int i = 0; i < size; i++) {
            Heatmap heatmap = heatmaps.get(i);
            if (!(heatmap.getHeat_score() > 0)) {
                continue;
            }
            List<LatLng> latLngs = PolyUtil.decode(heatmap.getPath());
            PolygonOptions polygonOptions = new PolygonOptions().addAll(latLngs)
                    .strokeWidth(1).strokeColor(blueColor).fillColor(getColorByScore(heatmap.getHeat_score(), 2));
            addPolygon(mMap.addPolygon(polygonOptions));
        }
    }

    /**
     * Picks a color bucket as score / per, capped at 8. Both are ints, so the division truncates:
     * 40 with per 18 gives 2, so colors[2]; 25 with per 2 gives 12, capped to colors[8].
     */
    public int getColorByScore(int score, int per) {
        int index = (int) Math.ceil(score / per);
        if (index > 8) {
            index = 8;
        }
        return getResources().getColor(colors[index]);
    }

    private String getDriverIcon(String service) {
        return serviceCars.get(service);
    }

    @Override
    public void onMapLoaded() {
    }

    /**
     * Returning true consumes the tap, so the map neither centers on the marker nor opens an info
     * window.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return true;
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onCancel() {

    }

    /**
     * Decides what a camera stop means, checking in order: a place search (fetch after 1 s), the
     * first positioning from initMap (ignored), a self-location tap (fetch now and restart sync in
     * 5 s), or a user pan.
     */
    @Override
    public void onCameraIdle() {
        updateAnimationDistance();

        if (onPlaceSelected) { // from onPlaceSelected
            onPlaceSelected = false;
            handler.sendEmptyMessageDelayed(MSG_PLACE_SELECTED, 1000);
        } else if (selfLocationInited) {
            selfLocationInited = false;
        } else if (selfLocationClicked) {
            selfLocationClicked = false;
            if (isDriverMode()) {
                getDriveData(myLatLng, false);
            } else {
                getPaxData(myLatLng, false);
            }
            handler.removeMessages(MSG_START_SYNC_LOCATION);
            handler.sendEmptyMessageDelayed(MSG_START_SYNC_LOCATION, FIVE_SECONDS);
        } else {
            // Pan case: if the view moved more than 1000 from the last drawn center, it adopts the
            // camera target as currentLatLng, which ends following, cancels the sync loop and
            // debounces a fetch by 2 s.
            LatLng current = mMap.getCameraPosition().target;
            // Before any heat draw, the device position serves as the reference.
            if (lastCenterLatLng == null) {
                lastCenterLatLng = myLatLng;
            }
            if (current == null || lastCenterLatLng == null) {
                return;
            }
            double distance = SphericalUtil.computeDistance(lastCenterLatLng.latitude, lastCenterLatLng.longitude, current.latitude, current.longitude);
            if (distance > 1000) {
                currentLatLng = current;
                handler.removeMessages(MSG_START_SYNC_LOCATION);
                handler.removeMessages(MSG_MAP_MOVED);
                handler.sendEmptyMessageDelayed(MSG_MAP_MOVED, 2000);
            }
        }
    }

    /**
     * Sets the ripple radius to a third of the visible width at the bottom edge, so 6000 across
     * gives 2000, then restarts it.
     */
    private void updateAnimationDistance() {
        if (mapRipple == null || mMap == null) {
            return;
        }
        LatLng nearLeft = mMap.getProjection().getVisibleRegion().nearLeft;
        LatLng nearRight = mMap.getProjection().getVisibleRegion().nearRight;
        double all = SphericalUtil.computeDistanceBetween(nearLeft, nearRight);
        mapRipple.withDistance(all / 3);
        mapRipple.startRippleMapAnimation();
    }

    @Override
    public void onCameraMoveStarted(int i) {
        if (mapRipple != null) {
            mapRipple.stopRippleMapAnimation();
        }
    }

    public void addPolygon(Polygon polygon) {
        polygons.add(polygon);
    }

    /**
     * Removes each polygon from the map and from the list together; returns early once onDestroy
     * has nulled the list.
     */
    public void clearPolygon() {
        if (polygons == null) {
            return;
        }
        Iterator<Polygon> iterator = polygons.iterator();
        while (iterator.hasNext()) {
            final Polygon polygon = iterator.next();
            polygon.remove();
            iterator.remove();
        }
    }

    public void addMarker(Marker marker) {
        markers.add(marker);
    }

    private void clearMarkers() {
        if (markers == null) {
            return;
        }
        Iterator<Marker> iterator = markers.iterator();
        while (iterator.hasNext()) {
            final Marker marker = iterator.next();
            marker.remove();
            iterator.remove();
        }
    }

    /**
     * Sticky, so the last posted icon map is delivered as soon as the activity registers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventServiceCarBack(AmayaEvent.ServiceInfoCarEvent event) {
        this.serviceCars = event.cars;
    }

    /**
     * Accepts only a successful non-empty list; the filter is seeded only if no service list was
     * held before.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventServiceInfoBack(AmayaEvent.ServiceInfoEvent event) {
        if (event.success && (event.serviceInfos != null && event.serviceInfos.size() > 0)) {
            boolean needInit = this.serviceInfos == null || this.serviceInfos.size() == 0 ? true : false;
            this.serviceInfos = event.serviceInfos;
            this.serviceCars = event.cars;
            if (needInit) {
                checkAndInitFilter();
            }
        }
    }

    /**
     * A new or empty filter is filled with every known service name and saved, so by default all
     * services show; a non-empty filter is left as chosen.
     */
    private void checkAndInitFilter() {
        if (filterPlatforms == null) {
            filterPlatforms = new ArrayList<>();
        }
        if (serviceInfos == null || serviceInfos.size() == 0) {
            return;
        }
        if (filterPlatforms.size() == 0) {
            for (ServiceInfo info : serviceInfos) {
                filterPlatforms.add(info.getName());
            }
            prefs.updateFilterPlatforms(filterPlatforms);
        }
    }

    /**
     * Reads the mode from prefs on every call, so a switch saved in onEventDriverPaxChoose takes
     * effect at once.
     */
    public boolean isDriverMode() {
        return prefs.getDriverMode();
    }

    @Override
    public void onCameraMove() {

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Only a hint; the runtime may ignore it.
        System.gc();
    }

    /**
     * Shown when location permission has been refused with never-ask-again.
     */
    @OnNeverAskAgain({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    public void neverAskAgain() {
        Toast.makeText(this, R.string.error_location_permission_needed, Toast.LENGTH_SHORT).show();
    }
}
