// Stand-in for the Sina VDVideo SDK video description.
package com.sina.sinavideo.sdk.data;

public class VDVideoInfo {
    public String mTitle;
    public String mPlayUrl;
    public String mVideoId;
}
