/*
 * Abstract callback that reports only failure and progress, and has no success method.
 */
package com.altaro.boss.api.callback;

public abstract class FileCallback {

    public abstract void onFailure(String error);

    public abstract void onFileProgress(int goldNum, String message);

}
