// Stand-in for the Umeng share SDK (com.umeng.socialize.bean.CustomPlatform): an extra entry of the
// share panel (e.g. SMS, copy link) whose click runs the code's own listener.
package com.umeng.socialize.bean;

import com.umeng.socialize.controller.listener.SocializeListeners;

public class CustomPlatform {

    public String mKeyword;
    public String mShowWord;
    public int mIcon;
    public int mGrayIcon;
    public SocializeListeners.OnSnsPlatformClickListener mClickListener;

    public CustomPlatform(String keyword, String showWord, int icon) {
        this.mKeyword = keyword;
        this.mShowWord = showWord;
        this.mIcon = icon;
    }
}
