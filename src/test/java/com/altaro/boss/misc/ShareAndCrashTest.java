/*
 * Exercises the social share panel and crash-report upload. The first test opens the service
 * screen's share, then fires panel platforms and custom entries directly through the social
 * service and the config's custom-platform list, instead of tapping the panel. It checks the
 * toasts, the SMS intent, and a shop link copied from a popup menu. The second test places a crash
 * log on mounted external storage with write permission granted, then initialises the crash
 * handler. It waits for the file to be deleted and checks the uploaded errorlog record.
 */
package com.altaro.boss.misc;

import static com.altaro.boss.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.PopupWindow;

import com.altaro.boss.Backend;
import com.altaro.boss.Postings;
import com.altaro.boss.R;
import com.altaro.boss.TestUsers;
import com.altaro.boss.ui.activity.NewSettingActivity;
import com.altaro.boss.ui.activity.ShopDetailActivity;
import com.altaro.boss.ui.activity.WechatServiceActivity;
import com.altaro.boss.utils.CrashHandler;
import com.umeng.socialize.bean.CustomPlatform;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/** Sharing through the share panel, and crash reports. */
@RunWith(RobolectricTestRunner.class)
public class ShareAndCrashTest {

    @After
    public void leave() {
        closeAll();
    }

    // Settings -> WeChat service -> share: a platform picked on the panel reports back; SMS prefills the text.
    // A shop's link, copied from its page's menu, opens a page showing the shop.
    @Test
    public void sharePanelReportsResultAndOffersSms() {
        // The settings screen is opened directly, without a login.
        NewSettingActivity settings = open(NewSettingActivity.class);
        click(settings, R.id.ll_wechat_service);
        WechatServiceActivity service = next(settings, WechatServiceActivity.class);
        click(service, R.id.btn_share);

        UMSocialService panel = UMServiceFactory.getUMSocialService("com.altaro.fangyangtuan");
        // postShare is called directly for QQ with no listener, after the screen's share button
        // has set up the content.
        panel.postShare(service, SHARE_MEDIA.QQ, null);
        settle();
        assertEquals(string(R.string.toast_share_success), toast());
        // The share image's target URL is the link that is also placed in the SMS text below.
        assertEquals("www.example.com", panel.getEntity().getShareImage().getTargetUrl());

        // A WeChat friend share shows no toast of its own.
        ShadowToast.reset();
        panel.postShare(service, SHARE_MEDIA.WEIXIN, null);
        settle();
        assertNull(toast());

        // The SMS entry is called with the panel's entity and starts ACTION_SENDTO to a bare
        // smsto: address.
        for (CustomPlatform p : SocializeConfig.getSocializeConfig().getCustomPlatforms())
            if (p.mKeyword.equals("SHARE_MSG")) p.mClickListener.onClick(service, panel.getEntity(), null);
        Intent sms = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        // The body is the share text, two spaces, the link, then two more spaces and possibly more
        // text.
        assertTrue(sms.getStringExtra("sms_body").startsWith(string(R.string.boss_wechat_service_share_content) + "  www.example.com  "));

        TestUsers.login("13800059001");
        // The shop is created for this user, and openShowing is given the shop's name.
        Intent shopPage = new Intent().putExtra("shopid", Postings.shop("五缘湾建材SC59", "13800059001"));
        ShopDetailActivity shop = openShowing(ShopDetailActivity.class, shopPage, "五缘湾建材SC59");
        click(shop, R.id.rl_overflow);
        // The overflow click shows a popup, taken as the application's latest popup window.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((View) containing(menu.getContentView(), string(R.string.boss_copy_link)).getParent()).performClick();
        // The copied link must serve a page containing the shop's name.
        assertTrue(page(clipboard()).contains("五缘湾建材SC59"));
    }

    // A crash report left from an earlier run is sent to the backend on the next start, then deleted.
    @Test
    public void leftoverCrashReportIsUploadedAndDeleted() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // The crash directory is on external storage, so the storage state is set to mounted and
        // write permission is granted first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The reports are kept under Android/data/<package>/crash on external storage.
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + app.getPackageName() + "/crash");
        dir.mkdirs();
        // The number just before .log must come back as errorTime in the uploaded record.
        File log = new File(dir, "crash-2024-05-04-13-45-09-1714801509000.log");
        String report = "versionName=1.0\njava.lang.IllegalStateException: boom\n\tat com.altaro.boss.App.onCreate(App.java:45)\n";
        try (FileOutputStream out = new FileOutputStream(log)) {
            out.write(report.getBytes(StandardCharsets.UTF_8));
        }

        // Initialising the handler finds the leftover report and uploads it; the file disappears
        // once that is done, which is what the wait checks.
        CrashHandler.getInstance().init(app);
        Backend.waitFor(() -> !log.exists());
        List<Map<String, Object>> logs = Backend.server().records("errorlog");
        Map<String, Object> sent = logs.get(logs.size() - 1);
        assertEquals("1714801509000", String.valueOf(sent.get("errorTime")));
        // The content is stored without its trailing newline, so it is compared with the trimmed
        // report.
        assertEquals(report.trim(), sent.get("content"));
        assertFalse(log.exists());
    }
}
