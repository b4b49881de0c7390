/*
 * Abstract callback that passes an int status with a message, or a failure string.
 */
package com.altaro.boss.api.callback;

public abstract class RegionCallback {
    public abstract void onRegionResult(int status, String message);
    public abstract void onFailure(String error);
}
