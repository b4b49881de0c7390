// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.Polyline): a line through points kept on
// the map (e.g. a route), with its colour and width.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class Polyline extends Overlay {

    List<LatLng> points = new ArrayList<LatLng>();
    int color;
    int width;

    Polyline() {
    }

    public int getColor() {
        return color;
    }

    public int getWidth() {
        return width;
    }
}
