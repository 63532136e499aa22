package com.tordevan;

import static com.tordevan.ShopFlows.list;
import static com.tordevan.testing.Account.newUser;
import static com.tordevan.testing.Ui.root;
import static com.tordevan.testing.Ui.waitShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tordevan.base.GlobalInfo;
import com.tordevan.testing.Screens;
import com.tordevan.testing.StubServerProcess;
import com.tordevan.testing.Ui;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Product detail, SKUs, favourites, reviews, questions, lists, search, categories, brands. */
@RunWith(RobolectricTestRunner.class)
public class ProductJobsTest {
    /** Lets answers still on their way land before Robolectric tears the app down. */
    @After
    public void letAnswersLand() throws Exception {
        Ui.finishRequests();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void productDetailShowsSkusPricesCommentsAndClaimsACoupon() throws Exception {
        MainActivity main = newUser();
        Activity detail = ShopFlows.product(main, "1");
        // Its video comes first among its pictures: a finger on the slide's Play video starts it (over mobile data, once OK'd).
        View slides = list(detail, R.id.lv_productDetail).findViewById(R.id.slideshowView);
        TextView play = (TextView) Screens.findText(slides, "Play video");
        assertTrue("Play video shows whole on the slide", play != null && wholeInWindow(play) && wholeInWindow(slides.findViewById(R.id.iv_video_playicon)));
        Ui.readable(play);
        Screens.tapText(slides, "Play video");
        Screens.tapText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        android.widget.VideoView player = (android.widget.VideoView) ((ViewGroup) slides.findViewById(R.id.VDVideoView)).getChildAt(0);
        assertTrue(org.robolectric.Shadows.shadowOf(player).getVideoPath().endsWith("/web/product1.mp4"));
        assertTrue("the video plays", player.isPlaying());
        TextView yuan = (TextView) Ui.scrollTo(list(detail, R.id.lv_productDetail), l -> l.findViewById(R.id.tv_moneySymbol)), figure = ((View) yuan.getParent()).findViewById(R.id.tv_price);
        Ui.wordsApart(yuan);
        Ui.wordsApart(figure);
        assertEquals("¥ beside its figure", yuan.getRight(), figure.getLeft());
        String shown = ShopFlows.scrolled(list(detail, R.id.lv_productDetail));
        for (String text : new String[]{"兰蔻小黑瓶精华肌底液", "30ml", "50ml", "580.00", "¥760", "用了一个月，皮肤稳定多了。",
                "味道有点重，效果还行。", "兰蔻菁纯面霜", "雅诗兰黛特润修护精华露"}) {
            assertTrue(text, shown.contains(text));
        }
        ListView rows = list(detail, R.id.lv_productDetail);
        // Its brand and efficacy tags show as property rows (a finger on a tag lists its products, below).
        View properties = Ui.scrollTo(rows, l -> l.findViewById(R.id.layout_property_efficiency));
        assertTrue("the properties: " + Ui.texts(properties), Ui.texts(properties).containsAll(java.util.Arrays.asList("Brand:", "兰蔻 ", "Efficacy:", "修护 ", "抗老 ")));
        wholeAndReadable(properties);
        // The shop's promises show; a finger on one shows its words.
        TextView promises = (TextView) rows.findViewById(R.id.serviceTitleText);
        assertTrue("the promises' title: " + promises.getText(), promises.isShown() && "服务保障".equals(promises.getText().toString()));
        wholeAndReadable(promises);
        wholeAndReadable(rows.findViewById(R.id.serviceSubTitleText));
        // Frames follow the clock, as on a device, so the tip stays while it lasts; then the clock runs past its end.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        Screens.finger(rows.findViewById(R.id.layout_declare));
        org.robolectric.shadows.ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        View words = Screens.findText(root(detail), "正品保证，假一赔十");
        assertTrue("a promise's words show whole", words != null && wholeInWindow(words));
        org.robolectric.shadows.ShadowChoreographer.setPaused(false);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        // Its promotions show, each label with its words, above the coupons.
        View promotions = Ui.scrollTo(rows, l -> l.findViewById(R.id.layout_activityParent));
        assertTrue("the promotions: " + Ui.texts(promotions), Ui.texts(promotions).containsAll(java.util.Arrays.asList("包邮", "全场满199元包邮", "赠品", "购物车结算满199元可选2份小样")));
        wholeAndReadable(promotions);
        Ui.scrollTo(rows, "满199元可用");
        ViewGroup coupons = (ViewGroup) rows.findViewById(R.id.lv_coupon);
        View coupon = coupons.getChildAt(0);
        Ui.readable((TextView) coupon.findViewById(R.id.tv_amount), coupon.findViewById(R.id.tv_condition), coupon.findViewById(R.id.tv_received_status));
        Ui.wordsApart((TextView) coupons.getChildAt(0).findViewById(R.id.tv_received_status),
                (TextView) coupons.getChildAt(1).findViewById(R.id.tv_received_status));
        Screens.tapText(rows, "Get");
        waitShows(detail, "Received");
        Ui.readable((TextView) Screens.findText(rows, "Received"));
        Activity again = ShopFlows.product(main, "1");
        Ui.scrollTo(list(again, R.id.lv_productDetail), "满199元可用");
        assertTrue(Ui.shows(root(again), "Received"));
        Screens.tapText(Ui.scrollTo(list(again, R.id.lv_productDetail), l -> l.findViewById(R.id.layout_property_efficiency)), "修护");
        Activity found = Screens.follow(again);
        Ui.waitRows(found, "雅诗兰黛特润修护精华露");
        assertTrue("the products with 修护", Ui.rowsShow(root(found), "兰蔻小黑瓶精华肌底液") && !Ui.rowsShow(root(found), "兰蔻菁纯面霜"));
    }

    /** The part shows whole in the window, its words whole, apart and readable (GraphicsMode NATIVE). */
    private static void wholeAndReadable(View part) throws Exception {
        Screens.bringIntoWindow(part);
        assertTrue(Ui.texts(part) + " shows whole", wholeInWindow(part));
        Ui.wordsApart(part);
        Ui.readable(StartupJobsTest.views(part, TextView.class).toArray(new TextView[0]));
    }

    @Test
    public void productInfoPageShowsTheDescriptionAndGuessULike() throws Exception {
        MainActivity main = Screens.startApp();
        Activity detail = ShopFlows.product(main, "2");
        Ui.scrollTo(list(detail, R.id.lv_productDetail), "Product details");
        Screens.tapText(root(detail), "Product details");
        Activity info = Screens.follow(detail);
        waitShows(info, "兰蔻小黑瓶精华肌底液");
        assertTrue(StubServerProcess.get("product/2/information").contains("臻宠菁纯，奢华面霜。"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void addsTheChosenSkuToTheCart() throws Exception {
        MainActivity main = newUser();
        Activity detail = ShopFlows.product(main, "1");
        ShopFlows.addToCart(detail, "50ml");
        assertEquals("Added to cart", ShopFlows.toast());
        // The second colour, tapped in the popup where it sits near the window's top.
        Activity lipstick = ShopFlows.product(main, "4");
        // A finger, as the user's, on the page's Add to cart: the page takes away a colour's picture left from before.
        Screens.finger(lipstick.findViewById(R.id.btn_add_shoppingcart));
        View popup = ShopFlows.popup();
        // The popup has a ground of its own: the page's Back, where its Close lies, doesn't show through.
        Rect back = rect(lipstick.findViewById(R.id.layout_back));
        assertTrue("the popup covers the page's Back", rect(popup).contains(back.centerX(), back.centerY()));
        Ui.opaque(popup);
        // The sheet sits at the window's bottom; the shade fills the window above it, its Close on a ground of its own.
        Rect sheet = rect(popup.findViewById(R.id.content)), shade = rect(popup.findViewById(R.id.view_shadow));
        int windowHeight = popup.getRootView().getHeight();
        assertEquals("the sheet's bottom", windowHeight, sheet.bottom);
        assertEquals("the shade", new Rect(rect(popup).left, rect(popup).top, rect(popup).right, sheet.top), shade);
        Ui.opaque(popup.findViewById(R.id.view_shadow));
        Ui.readable((TextView) popup.findViewById(R.id.view_shadow));
        Screens.tap(ShopFlows.swatch(popup, 1));
        // The chosen swatch shows its red border round its picture and its tick, the other its grey border and no tick; the marks follow the choice.
        chosenSwatch(popup, 1);
        Screens.tap(ShopFlows.swatch(popup, 0));
        chosenSwatch(popup, 0);
        Screens.tap(ShopFlows.swatch(popup, 1));
        chosenSwatch(popup, 1);
        // The colour's picture, shown over the shade, leaves the words of its Close clear and readable.
        Ui.settle(1000);
        TextView close = popup.findViewById(R.id.view_shadow);
        Rect word = Ui.lineBox(close), picture = rect(popup.getRootView().findViewById(R.id.layoutOfFloatingView));
        assertTrue("Close " + word + " under the colour's picture " + picture, !Rect.intersects(word, picture));
        Ui.readable(close);
        // A finger on the sheet's price leaves the popup open, the colour still chosen; one on the shade, halfway down the window, closes it.
        android.widget.PopupWindow window = ShopFlows.popupWindow();
        Rect price = rect(popup.findViewById(R.id.text_price));
        Screens.fingerAt(popup, price.centerX(), price.centerY());
        assertTrue("a tap on the price closes the popup", window.isShowing());
        assertTrue("the chosen colour is kept", ((View) ShopFlows.swatch(popup, 1).getParent()).findViewById(R.id.fontImage).isShown());
        Screens.fingerAt(popup, 5, windowHeight / 2);
        assertTrue("a tap on the shade leaves the popup open", !window.isShowing());
        // Opened again, Add to cart still adds.
        Screens.tapText(root(lipstick), "Add to cart");
        popup = ShopFlows.popup();
        org.robolectric.shadows.ShadowToast.reset();
        Screens.tap(popup.findViewById(R.id.btn_add_shoppingcart));
        Ui.waitUntil("added", () -> ShopFlows.toast() != null);
        assertEquals("Added to cart", ShopFlows.toast());
        Ui.wordsApart(popup.findViewById(R.id.layout_goShopcart));
        Screens.tap(popup.findViewById(R.id.layout_goShopcart));
        Activity cart = Screens.follow(lipstick);
        waitShows(cart, "兰蔻小黑瓶精华肌底液");
        assertTrue(Ui.shows(root(cart), "50ml"));
        assertTrue(Ui.shows(root(cart), "¥850.00"));
        assertTrue(Ui.rowsShow(root(cart), "豆沙色"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void buysTheSizeAndColourChosenOnTheProductPage() throws Exception {
        MainActivity main = OrderJobsTest.as(OrderJobsTest.SHOPPER);
        Activity detail = ShopFlows.product(main, "3");
        Ui.scrollTo(list(detail, R.id.lv_productDetail), "50ml");
        Screens.tapText(root(detail), "50ml");
        Ui.readable((TextView) Screens.findText(root(detail), "30ml"), (TextView) Screens.findText(root(detail), "50ml"));
        Screens.tapText(root(detail), "Buy now");
        waitShows(Screens.follow(detail), "¥720.00");
        // The second colour, scrolled to the list's top: tapped, its image shows above it as the list scrolls down.
        Activity lipstick = ShopFlows.product(main, "4");
        ListView rows = list(lipstick, R.id.lv_productDetail);
        Ui.scrollTo(rows, "颜色");
        // The count-down's first tick hides the empty time rows above the SKUs.
        Ui.waitUntil("the count-down", () -> !lipstick.findViewById(R.id.layout_couponTime).isShown());
        View swatch = ShopFlows.swatch(rows, 1);
        int row = rows.getPositionForView(swatch);
        rows.setSelectionFromTop(row, top(rows.getChildAt(row - rows.getFirstVisiblePosition())) - top(swatch));
        Screens.bringIntoWindow(ShopFlows.swatch(rows, 1));
        int before = top(ShopFlows.swatch(rows, 1));
        Screens.tap(ShopFlows.swatch(rows, 1));
        Ui.waitUntil("the list scrolled down", () -> top(ShopFlows.swatch(rows, 1)) > before);
        // Its picture shows in its frame, clear of the buttons; the next touch on the page takes it away.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        View picture = root(lipstick).findViewById(R.id.layoutOfFloatingView).findViewById(R.id.iv_image);
        assertTrue(picture.isShown() && picture.getHeight() > 0);
        assertTrue(rect(root(lipstick).findViewById(R.id.layoutOfFloatingView)).contains(rect(picture)));
        assertTrue(!Rect.intersects(rect(picture), rect(lipstick.findViewById(R.id.btn_add_shoppingcart))));
        assertTrue(!Rect.intersects(rect(picture), rect(lipstick.findViewById(R.id.btn_buy_now))));
        long now = android.os.SystemClock.uptimeMillis();
        lipstick.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, top(rows) + 10, 0));
        lipstick.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 10, top(rows) + 10, 0));
        org.robolectric.shadows.ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertNull(root(lipstick).findViewById(R.id.layoutOfFloatingView));
        // Past the colour's stock, the count refuses with the stock it is held to.
        NumberControl count = (NumberControl) lipstick.findViewById(R.id.numberControl);
        org.robolectric.shadows.ShadowToast.reset();
        for (int i = 0; i < 10 && ShopFlows.toast() == null; i++) {
            Screens.tap(count.findViewById(R.id.btnAdd));
        }
        assertEquals("Not enough in stock (5 left)", ShopFlows.toast());
        while (count.getNumber() > 1) {
            Screens.tap(count.findViewById(R.id.btnMinus));
        }
        // Tapped again in the add-to-cart popup, the colour shows its picture there.
        Screens.tapText(root(lipstick), "Add to cart");
        View popup = ShopFlows.popup();
        Screens.tap(ShopFlows.swatch(popup, 1));
        assertTrue(popup.getRootView().findViewById(R.id.layoutOfFloatingView).isShown());
        Screens.tap(popup.findViewById(R.id.view_shadow));
        Screens.tapText(root(lipstick), "Buy now");
        Activity order = Screens.follow(lipstick);
        waitShows(order, "支付宝");
        ShopFlows.checkout(order, null);
        assertTrue(StubServerProcess.getAsApp("order/" + OrderFillingFragment.PaidTradeInfo.getInstance().mOrderNumber).contains("豆沙色"));
    }

    /** Of the popup's two colour swatches, only the chosen one has a red border (the pixels just inside its box, round its picture) and a tick over it; the other's border is grey (GraphicsMode NATIVE). */
    private static void chosenSwatch(View popup, int chosen) throws Exception {
        int[] edges = new int[2];
        for (int i = 0; i < 2; i++) {
            android.widget.ImageView swatch = (android.widget.ImageView) ShopFlows.swatch(popup, i);
            Ui.waitUntil("swatch " + i + "'s picture", () -> String.valueOf(swatch.getDrawable()).contains("Displayer"));
            int edge = CommunitySteps.pixel(swatch, swatch.getWidth() / 2, 0), picture = CommunitySteps.pixel(swatch, swatch.getWidth() / 2, swatch.getPaddingTop() + 3);
            edges[i] = edge;
            int red = android.graphics.Color.red(edge), green = android.graphics.Color.green(edge), blue = android.graphics.Color.blue(edge);
            String what = (i == chosen ? "the chosen" : "the unchosen") + " swatch " + i + "'s border #" + Integer.toHexString(edge);
            assertTrue(what + " is its picture's colour", edge != picture);
            assertTrue(what + (i == chosen ? " is not red" : " is not grey"), i == chosen
                    ? red - Math.max(green, blue) >= 24 : Math.max(red, Math.max(green, blue)) - Math.min(red, Math.min(green, blue)) < 16);
            View tick = ((View) swatch.getParent()).findViewById(R.id.fontImage);
            if (i == chosen) {
                assertTrue("the chosen swatch's tick shows with a size over it: " + rect(tick) + " by " + rect(swatch),
                        tick.isShown() && tick.getWidth() > 0 && tick.getHeight() > 0 && rect(swatch).contains(rect(tick)));
            } else {
                assertTrue("the unchosen swatch shows a tick", !tick.isShown());
            }
        }
        assertTrue("the chosen swatch's border looks like the other's", edges[0] != edges[1]);
    }

    /** The view's rectangle in its window. */
    private static Rect rect(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    static boolean wholeInWindow(View view) {
        Rect shown = new Rect();
        return view.isShown() && view.getGlobalVisibleRect(shown) && shown.equals(rect(view));
    }

    private static int top(View view) {
        return rect(view).top;
    }

    @Test
    public void cartRefusesAQuantityPastTheStock() throws Exception {
        MainActivity main = newUser();
        Activity detail = ShopFlows.product(main, "1");
        Screens.tapText(root(detail), "Add to cart");
        View popup = ShopFlows.popup();
        Screens.tapText(popup, "50ml");
        for (int i = 0; i < 3; i++) {
            Screens.tap(popup.findViewById(R.id.btnAdd));
        }
        org.robolectric.shadows.ShadowToast.reset();
        Screens.tap(popup.findViewById(R.id.btn_add_shoppingcart));
        Ui.waitUntil("refusal", () -> ShopFlows.toast() != null);
        assertTrue(ShopFlows.toast(), ShopFlows.toast().contains("库存不足"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void favouritesAndUnfavouritesAProduct() throws Exception {
        MainActivity main = newUser();
        Activity detail = ShopFlows.product(main, "4");
        Ui.scrollTo(list(detail, R.id.lv_productDetail), "Brand page");
        // Nobody has favourited the lipstick: its strip of those who did leaves no band.
        ViewGroup strip = detail.findViewById(R.id.grid_favouriteAddedUser);
        assertTrue("the strip of those who favourited shows with nobody in it", !strip.isShown());
        Screens.tapText(list(detail, R.id.lv_productDetail), "Favourite");
        Ui.waitUntil("added", () -> "Added to favourites".equals(ShopFlows.toast()));
        // The page, reloaded, shows her round head and their number, whole and readable; a finger on it lists them all.
        Ui.waitUntil("the strip of those who favourited", () -> strip.isShown() && strip.getChildCount() == 2);
        View head = strip.getChildAt(0).findViewById(R.id.iv_image);
        TextView count = strip.getChildAt(1).findViewById(R.id.tv_count);
        Screens.bringIntoWindow(count);
        // She has no picture: her head is the default one, a lavender disc clear at its corner.
        assertEquals("her head's size, centre and corner", "28x28 ffa39df2 0", rect(head).width() + "x" + rect(head).height() + " " + Integer.toHexString(CommunitySteps.colour(head)) + " " + Integer.toHexString(CommunitySteps.pixel(head, 0, 0)));
        assertEquals("the number of those who favourited", "1", count.getText().toString());
        assertTrue("her head " + rect(head) + " and the number's words " + Ui.lineBox(count) + " whole in its cell " + rect(count) + " in the window",
                wholeInWindow(head) && wholeInWindow(count) && rect(count).contains(Ui.lineBox(count)));
        Ui.readable(count);
        Screens.finger(count);
        Activity collectors = CommunitySteps.open(detail, AllPraiseUserListFragment.class);
        Ui.waitUntil("those who favourited listed", () -> CommunitySteps.likersListed(collectors) == 1);
        Activity again = ShopFlows.product(main, "4");
        Ui.scrollTo(list(again, R.id.lv_productDetail), "Brand page");
        Screens.tapText(list(again, R.id.lv_productDetail), "Favourite");
        Ui.waitUntil("removed", () -> "Removed from favourites".equals(ShopFlows.toast()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void reviewsListShowsEveryReviewAndTakesALike() throws Exception {
        MainActivity main = newUser();
        Activity detail = ShopFlows.product(main, "1");
        ListView rows = list(detail, R.id.lv_productDetail);
        Ui.scrollTo(rows, "All comments");
        Screens.tapText(rows, "All comments");
        Activity reviews = Screens.follow(detail);
        Ui.waitRows(reviews, "味道有点重，效果还行。");
        int before = likes();
        View praise = Ui.row(root(reviews), "用了一个月，皮肤稳定多了。").findViewById(R.id.iv_praise);
        int unliked = CommunitySteps.colour(praise);
        Screens.tap(praise);
        Ui.settle(1000);
        assertEquals(before + 1, likes());
        // QQ小鹿's head picture, once it arrives, is as big as its row asks for it: 55dp.
        Ui.roundPicture("QQ小鹿's head picture", Ui.row(root(reviews), "味道有点重，效果还行。").findViewById(R.id.img_user_icon), "55x55");
        // The liked review's likers strip lays its cells side by side, one picture high: the like button and the count each whole at one top; a finger on the count opens all likers.
        ViewGroup strip = Ui.row(root(reviews), "用了一个月，皮肤稳定多了。").findViewById(R.id.grid_praisedUser);
        assertTrue("the strip lays out its like button and its count: " + strip.getChildCount() + " cell(s) laid out", strip.getChildCount() >= 2);
        View button = strip.getChildAt(0).findViewById(R.id.iv_image);
        // The like mark, liked, is the stronger on the white row and 3:1 apart from the not-liked one.
        CommunitySteps.likedStronger("mark", CommunitySteps.colour(button), unliked);
        TextView count = strip.getChildAt(strip.getChildCount() - 1).findViewById(R.id.tv_count);
        assertEquals("the strip's count", String.valueOf(likes()), count.getText().toString());
        assertTrue("the like button " + rect(button) + " and the count " + rect(count) + " side by side at one top, each whole in " + rect(strip),
                wholeInWindow(button) && wholeInWindow(count) && top(button) == top(count) && rect(button).right <= rect(count).left);
        assertTrue("the count's words " + Ui.lineBox(count) + " fit its cell " + rect(count), rect(count).contains(Ui.lineBox(count)));
        Ui.readable(count);
        Screens.finger(count);
        Activity likers = CommunitySteps.open(reviews, AllPraiseUserListFragment.class);
        Ui.waitUntil("the likers", () -> CommunitySteps.likersListed(likers) == likes());
        // 小雅, who has no picture, shows the default head on the cream's page: a lavender disc, clear at its corner where the row shows.
        Activity cream = ShopFlows.product(main, "2");
        View head = CommunitySteps.inRow(Ui.scrollTo(list(cream, R.id.lv_productDetail), "很滋养，晚上厚涂第二天脸很润。"), R.id.img_user_icon);
        Ui.settle(500);
        assertTrue("小雅's head whole in the window", wholeInWindow(head));
        assertEquals("小雅's head at its centre", "ffa39df2", Integer.toHexString(CommunitySteps.colour(head)));
        assertEquals("小雅's head at its corner", 0, android.graphics.Color.alpha(CommunitySteps.pixel(head, 0, 0)));
        // Review 6's likers, 小晴 latest, show as round heads in its strip on the cream's page and in its reviews list (as a link opens it); a finger on one opens her page.
        View liker = ((ViewGroup) CommunitySteps.inRow(Ui.scrollTo(list(cream, R.id.lv_productDetail), "吸收很快，一点也不油。"), R.id.grid_praisedUser)).getChildAt(1).findViewById(R.id.iv_image);
        Ui.roundPicture("小晴's head in review 6's strip", (android.widget.ImageView) liker, "17x17");
        Screens.finger(liker);
        Activity her = CommunitySteps.open(cream, UserInfoFragment.class);
        Ui.waitUntil("小晴's page", () -> "小晴".equals(((TextView) her.findViewById(R.id.tv_personal_center_user_name)).getText().toString()));
        com.tordevan.base.JumpUtil.onJumpHandler(main, com.tordevan.base.JumpUtil.TYPE_COMMENT_PRODUCT, "2");
        Activity creamReviews = Screens.follow(main);
        Ui.waitRows(creamReviews, "吸收很快，一点也不油。");
        liker = ((ViewGroup) CommunitySteps.inRow(Ui.scrollTo(CommunitySteps.detailList(creamReviews), "吸收很快，一点也不油。"), R.id.grid_praisedUser)).getChildAt(1).findViewById(R.id.iv_image);
        Ui.roundPicture("小晴's head in review 6's strip in the reviews list", (android.widget.ImageView) liker, "17x17");
        // The like taken in product 1's list shows on review 1's own page: one list of likers.
        TextView ownCount = Ui.row(root(ReviewJobsTest.showOrder1(main)), CommunitySteps.s(R.string.video_detail_collect)).findViewById(R.id.tv_comment_praise_count);
        assertEquals("review 1's likes on its own page", String.valueOf(likes()), ownCount.getText().toString());
    }

    /** The likes of the product's first comment, as the server holds them. */
    private static int likes() throws Exception {
        return new org.json.JSONObject(StubServerProcess.get("product/1/comments?page=1&pageSize=10")).getJSONObject("data")
                .getJSONArray("comments").getJSONObject(0).getInt("agreeNumber");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void asksAQuestionAboutAProduct() throws Exception {
        MainActivity main = newUser();
        Activity detail = ShopFlows.product(main, "5");
        Screens.tapText(root(detail), "Ask a question");
        Activity consult = Screens.follow(detail);
        Screens.tapText(root(consult), "Contact us");
        Screens.tapText(root(consult), "Questions");
        Ui.readable((TextView) Screens.findText(root(consult), "Questions"));
        Screens.type(consult.findViewById(R.id.et_liveshow_consult), "敏感肌能用吗？");
        Screens.tapText(root(consult), "Send");
        Ui.waitUntil("sent", consult::isFinishing);
        Screens.tapText(root(detail), "Ask a question");
        android.webkit.WebView history = Screens.follow(detail).findViewById(R.id.webview_liveshow_consult);
        Ui.waitUntil("the question in the history", () -> history.isShown() && org.robolectric.Shadows.shadowOf(history).getLastLoadDataWithBaseURL() != null
                && org.robolectric.Shadows.shadowOf(history).getLastLoadDataWithBaseURL().data.contains("敏感肌能用吗？"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void subscribesToTheNoticeOfAGroupSaleNotStarted() throws Exception {
        MainActivity main = newUser();
        Activity detail = ShopFlows.product(main, "5");
        // Before the sale its price row shows the shipping line, the original price with its name and the tags; the prices it recommends show their sign.
        for (String text : new String[]{"现货，24小时内发货", "售价¥520.00", "7.5/10 of the price", "满199包邮", "¥580.00"}) {
            wholeAndReadable(Ui.scrollTo(list(detail, R.id.lv_productDetail), text));
        }
        Ui.scrollTo(list(detail, R.id.lv_productDetail), "Notify me");
        Screens.tapText(root(detail), "Notify me");
        Activity notice = Screens.follow(detail);
        Ui.settle(1000);
        // The notice goes to another phone: its code, sent on asking, is typed in.
        Screens.tapText(root(notice), "Use another number");
        waitShows(notice, "+86");
        Ui.wordsApart(notice.findViewById(R.id.layout_selectCountry));
        String phone = "137" + (10000000 + System.nanoTime() % 90000000);
        Screens.type(notice.findViewById(R.id.et_phone), phone);
        Screens.tap(notice.findViewById(R.id.tv_getCheckedCode));
        android.app.Dialog sending = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        Ui.waitUntil("the code sent", () -> !sending.isShowing());
        Screens.type(notice.findViewById(R.id.et_checkedCode), AccountJobsTest.code(phone));
        Screens.tap(notice.findViewById(R.id.btn_subscribe_confirm));
        Ui.waitUntil("subscribed", () -> "Reminder set. We will text you when the sale starts.".equals(ShopFlows.toast()));
        Activity again = ShopFlows.product(main, "5");
        Ui.scrollTo(list(again, R.id.lv_productDetail), "Reminder set");
        assertTrue(Ui.shows(root(again), "Reminder set"));
    }

    /** The home screen's search: types the word, waits for the suggestions, searches. */
    private static Activity search(MainActivity main, String word, String suggested) throws Exception {
        Screens.tap(main.findViewById(R.id.tv_search));
        Activity search = Screens.follow(main);
        EditText box = (EditText) search.findViewById(R.id.et_common_search);
        assertTrue("Clear beside an empty box", !search.findViewById(R.id.layout_clear_input).isShown());
        Screens.type(box, word);
        waitShows(search, suggested);
        Ui.wordsApart(search.findViewById(R.id.layout_clear_input), search.findViewById(R.id.tv_common_search_cancel));
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return Screens.follow(search);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void searchShowsSuggestionsThenAListThatSortsByPrice() throws Exception {
        MainActivity main = Screens.startApp();
        Screens.tap(main.findViewById(R.id.tv_search));
        Activity typing = Screens.follow(main);
        EditText box = typing.findViewById(R.id.et_common_search);
        Screens.type(box, "兰蔻");
        waitShows(typing, "兰蔻菁纯面霜");
        // A word the server suggests nothing for takes away the last word's suggestions.
        Screens.type(box, "香水");
        Ui.settle(1000);
        assertTrue("the last word's suggestions stay: " + Ui.texts(root(typing)), !Ui.shows(root(typing), "兰蔻菁纯面霜"));
        Screens.tap(typing.findViewById(R.id.tv_common_search_cancel));
        Screens.resume(main);
        Activity results = search(main, "兰蔻", "兰蔻菁纯面霜");
        Ui.waitRows(results, "兰蔻清滢柔肤水小样");
        assertTrue(Ui.rowsShow(root(results), "兰蔻菁纯面霜"));
        int[] sorts = {R.id.layout_property_countOfDefault, R.id.layout_property_countOfSell, R.id.layout_property_priceOrder, R.id.layout_property_timeOrder};
        TextView[] words = new TextView[sorts.length];
        for (int i = 0; i < sorts.length; i++) {
            words[i] = results.findViewById(sorts[i]).findViewById(R.id.tv_property_name);
        }
        Ui.wordsApart(words);
        View head = results.findViewById(R.id.layout_product_list_head);
        Ui.wordsApart(results.findViewById(R.id.seachbar));
        // "Grid / list" lies within the picture painted under it.
        android.widget.ImageView picture = results.findViewById(R.id.seachbar).findViewById(R.id.img_search_bar_right);
        android.graphics.RectF painted = new android.graphics.RectF(picture.getDrawable().getBounds());
        picture.getImageMatrix().mapRect(painted);
        painted.offset(rect(picture).left + picture.getPaddingLeft(), rect(picture).top + picture.getPaddingTop());
        Rect gridWord = rect(results.findViewById(R.id.seachbar).findViewById(R.id.tv_search_word));
        assertTrue(painted + " " + gridWord, painted.contains(new android.graphics.RectF(gridWord)));
        chosenTab(results, sorts[0], sorts);
        backAndSwitchOnce(results);
        assertTrue(!Ui.shows(head, results.getString(R.string.search_bar_search)) && !Ui.shows(head, "Share"));
        assertEquals("the rows start under the head", head.getBottom(), results.findViewById(R.id.pull_refresh_grid).getTop());
        Screens.tapText(results.findViewById(R.id.layout_product_list_head), results.getString(R.string.product_list_sort_price));
        Ui.settle(1000);
        chosenTab(results, sorts[2], sorts);
        String shown = Ui.rowTexts(root(results)).toString();
        assertTrue(shown, shown.indexOf("兰蔻清滢柔肤水小样") < shown.indexOf("兰蔻菁纯面霜"));
    }

    @Test
    public void searchResultsFilterByEfficacy() throws Exception {
        Activity results = search(Screens.startApp(), "兰蔻", "兰蔻菁纯面霜");
        Ui.waitRows(results, "兰蔻菁纯面霜");
        Screens.tap(results.findViewById(R.id.layout_property_filter));
        View filter = results.findViewById(R.id.layout_products_filter);
        Ui.waitUntil("the filters", () -> Ui.shows(filter, "保湿"));
        assertTrue(Ui.shows(filter, "抗老") && Ui.shows(filter, "兰蔻") && !Ui.shows(filter, "美白"));
        Screens.tapText(filter, "保湿");
        // The chosen option's word, and once applied the Filter word beside the sort tabs, are brand red as a chosen tab's are.
        assertTrue("the chosen option looks like the others", ((TextView) Screens.findText(filter, "保湿")).getCurrentTextColor() != ((TextView) Screens.findText(filter, "抗老")).getCurrentTextColor());
        Screens.tap(filter.findViewById(R.id.tv_filter_complete));
        Ui.waitUntil("the filtered list", () -> !Ui.rowsShow(root(results), "兰蔻菁纯面霜"));
        assertEquals("the applied filter's word", results.getColor(R.color.style_background_color), ((TextView) results.findViewById(R.id.layout_property_filter).findViewById(R.id.textView1)).getCurrentTextColor());
        assertTrue(Ui.rowsShow(root(results), "兰蔻清滢柔肤水小样"));
    }

    @Test
    public void categoryRouteOpensTheCategoryWebPage() throws Exception {
        MainActivity main = Screens.startApp();
        Activity web = ShopFlows.jump(main, "navigate", "");
        assertTrue(Screens.shown(web) instanceof CategoryWebViewFragment);
        assertEquals(GlobalInfo.getInstance().getCategoryUrl(), web.getIntent().getStringExtra("com.tordevan.WebViewActivity_Url"));
        Ui.waitUntil("the category page", () -> StartupJobsTest.loads(web, GlobalInfo.getInstance().getDomain() + "web/nav/"));
        Screens.type(web.findViewById(R.id.et_searchWord), "面霜");
        assertTrue(StubServerProcess.get("web/nav/").contains("面霜"));
        // The panel over the page: a search keeps its word, which the panel lists with its clear-history word once the field is empty.
        View panel = web.findViewById(R.id.variety_home_search_view);
        Ui.waitUntil("the suggestions", () -> Ui.shows(panel, "兰蔻菁纯面霜"));
        Screens.tapText(panel, web.getString(R.string.category_search));
        assertTrue(Screens.shown(Screens.follow(web)) instanceof ProductListFragment);
        Screens.type(web.findViewById(R.id.et_searchWord), "");
        assertTrue(Ui.texts(panel).toString(), Ui.texts(panel).contains("面霜"));
        Screens.tapText(panel, web.getString(R.string.search_history_clear));
        assertTrue(GlobalInfo.getInstance().getSearchHistory(web).isEmpty());
        assertTrue(Ui.texts(panel).toString(), !Ui.texts(panel).contains("面霜") && Ui.shows(panel, web.getString(R.string.search_history_none)));
        Screens.tapText(panel, web.getString(R.string.title_bar_back));
        assertTrue("Back closes the panel", !panel.isShown());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void customerServicePageLoadsAtTheAppsOwnHost() throws Exception {
        Activity setting = RewardJobsTest.open(RewardJobsTest.myTab(Screens.startApp()), R.id.layout_setting);
        ViewGroup cache = setting.findViewById(R.id.layout_clear_cache);
        Ui.waitUntil("the cache size", () -> ((TextView) cache.getChildAt(1)).length() > 0);
        Ui.wordsApart((TextView) cache.getChildAt(0), (TextView) cache.getChildAt(1));
        Activity service = RewardJobsTest.open(setting, R.id.layout_contact_service);
        Ui.waitUntil("the customer service page", () -> StartupJobsTest.loads(service, "http://act.mall.example/"));
    }

    /** In a tab strip (its tabs' ids), only the chosen tab's words are brand red, and every word reads on its ground. */
    static void chosenTab(Activity a, int chosen, int... tabs) {
        for (int tab : tabs) {
            for (TextView word : StartupJobsTest.views(a.findViewById(tab), TextView.class)) {
                assertEquals(word.getText() + " is brand red if and only if chosen", tab == chosen, word.getCurrentTextColor() == a.getColor(R.color.style_background_color));
                Ui.readable(word);
            }
        }
    }

    /** A product list's head shows one Back and one Grid / list. */
    private static void backAndSwitchOnce(Activity list) {
        for (String once : new String[]{"Back", list.getString(R.string.product_list_show_type)}) {
            assertEquals(once, 1, java.util.Collections.frequency(Ui.texts(root(list)), once));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void brandIndexListsBrandsAndOpensTheirProducts() throws Exception {
        MainActivity main = Screens.startApp();
        Activity brands = ShopFlows.jump(main, "brandList", "");
        waitShows(brands, "资生堂");
        TextView hot = (TextView) Screens.findText(root(brands), "资生堂");
        Ui.readable(hot);
        assertTrue(Ui.shows(root(brands), "雅诗兰黛"));
        Screens.tapText(root(brands), "资生堂");
        Activity products = Screens.follow(brands);
        waitShows(products, "资生堂红腰子精华");
        assertTrue(!Ui.shows(root(products), "兰蔻菁纯面霜"));
        View bar = products.findViewById(R.id.brands_bar);
        waitShows(products, "Share");
        assertTrue(Ui.shows(bar, "资生堂"));
        Ui.wordsApart(bar);
        backAndSwitchOnce(products);
        android.widget.GridView grid = ((com.stay.pull.lib.PullToRefreshHeadGridView) products.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
        Screens.tapText(bar, products.getString(R.string.product_list_show_type));
        assertEquals(2, grid.getNumColumns());
        Screens.tapText(bar, "Share");
        assertTrue(Screens.follow(products) instanceof ShareEntryModuleActivity);
        assertTrue(ShareEntryModuleActivity.ShareData.getShareData(1).mTitle.contains("资生堂"));
        Screens.tapText(bar, "Back");
        assertTrue(products.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void brandSalePageShowsItsProductsAndShares() throws Exception {
        MainActivity main = newUser();
        Activity sale = ShopFlows.jump(main, "brandGroup", "1");
        Ui.waitRows(sale, "兰蔻菁纯面霜");
        // Its countdown reads as one sentence.
        String countdown = ((TextView) sale.findViewById(R.id.tv_time)).getText().toString();
        assertTrue(countdown, countdown.matches("Ends in \\d\\d days \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(Ui.rowsShow(root(sale), "兰蔻小黑瓶精华肌底液"));
        View bar = sale.findViewById(R.id.title_bar_brand_special);
        Ui.wordsApart(bar);
        Ui.readable((TextView) bar.findViewById(R.id.tv_title_bar_right));
        Screens.tapText(bar, sale.getString(R.string.post_detail_more_item2));
        assertTrue(Screens.follow(sale) instanceof ShareEntryModuleActivity);
        // A product opens its page by its name, and its cart control, tapped by its word, adds it to the cart.
        Screens.tapText(Ui.row(root(sale), "兰蔻菁纯面霜"), "兰蔻菁纯面霜");
        Activity detail = Screens.follow(sale);
        Ui.waitUntil("its page", () -> list(detail, R.id.lv_productDetail).getCount() > 1);
        assertEquals("兰蔻菁纯面霜", ((TextView) Ui.scrollTo(list(detail, R.id.lv_productDetail), l -> l.findViewById(R.id.tv_brief))).getText().toString());
        View row = Ui.row(root(sale), "兰蔻菁纯面霜");
        Ui.wordsApart(row);
        int before = OrderJobsTest.cartCount();
        Screens.tapText(row, "Add to cart");
        TextView cart = (TextView) row.findViewById(R.id.iv_addToShopcart);
        assertTrue("the cart control shows its picture", cart.getCompoundDrawables()[0] != null);
        Ui.readable(cart);
        Ui.waitUntil("the add-to-cart popup", () -> ShopFlows.popupWindow() != null);
        Screens.tap(ShopFlows.popup().findViewById(R.id.btn_add_shoppingcart));
        Ui.waitUntil("added", () -> "Added to cart".equals(ShopFlows.toast()));
        assertEquals(before + 1, OrderJobsTest.cartCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void topicListSharesFromItsTitleBar() throws Exception {
        MainActivity main = Screens.startApp();
        com.tordevan.base.JumpUtil.onJumpHandler(main, "topicShow", "兰蔻", "兰蔻专场");
        Activity topic = Screens.follow(main);
        Ui.waitRows(topic, "兰蔻菁纯面霜");
        View bar = topic.findViewById(R.id.searchbar_webview_head);
        Ui.wordsApart(bar);
        // The head (Filter and the sort tabs) shows whole under the title bar, the first row whole under the head.
        View head = topic.findViewById(R.id.layout_product_list_head), tabs = (View) topic.findViewById(R.id.layout_property_filter).getParent();
        assertTrue("the head is in the window", head.isShown());
        ViewGroup grid = (ViewGroup) head.getParent().getParent();
        View first = grid.getChildAt(grid.indexOfChild((View) head.getParent()) + 1);
        assertTrue(wholeInWindow(tabs) && rect(tabs).top >= rect(bar).bottom);
        assertTrue(wholeInWindow(first) && rect(first).top >= rect(tabs).bottom && Ui.shows(first, "兰蔻小黑瓶精华肌底液"));
        Screens.tapText(tabs, topic.getString(R.string.product_list_sort_price));
        Ui.waitUntil("the list by price", () -> {
            String shown = Ui.rowTexts(root(topic)).toString();
            return shown.contains("兰蔻清滢柔肤水小样") && shown.indexOf("兰蔻清滢柔肤水小样") < shown.indexOf("兰蔻小黑瓶精华肌底液");
        });
        Screens.tapText(tabs, "Filter");
        View filter = topic.findViewById(R.id.layout_products_filter);
        Ui.waitUntil("the filters", () -> Ui.shows(filter, "保湿"));
        Screens.tapText(filter, "保湿");
        Screens.tap(filter.findViewById(R.id.tv_filter_complete));
        Ui.waitUntil("the filtered list", () -> !Ui.rowsShow(root(topic), "兰蔻菁纯面霜"));
        assertTrue(Ui.rowsShow(root(topic), "兰蔻清滢柔肤水小样") && wholeInWindow(tabs));
        Screens.tapText(bar, topic.getString(R.string.post_detail_more_item2));
        Activity share = Screens.follow(topic);
        assertTrue(share instanceof ShareEntryModuleActivity);
        // With QQ on the device, a QQ share the user cancels is not taken for a share once back in the app.
        CommunitySteps.putShareAppsOnDevice();
        Screens.tap(share.findViewById(R.id.layout_qq_friend));
        CommunitySteps.waitToast(share.getString(R.string.share_platform_share_cancelled));
        Screens.resume(share);
        assertTrue("the share screen closed as after a share", !share.isFinishing());
    }

    @Test
    public void liveProductDetailShowsTheSellerAndAddsToTheCart() throws Exception {
        MainActivity main = newUser();
        Activity live = ShopFlows.jump(main, "liveProduct", "3");
        waitShows(live, "香港铜锣湾专柜");
        Screens.tap(live.findViewById(R.id.btn_add_shoppingcart));
        Ui.settle(1000);
        View popup = ShopFlows.popup();
        Screens.tapText(popup, "30ml");
        Screens.tap(popup.findViewById(R.id.btn_add_shoppingcart));
        Ui.waitUntil("added", () -> "Added to cart".equals(ShopFlows.toast()));
    }
}
