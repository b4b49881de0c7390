/*
 * onSuccess is overloaded, taking either an AlipayOrder or a WxPayInfo, each with a message;
 * onFailure takes error text.
 */
package com.altaro.boss.api.callback;

import com.altaro.boss.model.AlipayOrder;
import com.altaro.boss.model.WxPayInfo;

public abstract class PaymentCallback2 {
    public abstract void onSuccess(AlipayOrder order, String message);
    public abstract void onSuccess(WxPayInfo order, String message);
    public abstract void onFailure(String error);
}
