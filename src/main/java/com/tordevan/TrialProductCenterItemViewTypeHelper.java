/*
 * Creates and fills grid item views for trial products, changing the layout by trial type
 * (on-going, to-start or finished). createItemView trims and sizes the views once and caches them
 * in a ViewHolder on the view's tag; updateData binds a TrialProductItemInfo and keeps a
 * CountDownUpdater on the time view's tag. CountDownUpdater turns an item's start and end times
 * into a to-start countdown, a remaining-time countdown or a finish date. Image sizes are derived
 * from the window width once and then cached. Clicking an item opens its post detail and, for
 * on-going items, hands the item to a lazily created broadcast receiver that marks it applied and
 * refreshes the list.
 */
package com.tordevan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.UIHelper;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.WidgetController;

public class TrialProductCenterItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {

    /**
     * Overwritten by the constructor; createItemView and updateData branch on this value.
     */
    private int mTrialType = TrialProductCenterDataCache.TRIAL_PRODUCT_TYPE_BE_START;
    private BroadcastReceiverHelper mReceiverHelper = null;
    protected Point mImageSize = null;
    protected Point mStatusImageSize = null;

    public TrialProductCenterItemViewTypeHelper(Context context, int layoutResourceId, int type){
        super(context, layoutResourceId);

        mTrialType = type;
    }

    @Override
    public View createItemView(){
        View view = super.createItemView();

        ViewHolder viewHolder = new ViewHolder();

        // The on-going info block is hidden and its coupon time view is removed from its parent;
        // the time text is taken from the to-start block below.
        View layoutOfInfo = view.findViewById(R.id.layoutOfOnGoingInfo);
        layoutOfInfo.setVisibility(View.GONE);

        View timeLayout = (View)layoutOfInfo.findViewById(R.id.layout_couponTime);
        ((ViewGroup)(timeLayout.getParent())).removeView(timeLayout);

        layoutOfInfo = view.findViewById(R.id.layoutOfBeStartInfo);

        viewHolder.mLayoutOfItem = view.findViewById(R.id.layoutOfItem);
        viewHolder.mLayoutOfItem.setOnClickListener(new GotoTrialPostOnClickListener());

        viewHolder.mImage = (ImageView)view.findViewById(R.id.iv_image);
        Point size = getImageSize();
        WidgetController.setViewSize(viewHolder.mImage, size.x, size.y);

        viewHolder.mSampleCount = (TextView)view.findViewById(R.id.tv_sample_count);
        viewHolder.mParticipantCount = (TextView)view.findViewById(R.id.tv_participantCount);
        viewHolder.mTimeView = (TextView)layoutOfInfo.findViewById(R.id.tv_time);

        // Finished items show the finish badge at status size and gray out both counts.
        if(TrialProductCenterDataCache.TRIAL_PRODUCT_TYPE_FINISH == mTrialType){
            initStatusImage(view, R.id.iv_image_finish);

            viewHolder.mSampleCount.setTextColor(view.getResources().getColor(R.color.text_color_gray));
            viewHolder.mParticipantCount.setTextColor(view.getResources().getColor(R.color.text_color_gray));
        }

        //is applied status
        viewHolder.mAppliedStatus = (ImageView)view.findViewById(R.id.iv_image_applied);
        // Only on-going items size the applied badge here; updateData then shows or hides it per
        // item.
        if(TrialProductCenterDataCache.TRIAL_PRODUCT_TYPE_ON_GOING == mTrialType){
            initStatusImage(view, R.id.iv_image_applied);
        }

        // To-start items hide the participant section.
        if(TrialProductCenterDataCache.TRIAL_PRODUCT_TYPE_BE_START == mTrialType){
            View layout = (View)view.findViewById(R.id.layoutOfParticipant);
            layout.setVisibility(View.GONE);
        }

        // updateData reads this holder back from the tag instead of looking the views up again.
        view.setTag(viewHolder);

        return view;
    }

    private void initStatusImage(View rootViewOfItem, int imageViewId){
        Point imageSize = getStatusImageSize();

        View imageOfStatus = rootViewOfItem.findViewById(imageViewId);
        imageOfStatus.setVisibility(View.VISIBLE);
        WidgetController.setViewSize(imageOfStatus, imageSize.x, imageSize.y);
    }

    /**
     * Built lazily and once: later calls return the same helper, which wraps a single receiver for
     * the TRIAL_APPLIED_STATUS action.
     */
    private BroadcastReceiverHelper getApplyStatusReceiver(){
        if(null == mReceiverHelper){
            mReceiverHelper = new BroadcastReceiverHelper();
            TrialApplyStatusReceiver receiver = new TrialApplyStatusReceiver();
            mReceiverHelper.addReceiver(receiver, "TRIAL_APPLIED_STATUS");
        }

        return mReceiverHelper;
    }

    /**
     * Clearing the field lets a later getApplyStatusReceiver build a fresh helper.
     */
    public void removeApplyStatusReceiver(){
        if(null != mReceiverHelper){
            mReceiverHelper.removeReceiver();
            mReceiverHelper = null;
        }
    }

    protected Point getImageSize(){
        if(null != mImageSize)
        {
            return mImageSize;
        }

        // Full window width at a 640:340 ratio; multiplying before dividing keeps integer
        // precision. Example: width 720 gives 720 * 340 = 244800, / 640 = 382 (382.5 truncated).
        Point size = GlobalInfo.getInstance().loadDeviceWindowSize();
        // 640*340
        int width = size.x;
        int height = width * 340;
        height /= 640;

        mImageSize = new Point(width, height);

        return mImageSize;
    }

    protected Point getStatusImageSize(){
        if(null != mStatusImageSize)
        {
            return mStatusImageSize;
        }

        Point size = GlobalInfo.getInstance().loadDeviceWindowSize();
        // 100*100
        int width = size.x * 100 / 640;

        mStatusImageSize = new Point(width, width);

        return mStatusImageSize;
    }

    @Override
    public void updateData(View view, ItemViewTypeHelperManager.ItemViewData itemData, int position){
        ViewHolder viewHolder = (ViewHolder)view.getTag();

        TrialProductItemInfo dataInfo = (TrialProductItemInfo)itemData;
        viewHolder.mLayoutOfItem.setTag(dataInfo);

        // Concatenating with "" turns the int into text; setText with a bare int would be taken as
        // a string resource id.
        viewHolder.mSampleCount.setText("" + dataInfo.mSampleCount);

        viewHolder.mParticipantCount.setText("" + dataInfo.mParticipantCount);

        ImageLoaderUtils.loadImage(viewHolder.mImage, dataInfo.mImageUrl, R.drawable.default_product_image_small, getImageSize());

        // Only attaches the item's times to the time view; the text itself is produced by
        // CountDownUpdater.
        updateTimeHelper(viewHolder.mTimeView, dataInfo);

        if(TrialProductCenterDataCache.TRIAL_PRODUCT_TYPE_ON_GOING == mTrialType){
            // INVISIBLE rather than GONE keeps the badge's space, so the layout doesn't shift
            // between items.
            int visibility = dataInfo.mIsApplied ? View.VISIBLE : View.INVISIBLE;
            viewHolder.mAppliedStatus.setVisibility(visibility);
        }
    }

    public void updateTimeHelper(TextView timeView, TrialProductItemInfo item){
        // A recycled view already carries its updater in the tag, so it is reused and only its
        // data swapped; a new view gets a new one.
        CountDownUpdater timerHelper = (CountDownUpdater)timeView.getTag();

        if(null == timerHelper){
            timerHelper = new CountDownUpdater();
        }

        timerHelper.setData(item.mTime);

        timeView.setTag(timerHelper);
    }

    private class ViewHolder{
        public View mLayoutOfItem;

        public TextView mSampleCount;
        public TextView mParticipantCount;
        public TextView mTimeView;
        public ImageView mImage;
        public ImageView mAppliedStatus;

        public ViewHolder(){
        }
    }

    public static class TrialProductItemInfo extends ItemViewTypeHelperManager.ItemViewData {
        public int mTrialId;
        public String mImageUrl;

        public int mSampleCount;
        public int mParticipantCount;

        public boolean mIsApplied = false;

        public TrialProductCenterItemViewTypeHelper.CountDownTime mTime = new TrialProductCenterItemViewTypeHelper.CountDownTime();
    }

    public static class CountDownTime{
        public long mStartTime;
        public long mEndTime;
    }

    /**
     * Gives the item's start and end times to the brand countdown code and renders the time text
     * for the current moment.
     */
    public static class CountDownUpdater implements VarietyHomeBrandItemViewTypeHelper.TimeHelper{
        private CountDownTime mItemData = null;

        public void setData(CountDownTime itemData){
            mItemData = itemData;
        }

        public CountDownTime getData(){
            return mItemData;
        }

        @Override
        public long getStartTime(){
            return mItemData.mStartTime;
        }

        @Override
        public long getEndTime(){
            return mItemData.mEndTime;
        }

        @Override
        public void updateTime(View itemView, TextView timerView, ViewGroup layoutOfTime) {
            // Always asks for the time layout to be made visible.
            updateTime(timerView.getContext(), timerView, getStartTime(), getEndTime(), layoutOfTime, true);
        }

        private String getToStartText(Context context){
            String text = context.getString(R.string.trial_apply_to_start_time);
            return text;
        }

        private String getOnGoingText(Context context){
            String text = context.getString(R.string.trial_apply_to_end_time);
            return text;
        }

        private void updateToStartStatus(Context context, long startTime, TextView timeView,
                                         ViewGroup layoutOfTime, boolean setVisibility){
            long currentTime = System.currentTimeMillis();
            // Negative once the start has passed; getIntervalText clamps it to zero.
            long interval = startTime - currentTime;
            String strTime = getIntervalText(context, interval);
            String text = getToStartText(context) + " " + strTime;

            timeView.setTextColor(context.getResources().getColor(R.color.text_color_red));
            timeView.setText(text);

            if(null != layoutOfTime && setVisibility){
                layoutOfTime.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Splits milliseconds into day, hour, minute and second. Example: 90061000 ms is 90061 s,
         * so second 1; 1501 min, so minute 1; 25 h, so hour 1; 25 / 24 gives day 1. Days are taken
         * mod 100.
         */
        private String getIntervalText(Context context, long interval){
            if(interval < 0)
            {
                interval = 0;
            }

            interval /= 1000;

            int second = (int)(interval % 60);
            interval /= 60;
            int minute = (int)(interval %60);
            interval /= 60;
            int hour = (int)(interval % 24);

            int day = (int)(interval/24 % 100);

            // Each "##" in the resource becomes "%02d", so format fills them in order with day,
            // hour, minute and second, each zero-padded to two digits.
            String text = context.getString(R.string.home_brand_end).replace("##", "%02d");

            String strTime = String.format(text, day, hour, minute, second);

            return strTime;
        }

        private void updateOnGoingStatus(Context context, long endTime, TextView timeView,
                                         ViewGroup layoutOfTime, boolean setVisibility, int colorId){

            long currentTime = System.currentTimeMillis();
            long interval = endTime - currentTime;
            String strTime = getIntervalText(context, interval);
            String strLeft = getOnGoingText(context);
            strLeft += " " + strTime;

            // A colorId of -1 asks for the two-tone form: label in gray with only the countdown
            // part in red. Any other id colors the whole text plainly.
            if(-1 != colorId){
                timeView.setTextColor(context.getResources().getColor(colorId));
                timeView.setText(strLeft);
            }else{
                Utility.TextViewColorStringBuilder builder = new Utility.TextViewColorStringBuilder();
                builder.setTextColor(strLeft, strTime, context.getResources().getColor(R.color.text_color_red));

                timeView.setTextColor(context.getResources().getColor(R.color.text_color_gray));
                timeView.setText(builder.getSpannableString());
            }

            if(null != layoutOfTime && setVisibility){
                layoutOfTime.setVisibility(View.VISIBLE);
            }
        }

        private String getFinishText(Context context){
            String text = context.getString(R.string.trial_apply_to_finish_time);
            return text;
        }

        private String getTimeText(Context context, long time) {
            String strTime = Utility.getInstance().getDateFormatText(time);
            return strTime;
        }

        private void updateFinishStatus(Context context, long endTime, TextView timeView,
                                        ViewGroup layoutOfTime, boolean setVisibility, int colorId){

            String strTime = getTimeText(context, endTime);
            String strLeft = getFinishText(context);
            strLeft += " " + strTime;

            timeView.setTextColor(context.getResources().getColor(colorId));
            timeView.setText(strLeft);

            if(null != layoutOfTime && setVisibility){
                layoutOfTime.setVisibility(View.VISIBLE);
            }
        }

        private void updateTime(Context context, TextView timeView, long startTime, long endTime,
                                ViewGroup layoutOfTime, boolean setVisibility){
            long currentTime = System.currentTimeMillis();

            // Picks the state from the current time. Before start: countdown to start. From start
            // up to end: countdown to end, with a red time part. At or after end: finish date in
            // gray. A time equal to startTime counts as on-going, and one equal to endTime counts
            // as finished.
            if(currentTime < startTime){
                updateToStartStatus(context, startTime, timeView, layoutOfTime, setVisibility);
            }else if(currentTime < endTime){
                updateOnGoingStatus(context, endTime, timeView, layoutOfTime, setVisibility, -1);
            }else{
                updateFinishStatus(context, endTime, timeView, layoutOfTime, setVisibility, R.color.text_color_gray);
            }
        }
    }

    public static class TrialCenterCountDownTask extends VarietyHomeBrandItemViewTypeHelper.CountDownTask{
        private static TrialCenterCountDownTask mCountDownTask = null;
        private GridView mGridView = null;
        public TrialCenterCountDownTask(int cycle){
            super(cycle);
        }

        /**
         * Lazily creates one shared task with cycle 400, passed to the parent task.
         */
        public static TrialCenterCountDownTask getInstance(){
            if(null == mCountDownTask){
                mCountDownTask = new TrialCenterCountDownTask(400);
            }
            return mCountDownTask;
        }

        /**
         * Stops the shared task and drops it, so the next getInstance starts from a new task with
         * no grid set.
         */
        public void destory(){
            mCountDownTask.stop();

            mCountDownTask = null;
        }

        /**
         * The fragment calls this on page selection to switch the grid the task refreshes.
         */
        public void initGridView(GridView gridView){
            mGridView = gridView;
        }

        @Override
        protected GridView getGridView(){
            return mGridView;
        }
    }

    /**
     * Holds the item most recently clicked in an on-going list and marks it applied when the
     * broadcast arrives.
     */
    private class TrialApplyStatusReceiver extends BroadcastReceiver{
        private TrialProductItemInfo mTrialProductInfo = null;

        public TrialApplyStatusReceiver(){
        }

        public void setProductInfo(TrialProductItemInfo dataInfo){
            mTrialProductInfo = dataInfo;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("TRIAL_APPLIED_STATUS")){

                // If no item has been clicked yet, the broadcast changes nothing.
                if(null != mTrialProductInfo){
                    mTrialProductInfo.mIsApplied = true;
                    // Refreshing the adapter re-runs updateData, which now shows the applied badge
                    // for this item.
                    mBaseAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    public class GotoTrialPostOnClickListener extends StatisticsDataHelper.OnClickListenerWithStatistics {
        public GotoTrialPostOnClickListener(){
            super("试用中心-试用商品");
        }

        @Override
        public void onClick(View view){
            super.onClick(view);

            // The tag is the item bound in updateData; a null tag means nothing is bound and the
            // click does nothing.
            TrialProductItemInfo dataInfo = (TrialProductItemInfo)view.getTag();
            if(null != dataInfo){

                UIHelper.goToPostDetail(view.getContext(), dataInfo.mTrialId);

                // Only on-going items can be applied to, so only they register for the
                // applied-status update.
                if(TrialProductCenterDataCache.TRIAL_PRODUCT_TYPE_ON_GOING == mTrialType){
                    TrialApplyStatusReceiver receiver = (TrialApplyStatusReceiver)getApplyStatusReceiver().getReceiver();
                    receiver.setProductInfo(dataInfo);
                }
            }
        }
    }
}
