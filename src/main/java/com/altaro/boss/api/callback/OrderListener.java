/*
 * Three outcomes: success with a message, onErrorResult with an int errorType and a message, or
 * failure text.
 */
package com.altaro.boss.api.callback;

public abstract class OrderListener {
    public abstract void onSuccess(String message);
    public abstract void onErrorResult(int errorType, String message);
    public abstract void onFailure(String error);
}
