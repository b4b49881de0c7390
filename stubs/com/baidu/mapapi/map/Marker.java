// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.Marker): a marker kept on the map with its
// position, icon and extra info; it can be moved and removed.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {

    LatLng position;
    BitmapDescriptor icon;
    boolean draggable;
    int period = 20;

    Marker() {
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("marker's position can not be null");
        }
        this.position = position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void setPeriod(int period) {
        if (period <= 0) {
            throw new IllegalArgumentException("marker's period must be greater than zero");
        }
        this.period = period;
    }
}
