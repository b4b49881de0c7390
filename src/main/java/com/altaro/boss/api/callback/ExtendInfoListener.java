/*
 * onSuccess delivers one ExtendInfo and a message; onFailure delivers an error string.
 */
package com.altaro.boss.api.callback;

import com.altaro.boss.model.ExtendInfo;

public abstract class ExtendInfoListener {
    public abstract void onSuccess(ExtendInfo extend, String message);
    public abstract void onFailure(String error);
}
