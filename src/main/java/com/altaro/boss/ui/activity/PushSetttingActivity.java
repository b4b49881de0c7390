/*
 * Shows and edits the signed-in user's push settings alongside local notification sound and
 * vibration settings. The two server-side switches appear only when SignedUrlBuilder has a
 * non-empty user id; their states live in receivePushState and messagePushState, are seeded from
 * the UserDao user, refreshed from the server by loadSettings and written back by saveReceivePush
 * and saveMessagePush. The sound and vibration switches exist for every user; they keep their
 * state under ConfigStore keys 13 and 14 and pass it on to the Umeng PushAgent on each toggle.
 * setupViews has to run before onRefresh, because only setupViews looks up the sound and vibration
 * switches.
 */
package com.altaro.boss.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altaro.boss.R;
import com.altaro.boss.api.BossApi3;
import com.altaro.boss.api.SignedUrlBuilder;
import com.altaro.boss.api.callback.CreditCallback;
import com.altaro.boss.api.callback.CurrencyCallback;
import com.altaro.boss.config.ConfigStore;
import com.altaro.boss.data.session.UserDao;
import com.altaro.boss.model.UserInfo;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.Switch;
import com.umeng.message.PushAgent;

/**
 * Settings screen that mirrors switch changes to the server, the cached user, ConfigStore and
 * PushAgent.
 */
public class PushSetttingActivity extends BaseActivity implements View.OnClickListener {

	Switch switchReceivePush, switchMessagePush, switchPushSound, switchPushVibrate;
	/**
	 * 1 means on and 0 means off. The initial 1 is replaced in onCreate by the cached user's
	 * values.
	 */
	int receivePushState = 1, messagePushState = 1;
	/**
	 * Set in setupViews; each sound and vibration listener fetches it again if it is still null.
	 */
	PushAgent pushAgent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_push_setting);

		// Both values come from the cached user before the views are set up, so the switches first
		// show the cached state and loadSettings then corrects them.
		receivePushState = UserDao.getInstance(this).loadUser().getReceivePush();
		messagePushState = UserDao.getInstance(this).loadUser().getMessagePush();
		setupViews();
	}

	private void setupViews() {
		findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
        pushAgent = PushAgent.getInstance(this);
		// An id that is null or empty hides the server-side section, and in that case neither
		// loadSettings nor the two switch listeners are set up.
		if (SignedUrlBuilder.getUserId() != null && !SignedUrlBuilder.getUserId().equals("")) {
			findViewById(R.id.ll_user_push_setting).setVisibility(View.VISIBLE);

			switchReceivePush = (Switch) findViewById(R.id.switch_can_receive_push);
			switchReceivePush.setFlag(receivePushState == 1);
			switchReceivePush.setOnChangeListener(new Switch.OnSwitchChangeListener() {
				@Override
				public void onChanged(boolean open) {
					if (open) {
						receivePushState = 1;
					} else {
						receivePushState = 0;
					}
					// The field is updated before the save call because the save callback copies
					// the field, not the server reply, into the cached user.
					saveReceivePush(receivePushState);
				}
			});

			switchMessagePush = (Switch) findViewById(R.id.switch_can_message_push);
			switchMessagePush.setFlag(messagePushState == 1);
			switchMessagePush.setOnChangeListener(new Switch.OnSwitchChangeListener() {
				@Override
				public void onChanged(boolean open) {
					if (open) {
						messagePushState = 1;
					} else {
						messagePushState = 0;
					}
					saveMessagePush(messagePushState);
				}
			});

			loadSettings();
		} else {
			findViewById(R.id.ll_user_push_setting).setVisibility(View.GONE);
		}

		switchPushSound = (Switch) findViewById(R.id.switch_push_sound);
		switchPushVibrate = (Switch) findViewById(R.id.switch_push_vibrate);
		
		// Key 13 holds the sound state and key 14 the vibration state, each stored as "1" or "0".
		String isSoundPush = ConfigStore.getInstance(PushSetttingActivity.this).getConfig(13);
		String isVibratePush = ConfigStore.getInstance(PushSetttingActivity.this).getConfig(14);
		
		// Only an explicit "0" turns the switch off. A key never saved returns null here, so the
		// switch starts on.
		if (isSoundPush != null && isSoundPush.equals("0")) {
			switchPushSound.setFlag(false);
		} else {
			switchPushSound.setFlag(true);
		}

		if (isVibratePush != null && isVibratePush.equals("0")) {
			switchPushVibrate.setFlag(false);
		} else {
			switchPushVibrate.setFlag(true);
		}

		switchPushSound.setOnChangeListener(new Switch.OnSwitchChangeListener() {
			@Override
			public void onChanged( boolean open ) {
				if (pushAgent == null) {
					pushAgent = PushAgent.getInstance(PushSetttingActivity.this);
				}

				// Each toggle writes the config and tells PushAgent in the same step: open stores
				// "1" and passes 1, closed stores "0" and passes 2.
				if (open) {
					ConfigStore.getInstance(PushSetttingActivity.this).saveConfig(13, "1");
					pushAgent.setNotificationPlaySound(1);
				} else {
					ConfigStore.getInstance(PushSetttingActivity.this).saveConfig(13, "0");
					pushAgent.setNotificationPlaySound(2);
				}
			}
		});
		
		switchPushVibrate.setOnChangeListener(new Switch.OnSwitchChangeListener() {
			@Override
			public void onChanged(boolean open) {
				if (pushAgent == null) {
					pushAgent = PushAgent.getInstance(PushSetttingActivity.this);
				}

				if (open) {
					ConfigStore.getInstance(PushSetttingActivity.this).saveConfig(14, "1");
					pushAgent.setNotificationPlayVibrate(1);
				} else {
					ConfigStore.getInstance(PushSetttingActivity.this).saveConfig(14, "0");
					pushAgent.setNotificationPlayVibrate(2);
				}
			}
		});
		
	}

	/**
	 * Repeats the setupViews wiring so the switches match the current login and stored values, but
	 * uses switchPushSound and switchPushVibrate as setupViews left them.
	 */
	@Override
	public void onRefresh() {
		if (SignedUrlBuilder.getUserId() != null && !SignedUrlBuilder.getUserId().equals("")) {
			findViewById(R.id.ll_user_push_setting).setVisibility(View.VISIBLE);

			switchReceivePush = (Switch) findViewById(R.id.switch_can_receive_push);
			switchReceivePush.setFlag(receivePushState == 1);
			switchReceivePush.setOnChangeListener(new Switch.OnSwitchChangeListener() {
				@Override
				public void onChanged(boolean open) {
					if (open) {
						receivePushState = 1;
					} else {
						receivePushState = 0;
					}
					saveReceivePush(receivePushState);
				}
			});

			switchMessagePush = (Switch) findViewById(R.id.switch_can_message_push);
			switchMessagePush.setFlag(messagePushState == 1);
			switchMessagePush.setOnChangeListener(new Switch.OnSwitchChangeListener() {
				@Override
				public void onChanged(boolean open) {
					if (open) {
						messagePushState = 1;
					} else {
						messagePushState = 0;
					}
					saveMessagePush(messagePushState);
				}
			});

			loadSettings();
		} else {
			findViewById(R.id.ll_user_push_setting).setVisibility(View.GONE);
		}

		String isSoundPush = ConfigStore.getInstance(PushSetttingActivity.this).getConfig(13);
		String isVibratePush = ConfigStore.getInstance(PushSetttingActivity.this).getConfig(14);

		if (isSoundPush != null && isSoundPush.equals("0")) {
			switchPushSound.setFlag(false);
		} else {
			switchPushSound.setFlag(true);
		}

		if (isVibratePush != null && isVibratePush.equals("0")) {
			switchPushVibrate.setFlag(false);
		} else {
			switchPushVibrate.setFlag(true);
		}

		switchPushSound.setOnChangeListener(new Switch.OnSwitchChangeListener() {
			@Override
			public void onChanged( boolean open ) {
				if (pushAgent == null) {
					pushAgent = PushAgent.getInstance(PushSetttingActivity.this);
				}

				if (open) {
					ConfigStore.getInstance(PushSetttingActivity.this).saveConfig(13, "1");
					pushAgent.setNotificationPlaySound(1);
				} else {
					ConfigStore.getInstance(PushSetttingActivity.this).saveConfig(13, "0");
					pushAgent.setNotificationPlaySound(2);
				}
			}
		});
		
		switchPushVibrate.setOnChangeListener(new Switch.OnSwitchChangeListener() {
			@Override
			public void onChanged(boolean open) {
				if (pushAgent == null) {
					pushAgent = PushAgent.getInstance(PushSetttingActivity.this);
				}

				if (open) {
					ConfigStore.getInstance(PushSetttingActivity.this).saveConfig(14, "1");
					pushAgent.setNotificationPlayVibrate(1);
				} else {
					ConfigStore.getInstance(PushSetttingActivity.this).saveConfig(14, "0");
					pushAgent.setNotificationPlayVibrate(2);
				}
			}
		});
	}

	@Override
	protected void handleMessage(Message msg) {
	}

	@Override
	protected String getPageName() {
		return "PushSetttingActivity";
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_top_left_icon) {
			finish();
		}
	}

	// 设置
	public void loadSettings() {
		// Fetches both server-side flags with argument 2, sets the two switches from the reply and
		// writes both flags into the cached user so that the next onCreate starts from them.
		showProgress();
		BossApi3.getInstance().fetchSettings(this, 2, new CurrencyCallback() {
			@Override
			public void onCurrencyResult( int receivePush, int messagePush, String message ) {
				hideProgress(0);
				receivePushState = receivePush;
				messagePushState = messagePush;
				switchReceivePush.setFlag(receivePushState == 1);
				switchMessagePush.setFlag(messagePushState == 1);

				// Load, change and save are done in this order so that fields of the cached user
				// other than the two flags are kept.
				UserInfo user = UserDao.getInstance(PushSetttingActivity.this).loadUser();
				user.setReceivePush(receivePushState);
				user.setMessagePush(messagePushState);
				UserDao.getInstance(PushSetttingActivity.this).saveUser(user);
			}

			@Override
			public void onFailure( String errorMsg ) {
				hideProgress(0);
				ToastUtils.showText(errorMsg);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse( VolleyError error ) {
				hideProgress(0);
				// Shows only the text after the first colon, so "Error: timeout" becomes "
				// timeout". With no colon, indexOf gives -1 and the whole message is shown.
				ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
			}
		});
	}

	// 保存是否接收推送
	public void saveReceivePush( final int reveivePush ) {
		// The new state goes to the server through the same fetchSettings call as loadSettings. On
		// success the cache takes receivePushState, which the switch listener set before calling
		// this.
		BossApi3.getInstance().fetchSettings(this, reveivePush, new CurrencyCallback() {
			@Override
			public void onCurrencyResult( int receivePush, int messagePush, String message ) {
				// Only the receive flag changes here. The reply's own values are ignored.
				UserInfo user = UserDao.getInstance(PushSetttingActivity.this).loadUser();
				user.setReceivePush(receivePushState);
				UserDao.getInstance(PushSetttingActivity.this).saveUser(user);
			}

			@Override
			public void onFailure( String errorMsg ) {
				hideProgress(0);
				ToastUtils.showText(errorMsg);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse( VolleyError error ) {
				hideProgress(0);
				ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
			}
		});
	}

	// 保存是否接收消息推送
	public void saveMessagePush( final int messagePush ) {
		// Message push state goes through fetchMessageSwitches. On success only the message flag
		// of the cached user is updated, again from the field.
		BossApi3.getInstance().fetchMessageSwitches(this, messagePush, new CreditCallback() {
			@Override
			public void onCreditResult( int receivePush, int messagePush, String message ) {
				UserInfo user = UserDao.getInstance(PushSetttingActivity.this).loadUser();
				// messagePushState was set by the switch listener before this request began.
				user.setMessagePush(messagePushState);
				UserDao.getInstance(PushSetttingActivity.this).saveUser(user);
			}

			@Override
			public void onFailure( String errorMsg ) {
				hideProgress(0);
				ToastUtils.showText(errorMsg);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse( VolleyError error ) {
				hideProgress(0);
				ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
			}
		});
	}
}
