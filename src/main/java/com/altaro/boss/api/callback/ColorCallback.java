package com.altaro.boss.api.callback;

import com.altaro.boss.model.GoldTransfer;

import java.util.ArrayList;

public abstract class ColorCallback {
    /**
     * GreenValue and blueValue are ints and firstName and lastName are Strings; swapping either
     * pair still compiles.
     */
    public abstract void onColorsLoaded(ArrayList<GoldTransfer> rgbValues, int totalCount, int greenValue,
                                      int blueValue, String firstName, String lastName);
    public abstract void onFailure(String error);

}
