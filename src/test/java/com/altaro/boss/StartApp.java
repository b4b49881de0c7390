package com.altaro.boss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.altaro.boss.ui.activity.MainActivity;
import com.altaro.boss.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The start: Robolectric, the host here, creates the app (TestApp, which starts the replacement
 * backend and points the app at it), launches SplashActivity from the launcher, lets its timer run
 * and, on this first run, the intro on to its start button, then starts the activity the splash
 * asked for, and prints what each screen shows. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(4000);
        print(splash);
        if (shadowOf(splash).peekNextStartedActivity() == null) {
            // The first-run intro: the user pages to its last page and taps the start button.
            ViewPager pager = splash.findViewById(R.id.vp_content);
            pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
            idle(100);
            for (int i = 0; i < pager.getChildCount(); i++) {
                View button = pager.getChildAt(i).findViewById(R.id.iv_splash_item_btn);
                if (button.hasOnClickListeners()) button.performClick();
            }
            idle(100);
        }
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ListView works = main.findViewById(R.id.list_work);
        Backend.waitFor(() -> works.getAdapter().getCount() > 0);
        idle(1000);
        print(main);
        assertTrue(works.isShown() && works.getChildCount() > 0);
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).length() > 0) {
            String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) + ": " : "";
            System.out.println(indent + id + ((TextView) v).getText().toString().replace("\n", " / "));
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
