package com.altaro.boss.api.callback;

import com.altaro.boss.model.TreeNode;

import java.util.ArrayList;

public abstract class VoucherCallback {
    /**
     * Both methods are abstract; filteredCount is passed separately from the vouchers list.
     */
    public abstract void onVouchersLoaded(ArrayList<TreeNode> vouchers, int filteredCount, String message);

    public abstract void onFailure(String error);
}
