/*
 * Shows a guide web page whose URL, title and id arrive as intent extras, and lets the user share
 * a link to that guide. onCreate registers the share handlers first, then reads the extras,
 * configures the WebView and loads the URL. The WebView and chrome clients drive the progress bar,
 * hold back images until a page finishes and react to errors. The top-left button and the back key
 * close the page, and the top-right button opens the share panel. The title and id read at startup
 * also build the text and the link that every share target sends.
 */
package com.altaro.boss.ui.activity;

import android.content.Context;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.ClipboardManager;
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
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.utils.ToastUtils;
import com.umeng.socialize.bean.CustomPlatform;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class DetailWebViewForUserGuideActivity extends BaseActivity implements View.OnClickListener {
    /**
     * One share service serves the whole activity; its config holds the SSO handlers, custom
     * platforms and listeners that the share methods and onDestroy work on.
     */
    private final UMSocialService shareService = UMServiceFactory.getUMSocialService("com.altaro.fangyangtuan");
    WebView webView;
    ProgressBar progressBar;
    /**
     * Set from the "openurl" extra, or from saved state when the activity is restored; a null
     * value makes initWebView close the page.
     */
    String openUrl;
    String title;
    /**
     * Appended to ApiConfig.helpBaseUrl to form the shared link; it is -1 only when the intent has
     * no extras at all.
     */
    int guideId;

    WebChromeClient chromeClient = new WebChromeClient() {

        // Returning true marks page console messages as handled, so the WebView does not report
        // them further.
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return true;
        }

        public void onCloseWindow(WebView view) {
            super.onCloseWindow(view);
            // A script closing its window finishes the whole activity, not just the page.
            closePage();
        }

        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // At 100 the bar is hidden; at 0 nothing changes; from 1 to 99 the bar is shown again
            // if needed and set, so a reported 35 shows a bar at 35.
            if (newProgress == 100) {
                progressBar.setVisibility(View.INVISIBLE);
            } else if (newProgress > 0) {
                if (progressBar.getVisibility() == View.GONE || progressBar.getVisibility() == View.INVISIBLE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
        }

    };

    /**
     * Sends any download the page starts to whichever app handles a plain view intent for that
     * URL, rather than downloading inside this screen.
     */
    private class ViewDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimeType, long contentLength) {

            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No app can open the URL, so the user only sees the loading-failed toast.
                ToastUtils.showResId(R.string.toast_loading_failed);
            }
        }
    }

    WebViewClient viewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 拦截 intent:// 跳转
            if (url.startsWith("intent://")) return true;
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            // Network images are blocked while a page loads so its text appears first;
            // onPageFinished lifts the block, which makes the images load.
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
            // Cancelling stops the load for any page with a certificate error; no error page or
            // toast is shown in this case.
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // After a load error the WebView is hidden and a toast replaces it, so the user does
            // not see the failed page.
            webView.loadUrl("");
            webView.setVisibility(View.GONE);
            ToastUtils.showResId(R.string.toast_loading_failed);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initShareConfig runs before loadArguments, so the SSO handlers are registered before the
        // share button can be tapped.
        setContentLayout(R.layout.activity_detail_webview_for_user_guide);
        initShareConfig();
        loadArguments();
    }

    private void loadArguments() {
        Bundle extras = getIntent().getExtras();
        openUrl = extras != null ? extras.getString("openurl") : null;
        title = extras != null ? extras.getString("title") : null;
        // When extras exist but lack "id", getInt returns 0, so -1 only marks a missing bundle.
        guideId = extras != null ? extras.getInt("id") : -1;
        initWebView();
    }

    private void initWebView() {
        // Both top-bar buttons send their clicks to onClick, which tells them apart by view id.
        findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
        findViewById(R.id.rl_top_right_icon).setOnClickListener(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);//显示Activity上面的状态栏
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (title != null)
            ((TextView) findViewById(R.id.tv_top_title)).setText(title);
        // webView is set here, so closePage and the lifecycle methods that use it depend on this
        // method having run.
        webView = (WebView) findViewById(R.id.WV_WebView_Content);
        progressBar = (ProgressBar) findViewById(R.id.PB_WebView_Progress);
        webView.setWebViewClient(viewClient);
        webView.setWebChromeClient(chromeClient);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= 8)
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.setDownloadListener(new ViewDownloadListener());
        webView.getSettings().setDatabaseEnabled(true); // webview是否应该启用数据库存储api
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // No-cache mode together with clearCache and clearFormData makes each visit fetch the
        // guide fresh and leaves no earlier form input.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.clearCache(true);
        webView.clearFormData();
        webView.requestFocusFromTouch();
        if (openUrl != null) {
            // Images stay blocked until onPageFinished runs, matching the step in onPageStarted.
            webView.getSettings().setBlockNetworkImage(true);
            webView.loadUrl(openUrl);
        } else {
            ToastUtils.showResId(R.string.toast_loading_failed);
            // Without a URL there is nothing to show, so the activity ends right after the toast.
            closePage();
        }
    }

    @Override
    protected void handleMessage(Message msg) {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Besides the parent's state, only the URL is saved. onRestoreInstanceState reloads it,
        // while the title and guide id come from the intent again.
        if (openUrl != null)
            outState.putString("openurl", openUrl);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // super is not called here; the URL saved by onSaveInstanceState is loaded again into the
        // WebView that onCreate has already built.
        openUrl = savedInstanceState.getString("openurl");
        webView.getSettings().setBlockNetworkImage(true);
        webView.loadUrl(openUrl);
    }

    private void closePage() {
        // The view is cleared and loading stopped before finish, so the page stops updating while
        // the activity closes.
        webView.clearView();
        webView.stopLoading();
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_top_left_icon) {
            closePage();
        } else if (v.getId() == R.id.rl_top_right_icon) {
            // The right icon opens the share panel; share rebuilds all share content each time it
            // is called.
            share();
        }
    }


    @Override
    protected String getPageName() {
        return "DetailWebViewForUserGuideActivity";
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back walks the WebView history first; only on the first page does it close the
            // activity, and the key is consumed in both cases.
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
            closePage();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }


    @Override
    protected void onResume() {
        if (null != webView) {
            // WebView.onResume and onPause exist only from Honeycomb on; the null check covers a
            // call before initWebView assigned the view.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.onResume();
            }
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (null != webView) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.onPause();
            }
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.stopLoading();
            webView.removeAllViews();
            // Loading is stopped and child views removed before destroy; the share config's
            // listeners are then dropped so they do not outlive the activity.
            webView.destroy();
        }
        shareService.getConfig().cleanListeners();
        super.onDestroy();
    }

    /**
     * 根据requestCode获取对应的SsoHandler
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The share SDK starts SSO logins with its own request codes, so the handler registered
        // for that code gets the result and finishes the authorization; other codes are ignored.
        UMSsoHandler ssoHandler = SocializeConfig.getSocializeConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * 初始化分享
     */
    private void initShareConfig() {
        shareService.getConfig().setDefaultShareLocation(false);
        //配置SSO
        shareService.getConfig().setSsoHandler(new SinaSsoHandler());
        shareService.getConfig().setSinaCallbackUrl("http://sns.whalecloud.com/sina2/callback");
        // Sina and TencentWB get SSO handlers here, while the QQ, QZone and WEIXIN handlers are
        // added to the SDK in the two helpers below.
        shareService.getConfig().setSsoHandler(new TencentWBSsoHandler());
        initQqShare();
        initWeixinShare();
    }

    /**
     * 初始化微信
     */
    private void initWeixinShare() {
    /*for friend WEIXIN 微信好友*/
        UMWXHandler wxHandler2 = new UMWXHandler(this, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        wxHandler2.addToSocialSDK();
    /*for group WEIXIN_CIRCLE 微信朋友圈*/
        UMWXHandler wxCircleHandler2 = new UMWXHandler(this, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        // Two WEIXIN handlers are registered with the same arguments; only this one is set to
        // target the circle, giving WEIXIN and WEIXIN_CIRCLE separate entries.
        wxCircleHandler2.setToCircle(true);
        wxCircleHandler2.addToSocialSDK();
    }

    private void initQqShare() {
    /*for friend QQ*/
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        qqSsoHandler.addToSocialSDK();
    /*for group QZONE*/
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        // QQ and QZone each need their own handler added to the SDK to appear as share targets.
        qZoneSsoHandler.addToSocialSDK();
    }

    /**
     * 分享
     */
    public void share() {
        // Content must be prepared before openShare, because the panel sends whatever the service
        // holds when the user picks a target.
        prepareShareContent();
        shareService.getConfig().closeToast();
        // This order sets where the built-in targets appear in the share panel; the SMS and
        // copy-link entries are added after it.
        shareService.getConfig().setPlatformOrder(
                SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
                SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT);
        addSmsPlatform();   //    添加短信平台
        addCopyLinkPlatform();   //    添加复制链接平台
        shareService.openShare(this, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
                // Results for WEIXIN produce no toast at all; for other targets 200 shows success,
                // 40000 shows cancelled, and any other code is shown with the failure text, such
                // as "... : error code : 500".
                if (platform.getReqCode() == SHARE_MEDIA.WEIXIN.getReqCode()) return;
                if (stCode == 200)
                    ToastUtils.showResId(R.string.toast_share_success);
                else if (stCode == 40000)
                    ToastUtils.showText(DetailWebViewForUserGuideActivity.this.getString(R.string.toast_share_canceled));
                else
                    ToastUtils.showText(DetailWebViewForUserGuideActivity.this.getString(R.string.toast_share_failed) + " : error code : " + stCode);
            }
        });
    }
    public void addSmsPlatform() {

        CustomPlatform mCustomPlate = new CustomPlatform("SHARE_MSG", getString(R.string.boss_invite_share_msg), R.drawable.boss_icon_share_msg);

        mCustomPlate.mGrayIcon = R.drawable.boss_icon_share_msg;

        mCustomPlate.mClickListener = new SocializeListeners.OnSnsPlatformClickListener() {

            @Override
            public void onClick(Context context, SocializeEntity se,
                                SocializeListeners.SnsPostListener spl) {
                // Every "%" in the template is replaced by the guide title; a null title is
                // inserted as the text "null".
                String content = getString(R.string.tips_help_share_item_content2).replace("%",""+title);
                String shareUrl = ApiConfig.helpBaseUrl + guideId;
                StringBuffer buffer = new StringBuffer(content);
                // The SMS body is the filled template, two spaces, the guide link, two spaces and
                // the app name text.
                buffer.append("  ").append(shareUrl).append("  ").append(getString(R.string.boss_from_app));

                // An smsto: URI with no number opens the SMS composer with the body filled in and
                // the recipient left for the user.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                intent.putExtra("sms_body", buffer.toString());
                startActivity(intent);
            }
        };

        shareService.getConfig().addCustomPlatform(mCustomPlate);

    }

    public void addCopyLinkPlatform() {

        // This custom entry copies the guide link instead of posting it anywhere.
        CustomPlatform mCustomPlate = new CustomPlatform("SHARE_LINK", getString(R.string.boss_copy_link), R.drawable.boss_icon_share_link);

        mCustomPlate.mGrayIcon = R.drawable.boss_icon_share_link;

        mCustomPlate.mClickListener = new SocializeListeners.OnSnsPlatformClickListener() {

            @Override
            public void onClick(Context context, SocializeEntity se,
                                SocializeListeners.SnsPostListener spl) {
                try {
                    // Before Honeycomb only the android.text clipboard class exists; later
                    // versions use android.content, and both receive the same link text.
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                        android.text.ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        clipboardManager.setText(ApiConfig.helpBaseUrl + guideId);
                    } else {
                        android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        clipboardManager.setText(ApiConfig.helpBaseUrl + guideId);
                    }
                    ToastUtils.showResId(R.string.toast_copy_complete);
                } catch (Exception e) {
                    // Any failure while reaching the clipboard shows the copy-error toast instead
                    // of the success toast.
                    ToastUtils.showResId(R.string.toast_copy_error);
                }
            }
        };

        shareService.getConfig().addCustomPlatform(mCustomPlate);

    }

    /**
     * 准备分享内容
     */
    private void prepareShareContent() {
        String shareTitle = title;
        String shareContent = getString(R.string.tips_help_share_content);
        // Sina, TencentWB and WEIXIN_CIRCLE use this title-filled template text; WEIXIN, QZone and
        // QQ use the generic share text instead.
        String shareCircleContent = getString(R.string.tips_help_share_item_content2).replace("%",""+title);
        String shareUrl = ApiConfig.helpBaseUrl + guideId;
        // One image, pointing at the guide link, is shared by every target, so tapping it on any
        // platform opens that guide.
        UMImage image = new UMImage(this, ApiConfig.spreadCodeLogoUrl);
        image.setTargetUrl(shareUrl);
        // The service-wide content and image are the defaults; each platform object below replaces
        // them for its own target.
        shareService.setShareContent(shareContent);
        if (image != null)
            shareService.setShareImage(image);
        SinaShareContent sinaContent = new SinaShareContent();
        sinaContent.setTitle(shareTitle);
        // Sina posts carry the link inside the text as well as in the target URL, since the text
        // is what the post shows.
        sinaContent.setShareContent(shareCircleContent + "  " + shareUrl);
        sinaContent.setShareImage(image);
        sinaContent.setTargetUrl(shareUrl);
        shareService.setShareMedia(sinaContent);
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setTitle(shareTitle);
        weixinContent.setShareContent(shareContent);
        weixinContent.setShareMedia(image);
        weixinContent.setTargetUrl(shareUrl);
        shareService.setShareMedia(weixinContent);
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setTitle(shareTitle);
        circleMedia.setShareContent(shareCircleContent);
        circleMedia.setShareMedia(image);
        circleMedia.setTargetUrl(shareUrl);
        shareService.setShareMedia(circleMedia);
        QZoneShareContent qzone = new QZoneShareContent();
        qzone.setTitle(shareTitle);
        qzone.setShareContent(shareContent);
        qzone.setShareMedia(image);
        qzone.setTargetUrl(shareUrl);
        shareService.setShareMedia(qzone);
        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setTitle(shareTitle);
        qqShareContent.setShareContent(shareContent);
        qqShareContent.setShareMedia(image);
        qqShareContent.setTargetUrl(shareUrl);
        shareService.setShareMedia(qqShareContent);
        TencentWbShareContent tencentWbShareContent = new TencentWbShareContent();
        tencentWbShareContent.setTitle(shareTitle);
        // As with Sina, the TencentWB text ends with the link.
        tencentWbShareContent.setShareContent(shareCircleContent + "  " + shareUrl);
        tencentWbShareContent.setTargetUrl(shareUrl);
        tencentWbShareContent.setShareMedia(image);
        shareService.setShareMedia(tencentWbShareContent);
    }
}
