/*
 * Builds the rows of a SKU property list. Each row shows a property name and its visible values,
 * wrapped into horizontal sub-rows that fit beside the name on screen. getView reuses a ViewHolder
 * and asks needUpdateData whether to rebuild, keyed by mModifiedTime, which the constructor,
 * setData and every value click set. A click stores the chosen index on the property, calls
 * notifyDataSetChanged so rows rebuild, shows a floating big image when the value has one, and
 * then informs the check listener. The base fragment sits in a static field shared by every
 * adapter instance.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordevan.FloatingView.SkuImageFloatingView;
import com.tordevan.SkuPropertyHelper.SkuProperty;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.SkuAnimation;

import java.util.ArrayList;
import java.util.List;

public class SkuListAdapter extends BaseAdapter{
	private static SkuAnimation animation;
	class ViewHolder {
		public TextView txtView;
		public LinearLayout layout;
		public SkuProperty itemData;
		public long modifiedTime;
	}
	/**
	 * Static, so one fragment is shared by all instances; SkuListView.initData sets it when it
	 * first creates an adapter.
	 */
	private static BaseFragment mBaseFragment = null;
	public static void setBaseFragment(BaseFragment baseFragment){
		mBaseFragment = baseFragment;
	}
	public static BaseFragment getBaseFragment() {
		return mBaseFragment;
	}
	private static final int MARGIN_RIGHT = 10;
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private SkuListView.OnSkuCheckListener mValueCheckListener;
	private int mRowCount = 0;
	private SkuPropertyHelper mSkuHelper = null;
	/**
	 * Modified time seen by the last needUpdateData call that did not skip; a mismatch with
	 * mModifiedTime means the data changed since then.
	 */
	private long mLastModifiedTime = 0;
	/**
	 * Shared by all rows, not per row; it counts calls made since the last data change.
	 */
	private long mRefreshTimes = 0;
	/**
	 * Current data version; a new value forces every row to rebuild on its next getView.
	 */
	private long mModifiedTime = 0;
	/**
	 * Created once, then reused by every sub-row this adapter makes.
	 */
	LinearLayout.LayoutParams mLayoutParams = null;
	
    public SkuListAdapter(Context context, SkuPropertyHelper skuHelper, SkuListView.OnSkuCheckListener listener, long modifyTime){ 
        mContext = context;  
        mLayoutInflater = LayoutInflater.from(mContext);  
        mValueCheckListener = listener;
        mSkuHelper = skuHelper;
        mModifiedTime = modifyTime;
    }
    
    public void setData(SkuPropertyHelper skuHelper, SkuListView.OnSkuCheckListener listener, long modifyTime){
        mValueCheckListener = listener;
        mSkuHelper = skuHelper;
        mModifiedTime = modifyTime;
        this.notifyDataSetChanged();
    }
    
    public SkuPropertyHelper getSkuHelper(){
    	return mSkuHelper;
    }   

	@Override
	public int getCount() {
		// mSkuHelper must be set before the list asks for its count, since it is called without a
		// null check.
		return mSkuHelper.getPropertyCount();
	 }

	@Override
	public SkuProperty getItem(int position) {
		return mSkuHelper.getProperty(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
	

	private int selectAProperty( long pvLongOfSelectedValue){
		return 1;
	}
	
	private int setSelectedSku(List<Long> selectedValueList){
		for(int m=0; m<selectedValueList.size(); m++){
			long curPvLongValue = selectedValueList.get(m);
			selectAProperty(curPvLongValue);
		}
		return 0;
	}

	public int setSelectSkuProperties(int skuId){
		List<Long> selectedValueList = null;
		int rltValue = 0;
		if(null == selectedValueList){
			rltValue = 1;
			Debuger.printfError("setSelectSkuProperties, did not get the combine value!!");
		}else{
			rltValue = setSelectedSku(selectedValueList);
		}
		return rltValue;
	}
	
	//to judge whether the input value is in the value list.
	private boolean isInList(List<Integer> list, int value){
		boolean bIsInList = false;
		for(int i=0; i<list.size(); i++){
			if(list.get(i) == value){
				bIsInList = true;
				break;
			}
		}
		return bIsInList;
	}
	
	/**
	 * Rebuilds a row unless it was already built for this property at the current modified time
	 * and more than five calls passed since the last change. The counter is shared by all rows.
	 * The first call after a change resets it and returns true; calls with counter 0 to 4 also
	 * return true; later calls return false only for a row already built for this property and
	 * time. Because of the &&, the counter only advances while the times match.
	 */
	protected boolean needUpdateData(ViewHolder holder, SkuProperty itemData){
		if(mLastModifiedTime == mModifiedTime && mRefreshTimes++ > 4
				&& holder.itemData == itemData && holder.modifiedTime == mModifiedTime){
			return false;
		}
		// Records what this holder now shows, so a later call for the same property and time can
		// be skipped.
		holder.itemData = itemData;
		holder.modifiedTime = mModifiedTime;
		if(mLastModifiedTime != mModifiedTime){
			mRefreshTimes = 0;
		}
		mLastModifiedTime = mModifiedTime;
		return true;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent){
		Debuger.printfLog("================== SkuListAdapter::getView ================= ");
		final ViewHolder holder;
		if (view == null) {
			// Inflated with no parent, so root layout params from the XML are not applied.
			view = mLayoutInflater.inflate(R.layout.sku_list_item, null);

		    holder = new ViewHolder();
		    holder.txtView = (TextView)view.findViewById(R.id.txtName);
		    holder.layout = (LinearLayout)view.findViewById(R.id.layoutItems);
		    // The holder travels with the recycled view; the else branch reads it back instead of
		    // looking the child views up again.
		    view.setTag(holder);
		} else {
			holder = (ViewHolder)view.getTag();
		}
		
		final SkuProperty itemData = getItem(position);
		if(needUpdateData(holder, itemData)) {
			Debuger.printfLog("=========SkuListAdapter:getView===========");
			// Example: 10 dp at density 1.5 gives 15 px of right margin per value.
			int propertyValue_margin_right = Dp2Px(mContext, MARGIN_RIGHT);
			int propertyValue_height = (int) mContext.getResources().getDimension(R.dimen.sku_value_height);
			int small_image_base_length = Dp2Px(mContext, 20);
			holder.txtView.setText(itemData.mName);
			Point windowSize = GlobalInfo.getInstance().loadDeviceWindowSize();
			// Measuring with unspecified specs gives the label's natural width for its new text.
			holder.txtView.measure(0, 0);
			// Space left for values beside the label. Example: 1080 px screen, 200 px label, 36 dp
			// at density 3 (108 px) leaves 772 px.
			int RowMaxWidth = windowSize.x - holder.txtView.getMeasuredWidth() - GlobalInfo.getInstance().dip2px(36);
			// Recycled views still hold sub-rows from the last property they showed, so they are
			// cleared before rebuilding.
			holder.layout.removeAllViews();
			
			// One sub-row always exists, even when no value turns out visible.
			LinearLayout oneRowLayout = createRowLayoutForPropertyValues(holder);

			int valueCount = itemData.mValueList.size();
			int oneRowWidth = 0;
			for(int i=0; i<valueCount; i++) {
				final SkuProperty value = itemData.mValueList.get(i);
				// Hidden values are skipped, but i stays the index in mValueList, so the
				// listener's index still matches the full list.
				if(value.mIsVisible) {
					final String valueName = value.mName;
					final SkuValueViewOnClickListener listener = new SkuValueViewOnClickListener(itemData, i);
					int viewStyle = SkuPropertyValueView.VALUETYPE_TEXT;
					// Image style only when the small image URL is non-empty and not the literal
					// text "null".
					if(value.mSmallImageUrl.compareTo("null")!=0 && value.mSmallImageUrl.length() > 0) {
						viewStyle = SkuPropertyValueView.VALUETYPE_IMAGE;
					}
					
					SkuPropertyValueView skuBtn = SkuPropertyValueView.create(viewStyle, mContext, itemData, valueName, i, listener);
					int w = skuBtn.getContentWidth(propertyValue_margin_right, small_image_base_length, value.mName);
					LinearLayout.LayoutParams param = skuBtn.createLayoutParam(propertyValue_margin_right, propertyValue_height);
					oneRowWidth += w;
					// Wrap rule. Example: with 772 px available and values 300 px wide, two fit
					// (600 px), and the third makes 900 px, so the running width restarts at 300
					// and a new sub-row takes it.
					if(oneRowWidth > RowMaxWidth){
						oneRowWidth = w;
						oneRowLayout = createRowLayoutForPropertyValues(holder);
					}
					oneRowLayout.addView(skuBtn, param);
				}
			}
			
			// Each new sub-row gets the value that caused it at once, so the last one is empty
			// only when no value was visible; label and values are then both hidden.
			if(oneRowLayout.getChildCount() == 0){
				holder.txtView.setVisibility(View.GONE);
				holder.layout.setVisibility(View.GONE);
			} else {
				holder.txtView.setVisibility(View.VISIBLE);
				holder.layout.setVisibility(View.VISIBLE);
			}
		}
		return view;
	}
    
	private LinearLayout createRowLayoutForPropertyValues(ViewHolder holder){
		if(mLayoutParams == null){
			mLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		LinearLayout oneRowLayout = new LinearLayout(mContext);
		oneRowLayout.setLayoutParams(mLayoutParams);
		oneRowLayout.setOrientation(LinearLayout.HORIZONTAL);
		// The sub-row is added to the holder's container right away, so the caller only has to
		// fill it.
		holder.layout.addView(oneRowLayout, mLayoutParams);
		// Counts every sub-row this adapter has created across all getView calls.
		mRowCount ++;
		return oneRowLayout;
	}
	
	public int getRowCount(){
		return mRowCount;
	}
	
	public int Dp2Px(Context context, float dp) {  
        final float scale = context.getResources().getDisplayMetrics().density;  
        // Adding 0.5 before truncating rounds to the nearest pixel. Example: 10 dp at density 1.5
        // is 15.0, and 15.5 truncates to 15.
        return (int) (dp * scale + 0.5f);  
	}
	
	public long getCheckSkuID(){
		long skuId = 0;
		return skuId;
	}

	private ArrayList<Long> sortLonglist(ArrayList<Long> pvList){
		ArrayList<Long> newList = new ArrayList<Long>();
		int smallIndex = 0;
		while(pvList.size() > 0){
			smallIndex = 0;
			for(int i=1; i<pvList.size(); i++){
				if(pvList.get(i) < pvList.get(smallIndex)){
					smallIndex = i;
				}
			}
			newList.add(pvList.remove(smallIndex));
		}
		return newList;
	}
	
    // Selects the clicked value, shows its big image if it has one, and notifies the listener.
    public class SkuValueViewOnClickListener implements View.OnClickListener {
    	/**
    	 * The property row this listener belongs to, and the clicked value's index in its
    	 * mValueList.
    	 */
    	private SkuProperty mSkuProperty;
    	private int mValueIndexOfProperty;
    	
    	public SkuValueViewOnClickListener(SkuProperty skuProperty, int valueIndexOfProperty) {
    		mSkuProperty = skuProperty;
    		mValueIndexOfProperty = valueIndexOfProperty;
    	}
    	@Override
    	public void onClick(View v) {
    		// A new time makes needUpdateData rebuild every row, so all rows reflect the new
    		// selection.
    		mModifiedTime = System.currentTimeMillis();

    		// Set before notifyDataSetChanged so the rebuilt rows see the new selection.
    		mSkuProperty.mSelectedValueIndex = mValueIndexOfProperty;

    		notifyDataSetChanged();

    		int[] start = new int[2];
    		// The clicked view's screen position serves as the anchor for placing the floating
    		// image.
    		v.getLocationOnScreen(start);
    		
                    SkuImageFloatingView skuFloatingView = SkuImageFloatingView.getInstance();
                    SkuProperty selectedProperty = mSkuProperty.mValueList.get(mSkuProperty.mSelectedValueIndex);
                    // A big image is shown only when its URL is non-empty and not the literal text
                    // "null".
                    if (!TextUtils.isEmpty(selectedProperty.mBigImageUrl)
                                    && "null".compareTo(selectedProperty.mBigImageUrl)!=0) {
                            String imageUrl = SkuProperty.mImageDomain + "/"+selectedProperty.mBigImageUrl;
                            skuFloatingView.setSelectedproperty(selectedProperty);
                            Point position = skuFloatingView.getSuitableLocation(start[0], start[1]);
                            skuFloatingView.showFloatingView(position.x,
                                            position.y, v, R.layout.sku_floating_image_view);
                    }

    		// The listener is optional; it receives the helper, the property and the clicked
    		// value's index.
    		if (mValueCheckListener != null) {
    			mValueCheckListener.onCheck(mSkuHelper, mSkuProperty, mValueIndexOfProperty);
    		}
    	}
    	
    }

}
