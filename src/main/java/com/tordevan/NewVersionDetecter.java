/*
 * Checks a server endpoint for a newer app build and decides whether to offer or force an update.
 * check picks a prompt policy (one persisted automatic instance reused across calls, or a fresh
 * manual one) and issues a GET for getAndroidAppVersion. The response listener parses the version
 * block, compares it with the installed versionCode through needUpdate, and shows a dialog within
 * the policy's daily and total-count limits. The singleton holds the state the listener reads
 * back: the DataCache whose fragment supplies the Activity, the active policy and the last server
 * version info. check must therefore run before any response is handled.
 */
package com.tordevan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.UpdateManager;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.InformationBox;

import java.util.Calendar;

import org.json.JSONObject;

public class NewVersionDetecter {
	/**
	 * Plain holder filled from the server's version JSON; mVersionCodeNeedForceUpdate chooses
	 * which installed codes are forced, as needUpdate applies it.
	 */
	public static class VersionInfoOnServer{
		public String mVersion;
		public int mVersionCode;
		public boolean mIsForceUpdate;
		public int mVersionCodeNeedForceUpdate;
		public String mApkUrl;
		public String mUpdatePrompt;
	}

	/**
	 * Handles the getAndroidAppVersion response; it does nothing if the DataCache set by check
	 * holds no fragment, since the fragment's Activity is needed as the dialog context.
	 */
	public static class NewVersionDetectReaderListener implements Response.Listener<JSONObject>{
		@Override
		public void onResponse(JSONObject response) {
			Debuger.printfLog("NewVersionDetectReaderListener::onResponse");

			BaseFragment fragment = NewVersionDetecter.getInstance().getDataCache().getFragment();
			if (fragment == null)
				return;

			BaseCommDataParser baseParser = new BaseCommDataParser();
			// A parse result of 0 means success; any other result shows the server's message as a
			// toast, and no version comparison happens.
			if (0 == baseParser.parse(response)){
				try {
					// Only the data object is passed on; a missing key is caught and printed here,
					// so no prompt appears.
					JSONObject jsonObject = response.getJSONObject("data");
					updateVersionInfo(jsonObject, fragment.getActivity());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				InformationBox.getInstance().Toast(fragment.getActivity(), baseParser.getMessage());
			}
		}

		/**
		 * 解析服务器返回数据，并决定是否显示新版本更新界面
		 * @param jsonData 从服务器获得的getAndroidAppVersion API的返回信息[data]部分的数据
		 * @param context 上下文
		 */
		public void updateVersionInfo(JSONObject jsonData, Context context){
		    // A missing key, a wrong value type or a failed package lookup all land in the catch
		    // below, ending this check without any message.
		    try {
				JSONObject jsonVersionInfo = jsonData.getJSONObject("version");
				VersionInfoOnServer versionInfo = new VersionInfoOnServer();
				versionInfo.mVersion = jsonVersionInfo.getString("version"); //版本号
				versionInfo.mVersionCode = jsonVersionInfo.getInt("versionCode");//版本code
				versionInfo.mIsForceUpdate = jsonVersionInfo.getBoolean("forceUpdate");//是否强制更新
		        //versionCodeNeedForceUpdate:
		        //    当forceUpdate为true时：
		        //		-1：当前版本低于服务器版本时始终强制更新；
		        //		> 0：比较版本号，当用户版本号与服务器versionCodeNeedForceUpdate字段匹配时，进行强制更新
		        versionInfo.mVersionCodeNeedForceUpdate = jsonVersionInfo.getInt("versionCodeNeedForceUpdate");
		        versionInfo.mApkUrl = jsonVersionInfo.getString("downloadUrl");//apk下载地址"
		        versionInfo.mUpdatePrompt = jsonVersionInfo.getString("versionDetails");//apk信息摘要
		        // Stored before the comparison, so getVersionOnServer reflects the latest response
		        // even when no update is needed.
		        NewVersionDetecter.getInstance().setVersionOnServer(versionInfo);
		        PackageInfo packInfo = getPackageInfo();
		        Debuger.printfLog(jsonData.toString());
		        //for debug
		        if (Debuger.getDebugMode()){
		    		// In debug mode the server code, force flag and force target are replaced with
		    		// fixed values; with code 3 and target 3, an installed versionCode of 3 gets 2
		    		// (forced), and 1 or 2 get 1.
		    		versionInfo.mVersionCode = 3;
		    		versionInfo.mIsForceUpdate = true;
		    		versionInfo.mVersionCodeNeedForceUpdate = 3;
		        }
		        // Result is 0 for none, 1 for an optional update, 2 for a forced one.
		        int updateStatus = needUpdate(packInfo.versionCode, versionInfo);
		        if (0 == updateStatus){
		        	//和服务器上的版本一致或者比服务器高，
		        	//手动更新时提示当前版本已经是最新版本
		    		NewVersionAutoPromptInfo promptInfo = NewVersionDetecter.getInstance().getNewVersionPromptInfo();
		        	// The manual policy returns true here and the automatic one false, so only a
		        	// user-started check announces that the app is current.
		        	if (promptInfo.shouldShowNoUpdatePrompt()){
		        		String text = context.getString(R.string.app_version_update_no_update);
		        		InformationBox.getInstance().showBox(context, text);
		        	}
		        }else{
		        	//当前版本比服务器上的版本低，弹出对话框
		        	showPrompt(context, versionInfo, updateStatus);
					// The prompt time is stamped and saved even when showPrompt declined to show
					// the dialog; for the automatic policy this also sets mHaveDetected, so later
					// automatic checks in this process skip the request.
					updateNewVersionPromptInfo();
		        }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		/**
		 * Counts dialogs per server release: when the server code differs from the stored one, the
		 * counter restarts at 0, so each new release gets its own MAX_TIMES prompts.
		 */
		private void showPrompt(Context context, VersionInfoOnServer info, int updateStatus){
			NewVersionAutoPromptInfo promptInfo = NewVersionDetecter.getInstance().mNewVersionPromptInfo;
			if (promptInfo.mServerVersionCode != info.mVersionCode){
				promptInfo.mNotifiedTimes = 0;
				promptInfo.mServerVersionCode = info.mVersionCode;
			}
        	if (promptInfo.shouldNotify()){
                // Incremented in memory before the dialog is built; it reaches storage only
                // through updateNewVersionPromptInfo, which runs afterwards.
                promptInfo.mNotifiedTimes++;
                showNewVersionDialog(context, info, updateStatus);
        	}
		}
		/**
		 * 更新mNewVersionPromptInfo.mPromptTime时刻
		 * @return 版本信息与更新时间、次数
		 */
		private NewVersionAutoPromptInfo updateNewVersionPromptInfo(){
    		NewVersionAutoPromptInfo promptInfo = NewVersionDetecter.getInstance().mNewVersionPromptInfo;
    		// This time becomes the reference day for shouldNotify's once-per-day check.
    		promptInfo.mPromptTime = System.currentTimeMillis();
            promptInfo.saveNewVersionPromptInfo();
            return promptInfo;
		}
		private void showNewVersionDialog(Context context, final VersionInfoOnServer info, final int updateStatus){
			final AlertDialog dlg = new AlertDialog.Builder(context).create();
			// show() comes first so that the custom layout set on the window afterwards replaces
			// the default AlertDialog content.
			dlg.show();
			Window window = dlg.getWindow();
			window.setContentView(R.layout.dialog_new_version_prompt);
			TextView tvBrief = (TextView) window.findViewById(R.id.tv_brief);
			tvBrief.setText(info.mUpdatePrompt);
			View ok = window.findViewById(R.id.tv_update);
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// dismiss() does not fire the OnCancelListener, so choosing update never exits
					// the process, even for a forced update.
					dlg.dismiss();
					NewVersionDetecter.downloadApp(v.getContext(), info.mApkUrl, info.mVersion);
					StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
					reportData.appendParam("Click", "软件更新（弹窗）-马上更新");
					StatisticsDataHelper.getInstance().report(reportData);
				}
			});
			View cancel = window.findViewById(R.id.tv_cancel);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// cancel() does fire the OnCancelListener below, so this path also reports a
					// close event and, for a forced update, exits.
					dlg.cancel();
					StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
					reportData.appendParam("Click", "软件更新（弹窗）-暂不更新");
					StatisticsDataHelper.getInstance().report(reportData);
				}
			});
            dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Status 2 is a forced update: refusing it, whether by the cancel button or by
					// backing out of the dialog, terminates the process.
					if (2 == updateStatus)
						System.exit(0);
					StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
					reportData.appendParam("Click", "软件更新（弹窗）-关闭更新框");
					StatisticsDataHelper.getInstance().report(reportData);
				}
			});
		}
	    /**
	     * 判断当前程序是否需要更新
	     * @param nowVersion 当前版本版本号
	     * @param versionInfo 服务器端保存的版本信息
	     * @return 0:不用更新 1:一般更新 2:强制更新
	     */
	    public int needUpdate(int nowVersion, VersionInfoOnServer versionInfo	){
	        // Forced when the flag is set and either the target is -1 and the installed code is
	        // older, or the installed code equals the target. Example with server code 10 and
	        // target 7: installed 7 gives 2, installed 8 gives 1, installed 10 gives 0; with
	        // target -1, installed 9 gives 2.
	        boolean needForceUpdate = versionInfo.mIsForceUpdate
	        		&& ((-1 == versionInfo.mVersionCodeNeedForceUpdate && nowVersion < versionInfo.mVersionCode)
	        		|| nowVersion == versionInfo.mVersionCodeNeedForceUpdate);
	        if (needForceUpdate)
	            return 2;
	        return (nowVersion < versionInfo.mVersionCode) ? 1 : 0;
	    }
	}

	/**
	 * Automatic-check policy kept in shared preferences as decimal strings: last prompt time,
	 * prompts shown, and the server code they were counted for. The constructor loads these at
	 * once, so GlobalInfo's context must already be available.
	 */
	public static class NewVersionAutoPromptInfo{
		public static final String PREFERENCE_KEY_NOTIFIED_TIMES = "NewVersionNotifiedTimes";
		public static final String PREFERENCE_KEY_PROMPT_TIME    = "NewVersionLastPromptTime";
		public static final String PREFERENCE_KEY_VERSION_CODE   = "NewVersionCode";
		public static final int MAX_TIMES 				         = 3; //最多弹窗次数
		public long mPromptTime                                  = 0;
		public int mNotifiedTimes                                = 0;
		public int mServerVersionCode                            = 0;
		/**
		 * Not persisted; saveNewVersionPromptInfo sets it, after which isToDetect stops further
		 * requests through this instance.
		 */
		private boolean mHaveDetected                            = false;

		public NewVersionAutoPromptInfo(){
			loadNewVersionPromptInfo();
		}
		public boolean shouldShowNoUpdatePrompt(){
			return false;
		}
		public boolean isToDetect(){ //每次App启动时只做一次检测
			return !mHaveDetected;
		}
		public void loadNewVersionPromptInfo(){
			Context context = GlobalInfo.getInstance().getContext();
			String value = GlobalInfo.getInstance().getSharePreference(context, NewVersionAutoPromptInfo.PREFERENCE_KEY_PROMPT_TIME);
			// An empty stored value leaves the field at its default of 0; a non-numeric value
			// throws from valueOf.
			if (0 != value.compareTo(""))
				mPromptTime = Long.valueOf(value);
			value = GlobalInfo.getInstance().getSharePreference(context, NewVersionAutoPromptInfo.PREFERENCE_KEY_NOTIFIED_TIMES);
			if (0 != value.compareTo(""))
				mNotifiedTimes = Integer.valueOf(value);
			value = GlobalInfo.getInstance().getSharePreference(context, NewVersionAutoPromptInfo.PREFERENCE_KEY_VERSION_CODE);
			if (0 != value.compareTo(""))
				mServerVersionCode = Integer.valueOf(value);

			Debuger.printfLog("============ load prompt info ============");
			Debuger.printfLog(String.format("last time: %d, times: %d, version code: %d", mPromptTime, mNotifiedTimes, mServerVersionCode));
		}
		public void saveNewVersionPromptInfo(){
			Context context = GlobalInfo.getInstance().getContext();
			// Written with %d so that load can parse each value back with Long.valueOf or
			// Integer.valueOf.
			GlobalInfo.getInstance().setSharePreference(context, NewVersionAutoPromptInfo.PREFERENCE_KEY_PROMPT_TIME, String.format("%d", mPromptTime));
			GlobalInfo.getInstance().setSharePreference(context, NewVersionAutoPromptInfo.PREFERENCE_KEY_NOTIFIED_TIMES, String.format("%d", mNotifiedTimes));
			GlobalInfo.getInstance().setSharePreference(context, NewVersionAutoPromptInfo.PREFERENCE_KEY_VERSION_CODE, String.format("%d", mServerVersionCode));
			mHaveDetected = true;
			
			Debuger.printfLog("============ save prompt info ============");
			Debuger.printfLog(String.format("last time: %d, times: %d, version code: %d", mPromptTime, mNotifiedTimes, mServerVersionCode));
		}
		/**
		 * Allows a prompt only while fewer than MAX_TIMES have been shown for this server code and
		 * the last prompt was on another calendar day. Example: last prompt on day 120 of this
		 * year, today day 120 gives false, day 121 gives true; a mPromptTime of 0 falls in 1970
		 * and never matches today.
		 */
		public boolean shouldNotify(){
			//每日只弹窗1次
			boolean isSameDayAsPrevDetect = false;
			if (!isSameDayAsPrevDetect && mNotifiedTimes < NewVersionAutoPromptInfo.MAX_TIMES){
				Calendar calendar = Calendar.getInstance();
				long currentTime = System.currentTimeMillis();
				calendar.setTimeInMillis(currentTime);
				int today = calendar.get(Calendar.DAY_OF_YEAR);
				int thisYear = calendar.get(Calendar.YEAR);
				calendar.setTimeInMillis(mPromptTime);
				int daysOfPrevPrompt = calendar.get(Calendar.DAY_OF_YEAR);
				// Comparing the year too means the same day number in a different year still
				// counts as a new day.
				isSameDayAsPrevDetect = (daysOfPrevPrompt == today && calendar.get(Calendar.YEAR) == thisYear);
				
				return !isSameDayAsPrevDetect;
			}
			return false;
		}
	}
	/**
	 * Policy for a user-started check: nothing is loaded or saved, every call requests, the dialog
	 * always shows when an update exists, and an up-to-date result is announced. The base
	 * constructor calls the overridden no-op load, so all counters start at 0.
	 */
	public static class NewVersionManualPromptInfo extends NewVersionAutoPromptInfo{
		@Override
		public void loadNewVersionPromptInfo(){
		}
		@Override
		public void saveNewVersionPromptInfo(){
		}
		@Override
		public boolean shouldNotify(){
			return true;
		}
		@Override
		public boolean shouldShowNoUpdatePrompt(){
			return true;
		}
		public boolean isToDetect(){ //每次都做检测
			return true;
		}
	}

	private VersionInfoOnServer mVersionOnServer;
	public VersionInfoOnServer getVersionOnServer(){ return mVersionOnServer; }
	public void setVersionOnServer(VersionInfoOnServer versionOnServer){ mVersionOnServer = versionOnServer; }
	
	/**
	 * The policy the next response is judged by; each check replaces it, so the latest call
	 * decides how a pending response is handled.
	 */
	private NewVersionAutoPromptInfo mNewVersionPromptInfo	 = null;
	/**
	 * Kept across calls so every automatic check shares one loaded instance and its mHaveDetected
	 * flag.
	 */
	private NewVersionAutoPromptInfo mAutoPromptInfo		 = null;
	private DataCache mDataCache							 = null;
	public DataCache getDataCache(){ return mDataCache; }
	public NewVersionAutoPromptInfo getNewVersionPromptInfo(){ return mNewVersionPromptInfo; }

	private static NewVersionDetecter mInstance              = null;
	private NewVersionDetecter(){}
	public static NewVersionDetecter getInstance(){
		if (null == mInstance)
			mInstance = new NewVersionDetecter();
		return mInstance;
	}
	/**
	 * Each manual call builds a fresh policy; automatic calls reuse mAutoPromptInfo, created on
	 * the first one. The request is skipped only when the automatic policy has already saved a
	 * prompt in this process.
	 */
	public void check(boolean isManual, DataCache dataCache){
		mDataCache = dataCache;
		if (!isManual && null == mAutoPromptInfo)
			mAutoPromptInfo = new NewVersionAutoPromptInfo();
		mNewVersionPromptInfo = isManual ? new NewVersionManualPromptInfo() : mAutoPromptInfo;
		if (mNewVersionPromptInfo.isToDetect())
			PostRequestHelper.postJsonInfo(Request.Method.GET, "getAndroidAppVersion", new NewVersionDetectReaderListener(), null);
	}
	/**
	 * Passes the URL and a file name such as Tordevan_2.1.apk to UpdateManager through its map,
	 * then lets it show the download dialog.
	 */
	public static void downloadApp(Context context, String url, String version){
		UpdateManager updateManager = new UpdateManager(context);
		updateManager.mHashMap.put("url", url);
		updateManager.mHashMap.put("name", "Tordevan_" + version + ".apk");
		updateManager.showDownloadDialog();
	}
    /**
     * Looks up the installed package with flags 0; its versionCode is what needUpdate compares. A
     * lookup failure propagates to the caller's catch.
     */
    public static PackageInfo getPackageInfo() throws Exception{
        Context context = GlobalInfo.getInstance().getContext();
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        String version = packInfo.versionName;
        Debuger.printfLog(version);
        return packInfo;
    }
}
