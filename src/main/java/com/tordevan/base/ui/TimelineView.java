/*
 * Draws a seconds ruler along the bottom edge for a clip duration given in milliseconds and capped
 * at 15000. `setDuration` stores the value and requests a redraw. `onDraw` spaces one tick per
 * whole second across the width minus a margin on each side. Every fifth second gets a longer tick
 * and a ":ss" label above it.
 */
package com.tordevan.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.stickercamera.App;

public class TimelineView extends View {
    private Paint mShortLinePaint;
    private Paint mLongLinePaint;
    private Paint mTimePaint;
    private int mShortLineHeight;
    private int mLongLineHeight;
    private int mMarign;
    private int mDuration;

    public TimelineView(Context context) {
        this(context, null);
    }

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        //获取屏幕的显示参数
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mShortLineHeight = App.getApp().dp2px(8);
        mLongLineHeight = App.getApp().dp2px(13);
        mMarign = App.getApp().dp2px(10);

        mShortLinePaint = new Paint();
        mShortLinePaint.setColor(Color.parseColor("#81868a"));
        mShortLinePaint.setStyle(Paint.Style.STROKE);
        mShortLinePaint.setStrokeWidth(1);

        mLongLinePaint = new Paint();
        mLongLinePaint.setColor(Color.parseColor("#81868a"));
        mLongLinePaint.setStyle(Paint.Style.STROKE);
        mLongLinePaint.setStrokeWidth(2);

        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, dm);
        mTimePaint = new Paint();
        mTimePaint.setColor(Color.parseColor("#81868a"));
        mTimePaint.setTextSize(textSize);  //以sp为设置单位。解决多个手机上显示尺寸不一致的问题
        mTimePaint.setStrokeWidth(2);
        mTimePaint.setAntiAlias(true);
    }

    public void setDuration(int duration){
        mDuration = duration;
        // Caps the ruler at 15 seconds, so at most 16 ticks are drawn.
        if(mDuration>15000){
            mDuration = 15000;
        }

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 不足一秒时无法计算刻度间距
        if(mDuration>=1000){
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            // Integer math: for a width of 720 with a 30 px margin and 15000 ms, the spacing is
            // (720-60)/15 = 44 px, giving ticks i=0..15 with labels at 0, 5, 10 and 15. For 2500
            // ms only 2 whole seconds count, so 3 ticks are drawn.
            int distance = (width-2*mMarign)/(mDuration/1000);
            for (int i = 0; i < mDuration/1000 + 1; i++) {
                if (i % 5 == 0) {
                    canvas.drawLine(distance*i+mMarign, height-mLongLineHeight, distance*i+mMarign, height, mLongLinePaint);
                    String text = String.format(":%02d", i);
                    // Centers the label on its tick horizontally and lifts it above the long tick
                    // by a quarter margin plus the text height.
                    canvas.drawText(text, distance*i+mMarign-getTextWidth(text)/2, height-mLongLineHeight-mMarign/4-getTextHeight(text), mTimePaint);
                } else {
                    canvas.drawLine(distance*i+mMarign, height-mShortLineHeight, distance*i+mMarign, height, mShortLinePaint);
                }
            }
        }
    }
    //获取文字长度
    private int getTextWidth(String content){
        if(!TextUtils.isEmpty(content)){
            Rect bounds = new Rect();
            mTimePaint.getTextBounds(content, 0, content.length(), bounds);
            return bounds.width();
        }else{
            return 0;
        }
    }

    //获取文字高度
    private int getTextHeight(String content){
        Rect bounds=new Rect();
        mTimePaint.getTextBounds(content, 0, content.length(), bounds);
        return bounds.height();
    }
}
