/*
 * Binds WorkItem jobs to list rows that show a head image, title, address, time, a status label
 * with the actions allowed for that status, and a collapsible list of takers. getView first resets
 * every optional view, then picks a branch by status, then rebuilds the taker rows from scratch
 * under the row's takerLayout. Each item's takerExpanded and showAllTakers fields, and each
 * taker's checked field, hold the expand, show-all and tick state. That state therefore survives
 * row recycling and the redraws the click handlers trigger with notifyDataSetChanged. Most taps
 * forward the item and its row index to an optional WaitingHandleListener; the taker profile link
 * instead starts MasterDetailActivity itself.
 */
package com.altaro.boss.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.altaro.boss.R;
import com.altaro.boss.image.FrescoHelper;
import com.altaro.boss.model.MobileInfo;
import com.altaro.boss.model.WorkItem;
import com.altaro.boss.ui.activity.MasterDetailActivity;
import com.altaro.boss.utils.AppUtils;

import java.util.ArrayList;

/**
 * 待处理适配器
 */
public class WaitingHandleAdapter extends BaseAdapter {

    /**
     * Receives each row action with the WorkItem and its row index; onTakerDelete also gets the
     * taker and its index in the item's taker list.
     */
    public interface WaitingHandleListener {
        void onItemClick(WorkItem work, int position);

        void onCommitClick(WorkItem work, int position);

        void onAppearClick(WorkItem work, int position);

        void onHideClick(WorkItem work, int position);

        void onRefreshClick(WorkItem workItem, int position);

        void onEditClick(WorkItem workItem, int position);

        void onRecommendClick(WorkItem work, int position);

        void onDeleteClick(WorkItem workItem, int position);

        void onUndoClick(WorkItem workItem, int position);

        void onRecruitFullClick(WorkItem workItem, int position);

        void onTakerDelete(WorkItem workItem, int position, MobileInfo MobileInfo, int takerPos);
    }
    private Context context;
    private Resources resources;
    private LayoutInflater inflater;
    private WaitingHandleListener listener;
    /**
     * Backing list; setItems stores the caller's list itself rather than a copy.
     */
    private ArrayList<WorkItem> items;

    public WaitingHandleAdapter(Context context) {
        this.context = context;
        resources = context.getResources();
        inflater = LayoutInflater.from(context);
        AppUtils.init(this.context);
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
        // The row index serves as the id, so ids shift when items are inserted or removed ahead of
        // a row.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        WaitingHandleHolder holder = null;
        // Only a new row is inflated and has its child views looked up; a recycled row reuses the
        // holder kept in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_my_work_for_waiting_handle, parent, false);
            holder = new WaitingHandleHolder();
            holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.rl_content);
            holder.headImage = (SimpleDraweeView) convertView.findViewById(R.id.sdv_head);
            holder.receiveIcon = (ImageView) convertView.findViewById(R.id.iv_receive);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.statusView = (TextView) convertView.findViewById(R.id.tv_status);
            holder.subtitleView = (TextView) convertView.findViewById(R.id.tv_subtitle);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.commitView = (TextView) convertView.findViewById(R.id.tv_commit);
            holder.appearView = (TextView) convertView.findViewById(R.id.tv_appear);
            holder.hideView = (TextView) convertView.findViewById(R.id.tv_hide);
            holder.refreshView = (TextView) convertView.findViewById(R.id.tv_refresh);
            holder.editView = (TextView) convertView.findViewById(R.id.tv_edit);
            holder.recommendView = (TextView) convertView.findViewById(R.id.tv_recommend);
            holder.deleteView = (TextView) convertView.findViewById(R.id.tv_delete);
            holder.undoView = (TextView) convertView.findViewById(R.id.tv_undo);
            holder.reservedLayout = (LinearLayout) convertView.findViewById(R.id.ll_has_reserved);
            holder.reservedIcon = (ImageView) convertView.findViewById(R.id.iv_has_reserved);
            holder.reservedView = (TextView) convertView.findViewById(R.id.tv_has_reserved);
            holder.backReasonLayout = (LinearLayout) convertView.findViewById(R.id.ll_back_reason);
            holder.backReasonView = (TextView) convertView.findViewById(R.id.tv_back_reason);
            holder.takerLayout = (LinearLayout) convertView.findViewById(R.id.ll_taker);
            holder.takerListLayout = (LinearLayout) convertView.findViewById(R.id.ll_taker_list);
            holder.takerNumView = (TextView) convertView.findViewById(R.id.tv_taker_num);
            holder.recruitFullButton = (Button) convertView.findViewById(R.id.btn_recruit_full);
            holder.showAllLayout = (LinearLayout) convertView.findViewById(R.id.ll_show_all);
            convertView.setTag(holder);
        }
        else {
            holder = (WaitingHandleHolder) convertView.getTag();
        }
        final WorkItem item = items.get(position);
        FrescoHelper.setImage(holder.headImage, FrescoHelper.resolvePath(item.getHeadPath()));
        // Status 9 shows receiveIcon and every other status hides it, so a recycled row never
        // keeps the icon from its last item.
        if (item.getStatus() == 9) {
            holder.receiveIcon.setVisibility(View.VISIBLE);
        }
        else {
            holder.receiveIcon.setVisibility(View.GONE);
        }
        holder.titleView.setText(item.getTitle());
        // The address follows the tips_address2 prefix; a null address leaves the prefix alone.
        holder.subtitleView.setText(context.getString(R.string.tips_address2) + (item.getAddress() != null ? item.getAddress() : ""));
        holder.timeView.setText(AppUtils.formatTime(item.getTime()));
        // Every optional view is hidden first, so each status branch only has to turn on its own
        // views; without this, a recycled row would keep buttons from the item it showed before.
        holder.statusView.setVisibility(View.GONE);
        holder.commitView.setVisibility(View.GONE);
        holder.appearView.setVisibility(View.GONE);
        holder.hideView.setVisibility(View.GONE);
        holder.refreshView.setVisibility(View.GONE);
        holder.editView.setVisibility(View.GONE);
        holder.recommendView.setVisibility(View.GONE);
        holder.deleteView.setVisibility(View.GONE);
        holder.undoView.setVisibility(View.GONE);
        holder.reservedLayout.setVisibility(View.GONE);
        holder.backReasonLayout.setVisibility(View.GONE);
        // Status 0 gets a red label, the edit, delete and recommend actions, and the back-reason
        // line, built from the boss_back_reason_tips prefix and the item's reason.
        if (item.getStatus() == 0) { //审核未通过
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setText(R.string.boss_status_rejected);
            holder.statusView.setTextColor(resources.getColor(R.color.boss_light_red_text));
            holder.editView.setVisibility(View.VISIBLE);
            holder.deleteView.setVisibility(View.VISIBLE);
            holder.recommendView.setVisibility(View.VISIBLE);
            holder.backReasonLayout.setVisibility(View.VISIBLE);
            holder.backReasonView.setText(context.getString(R.string.boss_back_reason_tips) + item.getBackReason());
        }
        else if (item.getStatus() == 1) { //草稿箱
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setText(R.string.boss_status_draft);
            holder.statusView.setTextColor(resources.getColor(R.color.boss_gray_button_text));
            holder.commitView.setVisibility(View.VISIBLE);
            holder.editView.setVisibility(View.VISIBLE);
            holder.deleteView.setVisibility(View.VISIBLE);
            holder.recommendView.setVisibility(View.VISIBLE);
        }
        else if (item.getStatus() == 2) { //审核通过
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setText(R.string.boss_status_passed);
            holder.statusView.setTextColor(resources.getColor(R.color.boss_green_button_text));
            holder.reservedLayout.setVisibility(View.VISIBLE);
            holder.refreshView.setVisibility(View.VISIBLE);
            holder.editView.setVisibility(View.VISIBLE);
            holder.recommendView.setVisibility(View.VISIBLE);
        }
        else if (item.getStatus() == 3) { //审核中
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setText(R.string.boss_status_verify);
            holder.statusView.setTextColor(resources.getColor(R.color.boss_orange_text));
            holder.editView.setVisibility(View.VISIBLE);
            holder.undoView.setVisibility(View.VISIBLE);
            holder.recommendView.setVisibility(View.VISIBLE);
        }
        else if (item.getStatus() == 9) {

        }
        // Listeners are set on every bind, not only for new rows, so a recycled row's buttons act
        // on the item and position it now shows.
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item, position);
                }
            }
        });
        holder.commitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCommitClick(item, position);
                }
            }
        });
        holder.appearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAppearClick(item, position);
                }
            }
        });
        holder.hideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onHideClick(item, position);
                }
            }
        });
        holder.refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRefreshClick(item, position);
                }
            }
        });
        holder.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEditClick(item, position);
                }
            }
        });
        holder.recommendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRecommendClick(item, position);
                }
            }
        });
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteClick(item, position);
                }
            }
        });
        holder.undoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUndoClick(item, position);
                }
            }
        });
        // Read once per bind; the reserved-bar handler below tests this same reference, so a null
        // list makes that bar do nothing.
        final ArrayList<MobileInfo> list = item.getTakers();
        // Both labels replace every % in their string with the taker count; for example, 3 takers
        // give "3" and a null list gives "0".
        holder.reservedView.setText(resources.getString(R.string.boss_has_reserved).replace("%", list != null ? "" + list.size() : "0"));
        holder.takerNumView.setText(resources.getString(R.string.boss_reserved_num).replace("%", list != null ? "" + list.size() : "0"));
        //预约人员默认隐藏，再根据展开状态调整
        holder.takerLayout.setVisibility(View.GONE);
        // Drops taker rows left from this view's last bind; without it, a recycled row would pile
        // a second set of rows under the first.
        holder.takerListLayout.removeAllViews();
        holder.takerLayout.setClickable(false);
        holder.takerLayout.setLongClickable(false);
        if (list != null) { //已预约
            // The expanded state is read from the item, so it survives scrolling; the arrow points
            // up when the panel is open and down when it is closed.
            if (item.isTakerExpanded()) { //预约人员已经展开
                holder.reservedIcon.setImageResource(R.drawable.boss_icon_arrow_red_up);
                holder.takerLayout.setVisibility(View.VISIBLE);
            }
            else { //预约人员已经缩起
                holder.reservedIcon.setImageResource(R.drawable.boss_icon_arrow_red_down);
                holder.takerLayout.setVisibility(View.GONE);
            }
            // For example, with 8 takers and show-all off, indices 0 to 4 build five rows, indices
            // 5 to 7 are skipped, and the show-all link below becomes visible.
            for (int i = 0; i < list.size(); i++) {
                if (i < 5 || item.isShowAllTakers()) { //最多只展示五个，多余的要点击“显示全部”进行展示
                    final MobileInfo info = list.get(i);
                    // Index in the full taker list; because rows are built in list order from 0,
                    // it also matches the row's place in the panel.
                    final int takerPos = i;
                    LinearLayout takerItem = (LinearLayout) inflater.inflate(R.layout.include_my_work_for_wating_handle_taker_item, null);
                    final CheckBox checkBox = (CheckBox) takerItem.findViewById(R.id.cb_choose);
                    checkBox.setChecked(info.isChecked()); //恢复之前是否被选中的状态
                    TextView nameView = (TextView) takerItem.findViewById(R.id.tv_name);
                    // Shows the taker's name, falling back to the nickname when the name is null
                    // or empty.
                    nameView.setText(info.getName() != null && !info.getName().equals("") ? info.getName() : info.getNickname());
                    TextView workTypeView = (TextView) takerItem.findViewById(R.id.tv_worktype);
                    workTypeView.setText(info.getWorkType());
                    TextView dateView = (TextView) takerItem.findViewById(R.id.tv_date);
                    dateView.setText(info.getDate());
                    LinearLayout itemLayout = (LinearLayout) takerItem.findViewById(R.id.ll_item_layout);
                    itemLayout.setOnClickListener(new View.OnClickListener() { //点击布局要改变item的选中状态
                        @Override
                        public void onClick(View v) {
                            // Flips the taker's stored flag first and then mirrors it onto the
                            // box, so the tick lives in MobileInfo and is restored by the next
                            // bind.
                            info.setChecked(!info.isChecked());
                            checkBox.setChecked(info.isChecked());
                        }
                    });
                    LinearLayout profileLayout = (LinearLayout) takerItem.findViewById(R.id.ll_taker_profile);
                    profileLayout.setOnClickListener(new View.OnClickListener() { //查看对方的个人详情
                        @Override
                        public void onClick(View v) {
                            // Opens the taker's detail screen with the person id under the
                            // "personid" extra, without going through the listener.
                            Intent intent = new Intent(context, MasterDetailActivity.class);
                            intent.putExtra("personid", info.getPersonId());
                            context.startActivity(intent);
                        }
                    });
                    Button deleteButton = (Button) takerItem.findViewById(R.id.btn_delete);
                    deleteButton.setOnClickListener(new View.OnClickListener() { //删除一个预约人员
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onTakerDelete(item, position, info, takerPos);
                            }
                        }
                    });
                    holder.takerListLayout.addView(takerItem);
                }
            }
            // For example, 5 takers never show the link, while 6 takers show it until
            // showAllTakers is set.
            if (list.size() <= 5 || item.isShowAllTakers()) {
                holder.showAllLayout.setVisibility(View.GONE);
            }
            else {
                holder.showAllLayout.setVisibility(View.VISIBLE);
            }
        }
        else { //未预约
            // With no taker list, the arrow points down and the panel stays hidden.
            holder.reservedIcon.setImageResource(R.drawable.boss_icon_arrow_red_down);
            holder.takerLayout.setVisibility(View.GONE);
        }
        holder.showAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets show-all on the item and redraws, so the next bind builds every taker row
                // and hides this link.
                item.setShowAllTakers(true);
                notifyDataSetChanged();
            }
        });
        // A final copy is needed because holder is reassigned above and so cannot be captured by
        // the click handler below.
        final WaitingHandleHolder holderFinal = holder;
        holder.reservedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (list != null) {
                    // Toggles on the panel's current visibility and sets the views at once, then
                    // redraws so the next bind rebuilds them from the item's flags. Collapsing
                    // also clears showAllTakers, so reopening the panel shows at most five takers
                    // again.
                    if (holderFinal.takerLayout.getVisibility() == View.VISIBLE) {//收起
                        item.setTakerExpanded(false);
                        item.setShowAllTakers(false);
                        holderFinal.reservedIcon.setImageResource(R.drawable.boss_icon_arrow_red_down);
                        holderFinal.takerLayout.setVisibility(View.GONE);
                        notifyDataSetChanged();
                    }
                    else { //展开
                        item.setTakerExpanded(true);
                        holderFinal.reservedIcon.setImageResource(R.drawable.boss_icon_arrow_red_up);
                        holderFinal.takerLayout.setVisibility(View.VISIBLE);
                        notifyDataSetChanged();
                    }
                }
            }
        });
        holder.recruitFullButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRecruitFullClick(item, position);
                }
            }
        });
        return convertView;
    }

    /**
     * Neither this nor addItems calls notifyDataSetChanged; the caller must do so for the list to
     * redraw.
     */
    public void setItems(ArrayList<WorkItem> items) {
        this.items = items;
    }

    public void addItems(ArrayList<WorkItem> items) {
        // Appends to the current list, which after setItems is the caller's own list, so the
        // caller's list grows too.
        this.items.addAll(items);
    }

    public ArrayList<WorkItem> getItems() {
        return items;
    }

    public void setListener(WaitingHandleListener listener) {
        this.listener = listener;
    }

    /**
     * Caches one row's child views so that getView avoids repeated findViewById lookups on
     * recycled rows.
     */
    public static class WaitingHandleHolder {
        RelativeLayout contentLayout;
        SimpleDraweeView headImage;
        ImageView receiveIcon;
        TextView titleView;
        TextView subtitleView;
        TextView statusView;
        TextView timeView;
        TextView commitView;
        TextView appearView;
        TextView hideView;
        TextView refreshView;
        TextView editView;
        TextView recommendView;
        TextView deleteView;
        TextView undoView;
        LinearLayout reservedLayout;
        ImageView reservedIcon;
        TextView reservedView;
        LinearLayout backReasonLayout;
        TextView backReasonView;
        LinearLayout takerLayout;
        LinearLayout takerListLayout;
        TextView takerNumView;
        Button recruitFullButton;
        LinearLayout showAllLayout;
    }
}
