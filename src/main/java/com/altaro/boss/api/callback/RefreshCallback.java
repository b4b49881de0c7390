/*
 * onSuccess passes refTimes and refLimit with a message; onFailure passes error text.
 */
package com.altaro.boss.api.callback;

public abstract class RefreshCallback {
    public abstract void onSuccess(int refTimes, int refLimit, String message);
    public abstract void onFailure(String error);
}
