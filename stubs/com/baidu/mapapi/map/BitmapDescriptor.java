// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.BitmapDescriptor): a marker icon. It keeps
// what it was made from (a drawable resource id, a view, an asset name or a bitmap); no renderer
// draws it.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.view.View;

public final class BitmapDescriptor {

    final int resourceId;
    final View view;
    final String assetName;
    Bitmap bitmap;

    BitmapDescriptor(int resourceId, View view, String assetName, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.view = view;
        this.assetName = assetName;
        this.bitmap = bitmap;
    }

    public void recycle() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }
}
