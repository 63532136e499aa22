/*
 * An activity that receives WeChat SDK callbacks and turns a payment result into navigation. The
 * API object handles the launching intent in onCreate and each later intent in onNewIntent, and
 * dispatches to onReq and onResp. Success opens the pay-success screen for the order number held
 * by PaidTradeInfo, then finishes. Cancel or any other error code shows a toast and returns to
 * ModuleActivity with the orders list queued.
 */
package com.tordevan.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tordevan.OrderFillingFragment;
import com.tordevan.OrdersListFragment;
import com.tordevan.R;
import com.tordevan.base.Debuger;
import com.tordevan.base.UIHelper;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ModuleActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

    /**
     * Created in onCreate; onNewIntent relies on it already existing.
     */
    private IWXAPI mWechatApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_filling_wechat_pay_interlude);

        mWechatApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

        mWechatApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent calls return the latest one rather than
        // the launching intent.
        setIntent(intent);
        mWechatApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // This debug toast shows the raw error code for every response type, not only payment
        // responses.
        String text = ">>>>>>>>> onPayFinish, errCode = " + resp.errCode;
        Debuger.Toast(this, text);
        // 5: WeChat pay response
        if (resp.getType() == 5) {
            if (resp.errCode == 0) {  //成功
                //跳转至支付结果页
                UIHelper.gotoPaySuccess(this, OrderFillingFragment.PaidTradeInfo.getInstance().mOrderNumber,
                        1, getString(R.string.order_confirmation_pay_success_title));
                // Finishing removes the interlude screen, so pressing back from the success page
                // does not return to it.
                finish();

            } else if (-2 == resp.errCode) {  //取消
                text = getString(R.string.order_confirmation_payment_cancel);
                InformationBox.getInstance().Toast(WXPayEntryActivity.this, text);

                Intent intent = new Intent(this, ModuleActivity.class);
                // With CLEAR_TOP, an existing ModuleActivity in the task is brought forward and
                // the activities above it are cleared.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The target fragment is registered on the shared switcher before the activity
                // starts, so it is in place when ModuleActivity runs.
                FragmentSwitcher.getInstance().setNextFragment(new OrdersListFragment());
                startActivity(intent);
            } else {
                text = getString(R.string.order_confirmation_payment_error);
                InformationBox.getInstance().Toast(WXPayEntryActivity.this, text);

                // This is the same navigation as the cancel branch; only the toast text differs.
                Intent intent = new Intent(this, ModuleActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                FragmentSwitcher.getInstance().setNextFragment(new OrdersListFragment());
                startActivity(intent);
            }
        }
    }
}
