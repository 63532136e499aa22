/*
 * Builds a row of single-digit password cells from an inflated item layout, each an EditText
 * paired with a dot image that shows while the cell holds a character. One CellWatcher and one
 * CellKeyListener per cell, each keyed by cell index, share the mEditTexts and mDots arrays and
 * the mComplete flag. Typing moves focus forward, and delete on an empty cell clears and focuses
 * the previous one. Touching any cell sends focus to the first empty cell. onMeasure makes the
 * row's height its width divided by the cell count.
 */
package com.common.numberpassword;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Pay-password box: a row of square cells (numberCount, 6 by default), one digit each, shown as a
 * dot. Typing moves to the next cell and deleting to the previous one. The listener hears the
 * whole password once the last cell is filled, and a reset when a digit is removed again.
 */
public class NumberPasswordEditText extends LinearLayout {
    /**
     * complete receives the joined cell texts once the last cell is filled while every cell holds
     * a character; onReset fires on the first cell emptied after that.
     */
    public interface OnCompletePasswordInput {
        void complete(String password);

        void onReset();
    }

    private final EditText[] mEditTexts;
    private final ImageView[] mDots;
    private OnCompletePasswordInput mCompletePasswordInput;
    /**
     * Set when complete is reported and cleared by the first emptied cell, so onReset is sent once
     * per completion rather than on every deletion.
     */
    private boolean mComplete;
    /**
     * Upper bound on the measured width; 0 means no bound.
     */
    private int mScreenWidth;

    public NumberPasswordEditText(Context context) {
        this(context, null);
    }

    public NumberPasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Default cell count, replaced by the numberCount attribute when the view comes from XML.
        int count = 6;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberPassword);
            count = a.getInt(R.styleable.NumberPassword_numberCount, count);
            a.recycle();
        }
        mEditTexts = new EditText[count];
        mDots = new ImageView[count];
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < count; i++) {
            View item = inflater.inflate(R.layout.number_password_item, this, false);
            mEditTexts[i] = (EditText) item.findViewById(R.id.et_number_password);
            mDots[i] = (ImageView) item.findViewById(R.id.img_number_password);
            mEditTexts[i].setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            // The length filter caps each cell at one character, so each accepted keystroke takes
            // a cell from empty to full and afterTextChanged moves on at once.
            mEditTexts[i].setFilters(new InputFilter[] {new InputFilter.LengthFilter(1)});
            mEditTexts[i].addTextChangedListener(new CellWatcher(i));
            mEditTexts[i].setOnKeyListener(new CellKeyListener(i));
            mEditTexts[i].setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes every touch, so a cell never places its own cursor.
                    // On release, focus goes to currentCell, which keeps entry left to right: with
                    // cells 0 and 1 filled, tapping cell 4 focuses cell 2.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        focusCell(currentCell());
                    }
                    return true;
                }
            });
            mDots[i].setVisibility(INVISIBLE);
            // Width 0 with weight 1 splits the row's width evenly among the cells.
            addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    public void setmCompletePasswordInput(OnCompletePasswordInput listener) {
        mCompletePasswordInput = listener;
    }

    /** Limits the box to this width (a dialog's); the cells stay square. */
    public void setScreenWidth(int width) {
        mScreenWidth = width;
        requestLayout();
    }

    /**
     * Joins each cell's text in order; empty cells add nothing, so the length equals the number of
     * filled cells.
     */
    public String getPassword() {
        StringBuilder password = new StringBuilder();
        for (EditText editText : mEditTexts) {
            password.append(editText.getText());
        }
        return password.toString();
    }

    /** Hides the soft keyboard. */
    public void hintInputMethod() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    /** The first empty cell, or the last one when all are filled. */
    private int currentCell() {
        for (int i = 0; i < mEditTexts.length; i++) {
            if (mEditTexts[i].length() == 0) {
                return i;
            }
        }
        // With every cell filled, the last cell still gets focus so the keyboard can come up and
        // delete can begin there.
        return mEditTexts.length - 1;
    }

    private void focusCell(int index) {
        mEditTexts[index].requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Requesting focus alone does not raise the keyboard, so it is asked for explicitly.
        imm.showSoftInput(mEditTexts[index], InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // An unspecified (0) or wider width is replaced by mScreenWidth. Both specs are then
        // forced EXACTLY, with height as width over cell count: 720 px with 6 cells gives a 720 by
        // 120 row, each cell 120 wide.
        if (mScreenWidth > 0 && (width == 0 || width > mScreenWidth)) {
            width = mScreenWidth;
        }
        if (width > 0 && mEditTexts.length > 0) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(width / mEditTexts.length, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private class CellWatcher implements TextWatcher {
        private final int mIndex;

        CellWatcher(int index) {
            mIndex = index;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit of cell mIndex, including the setText("") issued by
            // CellKeyListener on a neighbour.
            mDots[mIndex].setVisibility(s.length() > 0 ? VISIBLE : INVISIBLE);
            if (s.length() == 0) {
                if (mComplete) {
                    mComplete = false;
                    if (mCompletePasswordInput != null) {
                        mCompletePasswordInput.onReset();
                    }
                }
            } else if (mIndex < mEditTexts.length - 1) {
                focusCell(mIndex + 1);
            } else if (getPassword().length() == mEditTexts.length) {
                mComplete = true;
                if (mCompletePasswordInput != null) {
                    mCompletePasswordInput.complete(getPassword());
                }
            }
        }
    }

    private class CellKeyListener implements OnKeyListener {
        private final int mIndex;

        CellKeyListener(int index) {
            mIndex = index;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Delete on an already empty cell acts on the previous one. Clearing it fires that
            // cell's CellWatcher, which may send onReset, and focus moves back there. On a filled
            // cell, or on cell 0, false lets the EditText delete normally.
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                    && mEditTexts[mIndex].length() == 0 && mIndex > 0) {
                mEditTexts[mIndex - 1].setText("");
                mEditTexts[mIndex - 1].requestFocus();
                return true;
            }
            return false;
        }
    }
}
