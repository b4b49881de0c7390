package com.altaro.boss.api.callback;

public abstract class QuotaCallback {

    /**
     * Four int arguments in a row; swapping any two still compiles silently.
     */
    public abstract void onQuotaResult(int status, int count, int rows, int rowCount, String message);
    public abstract void onFailure(String error);

}
