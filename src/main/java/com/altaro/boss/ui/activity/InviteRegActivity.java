/*
 * Invite-registration page that loads the user's invite link and invitee list and offers several
 * ways to share the link. onCreate registers the share platforms with the Umeng social SDK in
 * initShareConfig, then bindClickListeners starts loadInviteInfo. On success the callback stores
 * inviteUrl and calls showInviteInfo, which renders tips, counts and rows and only then binds the
 * share buttons. Every share button therefore sees the loaded URL. Each SDK share click first
 * rebuilds the content through prepareShareContent; SMS and copy-link use inviteUrl directly.
 * onActivityResult forwards SSO results to the SDK, and onDestroy clears its listeners.
 */
package com.altaro.boss.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altaro.boss.R;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.api.BossApi2;
import com.altaro.boss.api.callback.ColorCallback;
import com.altaro.boss.model.GoldTransfer;
import com.altaro.boss.utils.ToastUtils;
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
 * 类描述：邀请注册主页
 */
public class InviteRegActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Empty until loadInviteInfo succeeds; the share buttons that read it are bound only after
     * that.
     */
    String inviteUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_invite_reg);
        initShareConfig();
        bindClickListeners();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    protected void handleMessage(Message msg) { }

    @Override
    protected String getPageName() {
        return "InviteRegActivity";
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.rl_top_left_icon) {
            finish();

        } else if(v.getId() == R.id.rl_top_right_icon) {

            // 跳转到详情页
            Intent intent = new Intent(InviteRegActivity.this, PostDetailActivity.class);
            intent.putExtra("postid", ApiConfig.requestCodeScan);
            startActivity(intent);

        } else if(v.getId() == R.id.ll_invite_share_weixin_circle) {

            // Content is rebuilt on each click so it carries the current inviteUrl; the result is
            // reported through shareListener.
            prepareShareContent();

            shareController.getConfig().closeToast();

            shareController.postShare(InviteRegActivity.this, SHARE_MEDIA.WEIXIN_CIRCLE, shareListener);

        } else if(v.getId() == R.id.ll_invite_share_weixin) {

            prepareShareContent();

            shareController.getConfig().closeToast();

            shareController.postShare(InviteRegActivity.this, SHARE_MEDIA.WEIXIN, shareListener);

        } else if(v.getId() == R.id.ll_invite_share_qq) {

            prepareShareContent();

            shareController.getConfig().closeToast();

            shareController.postShare(InviteRegActivity.this, SHARE_MEDIA.QQ, shareListener);

        } else if(v.getId() == R.id.ll_invite_share_qzone) {

            prepareShareContent();

            shareController.getConfig().closeToast();

            shareController.postShare(InviteRegActivity.this, SHARE_MEDIA.QZONE, shareListener);

        } else if(v.getId() == R.id.ll_invite_share_weibo) {

            prepareShareContent();

            shareController.getConfig().closeToast();

            shareController.postShare(InviteRegActivity.this, SHARE_MEDIA.SINA, shareListener);

        } else if(v.getId() == R.id.ll_invite_share_tx_weibo) {

            prepareShareContent();

            shareController.getConfig().closeToast();

            shareController.postShare(InviteRegActivity.this, SHARE_MEDIA.TENCENT, shareListener);

        } else if(v.getId() == R.id.ll_invite_share_msg) {

            String title = getString(R.string.boss_invite_reg_share_title);
            String content = getString(R.string.boss_invite_reg_share_content);
            String targetUrl = inviteUrl;

            // "smsto:" with no number opens the SMS composer; the body is title, content and link
            // joined by two spaces.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            intent.putExtra("sms_body", title + "  " + content + "  " + targetUrl);
            startActivity(intent);

        } else if(v.getId() == R.id.ll_invite_share_link) {

            try {
                // Below Honeycomb only android.text.ClipboardManager exists, so the older class is
                // used there; any exception from either path shows the copy-error toast instead of
                // the success one.
                if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                    android.text.ClipboardManager cmb = (android.text.ClipboardManager) getSystemService(android.content.Context.CLIPBOARD_SERVICE);
                    // 将文本内容放到系统剪贴板里。
                    cmb.setText(inviteUrl);
                } else {
                    android.content.ClipboardManager cmb = (android.content.ClipboardManager) getSystemService(android.content.Context.CLIPBOARD_SERVICE);
                    cmb.setText(inviteUrl);
                }
                ToastUtils.showResId(R.string.toast_copy_complete);
            } catch (Exception e) {
                ToastUtils.showResId(R.string.toast_copy_error);
            }
        } else if(v.getId() == R.id.btn_action) {

            // 跳转到活动列表
            Intent intent = new Intent(InviteRegActivity.this, ActivityListActivity.class);
            startActivity(intent);
        } else if(v.getId() == R.id.tv_view_rule) {

            // 跳转到详情页
            Intent intent = new Intent(InviteRegActivity.this, PostDetailActivity.class);
            intent.putExtra("postid", ApiConfig.requestCodeScan);
            startActivity(intent);
        }
    }

    private void bindClickListeners() {

        findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
        findViewById(R.id.rl_top_right_icon).setOnClickListener(this);

        // 拉取邀请信息
        loadInviteInfo();
    }

    /**
     * consumeInvitNum fills both tip strings and -1 is shown as 0, as for the gold counts. Each
     * row shows the nickname, or the account when the nickname is null or empty, followed by five
     * spaces and a status label.
     */
    public void showInviteInfo(ArrayList<GoldTransfer> items, int consumeInvitNum, int consumePushNum, int unConsumePushNum) {

        ((TextView)findViewById(R.id.tv_tips_first)).setText(this.getString(R.string.tips_invite_reg_first).replace("%", consumeInvitNum == -1 ? (0 + "") : (consumeInvitNum + "")));

        ((TextView)findViewById(R.id.tv_tips_second)).setText(this.getString(R.string.tips_invite_reg_second).replace("%", consumeInvitNum == -1 ? (0 + "") : (consumeInvitNum + "")));

        ((TextView)findViewById(R.id.tv_gold_num_has_receive)).setText(this.getString(R.string.tips_gold_num_has_receive).replace("%", consumePushNum == -1 ? (0 + "") : (consumePushNum + "")));

        ((TextView)findViewById(R.id.tv_gold_num_has_not_receive)).setText(this.getString(R.string.tips_gold_num_has_not_receive).replace("%", unConsumePushNum == -1 ? (0 + "") : (unConsumePushNum + "")));


        LinearLayout itemsLayout = (LinearLayout) findViewById(R.id.ll_list);

        if (items.size() > 0) {

            // 清空之前的list
            itemsLayout.removeAllViews();

            for (int i = 0; i < items.size(); i++) {
                LinearLayout item = (LinearLayout) getLayoutInflater().inflate(R.layout.include_invite_reg_item, null);

                TextView tvName = (TextView) item.findViewById(R.id.tv_name);

                StringBuilder nameBuilder = new StringBuilder();
                nameBuilder.append("●  ");

                if(items.get(i).getNickname() != null && !items.get(i).getNickname().equals("") ) {

                    nameBuilder.append(items.get(i).getNickname());

                } else {

                    nameBuilder.append(items.get(i).getAccount());
                }

                // Only status 1 counts as received; every other value shows the not-received
                // label.
                if(items.get(i).getStatus() == 1) {

                    // 已经返还
                    nameBuilder.append("     " + getString(R.string.tips_has_receive));

                } else {
                    // 未返回
                    nameBuilder.append("     " + getString(R.string.tips_has_not_receive));

                }

                tvName.setText(nameBuilder.toString());

                itemsLayout.addView(item);
            }

        } else {
            // 清空之前的list
            itemsLayout.removeAllViews();
        }

        // 微信圈、微信、QQ、QQ空间、新浪微博、腾讯微博、短信、复制链接
        findViewById(R.id.ll_invite_share_weixin_circle).setOnClickListener(this);
        findViewById(R.id.ll_invite_share_weixin).setOnClickListener(this);
        findViewById(R.id.ll_invite_share_qq).setOnClickListener(this);
        findViewById(R.id.ll_invite_share_qzone).setOnClickListener(this);
        findViewById(R.id.ll_invite_share_weibo).setOnClickListener(this);
        findViewById(R.id.ll_invite_share_tx_weibo).setOnClickListener(this);
        findViewById(R.id.ll_invite_share_msg).setOnClickListener(this);
        findViewById(R.id.ll_invite_share_link).setOnClickListener(this);
        // The action button and rule link are bound here too, so all of these respond only after a
        // successful load.
        findViewById(R.id.btn_action).setOnClickListener(this);
        findViewById(R.id.tv_view_rule).setOnClickListener(this);

    }

    public void loadInviteInfo() {

        showLoading();
        BossApi2.getInstance().getInviteInfo(InviteRegActivity.this, new ColorCallback() {
            @Override
            public void onColorsLoaded(ArrayList<GoldTransfer> colors, int inviteConsumeNum, int consumePushNum, int unConsumePushNum, String inviteUrl, String inviteMessage) {

                hideLoading(0);
                // Stored before showInviteInfo binds the share buttons, so no click can see the
                // empty initial value.
                InviteRegActivity.this.inviteUrl = inviteUrl;

                showInviteInfo(colors, inviteConsumeNum, consumePushNum, unConsumePushNum);

            }

            @Override
            public void onFailure(String message) {
                hideLoading(0);
                ToastUtils.showText(message);
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading(0);
                // Same message trimming as elsewhere: the text after the first ':', or the whole
                // message when there is none.
                ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
                finish();
            }
        });
    }

    /**
     * Created at construction, before onCreate, so initShareConfig and every click handler share
     * the same instance.
     */
    private final UMSocialService shareController = UMServiceFactory.getUMSocialService("com.altaro.fangyangtuan");

    SocializeListeners.SnsPostListener shareListener = new SocializeListeners.SnsPostListener() {

        @Override
        public void onStart() {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) {
            // Request codes are compared, so shares to WeChat friends produce no toast while other
            // platforms do. Code 200 shows the success toast, 40000 the cancel toast, and any
            // other code is shown, e.g. "…failed : error code : 500".
            if(platform.getReqCode() != (SHARE_MEDIA.WEIXIN.getReqCode())) {
                if (eCode == 200) {
                    ToastUtils.showResId(R.string.toast_share_success);
                } else if(eCode != 40000) {
                    ToastUtils.showText(getString(R.string.toast_share_failed)+" : error code : " + eCode);
                } else {
                    ToastUtils.showText(getString(R.string.toast_share_canceled));
                }
            }
        }
    };

    /**
     * 配置分享平台参数</br>
     */
    private void initShareConfig() {

        // 不添加分享位置
        shareController.getConfig().setDefaultShareLocation(false);

        // Registers the Sina and Tencent Weibo SSO handlers and Sina's callback address, then the
        // QQ, QZone and WeChat handlers below.
        shareController.getConfig().setSsoHandler(new SinaSsoHandler());

        shareController.getConfig().setSinaCallbackUrl("http://sns.whalecloud.com/sina2/callback");

        shareController.getConfig().setSsoHandler(new TencentWBSsoHandler());

        initQqShare();
        initWeixinShare();
    }

    private void initWeixinShare() {

        // 添加微信平台
        UMWXHandler wxHandler = new UMWXHandler(this, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        // Two handlers are built with the same credentials; the second is marked setToCircle(true)
        // so it serves WeChat moments.
        wxHandler.addToSocialSDK();

        // 添加微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(this, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
    }

    private void initQqShare() {
        // 添加QQ支持
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        // QQ and QZone use separate handler types with the same id and key.
        qqSsoHandler.addToSocialSDK();

        // 添加QQ空间支持
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        qZoneSsoHandler.addToSocialSDK();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SSO 授权回调
        UMSsoHandler ssoHandler = SocializeConfig.getSocializeConfig().getSsoHandler(requestCode);
        // The handler is looked up by request code, and the result is forwarded only if a handler
        // is registered for that code.
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * 配置各平台的分享内容
     */
    private void prepareShareContent() {

        String title = getString(R.string.boss_invite_reg_share_title);
        String content = getString(R.string.boss_invite_reg_share_content);
        String targetUrl = inviteUrl;

        // One image, linked to the invite URL, is shared by every platform's content below.
        UMImage shareImage = new UMImage(this, ApiConfig.shareImagePngUrl);
        shareImage.setTargetUrl(targetUrl);

        // 设置微信好友分享内容
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        // 设置title
        weixinContent.setTitle(title);
        // 设置分享内容
        weixinContent.setShareContent(content);
        // 设置分享图片
        weixinContent.setShareMedia(shareImage);
        // 设置分享内容跳转URL
        weixinContent.setTargetUrl(targetUrl);

        // Default text and image are set in addition to the per-platform media.
        shareController.setShareContent(content);

        if (shareImage != null) {
            shareController.setShareImage(shareImage);
        }

        // 新浪微博
        SinaShareContent sinaContent = new SinaShareContent();
        sinaContent.setTitle(title);
        // Sina and Tencent Weibo put title, content and link into the text itself, joined by two
        // spaces, instead of relying on the title alone.
        sinaContent.setShareContent(title + "  " + content + "  " + targetUrl);
        sinaContent.setShareImage(shareImage);
        sinaContent.setTargetUrl(targetUrl);
        shareController.setShareMedia(sinaContent);

        // 设置微信参数
        shareController.setShareMedia(weixinContent);

        // 设置微信朋友圈分享内容
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setTitle(title);
        circleMedia.setShareContent(content);
        //设置朋友圈分享的图片
        circleMedia.setShareMedia(shareImage);
        circleMedia.setTargetUrl(targetUrl);
        shareController.setShareMedia(circleMedia);

        // 设置QQ空间分享内容
        QZoneShareContent qzone = new QZoneShareContent();
        qzone.setTitle(title);
        qzone.setShareContent(content);
        qzone.setShareMedia(shareImage);
        qzone.setTargetUrl(targetUrl);
        shareController.setShareMedia(qzone);

        // 设置QQ分享内容
        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setTitle(title);
        qqShareContent.setShareContent(content);
        qqShareContent.setShareMedia(shareImage);
        qqShareContent.setTargetUrl(targetUrl);
        shareController.setShareMedia(qqShareContent);

        // 设置腾讯微博
        TencentWbShareContent tencentWbShareContent = new TencentWbShareContent();
        tencentWbShareContent.setTitle(title);
        tencentWbShareContent.setShareContent(title + "  " + content + "  " + targetUrl);
        tencentWbShareContent.setTargetUrl(targetUrl);
        tencentWbShareContent.setShareMedia(shareImage);
        shareController.setShareMedia(tencentWbShareContent);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs when the activity is destroyed so the shared SDK config keeps no listeners from
        // this activity.
        shareController.getConfig().cleanListeners();
    }

}
