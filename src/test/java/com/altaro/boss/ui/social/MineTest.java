package com.altaro.boss.ui.social;

import static com.altaro.boss.Backend.*;
import static com.altaro.boss.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.altaro.boss.Postings;
import com.altaro.boss.R;
import com.altaro.boss.TestUsers;
import com.altaro.boss.ui.activity.MineActivity;
import com.altaro.boss.ui.activity.PostDetailActivity;
import com.altaro.boss.ui.adapter.MyApprovalAdapter;
import com.altaro.boss.ui.adapter.MyPostAdapter;
import com.altaro.boss.ui.adapter.MyReplyAdapter;
import com.altaro.boss.ui.fragment.MyApprovalFragment;
import com.altaro.boss.ui.fragment.MyPostFragment;
import com.altaro.boss.ui.fragment.MyReplyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MineTest {

    // "Mine" lists my posts, the replies and likes others gave them, and deletes a post of mine; a reply I sent is deleted, one I write from its post is listed.
    @Test
    public void myPostsRepliesAndLikesAndDeletingAPost() {
        TestUsers.login("13800036001");
        Postings.post(3, "job36 我的帖子");
        int postId = id(one("inv", "content", "job36 我的帖子"));
        TestUsers.login("13800036002");
        Postings.likeAndReply(postId, "job36 别人的回复");
        TestUsers.login("13800036001");

        // A MineActivity an earlier test left open keeps the shared tab fragments; drop them as its onDestroy would.
        MyPostFragment.releaseInstance();
        MyReplyFragment.clearInstance();
        MyApprovalFragment.releaseInstance();
        MineActivity mine = open(MineActivity.class);
        ListView posts = mine.findViewById(R.id.list_my_post);
        MyPostAdapter myPosts = (MyPostAdapter) posts.getAdapter();
        assertEquals(1, myPosts.getPosts().size());
        assertEquals(postId, myPosts.getPosts().get(0).getInvitationId());

        click(mine, R.id.tv_top_tab_reply);
        ((ViewPager) mine.findViewById(R.id.pager_reply)).setCurrentItem(1, false);
        settle();
        ListView receivedList = mine.findViewById(R.id.list_my_receive_reply);
        MyReplyAdapter received = (MyReplyAdapter) receivedList.getAdapter();
        assertEquals("job36 别人的回复", received.getReplies().get(0).getContent());
        assertNull(withText(received.getView(0, null, receivedList), "删除"));

        click(mine, R.id.tv_top_tab_approvel);
        MyApprovalAdapter likes = (MyApprovalAdapter) ((ListView) mine.findViewById(R.id.list_my_approval)).getAdapter();
        assertEquals(postId, likes.getItems().get(0).getPostId());

        // The other user, in their Mine -> replies -> sent, replies again from a row's post: on going back the new reply is
        // listed with no tab switch; then they delete the reply they sent first.
        closeAll();
        TestUsers.login("13800036002");
        MineActivity theirs = open(MineActivity.class);
        click(theirs, R.id.tv_top_tab_reply);
        ListView sentList = theirs.findViewById(R.id.list_my_send_reply);
        clickRow(sentList, row(sentList, "job36 别人的回复"));
        PostDetailActivity detail = next(theirs, PostDetailActivity.class);
        type(detail, R.id.et_content, "job36 再补一句");
        click(detail, R.id.btn_action);
        click(detail, R.id.rl_top_left_icon);
        waitForRow(sentList, "job36 再补一句");
        click(waitForRow(sentList, "job36 别人的回复").findViewById(R.id.tv_delete));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm));
        assertEquals("9", String.valueOf(one("reply", "content", "job36 别人的回复").get("status")));

        closeAll();
        TestUsers.login("13800036001");
        mine = open(MineActivity.class);
        posts = mine.findViewById(R.id.list_my_post);
        myPosts = (MyPostAdapter) posts.getAdapter();
        click(myPosts.getView(0, null, posts).findViewById(R.id.tv_delete));
        Dialog confirm = ShadowDialog.getLatestDialog();
        click(confirm.findViewById(R.id.btn_confirm));
        assertEquals("9", String.valueOf(one("inv", "id", postId).get("status")));
        assertTrue(myPosts.getPosts().isEmpty());
    }
}
