/*
 * Files reports through ReportActivity and checks both outcomes. In the accepted case, the report
 * opened from another user's page is stored as the backend's newest appeal record, with the chosen
 * reason, the text and the target, and the form closes. In the refused case, the backend's message
 * is shown as a toast and the form stays open.
 */
package com.altaro.boss.misc;

import static com.altaro.boss.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.altaro.boss.Backend;
import com.altaro.boss.R;
import com.altaro.boss.TestUsers;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.ui.activity.OtherAccountActivity;
import com.altaro.boss.ui.activity.ReportActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** Reporting a card, work, order or user. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    @After
    public void leave() {
        closeAll();
    }

    // Another user's page -> report: the chosen reason, text and phone reach the backend and the form closes.
    @Test
    public void reportUserFromTheirPage() {
        // The other user logs in first only to get its id; the reporter logs in next and stays
        // logged in.
        int other = TestUsers.login("13800058102").getUserId();
        TestUsers.login("13800058101");
        // The other user's id goes into the otherid extra that the page is opened with.
        OtherAccountActivity page = open(OtherAccountActivity.class, intent(OtherAccountActivity.class).putExtra("otherid", other));
        click(page, R.id.ll_report);
        ReportActivity report = next(page, ReportActivity.class);
        // The phone field is prefilled with the reporter's own mobile.
        assertEquals("13800058101", text(report, R.id.et_phone));

        // This reason button is stored as appealReason "2" below.
        click(report, R.id.btn_false_phone);
        ((EditText) report.findViewById(R.id.et_content)).setText("冒充客服\n骗钱 & 拉黑");
        click(report, R.id.btn_submit);
        assertTrue(report.isFinishing());
        List<Map<String, Object>> appeals = Backend.server().records("appeal");
        // The newest appeal record is taken as the one just submitted.
        Map<String, Object> appeal = appeals.get(appeals.size() - 1);
        // A report on a user is stored with themeType 5 and the user's id as themeId.
        assertEquals(5, appeal.get("themeType"));
        assertEquals(other, appeal.get("themeId"));
        assertEquals("2", appeal.get("appealReason"));
        // The newline and the ampersand must reach the backend unchanged.
        assertEquals("冒充客服\n骗钱 & 拉黑", appeal.get("appealRemark"));
    }

    // A report the backend refuses (the card is gone) shows its reason and keeps the form open.
    @Test
    public void refusedReportShowsReasonAndStays() {
        TestUsers.login("13800058103");
        // No card has id 999999, so the backend refuses the report.
        Intent intent = intent(ReportActivity.class).putExtra("id", 999999).putExtra("type", ApiConfig.stateNormal);
        ReportActivity report = open(ReportActivity.class, intent);
        ((EditText) report.findViewById(R.id.et_content)).setText("虚假名片");
        click(report, R.id.btn_submit);
        // The backend's own refusal text is what the toast shows.
        assertEquals("该信息不存在或已删除", toast());
        assertFalse(report.isFinishing());
    }
}
