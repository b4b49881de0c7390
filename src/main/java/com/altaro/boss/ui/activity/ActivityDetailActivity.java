/*
 * Shows one stage of a multi-stage item, with its progress or its winner, its pictures, its join
 * records and a tab strip of all stages. loadStage and loadLatest fetch data through BossApi, and
 * their callbacks overwrite the six data fields together before calling refreshUI, which rebuilds
 * every section from those fields. Tabs, the last-winner row and the check-latest button change
 * the stage field and load again. A looping picture pager advances every four seconds through
 * messages 1000 and 1001. Sharing is configured once in onCreate, and content is rebuilt each time
 * the share dialog opens.
 */
package com.altaro.boss.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.altaro.boss.App;
import com.altaro.boss.R;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.api.BossApi;
import com.altaro.boss.api.BossApi2;
import com.altaro.boss.api.SignedUrlBuilder;
import com.altaro.boss.api.callback.BillCallback;
import com.altaro.boss.api.callback.ColorCallback;
import com.altaro.boss.api.callback.VehicleCallback;
import com.altaro.boss.image.FrescoHelper;
import com.altaro.boss.image.ImageLoaderHelper;
import com.altaro.boss.model.ActivityRecord;
import com.altaro.boss.model.ActivityRecord2;
import com.altaro.boss.model.GoldTransfer;
import com.altaro.boss.model.ItemInfo;
import com.altaro.boss.model.PicItem;
import com.altaro.boss.ui.adapter.ActivityRecordAdapter;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.EmojiTextView;
import com.altaro.boss.views.MyViewPager;
import com.altaro.boss.views.nestedobservablescrollView.NestedObservableScrollView;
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

public class ActivityDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Read from the "id" extra; -1 means missing, and readIntentAndLoad then closes the screen.
	 */
	int activityId;
	/**
	 * Stage number being shown. It is -1 when the intent has no "stage" extra and is passed to
	 * loadStage unchanged. Callers set it before loading, because loadStage's parameter shadows it
	 * and the callback never writes it.
	 */
	int stage;
	NestedObservableScrollView scrollView;

	/**
	 * The fields from here to lastWinner are written only by the load callbacks and read by
	 * refreshUI and onClick. currentStage is the stage on screen: its total and remaining drive
	 * the progress bar, and its id goes to the records and result screens.
	 */
	ItemInfo detail;
	ArrayList<ActivityRecord2> stages;
	ArrayList<ActivityRecord> records;
	ActivityRecord2 nextStage;
	ActivityRecord2 currentStage;
	ActivityRecord2 lastWinner;
	RelativeLayout picLayout;
	MyViewPager picPager;
	LinearLayout dotLayout;
	HorizontalScrollView tabScroll;
	LinearLayout tabLayout;
	ListView recordList;
	ActivityRecordAdapter recordAdapter;
	/**
	 * Page views for the picture pager. With two URLs it holds four views, because setupPictures
	 * doubles them.
	 */
	ArrayList<View> pictures = new ArrayList<View>();
	/**
	 * One dot per URL, not per page, so the two-URL case still has two dots.
	 */
	ArrayList<View> dots = new ArrayList<View>();
	/**
	 * False only when there is a single picture. It decides whether the adapter multiplies its
	 * count and whether auto-scroll runs.
	 */
	boolean loopEnabled = true;
	/**
	 * One TextView per stage, with its stage number as the tag. Separator views live in tabLayout
	 * but not here, so indexes line up with stages.
	 */
	ArrayList<TextView> tabs = new ArrayList<TextView>();

	// share
	private final UMSocialService shareService = UMServiceFactory.getUMSocialService("com.altaro.fangyangtuan");
	/**
	 * An empty value means no share URL has been fetched. Share content then falls back to
	 * ApiConfig.activityDetailUrl plus activityId. It is set by fetchShareUrlThenShare and cleared
	 * by onRefresh.
	 */
	String shareUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_detail_of_activity);
		AppUtils.setStatusBarTransparent(this);
		// 初始化分享
		initShare();

		// bindViews must run before readIntentAndLoad, because refreshUI, reached from the load
		// callback, uses the scroll view, tab layout and record adapter bound there.
		bindViews();
		readIntentAndLoad();
	}

	/**
	 * Routes all header and action clicks to this activity's onClick, which tells them apart by
	 * view id.
	 */
	private void bindViews() {
		findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
		findViewById(R.id.rl_top_right_icon).setOnClickListener(this);

		findViewById(R.id.rl_more).setOnClickListener(this);
		findViewById(R.id.ll_activity_introduce).setOnClickListener(this);
		findViewById(R.id.btn_action_buy).setOnClickListener(this);
		findViewById(R.id.btn_view_result).setOnClickListener(this);
		findViewById(R.id.btn_check_latest).setOnClickListener(this);
		findViewById(R.id.rl_last_winner).setOnClickListener(this);

		findViewById(R.id.rl_share).setOnClickListener(this);

		scrollView = (NestedObservableScrollView) findViewById(R.id.sl_content);
		scrollView.setNeedCatchTouchEvent(false);
		scrollView.setNestedScrollingEnabled(false);
		// The scroll position is not restored from saved state; refreshUI scrolls to the top after
		// each load anyway.
		scrollView.setSaveEnabled(false);

		tabScroll = (HorizontalScrollView) findViewById(R.id.sl_tab);
		tabLayout = (LinearLayout) findViewById(R.id.ll_tab);

		picLayout = (RelativeLayout) findViewById(R.id.rl_pic);
		picPager = (MyViewPager) findViewById(R.id.pager_pic);
		dotLayout = (LinearLayout) findViewById(R.id.ll_dot);
		int screenWidth = AppUtils.getScreenWidth(this);
		// The cast requires the picture area's parent to be a LinearLayout.
		LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) picLayout.getLayoutParams();
		params.width = screenWidth;
		// Keeps a 3:2 ratio at full screen width: 1080 px wide gives 1080 * 2 / 3 = 720 px tall.
		params.height = params.width * 2 / 3;
		picLayout.setLayoutParams(params);

		recordAdapter = new ActivityRecordAdapter(this);
		recordAdapter.setShowDivider(false);
		recordList = (ListView) findViewById(R.id.list_activity_records);
		recordList.setAdapter(recordAdapter);
	}

	private void readIntentAndLoad() {
		Bundle extras = getIntent().getExtras();
		// Missing extras or a missing id both give -1. The screen then shows a failure toast and
		// finishes instead of loading.
		activityId = extras != null ? extras.getInt("id", -1) : -1;
		stage = extras != null ? extras.getInt("stage", -1) : -1;
		if (activityId != -1) {
			loadStage(activityId, stage);
		}  else {
			ToastUtils.showResId(R.string.toast_loading_failed);
			finish();
		}
	}

	/**
	 * Requires detail, stages and currentStage to be set by a load callback. Runs again after
	 * every load, so each branch sets visibility for both the shown and the hidden layouts.
	 */
	public void refreshUI() {
		// Tabs are rebuilt only when their count differs from detail.getTotalNum(). Otherwise the
		// existing tabs are just recoloured for the selected stage.
		if (tabs.size() != detail.getTotalNum()) {
			rebuildTabs();
		} else {
			for (int i = 0; i < tabs.size(); i++) {
				if ((Integer) tabs.get(i).getTag() == stage) {
					tabs.get(i).setTextColor(getResources().getColor(R.color.boss_light_blue_text));
				} else {
					tabs.get(i).setTextColor(getResources().getColor(R.color.boss_gray_text));
				}
			}
		}
		// tab滚动到正确位置
		tabLayout.post(new Runnable() {
			@Override
			public void run() {
				scrollTabIntoView();
			}
		});

		((TextView) findViewById(R.id.tv_title)).setText("(" + getString(R.string.boss_stage_tips).replace("%", stage + "") + ")" + detail.getTitle());
		((ProgressBar) findViewById(R.id.pb_activity)).setProgress((currentStage.getTotal() - currentStage.getRemaining()) * 100 / currentStage.getTotal());
		TextView hasJoinTV = (TextView) findViewById(R.id.tv_has_join);
		TextView needTV = (TextView) findViewById(R.id.tv_need);
		TextView lastTV = (TextView) findViewById(R.id.tv_last);
		hasJoinTV.setText((currentStage.getTotal() - currentStage.getRemaining()) + "");
		needTV.setText(currentStage.getTotal() + "");
		lastTV.setText(currentStage.getRemaining() + "");
		((TextView) findViewById(R.id.tv_activity_value)).setText(getString(R.string.tips_activity_value) + "￥" + currentStage.getTotal());

		// 查看历史
		((TextView) findViewById(R.id.tv_activity_check_latest)).setText(getString(R.string.boss_stage_tips).replace("%", detail.getNum() + ""));
		// The current-stage layout is shown only when stage equals detail.getNum(). Any other
		// stage shows the winner layout.
		if (stage == detail.getNum()) {
			findViewById(R.id.ll_activity_current).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_winner).setVisibility(View.GONE);
			findViewById(R.id.ll_activity_old).setVisibility(View.GONE);
			findViewById(R.id.ll_activity_check_latest_layout).setVisibility(View.GONE);

			// There is no previous winner to show on stage 1, or when the load returned no
			// lastWinner.
			if (currentStage.getStage() == 1 || lastWinner == null) {
				findViewById(R.id.ll_last_winner).setVisibility(View.GONE);
			} else {
				findViewById(R.id.ll_last_winner).setVisibility(View.VISIBLE);
				SimpleDraweeView lastWinner_headIV = (SimpleDraweeView) findViewById(R.id.sdv_last_winner_head);
				TextView lastWinner_buyerTV = (TextView) findViewById(R.id.tv_last_winner_first);
				TextView lastWinner_buy_numTV = (TextView) findViewById(R.id.tv_last_winner_second);
				TextView lastWinner_winnerTV = (TextView) findViewById(R.id.tv_last_winner_third);
				TextView lastWinner_timeTV = (TextView) findViewById(R.id.tv_last_winner_fourth);
				FrescoHelper.setImage(lastWinner_headIV, FrescoHelper.resolvePath(lastWinner.getHeadUrl()));
				// Shows the nickname, or else the phone masked to its first three and last four
				// characters with **** between. A winning address, when present, is appended in
				// parentheses.
				lastWinner_buyerTV.setText(((lastWinner.getNickname() == null || lastWinner.getNickname().equals("")) ? lastWinner.getPhone().substring(0, 3) + "****" + lastWinner.getPhone().substring(lastWinner.getPhone().length() - 4, lastWinner.getPhone().length()) : lastWinner.getNickname()) + ((lastWinner.getWinAddr() == null || lastWinner.getWinAddr().equals("")) ? "" : "(" + lastWinner.getWinAddr() + ")"));
				lastWinner_buy_numTV.setText(getString(R.string.tips_join_times) + lastWinner.getJoinCount() + getString(R.string.tips_fen));
				// The displayed number is 10000000 plus AppUtils.toWinNumber(luckyCode). For
				// example, a result of 25 displays as 10000025.
				lastWinner_winnerTV.setText(getString(R.string.tips_win_num) + ((10000000 + AppUtils.toWinNumber(lastWinner.getLuckyCode())) + ""));
				lastWinner_timeTV.setText(getString(R.string.tips_win_time) + AppUtils.formatDateTime(lastWinner.getTime()));
			}
		} else {
			findViewById(R.id.ll_activity_current).setVisibility(View.GONE);
			findViewById(R.id.ll_winner).setVisibility(View.VISIBLE);

			SimpleDraweeView the_headIV = (SimpleDraweeView) findViewById(R.id.sdv_winner_head);
			TextView the_buyerTV = (TextView) findViewById(R.id.tv_buyer);
			EmojiTextView the_buy_numTV = (EmojiTextView) findViewById(R.id.tv_buy_num);
			TextView the_timeTV = (TextView) findViewById(R.id.tv_winner_time_first);
			TextView the_timeTV2 = (TextView) findViewById(R.id.tv_winner_time_second);
			FrescoHelper.setImage(the_headIV, FrescoHelper.resolvePath(currentStage.getHeadUrl()));

			String nickname = currentStage.getNickname();
			// Same masking as the last-winner row: an empty or null nickname falls back to the
			// phone's first three and last four characters around ****.
			the_buyerTV.setText((nickname == null || nickname.equals("")) ? currentStage.getPhone().substring(0, 3) + "****" + currentStage.getPhone().substring(currentStage.getPhone().length() - 4, currentStage.getPhone().length()): nickname);
			the_buy_numTV.setEmojiText(getString(R.string.tips_buy2) + "[lightblue]" + currentStage.getJoinCount() + "[/lightblue]" + getString(R.string.tips_fen));
			the_timeTV.setText(AppUtils.formatDate(currentStage.getTime()));
			the_timeTV2.setText(AppUtils.formatTime(currentStage.getTime()));
			((TextView) findViewById(R.id.tv_winner_num)).setText(((10000000 + AppUtils.toWinNumber(currentStage.getLuckyCode())) + ""));

			findViewById(R.id.ll_activity_old).setVisibility(View.VISIBLE);
			// The "check latest" row appears only when detail.getStatus() is 1.
			if (detail.getStatus() == 1) {
				findViewById(R.id.ll_activity_check_latest_layout).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.ll_activity_check_latest_layout).setVisibility(View.GONE);
			}
			findViewById(R.id.ll_last_winner).setVisibility(View.GONE);

		}

		// setup pictures
		if (detail.getPhotoList().length > 0) {
			picLayout.setVisibility(View.VISIBLE);
			setupPictures(detail.getPhotoList());
		} else {
			picLayout.setVisibility(View.GONE);
		}
		findViewById(R.id.ll_activity_content).setVisibility(View.VISIBLE);
		findViewById(R.id.ll_activity_introduce_layout).setVisibility(View.VISIBLE);
		// setup records
		if (records != null && records.size() > 0) {
			findViewById(R.id.ll_activity_record_layout).setVisibility(View.VISIBLE);
			recordAdapter.setItems(records);
			recordAdapter.notifyDataSetChanged();
			AppUtils.fitListViewHeight(recordList);
		} else {
			findViewById(R.id.ll_activity_record_layout).setVisibility(View.GONE);
		}
		// Posted so that the scroll to the top happens after the visibility changes above have
		// been laid out.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.scrollTo(0, 0);
			}
		});
	}

	/**
	 * Creates one tab per entry of stages, with a 1 dp separator between tabs but none after the
	 * last one. The tag stores the stage number, so the click handler and scrollTabIntoView can
	 * compare tags with the stage field.
	 */
	public void rebuildTabs() {
		tabs.clear();
		tabLayout.removeAllViews();
		for (int i = 0; i < stages.size(); i++) {
			TextView tab = new TextView(this);
			tab.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
			tab.setTextSize(15);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(AppUtils.dpToPx(this, 20), 0, AppUtils.dpToPx(this, 20), 0);
			tab.setBackgroundResource(R.drawable.boss_item_gray_bg);
			tab.setText(getString(R.string.boss_stage_tips).replace("%", stages.get(i).getStage() + ""));
			tab.setTag(stages.get(i).getStage());
			if (stages.get(i).getStage() == stage) {
				tab.setTextColor(getResources().getColor(R.color.boss_light_blue_text));
			} else {
				tab.setTextColor(getResources().getColor(R.color.boss_gray_text));
			}
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int selectedStage = (Integer) tab.getTag();
					// Clicking the tab that is already selected does nothing. Any other tab sets
					// stage first, so refreshUI colours that tab and picks the layout for it.
					if (stage != selectedStage) {
						stage = selectedStage;
						loadStage(activityId, stage);
					}
				}
			});
			tabLayout.addView(tab);
			tabs.add(tab);
			if (i != stages.size() - 1) {
				View line = new View(this);
				LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(AppUtils.dpToPx(this, 1), ViewGroup.LayoutParams.MATCH_PARENT);
				lineParams.setMargins(0, AppUtils.dpToPx(this, 5), 0, AppUtils.dpToPx(this, 5));
				line.setBackgroundColor(getResources().getColor(R.color.boss_default_bg));
				line.setLayoutParams(lineParams);
				tabLayout.addView(line);
			}
		}
	}

	/**
	 * Scrolls the tab strip to bring the selected tab near the centre. leftWidth sums the tabs
	 * before it plus one 1 dp separator each. totalWidth sums every unselected tab plus
	 * separators. Example at 3 px per dp: screen 1080, tab 200, leftWidth 900, totalWidth 2000
	 * gives a free half of 440. Since 900 > 437 and 440 + 900 - 3 < 2000, the third case scrolls
	 * to 900 - 440 - 3 = 457.
	 */
	public void scrollTabIntoView() {
		int screenWidth = AppUtils.getScreenWidth(this);
		int tabWidth = 0;
		int leftWidth = 0;
		int totalWidth = 0;
		boolean found = false;
		for (int i = 0; i < tabs.size(); i++) {
			if ((Integer) tabs.get(i).getTag() != stage) {
				if (!found) {
					leftWidth += tabs.get(i).getMeasuredWidth();
					if (i != tabs.size() - 1) leftWidth += AppUtils.dpToPx(this, 1);
				}
				totalWidth += tabs.get(i).getMeasuredWidth();
				if (i != tabs.size() - 1) totalWidth += AppUtils.dpToPx(this, 1);
			} else {
				tabWidth = tabs.get(i).getMeasuredWidth();
				found = true;
			}
		}
		// When the tabs before the selected one fit within half of the free width, scrolling to
		// the start already shows the tab.
		if (leftWidth <= (screenWidth - tabWidth) / 2 - AppUtils.dpToPx(this, 1)) {
			tabScroll.post(new Runnable() {
				@Override
				public void run() {
					tabScroll.scrollTo(0, 0);
				}
			});
		} else if (((screenWidth - tabWidth) / 2 + leftWidth - AppUtils.dpToPx(this, 1)) >= totalWidth) {
			final int scrollOffset = totalWidth;
			tabScroll.post(new Runnable() {
				@Override
				public void run() {
					tabScroll.scrollTo(scrollOffset, 0);
				}
			});
		} else {
			final int scrollOffset = leftWidth;
			final int tabWidth_c = tabWidth;
			tabScroll.post(new Runnable() {
				@Override
				public void run() {
					tabScroll.scrollTo(scrollOffset - (screenWidth - tabWidth_c) / 2 - AppUtils.dpToPx(ActivityDetailActivity.this, 1), 0);
				}
			});
		}
	}

	/**
	 * Looks the three picture views up again by id, then rebuilds pages, adapter, dots and the
	 * page listener from urls. Each picture opens ImagePreviewActivity with the full list and its
	 * own index.
	 */
	private void setupPictures(String[] urls) {
		picLayout = (RelativeLayout) findViewById(R.id.rl_pic);
		picPager = (MyViewPager) findViewById(R.id.pager_pic);
		dotLayout = (LinearLayout) findViewById(R.id.ll_dot);
		if (urls.length > 0) {
			loopEnabled = true;

			final ArrayList<PicItem> picItems = new ArrayList<PicItem>();
			for (int i = 0; i < urls.length; i++) {
				PicItem p = new PicItem();
				p.setUrl(urls[i]);
				picItems.add(p);
			}

			picLayout.setVisibility(View.VISIBLE);
			pictures.clear();
			for (int i = 0; i < urls.length; i++) {
				ImageView picImage = new ImageView(App.getContext());
				picImage.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				ImageLoaderHelper.displayImage(picImage,
						ImageLoaderHelper.resolvePath(urls[i]));
				picImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

				final int index = i;
				picImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(ActivityDetailActivity.this, ImagePreviewActivity.class);
						intent.putExtra("pic", picItems);
						intent.putExtra("position", index);
						startActivity(intent);
					}
				});

				pictures.add(picImage);
			}
			// Two URLs are doubled to four views. A looping ViewPager keeps the pages on both
			// sides of the current one alive at once, and with only two views both sides would
			// need the same view.
			if (urls.length == 1) {
				loopEnabled = false;
			} else if (urls.length == 2) {
				// double the pictures to make pager looping
				for (int i = 0; i < urls.length; i++) {
					ImageView picImage = new ImageView(App.getContext());
					picImage.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					ImageLoaderHelper.displayImage(picImage, ImageLoaderHelper.resolvePath(urls[i]));
					picImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

					// index is the URL position, not the page position, so a doubled copy opens
					// the same picture as its original.
					final int index = i;
					picImage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent = new Intent(ActivityDetailActivity.this, ImagePreviewActivity.class);
							intent.putExtra("pic", picItems);
							intent.putExtra("position", index);
							startActivity(intent);
						}
					});

					pictures.add(picImage);
				}
			}
			picPager.setAdapter(new PagerAdapter() {
				@Override
				public int getCount() {
					// When looping, there are 100 virtual pages per view. Three pictures give 300
					// pages, and the pager starts at 3 * 50 = 150, leaving room to swipe both
					// ways.
					return loopEnabled ? pictures.size() * 100 : pictures.size();
				}

				@Override
				public boolean isViewFromObject(View view, Object object) {
					return view == object;
				}

				// Views are not removed here. instantiateItem detaches a reused view from its old
				// parent before adding it, which lets the same few views serve every virtual page.
				@Override
				public void destroyItem(ViewGroup container, int position, Object object) {
				}

				@Override
				public Object instantiateItem(ViewGroup container, int position) {
					// Maps a virtual page to a view: page 151 with three views gives 151 % 3 = 1,
					// the second picture.
					int p = position % pictures.size();
					if (p < 0) p = p + pictures.size();
					View v = pictures.get(p);
					ViewParent vp = v.getParent();
					if (vp != null) {
						ViewGroup parent = (ViewGroup) vp;
						parent.removeView(v);
					}
					container.addView(v);
					return v;
				}
			});
			if (loopEnabled)
				picPager.setCurrentItem(pictures.size() * 50);

			dotLayout.removeAllViews();
			dots.clear();
			// The dots are 8 dp squares. Only the first starts selected, and every later dot gets
			// a 5 dp left margin as spacing.
			for (int i = 0; i < urls.length; i++) {
				ImageView dot = new ImageView(App.getContext());
				if (i == 0) {
					dot.setImageResource(R.drawable.boss_pager_dot);
					dot.setLayoutParams(new LinearLayout.LayoutParams(AppUtils.dpToPx(App.getContext(), 8), AppUtils.dpToPx(App.getContext(), 8)));
					dot.setSelected(true);
				} else {
					dot.setImageResource(R.drawable.boss_pager_dot);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtils.dpToPx(App.getContext(), 8), AppUtils.dpToPx(App.getContext(), 8));
					params.setMargins(AppUtils.dpToPx(App.getContext(), 5), 0, 0, 0);
					dot.setLayoutParams(params);
				}
				dots.add(dot);
				dotLayout.addView(dot);
			}

			// The dot row is made visible only when there is more than one picture.
			if (urls.length > 1)
				dotLayout.setVisibility(View.VISIBLE);

			picPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int i, float v, int i2) {
				}

				@Override
				public void onPageSelected(final int i) {
					for (int j = 0; j < dots.size(); j++) {
						// Uses the URL count, not the view count. In the doubled two-URL case,
						// page 203 shows view 203 % 4 = 3, which is the copy of URL 1, and lights
						// dot 203 % 2 = 1.
						if (i % urls.length == j) {
							dots.get(j).setSelected(true);
						} else {
							dots.get(j).setSelected(false);
						}
					}
				}

				@Override
				public void onPageScrollStateChanged(int state) {
					// Dragging cancels the pending advance and going idle restarts it, so
					// auto-advance resumes four seconds after the user lets go.
					switch (state) {
						case ViewPager.SCROLL_STATE_IDLE:
							startAutoScroll();
							break;
						case ViewPager.SCROLL_STATE_DRAGGING:
							stopAutoScroll();
							break;
						case ViewPager.SCROLL_STATE_SETTLING:
							break;
						default:
							break;
					}
				}
			});

			startAutoScroll();
		} else {
			picLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Posts message 1000 after 4000 ms. It is a no-op for a single picture. handleMessage clears
	 * any pending 1000 before it re-posts, so repeated starts collapse into one timer.
	 */
	public void startAutoScroll() {
		if (!loopEnabled) return;
		sendDelayedMessage(1000, 4 * 1000);
	}

	public void stopAutoScroll() {
		// Message 1001 makes handleMessage drop any pending 1000.
		sendHandlerMessage(1001);
	}

	/**
	 * Moves the pager one page forward and wraps to page 0 at the last virtual page. With 300
	 * pages, the wrap comes after 299 advances, about 20 minutes at four seconds each.
	 */
	public void advancePicture() {
		if (!loopEnabled) return;
		if (picPager == null || picPager.getAdapter() == null || picPager.getAdapter().getCount() <= 0
				|| dots == null || dots.size() <= 0) return;
		if (picPager.getCurrentItem() == picPager.getAdapter().getCount() - 1) {
			picPager.setCurrentItem(0);
		} else {
			picPager.setCurrentItem(picPager.getCurrentItem() + 1);
		}
	}

	@Override
	public void onRefresh() {
		// Clearing shareUrl makes the next share by a logged-in user fetch it again.
		shareUrl = "";
		loadStage(activityId, stage);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Auto-scroll also starts from setupPictures after each load; this call resumes it after
		// the screen returns.
		startAutoScroll();
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopAutoScroll();
	}

	@Override
	protected void handleMessage(Message msg) {
		// Message 1000 advances one picture and re-posts itself, forming a four-second loop. The
		// loop ends when message 1001 removes the pending 1000, or when advancePicture and
		// startAutoScroll return early because loopEnabled is false.
		if (msg.what == 1000) {
			removeHandlerMessages(1000);
			advancePicture();
			sendDelayedMessage(1000, 4 * 1000);
		} else if (msg.what == 1001) {
			removeHandlerMessages(1000);
		}
	}

	@Override
	protected String getPageName() {
		return "ActivityDetailActivity";
	}

	@Override
	public void onClick(View v) {
		// A null or empty user id from SignedUrlBuilder counts as logged out here and in the share
		// branch.
		if (v.getId() == R.id.rl_top_left_icon) {
			finish();
		} else if (v.getId() == R.id.rl_top_right_icon) {
			if (SignedUrlBuilder.getUserId() == null || SignedUrlBuilder.getUserId().equals("")) {
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				startActivity(new Intent(this, MyActivityRecordsActivity.class));
			}
		} else if (v.getId() == R.id.rl_more) {
			Intent intent = new Intent(ActivityDetailActivity.this, ActivityRecordsActivity.class);
			// Both the records screen and the result screen receive the id of the stage now shown,
			// not the latest stage.
			intent.putExtra("stageId", currentStage.getId());
			startActivity(intent);
		} else if (v.getId() == R.id.ll_activity_introduce) {
			Intent intent = new Intent(ActivityDetailActivity.this, DetailWebViewActivity.class);
			intent.putExtra("openurl", SignedUrlBuilder.getGoodsDetail(this, activityId));
			intent.putExtra("title", getString(R.string.boss_title_detail_of_activity));
			startActivity(intent);
		} else if (v.getId() == R.id.rl_last_winner) {
			// Steps back one stage. The last-winner row is only visible on the current stage above
			// stage 1, so the result is the previous stage.
			stage -= 1;
			loadStage(activityId, stage);
		} else if (v.getId() == R.id.btn_action_buy) {
			// Passes the item id and 1 as addToCart's two arguments.
			buyNow(detail.getId(), 1);
		} else if (v.getId() == R.id.btn_view_result) {
			Intent intent = new Intent(ActivityDetailActivity.this, ActivityResultActivity.class);
			intent.putExtra("stageId", currentStage.getId());
			startActivity(intent);
		} else if (v.getId() == R.id.btn_check_latest) {
			loadLatest(activityId);
		} else if (v.getId() == R.id.rl_share) {
			// Logged-out users share the fallback URL at once. Logged-in users fetch shareUrl once
			// and reuse it until onRefresh clears it.
			if (SignedUrlBuilder.getUserId() == null || SignedUrlBuilder.getUserId().equals("")) {
				openShareDialog();
			} else {
				if (shareUrl == null || shareUrl.equals("")) {
					fetchShareUrlThenShare();
				} else {
					openShareDialog();
				}
			}
		}
	}

	/* Volley */

	public void loadStage(final int id, final int stage) {
		// The callback stores all data fields but leaves the stage field alone, so callers set
		// stage before calling. Missing detail, null or empty stages, an API failure or a network
		// error each show a toast and close the screen.
		showLoading();
		BossApi.getInstance().loadActivityDetail(this, id, stage, new BillCallback() {
					@Override
					public void onBillLoaded(final ItemInfo detail, final ArrayList<ActivityRecord2> stages, final ArrayList<ActivityRecord> records, final ActivityRecord2 nextStage, final ActivityRecord2 currentStage, final ActivityRecord2 lastWinner, final String imageUrl) {
						hideLoading(0);
						if (detail == null || stages == null || stages.size() <= 0) {
							ToastUtils.showResId(R.string.toast_loading_failed);
							finish();
							return;
						}
						ActivityDetailActivity.this.detail = detail;
						ActivityDetailActivity.this.stages = stages;
						ActivityDetailActivity.this.records = records;
						ActivityDetailActivity.this.nextStage = nextStage;
						ActivityDetailActivity.this.currentStage = currentStage;
						ActivityDetailActivity.this.lastWinner = lastWinner;
						refreshUI();
					}

					@Override
					public void onFailure(final String msg) {
						hideLoading(0);
						ToastUtils.showText(msg);
						finish();
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						hideLoading(0);
						// Shows the text after the first colon of the error message. With no
						// colon, indexOf gives -1, the start becomes 0, and the whole message is
						// shown.
						ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
						finish();
					}
				});
	}

	public void loadLatest(final int id) {
		// Same flow as loadStage, but requests stage -1 and afterwards sets stage from the result.
		showLoading();
		BossApi.getInstance().loadActivityDetail(this, id, -1, new BillCallback() {
					@Override
					public void onBillLoaded(final ItemInfo detail, final ArrayList<ActivityRecord2> stages, final ArrayList<ActivityRecord> records, final ActivityRecord2 nextStage, final ActivityRecord2 currentStage, final ActivityRecord2 lastWinner, final String imageUrl) {
						hideLoading(0);
						if (detail == null || stages == null || stages.size() <= 0) {
							ToastUtils.showResId(R.string.toast_loading_failed);
							finish();
							return;
						}
						ActivityDetailActivity.this.detail = detail;
						ActivityDetailActivity.this.stages = stages;
						ActivityDetailActivity.this.records = records;
						ActivityDetailActivity.this.nextStage = nextStage;
						ActivityDetailActivity.this.currentStage = currentStage;
						ActivityDetailActivity.this.lastWinner = lastWinner;
						// -1 asks for the latest stage. stage is then set to detail.getNum() so
						// refreshUI shows the current-stage layout.
						ActivityDetailActivity.this.stage = ActivityDetailActivity.this.detail.getNum();
						refreshUI();
					}

					@Override
					public void onFailure(final String msg) {
						hideLoading(0);
						ToastUtils.showText(msg);
						finish();
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						hideLoading(0);
						ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
						finish();
					}
				});
	}

	public void buyNow(int type, int era) {
		// Adds to the cart and opens CartListActivity on success. A failure only shows a toast
		// and, unlike the loads, keeps this screen open. Network errors go to the base class's
		// defaultErrorListener.
		showLoading();
		BossApi.getInstance().addToCart(this, type, era, new VehicleCallback() {

					@Override
					public void onSuccess(final String msg) {
						hideLoading(0);
						Intent intent = new Intent(ActivityDetailActivity.this,
								CartListActivity.class);
						startActivity(intent);
					}

					@Override
					public void onFailure(final String msg) {
						hideLoading(0);
						ToastUtils.showText(msg);
					}
				}, defaultErrorListener());
	}

	/*  Share  */
	private void initShare() {
		// Runs once from onCreate. It registers the Sina and Tencent Weibo single sign-on handlers
		// on the shared config, then the QQ, QZone and WeChat platforms.
		shareService.getConfig().setDefaultShareLocation(false);
		// sina
		shareService.getConfig().setSsoHandler(new SinaSsoHandler());
		shareService.getConfig().setSinaCallbackUrl("http://sns.whalecloud.com/sina2/callback");
		// tencent
		shareService.getConfig().setSsoHandler(new TencentWBSsoHandler());
		// qq
		addQQPlatforms();
		// wechat
		addWeixinPlatforms();
	}

	/**
	 * Registers two WeChat handlers with the same credentials. The second is switched to the
	 * circle target, so WEIXIN and WEIXIN_CIRCLE can both appear in the dialog.
	 */
	private void addWeixinPlatforms() {
		String appId = "YOUR_WEIXIN_APP_ID";
		String appSecret = "YOUR_WEIXIN_APP_SECRET";
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(ActivityDetailActivity.this, appId, appSecret);
		wxHandler.addToSocialSDK();
		// 添加微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(ActivityDetailActivity.this, appId, appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}

	/**
	 * QQ and QZone use the same app id and key, each registered through its own handler.
	 */
	private void addQQPlatforms() {
		String appid = "YOUR_QQ_APP_ID";
		String appkey = "YOUR_QQ_APP_KEY";
		// 参数1为当前Activity， 参数2为开发者在QQ互联申请的APP ID，参数3为开发者在QQ互联申请的APP kEY.
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(ActivityDetailActivity.this, appid, appkey);
		qqSsoHandler.addToSocialSDK();
		// 添加QZone平台
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this, appid, appkey);
		qZoneSsoHandler.addToSocialSDK();
	}

	/**
	 * Share content is rebuilt on every open so it uses the current shareUrl. The custom SMS and
	 * copy-link entries are added before the dialog opens.
	 */
	public void openShareDialog() {
		setShareContent();
		shareService.getConfig().closeToast();
		shareService.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT);
		addSmsPlatform();
		addCopyLinkPlatform();

		shareService.openShare(this, new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {

			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
				// WeChat results end without a toast. For the other platforms, code 200 is
				// reported as success, 40000 as cancelled, and anything else as a failure that
				// shows the code.
				if (platform.getReqCode() == SHARE_MEDIA.WEIXIN.getReqCode()) return;
				if (stCode == 200) {
					ToastUtils.showResId(R.string.toast_share_success);
				} else if (stCode == 40000) {
					ToastUtils.showText(getString(R.string.toast_share_canceled));
				} else {
					ToastUtils.showText(getString(R.string.toast_share_failed) + " : error code : " + stCode);
				}
			}
		});
	}

	/**
	 * The SMS entry opens the system composer with the title, the link and the app tag, separated
	 * by two spaces. The link falls back to the activity detail URL when shareUrl is empty.
	 */
	public void addSmsPlatform() {
		CustomPlatform smsPlatform = new CustomPlatform("SHARE_MSG", getString(R.string.boss_invite_share_msg), R.drawable.boss_icon_share_msg);
		smsPlatform.mGrayIcon = R.drawable.boss_icon_share_msg;
		smsPlatform.mClickListener = new SocializeListeners.OnSnsPlatformClickListener() {
			@Override
			public void onClick(Context context, SocializeEntity socializeEntity, SocializeListeners.SnsPostListener snsPostListener) {
				String title = getString(R.string.boss_invite_reg_share_title);
				String targetUrl = shareUrl;
				if(shareUrl == null || shareUrl.equals("")) {
					targetUrl = ApiConfig.activityDetailUrl + activityId;
				}
				Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
				smsIntent.putExtra("sms_body", title + "  " + targetUrl + "  " + getString(R.string.boss_from_app));
				startActivity(smsIntent);
			}
		};
		shareService.getConfig().addCustomPlatform(smsPlatform);
	}

	/**
	 * Copies the same link the other entries share. Before Honeycomb the older android.text
	 * ClipboardManager is used. Any exception becomes an error toast instead of ending the screen.
	 */
	public void addCopyLinkPlatform() {
		CustomPlatform smsPlatform = new CustomPlatform("SHARE_LINK", getString(R.string.boss_copy_link), R.drawable.boss_icon_share_link);
		smsPlatform.mGrayIcon = R.drawable.boss_icon_share_link;
		smsPlatform.mClickListener = new SocializeListeners.OnSnsPlatformClickListener() {
			@Override
			public void onClick(Context context, SocializeEntity socializeEntity, SocializeListeners.SnsPostListener snsPostListener) {
				try {
					String targetUrl = shareUrl;
					if (shareUrl == null || shareUrl.equals("")) {
						targetUrl = ApiConfig.activityDetailUrl + activityId;
					}
					if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB){
						ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
						clipboard.setText(targetUrl);
					}else{
						android.content.ClipboardManager clipboard = (android.content.ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
						clipboard.setText(targetUrl);
					}
					ToastUtils.showResId(R.string.toast_copy_complete);
				} catch (Exception e) {
					ToastUtils.showResId(R.string.toast_copy_error);
				}
			}
		};
		shareService.getConfig().addCustomPlatform(smsPlatform);
	}

	/**
	 * Builds one content object per platform, all with the same title, image and target URL. With
	 * activityId 42 and no shareUrl, the target is ApiConfig.activityDetailUrl followed by "42".
	 * The Sina and Tencent Weibo texts also embed the title and URL in the body.
	 */
	private void setShareContent() {
		String shareTitle = getString(R.string.boss_invite_reg_share_title);
		String shareContent = getString(R.string.boss_invite_reg_share_content);
		String targetUrl = shareUrl;
		if(shareUrl == null || shareUrl.equals("")) {
			targetUrl = ApiConfig.activityDetailUrl + activityId;
		}
		UMImage image = new UMImage(ActivityDetailActivity.this, ApiConfig.shareImagePngUrl);
		image.setTargetUrl(targetUrl);

		shareService.setShareContent(shareContent);
		if (image != null) {
			shareService.setShareImage(image);
		}

		SinaShareContent sinaShareContent = new SinaShareContent();
		sinaShareContent.setTitle(shareTitle);
		sinaShareContent.setShareContent(shareTitle + "  " + shareContent + "  " + targetUrl);
		sinaShareContent.setShareImage(image);
		sinaShareContent.setTargetUrl(targetUrl);
		shareService.setShareMedia(sinaShareContent);

		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setTitle(shareTitle);
		weixinContent.setShareContent(shareContent);
		weixinContent.setShareMedia(image);
		weixinContent.setTargetUrl(targetUrl);
		shareService.setShareMedia(weixinContent);

		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setTitle(shareTitle);
		circleMedia.setShareContent(shareContent);
		circleMedia.setShareMedia(image);
		circleMedia.setTargetUrl(targetUrl);
		shareService.setShareMedia(circleMedia);

		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setTitle(shareTitle);
		qzone.setShareContent(shareContent);
		qzone.setShareMedia(image);
		qzone.setTargetUrl(targetUrl);
		shareService.setShareMedia(qzone);

		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setTitle(shareTitle);
		qqShareContent.setShareContent(shareContent);
		qqShareContent.setShareMedia(image);
		qqShareContent.setTargetUrl(targetUrl);
		shareService.setShareMedia(qqShareContent);

		TencentWbShareContent tencentMedia = new TencentWbShareContent();
		tencentMedia.setTitle(shareTitle);
		tencentMedia.setShareContent(shareTitle + "  " + shareContent + "  " + targetUrl);
		tencentMedia.setTargetUrl(targetUrl);
		tencentMedia.setShareMedia(image);
		shareService.setShareMedia(tencentMedia);
	}

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMSsoHandler ssoHandler = SocializeConfig.getSocializeConfig().getSsoHandler(requestCode) ;
		if(ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 清除接口
		shareService.getConfig().cleanListeners();
	}

	/**
	 * Used only for logged-in users. The returned shareUrl is stored before the dialog opens, so
	 * later shares reuse it. An empty result leaves the fallback link in use and triggers a new
	 * fetch next time. Any failure shows a toast and closes the screen.
	 */
	public void fetchShareUrlThenShare() {
		showLoading();
		BossApi2.getInstance().getInviteInfo(this, new ColorCallback() {
					@Override
					public void onColorsLoaded(final ArrayList<GoldTransfer> items, int currentPage, int maxPage, int totalItem, String shareUrl, final String msg) {
						hideLoading(0);
						ActivityDetailActivity.this.shareUrl = shareUrl;
						openShareDialog();
					}

					@Override
					public void onFailure(final String msg) {
						hideLoading(0);
						ToastUtils.showText(msg);
						finish();
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideLoading(0);
				ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
				finish();
			}
		});
	}

}
