package com.altaro.boss.preview;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;

/**
 * Holds the camera view and its host; the camera is open while the fragment is resumed.
 */
public class CameraBaseFragment extends Fragment {

    private CameraController cameraView = null;
    private CameraController2 cameraHost = null;
    private String flashMode = null;

    @Override
    public void onResume() {
        super.onResume();
        if (cameraView != null) {
            cameraView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (cameraView != null) {
            cameraView.onPause();
        }
        super.onPause();
    }

    public CameraController2 getCameraHost() {
        return cameraHost;
    }

    public void setCameraHost(CameraController2 host) {
        cameraHost = host;
    }

    public void setCameraView(CameraController view) {
        cameraView = view;
    }

    public boolean isAutoFocusAvailable() {
        return getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
    }

    public boolean isZoomSupported() {
        return cameraView.isZoomSupported();
    }

    public SmoothZoomer zoomTo(int level) {
        return cameraView.zoomTo(level);
    }

    /**
     * Takes a picture with the flash mode last set; the host gets the results.
     */
    public void capture(boolean needBitmap, boolean needByteArray) {
        if (cameraView != null) {
            cameraView.capture(new CameraCapture(needBitmap, needByteArray, flashMode));
        }
    }

    /**
     * Starts the preview again after a capture.
     */
    public void resetCapture() {
        if (cameraView != null) {
            cameraView.resetCapture();
        }
    }

    /**
     * "off", "auto" or "on", applied to the next capture.
     */
    public void setFlashMode(String mode) {
        flashMode = mode;
    }
}
