/*
 * Abstract callback that delivers one AdInfo, an ActivityItem list, seven int counts and a
 * message, or a failure string.
 */
package com.altaro.boss.api.callback;

import com.altaro.boss.model.ActivityItem;
import com.altaro.boss.model.AdInfo;

import java.util.ArrayList;

public abstract class LedgerCallback {
    /**
     * The seven int counts are purely positional, so a reordered call still compiles.
     */
    public abstract void onLedgerLoaded(AdInfo adInfo, ArrayList<ActivityItem> items,
                                    int oneNum, int lastNum, int regNum,
                                    int authenNum, int releaseNum,
                                    int infomationNum, int depositNum, String message);
    public abstract void onFailure(String error);
}
