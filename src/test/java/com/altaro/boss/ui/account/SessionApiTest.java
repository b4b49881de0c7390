/*
 * Exercises the session through the app's API classes rather than its screens: TestUsers.login
 * stores a user, and fetchNotices calls the token-guarded unread-messages request and blocks until
 * a callback answers. The one test first checks a successful answer. It then saves the user with a
 * changed token and expects the same call to end the session: the error message, a cleared stored
 * user, an empty user id in SignedUrlBuilder and a logout broadcast.
 */
package com.altaro.boss.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.altaro.boss.Backend;
import com.altaro.boss.TestUsers;
import com.altaro.boss.api.BossApi3;
import com.altaro.boss.api.SignedUrlBuilder;
import com.altaro.boss.api.callback.QuoteCallback;
import com.altaro.boss.data.session.UserDao;
import com.altaro.boss.model.MessageItem;
import com.altaro.boss.model.UserInfo;
import com.altaro.boss.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The session through the app's own API classes: BossApi3.loginUser stores the user, a
 * token-guarded list call (MessageCenterActivity's fetchLastUnreadMessages) answers with parsed models, and
 * a wrong token gets the "token" sign, which ends the session.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionApiTest {

    /**
     * A one-slot array lets the anonymous callback and the lambdas store the answer: a MessageItem
     * on success, or an error String from either failure path.
     */
    private final Object[] reply = new Object[1];

    private void fetchNotices(Application app) {
        // Reset before each call, so the wait below ends on this call's answer and not on the
        // previous one.
        reply[0] = null;
        BossApi3.getInstance().fetchLastUnreadMessages(app, 1, 10, new QuoteCallback() {
            @Override
            public void onQuoteLoaded(MessageItem notice, MessageItem info, MessageItem push,
                                      ArrayList<MessageItem> items, String message) {
                reply[0] = notice;
            }

            @Override
            public void onFailure(String error) {
                reply[0] = error;
            }
        }, error -> reply[0] = error);
        Backend.waitFor(() -> reply[0] != null);
    }

    @Test
    public void tokenGuardedCallSucceedsAfterLoginAndAWrongTokenEndsTheSession() {
        Application app = RuntimeEnvironment.getApplication();
        UserInfo me = TestUsers.login("13800001001");
        assertEquals("13800001001", me.getMobile());

        fetchNotices(app);
        MessageItem notice = (MessageItem) reply[0];
        assertEquals(1, notice.getNoticeType());
        assertEquals("找工人、找活干、找建材，一个应用就够了。", notice.getContent());

        // Adding one makes the token differ from the server's. Saving the user and calling
        // SignedUrlBuilder.resetToken both happen before the second fetch, and the failure checks
        // below depend on that order.
        me.setToken(me.getToken() + 1);
        UserDao.getInstance(app).saveUser(me);
        SignedUrlBuilder.resetToken();
        fetchNotices(app);
        assertEquals("登录已失效，请重新登录", reply[0]);
        assertEquals(0, UserDao.getInstance(app).loadUser().getUserId());
        assertEquals("", SignedUrlBuilder.getUserId());
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> AppUtils.ACTION_LOGOUT.equals(i.getAction())));
    }
}
