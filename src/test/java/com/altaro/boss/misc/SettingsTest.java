/*
 * Covers the settings screen, the guide tab and feedback. settings() reaches the settings screen
 * from the main screen's profile tab, and two tests reuse it. Clearing the cache must delete a
 * file placed in the app's cache directory and reset the size label to the empty-cache text. The
 * hotline row must start a dial intent, not a call. Feedback that is too short is refused with the
 * form kept open, while a full text is stored unchanged and the form closes.
 */
package com.altaro.boss.misc;

import static com.altaro.boss.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.webkit.WebView;

import com.altaro.boss.Backend;
import com.altaro.boss.R;
import com.altaro.boss.TestUsers;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.ui.activity.DetailWebViewForUserGuideActivity;
import com.altaro.boss.ui.activity.FeedBackActivity;
import com.altaro.boss.ui.activity.MainActivity;
import com.altaro.boss.ui.activity.NewSettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/** Settings and customer service, the help / user guide, feedback. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @After
    public void leave() {
        closeAll();
    }

    /**
     * Same path as a user takes, so each call opens a new settings screen from the main screen.
     */
    private static NewSettingActivity settings() {
        MainActivity main = main();
        click(main, R.id.rl_main_tabs_profile);
        click(main, R.id.ll_setting);
        return next(main, NewSettingActivity.class);
    }

    // Me -> settings shows the cache size and clears it; the hotline dials the service number.
    @Test
    public void settingsClearCacheAndDialHotline() throws IOException {
        // A 2048-byte file in the app's cache directory makes the cache size something other than
        // the empty-cache text.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        NewSettingActivity settings = settings();
        // The size label must differ from boss_null, the text expected once the cache is empty.
        assertFalse(text(settings, R.id.tv_cache_capacity).equals(string(R.string.boss_null)));

        click(settings, R.id.ll_clean_cache);
        // Clearing must delete the file itself, not just reset the label.
        assertFalse(cached.exists());
        assertEquals(string(R.string.boss_null), text(settings, R.id.tv_cache_capacity));
        assertEquals(string(R.string.toast_clear_cache_complete), toast());

        click(settings, R.id.ll_hotline_number);
        // The hotline must start ACTION_DIAL with a tel: URI of the service number, so the dialer
        // opens without placing a call.
        Intent dial = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + ApiConfig.servicePhone, dial.getDataString());
    }

    // The Guide tab lists the help items; an item opens its page, which the backend serves.
    @Test
    public void guideTabOpensHelpItemPage() {
        MainActivity main = main();
        click(main, R.id.rl_main_tabs_user_guide);
        ListView list = main.findViewById(R.id.list_user_guide);
        // The guide list loads from the backend, so the test waits until both help items have
        // arrived.
        Backend.waitFor(() -> list.getAdapter().getCount() == 2);
        // Clicks position 1, the second item, passing a freshly built row view and id 1.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        DetailWebViewForUserGuideActivity page = next(main, DetailWebViewForUserGuideActivity.class);
        assertEquals("如何发布工作", text(page, R.id.tv_top_title));
        // The URL the web view last loaded is fetched with page to check that the backend serves
        // the help text.
        String url = shadowOf((WebView) page.findViewById(R.id.WV_WebView_Content)).getLastLoadedUrl();
        assertTrue(page(url).contains("每天可发布的次数有限"));
    }

    // Settings -> feedback: too short a text is refused; a full one is stored and the screen closes.
    @Test
    public void feedbackIsSentAndStored() {
        TestUsers.login("13800057101");
        NewSettingActivity settings = settings();
        click(settings, R.id.ll_feedback);
        FeedBackActivity feedback = next(settings, FeedBackActivity.class);
        EditText input = feedback.findViewById(R.id.et_content);

        // The short text is refused with a toast, and the form stays open.
        input.setText(" abc ");
        click(feedback, R.id.btn_submit);
        assertEquals(string(R.string.toast_complain_not_enough), toast());
        assertFalse(feedback.isFinishing());

        input.setText("找工人的筛选不够细\n希望能按工龄 & 区域筛选");
        click(feedback, R.id.btn_submit);
        assertEquals(string(R.string.toast_submit_success), toast());
        assertTrue(feedback.isFinishing());
        List<Map<String, Object>> stored = Backend.server().records("feedback");
        // The newest feedback record must hold the text unchanged, including its newline and
        // ampersand.
        assertEquals("找工人的筛选不够细\n希望能按工龄 & 区域筛选", stored.get(stored.size() - 1).get("content"));
    }
}
