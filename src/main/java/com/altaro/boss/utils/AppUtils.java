package com.altaro.boss.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.altaro.boss.api.SignedUrlBuilder;
import com.altaro.boss.data.session.UserDao;
import com.altaro.boss.ui.activity.AuthManageActivity;
import com.altaro.boss.ui.activity.DetailWebViewActivity;
import com.altaro.boss.ui.activity.LoginActivity;
import com.altaro.boss.ui.activity.SplashActivity;
import com.altaro.boss.utils.cropimage.CropImage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * The app's shared helpers. Every member is static and none throws a checked exception: bad input
 * gives the default the callers test for (null, -1, 0 or "").
 *
 * Where the screens use several names for one operation, the operation is written once and the
 * other names delegate to it in one line.
 */
public class AppUtils {

    /* ------------------------------------------------------------------------------------------
     * Broadcast actions. BaseActivity registers its receiver for all of them; the helpers below
     * send them.
     * ------------------------------------------------------------------------------------------ */

    /** Every screen finishes. */
    public static final String ACTION_FINISH = "com.altaro.boss.action.FINISH";
    /** Every screen reloads its data (onRefresh). */
    public static final String ACTION_REFRESH = "com.altaro.boss.action.REFRESH";
    /** As ACTION_REFRESH, except the auth and deposit management screens, which sent it. */
    public static final String ACTION_REFRESH_EXCEPT_AUTH = "com.altaro.boss.action.REFRESH_EXCEPT_AUTH";
    /** The unread message counts changed (onRefreshMessages). */
    public static final String ACTION_REFRESH_MESSAGES = "com.altaro.boss.action.REFRESH_MESSAGES";
    /** The session ended; screens ask for a new login (onRelogin). */
    public static final String ACTION_LOGOUT = "com.altaro.boss.action.LOGOUT";
    /** The signed-in user or the stored user data changed (onUserChanged). */
    public static final String ACTION_USER_CHANGED = "com.altaro.boss.action.USER_CHANGED";
    /** A push message arrived (onPushReceived). */
    public static final String ACTION_PUSH = "com.altaro.boss.action.PUSH";
    /** The network state changed (onNetworkChanged). */
    public static final String ACTION_NETWORK = "com.altaro.boss.action.NETWORK";
    /** Every screen but MainActivity finishes; MainActivity shows its home tab. */
    public static final String ACTION_SHOW_HOME = "com.altaro.boss.action.SHOW_HOME";
    /** Every screen but MainActivity finishes; MainActivity shows its profile ("me") tab. */
    public static final String ACTION_SHOW_PROFILE = "com.altaro.boss.action.SHOW_PROFILE";
    /** Every screen but MainActivity finishes; MainActivity shows its topic tab. */
    public static final String ACTION_SHOW_TOPIC = "com.altaro.boss.action.SHOW_TOPIC";
    /** Published data (cards, works, orders, shops) changed (onDataUpdated). */
    public static final String ACTION_SHOW_PUBLISH = "com.altaro.boss.action.SHOW_PUBLISH";
    /** The message records were cleared (onMessageCleared). */
    public static final String ACTION_RELOAD = "com.altaro.boss.action.RELOAD";
    /** Screens refresh and the "my works" screen opens its third page. */
    public static final String ACTION_SHOW_MY_WORK = "com.altaro.boss.action.SHOW_MY_WORK";

    /** BaseActivity's handler shows msg.obj as a toast for this code; no screen uses it. */
    public static final int MSG_TOAST = 9999;

    /* ------------------------------------------------------------------------------------------
     * Request codes. One value per kind of request, so the codes of one screen never collide and
     * none equals the screens' own codes (54, 1000, 1001, 1002).
     * ------------------------------------------------------------------------------------------ */

    public static final int REQUEST_CAMERA = 3001;
    public static final int REQUEST_ALBUM = 3002;
    public static final int REQUEST_CROP = 3003;
    public static final int REQUEST_OTHER = 3004;
    public static final int REQUEST_CODE_CAMERA = REQUEST_CAMERA;
    public static final int REQUEST_CODE_ALBUM = REQUEST_ALBUM;
    public static final int REQUEST_CODE_CROP = REQUEST_CROP;
    public static final int REQUEST_CODE_TAKE_PHOTO = REQUEST_CAMERA;
    public static final int REQUEST_CODE_PICK_IMAGE = REQUEST_ALBUM;
    public static final int REQUEST_TAKE_PHOTO = REQUEST_CAMERA;
    public static final int REQUEST_PICK_ALBUM = REQUEST_ALBUM;
    public static final int REQUEST_PICK_IMAGE = REQUEST_ALBUM;
    public static final int cameraRequestCode = REQUEST_CAMERA;
    public static final int albumRequestCode = REQUEST_ALBUM;

    /** PublishCardActivity.onRequestPermissionsResult waits for this code. */
    private static final int REQUEST_CAMERA_PERMISSION = 54;

    private static Context appContext;

    /** Screens that asked to be closed together with their flow (addActivity). */
    private static final ArrayList<WeakReference<Activity>> flowActivities = new ArrayList<WeakReference<Activity>>();

    /* ------------------------------------------------------------------------------------------
     * JSON. A null object or a missing key gives the default; nothing throws.
     * ------------------------------------------------------------------------------------------ */

    /** The value as text; null when the object is null, the key is missing or the value is null. */
    public static String getString(JSONObject obj, String key) {
        if (obj == null || key == null || obj.isNull(key)) {
            return null;
        }
        return obj.optString(key, null);
    }

    public static String getJsonString(JSONObject obj, String key) {
        return getString(obj, key);
    }

    public static String optString(JSONObject obj, String key) {
        return getString(obj, key);
    }

    /** The value as an int; -1 when missing or not a number. */
    public static int getInt(JSONObject obj, String key) {
        if (obj == null || key == null) {
            return -1;
        }
        return obj.optInt(key, -1);
    }

    public static int getJsonInt(JSONObject obj, String key) {
        return getInt(obj, key);
    }

    public static int optInt(JSONObject obj, String key) {
        return getInt(obj, key);
    }

    /** The value as a long; -1 when missing or not a number. */
    public static long getLong(JSONObject obj, String key) {
        if (obj == null || key == null) {
            return -1;
        }
        return obj.optLong(key, -1);
    }

    public static long optLong(JSONObject obj, String key) {
        return getLong(obj, key);
    }

    /** The value as a double; -1 when missing or not a number. */
    public static double getDouble(JSONObject obj, String key) {
        if (obj == null || key == null) {
            return -1;
        }
        return obj.optDouble(key, -1);
    }

    public static double optDouble(JSONObject obj, String key) {
        return getDouble(obj, key);
    }

    public static double getAmount(JSONObject obj, String key) {
        return getDouble(obj, key);
    }

    /** The nested object; null when missing or not an object. */
    public static JSONObject getJSONObject(JSONObject obj, String key) {
        if (obj == null || key == null) {
            return null;
        }
        return obj.optJSONObject(key);
    }

    public static JSONObject getJsonObject(JSONObject obj, String key) {
        return getJSONObject(obj, key);
    }

    public static JSONObject getObject(JSONObject obj, String key) {
        return getJSONObject(obj, key);
    }

    public static JSONObject optJSONObject(JSONObject obj, String key) {
        return getJSONObject(obj, key);
    }

    /** The nested array; null when missing or not an array. */
    public static JSONArray getJSONArray(JSONObject obj, String key) {
        if (obj == null || key == null) {
            return null;
        }
        return obj.optJSONArray(key);
    }

    public static JSONArray getJsonArray(JSONObject obj, String key) {
        return getJSONArray(obj, key);
    }

    public static JSONArray getArray(JSONObject obj, String key) {
        return getJSONArray(obj, key);
    }

    public static JSONArray optJSONArray(JSONObject obj, String key) {
        return getJSONArray(obj, key);
    }

    /** A link from a reply: null becomes "", and a link without a scheme gets "http://". */
    public static String formatUrl(String url) {
        if (url == null) {
            return "";
        }
        url = url.trim();
        if (url.length() > 0 && !url.contains("://")) {
            url = "http://" + url;
        }
        return url;
    }

    public static String normalizeUrl(String url) {
        return formatUrl(url);
    }

    /** A text value for display: null becomes "". */
    public static String toText(String value) {
        return value == null ? "" : value.trim();
    }

    /* ------------------------------------------------------------------------------------------
     * Numbers. Text in; empty or bad input gives 0.
     * ------------------------------------------------------------------------------------------ */

    public static int parseInt(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int parseIntSafe(String value) {
        return parseInt(value);
    }

    public static int parseIntOrZero(String value) {
        return parseInt(value);
    }

    public static int toInt(String value) {
        return parseInt(value);
    }

    public static int parseCode(String value) {
        return parseInt(value);
    }

    public static int parseUserId(String value) {
        return parseInt(value);
    }

    public static long parseTimestamp(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static double parseDouble(String value) {
        if (value == null) {
            return -1;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static double toDouble(String value) {
        return parseDouble(value);
    }

    public static double parseCoordinate(String value) {
        return parseDouble(value);
    }

    public static float parseFloat(String value) {
        return (float) parseDouble(value);
    }

    public static float toFloat(String value) {
        return parseFloat(value);
    }

    public static float parseRating(String value) {
        return parseFloat(value);
    }

    public static float parseScore(String value) {
        return parseFloat(value);
    }

    /** The lucky code as a number; the screens show it added to 10000000. */
    public static long toWinNumber(String luckyCode) {
        return parseTimestamp(luckyCode);
    }

    /* ------------------------------------------------------------------------------------------
     * Formatting. Times are milliseconds since the epoch.
     * ------------------------------------------------------------------------------------------ */

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    /** "2016-05-04 13:45" */
    public static String formatTime(long time) {
        return format("yyyy-MM-dd HH:mm", time);
    }

    public static String formatChatTime(long time) {
        return formatTime(time);
    }

    public static String formatDisplay(long time) {
        return formatTime(time);
    }

    public static String formatPostTime(long time) {
        return formatTime(time);
    }

    public static String formatTimestamp(long time) {
        return formatTime(time);
    }

    /** "2016-05-04" */
    public static String formatDate(long time) {
        return format("yyyy-MM-dd", time);
    }

    public static String formatShortDate(long time) {
        return formatDate(time);
    }

    public static String formatTimeFirst(long time) {
        return formatDate(time);
    }

    /** The time of day, the second half of formatTimeFirst: "13:45" */
    public static String formatTimeSecond(long time) {
        return format("HH:mm", time);
    }

    /** "2016-05-04 13:45:09" */
    public static String formatDateTime(long time) {
        return format("yyyy-MM-dd HH:mm:ss", time);
    }

    /** With milliseconds, as the lottery results are computed from them: "2016-05-04 13:45:09.123" */
    public static String formatDuration(long time) {
        return format("yyyy-MM-dd HH:mm:ss.SSS", time);
    }

    public static String formatRecordTime(long time) {
        return formatDuration(time);
    }

    /** An amount with two decimals: 12.5 gives "12.50". */
    public static String formatMoney(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    public static String formatAmount(double amount) {
        return formatMoney(amount);
    }

    public static String formatPrice(double amount) {
        return formatMoney(amount);
    }

    /** A byte count for display; 0 gives exactly "0B", 1536 gives "1.50KB". */
    public static String formatSize(long size) {
        if (size <= 0) {
            return "0B";
        }
        if (size < 1024) {
            return size + "B";
        }
        if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.2fKB", size / 1024.0);
        }
        if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024));
        }
        return String.format(Locale.US, "%.2fGB", size / (1024.0 * 1024 * 1024));
    }

    /** The sign shown before an activity record's amount. */
    public static String getSignPrefix(long time) {
        return time < 0 ? "-" : "+";
    }

    /** An account (phone number) shown masked: "13812345678" gives "138****5678". */
    public static String getUserName(String account) {
        if (account == null) {
            return "";
        }
        if (account.length() < 7) {
            return account;
        }
        return account.substring(0, 3) + "****" + account.substring(account.length() - 4);
    }

    /** The request-value encoding (URL-safe UTF-8). */
    public static String encodeText(String text) {
        return GzipUtil.encode(text);
    }

    public static String urlEncode(String text) {
        return encodeText(text);
    }

    public static String bytesToString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        try {
            return new String(bytes, "UTF-8");
        } catch (IOException e) {
            return new String(bytes);
        }
    }

    /* ------------------------------------------------------------------------------------------
     * dp / px, screen and window.
     * ------------------------------------------------------------------------------------------ */

    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getWindowWidth(Activity activity) {
        return getScreenWidth(activity);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            return context.getResources().getDimensionPixelSize(id);
        }
        return dpToPx(context, 25);
    }

    /** Keeps the application context; the screens call it before using the other helpers. */
    public static void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    public static void initContext(Context context) {
        init(context);
    }

    public static void initScreenSize(Context context) {
        init(context);
    }

    public static void initDisplayMetrics(Context context) {
        init(context);
    }

    public static void initEnvironment(Activity activity) {
        init(activity);
    }

    public static void prepareLaunch(Activity activity) {
        init(activity);
    }

    /** The status bar is drawn translucent over the screen (BaseActivity adds its own spacer). */
    public static void initStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= 19) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public static void applyStatusBarStyle(Activity activity) {
        initStatusBar(activity);
    }

    public static void applyActivityStyle(Activity activity) {
        initStatusBar(activity);
    }

    public static void applyWindowStyle(Activity activity) {
        initStatusBar(activity);
    }

    public static void initActivity(Activity activity) {
        initStatusBar(activity);
    }

    public static void initWindow(Activity activity) {
        initStatusBar(activity);
    }

    public static void initWindowStyle(Activity activity) {
        initStatusBar(activity);
    }

    public static void setStatusBarTransparent(Activity activity) {
        initStatusBar(activity);
    }

    public static void setTransparentStatusBar(Activity activity) {
        initStatusBar(activity);
    }

    public static void setupActivity(Activity activity) {
        initStatusBar(activity);
    }

    public static void setupStatusBar(Activity activity) {
        initStatusBar(activity);
    }

    public static void setupWindow(Activity activity) {
        initStatusBar(activity);
    }

    /** Hides the status bar (the splash screen). */
    public static void applyFullScreen(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= 16) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    public static void applyStartTransition(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /* ------------------------------------------------------------------------------------------
     * Keyboard.
     * ------------------------------------------------------------------------------------------ */

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideSoftInput(View view) {
        hideKeyboard(view);
    }

    public static void hideSoftKeyboard(View view) {
        hideKeyboard(view);
    }

    /** Hides the keyboard of whatever the screen has focused. */
    public static void hideSoftInput(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        hideKeyboard(view);
    }

    public static void closeInputMethod(Activity activity) {
        hideSoftInput(activity);
    }

    public static void resetWindow(Activity activity) {
        hideSoftInput(activity);
    }

    public static void dismissNotice(Activity activity) {
        hideSoftInput(activity);
    }

    public static void onDialogClosed(Activity activity) {
        hideSoftInput(activity);
    }

    public static void recordUpdatePrompt(Activity activity) {
        hideSoftInput(activity);
    }

    public static void showKeyboard(View view) {
        if (view == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void showSoftInput(View view) {
        showKeyboard(view);
    }

    /* ------------------------------------------------------------------------------------------
     * Lists inside scroll views: the list is made as tall as all its rows.
     * ------------------------------------------------------------------------------------------ */

    /** The height of all rows plus the dividers between them; the adapter must be set. */
    public static int getListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return 0;
        }
        int total = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(0, 0);
            total += item.getMeasuredHeight();
        }
        if (adapter.getCount() > 1) {
            total += listView.getDividerHeight() * (adapter.getCount() - 1);
        }
        return total;
    }

    public static void setListHeightByChildren(ListView listView) {
        if (listView.getAdapter() == null) {
            return;
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = getListViewHeight(listView);
        listView.setLayoutParams(params);
    }

    public static void setListViewHeight(ListView listView) {
        setListHeightByChildren(listView);
    }

    public static void fitListHeight(ListView listView) {
        setListHeightByChildren(listView);
    }

    public static void fitListViewHeight(ListView listView) {
        setListHeightByChildren(listView);
    }

    /* ------------------------------------------------------------------------------------------
     * Files and storage.
     * ------------------------------------------------------------------------------------------ */

    public static File getFile(String path) {
        return new File(path);
    }

    /** Where the camera and the image helpers put their pictures (the app's external pictures). */
    public static File getPictureDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), "pictures");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** A new, not yet written picture file with a unique name in getPictureDir. */
    public static File createImageFile(Context context) {
        File dir = getPictureDir(context);
        File file = new File(dir, "IMG_" + getTimeStamp() + ".jpg");
        int i = 1;
        while (file.exists()) {
            file = new File(dir, "IMG_" + getTimeStamp() + "_" + i++ + ".jpg");
        }
        return file;
    }

    public static File createTempImageFile(Context context) {
        return createImageFile(context);
    }

    public static File getTempImageFile(Context context) {
        return createImageFile(context);
    }

    public static File createPhotoFile(Context context) {
        return createImageFile(context);
    }

    public static File getDefaultCropOutput(Context context) {
        return createImageFile(context);
    }

    /** A file of that name in the cache directory. */
    public static File getCacheFile(Context context, String name) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        dir.mkdirs();
        return new File(dir, name);
    }

    /** A file of that name in the public pictures folder, where the gallery finds it. */
    public static File getSaveFile(Context context, String name) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "boss");
        dir.mkdirs();
        return new File(dir, name);
    }

    /** A file-name stamp: "20160504_134509". */
    public static String getTimeStamp() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    public static String timeStamp() {
        return getTimeStamp();
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static long currentTimeMillis() {
        return getCurrentTime();
    }

    /** Copies the stream into the file at path, replacing it. The caller closes the stream. */
    public static void saveStream(InputStream input, String path) {
        if (input == null || path == null) {
            return;
        }
        OutputStream output = null;
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            output = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) > 0) {
                output.write(buffer, 0, count);
            }
            output.flush();
        } catch (IOException e) {
            Logger.log("AppUtils", "saveStream " + path + ": " + e);
        } finally {
            closeQuietly(output);
        }
    }

    public static void saveStreamToFile(InputStream input, String path) {
        saveStream(input, path);
    }

    public static void saveToFile(InputStream input, String path) {
        saveStream(input, path);
    }

    public static void copyStream(InputStream input, String path) {
        saveStream(input, path);
    }

    public static void copyStreamToFile(InputStream input, String path) {
        saveStream(input, path);
    }

    public static void copyToFile(InputStream input, String path) {
        saveStream(input, path);
    }

    public static void writeStreamToFile(InputStream input, String path) {
        saveStream(input, path);
    }

    public static void writeToFile(InputStream input, String path) {
        saveStream(input, path);
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }

    /**
     * Re-encodes the picture at src as JPEG at the given quality into dst (which may be src),
     * scaled down to at most 1280 px on its longer side. A file that does not decode is left as
     * it is.
     */
    public static void compressImage(String src, String dst, int quality) {
        if (!fileExists(src) || dst == null) {
            return;
        }
        Bitmap bitmap = BitmapUtils.decodeBitmap(src, 1280, 1280);
        if (bitmap == null) {
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        bitmap.recycle();
        OutputStream output = null;
        try {
            output = new FileOutputStream(dst);
            bytes.writeTo(output);
            output.flush();
        } catch (IOException e) {
            Logger.log("AppUtils", "compressImage " + dst + ": " + e);
        } finally {
            closeQuietly(output);
        }
    }

    public static void cropImage(String src, String dst, int quality) {
        compressImage(src, dst, quality);
    }

    /** Writes the camera's JPEG bytes to a new picture file and returns its path (null on failure). */
    public static String saveImage(Context context, byte[] jpeg) {
        if (jpeg == null) {
            return null;
        }
        File file = createImageFile(context);
        OutputStream output = null;
        try {
            output = new FileOutputStream(file);
            output.write(jpeg);
            output.flush();
            return file.getPath();
        } catch (IOException e) {
            Logger.log("AppUtils", "saveImage: " + e);
            return null;
        } finally {
            closeQuietly(output);
        }
    }

    /** True when the path names a file that exists and holds data. */
    public static boolean fileExists(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.length() > 0;
    }

    public static boolean isFileExist(String path) {
        return fileExists(path);
    }

    public static boolean isFileValid(String path) {
        return fileExists(path);
    }

    public static boolean isValidImage(String path) {
        return fileExists(path);
    }

    /** Deletes the file; a null, empty or missing path is ignored. */
    public static void deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (file.isFile()) {
            file.delete();
        }
    }

    public static void deleteLocalFile(String path) {
        deleteFile(path);
    }

    /** Removes the region database copied from the raw resource once its rows are imported. */
    public static void processDbFile(String path) {
        deleteFile(path);
    }

    /** Deletes the directory with everything in it. */
    public static void deleteDirectory(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }
        deleteContents(dir);
        dir.delete();
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                deleteContents(f);
            }
            f.delete();
        }
    }

    /** The size in bytes of everything under the directory; 0 for null or missing. */
    public static long getFolderSize(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        if (dir.isFile()) {
            return dir.length();
        }
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getFolderSize(f);
            }
        }
        return size;
    }

    public static long dirSize(File dir) {
        return getFolderSize(dir);
    }

    public static long getFileSize(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        File file = new File(path);
        return file.isFile() ? file.length() : 0;
    }

    public static long fileSize(String path) {
        return getFileSize(path);
    }

    /** The app's internal cache directory. */
    public static File getAppCacheDir(Context context) {
        return context.getCacheDir();
    }

    public static File getCacheDirectory(Context context) {
        return getAppCacheDir(context);
    }

    /** The app's external cache directory (null without external storage). */
    public static File getFileCacheDir(Context context) {
        return context.getExternalCacheDir();
    }

    public static File getExternalCacheDir(Context context) {
        return getFileCacheDir(context);
    }

    /** Empties the internal cache directory. */
    public static void clearAppCache(Context context) {
        File dir = getAppCacheDir(context);
        if (dir != null) {
            deleteContents(dir);
        }
    }

    public static void clearPreferences(Context context) {
        clearAppCache(context);
    }

    /** Empties the external cache directory. */
    public static void clearFileCache(Context context) {
        File dir = getFileCacheDir(context);
        if (dir != null) {
            deleteContents(dir);
        }
    }

    public static void clearDatabases(Context context) {
        clearFileCache(context);
    }

    /** The file's text (UTF-8); "" when it cannot be read. */
    public static String readFile(File file) {
        if (file == null || !file.isFile()) {
            return "";
        }
        InputStream input = null;
        try {
            input = new FileInputStream(file);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) > 0) {
                bytes.write(buffer, 0, count);
            }
            return bytes.toString("UTF-8");
        } catch (IOException e) {
            return "";
        } finally {
            closeQuietly(input);
        }
    }

    public static boolean hasStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /* ------------------------------------------------------------------------------------------
     * Camera, album, crop and permissions. The results come back to the activity's
     * onActivityResult under the given request code.
     * ------------------------------------------------------------------------------------------ */

    /** Opens the gallery; the result's getData() is the picked picture. */
    public static void openAlbum(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Intent content = new Intent(Intent.ACTION_GET_CONTENT);
            content.setType("image/*");
            activity.startActivityForResult(content, requestCode);
        }
    }

    public static void startAlbum(Activity activity, int requestCode) {
        openAlbum(activity, requestCode);
    }

    public static void pickFromAlbum(Activity activity, int requestCode) {
        openAlbum(activity, requestCode);
    }

    public static void pickImage(Activity activity, int requestCode) {
        openAlbum(activity, requestCode);
    }

    public static void startPickImage(Activity activity, int requestCode) {
        openAlbum(activity, requestCode);
    }

    /** Opens the camera, which writes the photo to the file at path. */
    public static void startCamera(Activity activity, String path, int requestCode) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openCamera(Activity activity, String path, int requestCode) {
        startCamera(activity, path, requestCode);
    }

    public static void takePhoto(Activity activity, String path, int requestCode) {
        startCamera(activity, path, requestCode);
    }

    /**
     * Opens the cropper on the picture at path, in the proportion outputX:outputY; the cropped
     * picture replaces the file, and the result carries its path as "cropimagepath".
     */
    public static void startCrop(Activity activity, String path, int outputX, int outputY, boolean scale, int requestCode) {
        Intent intent = new Intent(activity, CropImage.class);
        Bundle extras = new Bundle();
        extras.putString("resourcepath", path);
        extras.putString("outputPath", path);
        extras.putInt("outputX", outputX);
        extras.putInt("outputY", outputY);
        extras.putInt("aspectX", outputX);
        extras.putInt("aspectY", outputY);
        extras.putBoolean("scale", scale);
        intent.putExtras(extras);
        activity.startActivityForResult(intent, requestCode);
    }

    /** True when the camera or the storage permission has still to be granted. */
    public static boolean needRequestCameraPermission(Activity activity) {
        if (Build.VERSION.SDK_INT < 23) {
            return false;
        }
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    /** Asks for the camera and storage permissions (in that order) under request code 54. */
    public static void requestCameraPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQUEST_CAMERA_PERMISSION);
    }

    /* ------------------------------------------------------------------------------------------
     * Device and app information.
     * ------------------------------------------------------------------------------------------ */

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getLocalVersion(Context context) {
        return getVersionName(context);
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getPhoneModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
    }

    /** The device id; the Android id when the IMEI cannot be read, "" when neither can. */
    @SuppressWarnings({"deprecation", "MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                imei = tm.getDeviceId();
            }
        } catch (Exception e) {
            imei = null;
        }
        if (TextUtils.isEmpty(imei)) {
            try {
                imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                imei = null;
            }
        }
        return imei == null ? "" : imei;
    }

    @SuppressWarnings({"MissingPermission", "HardwareIds"})
    public static String getImsi(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm == null ? null : tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressWarnings({"MissingPermission", "HardwareIds"})
    public static String getMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    /** A meta-data value of the application from the manifest; null when absent. */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null || !info.metaData.containsKey(key)) {
                return null;
            }
            Object value = info.metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static final Random random = new Random();

    /** A six-digit random number for the request signature. */
    public static int getRandom() {
        return 100000 + random.nextInt(900000);
    }

    /** The id of a resource field (e.g. of R.drawable) by name; 0 when there is none. */
    public static int getResId(String name, Class<?> rClass) {
        try {
            return rClass.getField(name).getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }

    /* ------------------------------------------------------------------------------------------
     * Phone numbers and ID card numbers.
     * ------------------------------------------------------------------------------------------ */

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern TELEPHONE = Pattern.compile("^(0\\d{2,3}-?)?[1-9]\\d{6,7}(-\\d{1,6})?$");

    /** An 11-digit mainland mobile number. */
    public static boolean isMobileNumber(String number) {
        return number != null && MOBILE.matcher(number.trim()).matches();
    }

    public static boolean isPhoneNumber(String number) {
        return isMobileNumber(number);
    }

    public static boolean isValidPhone(String number) {
        return isMobileNumber(number);
    }

    public static boolean isPhoneValid(String number) {
        return isMobileNumber(number);
    }

    public static boolean isMobileValid(String number) {
        return isMobileNumber(number);
    }

    /** A landline number, with or without area code and extension: "0591-87654321". */
    public static boolean isTelephoneNumber(String number) {
        return number != null && TELEPHONE.matcher(number.trim()).matches();
    }

    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK_CODES = "10X98765432";
    private static final String ID_PROVINCES = ",11,12,13,14,15,21,22,23,31,32,33,34,35,36,37,41,42,43,44,45,46,"
            + "50,51,52,53,54,61,62,63,64,65,71,81,82,91,";

    /**
     * Checks a resident ID card number: 0 valid, 1 wrong length, characters or birth date, 2 no
     * such province, 3 wrong check digit.
     */
    public static int checkIdCard(String id) {
        if (id == null) {
            return 1;
        }
        id = id.trim().toUpperCase(Locale.US);
        String birth;
        if (id.matches("^\\d{17}[\\dX]$")) {
            birth = id.substring(6, 14);
        } else if (id.matches("^\\d{15}$")) {
            birth = "19" + id.substring(6, 12);
        } else {
            return 1;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
            format.setLenient(false);
            Date date = format.parse(birth);
            if (date.after(new Date())) {
                return 1;
            }
        } catch (Exception e) {
            return 1;
        }
        if (!ID_PROVINCES.contains("," + id.substring(0, 2) + ",")) {
            return 2;
        }
        if (id.length() == 18) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
            }
            if (ID_CHECK_CODES.charAt(sum % 11) != id.charAt(17)) {
                return 3;
            }
        }
        return 0;
    }

    /** Opens the dialer with the number (dial true), or calls it at once (dial false). */
    public static void callPhone(Context context, String tel, boolean dial) {
        if (TextUtils.isEmpty(tel)) {
            return;
        }
        Intent intent = new Intent(dial ? Intent.ACTION_DIAL : Intent.ACTION_CALL, Uri.parse("tel:" + tel.trim()));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.log("AppUtils", "callPhone: " + e);
        }
    }

    public static void dialPhone(Context context, String tel, boolean dial) {
        callPhone(context, tel, dial);
    }

    /* ------------------------------------------------------------------------------------------
     * Links and downloads.
     * ------------------------------------------------------------------------------------------ */

    /**
     * Opens a link: a web address in the app's web page screen, any other URI (tel:, market:...)
     * with the app that handles it. Empty links are ignored.
     */
    public static void openUrl(Context context, String url) {
        if (url == null || url.trim().length() == 0) {
            return;
        }
        url = url.trim();
        Intent intent;
        String lower = url.toLowerCase(Locale.US);
        if (lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("www.")) {
            intent = new Intent(context, DetailWebViewActivity.class);
            intent.putExtra("openurl", lower.startsWith("www.") ? "http://" + url : url);
            intent.putExtra("title", "");
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.log("AppUtils", "openUrl " + url + ": " + e);
        }
    }

    public static void openLink(Context context, String url) {
        openUrl(context, url);
    }

    public static void openAdLink(Context context, String url) {
        openUrl(context, url);
    }

    public static void handleAdLink(Context context, String url) {
        openUrl(context, url);
    }

    public static void openTarget(Context context, String url) {
        openUrl(context, url);
    }

    /**
     * Downloads the file (the update apk) with the system DownloadManager and keeps the download
     * id where DownLoadBroadcastReceiver looks for it (preferences "downloadplato", key "plato"),
     * so the finished download is installed.
     */
    public static void startDownload(Context context, String url) {
        if (url == null || url.trim().length() == 0) {
            return;
        }
        try {
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url.trim()));
            request.setMimeType("application/vnd.android.package-archive");
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, "boss.apk");
            long id = manager.enqueue(request);
            SharedPreferences.Editor editor = context.getSharedPreferences("downloadplato", Context.MODE_PRIVATE).edit();
            editor.putLong("plato", id);
            editor.commit();
        } catch (Exception e) {
            Logger.log("AppUtils", "startDownload " + url + ": " + e);
        }
    }

    public static void downloadApk(Context context, String url) {
        startDownload(context, url);
    }

    public static void openUpdateUrl(Context context, String url) {
        startDownload(context, url);
    }

    public static void openDownloadUrl(Context context, String url) {
        startDownload(context, url);
    }

    /* ------------------------------------------------------------------------------------------
     * Navigation between screens.
     * ------------------------------------------------------------------------------------------ */

    private static void sendAction(Context context, String action) {
        if (context != null) {
            context.sendBroadcast(new Intent(action));
        }
    }

    /** Back to MainActivity's home tab: every other screen finishes. */
    public static void goHome(Context context) {
        sendAction(context, ACTION_SHOW_HOME);
    }

    public static void goHomePage(Context context) {
        goHome(context);
    }

    public static void goHomepage(Context context) {
        goHome(context);
    }

    public static void gotoHomepage(Context context) {
        goHome(context);
    }

    public static void openHomePage(Context context) {
        goHome(context);
    }

    /**
     * A publish flow is done (its completion page has been opened): its pages close and the app
     * is back on MainActivity's home tab.
     */
    public static void closePublishPages(Context context) {
        goHome(context);
    }

    public static void finishPublish(Context context) {
        goHome(context);
    }

    public static void finishPublishPages(Context context) {
        goHome(context);
    }

    public static void updateAuditStatus(Context context) {
        goHome(context);
    }

    /** Keeps the screen so that the end of its flow (closeAuthPages) finishes it. */
    public static void addActivity(Activity activity) {
        flowActivities.add(new WeakReference<Activity>(activity));
    }

    /**
     * A flow reached from the "me" tab is done (auth, deposit, shop or order editing, complaint):
     * the caller, the screens kept by addActivity and every other screen but MainActivity close,
     * and MainActivity shows its profile tab. A completion page opened just before stays on top.
     */
    public static void closeAuthPages(Activity activity) {
        for (WeakReference<Activity> ref : flowActivities) {
            Activity a = ref.get();
            if (a != null && !a.isFinishing()) {
                a.finish();
            }
        }
        flowActivities.clear();
        activity.finish();
        sendAction(activity, ACTION_SHOW_PROFILE);
    }

    public static void finishAuthFlow(Activity activity) {
        closeAuthPages(activity);
    }

    public static void finishActivities(Activity activity) {
        closeAuthPages(activity);
    }

    public static void finishEditPages(Activity activity) {
        closeAuthPages(activity);
    }

    public static void finishOrderEditing(Activity activity) {
        closeAuthPages(activity);
    }

    public static void finishAllActivities(Activity activity) {
        closeAuthPages(activity);
    }

    public static void notifyEditFinished(Activity activity) {
        closeAuthPages(activity);
    }

    public static void onSubmitFinished(Activity activity) {
        closeAuthPages(activity);
    }

    /** Opens the auth management screen (the one already open, with the screens above it closed). */
    public static void returnToAuth(Activity activity) {
        Intent intent = new Intent(activity, AuthManageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void afterAuthComplete(Activity activity) {
        returnToAuth(activity);
    }

    public static void openNextAfterAuth(Activity activity) {
        returnToAuth(activity);
    }

    public static void openLoginPage(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The login screen closes after a successful login. */
    public static void onLoginSuccess(Activity activity) {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    /** Leaves the app: every screen finishes. */
    public static void exitApp(Activity activity) {
        sendAction(activity, ACTION_FINISH);
        activity.finish();
    }

    /** Starts the app again a moment after this process ends (after a crash). */
    public static void restartApp(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        int flags = PendingIntent.FLAG_ONE_SHOT;
        if (Build.VERSION.SDK_INT >= 23) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pending = PendingIntent.getActivity(context, 0, intent, flags);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarm != null) {
            alarm.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pending);
        }
    }

    /** Opens the screen anew, so it loads everything again. */
    public static void restartActivity(Activity activity) {
        Intent intent = activity.getIntent();
        activity.finish();
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public static void setResultOk(Activity activity) {
        activity.setResult(Activity.RESULT_OK);
    }

    /* ------------------------------------------------------------------------------------------
     * Session. A "token" sign from the server means the session is no longer valid.
     * ------------------------------------------------------------------------------------------ */

    /**
     * Ends the session: the stored user is cleared, SignedUrlBuilder drops its cached user id,
     * token and common parameters, and the screens are told (ACTION_LOGOUT).
     */
    public static void handleTokenExpired(Context context) {
        UserDao.getInstance(context).clear();
        SignedUrlBuilder.resetCommonParams();
        SignedUrlBuilder.resetUserId();
        SignedUrlBuilder.resetToken();
        sendAction(context, ACTION_LOGOUT);
    }

    public static void logout(Context context) {
        handleTokenExpired(context);
    }

    public static void clearToken(Context context) {
        handleTokenExpired(context);
    }

    public static void handleInvalidToken(Context context) {
        handleTokenExpired(context);
    }

    public static void onTokenInvalid(Context context) {
        handleTokenExpired(context);
    }

    public static void clearUserSession(Context context) {
        handleTokenExpired(context);
    }

    /* ------------------------------------------------------------------------------------------
     * Telling the other screens that something changed.
     * ------------------------------------------------------------------------------------------ */

    /** Data changed on the server: every screen reloads (ACTION_REFRESH). */
    public static void notifyRefresh(Context context) {
        sendAction(context, ACTION_REFRESH);
    }

    public static void notifyWorkChanged(Context context) {
        notifyRefresh(context);
    }

    public static void notifyWorkListChanged(Context context) {
        notifyRefresh(context);
    }

    public static void notifyOrderChanged(Context context) {
        notifyRefresh(context);
    }

    public static void notifyPostChanged(Context context) {
        notifyRefresh(context);
    }

    public static void notifyPublished(Context context) {
        notifyRefresh(context);
    }

    public static void notifyReplySuccess(Context context) {
        notifyRefresh(context);
    }

    public static void notifyScoreDeleted(Context context) {
        notifyRefresh(context);
    }

    public static void notifyShopChanged(Context context) {
        notifyRefresh(context);
    }

    public static void notifySubmitSuccess(Context context) {
        notifyRefresh(context);
    }

    public static void notifyInfoChanged(Context context) {
        notifyRefresh(context);
    }

    public static void notifyPurchaseDone(Context context) {
        notifyRefresh(context);
    }

    public static void notifyAuthSubmitted(Context context) {
        notifyRefresh(context);
    }

    public static void notifyAuthStateChanged(Context context) {
        notifyRefresh(context);
    }

    public static void markAuthSubmitted(Context context) {
        notifyRefresh(context);
    }

    public static void onPostSuccess(Context context) {
        notifyRefresh(context);
    }

    public static void onScoreSubmitted(Context context) {
        notifyRefresh(context);
    }

    public static void afterExtendApplied(Context context) {
        notifyRefresh(context);
    }

    public static void showSaveSuccess(Context context) {
        notifyRefresh(context);
    }

    /**
     * The auth or deposit state was reloaded and saved by the auth or deposit management screen:
     * every other screen reloads (ACTION_REFRESH_EXCEPT_AUTH).
     */
    public static void notifyAccountChanged(Context context) {
        sendAction(context, ACTION_REFRESH_EXCEPT_AUTH);
    }

    public static void refreshUserState(Context context) {
        notifyAccountChanged(context);
    }

    /**
     * The signed-in user or its stored data changed: the screens that follow the login state
     * (ACTION_USER_CHANGED) and those that show the stored user, such as the profile screen and
     * MainActivity's tabs (ACTION_REFRESH), update.
     */
    public static void notifyUserChanged(Context context) {
        sendAction(context, ACTION_USER_CHANGED);
        sendAction(context, ACTION_REFRESH);
    }

    public static void notifyLoginChanged(Context context) {
        notifyUserChanged(context);
    }

    /** The resource host was reloaded (ACTION_USER_CHANGED). */
    public static void refreshUserInfo(Context context) {
        sendAction(context, ACTION_USER_CHANGED);
    }

    /**
     * Messages were loaded, and so marked read: MainActivity updates its unread counts
     * (ACTION_REFRESH_MESSAGES).
     */
    public static void dismissLoading(Context context) {
        sendAction(context, ACTION_REFRESH_MESSAGES);
    }

    public static void clearNewFlag(Context context) {
        dismissLoading(context);
    }

    /** The message records with a user were cleared (ACTION_RELOAD). */
    public static void clearLocalMessageRecord(Context context) {
        sendAction(context, ACTION_RELOAD);
    }

    public static void onMessageRecordCleared(Context context) {
        clearLocalMessageRecord(context);
    }

    /**
     * A card, work, order or shop was published or edited: the screens showing published data
     * update (ACTION_SHOW_PUBLISH).
     */
    public static void clearEditCache(Context context) {
        sendAction(context, ACTION_SHOW_PUBLISH);
    }

    public static void clearCache(Context context) {
        clearEditCache(context);
    }

    public static void clearWorkDraft(Context context) {
        clearEditCache(context);
    }

    public static void notifyPublishChanged(Context context) {
        clearEditCache(context);
    }

    public static void afterPublishSuccess(Context context) {
        clearEditCache(context);
    }

    public static void resetPublishState(Context context) {
        clearEditCache(context);
    }
}
