// Stand-in for ShareSDK's QZone platform: only its NAME, which ShareSDK.getPlatform takes.
package cn.sharesdk.tencent.qzone;

public final class QZone {
    public static final String NAME = "QZone";
}
