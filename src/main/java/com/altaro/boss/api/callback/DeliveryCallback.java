package com.altaro.boss.api.callback;

import com.altaro.boss.model.ActivityRecord;
import com.altaro.boss.model.ActivityRecord2;

import java.util.ArrayList;

public abstract class DeliveryCallback {
    /**
     * records is a list while record is a single ActivityRecord; keep the argument order
     * matched on both sides.
     */
    public abstract void onDeliveryLoaded(ArrayList<ActivityRecord> records, ActivityRecord record,
                                      ActivityRecord2 stage, String message);
    public abstract void onFailure(String error);
}
