/*
 * Supplies a TextureView as the camera preview target, reports the lifecycle of its surface
 * texture to the CameraController and binds the camera to that texture. A newly available texture
 * is reported as both created and changed, while later size changes go to onPreviewResized
 * instead.
 */
package com.altaro.boss.preview;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.view.TextureView;
import android.view.View;

import java.io.IOException;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
class TextureViewPreview implements TextureView.SurfaceTextureListener, Preview {

    private final CameraController controller;

    private TextureView textureView = null;
    private SurfaceTexture surfaceTexture = null;

    TextureViewPreview(CameraController controller) {
        this.controller = controller;

        textureView = new TextureView(controller.getContext());
        textureView.setSurfaceTextureListener(this);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
                                          int height) {
        // The texture is stored before the controller is notified, so a controller that binds the
        // camera from onPreviewCreated gets a live texture.
        this.surfaceTexture = surface;
        controller.onPreviewCreated();
        controller.onPreviewChanged(width, height);

    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
                                            int height) {
        controller.onPreviewResized(width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        controller.onPreviewDestroyed();
        // Returning true lets TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void bindCamera(Camera camera) throws IOException {
        camera.setPreviewTexture(surfaceTexture);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public View getView() {
        return textureView;
    }

}
