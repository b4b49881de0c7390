/*
 * Shows a page in a WebView, using the "openurl", "title" and "needreturn" extras.
 * readIntentExtras reads the extras and then calls initWebView, which sets up the view and its
 * clients and loads the page, or closes when there is no URL. Network images are blocked from page
 * start until page finish. When "needreturn" is set, a bottom bar returns RESULT_OK with "choose"
 * set to true. The back button, the top-left icon, a window-close request from the page and a
 * missing URL all go through closeWebView, which stops loading and finishes.
 */
package com.altaro.boss.ui.activity;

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

public class AuthAgreementContentActivity extends BaseActivity implements View.OnClickListener {

    String url = null;
    String title = null;

    WebView webView;
    ProgressBar progressBar;
    /**
     * Read from the "needreturn" extra, which defaults to false; it decides whether the bottom bar
     * is shown.
     */
    boolean needReturn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_auth_agreement_content);
        readIntentExtras();
    }

    @SuppressWarnings("deprecation")
    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        // With no extras at all, url stays null and initWebView closes the screen.
        url = extras != null ? extras.getString("openurl") : null;
        title = extras != null ? extras.getString("title") : null;
        needReturn = extras != null && extras.getBoolean("needreturn", false);
        initWebView();
    }

    public void initWebView() {
        findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
        findViewById(R.id.rl_bottom).setVisibility(needReturn ? View.VISIBLE : View.GONE);
        findViewById(R.id.rl_bottom).setOnClickListener(this);
        // Forces the window out of fullscreen while the page is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (title != null)
            ((TextView) findViewById(R.id.tv_top_title)).setText(title);
        webView = (WebView) findViewById(R.id.WV_WebView_Content);
        progressBar = (ProgressBar) findViewById(R.id.PB_WebView_Progress);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.setDownloadListener(new ExternalDownloadListener());
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // Turns off the cache and clears any cached content and form data, so each open fetches
        // the page again.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.clearCache(true);
        webView.clearFormData();
        webView.requestFocusFromTouch();
        // With no URL there is nothing to load, so the user gets a failure toast and the screen
        // closes.
        if (url == null)
        {
            ToastUtils.showResId(R.string.toast_loading_failed);
            closeWebView();
        }
        else {
            // Images stay blocked until onPageFinished turns the block off.
            webView.getSettings().setBlockNetworkImage(true);
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the URL is saved; it is reloaded when the state is restored.
        if (url != null)
            outState.putString("openurl", url);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reloads the saved URL with images blocked, in the same way as the first load.
        url = savedInstanceState.getString("openurl");
        webView.getSettings().setBlockNetworkImage(true);
        webView.loadUrl(url);
    }

    /**
     * Every exit path goes through here, so loading is stopped before the activity finishes.
     */
    private void closeWebView() {
        webView.clearView();
        webView.stopLoading();
        finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back moves through the page history first, and only closes the screen when there is
            // no earlier page; the event is always reported as handled.
            if (webView.canGoBack())
                webView.goBack();
            else
                closeWebView();
            handled = true;
        }
        else {
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }

    WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Returning true marks console messages as handled, so they are not passed to the
            // default logging.
            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
            closeWebView();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // At 100 the bar is hidden; from 1 to 99 it is shown and updated; a progress of 0
            // changes nothing.
            if (newProgress == 100) {
                progressBar.setVisibility(View.INVISIBLE);
            }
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
            return url.startsWith("intent://") ? true : super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The image block is set again at the start of each page, including pages reached
            // through links.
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
            // Cancelling the handler stops loading any page with a certificate error.
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // On a load error the view is cleared and hidden and a toast is shown; the activity
            // stays open.
            webView.loadUrl("");
            webView.setVisibility(View.GONE);
            ToastUtils.showResId(R.string.toast_loading_failed);
        }

    };

    private class ExternalDownloadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                long contentLength) {
            // Downloads are passed to another app through ACTION_VIEW; if no app can take the URL,
            // a failure toast is shown.
            Uri uri = Uri.parse(url);
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(i);
            } catch (ActivityNotFoundException e) {
                ToastUtils.showResId(R.string.toast_loading_failed);
            }
        }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    protected void handleMessage(Message msg) {

    }

    @Override
    protected String getPageName() {
        return "AuthAgreementContentActivity";
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rl_top_left_icon) {
            closeWebView();
        } else if (view.getId() == R.id.rl_bottom) {
            // Tells the caller the user accepted, through the "choose" extra set to true.
            Intent intent = new Intent();
            intent.putExtra("choose", true);
            setResult(RESULT_OK, intent);
            closeWebView();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onDestroy() {
        // Stops, empties and destroys the WebView before the base class runs its own teardown.
        if (webView != null) {
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }
}
