package com.tordevan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.tordevan.testing.Screens;
import com.tordevan.testing.StubServerProcess;
import com.tordevan.testing.Ui;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Steps the community, review and video tests share: screens, rows, waits, server read-back. */
final class CommunitySteps {

    private CommunitySteps() {
    }

    static Activity beautyTab(MainActivity main) throws Exception {
        Screens.tap(main.findViewById(R.id.footer_layout_beauty));
        Activity a = Screens.follow(main);
        Ui.settle(1500);
        Ui.frames(a); // the beauty page turns to its start tab 50 ms after it opens; a tab tapped before then is turned back
        return a;
    }

    /** The view of the beauty tab's page (or any fragment) of that class. */
    static View page(Activity a, Class<? extends Fragment> type) {
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Follows the activities the app starts until one is (or shows) the given screen. */
    static Activity open(Activity from, Class<?> screen) throws Exception {
        Activity[] found = new Activity[1];
        until(screen.getSimpleName(), () -> {
            if (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null
                    && shadowOf(from).peekNextStartedActivity() == null) {
                return false;
            }
            Activity next = Screens.follow(from);
            Object shown = next instanceof com.tordevan.base.ui.ModuleActivity ? Screens.shown(next) : null;
            found[0] = next;
            return screen.isInstance(next) || screen.isInstance(shown);
        });
        return found[0];
    }

    /** Taps the tab that shows the title and lets its pager turn to that page. */
    static void tab(Activity a, String title) throws Exception {
        Screens.tapText(Ui.root(a), title);
        Ui.frames(a);
    }

    /** Touches the view at its centre as a finger does, for a view that reads touches, not clicks. */
    static void touch(View view) throws Exception {
        Screens.bringIntoWindow(view);
        long t = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The list of a post or video detail screen. */
    static android.widget.GridView detailList(Activity a) {
        return ((com.stay.pull.lib.PullToRefreshGridView) a.findViewById(R.id.gv_content)).getRefreshableView();
    }

    /** The nearest view with the id that holds the given view (the row's own button). */
    static View inRow(View inside, int id) {
        for (View v = inside; v.getParent() instanceof View; v = (View) v.getParent()) {
            View found = ((View) v.getParent()).findViewById(id);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("no such view in the row");
    }

    /** The nearest view with the id that contains the given view. */
    static View ancestor(View inside, int id) {
        View v = inside;
        while (v.getId() != id) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Fails unless the first view stands at the window's top and each view on screen ends above the next. */
    static void stacked(View... views) {
        int[] at = new int[2];
        int bottom = 0;
        for (View v : views) {
            v.getLocationOnScreen(at);
            org.junit.Assert.assertTrue(Ui.texts(v) + " at y " + at[1] + ", over " + bottom, v == views[0] ? at[1] == 0 : at[1] >= bottom);
            bottom = at[1] + v.getHeight();
        }
    }

    /**
     * Waits as Ui.waitUntil does, letting the clock run too, so that delayed work and layout
     * happen; longer, since an answer can queue behind the app's other requests on a busy machine.
     */
    static void until(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 45000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Boolean ok = condition.call();
            if (ok != null && ok) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    static String s(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static int drawable(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /** The colour drawn at the view's centre (drawn only under GraphicsMode NATIVE). */
    static int colour(View view) {
        return pixel(view, view.getWidth() / 2, view.getHeight() / 2);
    }

    /** Fails unless the liked mark is the stronger on a white row and at least 3:1 apart from the not-liked one (both as drawn). */
    static void likedStronger(String mark, int liked, int unliked) {
        double apart = android.support.v4.graphics.ColorUtils.calculateContrast(liked, unliked);
        org.junit.Assert.assertTrue(String.format("the liked %s #%x should be the stronger on the white row and at least 3:1 from the not-liked #%x, but is %.2f:1", mark, liked, unliked, apart), apart >= 3
                && android.support.v4.graphics.ColorUtils.calculateContrast(liked, android.graphics.Color.WHITE) > android.support.v4.graphics.ColorUtils.calculateContrast(unliked, android.graphics.Color.WHITE));
    }

    /** How many users the likers page lists. */
    static int likersListed(Activity likers) {
        return ((com.stay.pull.lib.PullToRefreshGridView) likers.findViewById(R.id.gv_content)).getRefreshableView().getAdapter().getCount();
    }

    /** The colour at (x, y) of the view drawn alone, clear where it draws nothing (GraphicsMode NATIVE). */
    static int pixel(View view, int x, int y) {
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(b));
        return b.getPixel(x, y);
    }

    /** WeChat, QQ, Weibo and Meipai on the device, so the publisher offers their share toggles. */
    static void putShareAppsOnDevice() {
        for (String app : new String[] {"com.tencent.mm", "com.tencent.mobileqq", "com.sina.weibo", "com.meitu.meipaimv"}) {
            android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
            info.packageName = app;
            info.applicationInfo = new android.content.pm.ApplicationInfo();
            info.applicationInfo.packageName = app;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    /** Taps each share toggle in turn; each tap changes its colour. */
    static void toggle(Activity editor, int... ids) throws Exception {
        for (int id : ids) {
            View toggle = editor.findViewById(id);
            Screens.bringIntoWindow(toggle);
            int was = colour(toggle);
            Screens.tap(toggle);
            org.junit.Assert.assertNotEquals("the toggle's colour", was, colour(toggle));
        }
    }

    /** The post detail the editor opened shares to these platforms only (of wechat, qzone, sina, meipai). */
    static void sharesTo(Fragment post, String... platforms) {
        android.os.Bundle to = post.getArguments();
        for (String p : new String[] {"wechat", "qzone", "sina", "meipai"}) {
            org.junit.Assert.assertEquals(p, List.of(platforms).contains(p), to.getBoolean(p));
        }
    }

    static void waitToast(String text) throws Exception {
        try {
            until("toast " + text, () -> ShadowToast.showedToast(text));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " (latest toast: " + ShadowToast.getTextOfLatestToast() + ")");
        }
    }

    /** The data of a server answer, read by the test's own call. */
    static JSONObject server(String path) throws Exception {
        return new JSONObject(StubServerProcess.get(path)).getJSONObject("data");
    }

    static String myId() {
        return com.tordevan.base.GlobalInfo.getInstance().getAccountInfo().mUserId;
    }

    static View lastWindow() throws Exception {
        List<View> all = windows();
        return all.get(all.size() - 1);
    }

    static View windowWith(int id) throws Exception {
        List<View> all = windows();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).findViewById(id) != null) {
                return all.get(i).findViewById(id);
            }
        }
        throw new AssertionError("no window shows the view");
    }

    /** The device's media store as the album picker reads it: the photos and videos the test put in DCIM/Camera. */
    public static class Photos extends android.content.ContentProvider {
        static final List<String> sPaths = new java.util.ArrayList<>();
        /** Videos' paths with their length in ms. */
        static final java.util.Map<String, Long> sVideos = new java.util.LinkedHashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] p, String s, String[] a, String o) {
            android.database.MatrixCursor c = new android.database.MatrixCursor(p);
            boolean videos = uri.getPath().contains("/video/");
            for (String path : videos ? sVideos.keySet() : sPaths) {
                Object[] row = new Object[p.length];
                for (int i = 0; i < p.length; i++) {
                    row[i] = p[i].equals("_data") ? path
                            : p[i].equals("duration") ? sVideos.get(path) : new java.io.File(path).lastModified() / 1000;
                }
                c.addRow(row);
            }
            return c;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /** A photo in the device's camera folder, where the publisher's album finds it. */
    static void putPhotoOnDevice() throws Exception {
        putPhotoOnDevice(1);
    }

    /** That many photos in the device's camera folder. */
    static void putPhotoOnDevice(int count) throws Exception {
        java.io.File dir = new java.io.File(com.common.util.FileUtils.getInst().getSystemPhotoPath());
        dir.mkdirs();
        Photos.sPaths.clear();
        Photos.sVideos.clear();
        for (int i = 1; i <= count; i++) {
            java.io.File photo = new java.io.File(dir, "IMG_000" + i + ".png");
            android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(400, 400, android.graphics.Bitmap.Config.ARGB_8888);
            b.eraseColor(android.graphics.Color.RED);
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
                b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            }
            Photos.sPaths.add(photo.getPath());
        }
        org.robolectric.Robolectric.setupContentProvider(Photos.class, "media");
    }

    /** The publisher once its album shows the device's photo. */
    static Activity albumOf(Activity main) throws Exception {
        until("the album's photo", () -> ((android.widget.GridView) main.findViewById(R.id.grid_dir_photos)).getChildCount() == 1);
        return main;
    }

    /** From the publisher's album to its edit screen, with the device's one photo. */
    static Activity photoToEditScreen(Activity main) throws Exception {
        android.widget.GridView grid = main.findViewById(R.id.grid_dir_photos);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Screens.tap(main.findViewById(R.id.tv_next));
        Activity process = open(main, PostPublishImageProcessFragment.class);
        Screens.tap(process.findViewById(R.id.tv_next));
        return open(process, PostPublishEditFragment.class);
    }

    /** In the product picker the post editor just opened: links a bought, not yet reviewed product by its row. */
    static void linkBought(Activity edit, String product) throws Exception {
        Activity pick = open(edit, PostPublishSearchProductFragment.class);
        until("bought, not yet reviewed", () -> Ui.shows(Ui.root(pick), product));
        Screens.tap(inRow(Screens.findText(Ui.root(pick), product), R.id.layout_productItem));
        until("linked", () -> Ui.shows(Ui.root(edit), product));
    }

    /** The screen the user leaves hands its result back to the one that asked for it, as Android does. */
    static void returnResult(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Every window on screen (activities, dialogs, popups), oldest first. */
    @SuppressWarnings("unchecked")
    static List<View> windows() throws Exception {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        java.lang.reflect.Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        return new java.util.ArrayList<>((List<View>) views.get(global.getMethod("getInstance").invoke(null)));
    }
}
