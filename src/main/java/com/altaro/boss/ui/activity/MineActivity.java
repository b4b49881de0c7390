package com.altaro.boss.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.altaro.boss.R;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.api.BossApi3;
import com.altaro.boss.api.SignedUrlBuilder;
import com.altaro.boss.api.callback.CarrierCallback;
import com.altaro.boss.image.FrescoHelper;
import com.altaro.boss.model.OrderInfo;
import com.altaro.boss.ui.fragment.BaseFragment;
import com.altaro.boss.ui.fragment.MyApprovalFragment;
import com.altaro.boss.ui.fragment.MyPostFragment;
import com.altaro.boss.ui.fragment.MyReplyFragment;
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

/**
 * 帖子页
 */
public class MineActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The fragment last passed to switchFragment. It is compared by identity, so picking the tab
     * already shown does nothing. It is cleared in onDestroy.
     */
    public BaseFragment currentFragment;

    /**
     * All share settings, platforms and content below are attached to this one controller. Its
     * listeners are cleaned in onDestroy.
     */
    private final UMSocialService shareController = UMServiceFactory.getUMSocialService("com.altaro.fangyangtuan");

    /**
     * 默认展示哪个tab
     */
    int action = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already in place while the base onCreate runs.
        // onNewIntent keeps the same order.
        setSkipPageTrack(true);
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_mine);
        initShareConfig();
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        setSkipPageTrack(true);
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * 解析传入参数
     */
    private void handleIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        // Missing extras and a missing "action" key both give -1, which falls through to the posts
        // tab.
        action = bundle != null ? bundle.getInt("action", -1) : -1;
        // This runs for every intent, including onNewIntent, so a new "action" re-selects the tab.
        initViews();
    }

    /**
     * 初始化view
     */
    private void initViews() {
        findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
        findViewById(R.id.rl_top_right_icon).setOnClickListener(this);
        findViewById(R.id.tv_top_tab_mine).setOnClickListener(this);
        findViewById(R.id.tv_top_tab_reply).setOnClickListener(this);
        findViewById(R.id.tv_top_tab_approvel).setOnClickListener(this);
        // ApiConfig.typeDefault opens the reply tab (1), ApiConfig.typeCustom opens the approval
        // tab (2), and any other value, including -1, opens the posts tab (0).
        if (action == ApiConfig.typeDefault) {
            selectTab(1);
        } else if (action == ApiConfig.typeCustom) {
            selectTab(2);
        } else {
            selectTab(0);
        }
        // With a null or empty user id the badge is hidden and no count request is sent. The same
        // check is repeated in onRefresh, onRefreshMessages and onClick.
        if (SignedUrlBuilder.getUserId() == null || SignedUrlBuilder.getUserId().equals("")) {
            findViewById(R.id.rl_new_message_count).setVisibility(View.GONE);
        } else {
            refreshNewMessageCount();
        }
    }

    @Override
    public void onRefresh() {
        // All three lists are reloaded, not only the visible one.
        MyPostFragment.getInstance().lazyLoad();
        MyReplyFragment.getInstance().lazyLoad();
        MyApprovalFragment.getInstance().lazyLoad();
        if (SignedUrlBuilder.getUserId() == null || SignedUrlBuilder.getUserId().equals("")) {
            findViewById(R.id.rl_new_message_count).setVisibility(View.GONE);
        } else {
            refreshNewMessageCount();
        }
    }

    @Override
    public void onRefreshMessages() {
        if (SignedUrlBuilder.getUserId() == null || SignedUrlBuilder.getUserId().equals("")) {
            findViewById(R.id.rl_new_message_count).setVisibility(View.GONE);
        } else {
            refreshNewMessageCount();
        }
    }

    @Override
    protected void handleMessage(Message msg) {

    }

    @Override
    protected String getPageName() {
        return "MineActivity";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_top_left_icon) {
            finish();
        } else if (v.getId() == R.id.tv_top_tab_mine) {
            showMineTab();
        } else if (v.getId() == R.id.tv_top_tab_reply) {
            showReplyTab();
        } else if (v.getId() == R.id.tv_top_tab_approvel) {
            showApprovalTab();
        } else if (v.getId() == R.id.rl_top_right_icon) {
            // Without a user id the right icon leads to LoginActivity instead of the message
            // center.
            if (SignedUrlBuilder.getUserId() == null || SignedUrlBuilder.getUserId().equals("")) {
                startActivity(new Intent(this, LoginActivity.class));
            } else {
                startActivity(new Intent(this, MessageCenterActivity.class));
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        shareController.getConfig().cleanListeners();
        currentFragment = null;
        // The three fragment singletons are dropped here, so the next instance of this screen gets
        // fresh ones.
        MyPostFragment.releaseInstance();
        MyReplyFragment.clearInstance();
        MyApprovalFragment.releaseInstance();
    }

    public void refreshNewMessageCount() {
        // The request carries this activity's request tag. The callback looks up views on this
        // activity.
        BossApi3.getInstance().fetchUnreadMessageCount(this, new CarrierCallback() {
            @Override
            public void onCarrierResult(int result, int likeCount, String message) {
                // The badge shows result + likeCount. A sum of 0 or less hides it. Sums above 99
                // show "n": 60 + 50 = 110 gives "n", while 3 + 4 shows "7".
                if (result + likeCount > 0) {
                    findViewById(R.id.rl_new_message_count).setVisibility(View.VISIBLE);
                    TextView tv = ((TextView) findViewById(R.id.tv_new_message_count));
                    if (result + likeCount > 99) {
                        tv.setText("n");
                    } else {
                        tv.setText((result + likeCount) + "");
                    }
                } else {
                    findViewById(R.id.rl_new_message_count).setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String message) {
                // On failure only a toast is shown, and the badge keeps its previous state.
                ToastUtils.showText(message);
            }
        }, getRequestTag());
    }

    /**
     * 切换显示那个一列表
     */
    public void selectTab(int tab) {
        // Any index outside 0..2 changes nothing.
        if (tab == 0) {
            showMineTab();
        } else if (tab == 1) {
            showReplyTab();
        } else if (tab == 2) {
            showApprovalTab();
        }
    }

    /**
     * 切换fragment
     */
    public void switchFragment(BaseFragment newFragment) {
        // Identity check. Re-selecting the current fragment starts no transaction and sends no
        // visibility hint.
        if (newFragment != currentFragment) {
            if (currentFragment != null) {
                // onVisible is called on the outgoing fragment before it is replaced.
                currentFragment.onVisible();
            }
            currentFragment = newFragment;
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fl_fragmentcontent, newFragment);
            // Does not throw if the activity state has already been saved, for example on a new
            // intent. The change may then be lost on restore.
            transaction.commitAllowingStateLoss();
            // Runs the replace right away, so the new fragment is attached before it receives the
            // visible hint.
            fragmentManager.executePendingTransactions();
            newFragment.setUserVisibleHint(true);
        }
    }

    /**
     * 显示我的帖子列表
     */
    public void showMineTab() {
        switchFragment(MyPostFragment.getInstance());
        // Exactly one of the three tab views stays selected, matching the fragment just shown.
        findViewById(R.id.tv_top_tab_mine).setSelected(true);
        findViewById(R.id.tv_top_tab_reply).setSelected(false);
        findViewById(R.id.tv_top_tab_approvel).setSelected(false);
    }

    /**
     * 显示我的回复列表
     */
    public void showReplyTab() {
        switchFragment(MyReplyFragment.getInstance());
        findViewById(R.id.tv_top_tab_mine).setSelected(false);
        findViewById(R.id.tv_top_tab_reply).setSelected(true);
        findViewById(R.id.tv_top_tab_approvel).setSelected(false);
    }

    /**
     * 显示我的审核列表
     */
    public void showApprovalTab() {
        switchFragment(MyApprovalFragment.getInstance());
        findViewById(R.id.tv_top_tab_mine).setSelected(false);
        findViewById(R.id.tv_top_tab_reply).setSelected(false);
        findViewById(R.id.tv_top_tab_approvel).setSelected(true);
    }

    /**
     * 配置分享相关设置
     */
    private void initShareConfig() {
        //关闭分享位置
        shareController.getConfig().setDefaultShareLocation(false);
        //新浪微博
        shareController.getConfig().setSsoHandler(new SinaSsoHandler());
        shareController.getConfig().setSinaCallbackUrl("http://sns.whalecloud.com/sina2/callback");
        //腾讯微博
        shareController.getConfig().setSsoHandler(new TencentWBSsoHandler());
        //qq，qq空间
        this.addQqShare();
        //微信好友，微信朋友圈
        this.addWeixinShare();
    }

    /**
     * 添加微信支持
     */
    private void addWeixinShare() {
        //微信
        UMWXHandler wxHandler = new UMWXHandler(this, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        // Two handlers use the same id and secret. Only the second is marked for the circle, so
        // each is registered as its own platform.
        wxHandler.addToSocialSDK();
        //微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(this, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
    }

    /**
     * 添加QQ支持
     */
    private void addQqShare() {
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        // QQ and QZone each need their own handler, built with the same id and key.
        qqSsoHandler.addToSocialSDK();
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        qZoneSsoHandler.addToSocialSDK();
    }

    /**
     * 打开分享面板
     */
    public void share(OrderInfo order) {
        // Content for every platform is built from this order before the panel opens.
        setShareContent(order);
        shareController.getConfig().closeToast();//关闭默认的提示框
        shareController.getConfig()
                .setPlatformOrder(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT);
        // Both custom platforms are added on every call, each holding a listener bound to this
        // order.
        addSmsPlatform(order);
        addCopyLinkPlatform(order);
        shareController.openShare(this, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                // No toast is shown for WEIXIN results. For the other platforms, 200 means
                // success, 40000 means cancelled, and any other code is shown with the failure
                // text.
                if (platform.getReqCode() != SHARE_MEDIA.WEIXIN.getReqCode()) {
                    if (eCode == 200) {
                        ToastUtils.showResId(R.string.toast_share_success);
                    } else if (eCode == 40000) {
                        ToastUtils.showText(getString(R.string.toast_share_canceled));
                    } else {
                        ToastUtils.showText(getString(R.string.toast_share_failed) + " : error code : " + eCode);
                    }
                }
            }
        });
    }

    /**
     * 设置自定义的短信平台 客户端
     */
    public void addSmsPlatform(final OrderInfo order) {
        // 添加short message的支持
        CustomPlatform sm = new CustomPlatform("SHARE_MSG", getString(R.string.boss_invite_share_msg), R.drawable.boss_icon_share_msg);
        sm.mGrayIcon = R.drawable.boss_icon_share_msg;
        sm.mClickListener = new SocializeListeners.OnSnsPlatformClickListener() {
            @Override
            public void onClick(Context context, SocializeEntity socializeEntity, SocializeListeners.SnsPostListener snsPostListener) {
                String title = getString(R.string.app_name);
                // The title falls back to the app name when the order title is null, empty, or
                // equal to the content.
                if (order.getTitle() != null && !order.getTitle().equals("") && !order.getTitle().equals(order.getContent())) {
                    title = order.getTitle();
                }
                String url = ApiConfig.shareUrlPrefix + order.getId();
                // "smsto:" with no recipient opens the SMS composer. The body is the title, the
                // link and the from-app text, separated by two spaces.
                Intent mmsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                mmsIntent.putExtra("sms_body", title + "  " + url + "  " + getString(R.string.boss_from_app));
                startActivity(mmsIntent);
            }
        };
        shareController.getConfig().addCustomPlatform(sm);
    }

    /**
     * 添加复制链接
     */
    public void addCopyLinkPlatform(final OrderInfo order) {
        CustomPlatform link = new CustomPlatform("SHARE_LINK", getString(R.string.boss_copy_link), R.drawable.boss_icon_share_link);
        link.mGrayIcon = R.drawable.boss_icon_share_link;
        link.mClickListener = new SocializeListeners.OnSnsPlatformClickListener() {
            @Override
            public void onClick(Context context, SocializeEntity socializeEntity, SocializeListeners.SnsPostListener snsPostListener) {
                try {
                    // Below API 11 only android.text.ClipboardManager exists. Any exception while
                    // copying shows the copy-error toast instead of the success one.
                    if (Build.VERSION.SDK_INT < 11) {
                        android.text.ClipboardManager cmb = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(ApiConfig.shareUrlPrefix + order.getId());
                    } else {
                        android.content.ClipboardManager cmb = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(ApiConfig.shareUrlPrefix + order.getId());
                    }
                    ToastUtils.showResId(R.string.toast_copy_complete);
                } catch (Exception e) {
                    ToastUtils.showResId(R.string.toast_copy_error);
                }
            }
        };
        shareController.getConfig().addCustomPlatform(link);
    }

    private void setShareContent(OrderInfo order) {
        String title = getString(R.string.app_name);
        if (order.getTitle() != null && !order.getTitle().equals("") && !order.getTitle().equals(order.getContent())) {
            title = order.getTitle();
        }
        String content = order.getContent();
        // Content over 200 chars is cut to 199 and "..." is appended. 250 chars become 202, and
        // exactly 200 is kept as is.
        if (content.length() > 200) {
            StringBuilder sb = new StringBuilder(content);
            sb.setLength(199);
            sb.append("...");
            content = sb.toString();
        }
        String url = ApiConfig.shareUrlPrefix + order.getId();
        // The logo image is the default. It is replaced by the first order image, resolved through
        // FrescoHelper, when the order has any images.
        UMImage imgBlock = new UMImage(this, ApiConfig.spreadCodeLogoUrl);
        if (order.getImages() != null && order.getImages().length > 0) {
            imgBlock = new UMImage(this, FrescoHelper.resolvePath(order.getImages()[0]));
        }
        imgBlock.setTargetUrl(url);
        // 配置分享平台
        shareController.setShareContent(content);
        if (imgBlock != null) {
            shareController.setShareImage(imgBlock);
        }
        // 设置新浪微博
        SinaShareContent wbShareContent = new SinaShareContent();
        wbShareContent.setTitle(title);
        // Sina and Tencent Weibo get the link inside the text. The other platforms carry it only
        // as the target url.
        wbShareContent.setShareContent(content + "  " + url);
        wbShareContent.setShareImage(imgBlock);
        wbShareContent.setTargetUrl(url);
        shareController.setShareMedia(wbShareContent);
        //微信
        WeiXinShareContent wxContent = new WeiXinShareContent();
        wxContent.setTitle(title);
        wxContent.setShareContent(content);
        wxContent.setShareMedia(imgBlock);
        wxContent.setTargetUrl(url);
        shareController.setShareMedia(wxContent);
        //微信朋友圈
        CircleShareContent wxcircleContent = new CircleShareContent();
        wxcircleContent.setTitle(title);
        wxcircleContent.setShareContent(content);
        wxcircleContent.setShareMedia(imgBlock);
        wxcircleContent.setTargetUrl(url);
        shareController.setShareMedia(wxcircleContent);
        //qq空间
        QZoneShareContent qzone = new QZoneShareContent();
        qzone.setTitle(title);
        qzone.setShareContent(content);
        qzone.setShareMedia(imgBlock);
        qzone.setTargetUrl(url);
        shareController.setShareMedia(qzone);
        //qq
        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setTitle(title);
        qqShareContent.setShareContent(content);
        qqShareContent.setShareMedia(imgBlock);
        qqShareContent.setTargetUrl(url);
        shareController.setShareMedia(qqShareContent);
        //腾讯微博
        TencentWbShareContent tencent = new TencentWbShareContent();
        tencent.setTitle(title);
        tencent.setShareContent(content + "  " + url);
        tencent.setTargetUrl(url);
        tencent.setShareMedia(imgBlock);
        shareController.setShareMedia(tencent);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The SSO handler is looked up by request code. Results for other request codes are only
        // passed to super.
        UMSsoHandler ssoHandler = SocializeConfig.getSocializeConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

}
