/*
 * Abstract callback that delivers an ActivityRecord2 report list with a message, or an error
 * string on failure.
 */
package com.altaro.boss.api.callback;

import com.altaro.boss.model.ActivityRecord2;

import java.util.ArrayList;

public abstract class ReportCallback {

    public abstract void onReportLoaded(ArrayList<ActivityRecord2> reports, String message);
    public abstract void onFailure(String error);
}
