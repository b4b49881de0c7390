package com.altaro.boss.api.callback;

import com.altaro.boss.model.AdInfo;
import com.altaro.boss.model.CompanyInfo;
import com.altaro.boss.model.UserProfile;

import java.util.ArrayList;

public abstract class WarehouseCallback {
    /**
     * shop and otherShops share CompanyInfo but differ as single item and list; keep the
     * argument order matched on both sides.
     */
    public abstract void onWarehouseLoaded(CompanyInfo shop, ArrayList<AdInfo> adImgs,
                                   ArrayList<CompanyInfo> otherShops, ArrayList<UserProfile> hots,
                                   String message);

    public abstract void onFailure(String error);
}
