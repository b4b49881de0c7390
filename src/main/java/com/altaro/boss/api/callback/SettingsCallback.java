package com.altaro.boss.api.callback;

public abstract class SettingsCallback {

    /**
     * Both methods take key then value as Strings; swapping them still compiles.
     */
    public abstract void onSettingLoaded(String key, String value);
    public abstract void onSettingSaved(String key, String value);

    public abstract void onFailure(String error);
}
