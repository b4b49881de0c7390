package com.altaro.boss.ui.account;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.CookieManager;
import android.webkit.WebView;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The WebView's part for the captcha screens (the host's WebView renders nothing here): loads the
 * page the screen asked for, keeps its session cookie and tells the screen's client it finished.
 */
final class CaptchaPage {

    private CaptchaPage() {
    }

    static void load(WebView webView) throws Exception {
        String url = shadowOf(webView).getLastLoadedUrl();
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.getInputStream().readAllBytes();
        CookieManager.getInstance().setCookie(url, c.getHeaderField("Set-Cookie"));
        c.disconnect();
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
    }
}
