/*
 * Shows a web page whose URL and title come from intent extras, optionally with a bottom bar that
 * returns a "choose" confirmation to the caller. readIntent reads the extras and hands off to
 * initWebView, which sets up the WebView with the two client fields and loads the page. The web
 * view client blocks network images while a page loads and unblocks them when it finishes.
 * closePage is the shared exit for the back key, the title bar, the bottom bar, a page that closes
 * its own window, and a missing URL.
 */
package com.altaro.boss.ui.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.altaro.boss.R;
import com.altaro.boss.utils.ToastUtils;

public class AgreementContentActivity extends BaseActivity implements View.OnClickListener {

    String openUrl, title;
    /**
     * Shows the bottom bar when the "needreturn" extra is true; it stays false when there are no
     * extras.
     */
    boolean needReturn = false;
    WebView webView;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_agreement_content);
        readIntent();
    }


    private void readIntent() {
        Bundle bundle = getIntent().getExtras();
        openUrl = bundle != null ? bundle.getString("openurl") : null;
        title = bundle != null ? bundle.getString("title") : null;
        needReturn = bundle != null && bundle.getBoolean("needreturn", false);
        initWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void initWebView() {
        findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
        findViewById(R.id.rl_bottom).setVisibility(needReturn ? View.VISIBLE : View.GONE);
        findViewById(R.id.rl_bottom).setOnClickListener(this);
        // Keeps the status bar visible on this page.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (title != null) {
            TextView titleView = (TextView) findViewById(R.id.tv_top_title);
            titleView.setText(title);
        }
        webView = (WebView) findViewById(R.id.WV_WebView_Content);
        progressBar = (ProgressBar) findViewById(R.id.PB_WebView_Progress);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= 8) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        webView.setDownloadListener(new ViewDownloadListener());
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // Caching is turned off and old cache and form data are cleared, so each open fetches the
        // page again.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.clearCache(true);
        webView.clearFormData();
        webView.requestFocusFromTouch();

        // Without a URL, the page closes at once with a toast.
        if (openUrl == null) {
            ToastUtils.showResId(R.string.toast_loading_failed);
            closePage();
        } else {
            // Images stay blocked until onPageFinished lifts the block, so text appears first.
            webView.getSettings().setBlockNetworkImage(true);
            webView.loadUrl(openUrl);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (openUrl != null)
            outState.putString("openurl", openUrl);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate has built the WebView, so the saved URL can be reloaded directly.
        openUrl = savedInstanceState.getString("openurl");
        webView.getSettings().setBlockNetworkImage(true);
        webView.loadUrl(openUrl);
    }

    private void closePage() {
        webView.clearView();
        webView.stopLoading();
        finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result;
        // Back walks the WebView history first and closes the page only when there is nothing to
        // go back to; in this branch the key event is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            result = true;
            if (webView.canGoBack())
                webView.goBack();
            else
                closePage();
        } else
            result = super.onKeyUp(keyCode, event);
        return result;
    }

    @Override
    public void onRefresh() {

    }

    @Override
    protected void handleMessage(Message msg) {

    }

    @Override
    protected String getPageName() {
        return "AgreementContentActivity";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_top_left_icon) {
            closePage();
        }else if (v.getId() == R.id.rl_bottom) {
            Intent intent = new Intent();
            intent.putExtra("choose",true);
            setResult(RESULT_OK,intent);
            closePage();
        }
    }


    /**
     * Hands any download link to an app that can view it; if none can, a loading-failed toast is
     * shown.
     */
    private class ViewDownloadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String s1, String s2, String s3, long l) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ToastUtils.showResId(R.string.toast_loading_failed);
            }

        }
    }

    @Override
    protected void onDestroy() {
        // Loading is stopped and child views removed before destroy releases the WebView.
        if (webView != null) {
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }




    WebChromeClient chromeClient = new WebChromeClient() {

        // Returning true marks console messages as handled, so they are not passed on to the
        // default logging.
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return true;
        }


        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
            closePage();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (newProgress == 100)
                progressBar.setVisibility(View.INVISIBLE);
            else if (newProgress > 0) {
                if (progressBar.getVisibility() == View.GONE || progressBar.getVisibility() == View.INVISIBLE)
                    progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
        }
    };

    WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean result = false;
            if (url.startsWith("intent://"))
                result = true;
            else
                result = super.shouldOverrideUrlLoading(view, url);
            return result;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            webView.getSettings().setBlockNetworkImage(true);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            webView.getSettings().setBlockNetworkImage(false);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load.
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // On a load error, the WebView is emptied and hidden, leaving only the toast; nothing
            // in this class makes it visible again.
            super.onReceivedError(view, errorCode, description, failingUrl);
            webView.loadUrl("");
            webView.setVisibility(View.GONE);
            ToastUtils.showResId(R.string.toast_loading_failed);
        }
    };


}
