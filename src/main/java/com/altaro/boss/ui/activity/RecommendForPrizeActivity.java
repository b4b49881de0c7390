/*
 * Shows an invite-for-reward page and lets the user share an invite through several channels. On
 * create it configures the Umeng social share service, sizes a banner image and loads the invite
 * share info from the server behind a loading dialog. When that data arrives, the title, summary,
 * image URL and target URL are kept in fields, the gold and invite counts are shown, and only then
 * are the share buttons wired to onClick. Every share path reads those same four fields, and any
 * load error closes the page. SSO login results come back through onActivityResult, and share
 * listeners are cleared in onDestroy.
 */
package com.altaro.boss.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altaro.boss.R;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.api.BossApi3;
import com.altaro.boss.api.callback.InviteListCallback;
import com.altaro.boss.image.ImageLoaderHelper;
import com.altaro.boss.model.GoldTransfer;
import com.altaro.boss.utils.AppUtils;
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

import java.util.ArrayList;

/**
 * 推荐有奖页面：展示邀请奖励信息，并提供多种分享方式。
 */
public class RecommendForPrizeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Stays hidden until the invite data loads; showGoldNum fills it, shows it and makes it
     * clickable.
     */
    TextView goldNumTips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_recommend_for_prize);
        // Runs before initViews so the share platforms are registered before a successful load can
        // enable any share button.
        configureShareSdk();
        AppUtils.getScreenWidth(this);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
        findViewById(R.id.rl_top_right_icon).setOnClickListener(this);

        ImageView iv_ad = (ImageView) findViewById(R.id.iv_ad);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv_ad.getLayoutParams();
        params.width = AppUtils.getScreenWidth(this);
        // Keeps the banner at the 640:837 ratio at full screen width; for a width of 1080 the
        // integer math gives 1080 * 837 / 640 = 1412.
        params.height = params.width * 837 / 640;
        iv_ad.setLayoutParams(params);

        goldNumTips = (TextView) findViewById(R.id.tv_gold_num_tips);

        loadInviteInfo();
    }

    /**
     * Called only from the success callback of loadInviteInfo, so the share entries and the tips
     * view get their listeners only after the share fields hold server values instead of the empty
     * defaults.
     */
    private void showGoldNum(int goldNum, int inviteNum) {

        goldNumTips.setVisibility(View.VISIBLE);
        // Uses plain string replacement rather than String.format, so only the literal character
        // sequences "%1$" and "%2$" are swapped for the gold count and invite count; any
        // characters after them in the resource stay in the text.
        goldNumTips.setText(getString(R.string.tips_gold_num_tips).replace("%1$", goldNum + "").replace("%2$", inviteNum + ""));


        findViewById(R.id.ll_invite_share_weixin_circle).setOnClickListener(this);
        findViewById(R.id.ll_invite_share_weixin).setOnClickListener(this);


        findViewById(R.id.ll_invite_share_qrcode).setOnClickListener(this);

        findViewById(R.id.btn_more_share_method).setOnClickListener(this);

        goldNumTips.setOnClickListener(this);
    }

    @Override
    public void onRefresh() {


    }

    @Override
    protected void handleMessage(Message msg) {

    }

    @Override
    protected String getPageName() {
        return "RecommendForPrizeActivity";
    }

    /**
     * Sends each clickable view to its action by id; the top-left icon closes the page and the
     * gold tips text opens InviteAuthActivity.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_top_left_icon) {
            finish();
        } else if (v.getId() == R.id.rl_top_right_icon) {

            Intent intent = new Intent(this, PostDetailActivity.class);
            intent.putExtra("postid", ApiConfig.requestCodeScan);

            startActivity(intent);
        } else if (v.getId() == R.id.ll_invite_share_weixin_circle) {// 朋友圈分享
            // Share content must be rebuilt from the current fields before each post, because
            // postShare sends whatever content was last set on the shared service.
            setShareContents();
            // Turns off the SDK's own toasts, so the only feedback is the one shareListener shows.
            shareService.getConfig().closeToast();
            shareService.postShare(this, SHARE_MEDIA.WEIXIN_CIRCLE, shareListener);
        } else if (v.getId() == R.id.ll_invite_share_weixin) {// 微信分享

            setShareContents();
            shareService.getConfig().closeToast();
            shareService.postShare(this, SHARE_MEDIA.WEIXIN, shareListener);

        } else if (v.getId() == R.id.ll_invite_share_qrcode) {// 二维码分享
            // The QR code dialog does not post through the SDK, so no share content needs to be
            // set first.
            showQrCodeDialog();
        } else if (v.getId() == R.id.btn_more_share_method) {// 更多分享方式
            showShareMenu();
        } else if (v.getId() == R.id.tv_gold_num_tips) {
            startActivity(new Intent(this, InviteAuthActivity.class));
        }
    }// end  onClick;

    // share config;
    String title = "";
    String summary = "";
    String imageUrl = "";
    String targetUrl = "";

    /**
     * Fetches the invite share data and stores it in the title, summary, imageUrl and targetUrl
     * fields; until this succeeds those fields stay empty strings.
     */
    public void loadInviteInfo() {


        showLoadingDialog();
        BossApi3.getInstance().fetchShareInfo(this, 1, 10, new InviteListCallback() {
            @Override
            public void onInviteListLoaded(ArrayList<GoldTransfer> goldTransferList, final String title,
                                  final String summary, final String imageUrl,
                                  final String targetUrl, final int inviteNum,
                                  final int goldNum, int tipsNum,
                                  final String tipsMsg) {
                // Each of the three callbacks hides the loading dialog shown above, so it is never
                // left on screen.
                hideLoading(0);
                RecommendForPrizeActivity.this.title = title;
                RecommendForPrizeActivity.this.summary = summary;
                RecommendForPrizeActivity.this.imageUrl = imageUrl;
                RecommendForPrizeActivity.this.targetUrl = targetUrl;
                // The gold and invite counts are only shown, not stored; the list, tipsNum and
                // tipsMsg arguments are not used here.
                RecommendForPrizeActivity.this.showGoldNum(goldNum, inviteNum);
            }

            @Override
            public void onFailure(String msg) {
                hideLoading(0);
                ToastUtils.showText(msg);
                // A failed load closes the page, since no share action would have data to send.
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading(0);
                String message = error.getMessage();
                if (message != null) {
                    // Drops everything up to and including the first colon of the error message;
                    // for "Error: timeout" the toast reads " timeout", and a message with no colon
                    // gives indexOf -1, so substring(0) shows it whole. A null message shows no
                    // toast, but the page still closes.
                    ToastUtils.showText(message
                            .substring(message.indexOf(":") + 1));
                }
                 finish();
            }
        });
    }

    /**
     * Created when the field is initialised, before onCreate; configureShareSdk then sets it up,
     * and every later share call uses this one instance.
     */
    private final UMSocialService shareService = UMServiceFactory.getUMSocialService("com.altaro.fangyangtuan");

    private void configureShareSdk() {

        // Stops the SDK from attaching the device location to shared posts.
        shareService.getConfig().setDefaultShareLocation(false);//关闭定位功能

        shareService.getConfig().setSsoHandler(new SinaSsoHandler());
        shareService.getConfig().setSinaCallbackUrl("http://sns.whalecloud.com/sina2/callback");

        // Each SSO handler registered here can later be looked up by request code in
        // onActivityResult.
        shareService.getConfig().setSsoHandler(new TencentWBSsoHandler());

        addQqPlatforms();

        //添加微信
        addWeixinPlatforms();
    }

    private void addWeixinPlatforms() {
        //添加微信
        String wxAppId = "YOUR_WEIXIN_APP_ID";
        String wxAppSecret = "YOUR_WEIXIN_APP_SECRET";
        // Two separate WeChat handlers are needed: this one posts to chats, and the second, marked
        // with setToCircle(true), posts to Moments.
        UMWXHandler wxHandler = new UMWXHandler(this, wxAppId, wxAppSecret);
        wxHandler.addToSocialSDK();

        UMWXHandler wxCircleHandler = new UMWXHandler(this, wxAppId, wxAppSecret);
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
    }

    /**
     * Registers QQ and QZone with the same app id and key; both must be added before the share
     * menu can list those platforms.
     */
    private void addQqPlatforms() {
        String qqZoneAppId = "YOUR_QQ_APP_ID";
        String qqZoneAppkey = "YOUR_QQ_APP_KEY";

        //添加qq QZone平台
        UMQQSsoHandler qqHandler = new UMQQSsoHandler(this, qqZoneAppId, qqZoneAppkey);
        qqHandler.addToSocialSDK();

        QZoneSsoHandler qzoneHandler = new QZoneSsoHandler(this, qqZoneAppId, qqZoneAppkey);
        qzoneHandler.addToSocialSDK();
    }

    /**
     * Opens the SDK's share panel after loading the current content, ordering the platforms and
     * adding three custom entries for SMS, copy link and QR code.
     */
    public void showShareMenu() {
        setShareContents();
        shareService.getConfig().closeToast();

        shareService.getConfig().setPlatformOrder(
                SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE,
                SHARE_MEDIA.SINA,
                SHARE_MEDIA.TENCENT
        );

        // Tencent Weibo is listed in the order above and then taken out, so it does not appear in
        // the menu.
        shareService.getConfig().removePlatform(SHARE_MEDIA.TENCENT);

        addSmsPlatform();
        addCopyLinkPlatform();
        addQrCodePlatform();
        // The custom platforms are added each time this method runs, just before the panel opens.
        shareService.openShare(this, shareListener);
    }

    /**
     * Adds an SMS entry that bypasses the SDK and hands the text to the device's messaging app.
     */
    public void addSmsPlatform() {
        CustomPlatform customPlatform = new CustomPlatform("SHARE_MSG",
                getString(R.string.boss_invite_share_msg),
                R.drawable.boss_icon_share_msg
        );
        customPlatform.mGrayIcon = R.drawable.boss_icon_share_msg;
        customPlatform.mClickListener = new SocializeListeners.OnSnsPlatformClickListener() {
            @Override
            public void onClick(Context context, SocializeEntity socializeEntity,
                                SocializeListeners.SnsPostListener snsPostListener) {

                // The title and summary are joined with no separator, then the URL and the
                // app-source string follow, each set off by two spaces.
                String content = RecommendForPrizeActivity.this.title +
                        RecommendForPrizeActivity.this.summary;
                String targetUrl = RecommendForPrizeActivity.this.targetUrl;

                // An smsto: URI with no number opens the messaging app's compose screen with no
                // recipient, and sms_body fills the message text.
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                sendIntent.putExtra("sms_body", content + "  " + targetUrl + "  " + getString(R.string.boss_from_app));
                startActivity(sendIntent);
            }
        };
        shareService.getConfig().addCustomPlatform(customPlatform);
    }

    /**
     * Adds an entry that copies only the target URL to the clipboard.
     */
    public void addCopyLinkPlatform() {
        CustomPlatform customPlatform = new CustomPlatform("SHARE_LINK",
                getString(R.string.boss_copy_link),
                R.drawable.boss_icon_share_link
        );
        customPlatform.mGrayIcon = R.drawable.boss_icon_share_link;
        customPlatform.mClickListener = new SocializeListeners.OnSnsPlatformClickListener() {
            @Override
            public void onClick(Context context, SocializeEntity socializeEntity,
                                SocializeListeners.SnsPostListener snsPostListener) {

                try {
                    // Below API level 11 only the older android.text.ClipboardManager exists;
                    // newer levels use android.content.ClipboardManager, and both take the text
                    // through setText.
                    if (Build.VERSION.SDK_INT < 11) {
                        android.text.ClipboardManager c =
                                (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        c.setText(RecommendForPrizeActivity.this.targetUrl);
                    } else {
                        android.content.ClipboardManager c =
                                (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        c.setText(RecommendForPrizeActivity.this.targetUrl);
                    }
                    ToastUtils.showResId(R.string.toast_copy_complete);
                } catch (Exception ex) {
                    // Any exception while copying shows the copy-error toast instead of the
                    // success toast.
                    ToastUtils.showResId(R.string.toast_copy_error);
                }
            }
        };
        shareService.getConfig().addCustomPlatform(customPlatform);
    }

    /**
     * Adds a menu entry that opens the same QR dialog as the QR share button.
     */
    public void addQrCodePlatform() {
        CustomPlatform customPlatform = new CustomPlatform("SHARE_QRCODE",
                getString(R.string.boss_invite_share_qrcode),
                R.drawable.boss_icon_share_qrcode
        );
        customPlatform.mGrayIcon = R.drawable.boss_icon_share_qrcode;
        customPlatform.mClickListener = new SocializeListeners.OnSnsPlatformClickListener() {
            @Override
            public void onClick(Context context, SocializeEntity socializeEntity,
                                SocializeListeners.SnsPostListener snsPostListener) {
                showQrCodeDialog();
            }
        };
        shareService.getConfig().addCustomPlatform(customPlatform);
    }

    /**
     * Builds one content object per platform from the four share fields and sets each on the
     * shared service, so whichever platform the user picks already has its content.
     */
    private void setShareContents() {

        String shareTitle = title;
        String shareContent = summary;
        String targetURL = this.targetUrl;
        // The same image object is attached to every platform, and its target URL makes a tap on
        // the image open the invite link.
        UMImage shareMedia = new UMImage(this, imageUrl);

        shareMedia.setTargetUrl(targetURL);
        shareService.setShareContent(shareContent);
        if (shareMedia != null) {
            shareService.setShareImage(shareMedia);
        }

        /*************************** for sina weibo **************************/
        SinaShareContent sinaShareContent = new SinaShareContent();
        sinaShareContent.setTitle(shareTitle);
        // Weibo text takes a single body, so the title, summary and link are joined with two
        // spaces; for WeChat, Moments, QZone and QQ the title, text and link go in separate
        // fields.
        sinaShareContent.setShareContent(shareTitle + "  " + shareContent + "  " + targetURL);
        sinaShareContent.setShareImage(shareMedia);
        sinaShareContent.setTargetUrl(targetURL);
        shareService.setShareMedia(sinaShareContent);

        /*************************** for weichat share **************************/
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setTitle(shareTitle);
        weixinContent.setShareContent(shareContent);
        weixinContent.setShareMedia(shareMedia);
        weixinContent.setTargetUrl(targetURL);
        shareService.setShareMedia(weixinContent);

        CircleShareContent circleShareContent = new CircleShareContent();
        circleShareContent.setTitle(shareTitle);
        circleShareContent.setShareContent(shareContent);
        circleShareContent.setShareMedia(shareMedia);
        circleShareContent.setTargetUrl(targetURL);
        shareService.setShareMedia(circleShareContent);

        QZoneShareContent qZoneShareContent = new QZoneShareContent();
        //设置点击分享内容的跳转链接
        qZoneShareContent.setTargetUrl(targetURL);
        //设置分享内容的标题
        qZoneShareContent.setTitle(shareTitle);
        //设置分享内容
        qZoneShareContent.setShareContent(shareContent);
        //设置分享图片
        qZoneShareContent.setShareMedia(shareMedia);
        shareService.setShareMedia(qZoneShareContent);

        /*************************** for umeng qq **************************/
        QQShareContent qqShareContent = new QQShareContent();
        //设置分享内容的标题
        qqShareContent.setTitle(shareTitle);
        qqShareContent.setShareContent(shareContent);
        //设置分享图片
        qqShareContent.setShareMedia(shareMedia);
        //设置点击消息的跳转URL
        qqShareContent.setTargetUrl(targetURL);
        shareService.setShareMedia(qqShareContent);
        /*************************** for tencent weibo **************************/
        TencentWbShareContent tencentWbShareContent = new TencentWbShareContent();
        tencentWbShareContent.setTitle(shareTitle);
        // Tencent Weibo gets the same joined text as Sina, even though this platform is taken out
        // of the share menu.
        tencentWbShareContent.setShareContent(shareTitle + "  " + shareContent + "  " + targetURL);
        tencentWbShareContent.setTargetUrl(targetURL);
        tencentWbShareContent.setShareMedia(shareMedia);
        shareService.setShareMedia(tencentWbShareContent);
    }

    /**
     * Handles the result of every SDK share, whether from the direct WeChat buttons or the share
     * menu; onStart does nothing.
     */
    SocializeListeners.SnsPostListener shareListener = new SocializeListeners.SnsPostListener() {

        @Override
        public void onStart() {


        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity ent) {
            // No toast is shown for plain WeChat chat shares; Moments and every other platform get
            // one.
            if (platform.getReqCode() != SHARE_MEDIA.WEIXIN.getReqCode()) {
                // Code 200 means success and 40000 means the user cancelled; any other code shows
                // the failure text with the code appended, such as "… : error code : 5002".
                if (eCode == 200) {
                    ToastUtils.showResId(R.string.toast_share_success);
                } else if (eCode == 40000) {
                    ToastUtils.showText(getString(R.string.toast_share_canceled));
                } else {
                    ToastUtils.showText(getString(R.string.toast_share_failed) + " : error code : " + eCode);
                }
            }
        }
    };

    /**
     * Passes the result of an SDK login screen to the SSO handler registered for that request
     * code; request codes with no registered handler are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        UMSsoHandler ssoHandler = SocializeConfig.getSocializeConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the listeners held by the shared service so they no longer point at this closed
        // activity.
        shareService.getConfig().cleanListeners();
    }

    /**
     * Builds a full-width dialog anchored to the bottom of the screen that shows the share image
     * in a square, and closes when tapped outside or when its button is pressed.
     */
    public void showQrCodeDialog() {
        final Dialog dlg = new Dialog(RecommendForPrizeActivity.this, R.style.MainDialog);
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_qrcode, null);
        dlg.setContentView(layout);
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialogAnim);
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        // The window attributes are changed after setContentView and applied again through
        // setAttributes so the full width takes effect.
        lp.width = getWindowManager().getDefaultDisplay().getWidth();
        dlg.setCanceledOnTouchOutside(true);
        dlg.onWindowAttributesChanged(lp);
        window.setAttributes(lp);

        ImageView ivQrCode = (ImageView) layout.findViewById(R.id.iv_qrcode);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ivQrCode.getLayoutParams();
        // The image is a square one third of the screen width; on a 1080-pixel-wide screen that is
        // 360 by 360.
        params.width = AppUtils.getScreenWidth(this) / 3;
        params.height = AppUtils.getScreenWidth(this) / 3;
        ivQrCode.setLayoutParams(params);

        // Shows the image from imageUrl, the same URL that is attached to the platform shares.
        ImageLoaderHelper.displayImage(ivQrCode, this.imageUrl);
        Button btnOk = (Button) layout.findViewById(R.id.btn_cancel);
        // The button with id btn_cancel only closes the dialog.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        dlg.show();
    }
}
