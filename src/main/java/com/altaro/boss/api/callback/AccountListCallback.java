/*
 * Handler for a list load: onSuccess receives the ActivityItem2 lines, the AccountInfo, a gold
 * count and a message.
 */
package com.altaro.boss.api.callback;

import com.altaro.boss.model.AccountInfo;
import com.altaro.boss.model.ActivityItem2;

import java.util.ArrayList;

public abstract class AccountListCallback {
    public abstract void onSuccess(ArrayList<ActivityItem2> items, AccountInfo accountInfo, int goldNum, String message);
    public abstract void onFailure(String error);
}
