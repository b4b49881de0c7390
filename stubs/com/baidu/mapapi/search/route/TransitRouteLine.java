// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.route.TransitRouteLine): a transit
// route and its steps (walking, bus or subway legs).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;

import java.util.List;
import com.baidu.mapapi.search.core.VehicleInfo;

/**
 * Transit steps here offer getEntrance but no getExit, unlike the SDK's TransitStep.
 */
public class TransitRouteLine extends RouteLine<TransitRouteLine.TransitStep> {

    TransitRouteLine(RouteNode starting, RouteNode terminal, String title, int distance, int duration,
                 List<TransitStep> steps) {
        super(starting, terminal, title, distance, duration, steps);
    }

    public static class TransitStep extends NodeStep {

        public enum TransitRouteStepType {
            BUSLINE, SUBWAY, WAKLING
        }

        private final TransitRouteStepType stepType;
        private final VehicleInfo vehicleInfo;

        TransitStep(RouteNode entrance, RouteNode exit, int distance, int duration, List<LatLng> wayPoints,
                    TransitRouteStepType stepType, VehicleInfo vehicleInfo, String instructions) {
            super(entrance, exit, distance, duration, wayPoints, instructions);
            this.stepType = stepType;
            this.vehicleInfo = vehicleInfo;
        }

        public TransitRouteStepType getStepType() {
            return stepType;
        }

        public VehicleInfo getVehicleInfo() {
            return vehicleInfo;
        }
    }
}
