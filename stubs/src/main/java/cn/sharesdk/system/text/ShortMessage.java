// Stand-in for ShareSDK's ShortMessage platform: only its NAME, which ShareSDK.getPlatform takes.
package cn.sharesdk.system.text;

public final class ShortMessage {
    public static final String NAME = "ShortMessage";
}
