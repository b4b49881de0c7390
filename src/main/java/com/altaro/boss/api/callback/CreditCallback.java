package com.altaro.boss.api.callback;

public abstract class CreditCallback {
    /**
     * isReceive and isMessage are both int, so a swapped call still compiles.
     */
    public abstract void onCreditResult(int isReceive, int isMessage, String message);
    public abstract void onFailure(String error);
}
