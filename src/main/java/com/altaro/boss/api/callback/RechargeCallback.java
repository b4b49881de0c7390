/*
 * Abstract callback that delivers a MessageItem list with a message, or an error string on
 * failure.
 */
package com.altaro.boss.api.callback;

import com.altaro.boss.model.MessageItem;

import java.util.ArrayList;

public abstract class RechargeCallback {
    public abstract void onRechargeLoaded(ArrayList<MessageItem> items, String message);

    public abstract void onFailure(String error);
}
