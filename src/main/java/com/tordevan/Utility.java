package com.tordevan;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.tordevan.base.CommonTextImpl;
import com.tordevan.base.DataUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Shared helpers: money and date text, installed apps, network type, files and views.
 * Money amounts are in hundredths, e.g. 1999 is shown as symbol + "19.99".
 */
public class Utility {
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;

    private static Utility mInstance = null;

    public static Utility getInstance() {
        if (mInstance == null) {
            mInstance = new Utility();
        }
        return mInstance;
    }

    public String getMoneySymbol() {
        return CurrencyTypeHelper.getInstance().getMoneySymbol();
    }

    public String getMoneyFormatText(int amount) {
        return getMoneyFormatText(amount, true);
    }

    public String getMoneyFormatText(Context context, int amount) {
        return getMoneyFormatText(amount, true);
    }

    public String getMoneyFormatText(int amount, boolean showMoneySymbol) {
        String text = String.format(Locale.US, "%.2f", amount / 100.0);
        return showMoneySymbol ? getMoneySymbol() + text : text;
    }

    /**
     * Whole units without decimals, e.g. 1000 gives symbol + "10"; 1050 keeps "10.5".
     */
    public String getMoneyIntegerFormatText(int amount) {
        String text;
        if (amount % 100 == 0) {
            text = String.valueOf(amount / 100);
        } else if (amount % 10 == 0) {
            text = String.format(Locale.US, "%.1f", amount / 100.0);
        } else {
            text = String.format(Locale.US, "%.2f", amount / 100.0);
        }
        return getMoneySymbol() + text;
    }

    /**
     * Epoch milliseconds as "yyyy-MM-dd" in the device time zone.
     */
    public String getDateFormatText(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(time);
    }

    public static String getFormatCreateTime(Context context, long time) {
        return DataUtils.getDetailData(time);
    }

    /**
     * Parses time with format, then formats it like getFormatCreateTime(Context, long). Text that
     * does not parse is returned as it is.
     */
    public static String getFormatCreateTime(Context context, String time, String format) {
        try {
            return DataUtils.getDetailData(new SimpleDateFormat(format, Locale.US).parse(time).getTime());
        } catch (Exception e) {
            e.printStackTrace();
            return time;
        }
    }

    public static boolean isAvilible(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static Map<String, Boolean> isAvailable(Context context, List<String> packageNames) {
        Map<String, Boolean> result = new HashMap<String, Boolean>();
        for (String packageName : packageNames) {
            result.put(packageName, isAvilible(context, packageName));
        }
        return result;
    }

    public static void hiddInputMethod(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * NETWORK_WIFI (1), NETWORK_MOBILE (2) or NETWORK_NONE (0).
     */
    public int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
    }

    /**
     * Appends param ("key=value") with '?' or '&', e.g. ("a?x=1", "c=2") gives "a?x=1&c=2".
     */
    public String appendUrlParam(String url, String param) {
        if (TextUtils.isEmpty(param)) {
            return url;
        }
        return url + (url.indexOf('?') == -1 ? "?" : "&") + param;
    }

    public boolean copyFile(String srcPath, String destPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(srcPath);
            out = new FileOutputStream(destPath);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.delete();
    }

    /**
     * Decodes the image at path, subsampled so that it is not much wider than width.
     */
    public Bitmap createBitmapByWidth(String path, int width) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (width > 0 && options.outWidth / (sampleSize * 2) >= width) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    public static List<CommonTextImpl> string2CommentTextImpl(List<String> strings) {
        List<CommonTextImpl> result = new ArrayList<CommonTextImpl>();
        if (strings != null) {
            for (String text : strings) {
                result.add(new CommonTextImpl(text));
            }
        }
        return result;
    }

    /**
     * Drops background drawable callbacks and child views so a detached view tree can be freed.
     */
    public static void unbindDrawables(View view) {
        if (view == null) {
            return;
        }
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                unbindDrawables(group.getChildAt(i));
            }
            if (!(view instanceof android.widget.AdapterView)) {
                group.removeAllViews();
            }
        }
    }

    /**
     * Colours every occurrence of a part inside a text; several calls on the same text add up.
     */
    public static class TextViewColorStringBuilder {
        private SpannableString mSpannableString = null;

        public void setTextColor(String text, String part, int color) {
            if (text == null) {
                return;
            }
            if (mSpannableString == null || !mSpannableString.toString().equals(text)) {
                mSpannableString = new SpannableString(text);
            }
            if (TextUtils.isEmpty(part)) {
                return;
            }
            int start = text.indexOf(part);
            while (start >= 0) {
                mSpannableString.setSpan(new ForegroundColorSpan(color), start, start + part.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = text.indexOf(part, start + part.length());
            }
        }

        public SpannableString getSpannableString() {
            return mSpannableString;
        }
    }
}
