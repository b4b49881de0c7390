/*
 * onSuccess delivers four lists at once, WorkItem works, AdInfo ads, recommended WorkItem works
 * and UserProfile users, plus a message; onFailure passes error text.
 */
package com.altaro.boss.api.callback;

import com.altaro.boss.model.AdInfo;
import com.altaro.boss.model.UserProfile;
import com.altaro.boss.model.WorkItem;

import java.util.ArrayList;

public abstract class WorkListCallback {
    public abstract void onSuccess(ArrayList<WorkItem> works, ArrayList<AdInfo> ads, ArrayList<WorkItem> recommendWorks, ArrayList<UserProfile> users, String message);
    public abstract void onFailure(String error);
}
