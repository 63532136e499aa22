// Stand-in for the TuSDK filter manager: knows no filter and hands every image back as it is.
package org.lasque.tusdk.core.seles.tusdk;

import android.graphics.Bitmap;

public class FilterManager {
    public static class FilterOption {
        public String name;
    }

    public static class FilterWrap {
        private final FilterOption mOption = new FilterOption();

        public FilterOption getOption() {
            return mOption;
        }
    }

    public FilterWrap getFilterWrap(String code) {
        return null;
    }

    public Bitmap process(Bitmap image, String code) {
        return image;
    }
}
