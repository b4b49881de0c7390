/*
 * onSuccess carries an int coreId with a message; onFailure carries error text.
 */
package com.altaro.boss.api.callback;

public abstract class ReviewDetailCoreListener {
    public abstract void onSuccess(int coreId, String message);
    public abstract void onFailure(String error);
}
