/*
 * Abstract callback that delivers a DisplaySettings list with a message, or an error string on
 * failure.
 */
package com.altaro.boss.api.callback;

import com.altaro.boss.model.DisplaySettings;

import java.util.ArrayList;

public abstract class BankCallback {
    public abstract void onBanksLoaded(ArrayList<DisplaySettings> reviews, String message);
    public abstract void onFailure(String error);
}
