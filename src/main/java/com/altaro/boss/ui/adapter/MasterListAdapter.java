/*
 * getView caches child views in a MasterHolder and rebinds them from the ProductInfo at each
 * position. The distance line, score, divider and both badges are set in both branches, so
 * recycled rows do not carry them over. items is shared by reference through setItems and
 * getItems, and addItems appends to it. None of these methods refresh the list, so
 * notifyDataSetChanged must follow.
 */
package com.altaro.boss.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.altaro.boss.R;
import com.altaro.boss.image.FrescoHelper;
import com.altaro.boss.model.ProductInfo;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.views.MyRatingBar;

import java.util.ArrayList;

/**
 * List adapter for ProductInfo rows. Each row has a contact button, a rating, a distance line, two
 * badges driven by isPerson and isEnterprise, and a deposit badge. Button taps go to
 * OnContractClickListener.
 */
public class MasterListAdapter extends BaseAdapter {
	private Context context;
	private Resources resources;
	private LayoutInflater inflater;
	private ArrayList<ProductInfo> items;
	
	/**
	 * Optional; contact taps are dropped while it is null.
	 */
	private OnContractClickListener listener;
	
	public MasterListAdapter(Context context) {
		this.context = context;
		resources = this.context.getResources();
		inflater = LayoutInflater.from(this.context);

		AppUtils.init(this.context);
		items = new ArrayList<ProductInfo>();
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
	public long getItemId(int i) {
		// The id is the position, so it changes when rows are inserted or reordered.
		return i;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MasterHolder mHolder;
		
		// Child views are looked up only once per inflated row; a recycled row reuses the holder
		// from its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_list_find_master, parent, false);
			mHolder = new MasterHolder();
			
			mHolder.avatarImage = (SimpleDraweeView) convertView.findViewById(R.id.sdv_head);
			mHolder.receiveIcon = (ImageView) convertView.findViewById(R.id.iv_receive);
			mHolder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
			mHolder.subtitleText = (TextView) convertView.findViewById(R.id.tv_subtitle);
			mHolder.thirdTitleText = (TextView) convertView.findViewById(R.id.tv_thirdtitle);
			mHolder.distanceText = (TextView) convertView.findViewById(R.id.tv_dis);
			mHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
			mHolder.scoreLayout = (LinearLayout) convertView.findViewById(R.id.ll_score);
			mHolder.ratingBar = (MyRatingBar) convertView.findViewById(R.id.rb_score);
			mHolder.scoreText = (TextView) convertView.findViewById(R.id.tv_score);
			mHolder.contractButton = (Button) convertView.findViewById(R.id.btn_contract);
			mHolder.overflowLayout = (RelativeLayout) convertView.findViewById(R.id.rl_overflow);
			mHolder.divider = (View) convertView.findViewById(R.id.v_divider);
			mHolder.authPersonLayout = (LinearLayout) convertView.findViewById(R.id.ll_auth_person);
			mHolder.authEnterpriseLayout = (LinearLayout) convertView.findViewById(R.id.ll_auth_enterprice);
			mHolder.depositLayout = (LinearLayout) convertView.findViewById(R.id.ll_deposit);
			mHolder.depositIcon = (ImageView) convertView.findViewById(R.id.iv_deposit);
			mHolder.depositText = (TextView) convertView.findViewById(R.id.tv_deposit);
			
			convertView.setTag(mHolder);
		} else {
			mHolder = (MasterHolder) convertView.getTag();
		}
		
		final ProductInfo item = items.get(position);
		
		// getFirstImage is resolved as the path for the avatar image.
		FrescoHelper.setImage(mHolder.avatarImage, FrescoHelper.resolvePath(item.getFirstImage()));

		
		mHolder.titleText.setText(item.getTitle());
		// Stays empty when getWorkTypesName is null, which clears any subtitle left by a recycled
		// row.
		String kind = "";
		// Work type names longer than 4 characters are cut to their first 3 characters, a trailing
		// "、" is dropped, and "..." is added. For example, "AB、CD" becomes "AB...". Names of 4 or
		// fewer characters are shown whole, and null gives an empty subtitle.
		if(item.getWorkTypesName() != null){
			if(item.getWorkTypesName().length()>4){
				String tmp = item.getWorkTypesName().substring(0, 3);
				if(tmp.endsWith("、")){
					tmp = tmp.substring(0, tmp.length()-1);
				}
				tmp+="...";
				kind=tmp;
			}else{
				kind=item.getWorkTypesName();
			}
		}
		mHolder.subtitleText.setText(kind);
		// Region names are shown as they are, with no truncation.
		mHolder.thirdTitleText.setText(item.getWorkXzqhMcs());
		// createdAt is formatted through AppUtils.formatTime.
		mHolder.timeText.setText(AppUtils.formatTime(item.getCreatedAt()));
		
		// 显示距离
		if(item.getLatitude()==null||item.getLatitude().equals("")||item.getLongitude()==null||item.getLongitude().equals("")||item.getDisKm()==null||item.getDisKm().equals("")){
			// The distance line shows only when latitude, longitude and disKm are all non-empty.
			// Only disKm is shown.
			mHolder.distanceText.setVisibility(View.GONE);
		}else{
			mHolder.distanceText.setVisibility(View.VISIBLE);
			// The tips_dis label comes before the raw disKm text, with no unit added here.
			mHolder.distanceText.setText(resources.getString(R.string.tips_dis) + item.getDisKm());
		}
		
		//评分
		if(item.getCode() == null || item.getCode().equals("")){
			mHolder.scoreLayout.setVisibility(View.GONE);
			mHolder.ratingBar.setRating(0);
			mHolder.scoreText.setText("0.0");
		}else{
			mHolder.scoreLayout.setVisibility(View.VISIBLE);
			mHolder.ratingBar.setRating(AppUtils.parseFloat(item.getCode()));
			mHolder.scoreText.setText(item.getCode());
		}
		
		//联系按钮
		mHolder.contractButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onContractClick(item, position);
				}
			}
		});	
		
		// The divider shows under every row but the last: with 3 items, rows 0 and 1 show it and
		// row 2 hides it. Because this depends on the list size, appending items needs a refresh
		// to draw the divider under the old last row.
		if (position < items.size() - 1) {
			mHolder.divider.setVisibility(View.VISIBLE);
		} else {
			mHolder.divider.setVisibility(View.GONE);
		}
		
		//个人认证标志
		if (item.isPerson() == true) {
			mHolder.authPersonLayout.setVisibility(View.VISIBLE);
		} else {
			mHolder.authPersonLayout.setVisibility(View.GONE);
		}
		
		// 企业认证标志
		if (item.isEnterprise() == true) {
			mHolder.authEnterpriseLayout.setVisibility(View.VISIBLE);
		} else {
			mHolder.authEnterpriseLayout.setVisibility(View.GONE);
		}
		
		//担保标志
		if (item.getAccount().getDepositStatus() == 0) {
			// Only deposit status 0, 1 and 2 are handled: 0 hides the badge, 1 shows it green and
			// 2 shows it orange, each with the formatted amount. getAccount must not be null.
			mHolder.depositLayout.setVisibility(View.GONE);
		} else if (item.getAccount().getDepositStatus() == 1) {
			mHolder.depositLayout.setVisibility(View.VISIBLE);
			mHolder.depositLayout.setBackgroundResource(R.drawable.boss_bg_deposit_green);
			mHolder.depositIcon.setImageResource(R.drawable.boss_icon_deposit_green);
			mHolder.depositText.setTextColor(context.getResources().getColor(R.color.boss_light_green_text2));
			// The amount goes through AppUtils.formatAmount, and the boss_yuan text is appended.
			mHolder.depositText.setText(AppUtils.formatAmount(item.getAccount().getDepositAmount()) + context.getString(R.string.boss_yuan));
		} else if (item.getAccount().getDepositStatus() == 2) {
			mHolder.depositLayout.setVisibility(View.VISIBLE);
			mHolder.depositLayout.setBackgroundResource(R.drawable.boss_bg_deposit_orange);
			mHolder.depositIcon.setImageResource(R.drawable.boss_icon_deposit_orange);
			mHolder.depositText.setTextColor(context.getResources().getColor(R.color.boss_orange_text2));
			mHolder.depositText.setText(AppUtils.formatAmount(item.getAccount().getDepositAmount()) + context.getString(R.string.boss_yuan));
		}
				
		return convertView;
	}
	
	public void setItems(ArrayList<ProductInfo> items) {
		// Stores the caller's list itself; refresh afterwards.
		this.items = items;
	}
	
	public void addItems(ArrayList<ProductInfo> items) {
		// Appends into the current list, which may be the caller's list given to setItems.
		this.items.addAll(items);
	}
	
	public ArrayList<ProductInfo> getItems() {
		// Returns the live list, not a copy.
		return items;
	}
	
	public static class MasterHolder {
		SimpleDraweeView avatarImage;
		ImageView receiveIcon;
		TextView titleText;
		TextView subtitleText;
		TextView thirdTitleText;
		TextView distanceText;
		TextView timeText;
		LinearLayout scoreLayout;
		MyRatingBar ratingBar;
		TextView scoreText;
		Button contractButton;
		RelativeLayout overflowLayout;
		View divider;
		LinearLayout authPersonLayout;
		LinearLayout authEnterpriseLayout;
		LinearLayout depositLayout;
		ImageView depositIcon;
		TextView depositText;
	}
	
	public interface OnContractClickListener {
		public void onContractClick(ProductInfo item, int position);
	}
	
	public void setOnContractClickListener(OnContractClickListener listener) {
		this.listener = listener;
	}
}
