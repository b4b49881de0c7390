/*
 * Hosts the app's main screen: a bottom tab bar that swaps singleton fragments into one container,
 * a slide-up publish menu, a three-column region picker, and several share panels. On creation it
 * restores the chosen region and up to three recent regions from ConfigStore, wires the clickable
 * views to the single onClick dispatcher, and fires background loads. It then either checks for an
 * update, which in turn starts the location lookup, or replays an action carried by a push
 * notification. Region state lives in provinceCode, cityCode, districtCode, currentCityCode and
 * parentCityCode, and the region-changing paths in onClick, the picker and relocateCity finish
 * with saveCurrentCity followed by refreshCityWidgets, which persist the choice and reload the
 * home and topic fragments. Boolean flags cleared by short timers keep the publish menu, picker
 * and top bar from restarting while an animation runs.
 */
package com.altaro.boss.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.altaro.boss.App;
import com.altaro.boss.R;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.api.ApiLoader;
import com.altaro.boss.api.BossApi;
import com.altaro.boss.api.BossApi2;
import com.altaro.boss.api.BossApi3;
import com.altaro.boss.api.SignedUrlBuilder;
import com.altaro.boss.api.callback.CarrierCallback;
import com.altaro.boss.api.callback.CategoryCallback;
import com.altaro.boss.api.callback.ColorCallback;
import com.altaro.boss.api.callback.EmailCallback;
import com.altaro.boss.api.callback.GoodsCallback;
import com.altaro.boss.api.callback.HistoryCallback;
import com.altaro.boss.api.callback.InvoiceCallback;
import com.altaro.boss.api.callback.JobCallback;
import com.altaro.boss.api.callback.KeyCallback;
import com.altaro.boss.api.callback.LogCallback;
import com.altaro.boss.api.callback.ProjectCallback;
import com.altaro.boss.api.callback.TimesQuotaCallback;
import com.altaro.boss.api.callback.UnitCallback;
import com.altaro.boss.api.callback.UpdateCallback;
import com.altaro.boss.config.ConfigStore;
import com.altaro.boss.data.session.UserDao;
import com.altaro.boss.db.xzqh.XzqhDao;
import com.altaro.boss.image.ApiRequest;
import com.altaro.boss.image.FrescoHelper;
import com.altaro.boss.model.CompanyInfo;
import com.altaro.boss.model.GoldTransfer;
import com.altaro.boss.model.OrderInfo;
import com.altaro.boss.model.Region2;
import com.altaro.boss.model.UserInfo;
import com.altaro.boss.model.VersionInfo;
import com.altaro.boss.ui.adapter.FilterItemAdapter;
import com.altaro.boss.ui.fragment.BaseFragment;
import com.altaro.boss.ui.fragment.HomepageFragment;
import com.altaro.boss.ui.fragment.HotestFragment;
import com.altaro.boss.ui.fragment.LatestFragment;
import com.altaro.boss.ui.fragment.ProfileFragment;
import com.altaro.boss.ui.fragment.TopicFragment;
import com.altaro.boss.ui.fragment.UserGuideFragment;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.KeyboardDismissDialog;
import com.altaro.boss.views.picker.PickerFragment;
import com.umeng.message.PushAgent;
import com.umeng.socialize.bean.CustomPlatform;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.ArrayList;

/**
 * Implements View.OnClickListener so that one onClick method serves the bottom tabs, top sub-tabs,
 * publish tiles, picker shadow and city buttons registered in initViews and initPublishButton.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Index of the selected bottom tab: 0 home, 1 social, 2 profile, 3 guide. selectTab writes it
	 * only after the matching show method runs, so showSocialTab still sees the previous tab when
	 * it checks this value.
	 */
	int currentTab;
	public RelativeLayout topBar;
	/**
	 * True from the start of a publish-menu animation until 200 ms after it ends; showPublishMenu
	 * and hidePublishMenu do nothing while it is set, so rapid taps cannot start overlapping fade
	 * and slide animations.
	 */
	boolean publishAnimating = false;
	/**
	 * Non-null exactly while the region picker is on screen; togglePicker opens the picker when
	 * this is null and closes it otherwise, setting it back to null on close.
	 */
	private PickerFragment cityPicker = null;
	/**
	 * Set for 350 ms each time togglePicker runs; the back key, the shadow, the location label and
	 * the city buttons check it before toggling, so a second toggle cannot start mid-slide.
	 */
	boolean pickerAnimating = false;
	/**
	 * The three levels of the selected region, used to preselect the picker columns. An empty
	 * district code means the selection stops at city or province level, and all three are emptied
	 * when the stored code has no region in the local table.
	 */
	public String provinceCode = "350000", cityCode = "350200",
			districtCode = "350200";
	/**
	 * currentCityCode is the code of the selected region at whatever level it sits; parentCityCode
	 * is that region's parent. Both are compared with locatedCityCode to decide whether to offer
	 * switching to the located city.
	 */
	public String currentCityCode = "350200", parentCityCode = "350000";
	/**
	 * Most-recent-first list of at most three region codes, kept in step with the three views in
	 * historyCityViews; index 0 belongs to the first history button.
	 */
	public ArrayList<String> historyCityCodes = new ArrayList<String>();
	public ArrayList<TextView> historyCityViews = new ArrayList<TextView>();
	/* 发布卡片 */
	public ApiRequest publishTask;
	/**
	 * Tracks whether the resume quota is used up; when true the card tile opens the existing
	 * resume instead of starting a new publish. Set by publishCard and refreshPublishCardIcon.
	 */
	boolean hasPublishedCard = false;
	/* 定位城市 */
	public String locatedCityCode;
	/**
	 * Gates opening the picker from the location label; initViews sets it in both of its branches.
	 */
	boolean locationShown = false;
	/**
	 * True only when no current-city code was stored; loadLocationCity shows the switch-city
	 * dialog only in that case.
	 */
	boolean firstLaunch = true;
	public BaseFragment currentFragment;
	FilterItemAdapter provinceAdapter, cityAdapter, districtAdapter;
	private boolean publishLocked = false;
	/**
	 * The running top-bar animation, cancelled before a new one starts so two margin animations
	 * never fight over the same layout params.
	 */
	AnimatorSet topBarAnimator;
	/**
	 * The target state of the top bar, updated when an animation is created rather than when it
	 * ends, so repeated calls for the same state return at once.
	 */
	boolean topBarVisible = true;
	/**
	 * One share service is reused by all four share flows; each flow overwrites the content,
	 * platform order and custom platforms before opening the panel, so the last flow's settings
	 * are what the panel shows.
	 */
	private final UMSocialService shareService = UMServiceFactory
			.getUMSocialService("com.altaro.fangyangtuan");
	/**
	 * Latest unread total from refreshMessageBadge, handed to ProfileFragment and exposed through
	 * getUnreadCount.
	 */
	int unreadCount = 0;
	/**
	 * Action string from a push intent; handlePushAction consumes it and sets it back to null so
	 * it runs once.
	 */
	private String pushAction;
	private int pushActionId;
	boolean launchedFromPush = false;
	/* 邀请链接 */
	String inviteLink = "";
	/**
	 * Built on the first overflow tap and reused afterwards, together with its inflated layout.
	 */
	private PopupWindow morePopup;
	private LinearLayout morePopupLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Page tracking is turned off before the base onCreate runs so the base class sees the
		// flag during its own setup.
		setSkipPageTrack(true);
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_main);

		// Token request whose callbacks are empty; it is fired here so later requests can run
		// after it, and its result is not read in this class.
		loadAppConfig();
		/* 获取当前城市代码 */
		String historyCode = ConfigStore.getInstance(this).getConfig(9);
		if (historyCode != null) {
			currentCityCode = historyCode;
			Region2 area = XzqhDao.getInstance(this).queryByDm(currentCityCode);
			if (area != null) {
				parentCityCode = area.getParentCode();
			}
			// The region's level is inferred from how far up the parent chain a parent code of
			// "-1" appears. A region whose own parent is "-1" is top level: province and city both
			// take its code and district is empty. If its parent's parent is "-1" it is a city:
			// province is the parent, city and district are the region itself. Otherwise it is a
			// district: province is the grandparent code, city is the parent.
			if (area == null) {
				provinceCode = "";
				cityCode = "";
				districtCode = "";
			} else if (area.getParentCode().equals("-1")) {
				provinceCode = area.getCode();
				cityCode = area.getCode();
				districtCode = "";
			} else {
				Region2 parentArea = XzqhDao.getInstance(this).queryByDm(
						area.getParentCode());
				if (parentArea.getParentCode().equals("-1")) {
					provinceCode = parentArea.getCode();
					cityCode = area.getCode();
					districtCode = area.getCode();
				} else {
					provinceCode = parentArea.getParentCode();
					cityCode = parentArea.getCode();
					districtCode = area.getCode();
				}
			}
			// A stored region means the user has picked a city before, so the first-launch switch
			// prompt is suppressed.
			firstLaunch = false;
		}

		/* 获取历史的城市 */
		TextView cityView1 = (TextView) findViewById(R.id.tv_change_history_city1);
		TextView cityView2 = (TextView) findViewById(R.id.tv_change_history_city2);
		TextView cityView3 = (TextView) findViewById(R.id.tv_change_history_city3);
		historyCityViews.clear();
		historyCityViews.add(cityView1);
		historyCityViews.add(cityView2);
		historyCityViews.add(cityView3);
		historyCityCodes.clear();
		// Config key 17 holds up to three comma-separated recent region codes, most recent first,
		// as written by saveCurrentCity. For "A,B" the first two buttons show the names of A and B
		// and the third is hidden but keeps its space.
		String cityCodes = ConfigStore.getInstance(this).getConfig(17);
		if (cityCodes != null && !cityCodes.equals("")) {
			findViewById(R.id.ll_change_history_city).setVisibility(
					View.VISIBLE);
			String[] temp = cityCodes.split(",");
			for (int i = 0; i < 3; i++) {
				if (i < temp.length) {
					Region2 xzqh = XzqhDao.getInstance(this).queryByDm(temp[i]);
					historyCityCodes.add(xzqh.getCode());
					historyCityViews.get(i).setVisibility(View.VISIBLE);
					historyCityViews.get(i).setText(xzqh.getName());
				} else {
					historyCityViews.get(i).setVisibility(View.INVISIBLE);
				}
			}
		} else {
			findViewById(R.id.ll_change_history_city).setVisibility(View.GONE);
		}

		// Share handlers are registered before anything can open a share panel.
		initShareConfig();
		/* 处理跳转意图 */
		handleIntent(getIntent(), true);
		/* 初始化视图 */
		initViews();

		loadWorkTypes();
		loadShopTypes();
		loadUnitWords();
		loadBankCodes();
		loadActivityTypes();

		// A push launch skips the update check, and therefore the location lookup that follows it;
		// the push action is delayed 300 ms so the initial tab and views are in place before
		// another screen starts.
		if (!launchedFromPush) {
			checkUpdate();
		} else {
			topBar.postDelayed(new Runnable() {
				public void run() {
					handlePushAction();
				}
			}, 300);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		setSkipPageTrack(true);
		super.onNewIntent(intent);
		handleIntent(intent, false);
	}

	/**
	 * Records the push action from intent extras when the "ispush" flag is set. During onCreate
	 * the action is only stored, since onCreate schedules it itself; for a new intent on the
	 * running activity it runs at once.
	 */
	public void handleIntent(Intent intent, boolean isCreate) {
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			boolean ispush = bundle.getBoolean("ispush", false);
			if (ispush) {
				launchedFromPush = true;
				pushAction = bundle.getString("action");
				pushActionId = bundle.getInt("actionid", -1);
				if (!isCreate) {
					handlePushAction();
				}
			}
		}
	}

	/**
	 * Registers the click dispatcher, shows the home tab, sizes the publish menu and creates one
	 * adapter per picker column. The location label falls back to a fixed string when the current
	 * code is not in the region table.
	 */
	private void initViews() {
		topBar = (RelativeLayout) findViewById(R.id.rl_top_bar);
		findViewById(R.id.rl_main_tabs_homepage).setOnClickListener(this);
		findViewById(R.id.rl_main_tabs_social).setOnClickListener(this);
		findViewById(R.id.rl_main_tabs_publish).setOnClickListener(this);
		findViewById(R.id.rl_main_tabs_user_guide).setOnClickListener(this);
		findViewById(R.id.rl_main_tabs_profile).setOnClickListener(this);
		findViewById(R.id.ll_location_view).setOnClickListener(this);
		findViewById(R.id.rl_message_view).setOnClickListener(this);
		findViewById(R.id.rl_overflow_view).setOnClickListener(this);
		findViewById(R.id.rl_help_share_view).setOnClickListener(this);
		findViewById(R.id.tv_top_tab_topic).setOnClickListener(this);
		findViewById(R.id.tv_top_tab_hotest).setOnClickListener(this);
		findViewById(R.id.tv_top_tab_latest).setOnClickListener(this);
		findViewById(R.id.tv_top_tab_mine).setOnClickListener(this);
		findViewById(R.id.ll_change_loc_city).setOnClickListener(this);
		findViewById(R.id.tv_change_loc_city).setOnClickListener(this);
		findViewById(R.id.ll_change_history_city).setOnClickListener(this);
		findViewById(R.id.tv_change_history_city1).setOnClickListener(this);
		findViewById(R.id.tv_change_history_city2).setOnClickListener(this);
		findViewById(R.id.tv_change_history_city3).setOnClickListener(this);
		// Home is shown before the publish menu is set up, so a fragment is in the container from
		// the start.
		selectTab(0);

		findViewById(R.id.rl_publish).setOnClickListener(this);
		initPublishButton();
		findViewById(R.id.v_shadow).setOnClickListener(this);
		provinceAdapter = new FilterItemAdapter(this);
		provinceAdapter.setAllLimit(1);
		cityAdapter = new FilterItemAdapter(this);
		cityAdapter.setAllLimit(2);
		districtAdapter = new FilterItemAdapter(this);
		districtAdapter.setAllLimit(3);

		Region2 region = XzqhDao.getInstance(this).queryByDm(currentCityCode);
		TextView locationView = (TextView) findViewById(R.id.tv_location_view);
		if (region != null) {
			parentCityCode = region.getParentCode();
			locationShown = true;
			locationView.setText(region.getName());
		} else {
			locationShown = true;
			locationView.setText(getString(R.string.boss_city_xiamen));
		}
	}

	/**
	 * 设置发布按钮
	 */
	public void initPublishButton() {
		SimpleDraweeView publishButton = (SimpleDraweeView) findViewById(R.id.sdv_main_tabs_publish);
		Uri getMoreUri = new Uri.Builder().scheme("res")
				.path(String.valueOf(R.drawable.boss_publish_ripple)).build();
		DraweeController gifDraweeController = Fresco.newDraweeControllerBuilder()
				.setUri(getMoreUri).setAutoPlayAnimations(true).build();
		publishButton.setController(gifDraweeController);

		findViewById(R.id.iv_close).setOnClickListener(this);
		findViewById(R.id.rl_publish_card).setOnClickListener(this);
		findViewById(R.id.rl_publish_work).setOnClickListener(this);
		findViewById(R.id.rl_publish_shop).setOnClickListener(this);
		findViewById(R.id.rl_publish_order).setOnClickListener(this);

		/* 设置图片的大小 */
		AppUtils.initDisplayMetrics(this);
		int screenWidth = AppUtils.getScreenWidth(this);
		int spaceDefine = AppUtils.dpToPx(this, 30);
		// Example at 1080 px wide and 3x density: the gap is 90 px, so each tile is (1080 - 90) /
		// 2 = 495 px wide and 495 * 7 / 8 = 433 px high; the card tile is 433 * 2 + 30 = 896 px
		// high.
		int gridViewWidth = (screenWidth - spaceDefine) / 2;
		int gridViewHeight = gridViewWidth * 7 / 8;
		LinearLayout.LayoutParams params;
		RelativeLayout.LayoutParams lp;

		params = (LinearLayout.LayoutParams) findViewById(R.id.rl_publish_card)
				.getLayoutParams();
		params.width = gridViewWidth;
		params.height = gridViewHeight * 2 + AppUtils.dpToPx(this, 10);
		findViewById(R.id.rl_publish_card).setLayoutParams(params);
		lp = (RelativeLayout.LayoutParams) findViewById(R.id.iv_publish_card)
				.getLayoutParams();
		// With a 495 px tile the image is 330 px wide and 330 * 560 / 442 = 418 px high; integer
		// division truncates each step.
		lp.width = (gridViewWidth * 2 / 3);
		lp.height = (gridViewWidth * 2 / 3) * 560 / 442;
		findViewById(R.id.iv_publish_card).setLayoutParams(lp);

		params = (LinearLayout.LayoutParams) findViewById(R.id.rl_publish_work)
				.getLayoutParams();
		params.width = gridViewWidth;
		params.height = gridViewHeight;
		findViewById(R.id.rl_publish_work).setLayoutParams(params);
		lp = (RelativeLayout.LayoutParams) findViewById(R.id.iv_publish_work)
				.getLayoutParams();
		lp.width = (gridViewWidth * 2 / 3);
		lp.height = (gridViewWidth * 2 / 3) * 482 / 416;
		findViewById(R.id.iv_publish_work).setLayoutParams(lp);

		params = (LinearLayout.LayoutParams) findViewById(R.id.rl_publish_shop)
				.getLayoutParams();
		params.width = gridViewWidth;
		params.height = gridViewHeight;
		findViewById(R.id.rl_publish_shop).setLayoutParams(params);
		lp = (RelativeLayout.LayoutParams) findViewById(R.id.iv_publish_shop)
				.getLayoutParams();
		lp.width = (gridViewWidth * 2 / 3);
		lp.height = (gridViewWidth * 2 / 3) * 426 / 428;
		findViewById(R.id.iv_publish_shop).setLayoutParams(lp);

		params = (LinearLayout.LayoutParams) findViewById(R.id.rl_publish_order)
				.getLayoutParams();
		params.width = gridViewWidth;
		params.height = gridViewHeight;
		findViewById(R.id.rl_publish_order).setLayoutParams(params);
		lp = (RelativeLayout.LayoutParams) findViewById(R.id.iv_publish_order)
				.getLayoutParams();
		lp.width = (gridViewWidth * 2 / 3);
		lp.height = (gridViewWidth * 2 / 3) * 428 / 448;
		findViewById(R.id.iv_publish_order).setLayoutParams(lp);

		params = (LinearLayout.LayoutParams) findViewById(R.id.rl_publish_more)
				.getLayoutParams();
		params.width = gridViewWidth;
		params.height = gridViewHeight;
		findViewById(R.id.rl_publish_more).setLayoutParams(params);
	}

	@Override
	public void onRefresh() {
		HomepageFragment.getInstance().lazyLoad();
		TopicFragment.getInstance().lazyLoad();
		HotestFragment.getInstance().lazyLoad();
		LatestFragment.getInstance().lazyLoad();
		UserGuideFragment.getInstance().lazyLoad();
		ProfileFragment.getInstance().lazyLoad();
		inviteLink = "";
		if (SignedUrlBuilder.getUserId() == null
				|| SignedUrlBuilder.getUserId().equals("")) {
			findViewById(R.id.rl_new_message_count_main)
					.setVisibility(View.GONE);
		} else {
			refreshMessageBadge();
		}
		refreshPublishCardIcon();
	}

	@Override
	public void onRefreshMessages() {
		ProfileFragment.getInstance().lazyLoad();
		if (SignedUrlBuilder.getUserId() == null
				|| SignedUrlBuilder.getUserId().equals("")) {
			findViewById(R.id.rl_new_message_count_main)
					.setVisibility(View.GONE);
		} else {
			refreshMessageBadge();
		}
	}

	@Override
	protected void handleMessage(Message msg) {
		if (msg.what == 1000) {
			removeMessages(1000);

			if (currentFragment != null
					&& currentFragment instanceof HomepageFragment) {
				// Both ad strips advance only while home is the current fragment, but the loop
				// keeps ticking on other tabs so it resumes without rescheduling.
				HomepageFragment.getInstance().scrollTopAdNext();
				HomepageFragment.getInstance().scrollTextAdNext();
			}

			sendMessageDelayed(1000, 4000);
		} else if (msg.what == 1001) {
			removeMessages(1000);
		}
	}

	@Override
	protected String getPageName() {
		return "MainActivity";
	}

	private void loadAppConfig() {
		ApiLoader.getInstance().loadToken(this, new UnitCallback() {
			@Override
			public void onSuccess(String token) {
			}

			@Override
			public void onFailure(String error) {
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
	}

	/**
	 * 版本检测
	 */
	private void checkUpdate() {
		showLoading();
		ApiLoader.getInstance().checkVersion(this, new UpdateCallback() {
			@Override
			public void onSuccess(VersionInfo version, String dialogMessage) {
				dismissLoading(0);
				showUpdateDialog(version);
				refreshPublishCardIcon();
			}

			@Override
			public void onFailure(String error) {
				dismissLoading(0);
				loadLocationCity();
				refreshPublishCardIcon();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissLoading(0);
				loadLocationCity();
				refreshPublishCardIcon();
			}
		});
	}

	/**
	 * Builds an update dialog at 80% of the display width. Null version or content text become
	 * empty strings before being joined into the message. Later, update and cancel all record the
	 * prompt and start the location lookup, so the switch-city prompt cannot appear underneath
	 * this dialog.
	 */
	private void showUpdateDialog(final VersionInfo version) {
		final KeyboardDismissDialog dialog = new KeyboardDismissDialog(this,
				R.style.MainDialog);
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_update, null);
		dialog.setContentView(layout);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setWindowAnimations(R.style.dialogAnim);
		Display d = this.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		p.width = (int) (d.getWidth() * 0.8);
		dialog.getWindow().setAttributes(p);
		dialog.setCanceledOnTouchOutside(true);
		TextView title = (TextView) layout.findViewById(R.id.tv_title);
		TextView content = (TextView) layout
				.findViewById(R.id.tv_update_information);
		Button btnUpdate = (Button) layout.findViewById(R.id.btn_update);
		Button btnLater = (Button) layout.findViewById(R.id.btn_do_later);
		title.setText(getString(R.string.boss_have_new_version));

		// 数据加载
		String latestVersion = version.getVersion();
		String updateContent = version.getContent();
		if (latestVersion == null) {
			latestVersion = "";
		}
		if (updateContent == null) {
			updateContent = "";
		}
		content.setText(getString(R.string.boss_latest_version) + latestVersion + "\n"
				+ getString(R.string.boss_local_version)
				+ AppUtils.getVersionName(this) + "\n\n"
				+ getString(R.string.boss_update_content) + "\n" + updateContent);

		btnLater.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.recordUpdatePrompt(MainActivity.this);
				loadLocationCity();
				dialog.dismiss();
			}
		});

		btnUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.recordUpdatePrompt(MainActivity.this);
				loadLocationCity();
				dialog.dismiss();
				// The download URL opens after the dialog is dismissed and the location lookup has
				// been started.
				AppUtils.openDownloadUrl(MainActivity.this,
						version.getUrl());
			}
		});

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				AppUtils.recordUpdatePrompt(MainActivity.this);
				loadLocationCity();
			}
		});

		dialog.show();
	}

	/**
	 * Asks whether to switch to the located region; the "%" in the prompt text is replaced with
	 * the region name. Confirming resolves province, city and district the same way relocateCity
	 * does and then saves and reloads.
	 */
	public void showChangeCityDialog(final Region2 region) {
		final Dialog dialog = new Dialog(this, R.style.MainDialog);
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_change_city, null);
		dialog.setContentView(layout);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setWindowAnimations(R.style.dialogAnim);
		Display d = this.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		p.width = (int) (d.getWidth() * 0.8);
		dialog.getWindow().setAttributes(p);
		dialog.setCanceledOnTouchOutside(true);
		TextView content = (TextView) layout.findViewById(R.id.tv_content);
		content.setText(getString(R.string.tips_change_city).replace("%",
				region.getName() + ""));
		Button btnConfirm = (Button) layout.findViewById(R.id.btn_confirm);
		Button btnCancel = (Button) layout.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// Cancelling stores the current code under key 9, so the next launch finds a
				// stored region, clears firstLaunch and does not ask again.
				ConfigStore.getInstance(MainActivity.this).saveConfig(9,
						currentCityCode);
			}
		});
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				currentCityCode = region.getCode();
				parentCityCode = region.getParentCode();
				Region2 parentArea = XzqhDao.getInstance(MainActivity.this)
						.queryByDm(region.getParentCode());
				// A parent whose own parent is "-1" is a province, so the located region is a city
				// and fills both city and district; otherwise the region is a district under a
				// city.
				if (parentArea.getParentCode().equals("-1")) {
					provinceCode = region.getParentCode();
					cityCode = region.getCode();
					districtCode = region.getCode();
				} else {
					provinceCode = parentArea.getParentCode();
					cityCode = parentArea.getCode();
					districtCode = region.getCode();
				}
				TextView locationView = (TextView) findViewById(R.id.tv_location_view);
				locationView.setText(region.getName());
				saveCurrentCity();
				refreshCityWidgets();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 加载当前位置
	 */
	private void loadLocationCity() {
		ApiLoader.getInstance().loadRegionCode(this,
				new CategoryCallback() {
					@Override
					public void onCategoryPair(String code, String name) {
						if (code != null) {
							Region2 region = XzqhDao.getInstance(
									MainActivity.this).queryByDm(code);
							if (region != null) {
								locatedCityCode = code;
								TextView locationCity = (TextView) findViewById(R.id.tv_change_loc_city);
								locationCity.setText(region.getName());
								if (!locatedCityCode.equals("")) {
									if (!currentCityCode
											.equals(locatedCityCode)
											&& !parentCityCode
													.equals(locatedCityCode)) {
										findViewById(R.id.ll_change_loc_city)
												.setVisibility(View.VISIBLE);
										// The dialog is offered only on a first launch, when no
										// city was ever stored; later launches only show the row.
										if (firstLaunch
												&& !currentCityCode
														.equals(locatedCityCode)) {
											showChangeCityDialog(region);
										}
									} else {
										findViewById(R.id.ll_change_loc_city)
												.setVisibility(View.GONE);
									}
								}
							} else {
								findViewById(R.id.ll_change_loc_city)
										.setVisibility(View.GONE);
							}
						} else {
							findViewById(R.id.ll_change_loc_city).setVisibility(
									View.GONE);
						}
					}

					@Override
					public void onFailure(String error) {
						findViewById(R.id.ll_change_loc_city).setVisibility(
								View.GONE);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						findViewById(R.id.ll_change_loc_city).setVisibility(
								View.GONE);
					}
				});
	}

	/**
	 * 重新定位当前位置
	 */
	private void relocateCity() {
		showLoading();
		ApiLoader.getInstance().loadRegionCode(this,
				new CategoryCallback() {
					@Override
					public void onCategoryPair(String code, String name) {
						dismissLoading(0);
						if (code != null) {
							Region2 region = XzqhDao.getInstance(
									MainActivity.this).queryByDm(
									code);
							if (region == null) {
								return;
							}
							locatedCityCode = code;
							currentCityCode = locatedCityCode;
							Region2 parentArea = XzqhDao.getInstance(
									MainActivity.this).queryByDm(region.getParentCode());
							parentCityCode = region.getParentCode();
							if (parentArea.getParentCode().equals("-1")) {
								provinceCode = region.getParentCode();
								cityCode = region.getCode();
								districtCode = region.getCode();
							} else {
								provinceCode = parentArea.getParentCode();
								cityCode = parentArea.getCode();
								districtCode = region.getCode();
							}
							TextView locationView = (TextView) findViewById(R.id.tv_location_view);
							locationView.setText(region.getName());
							saveCurrentCity();
							refreshCityWidgets();
						}
					}

					@Override
					public void onFailure(String error) {
						dismissLoading(0);
						ToastUtils.showText(error);
					}
				}, defaultErrorListener());
	}

	@Override
	public void onClick(final View v) {
		if (v.getId() == R.id.ll_location_view) {
			if (locationShown && !pickerAnimating) {
				togglePicker();
			}
		} else if (v.getId() == R.id.rl_message_view) {
			// Without a signed-in user id the message button leads to login instead of the message
			// center.
			if (SignedUrlBuilder.getUserId() == null
					|| SignedUrlBuilder.getUserId().equals("")) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, MessageCenterActivity.class);
				startActivity(intent);
			}
		} else if (v.getId() == R.id.rl_overflow_view) {
			showMoreMenu(v);
		} else if (v.getId() == R.id.rl_help_share_view) {
			shareHelp();
		} else if (v.getId() == R.id.ll_change_loc_city
				|| v.getId() == R.id.ll_change_history_city) {

		} else if (v.getId() == R.id.tv_change_loc_city) {
			if (!pickerAnimating) {
				togglePicker();
			}
			// If no location is known yet the delayed task runs relocateCity, which asks the
			// server again and applies the answer.
			if (!currentCityCode.equals(locatedCityCode)) {
				v.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (locatedCityCode != null
								&& !locatedCityCode.equals("")) {
							currentCityCode = locatedCityCode;
							Region2 region = XzqhDao.getInstance(
									MainActivity.this).queryByDm(
									locatedCityCode);
							Region2 parentArea = XzqhDao.getInstance(
									MainActivity.this).queryByDm(region.getParentCode());
							parentCityCode = region.getParentCode();
							if (parentArea.getParentCode().equals("-1")) {
								provinceCode = region.getParentCode();
								cityCode = region.getCode();
								districtCode = region.getCode();
							} else {
								provinceCode = parentArea.getParentCode();
								cityCode = parentArea.getCode();
								districtCode = region.getCode();
							}
							TextView locationView = (TextView) findViewById(R.id.tv_location_view);
							locationView.setText(region.getName());
							saveCurrentCity();
							refreshCityWidgets();
						} else {
							relocateCity();
						}
					}
				}, 500);
			}
		} else if (v.getId() == R.id.tv_change_history_city1) {
			if (!pickerAnimating) {
				togglePicker();
			}
			// historyCityCodes is read by position: the first history button maps to index 0, the
			// second to index 1 and the third to index 2.
			final String code = historyCityCodes.get(0);
			if (!currentCityCode.equals(code)) {
				v.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (code != null && !code.equals("")) {
							currentCityCode = code;
							Region2 region = XzqhDao.getInstance(
									MainActivity.this).queryByDm(code);
							Region2 parentArea = XzqhDao.getInstance(
									MainActivity.this).queryByDm(region.getParentCode());
							parentCityCode = region.getParentCode();
							if (parentArea.getParentCode().equals("-1")) {
								provinceCode = region.getParentCode();
								cityCode = region.getCode();
								districtCode = region.getCode();
							} else {
								provinceCode = parentArea.getParentCode();
								cityCode = parentArea.getCode();
								districtCode = region.getCode();
							}
							TextView locationView = (TextView) findViewById(R.id.tv_location_view);
							locationView.setText(region.getName());
							saveCurrentCity();
							refreshCityWidgets();
						}
					}
				}, 500);
			}
		} else if (v.getId() == R.id.tv_change_history_city2) {
			if (!pickerAnimating) {
				togglePicker();
			}
			final String code = historyCityCodes.get(1);
			if (!currentCityCode.equals(code)) {
				v.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (code != null && !code.equals("")) {
							currentCityCode = code;
							Region2 region = XzqhDao.getInstance(
									MainActivity.this).queryByDm(code);
							Region2 parentArea = XzqhDao.getInstance(
									MainActivity.this).queryByDm(region.getParentCode());
							parentCityCode = region.getParentCode();
							if (parentArea.getParentCode().equals("-1")) {
								provinceCode = region.getParentCode();
								cityCode = region.getCode();
								districtCode = region.getCode();
							} else {
								provinceCode = parentArea.getParentCode();
								cityCode = parentArea.getCode();
								districtCode = region.getCode();
							}
							TextView locationView = (TextView) findViewById(R.id.tv_location_view);
							locationView.setText(region.getName());
							saveCurrentCity();
							refreshCityWidgets();
						}
					}
				}, 500);
			}
		} else if (v.getId() == R.id.tv_change_history_city3) {
			if (!pickerAnimating) {
				togglePicker();
			}
			final String code = historyCityCodes.get(2);
			if (!currentCityCode.equals(code)) {
				v.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (code != null && !code.equals("")) {
							currentCityCode = code;
							Region2 region = XzqhDao.getInstance(
									MainActivity.this).queryByDm(code);
							Region2 parentArea = XzqhDao.getInstance(
									MainActivity.this).queryByDm(region.getParentCode());
							parentCityCode = region.getParentCode();
							if (parentArea.getParentCode().equals("-1")) {
								provinceCode = region.getParentCode();
								cityCode = region.getCode();
								districtCode = region.getCode();
							} else {
								provinceCode = parentArea.getParentCode();
								cityCode = parentArea.getCode();
								districtCode = region.getCode();
							}
							TextView locationView = (TextView) findViewById(R.id.tv_location_view);
							locationView.setText(region.getName());
							saveCurrentCity();
							refreshCityWidgets();
						}
					}
				}, 500);
			}
		} else if (v.getId() == R.id.v_shadow) {
			if (!pickerAnimating) {
				togglePicker();
			}
		} else if (v.getId() == R.id.rl_main_tabs_homepage) {
			hidePublishMenu();
			int tab = 0;
			// tab ends as 1 only when home was already selected, so a second tap on the home tab
			// scrolls the home list to the top instead of just reselecting it.
			if (currentTab != 0) {
				tab = 0;
			} else {
				tab = 1;
			}

			selectTab(0);
			if (tab != 0) {
				HomepageFragment.getInstance().scrollToTop();
			}
		} else if (v.getId() == R.id.rl_main_tabs_publish) {
			togglePublishMenu();
		} else if (v.getId() == R.id.rl_main_tabs_user_guide) {
			// The social and guide tabs slide the top bar back in, while the profile tab slides it
			// out; the home tab leaves it as it is.
			if (topBar.getVisibility() != View.VISIBLE) {
				animateTopBar(true);
			}
			hidePublishMenu();
			selectTab(3);
		} else if (v.getId() == R.id.rl_main_tabs_social) {
			if (topBar.getVisibility() != View.VISIBLE) {
				animateTopBar(true);
			}
			hidePublishMenu();
			selectTab(1);
		} else if (v.getId() == R.id.rl_main_tabs_profile) {
			if (topBar.getVisibility() != View.GONE) {
				animateTopBar(false);
			}
			hidePublishMenu();
			selectTab(2);
		} else if (v.getId() == R.id.rl_publish) {

		} else if (v.getId() == R.id.iv_close) {
			togglePublishMenu();
		} else if (v.getId() == R.id.rl_publish_card) {
			// Once the resume quota is reached the card tile becomes a link to the user's resume,
			// so it skips the quota request.
			if (hasPublishedCard) {
				if (SignedUrlBuilder.getUserId() == null
						|| SignedUrlBuilder.getUserId().equals("")) {
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(this, MyResumeActivity.class);
					startActivity(intent);
				}
			} else {
				publishCard();
			}
		} else if (v.getId() == R.id.rl_publish_work) {
			publishWork();
		} else if (v.getId() == R.id.rl_publish_shop) {
			publishShop();
		} else if (v.getId() == R.id.rl_publish_order) {
			publishOrder();
		} else if (v.getId() == R.id.tv_top_tab_topic) {
			showTopicTab();
		} else if (v.getId() == R.id.tv_top_tab_hotest) {
			showHottestTab();
		} else if (v.getId() == R.id.tv_top_tab_latest) {
			showLatestTab();
		} else if (v.getId() == R.id.tv_top_tab_mine) {
			if (SignedUrlBuilder.getUserId() == null
					|| SignedUrlBuilder.getUserId().equals("")) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, MineActivity.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * Without a signed-in user id the publish button leads to login. Otherwise it toggles the
	 * menu; closing also drops the loading indicator and cancels any quota request still out, so
	 * its callback cannot open a screen after the menu is gone.
	 */
	public void togglePublishMenu() {
		if (SignedUrlBuilder.getUserId() == null
				|| SignedUrlBuilder.getUserId().equals("")) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else {
			RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rl_publish);
			if (relativeLayout.getVisibility() == View.VISIBLE) {
				hidePublishMenu();
				dismissLoading(0);
				if (publishTask != null) {
					publishTask.cancel();
					publishTask = null;
				}
			} else {
				showPublishMenu();
			}
		}
	}

	/**
	 * 显示发布菜单
	 */
	public void showPublishMenu() {
		// Fades the menu in while sliding it up from 500 px below over 300 ms. It acts only when
		// the menu is gone and no publish animation is running, so repeated calls are ignored.
		final RelativeLayout publishLayout = (RelativeLayout) findViewById(R.id.rl_publish);
		if (!publishAnimating && publishLayout.getVisibility() == View.GONE) {
			publishLayout.setVisibility(View.VISIBLE);
			ObjectAnimator anim1 = ObjectAnimator.ofFloat(publishLayout, "alpha", new float[] { 0f, 1f });
			ObjectAnimator anim2 = ObjectAnimator.ofFloat(publishLayout, "translationY", new float[] { 500f,
					0f });
			anim2.setInterpolator(new LinearInterpolator());
			AnimatorSet animSet = new AnimatorSet();
			animSet.setDuration(300L);
			animSet.play(anim1).with(anim2);
			animSet.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animator) {
					super.onAnimationStart(animator);
					publishAnimating = true;
				}

				@Override
				public void onAnimationEnd(Animator animator) {
					super.onAnimationEnd(animator);
					// The flag stays set 200 ms past the end, holding off a hide that arrives
					// right after the show finishes.
					publishLayout.postDelayed(new Runnable() {
						public void run() {
							publishAnimating = false;
						}
					}, 200);
				}
			});
			animSet.start();
		}
	}

	/**
	 * 隐藏发布菜单
	 */
	public void hidePublishMenu() {
		// Mirror of showPublishMenu: fades out while sliding 500 px down, and only sets the layout
		// to GONE when the animation ends so the exit stays visible.
		final RelativeLayout publishLayout = (RelativeLayout) findViewById(R.id.rl_publish);
		if (!publishAnimating && publishLayout.getVisibility() == View.VISIBLE) {
			ObjectAnimator anim1 = ObjectAnimator.ofFloat(publishLayout, "alpha", new float[] { 1f, 0f });
			ObjectAnimator anim2 = ObjectAnimator.ofFloat(publishLayout, "translationY", new float[] { 0f,
					500f });
			anim2.setInterpolator(new LinearInterpolator());
			AnimatorSet animSet = new AnimatorSet();
			animSet.setDuration(300L);
			animSet.play(anim1).with(anim2);
			animSet.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animator) {
					super.onAnimationStart(animator);
					publishAnimating = true;
				}

				@Override
				public void onAnimationEnd(Animator animator) {
					super.onAnimationEnd(animator);
					publishLayout.setVisibility(View.GONE);
					publishLayout.postDelayed(new Runnable() {
						public void run() {
							publishAnimating = false;
						}
					}, 200);
				}
			});
			animSet.start();
		}
	}

	/**
	 * 选择选项卡的，切换不同的fragment
	 */
	public void selectTab(int index) {
		if (index == 0) {
			showHomeTab();
			currentTab = 0;
		} else if (index == 1) {
			showSocialTab();
			currentTab = 1;
		} else if (index == 2) {
			showProfileTab();
			currentTab = 2;
		} else if (index == 3) {
			showGuideTab();
			currentTab = 3;
		}
	}

	/**
	 * Fragment 切换函数
	 */
	public void switchFragment(BaseFragment f) {
		if (f != currentFragment) {
			if (currentFragment != null) {
				currentFragment.onVisible();
			}
			currentFragment = f;
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.fl_fragmentcontent, f);
			ft.commitAllowingStateLoss();
			fm.executePendingTransactions();
			f.setUserVisibleHint(true);
		}
	}

	/**
	 * 首页tab
	 */
	public void showHomeTab() {
		// The home top bar shows the location label and message button; the share-help button
		// appears only on the guide tab.
		switchFragment(HomepageFragment.getInstance());
		findViewById(R.id.rl_main_tabs_homepage).setSelected(true);
		findViewById(R.id.rl_main_tabs_social).setSelected(false);
		findViewById(R.id.rl_main_tabs_profile).setSelected(false);
		findViewById(R.id.rl_main_tabs_user_guide).setSelected(false);

		findViewById(R.id.rl_top_bar_content_1).setVisibility(View.VISIBLE);
		findViewById(R.id.rl_top_bar_content_2).setVisibility(View.GONE);
		findViewById(R.id.rl_top_bar_content_3).setVisibility(View.GONE);
		findViewById(R.id.ll_location_view).setVisibility(View.VISIBLE);
		findViewById(R.id.rl_message_view).setVisibility(View.VISIBLE);
		findViewById(R.id.rl_help_share_view).setVisibility(View.GONE);
	}

	/**
	 * 商圈tab
	 */
	public void showSocialTab() {
		// The topic sub-tab is loaded only when arriving from another bottom tab; tapping social
		// again keeps whichever of topic, hottest or latest was last shown.
		if (currentTab != 1) {
			showTopicTab();
		}

		findViewById(R.id.rl_main_tabs_homepage).setSelected(false);
		findViewById(R.id.rl_main_tabs_social).setSelected(true);
		findViewById(R.id.rl_main_tabs_profile).setSelected(false);
		findViewById(R.id.rl_main_tabs_user_guide).setSelected(false);

		findViewById(R.id.rl_top_bar_content_1).setVisibility(View.GONE);
		findViewById(R.id.rl_top_bar_content_2).setVisibility(View.VISIBLE);
		findViewById(R.id.rl_top_bar_content_3).setVisibility(View.GONE);
		findViewById(R.id.ll_location_view).setVisibility(View.GONE);
		findViewById(R.id.rl_message_view).setVisibility(View.GONE);
		findViewById(R.id.rl_help_share_view).setVisibility(View.GONE);
	}

	/**
	 * 个人中心tab
	 */
	public void showProfileTab() {
		switchFragment(ProfileFragment.getInstance());
		findViewById(R.id.rl_main_tabs_homepage).setSelected(false);
		findViewById(R.id.rl_main_tabs_social).setSelected(false);
		findViewById(R.id.rl_main_tabs_profile).setSelected(true);
		findViewById(R.id.rl_main_tabs_user_guide).setSelected(false);

		findViewById(R.id.rl_top_bar_content_1).setVisibility(View.VISIBLE);
		findViewById(R.id.rl_top_bar_content_2).setVisibility(View.GONE);
		findViewById(R.id.rl_top_bar_content_3).setVisibility(View.GONE);
		findViewById(R.id.ll_location_view).setVisibility(View.GONE);
		findViewById(R.id.rl_message_view).setVisibility(View.VISIBLE);
		findViewById(R.id.rl_help_share_view).setVisibility(View.GONE);
	}

	public void showGuideTab() {
		switchFragment(UserGuideFragment.getInstance());
		findViewById(R.id.rl_main_tabs_homepage).setSelected(false);
		findViewById(R.id.rl_main_tabs_social).setSelected(false);
		findViewById(R.id.rl_main_tabs_profile).setSelected(false);
		findViewById(R.id.rl_main_tabs_user_guide).setSelected(true);

		findViewById(R.id.rl_top_bar_content_1).setVisibility(View.GONE);
		findViewById(R.id.rl_top_bar_content_2).setVisibility(View.GONE);
		findViewById(R.id.rl_top_bar_content_3).setVisibility(View.VISIBLE);
		findViewById(R.id.ll_location_view).setVisibility(View.GONE);
		findViewById(R.id.rl_message_view).setVisibility(View.GONE);
		findViewById(R.id.rl_help_share_view).setVisibility(View.VISIBLE);
	}

	/**
	 * The three sub-tab methods replace the fragment and move the selected state among the top
	 * sub-tab labels; the fourth label opens a separate screen instead of a fragment.
	 */
	public void showTopicTab() {
		switchFragment(TopicFragment.getInstance());
		findViewById(R.id.tv_top_tab_topic).setSelected(true);
		findViewById(R.id.tv_top_tab_hotest).setSelected(false);
		findViewById(R.id.tv_top_tab_latest).setSelected(false);
		findViewById(R.id.tv_top_tab_mine).setSelected(false);
	}

	public void showHottestTab() {
		switchFragment(HotestFragment.getInstance());
		findViewById(R.id.tv_top_tab_topic).setSelected(false);
		findViewById(R.id.tv_top_tab_hotest).setSelected(true);
		findViewById(R.id.tv_top_tab_latest).setSelected(false);
		findViewById(R.id.tv_top_tab_mine).setSelected(false);
	}

	public void showLatestTab() {
		switchFragment(LatestFragment.getInstance());
		findViewById(R.id.tv_top_tab_topic).setSelected(false);
		findViewById(R.id.tv_top_tab_hotest).setSelected(false);
		findViewById(R.id.tv_top_tab_latest).setSelected(true);
		findViewById(R.id.tv_top_tab_mine).setSelected(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (currentFragment != null
				&& currentFragment instanceof HomepageFragment) {
			((HomepageFragment) currentFragment).onAdScrollIdle();
		}
		// 设置标签
		UserInfo user = UserDao.getInstance(this).loadUser();
		if (user != null && user.getMobile() != null && user.getUserId() != -1) {
			PushAgent.getInstance(this).setAlias(user.getUserId() + "", "userid");
			PushAgent.getInstance(this).setAlias(user.getMobile(), "mobile");
		}
		if (SignedUrlBuilder.getUserId() == null
				|| SignedUrlBuilder.getUserId().equals("")) {
			findViewById(R.id.rl_new_message_count_main)
					.setVisibility(View.GONE);
		} else {
			refreshMessageBadge();
		}

		// 重启我要发布
		SimpleDraweeView publishButton = (SimpleDraweeView) findViewById(R.id.sdv_main_tabs_publish);
		if (publishButton.getController() != null
				&& publishButton.getController().getAnimatable() != null) {
			publishButton.getController().getAnimatable().start();
		} else {
			Uri getMoreUri = new Uri.Builder()
					.scheme("res")
					.path(String.valueOf(R.drawable.boss_publish_ripple))
					.build();
			DraweeController gifDraweeController = Fresco.newDraweeControllerBuilder()
					.setUri(getMoreUri).setAutoPlayAnimations(true).build();
			publishButton.setController(gifDraweeController);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (currentFragment != null
				&& currentFragment instanceof HomepageFragment) {
			((HomepageFragment) currentFragment).onAdScrollDragging();
		}
		// 暂停发布按钮的动画
		SimpleDraweeView publishButton = (SimpleDraweeView) findViewById(R.id.sdv_main_tabs_publish);
		if (publishButton.getController() != null
				&& publishButton.getController().getAnimatable() != null) {
			publishButton.getController().getAnimatable().stop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		shareService.getConfig().cleanListeners();
		currentFragment = null;
		HomepageFragment.releaseInstance();
		TopicFragment.clearInstance();
		HotestFragment.clearInstance();
		LatestFragment.clearInstance();
		UserGuideFragment.clearInstance();
		ProfileFragment.clearInstance();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean res = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rl_publish);
			if (!pickerAnimating) {
				if (relativeLayout.getVisibility() == View.VISIBLE) {
					hidePublishMenu();
				} else if (findViewById(R.id.v_shadow).getVisibility() == View.VISIBLE) {
					togglePicker();
				} else {
					AppUtils.exitApp(this);
				}
			}
		} else {
			res = super.onKeyUp(keyCode, event);
		}
		return res;
	}

	/* ------- 首次加载所有数据 ------- */

	public void loadWorkTypes() {
		ApiLoader.getInstance().loadWorkTypes(this,
				new KeyCallback() {
					@Override
					public void onSuccess(String msg) {
					}

					@Override
					public void onFailure(String error) {
					}
				}, defaultErrorListener());
	}

	public void loadShopTypes() {
		ApiLoader.getInstance().loadShopTypes(this,
				new InvoiceCallback() {
					@Override
					public void onSuccess(String message) {
					}

					@Override
					public void onFailure(String error) {
					}
				}, defaultErrorListener());
	}

	public void loadUnitWords() {
		ApiLoader.getInstance().loadUnitWords(this,
				new JobCallback() {
					@Override
					public void onSuccess(String msg) {
					}

					@Override
					public void onFailure(String error) {
					}
				}, defaultErrorListener());
	}

	public void loadBankCodes() {
		ApiLoader.getInstance().loadBankCodes(this,
				new HistoryCallback() {
					@Override
					public void onSuccess(String msg) {
					}

					@Override
					public void onFailure(String error) {
					}
				}, defaultErrorListener());
	}

	public void loadActivityTypes() {
		ApiLoader.getInstance().loadActivityTypes(this,
				new GoodsCallback() {
					@Override
					public void onSuccess(String msg) {
					}

					@Override
					public void onFailure(String error) {
					}
				}, defaultErrorListener());
	}

	/* ------- 发布 ------- */

	/**
	 * 发布简历入口 检查简历次数是限额
	 */
	public void publishCard() {
		showLoading();
		publishTask = BossApi.getInstance().requestResumeAddLimit(this,
				new ProjectCallback() {
					@Override
					public void onProjectResult(int addTimes, int limit,
							String msg) {
						hidePublishMenu();
						if (addTimes < limit) {
							Intent intent = new Intent(MainActivity.this,
									PublishCardActivity.class);
							startActivity(intent);
							((ImageView) findViewById(R.id.iv_publish_card))
									.setImageResource(R.drawable.boss_publish_card_big);
							hasPublishedCard = false;
						} else {
							Intent intent = new Intent(MainActivity.this,
									PublishResumeCompleteActivity.class);
							intent.putExtra("id", -1);
							intent.putExtra("addtimes", addTimes);
							intent.putExtra("limit", limit);
							startActivity(intent);
							((ImageView) findViewById(R.id.iv_publish_card))
									.setImageResource(R.drawable.boss_view_my_card_big);
							hasPublishedCard = true;
						}
						dismissLoading(0);
					}

					@Override
					public void onFailure(String error) {
						dismissLoading(0);
						ToastUtils.showText(error);
						publishTask = null;
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoading(0);
						// The text after the first colon of the error message is shown; with no
						// colon, indexOf gives -1 and the whole message is shown. For "Error:
						// timeout" the toast reads " timeout".
						ToastUtils.showText(error
								.getMessage()
								.substring(
										error.getMessage().indexOf(":") + 1));
						publishTask = null;
					}
				});
	}

	/**
	 * 发布工作入口 检查工作次数是限额
	 */
	public void publishWork() {
		showLoading();
		publishTask = BossApi.getInstance().requestWorkAddLimit(this,
				new TimesQuotaCallback() {
					@Override
					public void onQuotaResult(int addTimes, int quota,
							String msg) {
						hidePublishMenu();
						if (addTimes < quota) {
							Intent intent = new Intent(MainActivity.this,
									ChooseWorkTypeForWorkActivity.class);
							startActivity(intent);
						} else {
							Intent intent = new Intent(MainActivity.this,
									PublishWorkCompleteActivity.class);
							intent.putExtra("id", -1);
							intent.putExtra("addtimes", addTimes);
							intent.putExtra("limit", quota);
							startActivity(intent);
						}
						dismissLoading(0);
					}

					@Override
					public void onFailure(String error) {
						dismissLoading(0);
						ToastUtils.showText(error);
						publishTask = null;
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoading(0);
						ToastUtils.showText(error
								.getMessage()
								.substring(
										error.getMessage().indexOf(":") + 1));
						publishTask = null;
					}
				});
	}

	/**
	 * 发布店铺入口 检查是否初次发布
	 */
	public void publishShop() {
		showLoading();
		publishTask = BossApi.getInstance().loadMyShopInfo(this,
				new EmailCallback() {
					@Override
					public void onEmailSent(CompanyInfo company, String msg) {
						hidePublishMenu();
						// An id of -1 routes to the first-time shop setup. Any other id opens
						// the existing shop.
						if (company.getId() == -1) {
							Intent intent = new Intent(MainActivity.this,
									AddShopFirstActivity.class);
							startActivity(intent);
						} else {
							Intent intent = new Intent(MainActivity.this,
									MyShopActivity.class);
							startActivity(intent);
						}
						dismissLoading(0);
					}

					@Override
					public void onFailure(String error) {
						dismissLoading(0);
						ToastUtils.showText(error);
						publishTask = null;
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoading(0);
						ToastUtils.showText(error
								.getMessage()
								.substring(
										error.getMessage().indexOf(":") + 1));
						publishTask = null;
					}
				});
	}

	/**
	 * 发布订单入口
	 */
	public void publishOrder() {
		showLoading();
		publishTask = BossApi.getInstance().getOrderAddLimit(this,
				new LogCallback() {
					@Override
					public void onLogResult(int addTimes, int limit, String msg) {
						hidePublishMenu();
						if (addTimes < limit) {
							Intent intent = new Intent(MainActivity.this,
									PublishOrderFirstActivity.class);
							startActivity(intent);
						} else {
							Intent intent = new Intent(MainActivity.this,
									PublishOrderCompleteActivity.class);
							intent.putExtra("id", -1);
							intent.putExtra("addtimes", addTimes);
							intent.putExtra("limit", limit);
							startActivity(intent);
						}
						dismissLoading(0);
					}

					@Override
					public void onFailure(String error) {
						dismissLoading(0);
						ToastUtils.showText(error);
						publishTask = null;
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoading(0);
						ToastUtils.showText(error
								.getMessage()
								.substring(
										error.getMessage().indexOf(":") + 1));
						publishTask = null;
					}
				});
	}

	/* ------- 消息 ------- */

	/**
	 * 获取最新消息的个数
	 */
	public void refreshMessageBadge() {
		BossApi3.getInstance().fetchUnreadMessageCount(this,
				new CarrierCallback() {
					@Override
					public void onCarrierResult(int count, int eventCount,
							String message) {
						if (count + eventCount > 0) {
							unreadCount = count + eventCount;
							findViewById(R.id.rl_new_message_count_main)
									.setVisibility(View.VISIBLE);
							TextView countView = (TextView) findViewById(R.id.tv_new_message_count_main);
							if (count + eventCount > 99) {
								countView.setText("n");
							} else {
								countView.setText(count + eventCount + "");
							}
						} else {
							unreadCount = 0;
							findViewById(R.id.rl_new_message_count_main)
									.setVisibility(View.GONE);
						}
						if (currentFragment != null
								&& currentFragment instanceof ProfileFragment) {
							ProfileFragment.getInstance().setMessageCount(
									unreadCount);
						}
					}

					@Override
					public void onFailure(String error) {
						ToastUtils.showText(error);
					}
				}, defaultErrorListener());
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	/* ------- 城市 ------- */

	public String getCurrentCityCode() {
		return currentCityCode;
	}

	/**
	 * Redraws the three history buttons from historyCityCodes, showing the region name for each
	 * stored code and hiding the unused buttons with INVISIBLE so the row keeps its layout.
	 */
	public void refreshHistoryCities() {
		for (int i = 0; i < 3; i++) {
			if (i < historyCityCodes.size()) {
				Region2 region = XzqhDao.getInstance(this).queryByDm(
						historyCityCodes.get(i));
				historyCityViews.get(i).setVisibility(View.VISIBLE);
				historyCityViews.get(i).setText(region.getName());
			} else {
				historyCityViews.get(i).setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * 保存当前城市
	 */
	private void saveCurrentCity() {
		ConfigStore.getInstance(this).saveConfig(9, currentCityCode);

		if (locatedCityCode != null && !locatedCityCode.equals("")) {
			if (!currentCityCode.equals(locatedCityCode)
					&& !parentCityCode.equals(locatedCityCode)) {
				findViewById(R.id.ll_change_loc_city)
						.setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.ll_change_loc_city).setVisibility(View.GONE);
			}
		}
		findViewById(R.id.ll_change_history_city).setVisibility(View.VISIBLE);

		// Recent list update, most recent first with at most three entries: choosing D with [A, B,
		// C] drops the last entry and gives [D, A, B]; choosing B with [D, A, B] moves it to the
		// front, giving [B, D, A], with no duplicate.
		if (historyCityCodes.contains(currentCityCode)) {
			historyCityCodes.remove(currentCityCode);
			historyCityCodes.add(0, currentCityCode);
		} else {
			if (historyCityCodes.size() == 3) {
				historyCityCodes.remove(2);
			}
			historyCityCodes.add(0, currentCityCode);
		}

		// Joins with commas and no trailing comma, so [B, D, A] is stored as "B,D,A", the format
		// onCreate splits.
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < historyCityCodes.size(); i++) {
			if (i != historyCityCodes.size() - 1) {
				builder.append(historyCityCodes.get(i));
				builder.append(",");
			} else {
				builder.append(historyCityCodes.get(i));
			}
		}

		refreshHistoryCities();

		ConfigStore.getInstance(this).saveConfig(17, builder.toString());

		HomepageFragment.getInstance().setCityCode(currentCityCode);
		HomepageFragment.getInstance().loadHomepageData();
	}

	/**
	 * Points the topic fragment at the new region and reloads its web view; saveCurrentCity
	 * already reloaded the home fragment.
	 */
	private void refreshCityWidgets() {
		TopicFragment.getInstance().setOpenUrl(currentCityCode);
		TopicFragment.getInstance().reloadWebView();
	}

	/**
	 * Opens or closes the region picker with a top slide animation, choosing by whether cityPicker
	 * is null. Opening fills the province column from rank-1 regions and preselects entries
	 * matching the stored codes. Each lower column starts with its parent region at index 0, so
	 * that entry stands for the whole parent area. Closing hides the picker container and shadow
	 * after the 350 ms slide.
	 */
	public void togglePicker() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.slide_top_in, R.anim.slide_top_out);
		pickerAnimating = true;
		findViewById(R.id.fl_picker).postDelayed(new Runnable() {
			@Override
			public void run() {
				pickerAnimating = false;
			}
		}, 350);
		if (cityPicker == null) {
			cityPicker = null;

			findViewById(R.id.ll_picker).setVisibility(View.VISIBLE);
			findViewById(R.id.v_shadow).setVisibility(View.VISIBLE);

			Region2 curPicked = null;
			cityPicker = PickerFragment.newInstance();

			ArrayList<Region2> provinces = XzqhDao.getInstance(
					MainActivity.this).queryByRank(1);
			provinceAdapter.setItems(provinces);
			provinceAdapter.setSelectedIndex(0);
			cityPicker.setFirstSelection(0);
			provinceAdapter.notifyDataSetChanged();
			cityPicker.setFirstAdapter(provinceAdapter);

			if (provinceCode != null) {
				for (int i = 0; i < provinces.size(); i++) {
					if (provinces.get(i).getCode().equals(provinceCode)) {
						provinceAdapter.setSelectedIndex(i);
						cityPicker.setFirstSelection(i);
						provinceAdapter.notifyDataSetChanged();
						curPicked = provinces.get(i);

						// The matching province is applied as a selection before the lower columns
						// are built, so the picker starts on the stored region's province.
						cityPicker.selectFirstColumn();
					}
				}
			}

			if (cityCode != null && !cityCode.equals("")) {
				ArrayList<Region2> cities = XzqhDao.getInstance(MainActivity.this)
						.queryByParentDm(provinceCode);
				if (curPicked != null) {
					// Index 0 of the city column is the province itself; choosing it selects the
					// province as a whole rather than one of its cities.
					cities.add(0, curPicked);
				}
				cityAdapter.setItems(cities);
				cityAdapter.setSelectedIndex(0);
				cityPicker.setSecondSelection(0);
				cityAdapter.notifyDataSetChanged();
				cityPicker.setSecondAdapter(cityAdapter);

				for (int i = 0; i < cities.size(); i++) {
					if (cities.get(i).getCode().equals(cityCode)) {
						cityAdapter.setSelectedIndex(i);
						cityPicker.setSecondSelection(i);
						cityAdapter.notifyDataSetChanged();
						curPicked = cities.get(i);

						cityPicker.selectSecondColumn();
					}
				}
			}

			if (districtCode != null && !districtCode.equals("")) {
				ArrayList<Region2> districts = XzqhDao.getInstance(
						MainActivity.this).queryByParentDm(cityCode);
				if (curPicked != null) {
					// Likewise index 0 of the district column is the city, so choosing it selects
					// the whole city.
					districts.add(0, curPicked);
				}
				districtAdapter.setItems(districts);
				districtAdapter.setSelectedIndex(0);
				cityPicker.setThirdSelection(0);
				districtAdapter.notifyDataSetChanged();
				cityPicker.setThirdAdapter(districtAdapter);

				for (int i = 0; i < districts.size(); i++) {
					if (districts.get(i).getCode().equals(districtCode)) {
						districtAdapter.setSelectedIndex(i);
						cityPicker.setThirdSelection(i);
						districtAdapter.notifyDataSetChanged();
						cityPicker.selectThirdColumn();
					}
				}
			}

			cityPicker
					.setOnItemSelectListener(new PickerFragment.OnItemSelectListener() {
						@Override
						public void onItemSelect(int fragIndex,
								AdapterView<?> parent, View view, int which,
								long id) {
							// fragIndex 1, 2 and 3 are the province, city and district columns.
							// Picking a lower-level item fills the next column and moves the
							// picker to it. Picking index 0 in the city column, or any district
							// item, commits the selection, updates the label and closes the
							// picker. The save and reload run 500 ms later and are skipped when
							// the code did not change.
							if (fragIndex == 1) {
								Region2 curPicked = (Region2) provinceAdapter.getItems()
										.get(which);
								provinceAdapter.setSelectedIndex(which);
								cityPicker.setFirstSelection(which);
								provinceAdapter.notifyDataSetChanged();

								if (which == -1) {
									TextView locationView = (TextView) findViewById(R.id.tv_location_view);
									locationView.setText(curPicked.getName());

									cityPicker.selectFirstColumn();
									provinceCode = ((Region2) provinceAdapter.getItems()
											.get(provinceAdapter
													.getSelectedIndex())).getCode();
									cityCode = "";
									districtCode = "";
									parentCityCode = "-1";
									if (!currentCityCode.equals(provinceCode)) {
										currentCityCode = provinceCode;
										locationView.postDelayed(new Runnable() {
											@Override
											public void run() {
												saveCurrentCity();
												refreshCityWidgets();
											}
										}, 500);
									}
									togglePicker();
								} else {
									ArrayList<Region2> cities = XzqhDao.getInstance(
											MainActivity.this)
											.queryByParentDm(curPicked.getCode());
									cities.add(0, curPicked);
									cityAdapter.setItems(cities);
									cityAdapter.setSelectedIndex(0);
									cityPicker.setSecondSelection(0);
									cityAdapter.notifyDataSetChanged();
									cityPicker.setSecondAdapter(cityAdapter);

									cityPicker.selectSecondColumn();
								}
							} else if (fragIndex == 2) {
								Region2 curPicked = cityAdapter.getItems().get(
										which);
								cityAdapter.setSelectedIndex(which);
								cityPicker.setSecondSelection(which);
								cityAdapter.notifyDataSetChanged();

								if (which == 0) {
									TextView locationView = (TextView) findViewById(R.id.tv_location_view);
									locationView.setText(curPicked.getName());
									cityPicker.selectSecondColumn();

									provinceCode = ((Region2) provinceAdapter
											.getItems()
											.get(provinceAdapter
													.getSelectedIndex())).getCode();
									cityCode = ((Region2) cityAdapter
											.getItems()
											.get(cityAdapter.getSelectedIndex()))
											.getCode();
									districtCode = "";
									// Choosing index 0 here selects the province item placed at
									// the top of the column, so currentCityCode becomes that
									// province's code and its parent code is set to the province
									// code.
									parentCityCode = provinceCode;
									if (!currentCityCode.equals(cityCode)) {
										currentCityCode = cityCode;
										locationView.postDelayed(new Runnable() {
											@Override
											public void run() {
												saveCurrentCity();
												refreshCityWidgets();
											}
										}, 500);
									}
									togglePicker();
								} else {
									ArrayList<Region2> districts = XzqhDao
											.getInstance(MainActivity.this)
											.queryByParentDm(curPicked.getCode());
									districts.add(0, curPicked);
									districtAdapter.setItems(districts);
									districtAdapter.setSelectedIndex(0);
									cityPicker.setThirdSelection(0);
									districtAdapter.notifyDataSetChanged();
									cityPicker.setThirdAdapter(districtAdapter);

									cityPicker.selectThirdColumn();
								}
							} else {
								Region2 curPicked = (Region2) districtAdapter.getItems()
										.get(which);
								districtAdapter.setSelectedIndex(which);
								cityPicker.setThirdSelection(which);
								districtAdapter.notifyDataSetChanged();

								TextView locationView = (TextView) findViewById(R.id.tv_location_view);
								locationView.setText(curPicked.getName());
								provinceCode = ((Region2) provinceAdapter
										.getItems()
										.get(provinceAdapter.getSelectedIndex()))
										.getCode();
								cityCode = ((Region2) cityAdapter.getItems()
										.get(cityAdapter.getSelectedIndex())).getCode();
								districtCode = ((Region2) districtAdapter
										.getItems()
										.get(districtAdapter
												.getSelectedIndex())).getCode();
								// A district selection records the city as its parent, so a
								// located code equal to the city does not offer a switch.
								parentCityCode = cityCode;
								if (!currentCityCode.equals(districtCode)) {
									currentCityCode = districtCode;
									locationView.postDelayed(new Runnable() {
										@Override
										public void run() {
											saveCurrentCity();
											refreshCityWidgets();
										}
									}, 500);
								}
								togglePicker();
							}
						}
					});

			// When the picker is open, ft adds it to the picker container; the single commit at
			// the end applies either the add or the removal.
			cityPicker.setShown(true);
			ft.replace(R.id.fl_picker, cityPicker);
		} else {
			findViewById(R.id.fl_picker).postDelayed(new Runnable() {
				@Override
				public void run() {
					findViewById(R.id.ll_picker).setVisibility(View.GONE);
					findViewById(R.id.v_shadow).setVisibility(View.GONE);
				}
			}, 350);
			cityPicker.setShown(false);
			ft.remove(cityPicker);
			cityPicker = null;
		}
		ft.commit();
	}

	/* ------- 分享配置和第三方交互 ------- */

	private void initShareConfig() {
		shareService.getConfig().setDefaultShareLocation(false);

		shareService.getConfig().setSsoHandler(new SinaSsoHandler());
		shareService.getConfig().setSinaCallbackUrl(
				"http://sns.whalecloud.com/sina2/callback");
		shareService.getConfig().setSsoHandler(new TencentWBSsoHandler());
		setupQqShare();
		setupWeixinShare();
	}

	/**
	 * The same app id and secret pair builds two WeChat handlers, one for chats and one flagged
	 * for moments.
	 */
	private void setupWeixinShare() {
		// 微信
		String appId = "YOUR_WEIXIN_APP_ID";
		String appSecret = "YOUR_WEIXIN_APP_SECRET";
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(this, appId, appSecret);
		wxHandler.addToSocialSDK();
		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this, appId, appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}

	/**
	 * QQ and QZone handlers are built from the same id and key pair.
	 */
	private void setupQqShare() {
		// QQ
		String appId = "YOUR_QQ_APP_ID";
		String appSecret = "YOUR_QQ_APP_KEY";
		// QQ
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, appId, appSecret);
		qqSsoHandler.addToSocialSDK();
		// QQ空间
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this, appId,
				appSecret);
		qZoneSsoHandler.addToSocialSDK();
	}

	/**
	 * Shares an order: sets per-platform content, fixes the panel order, adds SMS and copy-link
	 * entries for this order and opens the panel. For platforms other than WeChat chat, a status
	 * of 200 shows the success toast, 40000 the cancel toast, and any other code is appended to
	 * the failure toast.
	 */
	public void shareContent(final OrderInfo info) {
		setShareContent(info);
		// 打开分享平台
		shareService.getConfig().closeToast();

		shareService.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN_CIRCLE,
				SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
				SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT);
		addSmsPlatform(info);
		addCopyPlatform(info);

		shareService.openShare(this, new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int stCode,
					SocializeEntity entity) {
				// Results reported for WeChat chat produce no toast.
				if (platform.getReqCode() == SHARE_MEDIA.WEIXIN.getReqCode()) {
				} else {
					if (stCode == 200) {
						ToastUtils.showResId(R.string.toast_share_success);
					} else if (stCode == 40000) {
						ToastUtils.showText(getString(R.string.toast_share_canceled));
					} else {
						ToastUtils.showText(getString(R.string.toast_share_failed)
										+ " : error code : " + stCode);
					}
				}
			}
		});

	}

	/**
	 * Adds an SMS entry that opens the messaging app with the order title, its link and a fixed
	 * tag in the body. The title follows the same fallback rule as setShareContent.
	 */
	public void addSmsPlatform(final OrderInfo info) {
		CustomPlatform smsPlatform = new CustomPlatform("SHARE_MSG",
				getString(R.string.boss_invite_share_msg),
				R.drawable.boss_icon_share_msg);
		smsPlatform.mGrayIcon = R.drawable.boss_icon_share_msg;
		smsPlatform.mClickListener = new SocializeListeners.OnSnsPlatformClickListener() {
			@Override
			public void onClick(Context context, SocializeEntity se,
					SocializeListeners.SnsPostListener spl) {
				String title = getString(R.string.app_name);
				// The title falls back to the app name when the order title is empty or repeats
				// the content.
				if (info.getTitle() != null && !info.getTitle().equals("")
						&& !info.getTitle().equals(info.getContent())) {
					title = info.getTitle();
				}
				String link = ApiConfig.cardUrl + info.getInvitationId();
				Intent sendIntent = new Intent(Intent.ACTION_SENDTO,
						Uri.parse("smsto:"));
				sendIntent.putExtra(
						"sms_body",
						title + "  " + link + "  "
								+ getString(R.string.boss_from_app));
				startActivity(sendIntent);
			}
		};
		shareService.getConfig().addCustomPlatform(smsPlatform);
	}

	/**
	 * Adds a copy-link entry that puts the order link on the clipboard. Below API level 11 only
	 * the older text ClipboardManager exists, hence the version branch; any exception during the
	 * copy shows the copy-error toast.
	 */
	public void addCopyPlatform(final OrderInfo info) {
		CustomPlatform copyPlatform = new CustomPlatform("SHARE_LINK",
				getString(R.string.boss_copy_link),
				R.drawable.boss_icon_share_link);
		copyPlatform.mGrayIcon = R.drawable.boss_icon_share_link;
		copyPlatform.mClickListener = new SocializeListeners.OnSnsPlatformClickListener() {
			@Override
			public void onClick(Context context, SocializeEntity se,
					SocializeListeners.SnsPostListener spl) {
				try {
					if (Build.VERSION.SDK_INT < 11) {
						android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						clipboard.setText(ApiConfig.cardUrl + info.getInvitationId());
					} else {
						android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						clipboard.setText(ApiConfig.cardUrl + info.getInvitationId());
					}
					ToastUtils.showResId(R.string.toast_copy_complete);
				} catch (Exception e) {
					ToastUtils.showResId(R.string.toast_copy_error);
				}
			}
		};
		shareService.getConfig().addCustomPlatform(copyPlatform);
	}

	/**
	 * Builds the order's share content once for every platform. Weibo-style posts carry text, an
	 * "at app" tag and the link in one string, while WeChat, moments, QZone and QQ take the link
	 * separately. The image is the first invitation photo when one exists, otherwise the fixed
	 * logo.
	 */
	private void setShareContent(final OrderInfo info) {
		String contentTitle = getString(R.string.app_name);
		if (info.getTitle() != null && !info.getTitle().equals("")
				&& !info.getTitle().equals(info.getContent())) {
			contentTitle = info.getTitle();
		}
		String contentText = info.getContent();
		// Text over 200 characters is cut to 199 and "..." is appended, so 250 characters become
		// 202.
		if (contentText.length() > 200) {
			StringBuilder builder = new StringBuilder(contentText);
			builder.setLength(199);
			builder.append("...");
			contentText = builder.toString();
		}
		String linkUrl = ApiConfig.cardUrl + info.getInvitationId();
		UMImage image = new UMImage(this, ApiConfig.spreadCodeLogoUrl);
		if (info.getInvitationPhotos() != null && info.getInvitationPhotos().length > 0) {
			image = new UMImage(this, FrescoHelper.resolvePath(info.getInvitationPhotos()[0]));
		}
		image.setTargetUrl(linkUrl);

		// 设置分享内容
		shareService.setShareContent(contentText);
		// 设置分享图片
		if (image != null) {
			shareService.setShareImage(image);
		}
		// 新浪
		SinaShareContent sinaContent = new SinaShareContent();
		sinaContent.setTitle(contentTitle);
		sinaContent.setShareContent(contentText + "  " + getString(R.string.boss_at_app) + "  "
				+ linkUrl);
		sinaContent.setShareImage(image);
		sinaContent.setTargetUrl(linkUrl);
		shareService.setShareMedia(sinaContent);
		// 微信
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setTitle(contentTitle);
		weixinContent.setShareContent(contentText);
		weixinContent.setShareMedia(image);
		weixinContent.setTargetUrl(linkUrl);
		shareService.setShareMedia(weixinContent);
		// 微信朋友圈
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setTitle(contentTitle);
		circleMedia.setShareContent(contentText);
		circleMedia.setShareMedia(image);
		circleMedia.setTargetUrl(linkUrl);
		shareService.setShareMedia(circleMedia);
		// QQ空间
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setTitle(contentTitle);
		qzone.setShareContent(contentText);
		qzone.setShareMedia(image);
		qzone.setTargetUrl(linkUrl);
		shareService.setShareMedia(qzone);
		// QQ
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setTitle(contentTitle);
		qqShareContent.setShareContent(contentText);
		qqShareContent.setShareMedia(image);
		qqShareContent.setTargetUrl(linkUrl);
		shareService.setShareMedia(qqShareContent);
		// 腾讯微博
		TencentWbShareContent tencent = new TencentWbShareContent();
		tencent.setTitle(contentTitle);
		tencent.setShareContent(contentText + "  " + getString(R.string.boss_at_app) + "  " + linkUrl);
		tencent.setTargetUrl(linkUrl);
		tencent.setShareMedia(image);
		shareService.setShareMedia(tencent);
	}

	/**
	 * Same flow as shareContent, but shares the app's root link with fixed text, and the custom
	 * entries send or copy that root link.
	 */
	public void shareApp() {
		setupAppShareContent();
		// 打开分享平台
		shareService.getConfig().closeToast();

		shareService.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN_CIRCLE,
				SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
				SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT);
		addAppSmsPlatform();
		addAppCopyPlatform();

		shareService.openShare(this, new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int stCode,
					SocializeEntity entity) {
				if (platform.getReqCode() == SHARE_MEDIA.WEIXIN.getReqCode()) {
				} else {
					if (stCode == 200) {
						ToastUtils.showResId(R.string.toast_share_success);
					} else if (stCode == 40000) {
						ToastUtils.showText(getString(R.string.toast_share_canceled));
					} else {
						ToastUtils.showText(getString(R.string.toast_share_failed)
										+ " : error code : " + stCode);
					}
				}
			}
		});

	}

	public void addAppSmsPlatform() {
		CustomPlatform smsPlatform = new CustomPlatform("SHARE_MSG",
				getString(R.string.boss_invite_share_msg),
				R.drawable.boss_icon_share_msg);
		smsPlatform.mGrayIcon = R.drawable.boss_icon_share_msg;
		smsPlatform.mClickListener = new SocializeListeners.OnSnsPlatformClickListener() {
			@Override
			public void onClick(Context context, SocializeEntity se,
					SocializeListeners.SnsPostListener spl) {
				String appTitle = getString(R.string.boss_share_home_content);
				String appUrl = ApiConfig.rootUrl;
				Intent sendIntent = new Intent(Intent.ACTION_SENDTO,
						Uri.parse("smsto:"));
				sendIntent.putExtra(
						"sms_body",
						appTitle + "  " + appUrl + "  " + getString(R.string.boss_from_app));
				startActivity(sendIntent);
			}
		};
		shareService.getConfig().addCustomPlatform(smsPlatform);
	}

	public void addAppCopyPlatform() {
		CustomPlatform copyPlatform = new CustomPlatform("SHARE_LINK",
				getString(R.string.boss_copy_link),
				R.drawable.boss_icon_share_link);
		copyPlatform.mGrayIcon = R.drawable.boss_icon_share_link;
		copyPlatform.mClickListener = new SocializeListeners.OnSnsPlatformClickListener() {
			@Override
			public void onClick(Context context, SocializeEntity se,
					SocializeListeners.SnsPostListener spl) {
				try {
					if (Build.VERSION.SDK_INT < 11) {
						android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						clipboard.setText(ApiConfig.rootUrl);
					} else {
						android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						clipboard.setText(ApiConfig.rootUrl);
					}
					ToastUtils.showResId(R.string.toast_copy_complete);
				} catch (Exception e) {
					ToastUtils.showResId(R.string.toast_copy_error);
				}
			}
		};
		shareService.getConfig().addCustomPlatform(copyPlatform);
	}

	/**
	 * App share content: app name as title, a fixed promotional string as text, the root URL as
	 * link and the logo as image for every platform.
	 */
	private void setupAppShareContent() {
		String contentTitle = getString(R.string.app_name);
		String contentText = getString(R.string.boss_share_home_content);
		String linkUrl = ApiConfig.rootUrl;
		UMImage image = new UMImage(this, ApiConfig.spreadCodeLogoUrl);
		image.setTargetUrl(linkUrl);

		// 设置分享内容
		shareService.setShareContent(contentText);
		// 设置分享图片
		if (image != null) {
			shareService.setShareImage(image);
		}
		// 新浪
		SinaShareContent sinaContent = new SinaShareContent();
		sinaContent.setTitle(contentTitle);
		sinaContent.setShareContent(contentText + "  " + getString(R.string.boss_at_app) + "  "
				+ linkUrl);
		sinaContent.setShareImage(image);
		sinaContent.setTargetUrl(linkUrl);
		shareService.setShareMedia(sinaContent);
		// 微信
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setTitle(contentTitle);
		weixinContent.setShareContent(contentText);
		weixinContent.setShareMedia(image);
		weixinContent.setTargetUrl(linkUrl);
		shareService.setShareMedia(weixinContent);
		// 微信朋友圈
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setTitle(contentTitle);
		circleMedia.setShareContent(contentText);
		circleMedia.setShareMedia(image);
		circleMedia.setTargetUrl(linkUrl);
		shareService.setShareMedia(circleMedia);
		// QQ空间
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setTitle(contentTitle);
		qzone.setShareContent(contentText);
		qzone.setShareMedia(image);
		qzone.setTargetUrl(linkUrl);
		shareService.setShareMedia(qzone);
		// QQ
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setTitle(contentTitle);
		qqShareContent.setShareContent(contentText);
		qqShareContent.setShareMedia(image);
		qqShareContent.setTargetUrl(linkUrl);
		shareService.setShareMedia(qqShareContent);
		// 腾讯微博
		TencentWbShareContent tencent = new TencentWbShareContent();
		tencent.setTitle(contentTitle);
		tencent.setShareContent(contentText + "  " + getString(R.string.boss_at_app) + "  " + linkUrl);
		tencent.setTargetUrl(linkUrl);
		tencent.setShareMedia(image);
		shareService.setShareMedia(tencent);
	}

	/**
	 * Same flow as shareContent for the invite link. When no link has been fetched, the search URL
	 * from ApiConfig is shared instead.
	 */
	public void shareInvite() {
		setupInviteShareContent();
		// 打开分享平台
		shareService.getConfig().closeToast();

		shareService.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN_CIRCLE,
				SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
				SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT);
		addInviteSmsPlatform();
		addInviteCopyPlatform();

		shareService.openShare(this, new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int stCode,
					SocializeEntity entity) {
				if (platform.getReqCode() == SHARE_MEDIA.WEIXIN.getReqCode()) {
				} else {
					if (stCode == 200) {
						ToastUtils.showResId(R.string.toast_share_success);
					} else if (stCode == 40000) {
						ToastUtils.showText(getString(R.string.toast_share_canceled));
					} else {
						ToastUtils.showText(getString(R.string.toast_share_failed)
										+ " : error code : " + stCode);
					}
				}
			}
		});
	}

	/**
	 * The SMS body falls back to the search URL when no invite link is stored, matching
	 * setupInviteShareContent.
	 */
	public void addInviteSmsPlatform() {
		CustomPlatform smsPlatform = new CustomPlatform("SHARE_MSG",
				getString(R.string.boss_invite_share_msg),
				R.drawable.boss_icon_share_msg);
		smsPlatform.mGrayIcon = R.drawable.boss_icon_share_msg;
		smsPlatform.mClickListener = new SocializeListeners.OnSnsPlatformClickListener() {
			@Override
			public void onClick(Context context, SocializeEntity se,
					SocializeListeners.SnsPostListener spl) {
				String inviteTitle = getString(R.string.boss_invite_reg_share_title);
				String inviteUrl = inviteLink;
				if (inviteLink == null || inviteLink.equals("")) {
					inviteUrl = ApiConfig.topicSearchUrl;
				}
				Intent sendIntent = new Intent(Intent.ACTION_SENDTO,
						Uri.parse("smsto:"));
				sendIntent.putExtra(
						"sms_body",
						inviteTitle + "  " + inviteUrl + "  "
								+ getString(R.string.boss_from_app));
				startActivity(sendIntent);
			}
		};
		shareService.getConfig().addCustomPlatform(smsPlatform);
	}

	/**
	 * The copy entry copies inviteLink itself, so with no fetched link an empty string is what
	 * lands on the clipboard.
	 */
	public void addInviteCopyPlatform() {
		CustomPlatform copyPlatform = new CustomPlatform("SHARE_LINK",
				getString(R.string.boss_copy_link),
				R.drawable.boss_icon_share_link);
		copyPlatform.mGrayIcon = R.drawable.boss_icon_share_link;
		copyPlatform.mClickListener = new SocializeListeners.OnSnsPlatformClickListener() {
			@Override
			public void onClick(Context context, SocializeEntity se,
					SocializeListeners.SnsPostListener spl) {
				try {
					if (Build.VERSION.SDK_INT < 11) {
						android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						clipboard.setText(inviteLink);
					} else {
						android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						clipboard.setText(inviteLink);
					}
					ToastUtils.showResId(R.string.toast_copy_complete);
				} catch (Exception e) {
					ToastUtils.showResId(R.string.toast_copy_error);
				}
			}
		};
		shareService.getConfig().addCustomPlatform(copyPlatform);
	}

	/**
	 * Invite share content uses the invitation title and text and a separate share image; the
	 * Weibo-style text leads with the title, unlike the order and app variants.
	 */
	private void setupInviteShareContent() {
		String contentTitle = getString(R.string.boss_invite_reg_share_title);
		String contentText = getString(R.string.boss_invite_reg_share_content);
		String linkUrl = inviteLink;
		if (inviteLink == null || inviteLink.equals("")) {
			linkUrl = ApiConfig.topicSearchUrl;
		}
		UMImage image = new UMImage(this, ApiConfig.shareImagePngUrl);
		image.setTargetUrl(linkUrl);

		// 设置分享内容
		shareService.setShareContent(contentText);
		// 设置分享图片
		if (image != null) {
			shareService.setShareImage(image);
		}
		// 新浪
		SinaShareContent sinaContent = new SinaShareContent();
		sinaContent.setTitle(contentTitle);
		sinaContent.setShareContent(contentTitle + "  " + contentText + "  "
				+ linkUrl);
		sinaContent.setShareImage(image);
		sinaContent.setTargetUrl(linkUrl);
		shareService.setShareMedia(sinaContent);
		// 微信
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setTitle(contentTitle);
		weixinContent.setShareContent(contentText);
		weixinContent.setShareMedia(image);
		weixinContent.setTargetUrl(linkUrl);
		shareService.setShareMedia(weixinContent);
		// 微信朋友圈
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setTitle(contentTitle);
		circleMedia.setShareContent(contentText);
		circleMedia.setShareMedia(image);
		circleMedia.setTargetUrl(linkUrl);
		shareService.setShareMedia(circleMedia);
		// QQ空间
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setTitle(contentTitle);
		qzone.setShareContent(contentText);
		qzone.setShareMedia(image);
		qzone.setTargetUrl(linkUrl);
		shareService.setShareMedia(qzone);
		// QQ
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setTitle(contentTitle);
		qqShareContent.setShareContent(contentText);
		qqShareContent.setShareMedia(image);
		qqShareContent.setTargetUrl(linkUrl);
		shareService.setShareMedia(qqShareContent);
		// 腾讯微博
		TencentWbShareContent tencent = new TencentWbShareContent();
		tencent.setTitle(contentTitle);
		tencent.setShareContent(contentTitle + "  " + contentText + "  " + linkUrl);
		tencent.setTargetUrl(linkUrl);
		tencent.setShareMedia(image);
		shareService.setShareMedia(tencent);
	}

	/**
	 * Same flow as shareContent for the help page shown on the guide tab; its SMS and copy entries
	 * use the default help URL.
	 */
	public void shareHelp() {
		setupHelpShareContent();
		// 打开分享平台
		shareService.getConfig().closeToast();

		shareService.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN_CIRCLE,
				SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
				SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT);
		addHelpSmsPlatform();
		addHelpCopyPlatform();
		shareService.openShare(this, new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int stCode,
					SocializeEntity entity) {
				if (platform.getReqCode() == SHARE_MEDIA.WEIXIN.getReqCode()) {
				} else {
					if (stCode == 200) {
						ToastUtils.showResId(R.string.toast_share_success);
					} else if (stCode == 40000) {
						ToastUtils.showText(getString(R.string.toast_share_canceled));
					} else {
						ToastUtils.showText(getString(R.string.toast_share_failed)
										+ " : error code : " + stCode);
					}
				}
			}
		});
	}

	public void addHelpSmsPlatform() {
		CustomPlatform smsPlatform = new CustomPlatform("SHARE_MSG",
				getString(R.string.boss_invite_share_msg),
				R.drawable.boss_icon_share_msg);
		smsPlatform.mGrayIcon = R.drawable.boss_icon_share_msg;
		smsPlatform.mClickListener = new SocializeListeners.OnSnsPlatformClickListener() {
			@Override
			public void onClick(Context context, SocializeEntity se,
					SocializeListeners.SnsPostListener spl) {
				String inviteTitle = getString(R.string.tips_help_share_list_content2);
				String inviteUrl = ApiConfig.helpDefaultUrl;
				Intent sendIntent = new Intent(Intent.ACTION_SENDTO,
						Uri.parse("smsto:"));
				sendIntent.putExtra(
						"sms_body",
						inviteTitle + "  " + inviteUrl + "  "
								+ getString(R.string.boss_from_app));
				startActivity(sendIntent);
			}
		};
		shareService.getConfig().addCustomPlatform(smsPlatform);
	}

	public void addHelpCopyPlatform() {
		CustomPlatform copyPlatform = new CustomPlatform("SHARE_LINK",
				getString(R.string.boss_copy_link),
				R.drawable.boss_icon_share_link);
		copyPlatform.mGrayIcon = R.drawable.boss_icon_share_link;
		copyPlatform.mClickListener = new SocializeListeners.OnSnsPlatformClickListener() {
			@Override
			public void onClick(Context context, SocializeEntity se,
					SocializeListeners.SnsPostListener spl) {
				try {
					if (Build.VERSION.SDK_INT < 11) {
						android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						clipboard.setText(ApiConfig.helpDefaultUrl);
					} else {
						android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						clipboard.setText(ApiConfig.helpDefaultUrl);
					}
					ToastUtils.showResId(R.string.toast_copy_complete);
				} catch (Exception e) {
					ToastUtils.showResId(R.string.toast_copy_error);
				}
			}
		};
		shareService.getConfig().addCustomPlatform(copyPlatform);
	}

	/**
	 * Help content uses two different texts: the list text goes to Sina, moments and Tencent
	 * Weibo, and the longer text to WeChat chat, QZone and QQ.
	 */
	private void setupHelpShareContent() {
		String contentTitle = getString(R.string.tips_help_share_list_title);
		String contentText = getString(R.string.tips_help_share_content);
		String contentListText = getString(R.string.tips_help_share_list_content2);
		String linkUrl = ApiConfig.helpDefaultUrl;
		UMImage image = new UMImage(this, ApiConfig.spreadCodeLogoUrl);
		image.setTargetUrl(linkUrl);

		// 设置分享内容
		shareService.setShareContent(contentText);

		// 设置分享图片
		if (image != null) {
			shareService.setShareImage(image);
		}
		// 新浪
		SinaShareContent sinaContent = new SinaShareContent();
		sinaContent.setTitle(contentTitle);
		sinaContent.setShareContent(contentListText + "  " + getString(R.string.boss_at_app) + "  "
				+ linkUrl);
		sinaContent.setShareImage(image);
		sinaContent.setTargetUrl(linkUrl);
		shareService.setShareMedia(sinaContent);
		// 微信
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setTitle(contentTitle);
		weixinContent.setShareContent(contentText);
		weixinContent.setShareMedia(image);
		weixinContent.setTargetUrl(linkUrl);
		shareService.setShareMedia(weixinContent);
		// 微信朋友圈
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setTitle(contentTitle);
		circleMedia.setShareContent(contentListText);
		circleMedia.setShareMedia(image);
		circleMedia.setTargetUrl(linkUrl);
		shareService.setShareMedia(circleMedia);
		// QQ空间
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setTitle(contentTitle);
		qzone.setShareContent(contentText);
		qzone.setShareMedia(image);
		qzone.setTargetUrl(linkUrl);
		shareService.setShareMedia(qzone);
		// QQ
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setTitle(contentTitle);
		qqShareContent.setShareContent(contentText);
		qqShareContent.setShareMedia(image);
		qqShareContent.setTargetUrl(linkUrl);
		shareService.setShareMedia(qqShareContent);
		// 腾讯微博
		TencentWbShareContent tencent = new TencentWbShareContent();
		tencent.setTitle(contentTitle);
		tencent.setShareContent(contentListText + "  " + getString(R.string.boss_at_app) + "  " + linkUrl);
		tencent.setTargetUrl(linkUrl);
		tencent.setShareMedia(image);
		shareService.setShareMedia(tencent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/* SSO授权回调 */
		UMSsoHandler ssoHandler = SocializeConfig.getSocializeConfig()
				.getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/* ------- 触发Handler的定时刷新 ------- */

	public void scheduleRefresh() {
		sendMessageDelayed(1000, 4000);
	}

	/**
	 * Stops the carousel by queueing message 1001, which removes any pending tick.
	 */
	public void sendRefresh() {
		sendEmptyMessage(1001);
	}

	/* ----- 滑入滑出标题栏 ----- */

	public void animateTopBar(boolean visible) {
		ValueAnimator anim1;

		if (visible) {
			if (topBarVisible) {
				return;
			}
			if (topBarAnimator != null) {
				topBarAnimator.cancel();
			}
			final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topBar
					.getLayoutParams();
			final int topMarginTemp = AppUtils.dpToPx(this, 48);
			topBarAnimator = new AnimatorSet();
			topBarVisible = true;

			anim1 = ValueAnimator.ofInt(new int[] { -topMarginTemp, 0 });

			topBarAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animator) {
					super.onAnimationStart(animator);
					topBar.setVisibility(View.VISIBLE);
				}
			});

			anim1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animator) {
					// Each frame writes the animated margin into the same params object and
					// reapplies it so the layout moves the bar.
					params.topMargin = (Integer) animator.getAnimatedValue();
					topBar.setLayoutParams(params);
				}
			});
		} else {
			if (!topBarVisible) {
				return;
			}
			if (topBarAnimator != null) {
				topBarAnimator.cancel();
			}
			final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topBar
					.getLayoutParams();
			final int topMarginTemp = AppUtils.dpToPx(this, 48);
			topBarAnimator = new AnimatorSet();
			topBarVisible = false;

			anim1 = ValueAnimator.ofInt(new int[] { 0, -topMarginTemp });

			topBarAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animator) {
					super.onAnimationEnd(animator);
					topBar.setVisibility(View.GONE);
				}
			});

			anim1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animator) {
					params.topMargin = (Integer) animator.getAnimatedValue();
					topBar.setLayoutParams(params);
				}
			});

		}
		topBarAnimator.play(anim1);
		topBarAnimator.setDuration(300L);
		topBarAnimator.start();
	}

	/**
	 * Runs the stored push action once: actions that open a user's own pages go to login when no
	 * user id is signed in, and "update" runs the version check. The Application context builds
	 * the intents. The action is cleared afterwards even when it matches no case.
	 */
	public void handlePushAction() {
		if (pushAction != null && !pushAction.equals("")) {
			if (pushAction.equals("message")) {
				// 打开消息中心
				if (SignedUrlBuilder.getUserId() == null
						|| SignedUrlBuilder.getUserId().equals("")) {
					Intent intent = new Intent(App.getInstance(),
							LoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(App.getInstance(),
							MessageCenterActivity.class);
					startActivity(intent);
				}
			} else if (pushAction.equals("pushwork")) {
				// 打开到推广的工作
				if (SignedUrlBuilder.getUserId() == null
						|| SignedUrlBuilder.getUserId().equals("")) {
					Intent intent = new Intent(App.getInstance(),
							LoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(App.getInstance(),
							PushWorkActivity.class);
					startActivity(intent);
				}
			} else if (pushAction.equals("update")) {
				checkUpdate();
			} else if (pushAction.equals("mycard")) {
				// 打开我的卡片
				if (SignedUrlBuilder.getUserId() == null
						|| SignedUrlBuilder.getUserId().equals("")) {
					Intent intent = new Intent(App.getInstance(),
							LoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(App.getInstance(),
							MyResumeActivity.class);
					startActivity(intent);
				}
			} else if (pushAction.equals("mywork")) {
				// 打开我的工作
				if (SignedUrlBuilder.getUserId() == null
						|| SignedUrlBuilder.getUserId().equals("")) {
					Intent intent = new Intent(App.getInstance(),
							LoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(App.getInstance(),
							NewMyWorkActivity.class);
					startActivity(intent);
				}
			} else if (pushAction.equals("myshop")) {
				// 打开我的店铺
				if (SignedUrlBuilder.getUserId() == null
						|| SignedUrlBuilder.getUserId().equals("")) {
					// 未登录
					Intent intent = new Intent(App.getInstance(),
							LoginActivity.class);
					startActivity(intent);
				} else {
					// 已登录
					Intent intent = new Intent(App.getInstance(),
							MyShopActivity.class);
					startActivity(intent);
				}
			} else if (pushAction.equals("myorder")) {
				// 打开我的订单
				if (SignedUrlBuilder.getUserId() == null
						|| SignedUrlBuilder.getUserId().equals("")) {
					// 未登录
					Intent intent = new Intent(App.getInstance(),
							LoginActivity.class);
					startActivity(intent);
				} else {
					// 已登录
					Intent intent = new Intent(App.getInstance(),
							MyOrderActivity.class);
					startActivity(intent);
				}
			}
			pushAction = null;
		}
	}

	/**
	 * 显示更多菜单
	 */
	private void showMoreMenu(View view) {
		if (morePopup == null) {
			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (morePopupLayout == null) {
				morePopupLayout = (LinearLayout) inflater.inflate(
						R.layout.popup_menu, null);

				LinearLayout item1 = (LinearLayout) getLayoutInflater()
						.inflate(R.layout.item_menu, null);
				ImageView icon1 = (ImageView) item1.findViewById(R.id.iv_icon);
				TextView content1 = (TextView) item1
						.findViewById(R.id.tv_content);
				icon1.setImageResource(R.drawable.boss_icon_tab_msg);
				content1.setText(R.string.boss_message);
				item1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (morePopup != null) {
							morePopup.dismiss();
						}
						if (SignedUrlBuilder.getUserId() == null
								|| SignedUrlBuilder.getUserId().equals("")) {
							Intent intent = new Intent(MainActivity.this,
									LoginActivity.class);
							startActivity(intent);
						} else {
							Intent intent = new Intent(MainActivity.this,
									MessageCenterActivity.class);
							startActivity(intent);
						}
					}
				});
				morePopupLayout.addView(item1);

				View divider1 = new View(this);
				LinearLayout.LayoutParams divider1Params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				divider1Params.height = AppUtils
						.dpToPx(this, 1);
				divider1.setLayoutParams(divider1Params);
				divider1.setBackgroundResource(R.color.boss_black_text);
				morePopupLayout.addView(divider1);

				LinearLayout item2 = (LinearLayout) getLayoutInflater()
						.inflate(R.layout.item_menu, null);
				ImageView icon2 = (ImageView) item2.findViewById(R.id.iv_icon);
				TextView content2 = (TextView) item2
						.findViewById(R.id.tv_content);
				icon2.setImageResource(R.drawable.boss_icon_tab_copy);
				content2.setText(R.string.boss_copy_link);
				item2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (morePopup != null) {
							morePopup.dismiss();
						}
						// 复制link
						try {
							if (Build.VERSION.SDK_INT < 11) {
								android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
								clipboard.setText(ApiConfig.topicSearchUrl);
							} else {
								android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
								clipboard.setText(ApiConfig.topicSearchUrl);
							}
							ToastUtils.showResId(R.string.toast_copy_complete);
						} catch (Exception e) {
							ToastUtils.showResId(R.string.toast_copy_error);
						}
					}
				});
				morePopupLayout.addView(item2);

				View divider2 = new View(this);
				LinearLayout.LayoutParams divider2Params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				divider2Params.height = AppUtils
						.dpToPx(this, 1);
				divider2.setLayoutParams(divider2Params);
				divider2.setBackgroundResource(R.color.boss_black_text);
				morePopupLayout.addView(divider2);

				LinearLayout item3 = (LinearLayout) getLayoutInflater()
						.inflate(R.layout.item_menu, null);
				ImageView icon3 = (ImageView) item3.findViewById(R.id.iv_icon);
				TextView content3 = (TextView) item3
						.findViewById(R.id.tv_content);
				icon3.setImageResource(R.drawable.boss_icon_tab_share);
				content3.setText(R.string.boss_share_to_friend);
				item3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (morePopup != null) {
							morePopup.dismiss();
						}
						if (SignedUrlBuilder.getUserId() == null
								|| SignedUrlBuilder.getUserId().equals("")) {
							shareInvite();
						} else {
							if (inviteLink != null && !inviteLink.equals("")) {
								shareInvite();
							} else {
								fetchInviteLink();
							}
						}
					}
				});
				morePopupLayout.addView(item3);
			}
			// The popup is 150 dp wide and as tall as its rows; it wraps the cached layout, so the
			// rows are not rebuilt on later taps.
			morePopup = new PopupWindow(morePopupLayout);

			getResources().getDisplayMetrics();
			morePopup.setWidth(AppUtils.dpToPx(this,
					150));
			morePopup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		morePopup.setFocusable(true);
		morePopup.setOutsideTouchable(true);
		// A background drawable is set so that, together with outside touchability, taps outside
		// the popup dismiss it.
		morePopup.setBackgroundDrawable(new BitmapDrawable());
		morePopup.showAsDropDown(view, 0, 0);

		morePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {

			}
		});

	}

	/**
	 * 获取邀请链接
	 */
	public void fetchInviteLink() {
		// Fetches the invite link, stores it in the field, and opens the invite share once it
		// arrives. The callback's inviteLink parameter shadows the field, hence the qualified
		// assignment. Failures show the server message or the text after the error's first colon.
		showLoading();
		BossApi2.getInstance().getInviteInfo(this,
				new ColorCallback() {
					@Override
					public void onColorsLoaded(ArrayList<GoldTransfer> tasks,
							int totalGold, int yesterdayGolds, int totalPoints,
							String inviteLink, String url) {
						dismissLoading(0);
						MainActivity.this.inviteLink = inviteLink;
						shareInvite();
					}

					@Override
					public void onFailure(String error) {
						dismissLoading(0);
						ToastUtils.showText(error);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoading(0);
						ToastUtils.showText(error
								.getMessage()
								.substring(
										error.getMessage().indexOf(":") + 1));
					}
				});
	}

	/**
	 * Updates the card tile from the resume quota without opening anything: under the limit it
	 * shows the publish image and clears hasPublishedCard; at or over it, it shows the view-card
	 * image and sets the flag. It returns at once when no user id is signed in and ignores server
	 * failures.
	 */
	public void refreshPublishCardIcon() {
		if (SignedUrlBuilder.getUserId() == null
				|| SignedUrlBuilder.getUserId().equals("")) {
			return;
		}
		BossApi.getInstance().requestResumeAddLimit(this,
				new ProjectCallback() {
					@Override
					public void onProjectResult(int addTimes, int limit,
							String msg) {
						if (addTimes < limit) {
							((ImageView) findViewById(R.id.iv_publish_card))
									.setImageResource(R.drawable.boss_publish_card_big);
							hasPublishedCard = false;
						} else {
							((ImageView) findViewById(R.id.iv_publish_card))
									.setImageResource(R.drawable.boss_view_my_card_big);
							hasPublishedCard = true;
						}
					}

					@Override
					public void onFailure(String error) {
					}
				}, defaultErrorListener());
	}
}
