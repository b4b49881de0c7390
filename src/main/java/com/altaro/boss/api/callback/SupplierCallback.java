/*
 * Abstract callback that delivers one OrderInfo with a message, or a failure string.
 */
package com.altaro.boss.api.callback;

import com.altaro.boss.model.OrderInfo;

public abstract class SupplierCallback {
    public abstract void onSupplierLoaded(OrderInfo item, String message);
    public abstract void onFailure(String error);

}
