/*
 * Collects the entrance node of each step of a transit route line and passes them, with the line
 * itself and a fixed opaque ARGB colour, to the inherited setRoute.
 */
package com.altaro.boss.views.overlay;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.route.TransitRouteLine;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a transit (bus, subway and the walks between) route.
 */
public class TransitRouteOverlay extends RouteOverlay {

    public TransitRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(TransitRouteLine line) {
        List<RouteNode> entrances = new ArrayList<RouteNode>();
        // A line without steps still reaches setRoute, with an empty entrance list.
        if (line.getAllStep() != null) {
            for (TransitRouteLine.TransitStep step : line.getAllStep()) {
                entrances.add(step.getEntrance());
            }
        }
        setRoute(line, entrances, 0xFFFB8C00);
    }
}
