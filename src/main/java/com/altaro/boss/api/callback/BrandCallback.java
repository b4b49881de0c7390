/*
 * Abstract callback that delivers a MessageItem list with a message, or an error string on
 * failure.
 */
package com.altaro.boss.api.callback;

import com.altaro.boss.model.MessageItem;

import java.util.ArrayList;

public abstract class BrandCallback {
    public abstract void onBrandsLoaded(ArrayList<MessageItem> items, String message);

    public abstract void onFailure(String error);
}
