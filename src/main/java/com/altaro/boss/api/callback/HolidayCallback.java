package com.altaro.boss.api.callback;

public abstract class HolidayCallback {
    /**
     * Status, count and result are all int; a swapped call still compiles.
     */
    public abstract void onHolidayResult(int status, int count, int result, String message);
    public abstract void onFailure(String error);
}
