/*
 * Lists a person's favorites as rows of item_list_person_fav, reusing recycled views through a
 * PersonFavoriteViewHolder stored in the view tag. Each bind sets the favorite icon from
 * isFavorite and hides the receive icon. The image, title, work types and created time come from
 * the item's ProductInfo only when the item type equals ApiConfig.stateNormal; other types get an
 * empty row whose icon has no click. Taps on the icon of a normal item go, with the position, to
 * the listener set by setListener. The backing list is shared with callers through setItems and
 * getItems, and addItems appends to it.
 */
package com.altaro.boss.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.altaro.boss.R;
import com.altaro.boss.image.FrescoHelper;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.model.FavoriteItem;
import com.altaro.boss.model.ProductInfo;

import java.util.ArrayList;

public class PersonFavoriteAdapter extends BaseAdapter {

    /**
     * Receives the tapped FavoriteItem and its row position; only items of type stateNormal can
     * trigger it.
     */
    public interface PersonFavoriteClickListener {
        void onItemClick(FavoriteItem item, int position);
    }

    private Context context;
    private LayoutInflater inflater;
    private Resources resources;
    private ArrayList<FavoriteItem> items;
    private PersonFavoriteClickListener listener;

    public PersonFavoriteAdapter(Context activity) {
        this.context = activity;
        resources = context.getResources();
        inflater = LayoutInflater.from(context);
        com.altaro.boss.utils.AppUtils.init(context);
        items = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        PersonFavoriteViewHolder holder;
        // A layout is inflated only when no recycled view is given; otherwise the cached holder is
        // reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_person_fav, parent, false);
            holder = new PersonFavoriteViewHolder();
            holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.sdv_head);
            holder.receiveIcon = (ImageView) convertView.findViewById(R.id.iv_receive);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
            holder.subtitleText = (TextView) convertView.findViewById(R.id.tv_subtitle);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            holder.favoriteIcon = (ImageView) convertView.findViewById(R.id.iv_control);
            holder.divider = convertView.findViewById(R.id.v_bottom_divider);
            convertView.setTag(holder);
        } else {
            holder = (PersonFavoriteViewHolder) convertView.getTag();
        }
        final FavoriteItem item = items.get(position);
        // Both icon states are set so a recycled view cannot show a stale favorite mark.
        if (item.isFavorite()) {
            holder.favoriteIcon.setImageResource(R.drawable.boss_icon_fav_yes);
        } else {
            holder.favoriteIcon.setImageResource(R.drawable.boss_icon_fav_no);
        }
        // Hidden on every bind, whatever the item type.
        holder.receiveIcon.setVisibility(View.GONE);
        // For types other than stateNormal, the image, texts, time and the icon's click
        // listener are cleared during this bind.
        if (item.getType() == ApiConfig.stateNormal) {
            // For this type the product supplies every shown field: first image, title, work type
            // names and created time.
            ProductInfo item1 = item.getProduct();
            FrescoHelper.setImage(holder.avatar, FrescoHelper.resolvePath(item1.getFirstImage()));
            holder.titleText.setText(item1.getTitle());
            holder.subtitleText.setText(item1.getWorkTypesName());
            holder.timeText.setText(com.altaro.boss.utils.AppUtils.formatTime(item1.getCreatedAt()));
            // Built per bind so the click carries this row's item and position, not those of a
            // recycled row.
            holder.favoriteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(item, position);
                    }
                }
            });
        } else {
            // Clearing the controller removes an image that a recycled view may still show from a
            // previous product.
            holder.avatar.setController(null);
            holder.titleText.setText(null);
            holder.subtitleText.setText(null);
            holder.timeText.setText(null);
            // Removing the listener keeps a recycled view from reporting taps for the item it
            // showed before.
            holder.favoriteIcon.setOnClickListener(null);
        }
        // The last row hides its divider; for example, with 3 items, positions 0 and 1 show one
        // and position 2 does not.
        if (position < items.size() - 1) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Stores the given list by reference; callers refresh the adapter themselves.
     */
    public void setItems(ArrayList<FavoriteItem> items) {
        this.items = items;
    }

    public void addItems(ArrayList<FavoriteItem> items) {
        this.items.addAll(items);
    }

    /**
     * Returns the live list, so edits through it change what getView shows.
     */
    public ArrayList<FavoriteItem> getItems() {
        return items;
    }

    public void setListener(PersonFavoriteClickListener listener) {
        this.listener = listener;
    }

    public static class PersonFavoriteViewHolder {
        SimpleDraweeView avatar;
        ImageView receiveIcon;
        TextView titleText;
        TextView subtitleText;
        TextView timeText;
        ImageView favoriteIcon;
        View divider;
    }
}
