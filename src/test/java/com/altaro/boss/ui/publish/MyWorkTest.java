/*
 * Robolectric tests of the employer's works screen, NewMyWorkActivity, with its waiting-handle and
 * waiting-score pages. workWithTaker sets up a work posted by one user and called by a worker who
 * holds a card, and leaves the employer logged in. The tests then choose the worker and close
 * recruitment, rate the worker of a closed work, or edit a work, and poll the work, mobi and
 * pscore records for the result.
 */
package com.altaro.boss.ui.publish;

import static com.altaro.boss.Screens.*;
import static com.altaro.boss.Backend.record;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;

import com.altaro.boss.Backend;
import com.altaro.boss.Postings;
import com.altaro.boss.R;
import com.altaro.boss.TestUsers;
import com.altaro.boss.ui.activity.EditWorkActivity;
import com.altaro.boss.ui.activity.NewMyWorkActivity;
import com.altaro.boss.ui.activity.NewPersonScoreForWorkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyWorkTest {

    /** A work of the employer, called by a worker who has a card; the employer logged in again. */
    static int workWithTaker(String employer, String worker, String title) {
        TestUsers.login(employer);
        int work = Postings.work(title, employer);
        TestUsers.login(worker);
        Postings.card("木工师傅" + title, worker);
        Postings.callWork(work);
        TestUsers.login(employer);
        return work;
    }

    // Me -> my works: the worker who called is listed under the work; the employer
    // chooses him and marks the work as fully recruited; it moves to "waiting for a score".
    @Test
    public void choosesTheTakerAndClosesTheRecruitment() {
        int work = workWithTaker("13800026001", "13800026002", "厨房吊顶MW26");

        NewMyWorkActivity screen = open(NewMyWorkActivity.class);
        ListView handle = screen.waitingHandleFragment.getView().findViewById(R.id.list_my_work);
        View row = waitForRow(handle, "厨房吊顶MW26");
        // Expanding the reserved part redraws the row, so the row is fetched again before its
        // taker list is used.
        row.findViewById(R.id.ll_has_reserved).performClick();
        row = waitForRow(handle, "厨房吊顶MW26");
        // Picks the first taker in the list, the only worker who called this work.
        row.findViewById(R.id.ll_taker_list).findViewById(R.id.ll_item_layout).performClick();
        click(row.findViewById(R.id.btn_recruit_full));
        // Closing recruitment takes effect only once the confirm dialog is accepted.
        click(dialog().findViewById(R.id.btn_confirm));

        // The work's status reaches "9" and the worker's mobi record for it reaches "1" once the
        // recruitment is closed.
        Backend.waitFor(() -> "9".equals(String.valueOf(record("work", work).get("status"))));
        assertEquals("1", String.valueOf(Backend.one("mobi", "themeId", work).get("status")));
        idle();
        // The pager moves itself to page 1, the waiting-score page, where the work is listed next.
        assertEquals(1, ((android.support.v4.view.ViewPager) screen.findViewById(R.id.pager_my_work)).getCurrentItem());
        waitForRow(screen.waitingScoreFragment.getView().findViewById(R.id.list_my_work), "厨房吊顶MW26");
    }

    // A fully recruited work waits for a score; the employer rates the chosen worker.
    @Test
    public void ratesTheWorkerOfAFinishedWork() {
        int work = workWithTaker("13800027001", "13800027002", "阳台防水PS27");
        // Closes recruitment directly through Postings, using the mobi record's id for the chosen
        // worker, so the work starts on the waiting-score page.
        Postings.recruitFull(work, String.valueOf(Backend.one("mobi", "themeId", work).get("id")));

        NewMyWorkActivity screen = open(NewMyWorkActivity.class);
        click(screen, R.id.tv_tab_waiting_score);
        ListView waiting = screen.waitingScoreFragment.getView().findViewById(R.id.list_my_work);
        waitForRow(waiting, "阳台防水PS27").findViewById(R.id.btn_score).performClick();
        NewPersonScoreForWorkActivity score = next(screen, NewPersonScoreForWorkActivity.class);
        ((RatingBar) score.findViewById(R.id.rb_score_quality)).setRating(5);
        ((RatingBar) score.findViewById(R.id.rb_score_attitude)).setRating(4);
        ((RatingBar) score.findViewById(R.id.rb_score_ontime)).setRating(3);
        type(score, R.id.et_content, "做得很仔细，按时完工");
        click(score, R.id.btn_submit);

        Backend.waitFor(score::isFinishing);
        Map<String, Object> s = Backend.one("pscore", "themeId", work);
        // The three ratings 5, 4 and 3 give (5+4+3)/3 = 4.0, which the stored score must equal
        // within 0.001.
        assertEquals(4.0, ((Number) s.get("score")).doubleValue(), 0.001);
        assertEquals("做得很仔细，按时完工", s.get("content"));
    }

    // Edit: my works -> edit -> a new detail submitted for review; the screen closes.
    @Test
    public void editsMyWork() {
        TestUsers.login("13800026003");
        int work = Postings.work("客厅刷漆EW26", "13800026003");
        NewMyWorkActivity screen = open(NewMyWorkActivity.class);
        ListView handle = screen.waitingHandleFragment.getView().findViewById(R.id.list_my_work);
        // A newly posted work is listed on the waiting-handle page, where its edit control is.
        waitForRow(handle, "客厅刷漆EW26").findViewById(R.id.tv_edit).performClick();

        EditWorkActivity edit = next(screen, EditWorkActivity.class);
        type(edit, R.id.et_work_detail_introduction, "客厅和两个卧室刷乳胶漆");
        click(edit, R.id.btn_submit_verify);
        // Waits for the edit screen to finish so the submission is saved before the work record is
        // read.
        Backend.waitFor(edit::isFinishing);
        assertEquals("客厅和两个卧室刷乳胶漆", record("work", work).get("workDetail"));
        // The title, work types and company address were not edited, so they must keep their
        // posted values after the save.
        assertEquals("客厅刷漆EW26", record("work", work).get("title"));
        assertEquals("102", record("work", work).get("workTypes"));
        assertEquals("福建省 厦门市 思明区", record("work", work).get("companyAddr"));
    }
}
