/*
 * Stores launch-page settings from the server in shared preferences and reads them back for the
 * launch page. updateLaunchImage saves the banner fields as fastjson and starts downloading its
 * image. When the download completes, the listener copies the cached file to a fixed launchImage
 * path and saves that path into the same config. getLaunchImage returns the stored banner only
 * once that path is set and the current time lies between its start and end times. Countdown
 * duration and the androidOtherApp string are stored and read separately under their own keys.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ui.ImageLoaderUtils;

import java.io.File;
import java.util.Calendar;

import org.json.JSONObject;

public class LaunchImageHelper {
    // 启动页大图配置键
    private final String CONFIG_LAUNCH_IMAGE = "launch_image";
    private final static String CONFIG_COUNTDOWN_DURATION = "countdown_duration";
    private final static String CONFIG_ANDROID_OTHER_APP = "android_other_app_config";

    // 加载启动页大图参数
    public LaunchImage getLaunchImage() {

        LaunchImage launchImage = this.loadLaunchImageConfig();
        // A banner whose image has not been copied yet has an empty mImagePath and is treated as
        // absent.
        if (launchImage == null || TextUtils.isEmpty(launchImage.getmImagePath())) {
            launchImage = null;
        } else {
            long currentTime = System.currentTimeMillis();

            // Calendar.MONTH is zero-based, so these logs print January as 0.
            if (Debuger.getDebugMode()) {

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(launchImage.getmStartTime());
                Debuger.printfLog(">>>> Launch image start time: " + calendar.get(Calendar.YEAR) + " " + calendar.get(Calendar.MONTH) + " " + calendar.get(Calendar.DAY_OF_MONTH));

                calendar.setTimeInMillis(launchImage.getmEndTime());
                Debuger.printfLog(">>>> Launch image end time: " + calendar.get(Calendar.YEAR) + " " + calendar.get(Calendar.MONTH) + " " + calendar.get(Calendar.DAY_OF_MONTH));

                calendar.setTimeInMillis(currentTime);
                Debuger.printfLog(">>>> Launch image current time: " + calendar.get(Calendar.YEAR) + " " + calendar.get(Calendar.MONTH) + " " + calendar.get(Calendar.DAY_OF_MONTH));
            }

            // Both ends of the window count as inside. Example: with start 1000 and end 2000, a
            // current time of 2000 still shows the banner and 2001 does not.
            if (currentTime < launchImage.getmStartTime() || currentTime > launchImage.getmEndTime()) {
                // 不在生效时间段内
                launchImage = null;
            }
        }
        return launchImage;
    }

    public void updateLaunchImage(JSONObject jsonData) {
        // 保存数据
        LaunchImage launchImage = null;

        try {
            JSONObject jsonObject = jsonData.getJSONObject("launchParams");
            // With no launchBanner, or on any parse error, launchImage stays null and the stored
            // config is left unchanged.
            if (!jsonObject.isNull("launchBanner")) {
                JSONObject jsonImage = jsonObject.getJSONObject("launchBanner");
                LaunchImage currentImage = new LaunchImage();
                currentImage.mImageUrl = jsonImage.getString("imgURL");
                currentImage.mType = jsonImage.getString("systemType");
                currentImage.mLink = jsonImage.getString("link");

                // The image is requested at a URL derived from the window size, and the listener
                // keys the disk cache with that same derived URL.
                String imageUrl = currentImage.mImageUrl;
                currentImage.setmStartTime(jsonImage.getLong("showStartTime"));
                currentImage.setmEndTime(jsonImage.getLong("showEndTime"));
                currentImage.setmDisplayDuration(jsonImage.getInt("duration"));
                Point size = GlobalInfo.getInstance().loadDeviceWindowSize();
                imageUrl = ImageLoaderUtils.getImageUrlWithSize(imageUrl, size);
                // The completion callback reads back whatever config is stored at the moment it
                // runs.
                ImageLoader.getInstance().loadImage(imageUrl, new LaunchImageLoadingListener(imageUrl));
                launchImage = currentImage;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The new config has an empty mImagePath until the download listener fills it in, so
        // getLaunchImage ignores it until then.
        this.saveLaunchImageConfig(launchImage);
    }

    //保存倒计时时间
    public void saveCountdownDuration(JSONObject jsonObject) {

        try {
            JSONObject jsonData = jsonObject.getJSONObject("launchParams");
            int time = jsonData.getInt("countDownDuration");

            // Stored as a decimal string; a missing countDownDuration throws and is caught, which
            // leaves the previous value in place.
            GlobalInfo.getInstance().setSharePreference(GlobalInfo.getInstance().getApplicationContext(), CONFIG_COUNTDOWN_DURATION, "" + time);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //读取倒计时时间
    public static int getCountdownDuration() {

        //defaultTime 选择默认时间,配置没有数据时，选择这个默认时间
        String defaultTime = "60000";
        String timeConfig = GlobalInfo.getInstance().getSharePreference(GlobalInfo.getInstance().getApplicationContext(), CONFIG_COUNTDOWN_DURATION);
        if (TextUtils.isEmpty(timeConfig)) {
            timeConfig = defaultTime;
        }

        // parseInt throws when the stored value is not numeric.
        return Integer.parseInt(timeConfig);
    }

    //保存androidOtherApp配置
    public void saveAndroidOtherAppConfig(JSONObject jsonObject) {
        try {
            JSONObject jsonData = jsonObject.getJSONObject("launchParams");
            String config = jsonData.getString("androidOtherApp");
            // Saved as the raw string; a missing key throws and is caught, which keeps the
            // previous value.
            GlobalInfo.getInstance().setSharePreference(GlobalInfo.getInstance().getApplicationContext(), CONFIG_ANDROID_OTHER_APP, config);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //读取androidOtherApp配置
    public static String getAndroidOtherAppConfig() {

        return GlobalInfo.getInstance().getSharePreference(GlobalInfo.getInstance().getApplicationContext(), CONFIG_ANDROID_OTHER_APP);
    }

    // 保存启动页配置
    private void saveLaunchImageConfig(LaunchImage launchImage) {
        // Saving null does nothing, so a response without a banner keeps the previously stored
        // one.
        if (launchImage != null) {
            GlobalInfo.getInstance().setSharePreference(GlobalInfo.getInstance().getApplicationContext(), CONFIG_LAUNCH_IMAGE, JSON.toJSONString(launchImage));
        }
    }

    // 读取启动页配置
    private LaunchImage loadLaunchImageConfig() {
        LaunchImage launchImage = null;
        String config = GlobalInfo.getInstance().getSharePreference(GlobalInfo.getInstance().getApplicationContext(), CONFIG_LAUNCH_IMAGE);
        try {
            if (!TextUtils.isEmpty(config)) {
                launchImage = JSON.parseObject(config, LaunchImage.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A stored value fastjson cannot parse is cleared, so later reads find it empty and
            // return null without failing again.
            GlobalInfo.getInstance().setSharePreference(GlobalInfo.getInstance().getApplicationContext(), CONFIG_LAUNCH_IMAGE, "");
        }

        return launchImage;
    }


    // 启动页大图数据
    public static class LaunchImage extends VarietyHomeHeadItemViewTypeHelper.BannerImage {
        public int mId;
        /**
         * Path of the local copy of the downloaded image; empty means it has not been copied yet.
         */
        public String mImagePath = "";
        /**
         * Milliseconds since the epoch, compared directly with System.currentTimeMillis in
         * getLaunchImage.
         */
        public long mStartTime;
        public long mEndTime;
        public int mDisplayDuration;
        public String mTargetPageType = "";
        public String mTargetPageParam = "";


        /**
         * fastjson uses this no-argument constructor to create instances when parsing.
         */
        public LaunchImage() {
        }


        public int getmId() {
            return mId;
        }

        public void setmId(int mId) {
            this.mId = mId;
        }

        public String getmImagePath() {
            return mImagePath;
        }

        public void setmImagePath(String mImagePath) {
            this.mImagePath = mImagePath;
        }

        public long getmStartTime() {
            return mStartTime;
        }

        public void setmStartTime(long mStartTime) {
            this.mStartTime = mStartTime;
        }

        public long getmEndTime() {
            return mEndTime;
        }

        public void setmEndTime(long mEndTime) {
            this.mEndTime = mEndTime;
        }

        public int getmDisplayDuration() {
            return mDisplayDuration;
        }

        public void setmDisplayDuration(int mDisplayDuration) {
            this.mDisplayDuration = mDisplayDuration;
        }

        public String getmTargetPageType() {
            return mTargetPageType;
        }

        public void setmTargetPageType(String mTargetPageType) {
            this.mTargetPageType = mTargetPageType;
        }

        public String getmTargetPageParam() {
            return mTargetPageParam;
        }

        public void setmTargetPageParam(String mTargetPageParam) {
            this.mTargetPageParam = mTargetPageParam;
        }


    }

    // 加载图片监听器
    public class LaunchImageLoadingListener implements ImageLoadingListener {

        /**
         * The size-adjusted URL, used as the disk cache key.
         */
        private String mImageUrl = "";

        public LaunchImageLoadingListener(String imageUrl) {
            mImageUrl = imageUrl;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        /**
         * Nothing is recorded on failure, so the saved banner keeps an empty image path and is not
         * shown.
         */
        @Override
        public void onLoadingFailed(String imageUri, View view,
                                    FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            // 保存图片
            try {
                File file = ImageLoader.getInstance().getDiskCache().get(mImageUrl);

                // Writes the bitmap to the disk cache under mImageUrl, then reads back that cache
                // file, which is the copy source.
                ImageLoader.getInstance().getDiskCache().save(mImageUrl, loadedImage);
                file = ImageLoader.getInstance().getDiskCache().get(mImageUrl);

                LaunchImage config = loadLaunchImageConfig();
                if (config != null) {
                    String imageCachePath = file.getPath();
                    Context context = GlobalInfo.getInstance().getApplicationContext();
                    // Every banner is copied to the same launchImage file in the disk cache
                    // directory, replacing the previous image.
                    config.setmImagePath(GlobalInfo.getInstance().getDiskCacheDir(context) + "/launchImage");
                    Utility.getInstance().copyFile(imageCachePath, config.getmImagePath());

                    // 保存配置
                    saveLaunchImageConfig(config);

                    Debuger.printfLog(">>>>>> save launch image : " + config.getmImagePath());
                }
            } catch (Exception e) {
                // Any failure, such as no cache file for the key, leaves the stored config without
                // an image path.
                e.printStackTrace();
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    }
}
