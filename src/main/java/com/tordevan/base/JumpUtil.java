/*
 * Routes a jump request, given as a type string plus a parameter, to the matching app page and
 * returns the class name of the page it opened, or "" when none opened. onJumpHandler first asks
 * the TargetTypeManager singleton. The singleton walks its registered TargetPageLauncher objects
 * in the order they were appended and lets the first one whose isMyType accepts the type open the
 * page. Only when that yields "" does onJumpHandler try its own chain of string comparisons
 * against the TYPE_ constants. Launchers are registered only by initTargetLauncher, so until it is
 * called every type goes to the chain. isSystemTypeExist answers whether a type is known without
 * opening anything.
 */
package com.tordevan.base;

import android.content.Context;
import android.text.TextUtils;

import com.mechat.mechatlibrary.MCClient;
import com.tordevan.AccountSecurityFragment;
import com.tordevan.AddressListFragment;
import com.tordevan.AlbumDetailFragment;
import com.tordevan.BeautyGroupChoiceFragment;
import com.tordevan.BeautyGroupMainFragment;
import com.tordevan.BonusPointsMallFragment;
import com.tordevan.BrandSpecialFragment;
import com.tordevan.BrandsFragment;
import com.tordevan.CategoryFragment;
import com.tordevan.ChooseFriendsFragment;
import com.tordevan.ChoosePostFragment;
import com.tordevan.CommentDetailFragment;
import com.tordevan.CouponSelectionFragment;
import com.tordevan.LiveBusinessFragment;
import com.tordevan.LiveFragment;
import com.tordevan.LiveShowProductDetailFragment;
import com.tordevan.LoginFragment;
import com.tordevan.MyBalanceFragment;
import com.tordevan.MyConsultationFragment;
import com.tordevan.MyCouponFragment;
import com.tordevan.MyFavouriteProductFragment;
import com.tordevan.MyPointsFragment;
import com.tordevan.MyProfitFragment;
import com.tordevan.NotifyReplyItemViewTypeHelper;
import com.tordevan.OrderDetailFragment;
import com.tordevan.OrdersListFragment;
import com.tordevan.PersonalCenterFragment;
import com.tordevan.PersonalInfoFragment;
import com.tordevan.PostDetailFragment;
import com.tordevan.ProductCommentListSkeletonFragment;
import com.tordevan.ProductDetailFragment;
import com.tordevan.ProductDetailOfBonusPointsFragment;
import com.tordevan.ProductListFragment;
import com.tordevan.RefundListFragment;
import com.tordevan.SettingFragment;
import com.tordevan.ShoppingcartFragment;
import com.tordevan.SurveyFragment;
import com.tordevan.TrialProductCenterFragment;
import com.tordevan.UserAccountInfoFragment;
import com.tordevan.UserInfoFragment;
import com.tordevan.UserSuggestionFragment;
import com.tordevan.VarietyHomeDiscoverFragment;
import com.tordevan.VarietyHomeFragment;
import com.tordevan.VideoDetailFragment;
import com.tordevan.WebViewFragment;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.SystemNotificationFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用跳转
 *
 */
public class JumpUtil {

	/**
	 * Each BEAUTY_ key shares a branch in onJumpHandler with a plain key: BEAUTY_POST with post,
	 * BEAUTY_PRODUCT with product, BEAUTY_LINK with url, and BEAUTY_VIDEO with video.
	 */
	public static final String TYPE_BEAUTY_POST = "BEAUTY_POST";// 美丽圈类型帖子
	public static final String TYPE_BEAUTY_PRODUCT = "BEAUTY_PRODUCT";// 美丽圈跳商品
	public static final String TYPE_BEAUTY_LINK = "BEAUTY_LINK";// 美丽圈跳网页
	public static final String TYPE_BEAUTY_VIDEO = "BEAUTY_VIDEO";// 美丽圈视频

	/**
	 * Type keys are compared with case-sensitive equals. Several keys reach the same page, e.g.
	 * "product", "productID" and "BEAUTY_PRODUCT" all open product detail with jumpResult as the
	 * id.
	 */
	public static String TYPE_HOME = "home";// 首页
	public static String TYPE_PRODUCT = "product";// 商品详情
	public static String TYPE_PRODUCT_ID = "productID";// 商品Id, 美丽圈会调用
	public static String TYPE_WEBVIEW = "web";// web页面
	public static String TYPE_URL = "url";// 网页
	public static String TYPE_TOPIC_SHOW = "topicShow";// 专题
	public static String TYPE_BRAND_SHOW = "brandShow";// 品牌专题
	public static String TYPE_MENU_TRIAL_CENTER = "trial";// 免费试用中心
	public static String TYPE_MENU_BEAUTY = "beauty";// 美丽圈
	public static String TYPE_MENU_RECOMMENT_AWARD = "recommend";// 有赏
	public static String TYPE_SHOWME = "showme";// 晒单帖子详情
	public static String TYPE_SHOWME_ID = "showmeID";// 晒单帖子详情，美丽圈会调用
	public static String TYPE_VIDEO = "video";// 视频
	public static String TYPE_VIDEO_ID = "videoID";// 视频，美丽圈会调用
	/**
	 * "post" is also accepted by PostDetailPageLauncher. Once launchers are registered, that
	 * launcher handles it before the chain.
	 */
	public static String TYPE_POST = "post";// 帖子
	public static String TYPE_POST_ID = "postID";// 帖子ID，美丽圈会调用
	public static String TYPE_LOGISTICS = "logistics";// 物流
	public static String TYPE_ORDER_NO = "orderNo";// 订单
	public static String TYPE_LIVESHOWLIST = "liveshowlist";// 直播晒列表
	public static String TYPE_LIVE_BUSINESS = "liveBusiness";// 主播介绍
	public static String TYPE_LIVE_BUSINESS_ID = "liveBusinessID";
	public static String TYPE_LIVESHOWASK = "liveshowask";// 问答
	public static String TYPE_LIVE_PRODUCT = "liveProduct";// 直播商品
	public static String TYPE_LIVE_PRODUCT_ID = "liveProductID";
	public static String TYPE_SEARCH_PRODUCT = "searchProduct";// 搜索商品
	public static String TYPE_COMMENT_PRODUCT = "commentProduct";// 商品评论
	public static String TYPE_BRAND_GROUP = "brandGroup";// 品牌专题
	public static String TYPE_BRAND_GROUP_ID = "brandGroupID";// 品牌专题
	public static String TYPE_SHOPPING_CART = "shoppingCart";// 购物车
	public static String TYPE_COUPON_CODE = "couponCode";// 优惠码
	public static String TYPE_POINTS_MALL_PRODUCT = "pointsMallProduct";// 积分商城商品详情
	public static String TYPE_POINTS_MALL_LIST = "pointsMallList";// 积分商城商品列表
	public static String TYPE_MY_COUPON = "myCoupon";// 我的优惠券
	public static String TYPE_FAVOURITE = "favourite";// 我的心愿单
	public static String TYPE_CONSULTATION = "consultation";// 我的咨询单/我的问答
	public static String TYPE_MY_PROFIT = "myProfit";// 我的有赏
	public static String TYPE_ORDER_LIST = "orderList";// 我的订单
	public static String TYPE_REFUND = "refund";// 我的退货单
	public static String TYPE_BEAUTY_GROUP_USERINFO = "userInfo";// 个人主页
	public static String TYPE_COMMENT_POST = "commentPost";// 帖子评论
	public static String TYPE_COMMENT_SHOWME = "commentShowme";// 晒单评论
	public static String TYPE_COMMENT_VIDEO = "commentVideo";// 视频评论
	public static String TYPE_LIVESHOW = "liveshow";// 晒直播
	public static String TYPE_DUTY_FREE = "dutyFree";// 免税店
	public static String TYPE_NAVIGATE = "navigate";// 导航
	public static String TYPE_BEAUTY_GROUP = "beautyGroup";// 美丽圈
	public static String TYPE_LOGIN_REQUEST = "login";// 请求登录
	public static String TYPE_BRAND_SEARCH = "searchPanl";// 品牌搜索
	public static String TYPE_SIGN = "sign";// 签到

	public static String TYPE_BRAND_LIST = "brandList"; //品牌列表
	public static String TYPE_PERSONAL_INFO = "photo"; //个人信息
	public static String TYPE_FAVOURITE_LIST = "wishList"; //心愿单列表
	public static String TYPE_USER_FOLLOW = "attention"; //关注
	public static String TYPE_USER_ADDRESS = "address"; //地址
	public static String TYPE_PRODUCT_TO_PAY = "toPay"; // 待付款
	public static String TYPE_PRODUCT_TO_DELIVER = "toDeliver"; //待发货
	public static String TYPE_PRODUCT_TO_RECEIVE = "toReceive"; //待收货
	public static String TYPE_PRODUCT_TO_SHOW = "toShow"; //待晒单
	/**
	 * Same string as TYPE_REFUND, so the chain always matches the TYPE_REFUND branch for it.
	 */
	public static String TYPE_PRODUCT_REFUND = "refund"; //退货单
	/**
	 * Same string as UserAccountPageLauncher's TYPE_OF_BALANCE, so a registered launcher claims
	 * "balance" before the chain.
	 */
	public static String TYPE_USER_BALANCE = "balance"; //余额明细
	public static String TYPE_USER_EARN_POINTS = "earnPoint"; //有赏
	public static String TYPE_BEAUTY_MY_POST = "myPost"; //我的帖子
	public static String TYPE_BEAUTY_MY_REPLY = "reply"; //回复的帖子
	public static String TYPE_BEAUTY_MY_COLLECTION = "collection"; //收藏的帖子
	public static String TYPE_CONSULT = "consult";	//咨询中心
	public static String TYPE_USER_SUGGESTION = "advise"; //意见建议
	public static String TYPE_SERVICE_CHAT = "serviceChat"; //在线客服
	public static String TYPE_USER_SETTING = "setup"; //设置
	public static String TYPE_USER_CHANGE_PASSWORD = "password"; //修改密码
	public static String TYPE_USER_BIND_PHONE = "bindPhone"; //绑定手机
	public static String TYPE_USER_PAY_PASSWORD = "payKey"; //支付密码
	public static String TYPE_POINTS_MALL = "points"; //积分商城
	/**
	 * Handled like topicShow and brandShow: jumpResult and titleName go to gotoWebViewProductList.
	 */
	public static String TYPE_PRODUCT_LIST_WEBVIEW = "searchProductActivity";
	public static String TYPE_VIDEO_SPECIAL = "videoSpecial";//视频专题
	public static String TYPE_MECHAT_REPLAY = "cscReply";//在线客服新的回复
	public static String TYPE_SURVEY = "survey"; //调查问卷
	/**
	 * The chain parses jumpResult as an int tag id and passes titleName with it.
	 */
	public static String TYPE_TAG = "tagView";


	/**
	 * jumpResult carries the id, url or keyword for the page. subId is the floor position for the
	 * comment types and the category for the beauty group. titleName reaches only the branches and
	 * launchers that take a title. A null or empty type opens nothing and returns "".
	 */
	public static String onJumpHandler(Context context, String type,
									   String jumpResult, int subId, String titleName) {
		// Stays "" when type is empty, when no launcher or branch matches, or when a branch throws
		// before its assignment.
		String pageClassName = "";
		if (!TextUtils.isEmpty(type)) {
			// Registered launchers take precedence over the chain below. This call is outside the
			// try, so an exception thrown inside a launcher reaches the caller.
			pageClassName = TargetTypeManager.getInstance().launchTargetPage(context,
					new LaunchParam(type, jumpResult, subId, titleName));
			// An empty result also occurs when a launcher matched but returned "". For example,
			// PostDetailPageLauncher returns "" on a bad id, and PayPointsPageLauncher always
			// returns "". The chain then runs again for the same type.
			if (TextUtils.isEmpty(pageClassName)) {
				// Every branch calls UIHelper before assigning pageClassName. If the call or an
				// int parse throws, the catch leaves the result "".
				try {
					if (type.equals(TYPE_HOME)) {
						UIHelper.goToHome(context);
						pageClassName = VarietyHomeFragment.class.getName();
					} else if (type.equals(TYPE_PRODUCT)
							|| type.equals(TYPE_PRODUCT_ID)
							|| type.equals(TYPE_BEAUTY_PRODUCT)) {
						UIHelper.goToProductDetail(context, jumpResult);
						pageClassName = ProductDetailFragment.class.getName();
					} else if (type.equals(TYPE_SHOWME)
							|| type.equals(TYPE_SHOWME_ID)) {
						UIHelper.goToShowmeDetail(context, jumpResult);
						pageClassName = CommentDetailFragment.class.getName();
					} else if (type.equals(TYPE_VIDEO)
							|| type.equals(TYPE_VIDEO_ID)
							|| type.equals(TYPE_BEAUTY_VIDEO)) {
						UIHelper.goToVideoDetail(context, jumpResult);
						pageClassName = VideoDetailFragment.class.getName();
					} else if (type.equals(TYPE_LIVE_PRODUCT)
							|| type.equals(TYPE_LIVE_PRODUCT_ID)) {
						UIHelper.goToLiveProductDetail(context, jumpResult);
						pageClassName = LiveShowProductDetailFragment.class.getName();
					} else if (type.equals(TYPE_LIVE_BUSINESS)
							|| type.equals(TYPE_LIVE_BUSINESS_ID)) {
						UIHelper.goToLiveBusiness(context, jumpResult);
						pageClassName = LiveBusinessFragment.class.getName();
					} else if (type.equals((TYPE_BRAND_GROUP))
							|| type.equals(TYPE_BRAND_GROUP_ID)) {
						UIHelper.goToBrandGroup(context, jumpResult, titleName);
						pageClassName = BrandSpecialFragment.class.getName();
					} else if (type.equals(TYPE_URL)
							|| type.equals(TYPE_BEAUTY_LINK)
							|| type.equals(TYPE_MENU_RECOMMENT_AWARD)) {
						UIHelper.goToWebViewActivity(context, jumpResult);
						pageClassName = WebViewFragment.class.getName();
					} else if (type.equals(TYPE_POST) || type.equals(TYPE_POST_ID)
							|| type.equals(TYPE_BEAUTY_POST)) {
						// jumpResult must be a decimal int. "12" gives 12, while "" or "abc" throw
						// NumberFormatException, which is caught, and the method returns "".
						UIHelper.goToPostDetail(context,
								Integer.parseInt(jumpResult));
						pageClassName = PostDetailFragment.class.getName();
					} else if (type.equals(TYPE_ORDER_NO)) {
						UIHelper.goToOrderDetail(
								context, jumpResult);
						pageClassName = OrderDetailFragment.class.getName();
					} else if (type.equals(TYPE_SEARCH_PRODUCT)) {
						UIHelper.goToProductList(context, jumpResult);
						pageClassName = ProductListFragment.class.getName();
					} else if (type.equals(TYPE_COMMENT_PRODUCT)) {
						UIHelper
								.goToProductCommentList(context, jumpResult);
						pageClassName = ProductCommentListSkeletonFragment.class.getName();
					} else if (type.equals(TYPE_SHOPPING_CART)) {
						UIHelper.goToShoppingCart(context);
						pageClassName = ShoppingcartFragment.class.getName();
					} else if (type.equals(TYPE_COUPON_CODE)) {
						UIHelper.goToCouponCode(context, jumpResult);
						pageClassName = CouponSelectionFragment.class.getName();
					} else if (type.equals(TYPE_POINTS_MALL_PRODUCT)) {
						UIHelper.goToPointsMallProductDetail(context, jumpResult);
						pageClassName = ProductDetailOfBonusPointsFragment.class.getName();
					} else if (type.equals(TYPE_POINTS_MALL_LIST)) {
						UIHelper.goToPointsMallProductList(context);
						pageClassName = BonusPointsMallFragment.class.getName();
					} else if (type.equals(TYPE_MY_COUPON)) {
						UIHelper.goToMyCoupon(context);
						pageClassName = MyCouponFragment.class.getName();
					} else if (type.equals(TYPE_FAVOURITE)) {
						UIHelper.goToMyFavourite(context);
						pageClassName = MyFavouriteProductFragment.class.getName();
					} else if (type.equals(TYPE_CONSULTATION)) {
						UIHelper.goToMyConsultation(context);
						pageClassName = MyConsultationFragment.class.getName();
					} else if (type.equals(TYPE_MY_PROFIT)) {
						UIHelper.goToMyProfit(context);
						pageClassName = MyProfitFragment.class.getName();
					} else if (type.equals(TYPE_ORDER_LIST)) {
						// Opens the list with the all-orders filter. The toPay, toDeliver,
						// toReceive and toShow branches reach the same fragment through their own
						// helpers.
						UIHelper.goToOrderList(context, OrdersListFragment.JUMP_ORDERS_LIST_TYPE_ALL);
						pageClassName = OrdersListFragment.class.getName();
					} else if (type.equals(TYPE_REFUND)) {
						UIHelper.goToRefund(context);
						pageClassName = RefundListFragment.class.getName();
					} else if (type.equals(TYPE_BEAUTY_GROUP_USERINFO)) {
						UIHelper.goToUserInfo(context, jumpResult);
						pageClassName = UserInfoFragment.class.getName();
					} else if (type.equals(TYPE_LIVESHOW)) {
						UIHelper.goToLiveShow(context);
						pageClassName = LiveFragment.class.getName();
					} else if (type.equals(TYPE_COMMENT_POST)) {
						// subId is forwarded as the floor to scroll to. Callers using the three-
						// or four-argument overloads pass -1 here.
						UIHelper.goToPostDetailFloor(context,
								Integer.parseInt(jumpResult), subId);
						pageClassName = PostDetailFragment.class.getName();
					} else if (type.equals(TYPE_COMMENT_SHOWME)) {
						// The showme id stays a string, unlike the post and video ids, which are
						// parsed to int.
						UIHelper.goToShowmeDetailFloor(context,
								jumpResult, subId);
						pageClassName = CommentDetailFragment.class.getName();
					} else if (type.equals(TYPE_COMMENT_VIDEO)) {
						UIHelper.goToVideoDetailFloor(context,
								Integer.parseInt(jumpResult), subId);
						pageClassName = VideoDetailFragment.class.getName();
					} else if (type.equals(TYPE_DUTY_FREE)) {
						UIHelper.goToWebViewActivity(context, jumpResult);
						pageClassName = WebViewFragment.class.getName();
					} else if (type.equals(TYPE_NAVIGATE)) {
						UIHelper.goToCategoryNavigate(context);
						pageClassName = CategoryFragment.class.getName();
					} else if (type.equals(TYPE_LOGIN_REQUEST)) {
						UIHelper.goToLoginFragment(context);
						pageClassName = LoginFragment.class.getName();
					} else if (type.equals(TYPE_BEAUTY_GROUP) || type.equals(TYPE_MENU_BEAUTY)) {
						// An empty id becomes "-1". With the short overload, a "beautyGroup" jump
						// with jumpResult "" calls goToBeautyGroupCategory(context, "-1", "-1"),
						// since subId -1 becomes "-1".
						jumpResult = TextUtils.isEmpty(jumpResult) ? "-1" : jumpResult;
						UIHelper.goToBeautyGroupCategory(context, jumpResult, String.valueOf(subId));
						pageClassName = BeautyGroupMainFragment.class.getName();
					} else if (type.equals(TYPE_BRAND_SEARCH)) {
						UIHelper.goToBrandsFragment(context);
						pageClassName = BrandsFragment.class.getName();
					} else if (type.equals(TYPE_PERSONAL_INFO)) {
						UIHelper.gotoPersonalFragment(context);
						pageClassName = PersonalInfoFragment.class.getName();
					} else if (type.equals(TYPE_FAVOURITE_LIST)) {
						UIHelper.gotoFavouriteList(context);
						pageClassName = MyFavouriteProductFragment.class.getName();
					} else if (type.equals(TYPE_USER_FOLLOW)) {
						UIHelper.gotoFollow(context);
						pageClassName = ChooseFriendsFragment.class.getName();
					} else if (type.equals(TYPE_USER_ADDRESS)) {
						UIHelper.gotoMyAddress(context);
						pageClassName = AddressListFragment.class.getName();
					} else if (type.equals(TYPE_PRODUCT_TO_PAY)) {
						UIHelper.gotoOrderToPay(context);
						pageClassName = OrdersListFragment.class.getName();
					} else if (type.equals(TYPE_PRODUCT_TO_DELIVER)) {
						UIHelper.gotoOrderToDeliver(context);
						pageClassName = OrdersListFragment.class.getName();
					} else if (type.equals(TYPE_PRODUCT_TO_RECEIVE)) {
						UIHelper.gotoOrderToReceiver(context);
						pageClassName = OrdersListFragment.class.getName();
					} else if (type.equals(TYPE_PRODUCT_TO_SHOW)) {
						UIHelper.gotoOrderToShow(context);
						pageClassName = OrdersListFragment.class.getName();
					} else if (type.equals(TYPE_PRODUCT_REFUND)) {
						UIHelper.goToRefund(context);
						pageClassName = RefundListFragment.class.getName();
					} else if (type.equals(TYPE_USER_BALANCE)) {
						UIHelper.goToMyBalance(context);
						pageClassName = MyBalanceFragment.class.getName();
					} else if (type.equals(TYPE_USER_EARN_POINTS)) {
						UIHelper.gotoEarnPoints(context);
						pageClassName = MyPointsFragment.class.getName();
					} else if (type.equals(TYPE_BEAUTY_MY_POST)) {
						UIHelper.gotoMyPost(context);
						pageClassName = ChoosePostFragment.class.getName();
					} else if (type.equals(TYPE_BEAUTY_MY_REPLY)) {
						UIHelper.gotoMyReply(context);
						pageClassName = ChoosePostFragment.class.getName();
					} else if (type.equals(TYPE_BEAUTY_MY_COLLECTION)) {
						UIHelper.gotoMyFavouritePost(context);
						pageClassName = ChoosePostFragment.class.getName();
					} else if (type.equals(TYPE_SERVICE_CHAT)) {
						UIHelper.gotoServerChatFromH5(context);
						// The reported name is the chat library's MCClient class rather than a
						// fragment.
						pageClassName = MCClient.class.getName();
					} else if (type.equals(TYPE_USER_SETTING)) {
						UIHelper.gotoUserSetting(context);
						pageClassName = SettingFragment.class.getName();
					} else if (type.equals(TYPE_USER_CHANGE_PASSWORD)) {
						// Change password, bind phone and pay password all open the same account
						// security page.
						UIHelper.gotoAccountSecurity(context);
						pageClassName = AccountSecurityFragment.class.getName();
					} else if (type.equals(TYPE_USER_BIND_PHONE)) {
						UIHelper.gotoAccountSecurity(context);
						pageClassName = AccountSecurityFragment.class.getName();
					} else if (type.equals(TYPE_USER_PAY_PASSWORD)) {
						UIHelper.gotoAccountSecurity(context);
						pageClassName = AccountSecurityFragment.class.getName();
					} else if (type.equals(TYPE_CONSULT)) {
						UIHelper.goToMyConsultation(context);
						pageClassName = MyConsultationFragment.class.getName();
					} else if (type.equals(TYPE_USER_SUGGESTION)) {
						UIHelper.gotoUserSuggestion(context);
						pageClassName = UserSuggestionFragment.class.getName();
					} else if (type.equals(TYPE_POINTS_MALL)) {
						UIHelper.goToPointsMallProductList(context);
						pageClassName = BonusPointsMallFragment.class.getName();
					} else if (type.equals(TYPE_PRODUCT_LIST_WEBVIEW)) {
						UIHelper.gotoWebViewProductList(context, jumpResult, titleName);
						pageClassName = ProductListFragment.class.getName();
					} else if (type.equals(TYPE_TOPIC_SHOW)) {
						// topicShow and brandShow reuse the web product list helper with
						// jumpResult and titleName.
						UIHelper.gotoWebViewProductList(context, jumpResult, titleName);
						pageClassName = ProductListFragment.class.getName();
					} else if (type.equals(TYPE_BRAND_SHOW)) {
						UIHelper.gotoWebViewProductList(context, jumpResult, titleName);
						pageClassName = ProductListFragment.class.getName();
					}else if (type.equals(TYPE_MECHAT_REPLAY)) {
						UIHelper.gotoServerChatFromH5(context);
						pageClassName = MCClient.class.getName();
					} else if (type.equals(TYPE_MENU_TRIAL_CENTER)) {
						UIHelper.gotoTrialCenter(context);
						pageClassName = TrialProductCenterFragment.class.getName();
					}  else if (type.equals(TYPE_SIGN)) {
						// Triggers the sign-in action and reports the discover fragment's name as
						// the page.
						UIHelper.userSign(context);
						pageClassName = VarietyHomeDiscoverFragment.class.getName();
					} else if (type.equals(TYPE_BRAND_LIST)) {
						UIHelper.gotoAllBrandsFragment(context);
						pageClassName = BrandsFragment.class.getName();
					} else if (type.equals(TYPE_SURVEY)) {
						UIHelper.goToSurvey(context);
						pageClassName = SurveyFragment.class.getName();
					} else if (type.equals(TYPE_TAG)) {//跳转到tag界面
						// A non-numeric jumpResult throws here, before the assignment, so "" is
						// returned.
						UIHelper.goToPostTagFragment(context, Integer.parseInt(jumpResult), titleName);
						pageClassName = BeautyGroupChoiceFragment.class.getName();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return pageClassName;
	}

	/**
	 * Short form: subId -1 and an empty title.
	 */
	public static String onJumpHandler(Context context, String jumpType, String jumpResult) {
		return onJumpHandler(context, jumpType, jumpResult, -1, "");
	}

	/**
	 * Same as the short form but passes a title, with subId -1.
	 */
	public static String onJumpHandler(Context context, String jumpType, String jumpResult, String titleName) {
		return onJumpHandler(context, jumpType, jumpResult, -1, titleName);
	}

	/**
	 * Reports whether a type is known without opening a page. It returns true if a registered
	 * launcher accepts the type, otherwise true if the type is in the fixed list, and false for
	 * null or empty. The list and the chain's branches are not the same set. "logistics" is listed
	 * with no branch, and "login" has a branch but is not listed, so true does not by itself mean
	 * onJumpHandler opens a page.
	 */
	public static boolean isSystemTypeExist(String type) {
		boolean isTypeExist = false;
		// Checked first so launcher-only types such as "album" count. A null type is safe here
		// because every shown isMyType returns false for it.
		if (TargetTypeManager.getInstance().isTypeExist(type) != null) {
			isTypeExist = true;
		} else {
			if (TextUtils.isEmpty(type)) {
				isTypeExist = false;
			} else if (type.equals(TYPE_HOME)
					|| type.equals(TYPE_PRODUCT)
					|| type.equals(TYPE_PRODUCT_ID)
					|| type.equals(TYPE_BEAUTY_PRODUCT)
					|| type.equals(TYPE_SHOWME)
					|| type.equals(TYPE_SHOWME_ID)
					|| type.equals(TYPE_VIDEO)
					|| type.equals(TYPE_VIDEO_ID)
					|| type.equals(TYPE_BEAUTY_VIDEO)
					|| type.equals(TYPE_LIVE_PRODUCT)
					|| type.equals(TYPE_LIVE_PRODUCT_ID)
					|| type.equals(TYPE_LIVESHOWASK)
					|| type.equals(TYPE_LIVE_BUSINESS)
					|| type.equals(TYPE_LIVE_BUSINESS_ID)
					|| type.equals(TYPE_LIVESHOWLIST)
					|| type.equals(TYPE_BRAND_GROUP)
					|| type.equals(TYPE_BRAND_GROUP_ID)
					|| type.equals(TYPE_URL)
					|| type.equals(TYPE_WEBVIEW)
					|| type.equals(TYPE_BEAUTY_LINK)
					|| type.equals(TYPE_MENU_RECOMMENT_AWARD)
					|| type.equals(TYPE_TOPIC_SHOW)
					|| type.equals(TYPE_BRAND_SHOW)
					|| type.equals(TYPE_MENU_TRIAL_CENTER)
					|| type.equals(TYPE_POST)
					|| type.equals(TYPE_POST_ID)
					|| type.equals(TYPE_BEAUTY_POST)
					|| type.equals(TYPE_ORDER_NO)
					|| type.equals(TYPE_LOGISTICS)
					|| type.equals(TYPE_SEARCH_PRODUCT)
					|| type.equals(TYPE_COMMENT_PRODUCT)
					|| type.equals(TYPE_SHOPPING_CART)
					|| type.equals(TYPE_COUPON_CODE)
					|| type.equals(TYPE_POINTS_MALL_PRODUCT)
					|| type.equals(TYPE_POINTS_MALL_LIST)
					|| type.equals(TYPE_MY_COUPON)
					|| type.equals(TYPE_FAVOURITE)
					|| type.equals(TYPE_CONSULTATION)
					|| type.equals(TYPE_MY_PROFIT)
					|| type.equals(TYPE_ORDER_LIST)
					|| type.equals(TYPE_REFUND)
					|| type.equals(TYPE_BEAUTY_GROUP_USERINFO)
					|| type.equals(TYPE_LIVESHOW)
					|| type.equals(TYPE_COMMENT_POST)
					|| type.equals(TYPE_COMMENT_SHOWME)
					|| type.equals(TYPE_COMMENT_VIDEO)
					|| type.equals(TYPE_DUTY_FREE)
					|| type.equals(TYPE_NAVIGATE)
					|| type.equals(TYPE_BEAUTY_GROUP)
					|| type.equals(TYPE_PRODUCT_LIST_WEBVIEW)
					|| type.equals(TYPE_VIDEO_SPECIAL)
					|| type.equals(TYPE_MECHAT_REPLAY)
					|| type.equals(TYPE_SIGN)
					|| type.equals(TYPE_BRAND_LIST)
					|| type.equals(TYPE_TAG)) {
				isTypeExist = true;
			}

		}

		return isTypeExist;
	}

	/*
	************************************************************************
	*                          跳转管理功能类
	************************************************************************
	 */
	public static class TargetTypeManager extends LauncherBaseManager {
		/**
		 * Created on the first getInstance call and reused by every later caller.
		 */
		private static TargetTypeManager mInstance = null;
		/**
		 * Guards initTargetLauncher. It is a separate field from the private flag with the same
		 * name in LauncherBaseManager.
		 */
		private boolean mIsInited = false;

		public static TargetTypeManager getInstance() {
			if (mInstance == null) {
				mInstance = new TargetTypeManager();
			}
			return mInstance;
		}

		/**
		 * Must run before onJumpHandler can use any launcher. The flag makes repeat calls no-ops,
		 * so new instances are not appended a second time, which appendLauncher alone would not
		 * prevent. None of these launchers accept the same type, so their order does not change
		 * which one runs.
		 */
		public void initTargetLauncher() {
			if (!mIsInited) {
				mIsInited = true;
				appendLauncher(new PayPointsPageLauncher());
				appendLauncher(new SystemMessageDetailPageLauncher());
				appendLauncher(new MyFansPageLauncher());
				appendLauncher(new PostDetailPageLauncher());
				appendLauncher(new MyAccountPageLauncher());
				appendLauncher(new AlbumDetailPageLauncher());
				appendLauncher(new UserAccountPageLauncher());
				appendLauncher(new AppUpdatePageLauncher());
				appendLauncher(new BeautyFollowPageLauncher());
				appendLauncher(new BeautyCoursePageLauncher());
			}
		}
	}

	/**
	 * Handles "app_download" by opening the about-us page and returns the name from its own
	 * getPageClassName.
	 */
	public static class AppUpdatePageLauncher extends TargetPageLauncher {

		public String getType() {
			return "app_download";
		}

		public String launchTargetPage(Context context, LaunchParam param) {
			UIHelper.gotoAboutUsFragment(context);
			return getPageClassName();

		}

		public String getPageClassName() {
			return AlbumDetailFragment.class.getName();
		}
	}

	/**
	 * Handles "album", passing jumpResult as the album parameter and titleName as the title.
	 */
	public static class AlbumDetailPageLauncher extends TargetPageLauncher {

		public String getType() {
			return "album";
		}

		public String launchTargetPage(Context context, LaunchParam param) {
			UIHelper.gotoAlbumDetail(context, param.mCommonParam, param.mTitleName);
			return getPageClassName();

		}

		public String getPageClassName() {
			return AlbumDetailFragment.class.getName();
		}
	}

	/**
	 * Handles "account" by pushing a new PersonalCenterFragment into the main activity. The
	 * LaunchParam is not read.
	 */
	public static class MyAccountPageLauncher extends TargetPageLauncher {

		public String getType() {
			return "account";
		}

		public String launchTargetPage(Context context, LaunchParam param) {
			FragmentSwitcher.getInstance().pushFragmentInMainActivity(context, new PersonalCenterFragment());
			return getPageClassName();

		}

		public String getPageClassName() {
			return PersonalCenterFragment.class.getName();
		}
	}

	/**
	 * Accepts two keys by overriding isMyType. getType keeps the base "", so the default exact
	 * match is not used.
	 */
	public static class PostDetailPageLauncher extends TargetPageLauncher {

		public boolean isMyType(String type) {
			return !TextUtils.isEmpty(type)
					&& (type.equals("short_video") || type.equals("post"));
		}

		public String launchTargetPage(Context context, LaunchParam param) {
			// A non-numeric or null id is caught here, and "" is returned since no page opened.
			try {
				UIHelper.goToPostDetail(context,
						Integer.valueOf(param.mCommonParam));
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			}
			return getPageClassName();

		}

		public String getPageClassName() {
			return PostDetailFragment.class.getName();
		}
	}

	/**
	 * Overrides getType so it matches "beautyCourse" rather than "beautyfocus". It inherits
	 * getPageClassName, so it reports BeautyGroupMainFragment.
	 */
	public static class BeautyCoursePageLauncher extends BeautyFollowPageLauncher {

		public String getType() {
			return "beautyCourse";
		}

		public String launchTargetPage(Context context, LaunchParam param) {
			UIHelper.goToBeautyGroupCourse(context);
			return getPageClassName();
		}

	}

	/**
	 * Handles "beautyfocus" by opening the follow tab of the beauty group.
	 */
	public static class BeautyFollowPageLauncher extends TargetPageLauncher {

		public String getType() {
			return "beautyfocus";
		}

		public String launchTargetPage(Context context, LaunchParam param) {
			UIHelper.goToBeautyGroupFollow(context);
			return getPageClassName();
		}

		public String getPageClassName() {
			return BeautyGroupMainFragment.class.getName();
		}

	}

	/**
	 * Accepts both spellings, "fans" and "fens", and opens the fans list. The LaunchParam is not
	 * read.
	 */
	public static class MyFansPageLauncher extends TargetPageLauncher {

		public boolean isMyType(String type) {
			return !TextUtils.isEmpty(type)
					&& (type.equals("fans") || type.equals("fens"));
		}

		public String launchTargetPage(Context context, LaunchParam param) {
			UIHelper.gotoFans(context);
			return getPageClassName();
		}

		public String getPageClassName() {
			return ChooseFriendsFragment.class.getName();
		}
	}

	/**
	 * Holds an ordered list of launchers, finds the first that accepts a type, and delegates the
	 * launch to it.
	 */
	public static class LauncherBaseManager {

		/**
		 * Insertion order is lookup order, because isTypeExist returns the first match.
		 */
		public List<TargetPageLauncher> mLauncherList = new ArrayList<>();
		private boolean mIsInited = false;

		/**
		 * Empty hook. TargetTypeManager overrides it to register the concrete launchers.
		 */
		public void initTargetLauncher() {

		}

		/**
		 * indexOf compares with equals, which none of the launcher classes override. So only the
		 * very same instance appended twice is rejected.
		 */
		public void appendLauncher(TargetPageLauncher launcher) {
			int index = mLauncherList.indexOf(launcher);
			if (-1 == index) {
				mLauncherList.add(launcher);
			}
		}

		/**
		 * Linear scan that returns the first launcher whose isMyType accepts the type, or null
		 * when none does.
		 */
		public TargetPageLauncher isTypeExist(String type) {
			TargetPageLauncher launcher;
			for (int i = 0; i < mLauncherList.size(); i++) {
				launcher = mLauncherList.get(i);
				if (launcher.isMyType(type)) {
					return launcher;
				}
			}
			return null;
		}

		/**
		 * Returns "" when no launcher matches. Otherwise it passes on the launcher's own result,
		 * which can itself be "".
		 */
		public String launchTargetPage(Context context, LaunchParam param) {
			TargetPageLauncher launcher = isTypeExist(param.mType);
			return launcher == null ? "" : launcher.launchTargetPage(context,
					param);
		}
	}

	/**
	 * Handles "share_detail" and "balance", opening the user account page in the matching mode.
	 */
	public static class UserAccountPageLauncher extends TargetPageLauncher {

		private static String TYPE_OF_BALANCE = "balance";

		public boolean isMyType(String type) {
			return !TextUtils.isEmpty(type)
					&& (type.equals("share_detail") || type
							.equals(TYPE_OF_BALANCE));
		}

		/**
		 * "balance" selects SHOW_TYPE_BALANCE and "share_detail" selects SHOW_TYPE_REWARD. If the
		 * call throws, the error is printed, but the class name is still returned, so
		 * onJumpHandler does not fall back to its chain.
		 */
		public String launchTargetPage(Context context, LaunchParam param) {
			try {
				UIHelper.gotoUserAccount(context, TYPE_OF_BALANCE.equals(param.mType)
						? UserAccountInfoFragment.SHOW_TYPE_BALANCE : UserAccountInfoFragment.SHOW_TYPE_REWARD);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return getPageClassName();
		}

		public String getPageClassName() {
			return UserAccountInfoFragment.class.getName();
		}
	}

	/**
	 * Base launcher. By default it accepts exactly getType(); subclasses override getType for one
	 * key or isMyType for several. launchTargetPage returns the opened page's class name, or "" to
	 * report that nothing opened.
	 */
	abstract public static class TargetPageLauncher {

		public String getType() {
			return "";
		}

		public boolean isMyType(String type) {
			// A null type gives false, since String.equals(null) is false.
			return getType().equals(type);
		}

		abstract public String getPageClassName();

		abstract public String launchTargetPage(Context context,
				LaunchParam param);

	}

	/**
	 * Carries the four onJumpHandler arguments to a launcher. The constructor overwrites every
	 * default, so a null passed in stays null.
	 */
	public static class LaunchParam {
		protected String mType = "";
		protected String mCommonParam = "";
		protected int mSubId = -1;
		protected String mTitleName = "";

		public LaunchParam(String type, String jumpResult, int subId, String titleName) {
			mType = type;
			mCommonParam = jumpResult;
			mSubId = subId;
			mTitleName = titleName;
		}
	}

	/**
	 * Handles "notify_detail" by showing one system notification built from the parameter.
	 */
	public static class SystemMessageDetailPageLauncher extends TargetPageLauncher {
		public String getType() {
			return "notify_detail";
		}

		public String launchTargetPage(Context context, LaunchParam param) {
			// This launcher needs a SystemMessageLaunchParam, and any other LaunchParam opens
			// nothing and gives "". onJumpHandler builds a plain LaunchParam and calls
			// launchers outside its try block. So "notify_detail" has to be launched through the
			// manager with the subclass.
			if (!(param instanceof SystemMessageLaunchParam)) {
				return "";
			}
			SystemMessageLaunchParam thisParam = (SystemMessageLaunchParam)param;
			// Copies the creation time, content and title into a NotifyItem that the fragment
			// displays.
			NotifyReplyItemViewTypeHelper.NotifyItem item = new NotifyReplyItemViewTypeHelper.NotifyItem();
			item.createTime = thisParam.mCreateTime;
			item.content = thisParam.mContent;
			item.title = thisParam.mTitleName;
			SystemNotificationFragment fragment = new SystemNotificationFragment();
			fragment.setNotification(item);
			// Opens the fragment in a new activity, unlike MyAccountPageLauncher, which pushes
			// into the main activity.
			FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, fragment);
			return getPageClassName();

		}

		public String getPageClassName() {
			return SystemNotificationFragment.class.getName();
		}

		/**
		 * Adds the notification body and creation time to the common launch fields.
		 */
		public static class SystemMessageLaunchParam extends LaunchParam {
			public String mContent = "";
			public long mCreateTime = 0;

			public SystemMessageLaunchParam(String type, String jumpResult, int subId,
														 String titleName, long createTime, String content) {
				super(type, jumpResult, subId, titleName);
				mCreateTime = createTime;
				mContent = content;
			}
		}
	}

	/**
	 * Handles "paypoint_detail" by opening the points page. Failures are printed, not thrown.
	 */
	public static class PayPointsPageLauncher extends TargetPageLauncher {
		public String getType() {
			return "paypoint_detail";
		}

		public String launchTargetPage(Context context, LaunchParam param) {
			try {
				UIHelper.gotoMyPoints(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return getPageClassName();

		}

		/**
		 * Because this is "", onJumpHandler treats the launch as unhandled and runs its chain. No
		 * branch matches "paypoint_detail", so the result is "" even though gotoMyPoints was
		 * called.
		 */
		public String getPageClassName() {
			return "";
		}
	}


}
