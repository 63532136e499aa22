/*
 * Shows a share sheet and sends the shared content to one social platform through ShareSDK.
 * onCreate picks a layout, starts the SDK and wires the click listeners. ShareItemOnClickListener
 * checks that the platform's app is present, calls a per-platform onShareX method to build the
 * parameters from ShareData, and records which channel was chosen. ShareActionListener receives
 * the SDK result, reports it to statistics and the static listener, and posts a Message that
 * handleMessage turns into a toast and possibly finish(). Callers set the static callback fields
 * before launching this screen, and onDestroy clears them.
 */
package com.tordevan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.instagram.Instagram;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.twitter.Twitter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.mob.tools.utils.UIHandler;
import com.tordevan.StatisticsDataHelper.BusinessReportData;
import com.tordevan.StatisticsDataHelper.EventClickReportData;
import com.tordevan.base.Debuger;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.InformationBox;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

/***
 * 分享模块入口
 * 
 */
public class ShareEntryModuleActivity extends Activity {
	/**
	 * Static, so a caller sets it before starting this screen. It fires on success from onResume
	 * and from handleMessage, and is cleared in onResume and onDestroy.
	 */
	public static ShareSuccessCallback mCallback;
	/**
	 * Receives the ACTION_ENTER, ACTION_SUCCESS, ACTION_FAIL or ACTION_CANCEL strings; it is
	 * cleared after an onResume success and in onDestroy.
	 */
	public static ShareEventListener mShareEventListener;
	/**
	 * Invoked only from handleMessage, and only when mEvaluate is true.
	 */
	public static PaymentSuccessFragment.showEvaluateInterface mShowEvaluateInterface;
	
	/**
	 * Read from the "Evaluate" intent extra. When true, every SDK callback (success, failure or
	 * cancel) calls mShowEvaluateInterface.show().
	 */
	private boolean mEvaluate = false;
	/**
	 * Set true only by the SMS and QQ click branches before sharing starts; onResume treats a
	 * return while it is still true as a completed share.
	 */
	private boolean isSharing = false;

	/**
	 * Each code is the index of its view in LAYOUT_IDS and the key for ShareData.getShareData and
	 * addShareUrlChannelParam, so the two lists must keep the same order.
	 */
	public static final int SHARE_TYPE_XINLANG = 0;
	public static final int SHARE_TYPE_WECHAT = 1;
	public static final int SHARE_TYPE_WECHAT_GROUP = 2;
	public static final int SHARE_TYPE_MESSAGE = 3;
	public static final int SHARE_TYPE_QQ_FRIEND = 4;
	public static final int SHARE_TYPE_QQ_SPACE = 5;
	public static final int SHARE_TYPE_FACEBOOK = 6;
	public static final int SHARE_TYPE_TWITTER = 7;
	public static final int SHARE_TYPE_INSTAGRAM = 8;
	// 分享类型
	public int mShareType = SHARE_TYPE_XINLANG;
	
	/**
	 * Stops the success toast for Sina Weibo; it is reset to false on every click.
	 */
	private boolean mIsShareSinaWeibo = false;
	/**
	 * While true, handleMessage leaves isSharing and finishing the screen to onResume. It is reset
	 * on every click and set only after the SMS platform has been obtained.
	 */
	private boolean mIsShareShortMessage = false;
	
	/**
	 * Stored at the end of each click so that the later succ, cancel and fail reports name the
	 * same channel as the "share" report.
	 */
	private String mPlatformShareTo = "";

	/**
	 * A single instance serves every platform; as an inner class it reads and writes this
	 * activity's flags.
	 */
	private ShareActionListener mShareActionListener = new ShareActionListener();

	/**
	 * Position i holds the view for share type i; ShareItemOnClickListener compares a clicked
	 * view's id against these fixed positions.
	 */
	public static final int[] LAYOUT_IDS = { 
		R.id.layout_xinlang
		, R.id.layout_wechat
		, R.id.layout_wechat_group 
		, R.id.layout_message
		, R.id.layout_qq_friend
		, R.id.layout_qq_space
		, R.id.layout_facebook
		, R.id.layout_twitter
		, R.id.layout_instagram};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initUI, which looks up views in it.
		setContentView();
		
		Intent intent = this.getIntent();
		if (intent != null) {
			// A missing intent or extra leaves mEvaluate false.
			mEvaluate = intent.getBooleanExtra("Evaluate", false);
		}

		// The SDK is initialised before initUI wires clicks, because every share path calls
		// ShareSDK.getPlatform. After this, the "open" report is sent with an empty channel.
		ShareSDK.initSDK(this);

		/**
		 * 初始化窗口信息
		 */
		initUI();
		
		//分享布局打开上报
		sendStaticstisDataReport("", ShareData.getInstance(), "open");
	}
	
	/**
	 * The international layout and the Chinese layout must both contain tv_copy, ly_cancel and
	 * tv_awardText, because initUI uses them without null checks.
	 */
	protected void setContentView() {
		/** 1. 国际版：进入国际版分享页面 */
		if(CurrencyTypeHelper.getInstance().getInternationalVersionStatus() == CurrencyTypeHelper.VERSION_STATUS_INTERNATIONAL) {
			setContentView(R.layout.fragment_share_entry_of_international);
		} 
		/** 2. 中文版： 进入中文版分享页面 */
		else {
			setContentView(R.layout.fragment_share_entry);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// SMS and QQ set isSharing before leaving the app, so coming back here counts as a
		// finished share, unless QQ reported a cancel or failure first. Both static callbacks
		// fire once, are cleared, and the screen closes.
		if (this.isSharing) {
			// Cleared before the callbacks run, so a second onResume does not report the same
			// share twice.
			this.isSharing = false;
			if (mCallback != null) {
				mCallback.onSuccess();
				mCallback = null;
			}
			if (mShareEventListener != null) {
				mShareEventListener.onShare(ShareEventListener.ACTION_SUCCESS);
				mShareEventListener = null;
			}
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Because these are static, clearing them here means a caller must set them again before
		// each launch.
		mCallback = null;
		mShareEventListener = null;
		mShowEvaluateInterface = null;
	}

	/****
	 * 初始化UI
	 */
	protected void initUI() {

		View v_copy = (View) findViewById(R.id.tv_copy);
		v_copy.setOnClickListener(new CopyUrlOnClickListener());

		View v_cancel = (View) findViewById(R.id.ly_cancel);
		v_cancel.setOnClickListener(new CancelOnClickListener());

		TextView v_award = (TextView) findViewById(R.id.tv_awardText);

		// The award text replaces the layout's text only when it is non-null and non-empty.
		if (ShareData.getInstance().mShareAwardText != null
				&& ShareData.getInstance().mShareAwardText.length() > 0) {
			v_award.setText(ShareData.getInstance().mShareAwardText);
		}

		// One listener serves every channel view and tells them apart by view id. The null check
		// skips ids that the current layout does not contain.
		ShareItemOnClickListener listener = new ShareItemOnClickListener();
		for (int i = 0; i < ShareEntryModuleActivity.LAYOUT_IDS.length; i++) {
			View v = findViewById(ShareEntryModuleActivity.LAYOUT_IDS[i]);
			if (v != null) {
				v.setOnClickListener(listener);
			}
		}
	}

	/***
	 * 为分享链接后面加上渠道参数
	 * 
	 * @param url
	 * @param channel
	 * @return
	 */
	public static String addShareUrlChannelParam(String url, int channel) {
		// Example: channel 1 produces "vachannel=wechat". A code outside 0–8 leaves "vachannel="
		// with an empty value. Utility.appendUrlParam then joins the pair to the url.
		String strTemp = "vachannel=";
		if (channel == ShareEntryModuleActivity.SHARE_TYPE_XINLANG) {
			strTemp += "weibo"; // 微博
		} else if (channel == ShareEntryModuleActivity.SHARE_TYPE_WECHAT) {
			strTemp += "wechat"; // 微信
		} else if (channel == ShareEntryModuleActivity.SHARE_TYPE_WECHAT_GROUP) {
			strTemp += "wechatgroup"; // 微信朋友圈
		} else if (channel == ShareEntryModuleActivity.SHARE_TYPE_QQ_FRIEND) {
			strTemp += "qq"; // qq
		} else if (channel == ShareEntryModuleActivity.SHARE_TYPE_QQ_SPACE) {
			strTemp += "qzone"; // qq空间
		} else if (channel == ShareEntryModuleActivity.SHARE_TYPE_MESSAGE) {
			strTemp += "message"; // 短信
		} else if (channel == ShareEntryModuleActivity.SHARE_TYPE_FACEBOOK) {
			strTemp += "facebook"; // facebook
		} else if (channel == ShareEntryModuleActivity.SHARE_TYPE_TWITTER) {
			strTemp += "twitter"; // twitter
		} else if (channel == ShareEntryModuleActivity.SHARE_TYPE_INSTAGRAM) {
			strTemp += "instagram"; // instagram
		}
		
		return Utility.getInstance().appendUrlParam(url, strTemp);
	}
	
	/***
	 * 初始化分享参数
	 * 
	 * @param channel
	 * @return
	 */
	public static ShareParams initShareParams(int channel) {
		// A per-channel ShareData is used if one was registered; otherwise the default instance is
		// used. sp stays null only when a null ShareData was registered for the channel.
		ShareData sd = ShareData.getShareData(channel);
		ShareParams sp = null;
		if (sd != null) {
			sp = new ShareParams();
			
			// Only the last value set is sent, unless a caller overrides it with
			// ShareData.mShareType.
			sp.setShareType(1);
			sp.setShareType(4);
			
			/**
			 * 支持SetImageData属性，设置直接存成bitmap到sp。用户不需要主动去存储到本地。
			 */
			if(sd.mImageData != null){
				// The bitmap is passed only when present, and the image url and path only when
				// non-empty, so empty strings never reach ShareParams.
				sp.setImageData(sd.mImageData);
			}
			
			sp.setTitle(sd.mTitle);
			sp.setText(sd.mText);
			// The link is tagged with its channel; for example, SHARE_TYPE_XINLANG appends
			// vachannel=weibo.
			sp.setUrl(ShareEntryModuleActivity.addShareUrlChannelParam(sd.mUrl, channel));
			
			if (!TextUtils.isEmpty(sd.mImageUrl)) {
				sp.setImageUrl(sd.mImageUrl);
			}
			if (!TextUtils.isEmpty(sd.mImagePath)) {
				sp.setImagePath(sd.mImagePath);
			}
		}

		return sp;
	}

	/***
	 * 新浪分享
	 */
	private void onShareSinaWeibo() {
	    
		// Builds the post text from title, tagged url, text and mAt joined with no separators.
		// This replaces the plain text that initShareParams set.
		ShareData sd = ShareData.getShareData(SHARE_TYPE_XINLANG);
		ShareParams sp = initShareParams(SHARE_TYPE_XINLANG);
		StringBuffer sb = new StringBuffer();
		sb.append(sd.mTitle)
		    .append(ShareEntryModuleActivity.addShareUrlChannelParam(sd.mUrl, ShareEntryModuleActivity.SHARE_TYPE_XINLANG))
		    .append(sd.mText)
		    .append(sd.mAt);
		sp.setText(sb.toString());
		
		// 标记当前分享为新浪分享
		mIsShareSinaWeibo = true;

		// 执行图文分享
		Platform weibo = ShareSDK.getPlatform(this, SinaWeibo.NAME);
		weibo.setPlatformActionListener(mShareActionListener);
		weibo.share(sp);
	}
	
	/***
	 * 微信分享
	 */
	private void onShareWeChat() {
		
		ShareData sd = ShareData.getShareData(SHARE_TYPE_WECHAT);
		ShareParams sp = initShareParams(SHARE_TYPE_WECHAT);
		// -1 is the ShareData default, meaning the share type set in initShareParams is kept.
		if (sd.mShareType != -1) {
			sp.setShareType(sd.mShareType);
		}
		
		// 执行图文分享
		Platform wechat = ShareSDK.getPlatform(this, getPlatform(SHARE_TYPE_WECHAT));
		wechat.setPlatformActionListener(mShareActionListener);
		wechat.share(sp);
	}
	
	/***
	 * 微信朋友圈
	 */
	private void onShareWeChatGroup() {
	    
		ShareData sd = ShareData.getShareData(SHARE_TYPE_WECHAT_GROUP);
		ShareParams sp = initShareParams(SHARE_TYPE_WECHAT_GROUP);
		if (sd.mShareType != -1) {
			sp.setShareType(sd.mShareType);
		}
		sp.setTitle(sd.mTitle);

		// 执行图文分享
		Platform wechatMoments = ShareSDK.getPlatform(this, getPlatform(SHARE_TYPE_WECHAT_GROUP));
		wechatMoments.setPlatformActionListener(mShareActionListener);
		wechatMoments.share(sp);
		
	}
	
	/***
	 * QQSapce分享
	 */
	private void onShareQZone() {
		
		ShareData sd = ShareData.getShareData(SHARE_TYPE_QQ_SPACE);
		// QZone builds its parameters by hand rather than through initShareParams, so the tagged
		// link goes into title url and site url instead of setUrl.
		ShareParams sp = new ShareParams();
		sp.setTitleUrl(ShareEntryModuleActivity.addShareUrlChannelParam(sd.mUrl, ShareEntryModuleActivity.SHARE_TYPE_QQ_SPACE));
		sp.setTitle(sd.mTitle);
		sp.setText(sd.mText);
		if (!TextUtils.isEmpty(sd.mImageUrl)) {
			sp.setImageUrl(sd.mImageUrl);
		}
		// A fixed comment string is sent with every QZone share.
		sp.setComment("我对此分享内容的评论");
		sp.setSite(sd.mTitle);
		sp.setSiteUrl(ShareEntryModuleActivity.addShareUrlChannelParam(sd.mUrl, ShareEntryModuleActivity.SHARE_TYPE_QQ_SPACE));
		
		if(sd.mImageData != null){
			sp.setImageData(sd.mImageData);
		}
		if (!TextUtils.isEmpty(sd.mImagePath)) {
			sp.setImagePath(sd.mImagePath);
		}
		if (sd.mShareType != -1) {
			sp.setShareType(sd.mShareType);
		}
		
		Platform qzone = ShareSDK.getPlatform(this, QZone.NAME);
		qzone.setPlatformActionListener(mShareActionListener);
		qzone.share(sp);
	}

	/***
	 * QQ分享
	 */
	private void onShareQQ() {
	    
		ShareData sd = ShareData.getShareData(SHARE_TYPE_QQ_FRIEND);
		// QQ also builds its parameters by hand, with the tagged link as title url and site url,
		// and the title reused as the site name.
		ShareParams sp = new ShareParams();
		sp.setTitle(sd.mTitle);
		sp.setTitleUrl(ShareEntryModuleActivity.addShareUrlChannelParam(sd.mUrl, ShareEntryModuleActivity.SHARE_TYPE_QQ_FRIEND));
		sp.setText(sd.mText);
		if (!TextUtils.isEmpty(sd.mImageUrl)) {
			sp.setImageUrl(sd.mImageUrl);
		}
		
		if(sd.mImageData != null){
			sp.setImageData(sd.mImageData);
		}
		if (!TextUtils.isEmpty(sd.mImagePath)) {
			sp.setImagePath(sd.mImagePath);
		}
		if (sd.mShareType != -1) {
			sp.setShareType(sd.mShareType);
		}
		sp.setComment("我对此分享内容的评论");
		sp.setSite(sd.mTitle);
		sp.setSiteUrl(ShareEntryModuleActivity.addShareUrlChannelParam(sd.mUrl, ShareEntryModuleActivity.SHARE_TYPE_QQ_FRIEND));
		
		// 执行图文分享
		Platform qq = ShareSDK.getPlatform(this, QQ.NAME);
		qq.setPlatformActionListener(mShareActionListener);
		qq.share(sp);
	}
	
	/***
	 * 分享到twitter
	 */
	private void onShareTwitter() {
		
		ShareData sd = ShareData.getShareData(SHARE_TYPE_TWITTER);
		// Unlike Weibo and Facebook, Twitter puts mAt before mText.
		ShareParams sp = initShareParams(SHARE_TYPE_TWITTER);
		
		StringBuffer sb = new StringBuffer();
		sb.append(sd.mTitle)
		    .append(ShareEntryModuleActivity.addShareUrlChannelParam(sd.mUrl, ShareEntryModuleActivity.SHARE_TYPE_TWITTER))
		    .append(sd.mAt)
		    .append(sd.mText);
		String strShare = sb.toString();
		if( !TextUtils.isEmpty(strShare) ) {
			// Example: a 200-character string keeps its first 137 characters plus "...", which is
			// exactly 140. An empty concatenation leaves the text from initShareParams unchanged.
			if( strShare.length() > 140 ) {
				strShare = strShare.substring(0, 137) + "...";
			}
			sp.setText(strShare);
		}

		// 执行图文分享
		Platform plat = ShareSDK.getPlatform(this, Twitter.NAME);
		plat.setPlatformActionListener(mShareActionListener);
		plat.share(sp);
	}
	
	/***
	 * 分享到Facebook
	 */
	private void onShareFaceBook() {
		
		ShareData sd = ShareData.getShareData(SHARE_TYPE_FACEBOOK);
		// Facebook text uses the same title, url, text, mAt order as Weibo, overriding
		// initShareParams' text.
		ShareParams sp = initShareParams(SHARE_TYPE_FACEBOOK);
		StringBuffer sb = new StringBuffer();
		sb.append(sd.mTitle)
		    .append(ShareEntryModuleActivity.addShareUrlChannelParam(sd.mUrl, ShareEntryModuleActivity.SHARE_TYPE_FACEBOOK))
		    .append(sd.mText)
		    .append(sd.mAt);
		sp.setText(sb.toString());

		// 执行图文分享
		Platform plat = ShareSDK.getPlatform(this, Facebook.NAME);
		plat.setPlatformActionListener(mShareActionListener);
		plat.share(sp);
	}
	
	/***
	 * 分享到Instagram
	 */
	private void onShareInstagram() {
		
		ShareData sd = ShareData.getShareData(SHARE_TYPE_INSTAGRAM);
		// Instagram uses the same text order as Facebook.
		ShareParams sp = initShareParams(SHARE_TYPE_INSTAGRAM);
		StringBuffer sb = new StringBuffer();
		sb.append(sd.mTitle)
		    .append(ShareEntryModuleActivity.addShareUrlChannelParam(sd.mUrl, ShareEntryModuleActivity.SHARE_TYPE_INSTAGRAM))
		    .append(sd.mText)
		    .append(sd.mAt);
		sp.setText(sb.toString());

		// 执行图文分享
		Platform plat = ShareSDK.getPlatform(this, Instagram.NAME);
		plat.setPlatformActionListener(mShareActionListener);
		plat.share(sp);
		
	}

	/***
	 * 短信分享
	 */
	private void onShareShortMessage() {
		
		ShareData sd = ShareData.getShareData(SHARE_TYPE_MESSAGE);
		ShareParams sp = new ShareParams();
		// No recipient address is supplied.
		sp.setAddress("");
		// Title, text and tagged url are joined with single spaces into the message body; no
		// separate title is set for SMS.
		sp.setText(sd.mTitle + " " + sd.mText + " " + ShareEntryModuleActivity.addShareUrlChannelParam(sd.mUrl, ShareEntryModuleActivity.SHARE_TYPE_MESSAGE));
		
		if (!TextUtils.isEmpty(sd.mImageUrl)) {
			sp.setImageUrl(sd.mImageUrl);
		}
		if (!TextUtils.isEmpty(sd.mImagePath)) {
			sp.setImagePath(sd.mImagePath);
		}

		Platform sms = ShareSDK.getPlatform(this, ShortMessage.NAME);
		
		// Without an SMS platform the method returns before mIsShareShortMessage is set and before
		// any listener is registered.
		if( sms == null ) {
			return;
		}
		
		mIsShareShortMessage = true;
		sms.setPlatformActionListener(mShareActionListener);
		sms.share(sp);
	}

	/**
	 * 根据类型返回平台
	 * 
	 * @param type
	 * @return
	 */
	private String getPlatform(int type) {
		// Only types 0–5 are mapped; any other type returns an empty string. In the shown code it
		// is called only for the two WeChat types.
		String platform = "";

		switch (type) {
		case SHARE_TYPE_XINLANG:
			platform = "SinaWeibo";
			break;
		case SHARE_TYPE_WECHAT:
			platform = "Wechat";
			break;
		case SHARE_TYPE_WECHAT_GROUP:
			platform = "WechatMoments";
			break;
		case SHARE_TYPE_QQ_FRIEND:
			platform = "QQ";
			break;

		case SHARE_TYPE_QQ_SPACE:
			platform = "QZone";
			break;
		case SHARE_TYPE_MESSAGE:
			platform = "ShortMessage";
			break;
		}

		return platform;
	}
	
	/**
	 * 发送分享统计数据
	 */
	public static void sendStaticstisDataReport(String whichPlatform, ShareData sd, String strAction) {
		// An empty url sends an empty share_path; otherwise the url is percent-encoded with the
		// platform's default charset.
		String sharePath = "";
		
		if(!TextUtils.isEmpty(sd.mUrl)) {
			sharePath = URLEncoder.encode(sd.mUrl);
		}
		
		BusinessReportData bData = new BusinessReportData();
		bData.appendParam("act", "/share2")			// 业务行为名（英文）固定为 /share2
				.appendParam("do_act", strAction)		// 业务行为具体内容（英文） 对应：
														// 		action=open  分享布局打开
														// 		action=share 具体分享内容 （在type_val和share_to中 补充）
														// 		action=succ （通用）分享成功
														// 		action=fail  （通用）分享失败
														// 		action=cancel（通用）分享取消
				.appendParam("share_to", whichPlatform)	// 分享至的具体渠道 微信好友、微信朋友圈、微博、短信、qq好友、qq空间
				.appendParam("src", "app")				// 分享源（网页web or app）
				.appendParam("path", "")				// app不传
				.appendParam("share_path", sharePath)	// 点击分享的链接
				.appendParam("type", sd.mShareFromWhichPage)		// 场景标识
				.appendParam("type_val", sd.mPageParam ) 		// 场景参数
				.appendParam("uskey", sd.mShareUserId);			// 分享人的uskey
		
		StatisticsDataHelper.getInstance().report(bData);
	}
	

	/**
	 * Any code not listed maps to "UNKNOWN"; handleMessage uses the result as the default toast
	 * text.
	 */
	public static String actionToString(int action) {		// 日志打印使用
		String result = "";
		switch( action ) {
		case Platform.ACTION_AUTHORIZING: {
			result = "ACTION_AUTHORIZING";
			break;
		}
		case Platform.ACTION_GETTING_FRIEND_LIST: {
			result = "ACTION_GETTING_FRIEND_LIST";
			break;
		}
		case Platform.ACTION_SENDING_DIRECT_MESSAGE: {
			result = "ACTION_SENDING_DIRECT_MESSAGE";
			break;
		}
		case Platform.ACTION_FOLLOWING_USER: {
			result = "ACTION_FOLLOWING_USER";
			break;
		}
		case Platform.ACTION_TIMELINE: {
			result = "ACTION_TIMELINE";
			break;
		}
		case Platform.ACTION_USER_INFOR: {
			result = "ACTION_USER_INFOR";
			break;
		}
		case Platform.ACTION_SHARE: {
			result = "ACTION_SHARE";
			break;
		}
		default: {
			result = "UNKNOWN";
			break;
		}
		}
		return result;
	}
	
	/**
	 * 分享成功回调
	 */
	public interface ShareSuccessCallback {
		/**
		 * Called with no arguments once a share counts as completed.
		 */
		public void onSuccess();
	}
	
	/**
	 * These constants are the only values passed to onShare in this class.
	 */
	public interface ShareEventListener {
		public String ACTION_ENTER = "enter";
		public String ACTION_SUCCESS = "success";
		public String ACTION_FAIL = "fail";
		public String ACTION_CANCEL = "cancel";
		
		public void onShare(String action);
	}
	
	/***
	 * 分享回调
	 *
	 */
	public  class ShareActionListener implements PlatformActionListener,
			Handler.Callback {
	    
		/**
		 * Each outcome is handed to handleMessage through UIHandler, with arg1 set to 1 for
		 * success, 2 for failure or 3 for cancel, and arg2 set to the SDK action. Reports and
		 * listener calls happen directly in these methods.
		 */
		@Override
		public void onComplete(Platform plat, int action,
				HashMap<String, Object> res) {
			
			Message msg = new Message();
			msg.arg1 = 1;
			msg.arg2 = action;
			msg.obj = plat;
			// Posted before the report and the server callback, so the toast and finish() do not
			// wait on them.
			UIHandler.sendMessage(msg, this);
			
			/**
			 * 发送状态报表上报
			 */
			sendStaticstisDataReport(mPlatformShareTo, ShareData.getInstance(), "succ");
			
			// 通知调用者
			if (mShareEventListener != null) {
				mShareEventListener.onShare(ShareEventListener.ACTION_SUCCESS);
			}
			
			//分享成功后通知服务端
			postShareCallBack();
		}

		@Override
		public void onCancel(Platform palt, int action) {
			
			Message msg = new Message();
			msg.arg1 = 3;
			msg.arg2 = action;
			msg.obj = palt;
			UIHandler.sendMessage(msg, this);
			
			/**
			 * 发送状态报表上报
			 */
			sendStaticstisDataReport(mPlatformShareTo, ShareData.getInstance(), "cancel");
			
			// 通知调用者
			if (mShareEventListener != null) {
				mShareEventListener.onShare(ShareEventListener.ACTION_CANCEL);
			}
		}

		@Override
		public void onError(Platform palt, int action, Throwable t) {
			t.printStackTrace();
			
			Message msg = new Message();
			msg.arg1 = 2;
			msg.arg2 = action;
			// handleMessage never reads msg.obj, so leaving it unset has no effect there.
			UIHandler.sendMessage(msg, this);
			
			/**
			 * 发送状态报表上报
			 */
			sendStaticstisDataReport(mPlatformShareTo, ShareData.getInstance(), "fail");
			
			// 通知调用者
			if (mShareEventListener != null) {
				mShareEventListener.onShare(ShareEventListener.ACTION_FAIL);
			}
			
		}
		
		@Override
		public boolean handleMessage(Message msg) {
			// This stays the toast text only when arg1 is not 1, 2 or 3.
			String text = ShareEntryModuleActivity.actionToString(msg.arg2);
			
			/***
			 * 显示评论
			 */
			if( mEvaluate ) {
				if( ShareEntryModuleActivity.mShowEvaluateInterface != null ) {
					ShareEntryModuleActivity.mShowEvaluateInterface.show();
				}
			}
			
			switch (msg.arg1) {
			case 1: {			// 成功
				// For SMS, a success here does nothing further; reporting and closing are left to
				// onResume.
				if ( !mIsShareShortMessage ) {
					isSharing = false;
					if (mCallback != null) {
						mCallback.onSuccess();
					}
					
					String successReport = getString(R.string.share_platform_share_success);	//返回成功消息
					if( !mIsShareSinaWeibo ) {		//新浪微博分享不弹提示
						InformationBox.getInstance().Toast(ShareEntryModuleActivity.this, successReport);
					}
					
					// The success path closes the screen; failure and cancel leave it open so the
					// user can try again.
					finish();   //分享成功后，关闭分享布局
				}
				
				return false;
			}
			case 2: {			// 失败
				text = getString(R.string.share_platform_share_failure);
				break;
			}
			case 3: {			// 取消
				text = getString(R.string.share_platform_share_cancelled);
				break;
			}
			}
			
			// For failure and cancel, text holds the localized message. For any other code it
			// keeps the action name from actionToString.
			// A cancelled or failed QQ share is not finished, so onResume must not report it. SMS
			// is still judged on the return from the messaging app.
			if ( !mIsShareShortMessage ) {
				isSharing = false;
			}
			InformationBox.getInstance().Toast(ShareEntryModuleActivity.this, text);
			return false;
		}
	}

	/***
	 * 分享事件监听
	 *
	 */
	public class ShareItemOnClickListener implements OnClickListener {
		
		@Override
		public void onClick(View v) {
			// Both flags are cleared so that a previous click's platform cannot affect this
			// share's callbacks.
			mIsShareShortMessage = false;		//是否是短分享
			mIsShareSinaWeibo    = false;		//是否是微博分享
			
			/**
			 * 初始化分享信息
			 */
			ShareData.getInstance();
			
			// 通知监听者进入分享
			if (mShareEventListener != null) {
				mShareEventListener.onShare(ShareEventListener.ACTION_ENTER);
			}
			
			//分享渠道区分
			int vid = v.getId();
			String strShareTo = "";
			
			//数据统计
			EventClickReportData click_reportData = null;
			
			if (ShareEntryModuleActivity.LAYOUT_IDS[0] == vid) {		//新浪微博
				onShareSinaWeibo();
				strShareTo = "sina";
				
				String clickShare = "Share";
				click_reportData = new EventClickReportData(clickShare);
				click_reportData.appendParam("ShareType","新浪微博");
				StatisticsDataHelper.getInstance().report(click_reportData);
			} else if (ShareEntryModuleActivity.LAYOUT_IDS[1] == vid) {	//微信好友
				//判断微信是否安装
				if( !Utility.isAvilible(v.getContext(), "com.tencent.mm") ) {
					// When WeChat is missing, the method returns before sharing, so neither
					// mPlatformShareTo nor the "share" report is updated.
					String apk_name = v.getContext().getString(R.string.share_platform_apk_wechat);
					String str_cannotShare = v.getContext().getString(R.string.share_platform_cannot_share);
					InformationBox.getInstance().Toast(v.getContext(), apk_name + str_cannotShare);
					return;
				}
				
				onShareWeChat();
				strShareTo = "wfriend";
				
				String clickShare = "Share";
				click_reportData = new EventClickReportData(clickShare);
				click_reportData.appendParam("ShareType","微信好友");
				StatisticsDataHelper.getInstance().report(click_reportData);
			} else if (ShareEntryModuleActivity.LAYOUT_IDS[2] == vid) {	//微信朋友圈
				//判断微信是否安装
				if( !Utility.isAvilible(v.getContext(), "com.tencent.mm") ) {
					String apk_name = v.getContext().getString(R.string.share_platform_apk_wechat);
					String str_cannotShare = v.getContext().getString(R.string.share_platform_cannot_share);
					InformationBox.getInstance().Toast(v.getContext(), apk_name + str_cannotShare);
					return;
				}
				
				onShareWeChatGroup();
				strShareTo = "wecosys";
				
				String clickShare = "Share";
				click_reportData = new EventClickReportData(clickShare);
				click_reportData.appendParam("ShareType","微信朋友圈");
				StatisticsDataHelper.getInstance().report(click_reportData);
			} else if (ShareEntryModuleActivity.LAYOUT_IDS[3] == vid) {	//短信
				// Set before sharing because the messaging app takes the user away from this
				// activity, and onResume detects the return.
				isSharing = true;
				onShareShortMessage();
				strShareTo = "sms";
				
				String clickShare = "Share";
				click_reportData = new EventClickReportData(clickShare);
				click_reportData.appendParam("ShareType","短信分享");
				StatisticsDataHelper.getInstance().report(click_reportData);
			} else if (ShareEntryModuleActivity.LAYOUT_IDS[4] == vid) {	//QQ好友
				//判断QQ是否安装
				if( !Utility.isAvilible(v.getContext(), "com.tencent.mobileqq") ) {
					String apk_name = v.getContext().getString(R.string.share_platform_apk_qq);
					String str_cannotShare = v.getContext().getString(R.string.share_platform_cannot_share);
					InformationBox.getInstance().Toast(v.getContext(), apk_name + str_cannotShare);
					return;
				}
			
				// Set only after the QQ install check passes, so a missing QQ leaves isSharing
				// false.
				isSharing = true;
				onShareQQ();
				strShareTo = "qq";
				
				String clickShare = "Share";
				click_reportData = new EventClickReportData(clickShare);
				click_reportData.appendParam("ShareType","QQ好友");
				StatisticsDataHelper.getInstance().report(click_reportData);
			} else if (ShareEntryModuleActivity.LAYOUT_IDS[5] == vid) {	//QQ空间
				//判断QQ是否安装
				if( !Utility.isAvilible(v.getContext(), "com.tencent.mobileqq") ) {
					String apk_name = v.getContext().getString(R.string.share_platform_apk_qq);
					String str_cannotShare = v.getContext().getString(R.string.share_platform_cannot_share);
					InformationBox.getInstance().Toast(v.getContext(), apk_name + str_cannotShare);
					return;
				}
				
				onShareQZone();
				strShareTo = "qqzone";
				
				String clickShare = "Share";
				click_reportData = new EventClickReportData(clickShare);
				click_reportData.appendParam("ShareType","QQ空间");
				StatisticsDataHelper.getInstance().report(click_reportData);
			} else if (ShareEntryModuleActivity.LAYOUT_IDS[6] == vid) {	//Facebook
				//检验客户端是否可用
				Platform facebook = ShareSDK.getPlatform(v.getContext(), Facebook.NAME);
				if(!facebook.isClientValid()){
					String face_book = v.getContext().getString(R.string.share_platform_facebook);
					String str_cannotShare = v.getContext().getString(R.string.share_platform_cannot_share);
					InformationBox.getInstance().Toast(v.getContext(), face_book + str_cannotShare);
					return;
				}
				
				onShareFaceBook();
				strShareTo = "facebook";
				
				String clickShare = "Share";
				click_reportData = new EventClickReportData(clickShare);
				click_reportData.appendParam("ShareType","FaceBook");
				StatisticsDataHelper.getInstance().report(click_reportData);
			} else if (ShareEntryModuleActivity.LAYOUT_IDS[7] == vid) {	//Twitter
				onShareTwitter();
				strShareTo = "twitter";
				
				String clickShare = "Share";
				click_reportData = new EventClickReportData(clickShare);
				click_reportData.appendParam("ShareType","Twitter");
				StatisticsDataHelper.getInstance().report(click_reportData);
			} else if (ShareEntryModuleActivity.LAYOUT_IDS[8] == vid) {	//Instagram
				//检验客户端是否可用
				Platform instagram = ShareSDK.getPlatform(v.getContext(), Instagram.NAME);
				if(!instagram.isClientValid()){
					String instagram_ = v.getContext().getString(R.string.share_platform_instagram);
					String str_cannotShare = v.getContext().getString(R.string.share_platform_cannot_share);
					InformationBox.getInstance().Toast(v.getContext(), instagram_ + str_cannotShare);
					return;
				}
				
				onShareInstagram();
				strShareTo = "instagram";
				
				String clickShare = "Share";
				click_reportData = new EventClickReportData(clickShare);
				click_reportData.appendParam("ShareType","Instagram");
				StatisticsDataHelper.getInstance().report(click_reportData);
			}
			
			/**
			 * 发送状态报表上报
			 */
			mPlatformShareTo = strShareTo;
			// If the id matched no entry, strShareTo is empty and the "share" report is still sent
			// with an empty share_to.
			sendStaticstisDataReport(strShareTo, ShareData.getInstance(), "share");
		}
	}

	/***
	 * 复制网址事件监听
	 *
	 */
	@SuppressLint("NewApi")
	public class CopyUrlOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Copies the default instance's url without a channel tag, even when per-channel data
			// is registered.
			ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			cm.setText(ShareData.getInstance().mUrl);
			Debuger.printfLog( "share url >>>>>>>>>>>>>>> " + ShareData.getInstance().mUrl );
			
			String copyReport = v.getContext().getString(R.string.share_platform_copy_completed);	
			InformationBox.getInstance().Toast(v.getContext(), copyReport);
			
			String clickCopy = "Click";
			EventClickReportData click_copy_reportData = new EventClickReportData(clickCopy);
			click_copy_reportData.appendParam("Click", "分享-复制链接");
			StatisticsDataHelper.getInstance().report(click_copy_reportData);
		}
	}

	/***
	 * 取消事件监听
	 *
	 */
	public class CancelOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// finish() does not stop the rest of this method, so the cancel notice and click
			// report still run; onDestroy clears the listener afterwards.
			finish();
			// 发送取消事件
			if (mShareEventListener != null) {
				mShareEventListener.onShare(ShareEventListener.ACTION_CANCEL);
			}
			
			String clickCancel = "Click";
			EventClickReportData click_cancel_reportData = new EventClickReportData(clickCancel);
			click_cancel_reportData.appendParam("Click", "分享-关闭");
			StatisticsDataHelper.getInstance().report(click_cancel_reportData);
		}
	}
	
	/***
	 * 分享对象
	 *
	 */
	public static class ShareData {
		/****
		 * 分享标题
		 */
		public String mTitle = "";
		/****
		 * 分享的内容
		 */
		public String mText = "";
		/***
		 * 分享链接
		 */
		public String mUrl = "";
		/****
		 * 图片连接
		 */
		public String mImageUrl = "";
		
		/***
		 * 图片数据(支持图片数据分享)
		 */
		public Bitmap mImageData;
		
		/**
		 * 图片地址
		 */
		public String mImagePath;
		/**
		 * 分享链接的文案 复制链接
		 */
		public String mPromptOfLinkText = "";
		
		/**
		 * 分享奖励文案
		 */
		public String mShareAwardText = "";
		
		/**
		 * 分享布局的场景标识
		 */
		public String mShareFromWhichPage = "";
		
		/**
		 * 分享布局的具体入参信息
		 */
		public String mPageParam = "";
		/**
		 * 分享人的uskey
		 */
		public String mShareUserId = "";

		/**
		 * -1 means no override; the share methods apply it only when it differs from -1.
		 */
		public int mShareType = -1;
		
		/*****
		 * 默认分享对象
		 */
		private static ShareData mShareData = null;
		/**
		 * Per-channel overrides keyed by SHARE_TYPE code; created lazily by getShareDataMap and
		 * dropped by destory.
		 */
		private static HashMap<Integer, ShareData> mShareDataMap = null;

		/***
		 * 分享对象
		 * 
		 * @param imageurl
		 *            图片URL
		 * @param url
		 *            分享链接
		 * @param sharecwardText
		 *            分享奖励文案
		 */
		public ShareData(String imageurl, String url, String sharecwardText) {
			mImageUrl = imageurl;
			mUrl = url;
			mShareAwardText = sharecwardText;
		}

		public ShareData() {

		}

		
		/**
		 * 分享@信息（分享到国外）
		 */
		public String mAt = "";
		
		/***
		 * 得到实例数据对象
		 */
		public static ShareData getInstance() {
			// Created on first use with only the field defaults, so callers fill in the shared
			// fields on the returned object.
			if (mShareData == null) {
				mShareData = new ShareData();
			}
			return mShareData;
		}
		 /**
		 * 根据分享类型获取到对应的分享信息
		 */
		public static ShareData getShareData(int channel) {
			ShareData ret = null;
			// A channel with no registered entry falls back to the default instance, so the result
			// is non-null unless a null was registered.
			if ( mShareDataMap != null && mShareDataMap.containsKey(channel)) {
				ret = mShareDataMap.get(channel);
			} else {
				ret = ShareData.getInstance();
			}
			return ret;
		}
		/**
		 * 创建平台分享数据的Map表
		 */
		public static HashMap<Integer, ShareData> getShareDataMap() {
			if (mShareDataMap == null) {
				mShareDataMap = new HashMap<Integer, ShareData>();
			}
			return mShareDataMap;
		}
		/**
		 * 为平台添加分享数据
		 */
		public static void appendPlatformShareData(int channel,
				ShareData shareData) {
			// A second call for the same channel replaces the earlier entry.
			getShareDataMap().put(channel, shareData);
		}
		
		@Override
		public ShareData clone() {
			// Copies field by field; the bitmap reference is shared with the original rather than
			// duplicated.
			ShareData ret = new ShareData();
			ret.mTitle = this.mTitle;
			ret.mText = this.mText;
			ret.mUrl = this.mUrl;
			ret.mImageUrl = this.mImageUrl;
			ret.mImageData = this.mImageData;
			ret.mImagePath = this.mImagePath;
			ret.mPromptOfLinkText = this.mPromptOfLinkText;
			ret.mShareAwardText = this.mShareAwardText;
			ret.mShareFromWhichPage = this.mShareFromWhichPage;
			ret.mPageParam = this.mPageParam;
			ret.mShareUserId = this.mShareUserId;
			ret.mShareType = this.mShareType;
			ret.mAt = this.mAt;
			return ret;
		}
		
		/***
		 * 销毁分享对象
		 */
		public static void destory() {
			// After this, getInstance returns a fresh, empty object and getShareData falls back to
			// it for every channel.
			mShareData = null;
			if (mShareDataMap != null) {
				mShareDataMap.clear();
				mShareDataMap = null;
			}
		}
	}
	
	/**
     * 分享结束后回调
     */
    public static void postShareCallBack(){
        // Posts to "/shareCallback", ignores the response body and passes no error listener.
        PostRequestHelper.postJsonInfo(Request.Method.POST,"/shareCallback",
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                    }
                }, null);
    }
    
}
