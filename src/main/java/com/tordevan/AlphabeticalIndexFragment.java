/*
 * Shows an alphabetical index strip as a grid and reports which entry the finger is on. The touch
 * listener maps the touch's y position to a visible child and shows that child's text in an
 * enlarged overlay. On move or release it passes the child to selectLetter, which calls the
 * AlphabetSelectedListener only when the position changes. Entries come from setIndexListData,
 * which works before or after the view exists; tapping an item only updates the overlay text.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.tordevan.base.Debuger;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.VarietyTypeAdapter;

import java.util.ArrayList;
import java.util.List;

public class AlphabeticalIndexFragment extends BaseFragment {

    /**
     * Receives the child's index within the grid together with its text. The same index is never
     * delivered twice in a row.
     */
    public interface AlphabetSelectedListener {
    	public void onSelected(int index, String text);
	}
	
	private ViewGroup mParentViewGroup = null;
	
	private TextView mAmplifiedLetter = null;
	private View mLayoutOfAmplifiedLetter = null;
	
	private GridView mGrid = null;	
	private VarietyTypeAdapter mGridAdapter = null;
	private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfContent = null;
	private ItemViewTypeHelperManager mTypeHelperManager = null;
	/**
	 * Holds entries supplied before the view exists, so initGridView can hand them to the adapter.
	 */
	private List<ItemViewTypeHelperManager.ItemViewData> mIndexDate = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
	
	/**
	 * Last index sent to the listener. Its starting value of -100 differs from every child index
	 * and from the -1 that mPreviousIndex starts at, so the first selection always gets through.
	 */
	private int mPreviousPosition = -100;
	private AlphabetSelectedListener mSelectedListener = null;
	
	/**
	 * Text and child index of the last item touched. They are offered to selectLetter again when
	 * the finger leaves all items.
	 */
	private String mPriviousText = null;
	private int mPreviousIndex = -1;
	
	public AlphabeticalIndexFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.alphabetical_index_view, container, false);
		
		mParentViewGroup = container;
		setRootView(v);

		initUI();
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	/**
	 * Replaces whatever fragment is in layoutId with this one and adds the change to the back
	 * stack, so the back key removes it. Always returns 0.
	 */
	public int attachToLayout(int layoutId, FragmentManager fragmentManager) {
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(layoutId, this);
        fragmentTransaction.addToBackStack(null).commit();
		return 0;
	}
	
	private void initUI() {
		mAmplifiedLetter = (TextView) mRootView.findViewById(R.id.tv_selectAlphabet);
		mLayoutOfAmplifiedLetter = (View)mRootView.findViewById(R.id.layout_amplifiedLetter);
		mLayoutOfAmplifiedLetter.setVisibility(View.INVISIBLE);
		
		initGridView();
	}
		
	private ItemViewTypeHelperManager getItemViewTypeHelperManager(Context context) {
		if (null == mTypeHelperManager) {
			mTypeHelperManager = new ItemViewTypeHelperManager();
			
			// 字母
			mViewTypeOfContent = new CommonTextItemViewTypeHelper(
					context, R.layout.alphabet_item);
			mTypeHelperManager.addType(mViewTypeOfContent);
		}	
		
		return mTypeHelperManager; 
	}
		
	
	private void initGridView() {
		mGrid = (GridView) mRootView.findViewById(R.id.gv_content);
	     // 当不用默认选择器时设置为透明色
		mGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGrid.setOnItemClickListener(new GridItemClickListener());
		mGrid.setOnTouchListener(new AlphabetOnTouchListener());

		mGridAdapter = new VarietyTypeAdapter(getActivity(),
			getItemViewTypeHelperManager(getActivity()), mIndexDate);
		mGrid.setAdapter(mGridAdapter);
	}	
	
	/**
	 * Creates the view type helper first, even if there is no view yet, because every entry must
	 * be tagged with mViewTypeOfContent. The adapter is updated only if it already exists;
	 * otherwise initGridView picks the list up later from mIndexDate.
	 */
	public void setIndexListData(List<ItemViewTypeHelperManager.ItemViewData> dataList, Context context) {
		getItemViewTypeHelperManager(context);

		for (int i = 0; i < dataList.size(); i++) {
			dataList.get(i).mItemViewTypeHelper = mViewTypeOfContent;
		}

		mIndexDate = dataList;
		

		if (null != mGridAdapter) {
			mGridAdapter.setListData(dataList);
			mGridAdapter.notifyDataSetChanged();
		}
	}
	
	private void initDataViewType() {
	}
	
	/**
	 * Filters out repeats: moving within entry 3 fires once, and moving on to entry 4 fires again.
	 * With no listener set nothing is recorded, so the first call after a listener is set always
	 * fires.
	 */
	private int selectLetter(int position, String text) {
		// 重复点击，不回调
		if (null != mSelectedListener) {
			if (mPreviousPosition != position) {
				mPreviousPosition = position;
				mSelectedListener.onSelected(position, text);
			}
		}
		
		return 0;
	}
	
	public void setSelectedListener(AlphabetSelectedListener listener) {
		this.mSelectedListener = listener;
	}
	
	private void selectAlphabet(String alphabet) {
		mAmplifiedLetter.setText(alphabet);
	}
	
	/**
	 * Builds 27 text entries: one from character code 35, then 26 from consecutive codes starting
	 * at 65. mViewTypeOfContent must already be set.
	 */
	private List<ItemViewTypeHelperManager.ItemViewData> getGridData() {
		List<ItemViewTypeHelperManager.ItemViewData> data = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
		
		CommonTextItemViewTypeHelper.TextItem textItem = new CommonTextItemViewTypeHelper.TextItem();
		textItem.mText = String.format("%c", 35);
		textItem.mItemViewTypeHelper = mViewTypeOfContent;
		data.add(textItem);
		
		for (int i = 0; i < 26; i++) {
			textItem = new CommonTextItemViewTypeHelper.TextItem();
			textItem.mText = String.format("%c", 65 + i);
			textItem.mItemViewTypeHelper = mViewTypeOfContent;
			data.add(textItem);
		}
		
		return data;
	}

	public class GridItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Debuger.printfLog("GridItemClickListener::onItemClick");

			CommonTextItemViewTypeHelper.TextItem textItem = (CommonTextItemViewTypeHelper.TextItem)mGridAdapter.getItem(position);
			selectAlphabet(textItem.mText);
		}
	}
	
	public class AlphabetOnTouchListener implements View.OnTouchListener {

		/**
		 * Returning false leaves the event to the grid, so its own click handling still runs. The
		 * overlay is visible while the finger is on an item and is hidden on release or when the
		 * point falls between or outside items.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Debuger.printfLog(String.format("the pos Y = %f", event.getY()));
			int action = event.getAction();
			float x = event.getX();
			float y = event.getY();
			
			ViewGroup viewGroup = (ViewGroup)v;
			int itemPosition = pointInWhichChildView(viewGroup, x, y);
			// Off every item, the last touched entry is offered again, and selectLetter drops it
			// if it was already reported.
			if (itemPosition == -1) {
				selectLetter(mPreviousIndex, mPriviousText);
				mLayoutOfAmplifiedLetter.setVisibility(View.INVISIBLE);
			} else {
				mLayoutOfAmplifiedLetter.setVisibility(View.VISIBLE);
				
				View itemView = viewGroup.getChildAt(itemPosition);
				CommonTextItemViewTypeHelper.ViewHolder viewHolder = (CommonTextItemViewTypeHelper.ViewHolder)itemView.getTag();
				// adapterPosition is only logged. The index reported onward is the child's place
				// among the visible children.
				Integer adapterPosition = (Integer)viewHolder.mTextView.getTag();
				String selectText = viewHolder.mTextView.getText().toString();
				
				mAmplifiedLetter.setText(viewHolder.mTextView.getText());
				mPriviousText = selectText;
				mPreviousIndex = itemPosition;
				
				Debuger.printfLog(String.format("the pos Y = %f, item pos: %d, text: %s", event.getY(),
						adapterPosition.intValue(), viewHolder.mTextView.getText()));
				
				// ACTION_DOWN only updates the overlay; a letter is reported on move and on
				// release.
				switch (action) {
				case MotionEvent.ACTION_MOVE:
					selectLetter(itemPosition, selectText);
					break;
				case MotionEvent.ACTION_UP:
					mLayoutOfAmplifiedLetter.setVisibility(View.INVISIBLE);
					
					selectLetter(itemPosition, selectText);
					break;
				}
			}
			
			return false;
		} 
		
		//点是否在某个内部子 view 中
		private int pointInWhichChildView(ViewGroup viewGroup, float x, float y) {
			// Only y is compared, and both bounds are strict. For example, with children spanning
			// 0–40 and 40–80, y = 50 gives 1 while y = 40 gives -1.
			int childCount = viewGroup.getChildCount();  
			for (int i=0; i<childCount; i++) {
				View itemView = viewGroup.getChildAt(i);
				// 这里认为，x 值已经全处于 item view 中的情况下
				
				if (y > itemView.getTop() && y < itemView.getBottom()) {
					Debuger.printfLog(String.format("the pos Y = %f, top: %d, bottom: %d", y, itemView.getTop(), itemView.getBottom()));
					return i;
				}
			}
			
			return -1;
		}
	}
}
