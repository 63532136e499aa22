/*
 * Base fragment for registration steps that swaps buttons for progress spinners while a request
 * runs. initUI looks up the next button, its spinner, the top layout, and the get-code view with
 * its spinner, and it runs on every onResume. onCreateView stores the instance in a static field
 * that onDetach clears. The static show and dismiss methods act through that field, so they reach
 * only the most recently created fragment and do nothing when the field is null. Showing the main
 * spinner also disables each EditText the top-layout walk reaches, and dismissing it re-enables
 * them.
 */
package com.tordevan.base.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordevan.R;

public class RegisterInterfaceFragment extends BaseFragment {
	/**
	 * This static reference is shared by all instances. A fragment created later replaces the
	 * earlier one here, and detaching either one clears it.
	 */
	protected static RegisterInterfaceFragment mThisFragment = null;
	
	protected View mNext;
	protected CircleProgressBar mLoading;
	protected ViewGroup mTopLayout;
	protected View mGetCheckCodeView;
	protected CircleProgressBar mCheckCodeLoading;

	protected void initUI() {

		mNext = mRootView.findViewById(R.id.btn_next);
		mLoading = (CircleProgressBar) mRootView
				.findViewById(R.id.btn_next_loading);
		// The topLayout view must be a LinearLayout, or this cast throws.
		mTopLayout = (LinearLayout) mRootView.findViewById(R.id.topLayout);
		mGetCheckCodeView = mRootView.findViewById(R.id.tv_getCheckedCode);
		mCheckCodeLoading = (CircleProgressBar) mRootView.findViewById(R.id.tv_getCheckedCode_loading);
	}

	@Override
	public void onResume() {
		super.onResume();
		initUI();
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		mThisFragment = this;
		
		return view;
	}
	
	@Override
	public void onDetach() {
		mThisFragment = null;
		super.onDetach();
	}

	/**
	 * Each view is null-checked because these static methods can run before initUI has filled the
	 * fields in onResume.
	 */
	protected static void showGetCodeLoadingButton() {
		if (mThisFragment != null) {
			if (null != mThisFragment.mGetCheckCodeView)
				mThisFragment.mGetCheckCodeView.setVisibility(View.GONE);
			if (null != mThisFragment.mCheckCodeLoading)
				mThisFragment.mCheckCodeLoading.setVisibility(View.VISIBLE);
		}
	}

	protected static void dismissGetCodeLoadingButton() {
		if (mThisFragment != null) {
			if (null != mThisFragment.mGetCheckCodeView)
				mThisFragment.mGetCheckCodeView.setVisibility(View.VISIBLE);
			if (null != mThisFragment.mCheckCodeLoading)
				mThisFragment.mCheckCodeLoading.setVisibility(View.GONE);
		}
	}

	protected static void showLoadingButton() {
		if (mThisFragment != null) {
			if (null != mThisFragment.mNext)
				mThisFragment.mNext.setVisibility(View.GONE);
			if (null != mThisFragment.mLoading)
				mThisFragment.mLoading.setVisibility(View.VISIBLE);
			
			if (null != mThisFragment.mTopLayout)
				setEditTextFalse(mThisFragment.mTopLayout);
		}
	}

	protected static void dismissLoadingButton() {
		if (mThisFragment != null) {
			if (null != mThisFragment.mNext)
				mThisFragment.mNext.setVisibility(View.VISIBLE);
			if (null != mThisFragment.mLoading)
				mThisFragment.mLoading.setVisibility(View.GONE);
			
			if (null != mThisFragment.mTopLayout)
				setEditTextTrue(mThisFragment.mTopLayout);
		}
	}
	
	private static void setEditTextFalse(ViewGroup view) {
		int count = view.getChildCount();
		for (int i = 0;i < count; i++) {
			
			// The recursion descends only into LinearLayout, RelativeLayout and FrameLayout
			// children, so an EditText inside any other kind of container keeps its enabled state.
			if (view.getChildAt(i) instanceof LinearLayout
					|| view.getChildAt(i) instanceof RelativeLayout
					|| view.getChildAt(i) instanceof FrameLayout) {
				setEditTextFalse((ViewGroup) view.getChildAt(i));
				
			} else if (view.getChildAt(i) instanceof EditText) {
				view.getChildAt(i).setEnabled(false);
			}
		}
	}
	
	/**
	 * This mirrors setEditTextFalse with the same walk, so it enables every EditText that walk
	 * reaches, including any that were already disabled before the loading state began.
	 */
	private static void setEditTextTrue(ViewGroup view) {
		int count = view.getChildCount();
		for (int i = 0;i < count; i++) {
			
			if (view.getChildAt(i) instanceof LinearLayout
					|| view.getChildAt(i) instanceof RelativeLayout
					|| view.getChildAt(i) instanceof FrameLayout) {
				setEditTextTrue((ViewGroup) view.getChildAt(i));
				
			} else if (view.getChildAt(i) instanceof EditText) {
				view.getChildAt(i).setEnabled(true);
			}
		}
	}

	// edittext enter key listener
	public class EditActionEnterListener implements TextView.OnEditorActionListener {

		protected DoComplete mDoListener;

		public EditActionEnterListener(DoComplete DoListener) {
			mDoListener = DoListener;
		}

		@Override
		public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
			// DONE calls doDone and NEXT calls doNext, while other actions and a null listener do
			// nothing.
			if (actionId == EditorInfo.IME_ACTION_DONE) {

				if (null != mDoListener) {
					mDoListener.doDone();
				}

			} else if (actionId == EditorInfo.IME_ACTION_NEXT) {

				if (null != mDoListener) {
					mDoListener.doNext();
				}
			}
			// Returning false leaves the action unconsumed, so the keyboard's default handling,
			// such as moving focus on NEXT, still happens after the callback.
			return false;
		}

	}

	// interface that device register steps' method of call back
	public interface DoComplete {
		public void doNext();

		public void doDone();
	}

}
