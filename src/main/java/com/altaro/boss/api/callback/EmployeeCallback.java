/*
 * Abstract callback that delivers an ActivityRecord list with a string, or a failure string.
 */
package com.altaro.boss.api.callback;

import com.altaro.boss.model.ActivityRecord;

import java.util.ArrayList;

public abstract class EmployeeCallback {
    public abstract void onEmployeesLoaded(ArrayList<ActivityRecord> records, String s);
    public abstract void onFailure(String s);
}
