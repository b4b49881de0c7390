/*
 * onSuccess reports a boolean isDeposit with a message; onFailure reports an error string.
 */
package com.altaro.boss.api.callback;

public abstract class DepositCallback {
    public abstract void onSuccess(boolean isDeposit, String message);
    public abstract void onFailure(String error);
}
