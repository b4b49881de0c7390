package com.altaro.boss.api.callback;

public abstract class ProjectCallback {
    /**
     * addTimes and limit are both int, so a swapped call still compiles.
     */
    public abstract void onProjectResult(int addTimes, int limit, String message);
    public abstract void onFailure(String error);
}
