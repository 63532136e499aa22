// Stand-in for the Meipai SDK's MeipaiVideoObject: the video file to share.
package com.meitu.meipaimv.sdk.modelmsg;

public class MeipaiVideoObject {
    public String videoPath;
}
