package com.altaro.boss.preview;

import android.graphics.Bitmap;
import android.hardware.Camera;

/**
 * What CameraController asks of its host: which camera to open, the zoom to start with, focus
 * before a capture, and where the captured picture goes.
 */
public interface CameraStatus {

    /**
     * Why the camera could not be used.
     */
    enum CameraStatusListener {
        NO_CAMERAS_REPORTED, UNKNOWN
    }

    boolean useFrontFacingCamera();

    boolean isFocusEnabled();

    void onAutoFocus(boolean success, Camera camera);

    Camera.Parameters configureZoom(Camera.Parameters parameters);

    Camera.ShutterCallback createShutterCallback();

    void handleJpegCapture(CameraCapture capture, byte[] jpeg);

    void handleBitmapCapture(CameraCapture capture, Bitmap bitmap);

    void onCameraError(CameraStatusListener reason);
}
