/*
 * Collects a deposit top-up amount, checks it against a minimum total and the agreement box, then
 * has the server create a payment order and pays it through Alipay or WeChat. The Alipay result
 * comes back on a worker thread and is passed to handleMessage as message 10. The WeChat result
 * arrives through the PayResultListener methods retryPay and onPayFailed. Both paths store the
 * order number in tradeNo before paying, and checkPayStatus uses it to ask the server whether the
 * order is paid, then moves to the complete or waiting screen and closes this one.
 */
package com.altaro.boss.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altaro.boss.R;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.api.BossApi;
import com.altaro.boss.api.callback.ActionCallback4;
import com.altaro.boss.api.callback.PaymentCallback2;
import com.altaro.boss.model.AccountInfo;
import com.altaro.boss.model.AlipayOrder;
import com.altaro.boss.model.AlipayResult;
import com.altaro.boss.model.WxPayInfo;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.EmojiMTextView;
import com.altaro.boss.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class DepositAddActivity extends BaseActivity implements
		View.OnClickListener, WXPayEntryActivity.PayResultListener {

	RadioGroup payTypeGroup;
	RadioButton alipayRadio;
	RadioButton wxpayRadio;
	EmojiMTextView tipsText;
	EditText amountInput;

	CheckBox agreementCheck;
	TextView agreementText;

	/**
	 * Current account state passed in as the "info" extra; it is null when the caller sent none,
	 * and both the tip text and the minimum check handle that case.
	 */
	AccountInfo depositInfo;

	private IWXAPI wxApi;
	/**
	 * Request code for the agreement screen; onActivityResult compares the returned code against
	 * this value.
	 */
	int requestCode = 1001;
	/**
	 * Order number of the payment in progress; startAlipay or startWxPay sets it before paying,
	 * and checkPayStatus reads it.
	 */
	String tradeNo = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_deposit_add);
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		wxApi.registerApp("YOUR_WX_APP_ID");
		readIntent();
	}

	private void readIntent() {
		Bundle extras = getIntent().getExtras();
		depositInfo = extras != null ? (AccountInfo) extras.getSerializable("info"): null;
		initViews();
	}

	private void initViews() {
		findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);

		payTypeGroup = (RadioGroup) findViewById(R.id.rg_paytype);
		alipayRadio = (RadioButton) findViewById(R.id.rb_alipay);
		wxpayRadio = (RadioButton) findViewById(R.id.rb_wxpay);
		tipsText = (EmojiMTextView) findViewById(R.id.tv_tips);
		amountInput = (EditText) findViewById(R.id.et_deposit_amount);

		alipayRadio.setChecked(true);

		agreementCheck = (CheckBox) findViewById(R.id.cb_read_agreement);
		agreementText = (TextView) findViewById(R.id.tv_agreement);
		agreementCheck.setChecked(true);
		agreementText.setOnClickListener(this);

		// No account info and a non-positive deposit share the first tip. Otherwise the "%" in the
		// second tip is replaced by the current deposit amount in its string form.
		if (depositInfo == null) {
			tipsText.setEmojiText(R.string.tips_deposit_add1);
		} else if (depositInfo.getDepositAmount() <= 0) {
			tipsText.setEmojiText(R.string.tips_deposit_add1);
		} else {
			tipsText.setEmojiText(getString(R.string.tips_deposit_add2).replace("%",
							"" + depositInfo.getDepositAmount()));
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	protected void handleMessage(Message msg) {
		switch (msg.what) {
		case 10:
			AlipayResult result = new AlipayResult((String) msg.obj);
			result.getResult();
			String resultStatus = result.getResultStatus();
			result.getMemo();

			// Statuses "9000" and "8000" both go on to ask the server about tradeNo. "6001" leaves
			// the user on this screen with no message, and any other status opens the error
			// screen.
			if (TextUtils.equals(resultStatus, "9000")) {
				checkPayStatus(tradeNo);
			} else {
				if (TextUtils.equals(resultStatus, "6001")) {
				} else if (TextUtils.equals(resultStatus, "8000")) {
					checkPayStatus(tradeNo);
				} else {
					Intent intent = new Intent(this, DepositAddErrorActivity.class);
					startActivity(intent);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected String getPageName() {
		return "DepositAddActivity";
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_top_left_icon) {
			finish();
		} else if (v.getId() == R.id.btn_submit) {
			// A value of -1 from parseDouble is taken as "no usable amount" and triggers the
			// empty-amount toast.
			double amount = AppUtils.parseDouble(amountInput.getText().toString()
					.trim());
			if (amount != -1) {
				double totalAmount = amount;
				if (depositInfo != null) {
					totalAmount += depositInfo.getDepositAmount();
				}
				// The minimum applies to the existing deposit plus the new amount, but only the
				// new amount is charged. With 600 on deposit, entering 300 gives 900 and is
				// refused, while entering 400 gives 1000 and startPay receives 400.
				if(totalAmount >= 1000) {
					if (agreementCheck.isChecked()) {
						// If neither radio id is checked, the click does nothing.
						if (payTypeGroup.getCheckedRadioButtonId() == R.id.rb_alipay) {
							startPay(amount, ApiConfig.PayType.ALIPAY);
						} else if (payTypeGroup.getCheckedRadioButtonId() == R.id.rb_wxpay) {
							startPay(amount, ApiConfig.PayType.WXPAY);
						}
					} else {
						ToastUtils.showResId(R.string.toast_check_deposit_agreement);
					}
				} else {
					ToastUtils.showResId(R.string.toast_deposit_not_enough_error);
				}
			} else {
				ToastUtils.showResId(R.string.toast_deposit_amount_empty_error);
			}
		} else if (v.getId() == R.id.tv_agreement) {
			Intent intent = new Intent(this,
					AuthAgreementContentActivity.class);
			intent.putExtra("openurl", ApiConfig.protocolThirdUrl);
			intent.putExtra("title", getString(R.string.boss_deposit_agreement));
			intent.putExtra("needreturn", true);
			// Started for a result so that onActivityResult can tick the agreement box when the
			// user comes back from reading it.
			this.startActivityForResult(intent, requestCode);
		}
	}

	public void startPay(double amount, ApiConfig.PayType payMethod) {
		showLoading();

		// The overload that fires carries either an AlipayOrder, passed on to startAlipay, or a
		// WxPayInfo, passed on to startWxPay; network errors go to the listener from
		// getErrorListener.
		BossApi.getInstance().createPayment(this, amount,
				ApiConfig.depositPayMsg, payMethod.toString(),
				new PaymentCallback2() {

					@Override
					public void onSuccess(AlipayOrder order, String action) {
						hideLoading(0);
						startAlipay(order);
					}

					@Override
					public void onSuccess(WxPayInfo wxinfo, String action) {
						hideLoading(0);
						startWxPay(wxinfo);
					}

					@Override
					public void onFailure(String msg) {
						hideLoading(0);
						ToastUtils.showText(msg);
					}
				}, getErrorListener());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned data that has extras re-ticks the box; resultCode itself is not checked.
		if (requestCode == this.requestCode && data != null
				&& data.getExtras() != null) {
			agreementCheck.setChecked(true);
		}
	}

	public void startAlipay(AlipayOrder info) {
		// Saved before paying so that handleMessage can check this order after the SDK returns.
		tradeNo = info.getOutTradeNo();
		// The order string is built as key="value" pairs joined by &, in the field order shown;
		// the URL-encoded signature and the RSA sign type are appended last.
		String orderInfo = "_input_charset=\"utf-8\""
				+ "&body=\"" + info.getBody() + "\""
				+ "&notify_url=\"" + info.getNotifyUrl() + "\""
				+ "&out_trade_no=\"" + info.getOutTradeNo() + "\""
				+ "&partner=\"" + info.getPartner() + "\""
				+ "&payment_type=\"1\""
				+ "&return_url=\"" + info.getReturnUrl() + "\""
				+ "&seller_email=\"" + info.getSellerEmail() + "\""
				+ "&seller_id=\"" + info.getSellerId() + "\""
				+ "&service=\"mobile.securitypay.pay\""
				+ "&show_url=\"" + info.getShowUrl() + "\""
				+ "&subject=\"" + info.getSubject() + "\""
				+ "&total_fee=\"" + info.getTotalFee() + "\"";
		String sign = AppUtils.urlEncode(info.getSign());
		String sign_type = "sign_type=\"RSA\"";
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + sign_type;
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(DepositAddActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo,true);

				// what = 10 is the case handleMessage decodes as an AlipayResult; the raw result
				// string travels in obj.
				Message msg = new Message();
				msg.what = 10;
				msg.obj = result;
				sendHandlerMessage(msg);
			}
		};
		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	public void startWxPay(WxPayInfo info) {
		// If the WeChat app is missing or does not support the API, only a toast appears; tradeNo
		// is left unchanged and no request is sent.
		if (!wxApi.isWXAppInstalled()) {
			ToastUtils.showText(getString(R.string.toast_wx_not_installed));
		} else if (!wxApi.isWXAppSupportAPI()) {
			ToastUtils.showText(getString(R.string.toast_wx_not_support));
		} else {
			tradeNo = info.getTradeNo();

			PayReq request = new PayReq();
			request.appId = info.getAppId();
			request.partnerId = info.getPartnerId();
			request.prepayId = info.getPrepayId();
			request.nonceStr = info.getNonceStr();
			request.timeStamp = info.getTimeStamp();
			request.packageValue = info.getPackageValue();
			request.sign = info.getSign();
			// Registers this activity with WXPayEntryActivity before the request is sent, so that
			// its listener methods retryPay and onPayFailed can receive the outcome.
			WXPayEntryActivity.setPayer(this);
			wxApi.sendReq(request);
		}
	}

	@Override
	public void retryPay() {
		checkPayStatus(tradeNo);
	}

	@Override
	public void onPayFailed() {
		Intent intent = new Intent(this, DepositAddErrorActivity.class);
		startActivity(intent);
	}

	/**
	 * Any answer ends this screen: server success opens the complete screen, while a failure
	 * message or a network error opens the waiting screen.
	 */
	public void checkPayStatus(final String tradeNo) {
		showLoading();
		BossApi.getInstance().checkPayOrder(this, tradeNo,
				new ActionCallback4() {
					@Override
					public void onSuccess(String msg) {
						hideLoading(0);
						Intent intent = new Intent(DepositAddActivity.this,
								DepositAddCompleteActivity.class);
						DepositAddActivity.this.startActivity(intent);
						DepositAddActivity.this.finish();
					}

					@Override
					public void onFailure(String msg) {
						hideLoading(0);
						Intent intent = new Intent(DepositAddActivity.this,
								DepositAddWaitingActivity.class);
						DepositAddActivity.this.startActivity(intent);
						DepositAddActivity.this.finish();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						hideLoading(0);
						Intent intent = new Intent(DepositAddActivity.this,
								DepositAddWaitingActivity.class);
						DepositAddActivity.this.startActivity(intent);
						DepositAddActivity.this.finish();
					}
				});
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
