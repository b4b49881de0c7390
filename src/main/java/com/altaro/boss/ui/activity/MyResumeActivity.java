/*
 * Shows the signed-in user's own resume list in a paged, pull-to-refresh ListView and lets the
 * user change each item's status, refresh it, edit it or delete it. onCreate loads the user, then
 * initView wires the views and adapter callbacks and requests page 1 with a page size of 10.
 * loadResumes, refreshResumes and loadMoreResumes all send the same request and share the
 * pageIndex field: the first two replace the adapter's items, the third appends, and a full page
 * advances pageIndex. Status actions and the delete dialog go through updateResumeStatus. A
 * refresh first checks the daily quota, then shows one of two dialogs before calling
 * refreshResume.
 */
package com.altaro.boss.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altaro.boss.R;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.api.BossApi;
import com.altaro.boss.api.callback.PackageCallback;
import com.altaro.boss.api.callback.QuotaCallback;
import com.altaro.boss.api.callback.RouteCallback;
import com.altaro.boss.api.callback.ScheduleCallback;
import com.altaro.boss.data.session.UserDao;
import com.altaro.boss.model.AdInfo;
import com.altaro.boss.model.ProductInfo;
import com.altaro.boss.model.UserInfo;
import com.altaro.boss.model.UserProfile;
import com.altaro.boss.ui.adapter.MineAdapter;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.EmojiMTextView;
import com.altaro.boss.views.PullToRefreshView;

import java.util.ArrayList;

public class MyResumeActivity extends BaseActivity implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	PullToRefreshView refreshView;
	private LinearLayout noInternetLayout, noContentLayout;
	private RelativeLayout noItemLayout;
	/**
	 * Next page number to request. It is reset to 1 before a full reload and incremented only when
	 * a response fills the whole page, so load-more asks for the page after the last full one.
	 */
	int pageIndex = 1;
	
	ListView listView;
	MineAdapter resumeAdapter;
	/**
	 * Its user id filters the list request in all three load methods.
	 */
	UserInfo userInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_my_resume);
		// Must run before initView, because initView ends with loadResumes, which reads
		// userInfo.getUserId().
		userInfo = UserDao.getInstance(this).loadUser();
		initView();
	}

	/** 初始化控件 */
	private void initView() {
		findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
		noItemLayout = (RelativeLayout) findViewById(R.id.rl_no_item);
		noContentLayout = (LinearLayout) findViewById(R.id.ll_no_content);
		noInternetLayout = (LinearLayout) findViewById(R.id.ll_no_internet);
		findViewById(R.id.btn_publish).setOnClickListener(this);
		
		refreshView = (PullToRefreshView) findViewById(R.id.ptrv_refresh);
		// Both gestures start disabled; the first load enables pull-down and, if a full
		// page came back, load-more.
		refreshView.setEnablePullTorefresh(false);
		refreshView.setEnablePullLoadMoreDataStatus(false);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		
		// One adapter backs the whole list: loads and refreshes replace its items, and load-more
		// appends to them.
		resumeAdapter = new MineAdapter(this);
		listView = (ListView) findViewById(R.id.list_my_resume);
		listView.setAdapter(resumeAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long itemId) {
				ProductInfo pi = resumeAdapter.getItems().get(position);
				Intent i = new Intent(MyResumeActivity.this, MasterDetailActivity.class);
				// The detail screen receives getId() under the key "personid".
				i.putExtra("personid", pi.getId());
				startActivity(i);
			}
		});
		// Each status action becomes an updateResumeStatus call with a fixed code: onRecruitFull
		// and onHide both send 9, onCommit sends 3, onAppear sends 2, and onUndo sends 1. Delete
		// goes through a confirmation dialog that sends -1.
		resumeAdapter.setListener(new MineAdapter.OnMineActionListener() {
			
			@Override
			public void onRecruitFull(ProductInfo item, int position) {
				updateResumeStatus(item.getId(), 9);
			}
			
			@Override
			public void onCommit(ProductInfo item, int position) {
				updateResumeStatus(item.getId(), 3);
			}
			
			@Override
			public void onAppear(ProductInfo item, int position) {
				updateResumeStatus(item.getId(), 2);
			}
			
			@Override
			public void onHide(ProductInfo item, int position) {
				updateResumeStatus(item.getId(), 9);
			}
			
			@Override
			public void onRefresh(ProductInfo item, int position) {
				tryRefreshResume(item);
			}
			
			@Override
			public void onEdit(ProductInfo item, int position) {
				Intent i = new Intent(MyResumeActivity.this, EditResumeActivity.class);
				i.putExtra("info", item);
				startActivity(i);
			}
			
			@Override
			public void onRecommend(ProductInfo item, int position) {
				Intent i = new Intent(MyResumeActivity.this, RecommendWorkActivity.class);
				i.putExtra("id", item.getId());
				startActivity(i);
			}
			
			@Override
			public void onDelete(ProductInfo item, int position) {
				showDeleteDialog(item);
			}

			@Override
			public void onUndo(ProductInfo item, int position) {
				updateResumeStatus(item.getId(), 1);
			}
		});
		// Initial load: page 1 with a page size of 10, the same size every later request uses.
		pageIndex = 1;
		loadResumes(pageIndex, 10);
	}

	@Override
	protected void handleMessage(Message msg) {
	}

	/**
	 * Full reload from page 1, with the progress indicator shown.
	 */
	@Override
	public void onRefresh() {
		pageIndex = 1;
		loadResumes(pageIndex, 10);
	}
	
	@Override
	protected String getPageName() {
		return "MyResumeActivity";
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.rl_top_left_icon) {
			finish();
		} else if (view.getId() == R.id.btn_publish) {
				startActivity(new Intent(this, PublishCardActivity.class));
		}
	}

	/**
	 * Full reload with a progress indicator. The parameter pageIndex shadows the field, so the
	 * callbacks use MyResumeActivity.this.pageIndex to read or advance the shared page counter.
	 */
	public void loadResumes(int pageIndex, int pageSize) {
		showProgress();
		refreshView.setEnablePullTorefresh(false);
		refreshView.setEnablePullLoadMoreDataStatus(false);
		// Both pull gestures stay disabled while this request runs. A failure turns pull-down back
		// on; only the success path decides load-more.
		BossApi.getInstance().fetchResumeList(this, "", "", -1.0, -1.0, "", "", "", "" , userInfo.getUserId() + "", "", pageIndex, pageSize, new RouteCallback() {
			@Override
			public void onRoutesLoaded(ArrayList<ProductInfo> productList, ArrayList<AdInfo> adList, ArrayList<ProductInfo> productList2, ArrayList<UserProfile> pushUsers, String note) {
				hideProgress(0);
				// Replaces the list contents rather than appending, so anything earlier load-more
				// calls added is dropped.
				resumeAdapter.setItems(productList);
				resumeAdapter.notifyDataSetChanged();
				refreshView.setEnablePullTorefresh(true);
				// Reads the field before it is advanced below. On a first load it is still 1, so
				// no scroll happens; after a load-more of page 2 it is 2, and the list scrolls 600
				// pixels over 1000 ms after a 1300 ms delay.
				if (MyResumeActivity.this.pageIndex != 1) {
					listView.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							listView.smoothScrollBy(600, 1000);
						}
					}, 1300);
				}
				// Example: page 1 returns 10 items, so pageIndex becomes 2 and load-more is
				// enabled. Page 2 then returns 4, so pageIndex stays 2 and load-more is disabled.
				if (productList.size() >= pageSize) {
					MyResumeActivity.this.pageIndex ++;
					refreshView.setEnablePullLoadMoreDataStatus(true);
				} else {
					refreshView.setEnablePullLoadMoreDataStatus(false);
				}
				// When the list is empty, the no-item container shows the no-content view and
				// hides the no-internet view. The Volley error path below shows the no-internet
				// view instead.
				if (resumeAdapter.getCount() <= 0) {
					noItemLayout.setVisibility(View.VISIBLE);
					noContentLayout.setVisibility(View.VISIBLE);
					noInternetLayout.setVisibility(View.GONE);
				}
				else {
					noItemLayout.setVisibility(View.GONE);
				}
				finishRefreshing();
			}

			@Override
			public void onFailure(String mess) {
				hideProgress(0);
				ToastUtils.showText(mess);
				if (resumeAdapter.getCount() <= 0) {
					noItemLayout.setVisibility(View.VISIBLE);
					noContentLayout.setVisibility(View.VISIBLE);
					noInternetLayout.setVisibility(View.GONE);
				}
				else {
					noItemLayout.setVisibility(View.GONE);
				}
				refreshView.setEnablePullTorefresh(true);
				finishRefreshing();
			}
			
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideProgress(0);
				// Shows only the text after the first colon. "Error: timeout" becomes " timeout";
				// with no colon, indexOf gives -1, so the whole message is shown.
				ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":")+1));
				if (resumeAdapter.getCount() <= 0) {
					noItemLayout.setVisibility(View.VISIBLE);
					noContentLayout.setVisibility(View.GONE);
					noInternetLayout.setVisibility(View.VISIBLE);
				}
				else {
					noItemLayout.setVisibility(View.GONE);
				}
				refreshView.setEnablePullTorefresh(true);
				finishRefreshing();
			}
		});
	}
	
	/**
	 * Used by the pull-down header. It matches loadResumes except that it does not call
	 * showProgress, though its callbacks still call hideProgress(0).
	 */
	public void refreshResumes(int pageIndex, int pageSize) {
		refreshView.setEnablePullTorefresh(false);
		refreshView.setEnablePullLoadMoreDataStatus(false);
		BossApi.getInstance().fetchResumeList(this, "", "", -1.0, -1.0, "", "", "", "" , userInfo.getUserId() + "", "", pageIndex, pageSize, new RouteCallback() {
			@Override
			public void onRoutesLoaded(ArrayList<ProductInfo> productList, ArrayList<AdInfo> adList, ArrayList<ProductInfo> productList2, ArrayList<UserProfile> pushUsers, String note) {
				hideProgress(0);
				resumeAdapter.setItems(productList);
				resumeAdapter.notifyDataSetChanged();
				refreshView.setEnablePullTorefresh(true);
				if (MyResumeActivity.this.pageIndex != 1) {
					listView.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							listView.smoothScrollBy(600, 1000);
						}
					}, 1300);
				}
				if (productList.size() >= pageSize) {
					MyResumeActivity.this.pageIndex ++;
					refreshView.setEnablePullLoadMoreDataStatus(true);
				} else {
					refreshView.setEnablePullLoadMoreDataStatus(false);
				}
				if (resumeAdapter.getCount() <= 0) {
					noItemLayout.setVisibility(View.VISIBLE);
					noContentLayout.setVisibility(View.VISIBLE);
					noInternetLayout.setVisibility(View.GONE);
				}
				else {
					noItemLayout.setVisibility(View.GONE);
				}
				finishRefreshing();
			}

			@Override
			public void onFailure(String mess) {
				hideProgress(0);
				ToastUtils.showText(mess);
				if (resumeAdapter.getCount() <= 0) {
					noItemLayout.setVisibility(View.VISIBLE);
					noContentLayout.setVisibility(View.VISIBLE);
					noInternetLayout.setVisibility(View.GONE);
				}
				else {
					noItemLayout.setVisibility(View.GONE);
				}
				refreshView.setEnablePullTorefresh(true);
				finishRefreshing();
			}
			
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideProgress(0);
				ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":")+1));
				if (resumeAdapter.getCount() <= 0) {
					noItemLayout.setVisibility(View.VISIBLE);
					noContentLayout.setVisibility(View.GONE);
					noInternetLayout.setVisibility(View.VISIBLE);
				}
				else {
					noItemLayout.setVisibility(View.GONE);
				}
				refreshView.setEnablePullTorefresh(true);
				finishRefreshing();
			}
		});
	}
	
	/**
	 * Used by the footer pull. Results are appended, and the gesture flags are not disabled first.
	 * On failure the empty-state layouts are left as they are.
	 */
	public void loadMoreResumes(int pageIndex, int pageSize) {
		BossApi.getInstance().fetchResumeList(this, "", "", -1.0, -1.0, "", "", "", "" , userInfo.getUserId() + "", "", pageIndex, pageSize, new RouteCallback() {
			@Override
			public void onRoutesLoaded(ArrayList<ProductInfo> productList, ArrayList<AdInfo> adList, ArrayList<ProductInfo> productList2, ArrayList<UserProfile> pushUsers, String note) {
				hideProgress(0);
				// Appends, so the items from earlier pages stay in the list.
				resumeAdapter.addItems(productList);
				resumeAdapter.notifyDataSetChanged();
				refreshView.setEnablePullTorefresh(true);
				if (MyResumeActivity.this.pageIndex != 1) {
					listView.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							listView.smoothScrollBy(600, 1000);
						}
					}, 1300);
				}
				if (productList.size() >= pageSize) {
					MyResumeActivity.this.pageIndex ++;
					refreshView.setEnablePullLoadMoreDataStatus(true);
				} else {
					refreshView.setEnablePullLoadMoreDataStatus(false);
				}
				finishRefreshing();
			}

			@Override
			public void onFailure(String mess) {
				// pageIndex is left unchanged on failure, so the next footer pull asks for the
				// same page again.
				hideProgress(0);
				ToastUtils.showText(mess);
				finishRefreshing();
			}
			
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideProgress(0);
				ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":")+1));
				finishRefreshing();
			}
		});
	}
	
	/**
	 * 刷新作品状态
	 * @param id 作品id
	 * @param code 状态码
	 */
	public void updateResumeStatus(int id, int code) {
		// On success the activity is handed to AppUtils.restartActivity instead of the adapter
		// being edited in place. Server-reported failures show a toast, and transport errors go to
		// getErrorListener().
		showProgress();
		BossApi.getInstance().updateResumeStatus(this, id, code, new PackageCallback() {
			@Override
			public void onSuccess(String mess) {
				hideProgress(0);
				AppUtils.restartActivity(MyResumeActivity.this);
			}
			@Override
			public void onFailure(String mess) {
				hideProgress(0);
				ToastUtils.showText(mess);
			}
		}, getErrorListener());
	}
	
	/**
	 * Asks the server for the current refresh quota before refreshing anything. Which dialog
	 * appears depends on the counts returned.
	 */
	public void tryRefreshResume(final ProductInfo product) {
		showProgress();
		BossApi.getInstance().requestResumeRefreshLimits(this, new QuotaCallback() {

			@Override
			public void onQuotaResult(int todayCount, int dailyLimit,
					int comLimit, int allLimit, String message) {
				hideProgress(0);
				// Example: todayCount 1 and dailyLimit 3 opens the can-refresh dialog. todayCount
				// 3 and dailyLimit 3 opens the can't-refresh dialog, which shows allLimit.
				if (todayCount < dailyLimit) {
					showCanRefreshDialog(product, todayCount, dailyLimit);
				} else {
					showCantRefreshDialog(product, allLimit);
				}
			}

			@Override
			public void onFailure(String mess) {
				hideProgress(0);
				ToastUtils.showText(mess);
			}
			
		}, getErrorListener());
	}
	
	/**
	 * Performs the refresh once the user confirms it. On success it shows a toast and hands the
	 * activity to AppUtils.restartActivity, in the same way as updateResumeStatus.
	 */
	public void refreshResume(int id) {
		showProgress();
		BossApi.getInstance().refreshResume(this, id, new ScheduleCallback() {
			@Override
			public void onScheduleResult(int todayCount, int dailyLimit,
					String message) {
				ToastUtils.showResId(R.string.toast_refresh_success);
				hideProgress(0);
				AppUtils.restartActivity(MyResumeActivity.this);
			}
			@Override
			public void onFailure(String mess) {
				hideProgress(0);
				ToastUtils.showText(mess);
			}
		}, getErrorListener());
	}
	
	/**
	 * Confirmation dialog shown while the daily quota still has room. Only the confirm button
	 * starts the refresh; the close icon and cancel button just dismiss it.
	 */
	public void showCanRefreshDialog(final ProductInfo product, int todayCount, int dailyLimit) {
		final Dialog dialog = new Dialog(this, R.style.MainDialog);
		View view = getLayoutInflater().inflate(R.layout.dialog_can_refresh,null);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.dialogAnim);
		Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = window.getAttributes();
        // The dialog is 80% of the display width, for example 864 pixels on a 1080-pixel-wide
        // display.
        params.width = (int) (display.getWidth() * 0.8);
		dialog.getWindow().setAttributes(params);
		dialog.setCanceledOnTouchOutside(true);
		
		EmojiMTextView tipsView = (EmojiMTextView) view.findViewById(R.id.tv_tips_can_refresh);
		// The "%1$" marker gets the count already used today and "%2$" gets the remainder. With
		// todayCount 1 and dailyLimit 3, these become "1" and "2".
		String tips = getString(R.string.tips_can_refresh).replace("%1$", "" + todayCount).replace("%2$", "" + (dailyLimit - todayCount));
		tipsView.setEmojiText(tips);
		
		ImageView closeView = (ImageView) view.findViewById(R.id.iv_close);
		Button cancelButton = (Button) view.findViewById(R.id.btn_cancel);
		Button addVipButton = (Button) view.findViewById(R.id.btn_confirm);
		
		closeView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		addVipButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Starts the refresh request before dismissing; the request's own progress and
				// result handling take over from there.
				refreshResume(product.getId());
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Dialog shown when the daily quota is used up. Its text and the visibility of the add-VIP row
	 * depend on whether the user is a VIP.
	 */
	public void showCantRefreshDialog(final ProductInfo product, int allLimit) {
		final Dialog dialog = new Dialog(this, R.style.MainDialog);
		View view = getLayoutInflater().inflate(R.layout.dialog_cant_refresh,null);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.dialogAnim);
		Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (display.getWidth() * 0.8);
		dialog.getWindow().setAttributes(params);
		dialog.setCanceledOnTouchOutside(true);
		
		EmojiMTextView tipsView = (EmojiMTextView) view.findViewById(R.id.tv_tips_cant_refresh);
		// Reloads the user if the field is null, because isVip is read right below.
		if (userInfo == null) {
			userInfo = UserDao.getInstance(this).loadUser();
		}
		// VIP users get a fixed message and no add-VIP row. Other users see allLimit in the
		// message and the row holding the add-VIP button.
		if (userInfo.isVip()) {
			tipsView.setEmojiText(getString(R.string.tips_cant_refresh_for_vip));
			view.findViewById(R.id.rl_add_vip).setVisibility(View.GONE);
		} else {
			// Every '%' in the resource text is replaced with allLimit.
			tipsView.setEmojiText(getString(R.string.tips_cant_refresh).replace("%", "" + allLimit));
			view.findViewById(R.id.rl_add_vip).setVisibility(View.VISIBLE);
		}
		
		ImageView closeView = (ImageView) view.findViewById(R.id.iv_close);
		Button cancelButton = (Button) view.findViewById(R.id.btn_cancel);
		Button addVipButton = (Button) view.findViewById(R.id.btn_add_vip);
		
		closeView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		addVipButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens ApiConfig.shareUrlMaka in the web view screen, titled with the app name.
				Intent intent = new Intent(MyResumeActivity.this, DetailWebViewActivity.class);
				intent.putExtra("openurl", ApiConfig.shareUrlMaka);
				intent.putExtra("title", getString(R.string.app_name));
				startActivity(intent);
			}
		});
		dialog.show();
	}
	
	/**
	 * Delete confirmation. Confirm sends status code -1 through updateResumeStatus, and cancel
	 * only dismisses.
	 */
	public void showDeleteDialog(final ProductInfo product) {
		final Dialog dialog = new Dialog(this, R.style.MainDialog);
		View view = getLayoutInflater().inflate(R.layout.dialog_delete,null);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.dialogAnim);
		dialog.setCanceledOnTouchOutside(true);
		
		Button cancelButton = (Button) view.findViewById(R.id.btn_cancel);
		Button deleteButton = (Button) view.findViewById(R.id.btn_confirm);
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		deleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateResumeStatus(product.getId(), -1);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Pull-down reloads from page 1 through refreshResumes, so no separate progress indicator is
	 * shown.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		pageIndex = 1;
		refreshResumes(pageIndex, 10);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// pageIndex already points past the last full page, because the previous successful load
		// advanced it.
		loadMoreResumes(pageIndex, 10);
	}
	
	private void finishRefreshing() {
		// Ends the header or footer animation. Every callback of the three load methods calls this
		// so the pull indicator never stays open.
		if (refreshView != null) refreshView.completeRefresh(1000);
	}
}
