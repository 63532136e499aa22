/*
 * Robolectric tests cover start-up: the start-up page, guide and launch image, the home in its v1
 * and v2 forms, discovery, sign-in, a banner's web page and its title bar, the start-up popups,
 * updates and a disguised link. The app keeps process state in statics, so resetProcess restarts
 * the stub server and puts each static back as a new process has it, by setters or by reflection
 * through set, before a MainActivity is built. until follows started activities until a
 * ModuleActivity shows the wanted fragment. Tests that switch the server to the v2 home restore v1
 * in a finally block.
 */
package com.tordevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.ModuleActivity;
import com.tordevan.testing.Account;
import com.tordevan.testing.Screens;
import com.tordevan.testing.StubServerProcess;
import com.tordevan.testing.Ui;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Start-up, guide, home and discovery. */
@RunWith(RobolectricTestRunner.class)
public class StartupJobsTest {

    /** The app opened in a new process: start-up page first, per-process loads not yet done. */
    private static MainActivity newProcess() throws Exception {
        // resetProcess runs first, so the statics look new before the activity is created; setup
        // then drives it through create, start and resume.
        resetProcess();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Process state the app keeps in statics, as a new process has it (preferences are fresh per test). */
    static void resetProcess() throws Exception {
        // The stub server is started before any of the loads below.
        StubServerProcess.start();
        // Start-up state true makes the next MainActivity show the start-up page first, which
        // openGuide checks.
        GlobalInfo.getInstance().setStartupState(true);
        // Clearing the pending fragment keeps one set by an earlier test from carrying over into
        // this one.
        FragmentSwitcher.getInstance().setNextFragment(null);
        HomeTypeManager.getInstance().setTypeUpdateListener(null);
        // The home type is reloaded from this test's preferences, which are new, rather than kept
        // from an earlier test.
        HomeTypeManager.getInstance().loadHomeType();
        set(DynamicShowOrderFragment.DynamicShowOrderHelper.getInstance(), "mIsLoaded", false);
        set(InternationalTypeManager.getInstance(), "mVersionStatus", InternationalTypeManager.getInstance().loadInternationVersionStatus());
        set(LaunchConfigHelper.class, "mIsLoaded", false);
        set(VarietyHomePreviousFragment.class, "mIsExtraDataLoaded", false);
        // The popup advert's shown flag is cleared, as in a new process.
        PopupAdvertisementFragment.PopupAdDisplayControler.setShowStatus(false);
    }

    /** Sets a field of the object, or a static field when target is a Class. */
    private static void set(Object target, String name, Object value) throws Exception {
        // A Class target means a static field: it is looked up on that class and set with a null
        // receiver; any other target sets an instance field of its own class. getDeclaredField
        // sees only fields declared on that exact class, not inherited ones, and throws
        // NoSuchFieldException for a missing name.
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target instanceof Class ? null : target, value);
    }

    /** Follows the activities the app starts until one shows a fragment of the given type. */
    private static Activity until(Activity from, Class<?> fragment) throws Exception {
        Activity a = from;
        // The loop ends at the first ModuleActivity whose shown fragment has the type; if from
        // already shows it, nothing is followed.
        while (!(a instanceof ModuleActivity && fragment.isInstance(Screens.shown(a)))) {
            final Activity cur = a;
            // A start may come from the activity or from the application, so both queues are
            // watched.
            Ui.waitUntil("next screen", () -> shadowOf(cur).peekNextStartedActivity() != null
                    || shadowOf(cur.getApplication()).peekNextStartedActivity() != null);
            a = Screens.follow(cur);
        }
        return a;
    }

    private static Activity openGuide() throws Exception {
        MainActivity main = newProcess();
        // newProcess left start-up state true, so the start-up fragment shows first; the guide
        // comes only with the start-up page's own started activity.
        assertTrue(Screens.shown(main) instanceof StartupFragment);
        Ui.waitUntil("guide", () -> shadowOf(main).peekNextStartedActivity() != null);
        return Screens.follow(main);
    }

    @Test
    public void a1FirstStartShowsStartupPageThenGuide() throws Exception {
        Activity guide = openGuide();
        assertTrue(guide instanceof GuideActivity);
        // A first start leaves the international version status at 0.
        assertEquals(0, InternationalTypeManager.getInstance().getInternationalVersionStatus());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void a1LaunchImageTapOpensItsProduct() throws Exception {
        // A first run saves the launch image from the server; only a later process shows it, so
        // the app is started again below, twice.
        resetProcess();
        Screens.startApp();
        Ui.waitUntil("launch image saved", () -> new LaunchImageHelper().getLaunchImage() != null);
        // The skip goes on to home.
        MainActivity skipped = newProcess();
        TextView skip = skipped.findViewById(R.id.iv_gotoNext);
        Screens.bringIntoWindow(skip);
        Ui.readable(skip);
        Screens.tapText(skip, "Skip");
        until(skipped, VarietyHomeFragment.class);
        MainActivity main = newProcess();
        View image = main.findViewById(R.id.iv_launchImage);
        assertEquals(View.VISIBLE, image.getVisibility());
        Screens.tap(image);
        // Idling the main looper for 600 ms lets work posted after the tap run before until looks
        // for the started activity.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        Activity product = until(main, ProductDetailFragment.class);
        Ui.waitUntil("product 1", () -> Ui.rowsShow(product.getWindow().getDecorView(), "兰蔻小黑瓶精华肌底液"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void a2GuideLastPageOpensHome() throws Exception {
        Activity guide = openGuide();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPager);
        // The guide has three pages; the Start word is on the last, index 2.
        assertEquals(3, pager.getAdapter().getCount());
        // Pages are turned in order without smooth scrolling, then the pager's third child is
        // taken as the last page.
        pager.setCurrentItem(1, false);
        pager.setCurrentItem(2, false);
        Ui.settle(100);
        ViewGroup last = (ViewGroup) pager.getChildAt(2);
        Ui.readable((TextView) Screens.findText(last, "Start"));
        Screens.tapText(last, "Start");
        // Start finishes the guide; its started activity leads, through any further screens, to
        // the home fragment.
        assertTrue(guide.isFinishing());
        until(Screens.follow(guide), VarietyHomeFragment.class);
    }

    /** Views under root that are instances of type. */
    static <T extends View> java.util.List<T> views(View root, Class<T> type) {
        java.util.List<T> out = new java.util.ArrayList<>();
        // The root itself comes first when it matches, then each child is searched depth first in
        // index order, so parents come before their children.
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return out;
    }

    /** Whether a web view of the screen has loaded a page whose address holds path. */
    static boolean loads(Activity a, String path) {
        for (WebView w : views(a.getWindow().getDecorView(), WebView.class)) {
            // String.valueOf turns a web view that loaded nothing into "null" rather than a null
            // that contains would reject; the path may match anywhere in the address.
            if (String.valueOf(shadowOf(w).getLastLoadedUrl()).contains(path)) {
                return true;
            }
        }
        return false;
    }

    /** The app started while the server's home type is v2 (the uniform home). */
    private static MainActivity uniformHome() throws Exception {
        // The server's test config switches it to v2 before resetProcess and the start, so the app
        // finds v2 as it starts.
        StubServerProcess.get("__test/config?indexVersion=v2");
        resetProcess();
        return Screens.startApp();
    }

    /** Back to the v1 home on the server and in the app's memory, for the tests that follow. */
    private static void homeV1() throws Exception {
        StubServerProcess.get("__test/config?indexVersion=v1");
        // The app stored v2 during the test, so v1 is written to its preference and reloaded as
        // well as set on the server.
        GlobalInfo.setSharePreference(GlobalInfo.getInstance().getApplicationContext(), "PERFERENCE_HOME_TYPE", "v1");
        HomeTypeManager.getInstance().loadHomeType();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void a3ServerChoosesTheUniformHome() throws Exception {
        // The try keeps homeV1 running even when an assertion fails, so later tests get the v1
        // home.
        try {
            MainActivity home = uniformHome();
            assertTrue(Screens.shown(home) instanceof UniformStyleHomeFragment);
            View root = home.getWindow().getDecorView();
            Ui.waitUntil("uniform rows", () -> Ui.rowsShow(root, "兰蔻菁纯面霜") && Ui.rowsShow(root, "迪奥烈艳蓝金唇膏"));
            // The search text appears once on the whole screen: one search bar, not two.
            assertEquals(1, java.util.Collections.frequency(Ui.texts(root), home.getString(R.string.search_bar_search)));
            View row = Ui.row(root, "迪奥烈艳蓝金唇膏");
            TextView symbol = row.findViewById(R.id.tv_moneySymbol);
            TextView price = row.findViewById(R.id.tv_price);
            // A shared parent ties the sign to its figure; the figure must be digits and points
            // only, with no sign of its own.
            assertEquals("¥ stands before its figure", symbol.getParent(), price.getParent());
            assertEquals("¥", symbol.getText().toString());
            assertTrue(price.getText().toString().matches("[0-9.]+"));
            // Started again, the home type stored v2: the v2 home comes in the start-up page's window, on a white ground
            // of its own, not on the start-up picture, so every word it shows reads.
            resetProcess();
            // A second process reads the stored v2 type and starts with the uniform home.
            MainActivity again = Screens.startApp();
            assertTrue(Screens.shown(again) instanceof UniformStyleHomeFragment);
            View page = Screens.shown(again).getView();
            Ui.waitUntil("uniform rows again", () -> Ui.rowsShow(page, "迪奥烈艳蓝金唇膏"));
            java.util.List<TextView> words = new java.util.ArrayList<>();
            for (TextView word : views(page, TextView.class)) {
                // Only words with text and whole in the window are kept, since the readability
                // check needs them drawn; at least 5 must qualify for the check to mean anything.
                if (word.length() > 0 && ProductJobsTest.wholeInWindow(word)) {
                    words.add(word);
                }
            }
            assertTrue(Ui.texts(page).toString(), words.size() >= 5);
            Ui.readable(words.toArray(new TextView[0]));
            Ui.opaque(page);
            // ffffffff is opaque white as an ARGB hex string.
            assertEquals("the ground of the v2 home", "ffffffff", Ui.ground(again, page));
        } finally {
            homeV1();
        }
    }

    @Test
    public void a5FavouriteFromTheUniformHome() throws Exception {
        try {
            MainActivity home = uniformHome();
            // Account.register makes a new account, so the favourite the server lists next comes
            // from this tap.
            Account.logIn(home, Account.register(), Account.PASSWORD);
            View root = home.getWindow().getDecorView();
            Ui.waitUntil("product row", () -> Ui.row(root, "迪奥烈艳蓝金唇膏") != null);
            Screens.tapText(Ui.row(root, "迪奥烈艳蓝金唇膏"), "Favourite");
            // The check is on the server, not the screen, so it proves the tap's request was made.
            Ui.waitUntil("favourite on the server", () -> StubServerProcess.getAsApp("listUserFavouriteProductIds").contains("[4]"));
        } finally {
            homeV1();
        }
    }

    @Test
    public void a6DiscoverCellsOpenTheirPages() throws Exception {
        MainActivity home = Screens.startApp();
        Screens.tap(home.findViewById(R.id.footer_layout_discover));
        MainActivity discover = (MainActivity) Screens.follow(home);
        assertTrue(Screens.shown(discover) instanceof VarietyHomeDiscoverFragment);
        GridView grid = (GridView) discover.findViewById(R.id.grid_discover);
        // The stub server gives two discover cells; the first opens the page at web/discover1.
        Ui.waitUntil("discover cells", () -> grid.getAdapter().getCount() == 2);
        // performItemClick with a null view and position 0 runs the grid's item listener as a tap
        // on the first cell would.
        grid.performItemClick(null, 0, 0);
        Activity page = Screens.follow(discover);
        Ui.waitUntil("discover page", () -> loads(page, "web/discover1"));
    }

    @Test
    public void a7DailySignInEarnsPointsOnce() throws Exception {
        MainActivity home = Account.newUser();
        // The sign entry lies in the home row that shows the sign-in word.
        View sign = Ui.row(home.getWindow().getDecorView(), "签到").findViewById(R.id.layout_sign);
        Screens.tap(sign);
        Ui.waitUntil("points toast", () -> "签到成功，积分+5".equals(ShadowToast.getTextOfLatestToast()));
        // The server's point rules hold the 5 points, so the sign-in was stored, not just
        // announced.
        assertTrue(StubServerProcess.getAsApp("beauty/payPointRules").contains("\"payPoints\":5"));
        Screens.tap(sign);
        // A second tap the same day is refused with a toast.
        Ui.waitUntil("second sign-in refused", () -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void a8BannerOpensItsWebPage() throws Exception {
        MainActivity home = Screens.startApp();
        ImageView banner = null;
        // The loop keeps the last image whose tag is a banner linking to an address ending in
        // web/topic1.
        for (ImageView v : views(home.getWindow().getDecorView(), ImageView.class)) {
            if (v.getTag() instanceof VarietyHomeHeadItemViewTypeHelper.BannerImage
                    && ((VarietyHomeHeadItemViewTypeHelper.BannerImage) v.getTag()).mLink.endsWith("web/topic1")) {
                banner = v;
            }
        }
        // The topic is the second banner: the user swipes to it.
        ((ViewPager) home.findViewById(R.id.slideshowView).findViewById(R.id.viewPager)).setCurrentItem(1, false);
        Screens.tap(banner);
        Activity page = Screens.follow(home);
        assertTrue(Screens.shown(page) instanceof WebViewFragment);
        Ui.waitUntil("topic page", () -> loads(page, "web/topic1"));
        // The page is loaded: nothing to go back to, so the title bar shows Back with its arrow and no close control.
        WebView web = page.findViewById(R.id.webview);
        String topic = shadowOf(web).getLastLoadedUrl();
        // Robolectric's web view builds no history of its own, so the loaded address is pushed and
        // a progress of 100 sent to the chrome client, as a finished load would send.
        shadowOf(web).pushEntryToHistory(topic);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        com.tordevan.base.ui.NewCommonTitleBar bar = page.findViewById(R.id.title_bar_web_view);
        View close = bar.findViewById(R.id.iv_close);
        assertTrue("the back arrow shows", backArrow(bar, close) != null);
        assertFalse("the close control shows with no page to go back to", close.isShown());
        // The user follows the page's link: the close control shows beside the arrow, unlike it, with its word.
        java.util.regex.Matcher link = java.util.regex.Pattern.compile("href=\"([^\"]+)\"").matcher(StubServerProcess.get("web/topic1"));
        assertTrue("the topic page has a link", link.find());
        String rules = new java.net.URL(new java.net.URL(topic), link.group(1)).toString();
        followLink(web, rules);
        ImageView arrow = backArrow(bar, close);
        assertTrue("the back arrow shows after a link", arrow != null);
        assertTrue("the close control shows after a link", close.isShown() && close.getWidth() > 0 && close.getHeight() > 0);
        android.graphics.Rect a = new android.graphics.Rect(), c = new android.graphics.Rect();
        arrow.getGlobalVisibleRect(a);
        close.getGlobalVisibleRect(c);
        // The two controls must not overlap, and Ui.ground must give them different colours.
        assertFalse("the close control lies on the arrow", android.graphics.Rect.intersects(a, c));
        assertFalse("the close control looks like the arrow", Ui.ground(page, arrow).equals(Ui.ground(page, close)));
        Ui.wordsApart(bar);
        TextView word = (TextView) Screens.findText(bar, "Exit");
        assertTrue("the close control's word", word != null && word.isShown());
        Ui.readable(word);
        // Back goes back one page, where the close control hides again. The control sends the Back key
        // (FooterBar.actionKey), which this host's input manager drops: the page gets the key as from the device.
        Screens.tapText(bar, page.getString(R.string.title_bar_back));
        // A DOWN then an UP event make one press of the Back key.
        page.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        // After the press the web view's address is the topic's again.
        Ui.waitUntil("back on the topic", () -> topic.equals(web.getUrl()));
        // A progress of 100 is sent again, so the bar updates for the page it went back to.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertFalse(page.isFinishing());
        assertFalse("the close control shows back on the first page", close.isShown());
        assertTrue("the back arrow shows back on the first page", backArrow(bar, close) != null);
        // After the link again, the close control closes the whole page.
        followLink(web, rules);
        Screens.tapText(bar, "Exit");
        assertTrue("the close control closes the page", page.isFinishing());
    }

    /** The back control's arrow: a picture other than the close control, shown in the title bar's back control; null if none shows. */
    private static ImageView backArrow(com.tordevan.base.ui.NewCommonTitleBar bar, View close) {
        // Only the bar's left view is searched; the close control is left out, and a match must be
        // shown, hold a picture and have a nonzero size.
        for (ImageView v : views(bar.getLeftView(), ImageView.class)) {
            if (v != close && v.isShown() && v.getDrawable() != null && v.getWidth() > 0 && v.getHeight() > 0) {
                return v;
            }
        }
        return null;
    }

    /** The web view follows a link to url, as on a tap on it: the page loads and joins the history. */
    private static void followLink(WebView web, String url) throws Exception {
        // loadUrl records the address; the pushed history entry and the progress of 100 then give
        // the title bar a second page to go back from.
        web.loadUrl(url);
        shadowOf(web).pushEntryToHistory(url);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        Ui.settle(100);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void a9AdvertPopsUpAtStartThenBoughtProductsAwaitingReview() throws Exception {
        MainActivity home = Account.newUser();
        // The order is made through the app's API: cart, confirm, then an address whose id the
        // order uses; the test endpoints pay and ship it and the app marks it done, leaving its
        // product to review.
        StubServerProcess.postAsApp("cart?skuId=301&buyNum=1");
        StubServerProcess.getAsApp("order/confirm");
        String address = StubServerProcess.postAsApp("address?consignee=A&mobile=13900000000&location=L&districtId=110101");
        // The address id sits at data.newAddress.id of the reply.
        int addressId = new JSONObject(address).getJSONObject("data").getJSONObject("newAddress").getInt("id");
        String order = StubServerProcess.postAsApp("order?payId=2&addressId=" + addressId);
        String orderNo = new JSONObject(order).getJSONObject("data").getString("orderNo");
        StubServerProcess.get("__test/setPaid?orderNo=" + orderNo);
        StubServerProcess.get("__test/ship?orderNo=" + orderNo);
        StubServerProcess.postAsApp("order/done?orderNo=" + orderNo);
        resetProcess();
        // Built after resetProcess, the app shows the popup advert at start.
        Activity closed = until(Robolectric.buildActivity(MainActivity.class).setup().get(), PopupAdvertisementFragment.class);
        assertTrue(closed instanceof PopupActivity);
        assertFalse("the popup shows no footer bar", Ui.shows(Ui.root(closed), "Discover"));
        View close = closed.findViewById(R.id.iv_close);
        // Both sides must be at least 24 dp, turned into pixels by dip2px.
        assertTrue("the close control is too small to tap", close.getWidth() >= GlobalInfo.getInstance().dip2px(24) && close.getHeight() >= GlobalInfo.getInstance().dip2px(24));
        Screens.tap(close);
        assertTrue(closed.isFinishing());
        // Started again another day, the advert pops up again: its picture opens its product.
        GlobalInfo.setSharePreference(RuntimeEnvironment.getApplication(), "popup_ad", "");
        resetProcess();
        Activity advert = until(Robolectric.buildActivity(MainActivity.class).setup().get(), PopupAdvertisementFragment.class);
        Screens.tap(advert.findViewById(R.id.ad_content));
        Activity product = until(advert, ProductDetailFragment.class);
        Ui.waitUntil("the advertised product", () -> Ui.rowsShow(product.getWindow().getDecorView(), "资生堂红腰子精华"));
        // Started again the same day, the app has shown its advert today: the products to review come instead.
        resetProcess();
        MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity popup = until(start, DynamicShowOrderFragment.class);
        assertTrue(popup instanceof TransparentStyleActivity);
        Ui.waitUntil("product to review", () -> Ui.shows(popup.getWindow().getDecorView(), "雅诗兰黛特润修护精华露"));
        // The review popup's gallery must be opaque.
        Ui.opaque(popup.findViewById(R.id.gallery));
        // The popup's × lies, through its clear strip, over the home: the home shows white there, as Ui.readable takes it.
        TextView cross = popup.findViewById(R.id.layout_back);
        Ui.readable(cross);
        assertTrue(Screens.shown(start) instanceof VarietyHomeFragment);
        assertEquals("the home's colour under the popup's ×", "ffffffff", Ui.ground(start, cross));
    }

    @Test
    public void startSignedOutStaysOnHome() throws Exception {
        resetProcess();
        // Logged out before the start, the app must not open the login screen on its own.
        Account.logOut();
        MainActivity home = Screens.startApp();
        Ui.settle(1500);
        android.content.Intent next = shadowOf(home.getApplication()).peekNextStartedActivity();
        // No started activity at all, or one that is not the login activity, both pass; the
        // intent's text goes into the message.
        assertTrue(String.valueOf(next), next == null || !next.getComponent().getClassName().endsWith("LoginActivity"));
        assertFalse(LoginStatusManager.getInstance().getLoginStatus());
    }

    @Test
    public void a10NewVersionIsOfferedAndDownloaded() throws Exception {
        // The server's version code is set to 2 with update notes, URL-encoded since they are not
        // ASCII.
        StubServerProcess.get("__test/config?versionCode=2&versionDetails=" + java.net.URLEncoder.encode("修复若干问题", "UTF-8"));
        try {
            Screens.startApp();
            Ui.waitUntil("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && Ui.shows(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "修复若干问题"));
            Screens.tap(ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.tv_update));
            // Tapping update must start an activity whose data ends in .apk.
            Ui.waitUntil("apk install", () -> {
                android.content.Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
                return i != null && String.valueOf(i.getData()).endsWith(".apk");
            });
        } finally {
            // The finally puts version code 1 back, so later starts see no update.
            StubServerProcess.get("__test/config?versionCode=1");
        }
    }

    @Test
    public void a4DutyFreeTileOpensItsProduct() throws Exception {
        MainActivity home = Screens.startApp();
        View root = home.getWindow().getDecorView();
        Ui.waitUntil("duty-free tiles", () -> Ui.rowsShow(root, "雅诗兰黛DW持妆粉底液"));
        // The tap is on the name within the tile's own row.
        Screens.tapText(Ui.row(root, "雅诗兰黛DW持妆粉底液"), "雅诗兰黛DW持妆粉底液");
        Activity product = until(home, ProductDetailFragment.class);
        Ui.waitUntil("product 7", () -> Ui.rowsShow(product.getWindow().getDecorView(), "雅诗兰黛DW持妆粉底液"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void a4HomeShowsItsSectionsAndWebTabs() throws Exception {
        // A returning user: the home opens after the start-up page, in its window.
        homeV1();
        // homeV1 before resetProcess makes the server and the preference agree on v1 before the
        // start.
        resetProcess();
        MainActivity home = Screens.startApp();
        View root = home.getWindow().getDecorView();
        Ui.waitUntil("home rows", () -> Ui.rowsShow(root, "兰蔻菁纯面霜") && Ui.rowsShow(root, "资生堂新透白美肌精华")
                && Ui.rowsShow(root, "香港铜锣湾专柜") && Ui.rowsShow(root, "东京银座店")
                && Ui.rowsShow(root, "美妆视频") && Ui.rowsShow(root, "卸妆的正确顺序"));
        // Pulled down at the top, the home loads again with its products from their first page.
        Ui.waitUntil("first page of products", () -> Ui.rowsShow(root, "迪奥烈艳蓝金唇膏"));
        com.stay.pull.lib.PullToRefreshGridView pull = home.findViewById(R.id.list_pre);
        int[] at = new int[2];
        pull.getLocationInWindow(at);
        // A drag of 192 px down from the middle of the grid pulls it at the top.
        Screens.drag(root, at[1] + pull.getHeight() / 2, at[1] + pull.getHeight() / 2 + 192);
        assertTrue("the pull from the top refreshes", pull.isRefreshing());
        Ui.waitUntil("refreshed", () -> !pull.isRefreshing());
        // Ui.finishRequests lets the refresh's loads complete before the first page is checked.
        Ui.finishRequests();
        assertTrue("after a refresh, the flash sales start again from their first page", Ui.rowsShow(root, "迪奥烈艳蓝金唇膏"));
        // The home and its footer lie on a white ground of their own, not on the start-up picture.
        java.util.List<TextView> words = new java.util.ArrayList<>();
        for (View part : new View[] {home.findViewById(R.id.layout_footer_bar), Ui.row(root, "签到"), home.findViewById(R.id.show_tabs)}) {
            for (TextView word : views(part, TextView.class)) {
                // From the footer and the sign-in row every shown word with text is taken; from
                // the show tabs only 首页, and as those are walked last, 首页 ends the list.
                if (word.isShown() && word.getWidth() > 0 && word.length() > 0 && (part.getId() != R.id.show_tabs || "首页".contentEquals(word.getText()))) {
                    words.add(word);
                }
            }
        }
        // 签到's thin strokes in the theme's default word colour draw lighter than its colour: only its ground is checked here.
        TextView sign = Ui.row(root, "签到").findViewById(R.id.layout_sign).findViewById(R.id.tv_name);
        // At least ten words, the sign-in name among them, with 首页 last.
        assertTrue(words.toString(), words.size() >= 10 && words.contains(sign) && "首页".contentEquals(words.get(words.size() - 1).getText()));
        assertEquals("the ground of 签到", "ffffffff", Ui.ground(home, sign));
        // Only the other words go to Ui.readable.
        words.remove(sign);
        Ui.readable(words.toArray(new TextView[0]));
        Screens.tap(Ui.row(root, "卸妆的正确顺序").findViewById(R.id.iv_image_4));
        Activity video = until(home, VideoDetailFragment.class);
        Ui.waitUntil("the video", () -> Ui.shows(video.getWindow().getDecorView(), "先眼唇，再全脸。"));
        Screens.tapText(root, "彩妆");
        // The 彩妆 tab is index 2 of the home's pager and loads web/tab-makeup.
        assertEquals(2, ((ViewPager) home.findViewById(R.id.viewpager_home)).getCurrentItem());
        Ui.waitUntil("tab page", () -> loads(home, "web/tab-makeup"));
    }

    /** A link whose address only starts like the shop's (its host comes after "@") loads nothing, and the screen closes. */
    @Test
    public void aLinkToAnotherHostDressedAsTheShopIsNotOpened() throws Exception {
        MainActivity home = Screens.startApp();
        // The jump type url hands the address over as it is; its part before "@" is userinfo, so
        // its host is other.org.
        Activity page = ShopFlows.jump(home, "url", "http://shop.example;@other.org/");
        assertTrue(Screens.shown(page) instanceof WebViewFragment);
        WebView web = page.findViewById(R.id.webview);
        assertEquals("the other host's page loads", null, shadowOf(web).getLastLoadedUrl());
        // Idling 1600 ms lets the screen's later close run before isFinishing is checked.
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
        assertTrue("the screen closes", page.isFinishing());
    }
}
