/*
 * Abstract callback that delivers, in one call, lists of WorkItem, ProductInfo, CompanyInfo and
 * OrderInfo2 followed by twelve separate AdInfo lists and a message, or an error string on
 * failure.
 */
package com.altaro.boss.api.callback;

import com.altaro.boss.model.AdInfo;
import com.altaro.boss.model.CompanyInfo;
import com.altaro.boss.model.OrderInfo2;
import com.altaro.boss.model.ProductInfo;
import com.altaro.boss.model.WorkItem;

import java.util.ArrayList;

public abstract class NoticeCallback {
    /**
     * adInfos1 through adInfos12 all share the type ArrayList<AdInfo>, so swapping any two still
     * compiles; callers and implementers must keep the numbered order exactly.
     */
    public abstract void onNoticeLoaded(
            ArrayList<WorkItem> workItems,
            ArrayList<ProductInfo> productInfos,
            ArrayList<CompanyInfo> companyInfos,
            ArrayList<OrderInfo2> orderInfos,
            ArrayList<AdInfo> adInfos1,
            ArrayList<AdInfo> adInfos2,
            ArrayList<AdInfo> adInfos3,
            ArrayList<AdInfo> adInfos4,
            ArrayList<AdInfo> adInfos5,
            ArrayList<AdInfo> adInfos6,
            ArrayList<AdInfo> adInfos7,
            ArrayList<AdInfo> adInfos8,
            ArrayList<AdInfo> adInfos9,
            ArrayList<AdInfo> adInfos10,
            ArrayList<AdInfo> adInfos11,
            ArrayList<AdInfo> adInfos12,
            String message);

    public abstract void onFailure(String error);
}
