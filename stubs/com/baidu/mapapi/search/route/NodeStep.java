// Part of the stand-in for the Baidu search SDK (com.baidu.mapapi.search.route): what the steps of
// the driving, walking and transit routes share, the nodes a step enters and leaves by and the
// instructions for it.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.List;

abstract class NodeStep extends RouteStep {
    private final RouteNode entrance;
    private final RouteNode exit;
    private final String instructions;

    NodeStep(RouteNode entrance, RouteNode exit, int distance, int duration, List<LatLng> wayPoints,
             String instructions) {
        super(distance, duration, wayPoints);
        this.entrance = entrance;
        this.exit = exit;
        this.instructions = instructions;
    }

    public RouteNode getEntrance() {
        return entrance;
    }

    public String getInstructions() {
        return instructions;
    }
}
