// Stand-in for the WeChat pay SDK (com.tencent.mm.sdk.modelpay.PayReq): a payment request's fields.
package com.tencent.mm.sdk.modelpay;

public class PayReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
}
