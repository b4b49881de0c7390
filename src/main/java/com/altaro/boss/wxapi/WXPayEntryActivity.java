package com.altaro.boss.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;

/**
 * WeChat hands the result of a pay request to this screen (it looks for <package>.wxapi.WXPayEntryActivity).
 * The result goes to the screen that sent the request, then this one closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	/** A screen that sends WeChat a pay request and takes its result. */
	public interface PayResultListener {
		/** WeChat reports the payment made: the server is asked for the trade's state. */
		void retryPay();

		/** WeChat reports the payment failed or cancelled. */
		void onPayFailed();
	}

	private static WeakReference<PayResultListener> payer;

	/** Called by the screen sending a pay request, before it sends it. */
	public static void setPayer(PayResultListener listener) {
		payer = new WeakReference<PayResultListener>(listener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID").handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq request) {
	}

	@Override
	public void onResp(BaseResp response) {
		PayResultListener listener = payer != null ? payer.get() : null;
		if (listener != null) {
			if (response.errCode == BaseResp.ErrCode.ERR_OK) {
				listener.retryPay();
			} else {
				listener.onPayFailed();
			}
		}
		finish();
	}
}
