// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.route.RoutePlanSearch): a route is the
// straight line between its two nodes (a node given by name gets the point derived from its city
// and name, see StandInPlaces), in one step, with its great-circle length and a time at the mode's
// speed (walking 1.2 m/s, driving 10 m/s; a transit route is that one walking leg). A node without
// a point or a name finds nothing. Answers reach the listener from the main looper; none after
// destroy().
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.core.StandInPlaces;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RoutePlanSearch {

    private static final double WALKING_SPEED = 1.2;
    private static final double DRIVING_SPEED = 10;

    private OnGetRoutePlanResultListener listener;
    private boolean destroyed;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean walkingSearch(WalkingRoutePlanOption option) {
        if (destroyed || option == null) {
            return false;
        }
        RouteNode start = node(option.from);
        RouteNode end = node(option.to);
        final WalkingRouteResult result;
        if (start == null || end == null) {
            result = new WalkingRouteResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null);
        } else {
            int distance = distance(start, end);
            int duration = (int) Math.round(distance / WALKING_SPEED);
            WalkingRouteLine.WalkingStep step = new WalkingRouteLine.WalkingStep(start, end, distance, duration,
                    wayPoints(start, end), bearing(start, end), instructions("步行", start, end, distance),
                    "从" + start.getTitle() + "出发", "到达" + end.getTitle());
            result = new WalkingRouteResult(SearchResult.ERRORNO.NO_ERROR, Collections.singletonList(
                    new WalkingRouteLine(start, end, title(start, end), distance, duration,
                            Collections.singletonList(step))));
        }
        StandInPlaces.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetWalkingRouteResult(result);
                }
            }
        });
        return true;
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        if (destroyed || option == null) {
            return false;
        }
        RouteNode start = node(option.from);
        RouteNode end = node(option.to);
        final DrivingRouteResult result;
        if (start == null || end == null) {
            result = new DrivingRouteResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null);
        } else {
            int distance = distance(start, end);
            int duration = (int) Math.round(distance / DRIVING_SPEED);
            DrivingRouteLine.DrivingStep step = new DrivingRouteLine.DrivingStep(start, end, distance, duration,
                    wayPoints(start, end), bearing(start, end), instructions("驾车", start, end, distance),
                    "从" + start.getTitle() + "出发", "到达" + end.getTitle());
            result = new DrivingRouteResult(SearchResult.ERRORNO.NO_ERROR, Collections.singletonList(
                    new DrivingRouteLine(start, end, title(start, end), distance, duration,
                            Collections.singletonList(step))));
        }
        StandInPlaces.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetDrivingRouteResult(result);
                }
            }
        });
        return true;
    }

    public boolean transitSearch(TransitRoutePlanOption option) {
        if (destroyed || option == null) {
            return false;
        }
        RouteNode start = node(option.from);
        RouteNode end = node(option.to);
        final TransitRouteResult result;
        if (start == null || end == null) {
            result = new TransitRouteResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null);
        } else {
            int distance = distance(start, end);
            int duration = (int) Math.round(distance / WALKING_SPEED);
            TransitRouteLine.TransitStep step = new TransitRouteLine.TransitStep(start, end, distance, duration,
                    wayPoints(start, end), TransitRouteLine.TransitStep.TransitRouteStepType.WAKLING, null,
                    instructions("步行", start, end, distance));
            result = new TransitRouteResult(SearchResult.ERRORNO.NO_ERROR, Collections.singletonList(
                    new TransitRouteLine(start, end, title(start, end), distance, duration,
                            Collections.singletonList(step))));
        }
        StandInPlaces.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetTransitRouteResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }

    private static RouteNode node(PlanNode plan) {
        if (plan == null) {
            return null;
        }
        LatLng point = plan.location;
        if (point == null) {
            if (plan.name == null || plan.name.trim().length() == 0) {
                return null;
            }
            // A name always gets a point here, so this stub never answers AMBIGUOUS_ROURE_ADDR.
            // The SDK gives that error, with suggested places, for a start or end name it cannot
            // settle on.
            point = StandInPlaces.pointOf(plan.city, plan.name);
        }
        return new RouteNode(point, StandInPlaces.addressOf(point)[3]);
    }

    private static int distance(RouteNode start, RouteNode end) {
        return StandInPlaces.distance(start.getLocation(), end.getLocation());
    }

    private static int bearing(RouteNode start, RouteNode end) {
        return StandInPlaces.bearing(start.getLocation(), end.getLocation());
    }

    private static String title(RouteNode start, RouteNode end) {
        return start.getTitle() + " - " + end.getTitle();
    }

    private static List<LatLng> wayPoints(RouteNode start, RouteNode end) {
        List<LatLng> points = new ArrayList<LatLng>();
        points.add(start.getLocation());
        points.add(end.getLocation());
        return points;
    }

    private static String instructions(String mode, RouteNode start, RouteNode end, int distance) {
        return "从" + start.getTitle() + mode + distance + "米到达" + end.getTitle();
    }
}
