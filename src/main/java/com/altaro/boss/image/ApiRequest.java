package com.altaro.boss.image;

import com.android.volley.a.e;
import com.android.volley.h;
import com.android.volley.i;
import com.android.volley.k;
import com.android.volley.l;
import com.android.volley.n;
import com.android.volley.t;
import com.altaro.boss.App;
import com.altaro.boss.R;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class ApiRequest<T> extends l<T> {

    protected final Map<String, String> params;
    private final n.b_2<T> listener;
    private Map<String, String> headers;

    public ApiRequest(String url, Map<String, String> headers,
                      Map<String, String> params,
                      n.b_2<T> listener, n.a_2 errorListener) {
        // 0 = GET without params, 1 = POST with params
        this(params == null ? 0 : 1, url, headers, params, listener,
                errorListener);
    }

    public ApiRequest(int method, String url, Map<String, String> headers,
                      Map<String, String> params,
                      n.b_2<T> listener, n.a_2 errorListener) {
        super(method, url, errorListener);
        // 请求超时、重试次数、退避倍数
        a(new com.android.volley.d(3500, 10, 1.0f));
        this.headers = headers;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public Map<String, String> i() {
        // With no headers given, the superclass value is used.
        return headers != null ? headers : super.i();
    }

    @Override
    protected Map<String, String> n() {
        // With no params given, the superclass value is used.
        return params != null ? params : super.n();
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected n<T> a(i resp) {
        if (resp == null) {
            return n.a(new k(new Throwable(App.getInstance().getString(R.string.toast_loading_failed))));
        }

        // Only exactly 200 gets past here; any other value yields the network-error text.
        if (resp.a != 200) {
            return n.a(new k(new Throwable(App.getInstance().getString(R.string.toast_network_error))));
        }

        n networkresp = null;
        try {
            String jsonString = new String(resp.b, e.a(resp.c));
            // An empty decoded body is treated as a failure, not as a result.
            if (jsonString != null && jsonString.length() > 0) {
                networkresp = n.a(jsonString, e.a(resp));
            } else {
                networkresp = n.a(new k(new Throwable(App.getInstance()
                        .getString(R.string.toast_loading_failed))));
            }
        } catch (UnsupportedEncodingException e) {
            networkresp = n.a(new k(new Throwable(App.getInstance()
                    .getString(R.string.toast_loading_failed))));
        }
        return networkresp;
    }

    @Override
    protected t a(t error) {
        return new h(
                new Throwable(App.getInstance().getString(R.string.toast_network_error)));
    }

    @Override
    protected void b(T resp) {
        // With a null listener the parsed result is dropped.
        if (listener != null) {
            listener.a(resp);
        }
    }

    @Override
    public void g() {
        super.g();
    }

}
