package com.altaro.boss.api.callback;

import com.altaro.boss.model.AccountInfo;
import com.altaro.boss.model.AuthInfo;

/**
 * Handler for an account load: onSuccess receives two AuthInfo records, the AccountInfo, an apply
 * flag and a message.
 */
public abstract class AccountInfoCallback {
    public abstract void onSuccess(AuthInfo personAuth, AuthInfo enterpriseAuth, AccountInfo accountInfo, boolean isApply, String message);
    public abstract void onFailure(String error);
}
