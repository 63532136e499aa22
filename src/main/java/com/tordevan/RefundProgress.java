/*
 * Drives a four-step progress strip inside a given root view. The constructor fills a static table
 * of step labels chosen by the refund-back flag, lays the steps out once, and attaches a click
 * listener to the current step's layout. initStatus hides every step, then shows the current step
 * highlighted and, only when the following-status flag is on, the later steps in gray. Clicking
 * the current step flips that flag and reruns initStatus, so the flag and step number are state
 * shared by the listener and the layout code. The label array is static, so all instances share it
 * and the last one built decides the texts.
 */
package com.tordevan;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

// 退货退款进度条
public class RefundProgress {
    /**
     * Every step layout and indicator is looked up under this view, so it must be set before
     * initText and initStatus run.
     */
    private View mRootView = null;
    private boolean mIsRefundBack = true;
    /**
     * Index from 0 to 3 into the id tables; a value outside that range makes the constructor's
     * lookup throw ArrayIndexOutOfBoundsException.
     */
    private int mCurrentStep;
    private boolean mIsFollowingStatusShowed;

    /**
     * Parallel tables: entry i of each belongs to step i.
     */
    private static final int[] mStepLayoutIds = {R.id.layout_step1, R.id.layout_step2,
            R.id.layout_step3, R.id.layout_step4};
    private static final int[] mStepIndicatorIds = {R.id.tv_stepIndicator1,
        R.id.tv_stepIndicator2, R.id.tv_stepIndicator3, R.id.tv_stepIndicator4};
    /**
     * Filled by initText with one label per step index; entry 2 is empty in the non-refund-back
     * flow, where step 2 is hidden.
     */
    private static String[] mStepText = new String[4];
    public RefundProgress(View rootView, int currentStep) {
        this(rootView, currentStep, true);
    }
    /**
     * isRfundBack picks the label set and whether step 2 is skipped.
     */
    public RefundProgress(View rootView, int currentStep, boolean isRfundBack) {
        mCurrentStep = 0;
        mIsFollowingStatusShowed = false;
        mRootView = rootView;
        mCurrentStep = currentStep;
        mIsRefundBack = isRfundBack;

        // Labels must be loaded before initStatus, because both step helpers read mStepText.
        initText(mIsRefundBack);
        initStatus(mCurrentStep, mIsFollowingStatusShowed);

        // Only the current step's layout toggles; with currentStep 1, tapping layout_step2 expands
        // or collapses the later steps.
        View view = mRootView.findViewById(mStepLayoutIds[mCurrentStep]);
        view.setOnClickListener(new ShowFollowingOnClickListener());
    }

    private void initText(boolean isRefundBack) {
        mStepText[0] = mRootView.getContext().getString(R.string.refund_progress_apply);
        if (!isRefundBack) {
            mStepText[1] = mRootView.getContext().getString(R.string.refund_progress_seller_handling);
            // Left empty because initFollowingStep always hides index 2 in this flow.
            mStepText[2] = "";
            mStepText[3] = mRootView.getContext().getString(R.string.refund_progress_completion);
        } else {
            mStepText[1] = mRootView.getContext().getString(R.string.refund_back_progress_seller_handling);
            mStepText[2] = mRootView.getContext().getString(R.string.refund_progress_fill_logistics);
            mStepText[3] = mRootView.getContext().getString(R.string.refund_back_progress_completion);
        }
    }
    
    // 设置显示当前状态
    public void initStatus(int currentStep, boolean isShow) {
        // Stored before drawing because the helpers read the field, not the parameter.
        mIsFollowingStatusShowed = isShow;
        for(int i = 0; i < mStepLayoutIds.length; i ++) {
            View stepView = mRootView.findViewById(mStepLayoutIds[i]);
            // Hiding every step first means earlier steps stay gone and helpers that return early
            // leave their step hidden.
            stepView.setVisibility(View.GONE);
            if (i < currentStep) {
                continue;
            }

            // With currentStep 1: index 0 stays gone, 1 is drawn as current, 2 and 3 as following.
            if (currentStep == i) {
                initCurrentStep(stepView, i);
            } else {
                if (mIsRefundBack) {
                    
                }
                initFollowingStep(stepView, i);
            }
        }
    }

    // 处理当前步骤显示信息。
    private void initCurrentStep(View stepView, int index) {
        Context context = mRootView.getContext();
        TextView stepIndicatorView =
                (TextView)mRootView.findViewById(mStepIndicatorIds[index]);
        stepIndicatorView.setBackgroundResource(R.drawable.th_yuan);
        stepIndicatorView.setTextColor(context.getResources().getColor(R.color.white));
        // When not refund-back and the index is above 2, the indicator text becomes the index
        // itself, so index 3 shows "3".
        if (!mIsRefundBack && index > 2) {
            stepIndicatorView.setText("" + index);
        }

        TextView textView = (TextView)stepView.findViewById(R.id.tv_text);
        textView.setTextColor(context.getResources().getColor(R.color.text_color_black));
        textView.setText(mStepText[index]);

        ImageView showFollowingStatusView =
                (ImageView) stepView.findViewById(R.id.iv_showFollowingStatus);
        // These views are optional in a step layout; a missing one is skipped.
        if (showFollowingStatusView != null) {
            showFollowingStatusView.setVisibility(View.VISIBLE);
            showFollowingStatusView.setImageResource(mIsFollowingStatusShowed ?
                    R.drawable.wd_dd_xiangshang : R.drawable.wd_dd_xiangxia);
        }
        View view = stepView.findViewById(R.id.iv_arrow);
        if (view != null) {
            // The arrow shows only while the later steps are expanded.
            view.setVisibility(mIsFollowingStatusShowed ?
                    View.VISIBLE : View.GONE);
        }
        stepView.setVisibility(View.VISIBLE);
    }

    // 处理后续步骤显示信息。
    private void initFollowingStep(View stepView, int index) {
        // When collapsed, later steps stay hidden and keep their old styling.
        if (!mIsFollowingStatusShowed) {
            stepView.setVisibility(View.GONE);
            return;
        }
        
        Context context = mRootView.getContext();
        TextView stepIndicatorView =
                (TextView)mRootView.findViewById(mStepIndicatorIds[index]);
        stepIndicatorView.setBackgroundResource(R.drawable.button_round);
        stepIndicatorView.setTextColor(context.getResources().getColor(R.color.text_color_gray));
        if (!mIsRefundBack) {
            // In the non-refund-back flow step 2 is hidden even when expanded.
            if (index == 2) {
                stepView.setVisibility(View.GONE);
                return;
            } else {
                if (index > 2) {
                    stepIndicatorView.setText("" + index);
                }
            }
        }

        TextView textView = (TextView)stepView.findViewById(R.id.tv_text);
        textView.setTextColor(context.getResources().getColor(R.color.text_color_gray));
        textView.setText(mStepText[index]);
        View showFollowingStatusView =
                stepView.findViewById(R.id.iv_showFollowingStatus);
        if (showFollowingStatusView != null) {
            // INVISIBLE keeps the icon's space in the row, unlike GONE.
            showFollowingStatusView.setVisibility(View.INVISIBLE);
        }
        stepView.setVisibility(View.VISIBLE);
    }

    /**
     * Inner, not static, so it reads and writes the enclosing instance's fields.
     */
    public class ShowFollowingOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            mIsFollowingStatusShowed = !mIsFollowingStatusShowed;
            // Redraws with the same step and the flipped flag.
            initStatus(mCurrentStep, mIsFollowingStatusShowed);
        }
    }
}
