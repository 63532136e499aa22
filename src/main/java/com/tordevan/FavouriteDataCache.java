/*
 * Singleton data cache for the user's favourites list. initUpdaters registers one InfoItemUpdater
 * that reads the "my/account/favourites" endpoint. It parses results with FavouriteFragment's
 * reader listener and sends parse errors to NoItemsListener. The cache's fragment must already be
 * set, since initUpdaters takes its activity for the reader and for the empty-list prompt.
 */
package com.tordevan;

import android.content.Context;

import com.android.volley.VolleyError;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.CommStatus;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.network.InfoItemUpdater;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.VolleyResponseErrorListener;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.InformationBox;

import java.util.ArrayList;
import java.util.List;

public class FavouriteDataCache extends DataCache
{
	private static FavouriteDataCache mInstance = null;
	private List<InfoItemUpdater> mUpdaterList = null;
	
	private FavouriteDataCache()
	{
	}
	
	static FavouriteDataCache getInstance()
	{
		if (null == mInstance)
		{
			mInstance = new FavouriteDataCache();
		}
		return mInstance;
	}
	
	@Override
	protected int initUpdaters()
	{
		mUpdaterList = new ArrayList<InfoItemUpdater>();

		PageInfoReader pageInfoReader = new PageInfoReader(getFragment().getActivity(), null);
		
		String promptOfNoItem = getFragment().getActivity().getString(R.string.favourite_no_items);
		BaseCommDataParser commDataParser = new BaseCommDataParser(new NoItemsListener(getFragment().getActivity(), promptOfNoItem));
		
		FavouriteFragment.FavouriteReaderListener readListener = new FavouriteFragment.FavouriteReaderListener(pageInfoReader, commDataParser);
		InfoItemUpdater updater = new InfoItemUpdater(pageInfoReader, commDataParser, readListener, "my/account/favourites");
		appendUpdater(updater);
		
		return 0;
	}
	
	/**
	 * Shows the empty-list prompt for the not-found status and passes every other error to the
	 * standard Volley error handling.
	 */
	public static class NoItemsListener extends BaseCommDataParser.ParserErrorListener
	{
		private Context mContext = null;
		private String mPromptOfNoItem = "";

		public NoItemsListener(Context cont, String prompt)
		{
			mContext = cont;
			mPromptOfNoItem = prompt;
		}

		@Override
		public void onErrorResponse(VolleyError error)
		{
			// 1404: no items
			if (CommStatus.NOT_FOUND == mErrorCode)
			{
				GlobalInfo gi = GlobalInfo.getInstance();
				Context context = gi.getContext();
				// The box is shown on the context held by GlobalInfo.
				InformationBox.getInstance().showBox(context, mPromptOfNoItem);
			}
			else
			{
				BaseFragment fragment = FavouriteDataCache.getInstance().getFragment();
				if (null == fragment)
				{
					// Without a fragment there is no activity for the error listener, so other
					// errors are dropped without any message.
					return;
				}
				
				VolleyResponseErrorListener errorListener = new VolleyResponseErrorListener(fragment.getActivity());
				errorListener.onErrorResponse(error);
			}
		}
	}
	
}
