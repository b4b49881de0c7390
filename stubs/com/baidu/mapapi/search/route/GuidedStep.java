// Part of the stand-in for the Baidu search SDK (com.baidu.mapapi.search.route): what the steps of
// the driving and walking routes share besides NodeStep, the words at the step's entrance and exit
// and the direction it heads in.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;

import java.util.List;

abstract class GuidedStep extends NodeStep {
    private final String entranceInstructions;
    private final String exitInstructions;
    private final int direction;

    GuidedStep(RouteNode entrance, RouteNode exit, int distance, int duration, List<LatLng> wayPoints,
               int direction, String instructions, String entranceInstructions, String exitInstructions) {
        super(entrance, exit, distance, duration, wayPoints, instructions);
        this.direction = direction;
        this.entranceInstructions = entranceInstructions;
        this.exitInstructions = exitInstructions;
    }

    public String getEntranceInstructions() {
        return entranceInstructions;
    }

    public String getExitInstructions() {
        return exitInstructions;
    }

    public int getDirection() {
        return direction;
    }
}
