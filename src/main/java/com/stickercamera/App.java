/*
 * Process-wide singleton for screen metrics and dp conversion. initContext must run before getApp,
 * which returns null until then. Each call reads the display metrics afresh instead of caching
 * them.
 */
package com.stickercamera;

import android.content.Context;
import android.util.DisplayMetrics;

/** Screen size and dp conversion for the camera and editing screens, from the application context. */
public class App {
    private static App sApp;
    private final Context mContext;

    private App(Context context) {
        mContext = context;
    }

    public static void initContext(Context context) {
        sApp = new App(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public static App getApp() {
        return sApp;
    }

    private DisplayMetrics getMetrics() {
        return mContext.getResources().getDisplayMetrics();
    }

    public int dp2px(float dp) {
        // Rounds to the nearest pixel: 10 dp at density 1.5 gives 15, and 0.3 dp at density 2
        // gives 0.6, which rounds to 1.
        return Math.round(dp * getMetrics().density);
    }

    public int getScreenWidth() {
        return getMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return getMetrics().heightPixels;
    }
}
