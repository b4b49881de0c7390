/*
 * Shows a service screen with three interactive items. A tap on the first image copies a tips
 * string to the clipboard, and a long press on the second saves a bundled QR image to storage and
 * registers it with the media scanner. The share button opens the social share panel. onCreate
 * registers the SSO handlers and the QQ and WeChat platforms once. Each share() call then sets
 * per-platform content, the panel order and two custom entries (SMS and copy link) before opening
 * the panel. onActivityResult hands results back to the matching SSO handler, and onDestroy clears
 * the controller's listeners.
 */
package com.altaro.boss.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.View;

import com.altaro.boss.R;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.utils.cropimage.CropUtil;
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
import java.io.FileOutputStream;
import java.io.InputStream;

public class WechatServiceActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * One share controller per instance, obtained by a descriptor string. All configuration,
	 * content and panel calls go through it.
	 */
	private final UMSocialService shareController = UMServiceFactory.getUMSocialService("com.altaro.fangyangtuan");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_wechat_service);
		configSdk();
		initViews();
	}

	private void initViews() {
		findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
		findViewById(R.id.btn_share).setOnClickListener(this);
		findViewById(R.id.iv_first).setOnClickListener(this);
		findViewById(R.id.iv_second).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				ToastUtils.showResId(R.string.toast_start_save);
				// The raw resource is opened on every long press and is closed in the finally
				// block, whether or not a copy happens.
				InputStream inputStream = getResources().openRawResource(R.raw.boss_wechat_qr_pic);
				File file = AppUtils.getSaveFile(WechatServiceActivity.this, "boss_wechat_qr_pic.png");
				FileOutputStream fos = null;
				try {
					// The copy happens only when the file is absent, so an earlier saved copy is
					// reused. The success toast and the media scan run in both cases.
					if (!file.exists()) {
						fos = new FileOutputStream(file);
						byte[] buf = new byte[8192];
						int len;
						// read returns -1 at end of stream, which ends the loop. Data moves in
						// chunks of up to 8192 bytes.
						while ((len = inputStream.read(buf)) > 0) {
							fos.write(buf, 0, len);
						}
						fos.close();
						// Setting fos to null after a full copy means that if the toast or scan
						// below throws, the catch leaves the finished file in place.
						fos = null;
					}
					ToastUtils.showText(getString(R.string.toast_save_success) + file.getAbsolutePath());
					// Passing the path with the image/png MIME type lets gallery apps index the
					// saved image. No completion callback is needed.
					MediaScannerConnection.scanFile(WechatServiceActivity.this, new String[]{file.getAbsolutePath()}, new String[]{"image/png"}, null);
				} catch (Exception e) {
					// A copy cut short is removed, so the next long press copies again.
					if (fos != null) {
						CropUtil.closeSilently(fos);
						file.delete();
					}
					ToastUtils.showResId(R.string.toast_save_error);
				} finally {
					CropUtil.closeSilently(inputStream);
				}
				// Returning true consumes the long press.
				return true;
			}
		});
	}

	@Override
	public void onRefresh() {

	}

	@Override
	protected void handleMessage(Message msg) {

	}

	@Override
	protected String getPageName() {
		return "WechatServiceActivity";
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.rl_top_left_icon) {
			finish();
		} else if (view.getId() == R.id.btn_share) {
			share();
		} else if (view.getId() == R.id.iv_first) {
			try {
				// Below API 11 only the older android.text.ClipboardManager exists. Both branches
				// copy the same tips string. Any exception, such as a null service, shows the
				// copy-error toast instead.
				if (Build.VERSION.SDK_INT < 11) {
					ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(getString(R.string.boss_wechat_tips2));
				} else {
					android.content.ClipboardManager cmb = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(getString(R.string.boss_wechat_tips2));
				}
				ToastUtils.showResId(R.string.toast_copy_complete);
			} catch (Exception e) {
				ToastUtils.showResId(R.string.toast_copy_error);
			}
		}
	}

	/**
	 * 初始化分享
	 */
	private void configSdk() {
		shareController.getConfig().setDefaultShareLocation(false);

		// A Sina SSO handler with its callback URL and a Tencent Weibo SSO handler are registered
		// on the shared config. These handlers are looked up again in onActivityResult.
		shareController.getConfig().setSsoHandler(new SinaSsoHandler());
		shareController.getConfig().setSinaCallbackUrl("http://sns.whalecloud.com/sina2/callback");

		shareController.getConfig().setSsoHandler(new TencentWBSsoHandler());

		addQqPlatforms();
		addWechatPlatforms();
	}

	/**
	 * 初始化wechat
	 */
	private void addWechatPlatforms() {
		UMWXHandler wxHandler = new UMWXHandler(WechatServiceActivity.this, "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
		wxHandler.addToSocialSDK();
		// The second handler uses the same credentials but is set to circle mode. This registers
		// both the WeChat chat target and the WeChat circle target.
		UMWXHandler wxCircleHandler = new UMWXHandler(WechatServiceActivity.this, "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}

	/**
	 * 初始化qq
	 */
	private void addQqPlatforms() {
		// QQ and QZone get separate SSO handlers with the same app ID and key.
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(WechatServiceActivity.this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qqSsoHandler.addToSocialSDK();

		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(WechatServiceActivity.this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qZoneSsoHandler.addToSocialSDK();
	}

	/**
	 * 分享
	 */
	public void share() {
		// Content is set again before every panel opening, so the content always comes from the
		// current string resources.
		setShareContent();
		shareController.getConfig().closeToast();
		// Sets the order of the built-in platforms in the panel. The SMS and copy-link entries are
		// added after this ordering on every share() call.
		shareController.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT);
		addSmsPlatform();
		addCopyLinkPlatform();
		shareController.openShare(WechatServiceActivity.this, new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
				// Platforms are compared by request code, and results from plain WeChat get no
				// toast. Status 200 shows success and 40000 shows canceled. Any other code is
				// appended to the failure text, so 500 gives "<failed> : error code : 500".
				if (platform.getReqCode() != SHARE_MEDIA.WEIXIN.getReqCode()) {
					if (stCode == 200) {
						ToastUtils.showResId(R.string.toast_share_success);
					} else if (stCode == 40000) {
						ToastUtils.showText(getString(R.string.toast_share_canceled));
					} else {
						ToastUtils.showText(getString(R.string.toast_share_failed) + " : error code : " + stCode);
					}
				}
			}
		});
	}

	/**
	 * 添加短信平台
	 */
	public void addSmsPlatform() {
		// A custom panel entry built from a key, a label and an icon. The same drawable also
		// serves as its gray icon.
		CustomPlatform smsPlatform = new CustomPlatform("SHARE_MSG", getString(R.string.boss_invite_share_msg), R.drawable.boss_icon_share_msg);
		smsPlatform.mGrayIcon = R.drawable.boss_icon_share_msg;

		smsPlatform.mClickListener = new SocializeListeners.OnSnsPlatformClickListener() {
			@Override
			public void onClick(Context context, SocializeEntity socializeEntity, SocializeListeners.SnsPostListener snsPostListener) {
				String content = getString(R.string.boss_wechat_service_share_content);
				String website = getString(R.string.boss_company_website);

				// The "smsto:" URI has no recipient, so the SMS composer opens with only the body
				// filled in. The body is the content, the website and the from-app text, separated
				// by two spaces.
				Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
				sendIntent.putExtra("sms_body", content + "  " + website + "  " + getString(R.string.boss_from_app));
				startActivity(sendIntent);
			}
		};

		shareController.getConfig().addCustomPlatform(smsPlatform);
	}

	/**
	 * 添加复制链接平台
	 */
	public void addCopyLinkPlatform() {
		CustomPlatform copyLinkPlatform = new CustomPlatform("SHARE_LINK", getString(R.string.boss_copy_link), R.drawable.boss_icon_share_link);
		copyLinkPlatform.mGrayIcon = R.drawable.boss_icon_share_link;

		copyLinkPlatform.mClickListener = new SocializeListeners.OnSnsPlatformClickListener() {
			@Override
			public void onClick(Context context, SocializeEntity socializeEntity, SocializeListeners.SnsPostListener snsPostListener) {
				// Copies the website string with the same API-level split and toasts as the first
				// image's tap handler.
				try {
					if (Build.VERSION.SDK_INT < 11) {
						ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						cmb.setText(getString(R.string.boss_company_website));
					} else {
						android.content.ClipboardManager cmb = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						cmb.setText(getString(R.string.boss_company_website));
					}
					ToastUtils.showResId(R.string.toast_copy_complete);
				} catch (Exception e) {
					ToastUtils.showResId(R.string.toast_copy_error);
				}
			}
		};

		shareController.getConfig().addCustomPlatform(copyLinkPlatform);
	}

	/**
	 * Builds one image from ApiConfig.spreadCodeLogoUrl that links to the website string, and sets
	 * it with the generic text as the default content. Then, for each platform, it registers a
	 * content object with the same title, image and target URL. The Sina and Tencent Weibo text
	 * also appends the at-app string and the website, separated by two spaces.
	 */
	private void setShareContent() {
		String shareTitle = getString(R.string.boss_wechat_service_share_title);
		String shareContent = getString(R.string.boss_wechat_service_share_content);
		String musicUrl = getString(R.string.boss_company_website);

		UMImage image = new UMImage(WechatServiceActivity.this, ApiConfig.spreadCodeLogoUrl);
		image.setTargetUrl(musicUrl);
		shareController.setShareContent(shareContent);
		if (image != null) {
			shareController.setShareImage(image);
		}

		SinaShareContent sinaShareContent = new SinaShareContent();
		sinaShareContent.setTitle(shareTitle);
		sinaShareContent.setShareContent(shareContent + "  " + getString(R.string.boss_at_app) + "  " + musicUrl);
		sinaShareContent.setShareImage(image);
		sinaShareContent.setTargetUrl(musicUrl);
		shareController.setShareMedia(sinaShareContent);

		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setTitle(shareTitle);
		weixinContent.setShareContent(shareContent);
		weixinContent.setShareMedia(image);
		weixinContent.setTargetUrl(musicUrl);
		shareController.setShareMedia(weixinContent);

		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setTitle(shareTitle);
		circleMedia.setShareContent(shareContent);
		circleMedia.setShareMedia(image);
		circleMedia.setTargetUrl(musicUrl);
		shareController.setShareMedia(circleMedia);

		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setTitle(shareTitle);
		qzone.setShareContent(shareContent);
		qzone.setShareMedia(image);
		qzone.setTargetUrl(musicUrl);
		shareController.setShareMedia(qzone);

		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setTitle(shareTitle);
		qqShareContent.setShareContent(shareContent);
		qqShareContent.setShareMedia(image);
		qqShareContent.setTargetUrl(musicUrl);
		shareController.setShareMedia(qqShareContent);

		TencentWbShareContent tencent = new TencentWbShareContent();
		tencent.setTitle(shareTitle);
		tencent.setShareContent(shareContent + "  " + getString(R.string.boss_at_app) + "  " + musicUrl);
		tencent.setTargetUrl(musicUrl);
		tencent.setShareMedia(image);
		shareController.setShareMedia(tencent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The SSO handler is looked up in the static config by request code. A null result means
		// this result belongs to no SSO flow and is ignored.
		UMSsoHandler ssoHandler = SocializeConfig.getSocializeConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the listeners on the shared config when the activity is destroyed.
		shareController.getConfig().cleanListeners();
	}
}
