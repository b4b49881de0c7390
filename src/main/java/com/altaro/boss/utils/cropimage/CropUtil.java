package com.altaro.boss.utils.cropimage;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;

import java.io.Closeable;
import java.io.IOException;

/**
 * Helpers of the crop screen: running a job off the UI thread behind a progress dialog, scaling
 * the cropped bitmap to the output size, and closing streams.
 */
public class CropUtil {

    private CropUtil() {
    }

    public static void closeSilently(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            // nothing to do
        }
    }

    /**
     * Runs job on a new thread while a progress dialog with the message is shown; the dialog
     * closes when the job ends or the activity is destroyed.
     */
    public static void startBackgroundJob(MonitoredActivity activity, String title, String message, Runnable job, Handler handler) {
        ProgressDialog dialog = ProgressDialog.show(activity, title, message, true, false);
        new Thread(new BackgroundJob(activity, job, dialog, handler)).start();
    }

    private static class BackgroundJob implements Runnable, MonitoredActivity.LifeCycleListener {
        private final MonitoredActivity activity;
        private final Runnable job;
        private final ProgressDialog dialog;
        private final Handler handler;
        private final Runnable cleanup = new Runnable() {
            @Override
            public void run() {
                activity.removeLifeCycleListener(BackgroundJob.this);
                if (dialog.getWindow() != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        };

        BackgroundJob(MonitoredActivity activity, Runnable job, ProgressDialog dialog, Handler handler) {
            this.activity = activity;
            this.job = job;
            this.dialog = dialog;
            this.handler = handler;
            activity.addLifeCycleListener(this);
        }

        @Override
        public void run() {
            try {
                job.run();
            } finally {
                handler.post(cleanup);
            }
        }

        @Override
        public void onActivityDestroyed(MonitoredActivity activity) {
            cleanup.run();
            handler.removeCallbacks(cleanup);
        }
    }

    /**
     * Brings source to targetWidth x targetHeight: scaled (down, or up when scaleUp) to cover the
     * target and cropped to its centre. A source smaller than the target and not scaled up is
     * centred on a target-sized canvas. The source is recycled when recycle is set and a new
     * bitmap was made.
     */
    public static Bitmap transform(Matrix scaler, Bitmap source, int targetWidth, int targetHeight, boolean scaleUp, boolean recycle) {
        int deltaX = source.getWidth() - targetWidth;
        int deltaY = source.getHeight() - targetHeight;
        if (!scaleUp && (deltaX < 0 || deltaY < 0)) {
            Bitmap target = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(target);
            int left = Math.max(0, deltaX / 2);
            int top = Math.max(0, deltaY / 2);
            Rect src = new Rect(left, top, left + Math.min(targetWidth, source.getWidth()),
                    top + Math.min(targetHeight, source.getHeight()));
            int dstX = (targetWidth - src.width()) / 2;
            int dstY = (targetHeight - src.height()) / 2;
            Rect dst = new Rect(dstX, dstY, dstX + src.width(), dstY + src.height());
            canvas.drawBitmap(source, src, dst, null);
            if (recycle) {
                source.recycle();
            }
            return target;
        }

        float scale = Math.max((float) targetWidth / source.getWidth(), (float) targetHeight / source.getHeight());
        Bitmap scaled = source;
        if (scaler != null && (scale < 1F || (scaleUp && scale > 1F))) {
            scaler.setScale(scale, scale);
            scaled = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), scaler, true);
        }
        int x = Math.max(0, scaled.getWidth() - targetWidth) / 2;
        int y = Math.max(0, scaled.getHeight() - targetHeight) / 2;
        Bitmap target = Bitmap.createBitmap(scaled, x, y, Math.min(targetWidth, scaled.getWidth()),
                Math.min(targetHeight, scaled.getHeight()));
        if (scaled != source && scaled != target) {
            scaled.recycle();
        }
        if (recycle && target != source) {
            source.recycle();
        }
        return target;
    }
}
