/*
 * Parameterized over every activity element in the app manifest, each launch is one run named by
 * the activity's simple class name. activities() turns the manifest into rows of simple name, full
 * class name and position. opens() prepares a camera and storage card and, except for the splash
 * and login screens, logs in a user whose mobile depends on the position. After the app's start it
 * builds the intent with intentFor and opens the screen, then checks for background crashes,
 * action bars and self-closing. intentFor either fills in fixed extras or drives the calling
 * screen and captures the intent it starts. Its data helpers publish records through Postings, and
 * any helper that logs another user in logs the field me back in before returning.
 */
package com.altaro.boss.ui;

import static com.altaro.boss.Screens.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.altaro.boss.Backend;
import com.altaro.boss.Postings;
import com.altaro.boss.R;
import com.altaro.boss.TestUsers;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.model.Approval;
import com.altaro.boss.model.AuthInfo;
import com.altaro.boss.model.CompanyInfo;
import com.altaro.boss.model.ExtendInfo;
import com.altaro.boss.model.OrderInfo2;
import com.altaro.boss.model.PicItem;
import com.altaro.boss.model.ProductInfo;
import com.altaro.boss.model.UserInfo;
import com.altaro.boss.model.WorkItem;
import com.altaro.boss.ui.activity.ActivityDetailActivity;
import com.altaro.boss.ui.activity.ActivityListActivity;
import com.altaro.boss.ui.activity.CartListActivity;
import com.altaro.boss.ui.activity.HelpActivity;
import com.altaro.boss.ui.activity.MapForRouteActivity;
import com.altaro.boss.ui.activity.MessageCenterActivity;
import com.altaro.boss.ui.activity.MyActivityRecordsActivity;
import com.altaro.boss.ui.activity.MyOrderActivity;
import com.altaro.boss.ui.activity.MyResumeActivity;
import com.altaro.boss.ui.activity.MyShopActivity;
import com.altaro.boss.ui.activity.MyWorkActivity;
import com.altaro.boss.ui.activity.ScoreDetailActivity;
import com.altaro.boss.ui.activity.ShopDetailActivity;
import com.baidu.mapapi.model.LatLng;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Every screen of the manifest opens: built with what its callers put on the intent (taken from
 * the calling screen where one exists), logged in, after the app's own start (Splash, Main),
 * it gets through setup and its first replies without an exception and without closing itself.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class AllActivitiesLaunchTest {

    /**
     * Namespace used with getAttributeNS to read android:name on each activity element.
     */
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";
    /**
     * Coordinates are kept as strings and parsed into a LatLng where the map screens need one;
     * CITY is passed on as the city code and as the resume's work region.
     */
    private static final String CITY = "350200", LNG = "118.110", LAT = "24.490";
    /** As MapForAddrLocActivity hands addresses on: province, city and district apart. */
    private static final String ADDR = "福建省 厦门市 思明区";

    /**
     * The {0} pattern names each run after its screen's simple class name.
     */
    @Parameters(name = "{0}")
    public static List<Object[]> activities() throws Exception {
        // A namespace-aware builder is needed for getAttributeNS. The manifest path is relative,
        // so the tests must run from the module's directory.
        Element manifest = DocumentBuilderFactory.newDefaultNSInstance().newDocumentBuilder()
                .parse(new File("src/main/AndroidManifest.xml")).getDocumentElement();
        String pkg = manifest.getAttribute("package");
        NodeList nodes = manifest.getElementsByTagName("activity");
        List<Object[]> out = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            String name = ((Element) nodes.item(i)).getAttributeNS(ANDROID, "name");
            // Relative names get the package prepared in front. For example,
            // .ui.activity.MainActivity under com.altaro.boss becomes
            // com.altaro.boss.ui.activity.MainActivity; names with no leading dot are left as they
            // are.
            if (name.startsWith(".")) name = pkg + name;
            // The third value is the activity's position in the manifest, which mobile() uses to
            // give each run its own users.
            out.add(new Object[] {name.substring(name.lastIndexOf('.') + 1), name, i});
        }
        return out;
    }

    private final String screen;
    private final String className;
    private final int index;
    /**
     * Set in opens before intentFor runs, and reassigned whenever a helper logs the user back in;
     * it stays null for the splash and login screens, which never use it.
     */
    private UserInfo me;

    public AllActivitiesLaunchTest(String screen, String className, int index) {
        this.screen = screen;
        this.className = className;
        this.index = index;
    }

    // Job: every screen opens from where the app opens it.
    @Test
    public void opens() throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(className);
        // CrashHandler would end the test JVM on a background thread's exception: record it instead.
        List<Throwable> crashes = Collections.synchronizedList(new ArrayList<Throwable>());
        // The handler found at the start is restored in finally, even when the test fails.
        Thread.UncaughtExceptionHandler appHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Background exceptions are only collected here, and the first one is reported after the
        // screen has opened.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            // The device: a back camera, and a mounted storage card with room.
            Camera.CameraInfo back = new Camera.CameraInfo();
            back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
            // Camera 0 is registered as back-facing.
            ShadowCamera.addCameraInfo(0, back);
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            // Registers space figures for the external storage directory, so free-space checks
            // there find room.
            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
            Intent intent;
            if (screen.equals("SplashActivity")) {
                // The splash opens with an empty intent, with no login and no main() beforehand.
                intent = new Intent();
            } else {
                // The login screen is opened logged out; every other screen is opened as the user
                // with n = 0.
                if (!screen.equals("LoginActivity")) me = TestUsers.login(mobile(0));
                // The app's start: the splash seeds the region table, MainActivity loads the dictionaries.
                main();
                // Built after main(), because several cases drive screens or publish data that
                // need the started app.
                intent = intentFor();
            }
            // Sets the target on every intent, whether it was built here or captured from a
            // calling screen.
            intent.setClass(RuntimeEnvironment.getApplication(), type);
            Activity activity = open(type, intent);
            // The first collected background throwable becomes the cause of the failure.
            if (!crashes.isEmpty()) throw new AssertionError("crashed on a background thread", crashes.get(0));
            // Both the framework and the support action bar must be absent.
            assertNull(screen + " shows an action bar", activity.getActionBar());
            if (activity instanceof AppCompatActivity) {
                assertNull(screen + " shows an action bar", ((AppCompatActivity) activity).getSupportActionBar());
            }
            // UpdateActivity only shows the version check's answer, then closes on every path.
            if (!screen.equals("UpdateActivity")) assertFalse(screen + " closed itself", activity.isFinishing());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(appHandler);
        }
    }

    private String mobile(int n) {
        // The mobile is 137, then the manifest position in four digits, then n in four digits. For
        // example, index 5 with n 1 gives 13700050001; n 0 is me and n 1 is the other user.
        return String.format("137%04d%04d", index, n);
    }

    /** The intent the screen's caller builds: from the calling screen where one exists, else its extras as the callers put them. */
    private Intent intentFor() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Intent i = new Intent();
        switch (screen) {
            // Web pages
            case "AboutUsActivity":
            case "FeedBackActivity":
            case "AgreementContentActivity":
                return i.putExtra("openurl", ApiConfig.licenseUrl).putExtra("title", ctx.getString(R.string.boss_user_agreement))
                        .putExtra("needreturn", screen.equals("AgreementContentActivity"));
            case "AuthAgreementContentActivity":
                return i.putExtra("openurl", ApiConfig.protocolUrl).putExtra("needreturn", true)
                        .putExtra("title", ctx.getString(R.string.boss_auth_person_agreement));
            case "DetailWebViewActivity":
                return i.putExtra("openurl", ApiConfig.shareUrlMaka).putExtra("title", ctx.getString(R.string.app_name));
            case "DetailWebViewForUserGuideActivity":
                // The intent comes from clicking the help list's first item.
                return rowOpens(open(HelpActivity.class, i), R.id.list_help, 0);
            case "MineActivity":
                return i.putExtra("action", ApiConfig.typeDefault);
            case "FindWorkActivity": // HomepageFragment: MainActivity's province, city and district
            case "FindMasterActivity":
            case "FindOrderActivity":
            case "FindShopActivity":
                // The province, the city code and an empty district.
                return i.putExtra("first", "350000").putExtra("second", CITY).putExtra("third", "");
            case "PublishWorkCompleteActivity": // what the publish call answered: the new id, used and allowed count
            case "PublishResumeCompleteActivity":
            case "PublishOrderCompleteActivity":
                // The new id is 1, with one use counted and the default limit allowed.
                return i.putExtra("id", 1).putExtra("addtimes", 1).putExtra("limit", ApiConfig.defaultLimit);
            case "ComplainCompleteActivity":
                return i.putExtra("id", 1);
            case "AddShopCompleteActivity":
                return i.putExtra("isedit", true);
            case "NewChooseWorkPlaceActivity":
            case "NewChooseWorkTypeActivity":
                // An empty ProductInfo is enough for these two pickers.
                return i.putExtra("info", new ProductInfo());

            // Prize activities and the gold cart
            case "ActivityDetailActivity":
                // The intent is taken from clicking the activity list's first row.
                return rowOpens(open(ActivityListActivity.class, i), R.id.list_of_activity, 0);
            case "ActivityRecordsActivity":
                // The intent is taken from the detail screen's more button.
                return opens(activityDetail(), R.id.rl_more);
            case "ActivityResultActivity": { // the result of the last stage, drawn once sold out
                // The stage must be sold out and drawn before the detail screen can offer a
                // result.
                sellOutStage();
                Activity detail = activityDetail();
                // The last-winner row has to be opened before its view-result button is clicked.
                click(detail, R.id.rl_last_winner);
                return opens(detail, R.id.btn_view_result);
            }
            case "ActivityRecordDetailActivity": // one of the user's buy records
                // Gives 1000 gold first so the purchase through Postings succeeds and the records
                // list has a row to open.
                Backend.giveGold(me.getId(), 1000);
                Postings.buyWithGold(1, 1);
                return rowOpens(open(MyActivityRecordsActivity.class, i), R.id.list_my_activity_records, 0);
            case "CartListActivity":
                return opens(activityDetail(), R.id.btn_action_buy);
            case "CartBuyActivity":
                // The cart list is opened with the intent from the detail's buy button, then its
                // action button gives the cart-buy intent.
                return opens(open(CartListActivity.class, opens(activityDetail(), R.id.btn_action_buy)), R.id.btn_action);

            // Postings
            case "WorkDetailActivity":
                // Each call to work() publishes a new work as me and returns its id.
                return i.putExtra("workid", work());
            case "ReportActivity":
                return i.putExtra("id", work()).putExtra("type", ApiConfig.stateWaiting);
            case "RecommendMasterActivity":
                return i.putExtra("id", work());
            case "MasterDetailActivity":
            case "MasterScoreListActivity":
                return i.putExtra("personid", card());
            case "RecommendWorkActivity":
                return i.putExtra("id", card());
            case "OrderDetailActivity":
                return i.putExtra("orderid", order());
            case "MapForRouteActivity":
                // LatLng takes latitude first, so LAT is passed before LNG.
                return i.putExtra("addr", ADDR).putExtra("detailaddr", "湖滨南路3号")
                        .putExtra("loc", new LatLng(Double.parseDouble(LAT), Double.parseDouble(LNG)));
            case "MapForAddrLocActivity": // the place of a posting (as EditWorkActivity hands it on)
                return i.putExtra("xzqhdm", "350203").putExtra("addr", ADDR).putExtra("detailaddr", "湖滨南路1号")
                        .putExtra("loc", new LatLng(Double.parseDouble(LAT), Double.parseDouble(LNG)))
                        .putExtra("title", ctx.getString(R.string.tips_work_place_tips));
            case "MapForLocActivity":
                return i.putExtra("addr", ADDR).putExtra("detailaddr", "湖滨南路4号")
                        .putExtra("loc", new LatLng(Double.parseDouble(LAT), Double.parseDouble(LNG)));
            case "MapForMyLocActivity":
                // The route screen is opened with the same place, and its route-location row gives
                // the intent.
                return opens(open(MapForRouteActivity.class, i.putExtra("addr", ADDR).putExtra("detailaddr", "湖滨南路3号")
                        .putExtra("loc", new LatLng(Double.parseDouble(LAT), Double.parseDouble(LNG)))), R.id.ll_route_loc);
            case "EditWorkActivity":
            case "NewPersonScoreForWorkActivity":
                work();
                // A work is published first so that MyWorkActivity lists one. The item is cast to
                // Serializable to pick the putExtra overload, and the cast fails if the list item
                // is not serializable.
                return i.putExtra("info", (Serializable) firstItem(open(MyWorkActivity.class), R.id.list_my_work));
            case "EditResumeActivity":
                card();
                return i.putExtra("info", (Serializable) firstItem(open(MyResumeActivity.class), R.id.list_my_resume));
            case "EditOrderFirstActivity":
            case "EditOrderSecondActivity":
                order();
                i.putExtra("info", (Serializable) firstItem(open(MyOrderActivity.class), R.id.list_my_order));
                // The second edit step also gets an empty picture list; the first gets only the
                // order.
                return screen.equals("EditOrderSecondActivity") ? i.putExtra("pic", new ArrayList<PicItem>()) : i;

            // Publishing: each step hands the next what the user entered so far
            case "PublishWorkActivity":
            case "PublishWorkContactWayActivity": {
                WorkItem w = new WorkItem();
                w.setTypeCodes("101");
                w.setTypeNames("水电工");
                w.setOtherWorks("");
                // The first publishing step gets only the work types; the contact step also gets
                // the title, the detail and an empty picture list.
                if (screen.equals("PublishWorkActivity")) return i.putExtra("info", w);
                w.setTitle("厨房水电改造");
                w.setDetail("厨房水电改造，工期五天");
                return i.putExtra("info", w).putExtra("pic", new ArrayList<PicItem>());
            }
            case "ChooseWorkPlaceActivity":
            case "PublishResumeActivity":
            case "PublishResumeContactWayActivity": {
                ProductInfo p = new ProductInfo();
                p.setWorkTypes("101");
                p.setWorkTypesName("水电工");
                p.setOtherWorks("");
                // Each later step adds fields on top of the earlier ones: types only for the place
                // picker, then the region, then the title, detail, work age and pictures.
                if (screen.equals("ChooseWorkPlaceActivity")) return i.putExtra("info", p);
                p.setWorkXzqhDms(CITY);
                p.setWorkXzqhMcs("厦门市");
                if (screen.equals("PublishResumeActivity")) return i.putExtra("info", p);
                p.setTitle("水电师傅");
                p.setPersonDetail("十年水电经验");
                p.setWorkAges(10);
                return i.putExtra("info", p).putExtra("pic", new ArrayList<PicItem>());
            }
            case "PublishOrderSecondActivity": {
                OrderInfo2 o = new OrderInfo2();
                o.setGoodsName("瓷砖");
                o.setGoodsDetail("800x800 抛光砖");
                o.setGoodsNum(20);
                o.setUnitWord("平方米");
                o.setTypeNames("瓷砖");
                // The goods, the count, the unit and the type, as the first step hands them on.
                o.setTypeIds("11");
                return i.putExtra("info", o).putExtra("pic", new ArrayList<PicItem>());
            }
            case "AddShopSecondActivity":
            case "AddShopThirdActivity": {
                CompanyInfo s = new CompanyInfo();
                s.setTagBak("瓷砖");
                s.setTagCode("11");
                s.setShopNameBak("湖滨瓷砖店");
                s.setShopDetailBak("各类瓷砖");
                // The second shop step gets the tags, name and detail. The third also gets empty
                // link fields and the four empty picture lists from shopPics.
                if (screen.equals("AddShopSecondActivity")) return i.putExtra("info", s);
                s.setShopMainLink("");
                s.setShopImageLink("");
                s.setGoodsLink("");
                return shopPics(i.putExtra("info", s));
            }
            case "EditShopFirstActivity":
            case "EditShopSecondActivity":
            case "EditShopThirdActivity": {
                // My own shop is created first so that MyShopActivity has one to hand on.
                shop(me.getMobile());
                CompanyInfo s = open(MyShopActivity.class).getShop();
                // Fails with this message if MyShopActivity holds no shop.
                assertNotNull("MyShopActivity has no shop", s);
                i.putExtra("info", s);
                // Only the third edit step also gets the picture lists.
                return screen.equals("EditShopThirdActivity") ? shopPics(i) : i;
            }
            case "CameraActivity":
                return i.putExtra("pic", new ArrayList<PicItem>()).putExtra("maxnum", ApiConfig.defaultLimit);
            case "ImagePreviewActivity":
                return i.putExtra("pic", pictures()).putExtra("position", 0);
            case "CropImage": {
                String path = picture().getPath();
                // The same file is the source and the output, cropped to 512 by 512 at a 512:512
                // aspect.
                return i.putExtra("resourcepath", path).putExtra("outputPath", path).putExtra("outputX", 512)
                        .putExtra("outputY", 512).putExtra("aspectX", 512).putExtra("aspectY", 512).putExtra("scale", true);
            }

            // Shops and their scores
            case "ShopDetailActivity":
                // Each call to othersShop creates a new shop owned by the user with n = 1.
                return i.putExtra("shopid", othersShop());
            case "ReportShopActivity":
                return i.putExtra("id", othersShop());
            case "ShopProductActivity":
                return i.putExtra("productpics", pictures());
            case "NewShopScoreActivity":
                // The intent comes from the reply button of the other user's shop page.
                return opens(open(ShopDetailActivity.class, i.putExtra("shopid", othersShop())), R.id.btn_reply);
            case "ShopScoreCompleteActivity":
                // Each call to scoreOthersShop creates a new shop and a new score on it by me.
                return i.putExtra("id", scoreOthersShop());
            case "ScoreDetailActivity":
                // The detail screen is opened with cancontrol false.
                return i.putExtra("id", scoreOthersShop()).putExtra("cancontrol", false);
            case "EditShopScoreActivity": // the scorer edits the score
                // With cancontrol true and type 2, the detail screen's edit tab gives the intent.
                return opens(open(ScoreDetailActivity.class, i.putExtra("id", scoreOthersShop()).putExtra("cancontrol", true)
                        .putExtra("type", 2)), R.id.tv_tab_edit);
            case "NewComplainActivity": // the shop's owner appeals against it
            case "ComplainDetailActivity": {
                int score = scoreMyShop();
                Intent complain = opens(open(ScoreDetailActivity.class, i.putExtra("id", score).putExtra("cancontrol", true)
                        .putExtra("type", 1)), R.id.tv_tab_appeal);
                if (screen.equals("NewComplainActivity")) return complain;
                // The detail screen gets a complaint created through Postings on that score, not
                // the captured intent.
                return new Intent().putExtra("id", Postings.complain(score, "评价与事实不符"));
            }

            // People, chat and posts
            case "ChattingActivity": {
                // other() logs the second user in and then logs me back in, so the chat is opened
                // as me.
                UserInfo other = other();
                return i.putExtra("otherid", other.getId()).putExtra("othername", other.getName())
                        .putExtra("othertel", other.getMobile());
            }
            case "ChattingSettingActivity":
            case "OtherAccountActivity":
                return i.putExtra("otherid", other().getId());
            case "LikePersonActivity": {
                Approval a = new Approval();
                a.setCreater(other().getId());
                // One approval, created by the other user.
                ArrayList<Approval> list = new ArrayList<>();
                list.add(a);
                return i.putExtra("array", list);
            }
            case "MessageDetailListActivity":
                // The intent is taken from clicking the message center's first row.
                return rowOpens(open(MessageCenterActivity.class, i), R.id.list_message_center, 0);
            case "NewPostActivity":
                return i.putExtra("title", "装修经验").putExtra("topicid", 1);
            case "PostActivity":
                return i.putExtra("title", ctx.getString(R.string.boss_title_prize_activity)).putExtra("topicid", ApiConfig.codeSuccess)
                        .putExtra("status", 0).putExtra("noticetimes", 0);
            case "PostDetailActivity":
            case "OfficePostDetailActivity":
                return i.putExtra("postid", post());
            case "ReportPostActivity":
                return i.putExtra("id", post()).putExtra("type", ApiConfig.roleWorker);
            case "EditPostActivity":
                // The stored post is loaded back so the edit screen gets it as its info.
                return i.putExtra("title", "装修经验").putExtra("info", Postings.loadPost(post()));

            // Identity verification (AuthManageActivity hands on the stored verification)
            case "AuthPersonSaveSecondActivity":
            case "AuthPersonUpdateFirstActivity":
            case "AuthPersonUpdateSecondActivity":
            case "AuthPersonDetailActivity": {
                AuthInfo a = new AuthInfo();
                // The detail screen gets status 3, while the save and update steps get 0.
                a.setStatus(screen.equals("AuthPersonDetailActivity") ? 3 : 0);
                a.setRealName("张三");
                a.setCardId("11010519491231002X");
                a.setPosiImage("upload/posi.png");
                a.setNegaImage("upload/nega.png");
                return i.putExtra("info", a);
            }
            case "AuthEnterpriceUpdateActivity":
            case "AuthEnterpriceDetailActivity": {
                AuthInfo a = new AuthInfo();
                // Same status rule as the personal verification: 3 for the detail screen, 0 for
                // the update screen.
                a.setStatus(screen.equals("AuthEnterpriceDetailActivity") ? 3 : 0);
                a.setName("张三");
                a.setEnterName("厦门湖滨装饰有限公司");
                a.setLicenceImage("upload/licence.png");
                return i.putExtra("info", a);
            }
            case "ApplyResultActivity": { // the promoter application's state, as the Me tab's 我要推广 row passes it
                ExtendInfo e = new ExtendInfo();
                e.setUserId(me.getId());
                e.setStatus(0);
                // A new application by me, with status 0, applied now and with an empty remark.
                e.setApplyTime(System.currentTimeMillis());
                e.setRemark("");
                return i.putExtra("extendinfo", e);
            }
            default:
                // Every other screen opens with an empty intent.
                return i;
        }
    }

    @After
    public void leave() {
        closeAll();
    }

    // ---- the calling screens ----

    private Activity activityDetail() {
        // The detail screen is opened with the intent the activity list's first row starts.
        return open(ActivityDetailActivity.class, rowOpens(open(ActivityListActivity.class), R.id.list_of_activity, 0));
    }

    /** Clicks the view and returns the intent of the screen this opens. */
    private static Intent opens(Activity from, int id) {
        click(from, id);
        // Returns the intent the click started from that screen.
        return started(from);
    }

    private static Intent rowOpens(Activity from, int listId, int index) {
        ListView list = from.findViewById(listId);
        // The header count is added so that index 0 is the first data row.
        clickRow(list, list.getHeaderViewsCount() + index);
        return started(from);
    }

    /** The first row's item, as the list's adapter hands it to its row actions. */
    private static Object firstItem(Activity from, int listId) throws Exception {
        // getItems is called by reflection. It must be a public method of the adapter's class, or
        // this throws.
        Object adapter = adapter(from.findViewById(listId));
        List<?> items = (List<?>) adapter.getClass().getMethod("getItems").invoke(adapter);
        // Fails with the screen's name if the list is empty.
        assertFalse(from.getClass().getSimpleName() + " lists nothing", items.isEmpty());
        return items.get(0);
    }

    // ---- test data, sent through the app's own API as the publishing screens send it ----

    private UserInfo other() {
        // Logs in the user with n = 1, then logs me back in and takes its UserInfo afresh; the
        // other user is returned.
        UserInfo other = TestUsers.login(mobile(1));
        me = TestUsers.login(me.getMobile());
        return other;
    }

    /** The user buys every share left in the first activity's current stage, which is then drawn. */
    private void sellOutStage() {
        Backend.giveGold(me.getId(), 40000);
        // Gives 40000 gold first, so the purchase through Postings can be paid for.
        Postings.buyWithGold(1, 99);
    }

    private int work() {
        // Each of these three helpers publishes a new record as me and returns its id.
        return Postings.work("厨房水电改造", "101", "水电工", me.getMobile(), true);
    }

    private int card() {
        return Postings.card("水电师傅", "101", "水电工", me.getMobile());
    }

    private int order() {
        return Postings.order("瓷砖", me.getMobile());
    }

    /** Opens the logged-in user's shop; returns its id. */
    private static int shop(String tel) {
        // Creates the shop under the given mobile for the user logged in at the time.
        return Postings.shop("湖滨瓷砖店", tel);
    }

    private int othersShop() {
        String tel = mobile(1);
        // The shop has to be created while its owner is logged in, and me is logged back in
        // afterwards.
        TestUsers.login(tel);
        int shop = shop(tel);
        me = TestUsers.login(me.getMobile());
        return shop;
    }

    /** The logged-in user scores the shop (as NewShopScoreActivity); returns the score's id. */
    private static int score(int shopId) {
        // A five-point score with a fixed text, given by the user logged in at the time.
        return Postings.scoreShop(shopId, 5, "货真价实，送货及时");
    }

    private int scoreOthersShop() {
        return score(othersShop());
    }

    /** Another user scores the logged-in user's shop. */
    private int scoreMyShop() {
        int shop = shop(me.getMobile());
        TestUsers.login(mobile(1));
        int score = score(shop);
        // Logs me back in, so the caller's next screens open as me.
        me = TestUsers.login(me.getMobile());
        return score;
    }

    /** Posts under the first topic (as NewPostActivity); returns the post's id. */
    private static int post() {
        // Posts under topic 1 as the user logged in at the time.
        return Postings.post(1, "厨房改造完工，分享一下经验");
    }

    private static Intent shopPics(Intent i) {
        // Four empty lists, one for each picture group that the shop steps read.
        return i.putExtra("picforshopsign", new ArrayList<PicItem>()).putExtra("picforbusinesslicense", new ArrayList<PicItem>())
                .putExtra("picforshopenvironment", new ArrayList<PicItem>()).putExtra("picforshopproduct", new ArrayList<PicItem>());
    }

    private static ArrayList<PicItem> pictures() {
        PicItem p = new PicItem();
        p.setUrl("file://" + picture().getPath());
        ArrayList<PicItem> list = new ArrayList<>();
        list.add(p);
        return list;
    }
}
