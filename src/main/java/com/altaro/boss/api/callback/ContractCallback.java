/*
 * Abstract callback that delivers an ItemInfo list together with a single AdInfo and a message, or
 * an error string on failure.
 */
package com.altaro.boss.api.callback;

import com.altaro.boss.model.AdInfo;
import com.altaro.boss.model.ItemInfo;

import java.util.ArrayList;

public abstract class ContractCallback {
    public abstract void onContractLoaded(ArrayList<ItemInfo> items, AdInfo adInfo,
                                      String message);

    public abstract void onFailure(String error);

}
