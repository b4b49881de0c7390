/*
 * Binds top-level reply TreeNodes to recycled rows. Each row shows the reply's avatar, nick, emoji
 * content and time, plus a nested block of its children that getView rebuilds from scratch on each
 * bind. The expand state is read from the node (isExpanded), so the toggle row only reports the
 * tap through OnReplyActionListener; changing the node and refreshing happen outside this adapter.
 * addReplies merges new nodes into the list by id, while setReplies replaces the list.
 */
package com.altaro.boss.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.altaro.boss.R;
import com.altaro.boss.image.FrescoHelper;
import com.altaro.boss.model.TreeNode;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.views.EmojiMTextView;

import java.util.ArrayList;

public class ReplyAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private Resources resources;
    /**
     * Top-level replies in display order. Each node's children are drawn inside its row rather
     * than as separate rows.
     */
    private ArrayList<TreeNode> replies;
    private OnReplyActionListener listener;

    public ReplyAdapter(Context context) {
        this.context = context;
        resources = context.getResources();
        inflater = LayoutInflater.from(context);
        replies = new ArrayList<TreeNode>();
    }

    @Override
    public int getCount() {
        return replies.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ReplyViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_reply, viewGroup, false);
            viewHolder = new ReplyViewHolder();
            viewHolder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.sdv_head);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.contentText = (EmojiMTextView) convertView.findViewById(R.id.tv_content);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.replyLayout = (LinearLayout) convertView.findViewById(R.id.ll_reply);
            viewHolder.overflowLayout = (RelativeLayout) convertView.findViewById(R.id.rl_overflow);
            viewHolder.subReplyLayout = (LinearLayout) convertView.findViewById(R.id.ll_subreply);
            viewHolder.subReplyContainer = (LinearLayout) convertView.findViewById(R.id.ll_subreply_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ReplyViewHolder) convertView.getTag();
        }
        // final so the click handlers created below capture this node and position.
        final TreeNode node = replies.get(position);

        // Avatar
        FrescoHelper.setImage(viewHolder.avatar, FrescoHelper.resolvePath(node.getHead()));

        // Name
        viewHolder.nameText.setText(node.getNick());

        // Content
        viewHolder.contentText.setEmojiText(node.getContent());

        // Time
        viewHolder.timeText.setText(node.getCreateTimeStr());

        viewHolder.subReplyLayout.setVisibility(View.GONE);
        // The block is hidden and emptied on every bind. The container comes with a recycled row
        // and would otherwise pile up views from earlier replies.
        viewHolder.subReplyContainer.removeAllViews();
        // getReplyNum() decides whether the block and the toggle appear, while the number of lines
        // comes from getChildren().size(). These are separate values.
        if (node.getReplyNum() > 0) {
            viewHolder.subReplyLayout.setVisibility(View.VISIBLE);
            // One EmojiMTextView is built per loaded child on each bind. The first keeps default
            // params and each later one gets a 3dp top margin through dp2px.
            for (int i = 0; i < node.getChildren().size(); i++) {
                EmojiMTextView textView = new EmojiMTextView(context);
                // Text size
                textView.setTextSize(15);
                // Text color
                textView.setTextColor(resources.getColor(R.color.boss_gray_button_text));

                TreeNode childNode = node.getChildren().get(i);
                // The child's nick and a full-width colon are wrapped in the same [blue] markup
                // the post list uses for topics, and the child's content follows.
                String reduceText = "[blue]" + childNode.getNick() + "："+"[/blue]";
                textView.setEmojiText(reduceText + childNode.getContent());
                textView.setTag(childNode);
                if (i != 0) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, AppUtils.dp2px(context, 3.0F), 0, 0);
                    textView.setLayoutParams(layoutParams);
                }
                textView.setTag(childNode);
                viewHolder.subReplyContainer.addView(textView);
                // 未展开时只显示前三条子回复
                if (node.isExpanded() || i < 3) {
                    textView.setVisibility(View.VISIBLE);
                } else {
                    textView.setVisibility(View.GONE);
                }
            }
            // The toggle appears when getReplyNum() exceeds 3, whatever the number of loaded
            // children. Its label follows isExpanded().
            if (node.getReplyNum() > 3) {
                TextView textView = new TextView(context);
                textView.setTextSize(12);
                textView.setTextColor(resources.getColor(R.color.boss_blue_text));

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, AppUtils.dp2px(context, 3.0F), 0, 0);
                textView.setLayoutParams(layoutParams);
                textView.setGravity(Gravity.RIGHT);
                if (node.isExpanded()) {
                    textView.setText(R.string.tips_hide_more_reply);
                } else {
                    textView.setText(R.string.tips_show_more_reply);
                }
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The adapter never flips isExpanded itself; the block changes only after
                        // the node is updated and the row is bound again.
                        listener.onToggleRepliesClick(node, position);
                    }
                });
                viewHolder.subReplyContainer.addView(textView);
            }
        }

        // Each handler below replaces the one from the row's previous binding, so taps report the
        // node now shown.
        viewHolder.contentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onContentClick(node, position);
                }
            }
        });

        // 点击头像监听
        viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onAvatarClick(node, position);
                }
            }
        });

        // 点击回复按钮监听
        viewHolder.replyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onReplyClick(node, position);
                }
            }
        });

        // 点击更多按钮监听
        viewHolder.overflowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOverflowClick(node, position);
                }
            }
        });

        return convertView;
    }

    public void setReplies(ArrayList<TreeNode> nodes) {
        // Replaces the reference without copying; later addReplies calls write into this same
        // list.
        this.replies = nodes;
    }

    /**
     * Merges by getId(). Each incoming node replaces every existing entry with the same id,
     * and is appended only when none matches. For example, existing ids [1, 2] plus incoming
     * [2, 3] gives [1, new 2, 3]. Cost grows with existing × incoming size.
     */
    public void addReplies(ArrayList<TreeNode> nodes) {
        for (int i = 0; i < nodes.size(); i++) {
            TreeNode part = nodes.get(i);
            int count = 0;
            for (int j = 0; j < this.replies.size(); j++) {
                if (part.getId() == this.replies.get(j).getId()) {
                    this.replies.set(j, part);
                    count++;
                }
            }
            if (count == 0) {
                this.replies.add(part);
            }
        }
    }

    public void setListener(OnReplyActionListener listener) {
        this.listener = listener;
    }

    /**
     * Holds one row's views; it is created once per inflated row and read back from the tag.
     */
    static public class ReplyViewHolder {
        SimpleDraweeView avatar;
        TextView nameText;
        EmojiMTextView contentText;
        TextView timeText;
        LinearLayout replyLayout;
        RelativeLayout overflowLayout;
        LinearLayout subReplyLayout;
        LinearLayout subReplyContainer;
    }

    /**
     * Tap callbacks for a reply row, each given the top-level node and its row position. Taps on
     * child lines set no handler here, so they are not reported.
     */
    public interface OnReplyActionListener {
        void onAvatarClick(TreeNode data, int position);

        void onReplyClick(TreeNode data, int position);

        void onOverflowClick(TreeNode data, int position);

        void onToggleRepliesClick(TreeNode data, int position);

        void onContentClick(TreeNode data, int position);
    }
}
