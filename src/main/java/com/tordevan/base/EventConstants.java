/*
 * Defines only public static final String constants and no behaviour: event identifiers first,
 * then the keys that go with those events, then the values those keys can take, grouped by screen
 * under the existing section comments. Identifiers and keys are ASCII words, most values are
 * Chinese display labels, and one value is a format pattern rather than a fixed label. Several
 * constants in different groups hold exactly the same text, so code that compares strings cannot
 * tell those constants apart. Each field is a compile-time constant set from a literal, so Java
 * copies its value into every class that reads it, and changing one means recompiling those
 * classes.
 */
package com.tordevan.base;

/**
 * Every member is static and final, so the class keeps no mutable state, and the order of
 * declarations has no effect on any value.
 */
public class EventConstants {
    /**
     * The identifiers from here through the ShoppingCart_Settlement entry are all distinct
     * strings, so no identifier stands for two events; their casing is mixed and must be matched
     * exactly.
     */
    public static final String EVENT_ID_Tabbar = "Tabbar"; // 底部栏点击（Tabbar）
    public static final String EVENT_ID_HOME = "Home"; // 首页
    public static final String EVENT_ID_FIND = "Find"; //  搜索导航
    public static final String EVENT_ID_POST_PUBLISH = "PostPublish"; // 美妆圈发帖页
    /**
     * The field name reads Shoppingcart but the stored text is ShoppingCart; only the stored text
     * is what any string comparison sees.
     */
    public static final String EVENT_ID_Shoppingcart = "ShoppingCart"; // 购物车
    public static final String EVENT_ID_Mine = "Mine"; // 个人中心
    /**
     * This holds ProductDetail_AddCart, while AddCart_KEY below holds only AddCart, so the two are
     * different strings and cannot be swapped.
     */
    public static final String EVENT_ID_AddCart = "ProductDetail_AddCart"; // 添加购物车
    /**
     * Holds the same text as Click_KEY, so a string comparison cannot tell this event identifier
     * from that key.
     */
    public static final String EVENT_ID_Click = "Click"; // 所有click事件
    public static final String EVENT_ID_ProductDetail = "ProductDetail"; // 商品详情
    /**
     * Same text as Share_KEY below.
     */
    public static final String EVENT_ID_Share = "Share";// 分享
    public static final String EVENT_ID_Live_AddCart = "Live_AddCart"; // 直播列表-加入购物车
    public static final String EVENT_ID_OrderConfirm = "OrderConfirm";// 订单确认
    public static final String EVENT_ID_OrderConfirm_GoPay = "OrderConfirm_GoPay";// 订单确认-支付
    public static final String EVENT_ID_Order_List = "OrderList";// 订单列表
    public static final String EVENT_ID_Order_Detail = "OrderDetail"; // 订单详情
    public static final String EVENT_ID_OrderFinish = "OrderFinish"; //订单完成页访问量
    /**
     * This ASCII identifier is a different string from Shoppingcart_EventClick_Settlement_VALUE,
     * the Chinese label for the settle button.
     */
    public static final String EVENT_ID_ShoppingCart_Settlement = "ShoppingCart_Settlement";// 购物车意向用户

    // Event id 所有click对应的key
    public static final String Click_KEY = "Click"; // 所有点击的key： Click

    // Event Id 所有Key
    public static final String KEY_HOME_TYPE = "HomeType"; // 主页-点击精选项：HomeType
    /**
     * The text is upper case FLOOR, unlike the mixed-case keys around it; String.equals is
     * case-sensitive, so floor or Floor would not match.
     */
    public static final String KEY_FLOOR = "FLOOR"; // 楼层：FLOOR

    // Event Id 所有Value
    public static final String AddCart_KEY = "AddCart"; // 添加购物车
    /**
     * Holds exactly the same text as Product_EventClick_AddCart_VALUE, so either constant yields
     * an identical string.
     */
    public static final String AddCart_ProductDetail_VALUE = "商品详情-加入购物车"; // 添加购物车来源值: 商品详情

    // Tabbar
    public static final String Tabbar_Type_KEY = "Type"; // 底部栏：tab的类型
    public static final String Tabbar_Type_Home_VALUE = "首页"; // 底部栏：首页
    /**
     * Same text as ProductDetail_From_Category_VALUE.
     */
    public static final String Tabbar_Type_Category_VALUE = "搜索导航"; // 底部栏：搜索（分类）
    public static final String Tabbar_Type_BeautyGroup_VALUE = "美妆圈"; // 底部栏：美妆圈
    public static final String Tabbar_Type_ShoppingCart_VALUE = "购物车"; //底部栏：购物车
    public static final String Tabbar_Type_Personal_VALUE = "个人"; // 底部：个人


    // 所有Click对应的KEY和VALUE
    public static final String HOME_EventClick_KEY = "EventClick"; // 主页点击的key：  EventClick
    /**
     * Category is a different string from the EventClick key above, so a value stored under one is
     * not found under the other.
     */
    public static final String HOME_Category_KEY = "Category"; // 主页类别的key：Category
    /**
     * The home values from here to the end of this section are all distinct from one another, so
     * each one names a single control.
     */
    public static final String HOME_EventClick_LimitBuy_VALUE = "限时抢购"; // 限时抢购
    public static final String HOME_EventClick_BrandGroup_VALUE="精选品牌团"; // 精选品牌团
    public static final String HOME_EventClick_Product_VALUE="今日抢购";// 今日抢购
    /**
     * The search values that follow (keyboard search, clear history, cancel, list item) share this
     * section's key and are told apart only by their text.
     */
    public static final String HOME_EventClick_Search_VALUE = "搜索按钮"; // 搜索按钮: 首页-搜索按钮
    public static final String HOME_EventClick_Category_VALUE = "类别"; // 类别
    public static final String HOME_EventClick_Sign_VALUE = "签到"; // 签到
    public static final String HOME_EventClick_Dynamic_VALUE = "动态项"; // 动态项
    public static final String HOME_EventClick_Starting_VALUE = "每日首发"; // 每日首发
    public static final String HOME_EventClick_MAKEUP_VALUE = "学化妆"; // 学化妆
    public static final String HOME_EventClick_Live_VALUE = "专柜直播"; // 专柜直播
    public static final String HOME_EventClick_DutyFree_VALUE = "极速免税"; // 极速免税
    public static final String HOME_EventClick_Service_VALUE = "客服"; // 客服
    public static final String HOME_EventClick_Banner_VALUE = "轮播图点击"; // 轮播图
    public static final String HOME_EventClick_Brands_VALUE = "品牌按钮"; // 品牌按钮
    public static final String HOME_EventClick_Search_Keyboard_VALUE = "小键盘搜索按钮"; // 小键盘搜索按钮
    public static final String HOME_EventClick_Search_Clear_VALUE = "清除搜索历史"; // 清除搜索历史
    public static final String HOME_EventClick_Search_Cancel_VALUE = "搜索取消按钮"; // 搜索取消按钮
    public static final String HOME_EventClick_Search_Item_VALUE = "搜索列表点击"; // 搜索列表点击

    // 商品列表
    public static final String Product_BeautySearchRow_KEY = "BeautySearchRow"; // 美妆圈搜索出来的商品列表行数：BeautySearchRow
    /**
     * Each of these row keys is a distinct string, so the key tells which list a row came from and
     * the value carries the row position.
     */
    public static final String Product_BeautyRow_KEY = "BeautyRow"; // 美妆圈商品列表：BeautyRow
    public static final String Product_BrandProductRow_KEY = "BrandProductRow"; // 精选品牌团商品列表行数：BrandProductRow
    public static final String Product_SearchProductListRow_KEY = "SearchProductListRow"; // 商品搜索列表：SearchProductListRow
    public static final String Product_PaniBuyingRow_KEY = "PaniBuyingRow"; // 今日抢购：PaniBuyingRow
    /**
     * A java.util.Formatter pattern, not a finished label: String.format(Product_Row_VALUE, 3)
     * yields 第3行. The %d needs an integral argument such as int or long; a String or double throws
     * IllegalFormatConversionException, and no argument throws MissingFormatArgumentException.
     */
    public static final String Product_Row_VALUE = "第%d行"; // 所有进入商品列表的KEY相同，第几行为VALUE

    // 所有ProductDetail
    public static final String ProductDetail_From_KEY = "From"; // 商品详情，从哪里点击进来（From）

    // 所有ProductDetail对应的事件
    public static final String ProductDetail_From_VideoDetail_VALUE = "视频详情"; // 商品详情-视频详情
    /**
     * The same text 通知 is also held by Mine_EventClick_Notify_VALUE.
     */
    public static final String ProductDetail_From_Notification_VALUE = "通知"; // 商品详情-通知
    public static final String ProductDetail_From_OrderList_VALUE="订单列表";
    public static final String ProductDetail_From_OrderDetail_VALUE="订单详情";
    public static final String ProductDetail_From_LogisticsDetail_VALUE="物流详情";
    public static final String ProductDetail_From_PaySuccessRecommend_VALUE = "支付成功推荐";// 商品详情-支付成功推荐
    /**
     * Same text 活动页 as Share_Activity_Web_VALUE.
     */
    public static final String ProductDetail_From_ActivityWeb_VALUE = "活动页"; // 商品详情-活动页
    public static final String ProductDetail_From_ShoppingCartProduct_VALUE = "购物车商品";// 商品详情-: 购物车商品
    public static final String ProductDetail_From_OrderConfirmProductList_VALUE = "订单确认商品列表"; // 商品详情-订单确认商品列表
    public static final String ProductDetail_From_BeautyGroupList_VALUE = "美妆圈列表";// 商品详情-美妆圈列表
    public static final String ProductDetail_From_BeautySearchProductList_VALUE = "美妆圈搜索商品列表"; // 商品详情-美妆圈搜索商品列表
    public static final String ProductDetail_From_BeautyUserProductList_VALUE = "美妆圈个人中心妆品列表"; // 商品详情-美妆圈个人中心妆品列表
    public static final String ProductDetail_From_BrandProductList_VALUE = "精选品牌团商品列表"; // 商品详情-精选品牌团商品列表
    public static final String ProductDetail_From_BeautyAnalysisProduct_VALUE = "颜值分析商品"; //商品详情-颜值分析商品
    /**
     * Unlike most source values, this one embeds a page prefix and a hyphen, giving home and
     * today's flash sale as a single string.
     */
    public static final String ProductDetail_From_HomeProductList_VALUE = "首页-今日抢购"; // 商品详情-首页-今日抢购
    public static final String ProductDetail_From_MyCollectList_VALUE = "我的收藏列表"; // 商品详情-我的收藏列表
    /**
     * Same text as Mine_EventClick_My_Consult_VALUE.
     */
    public static final String ProductDetail_From_MyConsulation_VALUE="我的咨询"; // 商品详情-我的咨询
    /**
     * Same text as Tabbar_Type_Category_VALUE.
     */
    public static final String ProductDetail_From_Category_VALUE="搜索导航"; // 商品详情-搜索导航
    public static final String ProductDetail_From_ProductSearchList_VALUE="商品搜索列表"; // 商品详情-商品搜索列表
    /**
     * ProductDetail_From_ShoppingCartProduct_VALUE, 购物车商品, is a prefix of this value, so a prefix
     * match on that text would also catch the recommendation entry; only whole-string comparison
     * keeps them apart.
     */
    public static final String ProductDetail_From_ShoppingCartProduct_Recommend_VALUE="购物车商品推荐"; // 购物车商品推荐
    public static final String ProductDetail_From_ShoppingCartProduct_Gift_VALUE = "购物车赠品"; // 购物车商品赠品
    public static final String ProductDetail_From_PostDetail_VALUE = "帖子详情"; // 帖子详情

    // 商品详情常用event对应的VALUE
    public static final String Product_EventClick_KEY = "EventClick"; // 商品详情，所有点击的KEY：EventClick
    /**
     * Every value in this group begins with 商品详情-, so the product-detail prefix is part of the
     * stored text itself.
     */
    public static final String Product_EventClick_Post_VALUE = "商品详情-查看晒单"; // 商品详情-晒单
    public static final String Product_EventClick_Video_VALUE = "商品详情-查看视频";// 商品详情-视频
    /**
     * Identical text to AddCart_ProductDetail_VALUE.
     */
    public static final String Product_EventClick_AddCart_VALUE = "商品详情-加入购物车"; // 商品详情-加入购物车
    public static final String Product_EventClick_AllComment_VALUE = "商品详情-查看所有评论"; // 商品详情-查看所有评论
    public static final String Product_EventClick_BuyNow_VALUE = "商品详情-立即购买"; // 商品详情-立即购买
    public static final String Product_EventClick_Banner_VALUE = "商品详情-品牌"; // 商品详情-品牌
    public static final String Product_EventClick_BannerCar_VALUE = "商品详情-品牌直通车"; // 商品详情-品牌直通车
    public static final String Product_EventClick_Collect_VALUE = "商品详情-收藏"; // 商品详情-收藏
    public static final String Product_EventClick_Coupon_VALUE = "商品详情-领取优惠券";
    public static final String Product_EventClick_Details_VALUE = "商品详情-点击图文详情"; // 商品详情-图文详情
    public static final String Product_EventClick_GoHome_VALUE = "商品详情-返回首页"; // 商品详情-返回首页
    public static final String Product_EventClick_GoShoppingCart_VALUE = "商品详情-点击购物车图标"; // 商品详情-购物车
    public static final String Product_EventClick_GroupReminder_VALUE = "商品详情-团购提醒"; // 商品详情-团购提醒
    public static final String Product_EventClick_GuessULike_VALUE = "商品详情-猜你喜欢商品"; // 商品详情-猜你喜欢商品
    /**
     * GuessULike and GuessYouLike are two distinct strings: the other one ends with an extra 商品,
     * so they stand for different clicks.
     */
    public static final String Product_EventClick_GuessYouLike_VALUE = "商品详情-猜你喜欢"; // 商品详情-猜你喜欢
    /**
     * The generic share value is not a prefix of the channel-specific values that follow, because
     * those insert the channel before 分享, so each is matched as a whole string.
     */
    public static final String Product_EventClick_Goshare_VALUE = "商品详情-分享"; // 商品详情-分享
    public static final String Product_EventClick_Goshare_VALUE_WECHAT_FRIEND = "商品详情-微信朋友分享"; // 商品详情-微信朋友分享
    public static final String Product_EventClick_Goshare_VALUE_WECHAT_GROUP = "商品详情-微信朋友圈分享"; // 商品详情-微信朋友圈分享
    public static final String Product_EventClick_Goshare_VALUE_FACEBOOK = "商品详情-FaceBook分享"; // 商品详情-FaceBook分享
    public static final String Product_EventClick_Goshare_VALUE_TWITTER = "商品详情-Twitter分享"; // 商品详情-Twitter分享
    public static final String Product_EventClick_LiveBusiness_VALUE = "商品详情-直播商家列表"; // 商品详情-直播商家列表
    public static final String Product_EventClick_LiveHome_VALUE = "商品详情-直播首页"; // 商品详情-直播首页
    public static final String Product_EventClick_LiveProductDetail_VALUE = "商品详情-直播商品详情"; // 商品详情-直播商品详情
    public static final String Product_EventClick_MorePost_VALUE = "商品详情-查看更多晒单"; // 商品详情-查看更多晒单
    public static final String Product_EventClick_MoreVideo_VALUE = "商品详情-查看更多视频"; // 商品详情-查看更多视频
    public static final String Product_EventClick_OnlineConsult_VALUE = "商品详情-在线留言"; // 商品详情-在线留言
    public static final String Product_EventClick_Effect_VALUE = "商品详情-功效"; // 商品详情-功效
    public static final String Product_EventClick_Explain_VALUE = "商品详情-说明"; // 商品详情-说明
    public static final String Product_EventClick_Praise_VALUE = "商品详情-评论点赞"; // 商品详情-评论点赞
    public static final String Product_EventClick_UnCollect_VALUE = "商品详情-取消收藏"; // 商品详情-取消收藏

    /**
     * Differs from Product_EventClick_Effect_VALUE only by its 搜索 suffix, so the effect click and
     * the effect search are separate strings.
     */
    public static final String Product_EventClick_EFFICIENCY = "商品详情-功效搜索"; // 商品详情-商品功效搜索

    // 分享常用key对应的VALUE
    public static final String Share_KEY = "Share"; // 分享：Share
    public static final String Share_Brand_VALUE = "分享品牌"; // 分享品牌
    public static final String Share_Brand_Special_VALUE = "分享品牌团"; // 分享品牌团
    /**
     * This and the post and video values are bare nouns without the 分享 prefix that other values in
     * this group carry, so the whole set cannot be picked out by one prefix.
     */
    public static final String Share_Product_VALUE = "商品"; // 分享商品
    public static final String Share_Post_VALUE = "帖子"; // 分享帖子
    public static final String Share_Video_VALUE = "视频"; // 分享视频
    /**
     * Same text as Mine_EventClick_Share_App_VALUE.
     */
    public static final String Share_App_VALUE = "分享应用"; // 分享应用
    public static final String Share_Brand_Topic_VALUE = "分享话题"; // 分享话题
    public static final String Share_Activity_Web_VALUE = "活动页"; // 活动页面分享
    public static final String Share_Live_Product_VALUE = "直播商品"; // 直播商品

    // 分享-类型
    public static final String Share_Type_KEY = "ShareType"; // 分享：分享类型key： ShareType
    public static final String Share_Type_WeChat_Friend_VALUE = "微信好友"; // 分享类型：微信好友
    public static final String Share_Type_WeChat_Group_VALUE = "微信朋友圈"; // 分享类型：微信朋友圈
    public static final String Share_Type_QQ_Friend_VALUE = "QQ好友"; // 分享类型：QQ好友
    public static final String Share_Type_QQ_Space_VALUE = "QQ空间"; // 分享类型：QQ空间
    public static final String Share_Type_Sina_VALUE = "新浪微博"; // 分享类型：新浪微博
    public static final String Share_Type_Short_Message_VALUE = "短信分享"; // 分享类型：短信分享
    /**
     * The value is capitalised FaceBook; an exact comparison against Facebook would fail.
     */
    public static final String Share_Type_FaceBook_VALUE = "FaceBook"; // 分享类型：FaceBook
    public static final String Share_Type_Twitter_VALUE = "Twitter"; // 分享类型：Twitter
    public static final String Share_Type_Instagram_VALUE = "Instagram"; // 分享类型：Instagram

    // 分享领券
    public static final String Share_Coupon_KEY = "ShareCoupon"; // 分享，分享领取优惠券 ShareCoupon
    public static final String Share_VALUE_H5_SHARE="网页内分享"; // 网页内分享
    public static final String Share_Coupon_VALUE ="分享领券-发优惠红包"; // 分享领券
    /**
     * The three source values 订单, 支付成功 and 晒单成功 are short bare labels with no section prefix.
     */
    public static final String Share_Coupon_Order_VALUE = "订单"; // 订单
    public static final String Share_Coupon_PaySuccess_VALUE = "支付成功"; //支付成功
    public static final String Share_Coupon_CommentSuccess_VALUE = "晒单成功"; //晒单成功
    /**
     * This popup key is a different string from ShareCoupon, and its value differs from
     * Share_Coupon_VALUE only by the inserted 弹出框 (popup) segment, so the two must be compared in
     * full.
     */
    public static final String  Share_Coupon_Popup_KEY = "ShareCouponPopup";
    public static final String  Share_Coupon_Popup_VALUE = "分享领券-弹出框发优惠红包";

    // Find
    public static final String FIND_EventClick_KEY = "EventClick"; // Find：EventClick，值：搜索按钮

    // POST_PUBLISH
    public static final String POST_PUBLISH_EventClick_KEY = "EventClick"; // Post：EventClick，值：点击相关按钮
    public static final String POST_PUBLISH_From_KEY = "From"; // Post：From，值：从哪里进入美颜页
    public static final String POST_PUBLISH_Sticker_KEY = "Sticker"; // Post：Sticker，值：贴纸的名字
    public static final String POST_PUBLISH_StickerRow_KEY = "StickerRow"; // Post：StickerRow，值：贴纸行数
    public static final String POST_PUBLISH_Filter_KEY = "Filter"; // Post：Filter，值：滤镜的名字
    public static final String POST_PUBLISH_FilterRow_KEY = "FilterRow"; // Post：FilterRow，值：滤镜行数

    // Shoppingcart
    public static final String Shoppingcart_EventClick_KEY = "EventClick"; // 购物车事件：EventClick
    /**
     * Every cart value begins with 购物车-, and none is a prefix of another, so prefix and
     * whole-string matching agree here.
     */
    public static final String Shoppingcart_EventClick_Coupon_VALUE = "购物车-优惠券"; // 购物车-优惠券
    public static final String Shoppingcart_EventClick_CheckCoupon_VALUE = "购物车-领取优惠券"; // 购物车-领取优惠券
    public static final String Shoppingcart_EventClick_SelectProduct_VALUE = "购物车-单个选中商品"; // 购物车-单个商品
    public static final String Shoppingcart_EventClick_Similar_VALUE = "购物车-找相似"; // 购物车-找相似
    public static final String Shoppingcart_EventClick_DeleteProduct_VALUE = "购物车-删除商品"; // 购物车-删除商品
    public static final String Shoppingcart_EventClick_GetOutAllProduct_VALUE = "购物车-清除失效商品"; // 购物车-清除失效商品
    public static final String Shoppingcart_EventClick_SelectAllProduct_VALUE = "购物车-全选商品"; // 购物车-全选商品
    public static final String Shoppingcart_EventClick_Settlement_VALUE = "购物车-结算"; // 购物车-结算
    public static final String Shoppingcart_EventClick_GoCoudan_VALUE = "购物车-去凑单"; // 购物车-去凑单
    public static final String Shoppingcart_EventClick_GoHome_VALUE = "购物车-去逛逛（没商品）"; // 购物车-去逛逛（没商品）

    // Mine
    public static final String Mine_EventClick_KEY = "EventClick"; // Mine事件: EventClick
    /**
     * Mine values are bare labels without a screen prefix, so several equal values elsewhere: 余额
     * matches OrderConfirm_GoPay_PayMethod_Balance_VALUE and 通知 matches
     * ProductDetail_From_Notification_VALUE.
     */
    public static final String Mine_EventClick_Follow_VALUE = "关注"; // 关注
    public static final String Mine_EventClick_Fan_VALUE = "粉丝"; // 粉丝
    public static final String Mine_EventClick_Login_VALUE = "登录/注册"; // 登录/注册
    public static final String Mine_EventClick_Favourite_VALUE = "心愿单"; // 我的收藏：心愿单
    public static final String Mine_EventClick_Posts_Collect_VALUE = "帖子收藏"; // 帖子收藏
    public static final String Mine_EventClick_Avatar_VALUE = "头像"; // 头像
    public static final String Mine_EventClick_All_Order_VALUE = "全部订单"; // 全部订单
    /**
     * 待付款, 待发货 and 待晒单 in this group are the same strings as Order_List_Tab_UnPaid_VALUE,
     * Order_List_Tab_Paid_VALUE and Order_List_Tab_Comment_VALUE.
     */
    public static final String Mine_EventClick_Order_Unpaid_VALUE = "待付款"; // 待付款
    public static final String Mine_EventClick_Order_Paid_VALUE = "待发货"; // 待发货
    public static final String Mine_EventClick_Order_Receiving_VALUE = "待收货"; // 待收货
    public static final String Mine_EventClick_Order_Comment_VALUE = "待晒单"; // 待晒单
    public static final String Mine_EventClick_Refunds_VALUE = "退款售后"; // 退款售后
    public static final String Mine_EventClick_My_Coupon_VALUE = "优惠券"; // 优惠券
    public static final String Mine_EventClick_Earn_Points_VALUE = "赚取积分"; // 赚取积分
    public static final String  Mine_EventClick_Balance_VALUE = "余额"; // 余额
    public static final String Mine_EventClick_Redpacket_VALUE = "红包"; // 红包
    public static final String Mine_EventClick_Points_Mall_VALUE = "积分商城"; // 积分商城
    public static final String Mine_EventClick_My_Posts_VALUE = "我的帖子"; // 我的帖子
    public static final String Mine_EventClick_My_Join_VALUE = "我的参与"; // 我的参与
    public static final String Mine_EventClick_My_Consult_VALUE = "我的咨询"; // 我的咨询
    public static final String Mine_EventClick_Dynamic_Item_VALUE = "动态栏目"; // 动态栏目
    public static final String Mine_EventClick_Suggestion_VALUE = "意见反馈"; // 意见反馈
    public static final String Mine_EventClick_Notify_VALUE="通知"; // 通知
    public static final String Mine_EventClick_Setting_VALUE = "设置"; // 设置
    public static final String Mine_EventClick_Contact_Service = "联系客服"; // 联系客服
    public static final String Mine_EventClick_Other_App_VALUE = "推荐应用"; // 推荐应用
    public static final String Mine_EventClick_Share_App_VALUE = "分享应用"; // 分享应用
    public static final String Mine_EventClick_Follow_Tag = "关注标签"; // 关注标签
    public static final String Mine_EventClick_Follow_Album = "关注专辑"; // 关注专辑
    public static final String Mine_EventClick_Follow_Brand = "关注品牌";// 关注品牌
    public static final String Mine_EventClick_User_Account = "账户";// 账户
    public static final String Mine_EventClick_Share_Beauty_VALUE = "分享我的美丽"; // 分享我的美丽
    public static final String Mine_EventClick_Switch_Home = "首页切换"; // 首页切换





    // 常用key对应的值
    public static final String Live_AddCart_KEY = "LiveAddCart"; // 直播列表-加入购物车：LiveAddCart
    /**
     * The key LiveAddCart has no underscore, so it is not equal to the Live_AddCart event
     * identifier.
     */
    public static final String Live_AddCart_VALUE = "直播-加入购物车"; // 直播列表-加入购物车：LiveAddCart：直播-加入购物车

    // OrderConfirm
    public static final String OrderConfirm_EventClick_KEY = "EventClick"; // 订单确认：EventClick：
    /**
     * Each OrderConfirm value carries the 订单确认- prefix in its stored text, unlike the order list
     * and order detail values below.
     */
    public static final String OrderConfirm_EventClick_Address_VALUE = "订单确认-选择地址"; // 订单确认-选择地址
    public static final String OrderConfirm_EventClick_Product_VALUE = "订单确认-查看商品"; // 订单确认-查看商品
    public static final String OrderConfirm_EventClick_GoPay_VALUE= "订单确认-去付款"; // 订单确认-去付款

    // OrderConfirm_GoPay
    public static final String  OrderConfirm_GoPay_PayMethod_KEY = "PayMethod"; // 订单确认-支付：PayMethod:
    /**
     * PAYPAL is upper case and QQ is Latin, while the other methods are Chinese names; comparisons
     * are exact, so the casing matters.
     */
    public static final String OrderConfirm_GoPay_PayMethod_PAYPAL_VALUE = "PAYPAL"; // 支付方式：PAYPAL
    public static final String OrderConfirm_GoPay_PayMethod_Kuaiqian_VALUE = "快钱"; // 支付方式：快钱
    public static final String OrderConfirm_GoPay_PayMethod_Alipay_VALUE = "支付宝"; //支付方式：支付宝
    public static final String OrderConfirm_GoPay_PayMethod_WeChat_VALUE = "微信"; //支付方式：微信
    public static final String OrderConfirm_GoPay_PayMethod_QQ_VALUE = "QQ"; //支付方式：QQ
    /**
     * Same text 余额 as Mine_EventClick_Balance_VALUE.
     */
    public static final String OrderConfirm_GoPay_PayMethod_Balance_VALUE = "余额"; //支付方式：余额
    /**
     * Same key text money as ShoppingCart_Money_KEY, so the payment amount and the cart bucket
     * label are stored under one key string.
     */
    public static final String OrderConfirm_GoPay_Money_KEY = "money";  // 金额 money
    // 留言
    public static final String OrderConfirm_GoPay_Remarks_KEY = "remarks"; // 留言状态：
    /**
     * The numeric suffixes only tell the two apart: VALUE1 reads as has a message and VALUE2 as no
     * message.
     */
    public static final String OrderConfirm_GoPay_Remarks_VALUE1 = "有留言";
    public static final String OrderConfirm_GoPay_Remarks_VALUE2 = "无留言";

    //ShoppingCart
    public static final String ShoppingCart_Money_KEY = "money";  // 购物车-结算：money：100以下， 100-200，200-300，300-400 ，400-500 ， 500以上
    public static final String ShoppingCart_Money_VALUE1 ="100以下"; // 100以下
    public static final String ShoppingCart_Money_VALUE2 ="100-200"; // 100-200
    public static final String ShoppingCart_Money_VALUE3 ="200-300"; // 200-300
    public static final String ShoppingCart_Money_VALUE4 ="300-400"; // 300-400
    public static final String ShoppingCart_Money_VALUE5 ="400-500"; // 400-500
    public static final String ShoppingCart_Money_VALUE6 ="500以上"; // 500以上
    // 订单列表
    public static final String Order_List_EventClick_KEY = "EventClick"; // 订单列表，event的key： EventClick
    /**
     * Order list values have no screen prefix, and 取消订单, 删除订单 and 跳转到商品详情 are identical to the
     * Order_Detail values of the same meaning.
     */
    public static final String Order_List_EventClick_GoPay_VALUE = "去支付"; // 订单列表，去支付：GoPay
    public static final String Order_List_EventClick_Share_VALUE = "分享"; // 订单列表，分享： Share

    // 订单列表，订单Tab
    public static final String Order_List_Tab_KEY = "TabClick"; // 订单列表，tab的key：TabClick
    public static final String Order_List_Tab_All_VALUE = "全部"; // 订单列表，全部：All
    public static final String Order_List_Tab_UnPaid_VALUE = "待付款"; // 订单列表，待付款：UnPaid
    public static final String Order_List_Tab_Paid_VALUE = "待发货"; // 订单列表，待发货：Paid
    public static final String Order_List_Tab_Delivered_VALUE = "已发货"; // 订单列表，已发货：Delivered
    /**
     * 待晒单 here equals Mine_EventClick_Order_Comment_VALUE, but the Delivered tab's 已发货 is not the
     * same string as Mine's 待收货.
     */
    public static final String Order_List_Tab_Comment_VALUE = "待晒单"; // 订单列表， 待晒单：Comment

    public static final String Order_List_EventClick_Cancel_Order_VALUE = "取消订单"; // 订单列表-取消订单：Cancel
    public static final String Order_List_EventClick_Delete_Order_VALUE = "删除订单"; // 订单列表-删除订单：Delete
    public static final String Order_List_EventClick_Go_OrderDetail_VALUE = "跳转到订单详情"; // 订单列表-跳转到订单详情：GoOrderDetail
    public static final String Order_List_EventClick_Go_ProductDetail_VALUE = "跳转到商品详情"; // 订单列表-跳转到商品详情：GoProductDetail
    // KEY
    public static final String Order_List_PayType_KEY = "PayType"; // 订单列表，支付方式的键：PayType

    // 订单详情
    public static final String Order_Detail_EventClick_KEY = "EventClick"; // 订单详情，事件的KEY：EventClick
    /**
     * The English words in the existing comments are not part of the stored text; only the Chinese
     * label is.
     */
    public static final String Order_Detail_EventClick_Buy_Again_VALUE = "再次购买"; // 订单详情-再次购买：BuyAgain
    public static final String Order_Detail_EventClick_Cancel_Order_VALUE = "取消订单"; // 订单详情-取消订单：Cancel
    public static final String Order_Detail_EventClick_Comment_VALUE = "评论-晒单"; // 订单详情-评论： Comment
    public static final String Order_Detail_EventClick_Confirm_VALUE = "确认收货"; // 订单详情-确认收货：Confirm
    public static final String Order_Detail_EventClick_Delete_Order_VALUE = "删除订单"; // 订单详情-删除订单：Delete
    public static final String Order_Detail_EventClick_GoPay_VALUE = "去付款"; // 订单详情-去付款：GoPay
    public static final String Order_Detail_EventClick_Go_Logistics_VALUE = "跳转到物流详情"; // 订单详情-跳转到物流详情：GoLogistics
    public static final String Order_Detail_EventClick_Go_ProductDetail_VALUE = "跳转到商品详情"; // 订单详情-跳转到商品详情：GoProductDetail
    /**
     * 分享领券 is shorter than Share_Coupon_VALUE, which adds a -发优惠红包 suffix, so the two strings do
     * not match.
     */
    public static final String Order_Detail_EventClick_Share_VALUE = "分享领券"; // 订单详情-分享领券：Share
    public static final String Order_Detail_EventClick_Refunds_VALUE = "退货退款"; // 订单详情-退货退款 ：Refunds
    // 支付
    public static final String Order_Detail_PayType_KEY = "PayType"; // 订单详情-支付方式：PayType


}
