// Stand-in for MobTools' resource helper R: looks a string resource up by name (0 if absent).
package com.mob.tools.utils;

import android.content.Context;

public class R {
    public static int getStringRes(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
