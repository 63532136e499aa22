// Stand-in for the Meipai SDK's IMeipaiAPIEventHandler: receives the response to a request.
package com.meitu.meipaimv.sdk.openapi;

import com.meitu.meipaimv.sdk.modelbase.BaseResponse;

public interface IMeipaiAPIEventHandler {
    void onResponse(BaseResponse response);
}
