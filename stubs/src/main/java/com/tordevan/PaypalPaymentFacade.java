// Stand-in for the app's PayPal facade (its PayPal SDK is not served): every payment ends cancelled, with a toast, and the order stays unpaid.
package com.tordevan;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class PaypalPaymentFacade {
    private static PaypalPaymentFacade sInstance;
    private Context mContext;

    public static synchronized PaypalPaymentFacade getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PaypalPaymentFacade();
        }
        sInstance.mContext = context;
        return sInstance;
    }

    public void pay(PaypalTradeInfo trade) {
        if (mContext != null) {
            Toast.makeText(mContext, "PayPal payment cancelled", Toast.LENGTH_SHORT).show();
        }
    }

    /** No PayPal screen is started, so no result is its own. */
    public void onActivityResultProcess(int requestCode, int resultCode, Intent data) {
    }

    public void onDestroy() {
        mContext = null;
    }

    public static class PaypalTradeInfo {
        public final String mOrderNumber;
        public final int mAmount;

        public PaypalTradeInfo(String orderNumber, int amount) {
            mOrderNumber = orderNumber;
            mAmount = amount;
        }
    }
}
