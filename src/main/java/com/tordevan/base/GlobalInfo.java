/*
 * Holds process-wide app state and helpers in one lazily created singleton. Server base URLs come
 * from a system property override when it is set. Otherwise they come from the debug flag and,
 * outside debug mode, the international-version status. The instance keeps the latest context,
 * startup and init flags, account fields, a config that setContext creates once from stored
 * preferences, and an optional initializer that restart and launch calls forward to. Screen sizes
 * and unit conversions read the application context's display metrics. Most saved values go
 * through one private preferences file written with synchronous commits.
 */
package com.tordevan.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.tordevan.CurrencyTypeHelper;
import com.tordevan.LoginStatusManager;
import com.tordevan.PictureTagEditItemViewTypeHelper;
import com.tordevan.TordevanApp;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class GlobalInfo {
	/**
	 * Created on the first getInstance call and reused for the rest of the process, so every
	 * instance field below is state shared by all callers.
	 */
	static GlobalInfo mInstance = null;
	/**
	 * Base URL that getDomain returns in debug mode. It is public and not final, so a caller can
	 * reassign it and the next getDomain call picks up the new value.
	 */
	public static String DomainName = "http://192.168.0.234:8085/";
	/**
	 * Debug-mode counterpart for getHttpsDomain. It is also mutable, and getHttpsDomain reads it
	 * fresh on each call.
	 */
	public static String LoginDomainName = "https://192.168.0.234/";
	/**
	 * When this system property is set (the start command and the tests set it to the stand-in
	 * server on loopback), getDomain and getHttpsDomain return it, and getCategoryUrl a page of it.
	 */
	public static final String API_HOST_SETTING = "tordevan.api";
	/**
	 * Default file used by every preference accessor here that takes no file name. All the keys
	 * below live side by side in it, so they must stay distinct.
	 */
	public static final String NAME_OF_PREFERENCE_FILE = "preference";
	/**
	 * Keys inside the default preference file. Renaming one leaves any value already stored under
	 * the old name unreadable by these accessors.
	 */
	private static final String POST_GUIDE_CONTENT = "post_guide_content";
	private static final String SEARCH_HISTORY = "search_history";
	private static final String STICKER_DATA = "sticker_data";
	private static final String ADD_CONNECTED_PRODUCT_TIP = "add_connected_product_tip";
	private static final String SUMMARY_TIP = "summary_tip";
	private static final String INIT_EFFECT_PID = "effectPid";
	private static final String HOT_EFFECT_LIST = "hotEffects";
	private static final String NOTIFY_UNREAD_COUNT = "notify_unread_count";
	private static final String INIT_BRAND_PID = "brandPid";
	private static final String ACTIVITY_PID = "activityPid";
	private static final String HOT_BRAND_LIST = "hotBrands";
	private static final String SURVEY_HAS_POPUP = "survey_has_popup";

	/**
	 * With the override set, appends web/nav/ directly to it, so the override needs a trailing
	 * slash to form a valid path. Without it, the fixed production page is returned whatever the
	 * debug flag says.
	 */
	public String getCategoryUrl ()
	{
		if (System.getProperty(API_HOST_SETTING) != null) {
			return System.getProperty(API_HOST_SETTING) + "web/nav/";
		}
		return "http://m.shop.example/web/nav/";
	}
	
	/**
	 * Precedence is the system property override first. Outside debug mode, an
	 * international-version status of exactly 1 then picks the English login path and any other
	 * status the default one. In debug mode it returns the current LoginDomainName.
	 */
	public String getHttpsDomain() {
		if (System.getProperty(API_HOST_SETTING) != null) {
			return System.getProperty(API_HOST_SETTING);
		}
		if (!Debuger.getDebugMode()) {
			int internetVersion = CurrencyTypeHelper.getInstance()
					.getInternationalVersionStatus();

			if (internetVersion == 1) {
				return "https://login.shop.example/en/";
			} else {
				return "https://login.shop.example/";
			}
		} else {

			return LoginDomainName;
		}
	}
	/**
	 * Unlike getDomain, this ignores both the system property override and the
	 * international-version status. Only the debug flag chooses between its two hosts.
	 */
	public static String getInternationDomain (){
		if (!Debuger.getDebugMode()) {
			return "http://app.shop.example/";
		}
		else {
			return "http://192.168.0.234:8093/";
		}
	}
	
	/**
	 * Same precedence as getHttpsDomain: the override wins, then outside debug mode status 1 gives
	 * the English host and any other value the default host, and debug mode returns DomainName.
	 */
	public String getDomain ()
	{
		if (System.getProperty(API_HOST_SETTING) != null) {
			return System.getProperty(API_HOST_SETTING);
		}
		if ( !Debuger.getDebugMode())
		{
			int internetVersion = CurrencyTypeHelper.getInstance().getInternationalVersionStatus();
			if (internetVersion == 1) {
				return "http://en.app.shop.example/";
			}
			else
				return "http://app.shop.example/";
		}
		else
			return DomainName;

	}

	/**
	 * Whatever context setContext last received, which may be an activity. getApplicationContext
	 * and the display helpers do not use it.
	 */
	private Context mContext = null;
	/**
	 * Filled by the first loadDeviceWindowSize call and never recomputed afterwards, so later
	 * callers get that first measurement.
	 */
	private Point mDeviceSize = null;
	/**
	 * Starts true and changes only through setStartupState.
	 */
	private boolean mIsStartup = true;
	/**
	 * Starts false and changes only through setGlobalInitedStatus. Nothing in this class sets it
	 * on its own.
	 */
	private boolean mIsInited = false;
	
	/**
	 * Optional. While it is null, onAppRestart and launchDefaultActivity do nothing.
	 */
	private GlobalInitializer mInitializer ;
	
	/**
	 * Creates the single instance on the first call and returns that same object on every later
	 * call.
	 */
	public static GlobalInfo getInstance() {
		if (mInstance == null) {
			mInstance = new GlobalInfo();
		}
		return mInstance;
	}

	/**
	 * 登录相关信息类
	 */
	public static class AccountInfo {
		public String mUserName;
		public String mPassword;
		public String mUserId;

		/**
		 * Copies all three fields by reference from other. A null argument throws
		 * NullPointerException.
		 */
		public void copy(AccountInfo other) {
			mUserName = other.mUserName;
			mPassword = other.mPassword;
			mUserId = other.mUserId;
		}
	}
	
	/**
	 * Created eagerly, and getAccountInfo hands out this same mutable object, so callers change
	 * account data in place or through copy.
	 */
	private AccountInfo mAccountInfo = new AccountInfo();	// 账户信息
	
	/**
	 * 配置信息类
	 */

	public static class AppConfig {
		public boolean mIsAutoLogin = false;

		/**
		 * Sets mIsAutoLogin true only when the stored autoLoginStatus value is exactly the string
		 * true. A missing key reads as empty and gives false. The return value is always 0.
		 */
		public int loadConfig(Context context) {
			mIsAutoLogin = (getSharePreference(context, "autoLoginStatus")
					.compareTo("true") == 0) ? true : false;
			return 0;
		}

		public int saveConfig() {
			return 0;
		}
	}

	/**
	 * Null until the first setContext call, then the same object for the rest of the process.
	 */
	private AppConfig mConfig = null;

	/**
	 * initial the context for Global Component
	 * 
	 * @param cont
	 *            (activity is ok)
	 */
	public void setContext(Context cont) {
		mContext = cont;
		// Only the first call creates and loads the config. Later calls swap the context but keep
		// the auto-login flag read that first time.
		if (mConfig == null) {
			mConfig = new AppConfig();
			mConfig.loadConfig(mContext);
		}
	}

	public boolean isGlobalInited() {
		return mIsInited;
	}

	public void setGlobalInitedStatus(boolean isInit) {
		mIsInited = isInit;
	}

	/**
	 * Callbacks the app supplies through setInitializer. The two forwarding methods below pass the
	 * caller's context straight to them.
	 */
	public static abstract class GlobalInitializer {
		public abstract void onInited(Context c);

		public abstract void launchDefaultActivity(Context c);
	}

	public void setInitializer(GlobalInitializer initializer) {
		mInitializer = initializer;
	}

	
	/**
	 * Forwards to onInited, not to a method named after restart, so the initializer's onInited
	 * also serves app restarts.
	 */
	public void onAppRestart(Context c) {
		if (mInitializer != null)
			mInitializer.onInited(c);
	}

	public void launchDefaultActivity(Context c) {
		if (mInitializer != null)
			mInitializer.launchDefaultActivity(c);
	}

	/**
	 * Get the current activity context, in some scenario, you may should give
	 * the current activity context to suit the static class requirement
	 * 
	 * @return
	 */
	public Context getContext() {
		// Null until setContext has been called.
		return mContext;
	}

	public Context getApplicationContext() {
		// Comes from the application class rather than mContext, so it does not depend on
		// setContext having run. Every display and unit helper below uses it.
		return TordevanApp.getAppContext();
	}

	/**
	 * get the application name
	 * 
	 * @return
	 */
	public String getAppName() {
		return "思芙美妆";
	}
	
	/**
	 * is the application just started up
	 * 
	 * @return
	 */
	public boolean getStartupState() {
		return mIsStartup;
	}
	public void setStartupState(boolean startUp) {
		mIsStartup = startUp;
	}

	/**
	 * get the temp file path
	 * 
	 * @return
	 */
	public String getTempFilePath(Context context) {
		// Creates the temp folder under the internal files directory when it is missing. The
		// mkdirs result is ignored. For a files directory of /x the result is /x/temp, since File
		// drops the trailing slash.
		File file = new File(context.getFilesDir() + "/temp/");
		if (!file.exists())
			file.mkdirs();
		return file.getAbsolutePath();
	}

	/**
	 * get the target phone api sdk version
	 * 
	 * @return
	 */
	public int getTargetPhoneSdkVersion ()
	{
		return  android.os.Build.VERSION.SDK_INT;
	}
	
	/**
	 * 取得屏幕大小
	 * 
	 * @return
	 */
	public Point loadDeviceWindowSize() {
		// Returns the cached point itself, so a caller that changes its x or y changes what every
		// later caller sees.
		if (mDeviceSize != null) {
			return mDeviceSize;
		}

		DisplayMetrics dm = new DisplayMetrics();
		dm = getApplicationContext().getResources().getDisplayMetrics();
		mDeviceSize = new Point(0, 0);

		// Raw pixel size from the current metrics: a 1080 by 1920 display gives Point(1080, 1920).
		mDeviceSize.x = dm.widthPixels;
		mDeviceSize.y = dm.heightPixels;

		return mDeviceSize;
	
	}

	/**
	 * 取得状态栏高度
	 * 
	 * @return
	 */
	public int getStatusBarHeight() {
		int result = 0;
		// Looks up the platform's status_bar_height dimension by name. getIdentifier returns 0
		// when no such resource exists, and the method then returns 0.
		int resourceId = getApplicationContext().getResources().getIdentifier(
				"status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getApplicationContext().getResources()
					.getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * 取得二倍减量的屏幕大小
	 * 
	 * @return
	 */
	public Point loadSmallDeviceWindowSize() {

		// Measured afresh on every call, unlike loadDeviceWindowSize, and never cached.
		DisplayMetrics dm = new DisplayMetrics();
		dm = getApplicationContext().getResources().getDisplayMetrics();
		Point size = new Point(0, 0);

		size.x = dm.widthPixels;
		size.y = dm.heightPixels;

		// Halves both sides when either width exceeds 600 or height exceeds 1000. For example,
		// 1080x1920 gives 540x960, while 540x960 is returned unchanged. Integer division rounds
		// odd sizes down, so 1081 becomes 540.
		if (dm.widthPixels > 600 || dm.heightPixels > 1000) {
			size.x = dm.widthPixels / 2;
			size.y = dm.heightPixels / 2;
		}
		
		return size;
	}

	/**
	 * 按 640 宽度基准换算为当前屏幕的像素值
	 * 
	 * @return
	 */
	public int getSuitableX(int widthIn640Unit) {
		Point pt = loadDeviceWindowSize();
		// Multiplies before dividing, so 1080 px wide and 100 units give 108000 / 640 = 168 after
		// truncation. Very large inputs can overflow int in the product.
		return pt.x * widthIn640Unit / 640;
	}

	public int getSuitableY(int heightIn1136Unit) {
		Point pt = loadDeviceWindowSize();
		return pt.x * heightIn1136Unit / 640;
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public int dip2px(float dpValue) {
		final float scale = getApplicationContext().getResources()
				.getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds positive results to nearest: density 3.0 and 10.2 dp
		// give 30.6 + 0.5 = 31.1, so 31. Negative results are truncated toward zero instead.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public int px2dip(float pxValue) {
		final float scale = getApplicationContext().getResources()
				.getDisplayMetrics().density;
		// Same rounding in reverse: density 2.0 and 25 px give 12.5 + 0.5 = 13.0, so 13.
		return (int) (pxValue / scale + 0.5f);
	}
	
	/**
	 * 将sp值转换为px值，保证文字大小不变
	 * 
	 * @param spValue
	 * （DisplayMetrics类中属性scaledDensity）
	 * @return
	 */
	public int sp2px(float spValue) {
		final float fontScale = getApplicationContext().getResources()
				.getDisplayMetrics().scaledDensity;
		// Uses scaledDensity, which follows the user's font-size setting, so the result can differ
		// from dip2px. For example, 3.3 and 14 sp give 46.2 + 0.5 = 46.7, truncated to 46.
		return (int) (spValue * fontScale + 0.5f);
	}

	/**
	 * get disk cache diretory
	 */
	public String getDiskCacheDir(Context context) {		
		// Always the internal cache directory of the given context, never external storage.
		String cachePath = context.getCacheDir().getPath();
	    return cachePath;
	
	}
	
	/**
	 * write file data
	 * 
	 * @param filename
	 * @param bytes
	 */
	public void writeFileData (String filename, byte[] bytes)
	{
		
		try
		{
			// Replaces any existing file at that path. The inner finally closes the stream even
			// when write throws, and the outer catch only prints failures, including failure to
			// open, so the caller gets no error.
			FileOutputStream outFile = new FileOutputStream( filename );
			try
			{
				outFile.write(bytes);
			}
			finally
			{
				outFile.close();
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 获得sd卡的状态(有没有卡)
	 * 
	 * @return 有（true）没有（false）
	 */
	public static boolean hasSdcard() {
		// Only the fully mounted state counts. Read-only mounts and every other state give false.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获得sd卡图片路径
	 * 
	 * @return
	 */
	public static String getSdImagePath() {
		// These path helpers build a fresh string on each call and none creates the folders, so
		// callers must create them before writing.
		return Environment.getExternalStorageDirectory().getPath()
				+ "/Tordevan/Image/";
	}
	
		/**
		 * 获得sd卡图片缓存路径
		 * 
		 * @return
		 */
		public static String getSdCachePath() {
			return Environment.getExternalStorageDirectory().getPath()
					+ "/Tordevan/Cache/";
		}
		
		/**
		 * 获得sd卡视频缓存路径
		 * 
		 * @return
		 */
		public static String getSdVideoDownloadCachePath() {
			return Environment.getExternalStorageDirectory().getPath()
					+ "/Tordevan/VideoCache/Download/";
		}
				
				/**
				 * 获得视频录制缓存的相对路径
				 * 
				 * @return
				 */
				public static String getSdVideoRecordCachePath() {
					// Unlike its neighbours, returns only the part below the external storage
					// root, so callers must prefix the root themselves.
					return "/Tordevan/VideoCache/Record/";
				}
				
				/**
				 * 获得sd卡视频缩略图路径
				 * 
				 * @return
				 */
				public static String getSdVideoImages() {
					return Environment.getExternalStorageDirectory().getPath()
							+ "/Tordevan/VideoImages/";
				}
							
				/**
				 * 获得sd卡封面缩略图路径
				 * 
				 * @return
				 */
				public static String getSdVideoCoverCache() {
					// Has no trailing slash, unlike the sibling paths, so callers must add a
					// separator before appending a file name.
					return Environment.getExternalStorageDirectory().getPath()
							+ "/Tordevan/VideoImages/Covers";
				}
	
	/**
	 * 获得账户相关信息
	 * 
	 * @return
	 */
	public AccountInfo getAccountInfo() {
		return mAccountInfo;
	}
	
	/**
	 * 获得配置相关信息
	 * 
	 * @return
	 */
	public AppConfig getConfig() {
		// Null until setContext has run once.
		return mConfig;
	}
	
	/**
	 * 获得登陆状态
	 * 
	 * @return
	 */
	public boolean getLoginStatus() {
		return LoginStatusManager.getInstance().getLoginStatus();
	}

	/**
	 * 文字中间横线
	 * 
	 * @param tv
	 */
	public void setTextStrikethru(TextView tv) {
		// setFlags replaces the whole flag set with strike-through alone, so other flags already
		// on the paint, such as anti-aliasing, are cleared.
		tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
	} 
	
	/**
	 * 将数据存储在SharedPreferences
	 * 
	 * @param context
	 * @param name
	 * @param value
	 */
	public static void setSharePreference(Context context, String name,
			String value) {
		// commit writes synchronously on the calling thread, so a getSharePreference for the same
		// name right afterwards sees the new value.
		SharedPreferences preferences = context.getSharedPreferences(
				NAME_OF_PREFERENCE_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(name, value);
		editor.commit();
	}

	/**
	 * 获取SharedPreferences中数据
	 * 
	 * @param context
	 * @param name
	 * @return
	 */
	public static String getSharePreference(Context context, String name) {
		SharedPreferences preferences = context.getSharedPreferences(
				NAME_OF_PREFERENCE_FILE, Context.MODE_PRIVATE);
		// A missing key yields an empty string, never null, so an absent entry and a stored empty
		// string look the same.
		return preferences.getString(name, "");
	}

	/**
	 * 保存消息未读数目
	 * 
	 * @param context
	 * @param unreadCount
	 */
	public void saveNotifyUnReadCount(Context context, int unreadCount) {
		// Stored as an int under its own key in the default file. getNotifyUnReadCount reads it
		// back.
		SharedPreferences preferences = context.getSharedPreferences(
				NAME_OF_PREFERENCE_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(NOTIFY_UNREAD_COUNT, unreadCount);
		editor.commit();
	}

	/**
	 * 获取消息未读数目
	 * 
	 * @param context
	 * @return
	 */
	public int getNotifyUnReadCount(Context context) {
		// Reads through the application context rather than the context argument. Both resolve to
		// the same named file, so a count saved through any context is visible here, and 0 is
		// returned when none was saved.
		SharedPreferences preferences = getInstance()
				.getApplicationContext()
				.getSharedPreferences(NAME_OF_PREFERENCE_FILE,
						Context.MODE_PRIVATE);
		int unreadCount = preferences.getInt(NOTIFY_UNREAD_COUNT, 0);

		return unreadCount;
	}

	/**
	 * save search history
	 * 
	 * @param context
	 * @param keyword
	 */
	public void saveSearchHistory(Context context, String keyword) {
		SharedPreferences preferences = context.getSharedPreferences(
				NAME_OF_PREFERENCE_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// Moves a repeated keyword to the front instead of duplicating it. History [a, b] plus b
		// gives [b, a], plus c gives [c, a, b]. The match uses equals, so it is case-sensitive.
		List<String> sections = getSearchHistory(context);
		if (sections.contains(keyword)) {
			sections.remove(keyword);
			sections.add(0, keyword);
		} else 
			sections.add(0, keyword);

		
		// The whole list is rewritten as one JSON array string on every save.
		editor.putString(SEARCH_HISTORY, JSON.toJSONString(sections));

		editor.commit();
	}
	/**
	 * get search history
	 * 
	 * @param context
	 * @return
	 */
	public List<String> getSearchHistory(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				NAME_OF_PREFERENCE_FILE, Context.MODE_PRIVATE);
		String jsonData = preferences.getString(SEARCH_HISTORY, "");
		// Both a never-written key and the empty string left by clearSearchHistory give a new
		// empty list. Otherwise fastjson parses the stored array.
		if (TextUtils.isEmpty(jsonData))
			return new ArrayList<String>();
		return JSON.parseArray(jsonData, String.class);
	}

	/**
	 * clear all search history
	 * 
	 * @param context
	 */
	public void clearSearchHistory(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				NAME_OF_PREFERENCE_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// Writes an empty string rather than removing the key, which getSearchHistory treats as no
		// history.
		editor.putString(SEARCH_HISTORY, "");
		editor.commit();
	}

	/**
	 * save sticker data
	 * 
	 * @param context
	 * @param stickerData
	 */
	public void saveStickerData(Context context, String stickerData) {
		SharedPreferences preferences = context.getSharedPreferences(
				NAME_OF_PREFERENCE_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// Stored verbatim. Any parsing of the sticker data happens in the caller.
		editor.putString(STICKER_DATA, stickerData);
		editor.commit();
	}

	/**
	 * get sticker data
	 * 
	 * @param context
	 * @return
	 */
	public String getStickerData(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				NAME_OF_PREFERENCE_FILE, Context.MODE_PRIVATE);
		return preferences.getString(STICKER_DATA, "");
	}
	
	/**
	 * 保存帖子发帖指南内容
	 * 
	 * @param context
	 * @param content
	 */
	public void savePostGuideContent(Context context, String content) {
		SharedPreferences preferences = context.getSharedPreferences(
				NAME_OF_PREFERENCE_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(POST_GUIDE_CONTENT, content);
		editor.commit();
	}

	/**
	 * get 帖子发帖指南
	 * 
	 * @param context
	 * @return
	 */
	public String getPostGuideContent(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				NAME_OF_PREFERENCE_FILE, Context.MODE_PRIVATE);
		return preferences.getString(POST_GUIDE_CONTENT, "");
	}

	/**
	 * 保存 关联产品tips
	 * 
	 * @param context
	 * @param addProductTips
	 */
	public void saveAddProductTips(Context context, String addProductTips) {
		SharedPreferences preferences = context.getSharedPreferences(
				NAME_OF_PREFERENCE_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(ADD_CONNECTED_PRODUCT_TIP, addProductTips);
		editor.commit();
	}

	/**
	 * get 关联产品tips
	 * 
	 * @param context
	 * @return
	 */
	public String getAddProductTips(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				NAME_OF_PREFERENCE_FILE, Context.MODE_PRIVATE);
		return preferences.getString(ADD_CONNECTED_PRODUCT_TIP, "");
	}

	/**
	 * 保存 summary tips
	 * 
	 * @param context
	 * @param summaryTips
	 */
	public void saveSummaryTips(Context context, String summaryTips) {
		SharedPreferences preferences = context.getSharedPreferences(
				NAME_OF_PREFERENCE_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(SUMMARY_TIP, summaryTips);
		editor.commit();
	}

	/**
	 * get summary tips
	 * 
	 * @param context
	 * @return
	 */
	public String getSummaryTips(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				NAME_OF_PREFERENCE_FILE, Context.MODE_PRIVATE);
		return preferences.getString(SUMMARY_TIP, "");
	}
	
	/**
	 * save 效果分类
	 * 
	 * @param context
	 * @param effectPid
	 */
	public void saveInitEffectPid(Context context, int effectPid) {
		SharedPreferences preferences = context.getSharedPreferences(
				NAME_OF_PREFERENCE_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(INIT_EFFECT_PID, effectPid);
		editor.commit();
	}

	/**
	 * get 效果分类
	 * 
	 * @param context
	 * @return
	 */
	public int getInitEffectPid(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				NAME_OF_PREFERENCE_FILE, Context.MODE_PRIVATE);
		// Returns 0 when nothing was saved, which callers cannot tell apart from a stored 0. The
		// brand and activity ids below behave the same way.
		return preferences.getInt(INIT_EFFECT_PID, 0);
	}
	
	/**
	 * save 品牌分类
	 * 
	 * @param context
	 * @param brandPid
	 */
	public void saveInitBrandPid(Context context, int brandPid) {
		SharedPreferences preferences = context.getSharedPreferences(
				NAME_OF_PREFERENCE_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(INIT_BRAND_PID, brandPid);
		editor.commit();
	}

	/**
	 * get 品牌分类
	 * 
	 * @param context
	 * @return
	 */
	public int getInitBrandPid(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				NAME_OF_PREFERENCE_FILE, Context.MODE_PRIVATE);
		return preferences.getInt(INIT_BRAND_PID, 0);
	}
	
	/**
	 * save 当前活动标签
	 * 
	 * @param context
	 * @param activityPid
	 */
	public void saveActivityPid(Context context, int activityPid) {
		SharedPreferences preferences = context.getSharedPreferences(
				NAME_OF_PREFERENCE_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(ACTIVITY_PID, activityPid);
		editor.commit();
	}

	/**
	 * get 当前活动标签
	 * 
	 * @param context
	 * @return
	 */
	public int getActivityPid(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				NAME_OF_PREFERENCE_FILE, Context.MODE_PRIVATE);
		return preferences.getInt(ACTIVITY_PID, 0);
	}
	
	public void saveHotBrands (Context context, String hotBrands)
	{
		SharedPreferences preferences = context.getSharedPreferences(
				NAME_OF_PREFERENCE_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// Stored as given. getHotBrands later parses it as a JSON array of PictureTagItemInfo, so
		// the string must have that shape or parsing fails there.
		editor.putString(HOT_BRAND_LIST, hotBrands);
		editor.commit();
	}
	
	public List<PictureTagEditItemViewTypeHelper.PictureTagItemInfo> getHotBrands (Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences(
				NAME_OF_PREFERENCE_FILE, Context.MODE_PRIVATE);
		String strHotBrands = preferences.getString(HOT_BRAND_LIST, "");
		if (TextUtils.isEmpty(strHotBrands))
			return new ArrayList<PictureTagEditItemViewTypeHelper.PictureTagItemInfo>();
		
		// Parsing happens on every call. An empty entry gives a new empty list instead.
		return JSON.parseArray(strHotBrands,
				PictureTagEditItemViewTypeHelper.PictureTagItemInfo.class);
	}
	
	public void saveHotEffects (Context context, String hotEffects)
	{
		SharedPreferences preferences = context.getSharedPreferences(
				NAME_OF_PREFERENCE_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// Same pairing as the hot brands: getHotEffects expects a JSON array of PictureTagItemInfo
		// under this key.
		editor.putString(HOT_EFFECT_LIST, hotEffects);
		editor.commit();
	}
	
	public List<PictureTagEditItemViewTypeHelper.PictureTagItemInfo> getHotEffects (Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences(
				NAME_OF_PREFERENCE_FILE, Context.MODE_PRIVATE);
		String strHotEffects = preferences.getString(HOT_EFFECT_LIST, "");
		if (TextUtils.isEmpty(strHotEffects))
			return new ArrayList<PictureTagEditItemViewTypeHelper.PictureTagItemInfo>();
		
		return JSON.parseArray(strHotEffects,
				PictureTagEditItemViewTypeHelper.PictureTagItemInfo.class);
	}
	
	/**
	 * set Survey popup
	 */
	public void setSurveyHasPopup (Context context, boolean has)
	{
		SharedPreferences preferences = context.getSharedPreferences(
				NAME_OF_PREFERENCE_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// Remembers whether the survey popup was shown. hasSurveyPopup returns false until this
		// stores true.
		editor.putBoolean(SURVEY_HAS_POPUP, has);
		editor.commit();
	}
	
	public boolean hasSurveyPopup (Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences(
				NAME_OF_PREFERENCE_FILE, Context.MODE_PRIVATE);
		return preferences.getBoolean(SURVEY_HAS_POPUP, false);
	}
	
	/**
	 * Overload that targets any named preference file instead of the default one, again with a
	 * synchronous commit.
	 */
	public static void setSharePreference(Context context, String fileName,
			String name, String value) {
		SharedPreferences preferences = context.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(name, value);
		editor.commit();
	}
	
	public static void removeSharePreference(Context context, String fileName,
			String name) {
		SharedPreferences preferences = context.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// Deletes only this key. Later reads fall back to each getter's default.
		editor.remove(name);
		editor.commit();
	}
	
	public static void removeSharePreference(Context context,
			String name) {
		SharedPreferences preferences = context.getSharedPreferences(NAME_OF_PREFERENCE_FILE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(name);
		editor.commit();
	}
	
	/**
	 * Wipes every key in the named file. Passing NAME_OF_PREFERENCE_FILE would erase everything
	 * the accessors above store, search history included.
	 */
	public static void clearSharePreference(Context context, String fileName) {
		SharedPreferences preferences = context.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * Instance method, unlike the static two-argument getSharePreference. A missing key also
	 * yields an empty string here.
	 */
	public String getSharePreference(Context context, String fileName,
			String name) {
		SharedPreferences preferences = context.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		return preferences.getString(name, "");
	}
	
	/**
	 * 获取手机系统ID
	 * @return
	 */ 
	public String getAndroidId()
	{
		String androidId =Settings.Secure.getString(getApplicationContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);
		return androidId;
	}

	/**
	 * 获取手机系统信息
	 * @return
	 */
	public String getSystemInfo()
	{
		// Built from the string fields, so a RELEASE of 10 and an SDK of 29 give "Android 10, API
		// 29".
		String systemInfo = "Android " + android.os.Build.VERSION.RELEASE + ", API " +
			    android.os.Build.VERSION.SDK;
		return systemInfo;
	}
	public int getSystemSDKAPI()
	{
		// Returns the same value as getTargetPhoneSdkVersion.
		return android.os.Build.VERSION.SDK_INT;
	}

    /**
     * 获取手机设备型号
     * @return
     */
    public String getDeviceModel()
    {
        String deviceModel = android.os.Build.MODEL;
        return deviceModel;
    }
	/**
	 * 获得代码产品线
	 * @return
     */
	public String getProductVersion(){
		return "3";
	}
	public String getVersionName(Context context) {
		// Stays an empty string when the package lookup throws.
		String versionName = "";
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionName;
	}

	public int getVersionCode(Context context) {
		// Stays 0 when the package lookup throws.
		int versionCode = 0;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionCode;
	}
	
	/**
	 * 读取 AndroidManifest 中 application 节点下 meta-data 的字符串值
	 * @param ctx
	 * @param key
	 * @return 取不到时返回 null
	 */
	public String getAppMetaData(Context ctx, String key) {
		// Null for a null context, an empty key, a missing metaData bundle, a missing key, or a
		// failed lookup. Bundle.getString also returns null when the meta-data value under key is
		// not a string, such as a number.
		if (ctx == null || TextUtils.isEmpty(key)) {
			return null;
		}
		String resultData = null;
		try {
			PackageManager packageManager = ctx.getPackageManager();
			if (packageManager != null) {
				ApplicationInfo applicationInfo = packageManager
						.getApplicationInfo(ctx.getPackageName(),
								PackageManager.GET_META_DATA);
				if (applicationInfo != null) {
					if (applicationInfo.metaData != null) {
						resultData = applicationInfo.metaData.getString(key);
					}
				}

			}
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}
		return resultData;
	}
	// 显示输入框
	public void showSoftInputMethod (Context context)
	{
		InputMethodManager inputManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles rather than forces showing, so when the keyboard is already up and was shown
		// implicitly, this call hides it.
		inputManager.toggleSoftInput(0,InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
	
	// 隐藏输入框
	public void hideSoftInput (Context context, View view) {
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE); 
	     // The token is null while the view is not attached to a window, and then nothing is
	     // hidden. A null view throws.
	     if(view.getWindowToken() != null )
	         imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
	}
	
	// 隐藏输入框
	public void hideSoftInput (Activity  activity) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// With no focused view in the activity there is no window token to use, so the keyboard is
		// left as it is.
		if (activity.getCurrentFocus() != null) {
			if (activity.getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}


}
