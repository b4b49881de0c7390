package com.altaro.boss.preview;

import android.hardware.Camera;

/**
 * Moves a camera to a target zoom level, animating when the hardware supports smooth zoom and
 * jumping directly otherwise. Both paths end in onZoomChange, which forwards to an optional
 * listener and runs an optional completion action.
 */
public final class SmoothZoomer implements Camera.OnZoomChangeListener {

    private Camera camera = null;
    private int targetZoom = 0;
    private Runnable onComplete = null;
    private Camera.OnZoomChangeListener zoomListener = null;

    SmoothZoomer(Camera camera, int targetZoom) {
        this.camera = camera;
        this.targetZoom = targetZoom;
    }

    public void start() {
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.isSmoothZoomSupported()) {
            camera.setZoomChangeListener(this);
            camera.startSmoothZoom(targetZoom);
        } else {
            parameters.setZoom(targetZoom);
            camera.setParameters(parameters);
            // Reports the jump as a finished zoom, so completion is handled the same way as in the
            // smooth case.
            onZoomChange(targetZoom, true, camera);
        }
    }

    @Override
    public void onZoomChange(int zoomLevel, boolean success, Camera camera) {
        if (zoomListener != null) {
            zoomListener.onZoomChange(zoomLevel, success, camera);
        }

        if (success && onComplete != null) {
            onComplete.run();
        }
    }
}
