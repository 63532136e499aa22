/*
 * Shows a module screen with a transparent skeleton layout, running the usual setup and then
 * hiding the footer bar.
 */
package com.tordevan;

import com.tordevan.base.ui.ModuleActivity;

public class TransparentStyleActivity extends ModuleActivity {
    @Override
    protected void initializeUI() {
        setContentView(R.layout.activity_skeleton_transparent);
        initFragment();
        initControls();
        initFooterBar();
        FooterBar.hideFooterBar(this);
    }
}
