package com.altaro.boss.views.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a searched route on the map: its path as a line, a marker at the start, at the end and at
 * the entrance of each step. A tap on a step marker calls showStepInfo with that step's index.
 * The subclasses take the route line of their travel mode.
 */
public abstract class RouteOverlay implements BaiduMap.OnMarkerClickListener {

    protected BaiduMap baiduMap;

    private LatLng starting;
    private LatLng terminal;
    /**
     * Entrance of each step, by step index; null where a step has none.
     */
    private List<LatLng> stepNodes = new ArrayList<LatLng>();
    private List<LatLng> pathPoints = new ArrayList<LatLng>();
    private int lineColor;

    private List<Overlay> overlays = new ArrayList<Overlay>();
    /**
     * The marker of each step, by step index, as added to the map.
     */
    private List<Marker> stepMarkers = new ArrayList<Marker>();

    public RouteOverlay(BaiduMap baiduMap) {
        this.baiduMap = baiduMap;
    }

    /**
     * Takes the route: its ends, the entrance of each of its steps and the points of its path.
     */
    void setRoute(RouteLine<? extends RouteStep> line, List<RouteNode> entrances, int color) {
        starting = line.getStarting() == null ? null : line.getStarting().getLocation();
        terminal = line.getTerminal() == null ? null : line.getTerminal().getLocation();
        lineColor = color;
        stepNodes.clear();
        pathPoints.clear();
        if (starting != null) {
            pathPoints.add(starting);
        }
        List<? extends RouteStep> steps = line.getAllStep();
        for (int i = 0; steps != null && i < steps.size(); i++) {
            RouteNode entrance = entrances.get(i);
            LatLng node = entrance == null ? null : entrance.getLocation();
            stepNodes.add(node);
            List<LatLng> wayPoints = steps.get(i).getWayPoints();
            if (wayPoints != null && wayPoints.size() > 0) {
                pathPoints.addAll(wayPoints);
            } else if (node != null) {
                pathPoints.add(node);
            }
        }
        if (terminal != null) {
            pathPoints.add(terminal);
        }
    }

    /**
     * Puts the route on the map, in place of what this overlay put there before.
     */
    public void addToMap() {
        for (Overlay overlay : overlays) {
            overlay.remove();
        }
        overlays.clear();
        stepMarkers.clear();

        if (pathPoints.size() >= 2) {
            keep(baiduMap.addOverlay(new PolylineOptions().points(pathPoints).width(10).color(lineColor).zIndex(0)));
        }
        BitmapDescriptor nodeIcon = BitmapDescriptorFactory.fromBitmap(dot(Color.WHITE, lineColor));
        for (LatLng node : stepNodes) {
            Marker marker = null;
            if (node != null) {
                marker = (Marker) baiduMap.addOverlay(new MarkerOptions().position(node).icon(nodeIcon).zIndex(10));
                keep(marker);
            }
            stepMarkers.add(marker);
        }
        if (starting != null) {
            keep(baiduMap.addOverlay(new MarkerOptions().position(starting)
                    .icon(BitmapDescriptorFactory.fromBitmap(dot(0xFF2E9E4F, Color.WHITE))).zIndex(10)));
        }
        if (terminal != null) {
            keep(baiduMap.addOverlay(new MarkerOptions().position(terminal)
                    .icon(BitmapDescriptorFactory.fromBitmap(dot(0xFFE53935, Color.WHITE))).zIndex(10)));
        }
    }

    /**
     * Remembers what was added, to take it off again on the next addToMap; the map gives null
     * once it is destroyed.
     */
    private void keep(Overlay overlay) {
        if (overlay != null) {
            overlays.add(overlay);
        }
    }

    /**
     * Moves and zooms the map so the whole route is in sight.
     */
    public void zoomToSpan() {
        if (pathPoints.isEmpty()) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : pathPoints) {
            builder.include(point);
        }
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        int index = stepMarkers.indexOf(marker);
        if (index >= 0 && marker != null) {
            return showStepInfo(index);
        }
        return false;
    }

    /**
     * Called when the marker of step stepIndex is tapped; the screen shows that step.
     */
    public boolean showStepInfo(int stepIndex) {
        return true;
    }

    /**
     * A round marker icon: a filled circle with a ring.
     */
    private static Bitmap dot(int fill, int ring) {
        int size = 36;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ring);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(fill);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f - 6, paint);
        return bitmap;
    }
}
