/*
 * Abstract callback that delivers a TreeNode list with a message, or an error string on failure.
 */
package com.altaro.boss.api.callback;

import com.altaro.boss.model.TreeNode;

import java.util.ArrayList;

public abstract class ShiftCallback {
    public abstract void onShiftsLoaded(ArrayList<TreeNode> items, String message);
    public abstract void onFailure(String error);

}
