// Stand-in for the Alipay demo's AlipayFacade: every payment ends unpaid (6001, user cancelled); only a test's setTestPaid(true) makes it answer 9000.
package com.alipay.sdk.pay.demo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class AlipayFacade {
    public static final int SDK_PAY_FLAG = 1;
    private static boolean sTestPaid;
    private ResultListener mResultListener;

    public AlipayFacade(Context context) {
    }

    /** For tests only. */
    public static void setTestPaid(boolean paid) {
        sTestPaid = paid;
    }

    public void setResultListener(ResultListener listener) {
        mResultListener = listener;
    }

    public void pay(TradeInfo trade) {
        final String status = sTestPaid ? "9000" : "6001";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mResultListener != null) {
                    Message msg = Message.obtain();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = "resultStatus={" + status + "};memo={};result={}";
                    mResultListener.onPayResult(msg);
                }
            }
        });
    }

    public interface ResultListener {
        void onPayResult(Message msg);
    }

    public static class TradeInfo {
        public final String mSubject;
        public final String mBody;
        public final String mOrderNumber;
        public final String mAmount;

        public TradeInfo(String subject, String body, String orderNumber, String amount) {
            mSubject = subject;
            mBody = body;
            mOrderNumber = orderNumber;
            mAmount = amount;
        }
    }
}
