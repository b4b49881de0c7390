/*
 * Base screen for the app's activities. onCreate installs a shared frame with a status-bar spacer,
 * a loading overlay and a content frame, which subclasses fill through setContentLayout or
 * setContent. It also registers one receiver that turns app-wide broadcast actions into
 * overridable hooks such as onRefresh or onRelogin. A Handler shows toast messages itself and
 * passes every other message to the subclass's handleMessage; the alias methods all reach the same
 * send and remove calls. Page tracking runs around onResume and onPause, and onDestroy unregisters
 * the receiver and cancels Volley requests tagged with this screen.
 */
package com.altaro.boss.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altaro.boss.R;
import com.altaro.boss.image.VolleyQueue;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.MaterialishProgressBar;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public abstract class BaseActivity extends AppCompatActivity {

	/**
	 * When true, releasing a tap outside the focused EditText hides the soft keyboard; see
	 * dispatchTouchEvent.
	 */
	boolean interceptTouch = true;

	/**
	 * Set only in onCreate, on API 19 and above, after the translucent status flag is added.
	 */
	boolean statusBarTinted = false;

	/**
	 * Read once inside onCreate, so setFitStatusBar only takes effect when it is called before
	 * super.onCreate.
	 */
	boolean fitStatusBar = true;

	/**
	 * Must hold the same value across onResume and onPause, otherwise a page start is left without
	 * its end or the reverse.
	 */
	boolean skipPageTrack = false;

	/**
	 * The loading overlay views are null until onCreate looks them up, so hideLoading and
	 * showLoading need onCreate to have run.
	 */
	private RelativeLayout loadingLayout;

	private MaterialishProgressBar loadingBar;

	private TextView loadingText;

	/**
	 * Receives only the actions added to the filter in onCreate. It stays registered from onCreate
	 * until onDestroy, so hooks can fire while the screen is paused or in the background.
	 */
	BroadcastReceiver actionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action != null) {
				if (action.equals(AppUtils.ACTION_FINISH)) {
					finish();
				} else if (action.equals(AppUtils.ACTION_REFRESH)) {
					onRefresh();
				} else if (action.equals(AppUtils.ACTION_REFRESH_MESSAGES)) {
					onRefreshMessages();
				} else if (action.equals(AppUtils.ACTION_LOGOUT)) {
					onRelogin();
				} else if (action.equals(AppUtils.ACTION_USER_CHANGED)) {
					onUserChanged();
				} else if (action.equals(AppUtils.ACTION_REFRESH_EXCEPT_AUTH)) {
					// AuthManageActivity and DepositManageActivity ignore this action; every other
					// screen treats it like ACTION_REFRESH.
					if (BaseActivity.this instanceof AuthManageActivity ||
							BaseActivity.this instanceof DepositManageActivity) {
						// 认证界面不需要刷新
					} else {
						onRefresh();
					}
				}
				else if (action.equals(AppUtils.ACTION_PUSH)) {
					onPushReceived();
				} else if (action.equals(AppUtils.ACTION_NETWORK)) {
					onNetworkChanged();
				} else if (action.equals(AppUtils.ACTION_SHOW_HOME)) {
					// Only MainActivity switches tab; any other screen finishes itself on this
					// action, as with the profile and topic actions below.
					if (!(BaseActivity.this instanceof MainActivity)) {
						finish();
					} else {
						((MainActivity)BaseActivity.this).showHomeTab();
					}
				} else if (action.equals(AppUtils.ACTION_SHOW_PROFILE)) {
					if (!(BaseActivity.this instanceof MainActivity)) {
						finish();
					} else {
						((MainActivity)BaseActivity.this).showProfileTab();
					}
				} else if (action.equals(AppUtils.ACTION_SHOW_TOPIC)) {
					if (!(BaseActivity.this instanceof MainActivity)) {
						finish();
					} else {
						((MainActivity)BaseActivity.this).showTopicTab();
					}
				} else if (action.equals(AppUtils.ACTION_SHOW_PUBLISH)) {
					onDataUpdated();
				} else if (action.equals(AppUtils.ACTION_RELOAD)) {
					onMessageCleared();
				} else if(action.equals(AppUtils.ACTION_SHOW_MY_WORK)){
					// Every screen refreshes, and NewMyWorkActivity also selects page index 2.
					onRefresh();
					if(BaseActivity.this instanceof NewMyWorkActivity){
						((NewMyWorkActivity)BaseActivity.this).selectPage(2);
					}

				}
			}
		}
	};

	/**
	 * Created while the activity object is built, so it is bound to that thread's looper, the main
	 * thread for an activity, and messages sent from workers are handled there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// MSG_TOAST carries the toast text as a String in msg.obj; every other what code goes
			// to the subclass.
			if (msg.what == AppUtils.MSG_TOAST) {
				ToastUtils.showText((String)msg.obj);
			} else {
				BaseActivity.this.handleMessage(msg);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		AppUtils.applyStatusBarStyle(this);

		// API 20 and above get activity_base, older versions the pre-KitKat variant; both must
		// contain the ids looked up below.
		if (Build.VERSION.SDK_INT >= 20) {
			setContentView(R.layout.activity_base);
		} else {
			setContentView(R.layout.activity_base_for_pre_kitkat);
		}

		// 沉浸式样式控制
		if (Build.VERSION.SDK_INT >= 19) {
			// With a translucent status bar, content draws underneath it, so v_status_bar_bg is
			// resized to the status-bar height to push content down; screens that set fitStatusBar
			// false keep its layout height.
			statusBarTinted = true;
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			if (fitStatusBar) {
				View statusBar = findViewById(R.id.v_status_bar_bg);
				ViewGroup.LayoutParams params = statusBar.getLayoutParams();
				params.height = AppUtils.getStatusBarHeight(this);
				statusBar.setLayoutParams(params);
			}
		}

		loadingLayout = (RelativeLayout)findViewById(R.id.rl_base_loading);
		loadingBar = (MaterialishProgressBar)findViewById(R.id.pb_base_loading);
		loadingText = (TextView)findViewById(R.id.tv_base_loading);

		// A new action must be added both here and in actionReceiver's chain; one missing from
		// this filter never reaches the receiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppUtils.ACTION_FINISH);
		filter.addAction(AppUtils.ACTION_REFRESH);
		filter.addAction(AppUtils.ACTION_REFRESH_EXCEPT_AUTH);
		filter.addAction(AppUtils.ACTION_REFRESH_MESSAGES);
		filter.addAction(AppUtils.ACTION_LOGOUT);
		filter.addAction(AppUtils.ACTION_USER_CHANGED);
		filter.addAction(AppUtils.ACTION_PUSH);
		filter.addAction(AppUtils.ACTION_NETWORK);
		filter.addAction(AppUtils.ACTION_SHOW_HOME);
		filter.addAction(AppUtils.ACTION_SHOW_PROFILE);
		filter.addAction(AppUtils.ACTION_SHOW_TOPIC);
		filter.addAction(AppUtils.ACTION_SHOW_PUBLISH);
		filter.addAction(AppUtils.ACTION_RELOAD);
		filter.addAction(AppUtils.ACTION_SHOW_MY_WORK);
		registerReceiver(actionReceiver, filter);

		//友盟推送启动广播
		PushAgent.getInstance(this).onAppStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 友盟阅读统计
		MobclickAgent.onResume(this);
		// getPageName is called on each resume and each pause, so it should return the same name
		// both times for start and end to pair up.
		if (!skipPageTrack) {
			MobclickAgent.onPageStart(getPageName());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 友盟阅读统计
		MobclickAgent.onPause(this);
		if (!skipPageTrack) {
			MobclickAgent.onPageEnd(getPageName());
		}
	}

	protected abstract String getPageName();

	public void setSkipPageTrack(boolean skipPageTrack) {
		this.skipPageTrack = skipPageTrack;
	}

	/**
	 * Hides after delay milliseconds by posting to the overlay view; a delay of 0 still waits for
	 * a later turn of the message loop. Earlier posts are not cancelled, so a pending hide still
	 * runs if showLoading is called before it fires.
	 */
	public void hideLoading(int delay) {
		loadingLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadingLayout.setVisibility(View.GONE);
			}
		}, delay);
	}

	public void showLoading() {
		loadingLayout.setVisibility(View.VISIBLE);
	}

	// Other names the screens use for hideLoading and showLoading.
	public void dismissLoading(int delay) { hideLoading(delay); }

	public void hideProgress(int delay) { hideLoading(delay); }

	public void dismissProgress(int delay) { hideLoading(delay); }

	public void setLoadingState(int delay) { hideLoading(delay); }

	public void pendingRequestDone(int delay) { hideLoading(delay); }

	public void setLoadStatus(int delay) { hideLoading(delay); }

	public void setLoading(int delay) { hideLoading(delay); }

	public void dismissLoadingDialog(int delay) { hideLoading(delay); }

	public void showProgress() { showLoading(); }

	public void showLoadingDialog() { showLoading(); }

	public void showSaveProgress() { showLoading(); }

	public void setFitStatusBar(boolean fitStatusBar) {
		this.fitStatusBar = fitStatusBar;
	}

	public void onRefresh() {}

	public void onRefreshMessages() {}

	public void onRelogin() {}

	public void onUserChanged() {}

	public void onPushReceived() {}

	public void onNetworkChanged() {}

	public void onDataUpdated() {}

	public void onMessageCleared() {}

	/**
	 * Inflating with no parent drops the root element's layout_ attributes, and addView then gives
	 * it FrameLayout's default params, which fill the frame. Previous content is removed first, so
	 * the frame holds one child.
	 */
	public void setContentLayout(int layoutId) {
		FrameLayout frameLayout = (FrameLayout)findViewById(R.id.fl_content);
		View layoutView = getLayoutInflater().inflate(layoutId, null);
		frameLayout.removeAllViews();
		frameLayout.addView(layoutView);
		frameLayout.invalidate();
	}

	/**
	 * Same replacement as setContentLayout for a view that is already built; addView rejects a
	 * view that already has a parent.
	 */
	public void setContent(View contentView) {
		FrameLayout frameLayout = (FrameLayout)findViewById(R.id.fl_content);
		frameLayout.removeAllViews();
		frameLayout.addView(contentView);
		frameLayout.invalidate();
	}

	protected abstract void handleMessage(Message msg);

	/**
	 * Every send method goes through the single handler, so subclass what codes share one queue
	 * with MSG_TOAST.
	 */
	protected void sendEmptyMessage(int what) {
		handler.sendEmptyMessage(what);
	}

	public void sendMessage(Message msg) {
		handler.sendMessage(msg);
	}

	public void sendEmptyMessageDelayed(int what, int delay) {
		handler.sendEmptyMessageDelayed(what, delay);
	}

	/**
	 * For a worker thread that prepared a looper to show its toasts: quits that looper once the
	 * toast has had its time, so the thread's Looper.loop() returns and the thread ends.
	 */
	protected static void quitLooperAfterToast() {
		// new Handler() binds to the calling thread's looper, so the call must come from that
		// worker thread; myLooper inside the runnable then names the same looper, which is quit
		// 5000 ms later.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Looper.myLooper().quit();
			}
		}, 5000);
	}

	/**
	 * Removes every queued message with this what code, including delayed ones not yet due.
	 */
	public void removeMessage(int what) {
		if (handler.hasMessages(what)) {
			handler.removeMessages(what);
		}
	}

	// Other names the screens use for the handler methods above.
	public void sendMessage(int what) { sendEmptyMessage(what); }

	protected void sendHandlerMessage(int what) { sendEmptyMessage(what); }

	public void sendHandlerMessage(Message msg) { sendMessage(msg); }

	public void sendDelayedMessage(int what, int delay) { sendEmptyMessageDelayed(what, delay); }

	public void sendMessageDelayed(int what, int delay) { sendEmptyMessageDelayed(what, delay); }

	public void sendHandlerMessageDelayed(int what, int delay) { sendEmptyMessageDelayed(what, delay); }

	public void removeMessages(int what) { removeMessage(what); }

	public void removeHandlerMessages(int what) { removeMessage(what); }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate; cancelAll(this) drops queued and running
		// requests tagged with this activity, and Volley does not deliver responses for cancelled
		// requests.
		unregisterReceiver(actionReceiver);
		VolleyQueue.cancelAll(this);
	}

	public void setInterceptTouch(boolean interceptTouch) {
		this.interceptTouch = interceptTouch;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only the release of a touch is checked, and the event is always passed on to super, so
		// the tap still reaches its view.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			View v = getCurrentFocus();
			if (interceptTouch) {
				if (isOutsideEditText(v, ev)) {
					AppUtils.hideKeyboard(v);
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Returns true only when the focused view is an EditText and the point lies outside its
	 * rectangle in the window; no focus or a non-EditText gives false. Bounds are strict: an
	 * EditText at left 10 with width 100 spans 10 to 110, so x = 110 counts as outside.
	 */
	private boolean isOutsideEditText(View v, MotionEvent ev) {
		boolean outside = false;

		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			//获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (ev.getX() > left && ev.getX() < right
					&& ev.getY() > top && ev.getY() < bottom) {
				outside = false;
			} else {
				outside = true;
			}
		}

		return outside;
	}

	// 通用错误信息处理
	protected Response.ErrorListener createErrorListener() {
		// Each call builds a new listener; the getters below all return one made here.
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideLoading(0);
				// Shows the text after the first colon, so "ServerError: Bad request" shows " Bad
				// request" with its leading space. With no colon, indexOf gives -1, so
				// substring(0) shows the whole message.
				ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
			}
		};
	}

	protected Response.ErrorListener getErrorListener() {
		return createErrorListener();
	}

	protected Response.ErrorListener getDefaultErrorListener() {
		return createErrorListener();
	}

	protected Response.ErrorListener defaultErrorListener() {
		return createErrorListener();
	}

	/**
	 * The error listener handed with a request. The request itself is tagged with this screen
	 * (the Context passed to VolleyQueue.addRequest), so onDestroy cancels it with cancelAll(this).
	 */
	protected Response.ErrorListener getRequestTag() {
		return createErrorListener();
	}

	/**
	 * Each call resets this activity's resource configuration to defaults before returning it, so
	 * values such as fontScale go back to 1.0 whatever the system setting is; every resource
	 * lookup through this activity is affected.
	 */
	@Override
	public Resources getResources() {
		Resources resources = super.getResources();
		Configuration configuration = new Configuration();
		configuration.setToDefaults();
		resources.updateConfiguration(configuration,resources.getDisplayMetrics());
		return resources;
	}
}
