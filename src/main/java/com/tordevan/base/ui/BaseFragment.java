/*
 * Base fragment that ties each screen into app-wide broadcasts, lifecycle bookkeeping and page
 * statistics. onCreate registers a BaseReceiver for three actions, points GlobalInfo at the host
 * activity, reports a page view and builds the loading views and dialog helper; onDestroy sends a
 * destroy broadcast and unregisters the receiver. onResume and onPause bracket MobclickAgent page
 * tracking with a name from getStatisticalClass, which maps the runtime subclass to a fixed page
 * name through getUnifiedTypeName. The static mPreviousPageName is shared by every instance and
 * links each report to the page seen before it. A DataCache set through setDataCache is linked to
 * this fragment in onResume and unlinked in onDestroyView.
 */
package com.tordevan.base.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.android.volley.RequestQueue;
import com.tordevan.AccountAuthenticateFragment;
import com.tordevan.AccountBalanceSecurityFragment;
import com.tordevan.AccountSecurityFragment;
import com.tordevan.AddAddressFragment;
import com.tordevan.AddressListFragment;
import com.tordevan.BackKeyResponseInterface;
import com.tordevan.BalancePasswordChangeFragment;
import com.tordevan.BalancePasswordConfirmFragment;
import com.tordevan.BalancePasswordInputFragment;
import com.tordevan.BeautyGroupMainFragment;
import com.tordevan.BindAccountFragment;
import com.tordevan.BonusPointsMallFragment;
import com.tordevan.BrandSpecialDataCache;
import com.tordevan.BrandSpecialFragment;
import com.tordevan.BrandStreetFragment;
import com.tordevan.BrandsFragment;
import com.tordevan.CameraFragment;
import com.tordevan.CategoryFragment;
import com.tordevan.CategoryWebViewFragment;
import com.tordevan.ChangePasswordFragment;
import com.tordevan.ChooseFilterProductFragment;
import com.tordevan.ChooseFriendsFragment;
import com.tordevan.ChooseNativeVideoFragment;
import com.tordevan.ChoosePostFragment;
import com.tordevan.ChooseReleasePostModuleFragment;
import com.tordevan.ChooseVideoFragment;
import com.tordevan.CommentDetailFragment;
import com.tordevan.CommentEditFragment;
import com.tordevan.CompositeSearchContentFragment;
import com.tordevan.CompositeSearchFragment;
import com.tordevan.CouponSelectionFragment;
import com.tordevan.CropPhotoFragment;
import com.tordevan.CurrencyTypeHelper;
import com.tordevan.DynamicCodeLoginFragment;
import com.tordevan.DynamicCodeLoginFragmentPre;
import com.tordevan.DynamicShowOrderFragment;
import com.tordevan.FooterBar;
import com.tordevan.GetPasswordBackFragment;
import com.tordevan.GetPasswordBackVerificationFragment;
import com.tordevan.GiftForNewFragment;
import com.tordevan.LiveBusinessFragment;
import com.tordevan.LiveBussinessFragmentDataCache;
import com.tordevan.LiveFragment;
import com.tordevan.LiveShowConsultFragment;
import com.tordevan.LiveShowProductDetailDataCache;
import com.tordevan.LiveShowProductDetailFragment;
import com.tordevan.LoginBindInfoFragment;
import com.tordevan.LoginBindMobileFragment;
import com.tordevan.LoginBindValidateFragment;
import com.tordevan.LoginFragment;
import com.tordevan.LogisticsDetailFragment;
import com.tordevan.MediaRecorderFragment;
import com.tordevan.MyBalanceFragment;
import com.tordevan.MyConsultationFragment;
import com.tordevan.MyCouponFragment;
import com.tordevan.MyFavouriteProductFragment;
import com.tordevan.MyProfitFragment;
import com.tordevan.MyRedPacketFragment;
import com.tordevan.NotifyFragment;
import com.tordevan.OrderConfirmProductListFragment;
import com.tordevan.OrderDetailDataCache;
import com.tordevan.OrderDetailFragment;
import com.tordevan.OrderFillingForBonusPointsFragment;
import com.tordevan.OrderFillingFragment;
import com.tordevan.OrdersListFragment;
import com.tordevan.PaymentSuccessFragment;
import com.tordevan.PersonalCenterFragment;
import com.tordevan.PersonalInfoFragment;
import com.tordevan.PickProductFragment;
import com.tordevan.PopupAdvertisementFragment;
import com.tordevan.PostDetailCommentListFragment;
import com.tordevan.PostDetailFragment;
import com.tordevan.PostPreviewFragment;
import com.tordevan.PostPublishEditFragment;
import com.tordevan.PostPublishImageProcessFragment;
import com.tordevan.PostPublishSearchProductFragment;
import com.tordevan.PostPublishVideoEditFragment;
import com.tordevan.PostPublishVideoProcessFragment;
import com.tordevan.ProductCommentFragment;
import com.tordevan.ProductCommentListSkeletonFragment;
import com.tordevan.ProductDetailDataCache;
import com.tordevan.ProductDetailFragment;
import com.tordevan.ProductDetailOfBonusPointsFragment;
import com.tordevan.ProductListFragment;
import com.tordevan.R;
import com.tordevan.RefundApplyFragment;
import com.tordevan.RefundCompletionFragment;
import com.tordevan.RefundFillingLogisticsFragment;
import com.tordevan.RefundListFragment;
import com.tordevan.RefundSellerHandlingFragment;
import com.tordevan.RegisterRequestCodeFragment;
import com.tordevan.ReleasePostEditCommentFragment;
import com.tordevan.ReleasePostEditVoteFragment;
import com.tordevan.ReleasePostFragment;
import com.tordevan.ReleasePostShowVoteFragment;
import com.tordevan.ShoppingcartFragment;
import com.tordevan.StatisticsDataHelper;
import com.tordevan.SubscribeNotifyFragment;
import com.tordevan.UserInfoFragment;
import com.tordevan.UserInfoJumpFragment;
import com.tordevan.UserSuggestionFragment;
import com.tordevan.VarietyHomeFragment;
import com.tordevan.VideoDetailFragment;
import com.tordevan.WebViewFragment;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.network.PageInfoReader;
import com.stickercamera.base.util.DialogHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * 所有Fragment基类
 *
 */
public class BaseFragment extends Fragment implements BackKeyResponseInterface{
	/**
	 * 刷新UI Action
	 */
 	public static final String UPDATE_UI_ACTION = "UPDATE_UI_ACTION";
	/**
	 * 关闭Activity Action
	 */
    public static final String FINISH_UI_ACTION = "FINISH_UI_ACTION";
    /**
     *  通知美妆圈列表更新视频
     */
    public static final String UPDATE_BEAUTY_GROUP_LIST_VIDEO_ACTION = "UPDATE_BEAUTY_GROUP_LIST_VIDEO_ACTION";
    
    /**
     * Sent by notifyDestroyReceiver from onDestroy; it is not added to the filter built in
     * onCreate, so BaseReceiver never handles it.
     */
    public static final String FRAGMENT_DESTROY_ACTION = "FRAGMENT_DESTROY_ACTION";
	/**
	 * 进度框
	 */
    protected LoadingDataView mDialogLoadingDataView;
    /**
     * Created in onCreate with the VIEW_DIALOG style, while mDialogLoadingDataView uses the DIALOG
     * style; both stay null until onCreate runs.
     */
    protected LoadingDataView mLoadingDataView;
	/**
	 * 请求队列
	 */
	private RequestQueue mRequestQueue = null;
	/**
	 * 根View
	 */
	protected View mRootView = null;
	/**
	 * 数据缓存
	 */
	protected DataCache mDataCache = null;
	
	/**
	 * Created and registered in onCreate, then unregistered and set back to null in onDestroy; the
	 * null check there keeps a second onDestroy from unregistering twice.
	 */
	private BaseReceiver mBaseReceiver = null;
	/**
	 * 是否收到刷新UI通知
	 */
	protected boolean mIsUpdateUI = false;
	
	/**
	 * Set once in onCreate from CurrencyTypeHelper and not refreshed afterwards, so a status
	 * change only shows in fragments created after it.
	 */
	protected boolean mIsInternationalVersion = false;
	
	/**
	 * Static, so one value is shared by every fragment in the process; it holds the page name last
	 * reported or resumed and is read as pre_act in the next report.
	 */
	private static String   mPreviousPageName = "";
    /**
     * 弹出对话框帮助类
     */
    protected DialogHelper mDialogHelper;
	
	/**
	 * 获取根View
	 * */
	public View getRootView(){
		// Null until setRootView is called; setBackButtonListener and onDestroy both test it
		// before use.
		return mRootView;
	}
	/**
	 * 设置根View
	 */
	
	public void setRootView(View rootView){
		// Must be called before onResume for the back button on this view to be wired, since
		// setBackButtonListener runs only from onResume.
		mRootView = rootView;
	}
	
	/**
	 * 获取 RequestQueue，首次调用时创建
	 * @return RequestQueue
	 */
	public RequestQueue getVolleyQueue(){
		// Lazily created on the first call and reused afterwards; the first call needs the
		// fragment attached, because the queue is built from getActivity().
		if(mRequestQueue == null){
			mRequestQueue = PageInfoReader.createRequestQueue(getActivity());
		}
		return mRequestQueue;
	}
	
/// <summary>
/// 生命周期函数
/// </summary>
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// Registered on the host activity with a system broadcast filter, so every BaseFragment
    	// created and not yet destroyed receives the actions sent by the static senders below.
    	mBaseReceiver = new BaseReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(UPDATE_UI_ACTION);
        filter.addAction(FINISH_UI_ACTION);
        filter.addAction(UPDATE_BEAUTY_GROUP_LIST_VIDEO_ACTION);
        // This registration is paired with the unregisterReceiver call in onDestroy; leaving it
        // registered after the activity goes would keep the receiver and this fragment referenced.
        getActivity().registerReceiver(mBaseReceiver, filter);
        
        // Repeated in onResume, so GlobalInfo ends up holding the activity of the most recently
        // created or resumed fragment.
        GlobalInfo.getInstance().setContext(getActivity());

        // Runs once per creation rather than on each resume, so a page returned to from the back
        // stack is not reported again; it reads mPreviousPageName before this page's onResume
        // overwrites it.
        reportPageStatisticsData();

        // Each fragment builds its own pair of loading views here, one in the DIALOG style and one
        // in the VIEW_DIALOG style.
        mDialogLoadingDataView = new LoadingDataView(getActivity(), LoadingDataView.DIALOG);
        mLoadingDataView = new LoadingDataView(getActivity(), LoadingDataView.VIEW_DIALOG);

        mDialogHelper = new DialogHelper(getActivity());
        
        // Any status other than VERSION_STATUS_INTERNATIONAL, including an unset one, leaves the
        // flag false.
        if (CurrencyTypeHelper.getInstance().getInternationalVersionStatus() == CurrencyTypeHelper.VERSION_STATUS_INTERNATIONAL) {
        	mIsInternationalVersion = true;
        }else {
        	mIsInternationalVersion = false;
        }
    }
    @Override
    public void onDestroy() {
       super.onDestroy();
       if (Debuger.getDebugMode()) {
       }

       // Broadcasts the activity's toString as an identifier; it runs while getActivity() still
       // returns the host, before the receiver is removed.
       notifyDestroyReceiver(getActivity());
       if (mBaseReceiver != null) {
           getActivity().unregisterReceiver(mBaseReceiver);
    	   mBaseReceiver = null;
       }
       
       // Asks for a collection only when a root view was set; System.gc is a hint the runtime may
       // ignore.
       if (mRootView != null) {
		System.gc(); // 提醒系统回收内存
       }
		
    }
    
    /**
     * 视图销毁时解除数据缓存与Fragment的关联
     */
    @Override
	public void onDestroyView() {
		// Unlinks the cache before the views go away so it no longer points at this fragment;
		// onResume links it again if the view is recreated.
		if (mDataCache != null) {
			mDataCache.setFragment(null);
		}

		super.onDestroyView();
	}
    
    /**
     * 显示加载对话框
     */
    public void showLoadingDialog(){
    	// Delegates to the shared InformationBox instance rather than to mDialogLoadingDataView;
    	// pair each call with dismissLoadingDialog.
    	InformationBox.getInstance().showLoadingDialog(getActivity());
    }
    
    /**
     * 隐藏加载对话框
     */
    public void dismissLoadingDialog(){
    	// Closes whatever loading dialog the shared InformationBox is showing, not only one opened
    	// by this fragment.
    	InformationBox.getInstance().dismissLoadingDialog();
    }
    
    /**
     * 设置数据缓存
     * @param dataCache	数据缓存
     */
    public void setDataCache(DataCache dataCache){
    	// Only stores the cache; it is linked to this fragment at the next onResume, so setting it
    	// after onResume has no link until the page resumes again.
    	mDataCache = dataCache;
    }
    
    
    /**
     * Builds a business report whose path is this page's name, pre_act the previous page, bid the
     * page parameter and channel_refer the UMENG_CHANNEL manifest meta-data. Example: a
     * ProductDetailFragment created right after the home page, with product id 42 in
     * ProductDetailDataCache, sends path "productDetail", pre_act "home" and bid "42". Fragments
     * with no mapped name send nothing and leave mPreviousPageName as it was.
     */
    private void reportPageStatisticsData() {
    	Debuger.printfLog("========== reportPageStatisticsData ==========");
    	ReportParam r = getStatisticalClass();
    	if (!TextUtils.isEmpty(r.mName)) {
    		StatisticsDataHelper.BusinessReportData reportData = new StatisticsDataHelper.BusinessReportData();
        	reportData.appendParam("act", "/all").appendParam("path", r.mName).appendParam("pre_act", mPreviousPageName).appendParam("bid", r.mPageParam);
    	    // Updated before the report is sent so that the next page created records this one as
    	    // its predecessor.
    	    mPreviousPageName = r.mName;
        	
        	// Read from the application's manifest meta-data through the application context, not
        	// the activity.
        	String channelRef = GlobalInfo.getInstance().getAppMetaData(GlobalInfo.getInstance().getApplicationContext(), "UMENG_CHANNEL");
    		reportData.appendParam("channel_refer", channelRef);
    		
        	StatisticsDataHelper.getInstance().report(reportData);
    	}
    	
    }
    
    /**
     * 系统在Activity即将可与用户交互的时候调用。所以你的activity在使用过程中有一些需要动态刷新的数据
     */
    @Override
    public void onResume() {
    	super.onResume();
    	
        // Recomputed on each resume because the page parameter comes from singleton caches whose
        // ids may have changed since onCreate.
        ReportParam r = getStatisticalClass();
    	if (!TextUtils.isEmpty(r.mName)) {
            MobclickAgent.onPageStart(r.mName);
    	}
        // Set even when the name is empty, so resuming an unmapped fragment clears the previous
        // page and the next report carries an empty pre_act.
        mPreviousPageName = r.mName;
	   	
        GlobalInfo.getInstance().setContext(getActivity());
	   	
		// Rewired on every resume because the root view may only have been set after onCreate, and
		// a recreated view needs a fresh listener.
		setBackButtonListener();
		
		// Relinks the cache that onDestroyView unlinked, so the cache only references this
		// fragment while its view is in use.
		if (mDataCache != null) {
			mDataCache.setFragment(this);
		}
    }
    
    /**
     * Looks for a layout_back view in the root view and gives it a new FooterBar.BackMenuListener;
     * it does nothing if the root view is null or the layout has no such view.
     */
    private void setBackButtonListener () {
        if (mRootView != null) {
            View backView = mRootView.findViewById(R.id.layout_back);
            if (null != backView) {
            	backView.setOnClickListener(new FooterBar.BackMenuListener());
            } 
        }
    }
    
    /*
     * fragment暂停时调用
     */
    @Override
    public void onPause() {
    	// Ends the page with the same name onResume started it with, and only when that name is
    	// non-empty, so start and end calls stay paired.
    	ReportParam r = getStatisticalClass();
    	if (!TextUtils.isEmpty(r.mName)) {
			MobclickAgent.onPageEnd(r.mName);
    	}
        
    	super.onPause();
    };
    
    /**
     * 返回键监听
     */
    @Override
    public boolean onBackPressed() {
    	// Returns false by default; subclasses override it to give the back key handler a
    	// different answer.
    	return false;
    }
    
    /**
     * 触摸事件侦听
     */
	public void onTouchEvent(MotionEvent event) {
	}

    @Override
    public void onDetach(){
    	super.onDetach();
    	// Logs the full runtime class name so the detach of each concrete subclass can be told
    	// apart in the log.
    	Debuger.printfLog(String.format("+++++++++++ %s::onDetach +++++++++++", getClass().getName()));
    }
    
	/**
	 * Hook called by BaseReceiver on UPDATE_UI_ACTION after mIsUpdateUI is set; the default does
	 * nothing, so subclasses override it to refresh their data.
	 */
	protected void onReload(){
	}
	
	
	/**
	 * Hook called by BaseReceiver on UPDATE_BEAUTY_GROUP_LIST_VIDEO_ACTION only when the
	 * broadcast's className matches this fragment's runtime class; the default does nothing.
	 */
	protected void updateBeautyGroupListVideo(){
		
	}
    /**
     * 发送通知，刷新UI
     * @param context 上下文
     */
    public static void sendUpdateUIReceiver(Context context) {
        // Carries no class name, so every live BaseFragment receiving it sets mIsUpdateUI and
        // calls onReload.
        Intent intent = new Intent();
        intent.setAction(UPDATE_UI_ACTION);
        context.sendBroadcast(intent);
    }
    
    /**
     * 发送通知，关闭UI
     * @param context 上下文
     */
    public static void sendFinishUIReceiver(Context context, String className){
        Intent intent = new Intent();
        intent.setAction(FINISH_UI_ACTION);
        // The className must be a fully qualified runtime class name; for example, passing
        // LoginFragment.class.getName() finishes the activity of each live LoginFragment and of no
        // other type.
        intent.putExtra("className", className);
        context.sendBroadcast(intent);
    }
    /**
     * 发送Fragment销毁通知
     * @param context
     */
    public static void notifyDestroyReceiver(Context context){
        // Identifies the sender only by context.toString(), so receivers must compare against that
        // same string; the context must be non-null because it is dereferenced here.
        Intent intent = new Intent();
    	Debuger.printfLog("notifyDestroyReceiver "+context.toString());
        intent.setAction(FRAGMENT_DESTROY_ACTION);
        intent.putExtra("CONTEXT", context.toString());
        context.sendBroadcast(intent);
    }
  /**
    * 广播接收器
    */
    private class BaseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Dispatches on the action string; the filter in onCreate limits it to the three
			// actions tested below.
			String action = intent.getAction();
            if (action.equals(UPDATE_UI_ACTION)) {
            	// The flag is set before onReload so both onReload and a later handleBackFromLogin
            	// see that a refresh was requested; nothing here resets it.
            	mIsUpdateUI = true;
            	onReload();
            } else if (action.equals(FINISH_UI_ACTION)){
            	String className = intent.getStringExtra("className");
            	// Compares exact runtime class names, so a subclass of the named fragment does not
            	// match and keeps its activity open.
            	if(BaseFragment.this.getClass().getName().equals(className)){
            		BaseFragment.this.getActivity().finish();
            	}
            }else if (action.equals(UPDATE_BEAUTY_GROUP_LIST_VIDEO_ACTION)){
            	// Reads the same className extra as FINISH_UI_ACTION and applies the same
            	// exact-class match before calling the hook.
            	String className = intent.getStringExtra("className");
            	if(BaseFragment.this.getClass().getName().equals(className)){
            		BaseFragment.this.updateBeautyGroupListVideo();
            	}
            }
		}
    }
    
    
	/**
	 * 处理从登录页面返回
	 */
	protected void handleBackFromLogin() {
		// Reads and clears the static flag on LoginFragment, so only the first fragment that
		// checks it after a login returns acts on it.
		if (LoginFragment.isBackFromLogin) {
			LoginFragment.isBackFromLogin = false;
			// If no UPDATE_UI_ACTION arrived while the login page was showing, this page is
			// closed; once mIsUpdateUI is true it stays true, and the page is kept.
			if (!mIsUpdateUI) {
				getActivity().finish();//未收到刷新UI通知时关闭当前页面
			}
		}
	}
	
	
	/**
	 * Carries the statistics page name and page parameter; both default to the empty string, and
	 * an empty name means no report and no MobclickAgent tracking.
	 */
	public static class ReportParam {
		public String mName = "";
		public String mPageParam = "";
	}
	
	/**
	 * Walks an instanceof chain and stops at the first match, so if one listed type extended
	 * another, whichever test comes first would decide the name. Most branches only set the name
	 * through getUnifiedTypeName; five also fill mPageParam from a singleton data cache. Example:
	 * a BrandSpecialFragment whose cache holds brand id 7 gives name "brandGroup" and parameter
	 * "7". A fragment matching no branch gets both fields empty.
	 */
	protected ReportParam getStatisticalClass() {
		ReportParam r = new ReportParam();
		if (this instanceof VarietyHomeFragment) {
			r.mName = getUnifiedTypeName(VarietyHomeFragment.class.getName());
		} else if (this instanceof BrandSpecialFragment) {
			r.mName = getUnifiedTypeName(BrandSpecialFragment.class.getName());
			// The id is turned into a string by concatenation, so whatever value the cache holds
			// at the time of the call is reported, read again on each call.
			r.mPageParam = "" + BrandSpecialDataCache.getInstance().getBrandId();
		} else if (this instanceof BrandStreetFragment) {
			r.mName = getUnifiedTypeName(BrandStreetFragment.class.getName());
		} else if (this instanceof CategoryFragment) {
			r.mName = getUnifiedTypeName(CategoryFragment.class.getName());
		} else if (this instanceof ProductListFragment) {
			r.mName = getUnifiedTypeName(ProductListFragment.class.getName());
		} else if (this instanceof ProductDetailFragment) {
			r.mName = getUnifiedTypeName(ProductDetailFragment.class.getName());
			r.mPageParam = "" + ProductDetailDataCache.getInstance().getProductId();
		} else if (this instanceof ShoppingcartFragment) {
			r.mName = getUnifiedTypeName(ShoppingcartFragment.class.getName());
		} else if (this instanceof OrderConfirmProductListFragment) {
			r.mName = getUnifiedTypeName(OrderConfirmProductListFragment.class.getName());
		} else if (this instanceof OrdersListFragment) {
			r.mName = getUnifiedTypeName(OrdersListFragment.class.getName());
		} else if (this instanceof OrderDetailFragment) {
			r.mName = getUnifiedTypeName(OrderDetailFragment.class.getName());
			r.mPageParam = "" + OrderDetailDataCache.getInstance().getOrderNumber();
		} else if (this instanceof PersonalCenterFragment) {
			r.mName = getUnifiedTypeName(PersonalCenterFragment.class.getName());
		} else if (this instanceof MyCouponFragment) {
			r.mName = getUnifiedTypeName(MyCouponFragment.class.getName());
		} else if (this instanceof MyFavouriteProductFragment) {
			r.mName = getUnifiedTypeName(MyFavouriteProductFragment.class.getName());
		} else if (this instanceof BeautyGroupMainFragment) {
			r.mName = getUnifiedTypeName(BeautyGroupMainFragment.class.getName());
		} else if (this instanceof VideoDetailFragment) {
			// Set directly to the same literal getUnifiedTypeName returns for this class.
			r.mName = "videoDetail";
		}else if (this instanceof CommentDetailFragment) {
			// Also matches what getUnifiedTypeName returns for CommentDetailFragment.
			r.mName = "shareOrderDetail";
		} else if (this instanceof LiveFragment) {
			r.mName = getUnifiedTypeName(LiveFragment.class.getName());
		} else if (this instanceof LiveBusinessFragment) {
			r.mName = getUnifiedTypeName(LiveBusinessFragment.class.getName());
			r.mPageParam = "" + LiveBussinessFragmentDataCache.getInstance().getBusinessId();
		} else if (this instanceof LiveShowProductDetailFragment) {
			r.mName = getUnifiedTypeName(LiveShowProductDetailFragment.class.getName());
			r.mPageParam = "" + LiveShowProductDetailDataCache.getInstance().getProductId();
		} else if (this instanceof WebViewFragment) {
			r.mName = getUnifiedTypeName(WebViewFragment.class.getName());
		} else if (this instanceof PostDetailFragment) {
			r.mName = getUnifiedTypeName(PostDetailFragment.class.getName());
		} else if (this instanceof AccountAuthenticateFragment) {
			r.mName = getUnifiedTypeName(AccountAuthenticateFragment.class.getName());
		} else if (this instanceof AccountSecurityFragment) {
			r.mName = getUnifiedTypeName(AccountSecurityFragment.class.getName());
		} else if (this instanceof AccountBalanceSecurityFragment) {
			r.mName = getUnifiedTypeName(AccountBalanceSecurityFragment.class.getName());
		} else if (this instanceof BalancePasswordChangeFragment) {
			r.mName = getUnifiedTypeName(BalancePasswordChangeFragment.class.getName());
		} else if (this instanceof BalancePasswordInputFragment) {
			r.mName = getUnifiedTypeName(BalancePasswordInputFragment.class.getName());
		} else if (this instanceof BalancePasswordConfirmFragment) {
			r.mName = getUnifiedTypeName(BalancePasswordConfirmFragment.class.getName());
		} else if (this instanceof AddAddressFragment) {
			r.mName = getUnifiedTypeName(AddAddressFragment.class.getName());
		} else if (this instanceof AddressListFragment) {
			r.mName = getUnifiedTypeName(AddressListFragment.class.getName());
		} else if (this instanceof BindAccountFragment) {
			r.mName = getUnifiedTypeName(BindAccountFragment.class.getName());
		} else if (this instanceof BonusPointsMallFragment) {
			r.mName = getUnifiedTypeName(BonusPointsMallFragment.class.getName());
		} else if (this instanceof ProductDetailOfBonusPointsFragment) {
			r.mName = getUnifiedTypeName(ProductDetailOfBonusPointsFragment.class.getName());
		} else if (this instanceof ChangePasswordFragment) {
			r.mName = getUnifiedTypeName(ChangePasswordFragment.class.getName());
		} else if (this instanceof ChooseFriendsFragment) {
			r.mName = getUnifiedTypeName(ChooseFriendsFragment.class.getName());
		} else if (this instanceof ChooseNativeVideoFragment) {
			r.mName = getUnifiedTypeName(ChooseNativeVideoFragment.class.getName());
		} else if (this instanceof ChooseFilterProductFragment) {
			r.mName = getUnifiedTypeName(ChooseFilterProductFragment.class.getName());
		} else if (this instanceof ChooseReleasePostModuleFragment) {
			r.mName = getUnifiedTypeName(ChooseReleasePostModuleFragment.class.getName());
		} else if (this instanceof ChooseVideoFragment) {
			r.mName = getUnifiedTypeName(ChooseVideoFragment.class.getName());
		} else if (this instanceof ChoosePostFragment) {
			r.mName = getUnifiedTypeName(ChoosePostFragment.class.getName());
		} else if (this instanceof ReleasePostEditCommentFragment) {
			r.mName = getUnifiedTypeName(ReleasePostEditCommentFragment.class.getName());
		} else if (this instanceof ReleasePostEditVoteFragment) {
			r.mName = getUnifiedTypeName(ReleasePostEditVoteFragment.class.getName());
		} else if (this instanceof ReleasePostShowVoteFragment) {
			r.mName = getUnifiedTypeName(ReleasePostShowVoteFragment.class.getName());
		} else if (this instanceof ReleasePostFragment) {
			r.mName = getUnifiedTypeName(ReleasePostFragment.class.getName());
		} else if (this instanceof CommentEditFragment) {
			r.mName = getUnifiedTypeName(CommentEditFragment.class.getName());
		} else if (this instanceof ProductCommentListSkeletonFragment) {
			r.mName = getUnifiedTypeName(ProductCommentListSkeletonFragment.class.getName());
		} else if (this instanceof CompositeSearchContentFragment) {
			r.mName = getUnifiedTypeName(CompositeSearchContentFragment.class.getName());
		} else if (this instanceof CompositeSearchFragment) {
			r.mName = getUnifiedTypeName(CompositeSearchFragment.class.getName());
		} else if (this instanceof CouponSelectionFragment) {
			r.mName = getUnifiedTypeName(CouponSelectionFragment.class.getName());
		} else if (this instanceof DynamicCodeLoginFragmentPre) {
			r.mName = getUnifiedTypeName(DynamicCodeLoginFragmentPre.class.getName());
		} else if (this instanceof DynamicCodeLoginFragment) {
			r.mName = getUnifiedTypeName(DynamicCodeLoginFragment.class.getName());
		} else if (this instanceof GetPasswordBackVerificationFragment) {
			r.mName = getUnifiedTypeName(GetPasswordBackVerificationFragment.class.getName());
		} else if (this instanceof GetPasswordBackFragment) {
			r.mName = getUnifiedTypeName(GetPasswordBackFragment.class.getName());
		} else if (this instanceof GiftForNewFragment) {
			r.mName = getUnifiedTypeName(GiftForNewFragment.class.getName());
		} else if (this instanceof LiveShowConsultFragment) {
			r.mName = getUnifiedTypeName(LiveShowConsultFragment.class.getName());
		} else if (this instanceof LoginFragment) {
			r.mName = getUnifiedTypeName(LoginFragment.class.getName());
		} else if (this instanceof LoginBindInfoFragment) {
			r.mName = getUnifiedTypeName(LoginBindInfoFragment.class.getName());
		} else if (this instanceof LoginBindMobileFragment) {
			r.mName = getUnifiedTypeName(LoginBindMobileFragment.class.getName());
		} else if (this instanceof LoginBindValidateFragment) {
			r.mName = getUnifiedTypeName(LoginBindValidateFragment.class.getName());
		} else if (this instanceof MyBalanceFragment) {
			r.mName = getUnifiedTypeName(MyBalanceFragment.class.getName());
		} else if (this instanceof MyConsultationFragment) {
			r.mName = getUnifiedTypeName(MyConsultationFragment.class.getName());
		} else if (this instanceof MyProfitFragment) {
			r.mName = getUnifiedTypeName(MyProfitFragment.class.getName());
		} else if (this instanceof MyRedPacketFragment) {
			r.mName = getUnifiedTypeName(MyRedPacketFragment.class.getName());
		} else if (this instanceof NotifyFragment) {
			r.mName = getUnifiedTypeName(NotifyFragment.class.getName());
		} else if (this instanceof OrderFillingForBonusPointsFragment) {
			r.mName = getUnifiedTypeName(OrderFillingForBonusPointsFragment.class.getName());
		} else if (this instanceof OrderFillingFragment) {
			r.mName = getUnifiedTypeName(OrderFillingFragment.class.getName());
		} else if (this instanceof LogisticsDetailFragment) {
			r.mName = getUnifiedTypeName(LogisticsDetailFragment.class.getName());
		} else if (this instanceof PaymentSuccessFragment) {
			r.mName = getUnifiedTypeName(PaymentSuccessFragment.class.getName());
		} else if (this instanceof UserInfoJumpFragment) {
			r.mName = getUnifiedTypeName(UserInfoJumpFragment.class.getName());
		} else if (this instanceof PersonalInfoFragment) {
			r.mName = getUnifiedTypeName(PersonalInfoFragment.class.getName());
		} else if (this instanceof PickProductFragment) {
			r.mName = getUnifiedTypeName(PickProductFragment.class.getName());
		} else if (this instanceof PostDetailCommentListFragment) {
			r.mName = getUnifiedTypeName(PostDetailCommentListFragment.class.getName());
		} else if (this instanceof ProductCommentFragment) {
			r.mName = getUnifiedTypeName(ProductCommentFragment.class.getName());
		} else if (this instanceof RefundApplyFragment) {
			r.mName = getUnifiedTypeName(RefundApplyFragment.class.getName());
		} else if (this instanceof RefundCompletionFragment) {
			r.mName = getUnifiedTypeName(RefundCompletionFragment.class.getName());
		} else if (this instanceof RefundFillingLogisticsFragment) {
			r.mName = getUnifiedTypeName(RefundFillingLogisticsFragment.class.getName());
		} else if (this instanceof RefundListFragment) {
			r.mName = getUnifiedTypeName(RefundListFragment.class.getName());
		} else if (this instanceof RefundSellerHandlingFragment) {
			r.mName = getUnifiedTypeName(RefundSellerHandlingFragment.class.getName());
		} else if (this instanceof RegisterRequestCodeFragment) {
			r.mName = getUnifiedTypeName(RegisterRequestCodeFragment.class.getName());
		} else if (this instanceof SubscribeNotifyFragment) {
			r.mName = getUnifiedTypeName(SubscribeNotifyFragment.class.getName());
		} else if (this instanceof UserSuggestionFragment) {
			r.mName = getUnifiedTypeName(UserSuggestionFragment.class.getName());
		} else if (this instanceof UserInfoFragment) {
			r.mName = getUnifiedTypeName(UserInfoFragment.class.getName());
		} else if (this instanceof CategoryWebViewFragment) {
			r.mName = getUnifiedTypeName(CategoryWebViewFragment.class.getName());
		} else if (this instanceof BrandsFragment) {
			r.mName = getUnifiedTypeName(BrandsFragment.class.getName());
		} else if (this instanceof PopupAdvertisementFragment) {
			r.mName = getUnifiedTypeName(PopupAdvertisementFragment.class.getName());
		} else if (this instanceof DynamicShowOrderFragment) {
			r.mName = getUnifiedTypeName(DynamicShowOrderFragment.class.getName());
		} else if (this instanceof CameraFragment) {
			r.mName = getUnifiedTypeName(CameraFragment.class.getName());
		} else if (this instanceof CropPhotoFragment) {
			r.mName = getUnifiedTypeName(CropPhotoFragment.class.getName());
		} else if (this instanceof PostPublishImageProcessFragment) {
			r.mName = getUnifiedTypeName(PostPublishImageProcessFragment.class.getName());
		} else if (this instanceof PostPublishEditFragment) {
			r.mName = getUnifiedTypeName(PostPublishEditFragment.class.getName());
		} else if (this instanceof PostPublishSearchProductFragment) {
			r.mName = getUnifiedTypeName(PostPublishSearchProductFragment.class.getName());
		} else if (this instanceof PostPreviewFragment) {
			r.mName = getUnifiedTypeName(PostPreviewFragment.class.getName());
		} else if (this instanceof MediaRecorderFragment) {
			r.mName = getUnifiedTypeName(MediaRecorderFragment.class.getName());
		} else if (this instanceof PostPublishVideoProcessFragment) {
			r.mName = getUnifiedTypeName(PostPublishVideoProcessFragment.class.getName());
		} else if (this instanceof PostPublishVideoEditFragment) {
			r.mName = getUnifiedTypeName(PostPublishVideoEditFragment.class.getName());
		}

		// The same fresh object is returned on every call, so callers may keep or change it
		// without affecting later calls.
		return r;
	}
	
	/**
    * 假如BaseFragment子类的name
    * 都没有在getUnifiedTypeName()里，
    * 继承本类，并实现本方法 getStatisticalReportParam()
    * 来获取name
    */
	public static abstract class BaseFragmentWithStatistics extends BaseFragment {
		/**
		 * Adds a fallback for fragments outside the chain: the base lookup runs first, and only an
		 * empty name lets the subclass's own ReportParam replace the whole result, page parameter
		 * included.
		 */
		@Override
		protected ReportParam getStatisticalClass() {
			ReportParam r = super.getStatisticalClass();
			if (TextUtils.isEmpty(r.mName)) {
				// Called from onCreate, onResume and onPause, and those callers read mName
				// straight away, so getStatisticalReportParam must return a non-null object that
				// is ready as soon as onCreate runs.
				r = getStatisticalReportParam();
			}
			return r;
		}
		
		/**
		 * Each subclass supplies its own page name and parameter here; an empty name still
		 * suppresses reporting and page tracking.
		 */
		abstract public ReportParam getStatisticalReportParam();
	}
	
	/**
	 * Maps a fully qualified fragment class name to a fixed statistics page name by exact string
	 * comparison; compareTo equal to zero acts as equals here. For example,
	 * VarietyHomeFragment.class.getName() gives "home". A subclass's name, or any name not listed,
	 * gives the empty string, and a null argument throws NullPointerException from compareTo.
	 */
	public static String getUnifiedTypeName(String fragmentClassName) {
		// Stays empty when nothing matches, which callers treat as "do not report".
		String r = "";
		if (VarietyHomeFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "home";
		} else if (BrandSpecialFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "brandGroup";
		} else if (BrandStreetFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "brandStreet";
		} else if (CategoryFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "catalog";
		} else if (ProductListFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "productList";
		} else if (ProductDetailFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "productDetail";
		} else if (ShoppingcartFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "shoppingCart";
		} else if (OrderConfirmProductListFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "orderSubmit";
		} else if (OrdersListFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "orderList";
		} else if (OrderDetailFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "orderDetail";
		} else if (PersonalCenterFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "myHome";
		} else if (MyCouponFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "myCoupon";
		} else if (MyFavouriteProductFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "favorites";
		} else if (BeautyGroupMainFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "beautifulHome";
		} else if (VideoDetailFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "videoDetail";
		} else if (CommentDetailFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "shareOrderDetail";
		} else if (LiveFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "liveHome";
		} else if (LiveBusinessFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "liveSellerList";
		} else if (LiveShowProductDetailFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "liveDetail";
		} else if (WebViewFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "activityWeb";
		} else if (PostDetailFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "postDetail";
		} else if (AccountAuthenticateFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "accountAuthenticate";
		} else if (AccountSecurityFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "accountSecurity";
		} else if (AccountBalanceSecurityFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "balanceSecurity";
		} else if (BalancePasswordChangeFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "balancePwdChange";
		} else if (BalancePasswordInputFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "balancePwdInput";
		} else if (BalancePasswordConfirmFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "balancePwdConfirm";
		} else if (AddAddressFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "addAddress";
		} else if (AddressListFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "addressList";
		} else if (BindAccountFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "accountBind";
		} else if (BonusPointsMallFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "pointsMallList";
		} else if (ProductDetailOfBonusPointsFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "pointsMallProduct";
		} else if (ChangePasswordFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "resetPassword";
		} else if (ChooseFriendsFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "chooseFriends";
		} else if (ChooseNativeVideoFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "chooseNativeVideo";
		} else if (ChooseFilterProductFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "chooseFilterProduct";
		} else if (ChooseReleasePostModuleFragment.class.getName().compareTo(fragmentClassName) == 0) {
			// The literal is returned exactly as written and is the value sent as the page path,
			// so changing it changes what gets reported.
			r = "choolseReleasePostModule";
		} else if (ChooseVideoFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "chooseVideo";
		} else if (ChoosePostFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "choosePost";
		} else if (ReleasePostEditCommentFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "releasePostEditComment";
		} else if (ReleasePostEditVoteFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "releasePostEditVote";
		} else if (ReleasePostShowVoteFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "releasePostShowVote";
		} else if (ReleasePostFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "releasePost";
		} else if (CommentEditFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "commentEdit";
		} else if (ProductCommentListSkeletonFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "productCommentList";
		} else if (CompositeSearchContentFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "beautyGroupSearchContent";
		} else if (CompositeSearchFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "beautyGroupSearch";
		} else if (CouponSelectionFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "couponSelection";
		} else if (DynamicCodeLoginFragmentPre.class.getName().compareTo(fragmentClassName) == 0) {
			// The two dynamic-code login screens map to separate names, so each step is counted on
			// its own.
			r = "dynamicCodeLogin";
		} else if (DynamicCodeLoginFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "dynamicLoginInputCheckCode";
		} else if (GetPasswordBackVerificationFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "getPwdBackVerification";
		} else if (GetPasswordBackFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "getPwdBack";
		} else if (GiftForNewFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "giftForNew";
		} else if (LiveShowConsultFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "liveProductConsult";
		} else if (LoginFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "login";
		} else if (LoginBindInfoFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "loginBindInfo";
		} else if (LoginBindMobileFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "loginBindMobile";
		} else if (LoginBindValidateFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "loginBindValidate";
		} else if (MyBalanceFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "myBalance";
		} else if (MyConsultationFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "myConsultation";
		} else if (MyProfitFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "myProfit";
		} else if (MyRedPacketFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "myRedPacket";
		} else if (NotifyFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "notifyList";
		} else if (OrderFillingForBonusPointsFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "orderFillingForPointsMall";
		} else if (OrderFillingFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "orderFilling";
		} else if (LogisticsDetailFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "orderLogistics";
		} else if (PaymentSuccessFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "paymentSuccess";
		} else if (UserInfoJumpFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "myBeautyGroupInfo";
		} else if (PersonalInfoFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "myPersonalInfo";
		} else if (PickProductFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "pickProduct";
		} else if (PostDetailCommentListFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "postCommentList";
		} else if (ProductCommentFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "productComment";
		} else if (RefundApplyFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "refundApply";
		} else if (RefundCompletionFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "refundCompletion";
		} else if (RefundFillingLogisticsFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "refundFillingLogistics";
		} else if (RefundListFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "refundList";
		} else if (RefundSellerHandlingFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "refundSellerHandling";
		} else if (RegisterRequestCodeFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "register";
		} else if (SubscribeNotifyFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "productSubscribeNotify";
		} else if (UserSuggestionFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "userSuggestion";
		} else if (UserInfoFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "beautyGroupUserInfo";
		} else if (CategoryWebViewFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "categoryWebPage";
		} else if (BrandsFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "categoyBrands";
		} else if (PopupAdvertisementFragment.class.getName().compareTo(fragmentClassName) == 0) {
			// Returned for PopupAdvertisementFragment exactly as written, including its capital
			// first letter, unlike the other names.
			r = "GlobalPopupAd";
		} else if (DynamicShowOrderFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "dynamicShowOrder";
		} else if (CameraFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "postPublishCamera";
		} else if (CropPhotoFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "postPublishCropPhoto";
		} else if (PostPublishImageProcessFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "postPublishImageProcess";
		} else if (PostPublishEditFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "postPublishEdit";
		} else if (PostPublishSearchProductFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "postPublishSearchProduct";
		} else if (PostPreviewFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "postPreview";
		} else if (MediaRecorderFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "postPublishMediaRecorder";
		} else if (PostPublishVideoProcessFragment.class.getName().compareTo(fragmentClassName) == 0) {
			r = "postPublishVideoProcess";
		} else if (PostPublishVideoEditFragment.class.getName().compareTo(fragmentClassName) == 0) {
			// Last mapping; each type listed here also has a matching branch in
			// getStatisticalClass, which is the only place this method is called in this class.
			r = "postPublishVideoEdit";
		}
		// Returns the mapped name or the empty string; nothing here caches results, so each call
		// runs the comparisons again from the top.
		return r;
	}
}
