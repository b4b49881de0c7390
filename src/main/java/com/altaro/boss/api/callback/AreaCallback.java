package com.altaro.boss.api.callback;

import com.altaro.boss.model.CompanyInfo;

import java.util.ArrayList;

public abstract class AreaCallback {
    /**
     * Both methods are abstract; totalCount is passed separately from the locations list.
     */
    public abstract void onAreasLoaded(ArrayList<CompanyInfo> locations, int totalCount, String message);
    public abstract void onFailure(String error);
}
