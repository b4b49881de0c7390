package com.altaro.boss.api.callback;

public abstract class PalletCallback {

    /**
     * Status, offset and count are all int; keep the argument order matched.
     */
    public abstract void onPalletResult(int status, int offset, int count, String message);
    public abstract void onFailure(String error);
}
