/*
 * Robolectric UI tests for messaging: the message centre and its notice list, one-to-one chat,
 * refused messages and push settings. TestUsers.login switches the session, so tests log users in
 * and out in turn and the last login decides whom the screens act for. Results are checked in
 * three places: adapter items and row views, stored backend records, and started intents or local
 * stores.
 */
package com.altaro.boss.ui.social;

import static com.altaro.boss.Backend.*;
import static com.altaro.boss.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.altaro.boss.Postings;
import com.altaro.boss.R;
import com.altaro.boss.TestUsers;
import com.altaro.boss.config.ConfigStore;
import com.altaro.boss.data.session.UserDao;
import com.altaro.boss.model.MessageItem;
import com.altaro.boss.ui.activity.ChattingActivity;
import com.altaro.boss.ui.activity.MessageCenterActivity;
import com.altaro.boss.ui.activity.MessageDetailListActivity;
import com.altaro.boss.ui.activity.PushSetttingActivity;
import com.altaro.boss.ui.adapter.AnnouncementAdapter;
import com.altaro.boss.ui.adapter.ChatMessageAdapter;
import com.altaro.boss.ui.adapter.MessageCenterAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    // The message centre shows the unread robot notice and a conversation; the notice list marks notices read; a conversation opens its chat.
    @Test
    public void messageCentreListsNoticesAndConversations() {
        int me = TestUsers.login("13800038001").getId();
        int other = TestUsers.login("13800038002").getId();
        // The message is sent while the other user is logged in, so it goes from them to me.
        Postings.send(me, "job38 你好");
        // Logs back in as me, so the centre shows my side of the conversation.
        TestUsers.login("13800038001");

        MessageCenterActivity centre = open(MessageCenterActivity.class);
        ListView list = centre.findViewById(R.id.list_message_center);
        MessageCenterAdapter adapter = (MessageCenterAdapter) list.getAdapter();
        // The view for position 0 is built fresh from the adapter; it holds the robot notice, and
        // the notice is unread.
        View robot = adapter.getView(0, null, list);
        assertEquals("欢迎使用包工头", text(robot, R.id.tv_content));
        assertEquals(View.VISIBLE, robot.findViewById(R.id.iv_new_message).getVisibility());
        // Position 3 holds the conversation with the other user: its notice type is 3, and its row
        // is marked new.
        MessageItem talk = adapter.getItems().get(3);
        assertEquals(3, talk.getNoticeType());
        assertEquals(other, talk.getOtherId());
        assertEquals(View.VISIBLE, adapter.getView(3, null, list).findViewById(R.id.iv_new_message).getVisibility());

        clickRow(list, 0);
        MessageDetailListActivity notices = next(centre, MessageDetailListActivity.class);
        assertNull(withText(notices.getWindow().getDecorView(), "标为已读")); // only in edit mode
        AnnouncementAdapter robotList = adapter(notices.findViewById(R.id.list_message_detail_list));
        assertEquals("欢迎使用包工头", robotList.getItems().get(0).getTitle());
        // The steps run in this order: edit mode shows the controls, select all marks every
        // notice, and set read applies to the selection.
        click(notices, R.id.btn_edit);
        click(notices, R.id.btn_select_all);
        click(notices, R.id.rl_set_read);
        // My first stored message must now have readStatus 1, and the adapter's item must have its
        // new flag cleared.
        List<Map<String, Object>> mine = records("msg", "destId", me);
        assertEquals("1", String.valueOf(mine.get(0).get("readStatus")));
        assertEquals(0, robotList.getItems().get(0).getNewFlag());

        clickRow(list, 3);
        // The shadow only records the started intent, so its target and extras can be read without
        // running the chat.
        Intent chat = shadowOf(centre).getNextStartedActivity();
        assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(other, chat.getIntExtra("otherid", -1));
    }

    // A message typed in the chat is stored and shown on the sender's side, and on the receiver's side when they open the chat.
    @Test
    public void chatMessageIsSentAndReceived() {
        int a = TestUsers.login("13800039001").getId();
        int b = TestUsers.login("13800039002").getId();
        // Logs back in as the first user, who sends; the second user's id is the chat's target.
        TestUsers.login("13800039001");

        // Name and phone are passed only here; the receiver's chat later opens with otherid alone.
        ChattingActivity chat = open(ChattingActivity.class, intent(ChattingActivity.class).putExtra("otherid", b)
                .putExtra("othername", "138****9002").putExtra("othertel", "13800039002"));
        ((android.widget.EditText) chat.findViewById(R.id.et_content)).setText("job39 明天能开工吗");
        click(chat, R.id.btn_send);
        Map<String, Object> stored = one("chat", "content", "job39 明天能开工吗");
        assertEquals(String.valueOf(b), String.valueOf(stored.get("destId")));
        ListView list = chat.findViewById(R.id.list_message);
        ChatMessageAdapter messages = adapter(list);
        // The new chat holds exactly the one sent message.
        assertEquals(1, messages.getCount());
        View sent = messages.getView(0, null, list);
        // Rows on the sender's side show the send layout; for the same message on the receiver's
        // side it is GONE.
        assertEquals(View.VISIBLE, sent.findViewById(R.id.ll_layout_of_send).getVisibility());

        TestUsers.login("13800039002");
        ChattingActivity other = open(ChattingActivity.class, intent(ChattingActivity.class).putExtra("otherid", a));
        ListView otherList = other.findViewById(R.id.list_message);
        ChatMessageAdapter received = adapter(otherList);
        View row = received.getView(0, null, otherList);
        assertEquals(View.GONE, row.findViewById(R.id.ll_layout_of_send).getVisibility());
        // Opening the chat as the receiver leaves the stored message with readStatus 1.
        assertEquals("1", String.valueOf(one("chat", "content", "job39 明天能开工吗").get("readStatus")));
    }

    // With the action panel open, a touch on the input beside the emoji button only closes the panel; a touch on the send button sends.
    @Test
    public void actionPanelSendsOnlyFromTheSendButton() {
        TestUsers.login("13800039007");
        int b = TestUsers.login("13800039008").getId();
        TestUsers.login("13800039007");
        ChattingActivity chat = open(ChattingActivity.class, intent(ChattingActivity.class).putExtra("otherid", b));
        View panel = chat.findViewById(R.id.ll_bottom_action);
        View emoji = chat.findViewById(R.id.iv_control_emoji);
        View send = chat.findViewById(R.id.btn_send);
        // The offset below depends on this. With an emoji button 40 wide and a send button 120
        // wide, x is (40 + 120) / 2 = 80, which lies past the emoji's right edge, so the touch
        // lands beside it. If send were not wider, x would land on the emoji itself.
        assertTrue(send.getWidth() > emoji.getWidth());
        ((android.widget.EditText) chat.findViewById(R.id.et_content)).setText("job39 面板开着");
        click(chat, R.id.iv_action);
        // Gives the panel 200 to open before the touch.
        idle(200);
        touchDown(chat, emoji, (emoji.getWidth() + send.getWidth()) / 2);
        assertTrue(records("chat", "content", "job39 面板开着").isEmpty());
        // The touch closed the panel without sending anything.
        assertEquals(View.GONE, panel.getVisibility());

        click(chat, R.id.iv_action);
        idle(200);
        // A touch at the middle of the send button; this time the message is stored and the panel
        // stays open.
        touchDown(chat, send, send.getWidth() / 2);
        one("chat", "content", "job39 面板开着");
        assertEquals(View.VISIBLE, panel.getVisibility());
    }

    /**
     * Sends a single ACTION_DOWN through the activity at x pixels from v's left edge and at v's
     * vertical middle, in window coordinates, then settles the UI. No ACTION_UP follows.
     */
    static void touchDown(ChattingActivity chat, View v, int x) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Down time, event time and meta state are all 0; the event goes to the activity, so the
        // activity's own touch handling sees it first.
        chat.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, at[0] + x, at[1] + v.getHeight() / 2f, 0));
        settle();
    }

    // A message to someone who refuses the sender's messages is not stored; the chat shows the refusal.
    @Test
    public void messageToSomeoneWhoRefusedIsShownAsAnError() {
        int a = TestUsers.login("13800039003").getId();
        int b = TestUsers.login("13800039004").getId();
        // The second user is logged in when this page opens, so the refusal set below is theirs,
        // aimed at the first user.
        com.altaro.boss.ui.activity.OtherAccountActivity page = open(com.altaro.boss.ui.activity.OtherAccountActivity.class,
                intent(com.altaro.boss.ui.activity.OtherAccountActivity.class).putExtra("otherid", a));
        toggle(page.findViewById(R.id.switch_refuse_message));
        // Logs back in as the first user, whose message will be refused.
        TestUsers.login("13800039003");

        ChattingActivity chat = open(ChattingActivity.class, intent(ChattingActivity.class).putExtra("otherid", b));
        ((android.widget.EditText) chat.findViewById(R.id.et_content)).setText("job39 在吗");
        click(chat, R.id.btn_send);
        // The refused message is not stored at all.
        assertTrue(records("chat", "content", "job39 在吗").isEmpty());
        ChatMessageAdapter messages = adapter(chat.findViewById(R.id.list_message));
        // The refusal appears as the last item of the chat list, with the error mark in its
        // content.
        MessageItem last = messages.getMessages().get(messages.getCount() - 1);
        assertEquals("[mark=error]对方已拒收您的消息", last.getContent());
    }

    // The push settings show the account's switches; turning one off is stored on the server and in the app.
    @Test
    public void pushSettingsAreSavedOnTheServerAndLocally() {
        int me = TestUsers.login("13800041001").getId();
        PushSetttingActivity settings = open(PushSetttingActivity.class);
        // The receive switch starts on for a new account.
        assertTrue(((com.altaro.boss.views.Switch) settings.findViewById(R.id.switch_can_receive_push)).getFlag());

        toggle(settings.findViewById(R.id.switch_can_receive_push));
        // Turning it off is saved on the server as isReceive "0" and in the local user record as
        // 0.
        assertEquals("0", String.valueOf(one("user", "id", me).get("isReceive")));
        assertEquals(0, UserDao.getInstance(settings).loadUser().getReceivePush());

        toggle(settings.findViewById(R.id.switch_push_sound));
        // The sound switch is checked only in the local config, under key 13.
        assertEquals("0", ConfigStore.getInstance(settings).getConfig(13));
    }
}
