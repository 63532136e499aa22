// Stand-in for the QQ wallet pay sample's facade: every payment ends in onError (user cancelled); only a test's setTestPaid(true) makes it end in onSuccess.
package com.pay.sample;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class QQOpenPayFacade {
    private static final int ERR_USER_CANCEL = -1;
    private static boolean sTestPaid;
    private final Context mContext;
    private QQPaymentListener mListener;

    public QQOpenPayFacade(Context context) {
        mContext = context;
    }

    /** For tests only. */
    public static void setTestPaid(boolean paid) {
        sTestPaid = paid;
    }

    /** Whether mobile QQ is installed. */
    public boolean onBtnIsMqqSupportPay() {
        try {
            mContext.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void setErrorListener(QQPaymentListener listener) {
        mListener = listener;
    }

    /** The message is empty, so the listener shows its own text. */
    public void pay(QQTradeInfo trade) {
        final boolean paid = sTestPaid;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                if (paid) {
                    mListener.onSuccess();
                } else {
                    mListener.onError("", ERR_USER_CANCEL);
                }
            }
        });
    }

    public interface QQPaymentListener {
        void onError(String message, int code);

        void onSuccess();
    }

    public static class QQTradeInfo {
        public final String mOrderNumber;
        public String mDomain;

        public QQTradeInfo(String orderNumber) {
            mOrderNumber = orderNumber;
        }

        public void setDomain(String domain) {
            mDomain = domain;
        }
    }
}
