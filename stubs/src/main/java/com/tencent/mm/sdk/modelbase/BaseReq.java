// Stand-in for the WeChat SDK's BaseReq: a request from WeChat (none is ever sent here).
package com.tencent.mm.sdk.modelbase;

public class BaseReq {
}
