/*
 * Binds a list of OrderInfo posts to recycled list rows. getView inflates item_list_post once per
 * row and caches its child views in a PostViewHolder kept as the view tag. On every bind it resets
 * and refills the avatar, name, topic and title text, up to nine photos in three rows, the time,
 * the like and reply counts and the like icon. Posts live in one ArrayList that setPosts replaces
 * and addPosts appends to; neither call notifies observers, so the refresh is left to the caller.
 * Share, like and avatar taps go to the OnPostActionListener set with setListener, along with the
 * post and position captured at bind time.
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

/**
 * 帖子列表Adapter
 */
public class PostListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private Resources resources;
    /**
     * Backing list for getCount and getView. After setPosts it is the caller's own list object, so
     * addPosts and outside changes to that list act on the same data.
     */
    private ArrayList<OrderInfo> posts;
    /**
     * Optional. Each click handler checks it for null when tapped, so a listener set after binding
     * still receives taps.
     */
    private OnPostActionListener listener;
    /**
     * Side length in pixels of every photo cell. It is computed once in the constructor and
     * applied to all nine cells on each bind.
     */
    int itemSize;

    public PostListAdapter(Context context) {
        this.context = context;
        resources = context.getResources();
        inflater = LayoutInflater.from(context);
        // init is called here so that it runs before the AppUtils size helpers used on the next
        // line.
        AppUtils.init(this.context);
        // 每张图片边长：屏幕宽度减去120dp后三等分
        itemSize = (AppUtils.getScreenWidth(this.context) - AppUtils.dp2px(this.context, 120.0F)) / 3;
        posts = new ArrayList<OrderInfo>();
    }

    @Override
    public int getCount() {
        return posts.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null for every position; the data is reachable through getPosts() instead.
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The row position serves as the item id, so an item's id changes when posts are replaced
        // or inserted before it.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        PostViewHolder viewHolder;
        // A row is inflated only when no recycled view is offered; otherwise the holder stored in
        // the tag supplies the child views without new findViewById lookups.
        if (convertView == null) {
            // Passing false leaves attaching to the AdapterView, while the parent still supplies
            // the layout params.
            convertView = inflater.inflate(R.layout.item_list_post, viewGroup, false);
            viewHolder = new PostViewHolder();
            // 发布人头像
            viewHolder.avatar = (SimpleDraweeView)convertView.findViewById(R.id.sdv_head);
            // 发布人名字
            viewHolder.nameText = (TextView)convertView.findViewById(R.id.tv_name);
            // 帖子内容
            viewHolder.contentText = (EmojiMTextView)convertView.findViewById(R.id.tv_content);
            // 发布时间
            viewHolder.timeText = (TextView)convertView.findViewById(R.id.tv_time);
            // 点赞LinearLayout
            viewHolder.likeLayout = (LinearLayout)convertView.findViewById(R.id.ll_like);
            // 点赞数量
            viewHolder.likeCountText = (TextView)convertView.findViewById(R.id.tv_like_num);
            // 评论数量
            viewHolder.replyCountText = (TextView)convertView.findViewById(R.id.tv_reply_num);
            // 转发RelativeLayout
            viewHolder.shareLayout = (RelativeLayout)convertView.findViewById(R.id.rl_share);
            // 点赞Icon
            viewHolder.likeIcon = (ImageView)convertView.findViewById(R.id.iv_like);
            // 分享Icon
            viewHolder.shareIcon = (ImageView)convertView.findViewById(R.id.iv_share);
            // 第一行图片
            viewHolder.firstPicLine = (LinearLayout)convertView.findViewById(R.id.ll_first_pic_line);
            // 第二行图片
            viewHolder.secondPicLine = (LinearLayout)convertView.findViewById(R.id.ll_second_pic_line);
            // 第三行图片
            viewHolder.thirdPicLine = (LinearLayout)convertView.findViewById(R.id.ll_third_pic_line);
            // 第一张图片
            viewHolder.firstPic = (SimpleDraweeView)convertView.findViewById(R.id.sdv_first);
            // 第二张图片
            viewHolder.secondPic = (SimpleDraweeView)convertView.findViewById(R.id.sdv_second);
            // 第三张图片
            viewHolder.thirdPic = (SimpleDraweeView)convertView.findViewById(R.id.sdv_third);
            // 第四张图片
            viewHolder.fourthPic = (SimpleDraweeView)convertView.findViewById(R.id.sdv_fourth);
            // 第五张图片
            viewHolder.fifthPic = (SimpleDraweeView)convertView.findViewById(R.id.sdv_fifth);
            // 第六张图片
            viewHolder.sixthPic = (SimpleDraweeView)convertView.findViewById(R.id.sdv_sixth);
            // 第七张图片
            viewHolder.seventhPic = (SimpleDraweeView)convertView.findViewById(R.id.sdv_seventh);
            // 第八张图片
            viewHolder.eighthPic = (SimpleDraweeView)convertView.findViewById(R.id.sdv_eighth);
            // 第九张图片
            viewHolder.ninthPic = (SimpleDraweeView)convertView.findViewById(R.id.sdv_ninth);
            // The holder must be stored here because the else branch reads it back from recycled
            // views.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PostViewHolder)convertView.getTag();
        }

        // The post and position are final so the click handlers created below capture this row's
        // values.
        final OrderInfo post = posts.get(position);

        // 发布人头像
        if (post.getCreatorHead() != null && !post.getCreatorHead().equals("")) {
            // A non-empty head path is resolved through FrescoHelper before loading. When the path
            // is null or empty, the branch taken depends on getCreateUserType().
            FrescoHelper.setImage(viewHolder.avatar, FrescoHelper.resolvePath(post.getCreatorHead()));
        } else if (post.getCreateUserType()==1){
            // 无头像的管理员帖子使用默认头像
            FrescoHelper.setImage(viewHolder.avatar, "res:/2130837729");
        }else {
            // 其余情况按原头像地址设置
            FrescoHelper.setImage(viewHolder.avatar, FrescoHelper.resolvePath(post.getCreatorHead()));
        }

        // 发布人名字
        if (post.getCreatorStr() != null && !post.getCreatorStr().equals("")) {
            viewHolder.nameText.setText(post.getCreatorStr());
        }else if(post.getCreateUserType()==1){
            // 无名字的管理员帖子显示管理员名称
            viewHolder.nameText.setText(R.string.boss_admin);
        }else {
            // Cleared explicitly because a recycled row would otherwise keep the previous post's
            // name.
            viewHolder.nameText.setText("");
        }

        // 帖子内容
        viewHolder.contentText.setEmojiText("[blue]" + post.getTopicName() + "[/blue]" + " " + " " + post.getTitle());

        // 显示图片默认布局
        ArrayList<LinearLayout> picLines = new ArrayList<>();
        // Both lists are rebuilt on each bind so the loops below can reach rows and cells by
        // index: rows 0 to 2 and cells 0 to 8, in holder order.
        picLines.add(viewHolder.firstPicLine);
        picLines.add(viewHolder.secondPicLine);
        picLines.add(viewHolder.thirdPicLine);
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

        // 设置每一张图片大小
        for (int i = 0; i < pics.size(); i++) {
            SimpleDraweeView frescoImageView = pics.get(i);
            // The cast requires each photo view's params to be LinearLayout.LayoutParams in
            // item_list_post; other params would throw ClassCastException.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)frescoImageView.getLayoutParams();
            // Sizes are set on every bind because a recycled row reuses the same params objects.
            params.width = itemSize;
            params.height = itemSize;
            frescoImageView.setLayoutParams(params);
            // Writes back the same view object, so the list itself is unchanged.
            pics.set(i, frescoImageView);
        }
        // 重置隐藏图片行布局
        for (int i = 0; i < picLines.size(); i++) {
            LinearLayout picLine = picLines.get(i);
            // All rows start GONE and all cells INVISIBLE, so a recycled row that showed more
            // photos does not keep old images for a post with fewer.
            picLine.setVisibility(View.GONE);
        }
        // 重置隐藏图片
        for (int i = 0; i < pics.size(); i++) {
            SimpleDraweeView pic = pics.get(i);
            // INVISIBLE rather than GONE keeps an empty cell's space, so the filled cells of a
            // partly filled row stay in place.
            pic.setVisibility(View.INVISIBLE);
        }

        // Rows open by count: 1 to 3 photos show row 0, 4 to 6 add row 1, 7 or more add row 2. For
        // example, 5 photos show rows 0 and 1, fill cells 0 to 4 and leave cells 5 to 8 invisible.
        if (post.getInvitationPhotos() != null && post.getInvitationPhotos().length > 0) {
            picLines.get(0).setVisibility(View.VISIBLE);
            if (post.getInvitationPhotos().length > 3) {
                picLines.get(1).setVisibility(View.VISIBLE);
                if (post.getInvitationPhotos().length > 6) {
                    picLines.get(2).setVisibility(View.VISIBLE);
                }
            }
            // Bounded by pics.size(), so photos beyond the ninth are never shown.
            for (int i = 0; i < post.getInvitationPhotos().length && i < pics.size(); i++) {
                pics.get(i).setVisibility(View.VISIBLE);
                FrescoHelper.setImage(pics.get(i), FrescoHelper.resolvePath(post.getInvitationPhotos()[i]));
            }
        }

        // 发布时间
        viewHolder.timeText.setText(AppUtils.formatDate(post.getCreateTime()));

        // 点赞数量
        viewHolder.likeCountText.setText(resources.getString(R.string.boss_like) + post.getApprovalNum());

        // 评论数量
        viewHolder.replyCountText.setText(resources.getString(R.string.boss_reply) + post.getAnswerNum());

        // 点击转发监听
        viewHolder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new handler replaces the previous post's handler on each bind, so taps report
                // the post now shown; the null check at tap time ignores taps before setListener.
                if (listener != null) {
                    listener.onShareClick(post, position);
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

        // 点击点赞监听
        viewHolder.likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The adapter never changes isZan or the counts itself; whatever the listener
                    // changes shows only after the row is bound again.
                    listener.onLikeClick(post, position);
                }
            }
        });

        // 点击头像监听
        viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onAvatarClick(post, position);
                }
            }
        });

        return convertView;
    }

    public void setPosts(ArrayList<OrderInfo> places) {
        // Replaces the list reference without copying and without notifying observers.
        this.posts = places;
    }

    public void addPosts(ArrayList<OrderInfo> places) {
        // Appends to whichever list is current, including one handed to setPosts, and does not
        // de-duplicate.
        this.posts.addAll(places);
    }

    public ArrayList<OrderInfo> getPosts() {
        // Returns the live list, not a copy, so changes made through it show on the next bind.
        return this.posts;
    }

    public void setListener(OnPostActionListener listener) {
        this.listener = listener;
    }

    /**
     * Caches one row's child views; it is created once per inflated row and reused through the
     * view tag.
     */
    static public class PostViewHolder {
        SimpleDraweeView avatar;
        TextView nameText;
        EmojiMTextView contentText;
        TextView timeText;
        LinearLayout likeLayout;
        TextView likeCountText;
        TextView replyCountText;
        RelativeLayout shareLayout;
        ImageView likeIcon;
        ImageView shareIcon;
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
    }

    /**
     * Callbacks for taps on a row; each receives the post bound to that row and its position at
     * bind time.
     */
    public interface OnPostActionListener {
        void onShareClick(OrderInfo data, int position);

        void onLikeClick(OrderInfo data, int position);

        void onAvatarClick(OrderInfo data, int position);
    }
}
