package com.altaro.boss.api.callback;

import com.altaro.boss.model.OtherAccountData;

public abstract class OptionCallback {
    /**
     * Both methods are abstract; isBlack is passed separately from the profile object.
     */
    public abstract void onOptionLoaded(OtherAccountData profile, boolean isBlack, String message);
    public abstract void onFailure(String error);
}
