package com.altaro.boss.ui.gold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.altaro.boss.Backend;
import com.altaro.boss.R;
import com.altaro.boss.image.VolleyQueue;
import com.android.volley.RequestQueue;

import backend.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Steps shared by the gold, activity, authentication and deposit tests: clicks, replies, next screens. */
final class Steps {

    private Steps() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until every request the app sent has had its reply handled. */
    static void settle() {
        try {
            Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
            current.setAccessible(true);
            Set<?> inFlight = (Set<?>) current.get(VolleyQueue.requestQueue);
            long deadline = System.currentTimeMillis() + 15000;
            int quiet = 0;
            while (quiet < 20 && System.currentTimeMillis() < deadline) {
                idle();
                Thread.sleep(10);
                boolean settled;
                synchronized (inFlight) {
                    settled = inFlight.isEmpty();
                }
                quiet = settled ? quiet + 1 : 0;
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        T a = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return a;
    }

    static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    static void click(View v) {
        assertNotNull(v);
        v.performClick();
        settle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The screen `from` opened last, checked for its class and started with that intent. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent[] out = new Intent[1];
        Backend.waitFor(() -> (out[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), out[0].getComponent().getClassName());
        return open(type, out[0]);
    }

    /**
     * The user adds a picture to an upload slot: taps the slot, "album", picks a file; the screen
     * uploads it and shows the slot's remove icon when the upload is done.
     */
    static void pictureFromAlbum(Activity a, int slotId, int removeIconId) {
        click(a, slotId);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        d.findViewById(R.id.btn_album).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, pickedPicture());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        Backend.waitFor(() -> a.findViewById(removeIconId).getVisibility() == View.VISIBLE);
    }

    /** What the album returns: a picture file the user picked. */
    static Intent pickedPicture() {
        try {
            java.io.File f = java.io.File.createTempFile("picked", ".png", RuntimeEnvironment.getApplication().getCacheDir());
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
                out.write(PNG);
            }
            return new Intent().setData(android.net.Uri.fromFile(f));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A 1x1 PNG. */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13, 'I', 'H', 'D', 'R', 0, 0, 0, 1,
            0, 0, 0, 1, 8, 2, 0, 0, 0, (byte) 0x90, 'w', 'S', (byte) 0xde, 0, 0, 0, 12, 'I', 'D', 'A', 'T', 8, (byte) 0xd7, 99,
            (byte) 0xf8, (byte) 0xcf, (byte) 0xc0, 0, 0, 3, 1, 1, 0, 24, (byte) 0xdd, (byte) 0x8d, (byte) 0xb0, 0, 0, 0, 0, 'I',
            'E', 'N', 'D', (byte) 0xae, 'B', 0x60, (byte) 0x82};

    /** A valid ID card number (region 350203, born 1990-01-01) with this sequence number. */
    static String idCard(int seq) {
        String id = "35020319900101" + String.format("%03d", seq);
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * w[i];
        return id + "10X98765432".charAt(sum % 11);
    }

    /** The backend's records of one kind that belong to this user (by the given field). */
    static List<Map<String, Object>> records(String kind, String userField, int userId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : Backend.server().records(kind)) {
            if (String.valueOf(userId).equals(String.valueOf(r.get(userField)))) out.add(r);
        }
        return out;
    }

    /** What the site's staff do from the back office: give a user gold (ledger type 107, a gift). */
    static void giveGold(int userId, int amount) {
        try {
            Field f = BackendServer.class.getDeclaredField("store");
            f.setAccessible(true);
            Object store = f.get(Backend.server());
            synchronized (store) {
                Method get = store.getClass().getDeclaredMethod("get", String.class, int.class);
                get.setAccessible(true);
                Object user = get.invoke(store, "user", userId);
                Method gold = store.getClass().getDeclaredMethod("gold", user.getClass(), int.class, int.class, int.class);
                gold.setAccessible(true);
                gold.invoke(store, user, amount, 107, 0);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first view under root showing this text. */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = withText(g.getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }
}
