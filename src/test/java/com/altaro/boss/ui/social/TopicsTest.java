/*
 * Checks the Social tab of the main screen. It covers the topic list and its local copy read
 * through TopicDao, the first prize row with its progress, and the intents started by tapping a
 * topic and the earn-gold shortcut.
 */
package com.altaro.boss.ui.social;

import static com.altaro.boss.Backend.*;
import static com.altaro.boss.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.altaro.boss.R;
import com.altaro.boss.model.Topic;
import com.altaro.boss.topic.TopicDao;
import com.altaro.boss.ui.activity.MainActivity;
import com.altaro.boss.ui.activity.PostActivity;
import com.altaro.boss.ui.activity.PostDetailActivity;
import com.altaro.boss.ui.adapter.TopicAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TopicsTest {

    // The Social tab lists the backend's topics (cached locally) and the prize rows; a topic opens its posts, "earn gold" the guide post.
    @Test
    public void socialTabListsTopicsAndPrizesAndOpensATopic() {
        MainActivity main = main();
        click(main, R.id.rl_main_tabs_social);

        ListView list = main.findViewById(R.id.list_topic);
        // The topic list has header views, so the TopicAdapter is reached through the
        // HeaderViewListAdapter.
        ArrayList<Topic> topics = ((TopicAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter())
                .getWrappedAdapter()).getItems();
        assertEquals("装修经验", topics.get(0).getTitle());
        // The local copy must hold as many topics as the list shows.
        assertEquals(topics.size(), TopicDao.getInstance(main).loadTopics().size());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_prize_layout).getVisibility());
        assertEquals("电动工具套装", text(main, R.id.tv_topic_prize_first_title));
        int progress = ((android.widget.ProgressBar) main.findViewById(R.id.pb_topic_prize_first)).getProgress();
        // Progress is a percentage from 0 to 100, and the tip ends with that same number and %,
        // for example 40 gives a tip ending in "40%".
        assertTrue(progress >= 0 && progress <= 100);
        assertTrue(text(main, R.id.tv_topic_prize_first_progress_tip).endsWith(progress + "%"));

        // Headers precede the topics, so the first topic row is at getHeaderViewsCount().
        clickRow(list, list.getHeaderViewsCount());
        Intent posts = shadowOf(main).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), posts.getComponent().getClassName());
        assertEquals(topics.get(0).getId(), posts.getIntExtra("topicid", -1));
        // The tapped topic passes a positive noticetimes to its post list.
        assertTrue(posts.getIntExtra("noticetimes", 0) > 0);

        // The "earn gold" shortcut opens the site's guide post.
        click(main, R.id.rl_earn_gold);
        Intent guide = shadowOf(main).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), guide.getComponent().getClassName());
        PostDetailActivity detail = open(PostDetailActivity.class, guide);
        // The guide intent is opened as started, and its author shows as 管理员.
        assertEquals("管理员", text(detail, R.id.tv_name));
    }
}
