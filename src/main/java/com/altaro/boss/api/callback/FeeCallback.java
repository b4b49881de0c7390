package com.altaro.boss.api.callback;

import com.altaro.boss.model.ActivityRecord;

import java.util.ArrayList;

public abstract class FeeCallback {
    /**
     * time, yu and allTimes are all long, so a reordered call still compiles silently.
     */
    public abstract void onFeesLoaded(ArrayList<ActivityRecord> records, long time, long yu,
                                      long allTimes, int stageNum, String message);

    public abstract void onFailure(String errorMessage);
}
