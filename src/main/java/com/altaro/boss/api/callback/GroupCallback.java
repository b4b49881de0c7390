/*
 * Abstract callback: onSuccess receives the response string, onFailure the error string.
 */
package com.altaro.boss.api.callback;

public abstract class GroupCallback {
    public abstract void onSuccess(String response);
    public abstract void onFailure(String error);
}
