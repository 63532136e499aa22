// Stand-in for ShareSDK's QQ platform: only its NAME, which ShareSDK.getPlatform takes.
package cn.sharesdk.tencent.qq;

public final class QQ {
    public static final String NAME = "QQ";
}
