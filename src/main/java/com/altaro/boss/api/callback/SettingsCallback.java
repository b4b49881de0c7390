package com.altaro.boss.api.callback;

public abstract class SettingsCallback {

    /**
     * Both methods take tel then message as Strings; swapping them still compiles.
     */
    public abstract void onSettingLoaded(String tel, String message);
    public abstract void onSettingSaved(String tel, String message);

    public abstract void onFailure(String error);
}
