/*
 * A Robolectric test of CameraActivity. It registers a back camera in ShadowCamera and opens the
 * screen with the photos already held plus a "maxnum" limit. It feeds the preview's TextureView a
 * surface by hand, then takes pictures with the shutter button or the camera key. It checks the
 * on-screen count, and checks that the photo list returned with RESULT_OK holds a local file.
 * textureView finds the preview, since the layout is only known through its container, and leave
 * resets shared camera state after each test.
 */
package com.altaro.boss.misc;

import static com.altaro.boss.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.altaro.boss.R;
import com.altaro.boss.model.PicItem;
import com.altaro.boss.ui.activity.CameraActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.util.ArrayList;

/** The camera screen of the publish forms: the preview starts, the shutter's picture comes back as a photo. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    /**
     * Camera info lives in ShadowCamera's static state, so it is cleared after every test;
     * otherwise a camera registered here would stay registered for later tests.
     */
    @After
    public void leave() {
        closeAll();
        ShadowCamera.clearCameraInfo();
    }

    /**
     * A depth-first search under v that returns the first TextureView found, or null when the
     * subtree has none.
     */
    private static TextureView textureView(View v) {
        if (v instanceof TextureView) return (TextureView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextureView t = textureView(((ViewGroup) v).getChildAt(i));
                if (t != null) return t;
            }
        return null;
    }

    // The shutter takes a picture with the back camera; it is listed and handed back to the form.
    @Test
    public void shutterPictureReachesTheListAndTheResult() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 is registered as back-facing so that the activity has a back camera to open.
        ShadowCamera.addCameraInfo(0, back);
        Intent intent = intent(CameraActivity.class).putExtra("pic", new ArrayList<PicItem>()).putExtra("maxnum", 5);
        CameraActivity camera = open(CameraActivity.class, intent);

        TextureView preview = textureView(camera.findViewById(R.id.container));
        // Robolectric provides no real surface, so the listener is called directly with a
        // 1080x1440 size to start the preview.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1440);

        click(camera, R.id.iv_takephoto);
        assertEquals(View.VISIBLE, camera.findViewById(R.id.rl_num).getVisibility());
        // After one shutter press the counter appears and reads "1".
        assertEquals("1", text(camera, R.id.tv_num));

        click(camera, R.id.rl_complete);
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        @SuppressWarnings("unchecked")
        ArrayList<PicItem> pics = (ArrayList<PicItem>) shadowOf(camera).getResultIntent().getSerializableExtra("pic");
        assertEquals(1, pics.size());
        // The returned photo is marked local, and its path names a file that exists.
        assertTrue(pics.get(0).isLocal() && new File(pics.get(0).getPath()).isFile());

        // At the form's limit the hardware camera key takes no more.
        CameraActivity full = open(CameraActivity.class, intent(CameraActivity.class).putExtra("pic", pics).putExtra("maxnum", 1));
        textureView(full.findViewById(R.id.container)).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1440);
        // The hardware camera key is sent straight to onKeyDown, and settle then lets any queued
        // work run.
        full.onKeyDown(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
        settle();
        // The count stays at "1", so the key took no picture past the limit.
        assertEquals("1", text(full, R.id.tv_num));
    }
}
