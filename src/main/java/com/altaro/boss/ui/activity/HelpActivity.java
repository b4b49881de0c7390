/*
 * Shows a list of help articles loaded from the server, plus a share panel that points others to
 * the help page. onCreate registers the share platforms' handlers before initViews builds the list
 * and starts the first load. Tapping an article opens it in a web-view screen with a signed URL.
 * The top-right icon calls openShareMenu, which fills in per-platform content, adds custom SMS and
 * copy-link entries and opens the panel. onActivityResult forwards results to the matching SSO
 * handler so platform sign-in started from the panel can complete.
 */
package com.altaro.boss.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altaro.boss.R;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.api.ApiLoader;
import com.altaro.boss.api.SignedUrlBuilder;
import com.altaro.boss.api.callback.MenuCallback;
import com.altaro.boss.model.UserGuide;
import com.altaro.boss.ui.adapter.UserGuideAdapter;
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

public class HelpActivity extends BaseActivity implements View.OnClickListener {

    ListView helpListView;
    UserGuideAdapter helpAdapter;
    /**
     * A single social service instance, shared by configShare, openShareMenu, setShareContent and
     * the two custom platforms.
     */
    private final UMSocialService socialService = UMServiceFactory.getUMSocialService("com.altaro.fangyangtuan");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_help);

        // The handlers are registered before the views exist, so they are in place by the time the
        // share icon can be tapped.
        configShare();
        initViews();
    }

    private void initViews() {
        findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
        findViewById(R.id.rl_top_right_icon).setOnClickListener(this);
        helpAdapter = new UserGuideAdapter(this);
        helpListView = (ListView) findViewById(R.id.list_help);
        helpListView.setAdapter(helpAdapter);
        helpListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                UserGuide userGuide = helpAdapter.getItems().get(i);
                // The detail screen receives the signed article URL under "openurl", plus the
                // title and id of the tapped entry.
                Intent intent = new Intent(HelpActivity.this, DetailWebViewForUserGuideActivity.class);
                intent.putExtra("openurl", SignedUrlBuilder.getHelpItem(HelpActivity.this, userGuide.getId()));
                intent.putExtra("title", userGuide.getTitle());
                intent.putExtra("id", userGuide.getId());
                startActivity(intent);
            }
        });

        // The first load starts here; onRefresh repeats the same call.
        loadHelpList();
    }

    @Override
    public void onRefresh() {
        loadHelpList();
    }

    @Override
    protected void handleMessage(Message msg) {
    }

    @Override
    protected String getPageName() {
        return "HelpActivity";
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rl_top_left_icon) {
            finish();
        } else if (view.getId() == R.id.rl_top_right_icon) {
            openShareMenu();
        }
    }

    /**
     * Requests the help list, passing 1 as the second argument. On success it replaces the adapter
     * items and redraws, ignoring menuVersion. Every outcome hides the progress indicator.
     */
    public void loadHelpList() {
        showProgress();
        ApiLoader.getInstance().loadHelpList(this, 1, new MenuCallback() {
            @Override
            public void onMenuLoaded(ArrayList<UserGuide> items, String menuVersion) {
                hideProgress(0);
                helpAdapter.setItems(items);
                helpAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String errorMessage) {
                hideProgress(0);
                ToastUtils.showText(errorMessage);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideProgress(0);
                String message = volleyError.getMessage();
                if (message != null) {
                    // Shows the text after the first colon, or the whole message when there is no
                    // colon; a null message shows nothing.
                    ToastUtils.showText(message.substring(message.indexOf(":") + 1));
                }
            }
        });
    }

    private void configShare() {
        // Turns off the default share location, then registers SSO handlers for SINA, with its
        // callback address, and TENCENT, followed by the QQ and WeiXin handlers.
        socialService.getConfig().setDefaultShareLocation(false);
        SinaSsoHandler sinaSsoHandler = new SinaSsoHandler();
        socialService.getConfig().setSsoHandler(sinaSsoHandler);
        socialService.getConfig().setSinaCallbackUrl("http://sns.whalecloud.com/sina2/callback");
        TencentWBSsoHandler tencentWBSsoHandler = new TencentWBSsoHandler();
        socialService.getConfig().setSsoHandler(tencentWBSsoHandler);
        addQqHandlers();
        addWeixinHandlers();
    }

    private void addWeixinHandlers() {
        // Two WeiXin handlers share the same credentials. The first is for chats; the second is
        // switched to the circle target by setToCircle(true). Each one is registered through
        // addToSocialSDK.
        UMWXHandler wxHandler = new UMWXHandler(this, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        wxHandler.addToSocialSDK();

        UMWXHandler wxCircleHandler = new UMWXHandler(this, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
    }

    private void addQqHandlers() {
        String appId = "YOUR_QQ_APP_ID";
        String appKey = "YOUR_QQ_APP_KEY";
        // The QQ and QZone handlers share one id and key pair.
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, appId, appKey);
        qqSsoHandler.addToSocialSDK();

        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this, appId, appKey);
        qZoneSsoHandler.addToSocialSDK();
    }

    public void openShareMenu() {
        // Share content is set first so every entry in the panel uses the current texts and image.
        // The built-in platforms are ordered from WEIXIN_CIRCLE to TENCENT, and the custom SMS and
        // copy-link entries are added after them.
        setShareContent();
        socialService.getConfig().closeToast();
        SocializeConfig config = socialService.getConfig();
        config.setPlatformOrder(SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE,
                SHARE_MEDIA.SINA,
                SHARE_MEDIA.TENCENT);
        addSmsPlatform();
        addCopyLinkPlatform();
        socialService.openShare(this, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode,
                                   SocializeEntity entity) {
                // WEIXIN completions show no toast. For every other platform, eCode 200 shows the
                // success toast, 40000 shows the cancelled toast, and anything else shows the
                // failure text with the code appended. For example, eCode 500 gives "<failed text>
                // : error code : 500".
                if (platform.getReqCode() == SHARE_MEDIA.WEIXIN.getReqCode()) {
                } else {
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
     * Adds a custom panel entry keyed SHARE_MSG. When tapped, it opens an SMS composer with an
     * empty recipient. The body is the share text, the help URL and the app string, separated by
     * two spaces. The click handler never calls snsPostListener, so the panel listener gets no
     * completion for this entry.
     */
    public void addSmsPlatform() {
        String mSmsKey = "SHARE_MSG";
        CustomPlatform customMsg = new CustomPlatform(mSmsKey, getString(R.string.boss_invite_share_msg), R
                .drawable.boss_icon_share_msg);
        customMsg.mGrayIcon = R.drawable.boss_icon_share_msg;

        customMsg.mClickListener = new SocializeListeners.OnSnsPlatformClickListener() {
            @Override
            public void onClick(final Context context, SocializeEntity socialize_entity, SocializeListeners.SnsPostListener
                    snsPostListener) {

                String mSmsTxt = getString(R.string.tips_help_share_list_content2);
                String SoftUrl = ApiConfig.helpDefaultUrl;
                Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                it.putExtra("sms_body", mSmsTxt + "  " + SoftUrl + "  " + getString(R.string.boss_from_app));
                startActivity(it);
            }
        };
        socialService.getConfig().addCustomPlatform(customMsg);
    }

    /**
     * Adds a custom panel entry keyed SHARE_LINK that copies the help URL to the clipboard.
     */
    public void addCopyLinkPlatform() {
        String mMailKey = "SHARE_LINK";
        CustomPlatform customlink = new CustomPlatform(mMailKey, getString(R.string.boss_copy_link), R
                .drawable.boss_icon_share_link);
        customlink.mGrayIcon = R.drawable.boss_icon_share_link;

        customlink.mClickListener = new SocializeListeners.OnSnsPlatformClickListener() {
            @Override
            public void onClick(Context context, SocializeEntity
                    socialize_entity, SocializeListeners.SnsPostListener snsPostListener) {
                try {
                    // Below API 11 only android.text.ClipboardManager exists; from API 11 on, the
                    // android.content class is used. Any exception, such as a null clipboard
                    // service, shows the copy-error toast instead of the completion toast.
                    if (Build.VERSION.SDK_INT < 11) {
                        android.text.ClipboardManager clipboard = (android.text.ClipboardManager)
                                getSystemService(CLIPBOARD_SERVICE);
                        clipboard.setText(ApiConfig.helpDefaultUrl);
                    } else {
                        android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                                getSystemService(CLIPBOARD_SERVICE);
                        clipboard.setText(ApiConfig.helpDefaultUrl);
                    }
                    ToastUtils.showResId(R.string.toast_copy_complete);
                } catch (Exception e) {
                    ToastUtils.showResId(R.string.toast_copy_error);
                }
            }
        };
        socialService.getConfig().addCustomPlatform(customlink);
    }

    /**
     * Builds one content object per platform from three strings, the help URL and a logo image
     * whose target URL is the help page. Sina and Tencent Weibo get the info text, the app mention
     * and the URL joined by two spaces. WeiXin, QZone and QQ get the general share text, and the
     * circle entry gets the info text alone.
     */
    private void setShareContent() {

        String shareTitle = getString(R.string.tips_help_share_list_title);
        String shareContent = getString(R.string.tips_help_share_content);
        String shareInfo = getString(R.string.tips_help_share_list_content2);
        String shareUrl = ApiConfig.helpDefaultUrl;
        UMImage image = new UMImage(this, ApiConfig.spreadCodeLogoUrl);
        image.setTargetUrl(shareUrl);
        socialService.setShareContent(shareContent);
        if (image != null) {
            socialService.setShareImage(image);
        }
        SinaShareContent sinaShareContent = new SinaShareContent();
        sinaShareContent.setTitle(shareTitle);
        sinaShareContent.setShareContent(shareInfo + "  " + getString(R.string.boss_at_app) + "  " + shareUrl);
        sinaShareContent.setShareImage(image);
        sinaShareContent.setTargetUrl(shareUrl);
        socialService.setShareMedia(sinaShareContent);

        WeiXinShareContent weiXinShareContent = new WeiXinShareContent();
        weiXinShareContent.setTitle(shareTitle);
        weiXinShareContent.setShareContent(shareContent);
        weiXinShareContent.setShareMedia(image);
        weiXinShareContent.setTargetUrl(shareUrl);
        socialService.setShareMedia(weiXinShareContent);

        CircleShareContent circleShareContent = new CircleShareContent();
        circleShareContent.setTitle(shareTitle);
        circleShareContent.setShareContent(shareInfo);
        circleShareContent.setShareMedia(image);
        circleShareContent.setTargetUrl(shareUrl);
        socialService.setShareMedia(circleShareContent);

        QZoneShareContent qZoneShareContent = new QZoneShareContent();
        qZoneShareContent.setTitle(shareTitle);
        qZoneShareContent.setShareContent(shareContent);
        qZoneShareContent.setShareMedia(image);
        qZoneShareContent.setTargetUrl(shareUrl);
        socialService.setShareMedia(qZoneShareContent);

        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setTitle(shareTitle);
        qqShareContent.setShareContent(shareContent);
        qqShareContent.setShareMedia(image);
        qqShareContent.setTargetUrl(shareUrl);
        socialService.setShareMedia(qqShareContent);

        TencentWbShareContent tencentWbShareContent = new TencentWbShareContent();
        tencentWbShareContent.setTitle(shareTitle);
        tencentWbShareContent.setShareContent(shareInfo + "  " + getString(R.string.boss_at_app) + "  " + shareUrl);
        tencentWbShareContent.setTargetUrl(shareUrl);
        tencentWbShareContent.setShareMedia(image);

        socialService.setShareMedia(tencentWbShareContent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The SDK looks up a handler by requestCode. Results that belong to no SSO flow give null
        // and get only the base handling.
        UMSsoHandler ssoHandler = SocializeConfig.getSocializeConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
