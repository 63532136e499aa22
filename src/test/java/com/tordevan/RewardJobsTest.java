/*
 * Robolectric tests drive the app's reward screens against the stub server, opened from the "my"
 * tab or from JumpUtil links, and check what they show and the toasts, dialogs and started
 * activities they leave. Small helpers chain the steps. open taps an entry view and follows the
 * activity that tap started, so each entry it is given must start a screen. redeem submits a
 * coupon code. waitToast and assertReturnsToSecurity poll Robolectric's shadows until the app
 * answers. Tests that need balance records or revenue shares log in as BALANCE_USER; the rest
 * start from a fresh account made by Account.newUser.
 */
package com.tordevan;

import static com.tordevan.testing.Ui.root;
import static com.tordevan.testing.Ui.waitShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.JumpUtil;
import com.tordevan.testing.Account;
import com.tordevan.testing.Screens;
import com.tordevan.testing.StubServerProcess;
import com.tordevan.testing.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Coupons, balance, pay password, points, the points mall and the reward page. */
@RunWith(RobolectricTestRunner.class)
public class RewardJobsTest {

    /** An account of the server's data that only these tests use: balance records and revenue shares. */
    static final String BALANCE_USER = "13800000020";

    /**
     * Taps the entry view, then returns the activity it started by way of Screens.follow; the
     * tests chain these calls screen by screen, each result being the next call's starting screen.
     */
    static Activity open(Activity from, int entry) throws Exception {
        Screens.tap(from.findViewById(entry));
        return Screens.follow(from);
    }

    /** The "my" tab, opened from the footer of the home screen. */
    static Activity myTab(Activity home) throws Exception {
        return open(home, R.id.footer_layout_myAccount);
    }

    static void waitToast(String text) throws Exception {
        // Only the latest toast is compared, so a later toast hides an earlier one; the poll
        // passes once the app's answer has become the latest.
        Ui.waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The code is typed as given, even when empty, so a test can check the screen's own answer to
     * an empty field.
     */
    static void redeem(Activity coupons, String code) throws Exception {
        Screens.type(coupons.findViewById(R.id.et_coupon_code), code);
        Screens.tap(coupons.findViewById(R.id.tv_coupon_code_commit));
    }

    /** The app's answer to a saved pay password: back to the screen that started the flow. */
    static void assertReturnsToSecurity() throws Exception {
        // The wait is on the application's queue; getNextStartedActivity then takes the intent off
        // it, so later peeks in the test see only later starts.
        Ui.waitUntil("the flow's end", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // FLAG_ACTIVITY_CLEAR_TOP brings the earlier screen back and closes those above it, rather
        // than stacking a new copy.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void myCouponsListTheUsersCouponsAndOpenTheirProducts() throws Exception {
        MainActivity home = Account.newUser();
        Activity coupons = open(myTab(home), R.id.layout_my_coupon);
        // A new user has no coupons yet, so the empty text shows before any code is redeemed.
        waitShows(coupons, coupons.getString(R.string.my_coupon_empty));
        redeem(coupons, "WELCOME20");
        waitShows(coupons, "新人满199减20");
        redeem(coupons, "LANCOME50");
        waitShows(coupons, "兰蔻满399减50");
        // Both redeemed coupons count as usable and none as used, so the tab labels end in (2) and
        // (0).
        assertTrue(Ui.shows(root(coupons), coupons.getString(R.string.product_detail_coupon_can_used) + "(2)"));
        assertTrue(Ui.shows(root(coupons), coupons.getString(R.string.product_detail_coupon_used) + "(0)"));

        View lancome = Screens.findText(root(coupons), "兰蔻满399减50");
        // The use button is found through the parent of the coupon's title, so it is the one on
        // that coupon's own row.
        Ui.readable(((View) lancome.getParent()).findViewById(R.id.tv_use));
        Screens.tap(((View) lancome.getParent()).findViewById(R.id.tv_use));
        // The tap closes the coupon list before the product list opens, so the test waits for
        // finishing before it follows the next activity.
        Ui.waitUntil("the coupon's page to close", () -> coupons.isFinishing());
        Activity products = Screens.follow(coupons);
        assertTrue(Screens.shown(products) instanceof ProductListFragment);
        Ui.waitUntil("the coupon's products", () -> Ui.rowsShow(root(products), "兰蔻清滢柔肤水小样"));
        String shown = Ui.rowTexts(root(products)).toString();
        // The rows must hold the coupon's products and not the one name checked as outside it; the
        // row texts go into the message, so a failure shows what was listed.
        assertTrue(shown, shown.contains("兰蔻小黑瓶精华肌底液") && shown.contains("兰蔻菁纯面霜") && !shown.contains("雅诗兰黛"));
        android.widget.GridView grid = ((com.stay.pull.lib.PullToRefreshHeadGridView) products.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
        // Each tap on the show-type switch changes the grid: the first tap gives 2 columns and the
        // second 1, so the array's order matters.
        for (int columns : new int[]{2, 1}) {
            Screens.tapText(products.findViewById(R.id.layout_product_list_head), products.getString(R.string.product_list_show_type));
            assertEquals(columns, grid.getNumColumns());
        }
    }

    @Test
    public void shareAppRowOpensTheShareSheet() throws Exception {
        MainActivity home = Account.newUser();
        Activity points = open(myTab(home), R.id.layout_my_points);
        waitShows(points, "分享应用");
        Screens.tapText(root(points), "分享应用");
        // The share row's tap starts an activity; waiting on the application's queue keeps
        // Screens.follow from running before the start happens.
        Ui.waitUntil("the share sheet", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertTrue(Screens.follow(points) instanceof ShareEntryModuleActivity);
        // The check is that the ShareData singleton holds the points screen's earn-by-sharing text
        // once the sheet opens.
        assertEquals(points.getString(R.string.earn_point_share), ShareEntryModuleActivity.ShareData.getInstance().mShareAwardText);
    }

    @Test
    public void couponCodeLinkRedeemsTheCode() throws Exception {
        MainActivity home = Account.newUser();
        // The couponCode link opens two screens in turn: a coupon list from home, then a code
        // screen from that list, whose field holds the link's parameter.
        JumpUtil.onJumpHandler(home, "couponCode", "welcome20");
        Activity list = Screens.follow(home);
        Activity code = Screens.follow(list);
        assertEquals("welcome20", ((EditText) code.findViewById(R.id.CouponText)).getText().toString());
        Screens.tapText(root(code), "Redeem");
        // The redeemed coupon shows on the list behind the code screen, so waitShows looks at
        // list, not at code.
        waitShows(list, "新人满199减20");
        // A second code typed over the first is redeemed too; the code screen stays open between
        // redemptions.
        Screens.type(code.findViewById(R.id.CouponText), "FREE5");
        Screens.tapText(root(code), "Redeem");
        waitShows(list, "无门槛5元券");
        Screens.tapText(root(code), code.getString(R.string.my_coupons));
        // The my-coupons text closes the code screen at once, so isFinishing holds with no wait.
        assertTrue(code.isFinishing());
    }

    @Test
    public void couponCodeMustBeGivenKnownAndNew() throws Exception {
        MainActivity home = Account.newUser();
        Activity coupons = open(myTab(home), R.id.layout_my_coupon);
        redeem(coupons, "");
        // The empty code is refused with a toast that is read at once, with no wait.
        assertEquals(coupons.getString(R.string.orders_filling_coupon_input_code), ShadowToast.getTextOfLatestToast());
        redeem(coupons, "NOSUCHCODE");
        // The unknown code and, later, the code taken twice are refused with toasts that come
        // after a reply, so those are waited for.
        waitToast("优惠码不存在");
        redeem(coupons, "FREE5");
        waitShows(coupons, "无门槛5元券");
        // FREE5 redeemed a second time checks the duplicate case.
        redeem(coupons, "FREE5");
        waitToast("您已经领取过该优惠券");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void myBalanceListsTheBalanceRecords() throws Exception {
        MainActivity home = Screens.startApp();
        // BALANCE_USER holds the server's balance records, so this test logs in as it rather than
        // making a new account.
        Account.logIn(home, BALANCE_USER, Account.PASSWORD);
        Activity balance = open(myTab(home), R.id.layout_my_balance);
        waitShows(balance, "充值");
        // The order-payment record carries its order number in its text.
        assertTrue(Ui.shows(root(balance), "订单支付 D1700000600"));
        Ui.readable(Ui.row(root(balance), "充值").findViewById(R.id.tv_amount));
        assertEquals("¥500.00", ((TextView) balance.findViewById(R.id.tv_totalAmount)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void accountShowsBalanceAndRevenueShareTabs() throws Exception {
        MainActivity home = Screens.startApp();
        Account.logIn(home, BALANCE_USER, Account.PASSWORD);
        // The balance link opens the account screen with the balance records listed first, the
        // same records as on my balance.
        JumpUtil.onJumpHandler(home, "balance", "");
        Activity account = Screens.follow(home);
        waitShows(account, "订单支付 D1700000600");
        Ui.readable(account.findViewById(R.id.tv_my_balance_text), Ui.row(root(account), "订单支付").findViewById(R.id.tv_balance_or_share_amount));
        // Here the total shows with no currency sign, unlike tv_totalAmount on my balance.
        assertEquals("500.00", ((TextView) account.findViewById(R.id.tv_user_account_total_amount)).getText().toString());
        // Revenue share swaps the list in place on the same activity, so waitShows looks at
        // account again.
        Screens.tap(account.findViewById(R.id.layout_my_revenue_share));
        waitShows(account, "好友下单分成");
        Ui.readable(Ui.row(root(account), "分成待到账").findViewById(R.id.tv_balance_or_share_amount));
        assertTrue(Ui.shows(root(account), "分成待到账"));
        // 15.00 to account and 8.00 pending are BALANCE_USER's revenue-share sums; the reward page
        // test checks the same figures.
        assertEquals("15.00", ((TextView) account.findViewById(R.id.tv_to_account_amount)).getText().toString());
        assertEquals("8.00", ((TextView) account.findViewById(R.id.tv_pre_share_amount)).getText().toString());
        // Each record's words read on its row's ground, white or grey in turn.
        android.view.ViewGroup records = account.findViewById(R.id.list_balance_or_share);
        for (int i = 0; i < records.getChildCount(); i++) {
            Ui.readable((TextView) records.getChildAt(i).findViewById(R.id.tv_balance_or_share_desc), (TextView) records.getChildAt(i).findViewById(R.id.tv_balance_or_share_time));
        }
    }

    @Test
    public void payPasswordIsSetThenChanged() throws Exception {
        MainActivity home = Account.newUser();
        // In account security, the pay password's state text tells whether one is set.
        Activity setting = open(myTab(home), R.id.layout_setting);
        Activity security = open(setting, R.id.layout_account_security);
        waitShows(security, security.getString(R.string.balance_password_not_set));
        Activity input = open(security, R.id.modify_balance_password);
        // ShopFlows.typePassword fills the six digit cells one by one; the confirm entry is a
        // separate screen opened from this one.
        ShopFlows.typePassword(input.findViewById(R.id.numberpassword), "135790");
        Activity confirm = open(input, R.id.tv_balance_input);
        ShopFlows.typePassword(confirm.findViewById(R.id.numberpassword_confirm), "135791");
        // A confirm entry that differs from the first gives the mismatch toast at once and leaves
        // the confirm button disabled.
        assertEquals(confirm.getString(R.string.register_register_prompt_password_unmatched), ShadowToast.getTextOfLatestToast());
        assertFalse(confirm.findViewById(R.id.tv_balance_confirm).isEnabled());
        // Typing again replaces each cell's digit, so the matching entry writes over the wrong
        // one.
        ShopFlows.typePassword(confirm.findViewById(R.id.numberpassword_confirm), "135790");
        Screens.tap(confirm.findViewById(R.id.tv_balance_confirm));
        assertReturnsToSecurity();

        // The saved password sent the app back by CLEAR_TOP, so security is opened again from
        // setting, and its state text now says set.
        security = open(setting, R.id.layout_account_security);
        waitShows(security, security.getString(R.string.balance_password_setted));
        // Changing goes through the modify entry, then the reset entry, whose screen asks for the
        // current password first.
        Activity change = open(open(security, R.id.modify_balance_password), R.id.layout_reset_balance_password);
        ShopFlows.typePassword(change.findViewById(R.id.numberpassword), "135790");
        input = open(change, R.id.tv_balance_input);
        ShopFlows.typePassword(input.findViewById(R.id.numberpassword), "246800");
        confirm = open(input, R.id.tv_balance_input);
        ShopFlows.typePassword(confirm.findViewById(R.id.numberpassword_confirm), "246800");
        Screens.tap(confirm.findViewById(R.id.tv_balance_confirm));
        assertReturnsToSecurity();

        // After the second change, 246800 is the password the change screen takes, shown by the
        // next screen holding the input fragment for a new one.
        change = open(open(security, R.id.modify_balance_password), R.id.layout_reset_balance_password);
        ShopFlows.typePassword(change.findViewById(R.id.numberpassword), "246800");
        assertTrue(Screens.shown(open(change, R.id.tv_balance_input)) instanceof BalancePasswordInputFragment);
    }

    @Test
    public void payPasswordChangeNeedsTheOriginal() throws Exception {
        MainActivity home = Screens.startApp();
        // Account.logIn with no arguments logs in an account whose pay password is already set, as
        // the state text checked next shows.
        Account.logIn(home);
        Activity security = open(open(myTab(home), R.id.layout_setting), R.id.layout_account_security);
        waitShows(security, security.getString(R.string.balance_password_setted));
        Activity change = open(open(security, R.id.modify_balance_password), R.id.layout_reset_balance_password);
        // 111111 is not that account's pay password, so the app answers with a dialog instead of
        // moving on.
        ShopFlows.typePassword(change.findViewById(R.id.numberpassword), "111111");
        Screens.tap(change.findViewById(R.id.tv_balance_input));
        Ui.waitUntil("the wrong-password box", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(change.getString(R.string.account_password_prompt_incorrect),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // No screen starts: a wrong password keeps the user on the change screen.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void signInEarnsPointsOncePerDay() throws Exception {
        MainActivity home = Account.newUser();
        Activity my = myTab(home);
        Activity points = open(my, R.id.layout_my_points);
        waitShows(points, "每日签到");
        waitShows(points, "雅诗兰黛DW持妆粉底液");
        Ui.wordsApart(points.findViewById(R.id.lv_points_product));
        // 0/1 is the day's sign-in progress; one sign-in gives 5 points and turns it to 1/1.
        assertTrue(Ui.shows(root(points), "0/1"));
        Screens.tapText(root(points), "每日签到");
        waitShows(points, points.getString(R.string.my_points) + "(5)");
        assertTrue(Ui.shows(root(points), "1/1"));
        Screens.tapText(root(points), "每日签到");
        // A second sign-in the same day is refused with a toast.
        waitToast("今天已经签到过了");

        Activity again = open(my, R.id.layout_my_points);
        // A newly opened points screen reads the points from the server, so 5 there shows the
        // sign-in was stored, not just shown.
        Ui.waitUntil("the points from the server", () -> "5".equals(((TextView) again.findViewById(R.id.tv_payPoints)).getText().toString()));
    }

    @Test
    public void pointsBuyAProductInThePointsMall() throws Exception {
        MainActivity home = Account.newUser();
        Activity my = myTab(home);
        Activity points = open(my, R.id.layout_my_points);
        waitShows(points, "每日签到");
        Screens.tapText(root(points), "每日签到");
        // The sign-in gives 5 points, the price the mall product asks below.
        waitShows(points, "1/1");

        waitShows(points, "雅诗兰黛DW持妆粉底液");
        Screens.tapText(root(points), "雅诗兰黛DW持妆粉底液");
        Activity product = Screens.follow(points);
        // The product's price in points is 5, what the sign-in gave, so the exchange may go on.
        Ui.waitUntil("the product's points", () -> "5".equals(((TextView) product.findViewById(R.id.payPoints)).getText().toString()));
        Activity order = open(product, R.id.btn_exchange);
        assertTrue(Screens.shown(order) instanceof OrderFillingFragment);
        // An address is added through the order's address entry before checkout.
        TrialJobsTest.addAddress(open(order, R.id.layout_content));
        Ui.waitUntil("the new address", () -> Ui.shows(root(order), "人民路1号"));
        Screens.tap(order.findViewById(R.id.btn_checkout));
        Ui.waitUntil("the exchange order", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // Following the started activity takes it off the queue before the points screen is opened
        // again.
        Screens.follow(order);

        Activity again = open(my, R.id.layout_my_points);
        // 5 points less the 5-point price leaves 0 on the server.
        Ui.waitUntil("the points left on the server", () -> "0".equals(((TextView) again.findViewById(R.id.tv_payPoints)).getText().toString()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pointsMallNeedsEnoughPoints() throws Exception {
        MainActivity home = Account.newUser();
        // The pointsMallList link opens the mall with no sign-in first, so the new user lacks
        // points for the product.
        JumpUtil.onJumpHandler(home, "pointsMallList", "");
        Activity mall = Screens.follow(home);
        waitShows(mall, "雅诗兰黛DW持妆粉底液");
        Screens.tapText(root(mall), "雅诗兰黛DW持妆粉底液");
        Activity product = Screens.follow(mall);
        waitShows(product, "雅诗兰黛DW持妆粉底液");
        TextView exchange = product.findViewById(R.id.btn_exchange);
        // The exchange button is brought into the window and checked readable before the tap, as a
        // user would see it.
        Screens.bringIntoWindow(exchange);
        Ui.readable(exchange);
        Screens.tap(exchange);
        assertEquals(product.getString(R.string.bonus_points_not_enough), ShadowToast.getTextOfLatestToast());
        // Nothing starts: too few points stop the exchange at the toast.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null);
    }

    @Test
    public void myProfitShowsTheRewardPage() throws Exception {
        MainActivity home = Screens.startApp();
        Account.logIn(home, BALANCE_USER, Account.PASSWORD);
        // The myProfit link opens a screen whose web view loads the reward page from the app's
        // domain.
        JumpUtil.onJumpHandler(home, "myProfit", "");
        Activity profit = Screens.follow(home);
        android.webkit.WebView web = (android.webkit.WebView) profit.findViewById(R.id.webView);
        Ui.waitUntil("the reward page", () -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(GlobalInfo.getInstance().getDomain()));
        // Robolectric's web view records the URL without loading it, so the page is fetched from
        // the stub server by the path after the domain.
        String page = StubServerProcess.get(url.substring(GlobalInfo.getInstance().getDomain().length()));
        // The page must carry KEKE520 and the same 15.00 and 8.00 as the revenue-share tab.
        assertTrue(page, page.contains("KEKE520") && page.contains("已到账 ¥15.00") && page.contains("待到账 ¥8.00"));
    }
}
