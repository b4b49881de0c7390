/*
 * onSuccess delivers one AppealInfo and a message; onFailure delivers an error string.
 */
package com.altaro.boss.api.callback;

import com.altaro.boss.model.AppealInfo;

public abstract class AppealDetailCallback {
    public abstract void onSuccess(AppealInfo appeal, String message);
    public abstract void onFailure(String error);
}
