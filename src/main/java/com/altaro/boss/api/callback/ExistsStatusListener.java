/*
 * onResult passes an int status and a message; onFailure passes error text.
 */
package com.altaro.boss.api.callback;

public abstract class ExistsStatusListener {
    public abstract void onResult(int status, String message);
    public abstract void onFailure(String error);
}
