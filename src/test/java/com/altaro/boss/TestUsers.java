package com.altaro.boss;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.api.BossApi3;
import com.altaro.boss.api.callback.CompanyCallback;
import com.altaro.boss.api.callback.SmsCallback;
import com.altaro.boss.data.session.UserDao;
import com.altaro.boss.model.UserInfo;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Test users and the captcha and SMS codes: logging in the way LoginActivity does (the captcha
 * page and its cookie, the SMS code request, then the login call), with the codes the user would
 * read off the captcha picture and the phone.
 */
public final class TestUsers {

    private TestUsers() {
    }

    /** Logs in (registering on first use) with this mobile and returns the user the app stored. */
    public static UserInfo login(String mobile) {
        Context context = RuntimeEnvironment.getApplication();
        String cookie = captchaPage(ApiConfig.verifyCodeUrl);
        Map<String, String> headers = new HashMap<>();
        headers.put("Cookie", cookie == null ? "" : cookie.split(";")[0]);
        Postings.Answer sms = new Postings.Answer(), login = new Postings.Answer();
        BossApi3.getInstance().sendSms(context, mobile, Backend.server().captchaCode(), "2", headers, new SmsCallback() {
            public void onSuccess(String m) { sms.ok(); }
            public void onFailure(String e) { sms.fail(e); }
        }, sms);
        sms.await();
        BossApi3.getInstance().loginUser(context, mobile, Backend.server().smsCode(mobile), new CompanyCallback() {
            public void onSuccess(String m) { login.ok(); }
            public void onFailure(String e) { login.fail(e); }
        }, login);
        login.await();
        return UserDao.getInstance(context).loadUser();
    }

    /**
     * The captcha WebView's part (the host's WebView renders nothing): loads the page the screen
     * asked for, keeps its session cookie and tells the screen's client it finished.
     */
    public static void showCaptcha(WebView webView) {
        String url = shadowOf(webView).getLastLoadedUrl();
        CookieManager.getInstance().setCookie(url, captchaPage(url));
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
    }

    /** On a screen with a captcha and an SMS code: the captcha read off its picture, the SMS code sent to the phone. */
    public static void askForSms(Activity screen, String phone) {
        showCaptcha(screen.findViewById(R.id.wv_code));
        Screens.type(screen, R.id.et_phone, phone);
        Screens.type(screen, R.id.et_pic_verify_code, Backend.server().captchaCode());
        screen.findViewById(R.id.btn_send_sms_verify_code).performClick();
        Backend.waitFor(() -> Backend.server().smsCode(phone) != null);
    }

    /** Loads the captcha page as a browser does; returns the session cookie it set. */
    private static String captchaPage(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.getInputStream().readAllBytes();
            String cookie = c.getHeaderField("Set-Cookie");
            c.disconnect();
            return cookie;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
