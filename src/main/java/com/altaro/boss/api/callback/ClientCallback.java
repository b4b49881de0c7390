package com.altaro.boss.api.callback;

import com.altaro.boss.model.AdInfo;
import com.altaro.boss.model.ItemInfo;

import java.util.ArrayList;

public abstract class ClientCallback {
    /**
     * Both methods are abstract; clients come before namePairs in the argument order.
     */
    public abstract void onClientsLoaded(ArrayList<AdInfo> clients, ArrayList<ItemInfo> namePairs,
                                     String message);
    public abstract void onFailure(String error);

}
