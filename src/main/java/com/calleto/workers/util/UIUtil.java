/*
 * Static helpers for activities and images: starting activities, measuring the action bar,
 * converting dp to pixels, showing a no-network toast and preparing photos. For photos,
 * getRotation turns a file's EXIF orientation into an angle and a mirror flag, which
 * ScaleAndRotateBitmap then applies. createUploadSuitPic writes a downsampled PNG copy of an image
 * file.
 */
package com.calleto.workers.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.Toast;

import com.calleto.workers.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

public class UIUtil {
    public static void startActivity(Context context, Intent intent) {
        context.startActivity(intent);
    }

    public static void startActivity(Context context, Class activity) {
        Intent intent = new Intent(context, activity);
        context.startActivity(intent);
    }

    /**
     * Needs a support action bar. A height of 0 means the bar has not been laid out yet, so the
     * theme's actionBarSize is used instead; if that cannot be resolved either, the method returns
     * 0.
     */
    public static int getActionBarHeight(AppCompatActivity activity) {
        int actionBarHeight = activity.getSupportActionBar().getHeight();
        if (actionBarHeight != 0) {
            return actionBarHeight;
        }
        final TypedValue tv = new TypedValue();
        // The framework attribute exists from Honeycomb on, and older versions fall back to the
        // attr in the app's own R.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
            }
        } else {
            if (activity.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
            }
        }
        return actionBarHeight;
    }

    /**
     * Rounds the scaled value, so at density 2.0, 16 dp becomes 32 px.
     */
    public static int dp2px(Context context, float dpVal) {
        return (int) Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, context.getResources().getDisplayMetrics()));
    }

    public static void toastNetworkError(Context context) {
        // A null context is ignored silently rather than throwing.
        if (context == null) return;
        Toast.makeText(context, context.getString(R.string.error_no_network_connection), Toast.LENGTH_LONG).show();
    }

    /**
     * Returns null for an empty path, an image that cannot be decoded or any IO failure; otherwise
     * it returns the written file at newPath. The first decode reads only the dimensions. The
     * sample size is the truncated ratio of the longer side to its requested bound: a 4000x3000
     * image with reqWidth 1000 gets 4, and one 1500 wide gets 1. Square images match neither
     * branch and decode at full size.
     */
    public static File createUploadSuitPic(String originPath, String newPath, int reqHeight, int reqWidth, int quality, Map<String, String> params) {
        if (TextUtils.isEmpty(originPath)) {
            return null;
        }
        File newFile = new File(newPath);
        FileOutputStream fos = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            BitmapFactory.decodeFile(originPath, opts);

            int inSampleSize = 1;
            float height = reqHeight;
            float width = reqWidth;
            if (opts.outWidth > opts.outHeight && opts.outWidth > width) {
                inSampleSize = (int) (opts.outWidth / width);
            } else if (opts.outWidth < opts.outHeight && opts.outHeight > height) {
                inSampleSize = (int) (opts.outHeight / height);
            }
            // BitmapFactory rounds this value down to a power of two, so 3 decodes the same as 2.
            opts.inSampleSize = inSampleSize > 0 ? inSampleSize : 1;
            opts.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(originPath, opts);
            if (bitmap == null) {
                return null;
            }
            // Missing parent directories and the file itself are created before the stream opens.
            if (!newFile.getParentFile().exists()) {
                newFile.getParentFile().mkdirs();
            }
            if (!newFile.exists()) {
                newFile.createNewFile();
            }
            fos = new FileOutputStream(newFile);
            // The output is always PNG, and Bitmap.compress ignores quality for this lossless
            // format.
            bitmap.compress(Bitmap.CompressFormat.PNG, quality, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return newFile;
    }

    /**
     * The mirror comes before the rotation because postScale is added first, which matches how
     * getRotation expresses flipped orientations. The input is recycled only when createBitmap
     * returned a new bitmap, so callers should keep using just the returned one.
     */
    public static Bitmap ScaleAndRotateBitmap(Bitmap bitmap, int angle, int mirror) {

        Matrix matrix = new Matrix();
        if (mirror != 0) matrix.postScale(-1, 1); // mirror horizontally
        if (angle != 0) matrix.postRotate(angle);

        Bitmap sbitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap
                .getHeight(), matrix, true);
        if (sbitmap != bitmap) {
            bitmap.recycle();
            bitmap = sbitmap;
        }
        return bitmap;
    }

    /**
     * Returns {degrees, mirror}, where mirror 1 means a horizontal flip applied before the
     * rotation; for example, ORIENTATION_TRANSPOSE gives {270, 1}. If the EXIF data cannot be
     * read, the result is {0, 0}.
     */
    public static int[] getRotation(String path) {
        int result = 0;
        int mirror = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    result = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    result = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    result = 270;
                    break;
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    mirror = 1;
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    // A vertical flip is the same as a horizontal mirror followed by a 180 degree
                    // turn.
                    mirror = 1;
                    result = 180;
                    break;
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    mirror = 1;
                    result = 270;
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    mirror = 1;
                    result = 90;
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new int[]{result, mirror};
    }
}
