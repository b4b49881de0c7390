/*
 * onLimitLoaded passes refTimes and three limits (refLimit, comLimit, allLimit) plus a message.
 */
package com.altaro.boss.api.callback;

public abstract class ReferLimitCallback {
    public abstract void onLimitLoaded(int refTimes, int refLimit, int comLimit, int allLimit, String message);
    public abstract void onFailure(String error);
}
