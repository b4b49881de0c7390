package com.altaro.boss.api.callback;

public abstract class ItemCallback {
    /**
     * Status, offset and count are all int; keep the argument order matched.
     */
    public abstract void onItemResult(int status, int offset, int count, String message);

    public abstract void onFailure(String error);
}
