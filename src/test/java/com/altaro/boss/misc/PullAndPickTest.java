package com.altaro.boss.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.altaro.boss.Backend;
import com.altaro.boss.R;
import com.altaro.boss.TestUsers;
import com.altaro.boss.api.BossApi3;
import com.altaro.boss.api.callback.ExtendApplyListener;
import com.altaro.boss.api.callback.ExtendCallback;
import com.altaro.boss.config.ConfigStore;
import com.altaro.boss.model.ExtendInfo;
import com.altaro.boss.model.Region2;
import com.altaro.boss.model.UserInfo;
import com.altaro.boss.ui.activity.ExtendActivity;
import com.altaro.boss.ui.activity.MainActivity;
import com.altaro.boss.ui.activity.MessageCenterActivity;
import com.altaro.boss.ui.activity.SplashActivity;
import com.altaro.boss.ui.adapter.FilterItemAdapter;
import com.altaro.boss.views.PullToRefreshView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** The pull-to-refresh list and the drop-down picker as screens use them. */
@RunWith(RobolectricTestRunner.class)
public class PullAndPickTest {

    @After
    public void leave() {
        Ui.closeAll();
    }

    /** A finger drag on the view from y0 to y1, in steps, then lifted. */
    private static void drag(View v, float y0, float y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y0, 0));
        for (int i = 1; i <= 10; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, y0 + (y1 - y0) * i / 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, y1, 0));
        Ui.settle();
    }

    /** An ambassador application under this nickname, and the next look at its state (the backend reviews it). */
    private static void applyAsAmbassador(String nickName) {
        final int[] done = {0};
        BossApi3.getInstance().updateProfile(RuntimeEnvironment.getApplication(), nickName, "350203", "福建省 厦门市 思明区", "软件园",
                new ExtendCallback() {
                    @Override
                    public void onSuccess(String message) {
                        done[0]++;
                    }

                    @Override
                    public void onFailure(String error) {
                        throw new AssertionError(error);
                    }
                }, null);
        Ui.waitFor(() -> done[0] == 1);
        BossApi3.getInstance().fetchExtendApply(RuntimeEnvironment.getApplication(), new ExtendApplyListener() {
            @Override
            public void onExtendApplyLoaded(ExtendInfo extend, String message) {
                done[0]++;
            }

            @Override
            public void onFailure(String error) {
                throw new AssertionError(error);
            }
        }, null);
        Ui.waitFor(() -> done[0] == 2);
    }

    private static String shown(ListView list, int position) {
        return InviteTest.allText(list.getAdapter().getView(position, null, list));
    }

    // The message center's pull-down reloads it: a notice that arrived meanwhile is shown.
    @Test
    public void pullDownReloadsTheMessageCenter() {
        TestUsers.login("13800006101");
        MessageCenterActivity center = Ui.open(MessageCenterActivity.class);
        ListView list = center.findViewById(R.id.list_message_center);
        assertFalse(shown(list, 1).contains("不允许的内容"));

        applyAsAmbassador("赌博大师");
        drag(center.findViewById(R.id.ptrv_refresh), 20, 400);
        assertTrue(shown(list, 1), shown(list, 1).contains("昵称含有不允许的内容"));
    }

    // The extend page's pull-up at the end of a full page of referred users loads the next page.
    @Test
    public void pullUpLoadsTheNextPageOfReferredUsers() {
        UserInfo me = TestUsers.login("13800006201");
        applyAsAmbassador("推广员乙");
        String link = Backend.server().getBaseUrl() + "appdown?u=" + me.getUserId();
        for (int i = 10; i <= 20; i++) {
            Ui.page(link + "&mobile=138000062" + i);
            TestUsers.login("138000062" + i);
        }
        TestUsers.login("13800006201");
        ExtendActivity extend = Ui.open(ExtendActivity.class);
        ListView list = extend.findViewById(R.id.list_extend);
        assertEquals(10, list.getAdapter().getCount() - list.getHeaderViewsCount());

        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        drag(extend.findViewById(R.id.ptrv_refresh), 400, 20);
        assertEquals(11, list.getAdapter().getCount() - list.getHeaderViewsCount());
    }

    private static int row(ListView column, String name) {
        FilterItemAdapter adapter = (FilterItemAdapter) column.getAdapter();
        for (int i = 0; i < adapter.getItems().size(); i++)
            if (((Region2) adapter.getItems().get(i)).getName().equals(name)) return i;
        throw new AssertionError(name + " not in the column");
    }

    private static void pick(ListView column, String name) {
        int i = row(column, name);
        column.performItemClick(column.getAdapter().getView(i, null, column), i, i);
        Ui.settle();
    }

    // MainActivity's city picker: province, city, then district; the picked district becomes the current city.
    @Test
    public void cityPickerHandsBackThePickedDistrict() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        MainActivity main = Ui.open(MainActivity.class);
        Ui.click(main, R.id.ll_location_view);
        View picker = main.findViewById(R.id.fl_picker);
        ListView[] columns = new ListView[3];
        for (int i = 0; i < 3; i++) columns[i] = (ListView) ((android.view.ViewGroup) ((android.view.ViewGroup) picker).getChildAt(0)).getChildAt(i);

        pick(columns[0], "广东省");
        assertEquals(View.VISIBLE, columns[1].getVisibility());
        pick(columns[1], "深圳市");
        assertEquals(View.VISIBLE, columns[2].getVisibility());
        pick(columns[2], "南山区");

        assertEquals("南山区", Ui.text(main, R.id.tv_location_view));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, main.findViewById(R.id.ll_picker).getVisibility());
        assertEquals("440305", ConfigStore.getInstance(main).getConfig(9));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_picker) == null);
    }
}
