// Stand-in for the WeChat pay demo's facade: the user cancels in WeChat, so the app's wxapi.WXPayEntryActivity gets errCode -2; only a test's setTestPaid(true) makes it 0.
package com.weixin.paydemo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class WechatV3PaymentFacade {
    private static boolean sTestPaid;
    private final Context mContext;
    private WechatPaymentErrorListener mErrorListener;

    public WechatV3PaymentFacade(Context context) {
        mContext = context;
    }

    /** For tests only. */
    public static void setTestPaid(boolean paid) {
        sTestPaid = paid;
    }

    /** Whether WeChat is installed. */
    public boolean isPaymentSupported() {
        try {
            mContext.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void setErrorListener(WechatPaymentErrorListener listener) {
        mErrorListener = listener;
    }

    public void pay(WechatTradeInfo trade) {
        if (!isPaymentSupported()) {
            if (mErrorListener != null) {
                mErrorListener.onError("未安装微信客户端");
            }
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(mContext, mContext.getPackageName() + ".wxapi.WXPayEntryActivity");
        intent.putExtra(BaseResp.EXTRA_TYPE, BaseResp.TYPE_PAY);
        intent.putExtra(BaseResp.EXTRA_ERR_CODE, sTestPaid ? BaseResp.ERR_OK : BaseResp.ERR_USER_CANCEL);
        mContext.startActivity(intent);
    }

    public interface WechatPaymentErrorListener {
        void onError(String message);
    }

    public static class WechatTradeInfo {
        public final String mBody;
        public final String mAttach;
        public final String mOrderNumber;
        public final int mTotalFee;
        public String mDomain;

        public WechatTradeInfo(String body, String attach, String orderNumber, int totalFee) {
            mBody = body;
            mAttach = attach;
            mOrderNumber = orderNumber;
            mTotalFee = totalFee;
        }

        public void setDomain(String domain) {
            mDomain = domain;
        }
    }
}
