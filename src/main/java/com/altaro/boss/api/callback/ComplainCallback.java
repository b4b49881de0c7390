/*
 * Outcome handler whose onSuccess also carries an int coreId; onFailure takes error text.
 */
package com.altaro.boss.api.callback;

public abstract class ComplainCallback {
    public abstract void onSuccess(int coreId, String message);
    public abstract void onFailure(String error);
}
