/*
 * Keeps one shared login state for the app: whether a user is logged in, the current session id,
 * the last login mode, and whether the user logged out by hand. onLogin and onLogout update that
 * state and notify every registered listener in the order they were added. autoLogin either does
 * nothing, shows the login screen, or posts a login request with the user name and password read
 * from shared preferences.
 */
package com.tordevan;

import android.content.Context;
import android.content.Intent;

import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.FragmentSwitcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Lazily created singleton, and all state lives in the one instance returned by getInstance.
 */
public class LoginStatusManager {
	/**
	 * Modes passed to autoLogin. SILENT is the only mode that still posts a login request when no
	 * user name is stored.
	 */
	public static final int  LOGIN_MODE_SILENT	= 0;
	public static final int  LOGIN_MODE_AUTO	= 1;
	public static final int  LOGIN_MODE_BY_USER = 2;
	
	public interface LoginStatusListener{
		public void onLogin(String userName,String sessionId);
		public void onLogout();
	};
	
	private static LoginStatusManager mInstatnce = null;
	
	private boolean 	mIsManualLogout 	= false;//用户是否手动登出
	private int 		mAutoLoginAttemptTimes= 0;
	private int			mLoginMode			= LOGIN_MODE_SILENT;
	private boolean 	mIsLogined			= false;
	/**
	 * Empty whenever logged out, because onLogout resets it after notifying listeners.
	 */
	public  String      mSessionId			= "";
	
	/**
	 * add does no duplicate check, so a listener registered twice is notified twice per event.
	 */
	private List<LoginStatusListener> mListenerList = new ArrayList<LoginStatusListener>();
	
	public static LoginStatusManager getInstance(){
		if(mInstatnce == null){
			mInstatnce = new LoginStatusManager();
		}
		return mInstatnce;
	}
	
	private LoginStatusManager(){};
	
	/**
	 * 设置APP自动登录方式：登录提示、静默登录,手动登录
	 */
	public void setAutoLoginStatus(int mode){
		mLoginMode = mode;
	}
	
	
	public void onLogin(String userName,String sessionId){
		mIsLogined = true;
		// Set before listeners run, so a listener that calls getLoginStatus or getSessionId
		// already sees the new session.
		mSessionId = sessionId;
		
		for(int index=0; index < mListenerList.size(); index++){
			LoginStatusListener listener = mListenerList.get(index);
			listener.onLogin(userName,sessionId);
		}
	}
	
	public void onLogout(){
		mIsLogined = false;
		
		for(int index=0; index < mListenerList.size(); index++){
			LoginStatusListener listener = mListenerList.get(index);
			listener.onLogout();
		}
		
		// Cleared only after the listeners, so onLogout handlers can still read the old session
		// id.
		mSessionId = "";
	}
	
	public boolean getLoginStatus(){
		return mIsLogined;
	}
	
	public String getSessionId(){
		return mSessionId;
	}
	
	public void setManualLogoutStatus(boolean isManual){
		mIsManualLogout = isManual;
	}
	
	public boolean isManualLogout(){
		return mIsManualLogout;
	}
	
	
	/**
	 * 获取APP自动登录状态
	 * return LOGIN_MODE_SILENT, LOGIN_MODE_AUTO 或 LOGIN_MODE_BY_USER
	 */
	public int getAutoLoginStatus(){
		return mLoginMode;
	}
	
	/**
	 * 自动登录
	 */
	public void autoLogin(Context context){
		autoLogin(context, LOGIN_MODE_AUTO);
	}
	
	/**
	 * 登录
	 * @param mode LOGIN_MODE_SILENT:静默登录,LOGIN_MODE_AUTO：自动登录，LOGIN_MODE_BY_USER：用户登录
	 */
	public void autoLogin(Context context,int mode){
		// Order of checks: already logged in, then manual logout, then stored credentials.
		if (mIsLogined){
			Debuger.printfLog(">>> already logined >>>");	
			return;
		}
		
		// Returns before setAutoLoginStatus, so the stored mode keeps its previous value on this
		// path.
		if ( mIsManualLogout){// 用户已手动登出
			popupLoginActivity(context);
			return;
		}
		
		setAutoLoginStatus(mode);
		
		GlobalInfo globalInfo = GlobalInfo.getInstance();
		String  userName = globalInfo.getSharePreference(context, "userName");
		String  password = globalInfo.getSharePreference(context, "password");
		
		// Example: with an empty user name, AUTO or BY_USER shows the login screen, while SILENT
		// still posts a request with the empty credentials.
		if ( (userName.compareTo("") == 0) && (mode != LOGIN_MODE_SILENT)){
			popupLoginActivity(context);
		}else{
			
			LoginFragment.postLoginRequest(context, userName, password);
		}
	}
	
	public void addListener(LoginStatusListener listener){
		Debuger.Verifier.getInstance().verify(listener != null);
		mListenerList.add(listener);
	}
	
	public void removeListener(LoginStatusListener listener){
		Debuger.Verifier.getInstance().verify(listener != null);
		// List.remove drops only the first equal entry.
		mListenerList.remove(listener);
	}
	
	
	/**
	 * 弹出登录窗体
	 */
	public static void popupLoginActivity(Context context){
		// Queues a fresh LoginFragment as the next fragment before starting LoginActivity.
		// FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing LoginActivity in the
		// task instead of stacking a second one.
		BaseFragment curFragment = new LoginFragment();
		
		Intent intent = new Intent(context, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		FragmentSwitcher.getInstance().setNextFragment(curFragment);
		context.startActivity(intent);
	}
}
