/*
 * Builds a product filter panel where the user picks a category, a child category, a brand and an
 * efficacy value, then hands the picks to a listener. One of the init overloads inflates the
 * layout and, depending on whether a cid, a keyword or a link was given, fetches the category tree
 * from /category and the brand and efficacy options from products. Two Volley response listeners
 * rebuild the option lists through createItemView, which attaches a FilterTextOnClickListener to
 * every item. Clicks move the highlight and update the shared SelectFilterModel, and a category or
 * child pick triggers a new brand and efficacy request for that cid. The confirm button passes
 * that same SelectFilterModel instance to OnSelectFilterComplete.
 */
package com.tordevan.base.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.ChooseFilterProductFragment;
import com.tordevan.ChooseFilterProductFragment.ProductCategoryModel;
import com.tordevan.CounterIntroSelectLayout;
import com.tordevan.ProductListDataCache;
import com.tordevan.R;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both constructors only call the superclass, so the panel stays empty and every view field stays
 * null until an init overload runs; hide, show, expand and retract must not be called before init.
 */
public class ProductsSearchFilterView extends LinearLayout {
    /**
     * Section identifiers passed to createItemView and FilterTextOnClickListener and accepted by
     * hide, show, expand and retract; any other value makes those four methods do nothing.
     */
    private static final int CLICK_TYPE_CATEGORY = 1;   //品类
    private static final int CLICK_TYPE_CHILD    = 2;   //品类子项目
    private static final int CLICK_TYPE_BRAND    = 3;  //品牌
    private static final int CLICK_TYPE_EFFICIENCY    = 4;  //功效

    private LayoutInflater mLayoutInflater;
    private View mRootView;

    private TextView mTvBrand;
    private TextView mTvCategory;
    private TextView mTvChildCategory;
    private TextView mTvEfficiency;
    private TextView mConfirm;

    /**
     * Option containers, one per section; each holds the item views built by createItemView and is
     * switched between GONE and VISIBLE by its header click or by expand and retract.
     */
    private CounterIntroSelectLayout mCounterBrand;
    private CounterIntroSelectLayout mCounterCategory;
    private CounterIntroSelectLayout mCounterChildCategory;
    private CounterIntroSelectLayout mCounterEfficiency;

    /**
     * Icons beside each header; set to zhangkai_3x whenever the section's container is made
     * visible and to shouqi_3x whenever it is made gone.
     */
    private ImageView mImgBrand;
    private ImageView mImgCategory;
    private ImageView mImgChildCategory;
    private ImageView mImgEfficiency;

    /**
     * Clickable header rows; hide and show act on the parent view of each header rather than on
     * the header itself.
     */
    private View mLayoutBrand;
    private View mLayoutCategory;
    private View mLayoutChildCategory;
    private View mLayoutEfficiency;


    /**
     * All three lists are replaced in updateData, but only mProductCategories receives items
     * there; the brand and efficacy options are shown straight from parsed responses.
     */
    private List<ProductCategoryModel> mProductCategories;
    private List<ProductCategoryModel> mProductBrands;
    private List<ProductCategoryModel> mProductEfficacy;

    /**
     * The item view currently highlighted in each section, or null; kept so the previous highlight
     * can be cleared when another item in the same section is picked.
     */
    private View mCurrentSelectCategory;
    private View mCurrentSelectChildCategory;
    private View mCurrentSelectBrand;
    private View mCurrentSelectEfficiency;

    private Context mContext;
    /**
     * Holds the user's picks, where null means nothing picked in that section; created once and
     * cleared field by field in init rather than replaced, so a caller holding the instance from
     * getSelectFilterModel sees each reset.
     */
    private SelectFilterModel mSelectFilterModel = new SelectFilterModel();

    private String mSearchKeyword = null;
    /**
     * -1 means no category id was given; createItemView only pre-highlights items when this is not
     * -1.
     */
    private int mCurrentCid = -1 ;

    /**
     * Both defaults are set by parseDefaultSelectCategory from the cid given to init and are read
     * by createItemView to pre-select matching items.
     */
    private ProductCategoryModel mDefaultChildCategory;   //默认选中的子项目
    private ProductCategoryModel mDefaultParentCategory;   //默认选中的品类

    private OnSelectFilterComplete mOnSelectFilterComplete;
    public ProductsSearchFilterView(Context context) {
        super(context);
    }

    public ProductsSearchFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Opens the panel for a category id: all sections stay visible and the category tree plus the
     * brand and efficacy options for that cid are fetched.
     */
    public void init(Context context ,int cid){
        init(context ,cid , null,null);
    }
    /**
     * Opens the panel for a search keyword with cid -1, so no category tree is loaded.
     */
    public void init(Context context , String keyword ) {
        init(context ,-1 , keyword,null);
    }
    public void init(Context context , String keyword , String link ) {
        init(context ,-1 , keyword,link);
    }

    /**
     * Resets the selection state and rebuilds the whole view, so calling init again discards the
     * previous layout, highlights and picks.
     */
    private void init(Context context ,int cid , String searchKeyword , String link) {
        mSearchKeyword = searchKeyword;
        mCurrentCid = cid ;
        mDefaultChildCategory = null;
        mDefaultParentCategory = null;
        mSelectFilterModel.categoryModel = null;
        mSelectFilterModel.childCategoryModel = null;
        mSelectFilterModel.brandModel = null;
        mSelectFilterModel.efficiencyModel = null;
        // Removes the layout from an earlier init before a new one is inflated and added at the
        // end of this method.
        removeAllViews();
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mRootView = mLayoutInflater.inflate(R.layout.view_search_products_filter, null);
        mCounterBrand = (CounterIntroSelectLayout) mRootView.findViewById(R.id.counter_intro_filter_brand);
        mCounterCategory = (CounterIntroSelectLayout) mRootView.findViewById(R.id.counter_intro_filter_category);
        mCounterChildCategory = (CounterIntroSelectLayout) mRootView.findViewById(R.id.counter_intro_filter_child_category);
        mCounterEfficiency = (CounterIntroSelectLayout) mRootView.findViewById(R.id.counter_intro_filter_efficiency);
        mLayoutBrand = mRootView.findViewById(R.id.layout_filter_brand);
        mLayoutCategory = mRootView.findViewById(R.id.layout_filter_category);
        mLayoutChildCategory = mRootView.findViewById(R.id.layout_filter_child_category);
        mLayoutEfficiency = mRootView.findViewById(R.id.layout_filter_efficiency);
        mTvBrand = (TextView)mRootView.findViewById(R.id.tv_filter_select_brand);
        mTvCategory = (TextView)mRootView.findViewById(R.id.tv_filter_select_category);
        mTvChildCategory = (TextView)mRootView.findViewById(R.id.tv_filter_select_child_category);
        mTvEfficiency = (TextView)mRootView.findViewById(R.id.tv_filter_select_efficiency);
        mConfirm =(TextView)mRootView.findViewById(R.id.tv_filter_complete);

        mImgBrand = (ImageView)mRootView.findViewById(R.id.img_filter_brand);
        mImgCategory = (ImageView)mRootView.findViewById(R.id.img_filter_category);
        mImgChildCategory = (ImageView)mRootView.findViewById(R.id.img_filter_child_category);
        mImgEfficiency = (ImageView)mRootView.findViewById(R.id.img_filter_efficiency);

        // The keyword and link branches must come after the findViewById calls, because hide
        // dereferences the header views; both hide the category and child sections and request
        // brand and efficacy from the given text instead of a category.
        if (!TextUtils.isEmpty(searchKeyword)) {
            hide(CLICK_TYPE_CATEGORY);
            hide(CLICK_TYPE_CHILD);
            requestkeywordFilterBrand(mSearchKeyword);
        }

        // When both a keyword and a link are given, two requests go out and whichever response is
        // handled last fills the brand and efficacy lists.
        if (!TextUtils.isEmpty(link)) {
            hide(CLICK_TYPE_CATEGORY);
            hide(CLICK_TYPE_CHILD);
            requestLinkFilterBrand(link);
        }

        // Collapses the category list, fetches the category tree, whose handler sets the default
        // selection, and requests brand and efficacy for this cid; for example cid 12 builds the
        // query products?cid=12 before encodeUrl.
        if(cid != -1){
            retract(CLICK_TYPE_CATEGORY);
            loadData();
            requestCidFilterBrand("cid=" + cid);
        }
        addView(mRootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Listeners are attached only after all view lookups above, since every handler refers to
        // those fields.
        initListener();
    }

    /**
     * Sends a GET to /category; the response goes to ProductCategoryReaderListener, which passes
     * its data object on to updateData.
     */
    private void loadData() {
        //商品筛选时加载品类
        String url = "/category";
        PostRequestHelper.postJsonInfo(
                Request.Method.GET,
                url,
                new ProductCategoryReaderListener(),
                null,
                false,
                new LoadingDataView(mContext));
    }

    /**
     * For each top-level category in order, checks the category itself and then its subChildren,
     * stopping at the first match. Matching compares cid=<cid> case-insensitively with
     * getCid(link), which keeps everything from cid= to the end of the link, so a link
     * products?cid=12 matches cid 12 but products?cid=12&page=1 does not. A child match sets both
     * the child and its parent; with no match both defaults stay null.
     */
    private void parseDefaultSelectCategory(List<ProductCategoryModel> categoryModels,String cid) {
        String compareString = "cid="+cid ;
        if(categoryModels != null){
            for(ProductCategoryModel categoryModel : categoryModels){
                if(compareString.equalsIgnoreCase(ProductsSearchFilterView.getCid(categoryModel.link))){
                    mDefaultParentCategory = categoryModel ;
                    mSelectFilterModel.categoryModel = mDefaultParentCategory ;
                    return;
                }else {
                    if(categoryModel.subChildren != null){  //如果有子项目
                        List<ProductCategoryModel> childs = categoryModel.subChildren ;
                        for(ProductCategoryModel childModel : childs){
                            if(compareString.equalsIgnoreCase(ProductsSearchFilterView.getCid(childModel.link))){
                                //如果当前的品类项目是子项目
                                mDefaultChildCategory = childModel ;
                                mDefaultParentCategory = categoryModel ;
                                mSelectFilterModel.categoryModel = mDefaultParentCategory ;
                                mSelectFilterModel.childCategoryModel = mDefaultChildCategory ;
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    private void updateData(JSONObject jsonObject) {

        mProductBrands = new ArrayList<>();
        mProductCategories = new ArrayList<>();
        mProductEfficacy = new ArrayList<>();
        try{
            // Entries for which parseBrand returns null are skipped; a JSON error stops the loop
            // but keeps the categories read so far.
            JSONArray categoryArray = jsonObject.getJSONArray("categories");
            for (int i = 0 ; i < categoryArray.length() ; i ++ ){
                ProductCategoryModel model = ChooseFilterProductFragment.parseBrand(categoryArray.getJSONObject(i));
                if (model != null) {
                    mProductCategories.add(model);
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

        // Must run before updateCategory, because createItemView reads the defaults to
        // pre-highlight items while the list is built.
        parseDefaultSelectCategory(mProductCategories,mCurrentCid + "");  //设置默认选中的品类

        updateCategory(mProductCategories);

        // The child list shows the default parent's children, or the first category's children
        // when nothing matched; an empty category list leaves the child section as it was.
        if(mDefaultParentCategory != null){
            updateChildCategory(mDefaultParentCategory.subChildren);
        }else if(!mProductCategories.isEmpty()){
            updateChildCategory(mProductCategories.get(0).subChildren);
        }

        // The summary texts are set after the update calls because those calls clear them.
        if(mDefaultChildCategory != null){
            mTvChildCategory.setText(mDefaultChildCategory.name);
        }
        if(mDefaultParentCategory != null){
            mTvCategory.setText(mDefaultParentCategory.name);
        }
    }

    /**
     * Returns the subChildren of the first entry whose name equals the category_hot_brand string
     * ignoring case; it returns an empty list when the input is null or nothing matches, and null
     * when the matching entry has no subChildren.
     */
    private List<ProductCategoryModel> getHotBrand(List<ProductCategoryModel> categoryModels){
        List<ProductCategoryModel> result = new ArrayList<>();
        if(categoryModels != null){
            for(ProductCategoryModel model : categoryModels){
                if(model.name.equalsIgnoreCase(mContext.getString(R.string.category_hot_brand))){
                    result = model.subChildren ;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Each header toggles its container between GONE and VISIBLE and swaps the icon to match,
     * giving the same result as expand or retract for that section.
     */
    private void initListener(){
        mLayoutBrand.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mCounterBrand.getVisibility() == GONE){
                    mCounterBrand.setVisibility(VISIBLE);
                    mImgBrand.setImageResource(R.drawable.zhangkai_3x);
                }else {
                    mCounterBrand.setVisibility(GONE);
                    mImgBrand.setImageResource(R.drawable.shouqi_3x);
                }
            }
        });
        mLayoutCategory.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mCounterCategory.getVisibility() == GONE){
                    mCounterCategory.setVisibility(VISIBLE);
                    mImgCategory.setImageResource(R.drawable.zhangkai_3x);
                }else {
                    mCounterCategory.setVisibility(GONE);
                    mImgCategory.setImageResource(R.drawable.shouqi_3x);
                }
            }
        });
        mLayoutChildCategory.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mCounterChildCategory.getVisibility() == GONE){
                    mCounterChildCategory.setVisibility(VISIBLE);
                    mImgChildCategory.setImageResource(R.drawable.zhangkai_3x);
                }else {
                    mCounterChildCategory.setVisibility(GONE);
                    mImgChildCategory.setImageResource(R.drawable.shouqi_3x);
                }
            }
        });
        mLayoutEfficiency.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mCounterEfficiency.getVisibility() == GONE){
                    mCounterEfficiency.setVisibility(VISIBLE);
                    mImgEfficiency.setImageResource(R.drawable.zhangkai_3x);
                }else {
                    mCounterEfficiency.setVisibility(GONE);
                    mImgEfficiency.setImageResource(R.drawable.shouqi_3x);
                }
            }
        });

        // Confirm hands over the live SelectFilterModel, not a copy, so later clicks change what
        // the listener received; nothing happens while no listener is set.
        mConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnSelectFilterComplete != null){
                    mOnSelectFilterComplete.onComplete(mSelectFilterModel);
                }
            }
        });
    }

    /**
     * Each update method does nothing for a null list; otherwise it empties the section's
     * container, clears its summary text and adds one item view per model in list order.
     */
    private void updateCategory(List<ProductCategoryModel> categoryModels){
        if(categoryModels != null){
            mCounterCategory.removeAllViews();
            mTvCategory.setText("");
            for(ProductCategoryModel model : categoryModels){
                mCounterCategory.addItemView(createItemView(model,CLICK_TYPE_CATEGORY));
            }
        }
    }
    private void updateChildCategory(List<ProductCategoryModel> categoryModels){
        if(categoryModels != null){
            mCounterChildCategory.removeAllViews();
            mTvChildCategory.setText("");
            for(ProductCategoryModel model : categoryModels){
                mCounterChildCategory.addView(createItemView(model,CLICK_TYPE_CHILD));
            }
        }
    }
    /**
     * Called from FilterBrandReadListener for every brand response, so a brand list built earlier
     * is thrown away each time a new category, child, keyword or link request returns.
     */
    private void updateBrand(List<ProductCategoryModel> categoryModels){
        if(categoryModels != null){
            mCounterBrand.removeAllViews();
            mTvBrand.setText("");
            for(ProductCategoryModel model : categoryModels){
                mCounterBrand.addView(createItemView(model,CLICK_TYPE_BRAND));
            }
        }
    }
    private void updateEfficiency(List<ProductCategoryModel> categoryModels){
        if(categoryModels != null){
            mCounterEfficiency.removeAllViews();
            mTvEfficiency.setText("");
            for(ProductCategoryModel model : categoryModels){
                mCounterEfficiency.addView(createItemView(model,CLICK_TYPE_EFFICIENCY));
            }
        }
    }

    /**
     * The model is stored as the view's tag so FilterTextOnClickListener can read it back on
     * click.
     */
    private View createItemView(final ProductCategoryModel categoryModel,final int type){
        View view = mLayoutInflater.inflate(R.layout.search_products_filter_text_item,null);
        TextView keyWordView = (TextView)view.findViewById(R.id.tv_keyWord);
        keyWordView.setText(categoryModel.name);
        view.setTag(categoryModel);
        view.setOnClickListener(new FilterTextOnClickListener(type));

        // When init was given a cid, an item whose link equals the default parent's or default
        // child's link ignoring case is drawn selected and recorded as that section's current
        // selection; parseFilterBrand sets only name and pv, so brand and efficacy items are
        // compared by whatever link value they carry.
        if(mCurrentCid != -1){
            if(mDefaultParentCategory != null && categoryModel.link != null&&
                    categoryModel.link.equalsIgnoreCase(mDefaultParentCategory.link)){
                view.setSelected(true);
                mCurrentSelectCategory = view ;
            }

            if(mDefaultChildCategory != null && categoryModel.link != null&&
                    categoryModel.link.equalsIgnoreCase(mDefaultChildCategory.link)){
                view.setSelected(true);
                mCurrentSelectChildCategory = view ;
            }
        }

        return view;
    }

    /**
     * Expects a ready query such as cid=12, as returned by getCid, not a bare id; a null or empty
     * argument sends nothing, which is what happens when getCid finds no cid= in a link.
     */
    private void requestCidFilterBrand(String cid){
        String url = "products";
        if (!TextUtils.isEmpty(cid)){
            PostRequestHelper.postJsonInfo(
                    Request.Method.GET,
                    ProductListDataCache.encodeUrl(url+"?"+cid),
                    new FilterBrandReadListener(),
                    null,
                    new LoadingDataView(mContext));
        }
    }
    /**
     * Builds products?keyword=<keyword> and passes it through encodeUrl; an empty keyword sends
     * nothing.
     */
    private void requestkeywordFilterBrand(String keyword){
        String url = "products";
        if (!TextUtils.isEmpty(keyword)){
            PostRequestHelper.postJsonInfo(
                    Request.Method.GET,
                    ProductListDataCache.encodeUrl(url+"?keyword="+keyword),
                    new FilterBrandReadListener(),
                    null,
                    new LoadingDataView(mContext));
        }
    }

    /**
     * Sends the link text as the keyword parameter, so a link value L becomes products?keyword=L
     * before encodeUrl.
     */
    private void requestLinkFilterBrand(String link){
        String url = "products?";
        if (!TextUtils.isEmpty(link)){
            PostRequestHelper.postJsonInfo(
                    Request.Method.GET,
                    ProductListDataCache.encodeUrl(url+"keyword="+link),
                    new FilterBrandReadListener(),
                    null,
                    new LoadingDataView(mContext));
        }
    }

    /**
     * Reads the data array of one property object into ProductCategoryPVModel items carrying only
     * name and pv. Any exception, such as an entry without pv, ends the loop and returns what was
     * parsed so far; for example, if the third entry lacks pv, the first two are returned.
     */
    private List<ProductCategoryModel> parseFilterBrand(JSONObject jsonObject){
        List<ProductCategoryModel> productCategoryModels = new ArrayList<>();
        try{
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0 ; i < jsonArray.length(); i ++){
                JSONObject data = jsonArray.getJSONObject(i);
                String name = data.getString("name");
                String pv = data.getString("pv");
                ProductCategoryPVModel categoryModel = new ProductCategoryPVModel();
                categoryModel.name = name;
                categoryModel.pv = pv;
                productCategoryModels.add(categoryModel);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return productCategoryModels;

    }

    /**
     * Returns the link from the first cid= to its end, or null for an empty link or one without
     * cid=; for example products?cid=12&page=1 gives cid=12&page=1, which already has the prefix
     * requestCidFilterBrand expects.
     */
    public static String getCid(String link){
        if(!TextUtils.isEmpty(link)){
            int index = link.indexOf("cid=");
            if(index >= 0){
                return link.substring(index);
            }
        }

        return null ;
    }

    /**
     * 隐藏
     */
    public void hide(int type){
        // Sets the header's parent view to GONE; init uses this to drop the category and child
        // sections for keyword and link searches.
        if(type == CLICK_TYPE_EFFICIENCY){
            ((View)mLayoutEfficiency.getParent()).setVisibility(View.GONE);
        }else if(type  == CLICK_TYPE_BRAND){
            ((View)mLayoutBrand.getParent()).setVisibility(View.GONE);
        }else if(type == CLICK_TYPE_CATEGORY){
            ((View)mLayoutCategory.getParent()).setVisibility(View.GONE);
        }else if(type == CLICK_TYPE_CHILD){
            ((View)mLayoutChildCategory.getParent()).setVisibility(View.GONE);
        }
    }

    /**
     * 显示
     */
    public void show(int type){
        // Reverses hide by setting the header's parent view back to VISIBLE.
        if(type == CLICK_TYPE_EFFICIENCY){
            ((View)mLayoutEfficiency.getParent()).setVisibility(View.VISIBLE);
        }else if(type  == CLICK_TYPE_BRAND){
            ((View)mLayoutBrand.getParent()).setVisibility(View.VISIBLE);
        }else if(type == CLICK_TYPE_CATEGORY){
            ((View)mLayoutCategory.getParent()).setVisibility(View.VISIBLE);
        }else if(type == CLICK_TYPE_CHILD){
            ((View)mLayoutChildCategory.getParent()).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 展开
     */
    public void expand(int type){
        // Makes the section's option container visible and sets its icon to zhangkai_3x, matching
        // what a header click does when the container is gone.
        if(type == CLICK_TYPE_EFFICIENCY){
            mCounterEfficiency.setVisibility(VISIBLE);
            mImgEfficiency.setImageResource(R.drawable.zhangkai_3x);
        }else if(type  == CLICK_TYPE_BRAND){
            mCounterBrand.setVisibility(VISIBLE);
            mImgBrand.setImageResource(R.drawable.zhangkai_3x);
        }else if(type == CLICK_TYPE_CATEGORY){
            mCounterCategory.setVisibility(VISIBLE);
            mImgCategory.setImageResource(R.drawable.zhangkai_3x);
        }else if(type == CLICK_TYPE_CHILD){
            mCounterChildCategory.setVisibility(VISIBLE);
            mImgChildCategory.setImageResource(R.drawable.zhangkai_3x);
        }
    }

    /**
     * 收起
     */
    public void retract(int type){
        // Sets the section's option container to GONE and its icon to shouqi_3x; init calls this
        // for the category section when a cid is given.
        if(type == CLICK_TYPE_EFFICIENCY){
            mCounterEfficiency.setVisibility(GONE);
            mImgEfficiency.setImageResource(R.drawable.shouqi_3x);
        }else if(type  == CLICK_TYPE_BRAND){
            mCounterBrand.setVisibility(GONE);
            mImgBrand.setImageResource(R.drawable.shouqi_3x);
        }else if(type == CLICK_TYPE_CATEGORY){
            mCounterCategory.setVisibility(GONE);
            mImgCategory.setImageResource(R.drawable.shouqi_3x);
        }else if(type == CLICK_TYPE_CHILD){
            mCounterChildCategory.setVisibility(GONE);
            mImgChildCategory.setImageResource(R.drawable.shouqi_3x);
        }
    }

    /**
     * Unhighlights the current item in each section and clears every summary text, but in the
     * filter model only childCategoryModel is nulled, and the current-selection fields keep
     * pointing at their views.
     */
    private void clearSelectStatus(int currentType){
        if(mCurrentSelectChildCategory != null){
            mTvChildCategory.setText("");
            mCurrentSelectChildCategory.setSelected(false);
        }
        if(mCurrentSelectCategory != null){
            mTvCategory.setText("");
            mCurrentSelectCategory.setSelected(false);
        }
        if(mCurrentSelectEfficiency != null){
            mTvEfficiency.setText("");
            mCurrentSelectEfficiency.setSelected(false);
        }
        if(mCurrentSelectBrand != null){
            mTvBrand.setText("");
            mCurrentSelectBrand.setSelected(false);
        }

        if(mSelectFilterModel != null){
            mSelectFilterModel.childCategoryModel = null;
        }
    }

    /**
     * Returns the live instance that clicks keep changing; call copy on it to keep a snapshot.
     */
    public SelectFilterModel getSelectFilterModel(){
        return mSelectFilterModel;
    }

    public void setOnSelectFilterComplete(OnSelectFilterComplete onSelectFilterComplete){
        mOnSelectFilterComplete = onSelectFilterComplete;
    }

    public static class SelectFilterModel{
        public ProductCategoryPVModel brandModel;
        public ProductCategoryModel categoryModel;
        public ProductCategoryModel childCategoryModel;
        public ProductCategoryPVModel efficiencyModel;

        /**
         * Compares section by section: category and child category by link, brand and efficacy by
         * pv, each ignoring case. In each section two nulls match and a null against a non-null
         * does not; for example brands with pv P12 and p12 are equal, while one null brand against
         * a set one is not. A null argument returns false.
         */
        @Override
        public boolean equals(Object o) {
            SelectFilterModel selectFilterModel = (SelectFilterModel)o ;
            if(selectFilterModel != null ){
                boolean equalCategory = false ;
                if((categoryModel != null && selectFilterModel.categoryModel != null)){
                    if(categoryModel.link != null && selectFilterModel.categoryModel.link != null){
                        equalCategory = categoryModel.link.equalsIgnoreCase(selectFilterModel.categoryModel.link) ;
                    }else {
                        equalCategory = categoryModel.link == selectFilterModel.categoryModel.link ;
                    }
                }else {
                    equalCategory = categoryModel == selectFilterModel.categoryModel ;
                }

                boolean equalChildCategory = false ;
                if((childCategoryModel != null && selectFilterModel.childCategoryModel != null)){
                    if(childCategoryModel.link != null && selectFilterModel.childCategoryModel.link != null){
                        equalChildCategory = childCategoryModel.link.equalsIgnoreCase(selectFilterModel.childCategoryModel.link) ;
                    }else{
                        equalChildCategory = childCategoryModel.link == selectFilterModel.childCategoryModel.link ;
                    }
                }else {
                    equalChildCategory = childCategoryModel == selectFilterModel.childCategoryModel ;
                }

                boolean equalBrand = false ;
                if((brandModel != null && selectFilterModel.brandModel != null)){
                    if(brandModel.pv != null && selectFilterModel.brandModel.pv != null){
                        equalBrand = brandModel.pv.equalsIgnoreCase(selectFilterModel.brandModel.pv) ;
                    }else {
                        equalBrand = brandModel.pv == selectFilterModel.brandModel.pv ;
                    }
                }else {
                    equalBrand = brandModel == selectFilterModel.brandModel ;
                }

                boolean equalEfficiency = false ;
                if(efficiencyModel != null && selectFilterModel.efficiencyModel != null){
                    if(efficiencyModel.pv != null && selectFilterModel.efficiencyModel.pv != null){
                        equalEfficiency = efficiencyModel.pv.equalsIgnoreCase(selectFilterModel.efficiencyModel.pv) ;
                    }else {
                        equalEfficiency = efficiencyModel.pv == selectFilterModel.efficiencyModel.pv ;
                    }
                }else {
                    equalEfficiency = efficiencyModel == selectFilterModel.efficiencyModel ;
                }

                return equalCategory && equalChildCategory && equalBrand && equalEfficiency ;
            }

            return false;
        }

        /**
         * Shallow copy: the new holder points at the same model objects, but reassigning a field
         * in either holder afterwards does not affect the other.
         */
        public SelectFilterModel copy(){
            SelectFilterModel selectFilterModel = new SelectFilterModel();
            selectFilterModel.categoryModel = categoryModel ;
            selectFilterModel.efficiencyModel = efficiencyModel ;
            selectFilterModel.childCategoryModel = childCategoryModel ;
            selectFilterModel.brandModel = brandModel ;

            return selectFilterModel ;
        }

    }

    /**
     * Brand or efficacy option built by parseFilterBrand; pv is the field equals uses to compare
     * these sections.
     */
    public static class ProductCategoryPVModel extends ProductCategoryModel {
        public String pv;
    }

    /**
     * Receives the live SelectFilterModel when the confirm button is clicked.
     */
    public interface OnSelectFilterComplete{
        void onComplete(SelectFilterModel selectFilterModel);
    }

    /**
     * One instance per item view, bound to that item's section type; the clicked view's tag holds
     * its model.
     */
    private class FilterTextOnClickListener implements OnClickListener{
        private int type ;
        public FilterTextOnClickListener(int type){
            this.type = type ;
        }

        @Override
        public void onClick(View v) {
            ProductCategoryModel categoryModel =(ProductCategoryModel) v.getTag();


            // A category click always selects, even on the item already selected, and clears the
            // child, brand and efficacy picks because their options belong to the previous
            // category.
            if(type == CLICK_TYPE_CATEGORY){

                mSelectFilterModel.categoryModel = categoryModel ;
                if(mCurrentSelectCategory != null){
                    mCurrentSelectCategory.setSelected(false);
                }
                mSelectFilterModel.childCategoryModel = null ;
                mSelectFilterModel.brandModel = null ;
                mSelectFilterModel.efficiencyModel = null ;


                mCurrentSelectCategory = v ;
                mCurrentSelectCategory.setSelected(true);
                mTvCategory.setText(categoryModel.name);

                //更新childCategory
                updateChildCategory(categoryModel.subChildren);

                //请求brand and efficiency
                requestCidFilterBrand(ProductsSearchFilterView.getCid(categoryModel.link));

            }else if(type == CLICK_TYPE_CHILD){

                // Child, brand and efficacy items toggle: clicking the selected item clears the
                // pick instead of selecting it again.
                if(!v.isSelected()){
                    mSelectFilterModel.childCategoryModel = categoryModel ;
                    if(mCurrentSelectChildCategory != null){
                        mCurrentSelectChildCategory.setSelected(false);
                    }

                    // A new child invalidates the brand and efficacy picks, whose options are
                    // requested again below for the child's cid.
                    mSelectFilterModel.brandModel = null ;
                    mSelectFilterModel.efficiencyModel=null ;

                    mCurrentSelectChildCategory = v ;
                    mCurrentSelectChildCategory.setSelected(true);
                    mTvChildCategory.setText(categoryModel.name);

                    //请求brand and efficiency
                    requestCidFilterBrand(ProductsSearchFilterView.getCid(categoryModel.link));
                }else {
                    // After unselecting a child, brand and efficacy are reloaded for the parent
                    // category, or for the initial cid when no category is selected.
                    v.setSelected(false);
                    mSelectFilterModel.brandModel = null ;
                    mSelectFilterModel.efficiencyModel=null ;
                    mSelectFilterModel.childCategoryModel = null ;
                    mCurrentSelectChildCategory = null ;
                    mTvChildCategory.setText("");
                    if(mSelectFilterModel.categoryModel != null){
                        requestCidFilterBrand(ProductsSearchFilterView.getCid(mSelectFilterModel.categoryModel.link));
                    }else {
                        // With mCurrentCid still -1, as after a keyword init, this builds the
                        // query cid=-1.
                        requestCidFilterBrand("cid=" + mCurrentCid);
                    }
                }


            }else if(type == CLICK_TYPE_BRAND){

                if(!v.isSelected()){
                    // The cast holds because brand items are built from parseFilterBrand, which
                    // only creates ProductCategoryPVModel objects.
                    mSelectFilterModel.brandModel = (ProductCategoryPVModel)categoryModel ;
                    if(mCurrentSelectBrand != null){
                        mCurrentSelectBrand.setSelected(false);
                    }

                    mCurrentSelectBrand = v ;
                    mCurrentSelectBrand.setSelected(true);
                    mTvBrand.setText(categoryModel.name);
                }else {
                    mSelectFilterModel.brandModel = null ;
                    mCurrentSelectBrand = null ;
                    v.setSelected(false);
                    mTvBrand.setText("");
                }
            }else if(type == CLICK_TYPE_EFFICIENCY){
                if(!v.isSelected()){
                    mSelectFilterModel.efficiencyModel = (ProductCategoryPVModel)categoryModel ;
                    if(mCurrentSelectEfficiency != null){
                        mCurrentSelectEfficiency.setSelected(false);
                    }

                    mCurrentSelectEfficiency = v ;
                    mCurrentSelectEfficiency.setSelected(true);
                    mTvEfficiency.setText(categoryModel.name);
                }else {
                    mSelectFilterModel.efficiencyModel = null ;
                    mCurrentSelectEfficiency = null ;
                    v.setSelected(false);
                    mTvEfficiency.setText("");
                }
            }
        }
    }

    /**
     * Handles the responses of all three brand request methods. A nonzero BaseCommDataParser.parse
     * result passes its message to InformationBox's Toast and leaves the lists unchanged.
     * Otherwise it searches data.propertylist for entries named like the category_brand and
     * category_efficiency strings, and a later entry with the same name overrides an earlier one;
     * a section with no matching entry keeps its old items.
     */
    private class FilterBrandReadListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {
            BaseCommDataParser commonParser = new BaseCommDataParser();
            if (commonParser.parse(response) != 0)
                InformationBox.getInstance().Toast(getContext(),
                        commonParser.getMessage());
            else {
                try {
                    JSONArray propertylist = response.getJSONObject("data").getJSONArray("propertylist");
                    JSONObject brandJson = null;
                    JSONObject efficiencyJson = null;
                    if (propertylist != null){
                        for(int i = 0 ; i < propertylist.length(); i ++){
                            JSONObject propertyJson = propertylist.getJSONObject(i);
                            // getString throws when an entry has no name, and the catch below then
                            // skips both list updates, since they run only after the loop
                            // finishes.
                            if(propertyJson.getString("name").equalsIgnoreCase(mContext.getString(R.string.category_brand))){
                                brandJson = propertyJson;
                            }else if(propertyJson.getString("name").equalsIgnoreCase(mContext.getString(R.string.category_efficiency))){
                                efficiencyJson = propertyJson;
                            }
                        }
                    }

                    // Brand and efficacy entries share the same name and pv layout, so both go
                    // through parseFilterBrand.
                    if (brandJson != null){
                        List<ProductCategoryModel> productCategoryModels = parseFilterBrand(brandJson);
                        updateBrand(productCategoryModels);
                    }

                    if (efficiencyJson != null){
                        List<ProductCategoryModel> productCategoryModels = parseFilterBrand(efficiencyJson);
                        updateEfficiency(productCategoryModels);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Uses the same error handling as FilterBrandReadListener; on success it passes the data
     * object to updateData, and any exception thrown while building the lists is caught and
     * printed.
     */
    private class ProductCategoryReaderListener implements Response.Listener<JSONObject>
    {
        @Override
        public void onResponse(JSONObject response)
        {
            BaseCommDataParser commonParser = new BaseCommDataParser();
            if (commonParser.parse(response) != 0)
                InformationBox.getInstance().Toast(getContext(), commonParser.getMessage());
            else
            {
                try
                {
                    JSONObject jsonObject = response.getJSONObject("data");
                    updateData(jsonObject);

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

}
