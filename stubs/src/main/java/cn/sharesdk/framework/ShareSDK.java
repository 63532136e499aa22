// Stand-in for ShareSDK: one Platform per known name, reached with no network.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class ShareSDK {
    private static final String[][] PLATFORMS = {
            {"SinaWeibo", "com.sina.weibo"}, {"Wechat", "com.tencent.mm"}, {"WechatMoments", "com.tencent.mm"},
            {"QQ", "com.tencent.mobileqq"}, {"QZone", "com.qzone"}, {"ShortMessage", null},
            {"Facebook", "com.facebook.katana"}, {"Twitter", "com.twitter.android"},
            {"Instagram", "com.instagram.android"}};
    private static final Map<String, Platform> sPlatforms = new LinkedHashMap<String, Platform>();
    static Context sContext;

    static {
        for (String[] p : PLATFORMS) {
            sPlatforms.put(p[0], new Platform(p[0], p[1]));
        }
    }

    public static void initSDK(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Platform getPlatform(Context context, String name) {
        initSDK(context);
        return getPlatform(name);
    }

    /** Null for a name ShareSDK does not know. */
    public static Platform getPlatform(String name) {
        return sPlatforms.get(name);
    }

    public static Platform[] getPlatformList() {
        return sPlatforms.values().toArray(new Platform[sPlatforms.size()]);
    }
}
