/*
 * Confirmation screen after a deposit top-up. On creation it fetches the account with
 * getAccountInfo and styles the deposit panel by deposit status. Status 1 gets the green
 * background, icon and text colour, and status 2 gets the orange set; both show the amount
 * formatted as money followed by the currency unit string. Any other status leaves the panel as
 * the layout defines it. A failure only dismisses the loading indicator, so the screen stays open
 * either way, and the back icon and the bottom bar both just close it.
 */
package com.altaro.boss.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altaro.boss.R;
import com.altaro.boss.api.BossApi;
import com.altaro.boss.api.callback.AccountInfoCallback;
import com.altaro.boss.model.AccountInfo;
import com.altaro.boss.model.AuthInfo;
import com.altaro.boss.utils.AppUtils;

public class DepositAddCompleteActivity extends BaseActivity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_deposit_add_complete);
		initViews();
	}

	private void initViews() {
		findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
		findViewById(R.id.rl_bottom).setOnClickListener(this);
		loadDepositStatus();
	}

	@Override
	public void onRefresh() {

	}

	@Override
	protected void handleMessage(Message msg) {

	}

	@Override
	protected String getPageName() {
		return "DepositAddCompleteActivity";
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_top_left_icon) {
			finish();
		} else if (v.getId() == R.id.rl_bottom) {
			finish();
		}
	}

	public void loadDepositStatus() {
		showLoading();
		BossApi.getInstance().getAccountInfo(this, new AccountInfoCallback() {
			@Override
			public void onSuccess(AuthInfo authInfo, AuthInfo authInfo1, AccountInfo accountInfo,boolean haveBankAccount, String action) {
				hideLoading(0);
				ImageView depositImage = (ImageView) findViewById(R.id.iv_deposit);
				TextView depositNum = (TextView) findViewById(R.id.tv_deposit);

				// Both branches make ll_deopsit visible and set the same amount text; they differ
				// only in background, icon and text colour resources.
				if (accountInfo.getDepositStatus() == 1) {
					findViewById(R.id.ll_deopsit).setVisibility(View.VISIBLE);
					findViewById(R.id.ll_deopsit).setBackgroundResource(R.drawable.boss_bg_deposit_green);
					depositImage.setImageResource(R.drawable.boss_icon_deposit_green);
					depositNum.setTextColor(getResources().getColor(R.color.boss_light_green_text2));
					depositNum.setText(AppUtils.formatMoney(accountInfo
							.getDepositAmount()) + getString(R.string.boss_yuan));
				} else if (accountInfo.getDepositStatus() == 2) {
					findViewById(R.id.ll_deopsit).setVisibility(View.VISIBLE);
					findViewById(R.id.ll_deopsit).setBackgroundResource(R.drawable.boss_bg_deposit_orange);
					depositImage.setImageResource(R.drawable.boss_icon_deposit_orange);
					depositNum.setTextColor(getResources().getColor(R.color.boss_orange_text2));
					depositNum.setText(AppUtils.formatMoney(accountInfo
							.getDepositAmount()) + getString(R.string.boss_yuan));
				}
			}

			@Override
			public void onFailure(String msg) {
				hideLoading(0);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideLoading(0);
			}
		});
	}
}
