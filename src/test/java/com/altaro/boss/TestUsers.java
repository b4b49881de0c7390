package com.altaro.boss;

import android.content.Context;

import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.api.BossApi3;
import com.altaro.boss.api.callback.CompanyCallback;
import com.altaro.boss.api.callback.SmsCallback;
import com.altaro.boss.data.session.UserDao;
import com.altaro.boss.model.UserInfo;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * "Log in as a test user" for the tests of the login-gated jobs: the steps LoginActivity takes
 * (the captcha page and its cookie, the SMS code request, then the login call), with the codes the
 * user would read off the captcha picture and the phone.
 */
public final class TestUsers {

    private TestUsers() {
    }

    /** Logs in (registering on first use) with this mobile and returns the user the app stored. */
    public static UserInfo login(String mobile) {
        Context context = RuntimeEnvironment.getApplication();
        String cookie = captchaCookie();
        Map<String, String> headers = new HashMap<>();
        headers.put("Cookie", cookie);
        final String[] result = new String[2];
        BossApi3.getInstance().postFormWithParams(context, mobile, Backend.server().captchaCode(), "2", headers,
                new SmsCallback() {
                    @Override
                    public void onSuccess(String msg) {
                        result[0] = "ok";
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        result[0] = "fail: " + errorMsg;
                    }
                }, errorListener(result, 0));
        Backend.waitFor(() -> result[0] != null);
        if (!"ok".equals(result[0])) throw new AssertionError("SMS code not sent: " + result[0]);

        BossApi3.getInstance().loginUser(context, mobile, Backend.server().smsCode(mobile), new CompanyCallback() {
            @Override
            public void onSuccess(String msg) {
                result[1] = "ok";
            }

            @Override
            public void onFailure(String errorMsg) {
                result[1] = "fail: " + errorMsg;
            }
        }, errorListener(result, 1));
        Backend.waitFor(() -> result[1] != null);
        if (!"ok".equals(result[1])) throw new AssertionError("login failed: " + result[1]);
        return UserDao.getInstance(context).loadUser();
    }

    /** What the captcha WebView does: loads the captcha page and keeps its session cookie. */
    private static String captchaCookie() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(ApiConfig.verifyCodeUrl).openConnection();
            c.getInputStream().readAllBytes();
            String set = c.getHeaderField("Set-Cookie");
            c.disconnect();
            return set == null ? "" : set.split(";")[0];
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Response.ErrorListener errorListener(final String[] result, final int i) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                result[i] = "error: " + error;
            }
        };
    }
}
