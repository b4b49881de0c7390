// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.route.DrivingRouteLine): a driving
// route and its steps.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;

import java.util.List;

/**
 * Carries no traffic data, and its steps lack getExit, unlike the SDK's driving route and steps.
 */
public class DrivingRouteLine extends RouteLine<DrivingRouteLine.DrivingStep> {

    DrivingRouteLine(RouteNode starting, RouteNode terminal, String title, int distance, int duration,
                 List<DrivingStep> steps) {
        super(starting, terminal, title, distance, duration, steps);
    }

    public static class DrivingStep extends GuidedStep {
        DrivingStep(RouteNode entrance, RouteNode exit, int distance, int duration, List<LatLng> wayPoints,
                int direction, String instructions, String entranceInstructions, String exitInstructions) {
            super(entrance, exit, distance, duration, wayPoints, direction, instructions, entranceInstructions,
                    exitInstructions);
        }
    }
}
