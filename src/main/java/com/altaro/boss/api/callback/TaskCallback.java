package com.altaro.boss.api.callback;

import com.altaro.boss.model.AdInfo;
import com.altaro.boss.model.OrderInfo2;

import java.util.ArrayList;

public abstract class TaskCallback {

    /**
     * Both methods are abstract; orderInfos come before adInfos and the order must match.
     */
    public abstract void onTasksLoaded(ArrayList<OrderInfo2> orderInfos,
                                      ArrayList<AdInfo> adInfos,
                                      String message);

    public abstract void onFailure(String error);
}
