/*
 * Supplies a SurfaceView as the camera preview target and passes each surface lifecycle event of
 * its holder to the CameraController: creation, size change and destruction. bindCamera sends the
 * camera's preview output to that holder.
 */
package com.altaro.boss.preview;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.IOException;

class SurfacePreview implements SurfaceHolder.Callback, Preview {

    private final CameraController controller;

    private SurfaceView surfaceView = null;
    private SurfaceHolder holder = null;

    @SuppressWarnings("deprecation")
    SurfacePreview(CameraController controller) {
        this.controller = controller;

        surfaceView = new SurfaceView(controller.getContext());
        holder = surfaceView.getHolder();

        // Pre-Honeycomb devices need push buffers for a camera preview; newer platforms set the
        // type themselves.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Registering this object sends the holder's callbacks on to the controller.
        holder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        controller.onPreviewCreated();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        controller.onPreviewChanged(width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        controller.onPreviewDestroyed();
    }

    @Override
    public void bindCamera(Camera camera) throws IOException {
        camera.setPreviewDisplay(holder);
    }

    @Override
    public View getView() {
        return surfaceView;
    }
}
