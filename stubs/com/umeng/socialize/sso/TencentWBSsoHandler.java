// Stand-in for the Umeng share SDK (com.umeng.socialize.sso.TencentWBSsoHandler): the Tencent Weibo sign-on handler.
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class TencentWBSsoHandler extends UMSsoHandler {

    @Override
    protected SHARE_MEDIA getPlatform() {
        return SHARE_MEDIA.TENCENT;
    }
}
