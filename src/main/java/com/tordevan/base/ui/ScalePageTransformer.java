/*
 * Enlarges and recolors the product badge on each ViewPager page by its distance from the center.
 * The position is clamped to [-1, 1], and the scale rises linearly from MIN_SCALE at either edge
 * to MAX_SCALE at the center. Only the centered page gets the red background and the highlight
 * text color; the others get gray and black.
 */
package com.tordevan.base.ui;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.tordevan.R;

public class ScalePageTransformer implements ViewPager.PageTransformer {

    private Context mContext;

    public static final float MAX_SCALE = 1.3f;
    public static final float MIN_SCALE = 1.0f;

    public ScalePageTransformer(Context context) {
        mContext = context;
    }

    /**
     * position :  abs(position) > 1 时按边缘值处理
     */
    @Override
    public void transformPage(View page, float position) {

        if (position < -1) {
            position = -1;
        } else if (position > 1) {
            position = 1;
        }

        // This is 1 - |position|, for example -0.25 gives 0.75, which gives a scale of 1.0 + 0.75
        // * 0.3 = 1.225.
        float tempScale = position < 0 ? 1 + position : 1 - position;

        float slope = (MAX_SCALE - MIN_SCALE) / 1;

        float scaleValue = MIN_SCALE + tempScale * slope;

        // Each page must contain both R.id.layout_product and R.id.text_time; otherwise the calls
        // below throw on a null view.
        View productLayout = page.findViewById(R.id.layout_product);
        TextView productNameText = (TextView) page.findViewById(R.id.text_time);

        productLayout.setScaleX(scaleValue);
        productLayout.setScaleY(scaleValue);

        // Exact float equality holds only when tempScale is 1 (a page at rest in the center), so
        // pages mid-swipe keep the gray look.
        if (scaleValue == MAX_SCALE) {
            productLayout.setBackgroundResource(R.drawable.video_product_circle_red);

            productNameText.setTextColor(mContext.getResources().getColor(R.color.style_background_color));
        } else {
            productLayout.setBackgroundResource(R.drawable.video_product_circle_gray);

            productNameText.setTextColor(mContext.getResources().getColor(R.color.text_color_black));
        }


        // 4.4 以下需要父视图重新布局
        if (Build.VERSION.SDK_INT < 19) {
            page.getParent().requestLayout();
        }

    }


}
