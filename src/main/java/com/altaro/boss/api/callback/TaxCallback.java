/*
 * Abstract callback that delivers an OrderInfo list with a message, or an error string on failure.
 */
package com.altaro.boss.api.callback;

import com.altaro.boss.model.OrderInfo;

import java.util.ArrayList;

public abstract class TaxCallback {
    public abstract void onTaxesLoaded(ArrayList<OrderInfo> items, String message);

    public abstract void onFailure(String error);
}
