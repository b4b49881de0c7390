// Stand-in for the Umeng push SDK (com.umeng.message.PushAgent): a plain stand-in that keeps what
// the code sets (the aliases by type, the notification sound and vibrate switches) and receives
// no push.
package com.umeng.message;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PushAgent {

    private static PushAgent instance;

    private final Map<String, String> aliases = new HashMap<String, String>();
    private int notificationPlaySound;
    private int notificationPlayVibrate;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void onAppStart() {
    }

    /** Binds the alias under its type, replacing the one bound before; true when done. */
    public synchronized boolean setAlias(String alias, String type) {
        if (alias == null || type == null) {
            return false;
        }
        aliases.put(type, alias);
        return true;
    }

    /** Unbinds the alias when it is the one bound under its type; true when done. */
    public synchronized boolean deleteAlias(String alias, String type) {
        if (alias != null && alias.equals(aliases.get(type))) {
            aliases.remove(type);
            return true;
        }
        return false;
    }

    public synchronized String getAlias(String type) {
        return aliases.get(type);
    }

    public void setNotificationPlaySound(int notificationPlaySound) {
        this.notificationPlaySound = notificationPlaySound;
    }

    public void setNotificationPlayVibrate(int notificationPlayVibrate) {
        this.notificationPlayVibrate = notificationPlayVibrate;
    }
}
