/*
 * Application entry point. On process start it records itself as a static instance, then
 * initializes GlobalInfo and a fixed sequence of SDK and helper singletons inside onCreate: upload
 * settings, a broadcast receiver, crash reporting and the video cache path. Afterwards it serves
 * the whole process as a source of the application context, screen metrics and dp/px conversion.
 * AppGlobalInitializer is handed to GlobalInfo, so when global setup finishes in a context other
 * than MainActivity, MainActivity is started with StartupFragment queued.
 */
package com.tordevan;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.support.multidex.MultiDexApplication;
import android.util.DisplayMetrics;

import cn.sharesdk.framework.ShareSDK;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.util.OSSLog;
import com.solnelin.upload.AppUtil;
import com.tordevan.base.AssetApi;
import com.tordevan.base.CrashHandler;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.JPushUtils;
import com.tordevan.base.JumpUtil;
import com.tordevan.base.MeChatUtils;
import com.tordevan.base.UIHelper;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.sina.sinavideo.sdk.utils.VDApplication;
import com.sina.sinavideo.sdk.utils.VDResolutionManager;
import com.stickercamera.App;
import com.taobao.tae.sdk.callback.InitResultCallback;
import com.tencent.bugly.crashreport.CrashReport;
import com.yixia.camera.VCamera;
import com.yixia.camera.util.DeviceUtils;

import java.io.File;

import org.lasque.tusdk.core.TuSdk;

public class TordevanApp extends MultiDexApplication {

    public static final String MEIPAI_APP_ID = "YOUR_MEIPAI_APP_ID";
    private static TordevanApp instance = null;
    private DisplayMetrics displayMetrics = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, because initVarietyHomeLoginStatusReceiver and any caller of getAppContext
        // read this field, which is null until this line.
        instance = this;

        GlobalInfo.getInstance().setContext(getApplicationContext());
        GlobalInfo.getInstance().setInitializer(new AppGlobalInitializer());
        StatisticsDataHelper.getInstance();
        JPushUtils.init(this);
        ShareSDK.initSDK(getApplicationContext());
        ImageLoaderUtils.init(this);
        CookieHelper.getInstance().initUIThireadHandler();
        TalkingDataFacade.getInstance();
        if (Debuger.getDebugMode()) {
        }
        JumpUtil.TargetTypeManager.getInstance().initTargetLauncher();
        JPushUtils.PushTargetLauncherManager.getInstance().initTargetLauncher();
        TuSdk.init(getApplicationContext(), TUSDK_SECRET_KEY);

        if (Debuger.getDebugMode()) {
            TuSdk.enableDebugLog(true); // 是否打印日志
        }

        // 百川SDK
        AlibabaSDK.asyncInit(this, new InitResultCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(int code, String message) {
            }
        });

        initSolneLinConfig();
        initVarietyHomeLoginStatusReceiver();
        VDApplication.getInstance().initPlayer(this);
        VDResolutionManager.getInstance(this).init(1);
        CrashHandler.getInstance().init(getApplicationContext());
        // The crash reporter's debug flag follows Debuger's mode. The user id is attached later,
        // through the listener set in initCrashReportUserId.
        CrashReport.initCrashReport(this, TENCENT_BUGLY_APPID, Debuger.getDebugMode());
        initCrashReportUserId();
        AssetApi.getInstance().Init(this);
        CookieHelper.getInstance().setCookieContext(this);
        App.initContext(getApplicationContext());
        MeChatUtils.init(getApplicationContext());

        File file = Environment.getExternalStorageDirectory();
        // On devices DeviceUtils.isZte reports, when the external storage directory does not
        // exist, the cache path is that directory's path with its "/sdcard/" segment replaced by
        // "/sdcard-ext/". Otherwise the reported directory is used as is. Both append GlobalInfo's
        // record cache path.
        if (DeviceUtils.isZte() && file.exists() == false) {
            VCamera.setVideoCachePath(file.getPath().replace("/sdcard/", "/sdcard-ext/") + GlobalInfo.getSdVideoRecordCachePath());
        } else {
            // 设置视频缓存路径
            VCamera.setVideoCachePath(file + GlobalInfo.getSdVideoRecordCachePath());
        }
        // 开启log输出
        VCamera.setDebugMode(true);
        // 初始化拍摄SDK
        VCamera.initialize(this);
    }

    private void initVarietyHomeLoginStatusReceiver() {
        VarietyHomePreviousFragment.VarietyHomeUpdateLoginStatusReceiver loginStatusReceiver = new VarietyHomePreviousFragment.VarietyHomeUpdateLoginStatusReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("UPDATE_UI_ACTION");
        // Registered on the application context, listening only for the "UPDATE_UI_ACTION" action.
        TordevanApp.getAppContext().registerReceiver(loginStatusReceiver, filter);
    }

    private void initSolneLinConfig() {
        // Fills static fields of AppUtil with a fixed bucket and endpoint. The OSS service then
        // gets the application context, uses that endpoint as its default host, and authenticates
        // with federation tokens.
        AppUtil.bucketName = "example-ugc";
        AppUtil.endPoint = "oss-cn-hangzhou.aliyuncs.com";
        AppUtil.ossService = OSSServiceProvider.getService();
        AppUtil.ossService.setApplicationContext(getApplicationContext());
        AppUtil.ossService.setGlobalDefaultHostId(AppUtil.endPoint);
        AppUtil.ossService.setAuthenticationType(AuthenticationType.FEDERATION_TOKEN);
        OSSLog.enableLog();
    }

    private void initCrashReportUserId() {
        // On each session update from CookieHelper, the current session id becomes the crash
        // report user id.
        CookieHelper.getInstance().setUpdateSessionListener(new CookieHelper.UpdateSessionListener() {
            @Override
            public void onUpdate() {
                String userId = CookieHelper.getInstance().getSessionId();
                CrashReport.setUserId(userId);
            }
        });
    }

    public static TordevanApp getInstance() {

        return instance;
    }

    /**
     * Throws NullPointerException if called before onCreate has set instance.
     */
    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public float getScreenDensity() {
        // Metrics are read from resources on first use and cached. All three getters share the
        // cached object, which setDisplayMetrics can replace.
        if (displayMetrics == null) {
            setDisplayMetrics(getResources().getDisplayMetrics());
        }
        return displayMetrics.density;
    }

    public int getScreenHeight() {
        if (displayMetrics == null) {
            setDisplayMetrics(getResources().getDisplayMetrics());
        }
        return displayMetrics.heightPixels;
    }

    public int getScreenWidth() {
        if (displayMetrics == null) {
            setDisplayMetrics(getResources().getDisplayMetrics());
        }
        return displayMetrics.widthPixels;
    }

    public void setDisplayMetrics(DisplayMetrics metrics) {
        displayMetrics = metrics;
    }

    /**
     * Adding 0.5 before truncating rounds positive values to the nearest pixel: density 2.75 and
     * 10 dp give 27.5 + 0.5 = 28 px.
     */
    public int dp2px(float dp) {
        return (int) (getScreenDensity() * dp + 0.5f);
    }

    /**
     * Inverse of dp2px with the same rounding: 30 px at density 2.75 gives 10.91 + 0.5, truncated
     * to 11 dp.
     */
    public int px2dp(float pxValue) {
        return (int) (pxValue / getScreenDensity() + 0.5f);
    }

    public String getFilesDirPath() {
        return getFilesDir().getAbsolutePath();
    }

    public String getCacheDirPath() {
        return getCacheDir().getAbsolutePath();
    }

    public static class AppGlobalInitializer extends GlobalInfo.GlobalInitializer {
        @Override
        public void onInited(Context activity) {
            // Redirects only when the context is not already MainActivity. The next fragment is
            // queued before the activity starts, and CLEAR_TOP removes any activities above an
            // existing MainActivity.
            if (!(activity instanceof MainActivity)) {
                Debuger.printfLog("AppGlobalInitializer::onInited");
                Intent intent = new Intent(activity, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                FragmentSwitcher.getInstance().setNextFragment(new StartupFragment());
                activity.startActivity(intent);
            }
        }

        @Override
        public void launchDefaultActivity(Context context) {
            UIHelper.goToHome(context);
        }
    }

    private static final String TENCENT_BUGLY_APPID = "YOUR_BUGLY_APP_ID";
    private static final String TUSDK_SECRET_KEY = "YOUR_TUSDK_SECRET_KEY";
}
