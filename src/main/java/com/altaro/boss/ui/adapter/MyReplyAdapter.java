/*
 * Binds TreeNode replies into recycled list rows. A row shows the author's head image and nick,
 * the time, the reply text, and a quoted line naming the replied-to user, the topic, and the
 * target's name or content. The value set by setMode decides whether the action area holding the
 * delete button is shown; only mode 2 shows it. Head and delete clicks go with the reply and its
 * position to the OnReplyActionListener set by setListener.
 */
package com.altaro.boss.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.altaro.boss.R;
import com.altaro.boss.image.FrescoHelper;
import com.altaro.boss.model.TreeNode;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.views.EmojiMTextView;

import java.util.ArrayList;

public class MyReplyAdapter extends BaseAdapter {

	private Context context;
	private Resources resources;
	private LayoutInflater inflater;

	private ArrayList<TreeNode> replies;
	private OnReplyActionListener listener;

	/**
	 * Defaults to 0, which hides the action area. It is read on every bind, so rows already on
	 * screen change only when they are redrawn.
	 */
	int mode;

	public MyReplyAdapter(Context context) {
		this.context = context;
		resources = context.getResources();
		inflater = LayoutInflater.from(context);
		replies = new ArrayList<>();
	}

	@Override
	public int getCount() {
		return replies.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns null for every position; callers read reply data through getReplies.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ReplyViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_list_my_reply, parent,
					false);
			viewHolder = new ReplyViewHolder();
			viewHolder.head = (SimpleDraweeView) convertView
					.findViewById(R.id.sdv_head);
			viewHolder.firstLine = (TextView) convertView
					.findViewById(R.id.tv_first_line);
			viewHolder.time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.content = (EmojiMTextView) convertView
					.findViewById(R.id.tv_content);
			viewHolder.replyContent = (EmojiMTextView) convertView
					.findViewById(R.id.tv_reply_content);
			viewHolder.actionLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_action);
			viewHolder.deleteView = (TextView) convertView
					.findViewById(R.id.tv_delete);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ReplyViewHolder) convertView.getTag();
		}
		final TreeNode reply = replies.get(position);
		FrescoHelper.setImage(viewHolder.head,
				FrescoHelper.resolvePath(reply.getHead()));
		// A null or empty nick clears the text so a recycled row never keeps the previous reply's
		// nick.
		if (reply.getNick() != null && !reply.getNick().equals("")) {
			viewHolder.firstLine.setText(reply.getNick());
		} else {
			viewHolder.firstLine.setText("");
		}
		viewHolder.time.setText(AppUtils.formatTime(reply.getCreatedTime()));
		viewHolder.content.setEmojiText(reply.getContent());
		// The quoted line puts reNick and topicName inside the blue markup, then adds infoName, or
		// infoContent when infoName is null or empty. For example, reNick "kim", topic "jobs", no
		// infoName and infoContent "hi" give "[blue]@kim:jobs[/blue]hi". A null part prints as
		// "null".
		StringBuilder sb = new StringBuilder();
		sb.append("[blue]@" + reply.getReNick() + ":" + reply.getTopicName()
				+ "[/blue]");
		if (reply.getInfoName() != null && !reply.getInfoName().equals("")) {
			sb.append(reply.getInfoName());
		} else {
			sb.append(reply.getInfoContent());
		}
		viewHolder.replyContent.setEmojiText(sb.toString());

		viewHolder.head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onHeadClick(reply, position);
				}
			}
		});

		// Any mode other than 2, including the default 0, hides the action area.
		if (mode == 2) {
			viewHolder.actionLayout.setVisibility(View.VISIBLE);
		} else {
			viewHolder.actionLayout.setVisibility(View.GONE);
		}

		viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onDelete(reply, position);
				}
			}
		});

		return convertView;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Stores the caller's list itself, not a copy. A null list would make getCount and getView
	 * fail.
	 */
	public void setReplies(ArrayList<TreeNode> replies) {
		this.replies = replies;
	}

	/**
	 * Appends to the current list, so a list passed to setReplies grows too.
	 */
	public void addReplies(ArrayList<TreeNode> replies) {
		this.replies.addAll(replies);
	}

	public ArrayList<TreeNode> getReplies() {
		return replies;
	}

	/**
	 * Replaces any earlier listener; passing null makes head and delete clicks no-ops.
	 */
	public void setListener(OnReplyActionListener listener) {
		this.listener = listener;
	}

	public static class ReplyViewHolder {
		SimpleDraweeView head;
		TextView firstLine;
		TextView time;
		EmojiMTextView content;
		EmojiMTextView replyContent;
		RelativeLayout actionLayout;
		TextView deleteView;
	}

	public interface OnReplyActionListener {

		public void onHeadClick(TreeNode reply, int position);

		public void onDelete(TreeNode reply, int position);
	}
}
