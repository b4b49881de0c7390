// Stand-in for the WeChat pay SDK (com.tencent.mm.sdk.modelbase.BaseReq): a request WeChat sends the app.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
