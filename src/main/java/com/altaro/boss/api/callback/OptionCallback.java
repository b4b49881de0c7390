package com.altaro.boss.api.callback;

import com.altaro.boss.model.OtherAccountData;

public abstract class OptionCallback {
    /**
     * Both methods are abstract; hasProfile is passed separately from the profile object.
     */
    public abstract void onOptionLoaded(OtherAccountData profile, boolean hasProfile, String message);
    public abstract void onFailure(String error);
}
