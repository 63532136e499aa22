/*
 * Demo screen that collects an app id, product id and partner id, prefilling the product with
 * WAP_FAST_LOGIN. It starts authorization through AlipaySDK.auth when submit is tapped.
 */
package com.alipay.sdk.auth.demo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alipay.sdk.auth.APAuthInfo;
import com.alipay.sdk.auth.AlipaySDK;
import com.alipay.sdk.pay.demo.R;

/**
 * @Description: 授权流程示例代码
 *
 */
public class AuthDemoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auth_layout);

		final EditText appId = (EditText) findViewById(R.id.appId);
		final EditText productId = (EditText) findViewById(R.id.productId);
		productId.setText("WAP_FAST_LOGIN");

		final EditText pid = (EditText) findViewById(R.id.pid);


		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The fields are read at click time, so edits made after onCreate are used.
				startAuth(appId, productId, pid);
			}
		});
	}

	private void startAuth(EditText appId, EditText productId, EditText pId) {
		String appid = appId.getText().toString();
		String productid = productId.getText().toString();
		String pid = pId.getText().toString();
        String redirecturi = "authresult://com.android.auth.callback:80";
        // Text from the three fields goes into APAuthInfo unchanged, along with the fixed redirect
        // URI; empty fields are passed as empty strings.
        APAuthInfo authInfo = new APAuthInfo(appid, productid, redirecturi, pid);
        AlipaySDK.auth(this, authInfo);


	}
}
