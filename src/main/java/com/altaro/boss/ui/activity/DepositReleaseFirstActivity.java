/*
 * First step of releasing a deposit: a picture verification code is loaded in a WebView from
 * ApiConfig.verifyCodeUrl, and each time a page finishes loading, its cookie is stored in a field.
 * On submit, the typed code, the saved user's mobile and that cookie go to submitPicVerifyCode.
 * Success opens DepositReleaseSecondActivity; a failure or network error shows a toast and reloads
 * the WebView to get a new picture. The cookie is only set in onPageFinished, so a submit made
 * before any page finishes sends an empty Cookie header.
 */
package com.altaro.boss.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altaro.boss.R;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.api.BossApi;
import com.altaro.boss.api.callback.SimpleCallback;
import com.altaro.boss.data.session.UserDao;
import com.altaro.boss.model.UserInfo;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.MaterialishProgressBar;

import java.util.HashMap;

public class DepositReleaseFirstActivity extends BaseActivity implements View.OnClickListener {
	EditText verifyCodeInput;
	WebView codeWebView;
	MaterialishProgressBar loadingBar;
	/**
	 * Empty until the first onPageFinished; it is then overwritten on every finished load,
	 * including reloads.
	 */
	String cookie = "";
	/**
	 * Loaded once in onCreate; only its mobile number is read, at submit time.
	 */
	UserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_deposit_release_first);
		userInfo = UserDao.getInstance(this).loadUser();
		initViews();
	}

	private void initViews() {
		findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		findViewById(R.id.tv_reset_pic_verify_code).setOnClickListener(this);

		verifyCodeInput = (EditText) findViewById(R.id.et_pic_verify_code);

		codeWebView = (WebView) findViewById(R.id.wv_code);
		loadingBar = (MaterialishProgressBar) findViewById(R.id.pb_loading);

		// Settings and clients are applied before loadUrl so that they take effect on the very
		// first load.
		configureWebView();
		codeWebView.loadUrl(ApiConfig.verifyCodeUrl);
	}

	@Override
	public void onRefresh() {

	}

	@Override
	protected void handleMessage(Message msg) {

	}

	@Override
	protected String getPageName() {
		return "DepositReleaseFirstActivity";
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.rl_top_left_icon) {
			finish();
		} else if (view.getId() == R.id.btn_submit) {
			final String verifyCode = verifyCodeInput.getText().toString().trim();
			// The input is trimmed first, so an entry made only of spaces counts as empty.
			if (verifyCode.length() > 0) {
				submitVerifyCode(userInfo.getMobile(), verifyCode);
			} else {
				ToastUtils.showResId(R.string.toast_input_pic_verify_code);
			}
		} else if (view.getId() == R.id.tv_reset_pic_verify_code) {
			// A reload requests the picture again, and the following onPageFinished stores the
			// cookie of that newest load.
			codeWebView.reload();
		}
	}

	WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url != null) {
				if (url.startsWith("http")) {
					codeWebView.getSettings().setBlockNetworkImage(true);
					codeWebView.loadUrl(url);
					loadingBar.setVisibility(View.VISIBLE);
					return true;
				}
			} else {
				setProgress(0);
				return super.shouldOverrideUrlLoading(view, url);
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Network images stay blocked while loading and are unblocked in onPageFinished.
			codeWebView.getSettings().setBlockNetworkImage(true);
			loadingBar.setVisibility(View.VISIBLE);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			codeWebView.getSettings().setBlockNetworkImage(false);
			CookieManager cookieManager = CookieManager.getInstance();
			// The page's cookie is read into the field and written back for the same URL, so it is
			// there for both the WebView and the submit header.
			cookie = cookieManager.getCookie(url);
			cookieManager.setCookie(url, cookie);

			// The spinner stays up one second after the page finishes.
			loadingBar.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadingBar.setVisibility(View.GONE);
				}
			}, 1000);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// The handler is cancelled, so a page with a certificate error is not loaded; the
			// spinner and the base loading dialog are hidden after one second.
			handler.cancel();
			loadingBar.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadingBar.setVisibility(View.GONE);
				}
			}, 1000);

			dismissLoading(1000);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			loadingBar.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadingBar.setVisibility(View.GONE);
				}
			}, 1000);
			// After a failed load, an empty URL is loaded and a failure toast is shown.
			codeWebView.loadUrl("");
			ToastUtils.showResId(R.string.toast_loading_failed);
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
			return super.shouldInterceptRequest(view, request);
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}
	};

	WebChromeClient webChromeClient = new WebChromeClient() {
		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			// Returning true marks each console message as handled, so the default console logging
			// is skipped.
			return true;
		}

		@Override
		public void onCloseWindow(WebView window) {
			super.onCloseWindow(window);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
	};

	private void configureWebView() {
		// Default zoom is chosen by screen density: 240, DENSITY_XHIGH and DENSITY_TV give FAR,
		// 160 gives MEDIUM, and 120 gives CLOSE. Any other density, for example 480, falls back to
		// MEDIUM.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int mDensity = metrics.densityDpi;
		if (mDensity == 240) {
			codeWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else if (mDensity == 160) {
			codeWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		} else if (mDensity == 120) {
			codeWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		} else if (mDensity == DisplayMetrics.DENSITY_XHIGH) {
			codeWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else if (mDensity == DisplayMetrics.DENSITY_TV) {
			codeWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else {
			codeWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		}

		codeWebView.setWebViewClient(webViewClient);
		codeWebView.setWebChromeClient(webChromeClient);
		codeWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		codeWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		codeWebView.getSettings().setLoadWithOverviewMode(true);
		if (Build.VERSION.SDK_INT >= 11) {
			codeWebView.getSettings().setDisplayZoomControls(false);
		}

		codeWebView.getSettings().setAllowFileAccess(true);
		codeWebView.getSettings().setBuiltInZoomControls(false);
		codeWebView.getSettings().setSupportZoom(false);
		if (Build.VERSION.SDK_INT >= 8) {
			codeWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		codeWebView.getSettings().setUseWideViewPort(false);
		codeWebView.getSettings().setDatabaseEnabled(true);
		codeWebView.getSettings().setDomStorageEnabled(true);
		codeWebView.getSettings().setLightTouchEnabled(true);
		codeWebView.getSettings().setJavaScriptEnabled(true);
		// No caching, plus a cache clear, so each load or reload fetches a fresh picture instead
		// of a stored one.
		codeWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		codeWebView.clearCache(true);
		codeWebView.clearFormData();
		codeWebView.requestFocusFromTouch();
		codeWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	}

	public void submitVerifyCode(String mobile, String verifyCode) {
		// Send the session cookie of the code page along with the code
		HashMap<String, String> header = new HashMap<String, String>();
		// The header carries whatever cookie the latest finished page load stored.
		header.put("Cookie", cookie);
		BossApi.getInstance().submitPicVerifyCode(this, mobile, verifyCode, header, new SimpleCallback() {
			@Override
			public void onSuccess(String message) {
				// The second step is started without finishing this screen, so back from it
				// returns here.
				Intent intent = new Intent(DepositReleaseFirstActivity.this, DepositReleaseSecondActivity.class);
				DepositReleaseFirstActivity.this.startActivity(intent);
			}

			@Override
			public void onFailure(String message) {
				ToastUtils.showText(message);
				codeWebView.reload();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissLoading(0);
				// Shows the message text after its first colon, then reloads the picture so the
				// user gets a new code to enter.
				ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
				codeWebView.reload();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back closes the screen directly rather than stepping through WebView history.
		finish();
	}
}
