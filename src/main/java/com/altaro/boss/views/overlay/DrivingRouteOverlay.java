package com.altaro.boss.views.overlay;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a driving route.
 */
public class DrivingRouteOverlay extends RouteOverlay {

    public DrivingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(DrivingRouteLine line) {
        List<RouteNode> entrances = new ArrayList<RouteNode>();
        if (line.getAllStep() != null) {
            for (DrivingRouteLine.DrivingStep step : line.getAllStep()) {
                entrances.add(step.getEntrance());
            }
        }
        setRoute(line, entrances, 0xFF1E88E5);
    }
}
