/*
 * Binds completed WorkItem entries to rows of item_list_my_work_for_has_complete, reusing row
 * views through a holder kept in each row's tag. Each row shows a head image, title, address and
 * time. When the item has a person score, the row also shows an info block with taker text, a
 * rating, review text and up to three image thumbnails. Thumbnail size is computed once in the
 * constructor from the screen width, and tapping a thumbnail opens ImagePreviewActivity with every
 * image of that review. The dividers in the info block are set last because they depend on the
 * visibility of the sections around them.
 */
package com.altaro.boss.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.altaro.boss.R;
import com.altaro.boss.image.FrescoHelper;
import com.altaro.boss.model.LocationInfo;
import com.altaro.boss.model.PicItem;
import com.altaro.boss.model.WorkItem;
import com.altaro.boss.ui.activity.ImagePreviewActivity;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.views.MyRatingBar;

import java.util.ArrayList;

/**
 * 显示已完成的我的工作列表
 */
public class MyWorkAdapter extends BaseAdapter {
    private ArrayList<WorkItem> items;
    private Context context;
    private LayoutInflater inflater;
    private Resources resources;
    /**
     * The side of each square thumbnail, in pixels. It is a third of the screen width after 30dp
     * of padding, using integer division. For example, a 1080px screen at density 3 gives padding
     * 90 and (1080 - 90) / 3 = 330. It is set only in the constructor.
     */
    int columnWidth;

    /**
     * Starts with an empty list and computes columnWidth once, so a later change in screen width
     * does not resize thumbnails made by this adapter.
     */
    public MyWorkAdapter(Context context) {
        this.context = context;
        resources = context.getResources();
        inflater = LayoutInflater.from(context);
        AppUtils.init(this.context);
        items = new ArrayList<WorkItem>();
        int screenWidth = AppUtils.getScreenWidth(context);
        int padding = AppUtils.dp2px(context, 30);
        columnWidth = (screenWidth - padding) / 3;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position; row data can only be reached through getItems().
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyWorkViewHolder holder;
        if (convertView == null) {
            // A fresh row is inflated against parent without being attached; its views are looked
            // up once and kept in the holder tag for reuse.
            convertView = inflater.inflate(R.layout.item_list_my_work_for_has_complete, parent, false);
            holder = new MyWorkViewHolder();
            holder.headImage = (SimpleDraweeView) convertView.findViewById(R.id.sdv_head);
            holder.receiveIcon = (ImageView) convertView.findViewById(R.id.iv_receive);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.status = (TextView) convertView.findViewById(R.id.tv_status);
            holder.subtitle = (TextView) convertView.findViewById(R.id.tv_subtitle);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.allTaker = (TextView) convertView.findViewById(R.id.tv_all_taker);
            holder.ratingBar = (MyRatingBar) convertView.findViewById(R.id.rb_score);
            holder.score = (TextView) convertView.findViewById(R.id.tv_score);
            holder.scoreTime = (TextView) convertView.findViewById(R.id.tv_score_time);
            holder.scoreContent = (TextView) convertView.findViewById(R.id.tv_score_content);
            holder.picLayout = (LinearLayout) convertView.findViewById(R.id.ll_pic);
            holder.infoLayout = (LinearLayout) convertView.findViewById(R.id.ll_info_layout);
            holder.scoreLayout = (LinearLayout) convertView.findViewById(R.id.ll_score_layout);
            holder.takerLayout = (LinearLayout) convertView.findViewById(R.id.ll_taker_layout);
            holder.scoreNumLayout = (LinearLayout) convertView.findViewById(R.id.ll_score_num_layout);
            holder.firstDivider = convertView.findViewById(R.id.v_first_divider);
            holder.secondDivider = convertView.findViewById(R.id.v_second_divider);
            convertView.setTag(holder);
        } else {
            holder = (MyWorkViewHolder) convertView.getTag();
        }
        // position must be below items.size(); items.get throws IndexOutOfBoundsException
        // otherwise.
        final WorkItem item = items.get(position);
        /*加载头像*/
        FrescoHelper.setImage(holder.headImage,FrescoHelper.resolvePath(item.getHeadUrl()));
        /*状态为9时显示接单图标*/
        if (item.getStatus() == 9) {
            // Both branches set the icon's visibility, so a recycled row never keeps the state of
            // a previous item.
            holder.receiveIcon.setVisibility(View.VISIBLE);
        } else {
            holder.receiveIcon.setVisibility(View.GONE);
        }
        /*加载发布数据*/
        holder.title.setText(item.getTitle());
        // A null address leaves only the tips_address2 prefix.
        holder.subtitle.setText(context.getString(R.string.tips_address2) + (item.getAddress() == null ? "" : item.getAddress()));
        holder.time.setText(AppUtils.formatTime(item.getTime()));

        // The status label is hidden on every bind.
        holder.status.setVisibility(View.GONE);
        holder.picLayout.setVisibility(View.GONE);
        // A recycled row still holds the thumbnails of its previous item, so they are removed
        // before new ones are added; without this they would pile up.
        holder.picLayout.removeAllViews();
        /*加载信息*/
        if (item.getPersonScore() != null) {
            // With no person score, the whole info block is hidden at the else branch below, and
            // its inner views are left as they were because they are not visible.
            holder.infoLayout.setVisibility(View.VISIBLE);
            /*填写接单人和评分*/
            final LocationInfo info = item.getPersonScore();
            // The taker row is shown only when getScoreStr() is neither null nor empty.
            if (info.getScoreStr() != null && !info.getScoreStr().equals("")) {
                holder.takerLayout.setVisibility(View.VISIBLE);
                holder.allTaker.setText(info.getScoreStr());
            } else {
                holder.takerLayout.setVisibility(View.GONE);
            }
            // -1 marks a missing value. The score row is hidden only when both score and score
            // time are -1; if just one is -1 it is still shown with that value.
            if (info.getScore() == -1 && info.getScoreTime() == -1) {
                holder.scoreNumLayout.setVisibility(View.GONE);
            } else {
                holder.scoreNumLayout.setVisibility(View.VISIBLE);
                // The score is cast to float to fill the rating bar.
                holder.ratingBar.setRating((float) info.getScore());
                // Shown as a float, so a score of 4 appears as "4.0".
                holder.score.setText((float) info.getScore() + "");
                // The score time is formatted by AppUtils.formatTime after a fixed prefix string.
                holder.scoreTime.setText(resources.getString(R.string.tips_score_time) + AppUtils.formatTime(info.getScoreTime()));
            }
            /*填写评价内容和图片*/
            if (info.getContent() != null && !info.getContent().equals("")) {
                // Review text is shown only when it is neither null nor empty.
                holder.scoreContent.setVisibility(View.VISIBLE);
                holder.scoreContent.setText(info.getContent());
            } else {
                holder.scoreContent.setVisibility(View.GONE);
            }
            if (info.getImageList() != null && info.getImageList().length > 0) {
                holder.picLayout.setVisibility(View.VISIBLE);
                // Holds every image URL, not just the three shown, so the preview can page through
                // them all.
                final ArrayList<PicItem> picItems = new ArrayList<PicItem>();
                for (int i = 0; i < info.getImageList().length; i++) {
                    PicItem item1 = new PicItem();
                    String url = info.getImageList()[i];
                    item1.setUrl(url);
                    picItems.add(item1);
                }
                // Adds thumbnails for the first three images at most. For example, with 5 images
                // picItems holds 5 entries, thumbnails are made for indexes 0 to 2, and tapping
                // the third opens the preview at position 2.
                for (int i = 0; i < info.getImageList().length; i++) {
                    if (i >= 3) {
                        break;
                    }
                    final String url = info.getImageList()[i];
                    PicItem item1 = new PicItem();
                    item1.setUrl(url);
                    // Copied into a final variable so the click handler keeps this thumbnail's
                    // index and not the loop counter.
                    final int index = i;
                    // Inflated with no parent, so the layout params are set by hand: a columnWidth
                    // square with a 5dp left margin.
                    SimpleDraweeView imageView = (SimpleDraweeView) inflater.inflate(R.layout.include_detail_pic, null);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(columnWidth, columnWidth);
                    layoutParams.setMargins(AppUtils.dp2px(context, 5), 0, 0, 0);
                    imageView.setLayoutParams(layoutParams);
                    FrescoHelper.setImage(imageView,FrescoHelper.resolvePath(url));
                    // The view's tag holds the image URL.
                    imageView.setTag(url);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the preview through the adapter's context, with the full
                            // picItems list and the tapped index as extras.
                            Intent intent = new Intent(context, ImagePreviewActivity.class);
                            intent.putExtra("pic", picItems);
                            intent.putExtra("position", index);
                            context.startActivity(intent);
                        }
                    });
                    holder.picLayout.addView(imageView);
                }
            } else {
                holder.picLayout.setVisibility(View.GONE);
            }
            // The first divider is shown when either the taker row or the score row is visible.
            // For example, an empty score string with score and score time both -1 hides both rows
            // and the divider.
            if (holder.takerLayout.getVisibility() == View.GONE &&
                    holder.scoreNumLayout.getVisibility() == View.GONE) {
                holder.firstDivider.setVisibility(View.GONE);
            } else {
                holder.firstDivider.setVisibility(View.VISIBLE);
            }
            // The second divider is shown when the review text or the thumbnail strip is visible.
            if (holder.scoreContent.getVisibility() == View.GONE &&
                    holder.picLayout.getVisibility() == View.GONE) {
                holder.secondDivider.setVisibility(View.GONE);
            } else {
                holder.secondDivider.setVisibility(View.VISIBLE);
            }
        } else {
            // Hides the whole info block when there is no person score.
            holder.infoLayout.setVisibility(View.GONE);
        }
        return convertView;
    }

    public void setItems(ArrayList<WorkItem> data) {
        // Keeps the caller's list itself, not a copy; passing null makes getCount throw
        // NullPointerException.
        this.items = data;
    }

    public void addItems(ArrayList<WorkItem> data) {
        // Appends to the current list, which after setItems is the caller's own list.
        this.items.addAll(data);
    }

    public ArrayList<WorkItem> getItems() {
        // Returns the live backing list, so changes made through it change what the adapter shows.
        return items;
    }

    /**
     * Holds the child views of one inflated row so that recycled rows skip findViewById; it is
     * filled once when the row is created.
     */
    public static class MyWorkViewHolder {
        SimpleDraweeView headImage;
        ImageView receiveIcon;
        TextView title;
        TextView status;
        TextView subtitle;
        TextView time;
        TextView allTaker;
        MyRatingBar ratingBar;
        TextView score;
        TextView scoreTime;
        TextView scoreContent;
        LinearLayout picLayout;
        LinearLayout infoLayout;
        LinearLayout scoreLayout;
        LinearLayout takerLayout;
        LinearLayout scoreNumLayout;
        View firstDivider;
        View secondDivider;
    }
}
