package com.altaro.boss.find;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.content.Context;

import com.altaro.boss.Backend;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.api.ApiLoader;
import com.altaro.boss.api.BossApi;
import com.altaro.boss.api.BossApi3;
import com.altaro.boss.api.callback.CompanyCallback;
import com.altaro.boss.api.callback.EmailCallback;
import com.altaro.boss.api.callback.ItemCallback;
import com.altaro.boss.api.callback.KeyCallback;
import com.altaro.boss.api.callback.PalletCallback;
import com.altaro.boss.api.callback.RechargeCallback;
import com.altaro.boss.api.callback.ReviewDetailCoreListener;
import com.altaro.boss.api.callback.ShopFormCallback;
import com.altaro.boss.api.callback.SmsCallback;
import com.altaro.boss.api.callback.VerifyCallback2;
import com.altaro.boss.data.session.UserDao;
import com.altaro.boss.model.CompanyInfo;
import com.altaro.boss.model.MessageItem;
import com.altaro.boss.ui.activity.SplashActivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Test data through the app's own API: logging in as LoginActivity does (captcha page, SMS code,
 * login) and publishing as the publish screens do. Each call waits for the backend's reply.
 */
final class Publish {

    /** Xiamen, the app's default city; the default device fix lies in it. */
    static final String CITY = "350200";
    static final String LNG = "118.110", LAT = "24.490";

    private Publish() {
    }

    private static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    private static Response.ErrorListener error(final AtomicReference<String> out) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                out.set("network: " + e);
            }
        };
    }

    private static String await(AtomicReference<String> out) {
        Backend.waitFor(() -> out.get() != null);
        return out.get();
    }

    /** The app's start: SplashActivity seeds the region table on the first launch. */
    static void firstLaunch() {
        Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy();
    }

    /** MainActivity's start-up sync of the work types (job 2), which the type pickers read. */
    static void syncWorkTypes() {
        final AtomicReference<String> out = new AtomicReference<>();
        ApiLoader.getInstance().loadDictionaryItems(ctx(), new KeyCallback() {
            @Override
            public void onSuccess(String msg) {
                out.set("ok");
            }

            @Override
            public void onFailure(String error) {
                out.set(error);
            }
        }, error(out));
        check("ok", await(out));
    }

    /** Logs in (a new user on the first login of a mobile); returns the user's id. */
    static int login(String mobile) throws Exception {
        // The captcha WebView's part: load the picture, keep the session cookie.
        HttpURLConnection c = (HttpURLConnection) new URL(ApiConfig.verifyCodeUrl).openConnection();
        c.getInputStream().readAllBytes();
        String cookie = c.getHeaderField("Set-Cookie").split(";")[0];
        Map<String, String> headers = new HashMap<>();
        headers.put("Cookie", cookie);
        final AtomicReference<String> sms = new AtomicReference<>();
        BossApi3.getInstance().postFormWithParams(ctx(), mobile, Backend.server().captchaCode(), "2", headers,
                new SmsCallback() {
                    @Override
                    public void onSuccess(String message) {
                        sms.set("ok");
                    }

                    @Override
                    public void onFailure(String error) {
                        sms.set(error);
                    }
                }, error(sms));
        check("ok", await(sms));
        final AtomicReference<String> login = new AtomicReference<>();
        BossApi3.getInstance().loginUser(ctx(), mobile, Backend.server().smsCode(mobile), new CompanyCallback() {
            @Override
            public void onSuccess(String response) {
                login.set("ok");
            }

            @Override
            public void onFailure(String error) {
                login.set(error);
            }
        }, error(login));
        check("ok", await(login));
        return UserDao.getInstance(ctx()).loadUser().getId();
    }

    /** Publishes a work request (as PublishWorkContactWayActivity, submitted for review); returns its id. */
    static int work(String title, String workType, String workTypeName, String tel, boolean showAll) {
        final AtomicReference<String> out = new AtomicReference<>();
        final int[] id = new int[1];
        BossApi.getInstance().submitVerifiedRequest(ctx(), workType, workTypeName, "", title, title + "，工期十天",
                "", "测试装修公司", CITY, "福建省厦门市思明区", "湖滨南路1号", "王先生", tel, CITY, "福建省厦门市思明区",
                "湖滨南路1号", LNG, LAT, showAll, 3, new VerifyCallback2() {
                    @Override
                    public void onSuccess(int workId, int addTimes, int limit, String message) {
                        id[0] = workId;
                        out.set("ok");
                    }

                    @Override
                    public void onFailure(String error) {
                        out.set(error);
                    }
                }, error(out));
        check("ok", await(out));
        return id[0];
    }

    /** Publishes a worker card (as PublishCardActivity, submitted for review); returns its id. */
    static int card(String title, String workType, String workTypeName, String tel) {
        final AtomicReference<String> out = new AtomicReference<>();
        final int[] id = new int[1];
        BossApi.getInstance().fetchAddTimesLimit(ctx(), workType, workTypeName, "", CITY, "厦门市", title,
                title + "，十年经验", 10, "", "李师傅", tel, CITY, "福建省厦门市思明区", "湖滨南路2号", LNG, LAT, 3,
                new PalletCallback() {
                    @Override
                    public void onPalletResult(int cardId, int addTimes, int limit, String message) {
                        id[0] = cardId;
                        out.set("ok");
                    }

                    @Override
                    public void onFailure(String error) {
                        out.set(error);
                    }
                }, error(out));
        check("ok", await(out));
        return id[0];
    }

    /** Publishes a purchase order (as PublishOrderSecondActivity); returns its id. */
    static int order(String name, String tagCode, String tagName, String tel, boolean showAll) {
        final AtomicReference<String> out = new AtomicReference<>();
        final int[] id = new int[1];
        BossApi.getInstance().getOrderQuota(ctx(), name, name + "，要求质量好", 20, "平方米", "", tagName, tagCode,
                "赵经理", tel, CITY, "福建省厦门市思明区", "湖滨南路3号", LNG, LAT, showAll, new ItemCallback() {
                    @Override
                    public void onItemResult(int orderId, int addTimes, int limit, String message) {
                        id[0] = orderId;
                        out.set("ok");
                    }

                    @Override
                    public void onFailure(String error) {
                        out.set(error);
                    }
                }, error(out));
        check("ok", await(out));
        return id[0];
    }

    /** Opens the user's shop (as AddShopThirdActivity; the server's review opens it at once); returns its id. */
    static int shop(String name, String tagCode, String tagName, String tel, String lng, String lat) {
        final AtomicReference<String> out = new AtomicReference<>();
        BossApi.getInstance().submitShopForm(ctx(), name, tagName, tagCode, "", "", "", "", "", "", "",
                name + "，品种齐全", tel, "陈老板", CITY, "福建省厦门市思明区", "湖滨南路4号", lng, lat,
                new ShopFormCallback() {
                    @Override
                    public void onSuccess(String message) {
                        out.set("ok");
                    }

                    @Override
                    public void onFailure(String error) {
                        out.set(error);
                    }
                }, error(out));
        check("ok", await(out));
        // As MainActivity's publish tile: the user's own shop.
        final AtomicReference<String> mine = new AtomicReference<>();
        final int[] id = new int[1];
        BossApi.getInstance().loadShopDetail(ctx(), new EmailCallback() {
            @Override
            public void onEmailSent(CompanyInfo shop, String message) {
                id[0] = shop.getScore();
                mine.set("ok");
            }

            @Override
            public void onFailure(String error) {
                mine.set(error);
            }
        }, error(mine));
        check("ok", await(mine));
        return id[0];
    }

    /** Rates a shop (as NewShopScoreActivity); returns the score's id. */
    static int rate(int shopId, int stars, String content) {
        final AtomicReference<String> out = new AtomicReference<>();
        final int[] id = new int[1];
        BossApi.getInstance().getReviewDetailWithCore(ctx(), -1, shopId, stars, content, "", new ReviewDetailCoreListener() {
            @Override
            public void onSuccess(int coreId, String message) {
                id[0] = coreId;
                out.set("ok");
            }

            @Override
            public void onFailure(String error) {
                out.set(error);
            }
        }, error(out));
        check("ok", await(out));
        return id[0];
    }

    /** The texts of the user's system notices (noticeType 2), as MessageDetailListActivity loads them. */
    static List<String> notices() {
        final AtomicReference<String> out = new AtomicReference<>();
        final List<String> texts = new ArrayList<>();
        BossApi3.getInstance().fetchNoticeList(ctx(), 2, -1, 1, 50, new RechargeCallback() {
            @Override
            public void onRechargeLoaded(ArrayList<MessageItem> items, String message) {
                for (MessageItem m : items) texts.add(m.getContent());
                out.set("ok");
            }

            @Override
            public void onFailure(String error) {
                out.set(error);
            }
        }, error(out));
        check("ok", await(out));
        return texts;
    }

    private static void check(String expected, String actual) {
        assertNotNull(actual);
        if (!expected.equals(actual)) fail("the backend refused: " + actual);
    }
}
