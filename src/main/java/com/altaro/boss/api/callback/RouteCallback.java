package com.altaro.boss.api.callback;

import com.altaro.boss.model.AdInfo;
import com.altaro.boss.model.ProductInfo;
import com.altaro.boss.model.UserProfile;

import java.util.ArrayList;

public abstract class RouteCallback {

    /**
     * list and otherWorksList are both ArrayList<ProductInfo>, so swapping them still compiles; keep
     * this order on both sides.
     */
    public abstract void onRoutesLoaded(
            ArrayList<ProductInfo> list,
            ArrayList<AdInfo> ad,
            ArrayList<ProductInfo> otherWorksList,
            ArrayList<UserProfile> promotion,
            String message);
    public abstract void onFailure(String error);
}
