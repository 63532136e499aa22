// Stand-in for the Meipai SDK's BaseResponse: the result code and text of a request.
package com.meitu.meipaimv.sdk.modelbase;

public class BaseResponse {
    public int errCode;
    public String errStr;
}
