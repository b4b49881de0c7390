package com.altaro.boss;

import android.content.Context;

import com.altaro.boss.api.ApiLoader;
import com.altaro.boss.api.BossApi;
import com.altaro.boss.api.BossApi2;
import com.altaro.boss.api.BossApi3;
import com.altaro.boss.api.callback.ActionCallback;
import com.altaro.boss.api.callback.AddFavoriteCallback;
import com.altaro.boss.api.callback.CartBuyCallback;
import com.altaro.boss.api.callback.ComplainCallback;
import com.altaro.boss.api.callback.ExtendApplyListener;
import com.altaro.boss.api.callback.ExtendCallback;
import com.altaro.boss.api.callback.GroupCallback;
import com.altaro.boss.api.callback.ImportCallback;
import com.altaro.boss.api.callback.ItemCallback;
import com.altaro.boss.api.callback.KeyCallback;
import com.altaro.boss.api.callback.LocationCallback;
import com.altaro.boss.api.callback.OrderListener;
import com.altaro.boss.api.callback.PalletCallback;
import com.altaro.boss.api.callback.PriceCallback;
import com.altaro.boss.api.callback.RechargeCallback;
import com.altaro.boss.api.callback.RecordListener;
import com.altaro.boss.api.callback.ReviewDetailCoreListener;
import com.altaro.boss.api.callback.SettingsCallback;
import com.altaro.boss.api.callback.ShopFormCallback;
import com.altaro.boss.api.callback.SignatureCallback;
import com.altaro.boss.api.callback.StringCallback;
import com.altaro.boss.api.callback.SupplierCallback;
import com.altaro.boss.api.callback.VehicleCallback;
import com.altaro.boss.api.callback.VerifyCallback2;
import com.altaro.boss.data.session.UserDao;
import com.altaro.boss.model.ExtendInfo;
import com.altaro.boss.model.MessageItem;
import com.altaro.boss.model.OrderInfo;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What the logged-in user does through the app's own API calls, with the values its screens send:
 * publishing (submitted for review; the server's review opens them), scoring, favourites, posts,
 * messages. Each call waits for the backend's answer and fails the test if it is not a success.
 */
public final class Postings {

    /** Siming district of Xiamen, as the address map hands it on; the default device fix lies in it. */
    public static final String CITY = "350203", ADDR = "福建省 厦门市 思明区";
    public static final String LNG = "118.110", LAT = "24.490";

    private Postings() {
    }

    /** One call's answer: "ok" (with the id it gave), or what the backend or the network said. */
    static final class Answer implements Response.ErrorListener {
        private volatile String text;
        private int id;

        void ok() {
            text = "ok";
        }

        void ok(int id) {
            this.id = id;
            text = "ok";
        }

        void fail(String error) {
            text = String.valueOf(error);
        }

        @Override
        public void onErrorResponse(VolleyError e) {
            text = "network: " + e;
        }

        int await() {
            Backend.waitFor(() -> text != null);
            if (!"ok".equals(text)) org.junit.Assert.fail("the backend refused: " + text);
            return id;
        }
    }

    private static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /** A work request (as PublishWorkContactWayActivity sends it) of work type 102, shown to all; returns its id. */
    public static int work(String title, String tel) {
        return work(title, "102", "电工", tel, true);
    }

    public static int work(String title, String type, String typeName, String tel, boolean showAll) {
        Answer a = new Answer();
        BossApi.getInstance().addWork(ctx(), type, typeName, "", title, title + "，工期十天", "", "", CITY, ADDR,
                "湖滨南路1号", "王先生", tel, CITY, ADDR, "湖滨南路1号", LNG, LAT, showAll, 3, new VerifyCallback2() {
                    public void onSuccess(int id, int addTimes, int limit, String m) { a.ok(id); }
                    public void onFailure(String e) { a.fail(e); }
                }, a);
        return a.await();
    }

    /** A worker card (as PublishCardActivity sends it) of work type 102; returns its id. */
    public static int card(String title, String tel) {
        return card(title, "102", "电工", tel);
    }

    public static int card(String title, String type, String typeName, String tel) {
        Answer a = new Answer();
        BossApi.getInstance().addResume(ctx(), type, typeName, "", CITY, "思明区", title, title + "，十年经验", 10, "",
                "李师傅", tel, CITY, ADDR, "湖滨南路2号", LNG, LAT, 3, new PalletCallback() {
                    public void onPalletResult(int id, int addTimes, int limit, String m) { a.ok(id); }
                    public void onFailure(String e) { a.fail(e); }
                }, a);
        return a.await();
    }

    /** A purchase order (as PublishOrderSecondActivity sends it) of tiles, shown to all; returns its id. */
    public static int order(String name, String tel) {
        return order(name, "11", "瓷砖", tel, true);
    }

    public static int order(String name, String tagCode, String tagName, String tel, boolean showAll) {
        Answer a = new Answer();
        BossApi.getInstance().publishOrder(ctx(), name, name + "，要求质量好", 20, "平方米", "", tagName, tagCode, "赵经理", tel,
                CITY, ADDR, "湖滨南路3号", LNG, LAT, showAll, new ItemCallback() {
                    public void onItemResult(int id, int addTimes, int limit, String m) { a.ok(id); }
                    public void onFailure(String e) { a.fail(e); }
                }, a);
        return a.await();
    }

    /** The user's shop (as AddShopThirdActivity sends it) selling tiles; returns its id. */
    public static int shop(String name, String tel) {
        return shop(name, "11", "瓷砖", tel, LNG, LAT);
    }

    public static int shop(String name, String tagCode, String tagName, String tel, String lng, String lat) {
        Answer a = new Answer();
        BossApi.getInstance().submitShopForm(ctx(), name, tagName, tagCode, "", "", "", "", "", "", "", name + "，品种齐全", tel,
                "陈老板", CITY, ADDR, "湖滨南路4号", lng, lat, new ShopFormCallback() {
                    public void onSuccess(String m) { a.ok(); }
                    public void onFailure(String e) { a.fail(e); }
                }, a);
        a.await();
        return Backend.id(Backend.one("shop", "userId", UserDao.getInstance(ctx()).loadUser().getId()));
    }

    /** The user scores a shop (as NewShopScoreActivity); returns the score's id. */
    public static int scoreShop(int shopId, int stars, String content) {
        Answer a = new Answer();
        BossApi.getInstance().saveReview(ctx(), -1, shopId, stars, content, "", new ReviewDetailCoreListener() {
            public void onSuccess(int id, String m) { a.ok(id); }
            public void onFailure(String e) { a.fail(e); }
        }, a);
        return a.await();
    }

    /** The shop's owner appeals against a score (as NewComplainActivity); returns the appeal's id. */
    public static int complain(int scoreId, String reason) {
        Answer a = new Answer();
        BossApi.getInstance().submitComplaint(ctx(), scoreId, reason, new ComplainCallback() {
            public void onSuccess(int id, String m) { a.ok(id); }
            public void onFailure(String e) { a.fail(e); }
        }, a);
        return a.await();
    }

    /**
     * The user adds a posting to the favourites, with the detail page's favourite button: "person"
     * (MasterDetailActivity), "work" (WorkDetailActivity), "shop" (ShopDetailActivity) or "order"
     * (OrderDetailActivity).
     */
    public static void favourite(String kind, int id) {
        Answer a = new Answer();
        if (kind.equals("person")) {
            BossApi3.getInstance().collectResume(ctx(), id, new PriceCallback() {
                public void onSuccess(String m) { a.ok(); }
                public void onFailure(String e) { a.fail(e); }
            }, a);
        } else if (kind.equals("work")) {
            BossApi3.getInstance().collectWork(ctx(), id, new RecordListener() {
                public void onSuccess(String m) { a.ok(); }
                public void onFailure(String e) { a.fail(e); }
            }, a);
        } else if (kind.equals("shop")) {
            BossApi3.getInstance().collectShop(ctx(), id, new AddFavoriteCallback() {
                public void onSuccess(String m) { a.ok(); }
                public void onFailure(String e) { a.fail(e); }
            }, a);
        } else {
            BossApi3.getInstance().collectOrder(ctx(), id, new LocationCallback() {
                public void onSuccess(String m) { a.ok(); }
                public void onFailure(String e) { a.fail(e); }
            }, a);
        }
        a.await();
    }

    /** The worker calls a work (WorkDetailActivity's call, recorded before the dialer). */
    public static void callWork(int workId) {
        Answer a = new Answer();
        BossApi.getInstance().submitWorkCall(ctx(), workId, 1, new ActionCallback() {
            public void onSuccess(String m) { a.ok(); }
            public void onFailure(String e) { a.fail(e); }
        }, a);
        a.await();
    }

    /** A look at a card's phone number, as MasterDetailActivity takes it; fails past the day's quota. */
    public static void viewPhone(int cardId) {
        Answer a = new Answer();
        BossApi.getInstance().requestResumePhone(ctx(), cardId, new SettingsCallback() {
            public void onSettingLoaded(String phone, String m) { a.ok(); }
            public void onSettingSaved(String phone, String m) { a.fail("limit"); }
            public void onFailure(String e) { a.fail(e); }
        }, a);
        a.await();
    }

    /** The employer closes the recruitment of a work with the takers chosen (the recruit-full dialog's request). */
    public static void recruitFull(int workId, String mobileIds) {
        Answer a = new Answer();
        BossApi.getInstance().updateWorkStatus(ctx(), workId, 9, mobileIds, new StringCallback() {
            public void onSuccess(String m) { a.ok(); }
            public void onFailure(String e) { a.fail(e); }
        }, a);
        a.await();
    }

    /** A post under the topic (as NewPostActivity sends it); returns its id. */
    public static int post(int topicId, String content) {
        Answer a = new Answer();
        BossApi2.getInstance().submitInvitationText(ctx(), topicId, "", content, -1, new SignatureCallback() {
            public void onSuccess(String m) { a.ok(); }
            public void onFailure(String e) { a.fail(e); }
        }, a);
        a.await();
        List<Map<String, Object>> mine = Backend.records("inv", "creater", UserDao.getInstance(ctx()).loadUser().getId());
        return Backend.id(mine.get(mine.size() - 1));
    }

    /** The post as MyPostFragment loads it for its edit action. */
    public static OrderInfo loadPost(int postId) {
        Answer a = new Answer();
        OrderInfo[] post = new OrderInfo[1];
        BossApi2.getInstance().getInvitationDetail(ctx(), postId, new SupplierCallback() {
            public void onSupplierLoaded(OrderInfo p, String m) { post[0] = p; a.ok(); }
            public void onFailure(String e) { a.fail(e); }
        }, a);
        a.await();
        return post[0];
    }

    /** A like and a reply to a post (what PostDetailActivity sends). */
    public static void likeAndReply(int postId, String reply) {
        Answer like = new Answer(), answer = new Answer();
        BossApi2.getInstance().addApproval(ctx(), 1, postId, 0, new ImportCallback() {
            public void onSuccess(String m) { like.ok(); }
            public void onFailure(String e) { like.fail(e); }
        }, like);
        BossApi2.getInstance().submitReply(ctx(), postId, reply, 0, 0, 0, new GroupCallback() {
            public void onSuccess(String m) { answer.ok(); }
            public void onFailure(String e) { answer.fail(e); }
        }, answer);
        like.await();
        answer.await();
    }

    /** A chat message to another user (what ChattingActivity sends). */
    public static void send(int destId, String text) {
        Answer a = new Answer();
        BossApi3.getInstance().sendMessage(ctx(), destId, 1, text, "", new OrderListener() {
            public void onSuccess(String m) { a.ok(); }
            public void onErrorResult(int type, String m) { a.fail(m); }
            public void onFailure(String e) { a.fail(e); }
        }, a);
        a.await();
    }

    /** Shares of a prize activity put in the cart and paid with gold (as ActivityDetailActivity and CartBuyActivity). */
    public static void buyWithGold(int activityId, int times) {
        Answer cart = new Answer(), paid = new Answer();
        BossApi.getInstance().addToCart(ctx(), activityId, times, new VehicleCallback() {
            public void onSuccess(String m) { cart.ok(); }
            public void onFailure(String e) { cart.fail(e); }
        }, cart);
        cart.await();
        BossApi.getInstance().buyCart(ctx(), new CartBuyCallback() {
            public void onSuccess(String m) { paid.ok(); }
            public void onFailure(String e) { paid.fail(e); }
        }, paid);
        paid.await();
    }

    /** An ambassador application under this nickname (as AskForExtendActivity), then the look at its state. */
    public static void applyAsAmbassador(String nickName) {
        Answer apply = new Answer(), state = new Answer();
        BossApi3.getInstance().submitExtendApply(ctx(), nickName, CITY, ADDR, "软件园", new ExtendCallback() {
            public void onSuccess(String m) { apply.ok(); }
            public void onFailure(String e) { apply.fail(e); }
        }, apply);
        apply.await();
        BossApi3.getInstance().fetchExtendApply(ctx(), new ExtendApplyListener() {
            public void onExtendApplyLoaded(ExtendInfo extend, String m) { state.ok(); }
            public void onFailure(String e) { state.fail(e); }
        }, state);
        state.await();
    }

    /** The texts of the user's system notices (noticeType 2), as MessageDetailListActivity loads them. */
    public static List<String> notices() {
        Answer a = new Answer();
        List<String> texts = new ArrayList<>();
        BossApi3.getInstance().fetchNoticeList(ctx(), 2, -1, 1, 50, new RechargeCallback() {
            public void onRechargeLoaded(ArrayList<MessageItem> items, String m) {
                for (MessageItem i : items) texts.add(i.getContent());
                a.ok();
            }
            public void onFailure(String e) { a.fail(e); }
        }, a);
        a.await();
        return texts;
    }

    /** MainActivity's start-up sync of the dictionaries (the work types the pickers read). */
    public static void syncDictionaries() {
        Answer a = new Answer();
        ApiLoader.getInstance().loadWorkTypes(ctx(), new KeyCallback() {
            public void onSuccess(String m) { a.ok(); }
            public void onFailure(String e) { a.fail(e); }
        }, a);
        a.await();
    }
}
