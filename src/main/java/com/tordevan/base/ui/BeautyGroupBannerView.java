/*
 * A banner view that inflates a slideshow layout and makes its images open their targets when
 * tapped. updateData sizes the slideshow from the screen width, keeps only images whose URL
 * contains "http", and loads those into the slideshow. Null or empty input leaves the current
 * banner as it is.
 */
package com.tordevan.base.ui;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.tordevan.BeautyGroupIndexBannerItemViewTypeHelper;
import com.tordevan.NetworkAdvertiseView;
import com.tordevan.R;
import com.tordevan.VarietyHomeHeadItemViewTypeHelper;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;

import java.util.ArrayList;
import java.util.List;

public class BeautyGroupBannerView extends FrameLayout {

    // ui
    private NetworkAdvertiseView mAdvertiseView;

    private Context mContext;

    public BeautyGroupBannerView(Context context) {
        super(context);
        initView(context);
    }

    public BeautyGroupBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BeautyGroupBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * All three constructors end here, so the layout and click handling are the same however the
     * view is built.
     */
    private void initView(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.beauty_group_index_banner, this);
        mAdvertiseView = (NetworkAdvertiseView) findViewById(R.id.slideshowView);

        VarietyHomeHeadItemViewTypeHelper.BannerItemOnClickListener imageOnClickListener =
                new VarietyHomeHeadItemViewTypeHelper.BannerItemOnClickListener(context);

        mAdvertiseView.setImageOnClickListener(imageOnClickListener);
    }

    private void setAdvertisingImageViewSize(NetworkAdvertiseView advertiseView) {
        // 高度
        Point screenSize = GlobalInfo.getInstance().loadDeviceWindowSize();
        final int VARIETY_HOME_BANNER_HEIGHT = 260;
        final int VARIETY_HOME_BANNER_HEIGHT_BASE_WIDTH = 640;

        // Keeps a 640:260 aspect ratio with integer division. For example, a width of 1080 gives
        // 1080 * 260 / 640 = 438.
        int height = screenSize.x * VARIETY_HOME_BANNER_HEIGHT / VARIETY_HOME_BANNER_HEIGHT_BASE_WIDTH;

        // Autoplay is switched off on every update.
        advertiseView.setAutoPlayState(false);

        WidgetController.setViewSize(advertiseView, screenSize.x, height);
    }

    public void updateData(BeautyGroupIndexBannerItemViewTypeHelper.BeautyGroupIndexBannerItemInfo pInfo){

        if (pInfo != null && pInfo.mAdvertisedImageList != null) {
            setAdvertisingImageViewSize(mAdvertiseView);

            List<NetworkAdvertiseView.AdvertiseImageData> adapterItems = createAdapterForBigImageView(pInfo);
            // An empty filtered list skips loading, so earlier images stay on screen.
            if(adapterItems.size() != 0){
                mAdvertiseView.initImages(adapterItems);
                mAdvertiseView.loadImageFromServer(adapterItems, null);
            }
        }
    }

    private List<NetworkAdvertiseView.AdvertiseImageData> createAdapterForBigImageView(BeautyGroupIndexBannerItemViewTypeHelper.BeautyGroupIndexBannerItemInfo pInfo) {
        List<NetworkAdvertiseView.AdvertiseImageData> productImageList = new ArrayList<NetworkAdvertiseView.AdvertiseImageData>();

        if (pInfo.mAdvertisedImageList != null) {
            Debuger.printfLog("=============== advertising image urls ===============");

            for (int i = 0; i < pInfo.mAdvertisedImageList.size(); i++) {
                VarietyHomeHeadItemViewTypeHelper.BannerImage itemData = pInfo.mAdvertisedImageList.get(i);
                String imgUrl = itemData.mImageUrl;
                // Matches "http" anywhere in the string, so https URLs are kept too. The kept
                // entries are the same objects as in the input list.
                if (-1 != imgUrl.indexOf("http")) { // only keep urls that contain "http"
                    itemData.mImageUrl = imgUrl;
                    productImageList.add(itemData);
                }
            }
        }

        return productImageList;
    }

}
