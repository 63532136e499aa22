/*
 * Sends a like or unlike for a product comment or a post and, on success, reloads an attached
 * DataCache so the screen shows the new state. praise(status) records the status and builds the
 * URL by comment type. It appends a likeStatus opposite to the current one and posts the request
 * with a loading dialog. PostPraiseListener closes the dialog, parses the reply and either shows
 * the server's message or calls onSuccess.
 */
package com.tordevan;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.base.Debuger;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.LoadingDataView;

import org.json.JSONObject;

import java.util.Locale;

public class PraiseCommentRequester {	
	
	/**
	 * Values for mCommentType; only an exact POST selects the post endpoint, and anything else
	 * uses the comment endpoint.
	 */
	public static final String COMMENT_TYPE_COMMON = "PRODUCT_COMMENT";
	public static final String COMMENT_TYPE_IMAGE = "POST";
	
	protected Context mContext = null;
	
	private DataCache mDataCache = null;
	
	/**
	 * The status last passed to praise, kept public for callers.
	 */
	public PraiseUserList.MyPraiseStatusInfo mPraiseStatus = null;
	
	private String mCommentType = COMMENT_TYPE_COMMON;
	
	public PraiseCommentRequester(Context context, String commentType) {
		Debuger.Verifier.getInstance().verify(context != null);
		mCommentType = commentType;
		mContext = context;
	}
	
	public void setUserList(PraiseUserList userList) {
	}
	
	public void setDataCache(DataCache dataCache) {
		mDataCache = dataCache;
	}
	
	/**
	 * Returns 0 after reloading an attached cache and 1 when none is set; protected, so subclasses
	 * can add handling.
	 */
	protected int onSuccess(JSONObject jsonObject) {
		Debuger.printfLog("============= PraiseRequester::onSuccess =============");
		int ret = 1;
		if (mDataCache != null) {
			ret = 0;
			
			mDataCache.forceReload();
			mDataCache.updateUIInfo(mContext);			
		}
		
		return ret;
	}
	
	public void praise(PraiseUserList.MyPraiseStatusInfo commentData) {
		mPraiseStatus = commentData;
		praise(commentData.mIsPraisedByMe, commentData.mCommentId, commentData.mCommentPosterId);
	}
	
	/**
	 * Locale.US keeps the digits ASCII; type POST with 12 and 34 gives
	 * beauty/post/like?postId=12&postUserId=34.
	 */
	private String getApiUrl(int commentId, int commentUserId) {

		String url;
		
		if (COMMENT_TYPE_IMAGE.compareTo(mCommentType) == 0) {
			url = String.format(Locale.US, "beauty/post/like?postId=%d&postUserId=%d", commentId, commentUserId);
		} else {
			url = String.format(Locale.US, "/comment/like?commentId=%d&commentUserId=%d", commentId, commentUserId);			
		}
		
		return url;
	}

	//修改点赞
	private void praise(boolean isPraisedByMe, int commentId, int commentUserId) {
		Debuger.printfLog("============= praise a comment =============");

		try {
			LoadingDataView loadingView = new LoadingDataView(mContext, LoadingDataView.DIALOG);
			
			String url = getApiUrl(commentId, commentUserId);
			// Requests the opposite state: an item already liked sends likeStatus=0, and an
			// unliked one sends 1.
			url += (isPraisedByMe ? "&likeStatus=0" : "&likeStatus=1");			
			
			PostRequestHelper.postJsonInfo(Request.Method.POST,
					url, new PostPraiseListener(), null, null, true, true,
					loadingView);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private class PostPraiseListener implements Response.Listener<JSONObject> {

		@Override
		public void onResponse(JSONObject response) {

			// The dialog is closed first, whatever the outcome.
			InformationBox.getInstance().dismissLoadingDialog();

			BaseCommDataParser baseParser = new BaseCommDataParser();
			// Any non-zero parse result counts as failure, and the server's message is shown as a
			// toast.
			if (0 != baseParser.parse(response)) {
				int errorCode = baseParser.getErrorCode();
				
				InformationBox.getInstance().Toast(mContext, baseParser.getMessage());
				
			} else {

				onSuccess(baseParser.getJsonData());
			}
		}
	}
}
