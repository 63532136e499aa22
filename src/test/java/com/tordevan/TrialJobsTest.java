/*
 * Drives the app's free-trial screens end to end under Robolectric and checks what a user sees:
 * the trial centre's three status tabs, sharing a trial post, applying for it, a finished trial's
 * applicant list, and free samples picked in the cart and carried onto an order. The static
 * helpers at the top open the centre and a post, fill in a new address and read on-screen texts;
 * the tests chain them and then wait on the UI. Several tests start from a new account, so the
 * trial post's button begins at the apply state.
 */
package com.tordevan;

import static com.tordevan.RewardJobsTest.open;
import static com.tordevan.testing.Ui.root;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.tordevan.testing.Account;
import com.tordevan.testing.Screens;
import com.tordevan.testing.StubServerProcess;
import com.tordevan.testing.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;


/** The free-trial centre, sharing a trial, applying for it, its applicants. */
@RunWith(RobolectricTestRunner.class)
public class TrialJobsTest {

    /** The trial centre, opened from the home screen's trial menu, on its first tab. */
    static Activity trialCentre(Activity home) throws Exception {
        // Waits for the text "10" because the trial list fills in after the screen opens;
        // returning earlier would hand callers an empty centre.
        Activity centre = open(home, R.id.layout_trialCenter);
        Ui.waitUntil("the trials", () -> Ui.shows(root(centre), "10"));
        return centre;
    }

    /** The post of the trial on the current tab of the centre. */
    static Activity trialPost(Activity centre, String title) throws Exception {
        // The title is awaited because the post's contents arrive after it opens, so reads of its
        // views before this would see blank text.
        Activity post = open(centre, R.id.layoutOfItem);
        Ui.waitUntil("the trial post", () -> Ui.shows(root(post), title));
        return post;
    }

    /** On the new-address screen: picks the first area, types the receiver and saves. */
    static void addAddress(Activity address) throws Exception {
        // The picker is confirmed without changing its choice, so whatever it selects first
        // becomes the area.
        Screens.tap(address.findViewById(R.id.tv_selectArea));
        Screens.tap(address.findViewById(R.id.tv_pickerConfirm));
        Screens.type(address.findViewById(R.id.et_receiverName), "小新");
        Screens.type(address.findViewById(R.id.et_mobile), "13912345678");
        Screens.type(address.findViewById(R.id.et_detail), "人民路1号");
        Screens.tap(address.findViewById(R.id.btn_save));
    }

    /**
     * The same view shows the post's state, and the tests compare it against the apply, applied
     * and applied-users status strings.
     */
    static String applyButton(Activity post) {
        return ((TextView) post.findViewById(R.id.tv_join_to_album)).getText().toString();
    }

    /** The texts that show inside the window (the pager's pages beside the current one lie outside it). */
    static java.util.List<String> inWindow(Activity a) {
        // isShown alone is true for pager pages that sit beside the current one, so a text counts
        // only when getGlobalVisibleRect also finds part of it inside the window.
        java.util.List<String> out = new java.util.ArrayList<>();
        for (TextView t : StartupJobsTest.views(root(a), TextView.class)) {
            if (t.isShown() && t.getGlobalVisibleRect(new android.graphics.Rect())) {
                out.add(t.getText().toString());
            }
        }
        return out;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void trialCentreListsTrialsByStatus() throws Exception {
        Activity centre = trialCentre(Screens.startApp());
        assertTrue(inWindow(centre).contains("10"));
        int[] tabs = {R.id.layout_property_on_going, R.id.layout_property_to_start, R.id.layout_property_finished};
        ProductJobsTest.chosenTab(centre, tabs[0], tabs);
        // The countdown ticks, so it is awaited by pattern, for example "Applications close in 03
        // days 12:05:09", rather than by exact text.
        Ui.waitUntil("the countdown", () -> inWindow(centre).stream().anyMatch(t -> t.matches("Applications close in \\d\\d days \\d\\d:\\d\\d:\\d\\d")));
        Ui.readable((TextView) Screens.findText(root(centre), "Applications close in "));
        Screens.tap(centre.findViewById(tabs[1]));
        // Lets the pager finish moving before the window is read; otherwise the old page could
        // still be inside it.
        Ui.frames(centre);
        ProductJobsTest.chosenTab(centre, tabs[1], tabs);
        java.util.List<String> shown = inWindow(centre);
        // The new tab's "5" must be inside the window while the first tab's "10" has moved out.
        assertTrue(shown.contains("5") && !shown.contains("10"));
        Ui.waitUntil("the countdown to the start", () -> inWindow(centre).stream().anyMatch(t -> t.startsWith("Applications open in ")));
        Screens.tapText(root(centre), "Past trials");
        Ui.waitUntil("the finished trial", () -> Ui.shows(root(centre), "14"));
        Ui.frames(centre);
        shown = inWindow(centre);
        assertTrue(shown.contains("14") && !shown.contains("5"));
        Screens.tapText(root(centre), "Ongoing");
        Ui.frames(centre);
        shown = inWindow(centre);
        // Returning to the first tab must bring "10" back into view and push the finished tab's
        // "14" out.
        assertTrue(shown.contains("10") && !shown.contains("14"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void userAppliesForATrialAfterSharingIt() throws Exception {
        // A new account keeps earlier applications from changing the button's starting text.
        MainActivity home = Account.newUser();
        Activity post = trialPost(trialCentre(home), "兰蔻清滢柔肤水小样免费试用");
        assertEquals(post.getString(R.string.trial_apply_status_apply), applyButton(post));
        Ui.wordsApart(post.findViewById(R.id.layout_bottom_tool_bar));
        Ui.readable((TextView) post.findViewById(R.id.tv_join_to_album));
        Activity share = open(post, R.id.layout_join_to_album);
        assertTrue(Ui.shows(root(share), "分享后即可申请试用"));
        Ui.opaque(root(share));
        // A text message: the app counts the return from the messaging app as a finished share.
        Screens.tap(share.findViewById(R.id.layout_message));
        // Pausing and then resuming the share screen stands in for leaving to the messaging app
        // and coming back.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(share);
        instrumentation.callActivityOnResume(share);
        Activity apply = Screens.follow(post);
        // The screen started after the share must host the apply form.
        assertTrue(Screens.shown(apply) instanceof TrialApplyFragment);

        // Gives the form 500 ms to settle before the first tap on Submit.
        Ui.settle(500);
        Screens.tapText(root(apply), "Submit");
        // The form checks the address first: with none saved, it shows the no-address toast and
        // sends nothing.
        assertEquals(apply.getString(R.string.trial_apply_receiver_no_address), ShadowToast.getTextOfLatestToast());
        addAddress(open(apply, R.id.layout_addressInfo));
        Ui.waitUntil("the new address", () -> Ui.shows(root(apply), "人民路1号"));
        Screens.tapText(root(apply), "Submit");
        // With an address saved, the next check is the reason, so an empty reason gives its own
        // toast.
        assertEquals(apply.getString(R.string.trial_apply_receiver_no_reason), ShadowToast.getTextOfLatestToast());
        Screens.type(apply.findViewById(R.id.edit_content), "想试试这款水");
        Screens.tapText(root(apply), "Submit");
        // The apply screen finishes once the application goes through; the post then has to update
        // its button to the applied status.
        Ui.waitUntil("the application", apply::isFinishing);
        Ui.waitUntil("the post to show it", () -> post.getString(R.string.trial_apply_status_applied).equals(applyButton(post)));
    }

    @Test
    public void trialShareThatEndsCancelledOpensNoApplication() throws Exception {
        MainActivity home = Account.newUser();
        Activity post = trialPost(trialCentre(home), "兰蔻清滢柔肤水小样免费试用");
        Activity share = open(post, R.id.layout_join_to_album);
        Screens.tap(share.findViewById(R.id.layout_xinlang));
        // A share that ends cancelled gives a toast and no apply screen.
        Ui.waitUntil("the share's end", () -> share.getString(R.string.share_platform_share_cancelled).equals(ShadowToast.getTextOfLatestToast()));
        Screens.tap(share.findViewById(R.id.layout_wechat));
        // The second tile gives a toast built from the platform name followed by the cannot-share
        // text.
        assertEquals(share.getString(R.string.share_platform_apk_wechat) + share.getString(R.string.share_platform_cannot_share),
                ShadowToast.getTextOfLatestToast());
        // After both failed shares, the share screen stays open and no activity has been started.
        assertFalse(share.isFinishing());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void finishedTrialListsItsApplicants() throws Exception {
        Activity centre = trialCentre(Screens.startApp());
        Screens.tapText(root(centre), "Past trials");
        Ui.waitUntil("the finished trial", () -> Ui.shows(root(centre), "14"));
        Ui.frames(centre);
        // The text "14" sits inside the finished trial's row, so the walk up its parents stops at
        // the view with the row id; the text must have such an ancestor for the loop to end.
        View finished = Screens.findText(root(centre), "14");
        while (finished.getId() != R.id.layoutOfItem) {
            finished = (View) finished.getParent();
        }
        Screens.tap(finished);
        Activity post = Screens.follow(centre);
        // A finished trial's button shows the applied-users status instead of apply, and tapping
        // it opens the applicant list.
        Ui.waitUntil("the trial post", () -> post.getString(R.string.trial_apply_status_applied_users).equals(applyButton(post)));
        Ui.wordsApart(post.findViewById(R.id.layout_bottom_tool_bar));
        Ui.readable((TextView) post.findViewById(R.id.tv_join_to_album));
        Activity users = open(post, R.id.layout_join_to_album);
        Ui.waitUntil("the applicants", () -> Ui.shows(root(users), "小美") && Ui.shows(root(users), "小雅"));
    }

    /** The cart's row of the free sample with the name (scrolled to), its pick button. */
    static View sample(GridView rows, String name) throws Exception {
        // The callback returns null while the sample is not among the visible children, and a pick
        // button once it is; rows lacking layout_checked are not samples and are skipped.
        return Ui.scrollTo(rows, list -> {
            for (int j = 0; j < rows.getChildCount(); j++) {
                View pick = rows.getChildAt(j).findViewById(R.id.layout_checked);
                if (pick != null && Ui.shows(rows.getChildAt(j), name)) {
                    return pick;
                }
            }
            return null;
        });
    }

    @Test
    public void cartOffersFreeSamplesUpToTheLimitAndTheOrderTakesThem() throws Exception {
        MainActivity home = Account.newUser();
        Activity detail = ShopFlows.product(home, "5");
        ShopFlows.addToCart(detail, null);
        Screens.tap(ShopFlows.popup().findViewById(R.id.layout_goShopcart));
        Activity cart = Screens.follow(detail);
        Ui.waitShows(cart, "资生堂红腰子精华");
        GridView rows = (GridView) cart.findViewById(R.id.gv_Favourite);
        // More than four rows means the sample list has loaded beyond the cart's own product.
        Ui.waitUntil("the samples", () -> rows.getCount() > 4);
        Screens.tap(sample(rows, "兰蔻清滢柔肤水小样"));
        Screens.tap(sample(rows, "雅诗兰黛DW持妆粉底液"));
        // Clearing earlier toasts makes the check below see only the toast from the third pick.
        ShadowToast.reset();
        Screens.tap(sample(rows, "迪奥烈艳蓝金唇膏"));
        // After two picks the third is refused with the limit toast, so the limit here is two
        // samples.
        assertEquals(cart.getString(R.string.shoppingcart_get_limitation), ShadowToast.getTextOfLatestToast());

        Activity order = open(cart, R.id.btn_checkout);
        View samples = order.findViewById(R.id.list_present_product);
        Ui.waitUntil("the samples on the order", () -> Ui.rowsShow(samples, "兰蔻清滢柔肤水小样") && Ui.rowsShow(samples, "雅诗兰黛DW持妆粉底液"));
        // The refused sample must not reach the order's present list.
        assertFalse(Ui.rowsShow(samples, "迪奥烈艳蓝金唇膏"));
        addAddress(open(order, R.id.layout_content));
        Ui.waitUntil("the new address", () -> Ui.shows(root(order), "人民路1号"));
        ShopFlows.checkout(order, null);
        // The order number kept by PaidTradeInfo after checkout is used to fetch the placed order
        // from the stub server.
        String placed = StubServerProcess.getAsApp("order/" + OrderFillingFragment.PaidTradeInfo.getInstance().mOrderNumber);
        // The order text is passed as the failure message, so a failing run shows what the server
        // stored.
        assertTrue(placed, placed.contains("兰蔻清滢柔肤水小样") && placed.contains("雅诗兰黛DW持妆粉底液") && !placed.contains("迪奥"));
    }
}
