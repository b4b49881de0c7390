/*
 * onQuotaResult passes addTimes, a limit and a message; onFailure passes error text.
 */
package com.altaro.boss.api.callback;

public abstract class TimesQuotaCallback {
    public abstract void onQuotaResult(int addTimes, int limit, String message);
    public abstract void onFailure(String error);
}
