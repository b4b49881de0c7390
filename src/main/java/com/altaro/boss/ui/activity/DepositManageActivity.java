/*
 * Shows the user's deposit state and leads into the add, append and release flows. initViews binds
 * the click listeners and calls loadDepositInfo, which fetches account info and keeps the first
 * auth result, the deposit record and the release flag in fields. It also writes the auth flags
 * and deposit into the saved user record, then calls updateDepositView to show one of three
 * panels. Add and append need the agreement box ticked, and they open the add screen only when
 * auth status is 3. Release asks the server via checkDeposit and opens either the first-release
 * screen or the error screen.
 */
package com.altaro.boss.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altaro.boss.R;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.api.BossApi;
import com.altaro.boss.api.callback.AccountInfoCallback;
import com.altaro.boss.api.callback.DepositCallback;
import com.altaro.boss.data.session.UserDao;
import com.altaro.boss.model.AccountInfo;
import com.altaro.boss.model.AuthInfo;
import com.altaro.boss.model.UserInfo;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.EmojiTextView;

public class DepositManageActivity extends BaseActivity implements View.OnClickListener {
	ImageView depositImage;
	EmojiTextView depositNumText;
	TextView depositTipsText;
	CheckBox agreementCheck;
	TextView agreementText;

	/**
	 * First auth result from the last successful fetch; it stays null until loadDepositInfo
	 * succeeds, and onClick treats null like an unpassed auth.
	 */
	AuthInfo authInfo;
	AccountInfo depositInfo;
	/**
	 * Release flag from the account-info callback; when the deposit state is positive, it chooses
	 * the release panel over the has-deposit panel.
	 */
	boolean releasing = false;
	/**
	 * Request code for the agreement screen; onActivityResult compares it with the incoming code
	 * so that other results do not tick the box.
	 */
	int requestCode = 1001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_deposit_manage);
		initViews();
	}

	private void initViews() {
		findViewById(R.id.rl_top_right_icon).setVisibility(View.GONE);

		findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
		findViewById(R.id.rl_top_right_icon).setOnClickListener(this);
		findViewById(R.id.btn_deposit_add).setOnClickListener(this);
		findViewById(R.id.btn_deposit_append).setOnClickListener(this);
		findViewById(R.id.btn_deposit_release).setOnClickListener(this);
		findViewById(R.id.btn_deposit_release_ing).setOnClickListener(this);

		agreementCheck = (CheckBox) findViewById(R.id.cb_read_agreement);
		agreementText = (TextView) findViewById(R.id.tv_agreement);

		agreementCheck.setChecked(true);
		agreementText.setOnClickListener(this);

		depositImage = (ImageView) findViewById(R.id.iv_deposit);
		depositNumText = (EmojiTextView) findViewById(R.id.tv_deposit_num);
		depositTipsText = (TextView) findViewById(R.id.tv_deposit_tips);

		// Zero placeholder until the fetch returns: the "%" in the string resource is replaced
		// with "0.0".
		depositNumText.setEmojiText((getString(R.string.tips_deposit_num).replace("%", "0.0")));

		// onRefresh() calls initViews, so every refresh re-binds listeners, re-ticks the agreement
		// box and fetches again.
		loadDepositInfo();
	}

	/**
	 * Resets the screen to the no-deposit look and hides all three panels, then makes exactly one
	 * visible, so stale panels from an earlier refresh never stay shown.
	 */
	public void updateDepositView() {
		findViewById(R.id.rl_top_right_icon).setVisibility(View.GONE);

		depositImage.setImageResource(R.drawable.boss_deposit_big_no);
		depositNumText.setEmojiText((getString(R.string.tips_deposit_num).replace("%", "0.0")));
		depositTipsText.setText(R.string.tips_no_deposit);

		findViewById(R.id.ll_no_deposit).setVisibility(View.GONE);
		findViewById(R.id.ll_has_deposit).setVisibility(View.GONE);
		findViewById(R.id.ll_release_deposit).setVisibility(View.GONE);

		if (depositInfo != null) {
			// A state of zero or below counts as no deposit.
			if (depositInfo.getDepositState() <= 0) {
				depositNumText.setEmojiText((getString(R.string.tips_deposit_num).replace("%", "0.0")));
				depositTipsText.setText(R.string.tips_no_deposit);

				findViewById(R.id.ll_no_deposit).setVisibility(View.VISIBLE);
			} else {
				if (depositInfo.getDepositState() > 0) {
					if (releasing) {
						// An amount of -1 is shown as 0; other amounts go into the "%" slot as
						// their string form.
						depositNumText.setEmojiText((getString(R.string.tips_deposit_num).replace("%", "" + (depositInfo.getAmount() == -1 ? 0 : depositInfo.getAmount()))));
						depositTipsText.setText(R.string.tips_release_deposit);
						depositImage.setImageResource(R.drawable.boss_deposit_big_yes);

						findViewById(R.id.ll_release_deposit).setVisibility(View.VISIBLE);
						// The top-right detail icon appears only while a positive deposit exists.
						findViewById(R.id.rl_top_right_icon).setVisibility(View.VISIBLE);
					} else {
						depositNumText.setEmojiText((getString(R.string.tips_deposit_num).replace("%", "" + (depositInfo.getAmount() == -1 ? 0 : depositInfo.getAmount()))));
						depositTipsText.setText(R.string.tips_has_deposit);
						depositImage.setImageResource(R.drawable.boss_deposit_big_yes);

						findViewById(R.id.ll_has_deposit).setVisibility(View.VISIBLE);
						findViewById(R.id.rl_top_right_icon).setVisibility(View.VISIBLE);
					}
				}
			}
		} else {
			// No deposit record from the fetch is shown the same way as a state of zero or below.
			depositNumText.setEmojiText((getString(R.string.tips_deposit_num).replace("%", "0.0")));
			depositTipsText.setText(R.string.tips_no_deposit);

			findViewById(R.id.ll_no_deposit).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onRefresh() {
		initViews();
	}

	@Override
	protected void handleMessage(Message msg) {
	}

	@Override
	protected String getPageName() {
		return "DepositManageActivity";
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.rl_top_left_icon) {
			finish();
		} else if (view.getId() == R.id.rl_top_right_icon) {
			startActivity(new Intent(this, DepositDetailActivity.class));
		} else if (view.getId() == R.id.btn_deposit_add) {
			// Add and append behave the same way. Both pass the current deposit record (null
			// before the first fetch succeeds) as the "info" extra, and both fall back to the
			// no-auth screen when auth is missing or its status is not 3.
			if (agreementCheck.isChecked()) {
				if (authInfo != null && authInfo.getStatus() == 3) {
					Intent intent = new Intent(this, DepositAddActivity.class);
					intent.putExtra("info", depositInfo);
					startActivity(intent);
				} else {
					startActivity(new Intent(this, DepositAddNoAuthActivity.class));
				}
			} else {
				ToastUtils.showResId(R.string.toast_check_deposit_agreement);
			}
		} else if (view.getId() == R.id.btn_deposit_append) {
			if (agreementCheck.isChecked()) {
				if (authInfo != null && authInfo.getStatus() == 3) {
					Intent intent = new Intent(this, DepositAddActivity.class);
					intent.putExtra("info", depositInfo);
					startActivity(intent);
				} else {
					startActivity(new Intent(this, DepositAddNoAuthActivity.class));
				}
			} else {
				ToastUtils.showResId(R.string.toast_check_deposit_agreement);
			}
		} else if (view.getId() == R.id.btn_deposit_release) {
			// Whether this is a first release is decided by the server in startRelease, not
			// locally.
			startRelease();
		} else if (view.getId() == R.id.btn_deposit_release_ing) {
			// Release already in progress: nothing to do
		} else if (view.getId() == R.id.tv_agreement) {
			Intent intent = new Intent(this, AuthAgreementContentActivity.class);
			intent.putExtra("openurl", ApiConfig.protocolThirdUrl);
			intent.putExtra("title", getString(R.string.boss_deposit_agreement));
			intent.putExtra("needreturn", true);
			// Opened for a result so that returning from the agreement page can tick the box
			// again.
			startActivityForResult(intent, requestCode);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any returned data with extras ticks the box, whatever the result code.
		if (requestCode == this.requestCode) {
			if (data != null && data.getExtras() != null) {
				agreementCheck.setChecked(true);
			}
		}
	}

	public void loadDepositInfo() {
		// The loading dialog is dismissed in every callback path, whether success, failure or
		// network error.
		showLoading();
		BossApi.getInstance().getAccountInfo(this, new AccountInfoCallback() {
			@Override
			public void onSuccess(AuthInfo info, AuthInfo secondInfo, AccountInfo depositInfo,
					boolean flag, String message) {
				dismissLoading(0);

				// Fields are set before updateDepositView runs, because that method reads all
				// three of them.
				authInfo = info;
				DepositManageActivity.this.depositInfo = depositInfo;
				releasing = flag;

				// Each auth counts as passed only when its status is 3; a null result stores
				// false.
				UserInfo userInfo = UserDao.getInstance(DepositManageActivity.this).loadUser();

				if (info != null && info.getStatus() == 3) {
					userInfo.setFirstAuthPassed(true);
				} else {
					userInfo.setFirstAuthPassed(false);
				}

				if (secondInfo != null && secondInfo.getStatus() == 3) {
					userInfo.setSecondAuthPassed(true);
				} else {
					userInfo.setSecondAuthPassed(false);
				}

				// The saved user is updated first and app state is refreshed after, so other
				// screens read the new auth and deposit data.
				userInfo.setDepositInfo(DepositManageActivity.this.depositInfo);
				UserDao.getInstance(DepositManageActivity.this).saveUser(userInfo);
				AppUtils.refreshUserState(DepositManageActivity.this);

				updateDepositView();
			}

			@Override
			public void onFailure(String message) {
				dismissLoading(0);
				ToastUtils.showText(message);
				// Without account data the screen cannot decide what to show, so it closes.
				finish();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissLoading(0);
				// Shows the text after the first colon; for example, "SomeError: timeout" becomes
				// " timeout", and a message with no colon is shown whole because indexOf returns
				// -1.
				ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
				finish();
			}
		});
	}

	/**
	 * A true result from checkDeposit opens the first-release verification; false, or a failure
	 * reply, opens the error screen. Network errors go to the base default listener.
	 */
	public void startRelease() {
		showLoading();
		BossApi.getInstance().checkDeposit(this, new DepositCallback() {
			@Override
			public void onSuccess(boolean isFirstRelease, String message) {
				dismissLoading(0);
				if (isFirstRelease) {
					Intent intent = new Intent(DepositManageActivity.this, DepositReleaseFirstActivity.class);
					DepositManageActivity.this.startActivity(intent);
				} else {
					Intent intent = new Intent(DepositManageActivity.this, DepositReleaseErrorActivity.class);
					DepositManageActivity.this.startActivity(intent);
				}
			}

			@Override
			public void onFailure(String message) {
				dismissLoading(0);
				Intent intent = new Intent(DepositManageActivity.this, DepositReleaseErrorActivity.class);
				DepositManageActivity.this.startActivity(intent);
			}
		}, getDefaultErrorListener());
	}
}
