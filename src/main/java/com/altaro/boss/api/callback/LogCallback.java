package com.altaro.boss.api.callback;

public abstract class LogCallback {
    /**
     * addTimes and limit are both int, so a swapped call still compiles.
     */
    public abstract void onLogResult(int addTimes, int limit, String message);
    public abstract void onFailure(String error);
}
