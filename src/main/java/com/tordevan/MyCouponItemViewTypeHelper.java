/*
 * Turns coupon records into two-per-row grid cells and starts the coupon's action when its button
 * is tapped. createItemView takes the base helper's view, stores its child views in a ViewHolder
 * kept as the view's tag, and sizes both images from the device width. updateData reads that tag
 * back, so it only works on views built by createItemView. Tapping the use button sends a GET for
 * the coupon's target, and ReadCouponInfoListener then navigates by target type. It may also
 * finish the activity of the fragment held in MyCouponDataCache.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.UIHelper;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.WidgetController;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCouponItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {
	/**
	 * Prices are in hundredths of the displayed unit. mEndTime is in epoch milliseconds. mType and
	 * mUseStatus must be non-null, because updateData calls methods on them directly.
	 */
	public static class MyCouponItemInfo extends ItemViewTypeHelperManager.ItemViewData {
		public int mId;
		public int mPrice;
		public String mType;
		public String mUseStatus;
		public String mName;
		public String mCondition;
		public int mConditionPrice;
		public long mStartTime;
		public long mEndTime;
	}
	/**
	 * When false, the cell's content layout gets 10dp of right padding.
	 */
	private boolean mIsLeftItem = true;
	/**
	 * Both sizes are computed on the first call and then reused for every cell this helper
	 * creates.
	 */
	private Point mImageSize = null;
	private Point mTypeImageSize = null;
	
	public MyCouponItemViewTypeHelper(Context context, int usedLayoutId, boolean isLeftItem) {
		super(context, usedLayoutId);
		mIsLeftItem = isLeftItem;
	}
	
	@Override
	public View createItemView() {
		View view = super.createItemView();
		ViewHolder viewHolder = new ViewHolder();
        viewHolder.mImage = (ImageView) view.findViewById(R.id.iv_image);
        viewHolder.mTypeImage = (ImageView) view.findViewById(R.id.iv_typeImage);
        viewHolder.mPrice = (TextView) view.findViewById(R.id.tv_price);
        viewHolder.mCondition = (TextView) view.findViewById(R.id.tv_condition);
        viewHolder.mEndTime = (TextView) view.findViewById(R.id.tv_expiredTime);
        viewHolder.mtv_use = (TextView) view.findViewById(R.id.tv_use);
        Point size = getBackgroundImageSize();
        WidgetController.setViewSize(viewHolder.mImage, size.x, size.y); 
        // The type image is scaled from the background size, so the background size has to be
        // computed first.
        size = getTypeImageSize(size.x, size.y);
        WidgetController.setViewSize(viewHolder.mTypeImage, size.x, size.y);
        if (!mIsLeftItem) {
        	View v = view.findViewById(R.id.layout_contentItem);
        	final int rightPading = GlobalInfo.getInstance().dip2px(10);
    		v.setPadding(0, 0, rightPading, 0);
        }
        view.setTag(viewHolder);
        return view;
	}
	
	/**
	 * Worked example: a 1080px-wide window at density 3 gives 66px of padding. Then
	 * w=(1080-66)/2=507 and h=507*111/145=388, since integer division truncates.
	 */
	private Point getBackgroundImageSize() {
		if (mImageSize != null) return mImageSize;
		Point act = GlobalInfo.getInstance().loadDeviceWindowSize();
		final int pading = GlobalInfo.getInstance().dip2px(22);
		// two items per row, background aspect ratio 145:111
		int w = (act.x-pading)/2;
		int h = w*111/145;
		mImageSize = new Point(w, h);
		Debuger.printfLog(String.format(">>>>>>> image size : %d, %d, pading: %d", w, h, pading));
		return mImageSize;
	}
	
	/**
	 * Continuing the example, 507*28/145 gives 97 and 388*30/111 gives 104. Once the size is
	 * cached, later calls ignore their arguments. The padding and the window-size load here only
	 * feed the log line.
	 */
	private Point getTypeImageSize(int widthOfBk, int heightOfBk) {
		if (mTypeImageSize != null) return mTypeImageSize;
		GlobalInfo.getInstance().loadDeviceWindowSize();
		final int pading = GlobalInfo.getInstance().dip2px(22);
		// type image is 28x30 on a 145x111 background
		int w = widthOfBk*28/145;
		int h = heightOfBk*30/111;
		mTypeImageSize = new Point(w, h);
		Debuger.printfLog(String.format(">>>>>>> image size : %d, %d, pading: %d", w, h, pading));
		return mTypeImageSize;
	}
	
	private static final int[] BACKGROUND_IMAGE_ID = 
		new int[]{
		R.drawable.yhq_5, R.drawable.yhq_10, R.drawable.yhq_20, R.drawable.yhq_30, R.drawable.yhq_50, R.drawable.yhq_100
		};

	/**
	 * Takes the price in whole units and picks the highest tier it reaches. For example, 35 gives
	 * yhq_30, 150 gives yhq_100, and 9, 0 or a negative value fall back to yhq_5.
	 */
	private int getBackgroundImageId(int price) {
		int res = R.drawable.yhq_5;
		if (price >= 100) {
			res = R.drawable.yhq_100;
		} else if (price >= 50) {
			res = R.drawable.yhq_50;
		} else if (price >= 30) {
			res = R.drawable.yhq_30;
		} else if (price >= 20) {
			res = R.drawable.yhq_20;
		} else if (price >= 10) {
			res = R.drawable.yhq_10;
		}		
		return res;
	}
	
	@Override
    public void updateData(View view, ItemViewTypeHelperManager.ItemViewData data, int position) {
    	ViewHolder viewHolder = (ViewHolder) view.getTag();

    	MyCouponItemInfo item = (MyCouponItemInfo)data;
    	// Integer division truncates, so 1999 shows as 19. The same truncated value picks the
    	// background tier.
    	viewHolder.mPrice.setText(String.format("%d", item.mPrice/100));
    	viewHolder.mImage.setImageResource(getBackgroundImageId(item.mPrice/100));    	
    	int imageTypeId = R.drawable.my_coupon_all;
    	// Only an exact, case-sensitive "SHOP" gets the all-items image. Any other type gets the
    	// product image.
    	if (item.mType.compareTo("SHOP") == 0) {
    		imageTypeId = R.drawable.my_coupon_all;
    	} else {
    		imageTypeId = R.drawable.my_coupon_product;
    	}
    	viewHolder.mTypeImage.setImageResource(imageTypeId);
    	
    	viewHolder.mCondition.setText(item.mName);
    	
    	Calendar cal = Calendar.getInstance();   
        cal.setTimeInMillis(item.mEndTime);  
        // Calendar.MONTH is zero-based, hence the +1. The date uses the device's default time
        // zone.
        String strTime = String.format("%d-%02d-%02d",  
				cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH));
        String prefix = mContext.getResources().getString(R.string.my_coupon_expired_time);
        strTime = String.format("%s%s", prefix, strTime);
        
        viewHolder.mEndTime.setText(strTime);
    	
       	// The coupon id rides on the button's tag so that the click listener can read it without
       	// access to the item.
       	viewHolder.mtv_use.setTag(Integer.valueOf(item.mId));
    	viewHolder.mtv_use.setOnClickListener(new useCouponOnClick());
    	// A used status wins over expiry. Otherwise the full end timestamp is compared with the
    	// current time, so a coupon ending later today stays usable.
    	if (item.mUseStatus.equals("USE")) {
    		viewHolder.mtv_use.setEnabled(false);
    		viewHolder.mtv_use.setTextColor(Color.GRAY);
    		viewHolder.mtv_use.setText(mContext.getResources().getString(R.string.my_coupon_used));
    	} else {	
    		Calendar nowCal = Calendar.getInstance();
    		if (cal.before(nowCal)) {
    			viewHolder.mtv_use.setEnabled(false);
    			viewHolder.mtv_use.setTextColor(Color.GRAY);
    			viewHolder.mtv_use.setText(mContext.getResources().getString(R.string.my_coupon_expired));
    		} else {
    			viewHolder.mtv_use.setEnabled(true);
    			viewHolder.mtv_use.setTextColor(mContext.getResources().getColor(
    					R.color.text_color_red));
    			viewHolder.mtv_use.setText(mContext.getResources().getString(R.string.my_coupon_use));
    		}
    	}
    }
	
	public class useCouponOnClick implements View.OnClickListener{
		 @Override
		 public void onClick(View v)
		    {
		    	// Unboxes the Integer tag set in updateData. The loading dialog opened next is
		    	// closed in ReadCouponInfoListener.onResponse.
		    	int couponId = (Integer)v.getTag();
		    	InformationBox.getInstance().showLoadingDialog(mContext);
		    	String url = "coupon/"+couponId+"/target";
		    	PostRequestHelper.postJsonInfo(Request.Method.GET, url, new ReadCouponInfoListener(), null);
		    	{
					// The click is reported right after the request is sent, whatever the
					// request's outcome turns out to be.
					StatisticsDataHelper.EventClickReportData click = new StatisticsDataHelper.EventClickReportData("Click");
					click.appendParam("Click", "优惠券-立即使用");
		    		StatisticsDataHelper.getInstance().report(click);
				}
		    }
	}
	
	public class ReadCouponInfoListener implements Response.Listener<JSONObject>{
		@Override
    	public void onResponse(JSONObject response){
			// The dialog is dismissed before parsing, so it closes on both the error path and the
			// success path.
			InformationBox.getInstance().dismissLoadingDialog();
			BaseCommDataParser parser = new BaseCommDataParser();
			// A non-zero parse result means the server reported an error, and its message is shown
			// as a toast.
			if ( 0 != parser.parse(response)) {
				parser.getErrorCode();
				InformationBox.getInstance().Toast(mContext, parser.getMessage());
			}
			else {
				try {
					Debuger.printfLog(response+"");
					JSONObject data = response.getJSONObject("data");
					// targetType is required. If it or the data object is missing, the
					// JSONException is only printed and nothing navigates.
					final String TargetType = data.getString("targetType");
					String productIdsString = "";
					String TargetUrl = "";
					
					// productIds and targetUrl are optional and default to empty strings.
					if(!data.isNull("productIds")){
						productIdsString = data.getString("productIds");
					}
					if (!data.isNull("targetUrl")) {
						TargetUrl = data.getString("targetUrl");
					}
					
					Fragment fragment = MyCouponDataCache.getInstance().getFragment();
					// PRODUCT and ACTIVITY close the coupon page's activity when the cached
					// fragment exists. SHOP opens home without closing it, and any other type does
					// nothing.
					if ("PRODUCT".equals(TargetType)) {
						UIHelper.goToProductListWithIds(mContext, productIdsString);
						if(null!=fragment){
							fragment.getActivity().finish(); // 关闭我的优惠卷页面
						}
					}
					else if ("SHOP".equals(TargetType)) {
						UIHelper.goToHome(mContext);
					}
					else if ("ACTIVITY".equals(TargetType)) {
						Debuger.printfLog("==TYPEACTIVITY==="+TargetUrl);
						UIHelper.goToWebViewActivity(mContext, TargetUrl);
						if(null!=fragment){
							fragment.getActivity().finish(); // 关闭我的优惠卷页面
						}
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
	    }
	}
	
	/**
	 * Holds the child views found once in createItemView, so updateData avoids repeated lookups.
	 */
	private class ViewHolder{
		public ImageView mImage;
		public ImageView mTypeImage;
		public TextView mPrice;
		public TextView mCondition;
		public TextView mEndTime;
		public TextView mtv_use;
	}
}
