/*
 * Abstract callback that delivers a LayoutInfo list with a message, or an error string on failure.
 */
package com.altaro.boss.api.callback;

import com.altaro.boss.model.LayoutInfo;

import java.util.ArrayList;

public abstract class DiscountCallback {
    public abstract void onDiscountsLoaded(ArrayList<LayoutInfo> formats, String message);
    public abstract void onFailure(String error);
}
