/*
 * Shows one post as a scrolling list: a header with a WebView holding the post body, time, read
 * count and reply count, followed by paged replies, plus a reply input bar with an emoji panel and
 * a share sheet. onCreate reads the post id and then initViews starts three loads in parallel: the
 * WebView page, the post detail, and the first page of replies. Sending, deleting and reporting
 * replies go through dialogs and the shared BossApi2 instance, and a successful send or delete
 * refetches the list. The fields replyTarget, pageIndex and pendingRequest are shared between the
 * click handlers and the network callbacks, so their meaning must stay the same in both places.
 */
package com.altaro.boss.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altaro.boss.R;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.api.BossApi2;
import com.altaro.boss.api.SignedUrlBuilder;
import com.altaro.boss.api.callback.CancelCallback;
import com.altaro.boss.api.callback.GroupCallback;
import com.altaro.boss.api.callback.SupplierCallback;
import com.altaro.boss.api.callback.VoucherCallback;
import com.altaro.boss.image.ApiRequest;
import com.altaro.boss.model.OrderInfo;
import com.altaro.boss.model.TreeNode;
import com.altaro.boss.ui.adapter.ReplyAdapter;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.RichTextFormatter;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.EmojiEditText;
import com.altaro.boss.views.MaterialishProgressBar;
import com.altaro.boss.views.PullToRefreshView;
import com.altaro.boss.views.emoticons.EmoticonData;
import com.altaro.boss.views.emoticons.EmoticonsItemClickListener;
import com.altaro.boss.views.emoticons.EmoticonsView;
import com.umeng.socialize.bean.CustomPlatform;
import com.umeng.socialize.bean.SHARE_MEDIA;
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
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OfficePostDetailActivity extends BaseActivity implements View.OnClickListener,
        PullToRefreshView.OnFooterRefreshListener {

    /**
     * Id taken from the "postid" extra. It is -1 when the extra is absent, and in that case the
     * activity finishes before any view is set up.
     */
    int postId;
    /**
     * Stays null until loadPostDetail succeeds. Sharing is ignored while it is null.
     */
    OrderInfo postDetail;
    /**
     * The reply being answered. When it is null, a sent reply goes to the post itself.
     * toggleReplyTarget sets it, and a successful submit clears it.
     */
    TreeNode replyTarget;
    ReplyAdapter replyAdapter;

    Button actionButton;
    PullToRefreshView refreshView;
    ListView replyListView;
    View headerView;
    WebView contentWebView;
    MaterialishProgressBar loadingBar;
    /**
     * The signed content URL. It is saved in the instance state and reloaded into the WebView on
     * restore.
     */
    String openUrl;
    ImageView emojiButton;
    EmoticonsView emoticonsView;

    /**
     * The next page number that load-more will request. A load bumps it only when it returns a
     * full page.
     */
    int pageIndex = 1;
    /**
     * Holds a value only while a submitReply call is in flight. The send button does nothing until
     * every callback has reset it to null, which stops a second tap from sending twice.
     */
    ApiRequest pendingRequest;

    /**
     * The share SDK is configured before loadPostData, because loadPostData may call finish or may
     * build views that depend on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_office_post_detail);
        setInterceptTouch(false);
        initShareConfig();
        AppUtils.initActivity(this);

        loadPostData();
    }

    /**
     * Both openUrl and the header's loadUrl come from the same
     * SignedUrlBuilder.invitationReadContent call on postId.
     */
    private void loadPostData() {
        Bundle menuData = getIntent().getExtras();
        postId = menuData != null ? menuData.getInt("postid", -1) : -1;
        if (postId != -1) {
            openUrl = SignedUrlBuilder.invitationReadContent(this, postId);
            //加载内容正文
            initViews();
        } else {
            ToastUtils.showResId(R.string.toast_loading_failed);
            finish();
        }
    }

    private void initViews() {

        findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
        findViewById(R.id.rl_top_right_icon).setOnClickListener(this);
        actionButton = (Button) findViewById(R.id.btn_action);
        actionButton.setOnClickListener(this);

        refreshView = (PullToRefreshView) findViewById(R.id.ptrv_refresh);
        // Pull-down refresh stays off for good. Load-more stays off until a reply page comes back
        // full.
        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);
        refreshView.setOnFooterRefreshListener(this);
        replyAdapter = new ReplyAdapter(this);
        replyListView = (ListView) findViewById(R.id.list_reply);
        // The header is added before setAdapter. On older platform versions, ListView rejects
        // addHeaderView once an adapter is set.
        initWebHeader();
        replyListView.setAdapter(replyAdapter);
        replyAdapter.setListener(new ReplyAdapter.OnReplyActionListener() {
            @Override
            public void onAvatarClick(TreeNode reply, int pos) {//回复者头像
                Intent intent = new Intent(OfficePostDetailActivity.this, OtherAccountActivity.class);
                // The reply's getCreator() is what is passed as "otherid".
                intent.putExtra("otherid",reply.getCreator());
                startActivity(intent);
            }

            @Override
            public void onReplyClick(TreeNode reply, int pos) {
                toggleReplyTarget(reply);
            }

            @Override
            public void onOverflowClick(final TreeNode reply, int pos) {
                // Logged out opens the login screen. Otherwise the reply counts as the user's own
                // when the user id string equals getCreator(). Own replies get the delete
                // dialog, others the report dialog with ApiConfig.roleWorker.
                if(SignedUrlBuilder.getUserId() == null || SignedUrlBuilder.getUserId().equals("")){
                    Intent intent = new Intent(OfficePostDetailActivity.this, LoginActivity.class);
                    startActivity(intent);
                }else{
                    if(SignedUrlBuilder.getUserId().equals(reply.getCreator()+"")){
                        showDeleteReplyDialog(reply);
                    }else{
                        showReportDialog(ApiConfig.roleWorker, reply.getId());
                    }
                }
            }

            @Override
            public void onToggleRepliesClick(TreeNode reply, int pos) {
                // Expanding only flips the node's flag and redraws. No new request is made.
                reply.setExpanded(!reply.isExpanded());
                replyAdapter.notifyDataSetChanged();
            }

            @Override
            public void onContentClick(TreeNode reply, int pos) {
                toggleReplyTarget(reply);
            }
        });

        inputEditText = (EmojiEditText) findViewById(R.id.et_content);
        emojiButton = (ImageView) findViewById(R.id.iv_control_emoji);
        emojiButton.setOnClickListener(this);
        emoticonsView = (EmoticonsView) findViewById(R.id.emoji);
        // The panel edits the text in place. A tap inserts the selected code at the cursor, and
        // delete acts like the backspace key.
        emoticonsView.setEmoticonsItemClickListener(new EmoticonsItemClickListener() {
            @Override
            public void onEmoticonClick(int position) {
                // The emoji code at the tapped position is turned into a styled span by
                // RichTextFormatter and inserted at the selection start, not appended to the end.
                String emojiPath = new String(EmoticonData.codes[position]);
                Editable color = inputEditText.getEditableText();
                color.insert(inputEditText.getSelectionStart(),
                        RichTextFormatter.getInstance(OfficePostDetailActivity.this).createBuilder(emojiPath));
            }

            @Override
            public void onDeleteClick() {
                // Only ACTION_DOWN is sent. That single event deletes one character or span before
                // the cursor, just as a hardware DEL press would.
                inputEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                        KeyEvent.KEYCODE_DEL));
            }
        });
        // The panel starts hidden. The emoji button, outside taps and the back key then control
        // it.
        emoticonsView.setVisibility(View.GONE);

        // A hard cap of 140 characters on the raw text, so every emoji token counts at its full
        // length here, unlike in isReplyLengthValid.
        inputEditText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(140)
        });

        //未登录禁用输入框并提示
        if(SignedUrlBuilder.getUserId() == null || SignedUrlBuilder.getUserId().equals("")){
            // Same login rules as onUserChanged. Keep the two in step.
            inputEditText.setEnabled(false);
            inputEditText.setHint(R.string.hint_need_login);
            actionButton.setText(R.string.button_login);
        }else{
            inputEditText.setEnabled(true);
            if(replyTarget != null){
                inputEditText.setHint(getString(R.string.hint_input_reply_sb).replace("%",replyTarget.getNick()));
            }else{
                inputEditText.setHint(R.string.hint_input_reply);
            }
            actionButton.setText(R.string.button_send);
        }


        // The first page uses a size of 10. loadReplies moves pageIndex to 2 only if all 10 come
        // back.
        pageIndex = 1;
        loadPostDetail(postId);
        loadReplies(pageIndex, 10);

    }

    /**
     * Builds the list header around the WebView and starts loading the post page. The page's own
     * links never navigate inside this view, because webViewClient hands every one of them off.
     */
    private void initWebHeader() {
        headerView = getLayoutInflater().inflate(R.layout.header_office_post, null);
        contentWebView = (WebView) headerView.findViewById(R.id.WV_WebView_Content);
        loadingBar = (MaterialishProgressBar) headerView.findViewById(R.id.pb_webview_loading);
        contentWebView.setWebViewClient(webViewClient);
        contentWebView.setWebChromeClient(chromeClient);
        contentWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        contentWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        contentWebView.getSettings().setLoadWithOverviewMode(true);
        // Plugin support is turned on only for API level 8 and above, where setPluginState exists.
        if (Build.VERSION.SDK_INT >= 8) {
            contentWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        contentWebView.setDownloadListener(new DownloadStartListener());
        contentWebView.getSettings().setDatabaseEnabled(true);
        contentWebView.getSettings().setDomStorageEnabled(true);
        contentWebView.getSettings().setLightTouchEnabled(true);
        contentWebView.getSettings().setJavaScriptEnabled(true);
        //禁用webviewcache
        contentWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Together with LOAD_NO_CACHE, this makes each open fetch the page fresh instead of
        // showing stale content.
        contentWebView.clearCache(true);
        contentWebView.clearFormData();
        contentWebView.requestFocusFromTouch();
        // Network images stay blocked until onPageFinished or an error unblocks them, so the text
        // renders first.
        contentWebView.getSettings().setBlockNetworkImage(true);
        contentWebView.loadUrl(SignedUrlBuilder.invitationReadContent(this, postId));
        replyListView.addHeaderView(headerView);
    }

    /**
     * Needs both postDetail and headerView to be set, which is why only the detail success
     * callback calls it.
     */
    public void refreshPostInfo() {
        TextView timeView = (TextView) headerView.findViewById(R.id.tv_time);
        TextView readView = (TextView) headerView.findViewById(R.id.tv_read_num);
        timeView.setText(AppUtils.formatTime(postDetail.getCreateTime()));
        readView.setText(getString(R.string.tips_read_num) + postDetail.getReadTimes());
    }


    /**
     * Only the URL is saved. Replies and post detail are not part of the saved state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (openUrl != null) {
            outState.putString("openurl", openUrl);
        }
    }

    /**
     * Reloads the saved URL with images blocked again, so the same block-then-unblock cycle runs
     * as on a first load.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        openUrl = savedInstanceState.getString("openurl");
        contentWebView.getSettings().setBlockNetworkImage(true);
        contentWebView.loadUrl(openUrl);
    }

    /**
     * Console messages are reported as handled, so the default handler never logs them. A page's
     * window.close() closes the whole activity.
     */
    WebChromeClient chromeClient = new WebChromeClient() {
        public boolean onConsoleMessage(ConsoleMessage cm) {
            return true;
        }

        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
            closeDetail();
        }

        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

        }
    };

    /**
     * Controls the header page: every link opens elsewhere, a spinner is shown while loading, and
     * failures hide the view.
     */
    WebViewClient webViewClient = new WebViewClient() {

        // Returning true for every URL keeps the header WebView on the post page. The auth-manage
        // prefix goes to AuthManageActivity and finishes this screen for signed-in users, or to
        // the login screen otherwise. Any other URL opens in DetailWebViewActivity titled with the
        // app name.
        public boolean shouldOverrideUrlLoading(WebView view, String openurl) {
            if(openurl.startsWith(ApiConfig.siteBaseUrl +("boss/authenp!manage.action"))){
                if(SignedUrlBuilder.getUserId() != null && !SignedUrlBuilder.getUserId().equals("")){
                    Intent intent = new Intent(OfficePostDetailActivity.this,AuthManageActivity.class);
                    startActivity(intent);
                    finish();
                }else{
                    Intent intent = new Intent(OfficePostDetailActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }else {
                Intent intent = new Intent(OfficePostDetailActivity.this, DetailWebViewActivity.class);
                intent.putExtra("openurl", openurl);
                intent.putExtra("title", getString(R.string.app_name));
                startActivity(intent);
            }
            return true;
        }

        // Images are re-blocked at the start of every page load, including reloads from
        // onRestoreInstanceState.
        public void onPageStarted(WebView view, String openurl, Bitmap bitmap) {
            contentWebView.getSettings().setBlockNetworkImage(true);
            loadingBar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, openurl, bitmap);
        }

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            loadingBar.setVisibility(View.GONE);
            // The cast requires the WebView's parent in header_office_post to be a FrameLayout.
            // Switching to WRAP_CONTENT lets the list header grow to the full height of the loaded
            // page.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)contentWebView.getLayoutParams();
            params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
            contentWebView.setLayoutParams(params);
            contentWebView.getSettings().setBlockNetworkImage(false);
        }

        public void onReceivedSslError(WebView view,
                                       SslErrorHandler handler, SslError error) {
            contentWebView.getSettings().setBlockNetworkImage(false);
            loadingBar.setVisibility(View.GONE);
            // The load is cancelled on any certificate error. The spinner is hidden and images are
            // unblocked so the state stays consistent.
            handler.cancel();
        }

        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            contentWebView.getSettings().setBlockNetworkImage(false);
            loadingBar.setVisibility(View.GONE);
            //加载异常空白页
            contentWebView.loadUrl("");
            // After an error the header keeps only its post info and reply count, and the replies
            // below stay usable.
            contentWebView.setVisibility(View.GONE);
            ToastUtils.showResId(R.string.toast_loading_failed);

        }

    };

    /**
     * Web downloads are not fetched in place. The URL goes to whichever app handles ACTION_VIEW,
     * and a toast is shown when no app can.
     */
    private class DownloadStartListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ToastUtils.showResId(R.string.toast_loading_failed);
            }
        }

    }

    /**
     * Used by both the top-left button and a page's window.close(). The WebView is cleared and
     * stopped before the activity finishes.
     */
    private void closeDetail() {
        //清空页面并停止加载
        contentWebView.clearView();
        contentWebView.stopLoading();
        finish();

    }

    /**
     * 配置分享参数
     */
    private final UMSocialService socialService = UMServiceFactory.getUMSocialService("com.altaro.fangyangtuan");

    /**
     * Sets up the shared socialService: the location option is off, and single-sign-on handlers
     * are added for both Weibo services, QQ, Qzone, and WeChat plus WeChat Moments.
     */
    private void initShareConfig() {
        socialService.getConfig().setDefaultShareLocation(false);

        /**
         * 添加微博
         */
        socialService.getConfig().setSsoHandler(new SinaSsoHandler());
        // Registers the callback address the Weibo single-sign-on handler uses.
        socialService.getConfig().setSinaCallbackUrl("http://sns.whalecloud.com/sina2/callback");
        /**
         * 添加腾讯微博
         */
        socialService.getConfig().setSsoHandler(new TencentWBSsoHandler());
        //配置qq
        initQqShare();

        //配置微信
        initWeixinShare();
    }

    /**
     * Two handlers are built from the same id and secret. The second is flagged for Moments, so
     * both WeChat targets appear as separate share entries.
     */
    private void initWeixinShare() {
        String appID = "YOUR_WEIXIN_APP_ID";
        String appSecret = "YOUR_WEIXIN_APP_SECRET";
        // 添加微信平台
        UMWXHandler wxHandler = new UMWXHandler(this, appID, appSecret);
        wxHandler.addToSocialSDK();

        // 添加微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(this, appID, appSecret);
        // This flag is what separates the Moments entry from the plain WeChat chat entry.
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
    }

    /**
     * QQ and Qzone share one app id and key, and each gets its own handler.
     */
    private void initQqShare() {
        String appId = "YOUR_QQ_APP_ID";
        String appKey = "YOUR_QQ_APP_KEY";

        //添加QQ支持
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, appId, appKey);
        qqSsoHandler.addToSocialSDK();

        //添加QQ空间支持
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this, appId, appKey);
        qZoneSsoHandler.addToSocialSDK();
    }

    /**
     * Opens the share sheet for the loaded post. Content is set for every platform first, then the
     * platform order and the two custom entries (SMS and copy link), and only then is the sheet
     * opened.
     */
    public void sharePost(final OrderInfo orderInfo) {
        setShareContent(orderInfo);

        //关闭详细的分享的状态
        socialService.getConfig().closeToast();

        // Sets the display order of the built-in platforms, with WeChat Moments first and Tencent
        // Weibo last.
        socialService.getConfig().setPlatformOrder(
                SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE,
                SHARE_MEDIA.SINA,
                SHARE_MEDIA.TENCENT);

        addSmsPlatform(orderInfo);//添加短信的操作用户

        addCopyLinkPlatform(orderInfo);//添加复制链接到粘贴板的操作用户

        //注册分享成功回调
        socialService.openShare(this, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
            }

            // Result codes are read as 200 for success, 40000 for a user cancel, and anything else
            // as a failure, with the code shown in the toast.
            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                // No toast is shown for plain WeChat, compared by request code. Every other
                // platform, Moments included, shows one.
                if (platform.getReqCode() != SHARE_MEDIA.WEIXIN.getReqCode()) {
                    if (eCode == 200) {
                        ToastUtils.showResId(R.string.toast_share_success);
                    } else if (eCode == 40000) {
                        ToastUtils.showText(getString(R.string.toast_share_canceled));
                    } else {
                        String msg = getString(R.string.toast_share_failed)
                                + " : error code : " + eCode;
                        ToastUtils.showText(msg);
                    }
                }
            }
        });
    }

    /**
     * A custom sheet entry that opens the SMS composer instead of calling any share API. Both the
     * normal and the gray icon use the same drawable.
     */
    public void addSmsPlatform(final OrderInfo orderInfo) {
        CustomPlatform smsPlatform = new CustomPlatform(
                "SHARE_MSG", getString(R.string.boss_invite_share_msg), R.drawable.boss_icon_share_msg);
        smsPlatform.mGrayIcon = R.drawable.boss_icon_share_msg;
        smsPlatform.mClickListener = new SocializeListeners.OnSnsPlatformClickListener() {
            @Override
            public void onClick(Context context, SocializeEntity c, SocializeListeners.SnsPostListener snsPostListener) {
                //短信分享需要的内容
                String weibo_text = orderInfo.getShareTitle();
                String weibo_image_url = ApiConfig.cardUrl  + orderInfo.getInvitationId();
                // The "smsto:" URI has no number, so the user picks the recipient in the SMS app.
                Intent shareIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                // The body is the share title, two spaces, the card link, two spaces, and the
                // app's source string.
                shareIntent.putExtra("sms_body", weibo_text + "  " + weibo_image_url + "  " + getString(R.string.boss_from_app));
                startActivity(shareIntent);
            }
        };

        socialService.getConfig().addCustomPlatform(smsPlatform);
    }

    /**
     * A custom sheet entry that copies the card link, ApiConfig.cardUrl plus the invitation id, to
     * the clipboard. A success or error toast follows.
     */
    public void addCopyLinkPlatform(final OrderInfo orderInfo) {
        CustomPlatform smsPlatform = new CustomPlatform(
                "SHARE_LINK",getString(R.string.boss_copy_link), R.drawable.boss_icon_share_link);
        smsPlatform.mGrayIcon = R.drawable.boss_icon_share_link;
        smsPlatform.mClickListener = new SocializeListeners.OnSnsPlatformClickListener() {
            @Override
            public void onClick(Context context, SocializeEntity c,
                                SocializeListeners.SnsPostListener snsPostListener) {
                //复制到粘贴板链接
                try {
                    // Below API 11 only android.text.ClipboardManager exists. From 11 on, the
                    // content version is used. Any exception from either path shows the copy-error
                    // toast.
                    if (Build.VERSION.SDK_INT < 11) {
                        android.text.ClipboardManager clip = (android.text.ClipboardManager) getSystemService(
                                Context.CLIPBOARD_SERVICE);
                        clip.setText(ApiConfig.cardUrl + orderInfo.getInvitationId());
                    } else {
                        android.content.ClipboardManager clip = (android.content.ClipboardManager)
                                getSystemService(Context.CLIPBOARD_SERVICE);
                        clip.setText(ApiConfig.cardUrl + orderInfo.getInvitationId());
                    }
                    ToastUtils.showResId(R.string.toast_copy_complete);
                }catch (Exception e){
                    ToastUtils.showResId(R.string.toast_copy_error);
                }
            }
        };

        socialService.getConfig().addCustomPlatform(smsPlatform);
    }

    /**
     * 设置各平台的分享内容
     */
    private void setShareContent(OrderInfo orderInfo) {
        // The same link, cardUrl plus getInvitationId(), is used by every platform and by the SMS and
        // copy-link entries.
        String shareurl = ApiConfig.cardUrl + orderInfo.getInvitationId();
        String title = orderInfo.getShareTitle();
        String content = orderInfo.getShareContent();
        UMImage urlImage = new UMImage(this, orderInfo.getShareImage());
        urlImage.setTargetUrl(shareurl);

        // The generic text and image act as a default. The per-platform objects below then set
        // title, text, image and link for each target.
        socialService.setShareContent(content);
        // 设置分享图片
        if (urlImage != null){
            socialService.setShareImage(urlImage);
        }

        // For Sina Weibo and Tencent Weibo the link is also added to the text, after two spaces.
        // The other platforms carry it only as the target URL.
        SinaShareContent sinaShareContent = new SinaShareContent();
        sinaShareContent.setTitle(title);
        sinaShareContent.setShareContent(content +
                "  " + shareurl);
        sinaShareContent.setShareImage(urlImage);
        sinaShareContent.setTargetUrl(shareurl);
        socialService.setShareMedia(sinaShareContent);

        //微信
        WeiXinShareContent shareContent2 = new WeiXinShareContent();
        shareContent2.setTitle(title);
        shareContent2.setShareContent(content);
        shareContent2.setShareMedia(urlImage);
        shareContent2.setTargetUrl(shareurl);
        socialService.setShareMedia(shareContent2);

        CircleShareContent shareCircle = new CircleShareContent();
        shareCircle.setTitle(title);
        shareCircle.setShareContent(content);
        shareCircle.setShareMedia(urlImage);
        shareCircle.setTargetUrl(shareurl);
        socialService.setShareMedia(shareCircle);

        /**
         * QQ空间
         */
        QZoneShareContent qZoneShareContent=new QZoneShareContent();
        qZoneShareContent.setTitle(title);
        qZoneShareContent.setShareContent(content);
        qZoneShareContent.setShareMedia(urlImage);
        qZoneShareContent.setTargetUrl(shareurl);
        socialService.setShareMedia(qZoneShareContent);

        /**
         * qq分享
         */
        QQShareContent qqShareContent=new QQShareContent();
        qqShareContent.setTitle(title);
        qqShareContent.setShareContent(content);
        qqShareContent.setShareMedia(urlImage);
        qqShareContent.setTargetUrl(shareurl);
        socialService.setShareMedia(qqShareContent);

        TencentWbShareContent tencentWbShareContent=new TencentWbShareContent();
        tencentWbShareContent.setTitle(title);
        tencentWbShareContent.setShareContent(content + "  " + shareurl);
        tencentWbShareContent.setTargetUrl(shareurl);
        //设置分享图片
        tencentWbShareContent.setShareMedia(urlImage);
        socialService.setShareMedia(tencentWbShareContent);

    }

    /**
     * 适配Activity名
     */
    @Override
    protected String getPageName() {
        return "OfficePostDetailActivity";
    }

    /**
     * The reply input box. initViews sets it, and every login, hint and submit path reads it.
     */
    private EmojiEditText inputEditText;

    /**
     * Re-applies the signed-in or signed-out state of the input bar and send button. The hint
     * mentions the current reply target's nick if one is set.
     */
    @Override
    public void onUserChanged() {
        if(SignedUrlBuilder.getUserId() == null || SignedUrlBuilder.getUserId().equals("")){
            inputEditText.setEnabled(false);
            inputEditText.setHint(R.string.hint_need_login);
            actionButton.setText(R.string.button_login);
        }else{
            inputEditText.setEnabled(true);
            if(replyTarget != null){
                inputEditText.setHint(getString(R.string.hint_input_reply_sb).replace("%",replyTarget.getNick()));
            }else{
                inputEditText.setHint(R.string.hint_input_reply);
            }
            actionButton.setText(R.string.button_send);
        }
    }

    /**
     * Messages routed here are ignored.
     */
    @Override
    protected void handleMessage(Message msg) {

    }

    /**
     * Tapping a reply whose getId() equals the current target's clears the target. Any other
     * reply becomes the new target. The comparison uses getId() alone.
     */
    public void toggleReplyTarget(TreeNode reply) {
        if (replyTarget == null) {
            replyTarget = reply;
            inputEditText.setHint(getString(R.string.hint_input_reply_sb).replace("%", replyTarget.getNick()));
        } else if (replyTarget.getId() == reply.getId()) {
            replyTarget = null;
            inputEditText.setHint(R.string.hint_input_reply);
        } else {
            replyTarget = reply;
            inputEditText.setHint(getString(R.string.hint_input_reply_sb).replace("%", replyTarget.getNick()));
        }
    }

    /**
     * While the emoji panel is visible, a touch outside both the panel and the emoji button hides
     * it. Touches inside either one leave it open. The event is always passed on afterwards, so
     * the tap still reaches its view.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (emoticonsView != null && emoticonsView.getVisibility() == View.VISIBLE) {
            int[] location = {0, 0};
            int[] location2 = {0, 0};
            emoticonsView.getLocationInWindow(location);
            emojiButton.getLocationInWindow(location2);
            // Both rectangles are in window coordinates, matching the raw touch position an
            // activity receives. Because the comparisons are strict, a touch exactly on an edge
            // counts as outside.
            int left = location[0], top = location[1], right = left + emoticonsView.getWidth(), bottom = top + emoticonsView.getHeight();
            int left2 = location2[0], top2 = location2[1], right2 = left2 + emojiButton.getWidth(), bottom2 = top2 + emojiButton.getHeight();
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom)
                ;// 点击位置在表情面板内，忽略
            else      // 点击位置在表情面板外，且不在表情按钮上时收起表情面板
                if (event.getX() > left2 && event.getX() < right2 && event.getY() > top2 && event.getY() < bottom2)
                    ;
                else
                    emoticonsView.setVisibility(View.GONE);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Handles the four controls on this screen: close, share, the emoji toggle and the send/login
     * action button.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_top_left_icon) {
            closeDetail();
        } else if (v.getId() == R.id.rl_top_right_icon) {
            if (postDetail != null) {
                sharePost(postDetail);
            }
        }else if(v.getId() == R.id.iv_control_emoji){
            // The keyboard is hidden first, and the panel is shown 300 ms later, so the two are
            // not on screen at the same moment.
            if (emoticonsView.getVisibility() == View.GONE) {
                // hide the keyboard
                AppUtils.hideKeyboard(inputEditText);
                // Then post
                emoticonsView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        emoticonsView.setVisibility(View.VISIBLE);
                    }
                }, 300);
            } else
                emoticonsView.setVisibility(View.GONE);
        }
        else if (v.getId() == R.id.btn_action) {
            if(SignedUrlBuilder.getUserId() == null || SignedUrlBuilder.getUserId().equals("")){
                startActivity(new Intent(this,LoginActivity.class));
            }else {
                if (isReplyLengthValid()) {
                    // Taps while a submit is still running are silently dropped.
                    if (pendingRequest == null) {
                        // With no target the reply goes to the post itself and the three numbers
                        // are 0. Otherwise the target's getId() and getCreator() are passed
                        // as order and pId.
                        if (replyTarget == null) {
                            submitReply(postId, inputEditText.getText().toString().trim(),
                                    0, 0, 0);
                        } else {
                            submitReply(postId, inputEditText.getText().toString().trim(),
                                    replyTarget.getId(), 0, replyTarget.getCreator());
                        }
                    }
                } else {
                    ToastUtils.showResId(R.string.toast_reply_not_enough);
                }
            }
        }
    }

    /**
     * Fetches the post detail for the header. A valid postDetail is what enables the share button.
     */
    public void loadPostDetail(final int postId) {
        BossApi2.getInstance().getInvitationDetail(this, postId, new SupplierCallback() {
            @Override
            public void onSupplierLoaded(OrderInfo orderInfo, String tip) {
                postDetail = orderInfo;
                refreshPostInfo();
            }

            @Override
            public void onFailure(String msg) {
                ToastUtils.showText(msg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError vError) {
                // Shows the Volley message after its first colon. For "Error:timeout" that is
                // "timeout". With no colon, indexOf gives -1, so the whole message is shown.
                ToastUtils.showText(vError.getMessage()
                        .substring(vError.getMessage().indexOf(":") + 1));
            }
        });
    }

    /**
     * Replaces the list with the given page. Both refresh gestures are off while the request runs.
     * A full page, for example 10 of 10, moves the field pageIndex forward by one and turns
     * load-more on. A short page leaves load-more off.
     */
    private void loadReplies(final int pageIndex, final int pageSize) {
        showLoading();
        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);
        BossApi2.getInstance().getReplyList(this, postId, 0, pageIndex, pageSize,
                new VoucherCallback() {
                    @Override
                    public void onVouchersLoaded(ArrayList<TreeNode> orderList, int total, String msg) {
                        pendingRequestDone(0);
                        replyAdapter.setReplies(orderList);
                        replyAdapter.notifyDataSetChanged();
                        TextView replyNum = (TextView) headerView.findViewById(R.id.tv_reply_num);
                        replyNum.setText(getString(R.string.tips_reply_num).replace("%", total+""));
                        // The parameter pageIndex shadows the field, so the increment below uses
                        // the explicit OfficePostDetailActivity.this prefix.
                        if (orderList.size() >= pageSize) {
                            OfficePostDetailActivity.this.pageIndex = OfficePostDetailActivity.this.pageIndex + 1;
                            refreshView.setEnablePullLoadMoreDataStatus(true);
                        } else {
                            refreshView.setEnablePullLoadMoreDataStatus(false);
                        }
                        finishRefresh();
                    }

                    @Override
                    public void onFailure(String msg) {
                        pendingRequestDone(0);
                        ToastUtils.showText(msg);
                        finishRefresh();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError vError) {
                        pendingRequestDone(0);
                        ToastUtils.showText(vError.getMessage()
                                .substring(vError.getMessage().indexOf(":") + 1));
                        finishRefresh();
                    }
                });
    }

    /**
     * Refetches everything in one request after a send or delete, asking page 1 with a size one
     * larger than the adapter's current count. For example, 20 shown asks for 21. pageIndex is
     * left unchanged.
     */
    private void reloadReplies() {
        showLoading();
        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);
        final int reloadSize = replyAdapter.getCount() + 1;
        BossApi2.getInstance().getReplyList(this, postId, 0, 1, reloadSize,
                new VoucherCallback() {
                    @Override
                    public void onVouchersLoaded(ArrayList<TreeNode> orderList, int total, String msg) {
                        pendingRequestDone(0);
                        replyAdapter.setReplies(orderList);
                        replyAdapter.notifyDataSetChanged();
                        TextView replyNum = (TextView) headerView.findViewById(R.id.tv_reply_num);
                        replyNum.setText(getString(R.string.tips_reply_num).replace("%", total+""));
                        // Getting back at least the requested size, 21 in that example, means more
                        // replies may exist, so load-more is turned back on.
                        if (orderList.size() >= reloadSize) {
                            refreshView.setEnablePullLoadMoreDataStatus(true);
                        } else {
                            refreshView.setEnablePullLoadMoreDataStatus(false);
                        }
                        finishRefresh();
                    }

                    @Override
                    public void onFailure(String msg) {
                        pendingRequestDone(0);
                        ToastUtils.showText(msg);
                        finishRefresh();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError vError) {
                        pendingRequestDone(0);
                        ToastUtils.showText(vError.getMessage()
                                .substring(vError.getMessage().indexOf(":") + 1));
                        finishRefresh();
                    }
                });
    }

    /**
     * Called from the footer pull. It appends the next page instead of replacing the list, and
     * unlike loadReplies it does not show the loading indicator or disable the gestures first.
     */
    private void loadMoreReplies(final int pageIndex, final int pageSize) {
        BossApi2.getInstance().getReplyList(this, postId, 0, pageIndex, pageSize,
                new VoucherCallback() {
                    @Override
                    public void onVouchersLoaded(ArrayList<TreeNode> orderList, int total, String msg) {
                        pendingRequestDone(0);
                        // Appended rows go after the existing ones. Replacing them here would drop
                        // the pages that were already shown.
                        replyAdapter.addReplies(orderList);
                        replyAdapter.notifyDataSetChanged();
                        TextView replyNum = (TextView) headerView.findViewById(R.id.tv_reply_num);
                        replyNum.setText(getString(R.string.tips_reply_num).replace("%", total+""));
                        // When the field pageIndex is not 1, the list scrolls down 600 px over
                        // 1000 ms, after a 1300 ms delay, so the new rows come into view.
                        if (OfficePostDetailActivity.this.pageIndex != 1) {
                            replyListView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    replyListView.smoothScrollBy(600, 1000);
                                }
                            }, 1300);
                        }
                        // The same full-page rule as the first load: 10 of 10 moves to the next
                        // page, and fewer turns load-more off.
                        if (orderList.size() >= pageSize) {
                            OfficePostDetailActivity.this.pageIndex = OfficePostDetailActivity.this.pageIndex + 1;
                            refreshView.setEnablePullLoadMoreDataStatus(true);
                        } else {
                            refreshView.setEnablePullLoadMoreDataStatus(false);
                        }
                        finishRefresh();
                    }

                    @Override
                    public void onFailure(String msg) {
                        pendingRequestDone(0);
                        ToastUtils.showText(msg);
                        finishRefresh();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError vError) {
                        pendingRequestDone(0);
                        ToastUtils.showText(vError.getMessage()
                                .substring(vError.getMessage().indexOf(":") + 1));
                        finishRefresh();
                    }
                });
    }

    /**
     * Sends a reply and records the request in pendingRequest. Every callback path sets it back to
     * null, which re-enables the send button.
     */
    public void submitReply(final int parentId, String content, final int order,
                            int host, final int pId) {
        showLoading();
        pendingRequest = BossApi2.getInstance().submitReply(this, parentId, content, order,
                host, pId, new GroupCallback() {
                    @Override

                    public void onSuccess(String msg) {
                        pendingRequestDone(0);
                        AppUtils.notifyReplySuccess(OfficePostDetailActivity.this);
                        // Success refetches the list, clears the target and text, and hides the
                        // keyboard. The new reply appears through the reload, not by local
                        // insertion.
                        reloadReplies();
                        replyTarget = null;
                        inputEditText.setText("");
                        AppUtils.hideKeyboard(inputEditText);
                        pendingRequest = null;
                    }

                    @Override
                    public void onFailure(String msg) {
                        pendingRequestDone(0);
                        ToastUtils.showText(msg);
                        pendingRequest = null;
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError vError) {
                        pendingRequestDone(0);
                        ToastUtils.showText(vError.getMessage()
                                .substring(vError.getMessage().indexOf(":") + 1));
                        pendingRequest = null;

                    }
                });
    }


    /**
     * Deletes one reply by id. On success the whole list is refetched with reloadReplies. Network
     * errors go to the base class's default listener.
     */
    public void deleteReply(final int replyId) {
        showLoading();
        BossApi2.getInstance().deleteReply(this, replyId, new CancelCallback() {
            @Override
            public void onSuccess(String msg) {
                pendingRequestDone(0);
                reloadReplies();
            }

            @Override
            public void onFailure(String msg) {
                pendingRequestDone(0);
                ToastUtils.showText(msg);
            }
        }, defaultErrorListener());
    }

    /**
     * Requests the page stored in pageIndex with size 10. The success callback moves pageIndex
     * forward only on a full page.
     */
    @Override
    public void onFooterRefresh(final PullToRefreshView view) {
        loadMoreReplies(pageIndex, 10);
    }

    /**
     * Guards against refreshView being null, since callbacks may arrive when it was never set.
     */
    private void finishRefresh() {
        if (refreshView != null) {
            refreshView.completeRefresh(1000);
        }
    }

    /**
     * A bottom-anchored sheet as wide as the screen. Its report button opens ReportPostActivity
     * with the given id and type as extras, then dismisses the sheet. Tapping outside the sheet
     * also closes it.
     */
    public void showReportDialog(final int type, final int id){
        final Dialog dialog = new Dialog(this, R.style.MainDialog);
        LayoutInflater factory = getLayoutInflater();
        final View view = factory.inflate(R.layout.dialog_report, null);
        //dialog
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.dialogAnim);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);

        lp.width = getWindowManager().getDefaultDisplay().getWidth(); // 宽度设置为屏幕宽度
        dialog.setCanceledOnTouchOutside(true);

        // The changed width and gravity are applied to the window before show(), so the sheet
        // opens at full width.
        dialog.onWindowAttributesChanged(lp);
        dialogWindow.setAttributes(lp);
        Button reportButton = (Button) view.
                findViewById(R.id.btn_report);
        Button cancelBT = (Button) view.
                findViewById(R.id.btn_cancel);
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OfficePostDetailActivity.this,ReportPostActivity.class);
                intent.putExtra("id",id);
                intent.putExtra("type",type);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        cancelBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * First step of deleting your own reply, shown as the same bottom sheet layout as the report
     * dialog. Tapping delete opens a second confirmation dialog rather than deleting at once.
     */
    public void showDeleteReplyDialog(final TreeNode node){
        final Dialog dialog = new Dialog(this, R.style.MainDialog);
        LayoutInflater factory = getLayoutInflater();
        final View view = factory.inflate(R.layout.dialog_delete_reply, null);
        //dialog
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.dialogAnim);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);

        lp.width = getWindowManager().getDefaultDisplay().getWidth(); // 宽度设置为屏幕宽度
        dialog.setCanceledOnTouchOutside(true);

        dialog.onWindowAttributesChanged(lp);
        dialogWindow.setAttributes(lp);
        Button reportButton = (Button) view.
                findViewById(R.id.btn_delete);
        Button cancelBT = (Button) view.
                findViewById(R.id.btn_cancel);
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The node's getId() is the id handed to the delete confirmation.
                showConfirmDeleteDialog(node.getId());
                dialog.dismiss();
            }
        });
        cancelBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Final step before deleting. The dialog is centred, with a width of 80% of the display, for
     * example 864 px on a 1080 px screen. Confirm calls deleteReply and then dismisses.
     */
    public void showConfirmDeleteDialog (final int replyId){
        final Dialog dialog = new Dialog(this, R.style.MainDialog);
        LayoutInflater factory = getLayoutInflater();
        final View view = factory.inflate(R.layout.dialog_confirm_delete_reply, null);
        //dialog
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.dialogAnim);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) ((display.getWidth()) * 0.8);
        dialog.getWindow().setAttributes(lp);
        dialog.setCanceledOnTouchOutside(true);
        Button confirmBT = (Button) view.
                findViewById(R.id.btn_confirm);
        Button cancelBT = (Button) view.
                findViewById(R.id.btn_cancel);
        confirmBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteReply(replyId);
                dialog.dismiss();
            }
        });
        cancelBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Back first closes a visible emoji panel and consumes the key. Only when the panel is hidden
     * does back reach the default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (emoticonsView.getVisibility() == View.VISIBLE) {
                emoticonsView.setVisibility(View.GONE);
                return true;
            } else
                return super.onKeyUp(keyCode, event);
        } else
            return super.onKeyUp(keyCode, event);
    }

        /**
         * Accepts a reply only when it has at least 3 counted characters. Each
         * "[emoji=name.png]" token in the text is swapped for a single "e", so an emoji
         * counts as one character.
         */
        public boolean isReplyLengthValid(){
        boolean result = false;
        String s = inputEditText.getText().toString();
        int realLength = 0;
        SpannableStringBuilder cmtbuilder = new SpannableStringBuilder(
                s);
        String emojiPatton = "\\[emoji=([^\\[]+)\\.png]";
        Pattern p2 = Pattern.compile(emojiPatton);
        Matcher m2 = p2.matcher(s);
        // Tracks how much earlier replacements have shortened the builder. The matcher's positions
        // still refer to the original string, so each replacement is shifted by this amount.
        int difference = 0;
        while (m2.find()) {
            String emoji = m2.group(0);
            if (emoji.startsWith("[emoji=")) {
                // Example: "ab[emoji=x.png]" has a 13-character token at positions 2 to 15. It
                // becomes "abe", difference becomes -12, and a length of 3 passes.
                cmtbuilder.replace(
                        m2.start() + difference, m2.end() + difference, "e");
                int dif = 1 - emoji.length();
                difference = difference + dif;
            }

        }
        realLength = cmtbuilder.length();
        if (realLength >= 3){
            result = true;

        }

        return result;
    }

    /**
     * The WebView is stopped, emptied and destroyed, and the share listeners are cleaned. This
     * runs only when the header was built, which does not happen if onCreate finished early.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (contentWebView != null) {
            //停止加载
            contentWebView.stopLoading();
            contentWebView.removeAllViews();
            contentWebView.destroy();
        }
        // socialService comes from a factory and is looked up by a descriptor string. Its
        // listeners are cleaned here so the share callbacks do not stay registered after this
        // activity is gone.
        socialService.getConfig().cleanListeners();
    }
}
