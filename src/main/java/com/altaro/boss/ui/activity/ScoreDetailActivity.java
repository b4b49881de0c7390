/*
 * Shows one score fetched by id. loadDetail requests it from BossApi and, on success, stores it in
 * scoreInfo and calls showDetail. showDetail fills the text and the picture carousel, and for
 * received scores that have an appeal it starts loadAppeal to fill the appeal box. Which action
 * row appears depends on the intent's cancontrol flag, the type (1 received, 2 sent) and the
 * loaded score's status. The carousel's adapter, page listener and message-driven auto-scroll
 * share pageViews, dotViews and looping: message 1000 advances one page and reschedules itself,
 * and 1001 cancels it. Appeal and edit ask the server before opening their screen, and delete asks
 * for confirmation first.
 */
package com.altaro.boss.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.altaro.boss.App;
import com.altaro.boss.R;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.api.BossApi;
import com.altaro.boss.api.callback.AppealDetailCallback;
import com.altaro.boss.api.callback.ComplaintCallback;
import com.altaro.boss.api.callback.DeleteScoreCallback;
import com.altaro.boss.api.callback.DetailCallback;
import com.altaro.boss.api.callback.EditScoreCallback;
import com.altaro.boss.image.ImageLoaderHelper;
import com.altaro.boss.model.AppealInfo;
import com.altaro.boss.model.DisplaySettings;
import com.altaro.boss.model.PicItem;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.EmojiMTextView;
import com.altaro.boss.views.MyRatingBar;
import com.altaro.boss.views.MyViewPager;

import java.util.ArrayList;

/**
 * 综合评分详情
 */
public class ScoreDetailActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * -1 means no id was passed, which makes readIntentExtras toast and close the screen.
	 */
	private int scoreId = -1;
	DisplaySettings scoreInfo;
	/**
	 * From the "cancontrol" extra; when false, showDetail hides both action rows whatever the type
	 * is.
	 */
	boolean canControl = false;
	/**
	 * 我收到得评价--1; 我发出得评价--2
	 */
	int scoreType = -1;
	MyViewPager picPager;
	LinearLayout dotLayout;
	/**
	 * Views the adapter cycles through; with exactly two pictures it holds four views, so it can
	 * be longer than dotViews, which has one dot per picture.
	 */
	ArrayList<View> pageViews = new ArrayList<View>();
	ArrayList<View> dotViews = new ArrayList<View>();
	/**
	 * When true the adapter reports 100 times as many pages and auto-scroll runs; showPictures
	 * clears it for a single picture.
	 */
	boolean looping = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_score_detail);
		AppUtils.initWindowStyle(this);
		readIntentExtras();
	}

	private void readIntentExtras() {
		final Bundle bundle = getIntent().getExtras();
		// With no extras bundle all three values fall back to -1 or false, which leads to the
		// toast-and-finish branch.
		scoreId = bundle != null ? bundle.getInt("id", -1) : -1;
		canControl = bundle != null && bundle.getBoolean("cancontrol", false);
		scoreType = bundle != null ? bundle.getInt("type", -1) : -1;
		if (scoreId != -1) {
			initListeners();
		} else {
			ToastUtils.showResId(R.string.toast_loading_failed);
			finish();
		}
	}

	/**
	 * Click listeners are wired only after the id is known to be valid, and the network load
	 * starts last.
	 */
	private void initListeners() {
		findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
		findViewById(R.id.tv_tab_appeal).setOnClickListener(this);
		findViewById(R.id.tv_tab_edit).setOnClickListener(this);
		findViewById(R.id.tv_tab_delete).setOnClickListener(this);
		loadDetail();
	}

	/**
	 * Runs from loadDetail's success callback, so scoreInfo holds the freshly loaded score; each
	 * call rebuilds the carousel through showPictures.
	 */
	public void showDetail() {
		TextView shopName = (TextView) findViewById(R.id.tv_shop_name);
		TextView customerName = (TextView) findViewById(R.id.tv_name);
		EmojiMTextView content = (EmojiMTextView) findViewById(R.id.tv_content);
		TextView creatTime = (TextView) findViewById(R.id.tv_time);
		MyRatingBar score = (MyRatingBar) findViewById(R.id.rb_score);
		TextView scoreText = (TextView) findViewById(R.id.tv_score);
		shopName.setText(scoreInfo.getShopName());
		customerName.setText(scoreInfo.getScorerStr());
		content.setEmojiText(scoreInfo.getContent());
		creatTime.setText(AppUtils.formatTime(scoreInfo.getScoreTime()));
		score.setRating((float) scoreInfo.getScore());
		// Concatenating a float always shows a decimal part, e.g. a score of 4 is shown as "4.0".
		scoreText.setText((float) scoreInfo.getScore() + "");

		// 图片
		RelativeLayout rl_pic = (RelativeLayout) findViewById(R.id.rl_pic);
		picPager = (MyViewPager) findViewById(R.id.pager_pic);
		int displayWidth = AppUtils.getScreenWidth(this) - AppUtils.dpToPx(this, 20);
		// The cast needs rl_pic's parent to be a LinearLayout; e.g. a 1080 px screen at density 3
		// gives 1080 - 60 = 1020 px wide and 1020 * 200 / 360 = 566 px high after integer
		// division.
		LayoutParams layoutparams = (LayoutParams) rl_pic.getLayoutParams();
		layoutparams.width = displayWidth;
		layoutparams.height = layoutparams.width * 200 / 360;
		rl_pic.setLayoutParams(layoutparams);
		if (scoreInfo.getImageList() != null && scoreInfo.getImageList().length > 0) {
			rl_pic.setVisibility(View.VISIBLE);
			showPictures(scoreInfo.getImageList());
		} else {
			rl_pic.setVisibility(View.GONE);
		}

		// 申诉
		RelativeLayout rl_appeal = (RelativeLayout) findViewById(R.id.rl_appeal);
		TextView tv_appeal_status = (TextView) findViewById(R.id.tv_appeal_status);
		TextView tv_appeal_time = (TextView) findViewById(R.id.tv_appeal_time);
		TextView tv_appeal_reason = (TextView) findViewById(R.id.tv_appeal_reason);
		LinearLayout ll_refer = (LinearLayout) findViewById(R.id.ll_refer);
		TextView tv_refer_reason = (TextView) findViewById(R.id.tv_refer_reason);

		// 申诉情况
		if (scoreInfo.getAppealId() != -1 && scoreType == 1) {
			loadAppeal(scoreInfo.getAppealId());
		}

		// 处理按钮显示情况
		if (canControl) {
			if (scoreType == 1) {
				findViewById(R.id.ll_action_for_recieve_score).setVisibility(
						View.VISIBLE);
				findViewById(R.id.ll_action_for_send_score).setVisibility(
						View.GONE);
			} else if (scoreType == 2) {
				findViewById(R.id.ll_action_for_recieve_score).setVisibility(
						View.GONE);
				findViewById(R.id.ll_action_for_send_score).setVisibility(
						View.VISIBLE);
				if (scoreInfo.getStatus() == 0) {
					// 申诉成功，一定可以删除
					findViewById(R.id.tv_tab_edit).setVisibility(View.GONE);
					findViewById(R.id.tv_tab_delete).setVisibility(
							View.VISIBLE);
					// For this sent-score case the appeal box is filled straight from scoreInfo,
					// using getFailReason, without calling loadAppeal.
					rl_appeal.setVisibility(View.VISIBLE);
					tv_appeal_status.setText(R.string.tips_appeal_success);
					tv_appeal_reason.setText(getString(R.string.boss_score_appeal_reason_tips)
							+ scoreInfo.getFailReason());
				} else {
					// When getAppealStatus() is "1", editing is hidden and only delete stays available.
					if ("1".equals(scoreInfo.getAppealStatus())) {
						findViewById(R.id.tv_tab_edit).setVisibility(View.GONE);
						findViewById(R.id.tv_tab_delete).setVisibility(
								View.VISIBLE);
					} else {
						findViewById(R.id.tv_tab_edit).setVisibility(
								View.VISIBLE);
						findViewById(R.id.tv_tab_delete).setVisibility(
								View.VISIBLE);
					}
				}
			} else {
				// A controllable score whose type is neither 1 nor 2 gets no action row.
				findViewById(R.id.ll_action_for_recieve_score).setVisibility(
						View.GONE);
				findViewById(R.id.ll_action_for_send_score).setVisibility(
						View.GONE);
			}
		} else {
			findViewById(R.id.ll_action_for_recieve_score).setVisibility(
					View.GONE);
			findViewById(R.id.ll_action_for_send_score).setVisibility(
					View.GONE);
		}
	}

	private void showPictures(String[] pictures) {
		final RelativeLayout rl_pic = (RelativeLayout) findViewById(R.id.rl_pic);
		picPager = (MyViewPager) findViewById(R.id.pager_pic);
		dotLayout = (LinearLayout) findViewById(R.id.ll_dot);
		if (pictures.length > 0) {
			looping = true;
			rl_pic.setVisibility(View.VISIBLE);
			// Cleared first so repeated calls, e.g. after onRefresh, do not pile up old pages.
			pageViews.clear();
			// Every page's click passes the whole list plus its own index, so the preview opens at
			// the tapped picture.
			final ArrayList<PicItem> mPicItems = new ArrayList<PicItem>();
			for (int i = 0; i < pictures.length; i++) {
				PicItem item = new PicItem();
				item.setPath(pictures[i]);
				mPicItems.add(item);
			}

			for (int i = 0; i < pictures.length; i++) {
				final int position = i;
				ImageView view = new ImageView(App.getContext());
				LayoutParams mParams = new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				view.setLayoutParams(mParams);
				ImageLoaderHelper
						.displayImage(
								view,
								ApiConfig.getToken()
										+ mPicItems.get(position).getPath());
				view.setScaleType(ScaleType.CENTER_CROP);
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ScoreDetailActivity.this,
								ImagePreviewActivity.class);
						intent.putExtra("pic", mPicItems);
						intent.putExtra("position", position);
						startActivity(intent);
					}
				});
				pageViews.add(view);
			}

			// One picture turns looping off; two pictures get a second copy of each page in the
			// same order, so pageViews becomes [p0, p1, p0, p1] while dots stay at two.
			if (mPicItems.size() == 1) {
				looping = false;
			} else if (mPicItems.size() == 2) {
				for (int i = 0; i < pictures.length; i++) {
					final int position = i;
					ImageView view = new ImageView(App.getContext());
					LayoutParams mParams = new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);
					view.setLayoutParams(mParams);
					ImageLoaderHelper.displayImage(view, ApiConfig.getToken()
							+ mPicItems.get(position).getPath());
					view.setScaleType(ScaleType.CENTER_CROP);
					view.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									ScoreDetailActivity.this,
									ImagePreviewActivity.class);
							intent.putExtra("pic", mPicItems);
							intent.putExtra("position", position);
							startActivity(intent);
						}
					});
					pageViews.add(view);
				}
			}

			// Pages are served from the prebuilt pageViews; no view is created here.
			PagerAdapter pagerAdapter = new PagerAdapter() {
				@Override
				public boolean isViewFromObject(View view, Object object) {
					return view == object;
				}

				@Override
				public int getCount() {
					// E.g. three pictures with looping give 300 pages, while one picture gives
					// exactly 1.
					return looping ? pageViews.size() * 100 : pageViews.size();
				}

				// Pages are never removed here; instantiateItem instead detaches a reused view
				// from its old parent before adding it again.
				@Override
				public void destroyItem(ViewGroup container, int position,
						Object object) {
				}

				@Override
				public Object instantiateItem(ViewGroup container, int position) {
					// Maps a virtual page to a real view, e.g. page 152 with three views gives 152
					// % 3 = 2; the next line folds a negative remainder back into range.
					int pos = position % pageViews.size();
					pos = pos < 0 ? pos + pageViews.size() : pos;
					View view = pageViews.get(pos);
					// 如果View已经在之前添加到了一个父组件，则必须先remove，否则会抛出IllegalStateException。
					ViewParent vp = view.getParent();
					if (vp != null) {
						ViewGroup parent = (ViewGroup) vp;
						parent.removeView(view);
					}
					container.addView(view);
					return view;
				}
			};
			picPager.setAdapter(pagerAdapter);
			if (looping) {
				// Starting mid-range lets the user swipe both ways, e.g. three pictures start at
				// page 150, and 150 % 3 = 0 shows the first picture.
				picPager.setCurrentItem(pageViews.size() * 50);
			}
			// 添加小圆点
			dotLayout.removeAllViews();
			dotViews.clear();
			for (int i = 0; i < pictures.length; i++) {
				ImageView mImageView = new ImageView(App.getContext());
				if (i == 0) {
					mImageView.setImageResource(R.drawable.boss_pager_dot);
					LayoutParams mParams = new LayoutParams(
							AppUtils.dpToPx(App.getContext(), 5),
							AppUtils.dpToPx(App.getContext(), 5));
					mImageView.setLayoutParams(mParams);
					mImageView.setSelected(true);
				} else {
					mImageView.setImageResource(R.drawable.boss_pager_dot);
					LayoutParams mParams = new LayoutParams(
							AppUtils.dpToPx(App.getContext(), 5),
							AppUtils.dpToPx(App.getContext(), 5));
					mParams.setMargins(AppUtils.dpToPx(App.getContext(), 5), 0, 0, 0);
					mImageView.setLayoutParams(mParams);
				}
				dotViews.add(mImageView);
				dotLayout.addView(mImageView);
			}
			// Only turned visible for more than one picture; with one, the dot row keeps whatever
			// visibility the layout gives it.
			if (pictures.length > 1) {
				dotLayout.setVisibility(View.VISIBLE);
			}
			picPager.setOnPageChangeListener(new OnPageChangeListener() {
				@Override
				public void onPageSelected(int curPosition) {
					for (int i = 0; i < dotViews.size(); i++) {
						// Modulo by the picture count, not the page count, matches the duplicated
						// pages, e.g. with two pictures page 203 gives 203 % 2 = 1, the second
						// dot.
						if (curPosition % mPicItems.size() == i) {
							dotViews.get(i).setSelected(true);
						} else {
							dotViews.get(i).setSelected(false);
						}
					}
				}

				@Override
				public void onPageScrolled(int positionOffset,
						float positionOffsetPixels, int positionOffsetPixels2) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
					// 0, 1 and 2 are ViewPager's idle, dragging and settling states: the timer
					// stops while the user drags and restarts once paging is idle.
					switch (state) {
					case 0:
						startAutoScroll();
						break;// 空闲状态
					case 1:
						stopAutoScroll();
						break;// 滑动状态
					case 2:
						break;// 沉降状态
					}

				}
			});
			// Starts the first four-second tick once the adapter and dots exist.
			startAutoScroll();
		} else {
			rl_pic.setVisibility(View.GONE);
		}
	}

	public void startAutoScroll() {
		if (looping) {
			// Does nothing without looping, so a single picture never auto-scrolls.
			sendDelayedMessage(1000, 4000);
		}
	}

	public void stopAutoScroll() {
		// handleMessage answers 1001 by dropping any pending tick.
		sendEmptyMessage(1001);
	}

	public void scrollToNext() {
		if (looping && picPager != null && picPager.getAdapter() != null
				&& picPager.getAdapter().getCount() > 0 && dotViews != null
				&& dotViews.size() > 0) {
			// Wraps from the last virtual page back to 0; the guards make a call before any
			// pictures are shown do nothing.
			if (picPager.getCurrentItem() == picPager.getAdapter().getCount() - 1) {
				picPager.setCurrentItem(0);
			} else {
				picPager.setCurrentItem(picPager.getCurrentItem() + 1);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts ticking after the screen returns, and onStop cancels it, so the pager does not
		// advance while hidden.
		startAutoScroll();
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopAutoScroll();
	}

	/**
	 * 加载得到评分详情
	 */
	public void loadDetail() {
		// Every callback below clears the loading state with setLoadStatus(0) before acting.
		showLoading();
		BossApi.getInstance().getReviewDetail(ScoreDetailActivity.this,
				scoreId, new DetailCallback() {

					@Override
					public void onSuccess(DisplaySettings result,
							String showMessage) {
						setLoadStatus(0);
						scoreInfo = result;
						showDetail();
					}

					@Override
					public void onFailure(String showMessage) {
						// A server-reported failure closes the screen, since there is nothing to
						// show.
						setLoadStatus(0);
						ToastUtils.showText(showMessage);
						finish();
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						setLoadStatus(0);
						// Keeps only the text after the first colon, e.g. "Foo: bar" becomes "
						// bar"; with no colon indexOf gives -1, so the whole message is kept.
						String message = error.getMessage();
						ToastUtils
								.showText(message == null ? "" : message
										.substring(
												message.indexOf(":") + 1));
						finish();
					}
				});
	}

	@Override
	public void onRefresh() {
		// A refresh repeats the full load, which re-runs showDetail and rebuilds the carousel.
		loadDetail();
	}

	@Override
	protected void handleMessage(Message msg) {
		if (msg.what == 1000) {
			// Pending ticks are removed before rescheduling, so extra startAutoScroll calls from
			// onResume, idle events and showPictures collapse into a single chain.
			removeMessages(1000);
			scrollToNext();
			sendDelayedMessage(1000, 4000);
		} else if (msg.what == 1001) {
			removeMessages(1000);
		}
	}

	@Override
	protected String getPageName() {
		return "ScoreDetailActivity";
	}

	@Override
	public void onClick(View v) {
		// The appeal, edit and delete branches read scoreInfo, which loadDetail sets.
		if (v.getId() == R.id.rl_top_left_icon) {// 返回
			finish();
		} else if (v.getId() == R.id.tv_tab_appeal) {// 申诉
			appeal(scoreInfo);
		} else if (v.getId() == R.id.tv_tab_edit) {// 编辑
			openEdit(scoreInfo);
		} else if (v.getId() == R.id.tv_tab_delete) {// 删除
			// Delete, appeal and edit all send scoreInfo.getId() to the server, not the scoreId
			// from the intent.
			showDeleteDialog(scoreInfo.getId());
		}
	}

	/**
	 * 申诉
	 */
	public void appeal(final DisplaySettings info) {
		// The server must first confirm an appeal is allowed; only then does the complaint screen
		// open with the whole score; a refusal just shows its message.
		showLoading();
		BossApi.getInstance().checkCanComplain(this, info.getId(),
				new ComplaintCallback() {

					@Override
					public void onSuccess(String showMessage) {
						setLoadStatus(0);
						Intent intent = new Intent(ScoreDetailActivity.this,
								NewComplainActivity.class);
						intent.putExtra("info", info);
						startActivity(intent);
					}

					@Override
					public void onFailure(String showMessage) {
						setLoadStatus(0);
						ToastUtils.showText(showMessage);
					}
				}, getDefaultErrorListener());
	}

	/**
	 * 展示删除评分对话框
	 */
	public void showDeleteDialog(final int id) {

		final Dialog dialog = new Dialog(this, R.style.MainDialog);
		final View view = getLayoutInflater().inflate(
				R.layout.dialog_confirm_delete_score, null);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.dialogAnim);
		Display d = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = window.getAttributes();
		// The dialog takes 80% of the display width, e.g. 1080 px gives 864 px.
		p.width = (int) (d.getWidth() * 0.8);
		dialog.getWindow().setAttributes(p);
		dialog.setCanceledOnTouchOutside(true);

		Button confirm = (Button) view.findViewById(R.id.btn_confirm);
		Button cancel = (Button) view.findViewById(R.id.btn_cancel);

		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The delete request starts before the dialog closes; cancel and touching outside
				// just dismiss it.
				deleteScore(id);
				dialog.dismiss();
			}
		});

		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	/**
	 * 删除评分
	 */
	public void deleteScore(int scoreID) {
		showLoading();
		BossApi.getInstance().deleteReview(this, scoreID,
				new DeleteScoreCallback() {

					@Override
					public void onSuccess(String showMessage) {
						setLoadStatus(0);
						// On success other screens are notified and this one closes; on failure
						// the message is shown and the screen stays.
						AppUtils.notifyScoreDeleted(ScoreDetailActivity.this);
						finish();
					}

					@Override
					public void onFailure(String showMessage) {
						setLoadStatus(0);
						ToastUtils.showText(showMessage);
					}
				}, getDefaultErrorListener());
	}

	/**
	 * 编辑评分
	 */
	public void openEdit(final DisplaySettings info) {
		showLoading();
		// Same pattern as appeal: opening the edit screen depends on the server allowing the edit.
		BossApi.getInstance().checkCanEditReview(this, info.getId(),
				new EditScoreCallback() {

					@Override
					public void onSuccess(String showMessage) {
						setLoadStatus(0);
						Intent intent = new Intent(ScoreDetailActivity.this,
								EditShopScoreActivity.class);
						intent.putExtra("info", info);
						startActivity(intent);
					}

					@Override
					public void onFailure(String showMessage) {
						setLoadStatus(0);
						ToastUtils.showText(showMessage);
					}
				}, getDefaultErrorListener());

	}

	/**
	 * 加载申诉详情
	 * 
	 * @param modeId
	 */
	public void loadAppeal(int modeId) {
		// No loading indicator is shown, and a failure is ignored, so the appeal box simply stays
		// as the layout left it.
		BossApi.getInstance().loadAppealDetail(this, modeId,
				new AppealDetailCallback() {

					@Override
					public void onSuccess(AppealInfo result, String showMessage) {

						// An id of -1 means there is no appeal record to display.
						if (result != null && result.getId() != -1) {
							RelativeLayout rl_appeal = (RelativeLayout) findViewById(R.id.rl_appeal);
							TextView tv_appeal_status = (TextView) findViewById(R.id.tv_appeal_status);
							TextView tv_appeal_time = (TextView) findViewById(R.id.tv_appeal_time);
							TextView tv_appeal_reason = (TextView) findViewById(R.id.tv_appeal_reason);
							LinearLayout ll_refer = (LinearLayout) findViewById(R.id.ll_refer);
							TextView tv_refer_reason = (TextView) findViewById(R.id.tv_refer_reason);
							// 申诉中
							if (result.getAppealState() == 1) {
								findViewById(R.id.ll_action_for_recieve_score)
										.setVisibility(View.GONE);
								rl_appeal.setVisibility(View.VISIBLE);
								tv_appeal_status
										.setText(R.string.tips_appeal_doing);
								tv_appeal_time.setText(AppUtils
										.formatDateTime(result.getAppealTime()));
								tv_appeal_reason.setText(result.getAppealReason());
								ll_refer.setVisibility(View.GONE);
							}
							// 申诉成功
							else if (result.getResult() == 10) {
								findViewById(R.id.ll_action_for_recieve_score)
										.setVisibility(View.GONE);
								rl_appeal.setVisibility(View.VISIBLE);
								tv_appeal_status
										.setText(R.string.tips_appeal_success);
								tv_appeal_time.setText(AppUtils
										.formatDateTime(result.getReplyTime()));
								tv_appeal_reason
										.setText(getString(R.string.boss_score_appeal_reason_tips)
												+ result.getReplyReason());
								ll_refer.setVisibility(View.GONE);
							}
							// 拒绝申诉
							else if (result.getResult() == 11) {
								findViewById(R.id.ll_action_for_recieve_score)
										.setVisibility(View.GONE);
								rl_appeal.setVisibility(View.VISIBLE);
								tv_appeal_status
										.setText(R.string.tips_appeal_failed);
								tv_appeal_time.setText(AppUtils
										.formatDateTime(result.getReplyTime()));
								tv_appeal_reason
										.setText(getString(R.string.boss_score_refer_reason_tips)
												+ result.getReplyReason());
								ll_refer.setVisibility(View.GONE);
							}
						}
					}

					@Override
					public void onFailure(String showMessage) {
					}
				}, getDefaultErrorListener());
	}
}
