/*
 * Hosts the login dialog fragments with a transparent window and main layout, and registers itself
 * so that the fragments can finish it by class.
 */
package com.tordevan;

import android.graphics.Color;
import android.os.Bundle;

import com.tordevan.base.ActivityManager;
import com.tordevan.base.ui.ModuleActivity;

/*
 * 登录弹窗  activity
 *
 */
public class DialogLoginActivity extends ModuleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here is what lets ActivityManager finish this activity by its class.
        ActivityManager.getActivityUtil().add(this);
        findViewById(R.id.layout_main).setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void initializeUI() {
        super.initializeUI();
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }
}
