// Stand-in for the WeChat pay SDK (com.tencent.mm.sdk.openapi.WXAPIFactory): a billing stand-in
// that answers unpaid. There is no WeChat app here: it reports WeChat as not installed and not
// supported, and a request sent goes nowhere (sendReq returns false and no answer ever comes).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public final class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return false;
            }

            @Override
            public boolean isWXAppInstalled() {
                return false;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return false;
            }

            @Override
            public boolean sendReq(PayReq request) {
                return false;
            }
        };
    }
}
