package com.altaro.boss.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altaro.boss.image.VolleyQueue;
import com.altaro.boss.ui.activity.BaseActivity;
import com.altaro.boss.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * Base for the app's fragments. It carries a nested "saveBundle" across state saves, reports page
 * start and end to MobclickAgent unless hidden, and cancels Volley requests tagged with this
 * fragment when it is destroyed.
 */
public abstract class BaseFragment extends Fragment {
    private Bundle savedState = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreateView repeats this read. A null state, or one without the key, leaves savedState
        // unchanged.
        if (savedInstanceState != null && savedInstanceState.containsKey("saveBundle")) {
            savedState = savedInstanceState.getBundle("saveBundle");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(
                "saveBundle")) {
            savedState = savedInstanceState.getBundle("saveBundle");
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written back only when something was restored, so a missing bundle stays missing instead
        // of becoming an empty one.
        if (savedState != null) {
            outState.putBundle("saveBundle", savedState);
        }
    }

    public void onVisible() {
    }
    public void lazyLoad() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both start and end depend on this flag. Changing it between resume and pause leaves one
        // of the calls unpaired.
        if(!hidden)
            MobclickAgent.onPageStart(getPageName());
    }

    @Override
    public void onPause() {
        super.onPause();
        if(!hidden)
            MobclickAgent.onPageEnd(getPageName());
    }

    boolean hidden = false;
    public void setHidden(boolean hidden){
        this.hidden = hidden;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        VolleyQueue.cancelAll(this);
    }

    /**
     * Name that identifies this page in the analytics start and end calls.
     */
    protected abstract String getPageName();

    protected Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Hides the host's loading view at once, then shows the text after the first
                // colon. With no colon, indexOf returns -1, so the whole message is shown.
                handleRequestFailed(0);
                ToastUtils.showText(error.getMessage().substring(error.getMessage().indexOf(":") + 1));
            }
        };
    }
    /**
     * Hides the host's loading view after the delay in milliseconds, on success and failure
     * alike. The host activity must be a BaseActivity. When detached, getActivity() is null and
     * nothing happens.
     */
    public void handleRequestFailed(int delay) {
        if (getActivity() != null) {
            ((BaseActivity)getActivity()).hideLoading(delay);
        }
    }
    /**
     * Shows the host's loading view before a request; handleRequestFailed hides it again.
     */
    public void dismissLoading() {
        if (getActivity() != null) {
            ((BaseActivity)getActivity()).showLoading();
        }
    }

}
