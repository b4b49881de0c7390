/*
 * onSuccess delivers the ActivityItem2 cart lines and a message; onFailure delivers an error
 * string.
 */
package com.altaro.boss.api.callback;

import com.altaro.boss.model.ActivityItem2;

import java.util.ArrayList;

public abstract class CartListCallback {
    public abstract void onSuccess(ArrayList<ActivityItem2> items, String message);
    public abstract void onFailure(String error);
}
