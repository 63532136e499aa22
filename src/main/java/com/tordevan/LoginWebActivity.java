package com.tordevan;

import android.app.Activity;
import android.os.Bundle;

/**
 * Alipay web log-in, started for a result by ThirdLoginBaseFragment and BindAccountFragment. The
 * sign-in service can't be reached here, so it ends as when the user cancels: no result data.
 */
public class LoginWebActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
