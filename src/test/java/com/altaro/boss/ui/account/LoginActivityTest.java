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
import com.altaro.boss.data.session.UserDao;
import com.altaro.boss.model.UserInfo;
import com.altaro.boss.ui.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Job 5: log in with phone, picture captcha and SMS code. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /** Opens the login screen, loads its captcha, and has the SMS code sent to the phone. */
    private LoginActivity askForSms(String phone) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        CaptchaPage.load(login.findViewById(R.id.wv_code));
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_pic_verify_code)).setText(Backend.server().captchaCode());
        login.findViewById(R.id.btn_send_sms_verify_code).performClick();
        Backend.waitFor(() -> Backend.server().smsCode(phone) != null);
        return login;
    }

    @Test
    public void loginWithCaptchaAndSmsCodeStoresTheUserAndCloses() throws Exception {
        String phone = "13800000501";
        LoginActivity login = askForSms(phone);
        ((EditText) login.findViewById(R.id.et_sms_verify_code)).setText(Backend.server().smsCode(phone));
        login.findViewById(R.id.btn_login).performClick();
        Backend.waitFor(login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        UserInfo user = UserDao.getInstance(login).loadUser();
        Map<String, Object> record = null;
        for (Map<String, Object> u : Backend.server().records("user")) if (phone.equals(u.get("mobile"))) record = u;
        assertEquals(((Number) record.get("id")).intValue(), user.getUserId());
        assertEquals(((Number) record.get("token")).intValue(), user.getToken());
        assertEquals(phone, user.getMobile());
        assertEquals(1, user.getIsReceive());
        assertEquals(0.0, user.getAccount().getBalance(), 0.0);
    }

    @Test
    public void wrongSmsCodeIsRefusedAndNoUserIsStored() throws Exception {
        String phone = "13800000502";
        LoginActivity login = askForSms(phone);
        UserDao.getInstance(login).clear();
        String wrong = "000000".equals(Backend.server().smsCode(phone)) ? "000001" : "000000";
        ((EditText) login.findViewById(R.id.et_sms_verify_code)).setText(wrong);
        login.findViewById(R.id.btn_login).performClick();
        Backend.waitFor(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(login.isFinishing());
        assertEquals(0, UserDao.getInstance(login).loadUser().getUserId());
        assertNotEquals(phone, UserDao.getInstance(login).loadUser().getMobile());
        assertTrue(Backend.server().records("user").stream().noneMatch(u -> phone.equals(u.get("mobile"))));
    }
}
