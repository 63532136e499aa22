/*
 * Lays out a three-image navigation block sized from the device window width and fills it from the
 * first three entries of a HeadItemInfo advert list. createItemView sizes the images, attaches a
 * banner click listener to each and stores a ViewHolder on the root tag. updateData loads each
 * image and puts its advert entry on that image's tag. Static helpers forward navigation to
 * JumpUtil, FragmentSwitcher and UIHelper.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.JumpUtil;
import com.tordevan.base.UIHelper;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.WidgetController;

public class VarietyHomeNavigationItemViewHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper{
    public VarietyHomeNavigationItemViewHelper(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public View createItemView() {
        View v = super.createItemView();

        ViewHolder viewHolder = new ViewHolder();
        GlobalInfo globalInfo = GlobalInfo.getInstance();
        // Worked example: a 1080-pixel-wide window gives a 540 x 465 live image (540*276/320 =
        // 465.75, cut by integer division) and 540 x 232 course and show-order images.
        Point deviceWindowSize = globalInfo.loadDeviceWindowSize();
        int width = deviceWindowSize.x;

        viewHolder.mLiveImage = (ImageView)v.findViewById(R.id.image_live);
        int liveImageWidth = width / 2;
        // Multiplying before dividing keeps precision that integer division would lose if done
        // first.
        int liveImageHeight = liveImageWidth * 276/320;
        WidgetController.setViewSize(viewHolder.mLiveImage, liveImageWidth, liveImageHeight);

        viewHolder.mCourseImage = (ImageView)v.findViewById(R.id.image_course);
        WidgetController.setViewSize(viewHolder.mCourseImage, liveImageWidth, liveImageHeight/2);

        viewHolder.mShowOrderImage = (ImageView)v.findViewById(R.id.image_showOrder);
        WidgetController.setViewSize(viewHolder.mShowOrderImage, liveImageWidth, liveImageHeight/2);

        // Each image gets its own listener instance; updateData places the matching advert entry
        // on the image's tag.
        viewHolder.mLiveImage.setOnClickListener(new VarietyHomeHeadItemViewTypeHelper.BannerItemOnClickListener(mContext));
        viewHolder.mCourseImage.setOnClickListener(new VarietyHomeHeadItemViewTypeHelper.BannerItemOnClickListener(mContext));
        viewHolder.mShowOrderImage.setOnClickListener(new VarietyHomeHeadItemViewTypeHelper.BannerItemOnClickListener(mContext));

        v.setTag(viewHolder);

        return v;
    }

    @Override
    public void updateData(View view, ItemViewTypeHelperManager.ItemViewData itemData, int position) {
        ViewHolder viewHolder = (ViewHolder)view.getTag();
        VarietyHomeHeadItemViewTypeHelper.HeadItemInfo data = (VarietyHomeHeadItemViewTypeHelper.HeadItemInfo)itemData;
        // Needs at least three advert entries; a shorter list makes get() throw
        // IndexOutOfBoundsException. Each image has its own drawable id passed to initOptions.
        loadImage(data.mAdvertisedImageList.get(0).getImageUrl(), viewHolder.mLiveImage, R.drawable.home_jisumianshui);
        loadImage(data.mAdvertisedImageList.get(1).getImageUrl(), viewHolder.mCourseImage, R.drawable.home_meirishoufa);
        loadImage(data.mAdvertisedImageList.get(2).getImageUrl(), viewHolder.mShowOrderImage, R.drawable.home_mianfeishiyong);

        viewHolder.mLiveImage.setTag(data.mAdvertisedImageList.get(0));
        viewHolder.mCourseImage.setTag(data.mAdvertisedImageList.get(1));
        viewHolder.mShowOrderImage.setTag(data.mAdvertisedImageList.get(2));
    }

    /**
     * Wraps the loader so each call builds its options from the given drawable id.
     */
    private void loadImage(String imageUrl, ImageView imageView, int defaultImageId){
        ImageLoaderUtils.loadImage(imageUrl, imageView, ImageLoaderUtils.initOptions(defaultImageId));
    }

    /**
     * All six entries are created up front, so none of the fields starts out null.
     */
    public static class NavigationData extends ItemViewTypeHelperManager.ItemViewData {
        public NavigationItem mSign = new NavigationItem();
        public NavigationItem mCourse = new NavigationItem();
        public NavigationItem mLiveShow = new NavigationItem();
        public NavigationItem mShowOrder = new NavigationItem();
        public NavigationItem mCustomService = new NavigationItem();
        public NavigationItem mBonded = new NavigationItem();
    }

    static class NavigationItem{
        public String mBackgroundImg;
        public String mTitle;
        public String mDesc ;
        /**
         * Starts as an empty string, while the other fields start null.
         */
        public String mUrl = "";
    }
    
    /**
     * Hands the URL to JumpUtil as a TYPE_URL jump.
     */
    public static void goToWebView(Context context, String currentUrl) {
    	JumpUtil.onJumpHandler(context, JumpUtil.TYPE_URL, currentUrl);
    }
    
    /**
     * Pushes LiveFragment into the main activity.
     */
    public static void goToLiveShowFragment(Context context) {
    	FragmentSwitcher.getInstance().pushFragmentInMainActivity(context, new LiveFragment());
    }
    
    public static void goToVideoFragment(Context context) {
    	UIHelper.goToBeautyGroupVideo(context);
    }

    public static void goToOrderShowFragment(Context context) {
    	UIHelper.goToBeautyGroupShowOrder(context);
    }

    private class ViewHolder {
        ImageView mLiveImage;
        ImageView mCourseImage;
        ImageView mShowOrderImage;
    }
}
