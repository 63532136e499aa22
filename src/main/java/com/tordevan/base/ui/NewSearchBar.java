/*
 * Search bar that inflates its layout into itself and reads NewSearchBar XML attributes for the
 * hint, right-hand text, right-hand image and back area. It also wires a text watcher and a clear
 * button to the input field. Typing toggles the clear button's parent container between visible
 * and INVISIBLE, and tapping the clear button empties the input, which runs back through the same
 * watcher. The right-text and right-image setters each hide the other item, so only one shows
 * after either call. The one-argument constructor skips all of this and leaves the child fields
 * null.
 */
package com.tordevan.base.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordevan.R;

public class NewSearchBar extends LinearLayout {
    private View mLeft;
    private EditText mInput;
    private TextView mRight;
    private ImageView mRightImage;
    private ImageView mClear;
    private View mDivideLine;

    public NewSearchBar(Context context) {
        super(context);
    }

    public NewSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    @TargetApi(11)
    public NewSearchBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_new_input_search_bar,
                this);
        mInput = (EditText) view.findViewById(R.id.edit_search_bar);
        mClear = (ImageView) view.findViewById(R.id.img_search_bar_clear);        
        mLeft = view.findViewById(R.id.layout_back);
        mRight = (TextView) view.findViewById(R.id.tv_search_bar_right);
        mDivideLine = view.findViewById(R.id.new_search_bar_divide_line);
        mRightImage = (ImageView) view.findViewById(R.id.img_search_bar_right);

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.NewSearchBar);
        // A missing or empty hint keeps the hint from the layout.
        if (typedArray.hasValue(R.styleable.NewSearchBar_searchBarHint)) {
            String inputhintString = typedArray
                    .getString(R.styleable.NewSearchBar_searchBarHint);
            if (!TextUtils.isEmpty(inputhintString)) {
                mInput.setHint(inputhintString);
            }
        }
        // With no attribute, the right text is made INVISIBLE and keeps its space. An attribute
        // that is present but empty leaves the layout's own visibility untouched.
        if (typedArray.hasValue(R.styleable.NewSearchBar_searchBarRightText)) {
            String righttext = typedArray
                    .getString(R.styleable.NewSearchBar_searchBarRightText);
            if (!TextUtils.isEmpty(righttext)) {
            	mRight.setVisibility(View.VISIBLE);
                mRight.setText(righttext);
            }
        }else{
        	mRight.setVisibility(View.INVISIBLE);	
		}
        if (typedArray.hasValue(R.styleable.NewSearchBar_searchBarRightImage)) {
            int rightimage = typedArray
                    .getResourceId(R.styleable.NewSearchBar_searchBarRightImage,-1);
            if (rightimage !=-1) {
            	mRightImage.setVisibility(View.VISIBLE);
            	mRightImage.setImageResource(rightimage);
            }
        }else{
        	mRightImage.setVisibility(View.GONE);
        }
        // The back area shows only when the attribute is present and true. Absent or false both
        // give GONE, so by default the bar has no back area.
        if (typedArray.hasValue(R.styleable.NewSearchBar_searchBarShowBack)) {
            boolean showback = typedArray.getBoolean(R.styleable.NewSearchBar_searchBarShowBack, false);
            if (showback) {
                mLeft.setVisibility(View.VISIBLE);
            } else {
            	mLeft.setVisibility(View.GONE);
            }
        }else{
        	mLeft.setVisibility(View.GONE);
        }
        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            // Runs after every edit, including the setText from the clear button. For example,
            // clearing "abc" hides the clear button's parent, and typing "a" shows it again.
            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                	((View) mClear.getParent()).setVisibility(View.INVISIBLE);
                } else {
                	((View) mClear.getParent()).setVisibility(View.VISIBLE);
                }
            }
        });
        mClear.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Setting an empty string fires afterTextChanged, which hides the clear control,
                // so no visibility change is needed here.
                mInput.setText("");
                
            }
        });
        typedArray.recycle();
    }

    /**
     * Returns the current input text, or an empty string for an empty field. It returns null only
     * when the one-argument constructor left mInput unset.
     */
    public String getInputString() {
        if (mInput != null) {
            return mInput.getText().toString();
        }
        return null;
    }

    public EditText getEditText() {
        return mInput;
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
     * Shows the image and makes the right text INVISIBLE, so the two do not appear together.
     */
    public void setRightImageResource(int resid) {
        if (mRightImage != null) {
        	mRightImage.setVisibility(View.VISIBLE);
        	mRight.setVisibility(View.INVISIBLE);
        	mRightImage.setImageResource(resid);
        }
    }

    /**
     * Shows the text and hides the right image with GONE, the reverse of setRightImageResource.
     */
    public void setRightText(String text) {
        if (mRight != null) {
        	mRight.setVisibility(View.VISIBLE);
        	mRightImage.setVisibility(View.GONE);
        	mRight.setText(text);
        }
    }

    public void hideDividerLine() {
        if (mDivideLine != null) {
            mDivideLine.setVisibility(View.GONE);
        }
    }
}
