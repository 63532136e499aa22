/*
 * Keeps an international-version status flag in memory and in shared preferences, and fetches
 * locationInfo from the server for a registered listener. The lazily created singleton reads the
 * stored flag once, in its constructor, and setInternationalVersionStatus updates both copies.
 * postRequest sends the request. CommonReaderListener then passes the response's data object to
 * the weakly held listener, or toasts the server message when parsing reports an error.
 */
package com.tordevan;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.network.VolleyResponseErrorListener;
import com.tordevan.base.ui.InformationBox;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 国际版本管理
 *
 */
public class InternationalTypeManager {

	private static InternationalTypeManager mInstance = null;
	// 国际版本状态，取值为1或0
	private int mVersionStatus = 1;
	//版本状态保存键
	private String INTERNATIONAL_VERSION = "INTERNATIONAL_VERSION_STATUS";
	// 数据接收回调
	public interface ReceivedDataListener {
		public void onReceived(JSONObject data);
	}

	// 数据请求接收回调
	public class CommonReaderListener implements Response.Listener<JSONObject> {

		@Override
		public void onResponse(JSONObject response) {
			try {
				// The listener is looked up only when the response arrives, so whichever listener
				// is held then receives the data; if none is held, the response is dropped.
				if (mListenerRef.get() != null) {
					BaseCommDataParser baseParser = new BaseCommDataParser();
					int parseResult = baseParser.parse(response);
					// A nonzero parse result means an error, and the server message is toasted. On
					// success the data object goes to the listener, and a missing data key throws
					// into the catch below.
					if (parseResult != 0) {
						baseParser.getErrorCode();

						InformationBox.getInstance().Toast(GlobalInfo.getInstance()
								.getApplicationContext(), baseParser.getMessage());


					} else {
						mListenerRef.get().onReceived(
								response.getJSONObject("data"));
						return;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 数据接收回调，弱引用
	private WeakReference<ReceivedDataListener> mListenerRef = new WeakReference<ReceivedDataListener>(
			null);

	// 构造函数
	private InternationalTypeManager(){

		this.mVersionStatus = loadInternationVersionStatus();
	}

	// 获取实例方法
	public static InternationalTypeManager getInstance() {
		if (mInstance == null) {
			mInstance = new InternationalTypeManager();
		}
		return mInstance;
	}

	public int getInternationalVersionStatus() {
		return mVersionStatus;
	}

	public void setInternationalVersionStatus(int status) {
		this.mVersionStatus = status;
		//保存版本信息
		saveInternationVersionStatus(status);
	}

	//保存国际版本状态
	public void saveInternationVersionStatus(int status) {
		// Only 0 or 1 pass the verifier, and the value is stored as its decimal string.
		Debuger.Verifier.getInstance().verify(status == 1 || status == 0);
		Context context = GlobalInfo.getInstance().getApplicationContext();
		GlobalInfo.getInstance().setSharePreference(context, this.INTERNATIONAL_VERSION, "" + status);
	}

	//读取国际版本状态
	public int loadInternationVersionStatus() {

		Context context = GlobalInfo.getInstance().getApplicationContext();
		String strVersion = GlobalInfo.getInstance().getSharePreference(context, this.INTERNATIONAL_VERSION);
		// Returns -1 when no value is stored; a stored non-numeric value makes Integer.valueOf
		// throw.
		return  TextUtils.isEmpty(strVersion) ?-1:Integer.valueOf(strVersion);
	}

	// 保存监听器
	public void setReceivedDataListener(ReceivedDataListener listener) {
		// Only a weak reference is kept, so callers must hold their own strong reference until the
		// response arrives.
		mListenerRef = new WeakReference<ReceivedDataListener>(listener);
	}

	// 向服务器请求locationInfo数据
	public int postRequest(VolleyResponseErrorListener errorListener) {
		String method = "locationInfo";
		PostRequestHelper.postJsonInfo(Request.Method.GET, method,
				new CommonReaderListener(), null, errorListener);
		// Always returns 0; the response arrives later through CommonReaderListener, and errors
		// through errorListener.
		return 0;
	}
}
