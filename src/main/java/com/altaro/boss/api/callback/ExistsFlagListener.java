/*
 * onFlagLoaded passes an int flag and a message; onFailure passes error text.
 */
package com.altaro.boss.api.callback;

public abstract class ExistsFlagListener {
    public abstract void onFlagLoaded(int flag, String message);
    public abstract void onFailure(String error);
}
