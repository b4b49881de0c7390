package com.altaro.boss.api.callback;

import com.altaro.boss.model.ActivityRecord;
import com.altaro.boss.model.ActivityRecord2;
import com.altaro.boss.model.ItemInfo;

import java.util.ArrayList;

public abstract class BillCallback {

    /**
     * newActivityStage, nowActivityStage and topActivityStage share the type ActivityRecord2, so swapping them still compiles;
     * callers and implementers must keep this exact argument order.
     */
    public abstract void onBillLoaded(ItemInfo activityInfo, ArrayList<ActivityRecord2> items,
                                      ArrayList<ActivityRecord> recordsList, ActivityRecord2 newActivityStage,
                                      ActivityRecord2 nowActivityStage, ActivityRecord2 topActivityStage,
                                      String message);
    public abstract void onFailure(String error);
}
