/*
 * Shows a trial-application button under a post and routes its taps. updateData stores the item on
 * the button's tag and sets the button's look, text and enabled state from the trial status, plus
 * its listener for finished trials. The static click listeners read the item back from that tag.
 * Applying first opens a share screen, with shared singleton state filled in beforehand, and only
 * a successful share opens the application form; a finished trial instead opens the list of
 * applied users.
 */
package com.tordevan;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ShareSDKUtils;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.ItemViewTypeHelperManager;

import org.json.JSONObject;

/**
 * 商品申请试用
 */

public class PostDetailTrialApplyItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {
    /**
     * Row data for the button: the trial status and whether the user has applied, the share
     * payload, the award text for the share screen, and the post id used by both target pages.
     */
    public static class PostDetailTrialApplyItemInfo extends ItemViewTypeHelperManager.ItemViewData {
        public PostDetailCiteViewTypeHelper.TrialInfo mTrialInfo = null;
        /** 分享用信息 */
        public JSONObject mJsonShareInfo = null;

        /**
         * Copied into the share data as mShareAwardText when the user applies.
         */
        public String mAwardText = "";
        /** 帖子id */
        public int mPostId;
    }

    /**
     * Both listeners are created anew in each createItemView, so these fields hold the pair from
     * the most recent call. updateButtonStatus uses the user-list listener, so createItemView must
     * run before any updateData.
     */
    private View.OnClickListener mTrialUserOnClickListener = null;
    private View.OnClickListener mTrialApplyOnClickListener = null;

    private class ViewHolder {
        public TextView mApply;
    }

    public PostDetailTrialApplyItemViewTypeHelper(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public View createItemView() {
        View view = super.createItemView();
        ViewHolder vh = new ViewHolder();
        mTrialUserOnClickListener = new TrialUserOnClickListener();
        mTrialApplyOnClickListener = new TrialApplyOnClickListener();
        vh.mApply = (TextView)view.findViewById(R.id.tv_trial_apply);
        // Every new button starts with the apply listener; only the finished status swaps in the
        // user-list listener.
        vh.mApply.setOnClickListener(mTrialApplyOnClickListener);

        view.setTag(vh);
        return view;
    }

    private static void buildShareData(String strYongjin, String strPageName) {
        // The singleton is destroyed and recreated so fields from a previous share do not carry
        // over into this one.
        ShareEntryModuleActivity.ShareData.destory();
        ShareEntryModuleActivity.ShareData shareData =  ShareEntryModuleActivity.ShareData.getInstance();
        shareData.mShareAwardText = strYongjin;
        shareData.mShareFromWhichPage = strPageName;
        // The page parameter comes from the PostDetailDataCache singleton's post id, not from the
        // tapped item.
        shareData.mPageParam = "" + PostDetailDataCache.getInstance().getPostId();
        shareData.mShareUserId = GlobalInfo.getInstance().getAccountInfo().mUserId;
    }

    @Override
    public void updateData(View view, ItemViewTypeHelperManager.ItemViewData itemData, final int position) {
        ViewHolder vh = (ViewHolder)view.getTag();
        PostDetailTrialApplyItemInfo dataInfo = (PostDetailTrialApplyItemInfo)itemData;
        // The listeners are static and shared, so the tapped button's tag is how they find which
        // item was tapped.
        vh.mApply.setTag(dataInfo);
        updateButtonStatus(vh, dataInfo.mTrialInfo);
    }

    /**
     * Not started: gray and disabled. Ongoing: gray and disabled if the user already applied,
     * otherwise red and enabled. Finished: red, enabled and wired to the applied-user list. Any
     * other status leaves the button as the previous bind left it. trialInfo must not be null.
     */
    private void updateButtonStatus(ViewHolder vh, PostDetailCiteViewTypeHelper.TrialInfo trialInfo) {
        if(trialInfo.mTrialStatus == PostDetailCiteViewTypeHelper.TrialInfo.TRIAL_STATUS_BE_START) { // 未开始
            vh.mApply.setBackgroundResource(R.drawable.shape_border_round_gray);
            vh.mApply.setTextColor(mContext.getResources().getColor(R.color.text_color_gray));
            vh.mApply.setText(R.string.trial_apply_status_be_start);
            vh.mApply.setEnabled(false);
        } else if(PostDetailCiteViewTypeHelper.TrialInfo.TRIAL_STATUS_ON_GOING == trialInfo.mTrialStatus) { // 进行中
            if(trialInfo.mHasApplied) {
                vh.mApply.setBackgroundResource(R.drawable.shape_border_round_gray);
                vh.mApply.setTextColor(mContext.getResources().getColor(R.color.text_color_gray));
                vh.mApply.setText(R.string.trial_apply_status_applied);
                vh.mApply.setEnabled(false);
            } else {
                vh.mApply.setBackgroundResource(R.drawable.shape_border_round_red);
                vh.mApply.setTextColor(mContext.getResources().getColor(R.color.white));
                vh.mApply.setText(R.string.trial_apply_status_apply);
                vh.mApply.setEnabled(true);
            }
        } else if(PostDetailCiteViewTypeHelper.TrialInfo.TRIAL_STATUS_FINISHED == trialInfo.mTrialStatus) { // 已结束
            vh.mApply.setBackgroundResource(R.drawable.shape_border_round_red);
            vh.mApply.setTextColor(mContext.getResources().getColor(R.color.white));
            vh.mApply.setText(R.string.trial_apply_status_applied_users);
            vh.mApply.setEnabled(true);
            vh.mApply.setOnClickListener(mTrialUserOnClickListener);
        }
    }

    public static class TrialUserOnClickListener extends StatisticsDataHelper.OnClickListenerWithStatistics {
        public TrialUserOnClickListener() {
            super("帖子详情-试用名单");
        }

        @Override
        public void onClick(View v) {
            // A null tag, as on a button never bound by updateData, makes the tap do nothing.
            PostDetailTrialApplyItemInfo item = (PostDetailTrialApplyItemInfo)v.getTag();
            if(item != null) {
                TrialAppliedUserListFragment fragment = new TrialAppliedUserListFragment();
                // The post id is handed over through the TrialAppliedUserListDataCache singleton,
                // so it is set before the fragment is pushed.
                TrialAppliedUserListDataCache.getInstance().setPostId(item.mPostId);
                FragmentSwitcher.getInstance().pushFragmentInNewActivity(v.getContext(), fragment);
            }
        }

    }

    public static class TrialApplyOnClickListener extends StatisticsDataHelper.OnClickListenerWithStatistics {
        public TrialApplyOnClickListener() {
            super("帖子详情-试用申请");
        }

        @Override
        public void onClick(View v) {
            // The base class runs first; the share flow follows only when the tag holds an item.
            super.onClick(v);
            PostDetailTrialApplyItemInfo item = (PostDetailTrialApplyItemInfo)v.getTag();
            if(item != null) {
                share(v.getContext(), item);
            }
        }

        private void share(final Context context, final PostDetailTrialApplyItemInfo item) {
            // Without share JSON the tap does nothing further: neither the share screen nor the
            // application form appears.
            if (item.mJsonShareInfo != null) {
                String fragmentName = BaseFragment.getUnifiedTypeName(PostDetailFragment.class.getName());
                buildShareData(item.mAwardText, fragmentName);
                ShareSDKUtils.setShareInfo(item.mJsonShareInfo);
                // The callback is stored in a static field on ShareEntryModuleActivity before the
                // activity starts, so the share screen can report its outcome back for this item.
                ShareEntryModuleActivity.mShareEventListener = new ApplyShareEventListener(item, context);
                Intent intent = new Intent(context, ShareEntryOfTrialActivity.class);
                context.startActivity(intent);
            }
        }
    }

    public static class ApplyShareEventListener implements ShareEntryModuleActivity.ShareEventListener {
        private PostDetailTrialApplyItemInfo mApplyItemInfo;
        private Context mContxt;

        public ApplyShareEventListener(PostDetailTrialApplyItemInfo item, Context contxt) {
            mApplyItemInfo = item;
            mContxt = contxt;
        }

        @Override
        public void onShare(String action) {
            // Only the exact action string "success" opens the application form; any other action
            // leaves the user where they are.
            if ("success".equals(action)) {
                //切换页面
                TrialApplyFragment fragment = new TrialApplyFragment();
                fragment.setPostId(mApplyItemInfo.mPostId);
                FragmentSwitcher.getInstance().pushFragmentInNewActivity(mContxt, fragment);
            }
        }
    }
}
