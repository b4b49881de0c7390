/*
 * Abstract callback that delivers four positional int values and a message, or a failure string.
 */
package com.altaro.boss.api.callback;

public abstract class MachineCallback {
    public abstract void onMachineResult(int refTimes, int refLimit, int comLimit, int limit, String message);
    public abstract void onFailure(String error);
}
