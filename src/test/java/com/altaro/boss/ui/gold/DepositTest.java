package com.altaro.boss.ui.gold;

import static com.altaro.boss.Backend.records;
import static com.altaro.boss.Screens.*;
import static com.altaro.boss.ui.gold.AuthenticationTest.idCard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.altaro.boss.Backend;
import com.altaro.boss.R;
import com.altaro.boss.TestUsers;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.ui.activity.DepositAddActivity;
import com.altaro.boss.ui.activity.DepositAddCompleteActivity;
import com.altaro.boss.ui.activity.DepositAddErrorActivity;
import com.altaro.boss.ui.activity.DepositAddNoAuthActivity;
import com.altaro.boss.ui.activity.DepositAddWaitingActivity;
import com.altaro.boss.ui.activity.DepositDetailActivity;
import com.altaro.boss.ui.activity.DepositManageActivity;
import com.altaro.boss.ui.activity.DepositReleaseCompleteActivity;
import com.altaro.boss.ui.activity.DepositReleaseFirstActivity;
import com.altaro.boss.ui.activity.DepositReleaseSecondActivity;
import com.altaro.boss.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DepositTest.Alipay.class, instrumentedPackages = "com.alipay.sdk.app")
public class DepositTest {

    /**
     * The Alipay client as the tests see it: the stand-in's own answer (the user cancels), unless a
     * test sets another status. Only a test may make it report a payment, and only a test may have
     * the payment provider confirm the order to the server.
     */
    @Implements(PayTask.class)
    public static class Alipay {
        static String status;
        static boolean providerConfirms;

        @RealObject
        PayTask real;

        @Implementation
        protected String pay(String orderInfo, boolean showLoading) {
            if (status == null) return reflector(PayTaskReflector.class, real).pay(orderInfo, showLoading);
            if (providerConfirms) Backend.confirmPayment(orderInfo.replaceAll(".*out_trade_no=\"([^\"]*)\".*", "$1"));
            return "resultStatus={" + status + "};memo={};result={}";
        }
    }

    @ForType(PayTask.class)
    interface PayTaskReflector {
        @Direct
        String pay(String orderInfo, boolean showLoading);
    }

    @After
    public void resetAlipay() {
        Alipay.status = null;
        Alipay.providerConfirms = false;
    }

    /** Deposit manage -> add: the form with the amount typed in and submitted. */
    static DepositAddActivity submitDeposit(String amount) {
        DepositManageActivity manage = open(DepositManageActivity.class);
        click(manage, R.id.btn_deposit_add);
        DepositAddActivity add = next(manage, DepositAddActivity.class);
        type(add, R.id.et_deposit_amount, amount);
        click(add, R.id.btn_submit);
        return add;
    }

    static String deposit(int userId) {
        return String.valueOf(records("user", "id", userId).get(0).get("deposit"));
    }

    /** A user with personal authentication passed and a deposit of 1000 paid (the provider confirms). */
    static int userWithDeposit(String mobile, int idSeq) {
        int userId = TestUsers.login(mobile).getId();
        AuthenticationTest.authenticatePerson("钱七", idCard(idSeq));
        Alipay.status = "9000";
        Alipay.providerConfirms = true;
        next(submitDeposit("1000"), DepositAddCompleteActivity.class);
        assertEquals("1000.0", deposit(userId));
        return userId;
    }

    // An unpaid payment: a deposit paid through Alipay or WeChat that is not paid ends unpaid and grants nothing.
    @Test
    public void anUnpaidDepositPaymentGrantsNoDeposit() {
        int userId = TestUsers.login("13800049001").getId();
        AuthenticationTest.authenticatePerson("赵六", idCard(49));

        // The stand-in: the user cancels in Alipay; the form stays, nothing is paid.
        DepositAddActivity add = submitDeposit("1000");
        Backend.waitFor(() -> records("payorder", "userId", userId).size() == 1);
        idle(500);
        settle();
        assertFalse(add.isFinishing());
        assertNull(shadowOf(add).getNextStartedActivity());

        // Alipay reports a payment, but the server never confirms it: the screen ends waiting, not paid.
        Alipay.status = "9000";
        add = submitDeposit("1000");
        next(add, DepositAddWaitingActivity.class);
        assertTrue(add.isFinishing());

        // Alipay reports a failed payment: the error screen.
        Alipay.status = "4000";
        next(submitDeposit("1000"), DepositAddErrorActivity.class);

        // WeChat: the stand-in's user cancels; the app's receiver hands that to the form: the error screen.
        DepositAddActivity wx = open(DepositAddActivity.class);
        click(wx, R.id.rb_wxpay);
        type(wx, R.id.et_deposit_amount, "1000");
        click(wx, R.id.btn_submit);
        assertTrue(next(wx, WXPayEntryActivity.class).isFinishing());
        next(wx, DepositAddErrorActivity.class);

        assertEquals("null", deposit(userId));
        for (Map<String, Object> order : records("payorder", "userId", userId)) assertEquals("0", String.valueOf(order.get("status")));
        DepositManageActivity manage = open(DepositManageActivity.class);
        assertTrue(shown(manage, R.id.ll_no_deposit));
        assertFalse(manage.findViewById(R.id.btn_deposit_release).isShown());
    }

    // The form's gates: no personal authentication opens the "authenticate first" screen; under 1000 in all or no amount is refused.
    @Test
    public void theDepositNeedsAuthenticationAndAtLeast1000() {
        int userId = TestUsers.login("13800049002").getId();
        DepositManageActivity manage = open(DepositManageActivity.class);
        click(manage, R.id.btn_deposit_add);
        next(manage, DepositAddNoAuthActivity.class);

        AuthenticationTest.authenticatePerson("孙八", idCard(492));
        DepositAddActivity add = submitDeposit("999");
        assertEquals(string(R.string.toast_deposit_not_enough_error), toast());
        submitDeposit("");
        assertEquals(string(R.string.toast_deposit_amount_empty_error), toast());
        assertTrue(records("payorder", "userId", userId).isEmpty());
        assertFalse(add.isFinishing());
    }

    // Deposit manage's top right shows the deposit records.
    @Test
    public void depositRecordsShowThePaidDeposit() {
        int userId = userWithDeposit("13800050001", 50);
        Alipay.status = null; // a second payment, cancelled in Alipay, is no deposit record
        submitDeposit("2000");
        Backend.waitFor(() -> records("payorder", "userId", userId).size() == 2);
        DepositManageActivity manage = open(DepositManageActivity.class);
        assertTrue(shown(manage, R.id.ll_has_deposit));
        click(manage, R.id.rl_top_right_icon);
        DepositDetailActivity records = next(manage, DepositDetailActivity.class);
        ListView list = records.findViewById(R.id.list_deposit);
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        android.view.View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("1000.0" + string(R.string.boss_yuan), text(row, R.id.tv_amount));
        assertTrue(text(row, R.id.tv_remark).endsWith(ApiConfig.depositPayMsg));
    }

    // Releasing the deposit to a bank card: picture code, SMS code, name, card and bank.
    @Test
    public void theDepositIsReleasedToABankCard() throws Exception {
        main(); // the app's start-up brings the bank list
        int userId = userWithDeposit("13800051001", 51);
        DepositManageActivity manage = open(DepositManageActivity.class);
        click(manage, R.id.btn_deposit_release);
        DepositReleaseFirstActivity first = next(manage, DepositReleaseFirstActivity.class);
        TestUsers.showCaptcha(first.findViewById(R.id.wv_code));
        type(first, R.id.et_pic_verify_code, Backend.server().captchaCode());
        click(first, R.id.btn_submit);

        DepositReleaseSecondActivity second = next(first, DepositReleaseSecondActivity.class);
        type(second, R.id.et_sms_verify_code, Backend.server().smsCode("13800051001"));
        click(second, R.id.rl_select_bank);
        ListView banks = ShadowDialog.getLatestDialog().findViewById(R.id.list_bank);
        clickRow(banks, 0);
        type(second, R.id.et_name, "钱七");
        type(second, R.id.et_bank_card, "6222020200112233445");
        click(second, R.id.btn_submit);
        next(second, DepositReleaseCompleteActivity.class);

        List<Map<String, Object>> withdraw = records("withdraw", "userId", userId);
        assertEquals(1, withdraw.size());
        assertEquals("6222020200112233445", withdraw.get(0).get("bankCard"));
        assertEquals("1000.0", String.valueOf(withdraw.get(0).get("amount")));
        manage = open(DepositManageActivity.class);
        assertTrue(shown(manage, R.id.ll_release_deposit));
    }
}
