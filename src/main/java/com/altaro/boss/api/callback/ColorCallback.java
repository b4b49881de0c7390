package com.altaro.boss.api.callback;

import com.altaro.boss.model.GoldTransfer;

import java.util.ArrayList;

public abstract class ColorCallback {
    /**
     * goldNum and goldNumNo are ints and url and message are Strings; swapping either
     * pair still compiles.
     */
    public abstract void onColorsLoaded(ArrayList<GoldTransfer> items, int regNum, int goldNum,
                                      int goldNumNo, String url, String message);
    public abstract void onFailure(String error);

}
