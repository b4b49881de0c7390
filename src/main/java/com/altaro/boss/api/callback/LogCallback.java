package com.altaro.boss.api.callback;

public abstract class LogCallback {
    /**
     * Offset and count are both int, so a swapped call still compiles.
     */
    public abstract void onLogResult(int offset, int count, String message);
    public abstract void onFailure(String error);
}
