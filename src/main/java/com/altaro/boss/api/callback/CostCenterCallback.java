package com.altaro.boss.api.callback;

import com.altaro.boss.model.UserInfo;

public abstract class CostCenterCallback {
    /**
     * Both methods are abstract; hasContent is passed separately from the costCenter object.
     */
    public abstract void onCostCenterLoaded(UserInfo costCenter, boolean hasContent, String message);
    public abstract void onFailure(String error);
}
