package com.altaro.boss.api.callback;

public abstract class CurrencyCallback {
    /**
     * Status and count are both int, so a reordered call compiles silently.
     */
    public abstract void onCurrencyResult(int status, int count, String message);
    public abstract void onFailure(String error);
}
