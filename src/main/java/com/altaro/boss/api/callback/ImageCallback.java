/*
 * Abstract callback that delivers five positional boolean flags plus a message, or a failure
 * string.
 */
package com.altaro.boss.api.callback;

public abstract class ImageCallback {
    public abstract void onImageFlags(boolean isSign, boolean isPerson, boolean isAuthen, boolean isDeposit, boolean isMessage, String message);

    public abstract void onFailure(String error);
}
