package com.tordevan.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Waiting for the app's answers from the stand-in server, and finding what a screen shows. */
public final class Ui {

    private Ui() {
    }

    /** Runs the main looper until the condition holds (the server's answers arrive on it). */
    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Boolean ok = condition.call();
            if (ok != null && ok) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Lets pending work and answers in flight settle for a moment. */
    public static void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Lets the app's requests in flight finish before the test ends, so that what they change on
     * the server is done before the next test reads it.
     */
    public static void finishRequests() throws Exception {
        java.lang.reflect.Field field = com.tordevan.base.network.PageInfoReader.class.getDeclaredField("mRequestQueue");
        field.setAccessible(true);
        Object queue = field.get(null);
        if (queue == null) {
            return;
        }
        java.lang.reflect.Field current = queue.getClass().getDeclaredField("mCurrentRequests");
        current.setAccessible(true);
        java.util.Set<?> requests = (java.util.Set<?>) current.get(queue);
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            synchronized (requests) {
                if (requests.isEmpty()) {
                    return;
                }
            }
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /**
     * Lets what slides on screen (a pager turning to the page just chosen) reach its end. The
     * device's frames move it; Robolectric draws none, so the window is drawn here while the clock runs.
     */
    public static void frames(Activity a) {
        View window = root(a);
        android.graphics.Canvas frame = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                window.getWidth(), window.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
            window.draw(frame);
        }
    }

    /** The whole window of the activity. */
    public static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** Waits until the activity's window shows the text. */
    public static void waitShows(Activity a, String text) throws Exception {
        waitUntil("\"" + text + "\"", () -> shows(root(a), text));
    }

    /** Waits until a row of the activity's lists, as a user scrolls to it, shows the text. */
    public static void waitRows(Activity a, String text) throws Exception {
        waitUntil("\"" + text + "\"", () -> rowsShow(root(a), text));
    }

    /**
     * Scrolls the list (an AdapterView or a sticky-headers list) a row at a time, as a user does,
     * until find picks a view out of the rows shown; fails when no row has it.
     */
    public static View scrollTo(View list, java.util.function.Function<View, View> find) throws Exception {
        return scroll(list, find, "no row of the list has it");
    }

    /** Scrolls the list until a row shows the text; returns that text's view. */
    public static View scrollTo(View list, String text) throws Exception {
        return scroll(list, l -> Screens.findText(l, text), "no row shows \"" + text + "\"");
    }

    private static View scroll(View list, java.util.function.Function<View, View> find, String failure) throws Exception {
        boolean sticky = list instanceof se.emilsjolander.stickylistheaders.StickyListHeadersListView;
        int count = sticky ? ((se.emilsjolander.stickylistheaders.StickyListHeadersListView) list).getCount()
                : ((android.widget.AdapterView<?>) list).getCount();
        for (int i = 0; ; i++) {
            View found = find.apply(list);
            if (found != null) {
                return found;
            }
            if (i == count) {
                throw new AssertionError(failure);
            }
            if (sticky) {
                ((se.emilsjolander.stickylistheaders.StickyListHeadersListView) list).setSelection(i);
            } else {
                ((android.widget.AdapterView<?>) list).setSelection(i);
            }
            settle(100);
        }
    }

    /** As wordsApart(TextView...), for every word shown under root, and each of them inside the window. */
    public static void wordsApart(View root) {
        List<TextView> words = new ArrayList<>();
        shownWords(root, words);
        apart(words.toArray(new TextView[0]), true);
    }

    private static void shownWords(View view, List<TextView> out) {
        if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        if (view instanceof TextView && !(view instanceof android.widget.EditText) && ((TextView) view).length() > 0) {
            out.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shownWords(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Every text shown under the view, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    public static boolean shows(View root, String text) {
        for (String shown : texts(root)) {
            if (shown.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Every text of every row of the lists under root, rows made by each list's adapter (not only those on screen). */
    public static List<String> rowTexts(View root) {
        List<String> out = new ArrayList<>();
        if (root instanceof android.widget.AdapterView && ((android.widget.AdapterView<?>) root).getAdapter() != null) {
            android.widget.Adapter a = ((android.widget.AdapterView<?>) root).getAdapter();
            for (int i = 0; i < a.getCount(); i++) {
                collect(a.getView(i, null, (ViewGroup) root), out);
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(rowTexts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * The row of a list under root that shows the text, scrolled into its list as a user scrolls
     * to it; null when none does.
     */
    public static View row(View root, String text) throws Exception {
        if (root instanceof android.widget.AdapterView && ((android.widget.AdapterView<?>) root).getAdapter() != null) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) root;
            android.widget.Adapter a = list.getAdapter();
            for (int i = 0; i < a.getCount(); i++) {
                if (texts(a.getView(i, null, list)).toString().contains(text)) {
                    list.setSelection(i);
                    settle(100);
                    return list.getChildAt(i - list.getFirstVisiblePosition());
                }
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View row = row(((ViewGroup) root).getChildAt(i), text);
                if (row != null) {
                    return row;
                }
            }
        }
        return null;
    }

    public static boolean rowsShow(View root, String text) {
        for (String shown : rowTexts(root)) {
            if (shown.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fails unless each word shows whole on one line and no two of them on one row run together
     * (less than a space apart) or cover each other. Text is measured as a device does, so the
     * calling test runs under GraphicsMode NATIVE.
     */
    public static void wordsApart(TextView... words) {
        apart(words, false);
    }

    private static void apart(TextView[] words, boolean inWindow) {
        Rect[] drawn = new Rect[words.length];
        for (int i = 0; i < words.length; i++) {
            TextView word = words[i];
            String text = word.getText().toString();
            assertTrue(text + " is not shown", word.isShown());
            assertEquals(text + " breaks over lines", 1, word.getLineCount());
            float width = word.getPaint().measureText(text);
            assertTrue(text + " is cut", width <= word.getWidth() - word.getTotalPaddingLeft() - word.getTotalPaddingRight());
            int[] at = new int[2];
            word.getLocationOnScreen(at);
            float lineLeft = at[0] + word.getTotalPaddingLeft() + word.getLayout().getLineLeft(0) - word.getScrollX();
            assertTrue(text + " runs out of the window", !inWindow
                    || lineLeft >= 0 && lineLeft + word.getLayout().getLineWidth(0) <= word.getRootView().getWidth());
            int left = (int) Math.floor(lineLeft);
            drawn[i] = new Rect(left, at[1], left + (int) Math.ceil(width), at[1] + word.getHeight());
            for (int j = 0; j < i; j++) {
                boolean sameRow = drawn[i].top < drawn[j].bottom && drawn[j].top < drawn[i].bottom;
                int gap = Math.max(drawn[i].left - drawn[j].right, drawn[j].left - drawn[i].right);
                assertTrue(words[j].getText() + text + " run together",
                        !sameRow || gap >= word.getPaint().measureText(" "));
            }
        }
    }

    /** Waits until the image loader's round (or rounded) displayer draws the picture in the view, then fails unless the view is the size given ("WxH"). */
    public static void roundPicture(String what, android.widget.ImageView view, String size) throws Exception {
        waitUntil(what, () -> String.valueOf(view.getDrawable()).contains("Displayer"));
        assertEquals(what, size, view.getWidth() + "x" + view.getHeight());
    }

    /** The box, in its window, of the word's first line as drawn. */
    public static Rect lineBox(TextView word) {
        int[] at = new int[2];
        word.getLocationInWindow(at);
        int left = at[0] + word.getTotalPaddingLeft() + (int) word.getLayout().getLineLeft(0) - word.getScrollX();
        int top = at[1] + word.getTotalPaddingTop();
        return new Rect(left, top, left + (int) Math.ceil(word.getLayout().getLineWidth(0)), top + word.getLayout().getHeight());
    }

    /** Fails unless the panel, drawn alone, covers each pixel of its box, so the page under it can't show through (GraphicsMode NATIVE). */
    public static void opaque(View panel) {
        int w = panel.getWidth(), h = panel.getHeight();
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.ARGB_8888);
        panel.draw(new android.graphics.Canvas(drawn));
        int[] pixels = new int[w * h];
        drawn.getPixels(pixels, 0, w, 0, 0, w, h);
        assertEquals("pixels of the page that show through", 0, java.util.Arrays.stream(pixels).filter(p -> android.graphics.Color.alpha(p) < 255).count());
    }

    /**
     * Fails unless each word reads at 4.5:1 or more as drawn in its window: its ground is the
     * commonest colour of its line's box, its ink the colour there that stands out most from it
     * (GraphicsMode NATIVE).
     */
    public static void readable(TextView... words) {
        View root = null;
        android.graphics.Bitmap drawn = null;
        for (TextView word : words) {
            if (word.getRootView() != root) {
                root = word.getRootView();
                drawn = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
                drawn.eraseColor(android.graphics.Color.WHITE);
                root.draw(new android.graphics.Canvas(drawn));
            }
            Rect box = lineBox(word);
            int w = box.width(), h = box.height();
            int[] pixels = new int[w * h];
            drawn.getPixels(pixels, 0, w, box.left, box.top, w, h);
            java.util.Map<Integer, Integer> counts = counts(pixels);
            int ground = commonest(counts);
            double best = 1;
            for (int p : counts.keySet()) {
                best = Math.max(best, contrast(p, ground));
            }
            assertTrue(word.getText() + " reads at " + String.format("%.1f", best) + ":1 on #" + Integer.toHexString(ground), best >= 4.5);
        }
    }

    /** The commonest colour, as hex, that the activity's window draws in the box where the view lies in its own window (GraphicsMode NATIVE). */
    public static String ground(Activity window, View view) {
        View root = window.getWindow().getDecorView();
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(drawn));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int[] pixels = new int[view.getWidth() * view.getHeight()];
        drawn.getPixels(pixels, 0, view.getWidth(), at[0], at[1], view.getWidth(), view.getHeight());
        return Integer.toHexString(commonest(counts(pixels)));
    }

    /** How many pixels there are of each colour. */
    private static java.util.Map<Integer, Integer> counts(int[] pixels) {
        java.util.Map<Integer, Integer> counts = new java.util.HashMap<>();
        for (int p : pixels) {
            counts.merge(p, 1, Integer::sum);
        }
        return counts;
    }

    private static int commonest(java.util.Map<Integer, Integer> counts) {
        return java.util.Collections.max(counts.entrySet(), java.util.Map.Entry.comparingByValue()).getKey();
    }

    /** The contrast of two opaque colours, from 1 (alike) to 21 (black on white). */
    private static double contrast(int a, int b) {
        double la = luminance(a), lb = luminance(b);
        return (Math.max(la, lb) + 0.05) / (Math.min(la, lb) + 0.05);
    }

    private static double luminance(int colour) {
        double[] c = {android.graphics.Color.red(colour), android.graphics.Color.green(colour), android.graphics.Color.blue(colour)};
        for (int i = 0; i < 3; i++) {
            c[i] /= 255;
            c[i] = c[i] <= 0.03928 ? c[i] / 12.92 : Math.pow((c[i] + 0.055) / 1.055, 2.4);
        }
        return 0.2126 * c[0] + 0.7152 * c[1] + 0.0722 * c[2];
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
