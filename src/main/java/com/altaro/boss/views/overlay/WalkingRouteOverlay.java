/*
 * Collects the entrance node of each step of a walking route line and passes them, with the line
 * and a fixed opaque ARGB colour, to the inherited setRoute.
 */
package com.altaro.boss.views.overlay;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.route.WalkingRouteLine;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a walking route.
 */
public class WalkingRouteOverlay extends RouteOverlay {

    public WalkingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(WalkingRouteLine line) {
        List<RouteNode> entrances = new ArrayList<RouteNode>();
        // When getAllStep gives null, setRoute still runs with an empty entrance list.
        if (line.getAllStep() != null) {
            for (WalkingRouteLine.WalkingStep step : line.getAllStep()) {
                entrances.add(step.getEntrance());
            }
        }
        setRoute(line, entrances, 0xFF43A047);
    }
}
