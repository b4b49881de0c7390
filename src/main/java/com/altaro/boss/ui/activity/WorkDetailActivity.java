/*
 * Displays one work posting, fetched by the integer id passed in the "workid" intent extra, and
 * then the actions a visitor can take on it. The flow starts in onCreate: views are wired, then
 * requestWorkDetail fetches the posting together with ads, related works and promotions in one
 * call. The success callback stores the posting in work and fills the page through bindWorkData,
 * setupAds, showOtherWorks and showPromotions, so every handler that reads work relies on that
 * callback having run. Ad rotation goes through handler messages 1002 (advance and reschedule) and
 * 1003 (stop). Favorite state lives in favorited and is refreshed by checkFavorite; sharing goes
 * through the shared shareService, which is configured once at creation and filled again before
 * each share.
 */
package com.altaro.boss.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mapapi.model.LatLng;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.altaro.boss.App;
import com.altaro.boss.R;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.api.BossApi;
import com.altaro.boss.api.BossApi3;
import com.altaro.boss.api.SignedUrlBuilder;
import com.altaro.boss.api.callback.ActionCallback;
import com.altaro.boss.api.callback.CancelFavoriteCallback;
import com.altaro.boss.api.callback.ExistsStatusListener;
import com.altaro.boss.api.callback.ProfileCallback;
import com.altaro.boss.api.callback.ProjectCallback;
import com.altaro.boss.api.callback.RecordListener;
import com.altaro.boss.api.callback.TimesQuotaCallback;
import com.altaro.boss.api.callback.WorkListCallback;
import com.altaro.boss.data.session.UserDao;
import com.altaro.boss.db.xzqh.XzqhDao;
import com.altaro.boss.image.FrescoHelper;
import com.altaro.boss.image.ImageLoaderHelper;
import com.altaro.boss.model.AdInfo;
import com.altaro.boss.model.PicItem;
import com.altaro.boss.model.Region2;
import com.altaro.boss.model.UserProfile;
import com.altaro.boss.model.WorkItem;
import com.altaro.boss.ui.adapter.ImageGridAdapter;
import com.altaro.boss.ui.adapter.RecommendTagAdapter;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.MyGridView;
import com.altaro.boss.views.MyViewPager;
import com.altaro.boss.views.nestedobservablescrollView.NestedObservableScrollView;
import com.altaro.boss.views.nestedobservablescrollView.ScrollCallbacks;
import com.altaro.boss.views.nestedobservablescrollView.ScrollState;
import com.umeng.socialize.bean.CustomPlatform;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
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

public class WorkDetailActivity extends BaseActivity implements OnClickListener {

	/**
	 * -1 means no usable id was passed; loadWorkFromIntent and onRefresh both close the page on
	 * that value.
	 */
	int workId;//工作id
	/**
	 * Null until the first detail request succeeds; bindWorkData and most click branches
	 * dereference it.
	 */
	WorkItem work;//工作详情对象
	/**
	 * Rebuilt by each loadPictures call, with one view per non-empty picture URL, in the same
	 * order as picList.
	 */
	ArrayList<SimpleDraweeView> picViews;

	/**
	 * Width in pixels that attached pictures are scaled to: the screen width minus 20dp, set in
	 * onCreate before any picture can load.
	 */
	int contentWidth;

	//相关工作
	ListView otherListView;
	/**
	 * Filled by showOtherWorks; clicking a row opens another instance of this same activity for
	 * that row's id.
	 */
	RecommendTagAdapter otherAdapter;// 相关工作的Adapter

	//招聘宣传
	MyGridView promotionGrid;//宣传列表
	/**
	 * Each cell is a UserProfile whose URL is opened on click.
	 */
	ImageGridAdapter promotionAdapter;//宣传的Adapter

	//广告
	RelativeLayout adLayout;//广告布局
	/**
	 * Sized in initViews to the full screen width and a 16:5 aspect ratio; its pages come from
	 * adViews.
	 */
	MyViewPager adPager;

	//图片
	private ArrayList<PicItem> picList = new ArrayList<PicItem>();//需要展示的图片的集合

	/**
	 * Drives the favorite button: true makes the next click remove the favorite, false makes it
	 * add one. Set by checkFavorite and by the add and remove callbacks.
	 */
	boolean favorited = false;
	/**
	 * Raw result of the last collected-status check; 0 means not collected, and any other value
	 * counts as collected.
	 */
	int favStatus = 0;

	//分享用
	private final UMSocialService shareService = UMServiceFactory.getUMSocialService("com.altaro.fangyangtuan");

	//广告轮播
	ArrayList<View> adViews = new ArrayList<View>();//广告图片的view集合
	/**
	 * When true the pager reports 100 times as many pages as views, so swiping and auto-advance
	 * appear endless. It is cleared when there is only one ad, which also stops the timer in
	 * scheduleAdSwitch.
	 */
	boolean adLoop = true;//是否循环播放广告

	@Override
	protected String getPageName() {
		return "WorkDetailActivity";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The content layout has to be set before initViews, because every findViewById below
		// depends on it.
		setContentLayout(R.layout.activity_work_detail);
		AppUtils.initStatusBar(this);
		// Example: a 1080px-wide screen at density 3 gives 1080 - 60 = 1020px for each picture's
		// width.
		contentWidth = AppUtils.getScreenWidth(this) - AppUtils.dp2px(this, 20);

		// Share handlers are registered before any UI exists, so the SDK is configured whatever
		// the detail request later returns.
		setupShareSdk();

		initViews();
		// Must follow initViews, since the request callbacks write into the adapters and pager
		// created there.
		loadWorkFromIntent();

	}

	/**
	 * Scroll offset is tracked to show or hide moveToTopButton; clicking that button scrolls this
	 * view back to 0.
	 */
	NestedObservableScrollView scrollView;// 滚动的布局
	ImageView moveToTopButton;// 直接移动到顶部

	private void initViews() {
		//头部
		//后退
		findViewById(R.id.rl_top_left_icon).setOnClickListener(this);

		//offset计算
		scrollView = (NestedObservableScrollView) findViewById(R.id.scroll);
		// Touch catching, nested scrolling and state saving are all turned off, so the scroll view
		// behaves as a plain container and restarts at the top after recreation.
		scrollView.setNeedCatchTouchEvent(false);
		scrollView.setNestedScrollingEnabled(false);
		scrollView.setSaveEnabled(false);
		
		moveToTopButton = (ImageView) findViewById(R.id.iv_move_to_top);
		moveToTopButton.setOnClickListener(this);
		
		// Only onScrollChanged is used; the down and up/cancel callbacks are left empty on
		// purpose.
		scrollView.setScrollViewCallbacks(new ScrollCallbacks() {
			@Override
			public void onScrollChanged(int scrollHeight, boolean firstScroll, boolean dragging) {
				// Threshold is 400 raw pixels of scroll, not dp, so the point where the button
				// appears differs between screen densities.
				if(scrollHeight > 400*1) {
					moveToTopButton.setVisibility(View.VISIBLE);
				} else {
					moveToTopButton.setVisibility(View.GONE);
				}
			}

			@Override
			public void onDownMotionEvent() {

			}

			@Override
			public void onUpOrCancelMotionEvent(ScrollState newScrollState) {

			}
		});
		
		//相关工作
		otherAdapter = new RecommendTagAdapter(WorkDetailActivity.this);
		otherListView = (ListView) findViewById(R.id.list_other);
		otherListView.setAdapter(otherAdapter);
		// Rows are read back from the adapter by position, so the list and its adapter must stay
		// in sync; showOtherWorks notifies the adapter after each replacement.
		otherListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				WorkItem workItem = otherAdapter.getItems().get(pos);

				// Starts a fresh detail page on top of this one instead of reloading the current
				// page, so back returns here.
				Intent intent = new Intent(WorkDetailActivity.this, WorkDetailActivity.class);
				intent.putExtra("workid", workItem.getId());
				WorkDetailActivity.this.startActivity(intent);
			}
		});
		// Called here while the adapter is still empty; showOtherWorks measures the height again
		// after data arrives.
		AppUtils.setListViewHeight(otherListView);

		//招聘宣传
		promotionGrid = (MyGridView) findViewById(R.id.grid_promotion);
		promotionAdapter = new ImageGridAdapter(this);
		promotionGrid.setAdapter(promotionAdapter);
		// Opens the promotion's URL through AppUtils.openUrl; the row index maps directly to the
		// adapter's item list.
		promotionGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				UserProfile userProfile = promotionAdapter.getItems().get(position);
				AppUtils.openUrl(WorkDetailActivity.this, userProfile.getUrl());
			}
		});

		//广告
		adLayout = (RelativeLayout) findViewById(R.id.rl_ad);
		adPager = (MyViewPager) findViewById(R.id.pager_ad);
		int width = AppUtils.getScreenWidth(this);
		LayoutParams lp = (LayoutParams) adPager.getLayoutParams();
		lp.width = width;
		// Integer arithmetic: 1080px wide gives 1080 * 5 / 16 = 337px high (337.5 truncated).
		lp.height = width * 5 / 16;
		adPager.setLayoutParams(lp);

	}


	/**
	 * 从Intent中获取intent带过来的intent信息
	 */
	private void loadWorkFromIntent() {
		// A missing extras bundle and a missing "workid" key both end up as -1.
		Bundle bundle = getIntent().getExtras();
		workId = bundle != null ? getIntent().getExtras().getInt("workid", -1) : -1;

		// No id means nothing can be requested, so the page shows a failure toast and closes at
		// once.
		if(workId != -1) {
			requestWorkDetail();
		} else {
			ToastUtils.showResId(R.string.toast_loading_failed);
			finish();
		}
	}


	/**
	 * 显示相关工作的详细信息
	 */
	public void bindWorkData() {

		//头部
		//更多
		findViewById(R.id.rl_overflow).setOnClickListener(this);


		//底部
		//电话预约
		LinearLayout phoneReservation = (LinearLayout) findViewById(R.id.ll_phone_reservation);
		// Listeners are wired only here, after work is set, because the click branches read work
		// fields and would fail before the detail request succeeds. Status 2 is the only status
		// that gives the active colors; every other status gets gray buttons, and the click
		// branches ignore taps then.
		phoneReservation.setOnClickListener(this);
		//已关闭，挖只有灰色的按钮
		if(work.getStatus() != 2) {
			phoneReservation.setBackgroundResource(R.drawable.boss_button_bg_gray);
		} else {
			phoneReservation.setBackgroundResource(R.drawable.boss_button_bg_orange);
		}

		//电话预约及下面的弹层的文字赋值，及展示
		TextView phoneText = (TextView) findViewById(R.id.tv_phone_reservation);
		// Both labels are reset to the booking text first, so a rebind after the viewer's login or
		// auth state changes can switch back from the auth-only text.
		phoneText.setText(R.string.boss_phone_reservation);
		TextView phoneText2 = (TextView) findViewById(R.id.tv_action_phone);
		phoneText2.setText(R.string.boss_phone_reservation);

		// The auth-only wording shows only when the poster hides the phone and the stored user is
		// not authenticated; either condition alone keeps the booking text.
		if (!work.isPhoneVisible() && !UserDao.getInstance(this).loadUser().isAuthenticated()) {
			// 仅认证用户可见
			phoneText.setText(R.string.button_only_auth_visible);
			phoneText2.setText(R.string.boss_auth_visible);
		}

		//立即预约
		LinearLayout directReservation = (LinearLayout) findViewById(R.id.ll_reservation_immediately);
		directReservation.setOnClickListener(this);
		//已关闭，挖只有灰色的按钮
		if(work.getStatus() != 2) {
			directReservation.setBackgroundResource(R.drawable.boss_button_bg_gray);
		} else {
			directReservation.setBackgroundResource(R.drawable.boss_button_bg_blue);
		}

		//分享
		findViewById(R.id.rl_share).setOnClickListener(this);
		//收藏
		findViewById(R.id.rl_fav).setOnClickListener(this);
		//更多
		findViewById(R.id.rl_more).setOnClickListener(this);

		//下面的弹出布局
		//举报
		findViewById(R.id.btn_goto_report).setOnClickListener(this);
		//宣传
		findViewById(R.id.btn_goto_publish).setOnClickListener(this);
		//主页
		findViewById(R.id.rl_action_homepage).setOnClickListener(this);
		//电话
		findViewById(R.id.rl_action_phone).setOnClickListener(this);
		//聊天
		findViewById(R.id.rl_action_message).setOnClickListener(this);

		//正文部分
		//标题
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(work.getTitle());

		//时间
		TextView tvTime = (TextView) findViewById(R.id.tv_time);
		// Prefix string plus the publish time formatted by AppUtils.formatTime.
		tvTime.setText(getString(R.string.boss_publish_time) + AppUtils.formatTime(work.getPublishTime()));

		//头像
		SimpleDraweeView sdvHead = (SimpleDraweeView) findViewById(R.id.sdv_head);
		// The avatar path goes through FrescoHelper.resolvePath before loading, the same way as
		// the cover and attached pictures.
		FrescoHelper.setImage(sdvHead, FrescoHelper.resolvePath(work.getAvatar()));
		//名字
		TextView tvName = (TextView) findViewById(R.id.tv_name);
		tvName.setText(work.getOwnerName());

		//认证标识
		//个人认证
		if(work.isPersonAuth()) {
			findViewById(R.id.ll_auth_person).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.ll_auth_person).setVisibility(View.GONE);
		}
		//商家认证
		if(work.isEnterpriseAuth()) {
			findViewById(R.id.ll_auth_enterprice).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.ll_auth_enterprice).setVisibility(View.GONE);
		}
		
		//定金
		if(work.getDeposit().getStatus() == 0) {
			// Deposit status 0 hides the block, 1 shows it in green and 2 in orange with the
			// formatted amount and currency unit; any other value leaves the block as the layout
			// defines it.
			findViewById(R.id.ll_deposit).setVisibility(View.GONE);
		} else if (work.getDeposit().getStatus() == 1) {
			findViewById(R.id.ll_deposit).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_deposit).setBackgroundResource(R.drawable.boss_bg_deposit_green);
			((ImageView) findViewById(R.id.iv_deposit)).setImageResource(R.drawable.boss_icon_deposit_green);
			TextView tvDeposit = (TextView) findViewById(R.id.tv_deposit);
			tvDeposit.setTextColor(getResources().getColor(R.color.boss_light_green_text2));
			tvDeposit.setText(AppUtils.formatMoney(work.getDeposit().getAmount()) + getString(R.string.boss_yuan));
		} else if (work.getDeposit().getStatus() == 2) {
			findViewById(R.id.ll_deposit).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_deposit).setBackgroundResource(R.drawable.boss_bg_deposit_orange);
			((ImageView) findViewById(R.id.iv_deposit)).setImageResource(R.drawable.boss_icon_deposit_orange);
			TextView tvDeposit = (TextView) findViewById(R.id.tv_deposit);
			tvDeposit.setTextColor(getResources().getColor(R.color.boss_orange_text2));
			tvDeposit.setText(AppUtils.formatMoney(work.getDeposit().getAmount()) + getString(R.string.boss_yuan));
		}

		//预约人数
		((TextView) findViewById(R.id.tv_reservation_num)).setText(work.getReservationCount()+ "");
		//阅读人数
		((TextView) findViewById(R.id.tv_read_num)).setText(work.getReadCount() + "");


		//工作关闭后，隐藏电话和聊天
		if(work.getStatus() != 2) {
			// Hiding both dividers together with the phone and chat actions keeps the popup row
			// from showing stray separators around the remaining homepage action.
			findViewById(R.id.v_action_divider_first).setVisibility(View.GONE);
			findViewById(R.id.v_action_divider_second).setVisibility(View.GONE);
			findViewById(R.id.rl_action_phone).setVisibility(View.GONE);
			findViewById(R.id.rl_action_message).setVisibility(View.GONE);
		} else {
			findViewById(R.id.v_action_divider_first).setVisibility(View.VISIBLE);
			findViewById(R.id.v_action_divider_second).setVisibility(View.VISIBLE);
			findViewById(R.id.rl_action_phone).setVisibility(View.VISIBLE);
			findViewById(R.id.rl_action_message).setVisibility(View.VISIBLE);
		}

		//招聘范围
		((TextView) findViewById(R.id.tv_recruitment_range)).setText(work.getRecruitmentRange());

		//其它话题
		RelativeLayout rlOtherWorks = (RelativeLayout)findViewById(R.id.rl_other_works);
		TextView tvOtherWorks = (TextView) findViewById(R.id.tv_other_works);

		// Both null and empty text hide the whole row, not just its label.
		if(work.getOtherWorks() != null && !work.getOtherWorks().equals("")) {
			rlOtherWorks.setVisibility(View.VISIBLE);
			tvOtherWorks.setText(work.getOtherWorks());
		} else {
			rlOtherWorks.setVisibility(View.GONE);
		}

		//工作地点
		((TextView) findViewById(R.id.tv_work_place)).setText(work.getAddress() == null ? "" : work.getAreaName() + (work.getDetailAddress() == null ? "" : work.getDetailAddress()));
		// Clicking the place opens route planning, using coordinates only when both latitude and
		// longitude are non-empty.
		findViewById(R.id.rl_work_place).setOnClickListener(this);

		//工作详情
		((TextView) findViewById(R.id.tv_work_detail)).setText(work.getContent());


		//附图
		loadPictures();

		//当前登录的用户(如果有)是否收藏过该工作
		if (SignedUrlBuilder.getUserId() != null && !SignedUrlBuilder.getUserId().equals("")) {
			// Only a logged-in user has a favorite state to query; a visitor keeps favorited false
			// and the default icon.
			checkFavorite(workId);
		}

	}

	/**
	 * 设置广告的信息
	 *
	 * @param ads
	 */
	private void setupAds(final ArrayList<AdInfo> ads) {

		// A null or empty ad list hides the whole ad block, and the pager keeps its previous
		// adapter.
		if (ads != null && ads.size() > 0) {
			adLoop = true;
			adLayout.setVisibility(View.VISIBLE);
			// The view list is cleared first, so a repeated call does not add a second set of
			// views after the first.
			adViews.clear();
			for (int i = 0; i < ads.size(); i++) {
				ImageView imageView = new ImageView(App.getContext());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				imageView.setLayoutParams(lp);
				ImageLoaderHelper.displayImage(imageView, ApiConfig.getToken() + ads.get(i).getImageUrl());
				imageView.setTag(ads.get(i));
				final int position = i;
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						AppUtils.openUrl(WorkDetailActivity.this,ads.get(position).getLinkUrl());
					}
				});
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				adViews.add(imageView);
			}
			// Two ads are added a second time, giving four views. Pages on both sides of the
			// current one then map to different views: page 101 uses view 1, page 100 view 0, page
			// 102 view 2, where two views would put the same view on both neighbours.
			if (ads.size() == 1) {
				adLoop = false;
			} else if (ads.size() == 2) {
				for (int i = 0; i < ads.size(); i++) {
					ImageView imageView = new ImageView(App.getContext());
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					imageView.setLayoutParams(lp);
					ImageLoaderHelper.displayImage(imageView, ApiConfig.getToken() + ads.get(i).getImageUrl());
					imageView.setTag(ads.get(i));
					final int position1 = i;
					imageView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							AppUtils.openUrl(WorkDetailActivity.this,ads.get(position1).getLinkUrl());
						}
					});
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					adViews.add(imageView);
				}
			}

			// A new adapter on each call; pages map to adViews by position modulo the view count.
			adPager.setAdapter(new PagerAdapter() {
				@Override
				public int getCount() {
					// Example: three ads give 300 reported pages when looping, and one ad gives
					// exactly one page, so swiping stops.
					if (adLoop) {
						return adViews.size() * 100;
					} else {
						return adViews.size();
					}
				}

				@Override
				public boolean isViewFromObject(View arg0, Object arg1) {
					return arg0 == arg1;
				}

				// Views are not removed here; instantiateItem detaches a reused view from whatever
				// parent it still has before adding it again.
				@Override
				public void destroyItem(ViewGroup container, int position, Object object) {
				}

				@Override
				public Object instantiateItem(ViewGroup container, int position) {
					// The modulo folds the large virtual page index back into adViews, e.g. page
					// 151 with 3 views gives view 1; the negative check guards against a negative
					// index, which Java's % keeps negative.
					position = position % adViews.size();
					if (position < 0) {
						position = adViews.size() + position;
					}
					View view = adViews.get(position);

					// A single View can have only one parent, so it is detached from any earlier
					// container before addView, which would otherwise throw.
					ViewParent vp = view.getParent();
					if (vp != null) {
						ViewGroup parent = (ViewGroup) vp;
						parent.removeView(view);
					}
					container.addView(view);
					return view;
				}



			});

			if (adLoop) {
				// Starting in the middle lets the user swipe both ways: with 3 views the start
				// page is 150, and 150 % 3 = 0 shows the first ad.
				adPager.setCurrentItem(adViews.size() * 50);
			}
			adPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageSelected(int position) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
					// A drag cancels the pending tick and returning to idle schedules a new one,
					// so auto-advance never moves the page while the user holds it.
					switch (state) {
						case ViewPager.SCROLL_STATE_IDLE:
							scheduleAdSwitch();
							break;
						case ViewPager.SCROLL_STATE_DRAGGING:
							cancelAdSwitch();
							break;
						case ViewPager.SCROLL_STATE_SETTLING:
							break;
					}
				}
			});

			// First tick; each later tick is queued by handleMessage itself.
			scheduleAdSwitch();

		} else {
			adLayout.setVisibility(View.GONE);
		}

	}

	public void scheduleAdSwitch() {
		// Message 1002 arrives after 4000 ms; with adLoop false, as for a single ad, nothing is
		// scheduled.
		if (adLoop) sendHandlerMessageDelayed(1002, 4000);
	}

	public void cancelAdSwitch() {
		// Sent with no delay; handleMessage answers it by removing any queued 1002, which stops
		// rotation until the next idle state.
		sendHandlerMessage(1003);
	}

	public void advanceAd() {
		// Every condition must hold before moving: looping on, pager and adapter present, and at
		// least one page.
		if (adLoop && adPager != null && adPager.getAdapter() != null && adPager.getAdapter().getCount() > 0) {
			// On the last virtual page (299 of 300 for three ads) it wraps to page 0; otherwise it
			// moves one page forward with the default animated scroll.
			if (adPager.getCurrentItem() == adPager.getAdapter().getCount() - 1) {
				adPager.setCurrentItem(0);
			} else {
				adPager.setCurrentItem(adPager.getCurrentItem() + 1);
			}
		}
	}

	//加载失败的点击事件
	@Override
	public void onRefresh() {
		// Retry path for the loading-failure view: it repeats the detail request when the id is
		// valid and otherwise closes the page the same way as loadWorkFromIntent.
		if (workId != -1) requestWorkDetail();
		else {
			ToastUtils.showResId(R.string.toast_loading_failed);
			finish();
		}
	}


	private void loadPictures() {

		// A null picture array hides the picture area; a non-null array with only empty entries
		// leaves the area visible but empty.
		if (work.getPics() != null) {
			LinearLayout pictureContainer = (LinearLayout) findViewById(R.id.ll_pic);
			pictureContainer.setVisibility(View.VISIBLE);
			// Old picture views are removed first, so rebinding the same work does not add them
			// twice.
			pictureContainer.removeAllViews();

			picViews = new ArrayList<SimpleDraweeView>();
			// picList is replaced rather than cleared, so a preview opened earlier keeps the list
			// it was given.
			picList = new ArrayList<PicItem>();
			for(int i=0; i<work.getPics().length; i++) {
				String pic = work.getPics()[i];
				// Null and empty URLs are skipped, so an index in picList can be smaller than the
				// index in the work's array.
				if (pic != null && !pic.equals("")) {
					PicItem picItem = new PicItem();
					picItem.setUrl(pic);
					picList.add(picItem);
					final SimpleDraweeView view = (SimpleDraweeView) getLayoutInflater().inflate(R.layout.include_detail_pic, null);
					// The view gets its size only after Fresco reports the decoded image; until
					// then it keeps the layout's default size.
					BaseControllerListener<ImageInfo> listener = new BaseControllerListener<ImageInfo>() {
						@Override
						public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
							if (imageInfo != null) {
								// Height keeps the aspect ratio at contentWidth: an 800x600 image
								// with contentWidth 1020 gets 600 * 1020 / 800 = 765px, with 5dp
								// above and below.
								LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
										contentWidth, imageInfo.getHeight() * contentWidth / imageInfo.getWidth());
								lp.setMargins(0, AppUtils.dp2px(WorkDetailActivity.this, 5), 0, AppUtils.dp2px(WorkDetailActivity.this, 5));
								view.setLayoutParams(lp);
							}
						}
					};

					// The tag keeps the raw picture URL on the view.
					FrescoHelper.setImageWithListener(view, FrescoHelper.resolvePath(pic), listener);
					view.setTag(pic);
					// index is the position in the work's array and not in picList, so it points
					// at the wrong preview item whenever an earlier entry was skipped.
					final int index = i;
					view.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(WorkDetailActivity.this, ImagePreviewActivity.class);
							// The whole list is sent so the preview can page through every
							// picture, starting at index.
							intent.putExtra("pic", picList);
							intent.putExtra("position", index);
							WorkDetailActivity.this.startActivity(intent);
						}
					});

					pictureContainer.addView(view);
					picViews.add(view);
				}
			}
		} else {
			((LinearLayout) findViewById(R.id.ll_pic)).setVisibility(View.GONE);
		}
	}
	
	public void showOtherWorks(ArrayList<WorkItem> list) {
		// Null or empty hides the section; otherwise the adapter's items are replaced and the list
		// is redrawn.
		if(list != null && list.size() > 0) {
			findViewById(R.id.ll_other).setVisibility(View.VISIBLE);
			otherAdapter.setItems(list);
			otherAdapter.notifyDataSetChanged();
			// Posted so the height is measured after the list has laid out the new rows; the list
			// sits inside a scroll view and needs an explicit height.
			otherListView.post(new Runnable() {
				@Override
				public void run() {
					AppUtils.setListViewHeight(otherListView);
				}
			});
		} else {
			findViewById(R.id.ll_other).setVisibility(View.GONE);
		}
	}
	
	public void showPromotions(ArrayList<UserProfile> list) {
		// Same visibility rule as the related-work section, but the grid measures itself and needs
		// no posted height update.
		if(list != null && list.size() > 0) {
			findViewById(R.id.ll_promotion).setVisibility(View.VISIBLE);
			promotionAdapter.setItems(list);
			promotionAdapter.notifyDataSetChanged();
		} else {
			findViewById(R.id.ll_promotion).setVisibility(View.GONE);
		}
	}

	@Override
	protected void handleMessage(Message msg) {
		// Any pending 1002 is removed before advancing, so several ticks queued by repeated
		// scheduleAdSwitch calls collapse into one, and exactly one is queued again afterwards.
		if (msg.what == 1002) {
			removeHandlerMessages(1002);
			advanceAd();
			sendHandlerMessageDelayed(1002, 4000); // schedule next tick
		} else if (msg.what == 1003) {
			// Stopping only removes queued ticks; it does not clear adLoop, so the next idle state
			// restarts rotation.
			removeHandlerMessages(1002);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_top_left_icon) {// 左上角的返回键
            finish();
        }  else if (v.getId() == R.id.iv_move_to_top) {
			// Jumps straight to the top without animation; the scroll callback then hides the
			// button again.
			scrollView.scrollTo(0, 0);
		} else if (v.getId() == R.id.rl_overflow) {// 右上角的Overflow键
            showOverflowMenu(v);
        } else if (v.getId() == R.id.rl_fav) {// 收藏
			//未登陆，返回登陆页面
			if (SignedUrlBuilder.getUserId() == null || (SignedUrlBuilder.getUserId().equals(""))) {
				// A user id that is null or empty counts as logged out, the same test used by all
				// the login checks here.
				startActivity(new Intent(WorkDetailActivity.this, LoginActivity.class));
				return;
			}

			// Removal passes ApiConfig.stateWaiting as the favorite type, the same constant that
			// the report screen receives as its type.
			if (favorited) {
				removeFavorite(workId, ApiConfig.stateWaiting);
			} else {
				addFavorite(workId);
			}
		} else if (v.getId() == R.id.rl_share) {
			shareWork();
		} else if (v.getId() == R.id.rl_more) {
			Intent intent = new Intent(WorkDetailActivity.this, FindWorkActivity.class);
			// The work's region code is looked up in the local region table; the branches below
			// need the region and, if present, its parent record.
			Region2 region = XzqhDao.getInstance(WorkDetailActivity.this).queryByDm(work.getRegionCode());
			String location1;
			String location2;
			String location3;

			// A region whose parent code is "-1" is top level. For a top-level region, first and
			// second are both its code and third is empty. One level down, first is the parent's
			// code and second and third are the region's code. Deeper still, first holds the
			// parent's parent code.
			if(region.getParentCode().equals("-1")) {
				location1 = region.getCode();
				location2 = region.getCode();
				location3 = "";
			} else {
				Region2 region2 = XzqhDao.getInstance(WorkDetailActivity.this).queryByDm(region.getParentCode());
				if(region2.getParentCode().equals("-1")) {
					location1 = region2.getCode();
					location2 = region.getCode();
					location3 = region.getCode();
				} else {
					location1 = region2.getParentCode();
					location2 = region2.getCode();
					location3 = region.getCode();
				}

			}

			intent.putExtra("first", location1);
			intent.putExtra("second", location2);
			intent.putExtra("third", location3);

			// The filtered list is opened and this detail page is closed, so back from the list
			// skips this page.
			WorkDetailActivity.this.startActivity(intent);
			this.finish();
		} 
		//底部
		else if (v.getId() == R.id.ll_phone_reservation) {

			//工作关闭以后 不能点击
			if(work.getStatus() == 2) {
				// 打电话的校验条件：未关闭；已登录；电话公开或当前用户已认证
				if(SignedUrlBuilder.getUserId() != null && !SignedUrlBuilder.getUserId().equals("")){

					// Calling is allowed when the poster's phone is public or the stored user is
					// authenticated; otherwise the auth dialog explains why it is blocked.
					if(work.isPhoneVisible() || UserDao.getInstance(WorkDetailActivity.this).loadUser().isAuthenticated()) {
						callWork();
					} else {
						//未认证，显示认证对话框
						showAuthDialog();
					}

				} else {
					// 未登录，重定向至登录页
					startActivity(new Intent(this, LoginActivity.class));
				}
			}

		} else if (v.getId() == R.id.ll_reservation_immediately) {
            //工作关闭以后 不能点击
            if(work.getStatus() == 2) {
                // Chat opens with the owner's id, name and phone; logged-out users go to login
                // first. The popup's chat action repeats this exact flow.
                if(SignedUrlBuilder.getUserId() != null && !SignedUrlBuilder.getUserId().equals("")){
                    //进入私聊界面
                    Intent intent = new Intent(this, ChattingActivity.class);
                    intent.putExtra("otherid", work.getOwnerId());
                    intent.putExtra("othername", work.getOwnerName());
                    intent.putExtra("othertel", work.getOwnerTel());
                    startActivity(intent);
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
            }

		} else if (v.getId() == R.id.btn_goto_report) {
			if (SignedUrlBuilder.getUserId() != null && !SignedUrlBuilder.getUserId().equals("")) {
				Intent intent = new Intent(this, ReportActivity.class);
				// The report screen gets the work id and the stateWaiting type; the overflow
				// menu's report item sends the same two extras.
				intent.putExtra("id", workId);
				intent.putExtra("type", ApiConfig.stateWaiting);
				startActivity(intent);
			} else {
				startActivity(new Intent(this, LoginActivity.class));
			}
		} else if (v.getId() == R.id.btn_goto_publish) {
			publishWork();
		} else if (v.getId() == R.id.rl_work_place) {// 路线规划
			Intent intent = new Intent(WorkDetailActivity.this, MapForRouteActivity.class);
			intent.putExtra("addr", work.getAddress());
			intent.putExtra("detailaddr", work.getDetailAddress());
			// The "loc" extra is added only when both coordinates are non-empty; the route screen
			// then has only the address strings to work with.
			if(work.getLatitude() != null && work.getLongitude() != null
					&& !work.getLatitude().equals("") && !work.getLongitude().equals("")) {
				// Coordinates are stored as strings on the work and parsed with
				// AppUtils.parseDouble.
				intent.putExtra("loc", new LatLng(AppUtils.parseDouble(work.getLatitude()), AppUtils.parseDouble(work.getLongitude())));
			}
			startActivity(intent);
		} 
		//底部弹框
		//主页
		else if (v.getId() == R.id.rl_action_homepage) {//主页
			AppUtils.goHomePage(this);
		} 
		//电话
		else if (v.getId() == R.id.rl_action_phone) {//电话预约
			//工作关闭以后 不能点击
			if(work.getStatus() == 2) {
				// Same checks as the bottom phone button: open status, logged in, then public
				// phone or authenticated user.
				if(SignedUrlBuilder.getUserId() != null && !SignedUrlBuilder.getUserId().equals("")){
					// 打电话的校验条件：未关闭；已登录；电话公开或当前用户已认证

					if(work.isPhoneVisible() || UserDao.getInstance(WorkDetailActivity.this).loadUser().isAuthenticated()) {
						callWork();
					} else {
						//未认证，显示认证对话框
						showAuthDialog();
					}

				} else {
					startActivity(new Intent(this, LoginActivity.class));
				}
			}

		}
		//聊天
		else if (v.getId() == R.id.rl_action_message) {
			
			//工作关闭以后 不能点击
			if(work.getStatus() == 2) {
                // Same checks and extras as the bottom "reserve now" button.
                if(SignedUrlBuilder.getUserId() != null && !SignedUrlBuilder.getUserId().equals("")){
                    //进入私聊界面
                    Intent intent = new Intent(this, ChattingActivity.class);
                    intent.putExtra("otherid", work.getOwnerId());
                    intent.putExtra("othername", work.getOwnerName());
                    intent.putExtra("othertel", work.getOwnerTel());
                    startActivity(intent);
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
			}

		}
	}

	/**
	 * 显示认证管理的对话框
	 */
	public void showAuthDialog() {
		// Dialog styled MainDialog with the dialogAnim window animation.
		final Dialog dialog = new Dialog(this, R.style.MainDialog);
		View view = getLayoutInflater().inflate(R.layout.dialog_goto_auth, null);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		// 设置显示动画
		window.setWindowAnimations(R.style.dialogAnim);
		Display d = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams wl = window.getAttributes();
		// The width is 80% of the display width in pixels, e.g. 1080 gives 864; the height comes
		// from the layout.
		wl.width = (int) (d.getWidth() * 0.8);
		dialog.getWindow().setAttributes(wl);
		// A tap outside closes the dialog, just like the close icon.
		dialog.setCanceledOnTouchOutside(true);

		ImageView closeIV = (ImageView) view.findViewById(R.id.iv_close);
		Button okButton = (Button) view.findViewById(R.id.btn_confirm);
		//去认证
		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 先验证有无Id
				if(SignedUrlBuilder.getUserId() != null
						&& !SignedUrlBuilder.getUserId().equals("")) {
					// 如果有，直接进入认证管理界面
					Intent intent = new Intent(WorkDetailActivity.this, AuthManageActivity.class);
					startActivity(intent);
				} else {
					// 如果无，跳转到登录页面
					Intent intent = new Intent(WorkDetailActivity.this, LoginActivity.class);
					startActivity(intent);
				}
				dialog.dismiss();
			}
		});
		closeIV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * 加载工作详情
	 */
	private void requestWorkDetail() {

		// The loading view is shown here and cleared by setLoadingState(0) in each callback,
		// including the failure paths.
		showLoading();

		// The detail comes from the list endpoint with the single id as a string; ads,
		// recommendations and promotions arrive in the same response.
		BossApi.getInstance().fetchWorkList(this, workId + "",
				"",
				-1, -1, "", "", "", "", "", "", "",
				1, 1,
				new WorkListCallback() {
					@Override
					public void onSuccess(ArrayList<WorkItem> workList,
								  ArrayList<AdInfo> adList,
								  ArrayList<WorkItem> recommendList,
								  ArrayList<UserProfile> promotionList,
								  String dbgInfo) {

						// The loading state is cleared before any branch, so the empty-list exit
						// below does not leave the spinner showing.
						setLoadingState(0);

						// 显示
						//获取详细信息的workItem
						if (workList.isEmpty()) {
							// An empty result means the id matched nothing, so the page closes
							// instead of binding a null work.
							ToastUtils.showResId(R.string.toast_loading_failed);
							finish();
							return;
						}
						// The first item is taken as the requested work; any further items are
						// ignored.
						work = workList.get(0);
						bindWorkData();

						// Sections are filled after bindWorkData; each one hides itself when its
						// list is null or empty.
						setupAds(adList);
						showOtherWorks(recommendList);
						showPromotions(promotionList);
					}

					@Override
					public void onFailure(String reportInfo) {
						setLoadingState(0);
						ToastUtils.showText(reportInfo);
						finish();
					}

				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						setLoadingState(0);
						// Only the text after the first colon is shown, e.g. "Exception: timeout"
						// shows " timeout"; with no colon indexOf returns -1 and the whole message
						// is shown.
						ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
						finish();
					}
				});
	}

	public void postWorkAction(int wId, final int action) {
		// Records an action on the work with an action code (callWork sends 1); both result
		// callbacks are empty, so the outcome never reaches the user.
		BossApi.getInstance().submitWorkCall(this, wId, action, new ActionCallback() {
			@Override
			public void onSuccess(String dbgInfo) {
			}

			@Override
			public void onFailure(String dbgInfo) {
			}
		}, getErrorListener());
	}

	public void addFavorite(int wId) {
		// On success the icon switches at once; no loading view was shown, yet failure still calls
		// setLoadingState(0).
		BossApi3.getInstance().collectWork(this, wId, new RecordListener() {
			@Override
			public void onSuccess(String reportInfo) {
				favorited = true;
				((ImageView) findViewById(R.id.iv_fav)).setImageResource(R.drawable.boss_icon_fav_yes);
			}

			@Override
			public void onFailure(String reportInfo) {
				// Failure leaves favorited unchanged, so the button state still matches the
				// server.
				setLoadingState(0);
				ToastUtils.showText(reportInfo);
			}
		}, getErrorListener());
	}

	public void checkFavorite(int wId) {

		// Called from bindWorkData only for logged-in users; the result sets both favStatus and
		// the icon.
		BossApi3.getInstance().checkWorkCollected(this, wId, new ExistsStatusListener() {
			@Override
			public void onResult(int existsStatus, String reportInfo) {
				// 0 means not collected; every other status value shows the filled icon.
				favStatus = existsStatus;
				if (existsStatus == 0) {
					favorited = false;
					((ImageView) findViewById(R.id.iv_fav)).setImageResource(R.drawable.boss_icon_fav2);
				} else {
					favorited = true;
					((ImageView) findViewById(R.id.iv_fav)).setImageResource(R.drawable.boss_icon_fav_yes);
				}
			}

			@Override
			public void onFailure(String reportInfo) {
				setLoadingState(0);
				ToastUtils.showText(reportInfo);
			}
		}, getErrorListener());
	}

	public void removeFavorite(int wId, int type) {
		// Unlike addFavorite, removal shows the loading view and clears it in both callbacks.
		showLoading();
		BossApi3.getInstance().cancelFavorite(this, wId, type, new CancelFavoriteCallback() {
			@Override
			public void onSuccess(String reportInfo) {
				setLoadingState(0);
				favorited = false;
				((ImageView) findViewById(R.id.iv_fav)).setImageResource(R.drawable.boss_icon_fav2);
			}

			@Override
			public void onFailure(String reportInfo) {
				setLoadingState(0);
				ToastUtils.showText(reportInfo);
			}
		}, getErrorListener());
	}

	private void setupShareSdk() {
		// Shares carry no location, and single sign-on is set up for the Sina and Tencent Weibo
		// platforms.
		shareService.getConfig().setDefaultShareLocation(false);
		shareService.getConfig().setSsoHandler(new SinaSsoHandler());
		shareService.getConfig().setSinaCallbackUrl("http://sns.whalecloud.com/sina2/callback");

		// Each setSsoHandler call adds a handler for its own platform; onActivityResult later
		// finds the right one by request code.
		shareService.getConfig().setSsoHandler(new TencentWBSsoHandler());

		// QQ and QZone are registered first, then both WeChat targets; shareWork sets the order
		// the panel shows them in.
		setupQq();
		setupWeChat();
	}

	private void setupWeChat() {
		UMWXHandler wxHandler = new UMWXHandler(WorkDetailActivity.this, "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
		wxHandler.addToSocialSDK();

		UMWXHandler wxCircleHandler = new UMWXHandler(WorkDetailActivity.this, "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
		// The second handler has setToCircle(true), which makes it the WeChat Moments target
		// rather than a chat.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}

	private void setupQq() {
		// App Id and Key for QQ
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(WorkDetailActivity.this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		// QQ and QZone each register a separate handler with the same id and key.
		qqSsoHandler.addToSocialSDK();

		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(WorkDetailActivity.this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qZoneSsoHandler.addToSocialSDK();
	}

	public void shareWork() {
		// Content is built again on every share from the current work, so work must already be
		// loaded.
		prepareShareContent();
		// SDK toasts are turned off; onComplete below shows this activity's own messages.
		shareService.getConfig().closeToast();

		shareService.getConfig().setPlatformOrder(
				SHARE_MEDIA.WEIXIN_CIRCLE,
				SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.QQ,
				SHARE_MEDIA.QZONE,
				SHARE_MEDIA.SINA,
				SHARE_MEDIA.TENCENT);

		// The SMS and copy-link entries are added to the shared config again on each shareWork
		// call.
		addSmsSharePlatform();
		addCopyLinkPlatform();

		// The listener reports results only for platforms other than WeChat chat.
		shareService.openShare(WorkDetailActivity.this, new SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
				if (platform.getReqCode() != SHARE_MEDIA.WEIXIN.getReqCode()) {
					// Code 200 means the share succeeded and 40000 means the user cancelled; any
					// other code is shown with the toast text.
					if (eCode == 200) {
						ToastUtils.showResId(R.string.toast_share_success);
					} else if (eCode == 40000) {
						ToastUtils.showText(getString(R.string.toast_share_canceled));
					} else {
						ToastUtils.showText(getString(R.string.toast_share_failed) + " : error code : "	+ eCode);
					}
				}
			}
		});
	}

	public void addSmsSharePlatform() {
		// Custom panel entry; the same icon serves as both normal and gray icon.
		CustomPlatform customPlatform = new CustomPlatform("SHARE_MSG", getString(R.string.boss_invite_share_msg), R.drawable.boss_icon_share_msg);
		customPlatform.mGrayIcon = R.drawable.boss_icon_share_msg;
		customPlatform.mClickListener = new SocializeListeners.OnSnsPlatformClickListener() {
			@Override
			public void onClick(Context arg0, SocializeEntity arg1, SnsPostListener arg2) {
				String title = work.getTitle();
				String fullUrl = ApiConfig.imageHUrl + work.getId();
				// "smsto:" with no number opens the SMS app with the body filled in and the
				// recipient left for the user.
				Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
				// Body is the title, the work link (base URL plus id) and the app tag, separated
				// by two spaces.
				sendIntent.putExtra("sms_body", title + "  " + fullUrl + "  " + getString(R.string.boss_from_app));
				startActivity(sendIntent);
			}
		};
		// The platform registers with the shared config, the same object the built-in platforms
		// use.
		shareService.getConfig().addCustomPlatform(customPlatform);
	}

	public void addCopyLinkPlatform() {
		CustomPlatform customPlatform = new CustomPlatform("SHARE_LINK", getString(R.string.boss_copy_link), R.drawable.boss_icon_share_link);
		customPlatform.mGrayIcon = R.drawable.boss_icon_share_link;
		customPlatform.mClickListener = new SocializeListeners.OnSnsPlatformClickListener() {
			@Override
			public void onClick(Context arg0, SocializeEntity arg1, SnsPostListener arg2) {
				try {
					// API levels below 11 only offer android.text.ClipboardManager; newer ones use
					// android.content.ClipboardManager. Both copy the same link.
					if (Build.VERSION.SDK_INT < 11) {
						ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
						clipboard.setText(ApiConfig.imageHUrl + work.getId());
					} else {
						android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
						clipboard.setText(ApiConfig.imageHUrl + work.getId());
					}
					ToastUtils.showResId(R.string.toast_copy_complete);
				} catch (Exception ex) {
					ToastUtils.showResId(R.string.toast_copy_error);
				}
			}
		};
		shareService.getConfig().addCustomPlatform(customPlatform);
	}

	private void prepareShareContent() {
		String shareTitle = work.getTitle(); // 作品的标题
		String shareText = work.getContent();
		// Text over 200 characters is cut to its first 199 characters plus "...", e.g. 250
		// characters give 202.
		if(shareText.length() > 200) {
			shareText = new StringBuilder(shareText).substring(0, 199) + "...";
		}
		// The link is the base URL with the work id appended, the same link used by SMS and copy
		// link.
		String targetUri = ApiConfig.imageHUrl + work.getId();

		// A default logo image is used unless the work has a non-empty cover picture.
		UMImage shareImage = new UMImage(this, ApiConfig.spreadCodeLogoUrl);

		if(work.getCoverPic() != null && !work.getCoverPic().equals("")) {
			shareImage = new UMImage(WorkDetailActivity.this, FrescoHelper.resolvePath(work.getCoverPic()));
		}
		// The target URL is attached to the image and, below, to each platform's content.
		shareImage.setTargetUrl(targetUri);
		shareService.setShareContent(shareText);

		if(shareImage != null) shareService.setShareImage(shareImage);

		// Sina and Tencent Weibo add the app tag and the link to the text itself; the other
		// platforms send the plain text and set the link only as target URL.
		SinaShareContent sinaShareContent = new SinaShareContent();
		sinaShareContent.setTitle(shareTitle);
		sinaShareContent.setShareContent(shareText + "  " + getString(R.string.boss_at_app) + "  " + targetUri);
		sinaShareContent.setShareImage(shareImage);
		sinaShareContent.setTargetUrl(targetUri);
		shareService.setShareMedia(sinaShareContent);

		// Each setShareMedia call registers content for one platform; the SDK chooses it by the
		// content's type when the user picks a platform.
		WeiXinShareContent weixinShareContent = new WeiXinShareContent();
		weixinShareContent.setTitle(shareTitle);
		weixinShareContent.setShareContent(shareText);
		weixinShareContent.setShareMedia(shareImage);
		weixinShareContent.setTargetUrl(targetUri);
		shareService.setShareMedia(weixinShareContent);

		CircleShareContent wxCircleShareContent = new CircleShareContent();
		wxCircleShareContent.setTitle(shareTitle);
		wxCircleShareContent.setShareContent(shareText);
		wxCircleShareContent.setShareMedia(shareImage);
		wxCircleShareContent.setTargetUrl(targetUri);
		shareService.setShareMedia(wxCircleShareContent);

		QZoneShareContent qZoneShareContent = new QZoneShareContent();
		qZoneShareContent.setTitle(shareTitle);
		qZoneShareContent.setShareContent(shareText);
		qZoneShareContent.setShareMedia(shareImage);
		qZoneShareContent.setTargetUrl(targetUri);
		shareService.setShareMedia(qZoneShareContent);

		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setTitle(shareTitle);
		qqShareContent.setShareContent(shareText);
		qqShareContent.setShareMedia(shareImage);
		qqShareContent.setTargetUrl(targetUri);
		shareService.setShareMedia(qqShareContent);

		TencentWbShareContent tencentWbShareContent = new TencentWbShareContent();
		tencentWbShareContent.setTitle(shareTitle);
		tencentWbShareContent.setShareContent(shareText + "  " + getString(R.string.boss_at_app) + "  " + targetUri);
		tencentWbShareContent.setTargetUrl(targetUri);
		tencentWbShareContent.setShareMedia(shareImage);
		shareService.setShareMedia(tencentWbShareContent);
	}

	//授权回调
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data); /** 使用SSO授权必须添加如下代码 */
		// Single sign-on results come back here; the handler registered for this request code
		// finishes the authorization, and unknown codes are ignored.
		UMSsoHandler ssoHandler = SocializeConfig.getSocializeConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Listeners registered on the shared social service are cleared when the page is
		// destroyed.
		shareService.getConfig().cleanListeners();
	}

	/**
	 * 右上角的弹出菜单
	 */
	private PopupWindow popupMenu;
	/**
	 * popupMenu and popupContent are created on first use and kept, so the menu items are inflated
	 * only once per activity.
	 */
	private LinearLayout popupContent;

	private void showOverflowMenu(View v) {
		// Both null checks exist because content and window are built separately; the window wraps
		// whatever content already exists.
		if (popupMenu == null) {
			LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (popupContent == null) {
				popupContent = (LinearLayout) layoutInflater.inflate(R.layout.popup_menu, null);

				//消息
				LinearLayout menuItemMessage = (LinearLayout) getLayoutInflater().inflate(R.layout.item_menu, null);

				ImageView ivIconMsg = (ImageView) menuItemMessage.findViewById(R.id.iv_icon);
				TextView tvMsg = (TextView) menuItemMessage.findViewById(R.id.tv_content);
				ivIconMsg.setImageResource(R.drawable.boss_icon_tab_msg);
				tvMsg.setText(R.string.boss_message);
				menuItemMessage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						// Each item closes the popup before acting, so the menu is not left open
						// over the next screen.
						if (popupMenu != null) popupMenu.dismiss();

						// Message center requires login; otherwise the login page opens.
						if(SignedUrlBuilder.getUserId() != null && !SignedUrlBuilder.getUserId().equals("")){

							Intent intent = new Intent(WorkDetailActivity.this, MessageCenterActivity.class);
							startActivity(intent);

						} else {
							Intent intent = new Intent(WorkDetailActivity.this, LoginActivity.class);
							startActivity(intent);
						}
					}
				});
				popupContent.addView(menuItemMessage);

				//分割线
				View divider1 = new View(this);
				// Each divider is a full-width view 1dp high in the black-text color, inserted
				// between two items.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.height = AppUtils.dp2px(WorkDetailActivity.this, 1);
				divider1.setLayoutParams(lp);
				divider1.setBackgroundResource(R.color.boss_black_text);
				popupContent.addView(divider1);

				//主页
				LinearLayout menuItemHome = (LinearLayout) getLayoutInflater().inflate(R.layout.item_menu, null);

				ImageView ivIconHome = (ImageView) menuItemHome.findViewById(R.id.iv_icon);
				TextView tvHome = (TextView) menuItemHome.findViewById(R.id.tv_content);
				ivIconHome.setImageResource(R.drawable.boss_icon_tab_home);
				tvHome.setText(R.string.boss_homepage);
				menuItemHome.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						if (popupMenu != null) popupMenu.dismiss();
						AppUtils.goHomePage(WorkDetailActivity.this);
					}
				});
				popupContent.addView(menuItemHome);

				//分割线
				View divider2 = new View(this);
				LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp2.height = AppUtils.dp2px(WorkDetailActivity.this, 1);
				divider2.setLayoutParams(lp2);
				divider2.setBackgroundResource(R.color.boss_black_text);
				popupContent.addView(divider2);

				//复制链接
				LinearLayout menuItemCopy = (LinearLayout) getLayoutInflater().inflate(R.layout.item_menu, null);

				ImageView ivIconCopy = (ImageView) menuItemCopy.findViewById(R.id.iv_icon);
				TextView tvCopy = (TextView) menuItemCopy.findViewById(R.id.tv_content);
				ivIconCopy.setImageResource(R.drawable.boss_icon_tab_copy);
				tvCopy.setText(R.string.boss_copy_link);
				menuItemCopy.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						if (popupMenu != null) popupMenu.dismiss();

						try {
							if (Build.VERSION.SDK_INT < 11) {
								ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
								clipboard.setText(ApiConfig.imageHUrl + work.getId());
							} else {
								android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
								clipboard.setText(ApiConfig.imageHUrl + work.getId());
							}
							ToastUtils.showResId(R.string.toast_copy_complete);
						} catch (Exception ex) {
							ToastUtils.showResId(R.string.toast_copy_error);
						}
					}
				});
				popupContent.addView(menuItemCopy);

				//分割线
				View divider3 = new View(this);
				LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp3.height = AppUtils.dp2px(WorkDetailActivity.this, 1);
				divider3.setLayoutParams(lp3);
				divider3.setBackgroundResource(R.color.boss_black_text);
				popupContent.addView(divider3);

				//分享给好友
				LinearLayout menuItemShare = (LinearLayout) getLayoutInflater().inflate(R.layout.item_menu, null);

				ImageView ivIconShare = (ImageView) menuItemShare.findViewById(R.id.iv_icon);
				TextView tvShare = (TextView) menuItemShare.findViewById(R.id.tv_content);
				ivIconShare.setImageResource(R.drawable.boss_icon_tab_share);
				tvShare.setText(R.string.boss_share_to_friend);
				menuItemShare.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						if (popupMenu != null) popupMenu.dismiss();

						shareWork();

					}
				});
				popupContent.addView(menuItemShare);

				//分割线
				View divider4 = new View(this);
				LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp4.height = AppUtils.dp2px(WorkDetailActivity.this, 1);
				divider4.setLayoutParams(lp4);
				divider4.setBackgroundResource(R.color.boss_black_text);
				popupContent.addView(divider4);

				//举报
                LinearLayout menuItemReport = (LinearLayout) getLayoutInflater().inflate(R.layout.item_menu, null);

                ImageView ivIconReport = (ImageView) menuItemReport.findViewById(R.id.iv_icon);
                TextView tvReport = (TextView) menuItemReport.findViewById(R.id.tv_content);
                ivIconReport.setImageResource(R.drawable.boss_icon_tab_report);
                tvReport.setText(R.string.boss_report);
                menuItemReport.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (popupMenu != null) popupMenu.dismiss();

                        if (SignedUrlBuilder.getUserId() != null && !SignedUrlBuilder.getUserId().equals("")) {
                            Intent intent = new Intent(WorkDetailActivity.this, ReportActivity.class);
                            intent.putExtra("id", workId);
                            intent.putExtra("type", ApiConfig.stateWaiting);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(WorkDetailActivity.this, LoginActivity.class);
							startActivity(intent);
                        }

                    }
                });
                popupContent.addView(menuItemReport);
			}

			// The fixed width is 150dp and the height wraps its content.
			popupMenu = new PopupWindow(popupContent);
			DisplayMetrics metric = getResources().getDisplayMetrics();
			popupMenu.setWidth(AppUtils.dp2px(WorkDetailActivity.this, 150));
			popupMenu.setHeight(LayoutParams.WRAP_CONTENT);
		}

		// Focus, outside touch and a non-null background are set before showing; on older
		// platforms a PopupWindow closes on an outside tap or back press only when it has a
		// background.
		popupMenu.setFocusable(true);
		popupMenu.setOutsideTouchable(true);
		// The empty BitmapDrawable serves only to make outside taps close the popup; it draws
		// nothing.
		popupMenu.setBackgroundDrawable(new BitmapDrawable());
		popupMenu.showAsDropDown(v, 0, 0);
		popupMenu.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});

	}

//	检查用户工作发布次数
	public void publishWork() {
		showLoading();
		// Asks the server how many work posts this user has made and how many are allowed.
		BossApi.getInstance().requestWorkAddLimit(this, 
			new TimesQuotaCallback() {
			@Override
			public void onQuotaResult(int used, int limit, String dbgInfo) {
				setLoadingState(0);
				
				// Example: used 3 of limit 3 opens the limit page, passing id -1 and both counts;
				// used 2 of 3 opens the type picker.
				if(used < limit) {
					Intent i_publish = new Intent(WorkDetailActivity.this, ChooseWorkTypeForWorkActivity.class);
					startActivity(i_publish);
				} else {
					Intent i_limit = new Intent(WorkDetailActivity.this, PublishWorkCompleteActivity.class);
					i_limit.putExtra("id", -1);
					i_limit.putExtra("addtimes", used);
					i_limit.putExtra("limit", limit);
					startActivity(i_limit);
				}
			}

			@Override
			public void onFailure(String dbgInfo) {
				setLoadingState(0);
				ToastUtils.showText(dbgInfo);
			}

		}, getErrorListener());
	}
	
	//检查当前用户有无简历
	public void callWork() {
		showLoading();
		// Calling needs a resume card on file; the callback tells the three outcomes apart.
		BossApi.getInstance().checkHasCard(this,
				new ProfileCallback() {
					@Override
					public void onSuccess(String reportInfo) {
						//1、发送数据
						setLoadingState(0);
						// The call action (code 1) is posted before dialing, without waiting for
						// its result.
						postWorkAction(workId, 1);
						//2、拨打电话跳转页面
						AppUtils.callPhone(WorkDetailActivity.this, work.getOwnerTel(), true);
					}

					@Override
					public void onNoResume(String dbgInfo) {
						// No resume: the dialog offers to publish one, through the quota check in
						// publishResume.
						setLoadingState(0);
						//没有简历，提示发布简历
						showNoResumeDialog();
					}

					@Override
					public void onFailure(String reportInfo) {
						setLoadingState(0);
						ToastUtils.showText(reportInfo);
					}

				},
				getErrorListener());
	}

    /**
     * The dialog has the same styling and 80% width as the auth dialog; confirm starts the resume
     * quota check and cancel only closes it.
     */
    public void showNoResumeDialog() {
        final Dialog dialog = new Dialog(this, R.style.MainDialog);
        View view = getLayoutInflater().inflate(R.layout.dialog_cant_call_work_without_resume, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // 设置显示动画
        window.setWindowAnimations(R.style.dialogAnim);
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = (int) (d.getWidth() * 0.8);
        dialog.getWindow().setAttributes(wl);
        dialog.setCanceledOnTouchOutside(true);

        Button okButton = (Button) view.findViewById(R.id.btn_confirm);
        Button cancelButton = (Button) view.findViewById(R.id.btn_cancel);

        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // publishResume starts the network request, then the dialog closes while the
                // loading view is shown.
                publishResume();
                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

//	检查用户发布简历限制
	public void publishResume() {
		showLoading();
		// Same quota pattern as publishWork, but for resumes: under the limit opens the resume
		// editor.
		BossApi.getInstance().requestResumeAddLimit(this, 
			new ProjectCallback() {
			  @Override
				public void onProjectResult(int used, int limit, String dbgInfo) {
				setLoadingState(0);
				
				if(used < limit) {
					Intent i_publish = new Intent(WorkDetailActivity.this, PublishCardActivity.class);
					startActivity(i_publish);
				} else {
					Intent i_limit = new Intent(WorkDetailActivity.this, PublishResumeCompleteActivity.class);
					// id -1 and both counts go to the limit page, the same extras publishWork
					// sends to its limit page.
					i_limit.putExtra("id", -1);
					i_limit.putExtra("addtimes", used);
					i_limit.putExtra("limit", limit);
					startActivity(i_limit);
				}
			}
			  
			@Override
			public void onFailure(String dbgInfo) {
				setLoadingState(0);
				ToastUtils.showText(dbgInfo);
			}
		}, 
		getErrorListener());
	}
}
