package com.altaro.boss.api.callback;

import com.altaro.boss.model.UserInfo;

public abstract class CostCenterCallback {
    /**
     * Both methods are abstract; blackSign is passed separately from the userInfo object.
     */
    public abstract void onCostCenterLoaded(UserInfo userInfo, boolean blackSign, String message);
    public abstract void onFailure(String error);
}
