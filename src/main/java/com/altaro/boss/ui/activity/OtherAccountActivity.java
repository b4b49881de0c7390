/*
 * Shows another user's profile page for the id passed in the "otherid" extra; without that id it
 * shows a toast and closes. Loading goes through BossApi2.getUserProfile, whose callback stores
 * the profile and the refused flag, then calls bindAccountInfo to fill the views. The login state
 * is a null or empty SignedUrlBuilder.getUserId(). It decides whether the clear-record and refuse
 * rows appear, and whether chat and report open their screens or LoginActivity. The refuse switch
 * calls rejectMessages, and clearing calls clearMessages, then shows a dialog that closes itself
 * after 2000 ms.
 */
package com.altaro.boss.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.altaro.boss.R;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.api.BossApi2;
import com.altaro.boss.api.BossApi3;
import com.altaro.boss.api.SignedUrlBuilder;
import com.altaro.boss.api.callback.ClearRecordCallback;
import com.altaro.boss.api.callback.OptionCallback;
import com.altaro.boss.api.callback.TerminalCallback;
import com.altaro.boss.image.FrescoHelper;
import com.altaro.boss.model.CompanyInfo;
import com.altaro.boss.model.OtherAccountData;
import com.altaro.boss.model.ProductInfo;
import com.altaro.boss.model.UserInfo;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.MyRatingBar;
import com.altaro.boss.views.Switch;

/**
 * 其他账号主页
 */
public class OtherAccountActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Target user id from the "otherid" extra, or -1 when it is absent. The load, refuse, clear
	 * and report requests all use it.
	 */
	int otherId;
	/**
	 * Null until the first successful load. The click targets that read it (rl_action, ll_resume,
	 * ll_shop) only get listeners inside bindAccountInfo, so they cannot fire before this is set.
	 */
	OtherAccountData otherAccount;
	/**
	 * Whether messages from this user are refused, as reported by the profile load. The switch
	 * shows the inverse.
	 */
	boolean refused;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_other_account);
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	/**
	 * Runs from both onCreate and onNewIntent, so a reused activity reloads for the new id.
	 * Missing extras and a missing key both give -1, which closes the page.
	 */
	private void handleIntent(Intent intent) {
		Bundle data = intent.getExtras();
		otherId = data != null ? data.getInt("otherid", -1) : -1;
		if (otherId != -1) {
			bindClickListeners();
		} else {
			ToastUtils.showResId(R.string.toast_loading_failed);
			finish();
		}
	}

	/**
	 * These listeners need no loaded data, so they are bound before loadAccount starts the
	 * request.
	 */
	private void bindClickListeners() {
		findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
		findViewById(R.id.ll_profile).setOnClickListener(this);

		findViewById(R.id.ll_clear_message_record).setOnClickListener(this);
		findViewById(R.id.ll_report).setOnClickListener(this);
		loadAccount(otherId);
	}

	@Override
	public void onRefresh() {
		// Reloads the same user, which rebinds every view from fresh data.
		loadAccount(otherId);
	}

	public void bindAccountInfo() {
		// A null or empty user id counts as logged out. Both message rows are hidden then, and
		// shown again on a later bind once logged in.
		if(SignedUrlBuilder.getUserId()==null||SignedUrlBuilder.getUserId().equals("")){
			findViewById(R.id.ll_clear_message_record).setVisibility(View.GONE);
			findViewById(R.id.ll_refuse_message).setVisibility(View.GONE);

		}else{
			findViewById(R.id.ll_clear_message_record).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_refuse_message).setVisibility(View.VISIBLE);

		}
		UserInfo user = otherAccount.getUser();
		FrescoHelper.setImage((SimpleDraweeView) findViewById(R.id.sdv_head), FrescoHelper.resolvePath(user.getAvatar()));
		((TextView) findViewById(R.id.tv_name)).setText(user.getName());

		Switch sw_refuse_msg = (Switch) findViewById(R.id.switch_refuse_message);
		// The switch is on when messages are accepted. For example, refused == true sets the flag
		// false, so the switch shows off.
		sw_refuse_msg.setFlag(!refused);

		// The listener is replaced on each bind. The new flag value is not passed on, because the
		// request carries only otherId.
		sw_refuse_msg.setOnChangeListener(new Switch.OnSwitchChangeListener() {
			@Override
			public void onChanged(boolean flag) {
				updateRefuseMessage();
			}
		});
		if (user.isPersonalAuth()) {
			findViewById(R.id.ll_auth_person).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.ll_auth_person).setVisibility(View.GONE);
		}
		if (user.isEnterpriseAuth()) {
			findViewById(R.id.ll_auth_enterprice).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.ll_auth_enterprice).setVisibility(View.GONE);
		}

		// Deposit status 0 hides the row, 1 shows a green style and 2 shows an orange style, with
		// the amount formatted by AppUtils.formatAmount plus the currency string. Any other status
		// leaves the row as the layout or a previous bind left it.
		if (user.getDeposit().getStatus() == 0) {
			findViewById(R.id.ll_deposit).setVisibility(View.GONE);
		} else if (user.getDeposit().getStatus() == 1) {
			findViewById(R.id.ll_deposit).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_deposit).setBackgroundResource(R.drawable.boss_bg_deposit_green);
			((ImageView) findViewById(R.id.iv_deposit)).setImageResource(R.drawable.boss_icon_deposit_green);
			TextView depTV = (TextView) findViewById(R.id.tv_deposit);
			depTV.setTextColor(getResources().getColor(R.color.boss_light_green_text2));
			depTV.setText(AppUtils.formatAmount(user.getDeposit().getAmount()) + getString(R.string.boss_yuan));
		} else if (user.getDeposit().getStatus() == 2) {
			findViewById(R.id.ll_deposit).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_deposit).setBackgroundResource(R.drawable.boss_bg_deposit_orange);
			((ImageView) findViewById(R.id.iv_deposit)).setImageResource(R.drawable.boss_icon_deposit_orange);
			TextView depTV = (TextView) findViewById(R.id.tv_deposit);
			depTV.setTextColor(getResources().getColor(R.color.boss_orange_text2));
			depTV.setText(AppUtils.formatAmount(user.getDeposit().getAmount()) + getString(R.string.boss_yuan));
		}
		// Chat is enabled only after data exists, because onClick reads the loaded user's id, name
		// and phone.
		findViewById(R.id.rl_action).setOnClickListener(this);

		// When there is neither a resume nor a shop, both cards are hidden and the placeholder is
		// shown instead. Otherwise each card is shown or hidden on its own.
		if (otherAccount.getResume() == null && otherAccount.getShop() == null) {
			findViewById(R.id.ll_resume).setVisibility(View.GONE);
			findViewById(R.id.ll_shop).setVisibility(View.GONE);
			findViewById(R.id.rl_no_profile).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.rl_no_profile).setVisibility(View.GONE);
			if (otherAccount.getResume() != null) {
				ProductInfo resume = otherAccount.getResume();
				findViewById(R.id.ll_resume).setVisibility(View.VISIBLE);
				FrescoHelper.setImage((SimpleDraweeView) findViewById(R.id.sdv_resume_pic), FrescoHelper.resolvePath(resume.getFirstImage()));
				TextView tv_speciality = (TextView) findViewById(R.id.tv_speciality);
				TextView tv_work_place_of_resume = (TextView) findViewById(R.id.tv_work_place_of_resume);
				tv_speciality.setText(getString(R.string.tips_speciality) + resume.getWorkTypesName());
				tv_work_place_of_resume.setText(getString(R.string.tips_service_range) + resume.getWorkXzqhMcs());
				findViewById(R.id.ll_resume).setOnClickListener(this);
			} else {
				findViewById(R.id.ll_resume).setVisibility(View.GONE);
			}

			if (otherAccount.getShop() != null) {
				CompanyInfo shop = otherAccount.getShop();
				findViewById(R.id.ll_shop).setVisibility(View.VISIBLE);
				FrescoHelper.setImage((SimpleDraweeView) findViewById(R.id.sdv_shop_pic), FrescoHelper.resolvePath(shop.getCoverImage()));
				((TextView) findViewById(R.id.tv_shop_title)).setText(shop.getName());
				MyRatingBar rb = (MyRatingBar) findViewById(R.id.rb_shop_score);
				TextView tv_shop_score = (TextView) findViewById(R.id.tv_shop_score);
				// A null or empty score shows a rating of 0 and the text "0.0". Otherwise the
				// rating comes from AppUtils.parseFloat and the raw string is shown unchanged.
				if (shop.getScoreNum() != null && !shop.getScoreNum().equals("")) {
					rb.setRating(AppUtils.parseFloat(shop.getScoreNum()));
					tv_shop_score.setText(shop.getScoreNum());
				} else {
					rb.setRating((float) 0.0);
					tv_shop_score.setText("0.0");
				}
				((TextView) findViewById(R.id.tv_shop_addr)).setText(getString(R.string.tips_address2) + (shop.getAddress() == null ? "" : shop.getAddress()));
				findViewById(R.id.ll_shop).setOnClickListener(this);
			} else {
				findViewById(R.id.ll_shop).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * No Handler messages are used by this page.
	 */
	@Override
	protected void handleMessage(Message msg) {

	}

	@Override
	protected String getPageName() {
		return "OtherAccountActivity";
	}

	@Override
	public void onClick(View arg0) {
		if (arg0.getId() == R.id.rl_top_left_icon) {
			finish();
		} else if (arg0.getId() == R.id.rl_action) {
			// When logged out, LoginActivity is opened. Otherwise the chat screen gets the loaded
			// user's id, name and phone.
			if(SignedUrlBuilder.getUserId()==null||SignedUrlBuilder.getUserId().equals("")){
				startActivity(new Intent(OtherAccountActivity.this, LoginActivity.class));
			}else{
				Intent data = new Intent(this, ChattingActivity.class);
				data.putExtra("otherid", otherAccount.getUser().getId());
				data.putExtra("othername", otherAccount.getUser().getName());
				data.putExtra("othertel", otherAccount.getUser().getPhone());
				startActivity(data);
			}
		} else if (arg0.getId() == R.id.ll_resume) {
			// The resume and shop listeners are set only when that item exists, so getResume() and
			// getShop() are non-null on these paths.
			Intent data = new Intent(OtherAccountActivity.this, MasterDetailActivity.class);
			data.putExtra("personid", otherAccount.getResume().getId());
			startActivity(data);
		} else if (arg0.getId() == R.id.ll_shop) {
			Intent data = new Intent(OtherAccountActivity.this, ShopDetailActivity.class);
			data.putExtra("shopid", otherAccount.getShop().getId());
			startActivity(data);
		} else if (arg0.getId() == R.id.ll_profile) {
			// the profile row opens nothing
		} else if (arg0.getId() == R.id.ll_clear_message_record) {
			clearMessageRecord();
		} else if (arg0.getId() == R.id.ll_report) {
			// The report uses otherId from the intent rather than the loaded user's id, and passes
			// ApiConfig.stateClosed as the type.
			if(SignedUrlBuilder.getUserId()==null||SignedUrlBuilder.getUserId().equals("")){
				startActivity(new Intent(OtherAccountActivity.this, LoginActivity.class));
			}else{
				Intent data = new Intent(this, ReportActivity.class);
				data.putExtra("id", otherId);
				data.putExtra("type", ApiConfig.stateClosed);
				startActivity(data);
			}
		}
	}

	/**
	 * Shows the loading state, and both callback outcomes reset it with setLoadingState(0). A
	 * failure reported by the API shows its message and closes the page. Network errors go to the
	 * listener from getErrorListener().
	 */
	public void loadAccount(int id) {
		showLoading();
		BossApi2.getInstance().getUserProfile(OtherAccountActivity.this, id, new OptionCallback() {
			@Override
			public void onOptionLoaded(OtherAccountData profile, boolean refused, String time) {
				setLoadingState(0);
				otherAccount = profile;
				// Qualified with the class name because the callback parameter refused shadows the
				// field.
				OtherAccountActivity.this.refused = refused;
				bindAccountInfo();
			}

			@Override
			public void onFailure(String message) {
				setLoadingState(0);
				ToastUtils.showText(message);
				finish();
			}
		}, getErrorListener());
	}

	/**
	 * Sends the change without any loading indicator, and a successful reply is ignored. The error
	 * text is the message after its first colon: "X: timed out" shows " timed out", and with no
	 * colon indexOf gives -1, so the whole message is shown.
	 */
	public void updateRefuseMessage() {
		BossApi3.getInstance().rejectMessages(OtherAccountActivity.this, otherId, new TerminalCallback() {
			@Override
			public void onSuccess(String msg) {

			}

			@Override
			public void onFailure(String message) {
				ToastUtils.showText(message);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
			}
		});
	}

	/**
	 * Every outcome clears the loading state. On success, AppUtils.onMessageRecordCleared runs
	 * before the confirmation dialog.
	 */
	public void clearMessageRecord() {
		showLoading();
		BossApi3.getInstance().clearMessages(OtherAccountActivity.this, otherId, new ClearRecordCallback() {
			@Override
			public void onSuccess(String msg) {
				setLoadingState(0);
				AppUtils.onMessageRecordCleared(OtherAccountActivity.this);
				showClearSuccessDialog();
			}

			@Override
			public void onFailure(String message) {
				setLoadingState(0);
				ToastUtils.showText(message);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				setLoadingState(0);
				ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
			}
		});
	}

	/**
	 * The dialog closes on an outside tap, or by itself 2000 ms later through a Runnable posted on
	 * its content view.
	 */
	public void showClearSuccessDialog() {
		final Dialog dialog = new Dialog(this, R.style.MainDialog);

		LayoutInflater inflater = getLayoutInflater();
		final View view = inflater.inflate(R.layout.dialog_clear_message_success, null);
		dialog.setContentView(view);
		dialog.getWindow().setWindowAnimations(R.style.dialogAnim);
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
}
