// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.MapView): a plain FrameLayout that draws
// no map. It owns the BaiduMap that keeps what the code puts on the map; an info window's view is
// shown as its child.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final BaiduMap getMap() {
        return map;
    }

    public final void onPause() {
    }

    public final void onResume() {
    }

    public final void onDestroy() {
        map.destroy();
    }
}
