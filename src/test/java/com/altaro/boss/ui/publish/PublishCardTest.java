/*
 * Robolectric UI tests for the card tile on the main screen's publish tab, with the device placed
 * at XIAMEN by a rule. One test fills the whole form and answers its two picker screens through
 * captured result requests. It adds a picture, submits, and reads the stored card back from the
 * backend. The other test posts a card directly and checks the tile's first and second taps.
 */
package com.altaro.boss.ui.publish;

import static com.altaro.boss.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;

import com.altaro.boss.Backend;
import com.altaro.boss.Postings;
import com.altaro.boss.R;
import com.altaro.boss.TestUsers;
import com.altaro.boss.ui.activity.MainActivity;
import com.altaro.boss.ui.activity.MapForAddrLocActivity;
import com.altaro.boss.ui.activity.MyResumeActivity;
import com.altaro.boss.ui.activity.NewChooseWorkPlaceActivity;
import com.altaro.boss.ui.activity.NewChooseWorkTypeActivity;
import com.altaro.boss.ui.activity.PublishCardActivity;
import com.altaro.boss.ui.activity.PublishResumeCompleteActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PublishCardTest {

    /**
     * The rule runs around every test, so each one starts from the same device location.
     */
    @Rule
    public final ExternalResource inXiamen = deviceAt(XIAMEN);

    // "+" -> publish card: the form with its pickers and a picture, submitted for review.
    @Test
    public void publishesACardWithAPicture() {
        // The id is kept so the stored card can be found by its creator field rather than by its
        // title.
        int userId = TestUsers.login("13800021001").getId();
        MainActivity main = main();
        click(main, R.id.rl_main_tabs_publish);
        click(main, R.id.rl_publish_card);
        PublishCardActivity form = next(main, PublishCardActivity.class);

        type(form, R.id.et_contacts, "张师傅");
        type(form, R.id.et_mobile, "13800021001");
        type(form, R.id.et_title, "十年水电老师傅");
        type(form, R.id.et_detail, "承接水电改造");
        // One tap on the plus control, which is why the stored work age is asserted as 1 below.
        click(form, R.id.rl_work_age_plus);
        addressFromMap(form, MapForAddrLocActivity.class);

        // A one-slot holder: nextForResult fills it with the form's pending request, and answer
        // passes req[0] to send the picker's result back. The place picker reuses the slot and
        // overwrites the first request, so each answer must come before the next picker opens.
        ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
        click(form, R.id.ll_work_type);
        NewChooseWorkTypeActivity types = nextForResult(form, NewChooseWorkTypeActivity.class, req);
        clickInList(types.findViewById(R.id.list_second), "电工");
        click(types, R.id.btn_choose_complete);
        answer(form, req[0], types);

        click(form, R.id.ll_work_place);
        NewChooseWorkPlaceActivity places = nextForResult(form, NewChooseWorkPlaceActivity.class, req);
        GridView grid = places.findViewById(R.id.grid_place);
        // Selects the first place through its laid-out child view, with position 0 and id 0.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        click(places, R.id.btn_submit);
        answer(form, req[0], places);

        // The picture grid's last cell adds a picture.
        GridView pics = form.findViewById(R.id.grid_pic);
        // Index of the grid's last cell; for example, an adapter count of 3 gives index 2.
        int add = pics.getAdapter().getCount() - 1;
        pics.performItemClick(pics.getChildAt(add), add, add);
        pictureFromAlbum(form);

        click(form, R.id.btn_submit_verify);
        PublishResumeCompleteActivity done = next(form, PublishResumeCompleteActivity.class);
        assertEquals(View.VISIBLE, done.findViewById(R.id.rl_publish_successed).getVisibility());

        Map<String, Object> card = Backend.one("person", "creator", userId);
        assertEquals("十年水电老师傅", card.get("title"));
        assertEquals("102", card.get("workTypes"));
        assertEquals("1", String.valueOf(card.get("workAges")));
        // Only the prefix of the stored picture path is fixed; the rest is not asserted.
        assertTrue(String.valueOf(card.get("images")).startsWith("upload/"));
    }

    // The quota: once the card is published (here since the app started), the tile opens the
    // limit page and turns into "view my card", which then opens my cards without asking the server.
    @Test
    public void usedQuotaOpensTheLimitPageThenMyCards() {
        TestUsers.login("13800021002");
        MainActivity main = main();
        // The card is posted after main opens but before the tile is tapped, so the first tap
        // already sees the used quota.
        Postings.card("油漆老师傅PC21", "13800021002");
        click(main, R.id.rl_main_tabs_publish);
        click(main, R.id.rl_publish_card);
        PublishResumeCompleteActivity limit = next(main, PublishResumeCompleteActivity.class);
        assertEquals(View.VISIBLE, limit.findViewById(R.id.ll_publish_failed).getVisibility());
        // The expected -1 differs from the default of 0, so this fails if the extra is absent.
        assertEquals(-1, limit.getIntent().getIntExtra("id", 0));

        // The same tile is tapped a second time; now it must start my cards instead of the limit
        // page.
        click(main, R.id.rl_main_tabs_publish);
        click(main, R.id.rl_publish_card);
        started(main, MyResumeActivity.class);
    }
}
