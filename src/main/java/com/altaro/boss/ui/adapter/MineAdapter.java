/*
 * Binds a list of ProductInfo rows into recycled list views. Each row shows an image, a title, a
 * shortened work type subtitle, a creation date, and then a status label with the action buttons
 * that status allows. getView inflates a row once and caches its child views in a MineViewHolder
 * kept as the view's tag. On every bind it first resets all optional views, then applies the
 * item's status. Button clicks go, with the bound item and its position, to the one
 * OnMineActionListener set by setListener; with no listener set, clicks do nothing. setItems and
 * addItems change the data without redrawing, so the list view has to be notified afterwards.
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
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.altaro.boss.R;
import com.altaro.boss.image.FrescoHelper;
import com.altaro.boss.model.ProductInfo;
import com.altaro.boss.utils.AppUtils;

import java.util.ArrayList;

/**
 * Adapter for the user's items. getStatus picks the status label, its colour, and which action
 * buttons a row shows.
 */
public class MineAdapter extends BaseAdapter {

	/**
	 * Kept for the getString call that builds the back reason text; colours come from resources
	 * instead.
	 */
	private Context context;
	private Resources resources;
	private LayoutInflater inflater;

	/**
	 * Rows read by position in getView. Starts as an empty list, and after setItems it is the
	 * caller's own list object.
	 */
	private ArrayList<ProductInfo> items;
	/**
	 * Null until setListener is called, which is why every click handler checks it before calling.
	 */
	private OnMineActionListener listener;

	public MineAdapter(Context context) {
		this.context = context;
		resources = context.getResources();
		inflater = LayoutInflater.from(context);
		AppUtils.initScreenSize(context);
		items = new ArrayList<>();
	}

	@Override
	public int getCount() {
		// The list must not be null here, because its size is read directly.
		return items.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns null for every position; row data is reached through the list, and callers get
		// it through getItems.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		// The position serves as the id, so an id follows the row slot rather than the item in it.
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Views are inflated and looked up only when no recycled view is given. Later binds reuse
		// the holder stored in the tag instead of calling findViewById again.
		final MineViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_list_mine, parent,
					false);
			viewHolder = new MineViewHolder();
			viewHolder.head = (SimpleDraweeView) convertView
					.findViewById(R.id.sdv_head);
			viewHolder.receiveIcon = (ImageView) convertView
					.findViewById(R.id.iv_receive);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.tv_title);
			viewHolder.status = (TextView) convertView
					.findViewById(R.id.tv_status);
			viewHolder.subtitle = (TextView) convertView
					.findViewById(R.id.tv_subtitle);
			viewHolder.time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.historyMessage = (TextView) convertView
					.findViewById(R.id.tv_history_message);
			viewHolder.recruitFull = (TextView) convertView
					.findViewById(R.id.tv_recruit_full);
			viewHolder.commit = (TextView) convertView
					.findViewById(R.id.tv_commit);
			viewHolder.appear = (TextView) convertView
					.findViewById(R.id.tv_appear);
			viewHolder.hide = (TextView) convertView.findViewById(R.id.tv_hide);
			viewHolder.refresh = (TextView) convertView
					.findViewById(R.id.tv_refresh);
			viewHolder.edit = (TextView) convertView.findViewById(R.id.tv_edit);
			viewHolder.recommend = (TextView) convertView
					.findViewById(R.id.tv_recommend);
			viewHolder.delete = (TextView) convertView
					.findViewById(R.id.tv_delete);
			viewHolder.undo = (TextView) convertView.findViewById(R.id.tv_undo);
			viewHolder.undo = (TextView) convertView.findViewById(R.id.tv_undo);
			viewHolder.backReasonLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_back_reason);
			viewHolder.backReason = (TextView) convertView
					.findViewById(R.id.tv_back_reason);
			viewHolder.firstDivider = (View) convertView
					.findViewById(R.id.v_first_divider);
			viewHolder.secondDivider = (View) convertView
					.findViewById(R.id.v_second_divider);
			convertView.setTag(viewHolder);
		} else {
			// A recycled view always carries the holder that was attached when it was inflated.
			viewHolder = (MineViewHolder) convertView.getTag();
		}
		final ProductInfo item = items.get(position);
		// The row image comes from the item's first image path, resolved through FrescoHelper.
		FrescoHelper.setImage(viewHolder.head,
				FrescoHelper.resolvePath(item.getFirstImage()));

		// Every row but the last gets the first divider. Status 0 overrides this further down, so
		// this step must come first.
		if (position < items.size() - 1) {
			viewHolder.firstDivider.setVisibility(View.VISIBLE);
		} else {
			viewHolder.firstDivider.setVisibility(View.GONE);
		}

		viewHolder.title.setText(item.getTitle());
		// long text is cut to three characters, without a trailing separator
		String kind = "";
		// Null work type names give an empty subtitle. Length 4 or less is kept whole, e.g. "ABCD".
		// "AB、CD" is cut to "AB、", then to "AB", then shown as "AB...".
		if (item.getWorkTypesName() != null) {
			if (item.getWorkTypesName().length() > 4) {
				kind = item.getWorkTypesName().substring(0, 3);
				if (kind.endsWith("、")) {
					kind = kind.substring(0,
							kind.length() - 1);
				}
				kind = kind + "...";
			} else {
				kind = item.getWorkTypesName();
			}
		}
		viewHolder.subtitle.setText(kind);
		// Only the creation date is shown, formatted by AppUtils.formatDate.
		viewHolder.time.setText(AppUtils.formatDate(item.getCreatedAt()));

		// Every optional view is hidden before the status branch runs, so a recycled row never
		// keeps another item's buttons. A status outside 0, 1, 2, 3 and 9 shows no status and no
		// actions.
		viewHolder.status.setVisibility(View.GONE);
		viewHolder.historyMessage.setVisibility(View.GONE);
		viewHolder.recruitFull.setVisibility(View.GONE);
		viewHolder.commit.setVisibility(View.GONE);
		viewHolder.appear.setVisibility(View.GONE);
		viewHolder.hide.setVisibility(View.GONE);
		viewHolder.refresh.setVisibility(View.GONE);
		viewHolder.edit.setVisibility(View.GONE);
		viewHolder.recommend.setVisibility(View.GONE);
		viewHolder.delete.setVisibility(View.GONE);
		viewHolder.undo.setVisibility(View.GONE);
		viewHolder.backReasonLayout.setVisibility(View.GONE);
		viewHolder.secondDivider.setVisibility(View.GONE);

		// Status to actions: 1 draft shows commit, edit, delete and recommend. 2 passed shows
		// hide, refresh, edit and recommend. 3 verify shows edit, undo and recommend. 9 hide shows
		// appear, edit and recommend. 0 rejected shows edit, delete, recommend and the back
		// reason. Edit and recommend appear for every known status.
		if (item.getStatus() == 1) {
			// Label colours by status: draft and hidden use the gray button text colour, passed
			// uses green, verify uses orange and rejected uses light red.
			viewHolder.status.setVisibility(View.VISIBLE);
			viewHolder.status.setText(R.string.boss_status_draft);
			viewHolder.status.setTextColor(resources
					.getColor(R.color.boss_gray_button_text));
			viewHolder.commit.setVisibility(View.VISIBLE);
			viewHolder.edit.setVisibility(View.VISIBLE);
			viewHolder.delete.setVisibility(View.VISIBLE);
			viewHolder.recommend.setVisibility(View.VISIBLE);
		} else if (item.getStatus() == 2) {
			viewHolder.status.setVisibility(View.VISIBLE);
			viewHolder.status.setText(R.string.boss_status_passed);
			viewHolder.status.setTextColor(resources
					.getColor(R.color.boss_green_button_text));
			viewHolder.hide.setVisibility(View.VISIBLE);
			viewHolder.refresh.setVisibility(View.VISIBLE);
			viewHolder.edit.setVisibility(View.VISIBLE);
			viewHolder.recommend.setVisibility(View.VISIBLE);
		} else if (item.getStatus() == 3) {
			viewHolder.status.setVisibility(View.VISIBLE);
			viewHolder.status.setText(R.string.boss_status_verify);
			viewHolder.status.setTextColor(resources
					.getColor(R.color.boss_orange_text));
			viewHolder.edit.setVisibility(View.VISIBLE);
			viewHolder.undo.setVisibility(View.VISIBLE);
			viewHolder.recommend.setVisibility(View.VISIBLE);
		} else if (item.getStatus() == 9) {
			viewHolder.status.setVisibility(View.VISIBLE);
			viewHolder.status.setText(R.string.boss_status_hide);
			viewHolder.status.setTextColor(resources
					.getColor(R.color.boss_gray_button_text));
			viewHolder.appear.setVisibility(View.VISIBLE);
			viewHolder.edit.setVisibility(View.VISIBLE);
			viewHolder.recommend.setVisibility(View.VISIBLE);
		} else if (item.getStatus() == 0) {
			viewHolder.status.setVisibility(View.VISIBLE);
			viewHolder.status.setText(R.string.boss_status_rejected);
			viewHolder.status.setTextColor(resources
					.getColor(R.color.boss_light_red_text));
			viewHolder.edit.setVisibility(View.VISIBLE);
			viewHolder.delete.setVisibility(View.VISIBLE);
			viewHolder.recommend.setVisibility(View.VISIBLE);
			viewHolder.backReasonLayout.setVisibility(View.VISIBLE);
			// The back reason is appended to the tip text; a null reason prints as "null".
			viewHolder.backReason.setText(context
					.getString(R.string.boss_back_reason_tips)
					+ item.getBackReason());
			// Rejected rows turn off the first divider even when they are not the last row,
			// overriding the earlier step, and show the second divider instead.
			viewHolder.firstDivider.setVisibility(View.GONE);
			viewHolder.secondDivider.setVisibility(View.VISIBLE);
		}

		// Listeners are bound to every button, even hidden ones. GONE views take no clicks, so
		// only the buttons shown for the status can fire.
		viewHolder.recruitFull.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					// Each handler captures the item and position of this bind. A reused view gets
					// new handlers on its next bind, so it never reports a stale row.
					listener.onRecruitFull(item, position);
				}
			}
		});

		viewHolder.commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCommit(item, position);
				}
			}
		});

		viewHolder.appear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onAppear(item, position);
				}
			}
		});

		viewHolder.hide.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onHide(item, position);
				}
			}
		});

		viewHolder.edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onEdit(item, position);
				}
			}
		});

		viewHolder.recommend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onRecommend(item, position);
				}
			}
		});

		viewHolder.refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onRefresh(item, position);
				}
			}
		});

		viewHolder.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onDelete(item, position);
				}
			}
		});

		viewHolder.undo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onUndo(item, position);
				}
			}
		});

		// The same view is returned whether it was freshly inflated or recycled.
		return convertView;
	}

	/**
	 * Stores the caller's list itself, not a copy. A null list would make getCount and getView
	 * fail.
	 */
	public void setItems(ArrayList<ProductInfo> items) {
		this.items = items;
	}

	/**
	 * Appends to the current list, which may be the caller's list from setItems, so that list
	 * grows as well. A null argument makes addAll throw NullPointerException.
	 */
	public void addItems(ArrayList<ProductInfo> items) {
		this.items.addAll(items);
	}

	/**
	 * Returns the live list, so changes to it show up after the next redraw.
	 */
	public ArrayList<ProductInfo> getItems() {
		return items;
	}

	/**
	 * Replaces any earlier listener; passing null turns all row clicks into no-ops.
	 */
	public void setListener(OnMineActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Filled once when a row is inflated and reused on every later bind of that view.
	 */
	public static class MineViewHolder {
		SimpleDraweeView head;
		ImageView receiveIcon;
		TextView title;
		TextView status;
		TextView subtitle;
		TextView time;
		TextView historyMessage;
		TextView recruitFull;
		TextView commit;
		TextView appear;
		TextView hide;
		TextView refresh;
		TextView edit;
		TextView recommend;
		TextView delete;
		TextView undo;
		LinearLayout backReasonLayout;
		TextView backReason;
		View firstDivider;
		View secondDivider;
	}

	/**
	 * Every callback receives the item and the position captured when the row was last bound.
	 */
	public interface OnMineActionListener {

		public void onRecruitFull(ProductInfo item, int position);

		public void onCommit(ProductInfo item, int position);

		public void onAppear(ProductInfo item, int position);

		public void onHide(ProductInfo item, int position);

		public void onRefresh(ProductInfo item, int position);

		public void onEdit(ProductInfo item, int position);

		public void onRecommend(ProductInfo item, int position);

		public void onDelete(ProductInfo item, int position);

		public void onUndo(ProductInfo item, int position);
	}
}
