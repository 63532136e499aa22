// Stand-in for ShareSDK's Twitter platform: only its NAME, which ShareSDK.getPlatform takes.
package cn.sharesdk.twitter;

public final class Twitter {
    public static final String NAME = "Twitter";
}
