// Stand-in for Blurry (jp.wasabeef:blurry, which blurs with RenderScript, not available under
// Robolectric): draws a view into a bitmap at an eighth of its size, so the ImageView that shows
// it stretched gets a blurred copy.
package jp.wasabeef.blurry;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

public class Blurry {

    private static final int DOWNSCALE = 8;

    /**
     * The context is ignored here, unlike Blurry, whose composer keeps it to run the blur.
     */
    public static Composer with(Context context) {
        return new Composer();
    }

    public static class Composer {
        public Capture capture(View view) {
            return new Capture(view);
        }
    }

    public static class Capture {
        private final View view;

        Capture(View view) {
            this.view = view;
        }

        public void into(ImageView target) {
            int width = Math.max(1, view.getWidth() / DOWNSCALE);
            int height = Math.max(1, view.getHeight() / DOWNSCALE);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.scale(1f / DOWNSCALE, 1f / DOWNSCALE);
            view.draw(canvas);
            target.setImageBitmap(bitmap);
        }
    }
}
