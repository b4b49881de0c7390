/*
 * Binds OrderInfo posts into recycled list rows. A row shows the creator, the title tagged with
 * its topic, up to nine photo slots across three lines, the time, like and reply counts, and a
 * like icon. The constructor works out one square photo size from the screen width, and getView
 * applies it to every slot on each bind. getView reuses a PostViewHolder stored as the view's tag,
 * hides all photo lines and slots, then opens only as many as the post's photo count needs. Share,
 * like, edit and delete clicks go with the post and its position to the OnPostActionListener set
 * by setListener.
 */
package com.altaro.boss.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.altaro.boss.R;
import com.altaro.boss.image.FrescoHelper;
import com.altaro.boss.model.OrderInfo;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.views.EmojiMTextView;

import java.util.ArrayList;

public class MyPostAdapter extends BaseAdapter {

	private Context context;
	private Resources resources;
	private LayoutInflater inflater;
	/**
	 * Set once in the constructor; a later change in screen width is not picked up.
	 */
	int itemWidth;

	private ArrayList<OrderInfo> posts;
	private OnPostActionListener listener;

	public MyPostAdapter(Context context) {
		this.context = context;
		resources = context.getResources();
		inflater = LayoutInflater.from(context);
		// The photo size subtracts the pixel value of 120 dp from the screen width and divides the
		// rest by three with integer division. For example, on a 1080 px screen where 120 dp is
		// 360 px, each photo is 240 px square.
		AppUtils.initScreenSize(context);
		// three pictures per row
		itemWidth = (AppUtils.getScreenWidth(context) - AppUtils
				.dipToPx(context, 120)) / 3;
		posts = new ArrayList<>();
	}

	@Override
	public int getCount() {
		return posts.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns null for every position; callers read post data through getPosts.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		// The position serves as the id, so an id follows the row slot rather than the post in it.
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PostViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_list_my_post, parent,
					false);
			viewHolder = new PostViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.content = (EmojiMTextView) convertView
					.findViewById(R.id.tv_content);
			viewHolder.time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.likeCount = (TextView) convertView
					.findViewById(R.id.tv_like_num);
			viewHolder.replyCount = (TextView) convertView
					.findViewById(R.id.tv_reply_num);
			viewHolder.firstPicLine = (LinearLayout) convertView
					.findViewById(R.id.ll_first_pic_line);
			viewHolder.secondPicLine = (LinearLayout) convertView
					.findViewById(R.id.ll_second_pic_line);
			viewHolder.thirdPicLine = (LinearLayout) convertView
					.findViewById(R.id.ll_third_pic_line);
			viewHolder.firstPic = (SimpleDraweeView) convertView
					.findViewById(R.id.sdv_first);
			viewHolder.secondPic = (SimpleDraweeView) convertView
					.findViewById(R.id.sdv_second);
			viewHolder.thirdPic = (SimpleDraweeView) convertView
					.findViewById(R.id.sdv_third);
			viewHolder.fourthPic = (SimpleDraweeView) convertView
					.findViewById(R.id.sdv_fourth);
			viewHolder.fifthPic = (SimpleDraweeView) convertView
					.findViewById(R.id.sdv_fifth);
			viewHolder.sixthPic = (SimpleDraweeView) convertView
					.findViewById(R.id.sdv_sixth);
			viewHolder.seventhPic = (SimpleDraweeView) convertView
					.findViewById(R.id.sdv_seventh);
			viewHolder.eighthPic = (SimpleDraweeView) convertView
					.findViewById(R.id.sdv_eighth);
			viewHolder.ninthPic = (SimpleDraweeView) convertView
					.findViewById(R.id.sdv_ninth);
			viewHolder.shareIcon = (ImageView) convertView
					.findViewById(R.id.iv_share);
			viewHolder.likeIcon = (ImageView) convertView
					.findViewById(R.id.iv_like);
			viewHolder.shareLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_share);
			viewHolder.likeLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_like);
			viewHolder.editView = (TextView) convertView
					.findViewById(R.id.tv_edit);
			viewHolder.deleteView = (TextView) convertView
					.findViewById(R.id.tv_delete);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (PostViewHolder) convertView.getTag();
		}
		final OrderInfo post = posts.get(position);
		viewHolder.name.setText(post.getCreatorStr());
		// The topic name goes inside the [blue]...[/blue] markup given to setEmojiText, followed by
		// two spaces and the title.
		viewHolder.content.setEmojiText("[blue]" + post.getTopicName()
				+ "[/blue]  " + post.getTitle());

		// Line order matters: index 0 is the first line to open, and index 2 opens only for more
		// than six photos.
		ArrayList<LinearLayout> lines = new ArrayList<>();
		lines.add(viewHolder.firstPicLine);
		lines.add(viewHolder.secondPicLine);
		lines.add(viewHolder.thirdPicLine);

		// Photo i of the post goes into slot i of this list, from the first slot to the ninth.
		ArrayList<SimpleDraweeView> pics = new ArrayList<>();
		pics.add(viewHolder.firstPic);
		pics.add(viewHolder.secondPic);
		pics.add(viewHolder.thirdPic);
		pics.add(viewHolder.fourthPic);
		pics.add(viewHolder.fifthPic);
		pics.add(viewHolder.sixthPic);
		pics.add(viewHolder.seventhPic);
		pics.add(viewHolder.eighthPic);
		pics.add(viewHolder.ninthPic);

		// Every slot is resized to the square size on each bind. The cast needs each picture's
		// parent to be a LinearLayout.
		for (int i = 0; i < pics.size(); i++) {
			SimpleDraweeView draweeView = pics.get(i);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) draweeView
					.getLayoutParams();
			layoutParams.width = itemWidth;
			layoutParams.height = itemWidth;
			draweeView.setLayoutParams(layoutParams);
			pics.set(i, draweeView);
		}

		// Everything is reset before filling so a recycled row shows none of the previous post's
		// photos. Slots use INVISIBLE rather than GONE, so an empty slot still takes its space in
		// an open line.
		for (int i = 0; i < lines.size(); i++) {
			lines.get(i).setVisibility(View.GONE);
		}
		for (int i = 0; i < pics.size(); i++) {
			pics.get(i).setVisibility(View.INVISIBLE);
		}

		// Lines open by count: 1 to 3 photos show one line, 4 to 6 show two, 7 or more show three.
		// Null or empty invitationPhotos leave the picture area hidden.
		if (post.getInvitationPhotos() != null && post.getInvitationPhotos().length > 0) {
			lines.get(0).setVisibility(View.VISIBLE);
			if (post.getInvitationPhotos().length > 3) {
				lines.get(1).setVisibility(View.VISIBLE);
				if (post.getInvitationPhotos().length > 6) {
					lines.get(2).setVisibility(View.VISIBLE);
				}
			}
			// Only the first nine photos are shown; any further ones are ignored.
			for (int i = 0; i < post.getInvitationPhotos().length && i < pics.size(); i++) {
				// With five photos, slots 0 to 4 get images and slot 5 stays INVISIBLE.
				pics.get(i).setVisibility(View.VISIBLE);
				FrescoHelper.setImage(pics.get(i),
						FrescoHelper.resolvePath(post.getInvitationPhotos()[i]));
			}
		}
		// Uses formatTime, unlike the date-only formatting used for MineAdapter rows.
		viewHolder.time.setText(AppUtils.formatTime(post.getCreateTime()));
		// The count follows the label string directly with no separator; for example, 12 approvals
		// show as the label followed by "12".
		viewHolder.likeCount.setText(resources.getString(R.string.boss_like)
				+ post.getApprovalNum());
		viewHolder.replyCount.setText(resources.getString(R.string.boss_reply)
				+ post.getAnswerNum());

		// The handlers capture this bind's post and position and are replaced when the view is
		// bound again.
		viewHolder.shareLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onShare(post, position);
				}
			}
		});

		// Only "1" shows the red icon. Any other isZan shows the empty icon, so a recycled row
		// does not keep the previous post's state.
		if ("1".equals(post.getIsZan())) {
			viewHolder.likeIcon.setImageResource(R.drawable.boss_icon_like_red);
		} else {
			viewHolder.likeIcon.setImageResource(R.drawable.boss_icon_like_empty);
		}

		viewHolder.likeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onLike(post, position);
				}
			}
		});

		viewHolder.editView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onEdit(post, position);
				}
			}
		});

		viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onDelete(post, position);
				}
			}
		});

		return convertView;
	}

	/**
	 * Stores the caller's list itself, not a copy. A null list would make getCount and getView
	 * fail.
	 */
	public void setPosts(ArrayList<OrderInfo> posts) {
		this.posts = posts;
	}

	/**
	 * Appends to the current list, so a list passed to setPosts grows too. A null argument throws
	 * NullPointerException from addAll.
	 */
	public void addPosts(ArrayList<OrderInfo> posts) {
		this.posts.addAll(posts);
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<OrderInfo> getPosts() {
		return posts;
	}

	/**
	 * Replaces any earlier listener; passing null makes every click a no-op.
	 */
	public void setListener(OnPostActionListener listener) {
		this.listener = listener;
	}

	public static class PostViewHolder {
		TextView name;
		EmojiMTextView content;
		TextView time;
		TextView likeCount;
		TextView replyCount;
		LinearLayout firstPicLine;
		LinearLayout secondPicLine;
		LinearLayout thirdPicLine;
		SimpleDraweeView firstPic;
		SimpleDraweeView secondPic;
		SimpleDraweeView thirdPic;
		SimpleDraweeView fourthPic;
		SimpleDraweeView fifthPic;
		SimpleDraweeView sixthPic;
		SimpleDraweeView seventhPic;
		SimpleDraweeView eighthPic;
		SimpleDraweeView ninthPic;
		ImageView shareIcon;
		ImageView likeIcon;
		RelativeLayout shareLayout;
		LinearLayout likeLayout;
		TextView editView;
		TextView deleteView;
	}

	/**
	 * Every callback receives the post and the position captured when the row was last bound.
	 */
	public interface OnPostActionListener {

		public void onShare(OrderInfo post, int position);

		public void onLike(OrderInfo post, int position);

		public void onEdit(OrderInfo post, int position);

		public void onDelete(OrderInfo post, int position);
	}
}
