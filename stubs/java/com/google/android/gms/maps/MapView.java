// Stand-in for Google Play services maps (play-services-maps: 16.x not served, 17+ is AndroidX;
// it draws through the Play services app): the view a map lives in; it draws nothing.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Unlike the real MapView, this one draws nothing and ignores the saved state passed to onCreate.
 */
public class MapView extends FrameLayout {

    private final GoogleMap map = new GoogleMap(this);
    private final Handler handler = new Handler(Looper.getMainLooper());

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Nothing is saved by this map, so there is nothing to restore. */
    public void onCreate(Bundle savedInstanceState) {
    }

    /** The map is ready at once; the callback comes on the next main-loop turn. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
