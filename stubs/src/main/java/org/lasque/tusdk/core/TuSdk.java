// Stand-in for the TuSDK entry: its filter pack holds the original look and one grey filter.
package org.lasque.tusdk.core;

import android.content.Context;

import org.lasque.tusdk.core.seles.tusdk.FilterManager;

import java.util.ArrayList;
import java.util.List;

public class TuSdk {
    private static final FilterManager sFilterManager = new FilterManager();

    public static void init(Context context, String appKey) {
    }

    public static void enableDebugLog(boolean enable) {
    }

    public static FilterManager filterManager() {
        return sFilterManager;
    }

    public static List<String> filterNames() {
        List<String> names = new ArrayList<>();
        names.add("Normal");
        names.add("Mono");
        return names;
    }
}
