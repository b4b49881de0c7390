/*
 * Abstract callback that delivers an OrderInfo2 list with a message, or an error string on
 * failure.
 */
package com.altaro.boss.api.callback;

import com.altaro.boss.model.OrderInfo2;

import java.util.ArrayList;

public abstract class SalesCallback {
    public abstract void onSalesLoaded(ArrayList<OrderInfo2> orders, String message);
    public abstract void onFailure(String error);
}
