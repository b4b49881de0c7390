/*
 * Abstract callback with four outcomes: success, failure, progress carrying an int and a string,
 * and cancellation.
 */
package com.altaro.boss.api.callback;

public abstract class ExportCallback {
    public abstract void onSuccess(String response);
    public abstract void onFailure(String error);
    public abstract void onExportProgress(int goldNum, String response);
    public abstract void onCancelled(String response);
}
