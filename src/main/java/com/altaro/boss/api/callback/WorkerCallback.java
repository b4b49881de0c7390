package com.altaro.boss.api.callback;

import com.altaro.boss.model.AdInfo;
import com.altaro.boss.model.CompanyInfo;

import java.util.ArrayList;

/**
 * Both methods are abstract; employees come before departments in the argument order.
 */
public abstract class WorkerCallback {
    public abstract void onWorkersLoaded(ArrayList<CompanyInfo> employees, ArrayList<AdInfo> departments, String message);

    public abstract void onFailure(String error);

}
