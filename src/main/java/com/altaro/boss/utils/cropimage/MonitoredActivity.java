package com.altaro.boss.utils.cropimage;

import android.app.Activity;

import java.util.ArrayList;

/**
 * An activity that tells its listeners when it is destroyed, so a background job started by
 * CropUtil can close its progress dialog with it.
 */
public class MonitoredActivity extends Activity {

    public interface LifeCycleListener {
        void onActivityDestroyed(MonitoredActivity activity);
    }

    private final ArrayList<LifeCycleListener> listeners = new ArrayList<LifeCycleListener>();

    public void addLifeCycleListener(LifeCycleListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeLifeCycleListener(LifeCycleListener listener) {
        listeners.remove(listener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (LifeCycleListener listener : new ArrayList<LifeCycleListener>(listeners)) {
            listener.onActivityDestroyed(this);
        }
    }
}
