package com.altaro.boss.api.callback;

public abstract class CurrencyCallback {
    /**
     * isReceive and isMessage are both int, so a reordered call compiles silently.
     */
    public abstract void onCurrencyResult(int isReceive, int isMessage, String message);
    public abstract void onFailure(String error);
}
