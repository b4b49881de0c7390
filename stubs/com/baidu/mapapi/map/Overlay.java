// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.Overlay): something drawn on the map
// (a marker or a line). It stays in its BaiduMap's list until removed or the map is cleared.
package com.baidu.mapapi.map;

import android.os.Bundle;

public abstract class Overlay {

    BaiduMap map;
    int zIndex;
    Bundle extraInfo;

    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
        }
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }
}
