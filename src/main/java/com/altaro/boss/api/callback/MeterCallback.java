package com.altaro.boss.api.callback;

public abstract class MeterCallback {
    /**
     * refTimes and refLimit are both int, so a reordered call compiles silently.
     */
    public abstract void onMeterResult(int refTimes, int refLimit, String message);
    public abstract void onFailure(String error);
}
