package com.altaro.boss.api.callback;

import com.altaro.boss.model.AdInfo;
import com.altaro.boss.model.OrderInfo2;

import java.util.ArrayList;

public abstract class TaskCallback {

    /**
     * Both methods are abstract; tasks come before assignees and the order must match.
     */
    public abstract void onTasksLoaded(ArrayList<OrderInfo2> tasks,
                                      ArrayList<AdInfo> assignees,
                                      String message);

    public abstract void onFailure(String error);
}
