/*
 * Abstract callback that delivers four positional int values and a message, or a failure string.
 */
package com.altaro.boss.api.callback;

public abstract class QuotaCallback {

    public abstract void onQuotaResult(int refTimes, int refLimit, int comLimit, int allLimit, String message);
    public abstract void onFailure(String error);

}
