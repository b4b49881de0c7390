// Stand-in for the Umeng share SDK (com.umeng.socialize.controller.UMSocialService): a plain
// stand-in. It keeps the content set (getEntity()). Opening the share panel shows nothing external:
// it registers the panel's listener in the config, in place of an earlier panel's. A post reaches
// no outside platform: it reports onStart, then onComplete with code 200 from the main looper, to
// the post's own listener, or, when it has none (a choice made on the open panel), to the panel's
// listener.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;

import java.util.ArrayList;
import java.util.List;

public class UMSocialService {

    private final SocializeEntity entity;
    private final Handler handler = new Handler(Looper.getMainLooper());

    UMSocialService(String descriptor) {
        entity = new SocializeEntity(descriptor);
    }

    public SocializeConfig getConfig() {
        return SocializeConfig.getSocializeConfig();
    }

    public SocializeEntity getEntity() {
        return entity;
    }

    public void setShareContent(String content) {
        entity.setShareContent(content);
    }

    public void setShareImage(UMImage image) {
        entity.setShareImage(image);
    }

    /** An image becomes the share image; a platform's content is kept for that platform. */
    public void setShareMedia(UMediaObject media) {
        if (media instanceof UMImage) {
            entity.setShareImage((UMImage) media);
        } else if (media instanceof BaseShareContent) {
            entity.setPlatformContent((BaseShareContent) media);
        }
    }

    public void openShare(Activity activity, SocializeListeners.SnsPostListener listener) {
        getConfig().cleanListeners();
        getConfig().registerListener(listener);
    }

    public void postShare(Context context, final SHARE_MEDIA platform,
                          SocializeListeners.SnsPostListener listener) {
        final List<SocializeListeners.SnsPostListener> listeners;
        if (listener != null) {
            listeners = new ArrayList<SocializeListeners.SnsPostListener>();
            listeners.add(listener);
        } else {
            listeners = getConfig().getListeners();
        }
        for (SocializeListeners.SnsPostListener each : listeners) {
            each.onStart();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (SocializeListeners.SnsPostListener each : listeners) {
                    each.onComplete(platform, 200, entity);
                }
            }
        });
    }
}
