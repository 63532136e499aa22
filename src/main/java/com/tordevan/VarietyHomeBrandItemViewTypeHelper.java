/*
 * Renders a brand coupon row with a banner image, brand logo, discount text and a live countdown,
 * and supplies the time formatting and countdown task that other brand rows reuse. createItemView
 * sizes the banner and caches views in a ViewHolder tag, and updateData fills them, writes the
 * time once and attaches a TimeHelper to the time view's tag. On each cycle CountDownTask walks
 * the visible children of the previous-fragment grid, reads that tag and redraws the time, so a
 * row is refreshed only after updateData has set its tag. onDestroy stops this helper's task.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.TimerTask;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.WidgetController;

import java.util.Calendar;
import java.util.List;

public class VarietyHomeBrandItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {
    /**
     * One listener instance serves every row; each clicked layout carries its own
     * CouponOfBrandData as tag, set at the end of updateData.
     */
    private VarietyHomeFragment.BrandSpecialItemOnClickListener mBrandSpecialOnClickListener = new VarietyHomeFragment.BrandSpecialItemOnClickListener();

    public VarietyHomeBrandItemViewTypeHelper(Context context, int layoutId) {
        super(context, layoutId);
    }

    public static class CouponOfBrandData extends ItemViewTypeHelperManager.ItemViewData {
        public int mId;
        public String mBrief;
        
        public String mDiscount;
        
        /**
         * Static, so one image host is shared by all items; each image URL is this value, a slash,
         * and the item's path.
         */
        public static String mImageDomain;
        public String mImage;
        public String mBrandLogo;
        
        public List<ProductItemBaseViewTypeHelper.ProductInfoItemData> mProducts;
        
        /**
         * Compared with System.currentTimeMillis() in updateTime, so both times are epoch
         * milliseconds.
         */
        public long mStartTime;
        public long mEndTime;
        
        public TimeHelper mTimeHelper = null;
    }
    
    /**
     * Exposes one CouponOfBrandData's times to the countdown task; setData must run before any
     * getter, because the getters read mItemData directly.
     */
    public static class CouponOfBrandDataTimeHelper implements TimeHelper{
        
        private CouponOfBrandData mItemData = null;
        
        public void setData(CouponOfBrandData itemData){
            mItemData = itemData;
        }
        
        public long getStartTime(){
            return mItemData.mStartTime;
        }
        
        public long getEndTime(){
            return mItemData.mEndTime;
        }
        
        /**
         * itemView is not read; the timer view and the item's stored times go to
         * VarietyHomeProductItemViewTypeHelper.updateTime with visibility control on.
         */
        public void updateTime(View itemView, TextView timerView, ViewGroup layoutOfTime){
            VarietyHomeProductItemViewTypeHelper.updateTime(timerView.getContext(), 
                    timerView, this.getStartTime(), this.getEndTime(), layoutOfTime, true);
        }        
    }

    private class ViewHolder {
        
        public ImageView mImage;
        public ImageView mBrandLogo;
        
        public TextView mBrief;
        
        public TextView mDiscount;
        
        public TextView mTime;        
        
        public ViewGroup mLayoutOfTime;
        
        public ViewGroup mItemLayout;
    }
    
    /**
     * The countdown task casts the tag of each timer view to this type, so any object stored there
     * must implement it.
     */
    public interface TimeHelper{
        public long getStartTime();
        public long getEndTime();
        public void updateTime(View itemView, TextView timerView, ViewGroup layoutOfTime);
    }

    private Point mLogoSize = null;
    /**
     * Lazily computes and caches a 30 x 20 dp logo size in pixels, reused for every logo load.
     */
    private Point getLogoSize() {
        if (mLogoSize != null) {
            return mLogoSize;
        }
        
        int width = GlobalInfo.getInstance().dip2px(30);
        int height = GlobalInfo.getInstance().dip2px(20);
        mLogoSize = new Point(width, height);
        return mLogoSize;
    }
    
    private Point mBigImageSize = null;
    /**
     * Full window width at a 640:300 aspect; for example, a 1080 px wide window gives 1080 * 300 /
     * 640 = 506 px high after integer division. It is computed once and cached, so a later change
     * in window size is not picked up.
     */
    private Point getBigImageSize() {
        if (mBigImageSize != null) {
            return mBigImageSize;
        }
        
        Point deviceSize = GlobalInfo.getInstance().loadDeviceWindowSize();
        int width = deviceSize.x;
        int height = (width * 300) / 640;
        
        mBigImageSize = new Point(width, height);
        return mBigImageSize;
    }
    
    public View createItemView() {
        View view = super.createItemView();
        
        ViewHolder viewHolder = new ViewHolder();
        
        viewHolder.mImage = (ImageView) view.findViewById(R.id.iv_image);
        viewHolder.mBrandLogo = (ImageView) view.findViewById(R.id.iv_brandLogo);
        viewHolder.mBrief = (TextView) view.findViewById(R.id.tv_brief);
        
        viewHolder.mDiscount = (TextView) view.findViewById(R.id.tv_discount);
        
        viewHolder.mTime = (TextView) view.findViewById(R.id.tv_time);
        viewHolder.mLayoutOfTime = (ViewGroup)view.findViewById(R.id.layout_couponTime);
        // Sized once at creation, so every recycled row keeps the same banner dimensions.
        Point imageSize = getBigImageSize();
        WidgetController.setViewSize(viewHolder.mImage, imageSize.x, imageSize.y);
        
        viewHolder.mItemLayout = (ViewGroup) view.findViewById(R.id.layout_brandItem);
        viewHolder.mItemLayout.setOnClickListener(mBrandSpecialOnClickListener);
        
        view.setTag(viewHolder);
        return view;
    }

    public void updateData(View view, ItemViewTypeHelperManager.ItemViewData itemData, int position) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        CouponOfBrandData item = (CouponOfBrandData)itemData;
        
        viewHolder.mBrief.setText(item.mBrief);
        
        String text = mContext.getString(R.string.home_sold_discount);
        viewHolder.mDiscount.setText(item.mDiscount + text);
        
        // Writes the time at once, so the row is correct before the countdown task next runs.
        updateTime(mContext, viewHolder.mTime, item.mStartTime, item.mEndTime, viewHolder.mLayoutOfTime, true);
        
        updateTimeHelper(viewHolder.mTime, item);
        
        VarietyHomeDataCache.getInstance().getFragment();
        String url = CouponOfBrandData.mImageDomain + "/" + item.mBrandLogo;
        ImageLoaderUtils.loadImage(viewHolder.mBrandLogo, url, R.drawable.default_product_image_small, getLogoSize());
        
        url = CouponOfBrandData.mImageDomain + "/" + item.mImage;
        ImageLoaderUtils.loadImage(viewHolder.mImage, url, R.drawable.default_product_image_middle, getBigImageSize());
        
        // Gives the shared click listener the item this row currently shows.
        viewHolder.mItemLayout.setTag(item);
    }
    
    
    /**
     * Reuses the helper already on the tag when a row is recycled and rebinds it to the new item,
     * so each time view holds at most one helper. A tag of any other type throws
     * ClassCastException.
     */
    public static void updateTimeHelper(TextView timeView, CouponOfBrandData item){
        CouponOfBrandDataTimeHelper timeHelper = (CouponOfBrandDataTimeHelper)timeView.getTag();
        if(timeHelper == null){
            timeHelper = new CouponOfBrandDataTimeHelper();
        }
        
        timeHelper.setData(item);
        timeView.setTag(timeHelper);
    }
    
    public static void updateTime(Context context, TextView timeView, long startTime, long endTime, ViewGroup layout_date, boolean setVisibility){
        updateTime(context, timeView, startTime, endTime, layout_date, setVisibility, 0);
    }
    
    /**
     * Picks one of three states from the current time: before the start it shows the start date
     * and hour, before the end it shows a countdown, and otherwise it hides layout_date.
     * Visibility changes only when layout_date is non-null and setVisibility is true.
     */
    public static void updateTime(Context context, TextView timeView, long startTime, long endTime, ViewGroup layout_date, boolean setVisibility, int x){
        long currentTime = System.currentTimeMillis();
        if(currentTime < startTime) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(startTime);
            
            String text = context.getString(R.string.home_brand_start);
            // Calendar.MONTH is zero-based, hence the +1; only the hour is printed, not minutes.
            String strTime = String.format(
                    "%4d/%02d/%02d %02d",
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.HOUR_OF_DAY));
            text = String.format(text, strTime);
            timeView.setText(text);
            
            if(layout_date != null && setVisibility == true){
                layout_date.setVisibility(View.VISIBLE);
            }
            
        } else if(currentTime < endTime) {
            // Splits the remaining time into parts. For example, 90,061,000 ms left is 90061 s,
            // which gives 1 second; then 1501 min gives 1 minute, then 25 h gives 1 hour and 1
            // day. Days are taken modulo 100, so 100 or more days wrap back to two digits.
            long left = ((endTime - currentTime)) / 1000;
            int endSecond = (int)(left % 60L);
            left /= 60L;
            int endMin = (int)(left % 60L);
            left /= 60L;
            int endHour = (int)(left % 24L);
            int endDay = (int)((left / 24L) % 100L);
            
            String strLeft = context.getString(R.string.only_left);            
            String text = context.getString(R.string.home_brand_end);
            // Each ## in the template becomes %02d, so the values fill two-digit fields in the
            // order day, hour, minute, second.
            text = text.replace("##", "%02d");
            String strTime = String.format(text, endDay, endHour, endMin, endSecond);
            strLeft += strTime;

            // The builder gets the full text, the countdown part and the red colour, while the
            // view's base text colour is set to deep gray.
            Utility.TextViewColorStringBuilder builder = new Utility.TextViewColorStringBuilder();
            builder.setTextColor(strLeft, strTime, context.getResources().getColor(R.color.text_color_red));
            timeView.setTextColor(context.getResources().getColor(R.color.text_color_gray_deep));
            timeView.setText(builder.getSpannableString());
            if(layout_date != null && setVisibility == true){
                layout_date.setVisibility(View.VISIBLE);
            }
        }else{
            if(layout_date != null && setVisibility == true){
                layout_date.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Owned by this helper and stopped in onDestroy.
     */
    private CountDownTask mCountDownTask = new CountDownTask(500);
    
    public CountDownTask getCountDownTask(){
        return mCountDownTask;
    }
    
    public static class CountDownTask extends TimerTask{
        
        public CountDownTask(int cycle){
            super(cycle);
        }
        
        protected AbsListView getGridView(){
            // The grid comes from whichever fragment VarietyHomePreviousDataCache holds; with no
            // cached fragment this returns null.
            VarietyHomePreviousFragment fragment = (VarietyHomePreviousFragment)VarietyHomePreviousDataCache.getInstance().getFragment();
            return fragment == null ? null : fragment.getGridView();
            
        }
        
        protected boolean mToSetVisibileStatus = true;
        
        /**
         * Set before updateTime runs, so that updateTime can hand the row view to the TimeHelper.
         */
        protected View mSubItemView = null;
        
        /**
         * Rows without tv_time, or whose timer tag is null, are skipped; after an update,
         * invalidate asks for the row to be redrawn.
         */
        protected void updateSubTimeView(View itemView){
            mSubItemView = itemView;
            
            TextView timerView = (TextView)itemView.findViewById(R.id.tv_time);
            ViewGroup layoutOfTime = (ViewGroup)itemView.findViewById(R.id.layout_couponTime);
            if(timerView != null){
                TimeHelper timeHelper = (TimeHelper)(timerView.getTag());
                if(timeHelper != null){
                    updateTime(timeHelper, layoutOfTime, timerView);
                    itemView.invalidate();
                }
            }
        }
        
        /**
         * Protected, so a subclass can change how a single timer is refreshed.
         */
        protected void updateTime(TimeHelper timeHelper, ViewGroup layoutOfTime, TextView timerView){
            timeHelper.updateTime(mSubItemView, timerView, layoutOfTime);
        }
        
        /**
         * Visits only the children currently attached to the grid, so off-screen rows are not
         * touched; returns 1 when no grid is available and 0 otherwise.
         */
        @Override
        protected int process(int deltaMilliSecond){
            int result = 0;
            
            AbsListView gridView = getGridView();
            if(gridView == null){
                result = 1;
            }else{
                for( int i = 0; i < gridView.getChildCount() ; i ++ ){
                    View itemView = gridView.getChildAt(i);
                    updateSubTimeView(itemView);
                }
            }
            
            return result;
        }
    }

    /**
     * Stops the countdown so that it no longer walks the grid once this helper is destroyed.
     */
    @Override
    protected void onDestroy() {
        mCountDownTask.stop();
    }
}
