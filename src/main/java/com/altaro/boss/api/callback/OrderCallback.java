/*
 * Abstract callback that delivers a HotKeyword list with a message, or an error string on failure.
 */
package com.altaro.boss.api.callback;

import com.altaro.boss.model.HotKeyword;

import java.util.ArrayList;

public abstract class OrderCallback {
    public abstract void onOrdersLoaded(ArrayList<HotKeyword> hotKeywords, String message);
    public abstract void onFailure(String error);
}
