/*
 * Shows live-show products in swipeable category pages under a shared header that holds a banner
 * slideshow and collapses as the current list scrolls. Page selection, pull-to-refresh and
 * load-more all reset the shared LiveFragmentDataCache singleton to a category id and page number,
 * then force a reload. When LiveReaderListener gets a loaded parser, it fetches this fragment back
 * from that cache. It parses the banners, the category ids and the product list, then fills the
 * adapter of the page at curViewid: it replaces the rows on refresh and appends them on load-more.
 * curViewid, LoadDataType and isHasNext are shared between the request side and that listener, and
 * are read when the response arrives.
 */
package com.tordevan;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.example.refreashtabview.sliding.PagerSlidingTabStrip;
import com.example.refreashtabview.sliding.ScrollTabHolder;
import com.nineoldandroids.view.ViewHelper;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.JumpUtil;
import com.tordevan.base.SlidingPagerAdapter;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataParser;
import com.tordevan.base.network.InfoReaderListener;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.VolleyResponseErrorListener;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.VarietyTypeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveFragment extends BaseFragment implements
        ViewPager.OnPageChangeListener, ScrollTabHolder {

    /**
     * Tab titles, read from string resources when the class is first initialised, so GlobalInfo
     * must already hold the application context by then. The array length sets count, the number
     * of pages built.
     */
    public static String Category[] = {
            GlobalInfo.getInstance().getApplicationContext().getString(R.string.category_1),
            GlobalInfo.getInstance().getApplicationContext().getString(R.string.category_2),
            GlobalInfo.getInstance().getApplicationContext().getString(R.string.category_3),
            GlobalInfo.getInstance().getApplicationContext().getString(R.string.category_4),
            GlobalInfo.getInstance().getApplicationContext().getString(R.string.category_5),
            GlobalInfo.getInstance().getApplicationContext().getString(R.string.category_6),
            GlobalInfo.getInstance().getApplicationContext().getString(R.string.category_7),
            GlobalInfo.getInstance().getApplicationContext().getString(R.string.category_8),
            GlobalInfo.getInstance().getApplicationContext().getString(R.string.category_9),
    };

    /**
     * Normal icon for each category, in the same index order as Category.
     */
    public static int[] CategoryIcon = new int[] {
             R.drawable.category_icon_all,
            R.drawable.category_icon_skinprotect,
            R.drawable.category_icon_prefume,
            R.drawable.category_icon_man,
             R.drawable.category_icon_makeup,
             R.drawable.category_icon_suit,
            R.drawable.category_icon_hair,
            R.drawable.category_icon_body,
             R.drawable.category_icon_tool,
    };

    /**
     * Pressed or selected icon variants, in the same index order as Category and CategoryIcon.
     */
    public static int[] CategoryIconPre = new int[] {
            R.drawable.category_icon_all_pre,
            R.drawable.category_icon_skinprotect_pre,
            R.drawable.category_icon_prefume_pre,
            R.drawable.category_icon_man_pre,
            R.drawable.category_icon_makeup_pre,
            R.drawable.category_icon_suit_pre,
            R.drawable.category_icon_hair_pre,
            R.drawable.category_icon_body_pre,
            R.drawable.category_icon_tool_pre,
    };


    /**
     * VERSION.SDK is a string and is parsed here. Below API 11, the header is moved by re-running
     * layout() instead of by setting its translation.
     */
    public static final boolean NEED_RELAYOUT = Integer.valueOf(android.os.Build.VERSION.SDK) < android.os.Build.VERSION_CODES.HONEYCOMB;

    private SlidingPagerAdapter adapter;
    private PagerSlidingTabStrip tabs;
    private ViewPager viewPager;
    private LinearLayout header;
    /**
     * Holds the "isHasNext" flag from the previous response. When it is false, the next response's
     * products are not applied. Refreshing sets it back to true.
     */
    private boolean isHasNext=true;
    /**
     * Maximum header height in pixels. getScrollY adds it for rows past the first two.
     */
    private int headerHeight;
    /**
     * Stored as a negative number: the furthest the header may slide up.
     */
    private int headerTranslationDis;

    private List<LiveItemFragment> fragments = new ArrayList<LiveItemFragment>();
    private ArrayList<Integer> CategoryIds = new ArrayList<Integer>(); //每个栏目的ID
    /**
     * One page per category title, with pager positions 0..count-1.
     */
    private int count = Category.length;

    /**
     * Index of the selected page. Responses are written into fragments.get(curViewid), not into
     * the page that asked.
     */
    private int curViewid = 0;
    /**
     * Stays true until a response carries a non-empty "categories" array, so category ids keep
     * being parsed until then.
     */
    private boolean isFirst = true;
    // 1 = refresh, 2 = load more
    private int LoadDataType = 1;

    /**
     * Parsed banners. The listener only parses banners while this list is empty, so they are set
     * up once.
     */
    private List<VarietyHomeHeadItemViewTypeHelper.BannerImage>HeaderImageList = new ArrayList<VarietyHomeHeadItemViewTypeHelper.BannerImage>();
    NetworkAdvertiseView mAdvertisingImage;
    private List<NetworkAdvertiseView.AdvertiseImageData> productimageList = new ArrayList<NetworkAdvertiseView.AdvertiseImageData>();

    /**
     * Set on page change so that the first onScroll after switching is dropped when the header is
     * not pulled down, which keeps the header from jumping to the new list's position.
     */
    private boolean reLocation = false;
    /**
     * Pull-down distance last reported by onHeaderScroll. getScrollY adds it for the first row.
     */
    private int headerScrollSize = 0;
    /**
     * Header top offset used by the relayout path below API 11.
     */
    private int headerTop = 0;
    /**
     * Header screen coordinates, refreshed in onScroll. A negative location[1] means the header
     * was above the screen top, and updateLiveListdata uses this after a refresh.
     */
    private int[] location = new int[2];


    /**
     * Callbacks from each page. Page 0 requests category id 0, and page n requests
     * CategoryIds.get(n-1). For example, with ids [12, 15, 20], viewid 3 loads 20, while viewid 4
     * fails the size check and the page is closed with setData and no request. The first branch
     * tests curViewid, the selected page, rather than viewid.
     */
    private LiveItemFragment.UpdatedListener mUpdatedListener = new LiveItemFragment.UpdatedListener(){

        @Override
        public int onLoadMored(int viewid, int curPage) {
            // Load-more mode, so that updateLiveListdata appends to the current rows instead of
            // replacing them.
            LoadDataType = 2;
            if (curViewid == 0)
                loadNextPage(viewid, 0, curPage);
            else if (viewid - 1 < CategoryIds.size())
                loadNextPage(viewid, CategoryIds.get(viewid - 1), curPage);
            else
                fragments.get(viewid).setData(LoadDataType, null);
            return 0;
        }

        @Override
        public int onRefreshed(int viewid) {
            LoadDataType = 1;
            // Clears an earlier "no more data" state, so the refreshed response is applied.
            isHasNext = true;
            if (curViewid == 0)
                loadPageData(viewid, 0);
            else if (viewid - 1 < CategoryIds.size())
                loadPageData(viewid, CategoryIds.get(viewid - 1));
            else
                fragments.get(viewid).setData(LoadDataType, null);
            return 0;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Header sizes are needed before any scroll callback arrives.
        getHeaderHeight();
        View v = inflater.inflate(R.layout.fragment_live, container, false);
        setRootView(v);
        initUI(v);
        // After 50 ms on this thread's handler, registers this fragment with the cache (the
        // listeners look it up there) and requests page 1 of category 0.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LiveFragmentDataCache dataCache = LiveFragmentDataCache.getInstance();
                dataCache.initWithFragment(LiveFragment.this);
                dataCache.setUrlParam("liveshow/index?", 0, 1);
                dataCache.forceReload();
                dataCache.updateUIInfo(getActivity());

            }
        },50);
        return v;
    }

    private void findViews(View v) {
        tabs = (PagerSlidingTabStrip) v.findViewById(R.id.show_tabs);
        viewPager = (ViewPager) v.findViewById(R.id.pager);
        header = (LinearLayout) v.findViewById(R.id.header);
        View backgroundLayout = v.findViewById(R.id.lv_background_layout);
        // The background layout is hidden.
        backgroundLayout.setVisibility(View.GONE);
        mAdvertisingImage = (NetworkAdvertiseView) v.findViewById(R.id.slideshowView);
        VarietyHomeHeadItemViewTypeHelper.BannerItemOnClickListener listener = new VarietyHomeHeadItemViewTypeHelper.BannerItemOnClickListener(getActivity());
        mAdvertisingImage.setImageOnClickListener(listener);
        // Tabs stay invisible until the first successful response makes them visible.
        tabs.setVisibility(View.INVISIBLE);

    }

    /**
     * Starts the slideshow only when at least one banner was parsed. It returns 0 either way.
     */
    private int updateAdvertisingImages() {
        int result = createAdapterForBigImageView();
        if (result != 0) {
            mAdvertisingImage.initImages(productimageList);
            mAdvertisingImage.loadImageFromServer(productimageList, LiveFragmentDataCache.getInstance().getFragment());
        }
        return 0;
    }

    /**
     * Prefixes each banner URL with the imgPath from the latest response, for example base + "/" +
     * "a.jpg" gives "base/a.jpg". The BannerImage objects are changed in place, and
     * productimageList holds those same objects. It returns 1 if there are any banners and 0 if
     * there are none.
     */
    private int createAdapterForBigImageView(){
        productimageList.clear();
        for (int i = 0; i < HeaderImageList.size(); i++){
            VarietyHomeHeadItemViewTypeHelper.BannerImage itemData = HeaderImageList.get(i);
            String url = itemData.mImageUrl;
            itemData.mImageUrl = LiveIndexItemViewTypeHelper.LiveIndexItemInfo.mimgPath + "/" + url;
            productimageList.add(itemData);
        }
        return (productimageList.size() > 0 ? 1 : 0);
    }

    private void getHeaderHeight() {
        headerHeight = getResources().getDimensionPixelSize(R.dimen.max_header_height);
        headerTranslationDis = - getResources().getDimensionPixelSize(R.dimen.header_offset_dis);
    }

    private void setupPager() {
        // The adapter gets the page list, so initFragments must run first. Registering this object
        // as the scroll listener routes every page's onScroll and onHeaderScroll here.
        adapter = new SlidingPagerAdapter(getActivity()
                .getSupportFragmentManager(), fragments, getActivity()
                .getApplicationContext(), viewPager,count);
        adapter.setTabHolderScrollingListener(this);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
    }

    private void setupTabs() {
        tabs.setShouldExpand(true);
        tabs.setIndicatorColorResource(R.color.color_ff3366);
        tabs.setUnderlineColorResource(R.color.color_cdcac8);
        tabs.setCheckedTextColorResource(R.color.color_ff3366);
        // Binds the tabs to the pager, so setupPager must have set the adapter already.
        tabs.setViewPager(viewPager);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        tabs.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    /**
     * Switching pages always reloads page 1 of the new category in refresh mode. It then hands the
     * new list the header's visible height so that the list lines up under the header.
     */
    @Override
    public void onPageSelected(int position) {
        tabs.onPageSelected(position);
        curViewid = position;
        LoadDataType = 1;
        if (curViewid == 0)
            loadPageData(curViewid, 0);
        else if (curViewid - 1 < CategoryIds.size())
            loadPageData(curViewid, CategoryIds.get(curViewid - 1));
        reLocation = true;
        SparseArrayCompat<ScrollTabHolder> scrollTabHolders = adapter
                .getScrollTabHolders();
        // Takes the holder at index position, which assumes the adapter keeps one holder per page
        // in position order.
        ScrollTabHolder currentHolder = scrollTabHolders.valueAt(position);

        if (NEED_RELAYOUT) {
            currentHolder.adjustScroll(header.getHeight() + headerTop);
        } else {
            // Header height plus its current offset, which is negative when slid up. For example,
            // 300 + (-120) gives 180.
            currentHolder.adjustScroll((int) (header.getHeight() + ViewHelper
                    .getTranslationY(header)));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        tabs.onPageScrollStateChanged(state);
    }

    @Override
    public void adjustScroll(int scrollHeight) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount, int pagePosition) {
        if (viewPager.getCurrentItem() == pagePosition) {
            if(headerScrollSize==0&&reLocation){
                reLocation = false;
                return;
            }
            reLocation = false;
            // Clamps the header offset between 0 and the collapse limit. For example, a list
            // scrolled 500 px with a limit of -200 gives max(-500, -200) = -200, so the header
            // stops fully collapsed.
            int scrollY = Math.max(-getScrollY(view), headerTranslationDis);
            header.getLocationOnScreen(location);
            // The header is slid all the way up while the list is at its top (a page switched in
            // under it), so the list is scrolled by the offset distance to line them up again.
            if(scrollY == 0 && ViewHelper.getY(header) <= headerTranslationDis){
                fragments.get(curViewid).setListViewScrollTo(-headerTranslationDis);
            }else if (NEED_RELAYOUT) {
                // Below API 11, the offset is kept in headerTop and applied by a posted layout()
                // call on the next frame.
                headerTop = scrollY;
                header.post(new Runnable() {
                    @Override
                    public void run() {
                         header.layout(0, headerTop, header.getWidth(), headerTop + header.getHeight());
                    }
                });
            } else {
                ViewHelper.setTranslationY(header, scrollY);
            }
        }
    }

    /**
     * Estimates the list's scroll in pixels from its first visible child. Row 0 is treated as the
     * header row and adds the pull distance. Rows past position 1 assume that every row has the
     * first visible row's height. Example: position 4, top -30, row height 100 and headerHeight
     * 400 give top -31 after the decrement, and then 31 + 2*100 + 400 = 631.
     */
    public int getScrollY(AbsListView view) {
        int scroll = 0;
        View c = view.getChildAt(0); //this is the first visible row
        if (c != null) {
            int top = c.getTop();
            int firstVisiblePosition = view.getFirstVisiblePosition();
            // A negative top is pushed one pixel further before it is negated.
            if(top < 0)
                top--;
            if (firstVisiblePosition == 0) {
                scroll = -top + headerScrollSize;
            } else if (firstVisiblePosition == 1) {
                scroll = -top;
            } else
                scroll = -top + (firstVisiblePosition - 2) * c.getHeight()
                        + headerHeight;
        }
        return scroll;
    }

    @Override
    public void onHeaderScroll(boolean isRefreashing, final int value,
                               int pagePosition) {
            if (viewPager.getCurrentItem() == pagePosition) {
                headerScrollSize = value;
                if (NEED_RELAYOUT) {
                    header.post(new Runnable() {
                        @Override
                        public void run() {
                            // Relayout path below API 11, posted to the view's queue like the one
                            // in onScroll.
                            header.layout(0, -headerScrollSize, header.getWidth(), -headerScrollSize + header.getHeight());
                        }
                    });
                } else {
                    ViewHelper.setTranslationY(header, -value);
                }
            }
        }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

    }

    /**
     * Order matters: the pages must exist before setupPager, and the views must be found before
     * the pager and tabs are set up.
     */
    private void initUI(View v){
        initFragments();
        findViews(v);

        setupPager();
        setupTabs();
    }

    /**
     * Each page's id equals its pager position, which is the viewid later passed back to
     * mUpdatedListener.
     */
    private void initFragments(){
        for (int i = 0; i < count; i++) {
            LiveItemFragment fragment = new LiveItemFragment();
            fragment.setFragmentId(i);
            fragment.setUpdatedListener(mUpdatedListener);
            fragments.add(fragment);
        }
    }

    /**
     * Resets the all-loaded flag and the page counter of the page at curViewid (curView is not
     * read), then asks the cache to reload page 1 for the given category.
     */
    private void loadPageData(int curView,int CategoryId){
        isHasNext = true;
        fragments.get(curViewid).setDataAllFlag(false);
        fragments.get(curViewid).resetPage();
        LiveFragmentDataCache dataCache = LiveFragmentDataCache.getInstance();
        dataCache.setUrlParam("liveshow/index?", CategoryId, 1);
        dataCache.forceReload();
        dataCache.updateUIInfo(getActivity());

    }
    /**
     * Same cache request as loadPageData but for page iPage, and the page's state is left
     * unchanged.
     */
    private void loadNextPage(int curView,int CategoryId,int iPage){
        LiveFragmentDataCache.getInstance().setUrlParam("liveshow/index?", CategoryId, iPage);
        LiveFragmentDataCache.getInstance().forceReload();
        LiveFragmentDataCache.getInstance().updateUIInfo(getActivity());
    }

    /**
     * Prefers "bannersV2" and keeps only entries whose systemType JumpUtil recognises. Otherwise
     * it reads the "banners" array, keeps entries with a non-empty link and tags them
     * "liveBusiness". The list is cleared first, so a parse failure leaves only the entries before
     * it. If the failure leaves the list empty, the listener tries again on the next response.
     */
    public void fillheadData(JSONObject jsonObject)
    {

        try
        {
            HeaderImageList.clear();
            JSONArray array = null;
            int count;
            if(!jsonObject.isNull("bannersV2")){
                array = jsonObject.getJSONArray("bannersV2");
                count = array.length();
                for(int i = 0; i < count; i++)
                {
                    JSONObject jsonItem = array.getJSONObject(i);
                    VarietyHomeHeadItemViewTypeHelper.BannerImage image = new VarietyHomeHeadItemViewTypeHelper.BannerImage();
                    image.mType = jsonItem.getString("systemType");
                    image.mImageUrl = jsonItem.getString("imgURL");
                    image.mLink = jsonItem.getString("link");
                    if(JumpUtil.isSystemTypeExist(image.mType))
                        HeaderImageList.add(image);
                }
            }
            else {
                array = jsonObject.getJSONArray("banners");
                count = array.length();
                for (int i = 0; i < count; i++) {
                    JSONObject json = array.getJSONObject(i);
                    VarietyHomeHeadItemViewTypeHelper.BannerImage data = new VarietyHomeHeadItemViewTypeHelper.BannerImage();
                    data.mImageUrl = json.getString("imgURL");
                    data.mLink = json.getString("link");
                    if(!TextUtils.isEmpty(data.mLink)) {
                        data.mType = "liveBusiness";
                        HeaderImageList.add(data);
                    }
                }
            }
        }catch(JSONException e)
        {
            e.printStackTrace();
        }
    }

   /**
    * Replaces CategoryIds only when a non-empty "categories" array is present, so an empty or
    * missing array keeps the old ids and leaves isFirst true. Ids follow the server order, and
    * page n+1 maps to index n.
    */
   private void fillCategroyData(JSONObject jsonItem){
       Debuger.printfLog("============== update Categroy ==============");
       try {
           JSONArray arrays;
           arrays = jsonItem.getJSONArray("categories");
           if(arrays!=null&&arrays.length()>0) {
               CategoryIds.clear();
               for (int i = 0; i < arrays.length(); i++) {
                   JSONObject object = arrays.getJSONObject(i);
                   CategoryIds.add(object.getInt("id"));
                   Debuger.printfLog("============== Categroy Size: "+CategoryIds.size());
                   isFirst = false;
               }
           }
       } catch (Exception e) {
           e.printStackTrace();
       }

     }

   /**
    * Joins the SKU properties as "name:value " with a trailing space. For example, Color/Red and
    * Size/M give "Color:Red Size:M ". On a parse error, the partial string is still stored.
    */
   private void fillskuPropertyData( JSONArray jsonItem,LiveIndexItemViewTypeHelper.LiveIndexItemInfo mLiveIndexItemInfo){
       int i = 0;
       int count = jsonItem.length();
       StringBuilder str= new StringBuilder();
       try
       {
           JSONObject object;
           while(i<count){
               object = jsonItem.getJSONObject(i);
               str.append(object.getString("propertyName")).append(":")
                       .append(object.getString("valueName")).append(" ");
               i++;
           }
       }
       catch (JSONException e)
       {
           e.printStackTrace();
       }
       mLiveIndexItemInfo.mskuValue = str.toString();
   }

    /**
     * Appends image entries in order and stops at the first bad entry, keeping the ones already
     * added.
     */
    private void fillImgsData (JSONArray jsonItem,LiveIndexItemViewTypeHelper.LiveIndexItemInfo mLiveIndexItemInfo){
        int i = 0;
        int count = jsonItem.length();
        try
        {
            while(i<count){
                mLiveIndexItemInfo.mImages.add(jsonItem.getString(i));
                i++;
            }

    } catch (JSONException e) {
        e.printStackTrace();
    }
    }

    /**
     * The compare label is the area name followed directly by the label. A missing key stops the
     * remaining assignments, and the fields after it keep their earlier values.
     */
    private void fillPriceData(JSONObject comparePrice,JSONObject sellPrice,LiveIndexItemViewTypeHelper.LiveIndexItemInfo mLiveIndexItemInfo){
        try {
            mLiveIndexItemInfo.mComparePrice = comparePrice.getInt("fromPrice");
            mLiveIndexItemInfo.mCompareRate =  comparePrice.getString("exchangeRate");
            mLiveIndexItemInfo.mComparelabel = comparePrice.getString("fromCurrencyAreaName")
                    + comparePrice.getString("label");
            mLiveIndexItemInfo.mCompareFlagUrl = comparePrice.getString("fromCurrencyFlagUrl");
            mLiveIndexItemInfo.mCompareSign = comparePrice.getString("fromCurrencySign");

            mLiveIndexItemInfo.mVmeiPrice = sellPrice.getInt("fromPrice");
            mLiveIndexItemInfo.mSellPrice =  sellPrice.getInt("toPrice");
            mLiveIndexItemInfo.mVmeilabel = sellPrice.getString("label");
            mLiveIndexItemInfo.mVmeiRate =  sellPrice.getString("exchangeRate");
            mLiveIndexItemInfo.mVmeiFlagUrl = sellPrice.getString("fromCurrencyFlagUrl");
            mLiveIndexItemInfo.mVmeiSign = sellPrice.getString("fromCurrencySign");
            mLiveIndexItemInfo.mSellSign = sellPrice.getString("toCurrencySign");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds HTML for the questions: the asker's name in the colored font, then the question and a
     * line break. Answered entries add an empty colored span, the answer label, the asker's name
     * again and the answer text. The answer name is taken from the product's "business" field. The
     * text is rewritten after each entry, so a failure keeps everything parsed before it.
     */
    private void fillConSult (JSONObject jsonItem,LiveIndexItemViewTypeHelper.LiveIndexItemInfo mLiveIndexItemInfo){
        try
        {
            JSONArray consultations;
            consultations = jsonItem.getJSONArray("consultationList");
            int count = consultations.length();
            StringBuilder str = new StringBuilder();
            String fontStart ="<font color='#50748a'>";
            String fontEnd = "</font>";
            String answerLabel = GlobalInfo.getInstance().getContext().getString(R.string.liveshow_answer);
            for(int i = 0; i<count; i++){
                JSONObject js = consultations.getJSONObject(i);
                LiveIndexItemViewTypeHelper.ConsultationData data = new LiveIndexItemViewTypeHelper.ConsultationData();
                data.mAskContent =  js.getString("askContent");
                data.mAskUserName = js.getString("askUserName");
                data.mAnswerContent = js.getString("answerContent");
                data.mAnswerName = jsonItem.getString("business");
                data.mIsAnswer = js.getBoolean("answer");
                str.append(fontStart).append(data.mAskUserName).append(":").append(fontEnd)
                                   .append(data.mAskContent).append("<br>");
                if(data.mIsAnswer){
                  str.append(fontStart).append("").append(fontEnd).append(answerLabel)
                            .append(fontStart).append(data.mAskUserName).append(":").append(fontEnd)
                            .append(data.mAnswerContent).append("<br>");
                }

                mLiveIndexItemInfo.mConsultationList.add(data);
                mLiveIndexItemInfo.mConsultationText = str.toString();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Parses one product page into list rows for the selected page. Each product is parsed inside
     * its own try, so a malformed product is skipped and the rest are kept. If "productList" is
     * missing, data stays empty, and in refresh mode that empties the page.
     */
    private int updateLiveListdata(JSONObject jsonData) {

        if (isFirst) fillCategroyData(jsonData);
        List<ItemViewTypeHelperManager.ItemViewData> data = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
        try
        {
            JSONArray JSProductList = jsonData.getJSONArray("productList");
            JSONObject ProductData ;
            int count = JSProductList.length();
            for(int i = 0; i < count; i++)
            {
              try
              {
                ProductData = JSProductList.getJSONObject(i);
                LiveIndexItemViewTypeHelper.LiveIndexItemInfo mLiveIndexItemInfo = new LiveIndexItemViewTypeHelper.LiveIndexItemInfo();

                mLiveIndexItemInfo.mProductId = ProductData.getInt("productId");
                // The start time is taken from "createTime".
                mLiveIndexItemInfo.mStartTime = ProductData.getLong("createTime");
                mLiveIndexItemInfo.mEndTime = ProductData.getLong("endTime");
                mLiveIndexItemInfo.mTitleName = ProductData.getString("business");
                mLiveIndexItemInfo.mbusinessId = ProductData.getInt("businessId");
                mLiveIndexItemInfo.mTitleIcon = ProductData.getJSONObject("liveShowBusiness").getString("headPicUrl");
                mLiveIndexItemInfo.mShareKey =  ProductData.getString("shareKey");
                mLiveIndexItemInfo.mShareProductUrl =  ProductData.getString("shareProductUrl");
                mLiveIndexItemInfo.mCategoryName = ProductData.getString("categoryName");
                mLiveIndexItemInfo.mBrandName = ProductData.getJSONObject("brand").getString("name");
                mLiveIndexItemInfo.mCountryImage = ProductData.getJSONObject("brandCountry").getString("countryPicUrl");
                mLiveIndexItemInfo.mCountryName = ProductData.getJSONObject("brandCountry").getString("countryName");
                mLiveIndexItemInfo.mContent = ProductData.getString("name");
                mLiveIndexItemInfo.mhasFollow = ProductData.getBoolean("hasFollow");
                mLiveIndexItemInfo.mCollected = ProductData.getBoolean("collected");
                mLiveIndexItemInfo.mStorageNums = ProductData.getInt("storageNums");
                mLiveIndexItemInfo.mCountConsultation = ProductData.getInt("countConsultation");
                JSONArray skuPropertyValues = ProductData.getJSONArray("skuPropertyValues");
                fillskuPropertyData(skuPropertyValues,mLiveIndexItemInfo);

                JSONArray imgs = ProductData.getJSONArray("imgs");
                fillImgsData(imgs,mLiveIndexItemInfo);

                JSONObject comparePrice = ProductData.getJSONObject("comparePrice");
                JSONObject sellPrice = ProductData.getJSONObject("sellPrice");
                fillPriceData(comparePrice,sellPrice,mLiveIndexItemInfo);
                fillConSult(ProductData,mLiveIndexItemInfo);
                // Every row takes the view type of the page at curViewid.
                mLiveIndexItemInfo.setItemViewType(fragments.get(curViewid).getViewType());
                data.add(mLiveIndexItemInfo);
              } catch (JSONException e) {
                e.printStackTrace();
              }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        VarietyTypeAdapter mAdapter = fragments.get(curViewid).getAdater();
        // Refresh replaces the rows, while load-more adds the new rows to the end of the adapter's
        // current list.
        if(LoadDataType == 1)
            mAdapter.setListData(data);
        else {
            List<ItemViewTypeHelperManager.ItemViewData> DataList = mAdapter.getListData();
            DataList.addAll(data);
            mAdapter.setListData(DataList);
        }
        mAdapter.notifyDataSetChanged();
        // After a refresh with the header last seen above the screen top, the list is scrolled by
        // the collapse distance so the first rows are not hidden behind the header.
        if(LoadDataType == 1 && location[1] < 0)
            fragments.get(curViewid).setListViewScrollTo(-headerTranslationDis);
        return 0;
    }


    /**
     * Applies a loaded response to the fragment registered in LiveFragmentDataCache. It returns 2
     * when the server reported failure, 1 when no fragment is registered and 0 otherwise,
     * including when parsing throws.
     */
    public static class LiveReaderListener extends InfoReaderListener{
        public LiveReaderListener(PageInfoReader reader, DataParser parser) {
            super(reader, parser);
        }

        @Override
        public int updateUIInfo(DataParser parser) {
            Debuger.Assert(parser.mInfoStaus == DataParser.InfoStatus_Loaded);
            Debuger.printfLog("BeautyGroupReaderListener::updateUIInfo");
            LiveFragment fragment= (LiveFragment)LiveFragmentDataCache.getInstance().getFragment();
            if (fragment != null)
            {
                BaseCommDataParser commonParser = (BaseCommDataParser)parser;
                if(!commonParser.isSuccessed()){
                    return 2;
                }
            try
            {
                JSONObject jsonObject = commonParser.getJsonData();
                // Image path prefixes are kept in static fields of LiveIndexItemInfo, so every
                // item shares the latest values.
                LiveIndexItemViewTypeHelper.LiveIndexItemInfo.mimgPath = jsonObject.getString("imgPath");
                LiveIndexItemViewTypeHelper.LiveIndexItemInfo.mheadImgPath = jsonObject.getString("headImgPath");
                if(fragment.HeaderImageList.size() == 0) {
                    fragment.fillheadData(jsonObject);
                    fragment.updateAdvertisingImages();
                }
                // This checks the flag from the previous response: once the server has said there
                // is no more data, this page's products are dropped, the page is marked all-loaded
                // and a toast is shown.
                if(fragment.isHasNext){
                    fragment.updateLiveListdata(jsonObject);
                }else{
                    fragment.fragments.get(fragment.curViewid).setDataAllFlag(true);
                    InformationBox.getInstance().Toast(fragment.getActivity(),fragment.getString(R.string.lveshow_data_null));
                }
                fragment.isHasNext = jsonObject.getBoolean("isHasNext");
                Debuger.printfLog("isHasNext :"+jsonObject.getBoolean("isHasNext"));
                // After 500 ms, ends the selected page's loading state. It reads curViewid and
                // LoadDataType when it runs, not when it is posted.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fragment.fragments.get(fragment.curViewid).setData(fragment.LoadDataType, null);
                    }
                },500);

                if(!fragment.tabs.isShown()) {
                    fragment.tabs.setVisibility(View.VISIBLE);
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            return 0;
            }
            return 1;
        }
    }


    /**
     * After the base handling, marks the selected page's load as failed.
     */
    public  static  class LiveErrorListener extends VolleyResponseErrorListener {
        public LiveErrorListener(Context cont) {
            super(cont);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            LiveFragment fragment= (LiveFragment)LiveFragmentDataCache.getInstance().getFragment();
            if(fragment != null) {
                // 3: load failed
                fragment.fragments.get(fragment.curViewid).setData(3, null);
                Debuger.printfLog("error" + error.toString());
            }
        }
    }

    /**
     * Expects the clicked view's tag to hold a LiveIndexItemInfo. It opens that business's list in
     * a new activity and reports a click event with a fixed label. A view without a tag does
     * nothing.
     */
    public static class LiveBusinessItemOnClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            LiveIndexItemViewTypeHelper.LiveIndexItemInfo dataInfo = (LiveIndexItemViewTypeHelper.LiveIndexItemInfo)v.getTag();
            if(dataInfo != null)
            {
                LiveBusinessFragment nextFragment = new LiveBusinessFragment(dataInfo.mbusinessId, dataInfo.mTitleName);
                FragmentSwitcher.getInstance().pushFragmentInNewActivity(v.getContext(),nextFragment);
                StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
                reportData.appendParam("Click", "\u76f4\u64ad\u9996\u9875-\u8df3\u8f6c\u5230\u5546\u5bb6\u5217\u8868");
                StatisticsDataHelper.getInstance().report(reportData);
            }
        }
    }

}
