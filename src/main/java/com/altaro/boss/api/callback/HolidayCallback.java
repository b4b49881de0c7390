package com.altaro.boss.api.callback;

public abstract class HolidayCallback {
    /**
     * goldNum, goldNumTo and day are all int; a swapped call still compiles.
     */
    public abstract void onHolidayResult(int goldNum, int goldNumTo, int day, String message);
    public abstract void onFailure(String error);
}
