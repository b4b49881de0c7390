/*
 * Outcome handler: onSuccess takes a message, onFailure takes an error string.
 */
package com.altaro.boss.api.callback;

public abstract class ShopFormCallback {
    public abstract void onSuccess(String message);
    public abstract void onFailure(String error);
}
