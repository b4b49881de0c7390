// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask): a billing stand-in that answers
// unpaid. Every payment ends as cancelled by the user: pay() returns Alipay's result string with
// status 6001 and takes no money.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={6001};memo={操作已经取消。};result={}";
    }
}
