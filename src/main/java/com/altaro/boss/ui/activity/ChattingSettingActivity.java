/*
 * Shows the settings screen for a chat with one other user, whose id arrives as the "otherid"
 * intent extra. With no id it toasts a failure and closes. Otherwise it binds the row listeners
 * and loadProfile fetches the user's details, after which bindProfileView fills in the avatar,
 * name, verification badges, deposit badge and refuse-message switch. The switch, clear-record row
 * and report row each act on otherId. A failed profile fetch closes the screen, while failures of
 * the other requests only show a toast.
 */
package com.altaro.boss.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.altaro.boss.R;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.api.BossApi3;
import com.altaro.boss.api.SignedUrlBuilder;
import com.altaro.boss.api.callback.ClearRecordCallback;
import com.altaro.boss.api.callback.CostCenterCallback;
import com.altaro.boss.api.callback.TerminalCallback;
import com.altaro.boss.image.FrescoHelper;
import com.altaro.boss.model.UserInfo;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.Switch;

public class ChattingSettingActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Id of the other chat participant; -1 marks a missing extra and stops all setup.
	 */
	int otherId;
	UserInfo userInfo;
	/**
	 * Refuse-message state from the profile response; the switch is drawn with its negation.
	 */
	boolean refuseMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_chatting_setting);
		readIntentData();
	}

	private void readIntentData() {
		Bundle bundle = getIntent().getExtras();
		// getInt falls back to -1 when the key is absent, so a missing bundle and a missing key
		// take the same failure path.
		otherId = bundle != null ? bundle.getInt("otherid", -1) : -1;
		if (otherId != -1) {
			bindClickListeners();
		} else {
			ToastUtils.showResId(R.string.toast_loading_failed);
			finish();
		}
	}

	private void bindClickListeners() {
		findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
		findViewById(R.id.ll_profile).setOnClickListener(this);
		findViewById(R.id.ll_clear_message_record).setOnClickListener(this);
		findViewById(R.id.ll_report).setOnClickListener(this);
		// The profile request is started only on the valid-id path, so every later request uses a
		// real otherId.
		loadProfile();
	}

	@Override
	public void onRefresh() {

	}

	@Override
	protected void handleMessage(Message msg) {

	}

	@Override
	protected String getPageName() {
		return "ChattingSettingActivity";
	}

	/**
	 * Must run only after loadProfile has stored userInfo, which is read here without a null
	 * check.
	 */
	private void bindProfileView() {
		SimpleDraweeView headImage = (SimpleDraweeView) findViewById(R.id.sdv_head);
		FrescoHelper.setImage(headImage, FrescoHelper.resolvePath(userInfo.getAvatar()));
		TextView userName = (TextView) findViewById(R.id.tv_name);
		userName.setText(userInfo.getName());
		Switch refuse_message_switch = (Switch) findViewById(R.id.switch_refuse_message);
		// The flag is the inverse of refuseMessage: a user who refuses messages sees the switch
		// off.
		refuse_message_switch.setFlag(!refuseMessage);
		refuse_message_switch.setOnChangeListener(new Switch.OnSwitchChangeListener() {

			@Override
			public void onChanged(boolean isChecked) {
				// The new isChecked value is not passed on; the request carries only otherId, and
				// a successful result is ignored.
				setRefuseMessage();
			}
		});

		if (userInfo.isPersonAuth()){
			findViewById(R.id.ll_auth_person).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.ll_auth_person).setVisibility(View.GONE);
		}

		if (userInfo.isEnterpriseAuth()){
			findViewById(R.id.ll_auth_enterprice).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.ll_auth_enterprice).setVisibility(View.GONE);
		}

		// State 0 hides the deposit badge, 1 shows it green and 2 shows it orange; any other state
		// leaves the badge as the layout defines it. In both shown states the text is the
		// formatted amount followed by the currency-unit string.
		if(userInfo.getDeposit().getState()==0){
			findViewById(R.id.ll_deposit).setVisibility(View.GONE);
		}else if(userInfo.getDeposit().getState()==1){
			findViewById(R.id.ll_deposit).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_deposit).setBackgroundResource(R.drawable.boss_bg_deposit_green);
			((ImageView) findViewById(R.id.iv_deposit)).setImageResource(R.drawable.boss_icon_deposit_green);
			TextView tvDeposit=(TextView)findViewById(R.id.tv_deposit);
			tvDeposit.setTextColor(getResources().getColor(R.color.boss_light_green_text2));
			tvDeposit.setText(AppUtils.formatAmount(userInfo.getDeposit().getAmount()) + getString(R.string.boss_yuan));
		}else if(userInfo.getDeposit().getState()==2){
			findViewById(R.id.ll_deposit).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_deposit).setBackgroundResource(R.drawable.boss_bg_deposit_orange);
			((ImageView) findViewById(R.id.iv_deposit)).setImageResource(R.drawable.boss_icon_deposit_orange);
			TextView tvDeposit=(TextView)findViewById(R.id.tv_deposit);
			tvDeposit.setTextColor(getResources().getColor(R.color.boss_orange_text2));
			tvDeposit.setText(AppUtils.formatAmount(userInfo.getDeposit().getAmount()) + getString(R.string.boss_yuan));
		}
	}

	public void loadProfile() {
		showLoading();
		BossApi3.getInstance().fetchUserDetail(this, otherId, new CostCenterCallback() {

			@Override
			public void onCostCenterLoaded(UserInfo data, boolean refuseMessage, String msg) {
				hideLoading(0);
				userInfo = data;
				// The outer class is named explicitly because the callback parameter shadows the
				// field.
				ChattingSettingActivity.this.refuseMessage = refuseMessage;
				bindProfileView();
			}

			@Override
			public void onFailure(String error) {
				hideLoading(0);
				ToastUtils.showText(error);
				// The screen closes on failure because bindProfileView cannot run without
				// userInfo.
				finish();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				hideLoading(0);
				// Keeps only the text after the first colon, so "Timeout: busy" becomes " busy".
				// With no colon, indexOf gives -1 and the whole message is shown.
				ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
				finish();
			}
		});
	}

	public void setRefuseMessage() {
		BossApi3.getInstance().rejectMessages(ChattingSettingActivity.this, otherId, new TerminalCallback() {

			@Override
			public void onSuccess(String msg) {
			}

			@Override
			public void onFailure(String error) {
				ToastUtils.showText(error);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
			}
		});
	}

	public void clearMessageRecord() {
		showLoading();
		BossApi3.getInstance().clearMessages(ChattingSettingActivity.this, otherId, new ClearRecordCallback() {

			@Override
			public void onFailure(String error) {
				hideLoading(0);
				ToastUtils.showText(error);
			}

			@Override
			public void onSuccess(String msg) {
				hideLoading(0);
				// The local record is cleared only after the server reports success.
				AppUtils.clearLocalMessageRecord(ChattingSettingActivity.this);
				showClearSuccessDialog();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				hideLoading(0);
				ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
			}
		});
	}

	/**
	 * Shows a confirmation that a tap outside closes early; otherwise a runnable posted on its
	 * content view dismisses it after 2000 ms.
	 */
	public void showClearSuccessDialog() {
		final Dialog dialog = new Dialog(this, R.style.MainDialog);
		View view = getLayoutInflater().inflate(R.layout.dialog_clear_message_success, null);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.dialogAnim);
		dialog.setCanceledOnTouchOutside(true);
		if (view != null) {
			view.postDelayed(new Runnable() {

				@Override
				public void run() {
					dialog.dismiss();
				}
			}, 2000);
		}
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_top_left_icon) {
			finish();
		} else if (v.getId() == R.id.ll_profile) {
			// the profile entry has no action
		} else if (v.getId() == R.id.ll_clear_message_record) {
			clearMessageRecord();
		} else if (v.getId() == R.id.ll_report) {
			// Reporting requires a non-empty user id from SignedUrlBuilder; without one the login
			// screen opens and no report screen is started.
			if (SignedUrlBuilder.getUserId() != null && !SignedUrlBuilder.getUserId().equals("")) {
				Intent intent = new Intent(ChattingSettingActivity.this, ReportActivity.class);
				intent.putExtra("id", otherId);
				intent.putExtra("type", ApiConfig.stateClosed);
				startActivity(intent);
			} else {
				startActivity(new Intent(ChattingSettingActivity.this, LoginActivity.class));
			}
		}
	}

}
