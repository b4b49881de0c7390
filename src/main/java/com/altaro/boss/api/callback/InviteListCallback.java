/*
 * onInviteListLoaded delivers GoldTransfer entries, four share fields (title, content, image,
 * url), a count, two gold totals and a message.
 */
package com.altaro.boss.api.callback;

import com.altaro.boss.model.GoldTransfer;

import java.util.ArrayList;

public abstract class InviteListCallback {
    public abstract void onInviteListLoaded(ArrayList<GoldTransfer> items, String shareTitle, String shareContent, String shareImage, String shareUrl, int count, int goldNum, int goldNumNo, String message);
    public abstract void onFailure(String error);
}
