// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.BaiduMap): the map controller of a MapView.
// Nothing is rendered; it keeps the map status (centre, zoom, visible bounds worked out from the
// view's size), the overlays added (found with getMarkersInBounds, removed with remove()/clear()),
// the info window (shown as a child view of the MapView) and the listeners the code sets. A status
// change is reported to the OnMapStatusChangeListener (start, change, finish) from the main looper,
// as the real map reports it after it has moved.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the map's state in plain fields, and works out visible bounds, fit-to-bounds zoom and info
 * window offsets from the view's pixel size with a fixed metres-per-degree scale. Unlike the SDK,
 * which calls the marker and map click listeners when a marker or the map is tapped, this stub
 * only stores those two listeners and never calls them. Status reports are batched: however many
 * changes come before the main looper runs, the listener gets one start, one change and one finish
 * back to back. The SDK instead spreads these calls over the movement.
 */
public class BaiduMap {

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    /** Mercator metres per degree of longitude. */
    private static final double METERS_PER_DEGREE = 111319.49;

    private final MapView mapView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Overlay> overlays = new ArrayList<Overlay>();

    // The SDK opens on Beijing at zoom level 12.
    private LatLng target = new LatLng(39.914935, 116.403119);
    private float zoom = 12f;
    private float maxZoom = 21f;
    private float minZoom = 3f;

    private InfoWindow infoWindow;
    private OnMapStatusChangeListener statusListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private boolean notifyPending;
    private boolean destroyed;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public final MapStatus getMapStatus() {
        return new MapStatus(target, zoom, boundsOf(target, zoom));
    }

    public final void setMapStatus(MapStatusUpdate update) {
        if (update == null) {
            return;
        }
        LatLng newTarget = target;
        float newZoom = zoom;
        if (update.bounds != null) {
            newTarget = update.bounds.getCenter();
            newZoom = zoomToFit(update.bounds);
        }
        if (update.target != null) {
            newTarget = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            newZoom = update.zoom;
        }
        newZoom = Math.max(minZoom, Math.min(maxZoom, newZoom));
        boolean changed = newZoom != zoom || newTarget.latitude != target.latitude
                || newTarget.longitude != target.longitude;
        target = newTarget;
        zoom = newZoom;
        if (changed) {
            notifyStatusChange();
        }
    }

    /** No animation is drawn: the status is set as setMapStatus sets it. */
    public final void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public final void setMaxAndMinZoomLevel(float max, float min) {
        if (max < min) {
            return;
        }
        maxZoom = max;
        minZoom = min;
        float clamped = Math.max(minZoom, Math.min(maxZoom, zoom));
        if (clamped != zoom) {
            zoom = clamped;
            notifyStatusChange();
        }
    }

    public final Overlay addOverlay(OverlayOptions options) {
        if (options == null || destroyed) {
            return null;
        }
        Overlay overlay = options.createOverlay();
        overlay.map = this;
        overlays.add(overlay);
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
        overlay.map = null;
    }

    /** Removes every overlay and the info window. */
    public final void clear() {
        for (Overlay overlay : overlays) {
            overlay.map = null;
        }
        overlays.clear();
        hideInfoWindow();
    }

    public final List<Marker> getMarkersInBounds(LatLngBounds bounds) {
        List<Marker> markers = new ArrayList<Marker>();
        for (Overlay overlay : overlays) {
            if (overlay instanceof Marker && bounds != null && bounds.contains(((Marker) overlay).position)) {
                markers.add((Marker) overlay);
            }
        }
        return markers;
    }

    public final void showInfoWindow(InfoWindow window) {
        if (window == null) {
            return;
        }
        hideInfoWindow();
        infoWindow = window;
        if (window.view.getParent() instanceof ViewGroup) {
            ((ViewGroup) window.view.getParent()).removeView(window.view);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // Placed at its point relative to the map centre, yOffset pixels lower.
        double metersPerPixel = Math.pow(2, 18 - zoom);
        double dx = (window.position.longitude - target.longitude) * METERS_PER_DEGREE / metersPerPixel;
        double dy = -(window.position.latitude - target.latitude) * METERS_PER_DEGREE
                / (metersPerPixel * Math.cos(Math.toRadians(target.latitude)));
        window.view.setTranslationX((float) dx);
        window.view.setTranslationY((float) dy + window.yOffset);
        mapView.addView(window.view, params);
    }

    public final void hideInfoWindow() {
        if (infoWindow != null) {
            mapView.removeView(infoWindow.view);
            infoWindow = null;
        }
    }

    public final void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public final void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    void destroy() {
        destroyed = true;
        clear();
        handler.removeCallbacksAndMessages(null);
    }

    /** One report per batch of changes; it carries the status at the time it is delivered. */
    private void notifyStatusChange() {
        if (notifyPending || destroyed) {
            return;
        }
        notifyPending = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyPending = false;
                OnMapStatusChangeListener listener = statusListener;
                if (listener == null || destroyed) {
                    return;
                }
                listener.onMapStatusChangeStart(getMapStatus());
                listener.onMapStatusChange(getMapStatus());
                listener.onMapStatusChangeFinish(getMapStatus());
            }
        });
    }

    private int[] viewSize() {
        int width = mapView.getWidth();
        int height = mapView.getHeight();
        if (width <= 0 || height <= 0) {
            DisplayMetrics metrics = mapView.getResources().getDisplayMetrics();
            width = metrics.widthPixels > 0 ? metrics.widthPixels : 480;
            height = metrics.heightPixels > 0 ? metrics.heightPixels : 800;
        }
        return new int[] {width, height};
    }

    private LatLngBounds boundsOf(LatLng center, float level) {
        int[] size = viewSize();
        double metersPerPixel = Math.pow(2, 18 - level);
        double halfLng = size[0] / 2.0 * metersPerPixel / METERS_PER_DEGREE;
        double halfLat = size[1] / 2.0 * metersPerPixel * Math.cos(Math.toRadians(center.latitude))
                / METERS_PER_DEGREE;
        return new LatLngBounds.Builder()
                .include(new LatLng(Math.min(90, center.latitude + halfLat), center.longitude + halfLng))
                .include(new LatLng(Math.max(-90, center.latitude - halfLat), center.longitude - halfLng))
                .build();
    }

    private float zoomToFit(LatLngBounds bounds) {
        int[] size = viewSize();
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        double latSpan = bounds.northeast.latitude - bounds.southwest.latitude;
        double cos = Math.cos(Math.toRadians(bounds.getCenter().latitude));
        double metersPerPixel = Math.max(lngSpan * METERS_PER_DEGREE / size[0],
                latSpan * METERS_PER_DEGREE / (size[1] * cos));
        if (metersPerPixel <= 0) {
            return maxZoom;
        }
        return (float) Math.floor(18 - Math.log(metersPerPixel) / Math.log(2));
    }
}
