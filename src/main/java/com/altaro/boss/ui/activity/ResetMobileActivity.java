/*
 * Changes the account's phone number in two steps. First, the user enters a new number and the
 * picture captcha shown in a WebView, and requests an SMS code. The cookie captured when the
 * captcha page finishes loading is stored in COOKIE and sent with that SMS request. After a
 * successful send, a background thread counts down 60 seconds and posts messages that
 * handleMessage turns into button labels. Second, the user confirms with the SMS code; success
 * clears the session and opens the login page.
 */
package com.altaro.boss.ui.activity;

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
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altaro.boss.R;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.api.BossApi3;
import com.altaro.boss.api.callback.SmsCallback;
import com.altaro.boss.api.callback.TransferCallback;
import com.altaro.boss.data.session.UserDao;
import com.altaro.boss.model.UserInfo;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.MaterialishProgressBar;

import java.util.HashMap;

public class ResetMobileActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Loaded in initViews; its phone is shown as the current number and used to reject an
     * unchanged number on confirm.
     */
    UserInfo userInfo;
    WebView webView;
    EditText et_phone;
    EditText et_rand;
    EditText et_sms_code;
    Button btn_free_send;
    /**
     * Volatile because onDestroy writes it on the UI thread while the countdown thread reads it.
     */
    volatile boolean isStopped = false;
    /**
     * Marks countdown messages so handleMessage can tell them apart from other messages.
     */
    int countdownMsgWhat = 100;
    /**
     * Stays empty until the captcha page first finishes loading; sendSmsCode sends whatever value
     * it holds.
     */
    String COOKIE = "";
    /**
     * Debounce flag for the send button: a tap clears it, and it is set back to true 500 ms later.
     */
    boolean canSend = true;
    MaterialishProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_reset_mobile);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        userInfo = UserDao.getInstance(this).loadUser();
        ((TextView) findViewById(R.id.tv_now_phone)).setText(getString(R.string.tips_now_phone) + userInfo.getPhone());

        et_phone = (EditText) findViewById(R.id.et_phone);
        et_rand = (EditText) findViewById(R.id.et_pic_verify_code);
        et_sms_code = (EditText) findViewById(R.id.et_sms_verify_code);

        btn_free_send = (Button) findViewById(R.id.btn_send_sms_verify_code);
        btn_free_send.setOnClickListener(this);
        webView = (WebView) findViewById(R.id.wv_code);
        progressBar = (MaterialishProgressBar) findViewById(R.id.pb_loading);
        webView.setOnTouchListener(new View.OnTouchListener() {

            long last;
            long now;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Times each press. For example, down at 1000 ms and up at 1300 ms gives 300 ≤
                // 500, so the page reloads; an 800 ms hold does nothing. Returning true consumes
                // every touch, so the page itself never receives them.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        now = AppUtils.currentTimeMillis();
                        break;
                    }

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        last = AppUtils.currentTimeMillis();
                        // a short tap reloads the captcha image
                        if ((last - now) <= 500) {
                            webView.reload();
                        }
                        break;
                }
                return true;
            }
        });
        //验证码webview初始化
        initWebView();
        //加载验证码链接
        webView.loadUrl(ApiConfig.verifyCodeUrl);
    }

    @Override
    protected void handleMessage(Message msg)
    {
        if (msg.what == countdownMsgWhat)
        {
            // arg1 is the number of seconds left: 59 shows the resend label with "(59)" and keeps
            // the button disabled, while 0 shows the plain label and enables it.
            if (msg.arg1 > 0)
            {
                btn_free_send.setText(getString(R.string.button_resend) + "(" + msg.arg1 + ")");
                btn_free_send.setEnabled(false);
            }
            else
            {
                btn_free_send.setText(getString(R.string.button_resend));
                btn_free_send.setEnabled(true);
            }
        }
    }

    @Override
    protected String getPageName()
    {
        return "ResetMobileActivity";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_top_left_icon) {
            finish();
        }
        //重新发送
        else if (v.getId() == R.id.btn_send_sms_verify_code) {

            if (canSend) {
                canSend = false;
                // The flag is reset whether or not validation below passes, so taps are ignored
                // for only 500 ms.
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        canSend = true;
                    }
                }, 500);
                String tel = et_phone.getText().toString().trim();
                String rand = et_rand.getText().toString().trim();
                // The phone is checked before the captcha text, and each failure has its own
                // toast.
                if (AppUtils.isValidPhone(tel)) {
                    if (rand.length() > 0) {
                        sendSmsCode(tel, rand);
                    } else {
                        ToastUtils.showResId(R.string.toast_input_pic_verify_code);
                    }
                } else {
                    ToastUtils.showResId(R.string.toast_input_phone);
                }
            }
        } else if (v.getId() == R.id.btn_confirm) {
            String tel = et_phone.getText().toString().trim();
            String capt = et_sms_code.getText().toString().trim();
            if (AppUtils.isValidPhone(tel)) {
                // Rejects a new number that equals the current one before checking for an SMS
                // code.
                if (!tel.equals(userInfo.getPhone())) {
                    if (capt.length() > 0)
                        resetMobile(tel, capt);
                    else {
                        ToastUtils.showResId(R.string.toast_input_sms_verify_code);
                    }
                } else {
                    ToastUtils.showResId(R.string.toast_same_phone);
                }
            } else {
                ToastUtils.showResId(R.string.toast_input_phone);
            }
        }
    }

    private void initWebView() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int mDensity = metrics.densityDpi;
        // Densities 240, 320 and 213 use FAR, 160 uses MEDIUM, 120 uses CLOSE, and any other
        // density falls back to MEDIUM.
        if (mDensity == 240) { //分辨率density
            webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (mDensity == 160) {
            webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (mDensity == 120) {
            webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (mDensity == 320) {
            webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (mDensity == 213) {
            webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else {
            webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(false);
        if (Build.VERSION.SDK_INT >= 8) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // With no cache and a cleared cache, each load or reload asks the server for a new
        // captcha.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.clearCache(true);
        webView.clearFormData();
        webView.requestFocusFromTouch();

        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

    }

    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A URL starting with "http" is loaded in this same view with images blocked and the
            // spinner shown. Any other non-null URL still returns true, so it is not loaded; only
            // a null URL falls through to the default handling.
            boolean handle = true;
            if (url != null) {
                if (url.startsWith("http")) {
                    webView.getSettings().setBlockNetworkImage(true);
                    webView.loadUrl(url);
                    progressBar.setVisibility(View.VISIBLE);
                }
            } else {
                setProgress(0);
                handle = super.shouldOverrideUrlLoading(view, url);
            }
            return handle;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Network images are blocked while the page loads, and onPageFinished unblocks them.
            webView.getSettings().setBlockNetworkImage(true);
            progressBar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            webView.getSettings().setBlockNetworkImage(false);
            // Reads the cookie for the captcha URL into COOKIE so the SMS request can send it, and
            // writes the same value back.
            CookieManager cookieManager = CookieManager.getInstance();
            COOKIE = cookieManager.getCookie(url);
            cookieManager.setCookie(url, COOKIE);
            // The spinner is hidden one second after loading ends, not at once.
            progressBar.postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    progressBar.setVisibility(View.GONE);
                }
            }, 1000);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any SSL error cancels the load instead of proceeding with it.
            handler.cancel();
            progressBar.postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    progressBar.setVisibility(View.GONE);
                }
            }, 1000);
            dismissLoading(1000);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Hides the spinner after a second and shows a loading-failed toast.
            super.onReceivedError(view, errorCode, description, failingUrl);
            progressBar.postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    progressBar.setVisibility(View.GONE);
                }
            }, 1000);

            String data = "";
            webView.loadUrl(data);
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

    private void resetMobile(String phone, String capt) {
        showLoading();
        BossApi3.getInstance().postResetMobile(this, phone, capt, new TransferCallback() {
            @Override
            public void onSuccess(String successInfo) {
                dismissLoading(0);
                // The session is cleared before the login page opens, so the user has to sign in
                // again.
                AppUtils.clearUserSession(ResetMobileActivity.this);
                AppUtils.openLoginPage(ResetMobileActivity.this);
            }

            @Override
            public void onFailure(String failureInfo) {
                dismissLoading(0);
                ToastUtils.showText(failureInfo);
            }
        }, getErrorListener());
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        isStopped = true;
        super.onDestroy();
    }

    public void startCountdown() {
        // The count starts at 60, and each pass sleeps one second before decrementing. The first
        // message therefore carries 59 after about 1 s, and the last carries 0 after about 60 s,
        // which re-enables the button. isStopped is checked again after the sleep, so no message
        // is posted once onDestroy has run. An interrupt is only printed, and the loop goes on.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int countdown = 60;
                while (countdown > 0 && !isStopped) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (isStopped) {
                        break;
                    }
                    countdown--;
                    // A new Message is created on every pass because each one is handed off to the
                    // handler.
                    Message msg = new Message();
                    msg.what = countdownMsgWhat;
                    msg.arg1 = countdown;
                    sendHandlerMessage(msg);
                }
            }
        }).start();
    }

    public void sendSmsCode(String phone, String verifyCode) {
        // The button stays disabled with the sending label until a callback below either starts
        // the countdown or restores it.
        btn_free_send.setEnabled(false);
        btn_free_send.setText(R.string.button_sending);

        HashMap<String, String> params = new HashMap<String, String>();
        // Sends the captured captcha cookie alongside the phone number and the captcha text.
        params.put("Cookie", COOKIE);
        BossApi3.getInstance().sendSms(ResetMobileActivity.this, phone, verifyCode, "3", params, new SmsCallback() {
            @Override
            public void onSuccess(String successInfo) {
                // The button stays disabled; it is enabled again only when the countdown reaches
                // 0.
                startCountdown();
            }

            @Override
            public void onFailure(String failureInfo) {
                ToastUtils.showText(failureInfo);
                // Loads a new captcha and restores the button so the user can try again.
                webView.reload();
                btn_free_send.setEnabled(true);
                btn_free_send.setText(R.string.button_free_send);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading(0);
                String message = error.getMessage();
                if (message != null) {
                    // Shows the text after the first colon; for example, "java.io.IOException:
                    // timeout" shows " timeout". With no colon, indexOf gives -1, so +1 gives 0
                    // and the whole message is shown.
                    ToastUtils.showText(message.substring(message.indexOf(":") + 1));
                }
                webView.reload();
                btn_free_send.setEnabled(true);
                btn_free_send.setText(R.string.button_free_send);
            }
        });
    }
}
