package com.altaro.boss.api.callback;

import com.altaro.boss.model.AdInfo;
import com.altaro.boss.model.OrderInfo2;
import com.altaro.boss.model.UserProfile;

import java.util.ArrayList;

public abstract class StockCallback {
    /**
     * orderInfo and otherOrderInfos both use OrderInfo2; keep argument order identical in caller and
     * implementer.
     */
    public abstract void onStockLoaded(OrderInfo2 orderInfo, ArrayList<AdInfo> adInfos,
                                   ArrayList<OrderInfo2> otherOrderInfos, ArrayList<UserProfile> promotionInfos,
                                   String message);

    public abstract void onFailure(String error);
}
