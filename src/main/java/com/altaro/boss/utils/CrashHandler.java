/*
 * Replaces the thread-wide default uncaught-exception handler with a crash reporter once init has
 * supplied a context. init also resubmits crash logs left on external storage by earlier runs. On
 * a crash it shows an apology toast on a helper thread and gathers the app version and Build
 * fields into the shared deviceInfo map. It then writes that map, the channel and the stack traces
 * to a log file, submits the file to the server (deleting it on success) and reports it to Umeng
 * analytics. Finally it pauses, restarts the app and kills the process.
 */
package com.altaro.boss.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;

import com.altaro.boss.R;
import com.altaro.boss.api.ApiLoader;
import com.altaro.boss.api.callback.AccountCallback;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * desc: 系统异常捕获类
 */
@SuppressWarnings("deprecation")
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Set only by init and read during crash handling for package info, storage paths and uploads,
     * so init must run before any crash.
     */
    private Context context;

    /**
     * The handler that was installed before init; it is used only when handleException declines a
     * throwable.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    // CrashHandler实例
    private static CrashHandler instance = new CrashHandler();

    // 用来存储设备信息和异常信息
    private Map<String, String> deviceInfo = new HashMap<String, String>();

    /**
     * Used only for log file names. Its dashes are the reason uploadCachedCrashes takes the last
     * '-'-separated piece as the millisecond value.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    /**
     * 保证只有一个CrashHandler实例
     */
    private CrashHandler() {

    }

    /**
     * 获取CrashHandler实例 ,单例模式
     *
     * @return CrashHandler实例
     */
    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * Remembers the previous default handler before installing this one, then resends leftover
     * logs from earlier runs.
     */
    public void init(Context context) {
        this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();// 获取系统默认UncaughtException处理器
        Thread.setDefaultUncaughtExceptionHandler(this);// 设置该CrashHandler为程序的默认处理器
        uploadCachedCrashes();
    }

    /**
     * 当UncaughtException发生时会转入该重写的方法来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException returns false only for a null throwable, so the previous handler is
        // reached only then, and only if one existed. Both paths then fall through to the restart
        // and kill.
        if (!handleException(ex) && defaultHandler != null) {
            // 如果用户没有处理则让系统默认的异常处理器来处理
            defaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                // The three-second pause gives the toast thread time to show its message before
                // the process is killed.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                Log.e("CrashHandler", "error : ", e);
            }
        }
        AppUtils.restartApp(context);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

    /**
     * 自定义错误处理,收集错误信息 发送错误报告等操作均在此完成.
     *
     * @param ex
     * @return true:如果处理了该异常信息;否则返回false.
     */
    private boolean handleException(final Throwable ex) {
        if (ex == null) {
            return false;
        }
        // 使用Toast提示用户
        new Thread() {
            @Override
            public void run() {
                // A toast needs a Looper on the calling thread. prepare gives this new thread one,
                // and loop keeps the thread running so the toast appears while the crashing thread
                // sleeps.
                Looper.prepare();
                ToastUtils.showResId(R.string.toast_sorry_for_crash);
                Looper.loop();
            }
        }.start();
        // 收集设备参数信息
        collectDeviceInfo(context);
        // 保存日志文件
        saveCrashInfo(ex);
        // Returns true for any non-null throwable, even if writing or uploading failed inside
        // saveCrashInfo.
        return true;
    }

    /**
     * 收集设备参数信息
     *
     * @param ctx
     */
    public void collectDeviceInfo(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                // A missing versionName is stored as the text "null".
                String versionName = pi.versionName == null ? "null"
                        : pi.versionName;
                String versionCode = pi.versionCode + "";
                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("CrashHandler", "an error occured when collect package info", e);
        }
        // Reads every declared field of Build by reflection, each in its own try, so a field that
        // is null or unreadable is logged and skipped without losing the others. Entries
        // accumulate in deviceInfo, and later calls overwrite the same keys.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                deviceInfo.put(field.getName(), field.get(null).toString());
                Log.d("CrashHandler", field.getName() + " : " + field.get(null));
            } catch (Exception e) {
                Log.e("CrashHandler", "an error occured when collect crash info", e);
            }
        }
    }

    /**
     * 保存错误信息到文件中并上传
     *
     * @param ex
     * @return 返回文件名称
     */
    private String saveCrashInfo(Throwable ex) {
        StringBuffer sb = new StringBuffer();
        // HashMap iteration order is unspecified, so the key=value lines come out in no fixed
        // order.
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            sb.append(entry.getKey() + "=" + entry.getValue() + "\n");
        }
        Object umChannel = AppUtils.getMetaData(context, "UMENG_CHANNEL");
        sb.append("channel=" + umChannel+ "\n");
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        // After the outer trace, which already lists its causes as "Caused by", each cause in the
        // chain is printed again as its own full trace.
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        sb.append(result);
        String fileName = null;
        try {
            long timestamp = System.currentTimeMillis();
            // Built as "crash-", then the formatted local time, then "-", the millisecond value
            // and ".log".
            fileName = "crash-" + dateFormat.format(new Date()) + "-" + timestamp
                    + ".log";
            // When external storage is not mounted or permission is missing, nothing is written,
            // uploaded or reported, yet the file name is still returned.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && AppUtils.hasStoragePermission(context)) {
                File sdDir = new File(Environment.getExternalStorageDirectory(), "Android");
                File sdDataDir = new File(sdDir, "data");
                File cacheDir = new File(new File(sdDataDir, context.getPackageName()), "crash");
                // The directory Android/data/<package>/crash is created on demand, with a .nomedia
                // marker so media scanners skip it. Failing to create the directory returns null.
                if (!cacheDir.exists()) {
                    if (!cacheDir.mkdirs()) {
                        Log.e("CrashHandler", "Unable to create external cache directory");
                        return null;
                    }
                    try {
                        new File(cacheDir, ".nomedia").createNewFile();
                    } catch (IOException e) {
                        Log.e("CrashHandler", "Can't create \".nomedia\" file in application external cache directory");
                    }
                }
                if (cacheDir == null) {
                    String cachePath = "/data/data/" + context.getPackageName() + "/cache/";
                    Log.e("CrashHandler", "Can't define system cache directory!");
                    cacheDir = new File(cachePath);
                }
                File uploadFile = new File(cacheDir.getPath(), fileName);
                // finally closes the stream even if the write throws; the exception then reaches
                // the outer catch, which returns null.
                FileOutputStream fos = new FileOutputStream(uploadFile);
                try {
                    fos.write(sb.toString().getBytes());
                } finally {
                    fos.close();
                }
                // The upload comes after the write so that success can delete the file. On failure
                // the file stays on disk for uploadCachedCrashes at the next init.
                uploadCrash(timestamp, sb.toString(), uploadFile.getPath());

                // 上报错误到友盟
                MobclickAgent.reportError(context, sb.toString());
            }
        } catch (Exception e) {
            Log.e("CrashHandler", "an error occured while writing file...", e);
            fileName = null;
        }
        return fileName;
    }

    private void uploadCrash(long timestamp, String content, final String filePath) {
        ApiLoader.getInstance().submitErrorLog(context, timestamp, content, new AccountCallback() {
            @Override
            public void onSuccess(String msg) {
                // 上传成功后删除本地日志
                AppUtils.deleteFile(filePath);
            }

            @Override
            public void onFailure(String msg) {
            }
        }, null);
    }

    /**
     * For each file in the crash directory whose name starts with "crash", this reads the content,
     * takes the timestamp from the name and submits it. Success deletes the file; failure leaves
     * it for the next init.
     */
    private void uploadCachedCrashes() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && AppUtils.hasStoragePermission(context)) {
            File sdDir = new File(Environment.getExternalStorageDirectory(), "Android");
            File sdDataDir = new File(sdDir, "data");
            File cacheDir = new File(new File(sdDataDir, context.getPackageName()), "crash");
            if (!cacheDir.exists()) {
                if (!cacheDir.mkdirs()) {
                    Log.e("CrashHandler", "Unable to create external cache directory");
                    return;
                }
                try {
                    new File(cacheDir, ".nomedia").createNewFile();
                } catch (IOException e) {
                    Log.e("CrashHandler", "Can't create \".nomedia\" file in application external cache directory");
                }
            }
            if (cacheDir == null) {
                String cachePath = "/data/data/" + context.getPackageName() + "/cache/";
                Log.e("CrashHandler", "Can't define system cache directory!");
                cacheDir = new File(cachePath);
            }

            if (cacheDir.isDirectory()) {
                File[] files = cacheDir.listFiles();
                for (int i = 0; i < files.length; i++) {
                    File f = files[i];
                    String fileName = f.getName();
                    if (f != null && fileName.startsWith("crash")) {
                        final String filePath = f.getPath();
                        String content = AppUtils.readFile(f);
                        // The date part of the name also contains dashes, so only the last piece,
                        // with ".log" removed, holds the millisecond value.
                        String[] fs = fileName.split("-");
                        String timestr = fs[fs.length - 1].replace(".log", "");
                        long timestamp = AppUtils.parseTimestamp(timestr);
                        ApiLoader.getInstance().submitErrorLog(context, timestamp, content, new AccountCallback() {
                            @Override
                            public void onSuccess(String msg) {
                                // 上传成功后删除本地日志
                                AppUtils.deleteFile(filePath);
                            }

                            @Override
                            public void onFailure(String msg) {
                            }
                        }, null);
                    }
                }
            }
        }
    }

    /**
     * Deletes the whole crash log directory, including logs that have not been uploaded yet.
     */
    public void clearCache() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && AppUtils.hasStoragePermission(context)) {
            File sdDir = new File(Environment.getExternalStorageDirectory(), "Android");
            File sdDataDir = new File(sdDir, "data");
            File cacheDir = new File(new File(sdDataDir, context.getPackageName()), "crash");
            if (!cacheDir.exists()) {
                if (!cacheDir.mkdirs()) {
                    Log.e("CrashHandler", "Unable to create external cache directory");
                    return;
                }
                try {
                    new File(cacheDir, ".nomedia").createNewFile();
                } catch (IOException e) {
                    Log.e("CrashHandler", "Can't create \".nomedia\" file in application external cache directory");
                }
            }
            if (cacheDir == null) {
                String cachePath = "/data/data/" + context.getPackageName() + "/cache/";
                Log.e("CrashHandler", "Can't define system cache directory!");
                cacheDir = new File(cachePath);
            }
            AppUtils.deleteDirectory(cacheDir);
        }
    }
}
