// Stand-in for the Umeng share SDK (com.umeng.socialize.sso.UMSsoHandler): a platform's sign-on
// handler, registered in the config under its request code. No sign-on is ever in flight, so a
// result handed back to it changes nothing.
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {

    protected abstract SHARE_MEDIA getPlatform();

    public int getRequestCode() {
        return getPlatform().getReqCode();
    }

    public void addToSocialSDK() {
        SocializeConfig.getSocializeConfig().setSsoHandler(this);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
