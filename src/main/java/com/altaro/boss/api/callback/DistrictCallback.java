package com.altaro.boss.api.callback;

import com.altaro.boss.model.GoldRecord;

import java.util.ArrayList;

public abstract class DistrictCallback {
    /**
     * Both methods are abstract; totalCount is passed separately from the districts list.
     */
    public abstract void onDistrictsLoaded(ArrayList<GoldRecord> districts, int totalCount, String message);
    public abstract void onFailure(String error);

}
