/*
 * Builds the content that each share target receives, then opens ShareEntryModuleActivity or sends
 * one share through ShareSDK. The entry methods fill ShareData's shared instance and its
 * per-platform entries in one of two ways. Either setShareInfo parses a JSON object keyed by
 * platform through parserData, or a base ShareData is cloned and its title and text rewritten for
 * each group of platforms. Each entry method then starts the activity and reports a "Share" click
 * event. Because parserData clones the shared instance, anything written to that instance before
 * setShareInfo runs becomes the default for every parsed platform entry. The per-platform send
 * methods report each outcome against ShareData.getInstance() and pass a result message to an
 * optional ShareEventListener.
 */
package com.tordevan.base;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.twitter.Twitter;

import com.tordevan.R;
import com.tordevan.ShareEntryModuleActivity;
import com.tordevan.ShareEntryModuleActivity.ShareData;
import com.tordevan.ShareEntryModuleActivity.ShareEventListener;
import com.tordevan.StatisticsDataHelper;
import com.tordevan.Utility;
import com.tordevan.WebViewInteractionHandler;
import com.tordevan.base.ui.InformationBox;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Every member is static and nothing is stored here. State passed between calls lives in
 * ShareData's shared instance and in the entries added through appendPlatformShareData.
 */
public class ShareSDKUtils
{
	public static void share(final Context context)
	{
	}
	
	/**
	 * Starts from a clone of the shared ShareData, so that instance supplies the defaults.
	 * A missing key keeps the cloned value for that field only, and the other fields are still
	 * read. Any exception is only printed.
	 */
	public static ShareData parserData(JSONObject jsonShareData)
	{
		// Each entry is edited on its own clone, so the fields of one platform stay apart from the
		// others. Only the link is written back, below.
		ShareData shareData = ShareData.getInstance().clone();
		try
		{
			// JSON keys differ from the field names: "content" fills mText, "pic" fills mImageUrl
			// and "link" fills mUrl. Only "title" and "at" match their fields.
			shareData.mTitle = jsonShareData.optString("title", shareData.mTitle);
			shareData.mText = jsonShareData.optString("content", shareData.mText);
			shareData.mAt = jsonShareData.optString("at", shareData.mAt);
			shareData.mImageUrl = jsonShareData.optString("pic", shareData.mImageUrl);
			shareData.mUrl = jsonShareData.optString("link", shareData.mUrl);

			// The test reads the clone's final mUrl. It is therefore also true when "link" was
			// absent but the shared instance already had a URL, and writing that same value back
			// changes nothing.
			if (!TextUtils.isEmpty(shareData.mUrl))
			{
				// A non-empty "link" also replaces the URL on the shared instance. Later keys in
				// the same setShareInfo call clone that instance, so an entry that omits "link"
				// inherits it. A missing "link" leaves the cloned URL in place.
				ShareData.getInstance().mUrl = shareData.mUrl;
			}
		}
		catch (Exception e)
		{
			// After a failure the clone is still returned, keeping whichever fields were assigned
			// before the exception.
			e.printStackTrace();
		}
		// The result is never null, so callers can append it directly.
		return shareData;
	}

	/**
	 * Keys are read in a fixed order: qqzone, qq, wechat, wechatzone, weibo, sms. Because
	 * parserData may write "link" onto the shared instance, an earlier key's link becomes the
	 * default for later keys. Any key not listed here is ignored.
	 */
	public static void setShareInfo(JSONObject jsonShareInfo)
	{
		try
		{
			// isNull is true both for an absent key and for a JSON null, so either case skips
			// these platforms. This method then leaves their existing entries alone.
			if (!jsonShareInfo.isNull("qqzone"))
			{
				// getJSONObject throws when the value is not an object. The catch at the end then
				// stops the whole method, so no later key is read.
				ShareData shareData = parserData(jsonShareInfo.getJSONObject("qqzone"));
				// The same ShareData reference is appended for QQ space, Facebook, Twitter and
				// Instagram.
				ShareData.appendPlatformShareData(ShareEntryModuleActivity.SHARE_TYPE_QQ_SPACE, shareData);
				ShareData.appendPlatformShareData(ShareEntryModuleActivity.SHARE_TYPE_FACEBOOK, shareData);
				ShareData.appendPlatformShareData(ShareEntryModuleActivity.SHARE_TYPE_TWITTER, shareData);
				ShareData.appendPlatformShareData(ShareEntryModuleActivity.SHARE_TYPE_INSTAGRAM, shareData);
			}
			if (!jsonShareInfo.isNull("qq"))
			{
				ShareData shareData = parserData(jsonShareInfo.getJSONObject("qq"));
				ShareData.appendPlatformShareData(ShareEntryModuleActivity.SHARE_TYPE_QQ_FRIEND, shareData);
			}
			if (!jsonShareInfo.isNull("wechat"))
			{
				ShareData shareData = parserData(jsonShareInfo.getJSONObject("wechat"));
				ShareData.appendPlatformShareData(ShareEntryModuleActivity.SHARE_TYPE_WECHAT, shareData);
			}
			if (!jsonShareInfo.isNull("wechatzone"))
			{
				ShareData shareData = parserData(jsonShareInfo.getJSONObject("wechatzone"));
				ShareData.appendPlatformShareData(ShareEntryModuleActivity.SHARE_TYPE_WECHAT_GROUP, shareData);
			}
			if (!jsonShareInfo.isNull("weibo"))
			{
				ShareData shareData = parserData(jsonShareInfo.getJSONObject("weibo"));
				ShareData.appendPlatformShareData(ShareEntryModuleActivity.SHARE_TYPE_XINLANG, shareData);
			}
			if (!jsonShareInfo.isNull("sms"))
			{
				ShareData shareData = parserData(jsonShareInfo.getJSONObject("sms"));
				ShareData.appendPlatformShareData(ShareEntryModuleActivity.SHARE_TYPE_MESSAGE, shareData);
			}
		}
		catch (Exception e)
		{
			// Entries appended before the failure stay in place; the exception is only printed.
			e.printStackTrace();
		}
	}
	
	public static void shareProductDetail(Context context, JSONObject jsonShareInfo, boolean isCurrentLiving)
	{
		// setShareInfo runs before the activity is started, so the entries are already filled when
		// it opens.
		setShareInfo(jsonShareInfo);

		Intent intent = new Intent(context, ShareEntryModuleActivity.class);
		context.startActivity(intent);
		// Only the report label depends on isCurrentLiving. The activity is started before either
		// report.
		if (isCurrentLiving)
		{
			StatisticsDataHelper.EventClickReportData data = new StatisticsDataHelper.EventClickReportData("Share");
			data.appendParam("Share", "直播商品");
			StatisticsDataHelper.getInstance().report(data);
		}
		else
		{
			StatisticsDataHelper.EventClickReportData data = new StatisticsDataHelper.EventClickReportData("Share");
			data.appendParam("Share", "商品");
			StatisticsDataHelper.getInstance().report(data);
		}
	}

	/**
	 * Every entry here is derived from baseShareData, and the JSON path is not used. A fresh clone
	 * is taken before each group is edited, so later edits never reach entries appended earlier.
	 */
	public static void shareLiveProductDetail(Context context, ShareData baseShareData, boolean isCurrentLiving)
	{
		// WeChat friend and QQ friend get the base content unchanged.
		ShareData shareData = baseShareData.clone();
		ShareData.appendPlatformShareData(ShareEntryModuleActivity.SHARE_TYPE_WECHAT, shareData);
		ShareData.appendPlatformShareData(ShareEntryModuleActivity.SHARE_TYPE_QQ_FRIEND, shareData);

		shareData = baseShareData.clone();
		// The product_share_title string resource is put in front of the base title, for the
		// WeChat group entry only.
		shareData.mTitle = context.getResources().getString(R.string.product_share_title) + baseShareData.mTitle;
		shareData.mText = baseShareData.mText;
		ShareData.appendPlatformShareData(ShareEntryModuleActivity.SHARE_TYPE_WECHAT_GROUP, shareData);

		shareData = baseShareData.clone();
		// Title and text are joined with nothing between them; for example, "Lamp" and "Sale" give
		// "LampSale". The text then becomes a single space, not an empty string.
		shareData.mTitle = String.format("%s%s", baseShareData.mTitle, baseShareData.mText);
		shareData.mText = " ";
		// This one object is appended for Weibo, QQ space, Facebook, Twitter and Instagram.
		ShareData.appendPlatformShareData(ShareEntryModuleActivity.SHARE_TYPE_XINLANG, shareData);
		ShareData.appendPlatformShareData(ShareEntryModuleActivity.SHARE_TYPE_QQ_SPACE, shareData);
		ShareData.appendPlatformShareData(ShareEntryModuleActivity.SHARE_TYPE_FACEBOOK, shareData);
		ShareData.appendPlatformShareData(ShareEntryModuleActivity.SHARE_TYPE_TWITTER, shareData);
		ShareData.appendPlatformShareData(ShareEntryModuleActivity.SHARE_TYPE_INSTAGRAM, shareData);

		shareData = baseShareData.clone();
		// The message entry has an empty title. Its body is the base text inserted into the
		// product_share_short_message format string.
		shareData.mTitle = "";
		shareData.mText = String.format(context.getString(R.string.product_share_short_message), baseShareData.mText);
		ShareData.appendPlatformShareData(ShareEntryModuleActivity.SHARE_TYPE_MESSAGE, shareData);

		// The report labels here are the same as in shareProductDetail.
		Intent intent = new Intent(context, ShareEntryModuleActivity.class);
		context.startActivity(intent);
		if (isCurrentLiving)
		{
			StatisticsDataHelper.EventClickReportData data = new StatisticsDataHelper.EventClickReportData("Share");
			data.appendParam("Share", "直播商品");
			StatisticsDataHelper.getInstance().report(data);
		}
		else
		{
			StatisticsDataHelper.EventClickReportData data = new StatisticsDataHelper.EventClickReportData("Share");
			data.appendParam("Share", "商品");
			StatisticsDataHelper.getInstance().report(data);
		}
	}
	
	/**
	 * Opens the share screen with whatever entries are already present and changes none of them.
	 * It reports the activity-page label.
	 */
	public static void showShareUI(Context context)
	{
		Intent intent = new Intent(context, ShareEntryModuleActivity.class);
		context.startActivity(intent);
		StatisticsDataHelper.EventClickReportData data = new StatisticsDataHelper.EventClickReportData("Share");
		data.appendParam("Share", "活动页");
		StatisticsDataHelper.getInstance().report(data);
	}

	/**
	 * ShareData.destory runs first. Every entry is then built with the ShareData constructor from
	 * the image, action URL and award arguments, not cloned from the shared instance.
	 */
	public static void shareCommentDetail(Context context, String threadTitle, String shareImage, String message,
			String shareActionUrl, String shareAward)
	{
		// 微信好友
		ShareData.destory();
		ShareData shareData = new ShareData(shareImage, shareActionUrl, shareAward);
		// threadTitle goes into comment_share_title1 for WeChat friend, QQ friend and WeChat
		// group. The later groups use comment_share_title2.
		shareData.mTitle = String.format(context.getString(R.string.comment_share_title1), threadTitle);
		shareData.mText = message;
		ShareData.appendPlatformShareData(ShareEntryModuleActivity.SHARE_TYPE_WECHAT, shareData);
		// QQ好友
		ShareData.appendPlatformShareData(ShareEntryModuleActivity.SHARE_TYPE_QQ_FRIEND, shareData);
		// 微信朋友圈
		ShareData.appendPlatformShareData(ShareEntryModuleActivity.SHARE_TYPE_WECHAT_GROUP, shareData);

		shareData = new ShareData(shareImage, shareActionUrl, shareAward);
		shareData.mTitle = String.format(context.getString(R.string.comment_share_title2), threadTitle);
		// As in shareLiveProductDetail, the broadcast group gets all of its content in the title
		// and a single-space text.
		shareData.mText = " ";
		ShareData.appendPlatformShareData(ShareEntryModuleActivity.SHARE_TYPE_XINLANG, shareData);
		ShareData.appendPlatformShareData(ShareEntryModuleActivity.SHARE_TYPE_QQ_SPACE, shareData);
		ShareData.appendPlatformShareData(ShareEntryModuleActivity.SHARE_TYPE_FACEBOOK, shareData);
		ShareData.appendPlatformShareData(ShareEntryModuleActivity.SHARE_TYPE_TWITTER, shareData);
		ShareData.appendPlatformShareData(ShareEntryModuleActivity.SHARE_TYPE_INSTAGRAM, shareData);

		shareData = new ShareData(shareImage, shareActionUrl, shareAward);
		shareData.mTitle = "";
		// The message entry has an empty title. The comment_share_title2 text becomes its body.
		shareData.mText = String.format(context.getString(R.string.comment_share_title2), threadTitle);
		ShareData.appendPlatformShareData(ShareEntryModuleActivity.SHARE_TYPE_MESSAGE, shareData);

		Intent intent = new Intent(context, ShareEntryModuleActivity.class);
		context.startActivity(intent);
		StatisticsDataHelper.EventClickReportData data = new StatisticsDataHelper.EventClickReportData("Share");
		// This uses the same report label as sharePostDetail.
		data.appendParam("Share", "帖子");
		StatisticsDataHelper.getInstance().report(data);
	}

	public static void shareVideoDetail(Context context, JSONObject jsonShareInfo) 
	{
		// The flow matches sharePostDetail and shareBrandSpecial, except for the report label.
		// None of the three resets ShareData first. Entries from an earlier share therefore remain
		// for any platform key the JSON does not supply.
		setShareInfo(jsonShareInfo);

		Intent intent = new Intent(context, ShareEntryModuleActivity.class);
		context.startActivity(intent);
		StatisticsDataHelper.EventClickReportData data = new StatisticsDataHelper.EventClickReportData("Share");
		data.appendParam("Share", "视频");
		StatisticsDataHelper.getInstance().report(data);
	}

	public static void sharePostDetail(Context context, JSONObject jsonShareInfo)
	{
		setShareInfo(jsonShareInfo);

		Intent intent = new Intent(context, ShareEntryModuleActivity.class);
		context.startActivity(intent);
		StatisticsDataHelper.EventClickReportData data = new StatisticsDataHelper.EventClickReportData("Share");
		data.appendParam("Share", "帖子");
		StatisticsDataHelper.getInstance().report(data);
	}

	public static void shareBrandSpecial(Context context, JSONObject jsonShareInfo)
	{
		setShareInfo(jsonShareInfo);

		Intent intent = new Intent(context, ShareEntryModuleActivity.class);
		context.startActivity(intent);
		StatisticsDataHelper.EventClickReportData data = new StatisticsDataHelper.EventClickReportData("Share");
		data.appendParam("Share", "分享品牌团");
		StatisticsDataHelper.getInstance().report(data);
	}

	// 图文分享
	public static void shareBeautyAnalysis(Context context, ShareData baseShareData)
	{
		// WeChat friend and QQ friend keep the base title and text with share type 2. The send
		// methods pass any mShareType other than -1 to ShareParams.setShareType.
		ShareData shareData = baseShareData.clone();
		shareData.mShareType = 2;
		shareData.mImagePath = baseShareData.mImagePath;
		ShareData.appendPlatformShareData(ShareEntryModuleActivity.SHARE_TYPE_WECHAT, shareData);
		ShareData.appendPlatformShareData(ShareEntryModuleActivity.SHARE_TYPE_QQ_FRIEND, shareData);

		// The WeChat group entry gets a single-space title and keeps the base text and share type
		// 2.
		shareData = baseShareData.clone();
		shareData.mTitle = " ";
		shareData.mText = baseShareData.mText;
		shareData.mShareType = 2;
		shareData.mImagePath = baseShareData.mImagePath;
		ShareData.appendPlatformShareData(ShareEntryModuleActivity.SHARE_TYPE_WECHAT_GROUP, shareData);

		// The Weibo entry moves the base text into the title, sets a single-space text and clears
		// the URL. Its mShareType stays as cloned.
		shareData = baseShareData.clone();
		shareData.mTitle = baseShareData.mText;
		shareData.mText = " ";
		shareData.mUrl = "";
		shareData.mImagePath = baseShareData.mImagePath;
		ShareData.appendPlatformShareData(ShareEntryModuleActivity.SHARE_TYPE_XINLANG, shareData);

		shareData = baseShareData.clone();
		shareData.mTitle = " ";
		shareData.mText = baseShareData.mText;
		shareData.mShareType = 2;
		// QQ space alone gets a fixed URL in place of the base one, along with share type 2.
		shareData.mUrl = "http://m.sample-shop.example/app";
		shareData.mImagePath = baseShareData.mImagePath;
		ShareData.appendPlatformShareData(ShareEntryModuleActivity.SHARE_TYPE_QQ_SPACE, shareData);

		shareData = baseShareData.clone();
		shareData.mTitle = " ";
		shareData.mText = baseShareData.mText;
		shareData.mImagePath = baseShareData.mImagePath;
		// The message entry's URL is a single space, not empty. Its share type stays as cloned.
		shareData.mUrl = " ";
		ShareData.appendPlatformShareData(ShareEntryModuleActivity.SHARE_TYPE_MESSAGE, shareData);

		// This path starts the activity but reports no statistics event.
		Intent intent = new Intent(context, ShareEntryModuleActivity.class);
		context.startActivity(intent);
	}
	
	public static void shareInviteFriends(Context context, JSONObject jsonShareInfo)
	{
		// ShareData is reset first. The invite award text from earn_point_share and the "app" page
		// tag are then passed to shareOperation.
		ShareData.destory();
		shareOperation(context, jsonShareInfo, context.getString(R.string.earn_point_share), "app", "分享应用");
	}

	public static void shareByH5Request(Context context, JSONObject jsonShareInfo,String fromFriendlyString ,WebViewInteractionHandler.WebPageShareInfo shareInfo)
	{
		// The web page's fields are written onto the shared instance before shareOperation runs
		// setShareInfo. Each parsed platform therefore starts from them and overrides only the
		// keys it supplies. For example, a "wechat" entry holding only "title" keeps the page's
		// picture, content and URL.
		ShareData.destory();
		ShareData shareData = ShareData.getInstance();
		shareData.mTitle = shareInfo.mShareTitle;
		shareData.mImageUrl = shareInfo.mSharePic;
		shareData.mText = shareInfo.mShareContent;
		shareData.mUrl = shareInfo.mShareUrl;
		// The label is the fixed prefix followed directly by fromFriendlyString. For example,
		// "home" gives "网页内分享_home".
		String staticsticShareValue = "网页内分享_" + fromFriendlyString;
		// The award text is passed as an empty string on this path.
		shareOperation(context, jsonShareInfo,"","h5Page",staticsticShareValue);
	}

	public static void shareOperation(Context context, JSONObject jsonShareInfo,String shareAndCashDesc,String fromWhichPage,String staticsticShareValue)
	{
		// shareData is fetched before setShareInfo runs. The award text, source page, empty page
		// parameter and user id are written to it only after setShareInfo has taken its
		// per-platform clones.
		ShareData shareData = ShareData.getInstance();
		setShareInfo(jsonShareInfo);
		shareData.mShareAwardText = shareAndCashDesc;
		shareData.mShareFromWhichPage = fromWhichPage;
		shareData.mPageParam = "";
		// Expects GlobalInfo to hold account info, because getAccountInfo() is dereferenced
		// directly here.
		shareData.mShareUserId = GlobalInfo.getInstance().getAccountInfo().mUserId;
		Intent intent = new Intent(context, ShareEntryModuleActivity.class);
		context.startActivity(intent);
		StatisticsDataHelper.EventClickReportData data = new StatisticsDataHelper.EventClickReportData("Share");
		data.appendParam("Share", staticsticShareValue);
		StatisticsDataHelper.getInstance().report(data);
	}
	
	public static void shareBrand(Context context, JSONObject jsonShareInfo)
	{
		// The steps match shareOperation, but the award text and report label are fixed and
		// mShareFromWhichPage is not assigned.
		ShareData.destory();
		ShareData shareData = ShareData.getInstance();
		setShareInfo(jsonShareInfo);
		shareData.mShareAwardText = context.getString(R.string.product_list_share_brand);
		shareData.mPageParam = "";
		shareData.mShareUserId = GlobalInfo.getInstance().getAccountInfo().mUserId;
		Intent intent = new Intent(context, ShareEntryModuleActivity.class);
		context.startActivity(intent);
		StatisticsDataHelper.EventClickReportData data = new StatisticsDataHelper.EventClickReportData("Share");
		data.appendParam("Share", "分享品牌");
		StatisticsDataHelper.getInstance().report(data);
	}

	public static void shareToapicShow(Context context, JSONObject jsonShareInfo)
	{
		// After the reset, only the empty page parameter and the user id are set. Unlike
		// shareBrand, no award text is set.
		ShareData.destory();
		ShareData shareData = ShareData.getInstance();
		setShareInfo(jsonShareInfo);
		shareData.mPageParam = "";
		shareData.mShareUserId = GlobalInfo.getInstance().getAccountInfo().mUserId;
		Intent intent = new Intent(context, ShareEntryModuleActivity.class);
		context.startActivity(intent);
		StatisticsDataHelper.EventClickReportData data = new StatisticsDataHelper.EventClickReportData("Share");
		data.appendParam("Share", "分享话题");
		StatisticsDataHelper.getInstance().report(data);
	}

	// 分享至微信
	public static void shareWeChat(final Context context, ShareData sharedData, final ShareEventListener eventListener)
	{
		// The WeChat package must be installed. If it is not, a toast shows the app name followed
		// by the cannot-share text, and the method returns with nothing reported.
		if (Utility.isAvilible(context, "com.tencent.mm") == false)
		{
			String apkName = context.getString(R.string.share_platform_apk_wechat);
			String toastMessage = context.getString(R.string.share_platform_cannot_share);
			InformationBox.getInstance().Toast(context, apkName + toastMessage);
			return;
		}

		// When sharedData is null, nothing further happens, not even the prepare toast.
		if (sharedData != null)
		{
			InformationBox.getInstance().Toast(context, context.getString(R.string.share_platform_prepare_to_share));

			// The parameters come from initShareParams for the WeChat type. sharedData supplies
			// only mShareType, and the value -1 keeps whatever type initShareParams set.
			ShareParams sp = ShareEntryModuleActivity.initShareParams(ShareEntryModuleActivity.SHARE_TYPE_WECHAT);
			if (sharedData.mShareType != -1)
			{
				sp.setShareType(sharedData.mShareType);
			}
			Platform plat = ShareSDK.getPlatform(context, "Wechat");
			// Outcomes are reported under the tag "wfriend" against ShareData.getInstance(), not
			// sharedData. On success postShareCallBack runs before eventListener is told. On
			// cancel eventListener is told before the report.
			plat.setPlatformActionListener(new PlatformActionListener()
			{

				@Override
				public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap)
				{
					ShareEntryModuleActivity.sendStaticstisDataReport("wfriend", ShareData.getInstance(), "succ");
					ShareEntryModuleActivity.postShareCallBack();
					if (eventListener != null)
					{
						eventListener.onShare(context.getString(R.string.share_platform_share_success));
					}
				}

				@Override
				public void onError(Platform platform, int i, Throwable throwable)
				{
					ShareEntryModuleActivity.sendStaticstisDataReport("wfriend", ShareData.getInstance(), "fail");
					if (eventListener != null)
					{
						eventListener.onShare(context.getString(R.string.share_platform_share_failure));
					}
				}

				@Override
				public void onCancel(Platform platform, int i)
				{
					if (eventListener != null)
					{
						eventListener.onShare(context.getString(R.string.share_platform_share_cancelled));
					}
					ShareEntryModuleActivity.sendStaticstisDataReport("wfriend", ShareData.getInstance(), "cancel");
				}

			});
			plat.share(sp);

			// This click event is reported as soon as share() has been called, whatever the
			// outcome. The outcome itself is reported by the listener.
			StatisticsDataHelper.EventClickReportData data = new StatisticsDataHelper.EventClickReportData("Share");
			data.appendParam("ShareType", "微信好友");
			StatisticsDataHelper.getInstance().report(data);
		}

	}

	// 分享至微信朋友圈
	public static void shareWeChatCircle(final Context context, ShareData sharedData, final ShareEventListener eventListener)
	{
		// The flow is the same as shareWeChat, with the same package check, but it uses the
		// WechatMoments platform, the WeChat group share type and the tag "wecosys".
		if (Utility.isAvilible(context, "com.tencent.mm") == false)
		{
			String apkName = context.getString(R.string.share_platform_apk_wechat);
			String toastMessage = context.getString(R.string.share_platform_cannot_share);
			InformationBox.getInstance().Toast(context, apkName + toastMessage);
			return;
		}

		if (sharedData != null)
		{
			InformationBox.getInstance().Toast(context, context.getString(R.string.share_platform_prepare_to_share));

			ShareParams sp = ShareEntryModuleActivity.initShareParams(ShareEntryModuleActivity.SHARE_TYPE_WECHAT_GROUP);
			if (sharedData.mShareType != -1)
			{
				sp.setShareType(sharedData.mShareType);
			}
			Platform plat = ShareSDK.getPlatform(context, "WechatMoments");
			plat.setPlatformActionListener(new PlatformActionListener()
			{
				@Override
				public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap)
				{
					ShareEntryModuleActivity.sendStaticstisDataReport("wecosys", ShareData.getInstance(), "succ");
					ShareEntryModuleActivity.postShareCallBack();
					if (eventListener != null)
					{
						eventListener.onShare(context.getString(R.string.share_platform_share_success));
					}
				}

				@Override
				public void onError(Platform platform, int i, Throwable throwable)
				{
					ShareEntryModuleActivity.sendStaticstisDataReport("wecosys", ShareData.getInstance(), "fail");
					if (eventListener != null)
					{
						eventListener.onShare(context.getString(R.string.share_platform_share_failure));
					}
				}

				@Override
				public void onCancel(Platform platform, int i)
				{
					if (eventListener != null)
					{
						eventListener.onShare(context.getString(R.string.share_platform_share_cancelled));
					}

					ShareEntryModuleActivity.sendStaticstisDataReport("wecosys", ShareData.getInstance(), "cancel");
				}
			});
			plat.share(sp);

			StatisticsDataHelper.EventClickReportData data = new StatisticsDataHelper.EventClickReportData("Share");
			data.appendParam("ShareType", "微信朋友圈");
			StatisticsDataHelper.getInstance().report(data);
		}

	}

	// 分享到QQ空间
	public static void shareQZone(final Context context, ShareData shareData, final ShareEventListener eventListener)
	{
		// Requires the QQ package. Unlike the WeChat methods, no prepare toast is shown, and the
		// parameters are built here from shareData instead of initShareParams.
		if (Utility.isAvilible(context, "com.tencent.mobileqq") == false)
		{
			String apkName = context.getString(R.string.share_platform_apk_qq);
			String toastMessage = context.getString(R.string.share_platform_cannot_share);
			InformationBox.getInstance().Toast(context, apkName + toastMessage);
			return;
		}

		if (shareData != null)
		{

			ShareParams sp = new ShareParams();
			// addShareUrlChannelParam is called separately for the title link and for the site
			// URL, both times with the QQ space type.
			sp.setTitleUrl(ShareEntryModuleActivity.addShareUrlChannelParam(shareData.mUrl, ShareEntryModuleActivity.SHARE_TYPE_QQ_SPACE)); // 标题的超链接
			sp.setTitle(shareData.mTitle);
			sp.setText(shareData.mText);
			// The image URL, image data and image path are each set only when present, so any
			// combination of them can reach the platform.
			if (!TextUtils.isEmpty(shareData.mImageUrl))
			{
				sp.setImageUrl(shareData.mImageUrl);
			}
			sp.setComment("我对此分享内容的评论");
			sp.setSite(shareData.mTitle);
			sp.setSiteUrl(ShareEntryModuleActivity.addShareUrlChannelParam(shareData.mUrl, ShareEntryModuleActivity.SHARE_TYPE_QQ_SPACE));
			if (shareData.mImageData != null)
			{
				sp.setImageData(shareData.mImageData);
			}
			if (!TextUtils.isEmpty(shareData.mImagePath))
			{
				sp.setImagePath(shareData.mImagePath);
			}
			if (shareData.mShareType != -1)
			{
				sp.setShareType(shareData.mShareType);
			}

			// Outcomes are reported under the tag "qqzone", with callback ordering matching
			// shareWeChat.
			Platform plat = ShareSDK.getPlatform(context, QZone.NAME);

			plat.setPlatformActionListener(new PlatformActionListener()
			{

				@Override
				public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap)
				{
					ShareEntryModuleActivity.sendStaticstisDataReport("qqzone", ShareData.getInstance(), "succ");
					ShareEntryModuleActivity.postShareCallBack();
					if (eventListener != null)
					{
						eventListener.onShare(context.getString(R.string.share_platform_share_success));
					}
				}

				@Override
				public void onError(Platform platform, int i, Throwable throwable)
				{

					ShareEntryModuleActivity.sendStaticstisDataReport("qqzone", ShareData.getInstance(), "fail");
					if (eventListener != null)
					{
						eventListener.onShare(context.getString(R.string.share_platform_share_failure));
					}

				}

				@Override
				public void onCancel(Platform platform, int i)
				{
					if (eventListener != null)
					{
						eventListener.onShare(context.getString(R.string.share_platform_share_cancelled));
					}
					ShareEntryModuleActivity.sendStaticstisDataReport("qqzone", ShareData.getInstance(), "cancel");
				}
			});

			plat.share(sp);

			StatisticsDataHelper.EventClickReportData data = new StatisticsDataHelper.EventClickReportData("Share");
			data.appendParam("ShareType", "QQ空间");
			StatisticsDataHelper.getInstance().report(data);
		}

	}

	// 分享到新浪微博
	public static void shareSinaWeibo(final Context context, ShareData shareData, final ShareEventListener eventListener)
	{
		// No installation check is made. A null shareData does nothing.
		if (shareData != null)
		{
			ShareParams sp = ShareEntryModuleActivity.initShareParams(ShareEntryModuleActivity.SHARE_TYPE_XINLANG);
			String url = ShareEntryModuleActivity.addShareUrlChannelParam(shareData.mUrl, ShareEntryModuleActivity.SHARE_TYPE_XINLANG);
			// The whole post goes into the text field as title, channel URL, text and mentions,
			// with no separators. For example, "T", "u", "x" and "@a" give "Tux@a".
			String message = shareData.mTitle + url + shareData.mText + shareData.mAt;
			sp.setText(message);
			Platform plat = ShareSDK.getPlatform(context, SinaWeibo.NAME);
			plat.setPlatformActionListener(new PlatformActionListener()
			{

				@Override
				public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap)
				{
					ShareEntryModuleActivity.sendStaticstisDataReport("sina", ShareData.getInstance(), "succ");
					ShareEntryModuleActivity.postShareCallBack();
					if (eventListener != null)
					{
						eventListener.onShare(context.getString(R.string.share_platform_share_success));
					}
				}

				@Override
				public void onError(Platform platform, int i, Throwable throwable)
				{

					ShareEntryModuleActivity.sendStaticstisDataReport("sina", ShareData.getInstance(), "fail");
					if (eventListener != null)
					{
						eventListener.onShare(context.getString(R.string.share_platform_share_failure));
					}

				}

				@Override
				public void onCancel(Platform platform, int i)
				{
					if (eventListener != null)
					{
						eventListener.onShare(context.getString(R.string.share_platform_share_cancelled));
					}
					ShareEntryModuleActivity.sendStaticstisDataReport("sina", ShareData.getInstance(), "cancel");
				}
			});

			plat.share(sp);

			StatisticsDataHelper.EventClickReportData data = new StatisticsDataHelper.EventClickReportData("Share");
			data.appendParam("ShareType", "新浪微博");
			StatisticsDataHelper.getInstance().report(data);
		}
	}

	// 分享到FaceBook
	public static void shareFaceBook(final Context context, ShareData shareData, final ShareEventListener eventListener)
	{
		// Facebook is checked with isClientValid on its platform object, not by package name. The
		// platform is fetched again below for the send.
		Platform platform = ShareSDK.getPlatform(context, Facebook.NAME);
		if (platform.isClientValid() == false)
		{
			String apkName = context.getString(R.string.share_platform_facebook);
			String toastMessage = context.getString(R.string.share_platform_cannot_share);
			InformationBox.getInstance().Toast(context, apkName + toastMessage);
			return;
		}

		if (shareData != null)
		{
			ShareParams sp = ShareEntryModuleActivity.initShareParams(ShareEntryModuleActivity.SHARE_TYPE_FACEBOOK);
			String url = ShareEntryModuleActivity.addShareUrlChannelParam(shareData.mUrl, ShareEntryModuleActivity.SHARE_TYPE_FACEBOOK);
			// The concatenation order is the same as for Weibo: title, URL, text, then mentions.
			String message = shareData.mTitle + url + shareData.mText + shareData.mAt;
			sp.setText(message);
			Platform plat = ShareSDK.getPlatform(context, Facebook.NAME);
			plat.setPlatformActionListener(new PlatformActionListener()
			{

				@Override
				public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap)
				{
					ShareEntryModuleActivity.sendStaticstisDataReport("facebook", ShareData.getInstance(), "succ");
					ShareEntryModuleActivity.postShareCallBack();
					if (eventListener != null)
					{
						eventListener.onShare(context.getString(R.string.share_platform_share_success));
					}
				}

				@Override
				public void onError(Platform platform, int i, Throwable throwable)
				{

					ShareEntryModuleActivity.sendStaticstisDataReport("facebook", ShareData.getInstance(), "fail");
					if (eventListener != null)
					{
						eventListener.onShare(context.getString(R.string.share_platform_share_failure));
					}

				}

				@Override
				public void onCancel(Platform platform, int i)
				{
					if (eventListener != null)
					{
						eventListener.onShare(context.getString(R.string.share_platform_share_cancelled));
					}
					ShareEntryModuleActivity.sendStaticstisDataReport("facebook", ShareData.getInstance(), "cancel");
				}
			});

			plat.share(sp);

			StatisticsDataHelper.EventClickReportData data = new StatisticsDataHelper.EventClickReportData("Share");
			data.appendParam("ShareType", "FaceBook");
			StatisticsDataHelper.getInstance().report(data);
		}

	}

	// 分享到Twitter
	public static void shareTwitter(final Context context, ShareData shareData, final ShareEventListener eventListener)
	{
		// No installation check is made. Here mAt comes before mText, unlike Weibo and Facebook.
		if (shareData != null)
		{
			ShareParams sp = ShareEntryModuleActivity.initShareParams(ShareEntryModuleActivity.SHARE_TYPE_TWITTER);
			
			String url = ShareEntryModuleActivity.addShareUrlChannelParam(shareData.mUrl, ShareEntryModuleActivity.SHARE_TYPE_TWITTER);
			String message = shareData.mTitle + url + shareData.mAt + shareData.mText;
			// An empty message leaves whatever text initShareParams(ShareEntryModuleActivity.SHARE_TYPE_TWITTER) set.
			if (!TextUtils.isEmpty(message))
			{
				// A message over 140 characters is cut to 137 and "..." is appended. A
				// 150-character message thus becomes 137 + 3 = 140. A message of exactly 140
				// characters is left as it is.
				if (message.length() > 140)
				{
					message = message.substring(0, 137) + "...";
				}
				
				sp.setText(message);
			}
			
			Platform plat = ShareSDK.getPlatform(context, Twitter.NAME);
			plat.setPlatformActionListener(new PlatformActionListener()
			{

				@Override
				public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap)
				{
					ShareEntryModuleActivity.sendStaticstisDataReport("twitter", ShareData.getInstance(), "succ");
					ShareEntryModuleActivity.postShareCallBack();
					if (eventListener != null)
					{
						eventListener.onShare(context.getString(R.string.share_platform_share_success));
					}
				}

				@Override
				public void onError(Platform platform, int i, Throwable throwable)
				{

					ShareEntryModuleActivity.sendStaticstisDataReport("twitter", ShareData.getInstance(), "fail");
					if (eventListener != null)
					{
						eventListener.onShare(context.getString(R.string.share_platform_share_failure));
					}

				}

				@Override
				public void onCancel(Platform platform, int i)
				{
					if (eventListener != null)
					{
						eventListener.onShare(context.getString(R.string.share_platform_share_cancelled));
					}
					ShareEntryModuleActivity.sendStaticstisDataReport("twitter", ShareData.getInstance(), "cancel");
				}
			});

			plat.share(sp);

			StatisticsDataHelper.EventClickReportData data = new StatisticsDataHelper.EventClickReportData("Share");
			data.appendParam("ShareType", "Twitter");
			StatisticsDataHelper.getInstance().report(data);
		}
	}

	public static void clearAuth(Context context)
	{
		// ShareSDK is initialized before the platform list is read. Each non-null platform whose
		// isValid() is true then has its stored account removed, and the rest are skipped.
		ShareSDK.initSDK(context);
		Platform[] platform = ShareSDK.getPlatformList();
		
		for (Platform plat : platform)
		{
			if (plat != null && plat.isValid())
			{
				plat.removeAccount();
			}
		}
	}
}
