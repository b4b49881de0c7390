/*
 * Runs a first launch of SplashActivity under Robolectric and checks it in order. The region table
 * is filled during setup, and config 2 stays unset. After the timed logo step, the intro stays on
 * screen and nothing is started. The intro's start button then starts MainActivity and sets config
 * 2.
 */
package com.altaro.boss.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.altaro.boss.R;
import com.altaro.boss.config.ConfigStore;
import com.altaro.boss.db.xzqh.XzqhDao;
import com.altaro.boss.ui.activity.MainActivity;
import com.altaro.boss.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The first launch seeds the region table, shows the intro, and its button opens MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void firstLaunchSeedsRegionsShowsIntroAndStartsMain() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();

        // Region seeding is already done by the end of setup, before any looper time passes.
        assertTrue(XzqhDao.getInstance(splash).queryByRank(1).size() > 0);
        assertNull(ConfigStore.getInstance(splash).getConfig(2));

        // Four seconds of main-looper time let the splash's timer expire; on a first run this
        // hides the logo and starts nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.GONE, splash.findViewById(R.id.iv_splash_logo).getVisibility());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // The fifth intro page's button sends the same message as the timed path.
        ViewPager pager = splash.findViewById(R.id.vp_content);
        pager.setCurrentItem(4, false);
        // Idling lets the pager build the views for the page it moved to.
        shadowOf(Looper.getMainLooper()).idle();
        View button = null;
        // The last child whose button has a click listener is kept, and the test needs at least
        // one to exist.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View b = pager.getChildAt(i).findViewById(R.id.iv_splash_item_btn);
            if (b.hasOnClickListeners()) button = b;
        }
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Config 2 gets a value only once the intro's button has been used.
        assertTrue(ConfigStore.getInstance(splash).getConfig(2) != null);
    }
}
