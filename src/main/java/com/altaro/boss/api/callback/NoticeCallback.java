package com.altaro.boss.api.callback;

import com.altaro.boss.model.AdInfo;
import com.altaro.boss.model.CompanyInfo;
import com.altaro.boss.model.OrderInfo2;
import com.altaro.boss.model.ProductInfo;
import com.altaro.boss.model.WorkItem;

import java.util.ArrayList;

public abstract class NoticeCallback {
    /**
     * Sixteen positional lists, twelve of them ArrayList<AdInfo>; swapping any two AdInfo lists
     * still compiles, so callers and implementers must keep exactly this order.
     */
    public abstract void onNoticeLoaded(
            ArrayList<WorkItem> modules,
            ArrayList<ProductInfo> products,
            ArrayList<CompanyInfo> cartons,
            ArrayList<OrderInfo2> tasks,
            ArrayList<AdInfo> notices,
            ArrayList<AdInfo> childNotices,
            ArrayList<AdInfo> memberNotices,
            ArrayList<AdInfo> teamNotices,
            ArrayList<AdInfo> warehouseNotices,
            ArrayList<AdInfo> cityNotices,
            ArrayList<AdInfo> districtNotices,
            ArrayList<AdInfo> regionNotices,
            ArrayList<AdInfo> stateNotices,
            ArrayList<AdInfo> countryNotices,
            ArrayList<AdInfo> continentNotices,
            ArrayList<AdInfo> globalNotices,
            String message);

    public abstract void onFailure(String error);
}
