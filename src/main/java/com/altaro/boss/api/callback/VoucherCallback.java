package com.altaro.boss.api.callback;

import com.altaro.boss.model.TreeNode;

import java.util.ArrayList;

public abstract class VoucherCallback {
    /**
     * Both methods are abstract; recordCount is passed separately from the items list.
     */
    public abstract void onVouchersLoaded(ArrayList<TreeNode> items, int recordCount, String message);

    public abstract void onFailure(String error);
}
