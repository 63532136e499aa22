// Stand-in for the Meipai SDK's MeipaiMessage: the media a request carries.
package com.meitu.meipaimv.sdk.modelmsg;

public class MeipaiMessage {
    private MeipaiVideoObject mMediaObject;

    public void setMediaObject(MeipaiVideoObject mediaObject) {
        mMediaObject = mediaObject;
    }
}
