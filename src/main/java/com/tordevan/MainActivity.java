/*
 * Main launcher activity. On creation it runs one-time global setup (screen size, a response
 * interceptor, cookie config) behind a flag, and starts push and analytics. initFragment picks the
 * first screen: for VIEW intents, the home fragment plus the linked target. Otherwise it defers to
 * the base class and, only if that returns non-zero, picks a debug home, a one-time startup
 * screen, or the home with any pending link or push jump. On a home fragment, back exits only on a
 * second press within 2 seconds. The installed interceptor reacts to server error codes 8002 and
 * 8056.
 */
package com.tordevan;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.JPushUtils;
import com.tordevan.base.JumpUtil;
import com.tordevan.base.UIHelper;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ModuleActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MainActivity extends ModuleActivity {
	/**
	 * Static, so the double-press window is shared across instances. It is cleared by the timer in
	 * exitBy2Click.
	 */
	private  static Boolean  	mIsExit			= false;
	/**
	 * Set through setJumpTagForPush and read in initFragment to decide whether to open the push
	 * target.
	 */
	private static boolean mJumpTag = false;

	private FooterBar mFooterBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initialize GlobalInfo
		globalInit(this);	
		JPushUtils.initJPushData(this);
		MobclickAgent.setDebugMode(Debuger.getDebugMode());
		MobclickAgent.openActivityDurationTrack(false); 
	}
	
	@Override
	public void onBackPressed() {
		// The current fragment gets the first chance to consume back.
		if(onFragmentBackPressed()) return;
		
		Fragment frag = getFragment();
		// On either home fragment, the queued next fragment is cleared and the app closes only on
		// a confirmed second press. Anywhere else, back goes to home instead of finishing.
		if(frag instanceof VarietyHomeFragment || frag instanceof UniformStyleHomeFragment ) {
			 FragmentSwitcher.getInstance().setNextFragment(null);
			 if(exitBy2Click()) super.onBackPressed();
		} else {
			UIHelper.goToHome(this);
		}
	}
	
    /**
     * The first press sets the flag, shows a toast, schedules a reset after 2000 ms and returns
     * false. A press inside that window returns true. Example: presses at 0 s and 1.5 s exit;
     * presses at 0 s and 2.5 s do not. The task cancels its own Timer, so the timer thread ends.
     */
    private  boolean exitBy2Click() {
	   boolean result = true;
        if (mIsExit == false) {  
            mIsExit = true; 
            
            InformationBox.getInstance().Toast(this, getString(R.string.exit_app));
            
            final Timer tExit = new Timer();  
            tExit.schedule(new TimerTask() {  
               @Override  
                public void run() {  
                	mIsExit = false; 
                	tExit.cancel();
                }  
            }, 2000); 
            
            result = false;
        } 
        
       return result;
    }


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected int initFragment() { 
		// Link launches skip the base class selection entirely.
		if(isLaunchByExternalUrl()) {
	        mFragment = HomeTypeManager.getInstance().getHomeFragment(this);
	        FragmentSwitcher.getInstance().initFragment(this, mFragment);
			openTargetForIntent();
				
		} else {
		    int ret = super.initFragment();
		    // The fallback selection runs only when the base class returns non-zero.
		    if (ret != 0) {
			    if(Debuger.getDebugMode()){
			    	mFragment = new HomeFragment();
					FragmentSwitcher.getInstance().initFragment(this, mFragment);
			    } else if(GlobalInfo.getInstance().getStartupState()){
			    	mFragment = new StartupFragment();
			    	// Cleared right away, so the startup screen appears once until the state is
			    	// set again.
			    	GlobalInfo.getInstance().setStartupState(false);
			    	FragmentSwitcher.getInstance().initFragment(this, mFragment);
			    } else {
			        mFragment = HomeTypeManager.getInstance().getHomeFragment(this);
			        FragmentSwitcher.getInstance().initFragment(this, mFragment);
			        // Link targets and push jumps are skipped when the home is
			        // CheckHomeVersionFragment.
			        if(!(mFragment instanceof CheckHomeVersionFragment)) {
			        	openTargetForIntent();
			        	
				        if(isJumpTag()) {
				        	JPushUtils.goTargetFragment(this);
				        }
			        } 
			    }
		    }
		}        
		
        // Returns 0 on every path.
        return 0;
	}
	
	@Override
	protected void initFooterBar() {
		super.initFooterBar();
	}
	
	private static void globalInit(Context context) {
		// The flag lives in the GlobalInfo singleton, so this runs once per process even when the
		// activity is recreated. The flag is set only after all setup steps.
		if(!GlobalInfo.getInstance().isGlobalInited()) {
			GlobalInfo.getInstance().loadDeviceWindowSize();

			BaseCommDataParser.setIntercepter(new LoginEventResponseIntercept());
			Debuger.Verifier.getInstance();
			CookieHelper.getInstance().loadCookieConfig();
			GlobalInfo.getInstance().setGlobalInitedStatus(true);
			
		}
	}
	
	public static void setJumpTagForPush(boolean jumpTag) {
		mJumpTag = jumpTag;
	}
	public boolean isJumpTag() {
		return mJumpTag;
	}
	
	private boolean isLaunchByExternalUrl() {
		Intent intent = getIntent();
		String action = intent.getAction();
		// The literal is the value of Intent.ACTION_VIEW, the same test openTargetForIntent makes.
		return !TextUtils.isEmpty(action) && action.equals("android.intent.action.VIEW");
	}
	
	private boolean openTargetForIntent() {
		Intent intent = getIntent();
		String action = intent.getAction();
		if (!TextUtils.isEmpty(action) && action.equals(Intent.ACTION_VIEW)) {
			Uri uri = intent.getData();
			if(uri != null) {
				String host = uri.getHost();
				String pathStr = uri.getPath();
				if(!TextUtils.isEmpty(host)) {
					if(TextUtils.isEmpty(pathStr))pathStr="";
					// The host and path form the jump key. Example: a URI with host "goods-42" and
					// no path gives "goods-42".
					goToTargetDetail(host + pathStr);
					return true;
				}
			}
	    }
		return false;
	}
	private void goToTargetDetail(String paramStr) {
		try{
			String type = paramStr;
			String param = "";
			// Only the first two dash-separated parts are used. "goods-42" gives type "goods" and
			// param "42", and "a-b-c" gives "a" and "b". split drops trailing empty strings, so
			// "goods-" yields one part and returns without jumping.
			if(paramStr.contains("-")){
				String[] arrays = paramStr.split("-");
				
				if(arrays == null || arrays.length < 2) return;
				
				type = arrays[0];
				param = arrays[1];
			}
			
			String openTargeType = JumpUtil.onJumpHandler(this, type, param);
			openTargeType = BaseFragment.getUnifiedTypeName(openTargeType);			
			// A report is sent only when the jump produced a non-empty unified type name.
			if(!TextUtils.isEmpty(openTargeType)){
				StatisticsDataHelper.BusinessReportData reportData = new StatisticsDataHelper.BusinessReportData();
				reportData.appendParam("act", "/push")
						.appendParam("source", "urlLink")
						.appendParam("openTargeType", openTargeType)
						.appendParam("pageParam", param);
				StatisticsDataHelper.getInstance().report(reportData);	
			}
		}catch(Exception e) {
			// Errors while handling the link are logged and swallowed, so a malformed link does
			// not stop start-up.
			e.printStackTrace();
		}
	}
    
    private static void goToVerify(Context context, JSONObject jsonData) {
    	try {
    		String encode = jsonData.getString("encode");
    		String verify = jsonData.getString("verify");
    		String domain = jsonData.getString("domain");
    		// Builds domain/verify/encode. A missing key throws JSONException, which is caught and
    		// logged, and no page opens.
    		String url = domain + "/" + verify + "/" + encode;
    		BaseFragment mFragment = WebVerifyFragment.newInstance(url);
    		FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, mFragment);    		
    	}catch (Exception e) {
			e.printStackTrace();
		}
    }
    
	public static class LoginEventResponseIntercept implements BaseCommDataParser.ResponseIntercept {
		@Override
		public int onReponse(BaseCommDataParser parser) {
			// Only 8002 returns 1; 8056 shows its message and page but still returns 0.
			int ret = 0;
			//Login Event
			if(8002 == parser.getErrorCode()) {
				Debuger.printfLog("=============== LoginEventResponseIntercept ===============");
				
				BaseFragment mFragment = new LoginFragment();
        		// The static flag on LoginFragment is set before the login page is pushed.
        		LoginFragment.isBackFromLogin = true;
        		
        		// The interceptor is a static class with no activity reference, so the context
        		// comes from GlobalInfo.
        		Context context = GlobalInfo.getInstance().getContext();
				FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, mFragment);
				
				ret = 1;
			} else if(8056 == parser.getErrorCode()){
				Context context = GlobalInfo.getInstance().getContext();
				String errorInfo = parser.getMessage();
				if(!TextUtils.isEmpty(errorInfo)){
					InformationBox.getInstance().Toast(context, errorInfo);
				}
				JSONObject jsonData = parser.getJsonData();
				MainActivity.goToVerify(context,jsonData);
			}

			return ret;
		}
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch is passed to the current BaseFragment before normal dispatch. The fragment's
		// result is ignored, so it cannot consume the event.
		Fragment frag = getFragment();
		if(frag != null && frag instanceof BaseFragment){
			((BaseFragment)frag).onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}
}
