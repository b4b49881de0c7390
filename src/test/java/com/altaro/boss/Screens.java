package com.altaro.boss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.altaro.boss.data.local.WorkTypeDao;
import com.altaro.boss.image.VolleyQueue;
import com.altaro.boss.ui.activity.MainActivity;
import com.altaro.boss.ui.activity.SplashActivity;
import com.altaro.boss.unitword.UnitWordDao;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.baidu.mapapi.search.core.StandInPlaces;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The user's steps on the app's screens: open a screen, click, read what it shows, go on to the
 * screen it opened. After each step the replies of the requests the app sent are let arrive.
 */
public final class Screens {

    /** The map screens' own default point, in Xiamen, where the location stand-in names the city. */
    public static final String XIAMEN = "24.498485,118.142734,厦门市";

    private static final List<ActivityController<?>> opened = new ArrayList<>();

    private Screens() {
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper's tasks due within this time (timers, animations). */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Runs the main looper until every request the app sent has had its reply handled. A reply
     * handed to the main looper is run by the next idle(); one handed on in an earlier test, whose
     * looper was reset since, never is: a request counts as done once its reply was handed on.
     */
    public static void settle() {
        try {
            Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
            current.setAccessible(true);
            Set<?> inFlight = (Set<?>) current.get(VolleyQueue.requestQueue);
            long deadline = System.currentTimeMillis() + 15000;
            int quiet = 0;
            while (quiet < 20 && System.currentTimeMillis() < deadline) {
                idle();
                Thread.sleep(10);
                boolean waiting = false;
                synchronized (inFlight) {
                    for (Object r : inFlight) waiting |= !((Request<?>) r).hasHadResponseDelivered();
                }
                quiet = waiting ? 0 : quiet + 1;
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The device stands at this fix ("lat,lng[,city]", the location stand-in's setting) during each test. */
    public static ExternalResource deviceAt(String fix) {
        return new ExternalResource() {
            @Override
            protected void before() {
                System.setProperty(StandInPlaces.LOCATION_PROPERTY, fix);
            }

            @Override
            protected void after() {
                System.clearProperty(StandInPlaces.LOCATION_PROPERTY);
            }
        };
    }

    public static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /** What Home's finder tiles put on the intent: MainActivity's province, city and district. */
    public static Intent fromHome(Class<?> finder) {
        return intent(finder).putExtra("first", "350000").putExtra("second", "350200").putExtra("third", "");
    }

    public static <T extends Activity> T open(Class<T> type) {
        return open(type, intent(type));
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        settle();
        return c.get();
    }

    /** Opens the screen and waits until it shows the text (its data has arrived). */
    public static <T extends Activity> T openShowing(Class<T> type, Intent intent, String text) {
        T a = open(type, intent);
        waitForText(a, text);
        return a;
    }

    /** The user leaves the app: the screens opened close (their onDestroy releases what they keep). */
    public static void closeAll() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            if (!opened.get(i).get().isDestroyed()) opened.get(i).pause().stop().destroy();
        }
        opened.clear();
    }

    /** The app's first launch: SplashActivity seeds the region table; the user goes on. */
    public static void firstLaunch() {
        Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy();
    }

    /** The app as the launcher starts it, then MainActivity, once its start-up sync has stored the dictionaries. */
    public static MainActivity main() {
        firstLaunch();
        MainActivity main = open(MainActivity.class);
        Backend.waitFor(() -> UnitWordDao.getInstance(main).loadUnitWords().size() > 0
                && WorkTypeDao.getInstance(main).queryByRank(1).size() > 0);
        return main;
    }

    /** The screen `from` started last (waited for), whatever it is. */
    public static Intent started(Activity from) {
        Intent[] out = new Intent[1];
        Backend.waitFor(() -> (out[0] = shadowOf(from).getNextStartedActivity()) != null);
        return out[0];
    }

    /** The screen `from` started last, checked for its class. */
    public static Intent started(Activity from, Class<?> type) {
        Intent next = started(from);
        assertEquals(type.getName(), String.valueOf(next.getComponent() == null ? next : next.getComponent().getClassName()));
        return next;
    }

    /** The screen `from` started last, checked for its class and opened with that intent. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        return open(type, started(from, type));
    }

    /** Like next, for a screen opened for a result; the request is kept in req[0] for answer(). */
    public static <T extends Activity> T nextForResult(Activity from, Class<T> type, ShadowActivity.IntentForResult[] req) {
        Backend.waitFor(() -> (req[0] = shadowOf(from).getNextStartedActivityForResult()) != null);
        assertEquals(type.getName(), req[0].intent.getComponent().getClassName());
        dropStarted(from, req[0].intent);
        return open(type, req[0].intent);
    }

    /** Hands what the finished screen set as its result back to the screen that asked for it. */
    public static void answer(Activity from, ShadowActivity.IntentForResult req, Activity finished) {
        ShadowActivity s = shadowOf(finished);
        shadowOf(from).receiveResult(req.intent, s.getResultCode(), s.getResultIntent());
        settle();
    }

    /** A screen started for a result is also in the list of started screens: drops it there. */
    private static void dropStarted(Activity from, Intent forResult) {
        Intent started = shadowOf(from).peekNextStartedActivity();
        if (started != null && started.filterEquals(forResult)) shadowOf(from).getNextStartedActivity();
    }

    /** A form's address: its address row opens the map, whose confirm hands the place back. */
    public static void addressFromMap(Activity form, Class<? extends Activity> mapType) {
        addressFromMap(form, mapType, null);
    }

    /** As above; a detail address that is not null is typed over the map's own before confirming. */
    public static void addressFromMap(Activity form, Class<? extends Activity> mapType, String detail) {
        ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
        click(form, R.id.ll_address);
        Activity map = nextForResult(form, mapType, req);
        if (detail != null) type(map, R.id.et_detail_addr, detail);
        click(map, R.id.rl_top_right_icon);
        answer(form, req[0], map);
    }

    public static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull("no view " + a.getResources().getResourceEntryName(id), v);
        click(v);
    }

    public static void click(View v) {
        assertNotNull(v);
        v.performClick();
        settle();
    }

    /** A tap on the app's own Switch view: its slide runs on timers before it reports the change. */
    public static void toggle(View sw) {
        click(sw);
        idle(1000);
        settle();
    }

    /** A tap on a list row (position counts the header rows), as the list's adapter draws it. */
    public static void clickRow(AdapterView<?> list, int position) {
        assertTrue("no row " + position, position >= 0 && position < list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        settle();
    }

    /** Taps the row showing this text in a column (0, 1, 2) of the drop-down picker the screen shows in fl_picker. */
    public static void pick(Activity a, int column, String text) {
        ListView list = (ListView) ((ViewGroup) ((ViewGroup) a.findViewById(R.id.fl_picker)).getChildAt(0)).getChildAt(column);
        int row = row(list, text);
        assertTrue(text + " not in column " + column, row >= 0);
        clickRow(list, row);
        idle(100);
    }

    /** Clicks the view showing this text in a list's row. */
    public static void clickInList(AdapterView<?> list, String text) {
        View v = withText(list, text);
        for (int i = 0; v == null && i < list.getAdapter().getCount(); i++)
            v = withText(list.getAdapter().getView(i, null, list), text);
        assertNotNull("no row shows " + text, v);
        click(v);
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** The search box of a finder screen: a keyword typed and searched. */
    public static void search(Activity a, String keyword) {
        type(a, R.id.et_search, keyword);
        a.findViewById(R.id.rl_confirm_search).performClick();
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The shown view under root whose text is this text, or null. */
    public static TextView withText(View root, String text) {
        return find(root, text, true);
    }

    /** The shown view under root whose text contains this text, or null. */
    public static TextView containing(View root, String text) {
        return find(root, text, false);
    }

    private static TextView find(View root, String text, boolean whole) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView) {
            String t = ((TextView) root).getText().toString();
            if (whole ? t.equals(text) : t.contains(text)) return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = find(g.getChildAt(i), text, whole);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Waits until the screen shows the text; fails with what it shows instead. */
    public static void waitForText(Activity a, String text) {
        try {
            Backend.waitFor(() -> containing(a.getWindow().getDecorView(), text) != null);
        } catch (AssertionError e) {
            StringBuilder sb = new StringBuilder();
            dump(a.getWindow().getDecorView(), "", sb);
            throw new AssertionError("not shown: " + text + "\n" + sb, e);
        }
    }

    private static void dump(View v, String indent, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        sb.append(indent).append(v.getClass().getSimpleName());
        if (v.getId() > 0) sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
        if (v instanceof TextView) sb.append(" \"").append(((TextView) v).getText()).append('"');
        sb.append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + " ", sb);
    }

    /** The position of the first list row (headers counted) showing the text, as the list's adapter draws it; -1 if none. */
    public static int row(AdapterView<?> list, String text) {
        Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItemViewType(i) == Adapter.IGNORE_ITEM_VIEW_TYPE) continue;
            View v = adapter.getView(i, null, list);
            if (v != null && containing(v, text) != null) return i;
        }
        return -1;
    }

    /** Waits until a row shows the text; returns that row as the list's adapter draws it. */
    public static View waitForRow(AdapterView<?> list, String text) {
        Backend.waitFor(() -> row(list, text) >= 0);
        return list.getAdapter().getView(row(list, text), null, list);
    }

    /** The list's own adapter (under its header/footer wrapper, if any). */
    @SuppressWarnings("unchecked")
    public static <T> T adapter(AdapterView<?> list) {
        Adapter a = list.getAdapter();
        return (T) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
    }

    /** The user adds a picture after tapping an add tile: the dialog's "album", a file picked there. */
    public static void pictureFromAlbum(Activity a) {
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        dropStarted(a, pick.intent);
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        idle(400);
    }

    /** A picture file (a 1x1 PNG) in the app's cache. */
    public static File picture() {
        try {
            File f = File.createTempFile("picked", ".png", RuntimeEnvironment.getApplication().getCacheDir());
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(PNG);
            }
            return f;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13, 'I', 'H', 'D', 'R', 0, 0, 0, 1,
            0, 0, 0, 1, 8, 2, 0, 0, 0, (byte) 0x90, 'w', 'S', (byte) 0xde, 0, 0, 0, 12, 'I', 'D', 'A', 'T', 8, (byte) 0xd7, 99,
            (byte) 0xf8, (byte) 0xcf, (byte) 0xc0, 0, 0, 3, 1, 1, 0, 24, (byte) 0xdd, (byte) 0x8d, (byte) 0xb0, 0, 0, 0, 0, 'I',
            'E', 'N', 'D', (byte) 0xae, 'B', 0x60, (byte) 0x82};

    /** Waits until a dialog shows; returns it. */
    public static Dialog dialog() {
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    public static String clipboard() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** What a browser shows for the address (a page of the backend). */
    public static String page(String address) {
        try (InputStream in = new URL(address).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
