/*
 * onSuccess hands over one DisplaySettings object and a message; onFailure hands over an error
 * string.
 */
package com.altaro.boss.api.callback;

import com.altaro.boss.model.DisplaySettings;

public abstract class DetailCallback {
    public abstract void onSuccess(DisplaySettings review, String message);
    public abstract void onFailure(String error);
}
