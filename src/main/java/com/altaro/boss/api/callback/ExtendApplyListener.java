/*
 * onExtendApplyLoaded delivers one ExtendInfo with a message; onFailure delivers error text
 * instead.
 */
package com.altaro.boss.api.callback;

import com.altaro.boss.model.ExtendInfo;

public abstract class ExtendApplyListener {
    public abstract void onExtendApplyLoaded(ExtendInfo extend, String message);
    public abstract void onFailure(String error);
}
