/*
 * Builds and refreshes the large image header of a product detail page. init inflates the layout
 * once and sizes the header, the slideshow and the effect image to the window width, with a height
 * taken from the 640:640 ratio plus a fixed top padding. It stores a ViewHolder as the root view's
 * tag. updateData reads that tag back, so it must receive the view from getView. It then sets the
 * favourite and bonded views, binds a click listener and reloads slides only when a different list
 * object arrives. A favourite click sends a collect or uncollect request, and the response
 * listener flips the shared item flag and icon.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.WidgetController;
import com.sina.sinavideo.sdk.VDVideoView;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class ProductDetailBigImageView {

    /**
     * SizeHeight and SizeWidth only form a height-to-width ratio, and because they are equal the
     * image area is as tall as the window is wide.
     */
    public static final int SizeHeight = 640;
    public static final int SizeWidth = 640;
    /**
     * This is computed once, when the class is first loaded, by converting 45 dip through
     * GlobalInfo, and it is added to the header height in init.
     */
    public static final int PaddingTop = GlobalInfo.getInstance().dip2px(45);



    private View mBigImageView;


    private boolean mIsBigImageInit = false;
    /**
     * This flag is read only by updateData, so a change takes effect on the next bind and not on
     * views already shown.
     */
    private boolean mIsBonded;
    private VDVideoView mVDVideoView;
    private View mVideoContainer;
    private Context mContext;
    private int mLayoutId;

    private ProductDetailBigImageItemViewTypeHelper.BigImageSlideListener mBigImageSlideListener = null;

    /**
     * Fields are stored before init runs, because init passes the video view, the container and
     * the slide listener on to the slideshow. The view therefore exists as soon as the constructor
     * returns.
     */
    public ProductDetailBigImageView(Context context,int layoutId,
                                     boolean isBonded,
                                     VDVideoView VideoView,
                                     View VideoContainer,
                                     ProductDetailBigImageItemViewTypeHelper.BigImageSlideListener bigImageSlideListener)
    {
        mIsBonded = isBonded;
        mVDVideoView = VideoView;
        mVideoContainer = VideoContainer;
        mContext = context;
        mLayoutId = layoutId;
        mBigImageSlideListener = bigImageSlideListener;
        init();
    }

    public void setIsBonded(boolean isBonded)
    {
        mIsBonded = isBonded;
    }

    private void init(){
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        // With no parent passed, the layout_ attributes of the inflated root are not applied, so
        // the sizes are set explicitly below.
        View bigImageView = layoutInflater.inflate(mLayoutId, null, false);
        final ViewHolder viewHolder = new ViewHolder();
        viewHolder.mBigImage = (NewSlideShowView)bigImageView.findViewById(R.id.slideshowView);
        viewHolder.mBigImage.setAutoPlayState(false);
        viewHolder.mBigImage.setVDVideoView(mVDVideoView, mVideoContainer);
        viewHolder.mBigImage.setBigImageSlideListener(mBigImageSlideListener);

        ViewGroup layoutHeadAdertise = (ViewGroup)bigImageView.findViewById(R.id.layout_headAdertise);
        Point windowSize =  GlobalInfo.getInstance().loadDeviceWindowSize();
        // Worked example: a window width of 1080 gives 1080*640/640 = 1080, and PaddingTop is then
        // added, so the header is taller than it is wide.
        int changeSize = windowSize.x*SizeHeight/SizeWidth;

        changeSize += PaddingTop;
        WidgetController.setViewSize(layoutHeadAdertise, windowSize.x, changeSize);
        // The container, the slideshow and the effect image get the same size so they can replace
        // one another in the same space.
        WidgetController.setViewSize(viewHolder.mBigImage, windowSize.x, changeSize);
        viewHolder.mBigSkuImage = (ImageView)bigImageView.findViewById(R.id.iv_bigSkuImage);
        WidgetController.setViewSize(viewHolder.mBigSkuImage, windowSize.x, changeSize);

        // Back presses go to the slideshow, and the returned boolean is whatever onPressBack
        // reports for this instance's slideshow.
        mKeyDownListener = new KeyDownListener() {
            @Override
            public boolean keyDown() {
                return viewHolder.mBigImage.onPressBack();
            }
        };

        viewHolder.mFavourite = (ImageView)bigImageView.findViewById(R.id.img_detail_like);
        viewHolder.mBondedLogo = (ImageView)bigImageView.findViewById(R.id.img_detail_bonded_logo);
        bigImageView.setTag(viewHolder);
        mBigImageView = bigImageView;

    }

    public View getView()
    {
        return mBigImageView;
    }

    public void updateData(View rootViewOfItem, ItemViewTypeHelperManager.ItemViewData data)
    {
        // The tag is the ViewHolder set in init, and data must be a ProductDetailBigImageItemData,
        // or the casts throw.
        ViewHolder viewHolder = (ViewHolder)rootViewOfItem.getTag();
        ProductDetailBigImageItemViewTypeHelper.ProductDetailBigImageItemData itemData = (ProductDetailBigImageItemViewTypeHelper.ProductDetailBigImageItemData)data;
        // button_sc1 marks an item already in the favourites and button_sc one that is not, which
        // is the same mapping the response listener uses after a toggle.
        if(itemData.mIsInFavouriteList){
            viewHolder.mFavourite.setImageResource(R.drawable.button_sc1);
        }else{
            viewHolder.mFavourite.setImageResource(R.drawable.button_sc);
        }

        if(!mIsBonded) {
            viewHolder.mBondedLogo.setVisibility(View.GONE);
            viewHolder.mFavourite.setVisibility(View.GONE);
        }else{
            viewHolder.mBondedLogo.setVisibility(View.VISIBLE);
            viewHolder.mFavourite.setVisibility(View.VISIBLE);
        }
        updateBondedLogo(viewHolder,itemData);
        // A new listener is bound on every update, replacing the previous one, so clicks always
        // act on the current item data.
        viewHolder.mFavourite.setOnClickListener(new AddFavouriteOnClickListener(itemData, viewHolder));
        updateProductImages(rootViewOfItem, viewHolder, itemData);
    }

    private void updateBondedLogo(ViewHolder viewHolder,ProductDetailBigImageItemViewTypeHelper.ProductDetailBigImageItemData data)
    {
        int width = GlobalInfo.getInstance().dip2px(77);
        int height = GlobalInfo.getInstance().dip2px(30);
        // The logo is loaded at 77x30 dip, with mszyd shown as the default image.
        ImageLoaderUtils.loadImage(viewHolder.mBondedLogo,data.mBondedLogo,R.drawable.mszyd,new Point(width,height),false);
    }

    private int updateProductImages(View rootViewOfItem, ViewHolder viewHolder, ProductDetailBigImageItemViewTypeHelper.ProductDetailBigImageItemData data)
    {
        NewSlideShowView bigImage = viewHolder.mBigImage;
        // The slideshow's tag holds the list last bound, and the comparison is by reference. A new
        // list object with equal contents still reloads, and the same object skips the reload, the
        // server load and the effect-image update.
        List<ProductDetailBigImageItemViewTypeHelper.ProductDetailBigImageTypeData> dataList = (List<ProductDetailBigImageItemViewTypeHelper.ProductDetailBigImageTypeData>)viewHolder.mBigImage.getTag();
        if( dataList != data.mDataList ) {
            mIsBigImageInit = true;
            // initImages runs before loadImageFromServer, so the slides exist before images are
            // fetched. The tag is written last, to record the list now shown.
            bigImage.initImages(data.mDataList);
            bigImage.loadImageFromServer(data.mDataList, ProductDetailDataCache.getInstance().getFragment());
            setBigSkuImage(rootViewOfItem,viewHolder,data);
            viewHolder.mBigImage.setTag(data.mDataList);
        }
        return 0;
    }

    private  int setBigSkuImage(View rootViewOfItem, ViewHolder viewHolder, ProductDetailBigImageItemViewTypeHelper.ProductDetailBigImageItemData data){

        // A null URL, an empty string or the literal text "null" all mean there is no effect
        // image, so the slideshow stays visible instead.
        if( data.mEffectImageUrl == null || data.mEffectImageUrl.compareTo("") == 0 || data.mEffectImageUrl.compareTo("null") == 0 ){
            viewHolder.mBigSkuImage.setVisibility(View.GONE);
            viewHolder.mBigImage.setVisibility(View.VISIBLE);

            return 0;
        }else{
            viewHolder.mBigImage.setVisibility(View.GONE);
            viewHolder.mBigSkuImage.setVisibility(View.VISIBLE);
        }
        Point windowSize =  GlobalInfo.getInstance().loadDeviceWindowSize();
        // The decode height uses a 552:640 ratio with integer division, for example 1080*552/640 =
        // 931.
        int imageHeight = windowSize.x*552/640;

        int defaultImageId = R.drawable.default_product_image_small;
        // The relative path is joined to the shared static image domain with a slash.
        String url = ProductDetailBigImageItemViewTypeHelper.ProductDetailBigImageItemData.mImageDomain +"/"+ data.mEffectImageUrl;

        ImageLoaderUtils.loadImage(viewHolder.mBigSkuImage, url, defaultImageId, new Point(windowSize.x, imageHeight));
        viewHolder.mBigSkuImage.setPadding(0, 0, 0, 0);
        return 0;
    }



    public interface KeyDownListener{
        boolean keyDown();
    }

    /**
     * This is assigned in init, and it stays null until the constructor has run.
     */
    public KeyDownListener mKeyDownListener = null;


    public class AddFavouriteOnClickListener implements View.OnClickListener
    {
        private ProductDetailBigImageItemViewTypeHelper.ProductDetailBigImageItemData mData = null;
        private ViewHolder mHolder = null;
        public AddFavouriteOnClickListener(ProductDetailBigImageItemViewTypeHelper.ProductDetailBigImageItemData data, ViewHolder holder)
        {
            mData = data;
            mHolder = holder;
        }
        @Override
        public void onClick(View v)
        {

            JSONObject jsonCollect = new JSONObject();
            try {
                // Any exception from put is swallowed, so the request is then sent with an empty
                // JSON object.
                jsonCollect.put("productId", ProductDetailDataCache.getInstance().getProductId());
            }catch (Exception e){
            }



            // The endpoint is chosen from the current flag, which changes only after a successful
            // response, so repeated clicks before a reply send the same request again.
            if( mData.mIsInFavouriteList ){
                PostRequestHelper.postJsonInfo(Request.Method.POST, "my/account/unCollect", new AddFavouriteReaderListener(mData, mHolder), jsonCollect);
            }else{
                PostRequestHelper.postJsonInfo(Request.Method.POST, "product/collect", new AddFavouriteReaderListener(mData, mHolder), jsonCollect);

                StatisticsDataHelper.BusinessReportData bizdata = new StatisticsDataHelper.BusinessReportData();
                // The product id is formatted as decimal digits with Locale.US, and this report is
                // sent only when adding to favourites.
                bizdata.appendParam( "act", "/favorite" ).appendParam( "product_id", String.format(Locale.US, "%d", Integer.valueOf(ProductDetailDataCache.getInstance().getProductId())) );
                StatisticsDataHelper.getInstance().report( bizdata );
            }
        }
    }



    /**
     * The listener holds the item data and the holder, so the flag and icon it changes are the
     * ones of the bound row.
     */
    public static class AddFavouriteReaderListener implements Response.Listener<JSONObject>
    {
        private ProductDetailBigImageItemViewTypeHelper.ProductDetailBigImageItemData mData;
        private ViewHolder mHolder;
        public AddFavouriteReaderListener(ProductDetailBigImageItemViewTypeHelper.ProductDetailBigImageItemData data, ViewHolder holder)
        {
            mData = data;
            mHolder = holder;
        }

        @Override
        public void onResponse(JSONObject response) {
            try {
                Debuger.printfLog("AddFavouriteReaderListener::onResponse");
                ProductDetailFragment fragment = (ProductDetailFragment)ProductDetailDataCache.getInstance().getFragment();
                // If the fragment is gone, the response is dropped and the favourite flag stays
                // unchanged.
                if (fragment == null)
                {
                    return;
                }
                BaseCommDataParser parser = new BaseCommDataParser();
                // A non-zero parse result means the server reported failure. Its message is shown
                // and the flag and icon are kept as they are.
                if( 0 != parser.parse(response) ){
                    parser.getErrorCode();
                    InformationBox.getInstance().Toast(fragment.getActivity(), parser.getMessage());
                    return;
                }else{
                    int resId= R.string.add2favourite_success;
                    // The message is chosen before the flag flips, so it describes the action that
                    // just completed.
                    if( mData.mIsInFavouriteList ){
                        resId = R.string.deletefavourite_success;
                    }
                    Context context = fragment.getActivity();
                    InformationBox.getInstance().Toast(context, context.getString(resId));
                    mData.mIsInFavouriteList = !mData.mIsInFavouriteList;
                    if(mData.mIsInFavouriteList){
                        mHolder.mFavourite.setImageResource(R.drawable.button_sc1);
                    }else{
                        mHolder.mFavourite.setImageResource(R.drawable.button_sc);
                    }
                    // The favourites cache is marked stale before loadData, so the reload fetches
                    // fresh data.
                    UniformStyleHomeFragment.UserFavouritesRequestHelper.getInstance().setUpToDate(false);
                    UniformStyleHomeFragment.UserFavouritesRequestHelper.getInstance().loadData();
                }

            }catch(Exception e){
                // Any exception in handling is printed and not rethrown, which leaves the state as
                // far as it got.
                e.printStackTrace();
            }
        }
    }




    /**
     * All four fields are filled in init from the inflated layout.
     */
    public class ViewHolder
    {
        public NewSlideShowView mBigImage;
        public ImageView mBigSkuImage;
        public ImageView mFavourite;
        public ImageView mBondedLogo;
    }
}
