/*
 * Abstract callback that delivers a FavoriteItem list with a message, or an error string on
 * failure.
 */
package com.altaro.boss.api.callback;

import com.altaro.boss.model.FavoriteItem;

import java.util.ArrayList;

public abstract class RoleCallback {
    public abstract void onRolesLoaded(ArrayList<FavoriteItem> favoriteList, String message);

    public abstract void onFailure(String error);
}
