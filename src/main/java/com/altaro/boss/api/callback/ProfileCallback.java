package com.altaro.boss.api.callback;

/**
 * All three methods are abstract, so implementers must also handle the no-resume ("nocard") reply.
 */
public abstract class ProfileCallback {

    public abstract void onSuccess(String response);

    public abstract void onFailure(String error);

    public abstract void onNoResume(String response);
}
