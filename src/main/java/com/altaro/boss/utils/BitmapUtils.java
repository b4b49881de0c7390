package com.altaro.boss.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Bitmap file helpers: saving a bitmap as PNG, decoding a picture file at a reduced size, and a
 * picture's file-name suffix.
 */
public class BitmapUtils {

    /** Writes the bitmap to the file as PNG; true when written. */
    public static boolean saveToFile(Bitmap bitmap, int quality, File file) {
        if (bitmap == null || file == null) {
            return false;
        }
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(file);
            boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, quality, output);
            output.flush();
            return written;
        } catch (IOException e) {
            Logger.log("BitmapUtils", "saveToFile " + file + ": " + e);
            return false;
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
    }

    public static boolean saveBitmap(Bitmap bitmap, int quality, File file) {
        return saveToFile(bitmap, quality, file);
    }

    /**
     * Decodes the picture at path, sampled down (by powers of two) as long as it stays at least
     * reqWidth by reqHeight; 0 means no limit on that side. Null when the file does not decode.
     */
    public static Bitmap decodeBitmap(String path, int reqWidth, int reqHeight) {
        if (path == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            int sample = 1;
            if (reqWidth > 0 || reqHeight > 0) {
                while ((reqWidth <= 0 || options.outWidth / (sample * 2) >= reqWidth)
                        && (reqHeight <= 0 || options.outHeight / (sample * 2) >= reqHeight)) {
                    sample *= 2;
                }
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /** The lower-case file-name suffix without the dot ("jpg", "png"); "jpg" when there is none. */
    public static String getImageSuffix(String path) {
        if (path != null) {
            int dot = path.lastIndexOf('.');
            int slash = path.lastIndexOf('/');
            if (dot > slash && dot < path.length() - 1) {
                return path.substring(dot + 1).toLowerCase(Locale.US);
            }
        }
        return "jpg";
    }
}
