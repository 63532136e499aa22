/*
 * A ListView that owns one SkuListAdapter. The first initData call creates the adapter and stores
 * the fragment statically; later calls only hand new data and a fresh time to the same adapter, so
 * every row rebuilds. onMeasure makes the list report the full height of its content.
 */
package com.tordevan;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.tordevan.base.Debuger;
import com.tordevan.base.ui.BaseFragment;

public class SkuListView extends ListView{
	private SkuListAdapter mAdapter = null;
	private Context mContext;
	public SkuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public SkuListView(Context context) {
		super(context);
		mContext = context;
	}

	public void initData(final BaseFragment basefragment, SkuPropertyHelper skuHelper, OnSkuCheckListener listener) { 
		long curTime = System.currentTimeMillis();
		// Reusing the adapter keeps the list's recycled views; only the data and the modified time
		// change.
		if(mAdapter == null){ 
			mAdapter = new SkuListAdapter(mContext, skuHelper, listener, curTime);
			SkuListAdapter.setBaseFragment(basefragment);
			setAdapter(mAdapter);
		}else{
			mAdapter.setData(skuHelper, listener, curTime);
		}
	}
	
	@Override
	public SkuListAdapter getAdapter(){
		return mAdapter;
	}
	
	/**
	 * initData must run first, because mAdapter is used here without a null check.
	 */
	public void setSkuId(int skuId){
		mAdapter.setSelectSkuProperties(skuId);
	}
	
	/**
	 * Told which property and which value index in its value list the user picked.
	 */
	public interface OnSkuCheckListener {
		public void onCheck(SkuPropertyHelper skuHelper, SkuPropertyHelper.SkuProperty property, int checkedIndex);
	}
	

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
		// Let the list take the full height of its content so it can sit inside a scroll view.
		int mExpandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,  MeasureSpec.AT_MOST);  
		// The size is shifted right by two because a MeasureSpec keeps its mode in the top two
		// bits, so the size must fit in the remaining 30.
		super.onMeasure(widthMeasureSpec, mExpandSpec);  
	}
	
	@Override
	protected void onLayout (boolean changed, int l, int t, int r, int b){
		super.onLayout(changed, l, t, r, b);
		Debuger.printfLog( String.format("SkuListView::the sku list height : %d", getHeight()));
	}
	
}
