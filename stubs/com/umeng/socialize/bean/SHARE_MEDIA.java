// Stand-in for the Umeng share SDK (com.umeng.socialize.bean.SHARE_MEDIA): the share platforms,
// each with its request code.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA(5650), QZONE(5657), QQ(5658), TENCENT(5659), WEIXIN(5660), WEIXIN_CIRCLE(5661);

    private final int reqCode;

    SHARE_MEDIA(int reqCode) {
        this.reqCode = reqCode;
    }

    public int getReqCode() {
        return reqCode;
    }
}
