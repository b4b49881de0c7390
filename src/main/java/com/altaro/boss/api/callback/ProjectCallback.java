package com.altaro.boss.api.callback;

public abstract class ProjectCallback {
    /**
     * Status and count are both int, so a swapped call still compiles.
     */
    public abstract void onProjectResult(int status, int count, String message);
    public abstract void onFailure(String error);
}
