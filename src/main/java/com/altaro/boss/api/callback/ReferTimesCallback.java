/*
 * onTimesLoaded passes refTimes, refLimit and a message; onFailure passes error text.
 */
package com.altaro.boss.api.callback;

public abstract class ReferTimesCallback {
    public abstract void onTimesLoaded(int refTimes, int refLimit, String message);
    public abstract void onFailure(String error);
}
