/*
 * Screen opened after authorization: it reads resultCode and authCode from the query of the
 * launching Intent's data URI and shows both in a text view.
 */
package com.alipay.sdk.auth.demo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.alipay.sdk.pay.demo.R;

/**
 * 调用授权之后跳转到的页面
 *
 */
public class AuthCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_callback);
        TextView cbText = (TextView) findViewById(R.id.callback_text);

        // The Intent must carry a data URI; a missing parameter is shown as null.
        String resultCode = getIntent().getData().getQueryParameter("resultCode");
        String authCode = getIntent().getData().getQueryParameter("authCode");
        cbText.setText("状态代码为：" + resultCode + "\n\n授权码为：" + authCode);
    }
}
