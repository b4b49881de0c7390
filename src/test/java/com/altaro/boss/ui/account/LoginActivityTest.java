/*
 * Drives the real login screen under Robolectric against the test backend: askForSms opens
 * LoginActivity and has TestUsers pass the picture captcha and request the SMS code, then each
 * test types a code and presses login. The right code, read back from the backend, must finish the
 * screen with RESULT_OK and store a user matching the server's user record. A wrong code must keep
 * the screen open, store nothing and create no server record. Each test uses its own phone number,
 * so one test's server records cannot satisfy the other's checks.
 */
package com.altaro.boss.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.altaro.boss.Backend;
import com.altaro.boss.R;
import com.altaro.boss.TestUsers;
import com.altaro.boss.data.session.UserDao;
import com.altaro.boss.model.UserInfo;
import com.altaro.boss.ui.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Log in with phone, picture captcha and SMS code. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /** Opens the login screen; its captcha is read and the SMS code sent to the phone. */
    private static LoginActivity askForSms(String phone) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // TestUsers works on them.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestUsers.askForSms(login, phone);
        return login;
    }

    @Test
    public void loginWithCaptchaAndSmsCodeStoresTheUserAndCloses() {
        String phone = "13800000501";
        LoginActivity login = askForSms(phone);
        ((EditText) login.findViewById(R.id.et_sms_verify_code)).setText(Backend.server().smsCode(phone));
        login.findViewById(R.id.btn_login).performClick();
        Backend.waitFor(login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        UserInfo user = UserDao.getInstance(login).loadUser();
        Map<String, Object> record = Backend.one("user", "mobile", phone);
        assertEquals(((Number) record.get("id")).intValue(), user.getUserId());
        assertEquals(((Number) record.get("token")).intValue(), user.getToken());
        assertEquals(phone, user.getMobile());
        assertEquals(1, user.getIsReceive());
        assertEquals(0.0, user.getAccount().getBalance(), 0.0);
    }

    @Test
    public void wrongSmsCodeIsRefusedAndNoUserIsStored() {
        String phone = "13800000502";
        LoginActivity login = askForSms(phone);
        // Clears any user stored by an earlier login, so the checks below see only what this
        // failed attempt stored.
        UserDao.getInstance(login).clear();
        // Chooses a code that cannot match: if the server's code is 000000 the test types 000001,
        // otherwise 000000.
        String wrong = "000000".equals(Backend.server().smsCode(phone)) ? "000001" : "000000";
        ((EditText) login.findViewById(R.id.et_sms_verify_code)).setText(wrong);
        login.findViewById(R.id.btn_login).performClick();
        Backend.waitFor(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(login.isFinishing());
        assertEquals(0, UserDao.getInstance(login).loadUser().getUserId());
        assertNotEquals(phone, UserDao.getInstance(login).loadUser().getMobile());
        assertTrue(Backend.records("user", "mobile", phone).isEmpty());
    }
}
