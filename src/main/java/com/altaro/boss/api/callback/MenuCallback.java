/*
 * Abstract callback that delivers a UserGuide list with a message, or an error string on failure.
 */
package com.altaro.boss.api.callback;

import com.altaro.boss.model.UserGuide;

import java.util.ArrayList;

public abstract class MenuCallback {
    public abstract void onMenuLoaded(ArrayList<UserGuide> menuItems, String message);

    public abstract void onFailure(String error);

}
