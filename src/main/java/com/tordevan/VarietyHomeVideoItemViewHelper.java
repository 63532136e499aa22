/*
 * Binds a row of four video tiles on the home page. Each tile gets an image loaded from its item's
 * mImageUrl with a default placeholder and text from mDetail. The image is tagged with its
 * VideoItemInfo, and this helper is the click listener for all four. onClick reads that tag, puts
 * the video id into VideoDetailDataCache, hands a new VideoDetailFragment to FragmentSwitcher and
 * starts VideoDetailModuleActivity. The image size is worked out once and reused for every load.
 */
package com.tordevan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.ItemViewTypeHelperManager;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: VarietyHomeVideoItemViewHelper
 * @Description 系統首頁視頻列表 
 */
public class VarietyHomeVideoItemViewHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper implements View.OnClickListener {

    public static class VideoData extends ItemViewTypeHelperManager.ItemViewData {
        /**
         * updateData reads indexes 0 to 3, so the list must hold at least four entries or get
         * throws IndexOutOfBoundsException; entries after the fourth are ignored.
         */
        public List<BeautyGroupVideoItemViewTypeHelper.VideoItemInfo> mVideoItemInfos = new ArrayList<BeautyGroupVideoItemViewTypeHelper.VideoItemInfo>();
    }

    private class ViewHolder {
        private ImageView image1;
        private TextView content1;

        private ImageView image2;
        private TextView content2;

        private ImageView image3;
        private TextView content3;

        private ImageView image4;
        private TextView content4;
    }

    public VarietyHomeVideoItemViewHelper(Context context, int resourceId) {
        super(context, resourceId);
    }

    @Override
    public View createItemView() {
        View itemView = super.createItemView();
        ViewHolder viewHolder = new ViewHolder();

        viewHolder.image1 = (ImageView) itemView.findViewById(R.id.iv_image_1);
        viewHolder.content1 = (TextView) itemView.findViewById(R.id.tv_content_1);
        viewHolder.image2 = (ImageView) itemView.findViewById(R.id.iv_image_2);
        viewHolder.content2 = (TextView) itemView.findViewById(R.id.tv_content_2);
        viewHolder.image3 = (ImageView) itemView.findViewById(R.id.iv_image_3);
        viewHolder.content3 = (TextView) itemView.findViewById(R.id.tv_content_3);
        viewHolder.image4 = (ImageView) itemView.findViewById(R.id.iv_image_4);
        viewHolder.content4 = (TextView) itemView.findViewById(R.id.tv_content_4);

        itemView.setTag(viewHolder);
        return itemView;
    }

    @Override
    public void updateData(View itemView, ItemViewTypeHelperManager.ItemViewData itemData, int dataPosition) {
        ViewHolder viewHolder = (ViewHolder) itemView.getTag();
        // The cast assumes the data passed for this view type is a VideoData.
        VideoData data = (VideoData) itemData;
        // 加载前四个视频的图片
        ImageLoaderUtils.loadImage(viewHolder.image1,
        		data.mVideoItemInfos.get(0).mImageUrl,
        		R.drawable.default_product_image_middle,
        		getImageSize());
        // All four loads request the same cached target size from getImageSize.
        ImageLoaderUtils.loadImage(viewHolder.image2,
        		data.mVideoItemInfos.get(1).mImageUrl,
        		R.drawable.default_product_image_middle,
        		getImageSize());
        ImageLoaderUtils.loadImage(viewHolder.image3,
        		data.mVideoItemInfos.get(2).mImageUrl,
        		R.drawable.default_product_image_middle,
        		getImageSize());
        ImageLoaderUtils.loadImage(viewHolder.image4,
        		data.mVideoItemInfos.get(3).mImageUrl,
        		R.drawable.default_product_image_middle,
        		getImageSize());
        
        viewHolder.content1.setText(data.mVideoItemInfos.get(0).mDetail);
        viewHolder.content2.setText(data.mVideoItemInfos.get(1).mDetail);
        viewHolder.content3.setText(data.mVideoItemInfos.get(2).mDetail);
        viewHolder.content4.setText(data.mVideoItemInfos.get(3).mDetail);
        // One listener serves all four images; the tags set below tell onClick which video was
        // tapped.
        viewHolder.image1.setOnClickListener(this);
        viewHolder.image2.setOnClickListener(this);
        viewHolder.image3.setOnClickListener(this);
        viewHolder.image4.setOnClickListener(this);

        viewHolder.image1.setTag(data.mVideoItemInfos.get(0));
        viewHolder.image2.setTag(data.mVideoItemInfos.get(1));
        viewHolder.image3.setTag(data.mVideoItemInfos.get(2));
        viewHolder.image4.setTag(data.mVideoItemInfos.get(3));
    }

    @Override
    public void onClick(View v) {
        // The cast requires the clicked view to be one of the four images tagged in updateData.
        BeautyGroupVideoItemViewTypeHelper.VideoItemInfo info = (BeautyGroupVideoItemViewTypeHelper.VideoItemInfo) v.getTag();

        VideoDetailFragment fragment = new VideoDetailFragment();
        // The video id and the fragment are handed over through shared singletons rather than
        // Intent extras, and both are set before the activity is started.
        VideoDetailDataCache.getInstance().setUrlParam(info.mId);

        // 构造Intent
        Intent intent = new Intent(mContext, VideoDetailModuleActivity.class);
        FragmentSwitcher.getInstance().setNextFragment(fragment);
        // 跳轉到下個頁面
        mContext.startActivity(intent);
    }
    
    private Point mPoint;

    /**
     * Computed on first use and cached, so a later size change is not picked up. Example: a device
     * width of 1080 px gives width 540, and height is 80 dp converted to pixels.
     */
    private Point getImageSize() {
    	if (mPoint == null) {
    		GlobalInfo globalInfo = GlobalInfo.getInstance();
    		int deviceW = globalInfo.loadDeviceWindowSize().x;
    		int width = deviceW / 2;
    		int height = globalInfo.dip2px(80);
    		mPoint = new Point(width, height);
    	}
    	return mPoint;
    }
}
