package com.altaro.boss.image;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.altaro.boss.App;

public class VolleyQueue {
    public static RequestQueue requestQueue = Volley.newRequestQueue(App.getInstance());

    /**
     * Adds the request to the queue, tagging it first when a tag is given.
     */
    public static void addRequest(Request<?> req, Object objTag) {
        // Without a tag, cancelAll has nothing to match this request by.
        if (objTag != null)
            req.setTag(objTag);
        requestQueue.add(req);
    }

    public static void cancelAll(Object objTag) {
        requestQueue.cancelAll(objTag);
    }
}
