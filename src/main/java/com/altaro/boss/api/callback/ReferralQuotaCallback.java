/*
 * onSuccess passes refTimes, refLimit, comLimit and allLimit plus a message; onFailure passes
 * error text.
 */
package com.altaro.boss.api.callback;

public abstract class ReferralQuotaCallback {
    public abstract void onSuccess(int refTimes, int refLimit, int comLimit, int allLimit, String message);
    public abstract void onFailure(String error);
}
