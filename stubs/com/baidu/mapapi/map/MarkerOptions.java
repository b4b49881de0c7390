// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.MarkerOptions): the description of a
// marker (position, icon, z-index, extra info...), turned into a Marker by BaiduMap.addOverlay.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

/**
 * Settings wait here until createOverlay copies them onto a new Marker. animateType is stored but
 * never copied, so no drop or grow plays, unlike the SDK, which animates a marker added with one.
 */
public final class MarkerOptions extends OverlayOptions {

    public enum MarkerAnimateType {
        none, drop, grow
    }

    private LatLng position;
    private BitmapDescriptor icon;
    private int zIndex;
    private boolean draggable;
    private Bundle extraInfo;
    private MarkerAnimateType animateType = MarkerAnimateType.none;
    private int period = 20;

    public MarkerOptions position(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("marker's position can not be null");
        }
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        if (icon == null) {
            throw new IllegalArgumentException("marker's icon can not be null");
        }
        this.icon = icon;
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions extraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
        return this;
    }

    public MarkerOptions animateType(MarkerAnimateType animateType) {
        this.animateType = animateType == null ? MarkerAnimateType.none : animateType;
        return this;
    }

    @Override
    Overlay createOverlay() {
        if (position == null) {
            throw new IllegalStateException("when you add marker, you must set the position");
        }
        if (icon == null) {
            throw new IllegalStateException("when you add marker, you must set the icon");
        }
        Marker marker = new Marker();
        marker.position = position;
        marker.icon = icon;
        marker.zIndex = zIndex;
        marker.draggable = draggable;
        marker.extraInfo = extraInfo;
        marker.period = period;
        return marker;
    }
}
