/*
 * Static navigation entry points for the app's screens. Most methods create a fragment and
 * configure it in one of three ways: an arguments Bundle, setters on the fragment, or values
 * written into a singleton data cache. They then hand it to FragmentSwitcher, either into the main
 * activity or into a new activity. A few methods build an Intent for ModuleActivity with extras,
 * register the fragment through setNextFragment and then call startActivity themselves. String ids
 * are usually checked with TextUtils.isEmpty and then converted with Integer.parseInt. userSign
 * instead posts a check-in request and shows the server's reply as a toast.
 */
package com.tordevan.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.AboutUsFragment;
import com.tordevan.AccountSecurityFragment;
import com.tordevan.AddAlbumFragment;
import com.tordevan.AddressListFragment;
import com.tordevan.AlbumDetailFragment;
import com.tordevan.BeautyGroupChoiceFragment;
import com.tordevan.BeautyGroupCourseFragment;
import com.tordevan.BeautyGroupMainFragment;
import com.tordevan.BonusPointsMallFragment;
import com.tordevan.BrandSpecialDataCache;
import com.tordevan.BrandSpecialFragment;
import com.tordevan.BrandsFragment;
import com.tordevan.CategoryWebViewFragment;
import com.tordevan.ChooseFriendsDataCache;
import com.tordevan.ChooseFriendsFragment;
import com.tordevan.ChoosePostFragment;
import com.tordevan.ChooseVideoDataCache;
import com.tordevan.ChooseVideoFragment;
import com.tordevan.CommentDetailDataCache;
import com.tordevan.CommentDetailFragment;
import com.tordevan.CommentDetailProductItemViewTypeHelper;
import com.tordevan.CompositeSearchFragment;
import com.tordevan.FollowAlbumsListFragment;
import com.tordevan.FollowBrandsFragment;
import com.tordevan.FollowTagsFragment;
import com.tordevan.HomeTypeManager;
import com.tordevan.LiveBusinessFragment;
import com.tordevan.LiveFragment;
import com.tordevan.LiveShowProductDetailDataCache;
import com.tordevan.LiveShowProductDetailFragment;
import com.tordevan.LoginFragment;
import com.tordevan.MyBalanceFragment;
import com.tordevan.MyConsultationFragment;
import com.tordevan.MyCouponFragment;
import com.tordevan.MyFavouriteProductFragment;
import com.tordevan.MyPointsFragment;
import com.tordevan.MyProfitFragment;
import com.tordevan.NotifyCategoryViewTypeHelper;
import com.tordevan.NotifyListDataCache;
import com.tordevan.NotifyListFragment;
import com.tordevan.OrderDetailDataCache;
import com.tordevan.OrderDetailFragment;
import com.tordevan.OrderFillingFragment;
import com.tordevan.OrdersListFragment;
import com.tordevan.PersonalCenterFragment;
import com.tordevan.PersonalInfoFragment;
import com.tordevan.PostDetailDataCache;
import com.tordevan.PostDetailFragment;
import com.tordevan.PostPublishHelper;
import com.tordevan.ProductCommentListDataCache;
import com.tordevan.ProductCommentListSkeletonFragment;
import com.tordevan.ProductDetailDataCache;
import com.tordevan.ProductDetailFragment;
import com.tordevan.ProductDetailOfBonusPointsDataCache;
import com.tordevan.ProductDetailOfBonusPointsFragment;
import com.tordevan.ProductListDataCache;
import com.tordevan.ProductListFragment;
import com.tordevan.R;
import com.tordevan.RefundListFragment;
import com.tordevan.RegisterRequestCodeFragment;
import com.tordevan.RegisterVoiceCodeFragment;
import com.tordevan.SettingFragment;
import com.tordevan.ShoppingcartFragment;
import com.tordevan.StatisticsDataHelper;
import com.tordevan.SurveyFragment;
import com.tordevan.SurveySuccessFragment;
import com.tordevan.TalkingDataFacade;
import com.tordevan.TrialProductCenterFragment;
import com.tordevan.UniformStyleHomeFragment;
import com.tordevan.UserAccountInfoFragment;
import com.tordevan.UserInfoFragment;
import com.tordevan.UserSuggestionFragment;
import com.tordevan.VideoDetailDataCache;
import com.tordevan.VideoDetailFragment;
import com.tordevan.VideoPlayerFragment;
import com.tordevan.WebViewFragment;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ModuleActivity;
import com.tordevan.base.ui.NewCommonSearchFragment;

import org.json.JSONObject;

/**
 * Intent 跳转到对应activity的入口
 */
public class UIHelper {

    /**
     * @param context
     */
    public static void goToHome(Context context){
    	// HomeTypeManager decides which home fragment to build for this context. It is pushed into
    	// the main activity rather than a new one, unlike most screens here.
    	BaseFragment frag = HomeTypeManager.getInstance().getHomeFragment(context);
		FragmentSwitcher.getInstance().pushFragmentInMainActivity(context, frag);
    }

    /**
     * 通用模板首页
     */
    public static void goToUniformStyleHome(Context context){
        // The uniform-style home also goes into the main activity, so it replaces the current main
        // content instead of opening a separate ModuleActivity.
        FragmentSwitcher.getInstance().pushFragmentInMainActivity(context, new UniformStyleHomeFragment());
    }

    /**
     * @param context
     * @param productID
     */
    public static void goToProductDetail(Context context, String productID) {
        // Delegates with a null CPS info, so the detail fragment gets no CPS user. Empty-id
        // handling is the same as in the three-argument overload.
        goToProductDetail(context,productID,null);
    }

    public static void goToProductDetail(Context context, String productID, CommentDetailProductItemViewTypeHelper.CPSInfo cpsInfo) {
        // A null or empty productID does nothing. A non-numeric one, such as "12a", makes
        // Integer.parseInt in getProductDetailFragment throw NumberFormatException.
        if(!TextUtils.isEmpty(productID)){

            FragmentSwitcher fragmentSwitcher = FragmentSwitcher.getInstance();
            // Each product detail opens in a new activity rather than the main one.
            fragmentSwitcher.pushFragmentInNewActivity(context, getProductDetailFragment(productID,cpsInfo));
        }
    }

    /**
     * Builds the product detail screen without pushing it, so callers can host it themselves.
     * Calling it has a side effect: the product id is written into the shared
     * ProductDetailDataCache singleton.
     */
    public static Fragment getProductDetailFragment(String productID, CommentDetailProductItemViewTypeHelper.CPSInfo cpsInfo){
        Fragment fragment = new ProductDetailFragment();
        // The id lives in the singleton cache, not in the fragment. Any later call made before
        // this screen uses it replaces the value, for example "12" then "34" leaves 34.
        ProductDetailDataCache.getInstance().setUrlParam(Integer.parseInt(productID));
        ((ProductDetailFragment)fragment).setCPSUserId(cpsInfo);
        // The returned fragment carries only the CPS info set above. The product id is in the
        // cache.
        return fragment;
    }
    
    /** 
     * @param context
     * @param liveProductID
     */
    public static void goToLiveProductDetail(Context context, String liveProductID) {
        // Same guard as the product detail: null or empty means no navigation, and non-numeric
        // text throws from parseInt.
        if(!TextUtils.isEmpty(liveProductID)){

            FragmentSwitcher fragmentSwitcher = FragmentSwitcher.getInstance();
            fragmentSwitcher.pushFragmentInNewActivity(context, getLiveProductDetailFragment(liveProductID));
        }
    }

    public static Fragment getLiveProductDetailFragment(String liveProductID){
        // The live product id is stored in its singleton cache before the fragment is created, so
        // the fragment itself takes no constructor or Bundle data.
        LiveShowProductDetailDataCache.getInstance().setProductId(Integer.parseInt(liveProductID));
        return new LiveShowProductDetailFragment();
    }

    /**
     * @param context
     * @param videoID
     */
    public static void goToVideoDetail(Context context, String videoID) {
        if(!TextUtils.isEmpty(videoID)){

            FragmentSwitcher fragmentSwitcher = FragmentSwitcher.getInstance();
            // Passes -1 as the comment id, which getVideoDetailFragment treats as "no comment to
            // show at the top".
            fragmentSwitcher.pushFragmentInNewActivity(context, getVideoDetailFragment(Integer.parseInt(videoID),-1));
        }
    }

    public static Fragment getVideoDetailFragment(int videoId, int commentId){
        // Maps 0 to -1 so both "none" values reach the fragment the same way. For example, 0
        // becomes -1, while 57 stays 57.
        commentId = commentId == 0 ? -1 : commentId;
        Fragment fragment = new VideoDetailFragment();
        // The video id goes into the shared VideoDetailDataCache. The comment id goes onto the
        // fragment itself through setCommentsShowTopData.
        VideoDetailDataCache.getInstance().setUrlParam(videoId);
        ((VideoDetailFragment)fragment).setCommentsShowTopData(commentId);
        return fragment;
    }

    /**
     * @param context
     * @param videoID
     * @param commentId
     */
    public static void goToVideoDetailFloor(Context context, int videoID, int commentId) {
        // A videoID of 0 is treated as absent and opens nothing. There is no string parsing here
        // because the id is already an int.
        if(videoID !=0){
            // Applies the same 0-to-minus-one mapping that getVideoDetailFragment also performs.
            commentId = commentId == 0 ? -1 : commentId;

            FragmentSwitcher fragmentSwitcher = FragmentSwitcher.getInstance();
            fragmentSwitcher.pushFragmentInNewActivity(context, getVideoDetailFragment(videoID,commentId));
        }
    }

    /**
     * 跳Show me专题详情
     * @param context
     */
    public static void goToShowmeDetail(Context context, String showmeID) {
        if(!TextUtils.isEmpty(showmeID)){

            FragmentSwitcher fragmentSwitcher = FragmentSwitcher.getInstance();
            // Passing -1 as the comment id means the Show me detail opens without positioning on a
            // comment.
            fragmentSwitcher.pushFragmentInNewActivity(context, getShowmeDetailFragment(Integer.parseInt(showmeID),-1));
        }
    }

    /**
     * Reuses CommentDetailFragment for Show me topics. The topic id is written to
     * CommentDetailDataCache through setCommentId, even though the parameter is a topic id.
     */
    public static Fragment getShowmeDetailFragment(int showmeId, int commentId){
        Fragment fragment = new CommentDetailFragment();
        CommentDetailDataCache.getInstance().setCommentId(showmeId);
        // Only -1 skips positioning. Any other value, including 0, sets the position flag and
        // target comment id in the cache.
        if (commentId != -1) {
            CommentDetailDataCache.getInstance().setIsNeedPosition(true);
            CommentDetailDataCache.getInstance().setPositionCommentId(commentId);
        }
        return fragment;
    }

    /**
     * 跳转到ShowMe专题楼诈回复
     * @param context
     * @param showmeId
     * @param commentId
     */
    public static void goToShowmeDetailFloor(Context context, String showmeId, int commentId) {
        // Unlike the video and post floor variants, commentId is passed through unchanged. A 0
        // here therefore requests positioning on comment 0.
        if(!TextUtils.isEmpty(showmeId)){
            FragmentSwitcher fragmentSwitcher = FragmentSwitcher.getInstance();
            fragmentSwitcher.pushFragmentInNewActivity(context, getShowmeDetailFragment(Integer.parseInt(showmeId),commentId));
        }
    }

    /** 
     * @param context
     * @param liveBusinessID
     */
    public static void goToLiveBusiness(Context context, String liveBusinessID) {
        if(!TextUtils.isEmpty(liveBusinessID)){

            FragmentSwitcher fragmentSwitcher = FragmentSwitcher.getInstance();
            fragmentSwitcher.pushFragmentInNewActivity(context, getLiveBusinessFragment(liveBusinessID));
        }
    }

    public static Fragment getLiveBusinessFragment(String liveBusinessID){
        // The live business id is parsed and passed straight into the fragment's constructor
        // together with an empty string, instead of going through a data cache.
        return new LiveBusinessFragment(Integer.parseInt(liveBusinessID), "");
    }

    /** 
     * @param context
     * @param brandID
     */
    public static void goToBrandGroup(Context context, String brandID) {
        if(!TextUtils.isEmpty(brandID)) {

            FragmentSwitcher fragmentSwitcher = FragmentSwitcher.getInstance();
            // This overload always titles the screen with the home_brand_title string resource,
            // whatever the brand.
            fragmentSwitcher.pushFragmentInNewActivity(context, getBrandGroupFragment(context, brandID));
        }
    }

    public static void goToBrandGroup(Context context, String brandID, String brandName) {
        if(!TextUtils.isEmpty(brandID)) {

            FragmentSwitcher fragmentSwitcher = FragmentSwitcher.getInstance();
            fragmentSwitcher.pushFragmentInNewActivity(context, getBrandGroupFragment(context, brandID, brandName));
        }
    }

    public static Fragment getBrandGroupFragment(Context context, String brandID){
        Fragment fragment = new BrandSpecialFragment();
        BrandSpecialDataCache dataCache = BrandSpecialDataCache.getInstance();
        // The brand id goes into the BrandSpecialDataCache singleton. The title is set on the
        // fragment instance.
        dataCache.setBrandId(Integer.parseInt(brandID));
        ((BrandSpecialFragment)fragment).setBrandName(context.getString(R.string.home_brand_title));
        return fragment;
    }

    public static Fragment getBrandGroupFragment(Context context, String brandID, String brandName){
        Fragment fragment = new BrandSpecialFragment();
        BrandSpecialDataCache dataCache = BrandSpecialDataCache.getInstance();
        dataCache.setBrandId(Integer.parseInt(brandID));
        ((BrandSpecialFragment)fragment).setBrandName(TextUtils.isEmpty(brandName) ? context.getString(R.string.home_brand_title) : brandName);
        return fragment;
    }
    

    /**
     * @param context
     * @param url
     */
    public static void goToWebViewActivity(Context context, String url) {
        // Opens the ordinary web fragment rather than the category variant.
        goToWebViewActivity(context, url, false);
    }

    /**
     * @param context
     * @param url
     */
    public static void goToWebViewActivity(Context context, String url, boolean isCategoryWebPage) {
        // A null or empty url opens nothing.
        if(!TextUtils.isEmpty(url)) {
            if(!url.startsWith("http")){
                url = "http://" + url;
            }
            // 跳转到WebViewActivity
            Intent intent = new Intent(context, ModuleActivity.class);
            // The URL travels to ModuleActivity as an intent extra under this key, not as a
            // fragment argument.
            intent.putExtra("com.tordevan.WebViewActivity_Url", url);

            // 跳入主页面
            WebViewFragment fragment = isCategoryWebPage ? new CategoryWebViewFragment() : new WebViewFragment();
            // Uses the overload that takes the prepared intent, so the URL extra reaches the new
            // activity. CategoryWebViewFragment is assignable to WebViewFragment, so either choice
            // fits the same variable.
            FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, fragment, intent);
        }
    }


    /**
     * @param context
     * @param postId
     */
    public static void goToPostDetail(Context context, int postId) {
        // A postId of 0 is treated as absent.
        if(postId !=0){

            FragmentSwitcher fragmentSwitcher = FragmentSwitcher.getInstance();
            // -1 means no comment is pinned at the top of the post detail.
            fragmentSwitcher.pushFragmentInNewActivity(context, getPostDetailFragment(postId,-1));
        }
    }

    /**
     * Unlike getVideoDetailFragment, this does not map a commentId of 0 to -1. Callers that may
     * pass 0 must normalise it first, as goToPostDetailFloor does.
     */
    public static Fragment getPostDetailFragment(int postId, int commentId){
        PostDetailDataCache mCache = PostDetailDataCache.getInstance();
        // The post id is stored in the shared PostDetailDataCache before the fragment exists. The
        // comment id is stored on the fragment.
        mCache.setPostId(postId);
        PostDetailFragment fragment = new PostDetailFragment();
        fragment.setCommentsShowTopData(commentId);
        return fragment;
    }

    /**
     * @param context
     * @param postId
     * @param commentId
     */
    public static void goToPostDetailFloor(Context context, int postId, int commentId) {
        if(postId !=0) {
            // Needed because getPostDetailFragment passes commentId through as is. For example, 0
            // becomes -1 here, and 88 stays 88.
            commentId = commentId == 0 ? -1 : commentId;

            FragmentSwitcher fragmentSwitcher = FragmentSwitcher.getInstance();
            fragmentSwitcher.pushFragmentInNewActivity(context, getPostDetailFragment(postId,commentId));
        }
    }

    /** 
     * @param context
     */
    public static void goToReleasePost(Context context) {

        // Hands off to PostPublishHelper with a null post. No fragment is built in this class for
        // this path.
        PostPublishHelper.getInstance().editPost(context, null);
    }

    /**
     * 美群首页搜索框的跳转
     * @param context
     */
    public static void goToBeautyGroupSearch(Context context) {
        BaseFragment nextFragment = new CompositeSearchFragment();
        FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, nextFragment);
    }

    /** 跳转到选择视频页面
     * @param context
     * @param link
     */
    public static void goToChooseVideoFragment(Context context, String link, boolean isShowSelect) {
    	
    	// The select flag and URL are written into the ChooseVideoDataCache singleton before the
    	// fragment is pushed.
    	ChooseVideoDataCache dataCache = ChooseVideoDataCache.getInstance();
    	dataCache.setShowSelect(isShowSelect);
    	dataCache.setUrl(link);
    	
        BaseFragment nextFragment = new ChooseVideoFragment();
        FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, nextFragment);
    }
    
    /**
     * 美群视频tab的跳转
     * @param context
     */
    public static void goToBeautyGroupVideo(Context context) {

        // The video and Show me methods are identical: a BeautyGroupMainFragment with no show type
        // set, pushed into the main activity.
        BeautyGroupMainFragment nextFragment = new BeautyGroupMainFragment();
        FragmentSwitcher.getInstance().pushFragmentInMainActivity(context, nextFragment);
    }

    /**
     * 美群ShowMe专题tab的跳转
     * @param context
     */
    public static void goToBeautyGroupShowOrder(Context context) {

        BeautyGroupMainFragment nextFragment = new BeautyGroupMainFragment();
        FragmentSwitcher.getInstance().pushFragmentInMainActivity(context, nextFragment);
    }

    /**
     * 美妆教程tab的跳转
     * @param context
     */
    public static void goToBeautyGroupCourse(Context context) {

        BeautyGroupMainFragment nextFragment = new BeautyGroupMainFragment();
        // The video and Show me variants set no type, so they open with the fragment's own default.
        nextFragment.setDefaultShowType(BeautyGroupMainFragment.TYPE_COURSE);
        FragmentSwitcher.getInstance().pushFragmentInMainActivity(context, nextFragment);
    }

    /** 美群我的关注tab的跳转
     * @param context
     */
    public static void goToBeautyGroupFollow(Context context) {

        BeautyGroupMainFragment nextFragment = new BeautyGroupMainFragment();
        // Opens the same main fragment as the other beauty-group methods, but preset to the follow
        // tab.
        nextFragment.setDefaultShowType(BeautyGroupMainFragment.TYPE_FOLLOW);
        FragmentSwitcher.getInstance().pushFragmentInMainActivity(context, nextFragment);
    }

    /**
     * @param context
     * @param parentId
     */
    public static void goToBeautyGroupCategory(Context context, String parentId, String subId) {

        FragmentSwitcher fragmentSwitcher = FragmentSwitcher.getInstance();
        // Pushes into the main activity, like the other beauty-group tabs.
        fragmentSwitcher.pushFragmentInMainActivity(context, getBeautyGroupCategoryFragment(parentId,subId));
    }

    public static Fragment getBeautyGroupCategoryFragment(String parentId, String subId){
        // Returns a fresh BeautyGroupMainFragment with nothing configured on it.
        return new BeautyGroupMainFragment();
    }

    /**
     * @param context
     * @param link
     */
    public static void goToOrderDetail(Context context, String link) {
        // A null or empty link opens nothing.
        if(!TextUtils.isEmpty(link)) {

            FragmentSwitcher fragmentSwitcher = FragmentSwitcher.getInstance();
            fragmentSwitcher.pushFragmentInNewActivity(context, getOrderDetailFragment(link));
        }
    }

    public static Fragment getOrderDetailFragment(String link){
        Fragment fragment = new OrderDetailFragment();
        // The order number is stored as the raw string with no parseInt, so non-numeric order
        // numbers are accepted.
        OrderDetailDataCache.getInstance().setOrderNumber(link);
        return fragment;
    }
    
    /**
     * @param context
     * @param link
     */
    public static void goToProductList(Context context, String link) {
        // 跳转到ProductListFragment
        if(!TextUtils.isEmpty(link)) {
            // The empty check exists only in this overload. The five-argument version pushes a
            // list even for an empty link, with null cid and pv and a title type of 0.
            goToProductList(context, link, null, null, 0);
        }
    }

    /**
     * 跳转至商品列表页(可高级筛选)
     */
    public static void goToProductList(Context context, String link, String cid, String pv, int titleType){
        FragmentSwitcher fragmentSwitcher = FragmentSwitcher.getInstance();
        // Search link, cid and pv go to the shared ProductListDataCache. The title type goes into
        // the fragment's Bundle.
        fragmentSwitcher.pushFragmentInNewActivity(context, getProductListFragment(link,cid,pv,titleType));
    }
    
    /**
     * 跳转至商品列表页 (带标题的webview)
     * @param context
     * @param link 根据数字编号区分不同料
     * @param title 对应料的title
     */
    public static void gotoWebViewProductList(Context context, String link, String title){
    	
        Fragment fragment = new ProductListFragment();
        Bundle bundle = new Bundle();
        // The web-view variant always uses title_show_type 2, while other callers choose the type
        // through the titleType parameter.
        bundle.putInt("title_show_type", 2);
        bundle.putString("webview_link", link);
        bundle.putString("webview_title", title);
        fragment.setArguments(bundle);
        // The link is appended unencoded to the query. For example, link "7" gives
        // "products?keyword=7". The second argument to setUrlParam is true here.
        ProductListDataCache.getInstance().setUrlParam("products?keyword="+link, true);
        FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, fragment);
    }

    /**
     * @param keyWords
     */
    public static Fragment getProductListFragment(String keyWords){
        ProductListFragment fragment = new ProductListFragment();
        // This overload only sets the search text in the cache and sets no title_show_type
        // argument on the fragment.
        ProductListDataCache.getInstance().setSearchText(keyWords);
        return fragment;
    }

    public static Fragment getProductListFragment(String link, String cid, String pv, int titleType){
        Fragment fragment = new ProductListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("title_show_type", titleType);
        fragment.setArguments(bundle);
        // The three search values are stored together in the singleton cache, so the most recent
        // call decides what the list loads.
        ProductListDataCache.getInstance().setSearchParams(link,cid,pv);
        return fragment;
    }
    
    /**
     * 跳转至商品列表,这里link是以逗号分隔的商品id
     * @param context
     * @param link
     */
    public static void goToProductListWithIds(Context context, String link) {
    	
    	// A null or empty id list opens nothing.
    	if (!TextUtils.isEmpty(link)) {
    		ProductListFragment nextFragment = new ProductListFragment();
    		// The comma-separated id string, such as "3,8,15", is stored unsplit in the cache.
    		ProductListDataCache.getInstance().setProductIds(link);
    		FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, nextFragment);
		}
    }
    
    /** 
     * @param context
     * @param link
     */
    public static void goToProductCommentList(Context context, String link) {
        if(!TextUtils.isEmpty(link)) {
            FragmentSwitcher fragmentSwitcher = FragmentSwitcher.getInstance();
            fragmentSwitcher.pushFragmentInNewActivity(context, getProductCommentListFragment(link));
        }
    }

    public static Fragment getProductCommentListFragment(String link){
        Fragment fragment = new ProductCommentListSkeletonFragment();
        // Integer.parseInt throws NumberFormatException for a non-numeric link.
        ProductCommentListDataCache.getInstance("").setProductId(Integer.parseInt(link));
        return fragment;
    }
    

    public static void goToShoppingCart(Context context) {

    	// The shopping cart goes into the main activity, not a new one.
    	FragmentSwitcher.getInstance().pushFragmentInMainActivity(context, new ShoppingcartFragment());
    }

    /**
     * @param context
     * @param link
     */
    public static void goToPointsMallProductDetail(Context context, String link) {
        if(!TextUtils.isEmpty(link)){

            FragmentSwitcher fragmentSwitcher = FragmentSwitcher.getInstance();
            fragmentSwitcher.pushFragmentInNewActivity(context, getPointsMallProductDetailFragment(link));
        }
    }

    public static Fragment getPointsMallProductDetailFragment(String link){
        // The product id is parsed and cached before the fragment is created, so the fragment
        // needs no arguments.
        ProductDetailOfBonusPointsDataCache.getInstance().setUrlParam(Integer.parseInt(link));
        return new ProductDetailOfBonusPointsFragment();
    }

    /**
     * 跳转到积分商城页面
     */
    public static void goToPointsMallProductList(Context context){

    	// The points mall list opens in a new activity with no setup beyond creating the fragment.
    	FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, new BonusPointsMallFragment());
    }
    
    /**
     * @param context
     */
    public static void goToMyCoupon(Context context) {

        FragmentSwitcher fragmentSwitcher = FragmentSwitcher.getInstance();
        // The coupon list opens in a new activity with no arguments.
        fragmentSwitcher.pushFragmentInNewActivity(context, new MyCouponFragment());
    }

    /**
     * @param context
     */
    public static void goToMyBalance(Context context) {

        FragmentSwitcher fragmentSwitcher = FragmentSwitcher.getInstance();
        // The balance screen opens in a new activity with no arguments.
        fragmentSwitcher.pushFragmentInNewActivity(context, new MyBalanceFragment());
    }
    
    
    /**
     * 跳转到我的收藏页面
     * @param context
     */
    public static void goToMyFavourite(Context context) {

    	// Opens the same fragment type as gotoFavouriteList.
    	FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, new MyFavouriteProductFragment());
    }
    
    /**
     * @param context
     */
    public static void goToMyConsultation(Context context) {

    	// The consultation list opens in a new activity with no arguments.
    	FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, new MyConsultationFragment());
    }

    /**
     * 我的分享页面
     * @param context
     */
    public static void goToMyProfit(Context context){
        // The profit screen opens in a new activity with no arguments.
        FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, new MyProfitFragment());
    }

    /**
     * @param context
     * @param index  -> 传入参数待付款：1,待发货：2，已发货：3，秀好单：4 默认：0 全部
     */
    public static void goToOrderList(Context context, int index) {

    	// The list tab is chosen only through the "page" Bundle entry. The gotoOrderTo* helpers
    	// below supply OrdersListFragment constants for it.
    	OrdersListFragment listFragment = new OrdersListFragment();
    	Bundle bundle = new Bundle();
    	// 0 selects all orders. Per the parameter note, 1 to 4 select the filtered tabs.
    	bundle.putInt("page", index);
    	listFragment.setArguments(bundle);
    	FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, listFragment);
    }
    
    /**
     * 退货/退款页面
     * */
    public static void goToRefund(Context context){
    	// The refund list opens in a new activity with no arguments.
    	FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, new RefundListFragment());
    }
    
    
    /** 
     * @param context
     * @param link
     */
    public static void goToUserInfo(Context context, String link) {
        // A null or empty link opens nothing.
        if(!TextUtils.isEmpty(link)) {

            FragmentSwitcher fragmentSwitcher = FragmentSwitcher.getInstance();
            // Non-numeric text in the link makes parseInt throw before any fragment is pushed.
            fragmentSwitcher.pushFragmentInNewActivity(context, getUserInfoFragment(Integer.parseInt(link)));
        }
    }

    public static Fragment getUserInfoFragment(int userId){
        UserInfoFragment fragment = new UserInfoFragment();
        Bundle args = new Bundle();
        // The user id reaches the fragment only through its arguments, under the key "userId".
        args.putInt("userId",userId);
        fragment.setArguments(args);
        return fragment;
    }

    

    /** 跳转到直播页面
     * @param context
     */
    public static void goToLiveShow(Context context) {
    	
    	// The live show list goes into the main activity.
    	FragmentSwitcher.getInstance().pushFragmentInMainActivity(context, new LiveFragment());
    }
    
    /**跳转到兑款吗页面
     * @param context
     * @param link
     */
    public static void goToCouponCode(Context context, String link) {
    	if (!TextUtils.isEmpty(link)) {
    		// Only a non-empty link leads to the coupon screen.
    		FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, getCouponCodeFragment(link));
		}
    }

    public static Fragment getCouponCodeFragment(String link){
        MyCouponFragment fragment = new MyCouponFragment();
        // Opens the coupon list with a flag asking it to go on to the coupon code screen, passing
        // the link along.
        fragment.setJumpToMyCouponCodeFragment(true, link);
        return fragment;
    }

    /**
     * 产品大分类
     * @param context
     */
    public static void goToCategoryNavigate(Context context){
        // An empty category URL makes goToWebViewActivity open nothing. A URL not starting with "http" gets
        // the scheme prepended, and the category variant of the web fragment is used.
        goToWebViewActivity(context, GlobalInfo.getInstance().getCategoryUrl(), true);
    }

    /**
     * 登录
     * @param context
     */
    public static void goToLoginFragment(Context context){
        // The login screen opens in a new activity.
        BaseFragment fragment = new LoginFragment();
        FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, fragment);
    }
    
    /**
     * 品牌大全fragment
     * @param context
     */
    public static void goToBrandsFragment(Context context){
    	BaseFragment fragment = new BrandsFragment();
    	// Opens the same fragment type as gotoAllBrandsFragment.
    	FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, fragment);
    }

    /**
     * 个人信息
     * @param context
     */
    public static void gotoPersonalFragment(Context context){
        BaseFragment personalInfoFragment = new PersonalInfoFragment();
        // The personal info screen opens in a new activity.
        FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, personalInfoFragment);
    }

    /**
     * 我的收藏列表
     * @param context
     */
    public static void gotoFavouriteList(Context context){
        BaseFragment favouriteFragment = new MyFavouriteProductFragment();
        // Opens the same fragment type as goToMyFavourite.
        FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, favouriteFragment);
    }

    /**
     * 美丽偶像
     * @param context
     */
    public static void gotoFollow(Context context){
        ChooseFriendsFragment followFragment = new ChooseFriendsFragment();
        Bundle followBundle = new Bundle();
        // isSelect false and userId -1 are passed in the Bundle. gotoFans sends the same values.
        followBundle.putBoolean("isSelect",false);
        followBundle.putInt("userId",-1);
        // The list's endpoint and title go into the shared ChooseFriendsDataCache. gotoFans writes
        // the other endpoint and title into the same singleton, so whichever ran last decides the
        // list.
        ChooseFriendsDataCache.getInstance().setUrlParam("beauty/user/follow");
        ChooseFriendsDataCache.getInstance().setTitle(R.string.account_idols);
        followFragment.setArguments(followBundle);
        FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, followFragment);
    }

    /**
     * 我的粉丝
     * @param context
     */
    public static void gotoFans(Context context){
        ChooseFriendsFragment fanFragment = new ChooseFriendsFragment();
        Bundle fanBundle = new Bundle();
        fanBundle.putBoolean("isSelect",false);
        fanBundle.putInt("userId",-1);
        ChooseFriendsDataCache.getInstance().setUrlParam("beauty/user/followed");
        // Only the endpoint path and the title resource differ from gotoFollow.
        ChooseFriendsDataCache.getInstance().setTitle(R.string.account_fans);
        fanFragment.setArguments(fanBundle);
        FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, fanFragment);
    }

    /**
     * 我的地址列表
     * @param context
     */
    public static void gotoMyAddress(Context context){
        BaseFragment addressFragment = new AddressListFragment();
        FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, addressFragment);
    }

    /**
     * 待付款订单
     * @param context
     */
    public static void gotoOrderToPay(Context context){
        // Each gotoOrderTo* method is a fixed tab choice passed to goToOrderList.
        goToOrderList(context, OrdersListFragment.JUMP_ORDERS_LIST_TYPE_UNPAID);
    }

    /**
     * 待发货订单
     * @param context
     */
    public static void gotoOrderToDeliver(Context context){
        goToOrderList(context, OrdersListFragment.JUMP_ORDERS_LIST_TYPE_PAID);
    }

    /**
     * 待收货订单
     * @param context
     */
    public static void gotoOrderToReceiver(Context context){
        goToOrderList(context, OrdersListFragment.JUMP_ORDERS_LIST_TYPE_DELIVERED);
    }

    /**
     * 我的晒单
     * @param context
     */
    public static void gotoOrderToShow(Context context){
        goToOrderList(context, OrdersListFragment.JUMP_ORDERS_LIST_TYPE_COMMENT);
    }
    
    /**
     * 赚取积分
     * @param context
     */
    public static void gotoEarnPoints(Context context){
        BaseFragment myPointsFragment = new MyPointsFragment();
        Bundle bundle = new Bundle();
        // The current bonus points are read from the PersonalCenterFragment.UserInfo singleton at
        // call time and passed as "point". gotoMyPoints opens the same fragment without this
        // argument.
        bundle.putInt("point",PersonalCenterFragment.UserInfo.getInstance().mBonusPoints);
        myPointsFragment.setArguments(bundle);
        FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, myPointsFragment);
    }
    
    
    /**
     * 个人中心帖子
     * @param context
     */
    public static void gotoMyPost(Context context){
    	ChoosePostFragment choosePostFragment = new ChoosePostFragment();
    	Bundle args = new Bundle();
    	// The three personal post lists share isSelect false and differ only in the title type set
    	// below.
    	args.putBoolean("isSelect", false);
    	choosePostFragment.setArguments(args);
    	// TYPE_RELEASE is chosen here, while gotoMyReply uses TYPE_PART and gotoMyFavouritePost
    	// uses TYPE_FAVOR.
    	choosePostFragment.setSelectTitle(ChoosePostFragment.TYPE_RELEASE);
        FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, choosePostFragment);
    }
    
    /**
     * 个人中心帖子
     * @param context
     */
    public static void gotoMyReply(Context context){
    	ChoosePostFragment choosePostFragment = new ChoosePostFragment();
    	Bundle args = new Bundle();
    	args.putBoolean("isSelect", false);
    	choosePostFragment.setArguments(args);
    	choosePostFragment.setSelectTitle(ChoosePostFragment.TYPE_PART);
        FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, choosePostFragment);
    }
    
    /**
     * 个人中心帖子
     * @param context
     */
    public static void gotoMyFavouritePost(Context context){
    	ChoosePostFragment choosePostFragment = new ChoosePostFragment();
    	Bundle args = new Bundle();
    	args.putBoolean("isSelect", false);
    	choosePostFragment.setArguments(args);
    	choosePostFragment.setSelectTitle(ChoosePostFragment.TYPE_FAVOR);
        FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, choosePostFragment);
    }

    public static void gotoServerChatFromH5(Context context){
        // Delegates entirely to MeChatUtils; no fragment is involved.
        MeChatUtils.startCustomChat(context);
    }

    /**
     * 设置
     * @param context
     */
    public static void gotoUserSetting(Context context){
        BaseFragment settingFragment = new SettingFragment();
        // The settings screen opens in a new activity.
        FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, settingFragment);
    }

    /**
     * 账号安全
     * @param context
     */
    public static void gotoAccountSecurity(Context context){
        // This bypasses pushFragmentInNewActivity. The fragment is registered with
        // FragmentSwitcher through setNextFragment, and then ModuleActivity is started with a bare
        // intent.
        Intent intent = new Intent(context, ModuleActivity.class);
        BaseFragment nextFragment = new AccountSecurityFragment();
        // setNextFragment is called before startActivity, so the fragment is already registered
        // when the activity is launched.
        FragmentSwitcher.getInstance().setNextFragment(nextFragment);
        context.startActivity(intent);
    }

    /**
     * 用户建议
     * @param context
     */
    public static void gotoUserSuggestion(Context context){
        BaseFragment userSuggestionFragment = new UserSuggestionFragment();
        FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, userSuggestionFragment);
    }

    /**
     * 在线客服
     * @param context
     */
    public static void gotoAutoCustomServer(Context context){
        Intent intent = new Intent(context, ModuleActivity.class);
        // A fixed service page address with the header shown. Otherwise this is the same
        // setNextFragment and startActivity sequence as gotoWebViewFragment.
        intent.putExtra("com.tordevan.WebViewActivity_Url", "http://act.mall.example/web/m/act/2015/extend/service/index.html");
        intent.putExtra("isShowHead",true);
        BaseFragment nextFragment = new WebViewFragment();
        FragmentSwitcher.getInstance().setNextFragment(nextFragment);
        context.startActivity(intent);
    }


    /**
     * 试用中心
     * @param context
     */
    public static void gotoTrialCenter(Context context){
        TrialProductCenterFragment fragment = new TrialProductCenterFragment();
        FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, fragment);
    }

    /**
     * Opens any URL in WebViewFragment with a chosen header flag. Unlike goToWebViewActivity, it
     * neither checks for an empty URL nor adds a scheme.
     */
    public static void gotoWebViewFragment(Context context, String url, boolean isHead){
        Intent intent = new Intent(context, ModuleActivity.class);
        intent.putExtra("com.tordevan.WebViewActivity_Url", url);
        intent.putExtra("isShowHead",isHead);
        BaseFragment nextFragment = new WebViewFragment();
        FragmentSwitcher.getInstance().setNextFragment(nextFragment);
        context.startActivity(intent);
    }

    /**
     * 类似视频及相关视频
     * @param context  上下文
     * @param tagName    视频的tag
     */
    public static void goToVideoTagFragment(Context context, String tagName) {
        // The tag list is built by the fragment's own factory method instead of a data cache.
        FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, BeautyGroupCourseFragment.newTagInstance(tagName));
    }
    
    /**
     * 类似帖子
     * @param context  上下文
     * @param tagId    帖子的tagid
     * @param tagName  帖子的tag显示名
     */
    public static void goToPostTagFragment(Context context, int tagId, String tagName) {
        // Both the tag id and display name go to the choice fragment's factory.
        FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, BeautyGroupChoiceFragment.newTagInstance(tagId, tagName));
    }

    /**
     * 支付成功
     * @param orderNo  订单号
     * @param type
     * @param title
     */
    public static void gotoPaySuccess(Context context, String orderNo, int type, String title) {
        // Only type 1 reports a payment. The reported order number, amount and payment code come
        // from the PaidTradeInfo singleton, not from the orderNo parameter, and the currency is
        // fixed to "CNY".
        if (1 == type) {
            TalkingDataFacade.getInstance().onPaySuccess(
                    GlobalInfo.getInstance().getAccountInfo().mUserId,
                    OrderFillingFragment.PaidTradeInfo.getInstance().mOrderNumber,
                    OrderFillingFragment.PaidTradeInfo.getInstance().mAmount,
                    "CNY",
                    OrderFillingFragment.PaidTradeInfo.getInstance().mPaymentCode);
        }

        Intent intent = new Intent(context, ModuleActivity.class);
        // The share page URL is the domain plus a fixed path, the order number and the type. For
        // example, order "A1" with type 1 gives domain + "order/share/v3/page/A1?type=1".
        intent.putExtra("com.tordevan.WebViewActivity_Url", GlobalInfo.getInstance().getDomain() + "order/share/v3/page/" + orderNo + "?type=" + type);
        // needCookie true and the given title are sent as extras alongside the URL.
        intent.putExtra("needCookie", true);
        intent.putExtra("title", title);
        BaseFragment nextFragment = new WebViewFragment();
        FragmentSwitcher.getInstance().setNextFragment(nextFragment);
        context.startActivity(intent);
    }

    /**
     * 评论成功
     * @param context
     * @param shareKey
     * @param postId 给晒单和话题用
     * @param title
     */
    public static void gotoCommentSuccess(Context context, String shareKey, String postId, String title) {

        Intent intent = new Intent(context, ModuleActivity.class);
        // shareKey and postId are concatenated without encoding. For example, shareKey "k" and
        // postId "5" give domain + "/comment/share/page?shareKey=k&postId=5".
        intent.putExtra("com.tordevan.WebViewActivity_Url", GlobalInfo.getInstance().getDomain() + "/comment/share/page?shareKey=" + shareKey + "&postId=" + postId);
        intent.putExtra("needCookie", true);
        intent.putExtra("title", title);
        BaseFragment nextFragment = new WebViewFragment();
        FragmentSwitcher.getInstance().setNextFragment(nextFragment);
        context.startActivity(intent);
    }

    /**
     * 通用搜索景象
     * @param context
     * @param defaultSearchText    初始默认搜索内容
     * @param searchEditHint       搜索框的hint内容
     * @param searchSuggestSelectCallBack  搜索列表item点击回调
     */
    public static void gotoCommonSearchFragment(Context context, String defaultSearchText, String searchEditHint, NewCommonSearchFragment.SearchSuggestSelectCallBack searchSuggestSelectCallBack) {
        // The hint, initial text and item callback are set on the fragment before it is pushed.
        NewCommonSearchFragment fragment = new NewCommonSearchFragment();
        fragment.setEditHint(searchEditHint);
        fragment.initSearchText(defaultSearchText);
        fragment.setSearchSuggestSelectCallBack(searchSuggestSelectCallBack);
        FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, fragment);
    }

    /**
     * 通用搜索景象
     *  如果需要别的参数参见上面的方法
     */
    public static void gotoCommonSearchFragment(Context context) {
        // Opens the search with no initial text, hint or callback.
        gotoCommonSearchFragment(context, null, null, null);
    }

    /**
     * 消息列表
     * @param context
     * @param notifyCategoryInfo
     */
    public static void gotoNotifyListFragment(Context context, NotifyCategoryViewTypeHelper.NotifyCategoryItemInfo notifyCategoryInfo){
        NotifyListFragment fragment = new NotifyListFragment();
        // The category's type goes into the shared NotifyListDataCache and its display name onto
        // the fragment. A null notifyCategoryInfo throws NullPointerException here.
        NotifyListDataCache.getInstance().setGroupType(notifyCategoryInfo.mType);
        fragment.setTitleName(notifyCategoryInfo.mGroupTypeName);
        FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, fragment);
    }


    /**
     * 跳转品牌大全页面
     * @param context
     */
    public static void gotoAllBrandsFragment(Context context){
        // Opens the same fragment type as goToBrandsFragment.
        BaseFragment baseFragment = new BrandsFragment();
        FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, baseFragment);
    }

    public static void gotoRecommendReward(Context context){
        // Opens a fixed reward page through gotoWebViewFragment with the header shown.
        gotoWebViewFragment(context, "http://act.mall.example/web/m/act/2015/extend/share/page1.html", true);
    }

    /**
     * 用户签到
     * @param context
     */
    public static void userSign(final Context context){
        // Sends a POST to "index/addPayPoint". The listener runs when a JSON response arrives;
        // null is passed as the last argument.
        PostRequestHelper.postJsonInfo(Request.Method.POST, "index/addPayPoint", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    Debuger.printfLog(">>> CheckinResponseListener >>>");
                    BaseCommDataParser baseParser = new BaseCommDataParser();
                    // A non-zero parse result is treated as failure: the server message is toasted
                    // and the method returns without reading any data.
                    if(baseParser.parse(jsonObject) != 0){

                        // 签到失败
                        baseParser.getErrorCode();
                        InformationBox.getInstance().Toast(context, baseParser.getMessage());
                        return;
                    }

                    // On success, the "point" string inside "data" is toasted as is. A missing
                    // field throws JSONException, which the catch below handles.
                    String strPoint = jsonObject.getJSONObject("data").getString("point");
                    InformationBox.getInstance().Toast(context, strPoint);
                } catch (Exception e) {
                    // Any exception while handling the response is only printed, so the user sees
                    // no toast in that case.
                    e.printStackTrace();
                }
            }
        }, null);

        //埋点
        StatisticsDataHelper.EventClickReportData eventRD = new StatisticsDataHelper.EventClickReportData("Find");
        eventRD.appendParam("EventClick", "\u7b7e\u5230");
    }

    /**
     * ShowMe视频播放
     */
    public static void goToVideoPlayerFragment(Context context, String path) {
        // The video path is handed to the fragment's factory method.
        VideoPlayerFragment fragment = VideoPlayerFragment.newInstance(path);
        FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, fragment);
    }

    /**
     * 创建相册
     */
    public static void gotoCreateAlbum(Context context, Bundle args) {
        BaseFragment fragment = new AddAlbumFragment();
        // A null args leaves the fragment without arguments, instead of calling setArguments with
        // null.
        if(null != args) {
            fragment.setArguments(args);
        }
        FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, fragment);
    }

    /**
     * 相册详情
     * @param context
     * @param id
     * @param albumName
     */
    public static void gotoAlbumDetail(Context context, String id, String albumName) {
        BaseFragment fragment = new AlbumDetailFragment();
        Bundle bundle = new Bundle();
        // The album id and name reach the fragment only through these two Bundle keys.
        bundle.putString("albumId",id);
        bundle.putString("albumName",albumName);
        fragment.setArguments(bundle);
        FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, fragment);
    }

    /**
     * 关于我们
     * @param context
     */
    public static void gotoAboutUsFragment(Context context){
        // The about screen opens in a new activity.
        BaseFragment fragment = new AboutUsFragment();
        FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, fragment);
    }

    /**
     * 余额管理、钱包管理
     * @param context
     */
    public static void gotoUserAccount(Context context, int type){
        BaseFragment fragment = new UserAccountInfoFragment();
        Bundle bundle = new Bundle();
        // The caller's type is passed through unchecked under "showType".
        bundle.putInt("showType",type);
        fragment.setArguments(bundle);
        FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, fragment);
    }

    /**
     * 积分
     * @param context
     */
    public static void gotoMyPoints(Context context){
        // Unlike gotoEarnPoints, no "point" argument is set.
        BaseFragment fragment = new MyPointsFragment();
        FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, fragment);
    }

    /**
     * 我的关注品牌
     *
     * @param context
     */
    public static void gotoFollowBrand(Context context) {
        BaseFragment fragment = new FollowBrandsFragment();
        // The followed brands list opens in a new activity.
        FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, fragment);
    }

    /**
     * 我的关注话题
     *
     * @param context
     */
    public static void gotoFollowTag(Context context) {
        BaseFragment fragment = new FollowTagsFragment();
        // The followed tags list opens in a new activity.
        FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, fragment);
    }

    /**
     * 我的关注相册
     *
     * @param context
     */
    public static void gotoFollowAlbum(Context context) {

        BaseFragment fragment = new FollowAlbumsListFragment();
        // The followed albums list opens in a new activity.
        FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, fragment);
    }

    /**
     * 注册过程中进入问卷调查页面.
     * @param context
     */
    public static void goToSurvey(Context context) {
        BaseFragment fragment = new SurveyFragment();
        // The survey opens in a new activity.
        FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, fragment);
    }

    /**
     * 注册页面
     * @param context
     */
    public static void gotoRegister(Context context) {
        BaseFragment fragment = new RegisterRequestCodeFragment();
        // The registration screen opens in a new activity.
        FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, fragment);
    }

    /**
     * 语音验证页面
     * @param context
     */
    public static void gotoVoiceCodeFragment(Context context, String phone, String code) {
        BaseFragment fragment = new RegisterVoiceCodeFragment();
        Bundle bundle = new Bundle();
        // The phone and code strings are passed as given, under the keys "phone" and "code".
        bundle.putString("phone",phone);
        bundle.putString("code",code);
        fragment.setArguments(bundle);
        FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, fragment);
    }

    /**
     * 问卷调查成功以后-美妆类目成功页.
     * @param context
     */
    public static void goToSurveySuccess(Context context) {
        BaseFragment fragment = new SurveySuccessFragment();
        // The survey success screen opens in a new activity.
        FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, fragment);
    }


}
