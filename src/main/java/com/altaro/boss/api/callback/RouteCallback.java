package com.altaro.boss.api.callback;

import com.altaro.boss.model.AdInfo;
import com.altaro.boss.model.ProductInfo;
import com.altaro.boss.model.UserProfile;

import java.util.ArrayList;

public abstract class RouteCallback {

    /**
     * Dispatches and routes are both ArrayList<ProductInfo>, so swapping them still compiles; keep
     * this order on both sides.
     */
    public abstract void onRoutesLoaded(
            ArrayList<ProductInfo> dispatches,
            ArrayList<AdInfo> trips,
            ArrayList<ProductInfo> routes,
            ArrayList<UserProfile> locations,
            String message);
    public abstract void onFailure(String error);
}
