/*
 * Lazily created singleton cache that sets up one InfoItemUpdater for the user info screen. It
 * builds a PageInfoReader and a BaseCommDataParser from the bound fragment's activity and wires
 * them to UserInfoJumpFragment.UserJumpInfoReaderListener. It then registers the updater against a
 * fixed URL path.
 */
package com.tordevan;

import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.network.InfoItemUpdater;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.VolleyResponseErrorListener;

import java.util.ArrayList;
import java.util.List;

public class UserInfoJumpDataCache extends DataCache {

	private static UserInfoJumpDataCache mInstance = null;

	private UserInfoJumpDataCache() {
	}

	public static UserInfoJumpDataCache getInstance() {

		if (mInstance == null) {
			mInstance = new UserInfoJumpDataCache();
		}
		return mInstance;
	}

	private List<InfoItemUpdater> mUpdaterList = null;
	private InfoItemUpdater mUpdater = null;

	@Override
	protected int initUpdaters() {

		mUpdaterList = new ArrayList<InfoItemUpdater>();

		// getFragment() must already return a fragment here, so initWithFragment has to run before
		// the base class initialises updaters, or getActivity() fails.
		PageInfoReader reader = new PageInfoReader(getFragment().getActivity(),
				null);

		BaseCommDataParser parser = new BaseCommDataParser(
				new VolleyResponseErrorListener(getFragment().getActivity()));

		UserInfoJumpFragment.UserJumpInfoReaderListener listener = new UserInfoJumpFragment.UserJumpInfoReaderListener(
				reader, parser);

		InfoItemUpdater updater = new InfoItemUpdater(reader, parser, listener,
				getUrlParam());

		appendUpdater(updater);

		mUpdater = updater;

		return 0;
	}

	private String getUrlParam() {
		return "beauty/user/index";
	}

}
