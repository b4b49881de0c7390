/*
 * Abstract callback that delivers a ShopCluster list, a CompanyInfo list, an int total count and a
 * message, or a failure string.
 */
package com.altaro.boss.api.callback;

import com.altaro.boss.model.CompanyInfo;
import com.altaro.boss.model.ShopCluster;

import java.util.ArrayList;

public abstract class ZoneCallback {
    public abstract void onZonesLoaded(ArrayList<ShopCluster> listClusters, ArrayList<CompanyInfo> listItems,
                                      int totalCount, String message);
    public abstract void onFailure(String error);
}
