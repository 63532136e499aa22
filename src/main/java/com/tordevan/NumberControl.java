/*
 * A quantity stepper built from child views with ids btnAdd, btnMinus and editCount, which the
 * inflated layout must supply. The control wires them up in onAttachedToWindow, so setType and
 * setNumberEditable take effect only if called before attaching. Plus and minus clicks parse the
 * current text, step it by one and ask OnNumberChangeListener to accept the value; only a zero
 * return commits the text and updates the minus button, which stays enabled only above 1. Type 1
 * adds a watcher that reports typed values to that same listener after a one-second pause, type 2
 * one that reports each edit at once to OnEditNumberChangeListener, and other types add none.
 */
package com.tordevan;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

public class NumberControl extends LinearLayout {
	private OnNumberChangeListener mOnChangeListener = null;
	private OnEditNumberChangeListener mOnEditChangeListener=null;
	private View mBtnMinus = null;		// Minus button should be enabled or disabled, so keep it

	/**
	 * Text last set through setNumber; the type 1 watcher skips changes equal to it, so values set
	 * in code are not reported back as user edits.
	 */
	private String SetNum=" ";	
	private boolean isEditable=true;
	private EditText mNumberEditView=null;
	private TextWatcher mTextWatcher=null;
	/**
	 * 1 selects ShoppingCartTextWatcher, 2 selects ProduchtTextWatcher, and any other value leaves
	 * the edit field with no watcher.
	 */
	private int Type;
	
	public NumberControl(Context context) {
		super(context);
	}

	public NumberControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NumberControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		init();
	}

	private void init() {
		NumberButtonOnClickListener listener = new NumberButtonOnClickListener();
		View view = findViewById(R.id.btnAdd);
		view.setOnClickListener(listener);

		view = findViewById(R.id.btnMinus);
		mBtnMinus = view;
		mBtnMinus.setOnClickListener(listener);

		mNumberEditView = (EditText) findViewById(R.id.editCount);
		
		// init runs on every attach, so the previous watcher is removed first; otherwise
		// reattaching would stack a second watcher and each change would be reported twice.
		if (mTextWatcher!=null) {
			mNumberEditView.removeTextChangedListener(mTextWatcher);
			mTextWatcher=null;
		}
		if (Type==1) {
			mTextWatcher=new ShoppingCartTextWatcher();
			mNumberEditView.addTextChangedListener(mTextWatcher); 
		}else if (Type==2) {
			mTextWatcher=new ProduchtTextWatcher();
			mNumberEditView.addTextChangedListener(mTextWatcher);
		}
		
		// The flag is read only here, so it must be set before the view is attached.
		if (!isEditable) {
			mNumberEditView.setEnabled(false);
			mNumberEditView.setCursorVisible(false);
		}
	}
	
	public void setNumberEditable(boolean editable) {
		isEditable=editable;
	}
	
	public void setType(int type) {
		this.Type=type;
	}
	
	public void setListener(OnNumberChangeListener listener) {
		mOnChangeListener = listener;
	}
	
	public void setListener2(OnEditNumberChangeListener listener){
		mOnEditChangeListener=listener;
	}

	/**
	 * Integer.parseInt throws NumberFormatException when the field is empty or not a whole number.
	 */
	public int getNumber() {
		String strNumber = mNumberEditView.getText().toString();
		int count = Integer.parseInt(strNumber);
		return count;
	}
	
	public void setNumber(int number) {
		SetNum=String.valueOf(number);
		// Looked up again because setNumber may be called before onAttachedToWindow has run init
		// and assigned the field.
		mNumberEditView = (EditText) findViewById(R.id.editCount);
		mNumberEditView.setText(String.format("%d", number));
	}

	public class NumberButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int currentCount=0;
			// Empty or unparsable text counts as 0, so plus then gives 1 and minus gives -1.
			try {
				currentCount = Integer.parseInt(mNumberEditView.getText().toString());
			} catch (Exception ec) {
				
			}
			switch(v.getId()) {
			case R.id.btnMinus:
			{
				currentCount--;
				
				int retErrorCode = notifyChange(currentCount);		// If success, 0 is return
				if (retErrorCode == 0) {
					// Stepping from 2 to 1 disables minus; stepping from 1 to 2 enables it again.
					mBtnMinus.setEnabled(currentCount>1);
					mNumberEditView.setText(String.valueOf(currentCount));
				}
			}
				break;
				
			case R.id.btnAdd:
			{
				currentCount++;
				
				int retErrorCode = notifyChange(currentCount);		// If success, 0 is return
				if (retErrorCode == 0) {
					mBtnMinus.setEnabled(currentCount>1);
					mNumberEditView.setText(String.valueOf(currentCount));
				}
			}
				break;
			}
		}
	}
	
	/**
	 * With no listener set, every value is accepted, since 0 is returned.
	 */
	public int notifyChange(int number) {
		return mOnChangeListener == null ? 0 :
			mOnChangeListener.onChanging(this, number);
	}
	
	/**
	 * Return 0 to accept the value; any other code makes the button handlers leave the text and
	 * the minus button unchanged.
	 */
	public static interface OnNumberChangeListener {
		// retrurn : error code, if success return 0
		int onChanging(NumberControl view, int number);
	}
	
	public interface OnEditNumberChangeListener {
		int onChanging(NumberControl view, int number);
	}
	
	private class ShoppingCartTextWatcher implements TextWatcher {
		private String NumBefore=" ";
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Records the trimmed text before each change so afterTextChanged can ignore edits
			// that leave the value the same.
			NumBefore=s.toString().trim();
		}

		@Override
		public void afterTextChanged(Editable s) {
			final String TextChanged=s.toString().trim();
			if (!("".equals(TextChanged)) && !(NumBefore.equals(TextChanged))	&& !(SetNum.equals(TextChanged))) {
				// Debounce: the check runs one second later and reports only if the field still
				// holds this text. Typing "1" then "12" quickly skips the first post, because the
				// field no longer reads "1", and reports 12 once.
				postDelayed(new Runnable() {
					
					@Override
					public void run() {
						String CurText=mNumberEditView.getText().toString().trim();
						if (CurText.equals(TextChanged) && !(NumBefore.equals(CurText)) && (!"".equals(CurText))) {
							int currentCount= Integer.parseInt(CurText);		
							int retErrorCode = notifyChange(currentCount);		// If success, 0 is return
							if (retErrorCode == 0) {
								// A rejected value stays in the field; only the minus button state
								// depends on acceptance.
								mBtnMinus.setEnabled(currentCount>1);
							}
						}
					}
				}, 1000);
			}
		}
		
	}
	
	private class ProduchtTextWatcher implements TextWatcher {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the field reports nothing. The minus button is updated only when a
				// listener is set, and the listener's return value is not checked.
				if (!"".equals(s.toString().trim())) {
					int number=Integer.parseInt(s.toString());
					if (mOnEditChangeListener!=null) {
						mOnEditChangeListener.onChanging(NumberControl.this, number);
						mBtnMinus.setEnabled(number>1);
					}
				}
			}
			
		}
}
