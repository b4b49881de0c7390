package com.altaro.boss.api.callback;

import com.altaro.boss.model.ActivityRecord;
import com.altaro.boss.model.ActivityRecord2;
import com.altaro.boss.model.ItemInfo;

import java.util.ArrayList;

public abstract class BillCallback {

    /**
     * Balance, discount and total share the type ActivityRecord2, so swapping them still compiles;
     * callers and implementers must keep this exact argument order.
     */
    public abstract void onBillLoaded(ItemInfo bill, ArrayList<ActivityRecord2> items,
                                      ArrayList<ActivityRecord> fees, ActivityRecord2 balance,
                                      ActivityRecord2 discount, ActivityRecord2 total,
                                      String message);
    public abstract void onFailure(String error);
}
