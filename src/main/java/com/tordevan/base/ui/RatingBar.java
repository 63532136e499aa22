/*
 * A horizontal star rating widget. It inflates R.layout.rating_bar into itself and uses the
 * LinearLayout found by R.id.layout_rating_bar as the row of star images. When the bar is
 * clickable, tapping the star at index i calls setRate(i + 1). setRate repaints every star, so the
 * rating lives only in the drawables and is not stored in a field.
 */
package com.tordevan.base.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tordevan.R;

public class RatingBar extends LinearLayout {
    private Context mContext;
    private LinearLayout mRootView;
    private boolean mClickable = true;

    public RatingBar(Context context, boolean clickable) {
        super(context);
        this.mClickable = clickable;
        initView(context, null);
    }

    /**
     * The field initializer has already set mClickable to true when this body runs, so bars
     * inflated from XML are clickable unless the ratingClickable attribute turns that off.
     */
    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
                R.styleable.RatingBar);
        // the styled attribute overrides the value given to the constructor
        mClickable = mTypedArray.getBoolean(R.styleable.RatingBar_ratingClickable, mClickable);

        mContext = context;
        mRootView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.rating_bar, this).findViewById(R.id.layout_rating_bar);

        int childCount = mRootView.getChildCount();
        if(mClickable){
            for (int index = 0; index < childCount; index++) {
                ImageView iv = (ImageView) mRootView.getChildAt(index);
                // The zero-based index is stored as the tag so that one listener body can turn any
                // star into a rating, and every child must be an ImageView or the cast fails.
                iv.setTag(index);
                iv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setRate((Integer)v.getTag() + 1);
                    }
                });
            }
        }

        mTypedArray.recycle();
    }

    /**
     * 设置评价的分数
     *
     * @param num
     */
    public void setRate(int num) {
        if (mRootView != null) {
            int childCount = mRootView.getChildCount();
            for (int index = 0; index < childCount; index++) {
                ImageView iv = (ImageView) mRootView.getChildAt(index);
                // The first num stars get wdpl_xingxing and the rest get wdpl_xingxing2. With five
                // stars, setRate(3) fills indices 0 to 2, a num of 0 or less fills none, and any
                // num above the child count fills all of them.
                if(index < num){
                    iv.setImageResource(R.drawable.wdpl_xingxing);
                }else{
                    iv.setImageResource(R.drawable.wdpl_xingxing2);
                }
            }
        }
    }
}
