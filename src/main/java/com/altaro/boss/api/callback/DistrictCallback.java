package com.altaro.boss.api.callback;

import com.altaro.boss.model.GoldRecord;

import java.util.ArrayList;

public abstract class DistrictCallback {
    /**
     * Both methods are abstract; goldNum is passed separately from the items list.
     */
    public abstract void onDistrictsLoaded(ArrayList<GoldRecord> items, int goldNum, String message);
    public abstract void onFailure(String error);

}
