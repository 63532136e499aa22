/*
 * A search bar look-alike with no text input. It inflates its layout, replaces the hint text when
 * the `uninputHint` attribute gives a non-empty value, and exposes the clickable area through
 * `getView` so callers attach their own click handling.
 */
package com.tordevan.base.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordevan.R;

public class UnInputSearchBar extends LinearLayout {
    private View mClickView = null;

    /**
     * Unlike the other constructors, this one never calls `initView`, so nothing is inflated and
     * `getView` returns null.
     */
    public UnInputSearchBar(Context context) {
        super(context);
    }

    public UnInputSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public UnInputSearchBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_new_uninput_search_bar, this);
        TextView hintText = (TextView) view.findViewById(R.id.tv_uninput_search_bar);
        mClickView = view.findViewById(R.id.layout_uninput_search_bar);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.UnInputSearchBar);
        // A missing or empty hint keeps the layout's own text.
        String hint = typedArray.getString(R.styleable.UnInputSearchBar_uninputHint);
        // The hint string was already copied out, so recycling the `TypedArray` here does not
        // affect it.
        typedArray.recycle();
        if (!TextUtils.isEmpty(hint)) {
            hintText.setText(hint);
        }
    }

    public View getView() {
        return mClickView;
    }
}
