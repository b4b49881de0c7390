/*
 * Drives the invitation, prize-recommendation and promoter flows end to end under Robolectric. A
 * logged-in user reads or copies an invitation link from a screen. friendAccepts then plays the
 * invited friend accepting it through page requests and logging in. The test logs the inviter back
 * in and reopens the screen to check that its counts and rows now include the friend. Each test
 * uses its own mobile numbers, so the zero counts it asserts first hold only while no other test
 * uses those numbers. apply and allText are shared helpers; PullToRefreshTest also calls allText
 * and friendAccepts.
 */
package com.altaro.boss.misc;

import static com.altaro.boss.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.altaro.boss.Backend;
import com.altaro.boss.R;
import com.altaro.boss.TestUsers;
import com.altaro.boss.model.UserInfo;
import com.altaro.boss.ui.activity.ApplyResultActivity;
import com.altaro.boss.ui.activity.AskForExtendActivity;
import com.altaro.boss.ui.activity.ExtendActivity;
import com.altaro.boss.ui.activity.InviteAuthActivity;
import com.altaro.boss.ui.activity.InviteRegActivity;
import com.altaro.boss.ui.activity.MainActivity;
import com.altaro.boss.ui.activity.MyGoldActivity;
import com.altaro.boss.ui.activity.RecommendForPrizeActivity;
import com.altaro.boss.ui.activity.TaskListActivity;
import com.altaro.boss.ui.gold.AuthenticationTest;
import com.umeng.socialize.bean.CustomPlatform;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.media.BaseShareContent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Inviting friends, recommending for a prize, the ambassador ("extend") programme. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {

    @After
    public void leave() {
        // Runs after every test, whether it passes or fails, so screens opened by one test are not
        // left open for the next.
        closeAll();
    }

    /** The friend opens the invitation link in a browser and accepts it with a mobile, then registers in the app. */
    static void friendAccepts(String link, String friendMobile) {
        // The bare link must first serve a form with a field named mobile before anything is
        // submitted.
        assertTrue(page(link).contains("name=\"mobile\""));
        // The mobile is appended with '&', so the link must already carry a query string, as the
        // u= links used in these tests do.
        page(link + "&mobile=" + friendMobile);
        // Leaves the friend as the logged-in user; callers log the inviter back in before they
        // check the inviter's screens.
        TestUsers.login(friendMobile);
    }

    // The task list's invite entry shows the invitation link; a friend registered through it is listed.
    @Test
    public void inviteRegistrationListsTheFriendWhoRegisteredThroughTheLink() {
        // Kept for its user id, which the copied link must end with.
        UserInfo me = TestUsers.login("13800052101");
        TaskListActivity tasks = open(TaskListActivity.class);
        click(tasks, R.id.ll_task_invite_reg);
        InviteRegActivity invite = next(tasks, InviteRegActivity.class);
        // The count starts at zero only because this mobile has invited no one before.
        assertEquals("已成功邀请0位好友注册", text(invite, R.id.tv_tips_first));

        // The share-link entry puts the link on the clipboard, which is read back on the next
        // line.
        click(invite, R.id.ll_invite_share_link);
        String link = clipboard();
        // The link must start with the backend's base URL and end with u= and the inviter's id;
        // for example, id 42 gives a link ending in u=42. The link itself is the failure message.
        assertTrue(link, link.startsWith(Backend.server().getBaseUrl()) && link.endsWith("u=" + me.getUserId()));

        friendAccepts(link, "13800052102");
        // The friend is still logged in after friendAccepts, so the inviter logs in again before
        // the screen is reopened to load the new count.
        TestUsers.login("13800052101");
        invite = open(InviteRegActivity.class);
        assertEquals("已成功邀请1位好友注册", text(invite, R.id.tv_tips_first));
        // ll_list holds one child row per friend who registered through the link.
        LinearLayout rows = invite.findViewById(R.id.ll_list);
        assertEquals(1, rows.getChildCount());
        String row = ((TextView) rows.getChildAt(0).findViewById(R.id.tv_name)).getText().toString();
        // The single row's name text must end with the not-received tip.
        assertTrue(row, row.endsWith(string(R.string.tips_has_not_receive)));
    }

    // Me -> recommend for a prize shows gold earned and people invited; its tip opens the invite-auth list.
    @Test
    public void recommendForPrizeCountsInvitedFriendsAndOpensTheirAuthList() {
        // Gold and invite counts below start at zero for this mobile.
        TestUsers.login("13800053101");
        MainActivity main = main();
        // The profile tab has to be selected before its recommend row is clicked.
        click(main, R.id.rl_main_tabs_profile);
        click(main, R.id.ll_recommend_for_prize);
        RecommendForPrizeActivity prize = next(main, RecommendForPrizeActivity.class);
        assertEquals("已获得0金币，已邀请0人", text(prize, R.id.tv_gold_num_tips));

        // Moments gets the recommendation text, the link and the picture.
        click(prize, R.id.ll_invite_share_weixin_circle);
        // The share content is read back from the social service registered under the same
        // descriptor the screen uses, and only the text of the Moments entry is compared.
        BaseShareContent circle = UMServiceFactory.getUMSocialService("com.altaro.fangyangtuan").getEntity()
                .getPlatformContent(SHARE_MEDIA.WEIXIN_CIRCLE);
        assertEquals("装修找工人、工人找活干，下载包工头：", circle.getShareContent());
        assertEquals(string(R.string.toast_share_success), toast());

        // More share ways -> copy link (a custom entry of the share panel).
        click(prize, R.id.btn_more_share_method);
        // The panel is not tapped. The custom entry is found by its keyword, and its click
        // listener is called directly; SHARE_LINK leaves the link on the clipboard for the next
        // line.
        for (CustomPlatform p : SocializeConfig.getSocializeConfig().getCustomPlatforms())
            if (p.mKeyword.equals("SHARE_LINK")) p.mClickListener.onClick(prize, null, null);
        // 13800053102 becomes the friend counted below.
        friendAccepts(clipboard(), "13800053102");

        TestUsers.login("13800053101");
        prize = open(RecommendForPrizeActivity.class);
        // After acceptance the invited count goes from 0 to 1, while the gold stays 0 because the
        // friend is not yet authenticated.
        assertEquals("已获得0金币，已邀请1人", text(prize, R.id.tv_gold_num_tips));
        click(prize, R.id.tv_gold_num_tips);
        InviteAuthActivity auth = next(prize, InviteAuthActivity.class);
        LinearLayout rows = auth.findViewById(R.id.ll_list);
        assertEquals(1, rows.getChildCount());
        // Each row's name shows a bullet, two spaces and the friend's mobile.
        assertEquals("●  13800053102", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals(string(R.string.tips_inviate_waiting_for_auth),
                ((TextView) rows.getChildAt(0).findViewById(R.id.tv_status)).getText().toString());

        // The friend's real-name authentication passes: the invite succeeds and its gold is the inviter's.
        TestUsers.login("13800053102");
        // Runs while the friend is logged in, so the authentication is the friend's own.
        AuthenticationTest.authenticatePerson("李好友", AuthenticationTest.idCard(53));
        TestUsers.login("13800053101");
        // The list is opened again as the inviter, so the row is loaded with its new status.
        View row = ((LinearLayout) open(InviteAuthActivity.class).findViewById(R.id.ll_list)).getChildAt(0);
        assertEquals(string(R.string.tips_invite_success), text(row, R.id.tv_status));
        // The row's reward is 20, while the total on the next line is 40. The inviter's total
        // therefore counts more gold than this one row.
        assertEquals("20", text(row, R.id.tv_num));
        assertEquals("40", text(open(MyGoldActivity.class), R.id.tv_total_gold_num));
    }

    // Me -> 我要推广: the application form; refused, the result page's reason and re-apply; once
    // approved the extend page shows the link and the people it brought.
    @Test
    public void ambassadorApplicationThenExtendPageShowsLinkAndReferredUsers() {
        UserInfo me = TestUsers.login("13800054101");
        MainActivity main = main();
        click(main, R.id.rl_main_tabs_profile);
        click(main, R.id.ll_extend);
        // The first nickname contains 赌博, which the backend refuses; the result page's reason is
        // checked for that word below.
        apply(next(main, AskForExtendActivity.class), "赌博推广员");

        // Once an application exists, the same row opens the result page instead of the form.
        click(main, R.id.ll_extend);
        ApplyResultActivity result = next(main, ApplyResultActivity.class);
        assertEquals(string(R.string.boss_ask_for_extend_failed), text(result, R.id.tv_tips));
        assertTrue(text(result, R.id.et_refuse_reason).contains("赌博"));
        click(result, R.id.btn_re_ask);
        apply(next(result, AskForExtendActivity.class), "推广员甲");
        // Index 1 is the second spread record. The check relies on the refused application being
        // at index 0, with no other spread record stored before these two.
        assertEquals("推广员甲", Backend.server().records("spread").get(1).get("nickName"));

        click(main, R.id.ll_extend);
        ExtendActivity extend = next(main, ExtendActivity.class);
        // The link and the count sit in the list's first child, its header.
        View header = ((ListView) extend.findViewById(R.id.list_extend)).getChildAt(0);
        TextView link = header.findViewById(R.id.tv_extend_site);
        // The promoter link ends with appdown?u= and the user's id.
        assertTrue(link.getText().toString().endsWith("appdown?u=" + me.getUserId()));
        assertEquals("已推广0人", ((TextView) header.findViewById(R.id.tv_extend_num)).getText().toString());

        friendAccepts(link.getText().toString(), "13800054102");
        TestUsers.login("13800054101");
        click(main, R.id.ll_extend);
        extend = next(main, ExtendActivity.class);
        ListView list = extend.findViewById(R.id.list_extend);
        // People counted are the adapter's items minus its header views; here one friend is
        // expected.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount());
        // getView at the first position after the headers builds the friend's row without it being
        // laid out on screen.
        View person = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        // The time must read 时间： followed by a four-digit year, two-digit month and day, and an
        // hour:minute.
        assertTrue(text(person, R.id.tv_time).matches("时间：\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));

        // Saving the QR code: the saving thread ends once its toast has had its time.
        click(list.getChildAt(0).findViewById(R.id.btn_save_qr_code));
        // The save starts a thread that runs code of a class nested in ExtendActivity. The test
        // waits until such a thread appears, advances 6000 ms, then waits until no such thread is
        // left.
        Backend.waitFor(InviteTest::qrSaverRunning);
        idle(6000);
        Backend.waitFor(() -> !qrSaverRunning());
    }

    /**
     * Returns true when any live thread, the main thread included, has a stack frame whose class
     * name starts with ExtendActivity's name followed by $, which covers its nested and anonymous
     * classes.
     */
    static boolean qrSaverRunning() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(ExtendActivity.class.getName() + "$")) return true;
            }
        }
        return false;
    }

    // Me -> 我要推广 and at once another tab: the application state arrives after the page has gone, and opens nothing.
    @Test
    public void ambassadorStateArrivingAfterLeavingTheTabOpensNothing() {
        // Checks that leaving the tab at once starts no screen when the application state arrives
        // later.
        TestUsers.login("13800054201");
        MainActivity main = main();
        click(main, R.id.rl_main_tabs_profile);
        // performClick is called directly instead of click, so nothing settles between the two
        // clicks and the tab switch happens before the state reply.
        main.findViewById(R.id.ll_extend).performClick();
        main.findViewById(R.id.rl_main_tabs_homepage).performClick();
        // Applies the tab switch's fragment change at once, before the state reply is let through.
        main.getSupportFragmentManager().executePendingTransactions();
        // Lets the pending state reply arrive after the page has gone.
        settle();
        // No activity may have been started by the late reply.
        assertNull(org.robolectric.Shadows.shadowOf(main).getNextStartedActivity());
    }

    /** The application form filled in under this nickname and submitted. */
    static void apply(AskForExtendActivity ask, String nickName) {
        // Fills the nickname and the detailed address, then picks the contact address through its
        // dialog and submits.
        type(ask, R.id.et_name, nickName);
        type(ask, R.id.et_person_detailed_address, "软件园二期");
        click(ask, R.id.ll_contact_address);
        // The dialog opened by the contact-address click is taken as the latest dialog.
        Dialog picker = ShadowDialog.getLatestDialog();
        // The dialog's button is found by the platform's OK text, and it confirms the picker's
        // default choice.
        click(withText(picker.getWindow().getDecorView(), string(android.R.string.ok)));
        // The picked address must have filled the label with more than whitespace.
        assertTrue(text(ask, R.id.tv_contact_address).trim().length() > 0);
        click(ask, R.id.btn_submit);
        // A successful submission shows the success toast and finishes the form; callers then go
        // on from the screen below it.
        assertEquals(string(R.string.boss_extend_success), toast());
        assertTrue(ask.isFinishing());
    }

    /** All the text a view shows. */
    static String allText(View root) {
        // Buttons and edit texts are TextViews too, so they return their own text here.
        if (root instanceof TextView) return ((TextView) root).getText().toString();
        // For a group, each child's text is followed by a space, recursively; any other view gives
        // an empty string. For example, a layout holding TextViews "a" and "b" gives "a b ".
        StringBuilder sb = new StringBuilder();
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) sb.append(allText(((ViewGroup) root).getChildAt(i))).append(' ');
        return sb.toString();
    }
}
