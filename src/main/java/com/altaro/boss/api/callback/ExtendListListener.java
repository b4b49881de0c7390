/*
 * onSuccess delivers an ArrayList of ExtendItem entries and a message; onFailure delivers an error
 * string.
 */
package com.altaro.boss.api.callback;

import com.altaro.boss.model.ExtendItem;

import java.util.ArrayList;

public abstract class ExtendListListener {
    public abstract void onSuccess(ArrayList<ExtendItem> items, String message);
    public abstract void onFailure(String error);
}
