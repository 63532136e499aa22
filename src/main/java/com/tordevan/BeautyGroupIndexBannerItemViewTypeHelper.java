/*
 * Binds one banner row of a list. createItemView inflates the layout, finds the
 * NetworkAdvertiseView, gives it a click listener and stores a ViewHolder as the row's tag.
 * updateData reads that holder back and skips any work when the same data object is already bound.
 * Otherwise it sizes the banner, builds the list of images whose URL contains "http" and hands
 * that list to the banner view. The bound data object is then kept in the banner view's own tag,
 * so the next call can compare against it.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.view.View;

import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.WidgetController;

import java.util.ArrayList;
import java.util.List;

public class BeautyGroupIndexBannerItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {

    public BeautyGroupIndexBannerItemViewTypeHelper(Context context, int layoutId){
        super(context, layoutId);
    }

    @Override
    public View createItemView() {
        View convertView = super.createItemView();
        ViewHolder holder = new ViewHolder();

        holder.mAdvertisingImage = (NetworkAdvertiseView) convertView.findViewById(R.id.slideshowView);
        // Each created row gets its own listener, built with that row's context.
        VarietyHomeHeadItemViewTypeHelper.BannerItemOnClickListener listener = new VarietyHomeHeadItemViewTypeHelper.BannerItemOnClickListener(convertView.getContext());
        holder.mAdvertisingImage.setImageOnClickListener(listener);
        // updateData casts this tag back to ViewHolder, so every row this helper binds must have
        // come from createItemView.
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Width is the x of GlobalInfo's window size, and height keeps a 640:260 ratio. Multiplying
     * before dividing limits integer truncation: x = 720 gives 720 * 260 / 640 = 292.
     */
    private void setAdvertisingImageViewSize(ViewHolder holder, View convertView) {
        // 计算WebImageView的大小
        final int HEIGHT = 260;
        final int WIDTH = 640;
        Point sizeOfHulaAdvertisingImageView = GlobalInfo.getInstance().loadDeviceWindowSize();
        // 等比例调整View的高度
        final int heightOfAdvertisingImageView = sizeOfHulaAdvertisingImageView.x * HEIGHT/WIDTH;
        // Auto-play is switched off each time the banner is sized, which happens on every bind
        // with a non-empty image list.
        holder.mAdvertisingImage.setAutoPlayState(false);
        WidgetController.setViewSize(holder.mAdvertisingImage, sizeOfHulaAdvertisingImageView.x, heightOfAdvertisingImageView);
    }

    @Override
    public void updateData(View convertView, ItemViewTypeHelperManager.ItemViewData itemData, int position) {
        ViewHolder holder = (ViewHolder)convertView.getTag();

        // 两个相同的数据表示没有改变
        BeautyGroupIndexBannerItemInfo dataInfo = (BeautyGroupIndexBannerItemInfo)itemData;
        BeautyGroupIndexBannerItemInfo oldData = (BeautyGroupIndexBannerItemInfo) holder.mAdvertisingImage.getTag();
        // This compares references, not contents. A new info object with the same URLs still
        // triggers a full reload.
        if( oldData == dataInfo ) {
            return;
        }

        // With an empty list the banner is not resized and keeps whatever size it had before.
        if(dataInfo.mAdvertisedImageList.size() > 0) {
            setAdvertisingImageViewSize(holder, convertView);
        }
        
        updateAdvertisingImages(convertView, holder, dataInfo);
        // The tag is stored only after the images are updated, so it always names the data last
        // bound.
        holder.mAdvertisingImage.setTag(dataInfo);
    }

    /**
     * Always returns 0. When no URL passes the filter, nothing is passed to the view, and it keeps
     * the images it showed before.
     */
    private int updateAdvertisingImages(View rootViewOfItem, ViewHolder holder, BeautyGroupIndexBannerItemInfo dataInfo) {
        NetworkAdvertiseView bitImageView = holder.mAdvertisingImage;

        // 图片url列表
        List<NetworkAdvertiseView.AdvertiseImageData> dataList = createAdapterForBigImageView(dataInfo);


        if (dataList.size() != 0) {
            bitImageView.initImages(dataList);
            bitImageView.loadImageFromServer(dataList, null);
        }

        return 0;
    }
    /**
     * Any entry whose URL lacks "http" anywhere in it is dropped, and the rest are added in their
     * original order. The list holds the BannerImage objects themselves, so BannerImage must be
     * usable as an AdvertiseImageData.
     */
    private List<NetworkAdvertiseView.AdvertiseImageData> createAdapterForBigImageView(BeautyGroupIndexBannerItemInfo dataInfo) {
        List<NetworkAdvertiseView.AdvertiseImageData> productimageList = new ArrayList<NetworkAdvertiseView.AdvertiseImageData>();
        if (dataInfo.mAdvertisedImageList != null) {
            Debuger.printfLog( "=============== advertising image urls ===============" );
            for (int i = 0; i < dataInfo.mAdvertisedImageList.size(); i++) {
                VarietyHomeHeadItemViewTypeHelper.BannerImage itemData = dataInfo.mAdvertisedImageList.get(i);
                String url = itemData.mImageUrl;
                if ( -1 != url.indexOf("http") ) {
                    itemData.mImageUrl = url;
                }else {
                    continue;
                }
                productimageList.add(itemData);
                // The log line shows the full list size and the source index, so skipped entries
                // appear as gaps in "current".
                Debuger.printfLog(String.format("count: %d, current= %d,\n url: %s", dataInfo.mAdvertisedImageList.size(), i, itemData.mImageUrl));
            }

        }
        return productimageList;
    }

    private class ViewHolder {
        public NetworkAdvertiseView mAdvertisingImage;
    }

    public static class BeautyGroupIndexBannerItemInfo extends ItemViewTypeHelperManager.ItemViewData {
        /**
         * Starts as an empty list, which updateData treats as "no banner to size".
         */
        public List<VarietyHomeHeadItemViewTypeHelper.BannerImage> mAdvertisedImageList = new ArrayList<VarietyHomeHeadItemViewTypeHelper.BannerImage>();;
    }
}
