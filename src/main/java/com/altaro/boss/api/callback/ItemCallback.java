package com.altaro.boss.api.callback;

public abstract class ItemCallback {
    /**
     * id, addTimes and limit are all int; keep the argument order matched.
     */
    public abstract void onItemResult(int id, int addTimes, int limit, String message);

    public abstract void onFailure(String error);
}
