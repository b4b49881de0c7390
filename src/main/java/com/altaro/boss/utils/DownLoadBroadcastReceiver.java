/*
 * Reacts to DownloadManager broadcasts. When a download completes whose id matches the one stored
 * under "plato" in the "downloadplato" preferences, it launches the package installer for that
 * file. When the download notification is clicked, it cancels the clicked downloads and overwrites
 * the stored id. getDownloadedFile resolves a finished download id to a local File for the
 * installer path used from Android M on.
 */
package com.altaro.boss.utils;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.altaro.boss.R;

import java.io.File;

/**
 * desc: 下载完安装监听器
 */
public class DownLoadBroadcastReceiver extends BroadcastReceiver {

    @SuppressLint("NewApi")
    @Override
    public void onReceive(Context context, Intent intent) {
        DownloadManager dManager = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);
        // 下载完成

        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            // Falls back to -1 when the extra is missing.
            long downloadApkId = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Completions of any download other than the stored one are ignored.
            long plato = context.getSharedPreferences("downloadplato", Context.MODE_PRIVATE).getLong("plato", 0);
            if (plato == downloadApkId) {
                Intent install = new Intent(Intent.ACTION_VIEW);
                Uri downloadFileUri = dManager
                        .getUriForDownloadedFile(downloadApkId);
                // From M on, the installer gets a file Uri built from COLUMN_LOCAL_URI, and
                // nothing is installed if no file resolves. Before M it gets the Uri from
                // getUriForDownloadedFile.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    File apkFile = getDownloadedFile(context, downloadApkId);
                    if (apkFile == null) {
                        return;
                    }
                    install.setDataAndType(Uri.fromFile(apkFile),
                            "application/vnd.android.package-archive");
                } else {
                    install.setDataAndType(downloadFileUri, "application/vnd.android.package-archive");
                }

                // NEW_TASK is required because the activity is started from a receiver context
                // rather than from an activity.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(install);

            }

        } else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(intent
                .getAction())) {// 下载中
            long[] ids = intent
                    .getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
            // Every clicked download is removed, and the stored id becomes -1 so that completions
            // of real downloads no longer match it.
            dManager.remove(ids);
            SharedPreferences.Editor editor = context.getSharedPreferences("downloadplato", Context.MODE_PRIVATE).edit();
            editor.putLong("plato", -1);
            editor.commit();
            ToastUtils.showResId(R.string.boss_cancel_download);
        }

    }

    /**
     * Returns null for id -1, when no successful download has that id, or when its local URI is
     * empty. The cursor is closed whenever the query returns one.
     */
    public static File getDownloadedFile(Context context, long downloadId) {
        File file = null;
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (downloadId != -1) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
            Cursor cur = downloadManager.query(query);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    String uriString = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    if (!TextUtils.isEmpty(uriString)) {
                        file = new File(Uri.parse(uriString).getPath());
                    }
                }
                cur.close();
            }
        }
        return file;
    }
}
