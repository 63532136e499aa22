/*
 * Builds and refreshes the header row of the home list: a banner carousel above a grid of menu
 * entries. createItemView inflates the row through the base helper. It gives the carousel a click
 * listener that jumps to the banner's target and reports a statistics event, then binds the shared
 * VarietyHomeHeadMenuBar to the new row. updateData skips a HeadItemInfo that is already bound,
 * which it tracks in the carousel's tag. Otherwise it sizes the carousel to the screen width,
 * turns the banners into carousel data with the image domain prefixed to relative URLs, and passes
 * the menu list to the menu bar. The image domain and the banner width and height ratio are
 * static, so every banner shares them.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;

import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.JumpUtil;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.WidgetController;

import java.util.ArrayList;
import java.util.List;

public class VarietyHomeHeadItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper
{
    /**
     * One carousel banner; its image URL and brief come from the parent type and are read here as
     * mImageUrl and mBrief.
     */
    public static class BannerImage extends ProductItemBaseViewTypeHelper.ProductInfoItemData
    {
        /**
         * Prefix for banner URLs that contain no "http"; it is static, so setting it affects every
         * banner and the hot-activity row too.
         */
        public static String mImageDomain;

        public String mType;                //业务链接类型
        public String mLink;                //类型链接值
        public String mName;                //名称
        public int mPostId;                 //移动端图片ID
        public String mPostType;            //移动端图片类型

        public String mSlogan;
        public String mSubDesc;

        public String mImageType;

        /**
         * Aspect ratio used to size the header carousel as height = screenWidth * h / w; it is
         * read at sizing time, so setH or setW only affects rows sized afterwards.
         */
        public static int h = 300;
        public static int w = 640;

        public int mFloor = -1;

        public String getmType()
        {
            return mType;
        }

        public void setmType(String mType)
        {
            this.mType = mType;
        }

        public String getmLink()
        {
            return mLink;
        }

        public void setmLink(String mLink)
        {
            this.mLink = mLink;
        }

        public String getmName()
        {
            return mName;
        }

        public void setmName(String mName)
        {
            this.mName = mName;
        }

        public int getmPostId()
        {
            return mPostId;
        }

        public void setmPostId(int mPostId)
        {
            this.mPostId = mPostId;
        }

        public String getmPostType()
        {
            return mPostType;
        }

        public void setmPostType(String mPostType)
        {
            this.mPostType = mPostType;
        }

        public static String getmImageDomain()
        {
            return mImageDomain;
        }

        public static void setmImageDomain(String mImageDomain)
        {
            BannerImage.mImageDomain = mImageDomain;
        }

        public static int getH()
        {
            return h;
        }

        public static void setH(int h)
        {
            BannerImage.h = h;
        }

        public static int getW()
        {
            return w;
        }

        public static void setW(int w)
        {
            BannerImage.w = w;
        }
    }

    /**
     * Data for the whole header row; an empty mAdvertisedImageList leaves the carousel unsized and
     * keeps its previous images, and a null or empty mMenuList hides the menu grid.
     */
    public static class HeadItemInfo extends ItemViewTypeHelperManager.ItemViewData
    {
        public List<BannerImage> mAdvertisedImageList = new ArrayList<BannerImage>();
        /** 菜单 */
        public List<ItemViewTypeHelperManager.ItemViewData> mMenuList = null;

        public String mName;
    }

    /**
     * Carousel click handler; it does nothing unless both the clicked view's tag and the stored
     * context are set.
     */
    public static class BannerItemOnClickListener implements View.OnClickListener
    {
        private Context mContext = null;
        private String mEventId;
        private String mEventKey;
        private String mEventValue;

        public BannerItemOnClickListener(Context context)
        {
            mContext = context;
        }

        private static BannerItemOnClickListener mInstance = null;

        /**
         * Creates the shared instance lazily with a null context, so its clicks are ignored until
         * setContext supplies one.
         */
        public static BannerItemOnClickListener getInstance()
        {
            if (mInstance == null)
                mInstance = new BannerItemOnClickListener(null);
            return mInstance;
        }

        public void setContext(Context context)
        {
            mContext = context;
        }

        /**
         * All three values must be non-empty for a click to be reported; the jump happens either
         * way.
         */
        public void setReportParam(String eventId, String key, String value)
        {
            mEventId = eventId;
            mEventKey = key;
            mEventValue = value;
        }

        @Override
        public void onClick(View v)
        {
            // The carousel is expected to tag each image view with its BannerImage; any other tag
            // type throws ClassCastException.
            BannerImage item = (BannerImage)v.getTag();
            if (item != null && mContext != null)
            {
                JumpUtil.onJumpHandler(mContext, item.mType, item.mLink, item.mBrief);

                // The jump has already run, so a missing report parameter only suppresses the
                // statistics event.
                if (TextUtils.isEmpty(mEventId) || TextUtils.isEmpty(mEventKey) || TextUtils.isEmpty(mEventValue))
                    return;
                StatisticsDataHelper.EventClickReportData report = new StatisticsDataHelper.EventClickReportData(mEventId);
                report.appendParam(mEventKey, mEventValue);
                StatisticsDataHelper.getInstance().report(report);
            }
        }
    }

    /**
     * One menu bar per helper; each createItemView call rebinds it to the newest row view.
     */
    private VarietyHomeHeadMenuBar mMenuBar = null;

    public VarietyHomeHeadItemViewTypeHelper(Context context, int resId)
    {
        super(context, resId);
        mMenuBar = new VarietyHomeHeadMenuBar(context);
    }

    @Override
    public View createItemView()
    {
        View itemView = super.createItemView();

        ViewHolder holder = new ViewHolder();

        // 广告图片
        holder.mAdvertisingImage = (NetworkAdvertiseView)itemView.findViewById(R.id.slideshowView);
        // Each row gets its own listener bound to the row's context instead of the shared
        // getInstance() listener.
        BannerItemOnClickListener listener = new BannerItemOnClickListener(itemView.getContext());
        listener.setReportParam("Home", "EventClick", "轮播图点击");
        holder.mAdvertisingImage.setImageOnClickListener(listener);

        // 菜单
        mMenuBar.init(itemView);

        // updateData reads this holder back, so it must be set before the row is bound.
        itemView.setTag(holder);

        return itemView;
    }

    @Override
    public void updateData(View itemView, ItemViewTypeHelperManager.ItemViewData data, int position)
    {
        ViewHolder holder = (ViewHolder)itemView.getTag();

        HeadItemInfo item = (HeadItemInfo)data;

        // The carousel's tag holds the last bound HeadItemInfo; the comparison is by reference, so
        // a new object with equal content still reloads everything.
        HeadItemInfo prevItem = (HeadItemInfo)holder.mAdvertisingImage.getTag();
        if (prevItem == item)
            return;

        // Sizing also turns on autoplay, so a header without banners keeps its earlier size and
        // autoplay state.
        if (item.mAdvertisedImageList.size() > 0)
        {
            setAdvertisingImageViewSize(holder, itemView, item);
        }
        updateAdvertisingImages(itemView, holder, item);
        // Tagging after the reload lets the next call with the same object return early.
        holder.mAdvertisingImage.setTag(item);

        updateMenuBar(item);
    }

    private void updateMenuBar(HeadItemInfo item)
    {
        // A null or empty menu list hides the grid; updateItemData makes it visible again later.
        if(item.mMenuList == null || item.mMenuList.size() == 0) {
            mMenuBar.hide();
            return;
        }

        for (int i = 0; i < item.mMenuList.size(); i++) {
            // Every entry is pointed at the menu bar's single helper before the list is handed
            // over, whatever helper it carried before.
            item.mMenuList.get(i).mItemViewTypeHelper = mMenuBar.getViewTypeHelper();
        }

        mMenuBar.updateItemData(item.mMenuList);
    }

    private void setAdvertisingImageViewSize(ViewHolder holder, View view, HeadItemInfo item)
    {
        Point size = GlobalInfo.getInstance().loadDeviceWindowSize();
        // Integer arithmetic with the defaults: a 1080-pixel-wide window gives 1080 * 300 / 640 =
        // 324000 / 640 = 506 pixels high, with the fraction truncated.
        int height = ((size.x) * BannerImage.getH() / BannerImage.getW());

        holder.mAdvertisingImage.setAutoPlayState(true);

        WidgetController.setViewSize(holder.mAdvertisingImage, size.x, height);
    }

    private int updateAdvertisingImages(View rootViewOfItem, ViewHolder holder, HeadItemInfo item)
    {
        // Always returns 0, whether or not images were loaded.
        NetworkAdvertiseView bitImageView = holder.mAdvertisingImage;

        // 解析item到ViewPager数据
        List<NetworkAdvertiseView.AdvertiseImageData> dataList = createAdapterForBigImageView(item);

        // With no banners the carousel keeps whatever it showed before.
        if (dataList.size() == 0)
            return 0;

        bitImageView.initImages(dataList); // 绑定图片数据

        // The image load is tied to the fragment held by VarietyHomeDataCache.
        bitImageView.loadImageFromServer(dataList, VarietyHomeDataCache.getInstance().getFragment()); // 加载图片

        return 0;
    }

    /**
     * Builds the carousel list by adding each BannerImage directly, because it is an
     * AdvertiseImageData through its parent type; each banner needs a non-null mImageUrl.
     */
    private List<NetworkAdvertiseView.AdvertiseImageData> createAdapterForBigImageView(HeadItemInfo item)
    {
        List<NetworkAdvertiseView.AdvertiseImageData> productimageList = new ArrayList<NetworkAdvertiseView.AdvertiseImageData>();

        if (item.mAdvertisedImageList != null)
        {
            Debuger.printfLog("=============== advertising image urls ===============");
            for (int i = 0; i < item.mAdvertisedImageList.size(); i++)
            {
                BannerImage itemData = item.mAdvertisedImageList.get(i);
                String url = itemData.mImageUrl;
                // Every banner is passed on. URLs without "http" get the image domain, written
                // back into the BannerImage itself.
                if (-1 == itemData.mImageUrl.indexOf("http")) // 相对路径才拼接图片域名
                {
                    // "http" anywhere in the URL counts, not only at the start; with domain D,
                    // "img/a.jpg" becomes D + "/img/a.jpg".
                    itemData.mImageUrl = BannerImage.getmImageDomain() + "/" + url;
                }
                productimageList.add(itemData);
            }
        }
        return productimageList;
    }

    /**
     * Stored as the row view's tag by createItemView.
     */
    private class ViewHolder
    {
        public NetworkAdvertiseView mAdvertisingImage;
    }
}
