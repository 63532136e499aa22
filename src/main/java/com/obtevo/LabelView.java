package com.obtevo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.pelvatra.stickercamera.R;
import com.stickercamera.app.model.TagItem;

/**
 * A tag point on a photo: a pulsing dot with the brand and efficiency tags of one TagItem beside
 * it. It sits in a RelativeLayout over the photo, placed by margins; the TagItem's centre ratios
 * follow the dot. Each tag text reports clicks unless the label is being edited.
 */
public class LabelView extends LinearLayout {
    public interface OnItemClickListener {
        void onItemClick(TagItem.TagInfo tagInfo);
    }

    private final LinearLayout mTextLayout;
    private final TagDotAnimator mDotAnimator;
    private final int mDotSize;
    private TagItem mTagItem;
    private boolean mEmpty;
    private boolean mEditable;
    private OnItemClickListener mOnItemClickListener;

    public LabelView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mDotSize = dp(24);
        FrameLayout dotLayout = new FrameLayout(context);
        View[] spreadDots = new View[2];
        for (int i = 0; i < spreadDots.length; i++) {
            spreadDots[i] = new View(context);
            dotLayout.addView(spreadDots[i], new FrameLayout.LayoutParams(mDotSize, mDotSize));
        }
        ImageView dot = new ImageView(context);
        dot.setImageResource(R.drawable.dot);
        dotLayout.addView(dot, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(dotLayout, new LayoutParams(mDotSize, mDotSize));
        mTextLayout = new LinearLayout(context);
        addView(mTextLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mDotAnimator = new TagDotAnimator(dot, spreadDots);
    }

    private int dp(float dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setTagData(TagItem tagItem) {
        mTagItem = tagItem;
        mTextLayout.removeAllViews();
        if (tagItem.getBrandTag() != null) {
            addTagText(tagItem.getBrandTag());
        }
        for (TagItem.TagInfo tagInfo : tagItem.getEfficiencyTags()) {
            addTagText(tagInfo);
        }
    }

    private void addTagText(final TagItem.TagInfo tagInfo) {
        TextView text = new TextView(getContext());
        text.setText(tagInfo.getText());
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        text.setSingleLine(true);
        text.setPadding(dp(6), dp(2), dp(6), dp(2));
        GradientDrawable background = new GradientDrawable();
        background.setColor(0x99000000);
        background.setCornerRadius(dp(10));
        text.setBackgroundDrawable(background);
        text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(tagInfo);
                }
            }
        });
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = dp(4);
        mTextLayout.addView(text, lp);
    }

    /** The TagItem shown. */
    @Override
    public TagItem getTag() {
        return mTagItem;
    }

    /** Makes this the dot-only placeholder where a new tag will go. */
    public void setEmpty() {
        mEmpty = true;
        mTextLayout.setVisibility(GONE);
    }

    public boolean isEmpty() {
        return mEmpty;
    }

    /** Adds the label with its dot at the given fractions of the parent's size. */
    public void addTo(final RelativeLayout parent, final float ratioX, final float ratioY, boolean editable) {
        mEditable = editable;
        parent.addView(this, new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        if (parent.getWidth() > 0) {
            setDotAt(ratioX * parent.getWidth(), ratioY * parent.getHeight());
        } else {
            parent.post(new Runnable() {
                @Override
                public void run() {
                    setDotAt(ratioX * parent.getWidth(), ratioY * parent.getHeight());
                }
            });
        }
    }

    /** Adds the label with its top left corner at left, top of the parent. */
    public void addTo(RelativeLayout parent, int left, int top, boolean editable) {
        mEditable = editable;
        parent.addView(this, new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setLocation(left, top);
    }

    /** Moves the label so its dot is at x, y of the parent. */
    public void updateLocation(int x, int y) {
        setDotAt(x, y);
    }

    private void setDotAt(float x, float y) {
        measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        setLocation(Math.round(x - mDotSize / 2f), Math.round(y - getMeasuredHeight() / 2f));
    }

    void moveBy(float dx, float dy) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
        setLocation(Math.round(lp.leftMargin + dx), Math.round(lp.topMargin + dy));
    }

    /** Places the label inside its parent and stores where its dot is in the TagItem. */
    private void setLocation(int left, int top) {
        View parent = (View) getParent();
        if (parent != null && parent.getWidth() > 0 && parent.getHeight() > 0) {
            measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            left = Math.max(0, Math.min(left, parent.getWidth() - getMeasuredWidth()));
            top = Math.max(0, Math.min(top, parent.getHeight() - getMeasuredHeight()));
            if (mTagItem != null) {
                mTagItem.setCenterRatioX((left + mDotSize / 2f) / parent.getWidth());
                mTagItem.setCenterRatioY((top + getMeasuredHeight() / 2f) / parent.getHeight());
            }
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
        lp.leftMargin = left;
        lp.topMargin = top;
        setLayoutParams(lp);
    }

    /** While edited, the whole label takes the touches, so it can be dragged. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mEditable || super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mDotAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        mDotAnimator.stop();
        super.onDetachedFromWindow();
    }
}
