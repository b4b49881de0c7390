package com.altaro.boss.api.callback;

import com.altaro.boss.model.ActivityRecord;

import java.util.ArrayList;

public abstract class FeeCallback {
    /**
     * Total, discount and count1 are all long, so a reordered call still compiles silently.
     */
    public abstract void onFeesLoaded(ArrayList<ActivityRecord> feeList, long total, long discount,
                                      long count1, int currentMonth, String message);

    public abstract void onFailure(String errorMessage);
}
