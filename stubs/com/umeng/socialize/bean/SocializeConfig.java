// Stand-in for the Umeng share SDK (com.umeng.socialize.bean.SocializeConfig): the one share
// configuration. It keeps what the code sets: the SSO handlers by request code, the platform
// order, the removed platforms, the custom platforms, the listener of the open share panel (until
// cleanListeners()), the toast switch and the Sina callback URL.
package com.umeng.socialize.bean;

import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocializeConfig {

    private static final SocializeConfig INSTANCE = new SocializeConfig();

    private final Map<Integer, UMSsoHandler> ssoHandlers = new HashMap<Integer, UMSsoHandler>();
    private final List<SHARE_MEDIA> platformOrder = new ArrayList<SHARE_MEDIA>();
    private final List<SHARE_MEDIA> removedPlatforms = new ArrayList<SHARE_MEDIA>();
    private final List<CustomPlatform> customPlatforms = new ArrayList<CustomPlatform>();
    private final List<SocializeListeners.SnsPostListener> listeners =
            new ArrayList<SocializeListeners.SnsPostListener>();
    private boolean toast = true;
    private boolean defaultShareLocation = true;
    private String sinaCallbackUrl;

    private SocializeConfig() {
    }

    public static SocializeConfig getSocializeConfig() {
        return INSTANCE;
    }

    public synchronized void setSsoHandler(UMSsoHandler handler) {
        if (handler != null) {
            ssoHandlers.put(handler.getRequestCode(), handler);
        }
    }

    public synchronized UMSsoHandler getSsoHandler(int requestCode) {
        return ssoHandlers.get(requestCode);
    }

    public synchronized void setPlatformOrder(SHARE_MEDIA... platforms) {
        platformOrder.clear();
        platformOrder.addAll(Arrays.asList(platforms));
    }

    public synchronized void removePlatform(SHARE_MEDIA... platforms) {
        for (SHARE_MEDIA platform : platforms) {
            if (!removedPlatforms.contains(platform)) {
                removedPlatforms.add(platform);
            }
        }
    }

    /** A custom platform replaces an earlier one with the same keyword. */
    public synchronized void addCustomPlatform(CustomPlatform platform) {
        if (platform == null) {
            return;
        }
        for (int i = 0; i < customPlatforms.size(); i++) {
            if (customPlatforms.get(i).mKeyword != null && customPlatforms.get(i).mKeyword.equals(platform.mKeyword)) {
                customPlatforms.set(i, platform);
                return;
            }
        }
        customPlatforms.add(platform);
    }

    public synchronized List<CustomPlatform> getCustomPlatforms() {
        return new ArrayList<CustomPlatform>(customPlatforms);
    }

    public synchronized void registerListener(SocializeListeners.SnsPostListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized List<SocializeListeners.SnsPostListener> getListeners() {
        return new ArrayList<SocializeListeners.SnsPostListener>(listeners);
    }

    public synchronized void cleanListeners() {
        listeners.clear();
    }

    /**
     * Only the flag is set here and nothing in this stub reads it, whereas in the Umeng SDK
     * closing the toast hides the share result messages.
     */
    public void closeToast() {
        toast = false;
    }

    public void setDefaultShareLocation(boolean defaultShareLocation) {
        this.defaultShareLocation = defaultShareLocation;
    }

    /**
     * This stub only stores the URL and never reads it, unlike the Umeng SDK, which uses it as the
     * Sina Weibo sign-on callback address.
     */
    public void setSinaCallbackUrl(String sinaCallbackUrl) {
        this.sinaCallbackUrl = sinaCallbackUrl;
    }
}
