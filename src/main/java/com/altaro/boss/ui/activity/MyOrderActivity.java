/*
 * Lists the user's orders in a pull-to-refresh list and handles each order's row actions.
 * loadOrders, used on first display and by onRefresh, and refreshOrders, used on pull-down, both
 * replace the adapter items after their callers reset page to 1. loadNextOrders, used on pull-up,
 * appends instead. On success every loader enables load-more only after a full page. Row actions
 * from MyOrderAdapter open dialogs. A refresh first asks the server for the order's refresh
 * limits, and that answer picks one of two dialogs. Confirm-receive and delete both go through
 * deleteOrder with different status values.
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
import com.altaro.boss.api.callback.MachineCallback;
import com.altaro.boss.api.callback.MeterCallback;
import com.altaro.boss.api.callback.NotifyCallback;
import com.altaro.boss.api.callback.SalesCallback;
import com.altaro.boss.data.session.UserDao;
import com.altaro.boss.model.OrderInfo2;
import com.altaro.boss.model.UserInfo;
import com.altaro.boss.ui.adapter.MyOrderAdapter;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.EmojiMTextView;
import com.altaro.boss.views.PullToRefreshView;

import java.util.ArrayList;

public class MyOrderActivity extends BaseActivity implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	MyOrderAdapter orderAdapter;
	ListView orderList;
	/**
	 * Loaded in onCreate. showCantRefreshDialog loads it again if it is null.
	 */
	UserInfo currentUser;
	PullToRefreshView refreshView;
	private RelativeLayout noItemLayout;
	private LinearLayout noContentLayout, noInternetLayout;
	/**
	 * Next page to request. Callers reset it to 1 before a full reload, and the success callbacks
	 * add one after any reply of at least pageSize items.
	 */
	int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_my_order);
		currentUser = UserDao.getInstance(this).loadUser();
		setupViews();
	}

	private void setupViews() {
		findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
		noItemLayout = (RelativeLayout) findViewById(R.id.rl_no_item);
		noContentLayout = (LinearLayout) findViewById(R.id.ll_no_content);
		noInternetLayout = (LinearLayout) findViewById(R.id.ll_no_internet);
		findViewById(R.id.btn_publish).setOnClickListener(this);
		refreshView = (PullToRefreshView) findViewById(R.id.ptrv_refresh);
		// Both pulls start disabled. A finished loadOrders turns pull-down back on, and turns
		// pull-up on only after a full page.
		refreshView.setEnablePullTorefresh(false);
		refreshView.setEnablePullLoadMoreDataStatus(false);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);

		orderAdapter = new MyOrderAdapter(this);
		orderList = (ListView) findViewById(R.id.list_my_order);
		orderList.setAdapter(orderAdapter);
		orderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// No header views are added to this list, so position indexes the adapter items
				// directly.
				OrderInfo2 order = orderAdapter.getItems().get(position);
                // Only rows with status 2, 3 or 4 open the detail screen. A tap on a row with any
                // other status does nothing.
                if (order.getStatus() == 2 || order.getStatus() == 3 || order.getStatus() == 4) {
                    Intent intent = new Intent(MyOrderActivity.this, OrderDetailActivity.class);
                    intent.putExtra("orderid", order.getId());
                    startActivity(intent);
                }
			}
		});
		orderAdapter.setListener(new MyOrderAdapter.OnOrderActionListener() {
			@Override
			public void onRefresh(OrderInfo2 order, int position) {
				checkRefreshLimit(order);
			}

			@Override
			public void onEdit(OrderInfo2 order, int position) {
				Intent intent = new Intent(MyOrderActivity.this, EditOrderFirstActivity.class);
				intent.putExtra("info", order);
				startActivity(intent);
			}

			@Override
			public void onConfirmReceive(OrderInfo2 order, int position) {
				showConfirmReceiveDialog(order);
			}

			@Override
			public void onDelete(OrderInfo2 order, int position) {
				showConfirmDeleteDialog(order);
			}
		});

		page = 1;
		loadOrders(page, 10);
	}

	/**
	 * Full reload from page 1 with the progress indicator shown, the same path as first display.
	 */
	@Override
	public void onRefresh() {
		page = 1;
		loadOrders(page, 10);
	}

	@Override
	protected void handleMessage(Message msg) {

	}

	@Override
	protected String getPageName() {
		return "MyOrderActivity";
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_top_left_icon) {
			finish();
		} else if (v.getId() == R.id.btn_publish) {
			Intent intent = new Intent(this, PublishOrderFirstActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Shows progress, disables both pulls and replaces the list with the requested page. If the
	 * adapter is empty afterwards, the no-item layout appears: with the no-content view after an
	 * empty reply or a server failure, and with the no-internet view after a Volley error.
	 */
	public void loadOrders(int page, final int pageSize) {
		showProgress();
		refreshView.setEnablePullTorefresh(false);
		refreshView.setEnablePullLoadMoreDataStatus(false);
		BossApi.getInstance().getOrderList(this, page, pageSize, new SalesCallback() {
			@Override
			public void onSalesLoaded(ArrayList<OrderInfo2> items, String addedText) {
				hideProgress(0);
				orderAdapter.setItems(items);
				orderAdapter.notifyDataSetChanged();
				refreshView.setEnablePullTorefresh(true);
				// Tested before page is incremented below, so a reload started from page 1 does
				// not scroll. When the test passes, the list scrolls 600 px over 1000 ms, starting
				// 1300 ms later.
				if (MyOrderActivity.this.page != 1) {
					orderList.postDelayed(new Runnable() {
						@Override
						public void run() {
							orderList.smoothScrollBy(600, 1000);
						}
					}, 1300);
				}
				// A full page, for example 10 items with pageSize 10, advances page and enables
				// pull-up. A shorter page disables pull-up, ending pagination.
				if (items.size() >= pageSize) {
					MyOrderActivity.this.page++;
					refreshView.setEnablePullLoadMoreDataStatus(true);
				} else {
					refreshView.setEnablePullLoadMoreDataStatus(false);
				}
				// Checked after setItems, so an empty reply shows the no-content view.
				if (orderAdapter.getCount() <= 0) {
					noItemLayout.setVisibility(View.VISIBLE);
					noContentLayout.setVisibility(View.VISIBLE);
					noInternetLayout.setVisibility(View.GONE);
				} else {
					noItemLayout.setVisibility(View.GONE);
				}
				stopRefreshing();
			}

			@Override
			public void onFailure(String errorMsg) {
				hideProgress(0);
				ToastUtils.showText(errorMsg);
				if (orderAdapter.getCount() <= 0) {
					noItemLayout.setVisibility(View.VISIBLE);
					noContentLayout.setVisibility(View.VISIBLE);
					noInternetLayout.setVisibility(View.GONE);
				} else {
					noItemLayout.setVisibility(View.GONE);
				}
				refreshView.setEnablePullTorefresh(true);
				stopRefreshing();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideProgress(0);
				// Only the text after the first colon of the Volley message is shown. Without a
				// colon, the whole message is shown.
				ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
				if (orderAdapter.getCount() <= 0) {
					noItemLayout.setVisibility(View.VISIBLE);
					// A Volley error with nothing listed shows the no-internet view instead of the
					// no-content view.
					noContentLayout.setVisibility(View.GONE);
					noInternetLayout.setVisibility(View.VISIBLE);
				} else {
					noItemLayout.setVisibility(View.GONE);
				}
				refreshView.setEnablePullTorefresh(true);
				stopRefreshing();
			}
		});
	}

	/**
	 * Same replace-and-paginate flow as loadOrders, but it never calls showProgress. hideProgress
	 * is still called in every callback.
	 */
	public void refreshOrders(int page, final int pageSize) {
		refreshView.setEnablePullTorefresh(false);
		refreshView.setEnablePullLoadMoreDataStatus(false);
		BossApi.getInstance().getOrderList(this, page, pageSize, new SalesCallback() {
			@Override
			public void onSalesLoaded(ArrayList<OrderInfo2> items, String addedText) {
				hideProgress(0);
				orderAdapter.setItems(items);
				orderAdapter.notifyDataSetChanged();
				refreshView.setEnablePullTorefresh(true);
				if (MyOrderActivity.this.page != 1) {
					orderList.postDelayed(new Runnable() {
						@Override
						public void run() {
							orderList.smoothScrollBy(600, 1000);
						}
					}, 1300);
				}
				if (items.size() >= pageSize) {
					MyOrderActivity.this.page++;
					refreshView.setEnablePullLoadMoreDataStatus(true);
				} else {
					refreshView.setEnablePullLoadMoreDataStatus(false);
				}
				if (orderAdapter.getCount() <= 0) {
					noItemLayout.setVisibility(View.VISIBLE);
					noContentLayout.setVisibility(View.VISIBLE);
					noInternetLayout.setVisibility(View.GONE);
				} else {
					noItemLayout.setVisibility(View.GONE);
				}
				stopRefreshing();
			}

			@Override
			public void onFailure(String errorMsg) {
				hideProgress(0);
				ToastUtils.showText(errorMsg);
				if (orderAdapter.getCount() <= 0) {
					noItemLayout.setVisibility(View.VISIBLE);
					noContentLayout.setVisibility(View.VISIBLE);
					noInternetLayout.setVisibility(View.GONE);
				} else {
					noItemLayout.setVisibility(View.GONE);
				}
				refreshView.setEnablePullTorefresh(true);
				stopRefreshing();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideProgress(0);
				ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
				if (orderAdapter.getCount() <= 0) {
					noItemLayout.setVisibility(View.VISIBLE);
					noContentLayout.setVisibility(View.GONE);
					noInternetLayout.setVisibility(View.VISIBLE);
				} else {
					noItemLayout.setVisibility(View.GONE);
				}
				refreshView.setEnablePullTorefresh(true);
				stopRefreshing();
			}
		});
	}

	/**
	 * Appends the page with addItems and does not disable the pulls during the request. It never
	 * changes the empty-state layouts, so a failure here only shows a toast and stops the refresh
	 * animation.
	 */
	public void loadNextOrders(int page, final int pageSize) {
		BossApi.getInstance().getOrderList(this, page, pageSize, new SalesCallback() {
			@Override
			public void onSalesLoaded(ArrayList<OrderInfo2> items, String addedText) {
				hideProgress(0);
				orderAdapter.addItems(items);
				orderAdapter.notifyDataSetChanged();
				refreshView.setEnablePullTorefresh(true);
				// When this runs after a full first page, page is 2, so the list scrolls to bring
				// the appended rows into view.
				if (MyOrderActivity.this.page != 1) {
					orderList.postDelayed(new Runnable() {
						@Override
						public void run() {
							orderList.smoothScrollBy(600, 1000);
						}
					}, 1300);
				}
				if (items.size() >= pageSize) {
					MyOrderActivity.this.page++;
					refreshView.setEnablePullLoadMoreDataStatus(true);
				} else {
					refreshView.setEnablePullLoadMoreDataStatus(false);
				}
				stopRefreshing();
			}

			@Override
			public void onFailure(String errorMsg) {
				hideProgress(0);
				ToastUtils.showText(errorMsg);
				stopRefreshing();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideProgress(0);
				ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
				stopRefreshing();
			}
		});
	}

	/**
	 * Sends the given status for the order id. The confirm-receive dialog passes -1 and the delete
	 * dialog passes 9. Success only hides progress and calls AppUtils.notifyOrderChanged. Server
	 * failures show a toast, and network errors go to the inherited getErrorListener.
	 */
	public void deleteOrder(final int id, final int status) {
		showProgress();
		BossApi.getInstance().updateOrderStatus(this, id, status, new NotifyCallback() {
			@Override
			public void onSuccess(String addedText) {
				hideProgress(0);
				AppUtils.notifyOrderChanged(MyOrderActivity.this);
			}

			@Override
			public void onFailure(String errorMsg) {
				hideProgress(0);
				ToastUtils.showText(errorMsg);
			}
		}, getErrorListener());
	}

	/**
	 * Asks for the refresh counters before any refresh. If refTimes is below refLimit, for example
	 * 3 of 5, the confirm dialog opens. Otherwise, for example 5 of 5, the limit dialog opens and
	 * receives allLimit. comLimit is not used.
	 */
	public void checkRefreshLimit(final OrderInfo2 order) {
		showProgress();
		BossApi.getInstance().getOrderRefreshLimits(this, new MachineCallback() {
			@Override
			public void onMachineResult(int refTimes, int refLimit, int comLimit, int allLimit, String addedMessage) {
				hideProgress(0);
				if (refTimes < refLimit) {
					showCanRefreshDialog(order, refTimes, refLimit);
				} else {
					showCantRefreshDialog(order, allLimit);
				}
			}

			@Override
			public void onFailure(String errorMsg) {
				hideProgress(0);
				ToastUtils.showText(errorMsg);
			}
		}, getErrorListener());
	}

	/**
	 * The refTimes and refLimit counts in the reply are not used. Success only toasts and calls
	 * notifyOrderChanged.
	 */
	public void refreshOrder(final int id) {
		showProgress();
		BossApi.getInstance().refreshOrder(this, id, new MeterCallback() {
			@Override
			public void onMeterResult(int refTimes, int refLimit, String addedText) {
				ToastUtils.showResId(R.string.toast_refresh_success);
				hideProgress(0);
                AppUtils.notifyOrderChanged(MyOrderActivity.this);
			}

			@Override
			public void onFailure(String errorMsg) {
				hideProgress(0);
				ToastUtils.showText(errorMsg);
			}
		}, getErrorListener());
	}

	public void showCanRefreshDialog(final OrderInfo2 order, int refTimes, int refLimit) {
		final Dialog dialog = new Dialog(this, R.style.MainDialog);
		View dialogView = getLayoutInflater().inflate(R.layout.dialog_can_refresh, null);
		dialog.setContentView(dialogView);
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.dialogAnim);
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Width is 80% of the default display width, for example 864 px on a 1080 px display. The
		// other three dialogs repeat this setup.
		lp.width = (int) (display.getWidth() * 0.8);
		dialog.getWindow().setAttributes(lp);
		dialog.setCanceledOnTouchOutside(true);

		EmojiMTextView contentText = (EmojiMTextView) dialogView.findViewById(R.id.tv_tips_can_refresh);
		// Plain string replacement, not String.format. %1$ becomes refTimes and %2$ becomes
		// refLimit minus refTimes. For example, 3 and 5 give 3 and 2.
		contentText.setEmojiText(getString(R.string.tips_can_refresh).replace("%1$", "" + refTimes).replace("%2$", "" + (refLimit - refTimes)));
		ImageView closeIcon = (ImageView) dialogView.findViewById(R.id.iv_close);
		Button cancelBtn = (Button) dialogView.findViewById(R.id.btn_cancel);
		Button okBtn = (Button) dialogView.findViewById(R.id.btn_confirm);
		closeIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// refreshOrder only starts an asynchronous request, so the dialog closes right
				// away and the progress indicator takes over.
				refreshOrder(order.getId());
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public void showCantRefreshDialog(OrderInfo2 order, int allLimit) {
		final Dialog dialog = new Dialog(this, R.style.MainDialog);
		View dialogView = getLayoutInflater().inflate(R.layout.dialog_cant_refresh, null);
		dialog.setContentView(dialogView);
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.dialogAnim);
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = (int) (display.getWidth() * 0.8);
		dialog.getWindow().setAttributes(lp);
		dialog.setCanceledOnTouchOutside(true);

		EmojiMTextView contentText = (EmojiMTextView) dialogView.findViewById(R.id.tv_tips_cant_refresh);
		if (currentUser == null) {
			currentUser = UserDao.getInstance(this).loadUser();
		}
		// VIP users get a fixed message and no upgrade section. Other users see the allLimit
		// message and the upgrade button.
		if (currentUser.isVip()) {
			contentText.setEmojiText(getString(R.string.tips_cant_refresh_for_vip));
			dialogView.findViewById(R.id.rl_add_vip).setVisibility(View.GONE);
		} else {
			// Every % in the text is replaced with allLimit.
			contentText.setEmojiText(getString(R.string.tips_cant_refresh).replace("%", "" + allLimit));
			dialogView.findViewById(R.id.rl_add_vip).setVisibility(View.VISIBLE);
		}
		ImageView closeIcon = (ImageView) dialogView.findViewById(R.id.iv_close);
		Button cancelBtn = (Button) dialogView.findViewById(R.id.btn_cancel);
		Button okBtn = (Button) dialogView.findViewById(R.id.btn_add_vip);
		closeIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		// Opens a web view with ApiConfig.shareUrlMaka and the app name as title. The dialog stays
		// open behind it.
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MyOrderActivity.this, DetailWebViewActivity.class);
				intent.putExtra("openurl", ApiConfig.shareUrlMaka);
				intent.putExtra("title", getString(R.string.app_name));
				startActivity(intent);
			}
		});
		dialog.show();
	}

	public void showConfirmReceiveDialog(final OrderInfo2 order) {
		final Dialog dialog = new Dialog(this, R.style.MainDialog);
		View dialogView = getLayoutInflater().inflate(R.layout.dialog_check_order_receive, null);
		dialog.setContentView(dialogView);
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.dialogAnim);
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = (int) (display.getWidth() * 0.8);
		dialog.getWindow().setAttributes(lp);
		dialog.setCanceledOnTouchOutside(true);

		ImageView closeIcon = (ImageView) dialogView.findViewById(R.id.iv_close);
		Button cancelBtn = (Button) dialogView.findViewById(R.id.btn_cancel);
		Button okBtn = (Button) dialogView.findViewById(R.id.btn_confirm);
		closeIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Confirming receipt sends status -1 through deleteOrder.
				deleteOrder(order.getId(), -1);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public void showConfirmDeleteDialog(final OrderInfo2 order) {
		final Dialog dialog = new Dialog(this, R.style.MainDialog);
		View dialogView = getLayoutInflater().inflate(R.layout.dialog_confirm_delete, null);
		dialog.setContentView(dialogView);
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.dialogAnim);
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = (int) (display.getWidth() * 0.8);
		dialog.getWindow().setAttributes(lp);
		dialog.setCanceledOnTouchOutside(true);

		Button cancelBtn = (Button) dialogView.findViewById(R.id.btn_cancel);
		Button okBtn = (Button) dialogView.findViewById(R.id.btn_confirm);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Confirming deletion sends status 9 through deleteOrder.
				deleteOrder(order.getId(), 9);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Pull-down starts again at page 1 through refreshOrders, without the progress indicator.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		page = 1;
		refreshOrders(page, 10);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Requests the current page value, which the last full page has already advanced.
		loadNextOrders(page, 10);
	}

	/**
	 * Ends the pull-to-refresh animation, passing 1000 to completeRefresh, and does nothing if
	 * refreshView is null.
	 */
	private void stopRefreshing() {
		if (refreshView != null)
			refreshView.completeRefresh(1000);
	}

}
