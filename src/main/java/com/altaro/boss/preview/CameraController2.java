/*
 * A CameraStatus host that gives fixed answers: back camera, focus before each capture, starting
 * zoom 0, save on and flash off. Its only real work is writing each captured JPEG to a timestamped
 * file in the public Pictures folder. The protected methods for the folder and file name can be
 * overridden to change where files go. Bitmaps are ignored, and errors are only logged.
 */
package com.altaro.boss.preview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaActionSound;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The default camera host: back camera, focus before capture, no starting zoom, and the JPEG
 * saved to a file in the pictures folder.
 */
public class CameraController2 implements CameraStatus {

    private MediaActionSound focusSound = null;

    public CameraController2(Context context) {
    }

    public boolean isFocusEnabled() {
        return true;
    }

    public boolean useFrontFacingCamera() {
        return false;
    }

    @TargetApi(16)
    public void onAutoFocus(boolean success, Camera camera) {
        // The focus sound plays only on a successful focus on API 16 or later. The player is
        // created on first use and then reused.
        if (success && Build.VERSION.SDK_INT >= 16) {
            if (focusSound == null) {
                focusSound = new MediaActionSound();
            }
            focusSound.play(MediaActionSound.FOCUS_COMPLETE);
        }
    }

    /**
     * Starts the preview at getDefaultZoom, kept within the camera's maximum.
     */
    public Camera.Parameters configureZoom(Camera.Parameters parameters) {
        if (parameters.isZoomSupported()) {
            // The zoom is clamped to the range 0 to getMaxZoom, and the float is truncated to an
            // int. For example, a default of 0 with a maximum of 30 gives 0.
            parameters.setZoom(Math.max(0, Math.min((int) getDefaultZoom(), parameters.getMaxZoom())));
        }
        return parameters;
    }

    public float getDefaultZoom() {
        return 0f;
    }

    public void handleJpegCapture(CameraCapture capture, byte[] jpeg) {
        if (!isSaveEnabled()) {
            return;
        }
        // A write failure is only logged; the camera view gets no notice. The stream is closed in
        // finally either way.
        File file = getOutputFile();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(jpeg);
        } catch (IOException e) {
            Log.e("CameraController2", "Could not save " + file, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e("CameraController2", "Could not close " + file, e);
                }
            }
        }
    }

    public void handleBitmapCapture(CameraCapture capture, Bitmap bitmap) {
    }

    public boolean isSaveEnabled() {
        return true;
    }

    public boolean isFlashEnabled() {
        return false;
    }

    public void onCameraError(CameraStatus.CameraStatusListener reason) {
        Log.e("CameraController2", "Camera error: " + reason);
    }

    public Camera.ShutterCallback createShutterCallback() {
        return null;
    }

    protected File getOutputDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    protected File getOutputFile() {
        File dir = getOutputDir();
        // The result of mkdirs is ignored. If the folder still does not exist, opening the stream
        // fails, and that failure is caught and logged.
        dir.mkdirs();
        return new File(dir, getFileName());
    }

    protected String getFileName() {
        // Names have one-second resolution, so two captures in the same second get the same name,
        // and the later write replaces the earlier file.
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
    }
}
