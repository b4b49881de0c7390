package com.altaro.boss.api.callback;

import com.altaro.boss.model.AdInfo;
import com.altaro.boss.model.CompanyInfo;

import java.util.ArrayList;

/**
 * Both methods are abstract; listItems come before listAds in the argument order.
 */
public abstract class WorkerCallback {
    public abstract void onWorkersLoaded(ArrayList<CompanyInfo> listItems, ArrayList<AdInfo> listAds, String message);

    public abstract void onFailure(String error);

}
