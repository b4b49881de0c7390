package com.altaro.boss.ui.publish;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.altaro.boss.Backend;
import com.altaro.boss.api.BossApi;
import com.altaro.boss.api.BossApi3;
import com.altaro.boss.api.callback.ActionCallback;
import com.altaro.boss.api.callback.AddFavoriteCallback;
import com.altaro.boss.api.callback.ItemCallback;
import com.altaro.boss.api.callback.LocationCallback;
import com.altaro.boss.api.callback.PalletCallback;
import com.altaro.boss.api.callback.PriceCallback;
import com.altaro.boss.api.callback.RecordListener;
import com.altaro.boss.api.callback.ReviewDetailCoreListener;
import com.altaro.boss.api.callback.ShopFormCallback;
import com.altaro.boss.api.callback.StringCallback;
import com.altaro.boss.api.callback.VerifyCallback2;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.robolectric.RuntimeEnvironment;

/**
 * Postings made beforehand through the app's own API calls, with the values the publish screens
 * send (submitted for review; the server's review opens them), for the "manage my postings" jobs.
 */
final class Postings {

    static final String CITY = "350203";

    private Postings() {
    }

    private static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    private static Response.ErrorListener error(final String[] out) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                out[0] = "network: " + e;
            }
        };
    }

    private static void await(String[] out) {
        Backend.waitFor(() -> out[0] != null);
        assertEquals("the backend's answer", "ok", out[0]);
    }

    /** A worker card of the logged-in user (as PublishCardActivity); returns its id. */
    static int card(String title, String tel) {
        final String[] out = new String[1];
        final int[] id = new int[1];
        BossApi.getInstance().fetchAddTimesLimit(ctx(), "102", "电工", "", CITY, "思明区", title, title + "，十年经验", 10, "",
                "李师傅", tel, CITY, "福建省 厦门市 思明区", "湖滨南路2号", "118.110", "24.490", 3, new PalletCallback() {
                    @Override
                    public void onPalletResult(int cardId, int addTimes, int limit, String message) {
                        id[0] = cardId;
                        out[0] = "ok";
                    }

                    @Override
                    public void onFailure(String e) {
                        out[0] = e;
                    }
                }, error(out));
        await(out);
        return id[0];
    }

    /** A work request of the logged-in user (as PublishWorkContactWayActivity); returns its id. */
    static int work(String title, String tel) {
        final String[] out = new String[1];
        final int[] id = new int[1];
        BossApi.getInstance().submitVerifiedRequest(ctx(), "102", "电工", "", title, title + "，工期十天", "", "", CITY,
                "福建省 厦门市 思明区", "湖滨南路1号", "王先生", tel, CITY, "福建省 厦门市 思明区", "湖滨南路1号", "118.110", "24.490",
                true, 3, new VerifyCallback2() {
                    @Override
                    public void onSuccess(int workId, int addTimes, int limit, String message) {
                        id[0] = workId;
                        out[0] = "ok";
                    }

                    @Override
                    public void onFailure(String e) {
                        out[0] = e;
                    }
                }, error(out));
        await(out);
        return id[0];
    }

    /** A purchase order of the logged-in user (as PublishOrderSecondActivity); returns its id. */
    static int order(String name, String tel) {
        final String[] out = new String[1];
        final int[] id = new int[1];
        BossApi.getInstance().getOrderQuota(ctx(), name, name + "，要求质量好", 20, "平方米", "", "瓷砖", "11", "赵经理", tel,
                CITY, "福建省 厦门市 思明区", "湖滨南路3号", "118.110", "24.490", true, new ItemCallback() {
                    @Override
                    public void onItemResult(int orderId, int addTimes, int limit, String message) {
                        id[0] = orderId;
                        out[0] = "ok";
                    }

                    @Override
                    public void onFailure(String e) {
                        out[0] = e;
                    }
                }, error(out));
        await(out);
        return id[0];
    }

    /** The logged-in user's shop (as AddShopThirdActivity); the server's review opens it. */
    static void shop(String name, String tel) {
        final String[] out = new String[1];
        BossApi.getInstance().submitShopForm(ctx(), name, "瓷砖", "11", "", "", "", "", "", "", "", name + "，品种齐全", tel,
                "陈老板", CITY, "福建省 厦门市 思明区", "湖滨南路4号", "118.110", "24.490", new ShopFormCallback() {
                    @Override
                    public void onSuccess(String message) {
                        out[0] = "ok";
                    }

                    @Override
                    public void onFailure(String e) {
                        out[0] = e;
                    }
                }, error(out));
        await(out);
    }

    /** The employer closes the recruitment of a work with the takers chosen (the recruit-full dialog's request). */
    static void recruitFull(int workId, String mobileIds) {
        final String[] out = new String[1];
        BossApi.getInstance().requestByTypeAndId(ctx(), workId, 9, mobileIds, new StringCallback() {
            @Override
            public void onSuccess(String message) {
                out[0] = "ok";
            }

            @Override
            public void onFailure(String e) {
                out[0] = e;
            }
        }, error(out));
        await(out);
    }

    /** The logged-in user scores a shop (as NewShopScoreActivity); returns the score's id. */
    static int scoreShop(int shopId, int star, String content) {
        final String[] out = new String[1];
        final int[] id = new int[1];
        BossApi.getInstance().getReviewDetailWithCore(ctx(), -1, shopId, star, content, "", new ReviewDetailCoreListener() {
            @Override
            public void onSuccess(int coreId, String message) {
                id[0] = coreId;
                out[0] = "ok";
            }

            @Override
            public void onFailure(String e) {
                out[0] = e;
            }
        }, error(out));
        await(out);
        return id[0];
    }

    /**
     * The logged-in user adds a posting to the favourites, with the detail page's favourite
     * button: "person" (MasterDetailActivity), "work" (WorkDetailActivity), "shop"
     * (ShopDetailActivity) or "order" (OrderDetailActivity).
     */
    static void favourite(String kind, int id) {
        final String[] out = new String[1];
        final Response.ErrorListener error = error(out);
        final class Answer {
            void ok() {
                out[0] = "ok";
            }

            void fail(String e) {
                out[0] = e;
            }
        }
        final Answer a = new Answer();
        if (kind.equals("person")) {
            BossApi3.getInstance().queryItemDetail(ctx(), id, new PriceCallback() {
                public void onSuccess(String m) { a.ok(); }
                public void onFailure(String e) { a.fail(e); }
            }, error);
        } else if (kind.equals("work")) {
            BossApi3.getInstance().queryRecord(ctx(), id, new RecordListener() {
                public void onSuccess(String m) { a.ok(); }
                public void onFailure(String e) { a.fail(e); }
            }, error);
        } else if (kind.equals("shop")) {
            BossApi3.getInstance().fetchStatus(ctx(), id, new AddFavoriteCallback() {
                public void onSuccess(String m) { a.ok(); }
                public void onFailure(String e) { a.fail(e); }
            }, error);
        } else {
            BossApi3.getInstance().fetchSummary(ctx(), id, new LocationCallback() {
                public void onSuccess(String m) { a.ok(); }
                public void onFailure(String e) { a.fail(e); }
            }, error);
        }
        await(out);
    }

    /** The logged-in worker calls a work (WorkDetailActivity's call, recorded before the dialer). */
    static void callWork(int workId) {
        final String[] out = new String[1];
        BossApi.getInstance().submitAction(ctx(), workId, 1, new ActionCallback() {
            @Override
            public void onSuccess(String message) {
                out[0] = "ok";
            }

            @Override
            public void onFailure(String e) {
                out[0] = e;
            }
        }, error(out));
        await(out);
    }
}
