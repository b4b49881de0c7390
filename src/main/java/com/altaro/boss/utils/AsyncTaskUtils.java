/*
 * Starts an AsyncTask with the given parameters, using the parallel thread pool executor on
 * Honeycomb and later and the plain execute call on older releases.
 */
package com.altaro.boss.utils;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

public class AsyncTaskUtils {


    @SuppressLint("NewApi")
    @SuppressWarnings("unchecked")
    public static <Params, Progress, Result> void executeTask(AsyncTask<Params, Progress, Result> asyncTask, Params... params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            asyncTask.execute(params);
        }
    }

}
