/*
 * Abstract callback that delivers one CompanyInfo with a message, or a failure string.
 */
package com.altaro.boss.api.callback;

import com.altaro.boss.model.CompanyInfo;

public abstract class EmailCallback {
    public abstract void onEmailSent(CompanyInfo contact, String message);

    public abstract void onFailure(String error);
}
