package com.altaro.boss.api.callback;

import com.altaro.boss.model.CompanyInfo;

import java.util.ArrayList;

public abstract class AreaCallback {
    /**
     * Both methods are abstract; totalCount is passed separately from the companys list.
     */
    public abstract void onAreasLoaded(ArrayList<CompanyInfo> companys, int totalCount, String message);
    public abstract void onFailure(String error);
}
