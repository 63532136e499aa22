/*
 * Builds a bottom popup holding two horizontal coupon lists and shows or hides it. init inflates
 * the popup layout, gives each HorizontalListView its own VarietyTypeAdapter over an empty list,
 * and has both adapters share one ItemViewTypeHelperManager that holds a
 * ShoppingcartCouponViewItemTypeHelper. updateItemData and updateItemData2 swap in new lists,
 * update the counts and hide an empty section. onPopupShow shows the popup at the bottom of the
 * anchor's window, and an outside tap or a tap above the content dismisses it.
 */
package com.tordevan;

import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordevan.base.UIHelper;
import com.tordevan.base.ui.HorizontalListView;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.VarietyTypeAdapter;

import java.util.ArrayList;
import java.util.List;

public class ShoppingcartCouponViewTypeHelper {

	/**
	 * The first list is fed by updateItemData, the second by updateItemData2.
	 */
	private HorizontalListView mHorizontalListView = null;
	private HorizontalListView mHorizontalListView2 = null;
	
	private VarietyTypeAdapter mProductGridAdapter = null;
	private VarietyTypeAdapter mProductGridAdapter2 = null;

	private PopupWindow mPopupWindow;
	private LayoutInflater mLayoutInflater;

	private TextView tv1;
	private TextView tv2;

	private ViewGroup layout1;
	private ViewGroup layout2;

	/**
	 * Created on the first call to getItemViewTypeHelperManager and shared by both adapters.
	 */
	private ItemViewTypeHelperManager mTypeHelperManager = null;

	private ShoppingcartCouponViewItemTypeHelper mViewTypeOfCoupon = null;

	// 弹框布局
	protected View mRootView = null;

	public ShoppingcartCouponViewTypeHelper(View rooView) {
		// All views, adapters and the popup are built here, so the update and show methods can be
		// called right after construction.
		init(rooView);
	}

	protected void init(View rooView) {
		mLayoutInflater = LayoutInflater.from(rooView.getContext());
		mRootView = mLayoutInflater.inflate(
				R.layout.shoppingcart_coupon_new, null); // 底部弹框布局（消费券，通用券的布局）
		mHorizontalListView = (HorizontalListView) mRootView
				.findViewById(R.id.gv_availableSample);
		mHorizontalListView2 = (HorizontalListView) mRootView
				.findViewById(R.id.gv_availableSample2);

		tv1 = (TextView) mRootView.findViewById(R.id.tv_Count);
		tv2 = (TextView) mRootView.findViewById(R.id.tv_Count2);

		RelativeLayout findmoreLayout = (RelativeLayout) mRootView
				.findViewById(R.id.findmoreLayout);
		findmoreLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UIHelper.goToMyCoupon(v.getContext());
			}
		});

		// Both adapters get the same manager, because only the first call to
		// getItemViewTypeHelperManager creates it.
		mProductGridAdapter = new VarietyTypeAdapter(mRootView.getContext(),
				getItemViewTypeHelperManager(), getData());
		mProductGridAdapter2 = new VarietyTypeAdapter(mRootView.getContext(),
				getItemViewTypeHelperManager(), getData2());
		mHorizontalListView.setAdapter(mProductGridAdapter);
		mHorizontalListView2.setAdapter(mProductGridAdapter2);

		layout1 = (LinearLayout) mRootView.findViewById(R.id.layout1);
		layout2 = (LinearLayout) mRootView.findViewById(R.id.layout2);

		// init runs from the constructor, so the window is created here; the check only matters if
		// init runs again.
		if (mPopupWindow == null) {
			// 底部弹出框
			mPopupWindow = new PopupWindow(mRootView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, true);
		}
		// A background drawable lets the popup receive outside touches, so together with
		// setOutsideTouchable a tap outside dismisses it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(R.style.PopupAnimation2);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		// The root fills the window, so the area above the content view is part of the popup;
		// lifting a finger there dismisses it, and returning true consumes every touch on the
		// root.
		mRootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// getTop is relative to the parent, so this compares with the touch's y in root
				// coordinates only while content is a direct child of the root.
				int height = mRootView.findViewById(R.id.content)
						.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						ShoppingcartCouponViewTypeHelper.this.dismiss();
					}
				}
				return true;
			}
		});

	}

	/**
	 * Builds the manager and registers the single coupon row type on first use; later calls return
	 * the same instance.
	 */
	private ItemViewTypeHelperManager getItemViewTypeHelperManager() {
		if (mTypeHelperManager == null) {
			mTypeHelperManager = new ItemViewTypeHelperManager();
			mViewTypeOfCoupon = new ShoppingcartCouponViewItemTypeHelper(
					mRootView.getContext(), R.layout.shoppingcart_coupon_item_new);

			mTypeHelperManager.addType(mViewTypeOfCoupon); // 注册新的类型
		}
		return mTypeHelperManager;
	}

	/**
	 * Returns the coupon row helper created during init.
	 */
	public ItemViewTypeHelperManager.ItemViewTypeHelper getViewTypeHelper() {
		return mViewTypeOfCoupon;
	}

	/**
	 * Both lists start empty; data arrives through the update methods.
	 */
	private List<ItemViewTypeHelperManager.ItemViewData> getData() {
		List<ItemViewTypeHelperManager.ItemViewData> list = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
		return list;
	}

	private List<ItemViewTypeHelperManager.ItemViewData> getData2() {
		List<ItemViewTypeHelperManager.ItemViewData> list = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
		return list;
	}

	/* 消费券 */
	public void updateItemData(List<ItemViewTypeHelperManager.ItemViewData> listData) {
		// setListData replaces the adapter's contents before the redraw; a list of 3 shows "3"
		// with the section visible, while an empty list hides the section.
		mProductGridAdapter.setListData(listData);
		mProductGridAdapter.notifyDataSetChanged();
		tv1.setText("" + listData.size());// 消费券数量
		
		if (listData.size() == 0) {
			layout1.setVisibility(View.GONE);
		} else {
			layout1.setVisibility(View.VISIBLE);
		}
	}

	/* 通用券 */
	public void updateItemData2(List<ItemViewTypeHelperManager.ItemViewData> listData2) {
		// Same steps as updateItemData for the second list, count label and section.
		mProductGridAdapter2.setListData(listData2);
		mProductGridAdapter2.notifyDataSetChanged();
		tv2.setText("" + listData2.size());// 通用券数量
		if (listData2.size() == 0) {
			layout2.setVisibility(View.GONE);
		} else {
			layout2.setVisibility(View.VISIBLE);
		}
	}
	
	public void onPopupShow(View anchorView) {
		mPopupWindow.getContentView().measure(0, 0);

		mPopupWindow.getContentView().getMeasuredHeight();

		// Shown at the bottom of the window that holds anchorView.
		mPopupWindow.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

		// Applies the popup's current settings to the window just shown.
		mPopupWindow.update();
	}
	public void dismiss() {
        // Does nothing when the popup is not showing, so the touch listener and callers can call
        // it repeatedly.
        if (mPopupWindow != null && mPopupWindow.isShowing())
        {
            mPopupWindow.dismiss();
        }
    }
}
