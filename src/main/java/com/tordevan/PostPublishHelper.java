/*
 * Keeps one shared instance that stores the comment being edited and runs a chain of share actions
 * after a post is published. editPost stores the comment info and opens PostPublishMainFragment in
 * a new activity, and getCommentInfo hands that info back. sharePostPublish stores the context,
 * the platform flags, the video path and the parsed JSON in fields. It then starts the first
 * enabled platform in this order: WeChat, QZone, Sina, Meipai. Each share callback starts the next
 * enabled platform, so the shares run one after another rather than all at once.
 * sendUpdateUIReceiver broadcasts a product id and score.
 */
package com.tordevan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.meitu.meipaimv.sdk.openapi.MeipaiApiImpl;
import com.tordevan.base.ShareSDKUtils;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.FragmentSwitcher;

import org.json.JSONObject;

public class PostPublishHelper {
	public static final String EXTRA_PRODUCT_ID = "productId";
	public static final String EXTRA_SCORE = "score";

	/**
	 * This is set on the first getInstance call and then reused, so the share state lives on
	 * between calls.
	 */
	public static PostPublishHelper mProductCommentHelper = null;
	private ProductCommentInfo mCommentInfo;
	private boolean mPublishShareToWeChart = false;
	private boolean mPublishShareToQZone = false;
	private boolean mPublishShareToSina = false;
	private boolean mPublishShareToMeipai = false;
	private String mVideoPath = "";
	private JSONObject mPublishShareInfo;

	private MeipaiApiImpl mMeipaiApi;
	private Context mContext;

	public static PostPublishHelper getInstance() {
		if (mProductCommentHelper == null) {
			mProductCommentHelper = new PostPublishHelper();
		}
		return mProductCommentHelper;
	}

	public ProductCommentInfo getCommentInfo() {
		return mCommentInfo;
	}

	/**
	 * The info is stored before the new screen is pushed, so getCommentInfo can return it from
	 * there.
	 */
	public void editPost(Context context, ProductCommentInfo commentInfo) {
		mCommentInfo = commentInfo;

		BaseFragment nextFragment = new PostPublishMainFragment();
		FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, nextFragment);
	}

	/**
	 * The broadcast uses action "UPDATE_UI_ACTION" and carries the extras under EXTRA_PRODUCT_ID
	 * and EXTRA_SCORE.
	 */
	public void sendUpdateUIReceiver(Context context, int productId, int score) {
		Intent intent = new Intent();
		intent.putExtra(EXTRA_PRODUCT_ID, productId);
		intent.putExtra(EXTRA_SCORE, score);
		intent.setAction("UPDATE_UI_ACTION");
		context.sendBroadcast(intent);
	}

	public static class ProductCommentInfo {
		public ShoppingcartGridItemViewTypeHelper.ShopcartProductItem mProductInfo = null;
		public PictureTagEditItemViewTypeHelper.PictureTagItemInfo mBrandInfo = null;
	}

	/** 发布分享核心代码 **/
	public void sharePostPublish(Context context, Bundle shareBundle) {
		mContext = context;
		if (shareBundle.containsKey("shareInfo")) {
			String shareInfo = shareBundle.getString("shareInfo");
			try {
				// A parse failure is logged and clears the field. A missing key skips this block
				// and the field keeps its earlier value.
				mPublishShareInfo = new JSONObject(shareInfo);
			} catch (Exception e) {
				mPublishShareInfo = null;
				e.printStackTrace();
			}
		}
		// A missing key reads as false, so each platform is off unless the bundle turns it on.
		mPublishShareToWeChart = shareBundle.getBoolean("wechat", false);
		mPublishShareToQZone = shareBundle.getBoolean("qzone", false);
		mPublishShareToSina = shareBundle.getBoolean("sina", false);
		mPublishShareToMeipai = shareBundle.getBoolean("meipai", false);
		// This is null when "videoPath" is absent. shareToMeiPai's isEmpty check covers that case.
		mVideoPath = shareBundle.getString("videoPath");

		// Without share info nothing is shared at all, not even Meipai, although Meipai uses only
		// the video path.
		if (mPublishShareInfo == null) {
			return;
		}

		// Example: with wechat false and qzone, meipai true, shareToQZone runs first. Its callback
		// skips Sina because that flag is false, and calls shareToMeiPai.
		if (mPublishShareToWeChart) {
			shareToWeChartGroup();
		} else if (mPublishShareToQZone) {
			shareToQZone();
		} else if (mPublishShareToSina) {
			shareToSina();
		} else if (mPublishShareToMeipai) {
			shareToMeiPai();
		}
	}

	private void shareToWeChartGroup() {
		try {
			ShareEntryModuleActivity.ShareData.getInstance();
			ShareEntryModuleActivity.ShareData.destory();
			// If "wechatzone" is missing, getJSONObject throws. The catch below logs it, and the
			// chain stops here, so no later platform is shared.
			ShareEntryModuleActivity.ShareData newData = ShareSDKUtils.parserData(mPublishShareInfo.getJSONObject("wechatzone"));
			ShareEntryModuleActivity.ShareData.appendPlatformShareData(ShareEntryModuleActivity.SHARE_TYPE_WECHAT_GROUP, newData);
			ShareSDKUtils.shareWeChatCircle(mContext, newData, new ShareEntryModuleActivity.ShareEventListener() {
				@Override
				public void onShare(String errorCode) {
					// The next platform starts whatever errorCode is, so a failed share does not
					// stop the chain.
					if (mPublishShareToQZone) {
						shareToQZone();
					} else if (mPublishShareToSina) {
						shareToSina();
					} else if (mPublishShareToMeipai) {
						shareToMeiPai();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void shareToQZone() {
		try {
			ShareEntryModuleActivity.ShareData.getInstance();
			ShareEntryModuleActivity.ShareData.destory();
			// This reads the "qqzone" object. If it is missing, the catch ends the chain before
			// Sina or Meipai.
			ShareEntryModuleActivity.ShareData newData = ShareSDKUtils.parserData(mPublishShareInfo.getJSONObject("qqzone"));
			ShareEntryModuleActivity.ShareData.appendPlatformShareData(ShareEntryModuleActivity.SHARE_TYPE_QQ_SPACE, newData);
			ShareSDKUtils.shareQZone(mContext, newData, new ShareEntryModuleActivity.ShareEventListener() {
				@Override
				public void onShare(String errorCode) {
					if (mPublishShareToSina) {
						shareToSina();
					} else if (mPublishShareToMeipai) {
						shareToMeiPai();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void shareToSina() {
		try {
			ShareEntryModuleActivity.ShareData.getInstance();
			ShareEntryModuleActivity.ShareData.destory();
			// This reads the "weibo" object. If it fails, Meipai is skipped.
			ShareEntryModuleActivity.ShareData newData = ShareSDKUtils.parserData(mPublishShareInfo.getJSONObject("weibo"));
			ShareEntryModuleActivity.ShareData.appendPlatformShareData(ShareEntryModuleActivity.SHARE_TYPE_XINLANG, newData);
			ShareSDKUtils.shareSinaWeibo(mContext, newData, new ShareEntryModuleActivity.ShareEventListener() {
				@Override
				public void onShare(String errorCode) {
					if (mPublishShareToMeipai) {
						shareToMeiPai();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void shareToMeiPai() {
		// Meipai gets no JSON data. It only opens MeiPaiEntryActivity with the video path, and
		// only when that path is not empty.
		if (!TextUtils.isEmpty(mVideoPath)) {
			Intent intent = new Intent(mContext, MeiPaiEntryActivity.class);
			intent.putExtra("videoPath", mVideoPath);
			mContext.startActivity(intent);
		}
	}
}
