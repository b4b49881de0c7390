// Stand-in for the Umeng share SDK (com.umeng.socialize.bean.SocializeEntity): what a share
// service will share: its text, its image and the content set for each platform.
package com.umeng.socialize.bean;

import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;

import java.util.EnumMap;
import java.util.Map;

public class SocializeEntity {

    private final String descriptor;
    private String shareContent;
    private UMImage shareImage;
    private final Map<SHARE_MEDIA, BaseShareContent> platformContents =
            new EnumMap<SHARE_MEDIA, BaseShareContent>(SHARE_MEDIA.class);

    public SocializeEntity(String descriptor) {
        this.descriptor = descriptor;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public UMImage getShareImage() {
        return shareImage;
    }

    public void setShareImage(UMImage shareImage) {
        this.shareImage = shareImage;
    }

    /** The content set for a platform, or null when only the common text and image apply. */
    public BaseShareContent getPlatformContent(SHARE_MEDIA platform) {
        return platformContents.get(platform);
    }

    public void setPlatformContent(BaseShareContent content) {
        platformContents.put(content.getTargetPlatform(), content);
    }
}
