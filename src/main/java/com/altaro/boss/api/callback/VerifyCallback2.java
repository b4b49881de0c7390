/*
 * onSuccess passes an id, addTimes, a limit and a message; onFailure passes error text.
 */
package com.altaro.boss.api.callback;

public abstract class VerifyCallback2 {
    public abstract void onSuccess(int id, int addTimes, int limit, String message);
    public abstract void onFailure(String error);
}
