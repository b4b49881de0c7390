/*
 * onSuccess delivers one VersionInfo and a message; onFailure delivers an error string.
 */
package com.altaro.boss.api.callback;

import com.altaro.boss.model.VersionInfo;

public abstract class UpdateCallback {
    public abstract void onSuccess(VersionInfo versionInfo, String message);
    public abstract void onFailure(String error);
}
