// Stand-in for the WeChat pay SDK (com.tencent.mm.sdk.openapi.IWXAPIEventHandler): what receives
// WeChat's requests and answers, handed on by IWXAPI.handleIntent.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

    void onReq(BaseReq request);

    void onResp(BaseResp response);
}
