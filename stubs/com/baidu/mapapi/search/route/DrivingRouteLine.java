// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.route.DrivingRouteLine): a driving
// route and its steps.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.List;

public class DrivingRouteLine extends RouteLine<DrivingRouteLine.DrivingStep> {

    DrivingRouteLine(RouteNode starting, RouteNode terminal, String title, int distance, int duration,
                 List<DrivingStep> steps) {
        this.starting = starting;
        this.terminal = terminal;
        this.title = title;
        this.distance = distance;
        this.duration = duration;
        this.steps = steps;
    }

    public static class DrivingStep extends RouteStep {
        private final RouteNode entrance;
        private final RouteNode exit;
        private final String instructions;
        private final String entranceInstructions;
        private final String exitInstructions;
        private final int direction;

        DrivingStep(RouteNode entrance, RouteNode exit, int distance, int duration, List<LatLng> wayPoints,
                int direction, String instructions, String entranceInstructions, String exitInstructions) {
            this.entrance = entrance;
            this.exit = exit;
            this.distance = distance;
            this.duration = duration;
            this.wayPoints = wayPoints;
            this.direction = direction;
            this.instructions = instructions;
            this.entranceInstructions = entranceInstructions;
            this.exitInstructions = exitInstructions;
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
}
