package com.altaro.boss;

import android.app.Application;
import android.content.Context;

import com.altaro.boss.image.FrescoHelper;
import com.altaro.boss.image.ImageLoaderHelper;
import com.altaro.boss.utils.CrashHandler;

/**
 * The application object (the manifest's application ".App"). VolleyQueue, ToastUtils,
 * FrescoHelper, ConfigStore, UserDao and the API classes reach the application context through
 * the static instance, so it is set first in onCreate, before anything else runs.
 */
public class App extends Application {

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    public static App getApp() {
        return getInstance();
    }

    public static Context getAppContext() {
        return getInstance();
    }

    public static Context getContext() {
        return getInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Image pipelines: Fresco for the SimpleDraweeViews, Universal Image Loader for the rest.
        FrescoHelper.init();
        ImageLoaderHelper.initLoader();

        // Uncaught exceptions are logged, uploaded and followed by a restart.
        CrashHandler.getInstance().init(this);
    }
}
