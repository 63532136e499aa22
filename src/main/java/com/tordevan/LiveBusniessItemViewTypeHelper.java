/*
 * Binds one row of a product list: createItemView looks up the row's child views once into a
 * ViewHolder stored as the view tag, and updateData fills that holder from a LiveIndexItemInfo
 * each time the row is shown or reused. A row shows up to twelve product images, a countdown to
 * the end time, three price blocks, a consult preview and a shopping cart bar. Tapping an image
 * opens PictureViewerActivity at that image's index and reports a click statistic. The mapping
 * from slot to image index in updateImages must match the one in LiveImgItemOnClickListener,
 * including the four-image layout that skips the third slot.
 */
package com.tordevan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.LiveShowShoppingcartBar;
import com.tordevan.base.ui.PictureViewerActivity;
import com.tordevan.base.ui.WidgetController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LiveBusniessItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper
{
    LiveFragment.LiveBusinessItemOnClickListener titleListener = new LiveFragment.LiveBusinessItemOnClickListener();
    /**
     * One instance serves every row this helper creates; updateData sets each row's data as the
     * tag of the views this listener is attached to.
     */
    public LiveIndexItemViewTypeHelper.GoLiveDetailOnClickListener mDetailListener = new LiveIndexItemViewTypeHelper.GoLiveDetailOnClickListener("直播商家列表-跳转到商品详情");

    public LiveBusniessItemViewTypeHelper(Context context, int layoutId)
    {
        super(context, layoutId);
    }

    /**
     * Caches the row's child views, found once in createItemView, so updateData can rebind a
     * reused row without repeating findViewById.
     */
    private class ViewHolder
    {
        public ImageView mTitleIcon;
        public TextView mTitleName;
        public ImageView mCountryImage;

        public TextView mCountryAndBrandText;

        public TextView mContent;

        /**
         * Twelve image slots in layout order; index i here is the slot index used by updateImages
         * and by the click listener.
         */
        public List<ImageView> mImageViewList = new ArrayList<ImageView>();

        public TextView mType;

        public TextView mTime;

        public TextView mFormat;

        public TextView mPrice;
        public ViewGroup mLayoutOfVMeiPrice;
        public ViewGroup mLayoutOfDesignatedShopPrice;

        public LiveShowShoppingcartBar shoppingcartBar;

        public TextView mConsultText;
        public Button mConsultMore;
        public ViewGroup mLayoutOfMore;
        public ViewGroup mLayoutOfConsult;

        public ViewGroup mLayoutOfTitle;
        public ViewGroup mLayoutOfClick;
    }

    @Override
    public View createItemView()
    {
        // The superclass builds the row from the layout id given to the constructor; every lookup
        // below expects those ids in that layout, otherwise findViewById returns null and the
        // setOnClickListener calls below throw.
        View view = super.createItemView();

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.mTitleIcon = (ImageView)view.findViewById(R.id.live_icon);
        viewHolder.mTitleName = (TextView)view.findViewById(R.id.live_text);
        viewHolder.mCountryImage = (ImageView)view.findViewById(R.id.imageflag);
        viewHolder.mCountryAndBrandText = (TextView)view.findViewById(R.id.live_brand);
        viewHolder.mContent = (TextView)view.findViewById(R.id.live_cotent_text);
        viewHolder.mType = (TextView)view.findViewById(R.id.live_type_text);
        viewHolder.mTime = (TextView)view.findViewById(R.id.live_time);
        viewHolder.mFormat = (TextView)view.findViewById(R.id.live_format_text);
        viewHolder.mPrice = (TextView)view.findViewById(R.id.tv_price);
        viewHolder.mLayoutOfVMeiPrice = (ViewGroup)view.findViewById(R.id.layout_vmeiPrice);
        viewHolder.mLayoutOfDesignatedShopPrice = (ViewGroup)view.findViewById(R.id.layout_designatedShopPrice);
        viewHolder.shoppingcartBar = (LiveShowShoppingcartBar)view.findViewById(R.id.layout_bar);

        viewHolder.mConsultText = (TextView)view.findViewById(R.id.live_consult_text);
        viewHolder.mConsultMore = (Button)view.findViewById(R.id.live_consult_more);
        viewHolder.mLayoutOfMore = (ViewGroup)view.findViewById(R.id.layout_consult_more);
        viewHolder.mLayoutOfConsult = (ViewGroup)view.findViewById(R.id.layout_consult);

        viewHolder.mLayoutOfClick = (ViewGroup)view.findViewById(R.id.live_item_text);
        // Listeners are attached once here rather than on each bind, since one listener instance
        // serves every row.
        viewHolder.mLayoutOfClick.setOnClickListener(mDetailListener);

        viewHolder.mConsultMore.setOnClickListener(mDetailListener);


        InitImageViewList(viewHolder,view);
        // updateData reads the holder back with getTag, so it only works on views made by this
        // method.
        view.setTag(viewHolder);
        return view;
    }

    /**
     * Adds image1 through image12 in order, so index 0 is image1; both updateImages and the ids in
     * LiveImgItemOnClickListener rely on this order.
     */
    public void InitImageViewList(ViewHolder viewHolder,View view){
        ImageView imageView = (ImageView)view.findViewById(R.id.image1);
        viewHolder.mImageViewList.add(imageView);
        imageView = (ImageView)view.findViewById(R.id.image2);
        viewHolder.mImageViewList.add(imageView);
        imageView = (ImageView)view.findViewById(R.id.image3);
        viewHolder.mImageViewList.add(imageView);
        imageView = (ImageView)view.findViewById(R.id.image4);
        viewHolder.mImageViewList.add(imageView);
        imageView = (ImageView)view.findViewById(R.id.image5);
        viewHolder.mImageViewList.add(imageView);
        imageView = (ImageView)view.findViewById(R.id.image6);
        viewHolder.mImageViewList.add(imageView);
        imageView = (ImageView)view.findViewById(R.id.image7);
        viewHolder.mImageViewList.add(imageView);
        imageView = (ImageView)view.findViewById(R.id.image8);
        viewHolder.mImageViewList.add(imageView);
        imageView = (ImageView)view.findViewById(R.id.image9);
        viewHolder.mImageViewList.add(imageView);
        imageView = (ImageView)view.findViewById(R.id.image10);
        viewHolder.mImageViewList.add(imageView);
        imageView = (ImageView)view.findViewById(R.id.image11);
        viewHolder.mImageViewList.add(imageView);
        imageView = (ImageView)view.findViewById(R.id.image12);
        viewHolder.mImageViewList.add(imageView);
    }

    /**
     * 为ImageView设置监听事件
     */
    private void IninImageLister(ViewHolder viewHolder,LiveImgItemOnClickListener ImgListener){
        // Every slot gets the same listener, which works out the image index from the id of the
        // clicked view.
        for(int i=0;i<viewHolder.mImageViewList.size();i++){
            ImageView imageView = viewHolder.mImageViewList.get(i);
            imageView.setOnClickListener(ImgListener);
        }
    }

    /**
     * A new instance is made on each bind because mImages differs per row; position starts at 0
     * and keeps its last value when an id falls to the default branch.
     */
    private class LiveImgItemOnClickListener implements View.OnClickListener{
        public List<String> mImages;
        private int position;
        @Override
        public void onClick(View view) {
            switch(view.getId()){
                case R.id.image1:
                    position = 0;
                    break;
                case R.id.image2:
                    position = 1;
                    break;
                case R.id.image3:
                    position = 2;
                    break;

                // with exactly 4 images the third view is hidden, so later views shift back by one
                case R.id.image4:
                    // With four images, slot image4 shows mImages[2], so a tap there opens index
                    // 2; with any other count it opens index 3.
                    if(mImages.size()!=4){
                        position = 3;
                    }else {
                        position = 2;
                    }
                    break;
                case R.id.image5:
                    if(mImages.size()!=4){
                        position = 4;
                    }else {
                        position = 3;
                    }
                    break;
                case R.id.image6:
                    position = 5;
                    break;
                case R.id.image7:
                    position = 6;
                    break;
                case R.id.image8:
                    position = 7;
                    break;
                case R.id.image9:
                    position = 8;
                    break;
                case R.id.image10:
                    position = 9;
                    break;
                case R.id.image11:
                    position = 10;
                    break;
                case R.id.image12:
                    position = 11;
                    break;
                default:
                    break;

            }
            // Opens the viewer at the computed index first, then sends the click statistic.
            imageClick(LiveIndexItemViewTypeHelper.LiveIndexItemInfo.mimgPath,mImages,position);

            StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
            reportData.appendParam("Click", "直播商家列表-图片点击");
            StatisticsDataHelper.getInstance().report(reportData);
        }
    }


    /**
     * Passes the whole path list, the start index and the shared path prefix to
     * PictureViewerActivity; the cast needs a list that is Serializable, such as ArrayList, or it
     * throws ClassCastException.
     */
    private void imageClick(String imageDomain,List<String> picPaths,int position){

        Intent intent = new Intent(GlobalInfo.getInstance().getApplicationContext(),PictureViewerActivity.class);
        intent.putExtra("pictures", (Serializable) picPaths);
        intent.putExtra("position",position);
        intent.putExtra("imageDomain",imageDomain);
        // The intent is built with the application context but started from mContext.
        mContext.startActivity(intent);
    }

    @Override
    public void updateData(View view, ItemViewTypeHelperManager.ItemViewData itemData, int position)
    {
        // The view must come from createItemView and itemData must be a LiveIndexItemInfo, or
        // these casts throw.
        final ViewHolder viewHolder = (ViewHolder)view.getTag();
        final LiveIndexItemViewTypeHelper.LiveIndexItemInfo  dataInfo = (LiveIndexItemViewTypeHelper.LiveIndexItemInfo)itemData;
        // Replaces the listener left on the slots by whatever row this view showed before.
        LiveImgItemOnClickListener ImgListener = new LiveImgItemOnClickListener();
        ImgListener.mImages = dataInfo.mImages;
        IninImageLister(viewHolder,ImgListener);
        // Joins the two names with a middle dot, so country A and brand B show as "A · B".
        viewHolder.mCountryAndBrandText.setText(dataInfo.mCountryName+" · "+dataInfo.mBrandName);
        viewHolder.mContent.setText(dataInfo.mContent);
        viewHolder.mType.setText(dataInfo.mCategoryName);

        updateTime(viewHolder.mTime.getContext(),viewHolder.mTime, dataInfo.mStartTime, dataInfo.mEndTime);
        viewHolder.mFormat.setText(dataInfo.mskuValue);
        // Any stock count of zero or below marks the add-to-cart button as sold out.
        if(dataInfo.mStorageNums>0){
            viewHolder.shoppingcartBar.setAddShoppingcartBtnSellOut(false);
        }else{
            viewHolder.shoppingcartBar.setAddShoppingcartBtnSellOut(true);
        }
        // The preview needs both a positive count and non-null text, and Html.fromHtml renders any
        // markup in it; when hidden the text is reset so a reused row keeps none of the previous
        // row's consult.
        if(dataInfo.mCountConsultation>0&&dataInfo.mConsultationText!=null) {
            viewHolder.mLayoutOfConsult.setVisibility(View.VISIBLE);
            viewHolder.mConsultText.setText(Html.fromHtml(dataInfo.mConsultationText));
        } else {
            viewHolder.mLayoutOfConsult.setVisibility(View.GONE);
            viewHolder.mConsultText.setText(" ");
        }

        // The more strip needs more than two consultations, so a count of 3 shows it and a count
        // of 2 hides it.
        if(dataInfo.mCountConsultation>2&&dataInfo.mConsultationText!=null){
            viewHolder.mLayoutOfMore.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mLayoutOfMore.setVisibility(View.GONE);
        }



        updataPrice(viewHolder, dataInfo);

        viewHolder.shoppingcartBar.setProductId(dataInfo.mProductId);
        viewHolder.shoppingcartBar.setProductName(dataInfo.mContent);
        viewHolder.shoppingcartBar.setCollectStatus(dataInfo.mCollected);
        // A new listener per bind, so the callbacks close over this row's dataInfo and viewHolder
        // rather than an earlier row's.
        viewHolder.shoppingcartBar.setOnBarItemClickListener(new LiveShowShoppingcartBar.OnBarItemClickListener() {
            @Override
            public void OnFavouriteResult(boolean bFavourited) {
                // Writes the result back into the row data, so the next bind of this row passes
                // the new state to setCollectStatus.
                dataInfo.mCollected = bFavourited;
            }

            @Override
            public void OnCommentClickListener(int productId) {
                LiveShowConsultDataCache dataCache = LiveShowConsultDataCache.getInstance();
                // The consult cache is filled with id, first image and name before the fragment is
                // pushed in a new activity from the bar's context.
                dataCache.setProductId(dataInfo.mProductId);
                // The consult page shows the first image; a row without images passes no path.
                String imageUrl = dataInfo.mImages.isEmpty() ? null
                        : (LiveIndexItemViewTypeHelper.LiveIndexItemInfo.mimgPath +"/"+dataInfo.mImages.get(0));
                dataCache.setFirstImagePath(imageUrl);
                dataCache.setProductName(dataInfo.mContent);

                LiveShowConsultFragment nextFragment = new LiveShowConsultFragment();
                FragmentSwitcher.getInstance().pushFragmentInNewActivity(viewHolder.shoppingcartBar.getContext(), nextFragment);
            }
        });

         updateImages(viewHolder, dataInfo);
        // These tags replace the previous row's data on a reused view, so the shared
        // mDetailListener gets this row.
        viewHolder.mConsultMore.setTag(dataInfo);
        viewHolder.mLayoutOfClick.setTag(dataInfo);

    }
    /**
     * Shows the time left until endTime as days and hours, or a single space once endTime has
     * passed. Example: 90061 seconds left gives day 90061/86400 = 1 and hour 90061/3600 % 24 = 1,
     * so both fields read 01.
     */
    public void updateTime(Context context,TextView mTime, long startTime, long endTime){
        long time = System.currentTimeMillis();
        if (time < endTime) {
            long show_time = (endTime - time) / 1000;
            long second = show_time % 60;
            long minute = show_time / 60 % 60;
            long hour = show_time / 3600 % 24;
            // Days wrap at 100 and hours at 24, so the hour field is only what is left after whole
            // days.
            long day = show_time / 86400 % 100;

            // Each "##" in the string resource becomes a two-digit %02d field, filled with day and
            // then hour in that order.
            String text = context.getString(R.string.live_end).replace("##", "%02d");
            String strTime = String
                    .format(text, day, hour);
            mTime.setText(strTime);
        } else{
            mTime.setText(" ");
        }
    }

    /**
     * Fills the main price, then two price blocks that reuse the same child ids, so each lookup is
     * scoped to its own container.
     */
    private void updataPrice(ViewHolder viewHolder, LiveIndexItemViewTypeHelper.LiveIndexItemInfo itemData)
    {
        LiveFragment liveFragment = (LiveFragment)LiveFragmentDataCache.getInstance().getFragment();

        // Prices are integers divided by 100 and shown with two decimals, so 12345 with sign "¥"
        // shows "¥123.45"; String.format without a locale uses the device default, so the
        // separator may be a comma.
        viewHolder.mPrice.setText(itemData.mSellSign+ String.format("%.2f",(itemData.mSellPrice/100.0)));

        //========== 更新VMei价格 ===============//
        ImageView iv_currencyType = (ImageView)viewHolder.mLayoutOfVMeiPrice.findViewById(R.id.iv_currencyType);
        TextView currencyText = (TextView)viewHolder.mLayoutOfVMeiPrice.findViewById(R.id.tv_currencyText);
        TextView tv_price = (TextView) viewHolder.mLayoutOfVMeiPrice.findViewById(R.id.tv_price);
        TextView tv_exchangeRate = (TextView) viewHolder.mLayoutOfVMeiPrice.findViewById(R.id.tv_exchangeRate);


        currencyText.setText(itemData.mVmeilabel);
        tv_price.setText(itemData.mVmeiSign+ String.format("%.2f",(itemData.mVmeiPrice/100.0)));
        tv_exchangeRate.setText(GlobalInfo.getInstance().getContext().getString(R.string.home_exchange_rate_text)+itemData.mVmeiRate);


        // INVISIBLE rather than GONE keeps the block the same height whether or not the rate line
        // shows.
        if (itemData.mVmeiSign.contains("¥"))
        {
            tv_exchangeRate.setVisibility(View.INVISIBLE);
        }
        else
        {
            tv_exchangeRate.setVisibility(View.VISIBLE);
        }
        ImageLoaderUtils.loadImage(itemData.mVmeiFlagUrl, iv_currencyType, ImageLoaderUtils.initOptions(R.drawable.default_product_image_small));


        //========== 更新比价价格 ===============//
        ImageView designatedCurrencyType = (ImageView)viewHolder.mLayoutOfDesignatedShopPrice.findViewById(R.id.iv_currencyType);
        TextView designatedCurrencyText = (TextView)viewHolder.mLayoutOfDesignatedShopPrice.findViewById(R.id.tv_currencyText);
        TextView designatedPrice = (TextView) viewHolder.mLayoutOfDesignatedShopPrice.findViewById(R.id.tv_price);
        TextView designatedExchangeRate = (TextView) viewHolder.mLayoutOfDesignatedShopPrice.findViewById(R.id.tv_exchangeRate);

        designatedCurrencyText.setText(itemData.mComparelabel);
        designatedPrice.setText(itemData.mCompareSign+ String.format("%.2f",(itemData.mComparePrice/100.0)));
        designatedExchangeRate.setText(GlobalInfo.getInstance().getContext().getString(R.string.home_exchange_rate_text)+itemData.mCompareRate);

        // Same show or hide rule, but keyed on the label rather than the sign; mComparelabel must
        // be non-null or contains throws.
        if (itemData.mComparelabel.contains("大陆"))
        {
            designatedExchangeRate.setVisibility(View.INVISIBLE);
        }
        else
        {
            designatedExchangeRate.setVisibility(View.VISIBLE);
        }
        ImageLoaderUtils.loadImage(itemData.mCompareFlagUrl, designatedCurrencyType, ImageLoaderUtils.initOptions(R.drawable.default_product_image_small));

    }

    /**
     * Each cell size is computed on first use and then kept for the life of this helper, even if
     * the window size changes later.
     */
    private Point mBigImageSize = null;
    private Point mImageSize = null;
    /**
     * Loads the country flag, then lays out all twelve slots. For any count other than four, slots
     * 0 to n-1 show images 0 to n-1 at a third of the width and the rest are hidden, so 5 images
     * fill slots 0 to 4 and hide slots 5 to 11. The result is always 0.
     */
    private int updateImages(ViewHolder viewHolder,LiveIndexItemViewTypeHelper.LiveIndexItemInfo itemData)
    {
        LiveFragment liveFragment = (LiveFragment)LiveFragmentDataCache.getInstance().getFragment();
        ImageLoaderUtils.loadImage(LiveIndexItemViewTypeHelper.LiveIndexItemInfo.mimgPath +"/"+itemData.mCountryImage, viewHolder.mCountryImage, ImageLoaderUtils.initOptions(R.drawable.default_product_image_small));
        for (int i = 0 ; i < viewHolder.mImageViewList.size(); i++)
        {
             ImageView imageView = viewHolder.mImageViewList.get(i);

            // Four images take the two-column branch below; every other count uses this one, and
            // zero images hide every slot.
            if(4 != itemData.mImages.size()){
                if (i > itemData.mImages.size()-1)
                {
                    imageView.setVisibility(View.GONE);
                }
                else
                {
                    Point imageSize = getImageSize();
                    WidgetController.setViewSize(imageView, imageSize.x, imageSize.y);
                    imageView.setVisibility(View.VISIBLE);
                    String imageUrl = (LiveIndexItemViewTypeHelper.LiveIndexItemInfo.mimgPath +"/"+itemData.mImages.get(i));
                    ImageLoaderUtils.loadImage(imageView, imageUrl, R.drawable.default_product_image_small,imageSize);
                }
            }else {
                   // 4 images: 2x2 grid of big images, the third view is skipped
                   if(i == 2){
                       imageView.setVisibility(View.GONE);
                   }else{
                       // With four images, slots 0 and 1 show images 0 and 1, and slots 3 and 4
                       // show images 2 and 3 through i-1; slots 5 and up satisfy i > 4 and are
                       // hidden.
                       if (i > itemData.mImages.size())
                       {
                           imageView.setVisibility(View.GONE);
                       }
                       else
                       {
                           Point imageSize = getBigImageSize();
                           WidgetController.setViewSize(imageView, imageSize.x, imageSize.y);
                           imageView.setVisibility(View.VISIBLE);
                           String imageUrl = null;
                           if(i>1){
                               imageUrl = (LiveIndexItemViewTypeHelper.LiveIndexItemInfo.mimgPath +"/"+itemData.mImages.get(i-1));
                           }else{
                               imageUrl = (LiveIndexItemViewTypeHelper.LiveIndexItemInfo.mimgPath +"/"+itemData.mImages.get(i));
                           }
                           ImageLoaderUtils.loadImage(imageView, imageUrl, R.drawable.default_product_image_small,imageSize);
                       }
                   }
            }



        }

        return 0;
    }
    /**
     * Square cell of half the screen width minus dip2px(40); a 1080 px wide screen with dip2px(40)
     * returning 120 gives 480 by 480.
     */
    private Point getBigImageSize() {
        if(mBigImageSize != null)
        {
            return mBigImageSize;
        }
        Point screenSize = GlobalInfo.getInstance().loadDeviceWindowSize();
        int padding = GlobalInfo.getInstance().dip2px(40);

        int width = (screenSize.x - padding)/2;
        int height = width;
        mBigImageSize = new Point(width,height);
        return mBigImageSize;
    }
    /**
     * Same as getBigImageSize but divided by three; the same 1080 and 120 give 320 by 320.
     */
    private Point getImageSize() {
        if(mImageSize != null)
        {
            return mImageSize;
        }
        Point screenSize = GlobalInfo.getInstance().loadDeviceWindowSize();
        int padding = GlobalInfo.getInstance().dip2px(40);

        int width = (screenSize.x - padding)/3;
        int height = width;
        mImageSize = new Point(width,height);
        return mImageSize;
    }

}
