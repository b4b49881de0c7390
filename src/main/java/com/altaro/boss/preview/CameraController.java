/*
 * The view drives the camera through a fixed order of calls. onResume picks and opens a camera and
 * adds a preview view. The preview then calls onPreviewCreated to bind the camera and
 * onPreviewChanged to size and start the preview. capture optionally focuses first, then takes a
 * picture and passes the results to the host; resetCapture restarts the preview afterwards, and
 * onPause stops and releases everything. The inPreview flag tracks whether the preview is running.
 * It guards every stopPreview call and makes capture a no-op when no preview is running.
 */
package com.altaro.boss.preview;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Build;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.List;

/**
 * The camera view: opens the camera its host asks for on resume, shows the preview, and takes
 * pictures for the host. Released on pause.
 */
public class CameraController extends FrameLayout {

    private CameraStatus host = null;
    private Preview preview = null;
    private Camera camera = null;
    /**
     * Stays -1 until onResume finds a camera; getCameraInfo and the orientation math use it.
     */
    private int cameraId = -1;
    /**
     * True only between startPreview and the next stopPreview or takePicture.
     */
    private boolean inPreview = false;
    private boolean autoFocus = false;

    public CameraController(Context context) {
        super(context);
    }

    public void setHost(CameraStatus host) {
        this.host = host;
    }

    public void enableAutoFocus() {
        autoFocus = true;
    }

    /**
     * If no camera is found or the open fails, the host is told and camera stays null, so later
     * preview and capture calls do nothing.
     */
    void onResume() {
        cameraId = findCamera();
        if (cameraId < 0) {
            host.onCameraError(CameraStatus.CameraStatusListener.NO_CAMERAS_REPORTED);
            return;
        }
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            host.onCameraError(CameraStatus.CameraStatusListener.UNKNOWN);
            return;
        }
        // API 14 and later use the TextureView preview; older devices use the SurfaceView one.
        if (Build.VERSION.SDK_INT >= 14) {
            preview = new TextureViewPreview(this);
        } else {
            preview = new SurfacePreview(this);
        }
        addView(preview.getView());
    }

    /**
     * The preview is stopped before the camera is released, and the preview view is removed so the
     * next onResume adds a fresh one.
     */
    void onPause() {
        if (camera != null) {
            if (inPreview) {
                camera.stopPreview();
                inPreview = false;
            }
            camera.release();
            camera = null;
        }
        if (preview != null) {
            removeView(preview.getView());
            preview = null;
        }
    }

    /**
     * Returns the first camera facing the way the host asks for, else camera 0 if any camera
     * exists, else -1. For example, with the back camera at 0 and the front at 1, asking for the
     * front returns 1.
     */
    private int findCamera() {
        int count = Camera.getNumberOfCameras();
        int facing = host.useFrontFacingCamera() ? Camera.CameraInfo.CAMERA_FACING_FRONT
                : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return count > 0 ? 0 : -1;
    }

    void onPreviewCreated() {
        if (camera != null) {
            try {
                preview.bindCamera(camera);
            } catch (IOException e) {
                host.onCameraError(CameraStatus.CameraStatusListener.UNKNOWN);
            }
        }
    }

    /**
     * The preview must be stopped before its parameters change. Preview sizes are in the sensor's
     * landscape frame, so the view's sides are swapped when the display orientation is 90 or 270.
     * For example, a 1080x1920 portrait view is matched against 1920x1080.
     */
    void onPreviewChanged(int width, int height) {
        if (camera == null) {
            return;
        }
        if (inPreview) {
            camera.stopPreview();
            inPreview = false;
        }
        int displayOrientation = getDisplayOrientation();
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = (displayOrientation % 180 == 0)
                ? getBestPreviewSize(width, height, parameters)
                : getBestPreviewSize(height, width, parameters);
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
        }
        // The host can adjust the zoom before the parameters are applied.
        camera.setParameters(host.configureZoom(parameters));
        camera.setDisplayOrientation(displayOrientation);
        camera.startPreview();
        inPreview = true;
    }

    void onPreviewResized(int width, int height) {
        onPreviewChanged(width, height);
    }

    void onPreviewDestroyed() {
        if (camera != null && inPreview) {
            camera.stopPreview();
            inPreview = false;
        }
    }

    /**
     * The largest preview size that fits in width x height, else the first one supported.
     */
    private Camera.Size getBestPreviewSize(int width, int height, Camera.Parameters parameters) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        Camera.Size best = null;
        // Keeps the fitting size with the largest area. For example, with a 1280x960 bound and
        // sizes 1920x1080, 1280x720 and 640x480, the first does not fit, and 1280x720 (921600)
        // beats 640x480 (307200).
        for (Camera.Size size : sizes) {
            if (size.width <= width && size.height <= height
                    && (best == null || size.width * size.height > best.width * best.height)) {
                best = size;
            }
        }
        return best != null ? best : sizes.get(0);
    }

    private int getDisplayDegrees() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // getRotation returns 0 to 3 for quarter turns, so multiplying by 90 gives degrees.
        return wm.getDefaultDisplay().getRotation() * 90;
    }

    private Camera.CameraInfo getCameraInfo() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info;
    }

    /**
     * For a back camera with sensor orientation 90 and the display at 0, the result is (90 - 0 +
     * 360) % 360 = 90. For a front camera with orientation 270 and the display at 0, it is (360 -
     * 270) % 360 = 90.
     */
    private int getDisplayOrientation() {
        Camera.CameraInfo info = getCameraInfo();
        int degrees = getDisplayDegrees();
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // the front preview is mirrored
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * The rotation, in degrees, of a picture taken now relative to the camera sensor.
     */
    public int getOutputOrientation() {
        // With no open camera there is nothing to rotate, so 0 is returned.
        if (camera == null) {
            return 0;
        }
        Camera.CameraInfo info = getCameraInfo();
        int degrees = getDisplayDegrees();
        // For a front camera with orientation 270 and the display at 90, the rotation is (270 +
        // 90) % 360 = 0.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (info.orientation + degrees) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    boolean isZoomSupported() {
        return camera != null && camera.getParameters().isZoomSupported();
    }

    SmoothZoomer zoomTo(int level) {
        return new SmoothZoomer(camera, level);
    }

    void capture(final CameraCapture capture) {
        if (camera == null || !inPreview) {
            return;
        }
        // The picture is taken inside the focus callback whether or not focusing succeeded.
        if (autoFocus && host.isFocusEnabled()) {
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    host.onAutoFocus(success, camera);
                    takePicture(capture);
                }
            });
        } else {
            takePicture(capture);
        }
    }

    private void takePicture(final CameraCapture capture) {
        Camera.Parameters parameters = camera.getParameters();
        List<String> flashModes = parameters.getSupportedFlashModes();
        // The flash mode is only applied if the camera lists it; otherwise the current mode is
        // kept.
        if (capture.flashMode != null && flashModes != null && flashModes.contains(capture.flashMode)) {
            parameters.setFlashMode(capture.flashMode);
        }
        // The rotation is written into the picture, so the saved JPEG matches the way the device
        // was held.
        parameters.setRotation(getOutputOrientation());
        camera.setParameters(parameters);
        // the preview stops with the picture; resetCapture starts it again
        inPreview = false;
        // The host's shutter callback may be null. No raw callback is given, only the JPEG one.
        camera.takePicture(host.createShutterCallback(), null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                if (capture.needBitmap) {
                    // When both results are requested, the bitmap is delivered before the JPEG
                    // bytes.
                    host.handleBitmapCapture(capture, BitmapFactory.decodeByteArray(data, 0, data.length));
                }
                if (capture.needByteArray) {
                    host.handleJpegCapture(capture, data);
                }
            }
        });
    }

    /**
     * This does nothing while the preview is still running or after the camera was released.
     */
    void resetCapture() {
        if (camera != null && !inPreview) {
            camera.startPreview();
            inPreview = true;
        }
    }
}
