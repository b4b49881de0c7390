/*
 * Settings screen that shows the app version and sends taps to back, cache clearing, update check,
 * about page and user agreement. The update check calls ApiLoader.checkVersion. A successful reply
 * opens showUpdateDialog with the returned VersionInfo, a failure shows the server's message, and
 * a network error shows the no-new-version text. The dialog's update button starts a download of
 * the reply's download URL.
 */
package com.altaro.boss.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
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

public class SettingActivity extends BaseActivity implements OnClickListener {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_setting);
		initViews();
	}


	private void initViews() {
		findViewById(R.id.rl_top_left_icon).setOnClickListener(this);
		// 版本号
		((TextView)findViewById(R.id.tv_version)).setText(getString(R.string.tips_version_name)+AppUtils.getVersionName(this));
		findViewById(R.id.ll_clean_cache).setOnClickListener(this);
		findViewById(R.id.ll_find_new_version).setOnClickListener(this);
		findViewById(R.id.ll_about_us).setOnClickListener(this);
		findViewById(R.id.tv_agreement).setOnClickListener(this);
		
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	protected void handleMessage(Message msg) {
		
	}

	@Override
	protected String getPageName() {
		return "SettingActivity";
	}
	


	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.rl_top_left_icon){//返回
			finish();
		}else if(v.getId()==R.id.ll_find_new_version){//检查更新
			checkNewVersion();
		}else if(v.getId()==R.id.ll_clean_cache){//清除缓存
			// Runs the three cache helpers one after another, then toasts completion; there is no
			// confirmation step.
			ImageLoaderHelper.initLoaderWith(this);
			FrescoHelper.clearCache(this);
			CrashHandler.getInstance().clearCache();
			ToastUtils.showResId(R.string.toast_clear_cache_complete);
		}else if(v.getId()==R.id.ll_about_us){//关于我们
			startActivity(new Intent(this,AboutUsActivity.class));
		}else if(v.getId()==R.id.tv_agreement){//用户协议
			 Intent intent=new Intent(this,AgreementContentActivity.class);
		    	// The agreement screen gets the license address and its title as extras.
		    	intent.putExtra("openurl", ApiConfig.licenseUrl);
		    	intent.putExtra("title", getString(R.string.boss_user_agreement));
		    	startActivity(intent);
		}
	}

	/**
	 * 检查新版本
	 */
	private void checkNewVersion() {
		// Each of the three callbacks clears the loading state before reacting.
		showLoading();
		ApiLoader.getInstance().checkVersion(this, new UpdateCallback() {
			
			@Override
			public void onSuccess(VersionInfo result, String showMessage) {
				setLoadStatus(0);
				showUpdateDialog(result);
			}
			
			@Override
			public void onFailure(String showMessage) {
				setLoadStatus(0);
				ToastUtils.showText(showMessage);
			}
		}, new ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network error is reported as "no new version" rather than as an error.
				setLoadStatus(0);
				ToastUtils.showResId(R.string.boss_no_new_version);
			}
		});
	}
	
	private void showUpdateDialog(final VersionInfo info) {
		final KeyboardDismissDialog dialog = new KeyboardDismissDialog(this,
				R.style.MainDialog);
		View view = getLayoutInflater().inflate(R.layout.dialog_update, null);
		dialog.setContentView(view);
		dialog.getWindow().setWindowAnimations(R.style.dialogAnim);
		dialog.setCanceledOnTouchOutside(true);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		TextView tv_update_information = (TextView) view
				.findViewById(R.id.tv_update_information);
		Button btn_update = (Button) view.findViewById(R.id.btn_update);
		Button btn_do_later = (Button) view.findViewById(R.id.btn_do_later);
		tv_title.setText(getString(R.string.boss_have_new_version));
		String version = info.getVersionName();
		String extra = info.getUpdateContent();
		// A missing version name or update text becomes empty, so the dialog never shows "null".
		version = version != null ? version : "";
		extra = extra != null ? extra : "";
		// The text reads: latest version, then local version, a blank line, the update-content
		// heading, and the update content.
		tv_update_information.setText(getString(R.string.boss_latest_version)
				+ version + "\n"+getString(R.string.boss_local_version)+AppUtils.getVersionName(this)+"\n\n"
				+getString(R.string.boss_update_content)+"\n"+ extra);
		btn_do_later.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The soft keyboard is hidden on every way out: later, update and cancel.
				AppUtils.hideSoftInput(SettingActivity.this);
				dialog.dismiss();
			}
		});
		btn_update.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AppUtils.hideSoftInput(SettingActivity.this);
				dialog.dismiss();
				// The download starts only after the dialog has closed.
				AppUtils.startDownload(SettingActivity.this, info.getDownloadUrl());
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialogInterface) {
				AppUtils.hideSoftInput(SettingActivity.this);
			}
		});
		dialog.show();

	}
}
