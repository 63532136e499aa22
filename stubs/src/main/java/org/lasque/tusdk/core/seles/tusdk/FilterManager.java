// Stand-in for the TuSDK filter manager: names each filter lsq_filter_<code> (a string of the app)
// and hands the image back as it is, or greyed for any filter but Normal.
package org.lasque.tusdk.core.seles.tusdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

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
        FilterWrap wrap = new FilterWrap();
        wrap.getOption().name = "lsq_filter_" + code;
        return wrap;
    }

    public Bitmap process(Bitmap image, String code) {
        if (image == null || "Normal".equals(code)) {
            return image;
        }
        Bitmap out = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix grey = new ColorMatrix();
        grey.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(grey));
        new Canvas(out).drawBitmap(image, 0, 0, paint);
        return out;
    }
}
