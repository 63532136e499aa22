/*
 * Renders one home-page menu row with four fixed entries (makeup, sign-in, trial center, live)
 * plus an optional dynamic banner entry. createItemView looks up the child views, stores them in a
 * ViewHolder on the root view's tag, wires clicks and may show a one-time guide; updateData later
 * reads that tag, so it only works on views made by createItemView. Taps on the four entries go
 * through onClick, which picks the action by view id and always sends a "Home" statistics report.
 * The sign-in entry posts a request whose JSON reply CheckinResponseListener turns into a toast.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.UIHelper;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.ShowNewGuide;

import org.json.JSONObject;

public class VarietyHomeMenuViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper implements View.OnClickListener{

    /**
     * Built once in the constructor and reused by every showTrialCenterGuide call; it is cleared
     * before each use.
     */
    private ShowNewGuide mShowNewGuide = null;
    public VarietyHomeMenuViewTypeHelper(Context context, int layoutId) {
        super(context, layoutId);
        mShowNewGuide = new ShowNewGuide(context);
    }

    @Override
    public View createItemView() {
        View v = super.createItemView();
        ViewHolder holder = new ViewHolder();
        holder.mMakeUpLayout = (LinearLayout) v.findViewById(R.id.layout_makeup);
        holder.mMakeUpImage = (ImageView) v.findViewById(R.id.image_makeup);
        holder.mSignLayout = (LinearLayout) v.findViewById(R.id.layout_sign);
        holder.mSignImage = (ImageView) v.findViewById(R.id.image_sign);
        holder.mTrialLayout = (LinearLayout) v.findViewById(R.id.layout_trialCenter);
        holder.mTrialImage = (ImageView) v.findViewById(R.id.image_trialCenter);
        holder.mLiveLayout = (LinearLayout) v.findViewById(R.id.layout_live);
        holder.mLiveImage = (ImageView) v.findViewById(R.id.image_live);
        // All four entries share this helper as their listener, so onClick tells them apart by
        // view id.
        holder.mMakeUpLayout.setOnClickListener(this);
        holder.mSignLayout.setOnClickListener(this);
        holder.mTrialLayout.setOnClickListener(this);
        holder.mLiveLayout.setOnClickListener(this);

        // updateData casts this tag back to ViewHolder, so it must be set before the view is
        // handed out.
        v.setTag(holder);

        holder.mDynamicItemView = v.findViewById(R.id.layout_dynamic_item);
        // The dynamic entry gets its own banner listener instead of this.onClick, with fixed
        // report parameters; updateDynamicItem puts the current BannerImage on this view's tag.
        VarietyHomeHeadItemViewTypeHelper.BannerItemOnClickListener listener =  new VarietyHomeHeadItemViewTypeHelper.BannerItemOnClickListener(v.getContext());
        listener.setReportParam("Home", "EventClick", "动态项");
        holder.mDynamicItemView.setOnClickListener(listener);

        // Runs for every created row, but the stored preference flag limits the guide to a single
        // showing.
        showTrialCenterGuide(holder.mTrialImage);

        return v;
    }


    /**
     * Shows the guide only when the stored flag is not "1" and the anchor view exists; a missing
     * preference also passes, since "1".equals(null) is false. Writing "1" afterwards makes every
     * later call skip.
     */
    private void showTrialCenterGuide(View v){
        String isFirst = GlobalInfo.getSharePreference(mContext, "variety_home_trial_center");
        if(!"1".equals(isFirst) && v!=null) {
            // Drops anchors left from an earlier call so the guide points only at this view.
            mShowNewGuide.removeAllViews();
            mShowNewGuide.addView(v, R.drawable.xsyd_trial_center, new Point(1242, 916),new Point(-623, -155));
            mShowNewGuide.show(v.getRootView());
            GlobalInfo.setSharePreference(mContext , "variety_home_trial_center", "1");
        }
    }

    @Override
    public void updateData(View view, ItemViewTypeHelperManager.ItemViewData itemData, int position) {
        // Throws ClassCastException for a view whose tag was not set by createItemView.
        ViewHolder holder = (ViewHolder) view.getTag();
        HomeMenuInfo menuInfo = (HomeMenuInfo)itemData;
        setMenuName(holder.mMakeUpLayout, menuInfo.beautyIconText);
        setMenuName(holder.mSignLayout, menuInfo.signIconText);
        setMenuName(holder.mTrialLayout, menuInfo.mTrialIconText);
        setMenuName(holder.mLiveLayout, menuInfo.liveShowIconText);
    	ImageLoaderUtils.loadImage(menuInfo.beautyIcon,  holder.mMakeUpImage, ImageLoaderUtils.initOptions(R.color.default_image_color));
    	ImageLoaderUtils.loadImage(menuInfo.signIcon,  holder.mSignImage, ImageLoaderUtils.initOptions(R.color.default_image_color));
    	ImageLoaderUtils.loadImage(menuInfo.mTrialIcon,  holder.mTrialImage, ImageLoaderUtils.initOptions(R.color.default_image_color));
    	ImageLoaderUtils.loadImage(menuInfo.liveShowIcon,  holder.mLiveImage, ImageLoaderUtils.initOptions(R.color.default_image_color));

        // Hides the dynamic entry when menuInfo.mDynamicItem is null.
        updateDynamicItem(holder.mDynamicItemView, menuInfo.mDynamicItem, holder);
    }

    /**
     * Every menu cell holds its own tv_name child, so the lookup is scoped to the given cell
     * layout to reach the right label.
     */
    private void setMenuName(View menuItemLayout, String name){
        TextView textView = (TextView)menuItemLayout.findViewById(R.id.tv_name);
        textView.setText(name);
    }

    /**
     * When called from updateData, view and holder.mDynamicItemView are the same view. Null data
     * hides it; otherwise the data is cast to BannerImage and its brief and image are shown.
     */
    private void updateDynamicItem(View view , ItemViewTypeHelperManager.ItemViewData itemData, ViewHolder holder){
        if(itemData == null){
            holder.mDynamicItemView.setVisibility(View.GONE);
        } else {
            VarietyHomeHeadItemViewTypeHelper.BannerImage item = (VarietyHomeHeadItemViewTypeHelper.BannerImage)itemData;

            // Needed because a recycled row may have been hidden by an earlier null item.
            holder.mDynamicItemView.setVisibility(View.VISIBLE);

            TextView tv = (TextView) view.findViewById(R.id.tv_name);
            tv.setText(item.mBrief);

            ImageLoaderUtils.loadImage(item.mImageUrl, (ImageView) view.findViewById(R.id.iv_image),ImageLoaderUtils.initOptions(R.color.default_image_color));

            // Replaces the previous item, so a tap on a recycled row acts on the current banner.
            holder.mDynamicItemView.setTag(item);
        }
    }

    @Override
    public void onClick(View view) {
        // The report is sent after the switch for any id; an id matching no case sends it without
        // an EventClick label.
        StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Home");
        switch (view.getId()){
            case R.id.layout_makeup:
                UIHelper.goToBeautyGroupVideo(mContext);
                reportData.appendParam("EventClick", "学化妆");
                break;
            case R.id.layout_sign:
                // The reply arrives later through CheckinResponseListener, while the click report
                // is sent at once without waiting for it.
                PostRequestHelper.postJsonInfo(Request.Method.POST,"index/addPayPoint", new CheckinResponseListener(), null);
                reportData.appendParam("EventClick", "签到");
                break;
            case R.id.layout_trialCenter:
                UIHelper.gotoTrialCenter(getContext());
            	reportData.appendParam("EventClick", "试用中心");
                break;
            case R.id.layout_live:
                // Opens LiveFragment in a new activity.
                FragmentSwitcher.getInstance().pushFragmentInNewActivity(mContext, new LiveFragment());
                reportData.appendParam("EventClick", "专柜直播");
                break;
        }
        StatisticsDataHelper.getInstance().report(reportData);
    }

    /**
     * Each icon URL is paired with its label text; mDynamicItem starts null, which keeps the row's
     * dynamic entry hidden until it is set.
     */
    public static class HomeMenuInfo extends ItemViewTypeHelperManager.ItemViewData{
        public String beautyIcon;
        public String beautyIconText;

        public String liveShowIcon;
        public String liveShowIconText;

        public String signIcon;
        public String signIconText;

        public String mTrialIcon;
        public String mTrialIconText;

        public VarietyHomeHeadItemViewTypeHelper.BannerImage mDynamicItem = null;
    }

    private class ViewHolder{
        private LinearLayout mMakeUpLayout;
        private ImageView mMakeUpImage;
        private LinearLayout mSignLayout;
        private ImageView mSignImage;

        private LinearLayout mTrialLayout;
        private ImageView mTrialImage;

        private LinearLayout mLiveLayout;
        private ImageView mLiveImage;

        private View mDynamicItemView;
        private VarietyHomeHeadMenuBar.MenuItemViewTypeHelper mDynamicItemTypeHelper;
    }

    /**
     * Treats parse() returning 0 as success and toasts the "point" string from "data"; otherwise
     * it toasts the parser's message. Any exception, such as a missing "data" or "point" key, is
     * caught and printed, and then no toast appears.
     */
    private class CheckinResponseListener implements Response.Listener<JSONObject>{

    	@Override
    	public void onResponse(JSONObject response) {
    		try{
    			Debuger.printfLog(">>> CheckinResponseListener >>>");
    			BaseCommDataParser baseParser = new BaseCommDataParser();
    			if(baseParser.parse(response) == 0){
    				JSONObject jsonData = response.getJSONObject("data");
    				String point = jsonData.getString("point");
    				InformationBox.getInstance().Toast(mContext, point);
    			} else {
    				baseParser.getErrorCode();
                    InformationBox.getInstance().Toast(mContext, baseParser.getMessage());
    			}
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    	}
    }
}
