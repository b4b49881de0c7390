/*
 * Abstract callback: onSuccess receives the result string, onFailure the error string.
 */
package com.altaro.boss.api.callback;

public abstract class InvoiceCallback {
    public abstract void onSuccess(String result);
    public abstract void onFailure(String error);
}
