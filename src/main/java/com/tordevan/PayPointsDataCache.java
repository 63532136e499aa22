/*
 * Keeps a lazily created singleton cache of pay-point rules fetched with a GET to
 * "beauty/payPointRules". getPayPoints stores the caller's callback and then either requests fresh
 * data or answers from the cache at once. On success, the response listener parses the rule list
 * plus the user's totals into static fields. A parse failure or a network error passes null to the
 * stored callback. getPayPointByType then reads the cached list.
 */
package com.tordevan;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.network.VolleyResponseErrorListener;
import com.tordevan.base.ui.InformationBox;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayPointsDataCache {
	private static PayPointsDataCache mInstance;
	private List<PayPointItemData> mPointItemDatas;
	/**
	 * Only one callback is kept. A second getPayPoints call replaces the first caller's callback
	 * before the first request returns.
	 */
	private LoadPayPointsDataCallback mCallback;

	public static PayPointsDataCache getInstance() {
		if (mInstance == null) {
			mInstance = new PayPointsDataCache();
		}
		return mInstance;
	}

	public interface LoadPayPointsDataCallback {
		public void loadSuccess(List<PayPointItemData> pointItemDatas);
	}

	private PayPointsDataCache() {

	}

	private void loadData(Context context) {
		String url = "beauty/payPointRules";
		PostRequestHelper.postJsonInfo(Request.Method.GET,
				url, new PayPointsDataReadListener(), null,
				new VolleyResponseErrorListener(context) {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error, loadSuccess is called with null, so callers must
						// treat null as failure.
						if (mCallback != null) {
							mCallback.loadSuccess(null);
						}
					}
				});
	}

	public class PayPointsDataReadListener implements Response.Listener<JSONObject> {
		@Override
		public void onResponse(JSONObject response) {
			InformationBox.getInstance().dismissLoadingDialog();
			// 使用公共正确应答数据解析器解析公共正确报文
			BaseCommDataParser commParser = new BaseCommDataParser();
			// A result of 0 from the common parser means the response is a success. Any other
			// value sends null to the callback.
			if (0 == commParser.parse(response)) {
				mPointItemDatas = parsePayPointData(response);
				if (mCallback != null) {
					mCallback.loadSuccess(mPointItemDatas);
				}
			} else if (mCallback != null) {
				mCallback.loadSuccess(null);
			}
		}
	}

	public List<PayPointItemData> getPayPoints(
			LoadPayPointsDataCallback callback, Context context) {
		return getPayPoints(callback, context, false);
	}

	public List<PayPointItemData> getPayPoints(
			LoadPayPointsDataCallback callback, Context context,
			boolean forceReload) {
		mCallback = callback;
		// On the first call, the cache is null: a request starts and null is returned, with the
		// callback firing later. After that, the cached list is returned and the callback runs
		// synchronously with the same list.
		if (forceReload || mPointItemDatas == null) {
			loadData(context);
		} else if (callback != null) {
			callback.loadSuccess(mPointItemDatas);
		}
		return mPointItemDatas;
	}

	public int getPayPointByType(String type) {
		// Returns -1 when type is null, nothing is cached, or no rule matches. If several rules
		// share a type, the first one wins.
		int payPoints = -1;
		if (type != null && mPointItemDatas != null) {
			for (PayPointItemData data : mPointItemDatas) {
				if (type.equals(data.mType)) {
					payPoints = data.mPayPoint;
					break;
				}
			}
		}

		return payPoints;
	}

	// 解析积分信息：data 中的 payPoints、gradePoints 以及 points 列表
	private List<PayPointItemData> parsePayPointData(JSONObject response) {
		List<PayPointItemData> list = new ArrayList<PayPointItemData>();
		JSONObject dataJSON;
		try {
			dataJSON = response
					.getJSONObject("data");
			JSONArray pointJSON = dataJSON.getJSONArray("points");
			PayPointItemData.mMyPoints = dataJSON.getInt("payPoints");
			PayPointItemData.mMyGradePoints = dataJSON.getInt("gradePoints");
			for (int i = 0; i < pointJSON.length(); i++) {
				JSONObject pointItemJSON = pointJSON.getJSONObject(i);
				PayPointItemData pointItemData = new PayPointItemData();
				pointItemData.mId = pointItemJSON.getInt("id");
				pointItemData.mPayPoint = pointItemJSON.getInt("payPoint");
				pointItemData.mType = pointItemJSON.getString("type");
				pointItemData.mNum = pointItemJSON.getInt("num");
				pointItemData.mUsedNum = pointItemJSON.getInt("usedNum");
				pointItemData.mTypeDesc = pointItemJSON.getString("desc");
				list.add(pointItemData);
			}
		} catch (Exception e) {
			CrashReport.postCatchedException(e);
			e.printStackTrace();
		}
		return list;
	}

	public static class PayPointItemData {
		// 积分类型 : 绑定
		public static final String TYPE_BIND = "BIND";
		// 积分类型 : 发布帖子
		public static final String TYPE_CREATE_POST = "CREATE_POST";
		// 积分类型 : 评论帖子
		public static final String TYPE_CREATE_COMMENT = "CREATE_COMMENT";
		// 积分类型 : 帖子点赞
		public static final String TYPE_LIKE = "LIKE";
		// 积分类型 : 精选帖
		public static final String TYPE_ELITE = "ELITE";
		// 积分类型 : 签到
		public static final String TYPE_SIGN_IN = "SIGN_IN";
		// 积分类型 : 分享
		public static final String TYPE_SHARE_APP = "SHARE_APP";

		public int mId;
		public int mPayPoint;
		public String mType;
		public int mNum;
		public int mUsedNum;
		public String mTypeDesc = "";
		/**
		 * Static and shared by all items, overwritten by each successful parse rather than stored
		 * per rule.
		 */
		public static int mMyPoints;// 记录的是用户当前总积分
		public static int mMyGradePoints;// 记录的是用户当前成长值
	}
}
