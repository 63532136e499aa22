// Stand-in for ShareSDK's Facebook platform: only its NAME, which ShareSDK.getPlatform takes.
package cn.sharesdk.facebook;

public final class Facebook {
    public static final String NAME = "Facebook";
}
