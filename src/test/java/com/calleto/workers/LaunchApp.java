/*
 * Runs as a single Robolectric test that boots the app like a real launch. It prepares a signed-in
 * user only when asked, builds the activity named by system properties, and follows up to three
 * screens that hand off to the next. It prints the last screen's visible view tree with ids, texts
 * and bounds. It then renders that screen's decor view into a PNG, which the native graphics mode
 * lets produce real pixels.
 */
package com.calleto.workers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calleto.workers.helpers.SharedPrefHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric as a user starts it: SherpaApplication from the manifest, then the
 * launcher SplashActivity and the screens it routes to, with the local server running. Prints the
 * screen's views with their texts and writes a screenshot. Not a test of its own: run it with
 *   mvn -q -o test -Dtest=LaunchApp
 * Properties: -Dlaunch.activity=.setting.ProfileActivity (another activity), -Dlaunch.action=ACTION
 * (the intent's action), -Dlaunch.state=loggedIn (a user signed up with the local server, tutorial,
 * onboarding and a first run of MainActivity done), -Dlaunch.screenshot=FILE (default target/screenshots/launch.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Only the exact value loggedIn prepares a user. Without the property the app starts as a
        // fresh install.
        if ("loggedIn".equals(System.getProperty("launch.state"))) {
            JobHarness.signUp("driver@launch.example");
            SharedPrefHelper.setTutorialComplete(context, true);
            SharedPrefHelper.setOnBoardComplete(context, true);
            // The first MainActivity run, with the permissions it asks for granted, fetches the
            // driver's mileage-tracking id, which Splash wants before it routes to MainActivity.
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.ACCESS_FINE_LOCATION);
            Robolectric.buildActivity(MainActivity.class).setup();
            // The preparation is done once MainActivity has stored a nonzero tracking id.
            JobHarness.waitFor(() -> SharedPrefHelper.getZendriverId(context) != 0);
        }
        String name = System.getProperty("launch.activity", ".SplashActivity");
        Intent intent = new Intent(System.getProperty("launch.action", Intent.ACTION_MAIN))
                .setClassName(context, name.startsWith(".") ? context.getPackageName() + name : name);
        Activity activity = null;
        // Follow the screens the app routes to (Splash starts the next one and finishes), a few hops.
        for (int hop = 0; hop < 3 && intent != null && intent.getComponent() != null; hop++) {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, intent).setup().visible().get();
            // Unlike waitFor, this always spends about one second (50 rounds of 20 ms) running the
            // main looper, so asynchronous answers can arrive before the screen is printed.
            for (int i = 0; i < 50; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            System.out.println("Launched " + activity.getComponentName().flattenToShortString()
                    + " title=" + activity.getTitle() + (activity.isFinishing() ? " (finished)" : ""));
            // Only a screen that finished itself is followed. The next hop is the earliest start
            // it queued that has not been read yet.
            intent = activity.isFinishing() ? Shadows.shadowOf(activity).getNextStartedActivity() : null;
        }
        // The loop always runs at least once, because setClassName gave the first intent a
        // component, so activity is set here.
        dump(activity.getWindow().getDecorView(), "");
        File png = new File(System.getProperty("launch.screenshot", "target/screenshots/launch.png"));
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. visible() attached the window, and
        // createBitmap throws for a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Creates the parent directories, so the default path under target works on a clean tree.
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Prints one line per view, indented two spaces per depth, with its left/top inside the parent
     * and its size. Any view that is not VISIBLE is skipped together with all its children, so
     * INVISIBLE and GONE subtrees are left out.
     */
    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (v.getId() != View.NO_ID) {
            // Ids with no resource entry, such as ones generated at runtime, make
            // getResourceEntryName throw. Those are printed in hex after # instead of by name
            // after @.
            try {
                id = " @" + v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException e) {
                id = " #" + Integer.toHexString(v.getId());
            }
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text
                + " [" + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + "]");
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ");
            }
        }
    }
}
