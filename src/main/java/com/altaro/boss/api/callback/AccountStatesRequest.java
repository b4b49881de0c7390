/*
 * Handler that receives a list of DepositRecord entries with a message, or an error string on
 * failure.
 */
package com.altaro.boss.api.callback;

import com.altaro.boss.model.DepositRecord;

import java.util.ArrayList;

public abstract class AccountStatesRequest {
    public abstract void onSuccess(ArrayList<DepositRecord> records, String message);
    public abstract void onFailure(String error);
}
