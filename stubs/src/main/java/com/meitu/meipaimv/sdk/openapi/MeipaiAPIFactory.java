// Stand-in for the Meipai SDK's MeipaiAPIFactory.
package com.meitu.meipaimv.sdk.openapi;

import android.content.Context;

public class MeipaiAPIFactory {
    public static MeipaiApiImpl createMeipaiApi(Context context, String appKey) {
        return new MeipaiApiImpl(context);
    }
}
