/*
 * Connects the JPush push library to the app's navigation. Startup code registers the device's
 * alias and tags, and a timeout result (code 6002) is retried through a delayed Handler message. A
 * received push is posted again as a local notification. When a notification is opened, its
 * openType and extras JSON are stored in static fields, and pushEntryActivity then calls
 * goTargetFragment, which reads those fields to choose a page. That page is shown either by
 * bringing MainActivity forward with a fragment queued in FragmentSwitcher, or by starting
 * PushPopupActivity after a delay, and a statistics report follows.
 */
package com.tordevan.base;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.jpush.android.data.JPushLocalNotification;

import com.mechat.mechatlibrary.MCClient;
import com.tordevan.BeautyGroupMainFragment;
import com.tordevan.BonusPointsMallFragment;
import com.tordevan.BrandSpecialFragment;
import com.tordevan.ChooseFriendsDataCache;
import com.tordevan.ChooseFriendsFragment;
import com.tordevan.CommentDetailFragment;
import com.tordevan.CouponSelectionFragment;
import com.tordevan.HomeTypeManager;
import com.tordevan.LiveBusinessFragment;
import com.tordevan.LiveFragment;
import com.tordevan.LiveShowProductDetailFragment;
import com.tordevan.MainActivity;
import com.tordevan.MyConsultationFragment;
import com.tordevan.MyCouponFragment;
import com.tordevan.MyFavouriteProductFragment;
import com.tordevan.MyProfitFragment;
import com.tordevan.OrderDetailFragment;
import com.tordevan.OrdersListFragment;
import com.tordevan.PostDetailFragment;
import com.tordevan.ProductCommentListSkeletonFragment;
import com.tordevan.ProductDetailFragment;
import com.tordevan.ProductDetailOfBonusPointsFragment;
import com.tordevan.ProductListFragment;
import com.tordevan.PushPopupActivity;
import com.tordevan.R;
import com.tordevan.RefundListFragment;
import com.tordevan.TordevanApp;
import com.tordevan.ShoppingcartFragment;
import com.tordevan.StatisticsDataHelper;
import com.tordevan.UserInfoFragment;
import com.tordevan.VarietyHomeFragment;
import com.tordevan.VideoDetailFragment;
import com.tordevan.WebViewFragment;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.FragmentSwitcher;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.json.JSONObject;

public class JPushUtils {
 
	/**
	 * Passed by init to setLatestNotificationNumber, so the library keeps at most five of the
	 * latest notifications on screen.
	 */
	public static final int MAX_NOTIFICATION_NUM = 5;
	/**
	 * The only message code mHandler acts on; mTagsCallback uses it for the delayed retry.
	 */
	private static final int MSG_SET_TAGS = 1002;

	/**
	 * Release builds use this tag when no userId is stored, so logged-out devices share one tag.
	 */
	public static String  TAG_NOT_LOGGED_IN = "unlogined"; // 未登录
	//推送参数
	public static String  OPEN_TYPE = "openType";
	/**
	 * Keys read from the extras JSON in goTargetFragment; each one names the field that holds one
	 * open type's parameter.
	 */
	public static String  PRODUCT_ID = "productId";
	public static String  WEB_URL = "webUrl";
	public static String  ID = "id";
	public static String  KEYWORD = "keyword";
	public static String  COMMENT_ID = "commentId";
	public static String  CODE = "code";
	public static String  SUB_ID = "subId";
	public static String  ACTIVITY_URL = "activityUrl";
	
    /**
     * Runs retries scheduled by mTagsCallback; msg.obj is the map with "alias" and "tags" keys
     * that the callback builds.
     */
    private static final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_TAGS:
                    Debuger.printfLog("Set alias and tags in handler.");
					if ( null != msg.obj )
					{
						HashMap<String, Object> map = (HashMap<String, Object>)msg.obj;
						String alias = (String)map.get("alias");
						Set<String> tags = (Set<String>)map.get("tags");
						Debuger.printfLog("alias:" + alias + " tags:" + tags );
						// The retry passes mTagsCallback again, so each new timeout schedules
						// another 60-second retry while the device stays connected.
						JPushInterface.setAliasAndTags(TordevanApp.getAppContext(),
								alias, tags, mTagsCallback);
					}
                    break;
                default:
                    Debuger.printfLog("Unhandled msg - " + msg.what);
            }
        }
    };
    
	public static void init(Context context)
	{
		// Debug mode is set before init, so the library's logging follows the app's debug setting
		// from its first call.
		JPushInterface.setDebugMode(Debuger.getDebugMode());
		JPushInterface.init(context);
		JPushUtils.setLatestNotificationNumber(context, JPushUtils.MAX_NOTIFICATION_NUM);
	}
	
	/**
	 * Debug builds ignore login and register an empty alias with only the tag "innerStaff".
	 * Release builds without a stored userId register an empty alias with the not-logged-in tag.
	 * Otherwise the userId becomes the alias with no tags; for example, userId "123" gives alias
	 * "123" and tags {}.
	 */
	public static void initJPushData(Context context){
		
	    String userId = GlobalInfo.getSharePreference(context, "userId");
	    if(Debuger.getDebugMode()){
	    	Set<String> tags = new HashSet<String>();
	    	tags.add("innerStaff");
	    	JPushUtils.setAliasAndTags(context, "", tags);  
	    }else{
	        if(TextUtils.isEmpty(userId)){
	        	Set<String> tags = new HashSet<String>();
	        	tags.add(TAG_NOT_LOGGED_IN);
	        	JPushUtils.setAliasAndTags(context, "", tags);  
	        }else{
	        	JPushUtils.setAliasAndTags(context, userId, new HashSet<String>());
	        }
	    }
	}
	
	public static void setLatestNotificationNumber(Context context,int nNotificationNum){
		JPushInterface.setLatestNotificationNumber(context, nNotificationNum);
	}
	
	
	/**
	 * Forwards the pause to the library for its usage statistics; pair each call with onResume.
	 */
	public static void onPause(Context context) {
		//统计
		JPushInterface.onPause(context);
	}

	public static void onResume(Context context) {
		JPushInterface.onResume(context);
	}	
		
	/**
	 * Returns at once; the outcome arrives later in mTagsCallback, which may retry.
	 */
	public static void setAliasAndTags(Context context,String alias,Set<String> tags){
		Debuger.printfLog("[JPushUtils]setAliasAndTags:alias - " + alias + " tags - " + tags);
		JPushInterface.setAliasAndTags(context, alias, tags, mTagsCallback);
	}
	
	/**
	 * Code 0 only logs success. Code 6002 (timeout) schedules the same alias and tags again after
	 * 1000 * 60 = 60,000 ms, but only if a network is connected. Any other code is just logged.
	 */
	private static final TagAliasCallback mTagsCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				Debuger.printfLog(logs);
				break;
			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Debuger.printfLog(logs);
				if (isConnected(TordevanApp.getAppContext())) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("alias", alias);
					map.put("tags", tags);
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, map), 1000 * 60);
				} else {
					Debuger.printfLog("No network");
				}
				break;

			default:
				logs = "Failed with errorCode = " + code;
				Debuger.printfLog(logs);
			}
		}
		
	};
	
	/**
	 * Shared between the notification handlers and goTargetFragment; every opened notification
	 * overwrites both values.
	 */
	private static String mOpenType = "";
	private static JSONObject mJsonPushDataInfo = null;
	
	/**
	 * Set by pushEntryActivity. It tells jumpTargetFragment and goToWebViewActivity whether to
	 * push home first and wait 500 ms, or skip home and wait 3500 ms.
	 */
	private static boolean IsInit = false;
	/**
	 * Posts a received push again as a local notification carrying the same text and extras. The
	 * notification id is a random value from 0 to 999,999,999 and is recorded in
	 * JPushNotificationQueue.
	 */
	public static void onNotificationReceiver(Context context,Bundle bundle){
		//收到通知
		if(bundle!=null){
			String tip = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			String jsonObjStr = bundle.getString(JPushInterface.EXTRA_EXTRA);
			// A push with no extras is dropped, and no local notification is shown.
			if(TextUtils.isEmpty(jsonObjStr)){
				return;
			}
			
			try {
				JSONObject jsonObject = new JSONObject(jsonObjStr);
				// getString throws if openType is missing; the catch then skips posting the local
				// notification.
				mOpenType = jsonObject.getString(JPushUtils.OPEN_TYPE);
			
				int notificationId = new Random().nextInt(1000000000);
				JPushNotificationQueue.getInstance().put(context, notificationId);
				JPushLocalNotification ln = new JPushLocalNotification();
				ln.setBuilderId(0);
				ln.setNotificationId(notificationId);
				ln.setContent(tip);
				// The extras JSON is copied unchanged, so opening the local notification gives
				// onNotificationOpen the same openType and parameters.
				ln.setExtras(jsonObjStr);
				JPushInterface.addLocalNotification(context, ln);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Handles a tapped notification. It drops the id from the queue, stores the extras and
	 * openType in the shared fields, then navigates. A parse failure is logged and nothing is
	 * opened.
	 */
	public static void onNotificationOpen(Context context,Bundle bundle){
		//消息被打开
		if(bundle != null){
			String jsonExtras = bundle.getString(JPushInterface.EXTRA_EXTRA);
			// Runs before the empty-extras check, so the queue entry is removed even when the
			// notification carries no extras.
			JPushNotificationQueue.getInstance().remove(bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));
			
			if(TextUtils.isEmpty(jsonExtras)){
				return;
			}
			
			try {
				JSONObject jsonObject = new JSONObject(jsonExtras);
				// Must be stored before pushEntryActivity runs, because goTargetFragment reads
				// these statics rather than taking parameters.
				mJsonPushDataInfo = jsonObject;
				mOpenType = jsonObject.getString(JPushUtils.OPEN_TYPE);
				
				pushEntryActivity(context);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * First asks PushTargetLauncherManager for a launcher registered for openType. Failing that,
	 * it walks the JumpUtil type constants, opens the page, and records pageClassName and act for
	 * the report. Unmatched types go home. Example: TYPE_PRODUCT with productId "88" opens product
	 * detail, then reports act "88".
	 */
	public static void goTargetFragment(Context context){
		String act = "";
		String pageClassName = "";
		MainActivity.setJumpTagForPush(false);
		
		// Copied into locals so the dispatch uses the values present on entry, even if another
		// notification overwrites the statics meanwhile.
		final String openType = mOpenType;
		final JSONObject jsonObject = mJsonPushDataInfo;
		JumpUtil.TargetPageLauncher launcher = PushTargetLauncherManager.getInstance().isTypeExist(openType);
		
		if (null != launcher)
		{
			// A registered launcher does its own navigation; the report then uses the launcher's
			// page name and an empty act.
			launcher.launchTargetPage(context, new JumpUtil.LaunchParam(openType, "", -1, ""));
			sendPushStatisticsReport(launcher.getPageClassName(), "");
			return;
		}
		
		// getString throws when a key is missing, and Integer.parseInt throws on non-numeric ids.
		// Either way the catch skips both the navigation and the statistics report.
		try {
			if (openType.equals(JumpUtil.TYPE_HOME)) {
				goToHome(context);
				pageClassName = VarietyHomeFragment.class.getName();
			} else if (openType.equals(JumpUtil.TYPE_PRODUCT)) {
				String productId = jsonObject.getString(JPushUtils.PRODUCT_ID);
				// With an empty parameter nothing is opened, and pageClassName and act stay empty
				// when the report is attempted.
				if(!TextUtils.isEmpty(productId)){
					jumpTargetFragment(context,UIHelper.getProductDetailFragment(productId,null));
					act = productId;
					pageClassName = ProductDetailFragment.class.getName();
				}
			} else if (openType.equals(JumpUtil.TYPE_WEBVIEW)) {
				String Url = jsonObject.getString(JPushUtils.WEB_URL);
				if(!TextUtils.isEmpty(Url)){
					goToWebViewActivity(context,Url);
					act = Url;
					pageClassName = WebViewFragment.class.getName();
				}
			} else if (openType.equals(JumpUtil.TYPE_SHOWME)) {
				String id = jsonObject.getString(JPushUtils.ID);
				if(!TextUtils.isEmpty(id)){
					// The second argument is -1 here; the TYPE_COMMENT_SHOWME branch passes the
					// parsed commentId instead.
					jumpTargetFragment(context,UIHelper.getShowmeDetailFragment(Integer.parseInt(id),-1));
					act = id;
					pageClassName = CommentDetailFragment.class.getName();
				}
			} else if (openType.equals(JumpUtil.TYPE_VIDEO)) {
				String id = jsonObject.getString(JPushUtils.ID);
				if(!TextUtils.isEmpty(id)){
					jumpTargetFragment(context,UIHelper.getVideoDetailFragment(Integer.parseInt(id),-1));
					act = id;
					pageClassName = VideoDetailFragment.class.getName();
				}
				
			} else if (openType.equals(JumpUtil.TYPE_LOGISTICS)) {
				String id = jsonObject.getString(JPushUtils.ID);
				if(!TextUtils.isEmpty(id)){
					jumpTargetFragment(context,UIHelper.getOrderDetailFragment(id));
					act = id;
					pageClassName = OrderDetailFragment.class.getName();
				}
				
			} else if (openType.equals(JumpUtil.TYPE_LIVESHOWLIST)) {
				String id = jsonObject.getString(JPushUtils.ID);
				if(!TextUtils.isEmpty(id)){
					jumpTargetFragment(context,UIHelper.getLiveBusinessFragment(id));
					act = id;
					pageClassName = LiveBusinessFragment.class.getName();
				}
				
			} else if (openType.equals(JumpUtil.TYPE_LIVESHOWASK)) {
				String id = jsonObject.getString(JPushUtils.ID);
				if(!TextUtils.isEmpty(id)){
					jumpTargetFragment(context,UIHelper.getLiveProductDetailFragment(id));
					act = id;
					pageClassName = LiveShowProductDetailFragment.class.getName();
				}
				
			} else if (openType.equals(JumpUtil.TYPE_POST)) {
				String id = jsonObject.getString(JPushUtils.ID);
				if(!TextUtils.isEmpty(id)){
					jumpTargetFragment(context,UIHelper.getPostDetailFragment(Integer.parseInt(id),-1));
					act = id;
					pageClassName = PostDetailFragment.class.getName();
				}
				
			} else if (openType.equals(JumpUtil.TYPE_SEARCH_PRODUCT)) {
				String keyword = jsonObject.getString(JPushUtils.KEYWORD);
				if(!TextUtils.isEmpty(keyword)){
					jumpTargetFragment(context,UIHelper.getProductListFragment(keyword));
					act = keyword;
					pageClassName = ProductListFragment.class.getName();
				}
				
			} else if (openType.equals(JumpUtil.TYPE_COMMENT_PRODUCT)) {
				String id = jsonObject.getString(JPushUtils.ID);
				if(!TextUtils.isEmpty(id)){
					jumpTargetFragment(context,UIHelper.getProductCommentListFragment(id));
					act = id;
					pageClassName = ProductCommentListSkeletonFragment.class.getName();
				}
				
			} else if (openType.equals(JumpUtil.TYPE_BRAND_GROUP)) {
				String id = jsonObject.getString(JPushUtils.ID);
				if(!TextUtils.isEmpty(id)){
					jumpTargetFragment(context,UIHelper.getBrandGroupFragment(context, id));
					act = id;
					pageClassName = BrandSpecialFragment.class.getName();
				}
				
			} else if (openType.equals(JumpUtil.TYPE_SHOPPING_CART)) {
				goToShoppingCart(context);
				pageClassName = ShoppingcartFragment.class.getName();
				
			} else if (openType.equals(JumpUtil.TYPE_COUPON_CODE)) {
				String code = jsonObject.getString(JPushUtils.CODE);
				if(!TextUtils.isEmpty(code)){
					jumpTargetFragment(context,UIHelper.getCouponCodeFragment(code));
					act = code;
					pageClassName = CouponSelectionFragment.class.getName();
				}
			} else if (openType.equals(JumpUtil.TYPE_POINTS_MALL_PRODUCT)) {
				String id = jsonObject.getString(JPushUtils.ID);
				if(!TextUtils.isEmpty(id)){
					jumpTargetFragment(context,UIHelper.getPointsMallProductDetailFragment(id));
					pageClassName = ProductDetailOfBonusPointsFragment.class.getName();
				}
			} else if (openType.equals(JumpUtil.TYPE_POINTS_MALL_LIST)) {
				jumpTargetFragment(context,new BonusPointsMallFragment());
				pageClassName = BonusPointsMallFragment.class.getName();
				
			} else if (openType.equals(JumpUtil.TYPE_MY_COUPON)) {
				jumpTargetFragment(context,new MyCouponFragment());
				pageClassName = MyCouponFragment.class.getName();
				
			} else if (openType.equals(JumpUtil.TYPE_FAVOURITE)) {
				jumpTargetFragment(context,new MyFavouriteProductFragment());
				pageClassName = MyFavouriteProductFragment.class.getName();
				
			} else if (openType.equals(JumpUtil.TYPE_CONSULTATION)) {
				jumpTargetFragment(context,new MyConsultationFragment());
				pageClassName = MyConsultationFragment.class.getName();
				
			} else if (openType.equals(JumpUtil.TYPE_MY_PROFIT)) {
				jumpTargetFragment(context,new MyProfitFragment());
				pageClassName = MyProfitFragment.class.getName();
				
			} else if (openType.equals(JumpUtil.TYPE_ORDER_LIST)) {
				jumpTargetFragment(context,new OrdersListFragment());
				pageClassName = OrdersListFragment.class.getName();
				
			} else if (openType.equals(JumpUtil.TYPE_REFUND)) {
				jumpTargetFragment(context,new RefundListFragment());
				pageClassName = RefundListFragment.class.getName();
				
			} else if (openType.equals(JumpUtil.TYPE_BEAUTY_GROUP_USERINFO)) {
				String id = jsonObject.getString(JPushUtils.ID);
				if(!TextUtils.isEmpty(id)){
					jumpTargetFragment(context,UIHelper.getUserInfoFragment(Integer.parseInt(id)));
					act = id;
					pageClassName = UserInfoFragment.class.getName();
				}
				
			} else if (openType.equals(JumpUtil.TYPE_COMMENT_POST)) {
				String id = jsonObject.getString(JPushUtils.ID);
				// commentId is read with getString before the id check and later parsed as an int,
				// so a push lacking a numeric commentId opens nothing.
				String commentId = jsonObject.getString(JPushUtils.COMMENT_ID);
				if(!TextUtils.isEmpty(id)){
					jumpTargetFragment(context,UIHelper.getPostDetailFragment(Integer.parseInt(id),Integer.parseInt(commentId)));
					act = id;
					pageClassName = PostDetailFragment.class.getName();
				}
				
			} else if (openType.equals(JumpUtil.TYPE_COMMENT_SHOWME)) {
				String id = jsonObject.getString(JPushUtils.ID);
				String commentId = jsonObject.getString(JPushUtils.COMMENT_ID);
				if(!TextUtils.isEmpty(id)){
					jumpTargetFragment(context,UIHelper.getShowmeDetailFragment(Integer.parseInt(id),Integer.parseInt(commentId)));
					act = id;
					pageClassName = CommentDetailFragment.class.getName();
				}
				
			} else if (openType.equals(JumpUtil.TYPE_COMMENT_VIDEO)) {
				String id = jsonObject.getString(JPushUtils.ID);
				String commentId = jsonObject.getString(JPushUtils.COMMENT_ID);
				if(!TextUtils.isEmpty(id)){
					jumpTargetFragment(context,UIHelper.getVideoDetailFragment(Integer.parseInt(id),Integer.parseInt(commentId)));
					act = id;
					pageClassName = VideoDetailFragment.class.getName();
				}
				
			} else if (openType.equals(JumpUtil.TYPE_LIVESHOW)) {
				goToLiveShow(context);
				pageClassName = LiveFragment.class.getName(); 
				
			} else if (openType.equals(JumpUtil.TYPE_DUTY_FREE)) {
				String url = jsonObject.getString(JPushUtils.WEB_URL);
				if(!TextUtils.isEmpty(url)){
					goToWebViewActivity(context, url);
					act = url;
					pageClassName = WebViewFragment.class.getName();
				}
			} else if(openType.equals(JumpUtil.TYPE_NAVIGATE)) {
				// Opens the category URL through UIHelper directly, without the delay logic;
				// pageClassName stays empty.
				UIHelper.goToWebViewActivity(context, GlobalInfo.getInstance().getCategoryUrl(), true);
			} else if (openType.equals(JumpUtil.TYPE_BEAUTY_GROUP)) {
				
				// ID and SUB_ID are optional; a key that is absent or JSON null keeps "-1".
				// Example: {"id":"5"} gives category "5" and sub-category "-1".
				String categoryId = "-1";
				String subCategoryId = "-1";
				if (!jsonObject.isNull(JPushUtils.ID)) {
					categoryId = jsonObject.getString(JPushUtils.ID);
				}
				if (!jsonObject.isNull(JPushUtils.SUB_ID)) {
					subCategoryId = jsonObject.getString(JPushUtils.SUB_ID);
				}
				
				goToBeautyGroup(context, UIHelper.getBeautyGroupCategoryFragment(categoryId, subCategoryId));
				pageClassName = BeautyGroupMainFragment.class.getName();
			} else if (openType.equals(JumpUtil.TYPE_MECHAT_REPLAY)) {
				UIHelper.gotoServerChatFromH5(context);
				// The chat client's class name serves as the page name for the statistics report.
				pageClassName = MCClient.class.getName();
			} else if (openType.equals(JumpUtil.TYPE_PRODUCT_LIST_WEBVIEW)) {
				// activityUrl is required here: if it is absent, getString throws and nothing is
				// opened.
				String productListUrl = jsonObject.getString(JPushUtils.ACTIVITY_URL);
				UIHelper.goToProductList(context, productListUrl, null, null, 2);
				pageClassName = ProductListFragment.class.getName();
			} else {
				// Any unmatched openType falls back to the home fragment.
				goToHome(context);
				pageClassName = VarietyHomeFragment.class.getName();
			}
			
			sendPushStatisticsReport(pageClassName, act);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Reports only when BaseFragment maps the class name to a non-empty unified type name;
	 * otherwise nothing is sent. act is always "/push" and source is always "notify".
	 */
	private static void sendPushStatisticsReport(String pageClassName, String act){
		// 极光打开推送消息的统计上报
		String unifiedTypeName = BaseFragment.getUnifiedTypeName(pageClassName);
		if (!TextUtils.isEmpty(unifiedTypeName))
		{
			StatisticsDataHelper.BusinessReportData businessFreportData = new StatisticsDataHelper.BusinessReportData();
			businessFreportData.appendParam("act", "/push")
			.appendParam("source", "notify")
			.appendParam("openTargeType", unifiedTypeName)
			.appendParam("pageParam", act);
			StatisticsDataHelper.getInstance().report(businessFreportData);
		}
	}
	/**
	 * If GlobalInfo is not initialised, it flags MainActivity for a push jump and starts it, and
	 * IsInit is false. Otherwise IsInit is true. In both cases goTargetFragment runs at once in
	 * the same call and resets the flag to false first.
	 */
	private static void pushEntryActivity(Context context)
	{
		//Activity未被实例化,才能获得系统的全局Intent,进行跳转
		if(!GlobalInfo.getInstance().isGlobalInited()){ 
			IsInit = false;
			MainActivity.setJumpTagForPush(true);
			Intent intent = new Intent(context,  MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
			// non-Activity context such as a receiver; CLEAR_TOP removes activities above an
			// existing MainActivity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			goTargetFragment(context);
		}else{
			IsInit = true;
			goTargetFragment(context);
		}		
	}
	
	/**
	 * If the app was already initialised, home is pushed into MainActivity first and the wait is
	 * 500 ms. Otherwise the wait is 3500 ms, after MainActivity has just been started by
	 * pushEntryActivity. After the wait, the fragment is set as FragmentSwitcher's next fragment
	 * and PushPopupActivity is started from the application context.
	 */
	public static void jumpTargetFragment(final Context context,final Fragment fragment){
		int nDelayMillis = 500;
		if(IsInit){
			goToHome(context);
		}else{
			nDelayMillis = 3500;
		}
		
		// The no-argument Handler binds to the calling thread's Looper, so this must be called on
		// a thread that has one.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(GlobalInfo.getInstance().getApplicationContext(), PushPopupActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The fragment is handed over through FragmentSwitcher instead of the intent, and
				// it is set before startActivity.
				FragmentSwitcher.getInstance().setNextFragment(fragment);
				GlobalInfo.getInstance().getApplicationContext().startActivity(intent);												
			}
		} , nDelayMillis);
	}
	
	/**
	 * Queues the fragment in FragmentSwitcher, then brings MainActivity forward with CLEAR_TOP and
	 * NEW_TASK. It uses GlobalInfo's context rather than a caller's context.
	 */
	private static void pushInMainActivity(BaseFragment nextFragment)
	{
        Context context = GlobalInfo.getInstance().getContext();
		Intent intent = new Intent(context, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		FragmentSwitcher.getInstance().setNextFragment(nextFragment);

		context.startActivity(intent);
	}
	
	/**
	 * These wrappers only choose the fragment; except for goToHome, they do not use the context
	 * argument.
	 */
	private static void goToShoppingCart(final Context context){
		pushInMainActivity(new ShoppingcartFragment());
	}
	
	private static void goToLiveShow(final Context context){
		pushInMainActivity(new LiveFragment());
	}

	private static void goToHome(final Context context){
		pushInMainActivity(HomeTypeManager.getInstance().getHomeFragment(context));
	}
	
	private static void goToBeautyGroup(final Context context, Fragment fragment){
		// The fragment is cast to BaseFragment, as pushInMainActivity requires.
		pushInMainActivity((BaseFragment) fragment);
	}
	
	/**
	 * Uses the same delay and home-first rule as jumpTargetFragment. The URL travels in an intent
	 * extra, while a new WebViewFragment is queued in FragmentSwitcher. The activity is started
	 * with the caller's context.
	 */
	private static void goToWebViewActivity(final Context context,final String urlString){
		int nDelayMillis= 500;
		if(IsInit){
			goToHome(context);
		}else{
			nDelayMillis = 3500;
		}
		
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(GlobalInfo.getInstance().getApplicationContext(), PushPopupActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	
				intent.putExtra("com.tordevan.WebViewActivity_Url", urlString);

				BaseFragment webViewFragment = new WebViewFragment();
				
				FragmentSwitcher.getInstance().setNextFragment(webViewFragment);
				context.startActivity(intent);
				
			}
		} , nDelayMillis);
	}
	
	/**
	 * True only when an active network exists and reports itself connected; mTagsCallback uses
	 * this before scheduling a retry.
	 */
	private static boolean isConnected(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();
		return (info != null && info.isConnected());
	}
	
	/**
	 * Sets up the ChooseFriendsDataCache singleton's URL path and title before jumping, and passes
	 * isSelect false and userId -1 in the arguments. goTargetFragment ignores the returned name
	 * and calls getPageClassName itself.
	 */
	public static class MyFansPushLauncher extends JumpUtil.MyFansPageLauncher
    {
        @Override
        public String launchTargetPage(Context context, JumpUtil.LaunchParam param)
        {
        	ChooseFriendsFragment fanFragment = new ChooseFriendsFragment();
        	Bundle fanBundle = new Bundle();
        	fanBundle.putBoolean("isSelect", false);
        	fanBundle.putInt("userId", -1);
        	ChooseFriendsDataCache.getInstance().setUrlParam("beauty/user/followed");
        	ChooseFriendsDataCache.getInstance().setTitle(R.string.account_fans);
        	fanFragment.setArguments(fanBundle);        	
        	jumpTargetFragment(context, fanFragment);
        	return getPageClassName();
        }
    }
    
    /**
     * Opens BeautyGroupMainFragment in MainActivity at once, with no delay, set to the follow tab;
     * the course launcher below differs only in showing the course tab.
     */
    public static class BeautyFollowPushLauncher extends JumpUtil.BeautyFollowPageLauncher
    {
        @Override
        public String launchTargetPage(Context context, JumpUtil.LaunchParam param)
        {
        	BeautyGroupMainFragment nextFragment = new BeautyGroupMainFragment();
        	nextFragment.setDefaultShowType(BeautyGroupMainFragment.TYPE_FOLLOW);
        	pushInMainActivity(nextFragment);
        	return getPageClassName();
        }
    }
    
    public static class BeautyCoursePushLauncher extends JumpUtil.BeautyCoursePageLauncher
    {
        @Override
        public String launchTargetPage(Context context, JumpUtil.LaunchParam param)
        {
        	BeautyGroupMainFragment nextFragment = new BeautyGroupMainFragment();
        	nextFragment.setDefaultShowType(BeautyGroupMainFragment.TYPE_COURSE);
        	pushInMainActivity(nextFragment);
        	return getPageClassName();
        }
    }
    
    // 跳转的跳转站
    public static class PushTargetLauncherManager extends JumpUtil.LauncherBaseManager
    {
        /**
         * Created on the first call to getInstance and reused after that.
         */
        private static PushTargetLauncherManager mInstance = null;
        private boolean mIsInited = false;
        
        public static PushTargetLauncherManager getInstance()
        {
            if(null == mInstance)
                mInstance = new PushTargetLauncherManager();
            return mInstance;
        }
        
        /**
         * mIsInited makes registration happen once, so repeated calls do not append the three
         * launchers again.
         */
        @Override
        public void initTargetLauncher()
        {
            if(!mIsInited)
            {
                mIsInited = true;
                
                // 将需要特殊跳转的页面注册进来。
                // 我的粉丝
                appendLauncher(new MyFansPushLauncher());
                // 关注 
                appendLauncher(new BeautyFollowPushLauncher());
                // 我的课程
                appendLauncher(new BeautyCoursePushLauncher());
            }
        }
    }
    
	// 跳转的跳转站结束
}
