/*
 * Logs a user in by phone number and SMS code, with a captcha page shown in a WebView guarding the
 * SMS request. initViews binds the form, sets up the WebView and loads the captcha URL. When that
 * page finishes, its cookie is kept, and sendSms sends it back as a Cookie header together with
 * the typed captcha code. A successful SMS send starts a 60-second background countdown whose
 * ticks carry countdownWhat and are read by handleMessage to relabel and re-enable the send
 * button. A login starts only while no login request is pending, and the destroyed flag stops the
 * countdown once the page closes.
 */
package com.altaro.boss.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altaro.boss.R;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.api.BossApi3;
import com.altaro.boss.api.callback.CompanyCallback;
import com.altaro.boss.api.callback.SmsCallback;
import com.altaro.boss.image.ApiRequest;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.MaterialishProgressBar;

import java.util.HashMap;

/**
 * Description :登录页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    EditText phoneEdit;
    EditText picCodeEdit;
    EditText smsCodeEdit;
    CheckBox agreementCheck;
    TextView agreementText;
    Button sendSmsButton;

    /**
     * Non-null while a login call is in flight; onClick skips login until a callback clears it, so
     * repeated taps send only one request.
     */
    ApiRequest loginRequest;

    WebView captchaWebView;
    MaterialishProgressBar loadingBar;
    /**
     * Set by the back arrow and by onDestroy; the countdown thread checks it before each tick and
     * stops early once it is true.
     */
    boolean destroyed = false;
    /**
     * Message code shared by startCountdown and handleMessage to recognise countdown ticks.
     */
    int countdownWhat = 100;
    /**
     * Cookie of the last finished captcha page, sent as the Cookie header in sendSms; empty until
     * the first page finishes.
     */
    String cookie = "";

    /**
     * Debounce flag: cleared on an accepted send tap and restored 500 ms later, so a second tap
     * within that window does nothing.
     */
    boolean smsAllowed = true;
    /**
     * Request code for the agreement page, matched in onActivityResult.
     */
    int agreementRequestCode = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentLayout(R.layout.activity_login);
        this.initViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent reruns the whole setup, including loading a fresh captcha page, whose
        // cookie then replaces the kept one when it finishes.
        this.initViews();
    }

    private void initViews() {
        this.findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
        this.findViewById(R.id.btn_login).setOnClickListener(this);
        phoneEdit = (EditText) this.findViewById(R.id.et_phone);
        picCodeEdit = (EditText) this.findViewById(R.id.et_pic_verify_code);
        smsCodeEdit = (EditText) this.findViewById(R.id.et_sms_verify_code);
        agreementCheck = (CheckBox) this.findViewById(R.id.cb_read_agreement);
        agreementText = (TextView) this.findViewById(R.id.tv_agreement);
        sendSmsButton = (Button) this.findViewById(R.id.btn_send_sms_verify_code);
        sendSmsButton.setOnClickListener(this);

        // The agreement box starts checked, so login proceeds unless the user unchecks it.
        agreementCheck.setChecked(true);
        agreementText.setOnClickListener(this);

        captchaWebView = (WebView) findViewById(R.id.wv_code);
        loadingBar = (MaterialishProgressBar) findViewById(R.id.pb_loading);
        // 短按验证码图片时刷新
        captchaWebView.setOnTouchListener(new View.OnTouchListener() {
            // Time of the last ACTION_DOWN, compared on release to tell a short tap from a long
            // press.
            long touchDownTime = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownTime = AppUtils.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // A press of 500 ms or less reloads the captcha. For example, down at 1000
                        // and up at 1400 gives 400 and reloads, while up at 1700 gives 700 and
                        // does nothing. Because the listener returns true, the WebView never
                        // handles these touches itself.
                        if (AppUtils.currentTimeMillis() - touchDownTime <= 500) {
                            captchaWebView.reload();
                        }
                        break;
                }
                return true;
            }
        });
        // Settings and clients are applied before loadUrl so the first load already uses them.
        this.configureWebView();
        captchaWebView.loadUrl(ApiConfig.verifyCodeUrl);
    }

    @Override
    protected void handleMessage(Message message) {
        if (message.what == countdownWhat) {
            // arg1 is the seconds left. While it is positive, the button stays disabled and shows
            // that number; at 0 the plain resend label returns and the button is enabled again.
            if (message.arg1 > 0) {
                sendSmsButton.setText(getString(R.string.button_resend) + "(" + message.arg1 + ")");
                sendSmsButton.setEnabled(false);
            } else {
                sendSmsButton.setText(getString(R.string.button_resend));
                sendSmsButton.setEnabled(true);
            }
        }
    }

    @Override
    protected String getPageName() {
        return "LoginActivity";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_top_left_icon) {//左顶部返回
            // Marks the page closed before finishing so a running countdown thread stops.
            destroyed = true;
            this.finish();
        } else if (v.getId() == R.id.tv_agreement) {
            Intent intent = new Intent(this, AgreementContentActivity.class);
            intent.putExtra("openurl", ApiConfig.licenseUrl);
            intent.putExtra("title", getString(R.string.boss_user_agreement));
            intent.putExtra("needreturn", true);
            // The box is checked again when this page returns a result carrying extras; see
            // onActivityResult.
            this.startActivityForResult(intent, agreementRequestCode);//打开使用协议页面，并设置请求码
        } else if (v.getId() == R.id.btn_send_sms_verify_code) {
            // Taps within 500 ms of an accepted tap are ignored. The flag resets whether or not
            // the checks below pass.
            if (smsAllowed) {
                smsAllowed = false;
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        smsAllowed = true;
                    }
                }, 500);

                String phoneStr = phoneEdit.getText().toString().trim();
                String picCodeStr = picCodeEdit.getText().toString().trim();
                // The phone number is checked first, then that a captcha code was typed; either
                // failure shows a toast and sends nothing.
                if (AppUtils.isPhoneNumber(phoneStr)) {
                    if (picCodeStr.length() > 0) {
                        this.sendSms(phoneStr, picCodeStr);
                    } else {
                        ToastUtils.showResId(R.string.toast_input_pic_verify_code);
                    }
                } else {
                    ToastUtils.showResId(R.string.toast_input_phone);
                }
            }
        } else if (v.getId() == R.id.btn_login) {
            String phoneStr = phoneEdit.getText().toString().trim();
            String smsCodeStr = smsCodeEdit.getText().toString().trim();
            // Checks run in the order phone, SMS code, agreement, and the first one that fails
            // shows its toast.
            if (AppUtils.isPhoneNumber(phoneStr)) {
                if (smsCodeStr.length() > 0) {
                    if (agreementCheck.isChecked()) {
                        // While a login request is pending, further taps are silently dropped.
                        if (null == loginRequest) {
                            this.login(phoneStr, smsCodeStr);
                        }
                    } else {
                        ToastUtils.showResId(R.string.toast_need_agree);
                    }
                } else {
                    ToastUtils.showResId(R.string.toast_input_sms_verify_code);
                }
            } else {
                ToastUtils.showResId(R.string.toast_input_phone);
            }
        }

    }

    private void configureWebView() {

        // The default zoom is picked from the screen density. 120 dpi gives CLOSE, 160 gives
        // MEDIUM, and 213, 240 and 320 give FAR. Any other value, such as 480, falls back to
        // MEDIUM.
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int density = metrics.densityDpi;
        if (density == 240) {
            captchaWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (density == 160) {
            captchaWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (density == 120) {
            captchaWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (density == 320) {
            captchaWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (density == 213) {
            captchaWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else
            captchaWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);

        captchaWebView.setWebViewClient(webViewClient);
        captchaWebView.setWebChromeClient(webChromeClient);
        captchaWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        captchaWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);//提高渲染的优先级
        captchaWebView.getSettings().setLoadWithOverviewMode(true);// 自适应屏幕
        captchaWebView.getSettings().setDisplayZoomControls(false);// to disable the zoom control
        captchaWebView.getSettings().setAllowFileAccess(true);// 设置可以访问文件
        captchaWebView.getSettings().setBuiltInZoomControls(false);
        captchaWebView.getSettings().setSupportZoom(false);
        if (Build.VERSION.SDK_INT >= 8) {
            captchaWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        captchaWebView.getSettings().setUseWideViewPort(false);
        captchaWebView.getSettings().setDatabaseEnabled(true);
        captchaWebView.getSettings().setDomStorageEnabled(true);
        captchaWebView.getSettings().setLightTouchEnabled(true);
        captchaWebView.getSettings().setJavaScriptEnabled(true); //设置js可用
        // With caching off and the cache cleared, each load or reload fetches the captcha page
        // anew instead of a stored copy.
        captchaWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); //设置页面缓存类型 不使用缓存：
        captchaWebView.clearCache(true);
        captchaWebView.clearFormData();
        captchaWebView.requestFocusFromTouch();
        captchaWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    }

    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null URL resets the activity progress and defers to the default handling.
            if (url == null) {
                LoginActivity.this.setProgress(0);
                return super.shouldOverrideUrlLoading(view, url);
            } else if (url.startsWith("http")) {
                captchaWebView.getSettings().setBlockNetworkImage(true);
                captchaWebView.loadUrl(url);
                loadingBar.setVisibility(View.VISIBLE);
                return true;
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Network images stay blocked from the start of a load until onPageFinished lifts the
            // block.
            captchaWebView.getSettings().setBlockNetworkImage(true);
            loadingBar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            super.onPageFinished(view, url);
            captchaWebView.getSettings().setBlockNetworkImage(false);
            // 保存验证码页面的cookie，发送短信时带上
            CookieManager cookieManager = CookieManager.getInstance();
            // The cookie for the finished page's URL replaces the stored value each time, so after
            // a reload sendSms uses the newest page's cookie.
            cookie = cookieManager.getCookie(url);
            cookieManager.setCookie(url, cookie);
            // The loading bar stays visible for one more second after the page finishes.
            loadingBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingBar.setVisibility(View.GONE);
                }
            }, 1000);
        }

        @Override
        public void onReceivedSslError(final WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // Cancelling stops the page loading on a certificate error. Both the bar and the base
            // loading indicator are hidden after one second.
            sslErrorHandler.cancel();  //证书错误时拒绝加载
            loadingBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingBar.setVisibility(View.GONE);
                }
            }, 1000);
            LoginActivity.this.hideLoading(1000);
        }

        @Override
        public void onReceivedError(final WebView view, int i, String s, final String s1) {
            super.onReceivedError(view, i, s, s1);
            loadingBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingBar.setVisibility(View.GONE);
                }
            }, 1000);//hide delay
            // After a load error, the WebView is pointed at an empty URL and a loading-failed
            // toast is shown.
            captchaWebView.loadUrl("");
            ToastUtils.showResId(R.string.toast_loading_failed);//div load failed,message about it.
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
            // Returning true marks console messages as handled, so the default console output does
            // not receive them.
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

    /**
     * Shows the base loading indicator and keeps the returned request. Each of the three callbacks
     * hides the indicator and clears loginRequest, so login can be tried again.
     */
    private void login(String phone, String verifyCode) {
        showLoading();
        loginRequest = BossApi3.getInstance().loginUser(this, phone, verifyCode, new CompanyCallback() {
            @Override
            public void onSuccess(String msg) {
                LoginActivity.this.hideLoading(0);
                AppUtils.onLoginSuccess(LoginActivity.this);
                AppUtils.notifyLoginChanged(LoginActivity.this);
                loginRequest = null;
            }

            @Override
            public void onFailure(String errorMsg) {
                LoginActivity.this.hideLoading(0);
                ToastUtils.showText(errorMsg);
                loginRequest = null;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading(0);
                String message = error.getMessage();
                if (message != null) {
                    // The text after the first colon is shown, so "Error:timeout" shows "timeout".
                    // With no colon, indexOf gives -1 and the whole message is shown; a null
                    // message shows nothing.
                    ToastUtils.showText(message.substring(message.indexOf(":") + 1));
                }
                LoginActivity.this.loginRequest = null;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back closes the page without setting destroyed; onDestroy sets it when the activity is
        // torn down.
        this.finish();
    }

    public void startCountdown() {
        // Counts down on its own thread so the one-second sleeps do not block the UI. Each tick is
        // passed to sendHandlerMessage with what set to countdownWhat.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Starting at 60, each pass sleeps one second, decrements, then sends the new
                // value, so ticks carry 59 down to 0. The final 0 re-enables the button in
                // handleMessage. Once destroyed is true, the loop exits before the next sleep.
                int sec = 60;
                while (sec > 0 && !destroyed) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // An interrupt only logs the stack trace; the count still decreases and
                        // the loop goes on.
                        e.printStackTrace();
                    }
                    --sec;
                    Message msg = new Message();
                    msg.what = countdownWhat;
                    msg.arg1 = sec;
                    LoginActivity.this.sendHandlerMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Disables the button while sending. On success it stays disabled because the countdown takes
     * over. On either failure, the captcha is reloaded so a fresh image is shown, and the button
     * is re-enabled with the free-send label.
     */
    public void sendSms(String phone, String code) {
        sendSmsButton.setEnabled(false);
        sendSmsButton.setText(R.string.button_sending);
        HashMap<String, String> headers = new HashMap<>();
        // The cookie captured in onPageFinished; it is empty if no captcha page has finished yet.
        headers.put("Cookie", cookie);
        BossApi3.getInstance().sendSms(this, phone, code, "2", headers, new SmsCallback() {
            @Override
            public void onSuccess(String msg) {
                startCountdown();
            }

            @Override
            public void onFailure(String errorMsg) {
                ToastUtils.showText(errorMsg);
                captchaWebView.reload();
                sendSmsButton.setEnabled(true);
                sendSmsButton.setText(R.string.button_free_send);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading(0);
                String message = error.getMessage();
                if (message != null) {
                    // Same colon trimming as in the login error listener: only the text after the
                    // first colon is shown.
                    ToastUtils.showText(message.substring(message.indexOf(":") + 1));
                }
                captchaWebView.reload();
                sendSmsButton.setEnabled(true);
                sendSmsButton.setText(R.string.button_free_send);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code and the presence of extras are checked; resultCode is ignored. A
        // return without data leaves the box as it was.
        if (requestCode == agreementRequestCode && data != null && data.getExtras() != null) {
            agreementCheck.setChecked(true);
        }
    }

    @Override
    protected void onDestroy() {
        // Setting the flag before the base teardown lets the countdown thread end at its next
        // check.
        destroyed = true;
        super.onDestroy();
    }
}
