// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.route.TransitRouteLine): a transit
// route and its steps (walking, bus or subway legs).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.List;
import com.baidu.mapapi.search.core.VehicleInfo;

public class TransitRouteLine extends RouteLine<TransitRouteLine.TransitStep> {

    TransitRouteLine(RouteNode starting, RouteNode terminal, String title, int distance, int duration,
                 List<TransitStep> steps) {
        this.starting = starting;
        this.terminal = terminal;
        this.title = title;
        this.distance = distance;
        this.duration = duration;
        this.steps = steps;
    }

    public static class TransitStep extends RouteStep {

        public enum TransitRouteStepType {
            BUSLINE, SUBWAY, WAKLING
        }

        private final RouteNode entrance;
        private final RouteNode exit;
        private final String instructions;
        private final TransitRouteStepType stepType;
        private final VehicleInfo vehicleInfo;

        TransitStep(RouteNode entrance, RouteNode exit, int distance, int duration, List<LatLng> wayPoints,
                    TransitRouteStepType stepType, VehicleInfo vehicleInfo, String instructions) {
            this.entrance = entrance;
            this.exit = exit;
            this.distance = distance;
            this.duration = duration;
            this.wayPoints = wayPoints;
            this.stepType = stepType;
            this.vehicleInfo = vehicleInfo;
            this.instructions = instructions;
        }

        public RouteNode getEntrance() {
            return entrance;
        }

        public RouteNode getExit() {
            return exit;
        }

        public String getInstructions() {
            return instructions;
        }

        public TransitRouteStepType getStepType() {
            return stepType;
        }

        public VehicleInfo getVehicleInfo() {
            return vehicleInfo;
        }
    }
}
