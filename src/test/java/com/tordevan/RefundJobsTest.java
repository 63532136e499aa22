package com.tordevan;

import static com.tordevan.OrderJobsTest.SHOPPER;
import static com.tordevan.OrderJobsTest.as;
import static com.tordevan.OrderJobsTest.detail;
import static com.tordevan.OrderJobsTest.order;
import static com.tordevan.testing.Ui.root;
import static com.tordevan.testing.Ui.waitShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.tordevan.testing.Screens;
import com.tordevan.testing.StubServerProcess;
import com.tordevan.testing.Ui;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Refund or return applications, return logistics, refund status and the refund list. */
@RunWith(RobolectricTestRunner.class)
public class RefundJobsTest {
    /** Lets answers still on their way land before Robolectric tears the app down. */
    @After
    public void letAnswersLand() throws Exception {
        Ui.finishRequests();
    }

    /** From the order's detail: taps the item's refund button and fills the application form. */
    static Activity apply(Activity detail, int kind, String amount) throws Exception {
        Screens.tap(detail.findViewById(R.id.tv_refund));
        Activity form = Screens.follow(detail);
        waitShows(form, "Refund up to");
        CommunitySteps.stacked(form.findViewById(R.id.title_bar_refund_apply), form.findViewById(R.id.et_refund_apply_amount));
        if (form.findViewById(kind).isClickable()) {
            Screens.tap(form.findViewById(kind));
        }
        Screens.tapText(root(form), "Choose");
        Screens.tapText(root(form), "Quality problem");
        Screens.type(form.findViewById(R.id.et_refund_apply_amount), amount);
        if (kind == R.id.refund_apply_kind_refund_back) {
            Screens.type(form.findViewById(R.id.et_refund_apply_total), "1");
        }
        Screens.tapText(root(form), "Confirm");
        Ui.settle(1500);
        return form;
    }

    /** The order's detail again, as a link to the order (push, H5) opens it. */
    static Activity reopen(MainActivity main, String orderNo) throws Exception {
        Activity detail = ShopFlows.jump(main, "orderNo", orderNo);
        waitShows(detail, "Refund status");
        return detail;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void refundOfAPaidOrderIsFollowedToItsEnd() throws Exception {
        MainActivity main = as(SHOPPER);
        String orderNo = order(main, "8", "余额支付", "123456");
        Activity form = apply(detail(main, orderNo), R.id.refund_apply_kind_refund, "50");
        waitShows(form, "Your request has been submitted");
        // The seller's step shows its disc 2 in its row; opened out, step "3" to come (the hidden
        // step 3 closed up) shows beside its label, both reading on their grounds.
        discs(form, null, "2", null, null);
        Screens.tap(form.findViewById(R.id.layout_step2));
        discs(form, null, "2", null, "3");
        Ui.readable((android.widget.TextView) form.findViewById(R.id.layout_step4).findViewById(R.id.tv_text));
        Activity refunds = ShopFlows.jump(main, "refund", "");
        waitShows(refunds, "退款申请中");
        assertTrue(Ui.shows(root(refunds), "兰蔻清滢柔肤水小样"));
        assertTrue(Ui.shows(root(refunds), "¥50.00"));
        String backOrderNo = ((android.widget.TextView) refunds.findViewById(R.id.backOrderNo)).getText().toString();
        StubServerProcess.post("__test/setBackStatus?backOrderNo=" + backOrderNo + "&status=AS_REFUNDED");
        Activity detail = reopen(main, orderNo);
        Screens.tapText(root(detail), "Refund status");
        Activity done = Screens.follow(detail);
        assertTrue(Screens.shown(done) instanceof RefundCompletionFragment);
        assertTrue(Ui.shows(root(done), "已退款"));
        discs(done, null, null, null, "3");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void refundCannotExceedWhatWasPaid() throws Exception {
        MainActivity main = as(SHOPPER);
        String orderNo = order(main, "8", "余额支付", "123456");
        org.robolectric.shadows.ShadowToast.reset();
        Activity form = apply(detail(main, orderNo), R.id.refund_apply_kind_refund, "70");
        assertEquals("The refund can't be more than you paid", ShopFlows.toast());
        // A lone decimal point is no amount: the form asks for one.
        Screens.type(form.findViewById(R.id.et_refund_apply_amount), ".");
        Screens.tapText(root(form), "Confirm");
        assertEquals("Please enter the refund amount", ShopFlows.toast());
        assertTrue(Screens.shown(form) instanceof RefundApplyFragment);
        discs(form, "1", null, null, null);
        Ui.wordsApart(form.findViewById(R.id.title_bar_refund_apply));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void returnOfAShippedOrderTakesTheCourierNumber() throws Exception {
        MainActivity main = as(SHOPPER);
        String orderNo = order(main, "8", "余额支付", "123456");
        StubServerProcess.post("__test/ship?orderNo=" + orderNo);
        apply(detail(main, orderNo), R.id.refund_apply_kind_refund_back, "50");
        Activity detail = reopen(main, orderNo);
        Screens.tapText(root(detail), "Refund status");
        Activity logistics = Screens.follow(detail);
        discs(logistics, null, null, "3", null);
        Screens.tapText(root(logistics), "Choose");
        Screens.tapText(root(logistics), "SF Express");
        Screens.type(logistics.findViewById(R.id.et_logistics_number), "SF1234567890");
        Screens.tapText(root(logistics), "Submit");
        waitShows(logistics, "Tracking number sent. The seller will check the parcel when it arrives.");
        // Only the progress shows now: the form and its Submit are gone, so the number can't be sent twice.
        onlyProgress(logistics);
        // A return already sent opens on its progress, with no form.
        Activity again = reopen(main, orderNo);
        Screens.tapText(root(again), "Refund status");
        Activity sent = Screens.follow(again);
        waitShows(sent, "SF Express 物流单号 SF1234567890");
        onlyProgress(sent);
    }

    /** The return logistics page shows its progress panel and none of its form. */
    static void onlyProgress(Activity page) {
        assertTrue("the progress shows", page.findViewById(R.id.tv_progress_text).isShown());
        for (int id : new int[]{R.id.tv_logistics_address, R.id.comboBox1, R.id.et_logistics_number, R.id.et_logistics_comment, R.id.btn_commit}) {
            assertTrue(page.getResources().getResourceEntryName(id) + " shows beside the progress", !page.findViewById(id).isShown());
        }
    }

    /**
     * The refund page's step discs: a null number is a step not shown; each other disc shows its
     * number, reading on its picture and in its middle, in its own step's row (GraphicsMode NATIVE).
     */
    static void discs(Activity page, String... numbers) {
        View shown = root(page);
        int[] rows = {R.id.layout_step1, R.id.layout_step2, R.id.layout_step3, R.id.layout_step4};
        int[] discs = {R.id.tv_stepIndicator1, R.id.tv_stepIndicator2, R.id.tv_stepIndicator3, R.id.tv_stepIndicator4};
        for (int i = 0; i < 4; i++) {
            android.widget.TextView disc = shown.findViewById(discs[i]);
            assertEquals("disc " + (i + 1) + " shows", numbers[i] != null, disc.isShown());
            if (numbers[i] != null) {
                assertEquals("disc " + (i + 1) + "'s number", numbers[i], disc.getText().toString());
                assertSame("disc " + (i + 1) + "'s row", shown.findViewById(rows[i]), disc.getParent());
                Ui.readable(disc);
                AccountJobsTest.centred(disc);
            }
        }
    }
}
