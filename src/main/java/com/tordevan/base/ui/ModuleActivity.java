/*
 * Base host activity that takes the next fragment from FragmentSwitcher, attaches it over a shared
 * skeleton layout with a FooterBar, and passes back presses and some activity results on to that
 * fragment. When no unattached fragment is waiting, it falls back to the app's default activity.
 * It also reports pause and resume to MobclickAgent and JPushUtils, registers itself with
 * CrashHandler once its fragment is set up, and removes itself on destroy.
 */
package com.tordevan.base.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.tordevan.BackKeyResponseInterface;
import com.tordevan.BindAccountFragment;
import com.tordevan.FooterBar;
import com.tordevan.LoginFragment;
import com.tordevan.OrderFillingFragment;
import com.tordevan.R;
import com.tordevan.base.CrashHandler;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.JPushUtils;
import com.umeng.analytics.MobclickAgent;

public class ModuleActivity extends FragmentActivity {

    protected Fragment mFragment = null;
    protected FooterBar mFooterBar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState); 

        initializeUI();

        // The global-state check runs after the UI is built; when it is not set, onAppRestart is
        // given this activity.
        boolean isInited = GlobalInfo.getInstance().isGlobalInited(); 

        if(isInited == false){

            GlobalInfo.getInstance().onAppRestart(this);
        }
    }

    protected void initializeUI(){

        getWindow().setBackgroundDrawableResource(R.color.white);
        setContentView(R.layout.activity_skeleton);

        initFooterBar();

        // initFragment returns 0 when a fragment was attached and 1 otherwise.
        int iNumber = initFragment(); 

        if(iNumber != 0){
            Debuger.Verifier.getInstance().verify(false);
            // On this path initControls is skipped, so this activity is never added to
            // CrashHandler.
            GlobalInfo.getInstance().launchDefaultActivity(this);

        }else {

            initControls();

            // The footer bar starts hidden; a fragment that needs it must show it.
            FooterBar.hideFooterBar(this);
        }
    }

    /**
     * Clears the main layout's background so the window background shows through; a null drawable
     * falls back to the startup image.
     */
    public void setStartUpBackground(Drawable bkgDrawable){
        findViewById(R.id.layout_main).setBackgroundResource(R.color.transparent);
        if(bkgDrawable == null)
            getWindow().setBackgroundDrawableResource(R.drawable.startup);
        else
            getWindow().setBackgroundDrawable(bkgDrawable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy(); 

        // Pairs with addActivity in initControls; it runs even when that call was skipped.
        CrashHandler.getInstance().removeActivity(this);

        // release resources
        
        if(mFooterBar != null){
            mFooterBar.clearUp();
        }
    }

    @Override
    protected void onPause() {
        super.onPause(); 
        MobclickAgent.onPause(this); 
        JPushUtils.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume(); 
        MobclickAgent.onResume(this); 
        JPushUtils.onResume(this);
    }

    protected int initFragment(){

        int iNumber = 1; 

        FragmentSwitcher fragSwitcher = FragmentSwitcher.getInstance(); 
        Fragment fragment = fragSwitcher.getNextFragment(); 

        // An already-added fragment counts as a failure, the same as no fragment at all.
        if(fragment != null && fragment.isAdded() == false) {

            fragSwitcher.initFragment(this,fragment);

            mFragment = fragment; 

            if(mFragment != null)
                Debuger.printfLog("ModuleActivity create with fragment: " + mFragment.getClass().getName());

            iNumber = 0; 
        }

        return iNumber;
    }

    public Fragment getFragment(){
        return mFragment;
    }

    protected void initFooterBar() {

        if(mFooterBar == null) {

            mFooterBar = new FooterBar(this); 
            mFooterBar.init();
        }
    }

    public FooterBar getFooterBar(){
        return mFooterBar;
    }

    protected void initControls() {

        CrashHandler.getInstance().addActivity(this);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);  
        
        // Only these three fragment types get results passed on from here; others receive none
        // through this method.
        if (mFragment instanceof LoginFragment) {
            mFragment.onActivityResult(requestCode, resultCode, data); 
        }
        if(mFragment instanceof BindAccountFragment)
        {
        	mFragment.onActivityResult(requestCode, resultCode, data); 
        }

        if(mFragment instanceof OrderFillingFragment)
        {
        	mFragment.onActivityResult(requestCode, resultCode, data); 
        }
    }

    /**
     * Returns true only when the fragment implements BackKeyResponseInterface and reports the
     * press as handled; otherwise the default back handling runs.
     */
    protected boolean onFragmentBackPressed() {
    	boolean rt = false; 
    	
        if (!(mFragment instanceof BackKeyResponseInterface)) {
            rt = false; 
        } else {

        	BackKeyResponseInterface fragment = (BackKeyResponseInterface) mFragment;
        	
        	rt = fragment.onBackPressed(); 
        }
        
        return rt;
        
    }

    @Override
    public void onBackPressed() {
    	
    	if ( !onFragmentBackPressed() ) 
    		super.onBackPressed(); 
    }

    /**
     * Shows a toast and finishes this activity when its view is clicked.
     */
    public class HomeMenuListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            Toast.makeText(ModuleActivity.this, "home menu is clicked.", Toast.LENGTH_LONG).show(); 
            finish();
        }
    }

}
