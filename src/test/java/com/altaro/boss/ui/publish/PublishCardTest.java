package com.altaro.boss.ui.publish;

import static com.altaro.boss.ui.publish.Flow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.altaro.boss.Backend;
import com.altaro.boss.R;
import com.altaro.boss.TestUsers;
import com.altaro.boss.ui.activity.MainActivity;
import com.altaro.boss.ui.activity.MapForAddrLocActivity;
import com.altaro.boss.ui.activity.NewChooseWorkPlaceActivity;
import com.altaro.boss.ui.activity.NewChooseWorkTypeActivity;
import com.altaro.boss.ui.activity.PublishCardActivity;
import com.altaro.boss.ui.activity.PublishResumeCompleteActivity;
import com.altaro.boss.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PublishCardTest {

    // Job 21: "+" -> publish card: the form with its pickers and a picture, submitted for review.
    @Test
    public void publishesACardWithAPicture() {
        ShadowLog.stream = System.out;
        int userId = TestUsers.login("13800021001").getId();
        MainActivity main = mainWithPublishMenu();
        click(main, R.id.rl_publish_card);
        PublishCardActivity form = next(main, PublishCardActivity.class);

        type(form, R.id.et_contacts, "张师傅");
        type(form, R.id.et_mobile, "13800021001");
        type(form, R.id.et_title, "十年水电老师傅");
        type(form, R.id.et_detail, "承接水电改造");
        click(form, R.id.rl_work_age_plus);

        ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
        click(form, R.id.ll_address);
        MapForAddrLocActivity map = nextForResult(form, MapForAddrLocActivity.class, req);
        idle();
        click(map, R.id.rl_top_right_icon);
        answer(form, req[0], map);

        click(form, R.id.ll_work_type);
        NewChooseWorkTypeActivity types = nextForResult(form, NewChooseWorkTypeActivity.class, req);
        clickInList(types.findViewById(R.id.list_second), "电工");
        click(types, R.id.btn_choose_complete);
        answer(form, req[0], types);

        click(form, R.id.ll_work_place);
        NewChooseWorkPlaceActivity places = nextForResult(form, NewChooseWorkPlaceActivity.class, req);
        android.widget.GridView grid = places.findViewById(R.id.grid_place);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        click(places, R.id.btn_submit);
        answer(form, req[0], places);

        addPictureFromAlbum(form, R.id.grid_pic);

        click(form, R.id.btn_submit_verify);
        PublishResumeCompleteActivity done = next(form, PublishResumeCompleteActivity.class);
        assertEquals(View.VISIBLE, done.findViewById(R.id.rl_publish_successed).getVisibility());

        List<Map<String, Object>> cards = Backend.server().records("person");
        Map<String, Object> card = cards.stream().filter(c -> String.valueOf(userId).equals(String.valueOf(c.get("creator"))))
                .findFirst().get();
        assertEquals("十年水电老师傅", card.get("title"));
        assertEquals("102", card.get("workTypes"));
        assertEquals("1", String.valueOf(card.get("workAges")));
        assertTrue(String.valueOf(card.get("images")).startsWith("upload/"));
    }
}
