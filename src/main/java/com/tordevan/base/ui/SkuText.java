/*
 * Vertical layout pairing a TextView with a Slice pointer triangle. NORTH places a 10dip triangle
 * above the text and SOUTH a 12dip triangle below it. The triangle is placed by a left margin
 * 10dip less than the x that callers pass, and a -1 margin overlaps it one pixel into the text. A
 * direction other than these two adds neither child, and setSliceMargin then does nothing.
 */
package com.tordevan.base.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordevan.R;
import com.tordevan.base.GlobalInfo;

public class SkuText extends LinearLayout {
    public TextView mTv;
    public Slice mySlice;
    private Slice.Direction mFlag;
    public SkuText(Context context, int triangleMarginLeft, Slice.Direction flag) {
        super(context);
        Create(context,triangleMarginLeft,flag);
    }
    private void Create(Context context, int triangleMarginLeft, Slice.Direction flag) {
        setOrientation(LinearLayout.VERTICAL);
        int i = (int)getContext().getResources().getDimension(R.dimen.body_text_size_small);
        mTv = new TextView(context);
        mySlice = new Slice(context, flag);
        mySlice.setBackgroundColor(Color.TRANSPARENT);
        if (flag == Slice.Direction.NORTH) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, GlobalInfo.getInstance().dip2px(10));
            lp.setMargins(triangleMarginLeft - GlobalInfo.getInstance().dip2px(10), 0, 0, -1);
            mySlice.setLayoutParams(lp);
            addView(mySlice);
            addView(mTv);
        }else if (flag == Slice.Direction.SOUTH) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, GlobalInfo.getInstance().dip2px(12));
            lp.setMargins(triangleMarginLeft - GlobalInfo.getInstance().dip2px(10), -1, 0, 0);
            mySlice.setLayoutParams(lp);
            addView(mTv);
            addView(mySlice);
        }
        // Kept so setSliceMargin rebuilds the same layout params Create chose for this direction.
        mFlag = flag;
    }
    
    /**
     * Replaces the triangle's layout params using the same heights and offsets as Create; both
     * must change together. Callers such as SkuAnimation pass the triangle's target x relative to
     * the bubble's left edge.
     */
    public void setSliceMargin(int triangleMarginLeft){
        if (mFlag == Slice.Direction.NORTH) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, GlobalInfo.getInstance().dip2px(10));
            lp.setMargins(triangleMarginLeft - GlobalInfo.getInstance().dip2px(10), 0, 0, -1);
            mySlice.setLayoutParams(lp);
        }else if (mFlag == Slice.Direction.SOUTH) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, GlobalInfo.getInstance().dip2px(12));
            lp.setMargins(triangleMarginLeft - GlobalInfo.getInstance().dip2px(10), -1, 0, 0);
            mySlice.setLayoutParams(lp);
        }
    }
    public void setSliceColor(int color){
        mySlice.setPaintColor(color);
    }
}
