/*
 * Singleton data cache that holds the chosen cart product item and one InfoItemUpdater whose
 * request URL carries that item's cart id. setProductItem must be called before initUpdaters,
 * which reads mProductItem.mIdInCart to build the first URL; later calls to setProductItem repoint
 * the existing updater to the new item.
 */
package com.tordevan;

import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.network.InfoItemUpdater;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.VolleyResponseErrorListener;

import java.util.Locale;

public class RefundApplyDataCache extends DataCache{

	static RefundApplyDataCache getInstance(){
		if( mInstance == null ){
			mInstance = new RefundApplyDataCache();
		}
		
		return mInstance;
	}
	
	public void setProductItem(ShoppingcartGridItemViewTypeHelper.ShopcartProductItem productItem){
		mProductItem = productItem;
		// The updater exists only after initUpdaters has run, so before that only the item is
		// stored.
		if( null!=mUpdater ){
			mUpdater.setUrlParams(getUrlParam( mProductItem.mIdInCart));
		}
		
	}


	public String getUrlParam( int orderItemId ){
		// For example, orderItemId 42 gives "backgoods/apply?orderItemId=42"; Locale.US keeps the
		// digits ASCII whatever the device locale.
		String param = String.format( Locale.US, "backgoods/apply?orderItemId=%d", orderItemId);
		return param;
	}
	
	@Override
	protected int initUpdaters(){
		PageInfoReader cartListReader = new PageInfoReader(this.getFragment().getActivity(), null );
		BaseCommDataParser parser = new BaseCommDataParser( new VolleyResponseErrorListener(getFragment().getActivity()));
		RefundApplyFragment.OrderFillingReaderListener listener = new RefundApplyFragment.OrderFillingReaderListener(cartListReader, parser );


		mUpdater = new InfoItemUpdater(cartListReader, parser, listener, getUrlParam( mProductItem.mIdInCart) );
		appendUpdater(mUpdater);
		return 0;
	}

	public ShoppingcartGridItemViewTypeHelper.ShopcartProductItem getProductItem(){ return mProductItem;}

	private ShoppingcartGridItemViewTypeHelper.ShopcartProductItem mProductItem = null;
	private InfoItemUpdater mUpdater = null;
	private static RefundApplyDataCache mInstance= null;
	private RefundApplyDataCache() {
		super();
	}

}
