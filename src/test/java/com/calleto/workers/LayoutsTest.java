/*
 * Inflates every layout file of the app with an AppCompat activity's inflater and collects all
 * failures before asserting, so one run reports every broken layout. Layouts are found through
 * R.layout's fields, kept only when the matching file exists under src/main/res/layout, and the
 * number inflated must equal the directory's file count minus SKIPPED. A second test pins the
 * notification sound's numeric resource id and checks the resource opens by that number.
 */
package com.calleto.workers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import com.facebook.FacebookSdk;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Every layout of the app inflates under its AppCompat theme. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    /**
     * Layouts whose views or fragments are classes not in the build yet, with that class. Only
     * while it is missing: the test fails once it is there, so the layout comes off this list.
     */
    private static final Map<String, String> SKIPPED = new LinkedHashMap<>();

    @Test
    public void everyLayoutInflates() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Done once before the loop, because layouts holding ShareButton need the SDK initialised
        // to inflate.
        FacebookSdk.sdkInitialize(activity.getApplicationContext()); // ShareButton needs it, as in the app
        List<String> failures = new ArrayList<>();
        int inflated = 0;
        // R.layout also lists library layouts. The file check below drops them, and it uses a path
        // relative to the working directory, so the test must run from the module root.
        for (Field field : R.layout.class.getFields()) {
            String name = field.getName();
            if (!new File("src/main/res/layout/" + name + ".xml").exists()) {
                continue; // a library's layout
            }
            // A skipped layout is never inflated. If its class now loads, that is recorded as a
            // failure so the entry gets removed; otherwise the layout is passed over silently.
            if (SKIPPED.containsKey(name)) {
                try {
                    Class.forName(SKIPPED.get(name));
                    failures.add(name + ": " + SKIPPED.get(name) + " is in the build now, take it off SKIPPED");
                } catch (ClassNotFoundException expected) {
                }
                continue;
            }
            try {
                // A FrameLayout parent with attachToRoot false lets the root's layout params
                // resolve without attaching the view anywhere.
                View view = activity.getLayoutInflater().inflate(field.getInt(null), new FrameLayout(activity), false);
                assertTrue(name, view != null);
                inflated++;
            } catch (RuntimeException e) {
                // Walks to the innermost cause, which names the failing class or attribute,
                // instead of the inflation wrapper around it.
                Throwable cause = e;
                while (cause.getCause() != null) cause = cause.getCause();
                failures.add(name + ": " + cause);
            }
        }
        assertEquals(failures.toString(), 0, failures.size());
        // Every file in the layout directory must have been inflated; for example, 120 files with
        // 2 skipped needs 118. A file there with no R.layout field, or a non-XML file, breaks this
        // count.
        assertEquals(new File("src/main/res/layout").list().length - SKIPPED.size(), inflated);
    }

    @Test
    public void notificationSoundKeepsTheIdPushPlays() throws Exception {
        // Holds R.raw.notification_sound to this exact number. The URI below is built from the
        // number, not the field, so a change in resource numbering fails here.
        assertEquals(2131755033, R.raw.notification_sound);
        Application app = (Application) org.robolectric.RuntimeEnvironment.getApplication();
        try (InputStream in = app.getContentResolver().openInputStream(
                Uri.parse("android.resource://" + app.getPackageName() + "/2131755033"))) {
            // read() returns -1 at end of stream, so any value of 0 or more proves the resource
            // has at least one byte.
            assertTrue(in.read() >= 0);
        }
    }
}
