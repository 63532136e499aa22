/*
 * Walks the shop's flows end to end against the server: cart, order, payment, order list and
 * detail, tracking, coupons, chat route and currency. Each test logs in first, with either a fresh
 * account from Account.register or the shared SHOPPER account. It drives screens through ShopFlows
 * and Screens, then checks both what is shown and what the server holds, read back through
 * StubServerProcess. Order numbers are read from OrderFillingFragment.PaidTradeInfo after
 * checkout, so they only exist once an order has been placed. Some tests move orders on through
 * __test paths (paid, shipped) or change a server setting, which that test puts back in a finally
 * block.
 */
package com.tordevan;

import static com.tordevan.testing.Ui.root;
import static com.tordevan.testing.Ui.waitShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tordevan.base.JumpUtil;
import com.tordevan.testing.Account;
import com.tordevan.testing.Screens;
import com.tordevan.testing.StubServerProcess;
import com.tordevan.testing.Ui;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Cart, order confirmation, payment, orders, order detail, logistics, coupons, chat, currency. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
    /** The shop tests' own account (data.json): an address, a 5 yuan coupon, balance, pay password 123456. */
    static final String SHOPPER = "13800000010";

    /** Lets answers still on their way land before Robolectric tears the app down. */
    @After
    public void letAnswersLand() throws Exception {
        Ui.finishRequests();
    }

    /**
     * Each call starts a new app and logs it in, so the returned main screen already carries that
     * account's session.
     */
    static MainActivity as(String mobile) throws Exception {
        MainActivity main = Screens.startApp();
        Account.logIn(main, mobile, Account.PASSWORD);
        return main;
    }

    static Activity cart(MainActivity main) throws Exception {
        // Opens the cart from its footer word and follows the activity that the tap starts. The
        // 1.5 s settle lets the cart's rows load before callers read them.
        Screens.tapText(root(main), "Cart");
        Activity cart = Screens.follow(main);
        Ui.settle(1500);
        return cart;
    }

    /** Taps the dialog's OK button. */
    static void confirm() throws Exception {
        // Reads the latest AlertDialog Robolectric recorded, so this must come right after the tap
        // that raised the question. The settle lets the request sent by OK answer.
        Screens.tap(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        Ui.settle(1500);
    }

    /** Buys the product now with the given payment; returns the order number the server gave. */
    static String order(MainActivity main, String productId, String payment, String payPassword) throws Exception {
        Activity order = ShopFlows.buyNow(main, productId);
        // A null payment keeps whatever payment the order screen chose by itself.
        if (payment != null) {
            ShopFlows.choosePayment(order, payment);
        }
        ShopFlows.checkout(order, payPassword);
        // The number comes from the singleton the order screen fills at checkout, so it belongs to
        // the last order placed in this process.
        return OrderFillingFragment.PaidTradeInfo.getInstance().mOrderNumber;
    }

    /** The order's detail screen, opened from the orders list. */
    static Activity detail(MainActivity main, String orderNo) throws Exception {
        return detailIn(ShopFlows.orders(main), orderNo);
    }

    static Activity detailIn(Activity list, String orderNo) throws Exception {
        waitShows(list, orderNo);
        View row = Screens.findText(root(list), orderNo);
        // Climbs from the text showing the order number up to the first view holding the order's
        // base-info block. That block is the tappable part of the order's row, so the number must
        // sit inside such a row.
        while (row.findViewById(R.id.layout_order_base_info) == null) {
            row = (View) row.getParent();
        }
        Screens.tap(row.findViewById(R.id.layout_order_base_info));
        Activity detail = Screens.follow(list);
        // Waiting for the number on the new screen makes sure the detail has loaded that order
        // before callers tap its buttons.
        waitShows(detail, orderNo);
        return detail;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cartSelectsChangesAndDeletesItems() throws Exception {
        MainActivity main = as(Account.register());
        // Two products go in: product 1 in its 30ml size, and product 7 with no size to choose.
        // The cart therefore starts at Checkout (2).
        ShopFlows.addToCart(ShopFlows.product(main, "1"), "30ml");
        ShopFlows.addToCart(ShopFlows.product(main, "7"), null);
        Activity cart = cart(main);
        Ui.waitRows(cart, "雅诗兰黛DW持妆粉底液");
        assertTrue(Ui.shows(root(cart), "Checkout (2)"));
        View powder = row(cart, "雅诗兰黛DW持妆粉底液");
        // Tapping the first row's image takes it out of the selection, dropping the count from 2
        // to 1.
        Screens.tap(powder.findViewById(R.id.layoutOfImage));
        waitShows(cart, "Checkout (1)");
        // btnAdd raises that row's quantity from 1 to 2, which the reopened cart checks later.
        Screens.tap(row(cart, "雅诗兰黛DW持妆粉底液").findViewById(R.id.btnAdd));
        Ui.settle(1500);
        // A long press on a row asks to delete it, and no product page opens under the question.
        View goProduct = row(cart, "兰蔻小黑瓶精华肌底液").findViewById(R.id.layout_goProduct);
        Screens.bringIntoWindow(goProduct);
        // Drains every activity start queued so far, so the check after the long press sees only
        // what the press itself started.
        while (org.robolectric.Shadows.shadowOf(cart.getApplication()).getNextStartedActivity() != null) { }
        int[] at = new int[2];
        goProduct.getLocationInWindow(at);
        long t = android.os.SystemClock.uptimeMillis();
        // A down and an up, with two seconds of clock idled after each, make a long press. The
        // idling lets the long-press timer fire and the delete question appear.
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            goProduct.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), action, at[0] + goProduct.getWidth() / 2f, at[1] + goProduct.getHeight() / 2f, 0));
            org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        }
        assertEquals("opened after a long press", null, org.robolectric.Shadows.shadowOf(cart.getApplication()).peekNextStartedActivity());
        // The negative button dismisses the delete question and leaves the row in place for the
        // Delete word tapped next.
        Screens.tap(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        Ui.readable((TextView) row(cart, "兰蔻小黑瓶精华肌底液").findViewById(R.id.tv_delete_word));
        Screens.tapText(row(cart, "兰蔻小黑瓶精华肌底液"), "Delete");
        confirm();
        // Opens the cart afresh through the jump route, so it shows the rows loaded again rather
        // than the first screen's state.
        Activity again = ShopFlows.jump(main, "shoppingCart", "");
        Ui.waitRows(again, "雅诗兰黛DW持妆粉底液");
        assertFalse(inCart(root(again), "兰蔻小黑瓶精华肌底液"));
        assertEquals("2", ((EditText) row(again, "雅诗兰黛DW持妆粉底液").findViewById(R.id.editCount)).getText().toString());
        // Nothing is selected on the reopened cart. Select all then selects the one row left,
        // whose quantity is 2, so Checkout counts pieces: it reads (2) with a single row.
        assertTrue(Ui.shows(root(again), "Checkout (0)"));
        View selectAll = again.findViewById(R.id.iv_selectedProductsStatus);
        assertTrue(Ui.shows((View) selectAll.getParent(), "Select all"));
        Screens.tap(selectAll);
        waitShows(again, "Checkout (2)");
    }

    /** The cart row that shows the product name, scrolled into the cart as a user scrolls to it. */
    static View row(Activity cart, String name) throws Exception {
        return Ui.row(root(cart), name);
    }

    /** Whether a cart row (not a recommendation) shows the product, on screen or scrolled to. */
    static boolean inCart(View view, String name) {
        // An adapter view is searched through its adapter: each row is built with getView and no
        // recycled view, so rows scrolled out of sight count too. The adapter view's laid-out
        // children are not searched as well.
        if (view instanceof android.widget.AdapterView && ((android.widget.AdapterView<?>) view).getAdapter() != null) {
            android.widget.Adapter rows = ((android.widget.AdapterView<?>) view).getAdapter();
            for (int i = 0; i < rows.getCount(); i++) {
                if (inCart(rows.getView(i, null, (android.view.ViewGroup) view), name)) {
                    return true;
                }
            }
            return false;
        }
        // A tv_brief with exactly the name counts only when its parent also holds layoutOfImage.
        // That is how a cart row is told apart; the same name without that sibling does not count.
        if (view.getId() == R.id.tv_brief && name.equals(((android.widget.TextView) view).getText().toString())) {
            return ((View) view.getParent()).findViewById(R.id.layoutOfImage) != null;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (inCart(((android.view.ViewGroup) view).getChildAt(i), name)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void cartRefusesAQuantityPastTheStock() throws Exception {
        MainActivity main = as(Account.register());
        ShopFlows.addToCart(ShopFlows.product(main, "1"), "50ml");
        Activity cart = cart(main);
        waitShows(cart, "兰蔻小黑瓶精华肌底液");
        // Clears earlier toasts, so the toast read below must be one these taps raised.
        org.robolectric.shadows.ShadowToast.reset();
        // The count starts at 1: the first tap raises it to 2, and the second goes past the stock
        // and is refused, so the field stays at 2. The settle between taps lets each answer come
        // back before the next tap.
        for (int i = 0; i < 2; i++) {
            Screens.tap(row(cart, "兰蔻小黑瓶精华肌底液").findViewById(R.id.btnAdd));
            Ui.settle(1000);
        }
        assertTrue(String.valueOf(ShopFlows.toast()), String.valueOf(ShopFlows.toast()).contains("库存不足"));
        assertEquals("2", ((EditText) row(cart, "兰蔻小黑瓶精华肌底液").findViewById(R.id.editCount)).getText().toString());
    }

    @Test
    public void cartClearsItemsThatSoldOut() throws Exception {
        MainActivity main = as(SHOPPER);
        Activity detail = ShopFlows.product(main, "1");
        // The 50ml size goes into the cart first. The same size is then picked on the product
        // page, its count raised with btnAdd, and bought outright through Buy now.
        ShopFlows.addToCart(detail, "50ml");
        ListView rows = ShopFlows.list(detail, R.id.lv_productDetail);
        Ui.scrollTo(rows, "50ml");
        Screens.tapText(rows, "50ml");
        Ui.frames(detail); // the page lays out the size chosen before the count is tapped
        Screens.tap(rows.findViewById(R.id.btnAdd));
        Screens.tapText(root(detail), "Buy now");
        Activity order = Screens.follow(detail);
        waitShows(order, "支付宝");
        // Buying that size is what the test expects to leave the cart's earlier row unavailable,
        // so the cart can offer to clear it.
        ShopFlows.checkout(order, null);
        String orderNo = OrderFillingFragment.PaidTradeInfo.getInstance().mOrderNumber;
        Activity cart = ShopFlows.jump(main, "shoppingCart", "");
        ShopFlows.tapWhenShown(cart, "Clear unavailable items");
        Ui.waitUntil("cleared", () -> !Ui.shows(root(cart), "Clear unavailable items"));
        assertFalse(inCart(root(cart), "兰蔻小黑瓶精华肌底液"));
        Activity bought = detail(main, orderNo);
        // The order is cancelled from its detail afterwards; the cancelled status word shows the
        // server took it.
        Screens.tap(bought.findViewById(R.id.tv_order_detail_cancel));
        confirm();
        waitShows(bought, "已取消");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void claimsACouponFromTheCart() throws Exception {
        MainActivity main = as(Account.register());
        ShopFlows.addToCart(ShopFlows.product(main, "8"), null);
        Activity cart = cart(main);
        waitShows(cart, "兰蔻清滢柔肤水小样");
        ViewGroup coupon = cart.findViewById(R.id.layout_couponbtn);
        // The coupon button's layout is measured only once its count badge shows, since the badge
        // changes what the row holds.
        Ui.waitUntil("the coupon count", () -> coupon.findViewById(R.id.text_notify_num).isShown());
        Ui.wordsApart((View) coupon.getParent());
        // ¥50 chosen: the tip gives the nearest promotion's threshold (新人满199减20) and what is still missing.
        waitShows(cart, "再买149.00元可享");
        View sample = row(cart, "兰蔻清滢柔肤水小样");
        Ui.wordsApart(sample.findViewById(R.id.tv_price), sample.findViewById(R.id.tv_originPrice), sample.findViewById(R.id.btnAdd), sample.findViewById(R.id.layout_goProduct));
        Screens.tap(cart.findViewById(R.id.layout_couponbtn));
        View popup = ShopFlows.popup();
        Ui.opaque(popup.findViewById(R.id.content));
        Ui.wordsApart((TextView) Screens.findText(popup, "新人满199减20"), (TextView) Screens.findText(popup, "兰蔻满399减50"));
        Ui.readable((TextView) Screens.findText(popup, "Get"));
        Screens.tapText(popup, "Get");
        Ui.settle(1000);
        // After Get and a settle, the same popup must switch that coupon's word to Received.
        assertTrue(Ui.shows(popup, "Received"));
        // The received coupon shows its tick, and Received reads.
        TextView received = (TextView) Screens.findText(popup, "Received");
        View tick = ((View) received.getParent()).findViewById(R.id.img_click);
        assertTrue("the tick shows", tick.isShown() && tick.getWidth() > 0 && tick.getHeight() > 0);
        Ui.readable(received);
        // Adding product 1's 30ml size raises the chosen total past both promotions' thresholds,
        // so the tip must be gone on the reopened cart.
        ShopFlows.addToCart(ShopFlows.product(main, "1"), "30ml");
        Activity again = ShopFlows.jump(main, "shoppingCart", "");
        waitShows(again, "兰蔻清滢柔肤水小样");
        Screens.tap(again.findViewById(R.id.layout_couponbtn));
        assertTrue(Ui.shows(ShopFlows.popup(), "Received"));
        // ¥630 of Lancôme reaches both thresholds: no tip.
        assertFalse(Ui.rowsShow(root(again), "Add more items"));
    }

    @Test
    public void emptyCartShowsRecommendations() throws Exception {
        // A newly registered account's cart is empty, so the screen must list the recommended
        // products instead.
        MainActivity main = as(Account.register());
        Activity cart = cart(main);
        waitShows(cart, "兰蔻菁纯面霜");
        assertTrue(Ui.shows(root(cart), "雅诗兰黛特润修护精华露"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void payingByBalanceTakesTheBalanceAndShowsTheSuccessPage() throws Exception {
        MainActivity main = as(SHOPPER);
        Activity order = ShopFlows.buyNow(main, "8");
        // The order's address, picked in the chooser, whose chosen row reads on its ground.
        Screens.tap(order.findViewById(R.id.layout_addressInfo));
        Activity addresses = Screens.follow(order);
        waitShows(addresses, "小订");
        Ui.readable((TextView) Ui.row(root(addresses), "小订").findViewById(R.id.tv_name));
        ShopFlows.tapRow(root(addresses), "小订");
        ShopFlows.choosePayment(order, "余额支付");
        // The first checkout tap raises a dialog whose left button is tapped. Only then does
        // ShopFlows.checkout go on with the pay password 123456.
        Screens.tap(order.findViewById(R.id.btn_checkout));
        Ui.opaque(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_left));
        ShopFlows.checkout(order, "123456");
        String orderNo = OrderFillingFragment.PaidTradeInfo.getInstance().mOrderNumber;
        Activity success = Screens.follow(main);
        // The success screen is a web page. The test fetches that page itself, by the URL's path
        // from order/share onward, and checks it holds the order number, the ¥60.00 amount and the
        // product.
        assertTrue(Screens.shown(success) instanceof WebViewFragment);
        String url = success.getIntent().getStringExtra("com.tordevan.WebViewActivity_Url");
        // The success page asks for type=1, while the share from an order's detail further down
        // asks for type=2.
        assertTrue(url.endsWith("order/share/v3/page/" + orderNo + "?type=1"));
        String page = StubServerProcess.get(url.substring(url.indexOf("order/share")));
        assertTrue(page, page.contains(orderNo) && page.contains("¥60.00") && page.contains("兰蔻清滢柔肤水小样") && page.contains("好友下单"));
        Activity detail = detail(main, orderNo);
        assertTrue(Ui.shows(root(detail), "待发货"));
        assertTrue(Ui.shows(root(detail), "余额支付"));
        assertTrue(Ui.shows(root(detail), "60.00"));
        // The success screen the points mall's order opens: a shareTarget of _blank opens its share popup.
        StubServerProcess.get("__test/config?shareTarget=_blank");
        try {
            com.tordevan.base.ui.FragmentSwitcher.getInstance().pushFragmentInNewActivity(main, new PaymentSuccessFragment());
            Activity paid = Screens.follow(main);
            // Reads the latest popup window afresh on each call, since the popup may not exist yet
            // when the wait starts.
            java.util.function.Supplier<android.widget.PopupWindow> latest = ShopFlows::popupWindow;
            Ui.waitUntil("the share popup", () -> latest.get() != null && latest.get().isShowing() && latest.get().getContentView().findViewById(R.id.shareRule) != null);
            View popup = ShopFlows.popup(), rule = popup.findViewById(R.id.shareRule);
            Ui.opaque(popup.findViewById(R.id.content));
            int[] at = new int[2];
            rule.getLocationInWindow(at);
            long t = android.os.SystemClock.uptimeMillis();
            // The down and up go to the popup's root at the rule's position in the window, so the
            // touch travels the popup's own dispatch as a finger's would.
            for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
                popup.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, action, at[0] + rule.getWidth() / 2f, at[1] + rule.getHeight() / 2f, 0));
            }
            assertTrue("a tap on the rule closes the popup", latest.get().isShowing());
            Screens.tapText(popup, "Share");
            // Share must start the share entry screen from the success screen.
            assertTrue(Screens.follow(paid) instanceof ShareEntryModuleActivity);
        } finally {
            StubServerProcess.get("__test/config?shareTarget=");
        }
    }

    @Test
    public void orderNeedsAnAddress() throws Exception {
        MainActivity main = as(Account.register());
        Activity order = ShopFlows.buyNow(main, "7");
        ShopFlows.checkout(order, null);
        // A new account has no address, so checkout stops at a dialog; the second text in its
        // window is the message.
        assertEquals("Please add a delivery address", Ui.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).get(1));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void outsidePaymentLeavesTheOrderUnpaidUntilPaid() throws Exception {
        MainActivity main = as(SHOPPER);
        String orderNo = order(main, "7", null, null);
        // Checkout with no payment chosen leaves the app on the orders list, where the new order
        // must show.
        Activity all = Screens.follow(main);
        waitShows(all, orderNo);
        Screens.tapText(root(main), "Me");
        Activity me = Screens.follow(main);
        ShopFlows.tapWhenShown(me, "To pay");
        Ui.wordsApart(Ui.row(page(Screens.follow(me)), orderNo));
        // Marking the order paid on the server, as a payment outside the app would, moves it out
        // of To pay. The To ship tab, loaded after, must list it as waiting to ship.
        StubServerProcess.post("__test/setPaid?orderNo=" + orderNo);
        Screens.tapText(root(me), "To ship");
        View toDeliver = page(Screens.follow(me));
        assertTrue(Ui.shows(toDeliver, orderNo));
        assertTrue(Ui.shows(toDeliver, "待发货"));
    }

    /** The tab page the orders list shows, once its orders have loaded. */
    static View page(Activity list) throws Exception {
        // Waits 1.5 s for the orders to load, then takes the first ViewPager in the screen. It
        // returns the view of the fragment the adapter gives for the current item.
        Ui.settle(1500);
        android.support.v4.view.ViewPager pager = find(root(list), android.support.v4.view.ViewPager.class);
        return ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    /** Taps the orders list's tab as a user does; returns its page once its orders have loaded. */
    static View tab(Activity list, String title) throws Exception {
        CommunitySteps.tab(list, title);
        android.support.v4.view.ViewPager pager = find(root(list), android.support.v4.view.ViewPager.class);
        // Checks that the pager really turned to the tapped tab before its page is read.
        assertEquals(title, pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        return page(list);
    }

    /**
     * Searches depth-first, each parent before its children. Returns the first view of the type,
     * the given view included, or null when there is none.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void cancelsAnUnpaidOrderAndDeletesIt() throws Exception {
        MainActivity main = as(SHOPPER);
        String orderNo = order(main, "7", null, null);
        Activity detail = detail(main, orderNo);
        Screens.tap(detail.findViewById(R.id.tv_order_detail_cancel));
        confirm();
        waitShows(detail, "已取消");
        // Only a cancelled order can be deleted here, so delete comes after the cancelled status
        // shows.
        Screens.tap(detail.findViewById(R.id.tv_order_del));
        confirm();
        Activity list = ShopFlows.jump(main, "orderList", "");
        waitShows(list, "All");
        // The list is opened afresh through the jump route; the deleted order must be gone from
        // it.
        assertFalse(Ui.shows(root(list), orderNo));
    }

    @Test
    public void repaysAnUnpaidOrderWithAnotherPaymentFromItsDetail() throws Exception {
        MainActivity main = as(SHOPPER);
        String orderNo = order(main, "7", null, null);
        Activity detail = detail(main, orderNo);
        Screens.tap(detail.findViewById(R.id.btn_order_detail_pay));
        // Picks another payment in the pay dialog than the one the order was placed with.
        ShopFlows.tapRow(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "快钱支付");
        Ui.waitUntil("the 99bill page", () -> org.robolectric.Shadows.shadowOf(detail).peekNextStartedActivity() != null);
        assertTrue(Screens.follow(detail) instanceof NineNineBillPayWebView);
        // The server's copy of the order must now carry the new payment's code.
        assertTrue(StubServerProcess.getAsApp("order/" + orderNo).contains("\"payCode\":\"ninebill_pay\""));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void buysAnItemAgainFromTheOrderDetail() throws Exception {
        MainActivity main = as(SHOPPER);
        Activity detail = detail(main, order(main, "7", null, null));
        // The server's cart count before the tap; buying again must raise it by exactly one.
        int before = cartCount();
        Screens.tap(detail.findViewById(R.id.tv_bug_again));
        // Waits for the dialog to be the app's own CommonDialogView showing the added message, not
        // just any dialog.
        Ui.waitUntil("the added box", () -> ShadowDialog.getLatestDialog() instanceof com.tordevan.base.ui.CommonDialogView
                && Ui.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Added to cart"));
        Ui.opaque(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals(before + 1, cartCount());
    }

    static int cartCount() throws Exception {
        // Reads the quantity from the data of the server's cart/count answer, asked as the
        // logged-in app.
        return new org.json.JSONObject(StubServerProcess.getAsApp("cart/count")).getJSONObject("data").getInt("quantity");
    }

    @Test
    public void contactsServiceAndSharesAPaidOrderFromItsDetail() throws Exception {
        MainActivity main = as(SHOPPER);
        String orderNo = order(main, "7", null, null);
        // The order is marked paid on the server before its detail is opened.
        StubServerProcess.post("__test/setPaid?orderNo=" + orderNo);
        Activity detail = detail(main, orderNo);
        Screens.tapText(root(detail), detail.getString(R.string.contact_service));
        Activity service = Screens.follow(detail);
        assertTrue(Screens.shown(service) instanceof WebViewFragment);
        assertTrue(service.getIntent().getStringExtra("com.tordevan.WebViewActivity_Url").endsWith("/service/index.html"));
        Screens.tap(detail.findViewById(R.id.tv_share));
        Activity share = Screens.follow(detail);
        assertTrue(Screens.shown(share) instanceof WebViewFragment);
        assertTrue(share.getIntent().getStringExtra("com.tordevan.WebViewActivity_Url").endsWith("order/share/v3/page/" + orderNo + "?type=2"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tracksTheParcelAndConfirmsReceipt() throws Exception {
        MainActivity main = as(SHOPPER);
        String orderNo = order(main, "8", "余额支付", "123456");
        Activity me = RewardJobsTest.myTab(main);
        // The To ship tab must show the order's status in the colour for an order that waits.
        assertEquals(0xffff5a5f, statusColour(tab(ShopFlows.ordersFromMe(me), "To ship"), orderNo));
        // Shipping the order on the server moves it to To receive, and gives its detail a tracking
        // step.
        StubServerProcess.post("__test/ship?orderNo=" + orderNo);
        Activity orders = ShopFlows.ordersFromMe(me);
        Ui.wordsApart(Ui.row(tab(orders, "To receive"), orderNo));
        com.example.refreashtabview.sliding.PagerSlidingTabStrip tabs = find(root(orders), com.example.refreashtabview.sliding.PagerSlidingTabStrip.class);
        Ui.wordsApart(tabs);
        tabs.setIndicatorColorResource(R.color.transparent); // measured apart from the bar under its foot
        Ui.readable((TextView) Screens.findText(tabs, "To receive"));
        Activity detail = detailIn(ShopFlows.ordersFromMe(me), orderNo);
        tracking(detail);
        // Confirming receipt finishes the order. Its status in the list then takes the colour of
        // an order that is over.
        Screens.tap(detail.findViewById(R.id.btn_received_confirm));
        confirm();
        waitShows(detail, "已完成");
        Ui.wordsApart(detail.findViewById(R.id.layout_of_refund));
        assertEquals(0xff333333, statusColour(tab(ShopFlows.ordersFromMe(me), "To review"), orderNo));
        // A parcel of three products: its page shows two of their pictures and the mark that there are more.
        for (String sku : new String[]{"301", "401", "501"}) {
            // Three products are put in the cart through the server directly. An order is then
            // confirmed and placed with payment id 2 and address 3101, taking what the cart holds.
            StubServerProcess.postAsApp("cart?skuId=" + sku + "&buyNum=1");
        }
        StubServerProcess.getAsApp("order/confirm");
        String three = new org.json.JSONObject(StubServerProcess.postAsApp("order?payId=2&addressId=3101")).getJSONObject("data").getString("orderNo");
        assertTrue("the order holds more than two products (with what the cart held before)",
                new org.json.JSONObject(StubServerProcess.getAsApp("order/" + three)).getJSONObject("data").getJSONObject("order").getJSONArray("orderItems").length() > 2);
        // Paid and then shipped, so the order's detail shows a tracking step to open.
        StubServerProcess.post("__test/setPaid?orderNo=" + three);
        StubServerProcess.post("__test/ship?orderNo=" + three);
        Activity tracking = tracking(detailIn(ShopFlows.ordersFromMe(me), three));
        View more = tracking.findViewById(R.id.iv_more);
        Screens.bringIntoWindow(more);
        java.util.List<TextView> mark = StartupJobsTest.views(more, TextView.class);
        // The mark for more products must hold a word, and that word must read.
        assertTrue("the more mark holds no word", !mark.isEmpty() && mark.get(0).length() > 0);
        Ui.readable(mark.get(0));
    }

    /** The parcel's tracking page, opened from a shipped order's detail by its latest step. */
    private static Activity tracking(Activity detail) throws Exception {
        // Waits for the shipped order's latest step on the detail, taps it to open tracking, and
        // waits for the tracking page's own step to show.
        waitShows(detail, "快件已从深圳发出");
        Screens.tapText(root(detail), "快件已从深圳发出");
        Activity tracking = Screens.follow(detail);
        waitShows(tracking, "商家已发货");
        return tracking;
    }

    /** The colour of the order's status in the list: black once the order is over, red while it waits on someone. */
    static int statusColour(View list, String orderNo) throws Exception {
        // Fails with the order number if no row shows it. Otherwise returns tv_status's current
        // text colour as an ARGB int.
        View row = Ui.row(list, orderNo);
        assertNotNull(orderNo + " not listed", row);
        return ((TextView) row.findViewById(R.id.tv_status)).getCurrentTextColor();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void usesACouponOnAnOrder() throws Exception {
        MainActivity main = as(SHOPPER);
        Activity order = ShopFlows.buyNow(main, "7");
        Screens.tap(order.findViewById(R.id.layout_coupon));
        Activity coupons = Screens.follow(order);
        waitShows(coupons, "无门槛5元券");
        ShopFlows.tapRow(root(coupons), "无门槛5元券");
        // Tapping the coupon returns to the order, which then shows the 5.00 taken off.
        waitShows(order, "-5.00");
        ViewGroup coupon = order.findViewById(R.id.layout_coupon);
        Ui.wordsApart((TextView) coupon.getChildAt(0), coupon.findViewById(R.id.tv_coupon_available_count), coupon.findViewById(R.id.tv_coupon_price));
        assertTrue("the summary reads one minus", Ui.shows(root(order), "- ¥5.00") && !Ui.shows(root(order), "¥-"));
        // Typing 1.05 as balance adds its own minus line to the summary. Typing 0 afterwards takes
        // the balance back out, so only the coupon counts at checkout.
        Screens.type(order.findViewById(R.id.et_consumedBalance), "1.05");
        assertTrue("the summary takes the balance typed", Ui.shows(root(order), "- ¥1.05"));
        Screens.type(order.findViewById(R.id.et_consumedBalance), "0");
        Screens.tap(order.findViewById(R.id.layout_coupon));
        Activity again = Screens.follow(order);
        waitShows(again, "无门槛5元券");
        int[] tabs = {R.id.layout_coupon_selection_available, R.id.layout_coupon_selection_unavailable};
        ProductJobsTest.chosenTab(again, tabs[0], tabs);
        Screens.tap(again.findViewById(tabs[1]));
        ProductJobsTest.chosenTab(again, tabs[1], tabs);
        // Complete closes the coupon screen without changing the chosen coupon, so -5.00 still
        // stands.
        Screens.tapText(root(again), again.getString(R.string.complete));
        assertTrue(again.isFinishing());
        assertTrue(Ui.shows(root(order), "-5.00"));
        // The comment box opens from its control before the note can be typed.
        Screens.tap(order.findViewById(R.id.layout_commentControler));
        Screens.type(order.findViewById(R.id.et_comment), "请用礼盒包装");
        ShopFlows.checkout(order, null);
        String orderNo = OrderFillingFragment.PaidTradeInfo.getInstance().mOrderNumber;
        // The note typed on the order must reach the server as the order's remark.
        assertTrue(StubServerProcess.getAsApp("order/" + orderNo).contains("\"remark\":\"请用礼盒包装\""));
        Activity detail = detail(main, orderNo);
        assertTrue(Ui.shows(root(detail), "优惠券"));
        // The detail must name the coupon and show the total of 325.00.
        assertTrue(Ui.shows(root(detail), "325.00"));
    }

    @Test
    public void aRedPacketOnAnOrderEndsWhenItsOwnDataSays() throws Exception {
        // 13800000001's 春节红包 ends on 2027-6-30 (data.json): the order shows that day, and my/bonus gives the same end.
        waitShows(ShopFlows.buyNow(as(Account.MOBILE), "7"), "2027-6-30");
        // The end day shown on the order and the endTime in the server's my/bonus answer come from
        // the same account data, so both must agree.
        assertTrue(StubServerProcess.getAsApp("my/bonus").contains("\"endTime\":1814356800000"));
    }

    @Test
    public void aCouponCodeCountsOnAnOrderOnlyIfItFitsTheOrder() throws Exception {
        MainActivity main = as(Account.register());
        Activity order = ShopFlows.buyNow(main, "7");
        Screens.tap(order.findViewById(R.id.layout_coupon));
        Activity coupons = Screens.follow(order);
        // The first code does not fit this order. The screen must say so in a toast and stay open.
        RewardJobsTest.redeem(coupons, "LANCOME50");
        RewardJobsTest.waitToast(coupons.getString(R.string.orders_filling_coupon_unavailable));
        assertFalse(coupons.isFinishing());
        // The second code fits. The coupon screen closes by itself, and the order shows 20.00
        // taken off.
        RewardJobsTest.redeem(coupons, "WELCOME20");
        Ui.waitUntil("the coupon taken", coupons::isFinishing);
        waitShows(order, "-20.00");
    }

    @Test
    public void serviceChatRouteReachesTheChatClient() throws Exception {
        MainActivity main = Screens.startApp();
        // The log is cleared first, so any MCClient entry found must come from this jump.
        ShadowLog.clear();
        // onJumpHandler returns the name of the class the route reached, here the chat client's.
        assertEquals("com.mechat.mechatlibrary.MCClient", JumpUtil.onJumpHandler(main, "serviceChat", ""));
        assertFalse(ShadowLog.getLogsForTag("MCClient").isEmpty());
    }

    @Test
    public void pricesUseTheRatesAndCurrencyOfTheLocation() throws Exception {
        MainActivity main = Screens.startApp();
        // Prices are read only after the rates have loaded and the symbol is ¥. The version status
        // the app reports must then be 0.
        Ui.waitUntil("rates", () -> "¥".equals(CurrencyTypeHelper.getInstance().getMoneySymbol()));
        assertEquals(0, InternationalTypeManager.getInstance().getInternationalVersionStatus());
        Activity detail = ShopFlows.product(main, "1");
        ListView rows = ShopFlows.list(detail, R.id.lv_productDetail);
        Ui.scrollTo(rows, "中国专柜价");
        assertTrue(Ui.shows(rows, "¥760"));
    }
}
