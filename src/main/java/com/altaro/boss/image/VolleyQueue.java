package com.altaro.boss.image;

import com.android.volley.a.i;
import com.android.volley.l;
import com.android.volley.m;
import com.altaro.boss.App;

public class VolleyQueue {
    public static m requestQueue = i.a(App.getInstance());

    /**
     * Adds the request to the queue, tagging it first when a tag is given.
     */
    public static void addRequest(l<?> req, Object objTag) {
        // Without a tag, cancelAll has nothing to match this request by.
        if (objTag != null)
            req.a(objTag);
        requestQueue.a(req);
    }

    public static void cancelAll(Object objTag) {
        requestQueue.a(objTag);
    }
}
