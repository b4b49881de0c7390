/*
 * Shows the user's referral details in a list header: a QR code that can be saved to the gallery,
 * a copyable link, editable invitation text and a count. Below it is a paged list of entries, and
 * the header offers sharing through the Umeng social service. onCreate registers the share
 * platforms, then initViews builds the list and calls loadExtendInfo. Its success stores
 * extendInfo and calls bindHeader, which wires the header and requests page 1. Further pages come
 * from onFooterRefresh through the shared pageIndex, and all share actions read extendInfo, which
 * is set before the header's buttons get listeners.
 */
package com.altaro.boss.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altaro.boss.R;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.api.BossApi3;
import com.altaro.boss.api.callback.ExtendInfoListener;
import com.altaro.boss.api.callback.ExtendListListener;
import com.altaro.boss.image.FrescoHelper;
import com.altaro.boss.image.ImageLoaderHelper;
import com.altaro.boss.model.ExtendInfo;
import com.altaro.boss.model.ExtendItem;
import com.altaro.boss.ui.adapter.ExtendPersonAdapter;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.BitmapUtils;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.EmojiMTextView;
import com.altaro.boss.views.PullToRefreshView;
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

import java.io.File;
import java.util.ArrayList;

public class ExtendActivity extends BaseActivity implements View.OnClickListener, PullToRefreshView.OnFooterRefreshListener {

    /**
     * Server result from loadExtendInfo; null until that request succeeds, and read later by the
     * save, copy, SMS and share handlers.
     */
    ExtendInfo extendInfo;
    ListView listView;
    PullToRefreshView refreshView;
    ExtendPersonAdapter adapter;
    View headerView;
    /**
     * One-based number of the next page to request; bindHeader resets it to 1, and loadPage
     * advances it only after a full page.
     */
    int pageIndex = 1;

    // ------------- umeng 社会化組件-----------------
    // 首先在您的Activity中添加如下成员变量
    private final UMSocialService shareService = UMServiceFactory
            .getUMSocialService("com.altaro.fangyangtuan");

    /**
     * One listener for every share post and for the share dialog; it turns the result code into a
     * toast.
     */
    SocializeListeners.SnsPostListener shareListener = new SocializeListeners.SnsPostListener() {

        @Override
        public void onStart() {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int eCode,
                               SocializeEntity entity) {
            // WeChat results return here without any toast.
            if (platform.getReqCode() == SHARE_MEDIA.WEIXIN.getReqCode()) {
                return;
            }
            if (eCode == 200) {
                ToastUtils.showResId(R.string.toast_share_success);
            } else {
                // Code 200 is reported as success, 40000 as cancelled, and any other code as
                // failure with the number appended.
                if (eCode == 40000) {
                    ToastUtils.showText(getString(R.string.toast_share_canceled));
                } else {
                    String eMsg = getString(R.string.toast_share_failed) + " : error code : " + eCode;
                    ToastUtils.showText(eMsg);
                }
            }
        }
    };
    // ------------- umeng 社会化組件-----------------


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_extend);
        // Share platforms are registered before the views exist, so they are ready once the
        // header's share buttons are wired.
        initShareSdk();
        initViews();
    }

    private void initViews() {
        findViewById(R.id.rl_top_left_icon)
                .setOnClickListener(this);
        refreshView = (PullToRefreshView) findViewById(R.id.ptrv_refresh);
        // Pull-down refresh stays off; the footer load-more starts disabled and is enabled only
        // after a page comes back full.
        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);
        refreshView.setOnFooterRefreshListener(this);
        adapter = new ExtendPersonAdapter(this);
        listView = (ListView) findViewById(R.id.list_extend);
        // The header must be added before setAdapter so the ListView accepts it as a header view.
        addHeader();
        listView.setAdapter(adapter);
        loadExtendInfo();
    }

    private void addHeader() {
        headerView = getLayoutInflater().inflate(R.layout.header_extend, null);
        listView.addHeaderView(headerView);
    }

    private void bindHeader(final ExtendInfo extendInfo) {
        ImageView imageView = (ImageView) headerView.findViewById(R.id.iv_qr_code);
        // The image address is the token followed by the QR path; the save handler builds the same
        // key to find the cached bitmap.
        String path = ApiConfig.getToken() + this.extendInfo.getQrCodePath();
        ImageLoaderHelper.displayImage(imageView, path);
        Button btnSave = (Button) headerView.findViewById(R.id.btn_save_qr_code);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 保存到本地
                ToastUtils.showResId(R.string.toast_start_save);
                // Reading the cache and writing the file run off the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap qrBitmap = ImageLoaderHelper.getCachedBitmap(ApiConfig.getToken()
                                + ExtendActivity.this.extendInfo.getQrCodePath());
                        // toasts are shown from this worker thread, so it needs its own Looper
                        Looper.prepare();
                        if (qrBitmap != null) {
                            // saveQrBitmap returns null on failure, so both null and empty mean
                            // the save failed.
                            String savePath = saveQrBitmap(qrBitmap);
                            if (savePath != null && savePath.length() > 0) {
                                ToastUtils.showText(getString(R.string.toast_save_success) + savePath);
                            } else {
                                ToastUtils.showResId(R.string.toast_save_error);
                            }
                        } else {
                            ToastUtils.showResId(R.string.toast_save_error);
                        }
                        quitLooperAfterToast();
                        Looper.loop();
                    }
                }).start();
            }
        });
        EmojiMTextView tvExtendSite = (EmojiMTextView) headerView.findViewById(R.id.tv_extend_site);
        tvExtendSite.setMText(extendInfo.getExtendUrl());
        tvExtendSite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Below API 11 only the older android.text clipboard exists; newer versions
                    // use android.content. Any exception shows the copy error toast.
                    if (Build.VERSION.SDK_INT < 11) {
                        android.text.ClipboardManager cm = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cm.setText(extendInfo.getExtendUrl());
                    } else {
                        android.content.ClipboardManager cm = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cm.setText(extendInfo.getExtendUrl());
                    }
                    ToastUtils.showResId(R.string.toast_copy_complete);
                } catch (Exception e) {
                    ToastUtils.showResId(R.string.toast_copy_error);
                }
            }
        });
        EditText etExtendContent = (EditText) headerView.findViewById(R.id.et_extend_content);
        etExtendContent.setText(extendInfo.getExtendContent());
        TextView tvExtendNum = (TextView) headerView.findViewById(R.id.tv_extend_num);
        // Every "%" in the template is replaced with the count; for example, a count of 5 turns
        // each "%" into "5".
        String extendNum = getString(R.string.boss_my_extend_num).replace("%", "" + extendInfo.getExtendCount());
        tvExtendNum.setText(extendNum);

        ImageView ivShareSinaWeibo = (ImageView) headerView.findViewById(R.id.iv_share_sina_weibo);
        ImageView ivShareWeChat = (ImageView) headerView.findViewById(R.id.iv_share_wechat_moment);
        ImageView ivShareQZone = (ImageView) headerView.findViewById(R.id.iv_share_qzone);
        ImageView ivShareOverflow = (ImageView) headerView.findViewById(R.id.iv_share_overflow);
        ivShareSinaWeibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each share button first rebuilds the content, so an edit to the invitation text
                // is picked up on the next click.
                setShareContent();
                shareService.getConfig().closeToast();
                shareService.postShare(ExtendActivity.this, SHARE_MEDIA.SINA, shareListener);
            }
        });
        ivShareWeChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setShareContent();
                shareService.getConfig().closeToast();
                shareService.postShare(ExtendActivity.this, SHARE_MEDIA.WEIXIN_CIRCLE,
                        shareListener);
            }
        });
        ivShareQZone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setShareContent();
                shareService.getConfig().closeToast();
                shareService.postShare(ExtendActivity.this, SHARE_MEDIA.QZONE, shareListener);
            }
        });
        ivShareOverflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
            }
        });

        pageIndex = 1;
        // With a count of zero no list request is made, and the list stays empty.
        if (extendInfo.getExtendCount() > 0) loadPage(pageIndex, 10);
    }

    @Override
    public void onRefresh() {}

    @Override
    protected void handleMessage(Message msg) {}

    @Override
    protected String getPageName() {return "ExtendActivity";}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_top_left_icon:
                finish();
                break;
        }
    }

    /**
     * Fetches the referral details; on success it saves them to the field before bindHeader runs,
     * because bindHeader and the click handlers read the field.
     */
    public void loadExtendInfo() {
        BossApi3.getInstance().fetchRecommendCode(this, new ExtendInfoListener() {
            @Override
            public void onSuccess(ExtendInfo extendInfo, String tag) {
                ExtendActivity.this.extendInfo = extendInfo;
                bindHeader(extendInfo);
            }

            @Override
            public void onFailure(String message) {
                ToastUtils.showText(message);
            }
        }, getDefaultErrorListener());
    }

    /**
     * Requests one page and appends the returned items to the adapter. It then decides whether
     * more pages may exist by comparing the item count with limit.
     */
    public void loadPage(int pageIndex, final int limit) {
        BossApi3.getInstance().fetchUserList(this, pageIndex, limit,
                new ExtendListListener() {
                    @Override
                    public void onSuccess(ArrayList<ExtendItem> items,
                                                   String msg) {
                        adapter.addItems(items);
                        adapter.notifyDataSetChanged();
                        // pageIndex is read before this response increments it, so the first page
                        // never scrolls. Each later page scrolls 600 px over 1000 ms after a 1300
                        // ms delay, which brings the new rows into view.
                        if (ExtendActivity.this.pageIndex != 1) {
                            listView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listView.smoothScrollBy(600, 1000);
                                }
                            }, 1300);
                        }
                        // With limit 10, a page of 10 items moves pageIndex from 1 to 2 and keeps
                        // load-more on. A page of 7 leaves pageIndex as it is and turns load-more
                        // off.
                        if (items.size() >= limit) {
                            ExtendActivity.this.pageIndex++;
                            refreshView.setEnablePullLoadMoreDataStatus(true);
                        } else {
                            refreshView.setEnablePullLoadMoreDataStatus(false);
                        }
                        stopRefresh();
                    }

                    @Override
                    public void onFailure(String code) {
                        setLoadingState(0);
                        ToastUtils
                                .showText(code);
                        stopRefresh();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        setLoadingState(0);
                        String errorMessage = error.getMessage();
                        if (errorMessage != null) {
                            // Only the text after the first colon is shown; for example "Timeout:
                            // server busy" shows " server busy". With no colon, indexOf gives -1
                            // and the whole message is shown.
                            ToastUtils.showText(errorMessage.substring(errorMessage.indexOf(":") + 1));
                        }
                        stopRefresh();
                    }
                });
    }

    @Override
    public void onFooterRefresh(PullToRefreshView parent) {
        // Requests whatever page pageIndex currently points to, always 10 items.
        loadPage(pageIndex, 10);
    }

    private void stopRefresh() {
        // The null check covers a callback that arrives before initViews has set the view.
        if (refreshView != null)
            refreshView.completeRefresh(1000);
    }

    private void initShareSdk() {
        // 设置是否获取定位
        shareService.getConfig().setDefaultShareLocation(false);
        /*--------------- 新浪微博 ----------*/
        // 讯浪微博 SSO
        shareService.getConfig().setSsoHandler(new SinaSsoHandler());
        // Sina uses SSO plus a fixed callback address for its authorization flow.
        shareService.getConfig().setSinaCallbackUrl(
                "http://sns.whalecloud.com/sina2/callback");

        /*--------------- 腾讯微博 ----------*/
        // 添加腾讯微博SSO功能
        shareService.getConfig().setSsoHandler(new TencentWBSsoHandler());

        initQQ();
        initWeChat();
    }

    private void initWeChat() {
        // 微信
        String appId = "YOUR_WECHAT_APP_ID";
        String appSecret = "YOUR_WECHAT_APP_SECRET";
        // 添加微信平台
        UMWXHandler wxHandler = new UMWXHandler(this, appId, appSecret);
        wxHandler.addToSocialSDK();
        // 支持微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(this, appId, appSecret);
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
    }

    private void initQQ() {
        // 添加QQ、QZone平台
        String appId = "YOUR_QQ_APP_ID";
        String appKey = "YOUR_QQ_APP_KEY";
        // QQ
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, appId, appKey);
        qqSsoHandler.addToSocialSDK();
        // QZONE
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this, appId, appKey);
        qZoneSsoHandler.addToSocialSDK();
    }

    /**
     * Opens the full share panel: content is refreshed, the platform order is fixed, and two
     * custom entries, SMS and copy-link, are added before the panel opens.
     */
    public void showShareDialog() {
        setShareContent();
        shareService.getConfig().closeToast();
        shareService.getConfig().setPlatformOrder(
                SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA,
                SHARE_MEDIA.TENCENT);
        addSmsPlatform();
        addCopyLinkPlatform();
        shareService.openShare(ExtendActivity.this, shareListener);
    }

    /**
     * @功能描述 : 添加短信平台
     */
    public void addSmsPlatform() {
        CustomPlatform customPlatform = new CustomPlatform("SHARE_MSG", getString(R.string.boss_invite_share_msg),
                R.drawable.boss_icon_share_msg);
        customPlatform.mGrayIcon = R.drawable.boss_icon_share_msg;
        // The SMS entry uses the edited text if it is non-blank after trimming, otherwise the
        // server text. It then appends the link and an app tag, and opens the SMS composer with no
        // recipient.
        customPlatform.mClickListener = new SocializeListeners.OnSnsPlatformClickListener() {
            @Override
            public void onClick(final Context context, SocializeEntity socialize,
                                SocializeListeners.SnsPostListener snsPostListener) {
                EditText etExtendContent = (EditText) findViewById(R.id.et_extend_content);
                String contentText = etExtendContent
                        .getText().toString().trim().length() > 0 ? etExtendContent
                        .getText().toString().trim()
                        : extendInfo.getExtendContent();
                String extendSiteText = extendInfo.getExtendUrl();
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                sendIntent.putExtra("sms_body", contentText + "  " + extendSiteText + "  " + getString(R.string.boss_from_app));
                startActivity(sendIntent);
            }
        };
        shareService.getConfig().addCustomPlatform(customPlatform);
    }

    public void addCopyLinkPlatform() {
        CustomPlatform customPlatform = new CustomPlatform("SHARE_LINK", getString(R.string.boss_copy_link),
                R.drawable.boss_icon_share_link);
        customPlatform.mGrayIcon = R.drawable.boss_icon_share_link;
        // Copies the referral link, using the same API-level split as the link text view in the
        // header.
        customPlatform.mClickListener = new SocializeListeners.OnSnsPlatformClickListener() {
            @Override
            public void onClick(final Context context, SocializeEntity socialize,
                                SocializeListeners.SnsPostListener snsPostListener) {
                try {
                    if (Build.VERSION.SDK_INT < 11) {
                        android.text.ClipboardManager cm = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cm.setText(extendInfo.getExtendUrl());
                    } else {
                        android.content.ClipboardManager cm = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cm.setText(extendInfo.getExtendUrl());
                    }
                    ToastUtils.showResId(R.string.toast_copy_complete);
                } catch (Exception e) {
                    ToastUtils.showResId(R.string.toast_copy_error);
                }
            }
        };
        shareService.getConfig().addCustomPlatform(customPlatform);
    }

    private void setShareContent() {
        EditText etExtendContent = (EditText) findViewById(R.id.et_extend_content);
        String appName = getString(R.string.app_name);
        // Blank or whitespace-only input falls back to the server's invitation text.
        String shareContent = etExtendContent.getText().toString().trim().length() > 0 ? etExtendContent.getText().toString().trim() : extendInfo.getExtendContent();
        String shareDownloadSite = extendInfo.getExtendUrl();
        UMImage shareImage = new UMImage(this,
                FrescoHelper.resolvePath(extendInfo.getQrCodePath()));
        shareImage.setTargetUrl(shareDownloadSite);

        shareService.setShareContent(shareContent);
        if (shareImage != null) {
            shareService.setShareImage(shareImage);
        }

        // Sina and Tencent Weibo put the app tag and link inside the post text. The other
        // platforms carry the link only as a target URL.
        SinaShareContent sinaShareContent = new SinaShareContent();
        sinaShareContent.setTitle(appName);
        sinaShareContent.setShareContent(shareContent + "  " + getString(R.string.boss_at_app) + "  " + shareDownloadSite);
        sinaShareContent.setShareImage(shareImage);
        sinaShareContent.setTargetUrl(shareDownloadSite);
        shareService.setShareMedia(sinaShareContent);

        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setTitle(appName);
        weixinContent.setShareContent(shareContent);
        weixinContent.setShareMedia(shareImage);
        weixinContent.setTargetUrl(shareDownloadSite);
        shareService.setShareMedia(weixinContent);

        CircleShareContent circleContent = new CircleShareContent();
        circleContent.setTitle(appName);
        circleContent.setShareContent(shareContent);
        circleContent.setShareMedia(shareImage);
        circleContent.setTargetUrl(shareDownloadSite);
        shareService.setShareMedia(circleContent);

        QZoneShareContent qZoneShareContent = new QZoneShareContent();
        qZoneShareContent.setTitle(appName);
        qZoneShareContent.setShareContent(shareContent);
        qZoneShareContent.setShareMedia(shareImage);
        qZoneShareContent.setTargetUrl(shareDownloadSite);
        shareService.setShareMedia(qZoneShareContent);

        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setTitle(appName);
        qqShareContent.setShareContent(shareContent);
        qqShareContent.setShareMedia(shareImage);
        qqShareContent.setTargetUrl(shareDownloadSite);
        shareService.setShareMedia(qqShareContent);

        TencentWbShareContent tencentContent = new TencentWbShareContent();
        tencentContent.setTitle(appName);
        tencentContent.setShareContent(shareContent + "  " + getString(R.string.boss_at_app) + "  " + shareDownloadSite);
        tencentContent.setTargetUrl(shareDownloadSite);
        tencentContent.setShareMedia(shareImage);
        shareService.setShareMedia(tencentContent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /** 使用SSO授权必须添加如下代码 */
        UMSsoHandler ssoHandler = SocializeConfig.getSocializeConfig()
                .getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    private String saveQrBitmap(Bitmap qrBitmap) {
        // A timestamp in the name keeps each save in a separate file; any existing file with that
        // name is deleted first.
        File mediaFile = AppUtils.getSaveFile(ExtendActivity.this, "Photo_qr_" + AppUtils.getTimeStamp() + ".png");
        if (mediaFile.exists()) {
            mediaFile.delete();
        }
        String path = null;
        // Written as PNG data at quality 100. On success the media scanner is told about the file
        // so gallery apps can find it, and the absolute path is returned.
        boolean isSuccess = BitmapUtils.saveBitmap(qrBitmap, 100, mediaFile);
        if (isSuccess) {
            path = mediaFile.getAbsolutePath();
            MediaScannerConnection.scanFile(ExtendActivity.this, new String[]{path}, new String[]{"image/png"}, null);
        }
        return path;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the listeners held by the shared social config when the screen is destroyed.
        shareService.getConfig().cleanListeners();
    }
}
