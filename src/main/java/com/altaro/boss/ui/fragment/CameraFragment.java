/*
 * Shows a camera preview with pinch zoom and hands each captured picture to the hosting
 * CameraActivity. onCreate installs a PhotoCapture host, and onCreateView then builds a
 * CameraController around that host, so the host has to exist before the view is made.
 * PhotoCapture reads the front-camera choice that newInstance stored, records the camera's maximum
 * zoom in maxZoom for the touch handler, and posts the JPEG bytes or the bitmap to the activity as
 * a Message. The fragment and PhotoCapture share flashEnabled and capturing through the
 * outer-class fields.
 */
package com.altaro.boss.ui.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.altaro.boss.preview.CameraBaseFragment;
import com.altaro.boss.preview.CameraCapture;
import com.altaro.boss.preview.CameraController;
import com.altaro.boss.preview.CameraController2;
import com.altaro.boss.preview.CameraStatus;
import com.altaro.boss.ui.activity.CameraActivity;
import com.altaro.boss.utils.AppUtils;

import java.io.File;

public class CameraFragment extends CameraBaseFragment {

    /**
     * Set from outside through setFlashEnabled and read back by PhotoCapture.isFlashEnabled.
     */
    private boolean flashEnabled = false;
    /**
     * Highest zoom index the camera reports. It stays 0 until configureZoom sees a positive
     * maximum, and it bounds pinch zoom.
     */
    private int maxZoom;
    private boolean capturing=false;
    public boolean useFrontCamera = false;
    /**
     * Running pinch zoom position, kept as a float so small steps add up. It is cut to an int only
     * when passed to zoomTo.
     */
    private float zoomLevel = 1.0F;
    /**
     * Last value sent to zoomTo, so a move that leaves zoomLevel unchanged sends no zoom call.
     */
    private float lastZoomLevel = 1.0F;

    public CameraController preview;

    /**
     * The camera choice travels in the arguments Bundle under use_ffc, which the framework keeps
     * when the fragment is recreated. PhotoCapture.useFrontFacingCamera reads it back.
     */
    public static CameraFragment newInstance(boolean useFFC) {
        CameraFragment f = new CameraFragment();
        Bundle args = new Bundle();
        args.putBoolean("use_ffc", useFFC);
        f.setArguments(args);

        return(f);
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // The host passed here is the one setupCamera set in onCreate, which the fragment
        // lifecycle runs before onCreateView.
        preview = new CameraController(getActivity());
        preview.setHost(getCameraHost());
        setCameraView(preview);

        // Autofocus is turned on only above API level 14, and only when the base class reports it
        // as available.
        if (Build.VERSION.SDK_INT > 14) {
            if (isAutoFocusAvailable())
                preview.enableAutoFocus();
        }


        preview.setOnTouchListener(new View.OnTouchListener() {

            // State for one gesture; ACTION_DOWN resets all three.
            long downEventTime = 0;
            boolean issinglePointer = true;
            float initialSpan = 0;

            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downEventTime = AppUtils.getCurrentTime();
                        issinglePointer = true;
                        initialSpan = 0;
                        break;

                    case MotionEvent.ACTION_UP:
                        // A press released within 500 ms counts as a tap. It only logs when
                        // autofocus is unavailable and starts no focus itself.
                        if ((AppUtils.getCurrentTime() - downEventTime) < 500) {
                            if (Build.VERSION.SDK_INT > 14) {
                                if (!isAutoFocusAvailable())
                                    Log.e("isAutoFocusAvailable", "false");
                            } else
                                Log.e("isAutoFocusAvailable", "false");
                        }

                        downEventTime = 0;
                        break;

                    case MotionEvent.ACTION_MOVE:

                        // Only moves with exactly two pointers zoom; all other moves are ignored.
                        if (event.getPointerCount() == 2) {
                            issinglePointer = false;

                            float x = event.getX(0) - event.getX(1);
                            float y = event.getY(0) - event.getY(1);

                            float currentSpan = (float) Math.sqrt(x * x + y * y);

                            // The first two-finger move only records the starting span. Later
                            // moves zoom once the span has changed by 10 pixels or more in either
                            // direction.
                            if (initialSpan == 0) {
                                initialSpan = currentSpan;
                            } else if (currentSpan - initialSpan >= 10 || currentSpan - initialSpan <= -10) {
                                float span = currentSpan - initialSpan;
                                // range is the pixel distance worth one zoom step, so change
                                // equals span times maxZoom divided by initialSpan. With maxZoom
                                // 30 and initialSpan 300, range is 10; a span growing to 320 gives
                                // change 2 and moves zoomLevel from 1 to 3.
                                float range = initialSpan / maxZoom;
                                // Do zoom operation
                                float change = span / range;
                                // Resetting the baseline makes each step measure only the movement
                                // since the last applied step.
                                initialSpan = currentSpan;
                                zoomLevel = change + zoomLevel;

                                // Clamps to the range 0 through maxZoom before zoomTo sees the
                                // value.
                                if (zoomLevel <= 0) {
                                    zoomLevel = 0;
                                } else if (zoomLevel >= maxZoom) {
                                    zoomLevel = maxZoom;
                                }

                                if (zoomLevel != lastZoomLevel) {
                                    // call setzoom
                                    lastZoomLevel = zoomLevel;
                                    zoomTo((int) zoomLevel).start();
                                }

                            }
                        }
                        break;
                }
                // Returning true consumes every event, so the preview keeps receiving the rest of
                // each gesture after ACTION_DOWN.
                return true;
            }
        });

        return (preview);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before onCreateView, which reads this host back through getCameraHost.
        setupCamera();
    }

    public void setupCamera() {
        PhotoCapture captureImpl = new PhotoCapture(getActivity());
        setCameraHost(captureImpl);
    }

    /**
     * Camera host for this fragment. It supplies the camera choice, zoom range, flash setting and
     * output file, and forwards finished captures to CameraActivity.
     */
    class PhotoCapture extends CameraController2 {
        Context context;

        public PhotoCapture(Context ctxt) {
            super(ctxt);

            context = ctxt;
        }

        @Override
        public boolean isFocusEnabled() {
            return true;
        }

        @Override
        public boolean useFrontFacingCamera() {
            // Each call also copies the choice into the public useFrontCamera field.
            useFrontCamera = CameraFragment.this.getArguments().getBoolean("use_ffc");
            return useFrontCamera;
        }

        @Override
        @TargetApi(16)
        public void onAutoFocus(boolean success, Camera camera) {
            super.onAutoFocus(success, camera);
        }

        @Override
        public Camera.Parameters configureZoom(Camera.Parameters parameters) {

            // maxZoom is updated only when zoom is supported and the parameters report a positive
            // maximum; otherwise it keeps its previous value.
            if (CameraFragment.this.isZoomSupported())
            {
                if (parameters.getMaxZoom() > 0)
                {
                    maxZoom = parameters.getMaxZoom();
                }
            }

            return super.configureZoom(parameters);
        }

        @Override
        public float getDefaultZoom() {
            return 1.0f;
        }

        @Override
        public void handleJpegCapture(CameraCapture results, byte[] callbackBuffer) {
            // Both branches clear capturing and post a Message with what 2 that carries the JPEG
            // bytes. The cast requires the host activity to be a CameraActivity.
            if(isFlashEnabled()){
                capturing=false;
                Message msg = new Message();
                msg.what= 2;
                msg.obj=callbackBuffer;
                ((CameraActivity)CameraFragment.this.getActivity()).sendMessage(msg);
            }else{
                capturing=false;
                Message msg = new Message();
                msg.what= 2;
                msg.obj=callbackBuffer;
                ((CameraActivity)CameraFragment.this.getActivity()).sendMessage(msg);
            }
        }

        @Override
        public void handleBitmapCapture(CameraCapture results, Bitmap rawPicture) {
            // Works like the JPEG path, but uses what 3 and puts the Bitmap in obj.
            if(isFlashEnabled()){
                capturing=false;
                Message msg = new Message();
                msg.what= 3;
                msg.obj=rawPicture;
                ((CameraActivity)CameraFragment.this.getActivity()).sendMessage(msg);
            }else{
                capturing=false;
                Message msg = new Message();
                msg.what= 3;
                msg.obj=rawPicture;
                ((CameraActivity)CameraFragment.this.getActivity()).sendMessage(msg);
            }
        }

        private File outputDir=null;

        @Override
        protected File getOutputDir() {
            // The picture directory is looked up once and cached for later captures.
            if (outputDir == null) {
                initOutputDir();
            }

            return (outputDir);
        }

        private void initOutputDir() {
            outputDir= AppUtils.getPictureDir(context);
        }

        @Override
        protected File getOutputFile() {

            File dir=getOutputDir();

            // Creates the directory and any missing parents before the file is named inside it.
            dir.mkdirs();

            return (new File(dir, getFileName()));
        }

        @Override
        public boolean isSaveEnabled() {
            return (true);
        }

        @Override
        public boolean isFlashEnabled() {
            return flashEnabled;
        }

        private final String[] mimeTypes = { "image/jpeg" };

        @Override
        protected String getFileName() {
            return (super.getFileName());
        }

        @Override
        public void onCameraError(CameraStatus.CameraStatusListener listener) {
            super.onCameraError(listener);
            // The toast is shown after the base class has handled the error.
            Toast
                    .makeText(CameraFragment.this.getActivity(),
                            "Sorry, but you cannot use the camera now!",
                            Toast.LENGTH_LONG)
                    .show();
        }

        @Override
        public Camera.ShutterCallback createShutterCallback() {
            return (new Camera.ShutterCallback() {
                @Override
                public void onShutter() {
                    Log.e("Shutter", "Shutter");
                }
            });
        }
    }

    public void setFlashEnabled(boolean enabled){
        flashEnabled=enabled;
    }

    /**
     * Both capture callbacks clear capturing.
     */
    public boolean isCapturing(){
        return capturing;
    }
}
