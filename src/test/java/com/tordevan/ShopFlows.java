package com.tordevan;

import static com.tordevan.testing.Ui.root;
import static com.tordevan.testing.Ui.waitShows;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tordevan.base.JumpUtil;
import com.tordevan.testing.Screens;
import com.tordevan.testing.Ui;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Steps that the shop, order and refund tests share: what a user does on the way to a job. */
final class ShopFlows {

    private ShopFlows() {
    }

    /** Opens a screen by a JumpUtil type (a link from a page, a push or an H5 page) and follows it. */
    static Activity jump(Activity from, String type, String param) throws Exception {
        JumpUtil.onJumpHandler(from, type, param);
        Activity next = Screens.follow(from);
        Ui.settle(1000);
        return next;
    }

    static Activity product(Activity from, String id) throws Exception {
        Activity detail = jump(from, "product", id);
        Ui.waitUntil("product detail", () -> list(detail, R.id.lv_productDetail).getCount() > 1);
        Ui.settle(300);
        return detail;
    }

    static ListView list(Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    /** Scrolls the list row by row, as a user does, and returns every text it showed. */
    static String scrolled(ListView list) throws Exception {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            list.setSelection(i);
            Ui.settle(100);
            all.append(Ui.texts(list)).append('\n');
        }
        return all.toString();
    }

    /** Waits until the screen shows the text, and taps it. */
    static void tapWhenShown(Activity activity, String text) throws Exception {
        Ui.waitUntil("\"" + text + "\"", () -> Screens.findText(root(activity), text) != null);
        Screens.tapText(root(activity), text);
    }

    /** Taps the row of a list (an AdapterView) that shows the text, scrolled into the window as a user scrolls to it. */
    static void tapRow(View root, String text) throws Exception {
        View row = Ui.row(root, text);
        assertNotNull("no row shows \"" + text + "\"", row);
        Screens.bringIntoWindow(row);
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        Ui.settle(300);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The content of the popup (add to cart, coupons) that the last tap opened. */
    static View popup() {
        PopupWindow window = popupWindow();
        assertNotNull("no popup", window);
        return window.getContentView();
    }

    /** The popup window the last tap opened, or null. */
    static PopupWindow popupWindow() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** On the product detail: picks the SKU value in the popup and adds it to the cart. */
    static void addToCart(Activity detail, String sku) throws Exception {
        Screens.tapText(root(detail), "Add to cart");
        View popup = popup();
        if (sku != null) {
            Screens.tapText(popup, sku);
        }
        ShadowToast.reset();
        Screens.tap(popup.findViewById(R.id.btn_add_shoppingcart));
        Ui.waitUntil("added", () -> toast() != null);
    }

    /** The index-th SKU value shown as an image (a colour swatch) under root. */
    static View swatch(View root, int index) {
        java.util.ArrayList<View> views = new java.util.ArrayList<>();
        root.addTouchables(views);
        views.removeIf(view -> view.getId() != R.id.btnImage);
        return views.get(index);
    }

    /** On the order screen: opens the other payment methods and picks one by its name. */
    static void choosePayment(Activity order, String name) throws Exception {
        waitShows(order, "支付宝");
        Screens.tapText(root(order), "More payment methods");
        Screens.tapText(root(order), name);
    }

    /** Taps the order screen's pay button and, for balance, types the pay password. */
    static void checkout(Activity order, String payPassword) throws Exception {
        Screens.tap(order.findViewById(R.id.btn_checkout));
        if (payPassword != null) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            ViewGroup cells = (ViewGroup) dialog.findViewById(R.id.numberpassword);
            assertTrue(Ui.shows(dialog.getWindow().getDecorView(), dialog.getContext().getString(R.string.balance_password_input_title)));
            typePassword(cells, payPassword);
            Screens.tap(dialog.findViewById(R.id.dialog_btn_right));
        }
        Ui.settle(1500);
    }

    /**
     * Types the digits into the cells of a NumberPasswordEditText. A cell is a sixth of the box and
     * takes one digit; the label above the box says what goes in it, so Screens.type's hint and
     * width checks don't fit a cell: each is brought into the window and its digit set, replacing
     * one typed before (a second try types over the first).
     */
    static void typePassword(ViewGroup cells, String digits) throws Exception {
        for (int i = 0; i < digits.length(); i++) {
            View cell = cells.getChildAt(i).findViewById(R.id.et_number_password);
            Screens.bringIntoWindow(cell);
            cell.requestFocus();
            ((TextView) cell).setText(digits.substring(i, i + 1));
            Ui.settle(50);
        }
    }

    /** Product detail, buy now, then the order screen. */
    static Activity buyNow(Activity from, String productId) throws Exception {
        Activity detail = product(from, productId);
        Screens.tapText(root(detail), "Buy now");
        Activity order = Screens.follow(detail);
        waitShows(order, "支付宝");
        return order;
    }

    /** The orders list, as the Me tab's "All orders" opens it. */
    static Activity orders(MainActivity main) throws Exception {
        return ordersFromMe(RewardJobsTest.myTab(main));
    }

    /** The orders list, as the Me screen's "All orders" opens it. */
    static Activity ordersFromMe(Activity me) throws Exception {
        tapWhenShown(me, "All orders");
        Activity list = Screens.follow(me);
        Ui.settle(1500);
        return list;
    }
}
