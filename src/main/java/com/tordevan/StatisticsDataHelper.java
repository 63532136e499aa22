/*
 * Builds analytics reports and sends each one through two reporters: a Volley GET request to a
 * stats endpoint, and Umeng event tracking through MobclickAgent. A ReportData holds an ordered
 * list of key/value pairs, and each subclass constructor fills in the shared fields (session,
 * version, user, machine id, duration) from the singleton helper. report(ReportData) hands the
 * object to every reporter, and each reporter picks by type: click events go only to Umeng, and
 * every other type becomes a query-string URL. Duration is counted from the time stored by
 * recordStartUpTime, so that call should come before any report.
 */
package com.tordevan;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.network.PageInfoReader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StatisticsDataHelper {
	public static class ParamType{
		public String mKey;
		public String mValue;
		public ParamType(String key, String value){
			mKey = key;
			mValue = value;
		}
	}
	public static class ReportData{
		/**
		 * Base endpoint; getReportUrlData appends "?" and the joined parameters to it.
		 */
		protected String URL_API = "https://data.shopstats.example/data.do";
		protected List<ParamType> mParamList = new ArrayList<ParamType>();
		public String getReportUrlData(){
			String url = URL_API; 
			url += "?";
			url += builParamString();
			return url;
		}
		/**
		 * Joins the parameters in list order as key=value pairs with "&" between them, and
		 * String.format inserts keys and values exactly as stored. Pairs with a null or empty
		 * value are dropped, so blank fields such as sku_num="" stay out of the URL. Example:
		 * act=/event and event_id=startup give "act=/event&event_id=startup".
		 */
		public String builParamString(){
			String strParams = "";
			for (int i=0; i<mParamList.size(); i++){
				ParamType param = mParamList.get(i);
				// Outside debug mode, an entry with a null key is skipped before its value is
				// checked.
				if (param.mKey == null && Debuger.getDebugMode() == false)
					continue;
				if (param.mValue == null)
					continue;
				if (param.mKey.length() == 0 || param.mValue.length() == 0)
					continue;
				// The separator goes in only once a pair has already been written, so the string
				// never starts with "&".
				if (strParams.length() != 0){
					strParams += "&";
				}
				String subParams = String.format("%s=%s", param.mKey, param.mValue);
				strParams += subParams;
			}
			return strParams;
		}
		/**
		 * A null param, which the create* helpers return when their data is missing, is ignored.
		 * Returns this so calls can be chained.
		 */
		public ReportData appendParam(ParamType param){
			if (param != null){
				// an existing key gets its value replaced instead of being added twice
				for (int i=0; i<mParamList.size(); i++){
					ParamType curParam = mParamList.get(i);
					if (curParam.mKey.compareTo(param.mKey) == 0){
						curParam.mValue = param.mValue;
						return this;
					}
				}
				// New keys go to the end, so the URL keeps the order in which keys were first
				// added.
				mParamList.add(param);
			}
			return this;
		}
		public ReportData appendParam(String key, String value){
			ParamType param = new ParamType(key, value);
			appendParam(param);
			return this;
		}
	}
	/**
	 * Presets a search report. Fields whose creator returns null are left out. Empty ones such as
	 * sku_num stay in the list and can be filled later by appending the same key, which replaces
	 * the value in place.
	 */
	public static class BusinessReportData extends ReportData{
		public BusinessReportData(){
			StatisticsDataHelper helper = StatisticsDataHelper.getInstance();
			this.appendParam("act", "/search");
			this.appendParam("run_source", "from_android");
			this.appendParam(helper.createMathineIdParamType());
			this.appendParam(helper.createSessionIdParamType());
			this.appendParam(helper.createLocalVersionParamType());
			this.appendParam(helper.createUserIdParamType());
			this.appendParam("sku_num", "");
			this.appendParam("order_id", "");
			this.appendParam("sale", "");
			this.appendParam("list_type", "");
			this.appendParam(helper.createDurationParamType());
		}
	}
	/**
	 * Presets an event report. The caller adds event_id, as report() does with "startup".
	 */
	public static class EventReportData extends ReportData{
		public EventReportData(){
			StatisticsDataHelper helper = StatisticsDataHelper.getInstance();
			this.appendParam("act", "/event");
			this.appendParam("run_source", "from_android");
			this.appendParam(helper.createSessionIdParamType());
			this.appendParam(helper.createLocalVersionParamType());
			this.appendParam(helper.createUserIdParamType());
			this.appendParam(helper.createDurationParamType());
		}
	}
	/**
	 * Built and sent by the CookieHelper listener each time the session is updated. It carries the
	 * screen size and the fixed dty=shop.
	 */
	public static class SessionReportData extends ReportData{
		public SessionReportData(){
			StatisticsDataHelper helper = StatisticsDataHelper.getInstance();
			this.appendParam("act", "/session_data");
			this.appendParam("run_source", "from_android");
			this.appendParam("dty", "shop");
			this.appendParam(helper.createDeviceResolutionParamType());
			this.appendParam(helper.createLocalVersionParamType());
			this.appendParam(helper.createMathineIdParamType());
			this.appendParam(helper.createSessionIdParamType());
			this.appendParam(helper.createUserIdParamType());
		}
	}
	public static class CommonReportData extends ReportData{
		/**
		 * Returns a fixed query string and ignores both URL_API and any appended parameters.
		 */
		public String getReportUrlData(){
			return "?act=/event&session_id=SESSION_ID_PLACEHOLDER&dty=shop";
		}
	}
	/**
	 * Only UMReporter sends this type; TordevanReporter skips it, so it never becomes an HTTP
	 * request.
	 */
	public static class EventClickReportData extends ReportData{
		public EventClickReportData(String eventId){
			mEventId = eventId;
		}
		public String mEventId = "";
		/**
		 * Copies only pairs whose key and value are both non-empty. The list holds no duplicate
		 * keys because appendParam replaces them, so no entry is overwritten in the map.
		 */
		public Map<String,String> getUMParams(){
			Map<String,String> params = new HashMap<String,String>();
			for (int i=0; i<mParamList.size(); i++){
				ParamType paramType = mParamList.get(i);
				if (!TextUtils.isEmpty(paramType.mKey) && !TextUtils.isEmpty(paramType.mValue))
					params.put(paramType.mKey, paramType.mValue);
			}
			return params;
		}
	}
	/**
	 * Every reporter receives every report, and each one decides for itself whether to act on it.
	 */
	private abstract class Reporter{
		public abstract void report(ReportData reportData);
	}
	private class TordevanReporter extends Reporter{
		@Override
		public void report(ReportData reportData) {
			if (reportData instanceof EventClickReportData == false){
				String url = reportData.getReportUrlData();
				sendReport(url);
			}
		}
	}
	private class UMReporter extends Reporter{
		@Override
		public void report(ReportData reportData) {
			// Drops the event without sending it when GlobalInfo has no Context yet.
			if (reportData instanceof EventClickReportData){
				EventClickReportData umData = (EventClickReportData)reportData;
				Context context = GlobalInfo.getInstance().getContext();
				if (context != null){
					MobclickAgent.onEvent(context, umData.mEventId, umData.getUMParams());
				}
			}
		}
	}
	/**
	 * Created on the first getInstance call. The constructor then registers the reporters and the
	 * session listener.
	 */
	private static StatisticsDataHelper mInstance = null;
	
	public static StatisticsDataHelper getInstance(){
		if (mInstance == null)
			mInstance = new StatisticsDataHelper();
		return mInstance;
	}
	
	/**
	 * Stays 0 until recordStartUpTime runs, and in that case duration equals the raw current time
	 * in milliseconds.
	 */
	private long mStartupTime = 0;
	private List<Reporter> mReporterList = new ArrayList<Reporter>();
	
	private StatisticsDataHelper(){
		// The Umeng reporter runs first, then the HTTP one, for every report.
		mReporterList.add(new UMReporter());
		mReporterList.add(new TordevanReporter());
		// After this, each session update sends a SessionReportData. The callback runs later, once
		// mInstance has been assigned, so it goes through getInstance().
		CookieHelper.getInstance().setUpdateSessionListener(new CookieHelper.UpdateSessionListener(){
			@Override
			public void onUpdate() {
				SessionReportData reportData = new SessionReportData();
				StatisticsDataHelper.getInstance().report(reportData);
			}
		});
	}
	public void recordStartUpTime() {
		mStartupTime = System.currentTimeMillis();
	}

	/**
	 * Sends "versionCode,versionName", for example 12 and "1.3" give "12,1.3". If any exception
	 * occurs, iver stays empty and builParamString leaves it out of the URL.
	 */
	public ParamType createLocalVersionParamType(){
		String versionInfo = "";
		try {
			NewVersionDetecter.getInstance();
			PackageInfo packageInfo = NewVersionDetecter.getPackageInfo();
			versionInfo = String.format(Locale.US, "%d,%s", packageInfo.versionCode, packageInfo.versionName);
		} catch (Exception e) {
			e.printStackTrace();	
		}
		ParamType param = new ParamType("iver", versionInfo);
		return param;
	}
	/**
	 * Returns null when the Android id is missing or empty, so no mid key is added.
	 */
	public ParamType createMathineIdParamType(){
		String androidId = GlobalInfo.getInstance().getAndroidId();
		if (androidId == null || androidId.length() == 0)
			return null;
		ParamType param = new ParamType("mid", androidId);
		return param;
	}
	public ParamType createDeviceResolutionParamType(){
		Point point = GlobalInfo.getInstance().loadDeviceWindowSize();
		// Sent as width*height, for example "1080*1920".
		String deviceResolution = String.format(Locale.US, "%d*%d", point.x, point.y);
		ParamType param = new ParamType("src", deviceResolution);
		return param;
	}
	public ParamType createSessionIdParamType(){
		String sessionId = CookieHelper.getInstance().getSessionId();
		if (sessionId == null || sessionId.length() == 0)
			return null;
		return new ParamType("session_id", sessionId);
	}
	public ParamType createUserIdParamType(){
		GlobalInfo.AccountInfo accountInfo = GlobalInfo.getInstance().getAccountInfo();
		// With no account or no user id, uid is left out of the report.
		if (accountInfo == null || accountInfo.mUserId == null)
			return null;
		return new ParamType("uid", accountInfo.mUserId);
	}
	/**
	 * Milliseconds since recordStartUpTime. A start at 1000 and a current time of 61000 give
	 * "60000".
	 */
	public ParamType createDurationParamType(){
		long curTime = System.currentTimeMillis();
		curTime -= mStartupTime;
		ParamType param = new ParamType("duration", String.valueOf(curTime));
		return param;
	}
	/**
	 * Sends the startup event and always returns 0.
	 */
	public int report(){
		Debuger.printfLog("============= StatisticsDataHelper::report =============");
		StatisticsDataHelper.EventReportData data = new StatisticsDataHelper.EventReportData();
		data.appendParam("event_id", "startup");
		this.report(data);
		return 0;
	}
	/**
	 * Goes through the reporters in the order they were registered and always returns 0.
	 */
	public int report(StatisticsDataHelper.ReportData reportData){
		for (int i=0; i<mReporterList.size(); i++){
			Reporter reporter = mReporterList.get(i);
			reporter.report(reportData);
		}
		return 0;
	}
	/**
	 * Sends a GET request and does nothing with the outcome: the response body is only logged, and
	 * every error branch is empty.
	 */
	public void sendReport(String url) {
		Debuger.printfLog("============= StatisticsDataHelper::sendReport =============");
		Debuger.printfLog(url);
		StringRequest stringRequest;
		stringRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						Debuger.printfLog("============= Reporter::onResponse =============");
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						if (volleyError instanceof NetworkError) {
						} else if (volleyError instanceof ServerError) {
						} else if (volleyError instanceof AuthFailureError) {
						} else if (volleyError instanceof ParseError) {
						} else if (volleyError instanceof NoConnectionError) {
						} else if (volleyError instanceof TimeoutError) {
						}
					}
				});
		Context context = GlobalInfo.getInstance().getContext();
		// The request object is built first, but without a Context it is never queued.
		if (context == null)
			return;
		RequestQueue requestQueue = PageInfoReader.createRequestQueue(context);
		requestQueue.add(stringRequest);
	}

	/**
	 * A click listener that reports a fixed description each time its view is clicked.
	 */
	public static class OnClickListenerWithStatistics implements View.OnClickListener{
		protected String mClickEventBrief = "";
		public OnClickListenerWithStatistics(String clickEventBrief){
			this.mClickEventBrief = clickEventBrief;
		}
		@Override
		public void onClick(View view) {
			StatisticsDataHelper.getInstance().sendClickEvent(mClickEventBrief);
		}
	}
	/**
	 * Ignores a null or empty description. Otherwise it sends event id "Click" with the parameter
	 * Click=description, and only the Umeng reporter handles that.
	 */
	public void sendClickEvent(String clickEventBrief){
		if (TextUtils.isEmpty(clickEventBrief))
			return;
		EventClickReportData reportData = new EventClickReportData("Click");
		reportData.appendParam("Click", clickEventBrief);
		StatisticsDataHelper.getInstance().report(reportData);
	}
}
