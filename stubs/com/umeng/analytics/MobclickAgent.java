// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent): a plain stand-in; page
// and session tracking and error reports go nowhere.
package com.umeng.analytics;

import android.content.Context;

public final class MobclickAgent {

    private MobclickAgent() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }

    public static void reportError(Context context, String error) {
    }
}
