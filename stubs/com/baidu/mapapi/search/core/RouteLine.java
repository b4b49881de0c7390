// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.core.RouteLine): a route from its
// starting node to its terminal node through its steps, with its length (metres) and time
// (seconds).
package com.baidu.mapapi.search.core;

import java.util.List;

public class RouteLine<T extends RouteStep> {

    protected RouteNode starting;
    protected RouteNode terminal;
    protected String title;
    protected int distance;
    protected int duration;
    protected List<T> steps;

    protected RouteLine(RouteNode starting, RouteNode terminal, String title, int distance, int duration,
                        List<T> steps) {
        this.starting = starting;
        this.terminal = terminal;
        this.title = title;
        this.distance = distance;
        this.duration = duration;
        this.steps = steps;
    }

    public RouteNode getStarting() {
        return starting;
    }

    public RouteNode getTerminal() {
        return terminal;
    }

    public String getTitle() {
        return title;
    }

    public int getDistance() {
        return distance;
    }

    public int getDuration() {
        return duration;
    }

    public List<T> getAllStep() {
        return steps;
    }
}
