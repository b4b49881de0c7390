/*
 * Builds the settings screen, where one onClick method dispatches on the view id to open other
 * screens, dial the hotline, copy the website text, check for an update or clear the caches. The
 * version check goes through ApiLoader behind a loading indicator, and a successful result goes to
 * showUpdateDialog. getCacheSize adds up several cache locations and is read at startup and again
 * right after clearCache, so the size label shows what clearCache left behind.
 */
package com.altaro.boss.ui.activity;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altaro.boss.App;
import com.altaro.boss.R;
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.api.ApiLoader;
import com.altaro.boss.api.callback.UpdateCallback;
import com.altaro.boss.image.FrescoHelper;
import com.altaro.boss.image.ImageLoaderHelper;
import com.altaro.boss.model.VersionInfo;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.CrashHandler;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.KeyboardDismissDialog;

/**
 * The activity is the click listener for every row registered in initViews, and onClick tells the
 * rows apart by view id.
 */
public class NewSettingActivity extends BaseActivity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_new_setting);
		initViews();
	}

	public void initViews() {
		findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
		findViewById(R.id.ll_wechat_service).setOnClickListener(this);
		// The version label below is the localized prefix followed by the installed version name.
		findViewById(R.id.ll_find_new_version).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.tips_version_name) + AppUtils.getVersionName(this));
		// The cache label computes formatSize twice; when the result is exactly "0B", the
		// boss_null string is shown instead of a zero size.
		findViewById(R.id.ll_clean_cache).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_cache_capacity)).setText(AppUtils.formatSize(getCacheSize()).equals("0B") ? getString(R.string.boss_null) : AppUtils.formatSize(getCacheSize()));
		findViewById(R.id.ll_push_setting).setOnClickListener(this);
		findViewById(R.id.ll_hotline_number).setOnClickListener(this);
		findViewById(R.id.ll_company_website).setOnClickListener(this);
		findViewById(R.id.ll_help).setOnClickListener(this);
		findViewById(R.id.ll_feedback).setOnClickListener(this);
		findViewById(R.id.tv_agreement).setOnClickListener(this);
	}

	@Override
	public void onRefresh() {}

	@Override
	protected void handleMessage(Message msg) {}

	@Override
	protected String getPageName() {
		return "NewSettingActivity";
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_top_left_icon) {
			finish();
		} else if (v.getId() == R.id.ll_wechat_service) {
			startActivity(new Intent(this, WechatServiceActivity.class));
		} else if (v.getId() == R.id.ll_find_new_version) {
			checkNewVersion();
		} else if (v.getId() == R.id.ll_clean_cache) {
			clearCache();
			((TextView) findViewById(R.id.tv_cache_capacity)).setText(AppUtils.formatSize(getCacheSize()).equals("0B") ? getString(R.string.boss_null) : AppUtils.formatSize(getCacheSize()));
			ToastUtils.showResId(R.string.toast_clear_cache_complete);
		} else if (v.getId() == R.id.ll_push_setting) {
			startActivity(new Intent(this, PushSetttingActivity.class));
		} else if (v.getId() == R.id.ll_hotline_number) {
			AppUtils.callPhone(this, ApiConfig.servicePhone, true);
		} else if (v.getId() == R.id.ll_company_website) {
			try {
				// Below API 11 only the android.text clipboard class exists; from 11 on, the
				// android.content one is used. Any exception on either path shows the copy-error
				// toast instead of the success toast.
				if (Build.VERSION.SDK_INT < 11) {
					android.text.ClipboardManager cbm = (android.text.ClipboardManager) getSystemService(this.CLIPBOARD_SERVICE);
					cbm.setText(getString(R.string.boss_company_website));
				} else {
					android.content.ClipboardManager cbm = (android.content.ClipboardManager) getSystemService(this.CLIPBOARD_SERVICE);
					cbm.setText(getString(R.string.boss_company_website));
				}

				ToastUtils.showResId(R.string.toast_copy_complete);
			} catch (Exception e) {
				ToastUtils.showResId(R.string.toast_copy_error);
			}
		} else if (v.getId() == R.id.ll_help) {
			startActivity(new Intent(this, HelpActivity.class));
		} else if (v.getId() == R.id.ll_feedback) {
			startActivity(new Intent(this, FeedBackActivity.class));
		} else if (v.getId() == R.id.tv_agreement) {
			Intent it = new Intent(this, AgreementContentActivity.class);
			// AgreementContentActivity is given the page address under "openurl" and its title
			// under "title".
			it.putExtra("openurl", ApiConfig.licenseUrl);
			it.putExtra("title", getString(R.string.boss_user_agreement));
			startActivity(it);
		}
	}

	private void checkNewVersion() {
		// Each of the three callbacks calls dismissLoading first, so the indicator goes away on
		// success, on a reported failure and on a network error alike.
		showLoading();
		ApiLoader.getInstance().checkVersion(this, new UpdateCallback() {

			@Override
			public void onSuccess(VersionInfo versionInfo, String msg) {
				dismissLoading(0);
				showUpdateDialog(versionInfo);
			}

			@Override
			public void onFailure(String reason) {
				dismissLoading(0);
				ToastUtils.showText(reason);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissLoading(0);
				ToastUtils.showResId(R.string.boss_no_new_version);
			}
		});
	}

	private void showUpdateDialog(final VersionInfo versionInfo) {
		final KeyboardDismissDialog dialog = new KeyboardDismissDialog(this, R.style.MainDialog);
		View contentView = getLayoutInflater().inflate(R.layout.dialog_update, null);
		dialog.setContentView(contentView);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setWindowAnimations(R.style.dialogAnim);
		Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
		dialog.getWindow().setAttributes(p);
		dialog.setCanceledOnTouchOutside(true);

		TextView tv_title = (TextView) contentView.findViewById(R.id.tv_title);
		TextView tv_update_information = (TextView) contentView.findViewById(R.id.tv_update_information);
		Button btn_update = (Button) contentView.findViewById(R.id.btn_update);
		Button btn_do_later = (Button) contentView.findViewById(R.id.btn_do_later);
		tv_title.setText(getString(R.string.boss_have_new_version));

		String newVesion = versionInfo.getVersionName();
		String updateContent = versionInfo.getUpdateContent();
		// A null version name or update text becomes an empty string, so the text below never
		// contains the word "null".
		newVesion = newVesion == null ? "" : newVesion;
		updateContent = updateContent == null ? "" : updateContent;
		tv_update_information.setText(getString(R.string.boss_latest_version) + newVesion + "\n" + getString(R.string.boss_local_version) + AppUtils.getVersionName(this) + "\n\n"
				+ getString(R.string.boss_update_content) + "\n" + updateContent);
		// onDialogClosed runs on each way out: the later button, the update button, and cancelling
		// by back or by an outside touch. A plain dismiss does not fire the cancel listener, so
		// the button paths call onDialogClosed themselves.
		btn_do_later.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.onDialogClosed(NewSettingActivity.this);
				dialog.dismiss();
			}
		});

		btn_update.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.onDialogClosed(NewSettingActivity.this);
				dialog.dismiss();
				// The dialog is dismissed before the download of the reported url starts.
				AppUtils.startDownload(NewSettingActivity.this, versionInfo.getDownloadUrl());
			}
		});

		dialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialogInterface) {
				AppUtils.onDialogClosed(NewSettingActivity.this);
			}
		});
		dialog.show();
	}

	/**
	 * Adds the app cache dir, the file cache dir, the Fresco cache and the image-loader dir, then
	 * subtracts the journal file. The result is clamped at zero: if the folders sum to 1000 bytes
	 * and the journal reads 2048, the result would be -1048, so it is shown as 0.
	 */
	public long getCacheSize() {
		long result = 0;
		result += AppUtils.getFolderSize(AppUtils.getAppCacheDir(this));
		result += AppUtils.getFolderSize(AppUtils.getFileCacheDir(this));
		result += FrescoHelper.getCacheSize(this);
		result += AppUtils.getFolderSize(ImageLoaderHelper.getCacheDir());
		// the image disk cache's journal file is not counted
		result -= AppUtils.getFileSize(ImageLoaderHelper.getCacheDir().getPath() + "/journal");
		if (result < 0) result = 0;
		return result;
	}

	public void clearCache() {

		FrescoHelper.clearCache(this);
		ImageLoaderHelper.initLoaderWith(this);
		AppUtils.clearAppCache(this);
		AppUtils.clearFileCache(this);
		CookieManager.getInstance().removeAllCookie();// 清除cookie
		// CookieSyncManager is created with the App instance, and sync pushes the cookie removal
		// above.
		CookieSyncManager.createInstance(App.getInstance()).sync();
		CrashHandler.getInstance().clearCache();
	}
}
