/*
 * Volley String listener whose onResponse does nothing unless a subclass overrides it.
 */
package com.altaro.boss.api.callback;

import com.android.volley.Response;

public abstract class ResponseCallback implements Response.Listener<String> {
    @Override
    public void onResponse(String response) {}
}
