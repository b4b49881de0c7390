/*
 * Abstract callback that delivers a LocationInfo list with a message, or an error string on
 * failure.
 */
package com.altaro.boss.api.callback;

import com.altaro.boss.model.LocationInfo;

import java.util.ArrayList;

public abstract class TenantCallback {
    public abstract void onTenantsLoaded(ArrayList<LocationInfo> locations, String message);

    public abstract void onFailure(String error);
}
