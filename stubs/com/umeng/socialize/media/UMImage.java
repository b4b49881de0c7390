// Stand-in for the Umeng share SDK (com.umeng.socialize.media.UMImage): a share image, kept by its
// URL or path, with the link a click on it opens.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage implements UMediaObject {

    private final String url;
    private String targetUrl;

    public UMImage(Context context, String url) {
        this.url = url;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }
}
