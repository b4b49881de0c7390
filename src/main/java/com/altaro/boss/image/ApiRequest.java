/*
 * Wraps a Volley request whose headers and parameters come from caller maps and whose successful
 * result is the HTTP body decoded as a string. The short constructor picks the method from whether
 * params exist and delegates to the full one, which also sets the retry policy. Volley calls
 * getHeaders and getParams while sending, then parseNetworkResponse or parseNetworkError, then
 * deliverResponse. Every failure path reports a localized app message instead of the underlying
 * cause.
 */
package com.altaro.boss.image;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.altaro.boss.App;
import com.altaro.boss.R;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class ApiRequest<T> extends Request<T> {

    protected final Map<String, String> params;
    private final Response.Listener<T> listener;
    private Map<String, String> headers;

    public ApiRequest(String url, Map<String, String> headers,
                      Map<String, String> params,
                      Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // 0 = GET without params, 1 = POST with params
        this(params == null ? 0 : 1, url, headers, params, listener,
                errorListener);
    }

    public ApiRequest(int method, String url, Map<String, String> headers,
                      Map<String, String> params,
                      Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        // 请求超时、重试次数、退避倍数
        setRetryPolicy(new DefaultRetryPolicy(3500, method == Request.Method.POST ? 0 : 10, 1.0f));
        this.headers = headers;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Volley encodes these parameters into the body for methods that carry one; a null map
        // falls back to the default.
        return params != null ? params : super.getParams();
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected Response<T> parseNetworkResponse(NetworkResponse resp) {
        if (resp == null) {
            return Response.error(new ParseError(new Throwable(App.getInstance().getString(R.string.toast_loading_failed))));
        }

        // Any status other than 200 counts as a failure, including other 2xx codes.
        if (resp.statusCode != 200) {
            return Response.error(new ParseError(new Throwable(App.getInstance().getString(R.string.toast_network_error))));
        }

        Response networkresp = null;
        try {
            // The body is decoded with the charset named in the response headers. The success
            // payload is this string whatever T is, with cache headers taken from the response; an
            // empty body is treated as a failed load.
            String jsonString = new String(resp.data, HttpHeaderParser.parseCharset(resp.headers));
            if (jsonString != null && jsonString.length() > 0) {
                networkresp = Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(resp));
            } else {
                networkresp = Response.error(new ParseError(new Throwable(App.getInstance()
                        .getString(R.string.toast_loading_failed))));
            }
        } catch (UnsupportedEncodingException e) {
            networkresp = Response.error(new ParseError(new Throwable(App.getInstance()
                    .getString(R.string.toast_loading_failed))));
        }
        return networkresp;
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError error) {
        // The incoming error and its status are discarded; the error listener only receives a
        // NetworkError carrying the localized network message.
        return new NetworkError(
                new Throwable(App.getInstance().getString(R.string.toast_network_error)));
    }

    @Override
    protected void deliverResponse(T resp) {
        // Without a listener, a parsed result is dropped.
        if (listener != null) {
            listener.onResponse(resp);
        }
    }

    @Override
    public void cancel() {
        super.cancel();
    }

}
