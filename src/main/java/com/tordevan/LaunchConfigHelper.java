/*
 * Requests launch-page parameters with a GET for launchParams. On a successful response it hands
 * the data object to LaunchImageHelper, which stores the launch image, countdown duration and
 * other-app config.
 */
package com.tordevan;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.base.Debuger;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;

import org.json.JSONObject;

/**
 * 启动页相关配置帮助函数
 */
public class LaunchConfigHelper {

    // 是否请求过配置
    private static boolean mIsLoaded = false;

    public void loadLaunchParam() {
        if (!this.mIsLoaded) {
            PostRequestHelper.postJsonInfo(Request.Method.GET, "launchParams", new LoadLaunchParamReaderListener(), null);
        }
    }

    // 读启动页参数监听器
    private class LoadLaunchParamReaderListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {
            Debuger.printfLog("LoadLaunchImageReaderListener::onResponse");

            mIsLoaded = true;

            BaseCommDataParser baseParser = new BaseCommDataParser();
            if (baseParser.parse(response) != 0) {
                // 错误消息
                Debuger.printfError(">>>>>>> get launch error: " + baseParser.getMessage());
            } else {
                try {
                    JSONObject jsonData = response.getJSONObject("data");
                    updateLaunchParam(jsonData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 更新启动页参数
    private int updateLaunchParam(JSONObject jsonData) {
        //大图
        LaunchImageHelper launchImageHelper = new LaunchImageHelper();
        // Each save reads launchParams on its own and catches its own exceptions, so one missing
        // key does not stop the others.
        launchImageHelper.updateLaunchImage(jsonData);
        launchImageHelper.saveCountdownDuration(jsonData);
        launchImageHelper.saveAndroidOtherAppConfig(jsonData);
        return 0;
    }
}
