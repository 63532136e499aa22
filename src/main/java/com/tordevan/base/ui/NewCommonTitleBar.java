/*
 * Compound title bar that inflates its layout into itself and sets up the title text, an optional
 * right-hand text, an optional right-hand image and the back area from CommonTitleBar XML
 * attributes. Only the attribute-set constructors run that setup. After it, callers reach the
 * child views through the getters, or switch the right-hand items and the divider with the
 * setters.
 */
package com.tordevan.base.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordevan.R;

public class NewCommonTitleBar extends LinearLayout {
    private View mLeft;
    private TextView mTitle;
    private TextView mRight;
    private ImageView mRightImage;
    private View mDivideLine;

    /**
     * Inflates nothing, so every child field stays null and the getters return null. The null
     * checks in the setters keep them from throwing in that case.
     */
    public NewCommonTitleBar(Context context) {
        super(context);
    }

    public NewCommonTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    @TargetApi(11)
    public NewCommonTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // Passing this as root attaches the inflated children to the bar itself, so the
        // findViewById lookups below search the bar's own tree.
        View view = LayoutInflater.from(context).inflate(R.layout.view_common_title_bar,
                this);
        mTitle = (TextView) view.findViewById(R.id.tv_title_bar_title);
        mLeft = view.findViewById(R.id.layout_back);
        mRight = (TextView) view.findViewById(R.id.tv_title_bar_right);
        mDivideLine = view.findViewById(R.id.new_title_bar_divide_line);
        mRightImage = (ImageView) view.findViewById(R.id.img_title_bar_right);

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.CommonTitleBar);
        // A missing or empty title keeps whatever text the layout defines.
        if (typedArray.hasValue(R.styleable.CommonTitleBar_titleBarTitle)) {
            String title = typedArray.getString(R.styleable.CommonTitleBar_titleBarTitle);
            if (!TextUtils.isEmpty(title)) {
                mTitle.setText(title);
            }
        }
        // The right text is shown only for a non-empty value. A missing or empty value hides it
        // with GONE, so it takes no space.
        if (typedArray.hasValue(R.styleable.CommonTitleBar_titleBarRightText)) {
            String righttext = typedArray.getString(R.styleable.CommonTitleBar_titleBarRightText);
            if (!TextUtils.isEmpty(righttext)) {
            	mRight.setVisibility(View.VISIBLE);
                mRight.setText(righttext);
            } else {
            	mRight.setVisibility(View.GONE);
            }
        } else {
        	mRight.setVisibility(View.GONE);
        }
        if (typedArray.hasValue(R.styleable.CommonTitleBar_titleBarRightImage)) {
            // -1 is the fallback when the attribute holds no resource id, and it hides the image
            // just as an absent attribute does.
            int rightImage = typedArray.getResourceId(R.styleable.CommonTitleBar_titleBarRightImage, -1);
            if (rightImage != -1) {
            	mRightImage.setVisibility(View.VISIBLE);
            	mRightImage.setImageResource(rightImage);
            }else{
            	mRightImage.setVisibility(View.GONE);
            }
        }else{
        	mRightImage.setVisibility(View.GONE);
        }
        // Defaults to true, so the back area shows unless the attribute is false. Hiding uses
        // INVISIBLE, which keeps its space in the layout.
        boolean showback = typedArray.getBoolean(R.styleable.CommonTitleBar_titleBarShowBack, true);
        if (showback) {
            mLeft.setVisibility(View.VISIBLE);
        } else {
            mLeft.setVisibility(View.INVISIBLE);
        }
        // Recycling returns the TypedArray to the framework, so no attribute may be read after
        // this.
        typedArray.recycle();
    }

    public TextView getTitle() {
        return mTitle;
    }

    public View getLeftView() {
        return mLeft;
    }

    public TextView getRightView() {
        return mRight;
    }

    public ImageView getRightImageView() {
        return mRightImage;
    }

    /**
     * Forces the image visible even if the attributes hid it, and leaves the right text as it is.
     */
    public void setRightImageResource(int resid) {
        if (mRightImage != null) {
        	mRightImage.setVisibility(View.VISIBLE);
        	mRightImage.setImageResource(resid);
        }
    }
    public void setRightText(String text) {
        if (mRight != null) {
        	mRight.setVisibility(View.VISIBLE);
        	mRight.setText(text);
        }
    }

    public void hideDividerLine() {
        if (mDivideLine != null) {
            mDivideLine.setVisibility(View.GONE);
        }
    }
}
