// Stand-in for the Glide copy shaded into the Intercom SDK (not served): downloads an image URL
// into the app's cache, off the main thread, and shows it in an ImageView or hands back the file.
package io.intercom.com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class Glide {

    private static final String TAG = "Glide";
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "glide-loader");
        thread.setDaemon(true);
        return thread;
    });
    /** The URL each view should show last, so a recycled view never gets an older image. */
    private static final Map<ImageView, String> WANTED = new WeakHashMap<>();

    private final Context context;

    private Glide(Context context) {
        // Loads follow the application context, not an activity's lifecycle, unlike Glide, which
        // stops loads when their activity ends.
        this.context = context.getApplicationContext();
    }

    public static Glide with(Context context) {
        return new Glide(context);
    }

    public Request load(String url) {
        return new Request(url);
    }

    public class Request {
        private final String url;

        Request(String url) {
            this.url = url;
        }

        public void into(final ImageView view) {
            synchronized (WANTED) {
                WANTED.put(view, url);
            }
            if (url == null || url.isEmpty()) {
                view.setImageDrawable(null);
                return;
            }
            // The view keeps its old image while loading and after a failure, unlike Glide, which
            // clears it to a placeholder.
            final Handler main = new Handler(Looper.getMainLooper());
            LOADER.execute(() -> {
                final Bitmap bitmap;
                try {
                    // Decodes at full size with no memory cache, unlike Glide, which downsamples
                    // to the view and caches bitmaps in memory.
                    bitmap = BitmapFactory.decodeFile(download(url).getPath());
                } catch (IOException e) {
                    Log.w(TAG, "load failed: " + url, e);
                    return;
                }
                main.post(() -> {
                    synchronized (WANTED) {
                        if (!url.equals(WANTED.get(view))) {
                            return;
                        }
                    }
                    view.setImageBitmap(bitmap);
                });
            });
        }

        /** The downloaded file; the size is only a hint, the file holds the original image. */
        public Future<File> downloadOnly(int width, int height) {
            return LOADER.submit(new Callable<File>() {
                @Override
                public File call() throws IOException {
                    return download(url);
                }
            });
        }
    }

    private File download(String url) throws IOException {
        if (url == null || url.isEmpty()) {
            throw new IOException("no URL");
        }
        File dir = new File(context.getCacheDir(), "glide");
        File file = new File(dir, hash(url));
        // Cached files are never evicted, unlike Glide's disk cache, which has a size limit.
        if (file.isFile()) {
            return file;
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            File partial = new File(dir, file.getName() + ".part");
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(partial)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            if (!partial.renameTo(file)) {
                throw new IOException("cannot write " + file);
            }
            return file;
        } finally {
            connection.disconnect();
        }
    }

    private static String hash(String url) {
        try {
            StringBuilder name = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(url.getBytes("UTF-8"))) {
                name.append(String.format("%02x", b));
            }
            return name.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
