// Stand-in for ShareSDK's Instagram platform: only its NAME, which ShareSDK.getPlatform takes.
package cn.sharesdk.instagram;

public final class Instagram {
    public static final String NAME = "Instagram";
}
