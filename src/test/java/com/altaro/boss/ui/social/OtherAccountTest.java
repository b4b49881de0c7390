/*
 * Drives another user's profile screen under Robolectric with two accounts, where every action is
 * taken as whoever logged in last. Each test opens the page with the other user's id under the
 * "otherid" extra and acts on its views. It then checks either the backend's stored records or the
 * intent of the next started activity.
 */
package com.altaro.boss.ui.social;

import static com.altaro.boss.Backend.*;
import static com.altaro.boss.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.altaro.boss.Postings;
import com.altaro.boss.R;
import com.altaro.boss.TestUsers;
import com.altaro.boss.ui.activity.ChattingActivity;
import com.altaro.boss.ui.activity.OtherAccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OtherAccountTest {

    // Another user's page shows them; its switch refuses their messages; its button opens a chat with them.
    @Test
    public void otherUsersPageRefusesMessagesAndOpensAChat() {
        int other = TestUsers.login("13800037001").getId();
        // The login order matters: records are later looked up by me, the id of the second login,
        // so that account must be the one still signed in.
        int me = TestUsers.login("13800037002").getId();

        OtherAccountActivity page = open(OtherAccountActivity.class, intent(OtherAccountActivity.class).putExtra("otherid", other));
        // The shown name is the mobile number with its middle four digits starred: 13800037001
        // keeps 138 and 7001.
        assertEquals("138****7001", text(page, R.id.tv_name));

        toggle(page.findViewById(R.id.switch_refuse_message));
        // Refusing messages stores one "black" record for me, whose blackId is the other user.
        assertEquals(1, records("black", "userId", me).size());
        // Both sides go through String.valueOf, so an Integer, Long or String stored value still
        // compares equal to the int id.
        assertEquals(String.valueOf(other), String.valueOf(records("black", "userId", me).get(0).get("blackId")));

        click(page, R.id.rl_action);
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
        // The default of -1 makes a missing otherid extra fail the check instead of matching an
        // id.
        assertEquals(other, chat.getIntExtra("otherid", -1));
    }

    // "clear messages" on another user's page removes the conversation on my side only.
    @Test
    public void clearingTheChatRecordHidesItOnMySideOnly() {
        int other = TestUsers.login("13800037003").getId();
        int me = TestUsers.login("13800037004").getId();
        Postings.send(other, "job37 要清掉的消息");

        OtherAccountActivity page = open(OtherAccountActivity.class, intent(OtherAccountActivity.class).putExtra("otherid", other));
        click(page, R.id.ll_clear_message_record);
        java.util.Map<String, Object> chat = one("chat", "content", "job37 要清掉的消息");
        // delOri set to 1 marks the origin side as cleared; with oriId equal to me (checked
        // below), that is my side.
        assertEquals("1", String.valueOf(chat.get("delOri")));
        // A missing delDest counts as 0, so the receiver's side must be untouched either way.
        assertEquals("0", String.valueOf(chat.get("delDest") == null ? 0 : chat.get("delDest")));
        assertEquals(me, Integer.parseInt(String.valueOf(chat.get("oriId"))));
    }
}
