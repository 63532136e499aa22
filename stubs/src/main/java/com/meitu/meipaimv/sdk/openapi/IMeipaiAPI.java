// Stand-in for the Meipai SDK's IMeipaiAPI: whether the Meipai app can take a share.
package com.meitu.meipaimv.sdk.openapi;

public interface IMeipaiAPI {
    boolean isMeipaiAppInstalled();

    boolean isMeipaiAppSupportAPI();
}
