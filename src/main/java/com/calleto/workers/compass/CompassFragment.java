/*
 * Drives a location "ping" screen that asks a heatmap service for a nearby destination, hands it
 * to a navigation app and then collects yes/no feedback about it. A tap on give_ping saves the
 * start time and position, uploads a point and refreshes a route, then polls requestRoute until a
 * reply holds a usable coordinate pair. The UI moves through the numbered stages of goToStep, and
 * the fields destination, iteration and path carry state between the asynchronous callbacks.
 * Progress that must outlive the fragment, such as the in-drive flag and the drive coordinates, is
 * kept in SharedPrefsHelper so that step 5 can be restored on recreation. Location permission and
 * settings checks go through the generated CompassFragmentPermissionsDispatcher and the request
 * codes handled in onActivityResult.
 */
package com.calleto.workers.compass;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.graphics.drawable.AnimatedVectorDrawableCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDelegate;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Toast;

import com.amplitude.api.Amplitude;
import com.google.android.gms.maps.model.LatLng;
import com.calleto.workers.R;
import com.calleto.workers.ReferralActivity;
import com.calleto.workers.SherpaApplication;
import com.calleto.workers.Utils;
import com.calleto.workers.databinding.ActivityCompassBinding;
import com.calleto.workers.helpers.EventsLoggingHelper;
import com.calleto.workers.helpers.SharedPrefsHelper;
import com.calleto.workers.models.network.RouteFeedbackResult;
import com.calleto.workers.models.network.RouteResult;
import com.calleto.workers.network.Endpoints;

import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.inject.Named;

import okhttp3.ResponseBody;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.PermissionUtils;
import permissions.dispatcher.RuntimePermissions;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

/**
 * PermissionsDispatcher generates CompassFragmentPermissionsDispatcher from this annotation; the
 * *WithCheck calls and the forwarding in onRequestPermissionsResult depend on it, and the
 * annotated methods must stay non-private so the generated class can call them.
 */
@RuntimePermissions
public class CompassFragment extends Fragment implements View.OnClickListener {

    static {
        // Runs once when the class loads, before any layout inflates, so vector drawables
        // referenced from resources work through AppCompat on older platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * The injected fields stay null until the component injects them at the start of onCreate, so
     * nothing may use them earlier.
     */
    @Inject LocationManager locationManager;
    @Inject @Named("heatmap") Endpoints heatmap;
    @Inject SharedPrefsHelper prefs;
    @Inject EventsLoggingHelper helper;

    /**
     * Set in onAttach, which runs before onCreate, so onCreate can already use it as a Context.
     */
    private Activity activity;
    /**
     * Every network call is added here so that onDestroy can cancel all pending requests and their
     * delays at once.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    private ActivityCompassBinding binding;
    private AnimatedVectorDrawableCompat animatedVector;
    /**
     * Compiled in onCreate; it needs two signed decimals with a fractional part, e.g.
     * "-33.86,151.21" matches but "33,151" does not.
     */
    private Pattern pattern;
    /**
     * Counts route polls; reset to 1 at the start of each ping and when a route is accepted, and
     * requestRoute gives up once it is passed a value above 20.
     */
    private int iteration = 1;
    /**
     * Neighborhood path from the last accepted route, passed to the map preview; it keeps its old
     * value when a result has no neighborhood.
     */
    private String path;
    /**
     * The last location dialog shown, kept so onActivityResult can dismiss it after the user
     * returns from the settings screen.
     */
    private AlertDialog dialog;
    /**
     * Filled by processRoute and by goToStep(5) from saved coordinates; the navigation intents
     * read it.
     */
    private Location destination;
    /**
     * Non-null only after getLocation has registered it, which onPause uses to decide whether to
     * stop updates.
     */
    private MyLocationListener listener;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to come first because checkUserState and the tracking call below read
        // prefs and helper.
        SherpaApplication.getComponent().inject(this);

        checkUserState();

        helper.trackScreen("Compass Screen");

        pattern = Pattern.compile("(-?\\d+\\.\\d+),(-?\\d+\\.\\d+)");

        // When location is off, checkLocationEnabled shows a dialog instead, and the location
        // request waits until the settings screen returns with request code 2.
        if (checkLocationEnabled()) {
            CompassFragmentPermissionsDispatcher.getLocationWithCheck(CompassFragment.this);
        }

        // Created before onCreateView puts it on the compass image; goToStep starts and stops this
        // same instance.
        animatedVector = AnimatedVectorDrawableCompat.create(activity, R.drawable.ic_animated_compass);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops GPS updates only when getLocation has actually registered a listener.
        if (listener != null) {
            CompassFragmentPermissionsDispatcher.stopLocationWithCheck(CompassFragment.this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels queued network calls and their delays so their callbacks do not update the views
        // after the fragment is gone.
        subscriptions.unsubscribe();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Code 2 is the location settings screen opened from the dialog's Allow button: with fine
        // location granted, the dialog is closed and location requested again. Code 3 is a
        // navigation app started from this fragment, and returning from it shows the feedback
        // stage.
        if (requestCode == 2 && dialog != null && PermissionUtils.hasSelfPermissions(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            dialog.dismiss();
            CompassFragmentPermissionsDispatcher.getLocationWithCheck(CompassFragment.this);
        } else if (requestCode == 3) {
            goToStep(5);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(final Context context) {
        // The host must be an Activity, otherwise this cast throws.
        activity = (Activity) context;
        super.onAttach(context);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.give_ping:
                // With location off the dialog is shown and no ping starts.
                if (checkLocationEnabled()) {
                    simulateAnalyzing();
                }
                break;
            case R.id.navigate:
            case R.id.resume_navigation:
                helper.navigate();
                // The in-drive flag makes onCreateView show step 5 again if the fragment is
                // recreated while the user is navigating.
                prefs.setUserInDrive(true);
                launchPreferredNavApp();
                Amplitude.getInstance().logEvent("Navigate_To_Compass_Ping");
                break;
            case R.id.yes:
            case R.id.no:
                // Start comes from the position saved at ping time and end from the saved drive
                // coordinates; each falls back to the current location when nothing usable is
                // stored.
                Location current_pos = getCurrentLocation();
                Location start_pos = parseStartLoc();
                Location end_pos = parseEndLoc();

                // The answer is sent as 1 for yes and 0 for no, with the current time in seconds;
                // retry(5) resubscribes up to five times on error, so at most six attempts are
                // made.
                boolean positive = view.getId() == R.id.yes;
                subscriptions.add(heatmap.sendRoutingFeedback(
                        prefs.getUserId(),
                        prefs.getApiKey(),
                        start_pos.getLatitude(),
                        start_pos.getLongitude(),
                        prefs.getRoutingStartTime(),
                        end_pos.getLatitude(),
                        end_pos.getLongitude(),
                        current_pos.getLatitude(),
                        current_pos.getLongitude(),
                        System.currentTimeMillis() / 1000L,
                        positive ? 1 : 0
                )
                        .retry(5)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(routeFeebackOnSuccess, routeFeedbackOnFailure));

                // The stage changes right away and does not wait for the feedback request; steps 6
                // and 7 also clear the in-drive flag.
                if (positive) {
                    helper.feedbackPositive();
                    goToStep(6);
                } else {
                    helper.feedbackNegative();
                    goToStep(7);
                }
                break;
            case R.id.cancel:
                helper.cancelRouting();
                goToStep(0);
                break;
            case R.id.preview:
                // Uses the path from the last accepted route, which is still null if no route has
                // given one.
                showMapsPreview(path);
                break;
            case R.id.invite:
                Intent intent = new Intent(activity, InvitationCodeActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void launchPreferredNavApp() {
        // A stored value of 0 opens Google Maps and 1 opens Waze; any other value launches
        // nothing.
        switch (prefs.getPreferredNavApp()) {
            case 0:
                startNavGoogleMaps();
                break;
            case 1:
                startNavWaze();
                break;
        }
    }

    private void startNavGoogleMaps() {
        // For a destination of 40.7,-74.0 this gives "google.navigation:q=40.7,-74.0&avoid=h".
        Uri gmmIntentUri = Uri.parse("google.navigation:q=" +
                destination.getLatitude() + "," + destination.getLongitude() + "&avoid=h");
        Timber.d(gmmIntentUri.toString());
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        // Fixing the package means a missing Google Maps app raises ActivityNotFoundException,
        // caught below as a toast; request code 3 brings up the feedback stage on return.
        mapIntent.setPackage("com.google.android.apps.maps");
        try {
            startActivityForResult(mapIntent, 3);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, getString(R.string.nav_app_not_installed, "Google Maps"), Toast.LENGTH_LONG).show();
        }
    }

    private void startNavWaze() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("waze://?ll=" +
                    destination.getLatitude() + "," + destination.getLongitude()));
            startActivityForResult(intent, 3);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, getString(R.string.nav_app_not_installed, "Waze"), Toast.LENGTH_LONG).show();
        }
    }

    private void startNavGeneric() {
        // Builds a plain geo URI, e.g. "geo:40.7,-74.0", and uses the same request code 3 as the
        // other navigation launches.
        startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" +
                destination.getLatitude() + "," + destination.getLongitude())), 3);
    }

    /**
     * Returns 0 when both apps are installed, 1 for only Google Maps, 2 for only Waze and 3 for
     * neither; the combined case is checked first so it is not hidden by the single-app checks.
     */
    private int getInstalledNavApps() {
        boolean googleMapsInstalled = Utils.isPackageInstalled(activity, "com.google.android.apps.maps");
        boolean wazeInstalled = Utils.isPackageInstalled(activity, "com.waze");
        if (googleMapsInstalled && wazeInstalled)
            return 0;
        if (googleMapsInstalled)
            return 1;
        if (wazeInstalled)
            return 2;
        return 3;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // The binding has to exist before goToStep runs, since every stage writes to its views.
        binding = DataBindingUtil.inflate(inflater, R.layout.activity_compass, container, false);
        binding.setFragment(this);

        // Restores the feedback stage when the user left for a navigation app earlier.
        if (prefs.getUserInDrive()) {
            goToStep(5);
        }

        binding.compass.setImageDrawable(animatedVector);

        // The listener is attached before setProgress so that a progress change from the stored
        // range reaches onProgressChanged and updates the label.
        binding.seekBar.setOnSeekBarChangeListener(new onSeekChange());
        binding.seekBar.setProgress(prefs.getRouteMaxRange());

        return binding.getRoot();
    }

    /**
     * The label follows every progress change, but the range is logged and saved only when a drag
     * ends, so one drag writes prefs once; simulateAnalyzing sends the bar's progress as the route
     * radius.
     */
    private class onSeekChange implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            binding.seekBarValue.setText(getString(R.string.ping_radius, i));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            helper.changedMaxRadius(seekBar.getProgress());
            prefs.setRouteMaxRange(binding.seekBar.getProgress());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CompassFragmentPermissionsDispatcher.onRequestPermissionsResult(CompassFragment.this, requestCode, grantResults);
    }

    /**
     * The branches are checked in order and at most one fragment replacement is committed; the
     * first onboarding flag that is not satisfied picks the fragment put into the tab content
     * container.
     */
    private void checkUserState() {

        if (SherpaApplication.main_tab_id != "compass") {

        } else if (!prefs.getGettingStarted()) {
            getFragmentManager().beginTransaction().replace(android.R.id.tabcontent, new GetStartedFragment()).commit();
        } else if (!prefs.getUberSignedIn()) {
            getFragmentManager().beginTransaction().replace(android.R.id.tabcontent, new UberLoginFragment()).commit();
        } else if (prefs.getWaitingList()) {
            getFragmentManager().beginTransaction().replace(android.R.id.tabcontent, new WaitingListFragment()).commit();
        } else if (!prefs.getOverviewComplete()) {
            getFragmentManager().beginTransaction().replace(android.R.id.tabcontent, new OverviewFragment()).commit();
        }
    }

    private boolean checkLocationEnabled() {
        // A status of 0 is treated as location off: the disabled-location dialog (type 0) is shown
        // and false returned.
        if (Utils.getLocationStatus(activity) == 0) {
            showLocationDialog(0);
            return false;
        }

        return true;
    }

    private Location parseEndLoc() {
        // Drive coordinates are saved by processRoute; without them the current position stands in
        // as the end point.
        String[] coordinates = prefs.getDriveCoordinates();
        if (coordinates == null) {
            return getCurrentLocation();
        }

        return convertStringtoLocation(coordinates);
    }

    /**
     * Expects [latitude, longitude] as strings, e.g. {"12.5","-3.25"} gives latitude 12.5 and
     * longitude -3.25. A null or shorter array falls back to the current location, extra elements
     * are ignored and non-numeric text makes Double.valueOf throw NumberFormatException.
     */
    private Location convertStringtoLocation(String[] coordinates) {
        Timber.d("got coordinates: %s", Arrays.toString(coordinates));

        if (coordinates == null) {
            return getCurrentLocation();
        }

        if (coordinates.length > 1) {
            Location end_pos = new Location("");
            end_pos.setLatitude(Double.valueOf(coordinates[0]));
            end_pos.setLongitude(Double.valueOf(coordinates[1]));
            return end_pos;
        }

        return getCurrentLocation();
    }

    private Location parseStartLoc() {
        return convertStringtoLocation(prefs.getRoutingStartPos());
    }

    private boolean processRoute(String route) {
        // find() takes the first pair anywhere in the text, e.g. "to 37.77,-122.41 via" yields
        // "37.77,-122.41", which is split into two parts for the destination and also saved raw
        // for later stages; with no match, false makes the caller poll again.
        Matcher matcher = pattern.matcher(route);

        if (matcher.find()) {
            destination = convertStringtoLocation(matcher.group().split(","));
            prefs.setDriveCoordinates(matcher.group());
            return true;
        }

        return false;
    }

    /**
     * All three failure handlers return to step 0, which clears the in-drive flag and stops the
     * animation before the message is shown.
     */
    private void onFailure() {
        goToStep(0);
        Snackbar.make(binding.coordinator, R.string.error_general, Snackbar.LENGTH_LONG).show();
    }

    private void onInternetFailure() {
        goToStep(0);
        Snackbar.make(binding.coordinator, R.string.error_no_internet, Snackbar.LENGTH_LONG).show();
    }

    private void onRouteFailure() {
        goToStep(0);

        new AlertDialog
                .Builder(activity)
                .setMessage(R.string.error_bad_route)
                .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton(R.string.share, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(activity, ReferralActivity.class);
                        startActivity(intent);
                    }
                })
                .show();
        // Logged for every rejected route: a too-distant destination or the poll limit being
        // reached.
        Amplitude.getInstance().logEvent("No_Compass_Hotspots_Generated");
    }

    /**
     * Stages: 0 idle with give_ping shown, 1 analyzing (animation starts), 2 constructing, 3 done,
     * 4 routing with the navigate controls, 5 waiting for feedback, 6 and 7 back to give_ping with
     * the yes or no message. Steps 0, 6 and 7 clear the in-drive flag, steps 2, 3 and 5 leave the
     * animation as it is, and other values do nothing.
     */
    private void goToStep(int i) {
        switch (i) {
            case 0:
                prefs.setUserInDrive(false);
                animatedVector.stop();
                binding.pingInfo.setText(R.string.ping_info);
                binding.givePingLayout.setVisibility(View.VISIBLE);
                binding.navigateLayout.setVisibility(View.GONE);
                binding.gotPingLayout.setVisibility(View.GONE);
                break;
            case 1:
                animatedVector.start();
                binding.pingInfo.setText(R.string.ping_analyzing_data);
                binding.givePingLayout.setVisibility(View.GONE);
                binding.navigateLayout.setVisibility(View.GONE);
                binding.gotPingLayout.setVisibility(View.GONE);
                break;
            case 2:
                binding.pingInfo.setText(R.string.ping_constructing_route);
                binding.givePingLayout.setVisibility(View.GONE);
                binding.navigateLayout.setVisibility(View.GONE);
                binding.gotPingLayout.setVisibility(View.GONE);
                break;
            case 3:
                binding.pingInfo.setText(R.string.ping_done);
                binding.givePingLayout.setVisibility(View.GONE);
                binding.navigateLayout.setVisibility(View.GONE);
                binding.gotPingLayout.setVisibility(View.GONE);
                break;
            case 4:
                animatedVector.stop();
                binding.pingInfo.setText(R.string.ping_routing);
                binding.givePingLayout.setVisibility(View.GONE);
                binding.navigateLayout.setVisibility(View.VISIBLE);
                binding.gotPingLayout.setVisibility(View.GONE);
                break;
            case 5:
                binding.pingInfo.setText(R.string.got_ping);
                binding.givePingLayout.setVisibility(View.GONE);
                binding.navigateLayout.setVisibility(View.GONE);
                binding.gotPingLayout.setVisibility(View.VISIBLE);

                // Reloaded from prefs because the fragment may have been recreated while the user
                // was navigating, and the field would then be empty.
                String[] coordinates = prefs.getDriveCoordinates();
                destination = convertStringtoLocation(coordinates);
                break;
            case 6:
                prefs.setUserInDrive(false);
                animatedVector.stop();
                binding.pingInfo.setText(R.string.routing_ping_yes);
                binding.givePingLayout.setVisibility(View.VISIBLE);
                binding.navigateLayout.setVisibility(View.GONE);
                binding.gotPingLayout.setVisibility(View.GONE);
                break;
            case 7:
                prefs.setUserInDrive(false);
                animatedVector.stop();
                binding.pingInfo.setText(R.string.routing_ping_no);
                binding.givePingLayout.setVisibility(View.VISIBLE);
                binding.navigateLayout.setVisibility(View.GONE);
                binding.gotPingLayout.setVisibility(View.GONE);
                break;
            default:
                // do nothing
                break;
        }
    }

    /**
     * Order: show step 1, reset the poll counter, save the start time and position that feedback
     * later sends, then fire two independent requests. The point upload's result is ignored, while
     * a successful route refresh moves on to constructing and polling.
     */
    private void simulateAnalyzing() {
        goToStep(1);
        helper.getPing();
        iteration = 1;

        Location current_pos = getCurrentLocation();
        prefs.setRoutingStartTime(System.currentTimeMillis());
        prefs.setRoutingStartPos(current_pos.getLatitude() + "," + current_pos.getLongitude());

        subscriptions.add(heatmap.dumpNewPoint("HEATMAP_API_KEY_PLACEHOLDER",
                System.currentTimeMillis() / 1000L,
                current_pos.getLatitude(),
                current_pos.getLongitude(),
                2,
                3
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(dumpPointOnSuccess, dumpPointOnFailure));


        // The seek bar's progress is sent as the search radius, and a success is delivered 3
        // seconds later.
        subscriptions.add(heatmap.refreshRoute(prefs.getUserId(), prefs.getApiKey(), current_pos.getLatitude(), current_pos.getLongitude(), binding.seekBar.getProgress())
                .delay(3, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(refreshRouteOnSuccess, refreshRouteOnFailure)
        );

        Amplitude.getInstance().logEvent("Request_Compass_Ping");
    }


    /**
     * Both upload callbacks are empty, so the point upload never changes the UI; passing an error
     * handler keeps RxJava from raising OnErrorNotImplementedException when it fails.
     */
    private Action1<ResponseBody> dumpPointOnSuccess = new Action1<ResponseBody>() {
        @Override
        public void call(ResponseBody responseBody) {
        }
    };

    private Action1<Throwable> dumpPointOnFailure = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
        }
    };

    /**
     * UnknownHostException is raised when the host name cannot be resolved, typically with no
     * connection, and gets the no-internet message; any other error gets the general one.
     */
    private Action1<Throwable> refreshRouteOnFailure = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
            if (throwable instanceof UnknownHostException) {
                onInternetFailure();
            } else {
                onFailure();
            }
        }
    };
    private Action1<ResponseBody> refreshRouteOnSuccess = new Action1<ResponseBody>() {
        @Override
        public void call(ResponseBody responseBody) {
            simulateConstructing();
        }
    };

    /**
     * A lookup failure ends polling at once, while any other error counts as one more attempt and
     * polls again.
     */
    private Action1<Throwable> requestRouteOnFailure = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
            if (throwable instanceof UnknownHostException) {
                onInternetFailure();
            } else {
                requestRoute(++iteration);
            }
        }
    };

    /**
     * A reply without a parsable coordinate pair counts as a failed attempt and triggers another
     * poll.
     */
    private Action1<RouteResult> requestRouteOnSuccess = new Action1<RouteResult>() {
        @Override
        public void call(final RouteResult result) {
            Timber.d(result.toString());
            Timber.d(new Date().toString());
            if (processRoute(result.getRoute())) {
                // reject routes farther than 100 miles away
                if (getCurrentLocation().distanceTo(destination) > 100 * 1609.34f) {
                    onRouteFailure();
                } else {
                    // iteration is reset here and at the start of each ping.
                    iteration = 1;

                    if (result.getNeighborhood() != null) {
                        path = result.getNeighborhood().getPath();
                    }
                    simulateDone();
                }
            } else {
                requestRoute(++iteration);
            }
        }
    };

    /**
     * Both feedback callbacks are empty, since the UI moved to step 6 or 7 before the request was
     * sent.
     */
    private Action1<RouteFeedbackResult> routeFeebackOnSuccess = new Action1<RouteFeedbackResult>() {
        @Override
        public void call(RouteFeedbackResult result) {

        }
    };

    private Action1<Throwable> routeFeedbackOnFailure = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {

        }
    };

    /**
     * The first poll is delayed 3 seconds, and later polls go through requestRoute with a 1-second
     * delay. With iteration starting at 1, polls 2 through 20 follow failed attempts and the value
     * 21 stops polling, so at most 20 requests are made.
     */
    private void simulateConstructing() {
        goToStep(2);

        subscriptions.add(heatmap.requestRoute(prefs.getUserId(), prefs.getApiKey())
                .delay(3, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(requestRouteOnSuccess, requestRouteOnFailure));
    }

    private void requestRoute(int i) {
        if (i > 20) {
            // runOnUiThread runs the handler at once when the caller is already on the main
            // thread, where these callbacks are observed.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onRouteFailure();
                }
            });
        } else {
            subscriptions.add(heatmap.requestRoute(prefs.getUserId(), prefs.getApiKey())
                    .delay(1, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(requestRouteOnSuccess, requestRouteOnFailure));
        }
    }

    /**
     * Step 3 stays visible for 2000 ms before the routing stage; the no-argument Handler posts to
     * the looper of the calling thread, the main thread here.
     */
    private void simulateDone() {
        goToStep(3);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                simulateRouting();
            }
        }, 2000);
    }

    private void simulateRouting() {
        goToStep(4);
    }

    /**
     * The generated dispatcher calls this only once ACCESS_FINE_LOCATION is granted; GPS updates
     * are asked for at most every 60000 ms or 50 m of movement.
     */
    @NeedsPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
    void getLocation() {
        Timber.d("Getting location");

        Timber.d("Saved location: %f,%f", prefs.getLastLatitude(), prefs.getLastLongitude());

        listener = new MyLocationListener();
        // Try GPS location
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000L, 50.0F, listener);
    }

    @NeedsPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
    void stopLocation() {
        locationManager.removeUpdates(listener);
    }

    /**
     * A plain denial and "never ask again" both show the dialog with the denied text (type 1).
     */
    @OnPermissionDenied(Manifest.permission.ACCESS_FINE_LOCATION)
    void showPermissionNeeded() {
        showLocationDialog(1);
    }

    @OnNeverAskAgain(Manifest.permission.ACCESS_FINE_LOCATION)
    void showPermissionDialog() {
        showLocationDialog(1);
    }

    /**
     * Type 0 picks the location-disabled text and any other value the permission-denied text. The
     * dialog cannot be cancelled, and Exit ends the process with status 0.
     */
    void showLocationDialog(int error) {
        String text;

        if (error == 0) {
            text = getString(R.string.error_location_disabled);
        } else {
            text = getString(R.string.error_location_compass_denied);
        }

        dialog = new AlertDialog
                .Builder(activity)
                .setCancelable(false)
                .setTitle(getString(R.string.error_location_permission_needed))
                .setMessage(text)
                .setPositiveButton("Allow", null)
                .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        System.exit(0);
                    }
                })
                .show();

        // The Allow listener is replaced after show() because getButton returns the button only
        // once the dialog is showing, and a listener set this way does not close the dialog. The
        // dialog stays up until onActivityResult dismisses it. isAdded() guards
        // startActivityForResult, which needs the fragment to be attached.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdded()) {
                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(myIntent, 2);
                }
            }
        });
    }

    private Location getCurrentLocation() {
        // Uses the last GPS fix without waiting for a new one; when there is none, the coordinates
        // held in SherpaApplication are used, so the result is never null.
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

        if (location == null) {
            Location newLocation = new Location("");
            newLocation.setLatitude(SherpaApplication.latitude);
            newLocation.setLongitude(SherpaApplication.longitude);

            location = newLocation;
        }

        return location;
    }

    private void showMapsPreview(String path) {
        // Needs saved drive coordinates with at least two elements; they are read from prefs again
        // rather than taken from destination. Using the child fragment manager ties the dialog to
        // this fragment.
        String[] coordinates = prefs.getDriveCoordinates();
        MapsPreviewDialog
                .newInstance(path, new LatLng(Double.valueOf(coordinates[0]), Double.valueOf(coordinates[1])))
                .show(getChildFragmentManager(), "Preview");
    }

}
