package com.altaro.boss.ui.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.altaro.boss.Backend;
import com.altaro.boss.api.BossApi2;
import com.altaro.boss.api.callback.SignatureCallback;
import com.altaro.boss.image.VolleyQueue;
import com.android.volley.RequestQueue;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Steps shared by the social and message tests: open a screen, click, let the replies arrive. */
final class Social {

    private Social() {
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
                shadowOf(Looper.getMainLooper()).idle();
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

    /** The app as the launcher starts it (SplashActivity seeds the regions), then MainActivity. */
    static com.altaro.boss.ui.activity.MainActivity main() {
        Robolectric.buildActivity(com.altaro.boss.ui.activity.SplashActivity.class).setup();
        return open(com.altaro.boss.ui.activity.MainActivity.class, intent(com.altaro.boss.ui.activity.MainActivity.class));
    }

    static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    static void click(View v) {
        assertNotNull(v);
        v.performClick();
        settle();
    }

    /** The list's own adapter (under its header/footer wrapper, if any). */
    @SuppressWarnings("unchecked")
    static <T> T adapter(android.widget.ListView list) {
        android.widget.ListAdapter a = list.getAdapter();
        return (T) (a instanceof android.widget.HeaderViewListAdapter ? ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter() : a);
    }

    /** A tap on a list row (position counts the header rows). */
    static void clickRow(android.widget.ListView list, int position) {
        list.performItemClick(null, position, 0);
        settle();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The screen `from` opened last, checked for its class, and launched with that intent. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent out = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen opened", out);
        assertEquals(type.getName(), out.getComponent().getClassName());
        return open(type, out);
    }

    /** Writes a post through the app's API as the logged-in user (what NewPostActivity sends). */
    static void post(int topicId, String content) {
        final String[] result = new String[1];
        BossApi2.getInstance().submitInvitationText(RuntimeEnvironment.getApplication(), topicId, "", content, -1,
                new SignatureCallback() {
                    @Override
                    public void onSuccess(String msg) {
                        result[0] = "ok";
                    }

                    @Override
                    public void onFailure(String msg) {
                        result[0] = msg;
                    }
                }, e -> result[0] = String.valueOf(e));
        Backend.waitFor(() -> result[0] != null);
        assertEquals("ok", result[0]);
    }

    /** A like or a reply as the logged-in user, through the app's API (what PostDetailActivity sends). */
    static void likeAndReply(int postId, String reply) {
        final String[] result = new String[2];
        BossApi2.getInstance().postInvitationAction(RuntimeEnvironment.getApplication(), 1, postId, 0,
                new com.altaro.boss.api.callback.ImportCallback() {
                    @Override
                    public void onSuccess(String msg) {
                        result[0] = "ok";
                    }

                    @Override
                    public void onFailure(String msg) {
                        result[0] = msg;
                    }
                }, e -> result[0] = String.valueOf(e));
        BossApi2.getInstance().submitReply(RuntimeEnvironment.getApplication(), postId, reply, 0, 0, 0,
                new com.altaro.boss.api.callback.GroupCallback() {
                    @Override
                    public void onSuccess(String msg) {
                        result[1] = "ok";
                    }

                    @Override
                    public void onFailure(String msg) {
                        result[1] = msg;
                    }
                }, e -> result[1] = String.valueOf(e));
        Backend.waitFor(() -> result[0] != null && result[1] != null);
        assertEquals("ok", result[0]);
        assertEquals("ok", result[1]);
    }

    /** A chat message to another user as the logged-in user, through the app's API (what ChattingActivity sends). */
    static void send(int destId, String text) {
        final String[] result = new String[1];
        com.altaro.boss.api.BossApi3.getInstance().submitOrder(RuntimeEnvironment.getApplication(), destId, 1, text, "",
                new com.altaro.boss.api.callback.OrderListener() {
                    @Override
                    public void onSuccess(String msg) {
                        result[0] = "ok";
                    }

                    @Override
                    public void onErrorResult(int type, String msg) {
                        result[0] = msg;
                    }

                    @Override
                    public void onFailure(String msg) {
                        result[0] = msg;
                    }
                }, e -> result[0] = String.valueOf(e));
        Backend.waitFor(() -> result[0] != null);
        assertEquals("ok", result[0]);
    }

    /** A worker card (work type 102) and a work request of that type, by two users, as the publish screens send them. */
    static void cardAndWork(String workerMobile, String employerMobile, String title) {
        final String[] out = new String[2];
        com.altaro.boss.TestUsers.login(workerMobile);
        com.altaro.boss.api.BossApi.getInstance().fetchAddTimesLimit(RuntimeEnvironment.getApplication(), "102", "电工", "",
                "350203", "思明区", "电工", "电工，十年经验", 10, "", "李师傅", workerMobile, "350203", "福建省 厦门市 思明区",
                "湖滨南路2号", "118.110", "24.490", 3, new com.altaro.boss.api.callback.PalletCallback() {
                    @Override
                    public void onPalletResult(int cardId, int addTimes, int limit, String message) {
                        out[0] = "ok";
                    }

                    @Override
                    public void onFailure(String e) {
                        out[0] = e;
                    }
                }, e -> out[0] = String.valueOf(e));
        Backend.waitFor(() -> out[0] != null);
        assertEquals("ok", out[0]);
        com.altaro.boss.TestUsers.login(employerMobile);
        com.altaro.boss.api.BossApi.getInstance().submitVerifiedRequest(RuntimeEnvironment.getApplication(), "102", "电工", "",
                title, title + "，工期十天", "", "", "350203", "福建省 厦门市 思明区", "湖滨南路1号", "王先生", employerMobile, "350203",
                "福建省 厦门市 思明区", "湖滨南路1号", "118.110", "24.490", true, 3, new com.altaro.boss.api.callback.VerifyCallback2() {
                    @Override
                    public void onSuccess(int workId, int addTimes, int limit, String message) {
                        out[1] = "ok";
                    }

                    @Override
                    public void onFailure(String e) {
                        out[1] = e;
                    }
                }, e -> out[1] = String.valueOf(e));
        Backend.waitFor(() -> out[1] != null);
        assertEquals("ok", out[1]);
    }

    /** A tap on a custom Switch: its slide runs on timers before it reports the change. */
    static void toggle(View sw) {
        click(sw);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        settle();
    }

    static int id(Map<String, Object> record) {
        return Integer.parseInt(String.valueOf(record.get("id")));
    }

    /** The backend's records of one kind whose field holds this value. */
    static List<Map<String, Object>> records(String kind, String field, Object value) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : Backend.server().records(kind)) {
            if (String.valueOf(value).equals(String.valueOf(r.get(field)))) out.add(r);
        }
        return out;
    }

    static Map<String, Object> one(String kind, String field, Object value) {
        List<Map<String, Object>> l = records(kind, field, value);
        assertEquals(1, l.size());
        return l.get(0);
    }
}
