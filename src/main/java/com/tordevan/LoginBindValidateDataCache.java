/*
 * Keeps one lazily created JSON holder for the login-binding validation step.
 * LoginBindMobileFragment stores the mobile cache's JSON here after a verification code is sent,
 * and the value stays until replaced. initUpdaters starts an empty updater list, returns 0, and
 * needs getFragment() to be set.
 */
package com.tordevan;

import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.network.InfoItemUpdater;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.VolleyResponseErrorListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/***
 * 登录绑定验证页面的数据缓存
 */
public class LoginBindValidateDataCache extends DataCache {

	private static LoginBindValidateDataCache mInstance = null;

	JSONObject mJsonObject;

	private LoginBindValidateDataCache() {
	}

	static LoginBindValidateDataCache getInstance() {
		if (mInstance == null)
			mInstance = new LoginBindValidateDataCache();

		return mInstance;
	}

	private List<InfoItemUpdater> mUpdaterList = null;

	@Override
	protected int initUpdaters() {
		int error = 0;

		mUpdaterList = new ArrayList<InfoItemUpdater>();

		PageInfoReader pageInfoUpdater = new PageInfoReader(getFragment().getActivity(), null);
		new BaseCommDataParser(new VolleyResponseErrorListener(getFragment().getActivity()));

		return error;
	}

	public void setJSONObject(JSONObject obj) {
		mJsonObject = obj;
	}

	public JSONObject getJSONObject() {
		return mJsonObject;
	}
}
