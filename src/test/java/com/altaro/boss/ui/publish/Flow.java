package com.altaro.boss.ui.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.altaro.boss.Backend;
import com.altaro.boss.R;
import com.altaro.boss.ui.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/** Steps shared by the publishing and "my postings" tests: screens the app opens, results, clicks. */
final class Flow {

    private Flow() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull("no view " + a.getResources().getResourceEntryName(id), v);
        v.performClick();
        idle();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The device stands in Xiamen, at the map screen's own default point, so the map's reverse
     * geocode names the city (the location stand-in's setting); undone by deviceAnywhere().
     */
    static void deviceInXiamen() {
        System.setProperty("boss.location", "24.498485,118.142734,厦门市");
    }

    static void deviceAnywhere() {
        System.clearProperty("boss.location");
    }

    /** The app started as the launcher starts it (SplashActivity seeds the regions), then MainActivity. */
    static MainActivity main() {
        Robolectric.buildActivity(com.altaro.boss.ui.activity.SplashActivity.class).setup();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Its start-up sync stores the dictionaries the publish forms pick from.
        Backend.waitFor(() -> com.altaro.boss.unitword.UnitWordDao.getInstance(main).loadUnitWords().size() > 0
                && com.altaro.boss.data.local.WorkTypeDao.getInstance(main).queryByRank(1).size() > 0);
        return main;
    }

    /** MainActivity with its "+" menu open. */
    static MainActivity mainWithPublishMenu() {
        MainActivity main = main();
        click(main, R.id.rl_main_tabs_publish);
        return main;
    }

    /** Waits for the screen `from` opens next, asserts its class and starts it with that intent. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent[] out = new Intent[1];
        Backend.waitFor(() -> (out[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), String.valueOf(out[0].getComponent() == null ? out[0] : out[0].getComponent().getClassName()));
        return Robolectric.buildActivity(type, out[0]).setup().get();
    }

    /** Waits for the screen `from` opens next and asserts its class, without starting it. */
    static Intent opened(Activity from, Class<? extends Activity> type) {
        Intent[] out = new Intent[1];
        Backend.waitFor(() -> (out[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), String.valueOf(out[0].getComponent() == null ? out[0] : out[0].getComponent().getClassName()));
        return out[0];
    }

    /** Like next, for a screen opened for a result; returns it with the request kept for answer(). */
    static <T extends Activity> T nextForResult(Activity from, Class<T> type, ShadowActivity.IntentForResult[] req) {
        Backend.waitFor(() -> (req[0] = shadowOf(from).getNextStartedActivityForResult()) != null);
        assertEquals(type.getName(), req[0].intent.getComponent().getClassName());
        Intent started = shadowOf(from).peekNextStartedActivity();
        if (started != null && started.filterEquals(req[0].intent)) shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, req[0].intent).setup().get();
    }

    /** Hands what the finished screen set as its result back to the screen that asked for it. */
    static void answer(Activity from, ShadowActivity.IntentForResult req, Activity finished) {
        ShadowActivity s = shadowOf(finished);
        shadowOf(from).receiveResult(req.intent, s.getResultCode(), s.getResultIntent());
        idle();
    }

    /** What the album returns: a picture file the user picked. */
    static Intent pickedPicture() {
        try {
            File f = File.createTempFile("picked", ".png", RuntimeEnvironment.getApplication().getCacheDir());
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(PNG);
            }
            return new Intent().setData(Uri.fromFile(f));
        } catch (IOException e) {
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

    /** The first view under root whose text contains this text. */
    static View containing(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) return root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = containing(g.getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Clicks the view showing this text in a list's row (the row as its adapter draws it). */
    static void clickInList(android.widget.AdapterView<?> list, String text) {
        View v = withText(list, text);
        for (int i = 0; v == null && i < list.getAdapter().getCount(); i++)
            v = withText(list.getAdapter().getView(i, null, list), text);
        assertNotNull("no row shows " + text, v);
        v.performClick();
        idle();
    }

    /** The user adds a picture from the album: the add cell of a picture grid, "album", a picked file. */
    static void addPictureFromAlbum(Activity a, int gridId) {
        android.widget.AdapterView<?> grid = a.findViewById(gridId);
        int add = grid.getAdapter().getCount() - 1;
        grid.performItemClick(grid.getChildAt(add), add, add);
        pickFromAlbum(a);
    }

    /** The same through an "add picture" tile the user taps. */
    static void addPictureFromAlbum(Activity a, View addTile) {
        addTile.performClick();
        pickFromAlbum(a);
    }

    private static void pickFromAlbum(Activity a) {
        idle();
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        d.findViewById(R.id.btn_album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        Intent started = shadowOf(a).peekNextStartedActivity();
        if (started != null && Intent.ACTION_PICK.equals(started.getAction())) shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, pickedPicture());
        idleFor(400);
    }

    static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** A 1x1 PNG. */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13, 'I', 'H', 'D', 'R', 0, 0, 0, 1,
            0, 0, 0, 1, 8, 2, 0, 0, 0, (byte) 0x90, 'w', 'S', (byte) 0xde, 0, 0, 0, 12, 'I', 'D', 'A', 'T', 8, (byte) 0xd7, 99,
            (byte) 0xf8, (byte) 0xcf, (byte) 0xc0, 0, 0, 3, 1, 1, 0, 24, (byte) 0xdd, (byte) 0x8d, (byte) 0xb0, 0, 0, 0, 0, 'I',
            'E', 'N', 'D', (byte) 0xae, 'B', 0x60, (byte) 0x82};
}
