/*
 * Exercises a post's detail screen through liking, replying, replying to a reply, reporting a
 * reply and the author's edit flow. Each step is checked both in the backend's records and in the
 * views. Identity changes by logging in again, so each action belongs to whoever logged in last.
 * reportReply carries the overflow-dialog-to-report-screen path shared by the user's post and the
 * official post.
 */
package com.altaro.boss.ui.social;

import static com.altaro.boss.Backend.*;
import static com.altaro.boss.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.altaro.boss.Postings;
import com.altaro.boss.R;
import com.altaro.boss.TestUsers;
import com.altaro.boss.ui.activity.EditPostActivity;
import com.altaro.boss.ui.activity.OfficePostDetailActivity;
import com.altaro.boss.ui.activity.PostDetailActivity;
import com.altaro.boss.ui.activity.ReportPostActivity;
import com.altaro.boss.ui.adapter.ReplyAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PostDetailTest {

    // Another user reads a post, likes it, replies to it, then answers that reply; all are stored and shown under the post; the author reports the reply (and one on an official post).
    @Test
    public void replyToAPostAndToAReply() {
        TestUsers.login("13800034001");
        Postings.post(2, "job34 新房开荒保洁找谁");
        // The id is found by the post's content, which the job34 prefix keeps distinct from other
        // tests' posts.
        Object postId = one("inv", "content", "job34 新房开荒保洁找谁").get("id");
        int reader = TestUsers.login("13800034002").getId();

        PostDetailActivity detail = open(PostDetailActivity.class,
                intent(PostDetailActivity.class).putExtra("postid", Integer.parseInt(String.valueOf(postId))));
        click(detail, R.id.ll_like);
        // One like raises approvelNum to 1 and adds exactly one entry to the like row.
        assertEquals("1", String.valueOf(one("inv", "id", postId).get("approvelNum")));
        assertEquals(1, ((android.view.ViewGroup) detail.findViewById(R.id.ll_like_list)).getChildCount());
        ((EditText) detail.findViewById(R.id.et_content)).setText("job34 我上周刚找过");
        click(detail, R.id.btn_action);

        Map<String, Object> reply = one("reply", "content", "job34 我上周刚找过");
        assertEquals(String.valueOf(reader), String.valueOf(reply.get("creater")));
        assertEquals(String.valueOf(postId), String.valueOf(reply.get("invitationId")));
        ListView list = detail.findViewById(R.id.list_reply);
        // The list carries header views, so getAdapter gives a HeaderViewListAdapter and the
        // ReplyAdapter is the wrapped one.
        ReplyAdapter replies = (ReplyAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals(1, replies.getCount());
        // A row built with getView(0, null, list) is bound to the adapter's current data, whatever
        // the list has laid out.
        View row = replies.getView(0, null, list);
        assertEquals("job34 我上周刚找过", text(row, R.id.tv_content));
        assertTrue(text(detail, R.id.tv_reply_num).contains("1"));

        // Tapping the row's reply area retargets the input, so the next send is stored as a
        // sub-reply whose replyId is the first reply's id.
        click(row.findViewById(R.id.ll_reply));
        ((EditText) detail.findViewById(R.id.et_content)).setText("job34 价格多少");
        click(detail, R.id.btn_action);
        List<Map<String, Object>> sub = records("reply", "content", "job34 价格多少");
        assertEquals(String.valueOf(reply.get("id")), String.valueOf(sub.get(0).get("replyId")));
        // The row is rebuilt because the view from before the send was bound to the data without
        // the sub-reply.
        View updated = replies.getView(0, null, list);
        assertEquals(View.VISIBLE, updated.findViewById(R.id.ll_subreply).getVisibility());
        android.view.ViewGroup lines = updated.findViewById(R.id.ll_subreply_content);
        assertEquals(1, lines.getChildCount());
        // Each sub-reply line ends in a full-width colon and then the text, so only that suffix is
        // checked and the name before it is left free.
        assertTrue(((android.widget.TextView) lines.getChildAt(0)).getText().toString().endsWith("：job34 价格多少"));

        // The author reports the reader's reply: the report is stored against that reply; so on an official post's detail.
        TestUsers.login("13800034001");
        // Reopening from the first page's own intent shows the same post id, now viewed by the
        // author.
        reportReply(open(PostDetailActivity.class, detail.getIntent()), "job34 我上周刚找过", "job34 广告回复");
        // The appeal's themeId is the reply's id, not the post's.
        assertEquals(String.valueOf(reply.get("id")), String.valueOf(one("appeal", "appealRemark", "job34 广告回复").get("themeId")));
        // Post 2327 is the one the official topic opens in PostsTest; a reply is put there so the
        // official detail has a row for the other user to report.
        Postings.likeAndReply(2327, "job34 官方帖下的回复");
        TestUsers.login("13800034002");
        reportReply(open(OfficePostDetailActivity.class, intent(OfficePostDetailActivity.class).putExtra("postid", 2327)),
                "job34 官方帖下的回复", "job34 广告");
        assertEquals(String.valueOf(id(one("reply", "content", "job34 官方帖下的回复"))), String.valueOf(one("appeal", "appealRemark", "job34 广告").get("themeId")));
    }

    /** Someone's reply on a post's detail: its overflow -> 举报, the report sent with this text. */
    private static void reportReply(Activity detail, String reply, String remark) {
        ListView list = detail.findViewById(R.id.list_reply);
        // row(list, reply) picks the row by its text, so that text must be unique in the list.
        click(list.getAdapter().getView(row(list, reply), null, list).findViewById(R.id.rl_overflow));
        // ShadowDialog gives the most recent dialog, so no other dialog may open between the
        // overflow click and this one.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_report));
        ReportPostActivity report = next(detail, ReportPostActivity.class);
        type(report, R.id.et_content, remark);
        click(report, R.id.btn_submit);
    }

    // The author's options on their post lead to the editor, and the edited text is stored.
    @Test
    public void authorEditsTheirPost() {
        TestUsers.login("13800034003");
        Postings.post(1, "job34 旧的内容");
        int postId = id(one("inv", "content", "job34 旧的内容"));
        PostDetailActivity detail = open(PostDetailActivity.class, intent(PostDetailActivity.class).putExtra("postid", postId));

        // For the author, the top-right icon opens the options dialog that holds btn_edit.
        click(detail, R.id.rl_top_right_icon);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_edit));
        EditPostActivity editor = next(detail, EditPostActivity.class);
        // The editor opens filled with the post's current text.
        assertEquals("job34 旧的内容", ((EditText) editor.findViewById(R.id.et_content)).getText().toString());
        ((EditText) editor.findViewById(R.id.et_content)).setText("job34 改过的内容");
        click(editor, R.id.rl_top_right_icon);

        assertEquals("job34 改过的内容", String.valueOf(one("inv", "id", postId).get("content")));
        // Saving ends the editor, so it is finishing once the stored content has changed.
        assertTrue(editor.isFinishing());
    }
}
