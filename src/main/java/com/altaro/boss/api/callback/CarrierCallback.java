package com.altaro.boss.api.callback;

public abstract class CarrierCallback {
    /**
     * userCount and sysCount are both int, so a swapped call still compiles.
     */
    public abstract void onCarrierResult(int userCount, int sysCount, String message);
    public abstract void onFailure(String error);

}
