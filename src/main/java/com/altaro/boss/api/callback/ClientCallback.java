package com.altaro.boss.api.callback;

import com.altaro.boss.model.AdInfo;
import com.altaro.boss.model.ItemInfo;

import java.util.ArrayList;

public abstract class ClientCallback {
    /**
     * Both methods are abstract; adList comes before activityInfoList in the argument order.
     */
    public abstract void onClientsLoaded(ArrayList<AdInfo> adList, ArrayList<ItemInfo> activityInfoList,
                                     String message);
    public abstract void onFailure(String error);

}
