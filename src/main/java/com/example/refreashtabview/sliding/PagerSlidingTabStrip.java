/*
 * Keeps a row of tabs inside a horizontal scroll container in step with a ViewPager. setViewPager
 * stores the pager and builds one tab per adapter page. After that, the pager callbacks the owner
 * forwards drive two separate states: the scroll position and fraction, which move the strip and
 * the drawn indicator, and the selected page, which recolours the tabs and swaps their icons.
 * onDraw paints the underline, indicator and dividers over the tab container, using the tabs' own
 * bounds. Style setters can run before a pager is set, but notifyDataSetChanged needs one.
 */
package com.example.refreashtabview.sliding;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.livelibrary.R;

/**
 * Tab row for a ViewPager: one tab per page, an indicator under the selected tab that follows
 * the pager, and an underline. The owner forwards the pager's onPageScrolled, onPageSelected and
 * onPageScrollStateChanged calls. Tabs are text, or ImageTabs of the item type (0, 1 or 2) when
 * the adapter is an IconTabProvider or IconBitmapTabProvider.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	/** Marks an adapter whose tabs show the page titles only. */
	public interface HomeTabProvider {
	}

	/**
	 * Gives drawable resource ids for each page's normal and selected icon, and updateTabStyles
	 * picks one by whether the page is selected.
	 */
	public interface IconTabProvider {
		int getPageIconResId(int position);

		int getPageSelectIconResId(int position);
	}

	/**
	 * Lets the adapter load each page's icon straight into the tab's ImageView, and supplies a
	 * background that only the selected tab gets; the other tabs get 0.
	 */
	public interface IconBitmapTabProvider {
		void getPageIconBitmap(int position, ImageView iconImageView);

		void getPageSelectIconBitmap(int position, ImageView iconImageView);

		int getPageFocusedBgResId();
	}

	private final LinearLayout mTabsContainer;
	private final Paint mPaint = new Paint();
	private ViewPager mPager;
	private int mTabCount;
	/**
	 * Position and fraction from the last onPageScrolled place the indicator and the scroll. In
	 * mid-swipe they can differ from mSelectedPosition, which sets the text colours and icons.
	 */
	private int mCurrentPosition;
	private float mCurrentPositionOffset;
	private int mSelectedPosition;
	/**
	 * Last value given to scrollTo, so repeated scroll callbacks with the same target do nothing.
	 */
	private int mLastScrollX;

	private int mIndicatorColor = 0xFF666666;
	private int mUnderlineColor = 0x1A000000;
	private int mDividerColor = 0x1A000000;
	private int mCheckedTextColor = 0xFF333333;
	private int mUnCheckedTextColor = 0xFF666666;
	private boolean mShouldExpand;
	/**
	 * Passed to each ImageTab when the tabs are built, so a change shows only after the next
	 * notifyDataSetChanged.
	 */
	private int mItemType;
	/**
	 * Gap in pixels kept before the tab scrolled to, except when the first tab is at rest.
	 */
	private int mScrollOffset;
	private int mIndicatorHeight;
	private int mUnderlineHeight;
	private int mDividerPadding;
	private int mTabPadding;
	private int mTextSize = 12;
	private int mTabBackgroundResId;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fill viewport stretches the container to at least the strip's width, so expanded tabs
		// with weights share that width. Without setWillNotDraw(false) this ViewGroup would skip
		// onDraw and draw no indicator.
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		mTabsContainer = new LinearLayout(context);
		addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// Defaults are in dp: with density 2 the indicator is 6 px tall, the underline 2 px, the
		// tab padding 48 px and the scroll offset 104 px.
		float dp = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
		mIndicatorColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsIndicatorColor, mIndicatorColor);
		mUnderlineColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsUnderlineColor, mUnderlineColor);
		mDividerColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsDividerColor, mDividerColor);
		mIndicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsIndicatorHeight, (int) (3 * dp));
		mUnderlineHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsUnderlineHeight, (int) dp);
		mDividerPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsDividerPadding, (int) (12 * dp));
		mTabPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsTabPaddingLeftRight, (int) (24 * dp));
		mScrollOffset = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsScrollOffset, (int) (52 * dp));
		mTabBackgroundResId = a.getResourceId(R.styleable.PagerSlidingTabStrip_pstsTabBackground, 0);
		mShouldExpand = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsShouldExpand, false);
		a.recycle();
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		notifyDataSetChanged();
	}

	/** Rebuilds the tabs from the pager's adapter. */
	public void notifyDataSetChanged() {
		// Old tabs are dropped first. A null adapter leaves zero tabs, and the loop then does
		// nothing.
		mTabsContainer.removeAllViews();
		PagerAdapter adapter = mPager.getAdapter();
		mTabCount = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < mTabCount; i++) {
			View tab;
			CharSequence title = adapter.getPageTitle(i);
			// Either icon interface makes every tab an ImageTab with a non-null title. Otherwise a
			// centred single-line TextView shows the title as given.
			if (adapter instanceof IconTabProvider || adapter instanceof IconBitmapTabProvider) {
				ImageTab imageTab = new ImageTab(getContext(), mItemType);
				imageTab.setText(title == null ? "" : title.toString());
				tab = imageTab;
			} else {
				TextView text = new TextView(getContext());
				text.setText(title);
				text.setGravity(Gravity.CENTER);
				text.setSingleLine();
				tab = text;
			}
			final int position = i;
			tab.setFocusable(true);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(position);
				}
			});
			// With expand, each tab gets width 0 and weight 1, so four tabs in a 400 px strip are
			// 100 px each. Otherwise the tabs wrap their content and the row can scroll.
			mTabsContainer.addView(tab, mShouldExpand ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		mCurrentPosition = mSelectedPosition = mPager.getCurrentItem();
		mCurrentPositionOffset = 0;
		updateTabStyles();
		// Posted because the new tabs have no layout yet, so their left edges would read 0 now.
		post(new Runnable() {
			@Override
			public void run() {
				scrollToChild(mCurrentPosition, 0);
			}
		});
	}

	private void updateTabStyles() {
		// This runs from setters before any pager exists; a null adapter then just skips the icon
		// branch.
		PagerAdapter adapter = mPager == null ? null : mPager.getAdapter();
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			View tab = mTabsContainer.getChildAt(i);
			boolean selected = i == mSelectedPosition;
			if (mTabBackgroundResId != 0) {
				tab.setBackgroundResource(mTabBackgroundResId);
			}
			// Only the left and right padding change; the top and bottom keep the tab's own
			// values.
			tab.setPadding(mTabPadding, tab.getPaddingTop(), mTabPadding, tab.getPaddingBottom());
			int color = selected ? mCheckedTextColor : mUnCheckedTextColor;
			if (tab instanceof ImageTab) {
				ImageTab imageTab = (ImageTab) tab;
				imageTab.setTextSize(mTextSize);
				imageTab.setTextColor(color);
				if (adapter instanceof IconTabProvider) {
					IconTabProvider icons = (IconTabProvider) adapter;
					imageTab.setImageResource(selected ? icons.getPageSelectIconResId(i) : icons.getPageIconResId(i));
				} else if (adapter instanceof IconBitmapTabProvider) {
					IconBitmapTabProvider icons = (IconBitmapTabProvider) adapter;
					if (selected) {
						icons.getPageSelectIconBitmap(i, imageTab.getImageView());
					} else {
						icons.getPageIconBitmap(i, imageTab.getImageView());
					}
					imageTab.setFocusedBg(selected ? icons.getPageFocusedBgResId() : 0);
				}
			} else {
				TextView text = (TextView) tab;
				// For plain text tabs, mTextSize is read as sp.
				text.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
				text.setTextColor(color);
			}
		}
	}

	private void scrollToChild(int position, int offset) {
		View tab = mTabsContainer.getChildAt(position);
		if (tab == null) {
			return;
		}
		// Example: tab 2 with left 300, offset 0 and mScrollOffset 104 scrolls to 196. Tab 0 with
		// offset 0 scrolls to its own left, 0, so the first tab sits at the edge.
		int newScrollX = tab.getLeft() + offset;
		if (position > 0 || offset > 0) {
			newScrollX -= mScrollOffset;
		}
		if (newScrollX != mLastScrollX) {
			mLastScrollX = newScrollX;
			scrollTo(newScrollX, 0);
		}
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mCurrentPosition = position;
		mCurrentPositionOffset = positionOffset;
		View tab = mTabsContainer.getChildAt(position);
		if (tab != null) {
			// The page fraction becomes pixels of this tab's width: position 1, offset 0.5 and
			// width 200 add 100 to the tab's left.
			scrollToChild(position, (int) (positionOffset * tab.getWidth()));
		}
		invalidate();
	}

	public void onPageSelected(int position) {
		// Only colours and icons follow selection here; the indicator follows onPageScrolled.
		mSelectedPosition = position;
		updateTabStyles();
	}

	public void onPageScrollStateChanged(int state) {
		// When the pager settles, this snaps to its page with no offset, in case the last scroll
		// callback left a fraction.
		if (state == ViewPager.SCROLL_STATE_IDLE && mPager != null) {
			scrollToChild(mPager.getCurrentItem(), 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Skips drawing before tabs exist, or when the scroll position has no tab.
		if (mTabCount == 0 || mTabsContainer.getChildAt(mCurrentPosition) == null) {
			return;
		}
		int height = getHeight();
		mPaint.setColor(mUnderlineColor);
		// The underline spans the whole tab row, not just the visible part, because the canvas
		// here is in scrolled content coordinates.
		canvas.drawRect(0, height - mUnderlineHeight, mTabsContainer.getWidth(), height, mPaint);

		View current = mTabsContainer.getChildAt(mCurrentPosition);
		float left = current.getLeft();
		float right = current.getRight();
		View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
		if (mCurrentPositionOffset > 0f && next != null) {
			// The indicator edges are blended between the current and next tab: current 100..300,
			// next 300..450 and offset 0.25 give 150..337.5.
			left = mCurrentPositionOffset * next.getLeft() + (1f - mCurrentPositionOffset) * left;
			right = mCurrentPositionOffset * next.getRight() + (1f - mCurrentPositionOffset) * right;
		}
		mPaint.setColor(mIndicatorColor);
		canvas.drawRect(left, height - mIndicatorHeight, right, height, mPaint);

		mPaint.setColor(mDividerColor);
		// Draws a 1 px divider at the right edge of each tab but the last, inset by
		// mDividerPadding at top and bottom.
		for (int i = 0; i < mTabCount - 1; i++) {
			View tab = mTabsContainer.getChildAt(i);
			canvas.drawRect(tab.getRight(), mDividerPadding, tab.getRight() + 1, height - mDividerPadding, mPaint);
		}
	}

	public void setShouldExpand(boolean shouldExpand) {
		mShouldExpand = shouldExpand;
		// Tab layout params are set when the tabs are added, so an existing row is rebuilt to
		// apply this.
		if (mPager != null) {
			notifyDataSetChanged();
		}
	}

	public void setItemType(int itemType) {
		mItemType = itemType;
	}

	/** Text size of the tabs, in sp. */
	public void setTextSize(int textSizeSp) {
		mTextSize = textSizeSp;
		updateTabStyles();
	}

	/** Left and right padding of each tab, in pixels. */
	public void setTabPaddingLeftRight(int paddingPx) {
		mTabPadding = paddingPx;
		updateTabStyles();
	}

	public void setDividerPadding(int dividerPaddingPx) {
		mDividerPadding = dividerPaddingPx;
		// Dividers are drawn only in onDraw, so a redraw is enough.
		invalidate();
	}

	public void setTabBackground(int resId) {
		mTabBackgroundResId = resId;
		updateTabStyles();
	}

	public void setCheckedTextColorResource(int resId) {
		// Resolves the resource to a colour once, then restyles the tabs with it.
		mCheckedTextColor = getResources().getColor(resId);
		updateTabStyles();
	}

	public void setUnCheckedTextColorResource(int resId) {
		mUnCheckedTextColor = getResources().getColor(resId);
		updateTabStyles();
	}

	public void setIndicatorColorResource(int resId) {
		mIndicatorColor = getResources().getColor(resId);
		invalidate();
	}

	public void setUnderlineColorResource(int resId) {
		mUnderlineColor = getResources().getColor(resId);
		invalidate();
	}
}
