/*
 * Covers the social post lists and the new-post flow: the main screen's latest and hottest tabs, a
 * topic's list with its editor, the daily post limit and the official topic of notices. Posts are
 * seeded through the backend as the last logged-in user. Topic screens are opened with title,
 * topicid, status and noticetimes extras. Checks read both the backend's records and the adapters'
 * own post lists.
 */
package com.altaro.boss.ui.social;

import static com.altaro.boss.Backend.*;
import static com.altaro.boss.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.altaro.boss.Postings;
import com.altaro.boss.R;
import com.altaro.boss.TestUsers;
import com.altaro.boss.model.OrderInfo;
import com.altaro.boss.ui.activity.MainActivity;
import com.altaro.boss.ui.activity.NewPostActivity;
import com.altaro.boss.ui.activity.OfficePostDetailActivity;
import com.altaro.boss.ui.activity.PostActivity;
import com.altaro.boss.ui.activity.PostDetailActivity;
import com.altaro.boss.ui.adapter.OfficePostAdapter;
import com.altaro.boss.ui.adapter.PostListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PostsTest {

    // The latest and hottest lists show a new post; a like is stored and shown, a second like takes it back; a row opens the post.
    @Test
    public void latestAndHottestListPostsAndLikesToggle() {
        TestUsers.login("13800033001");
        Postings.post(1, "job33 水电改造的经验");
        Map<String, Object> stored = one("inv", "content", "job33 水电改造的经验");

        MainActivity main = main();
        click(main, R.id.rl_main_tabs_social);
        click(main, R.id.tv_top_tab_latest);
        ListView latest = main.findViewById(R.id.list_latest);
        PostListAdapter adapter = (PostListAdapter) latest.getAdapter();
        // The new post is expected at position 0, so no other post may be newer in the latest
        // list.
        OrderInfo first = adapter.getPosts().get(0);
        assertEquals("job33 水电改造的经验", first.getContent());

        // A like from a row built by getView must reach the backend and the adapter alike: the
        // counter, one zan record for the post, and the isZan flag.
        click(adapter.getView(0, null, latest).findViewById(R.id.ll_like));
        assertEquals("1", String.valueOf(one("inv", "content", "job33 水电改造的经验").get("approvelNum")));
        assertEquals(1, records("zan", "invitationId", stored.get("id")).size());
        // isZan is a string flag, "1" when liked and "0" otherwise, as this and the later check
        // show.
        assertEquals("1", adapter.getPosts().get(0).getIsZan());
        assertTrue(text(adapter.getView(0, null, latest), R.id.tv_like_num).endsWith("1"));

        click(main, R.id.tv_top_tab_hotest);
        ListView hottest = main.findViewById(R.id.list_hotest);
        PostListAdapter hot = (PostListAdapter) hottest.getAdapter();
        // The hottest list has its own order, so the post is found by invitationId; row stays -1
        // if it is absent, and get(-1) then throws.
        int row = -1;
        for (int i = 0; i < hot.getPosts().size(); i++) {
            if (hot.getPosts().get(i).getInvitationId() == first.getInvitationId()) row = i;
        }
        // The like made in the latest list shows here too, so both lists read the same liked
        // state.
        assertEquals("1", hot.getPosts().get(row).getIsZan());
        // A second like on the same post removes its zan record and resets the flag, so likes
        // toggle.
        click(hot.getView(row, null, hottest).findViewById(R.id.ll_like));
        assertEquals(0, records("zan", "invitationId", stored.get("id")).size());
        assertEquals("0", hot.getPosts().get(row).getIsZan());

        // A row tap opens the detail with the post's invitationId as the postid extra.
        clickRow(hottest, row);
        Intent detail = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(first.getInvitationId(), detail.getIntExtra("postid", -1));

        // A row tapped just before switching lists opens nothing, and nothing crashes, when its detail arrives.
        click(main, R.id.tv_top_tab_latest);
        // This taps the first latest row; switching tabs right after must leave no started
        // activity, which is checked against the queue already emptied above.
        latest.performItemClick(latest.getAdapter().getView(0, null, latest), 0, 0);
        click(main, R.id.tv_top_tab_hotest);
        assertNull(org.robolectric.Shadows.shadowOf(main).getNextStartedActivity());
    }

    // A topic open to posts offers "new post"; the post written there is stored and the topic's list shows it.
    @Test
    public void newPostFromATopicIsStoredAndListed() {
        int me = TestUsers.login("13800035001").getId();
        // With topicid 1 and status 1, the topic shows its new-post icon, as the next assertion
        // checks.
        Intent in = intent(PostActivity.class).putExtra("title", "装修经验").putExtra("topicid", 1)
                .putExtra("status", 1).putExtra("noticetimes", 10);
        PostActivity topic = open(PostActivity.class, in);
        assertEquals(View.VISIBLE, topic.findViewById(R.id.rl_top_right_icon).getVisibility());

        click(topic, R.id.rl_top_right_icon);
        NewPostActivity editor = next(topic, NewPostActivity.class);
        EditText content = editor.findViewById(R.id.et_content);
        content.setText("job35 瓷砖空鼓怎么处理");
        // The cursor goes to the end so the emoji is added after the text, giving "job35
        // 瓷砖空鼓怎么处理[emoji=smile.png]".
        content.setSelection(content.length());
        click(editor, R.id.iv_emoji_1);
        click(editor, R.id.rl_top_right_icon);

        // The emoji is stored as a [emoji=smile.png] tag inside the content, not as a separate
        // field.
        Map<String, Object> stored = one("inv", "content", "job35 瓷砖空鼓怎么处理[emoji=smile.png]");
        assertEquals(String.valueOf(me), String.valueOf(stored.get("creater")));
        assertEquals("1", String.valueOf(stored.get("topicId")));
        assertTrue(editor.isFinishing());
        settle();
        PostListAdapter list = (PostListAdapter) ((ListView) topic.findViewById(R.id.list_post)).getAdapter();
        // The topic's list shows the new post first, with the tag kept in its content.
        assertEquals("job35 瓷砖空鼓怎么处理[emoji=smile.png]", list.getPosts().get(0).getContent());
    }

    // A post of three characters, the least the editor takes, is sent.
    @Test
    public void threeCharacterPostIsSent() {
        TestUsers.login("13800035003");
        PostActivity topic = open(PostActivity.class, intent(PostActivity.class).putExtra("title", "装修经验")
                .putExtra("topicid", 1).putExtra("status", 1).putExtra("noticetimes", 10));
        click(topic, R.id.rl_top_right_icon);
        NewPostActivity editor = next(topic, NewPostActivity.class);
        type(editor, R.id.et_content, "漏水了");
        click(editor, R.id.rl_top_right_icon);
        // This lookup is the only check: the three-character text must have been stored as a post.
        one("inv", "content", "漏水了");
    }

    // Once the day's posts are used up, "new post" shows the server's answer and opens no editor.
    @Test
    public void newPostIsRefusedWhenTheDaysPostsAreUsedUp() {
        TestUsers.login("13800035002");
        // Ten posts are made in topic 3 before it is opened, so the next new-post tap is refused.
        for (int i = 0; i < 10; i++) Postings.post(3, "job35 第" + i + "帖");
        PostActivity topic = open(PostActivity.class, intent(PostActivity.class).putExtra("title", "材料讨论")
                .putExtra("topicid", 3).putExtra("status", 1).putExtra("noticetimes", 10));
        click(topic, R.id.rl_top_right_icon);
        assertNull(org.robolectric.Shadows.shadowOf(topic).getNextStartedActivity());
        // The toast must carry the refusal text, and no editor intent may be queued.
        assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast().contains("发帖次数已用完"));
    }

    // The official topic lists the site's notices in the notice style, offers no "new post", and a notice opens the official detail.
    @Test
    public void officialTopicListsNoticesAndOpensTheOfficialDetail() {
        PostActivity topic = open(PostActivity.class, intent(PostActivity.class).putExtra("title", "有奖活动")
                .putExtra("topicid", 1000).putExtra("status", 1).putExtra("noticetimes", 0));
        // With topicid 1000 the new-post icon is gone, even though status is 1.
        assertEquals(View.GONE, topic.findViewById(R.id.rl_top_right_icon).getVisibility());
        ListView list = topic.findViewById(R.id.list_post);
        OfficePostAdapter notices = adapter(list);
        View row = notices.getView(0, null, list);
        assertTrue(text(row, R.id.tv_title).startsWith("赚金币攻略"));

        click(row.findViewById(R.id.ll_view));
        OfficePostDetailActivity detail = next(topic, OfficePostDetailActivity.class);
        // The notice's view area opens the official detail with postid 2327.
        assertEquals(2327, detail.getIntent().getIntExtra("postid", -1));
    }
}
