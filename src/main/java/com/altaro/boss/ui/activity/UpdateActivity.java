/*
 * Runs a version check as soon as the screen is created, and again each time the running instance
 * receives a new intent. A loading indicator stays up while the request is pending. On success it
 * shows a dialog that compares the latest version with the installed one and lists the update
 * notes. On either kind of failure it shows the error as a toast and closes. Every way out of the
 * dialog ends by finishing the activity, so one instance lasts only for one check.
 */
package com.altaro.boss.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altaro.boss.R;
import com.altaro.boss.api.ApiLoader;
import com.altaro.boss.api.callback.UpdateCallback;
import com.altaro.boss.model.VersionInfo;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.ToastUtils;
import com.altaro.boss.views.KeyboardDismissDialog;

public class UpdateActivity extends BaseActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Checks again when this instance is reused for a new intent rather than recreated.
		checkUpdate();
	}

	private void init() {
		checkUpdate();
	}

	@Override
	public void onRefresh() {

	}

	@Override
	protected void handleMessage(Message msg) {

	}

	@Override
	protected String getPageName() {
		return "UpdateActivity";
	}

	@Override
	public void onClick(View view) {

	}

	/**
	 * 检查版本更新
	 */
	private void checkUpdate() {
		// Each of the three callbacks below calls hideLoading(0) before anything else, so the
		// indicator is always cleared, whichever way the request ends.
		showLoading();
		// Failures arrive on two channels: onFailure gets a message ready to show, and the Volley
		// ErrorListener gets transport-level errors.
		ApiLoader.getInstance().checkVersion(this, new UpdateCallback() {
			@Override
			public void onSuccess(VersionInfo versionInfo, String updateNotification) {
				hideLoading(0);
				showUpdateDialog(UpdateActivity.this, versionInfo);
			}

			@Override
			public void onFailure(String error) {
				hideLoading(0);
				ToastUtils.showText(error);
				finish();
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideLoading(0);
				// A null message skips the toast but still finishes. Only the text after the first
				// colon is shown. For example, "Exception: timeout" shows " timeout". With no
				// colon, indexOf gives -1, +1 gives 0, and the whole message is kept.
				String message = error.getMessage();
				if (message != null) {
					ToastUtils.showText(message.substring(message.indexOf(":") + 1));
				}
				finish();
			}
		});
	}

	/**
	 * 升级对话框
	 */
	public void showUpdateDialog(final Context context, final VersionInfo versionInfo) {
		final KeyboardDismissDialog dialog = new KeyboardDismissDialog(context, R.style.MainDialog);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.dialog_update, null);
		dialog.setContentView(dialogView);
		dialog.getWindow().setWindowAnimations(R.style.dialogAnim);
		dialog.setCanceledOnTouchOutside(true);

		TextView tvTitle = (TextView) dialogView.findViewById(R.id.tv_title);
		TextView tvInformation = (TextView) dialogView.findViewById(R.id.tv_update_information);
		Button btnUpdate = (Button) dialogView.findViewById(R.id.btn_update);
		Button btnDoLater = (Button) dialogView.findViewById(R.id.btn_do_later);

		tvTitle.setText(context.getString(R.string.boss_have_new_version));

		String latestVersion = versionInfo.getLatestVersion();
		String updateContent = versionInfo.getUpdateContent();
		// Null fields become empty strings, because string concatenation would otherwise print the
		// word "null" in the dialog.
		if (latestVersion == null) {
			latestVersion = "";
		}
		if (updateContent == null) {
			updateContent = "";
		}
		tvInformation.setText(context.getString(R.string.boss_latest_version) + latestVersion + "\n" + context.getString(R.string.boss_local_version) + AppUtils.getLocalVersion(context) + "\n\n" + context.getString(R.string.boss_update_content) + "\n" + updateContent);
		btnDoLater.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		btnUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				AppUtils.downloadApk(context, versionInfo.getDownloadUrl());
				finish();
			}
		});

		// Any dismissal finishes the activity, including dismissals made by the buttons. A back
		// press or an outside tap cancels the dialog, and the cancel listener finishes it too.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		dialog.show();
	}
}
