package com.altaro.boss.preview;

import android.hardware.Camera;
import android.view.View;

import java.io.IOException;

/**
 * The view the camera preview is drawn on: SurfacePreview or TextureViewPreview.
 */
interface Preview {

    void bindCamera(Camera camera) throws IOException;

    View getView();
}
