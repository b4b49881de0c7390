// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.route.WalkingRouteLine): a walking
// route and its steps.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;

import java.util.List;

/**
 * Its steps offer getEntrance but no getExit, unlike the SDK's walking steps.
 */
public class WalkingRouteLine extends RouteLine<WalkingRouteLine.WalkingStep> {

    WalkingRouteLine(RouteNode starting, RouteNode terminal, String title, int distance, int duration,
                 List<WalkingStep> steps) {
        super(starting, terminal, title, distance, duration, steps);
    }

    public static class WalkingStep extends GuidedStep {
        WalkingStep(RouteNode entrance, RouteNode exit, int distance, int duration, List<LatLng> wayPoints,
                int direction, String instructions, String entranceInstructions, String exitInstructions) {
            super(entrance, exit, distance, duration, wayPoints, direction, instructions, entranceInstructions,
                    exitInstructions);
        }
    }
}
