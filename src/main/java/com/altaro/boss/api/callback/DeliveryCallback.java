package com.altaro.boss.api.callback;

import com.altaro.boss.model.ActivityRecord;
import com.altaro.boss.model.ActivityRecord2;

import java.util.ArrayList;

public abstract class DeliveryCallback {
    /**
     * Products is a list while delivery is a single ActivityRecord; keep the argument order
     * matched on both sides.
     */
    public abstract void onDeliveryLoaded(ArrayList<ActivityRecord> products, ActivityRecord delivery,
                                      ActivityRecord2 payment, String message);
    public abstract void onFailure(String error);
}
