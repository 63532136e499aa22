/*
 * Drives a tag text box in a picture-tag editor. The constructor wires an EditText with text,
 * focus and keyboard-done listeners and an operation icon that clears the text, then sizes the
 * box. Each text or focus change goes through updateStatus, which picks the gravity and icon
 * visibility from the enabled state, focus and emptiness, and is also forwarded to an optional
 * EditBoxListener. saveCurrentTag turns the current text into a PictureTagItemInfo, reusing the
 * selected tag when its text matches, and keeps at most five distinct tags by dropping the oldest.
 */
package com.tordevan;

import android.graphics.Point;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevan.PictureTagEditItemViewTypeHelper.PictureTagItemInfo;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ui.ItemViewTypeHelperManager.ItemViewData;
import com.tordevan.base.ui.WidgetController;

import java.util.ArrayList;
import java.util.List;

public class PictureTagEditBoxHelper {
	
	public static final int PictureTagEditBoxStatus_Empty = 0;
	public static final int PictureTagEditBoxStatus_Edit = 1;
	public static final int PictureTagEditBoxStatus_Filled = 2;
	/**
	 * Cap on mTagList; once a sixth tag is added, saveCurrentTag drops the oldest.
	 */
	public static final int MAX_EFFICIENCY_COUNT = 5;
	
	private ViewGroup mRootView=null;
	private EditText mTextView=null;
	private View mSearchImageView=null;
	private ImageView mOperationImageView=null;
	
	/**
	 * Saved tags in insertion order, unique by text, at most MAX_EFFICIENCY_COUNT long.
	 */
	private List<ItemViewData> mTagList = new ArrayList<ItemViewData>();
	/**
	 * Tag last chosen through setSelectTag or autoSelectTag; saveCurrentTag reuses it, ids
	 * included, while the box text still equals its text.
	 */
	private PictureTagItemInfo mSelectedTag = null;
	
	/**
	 * Reacts only to IME_ACTION_DONE. It forwards the action and reports a click event only when a
	 * listener is set, but consumes the action either way; other actions return false and get
	 * default handling.
	 */
	TextView.OnEditorActionListener mOnEnterKeyListener = new TextView.OnEditorActionListener() {  
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        	boolean handled = false;
        	if (actionId == EditorInfo.IME_ACTION_DONE) {
        		if(mEditBoxListener!=null){
        			mEditBoxListener.onKeyHandle(v, actionId, event);
        			
        			com.tordevan.StatisticsDataHelper.EventClickReportData reportData=new StatisticsDataHelper.EventClickReportData("Click");
                	reportData.appendParam("Click", "帖子发布图片标签添加-小键盘完成按钮");
                	StatisticsDataHelper.getInstance().report(reportData);
        		}
        		handled = true;
        	}
        	
        	return handled;
        }
    };
    

	
	/**
	 * Property id given to saved tags whose own mPropertyId is still 0.
	 */
	private int mDefaultPropertyId;
	public PictureTagEditBoxHelper(ViewGroup rootView,String defaultHint,
			int propertyId) {
		super();
		this.mRootView = rootView;
		mDefaultPropertyId=propertyId;
		mTextView=(EditText)mRootView.findViewById(R.id.tv_text);
		mTextView.setHint(defaultHint);
		mTextView.addTextChangedListener(new EditChangedListener());
		mTextView.setOnFocusChangeListener(new EditBoxOnFocusChangeListener());
		mTextView.setOnEditorActionListener(mOnEnterKeyListener);
		mTextView.setNextFocusDownId(R.id.tv_comfirm);
		mSearchImageView=mRootView.findViewById(R.id.iv_search);
		mOperationImageView=(ImageView)mRootView.findViewById(R.id.iv_operation);
		setOperatonListener(new OperationOnClickListener());
		// Applies the unfocused look for whatever text the layout starts with.
		updateStatus(false,mTextView.getText().toString());
		setEditBoxSize();
	}
	
	public class EditChangedListener implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			Debuger.printfLog("before text changed: "+s);
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			Debuger.printfLog("text changed: "+s);
			// Typing means the box has focus, so the focused look is shown. Here the box already
			// holds s, so updateStatus skips setText and the watcher does not fire again.
			updateStatus(true,s.toString());
			if(mEditBoxListener!=null){
				mEditBoxListener.onSearchTextChanged(s.toString());
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
		
	}
	
	
	public class EditBoxOnFocusChangeListener implements OnFocusChangeListener{

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Text is passed unchanged, so only the look changes on focus.
			updateStatus(hasFocus,mTextView.getText().toString());
			if(mEditBoxListener!=null){
				mEditBoxListener.onEditStatusChange(hasFocus);
				// On gaining focus, the current text is sent as a search at once, so results match
				// what is already typed.
				if(hasFocus){
					mEditBoxListener.onSearchTextChanged(mTextView.getText().toString());
				}
			}
		}
		
	}
	
	public void setOperatonListener(OnClickListener listener){
		mOperationImageView.setOnClickListener(listener);
	}
	
	public void setEnable(boolean enable){
		mTextView.setEnabled(enable);
	}
	
	/**
	 * Matches by text, not by object identity.
	 */
	public void removeTag(PictureTagItemInfo info){
		for (int i=0;i<mTagList.size();i++){
			PictureTagItemInfo tag = (PictureTagItemInfo)mTagList.get(i);
			if (tag.mText.compareTo(info.mText)==0){
				mTagList.remove(tag);
			}
		}
	}
	
	
	public class OperationOnClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			// Clearing fires EditChangedListener, which shows the focused look and sends an empty
			// search; the next line then resets the box to the unfocused empty look.
			mTextView.setText("");
			updateStatus(false,mTextView.getText().toString());
		}
		
	}
	
	public View getOpertionImageView(){
		return mOperationImageView;
	}
	
	public List<ItemViewData> getTagList(){
		return mTagList;
	}
	
	public ViewGroup getRootView(){
		return mRootView;
	}
	
	public EditText getTextView(){
		return mTextView;
	}
	
	public void setEditBoxSize(){
		View layout=(View)mRootView.findViewById(R.id.layout_composite_editor);
		Point size=getEditBoxSize();
		WidgetController.setViewSize(layout, size.x,size.y);
	}
	
	/**
	 * Half the window width minus a 40dp margin, and 36dp high. For example, a 1080px window where
	 * dip2px maps 40 to 120 gives a width of (1080-120)/2 = 480px.
	 */
	public static Point getEditBoxSize(){
		Point windowSize=GlobalInfo.getInstance().loadDeviceWindowSize();
		int margin=GlobalInfo.getInstance().dip2px(40);
		return new Point((windowSize.x-margin)/2,GlobalInfo.getInstance().dip2px(36));
	}
	
	/**
	 * setText first fires the watcher, which applies the focused look; updateStatus(false, ...)
	 * then applies the unfocused filled look, and the tag is recorded last.
	 */
	public void setSelectTag(PictureTagItemInfo tagItem){
		mTextView.setText(tagItem.mText);
		updateStatus(false,tagItem.mText);
		mSelectedTag = tagItem;
	}
	
	public void saveCurrentTag(){
		String text = mTextView.getText().toString();
		if (!TextUtils.isEmpty(text)){
			PictureTagItemInfo tagitem=null;
			// Reuses the selected tag so its ids and type survive; any other text becomes a new
			// tag with default ids.
			if((mSelectedTag!=null)&&(mSelectedTag.mText.compareTo(text)==0))
				tagitem=mSelectedTag;
			else{
				tagitem = new PictureTagItemInfo();
				tagitem.mText = text;
			}
			// A tag whose text is already saved is ignored, not moved or replaced.
			if (!isSameTagInList(mTagList, tagitem)){
				if(tagitem.mPropertyId==0){
					tagitem.mPropertyId = mDefaultPropertyId;
				}
				mTagList.add(tagitem);
				// With five tags saved, adding a sixth makes the size 6, so index 0, the oldest,
				// is removed.
				if (mTagList.size()>MAX_EFFICIENCY_COUNT){
					mTagList.remove(0);
				}
			}
		}
	}
	
	/**
	 * Equality is by exact text; the loop stops at the first match.
	 */
	private boolean isSameTagInList(List<ItemViewData> list, PictureTagItemInfo tagitem){
		boolean isSame = false;
		for (int i=0;i<list.size();i++){
			PictureTagItemInfo tag = (PictureTagItemInfo)list.get(i);
			if (tag.mText.compareTo(tagitem.mText)==0){
				isSame = true;
				break;
			}
		}
		return isSame;
	}
	
	/**
	 * Returns 1 and records tagItem as selected when its text exactly equals the box text;
	 * otherwise returns 0 and keeps the previous selection.
	 */
	public int autoSelectTag(PictureTagItemInfo tagItem){
		int result=0;
		String text = mTextView.getText().toString();
		if(tagItem.mText.compareTo(text)==0){
			mSelectedTag=tagItem;
			result=1;
		}
		
		return result;
	}
	
	/**
	 * Four looks, checked in order. Disabled hides both icons. Focused shows the search icon, plus
	 * the clear icon only when there is text. Unfocused and empty shows only the search icon.
	 * Unfocused with text centres the text, removes the search icon from layout and shows another
	 * operation icon; that icon still has the same clearing click listener.
	 */
	public void updateStatus(boolean focus,String text){
		// Skipping setText when the text already matches keeps calls from the text watcher from
		// firing it again.
		if(mTextView.getText().toString().compareTo(text)!=0)
			mTextView.setText(text);
		if(!mTextView.isEnabled()){
			mTextView.setGravity(Gravity.CENTER_VERTICAL);
			mSearchImageView.setVisibility(View.INVISIBLE);
			mOperationImageView.setVisibility(View.INVISIBLE);
		}else if(focus){
			mTextView.setGravity(Gravity.CENTER_VERTICAL);
			mSearchImageView.setVisibility(View.VISIBLE);
			if(TextUtils.isEmpty(text)){
				mOperationImageView.setVisibility(View.INVISIBLE);
			}else{
				mOperationImageView.setImageResource(R.drawable.qkbiaoqian);
				mOperationImageView.setVisibility(View.VISIBLE);
			}
		}else if(TextUtils.isEmpty(text)){
			mTextView.setGravity(Gravity.CENTER_VERTICAL);
			mSearchImageView.setVisibility(View.VISIBLE);
			mOperationImageView.setVisibility(View.INVISIBLE);
		}else{
			mTextView.setGravity(Gravity.CENTER);
			mSearchImageView.setVisibility(View.GONE);
			mOperationImageView.setImageResource(R.drawable.scbiaoqian);
			mOperationImageView.setVisibility(View.VISIBLE);
		}
		
	}

	public static class EditEmptyStatus{
		
	}
	
 	/**
 	 * Base listener whose callbacks do nothing; subclasses override only what they need. The
 	 * callers shown ignore the int return values.
 	 */
 	public static class EditBoxListener{
 		protected PictureTagEditBoxHelper mEditBoxHelper=null;
 		
		public EditBoxListener(PictureTagEditBoxHelper editBoxHelper) {
			super();
			this.mEditBoxHelper = editBoxHelper;
		}

		public void onSearchTextChanged(String text){
			
		}
		
		public int onEditStatusChange(boolean focus){
			return 0;
		}
		
		
		public int onKeyHandle(View v, int actionId, KeyEvent event){
			return 0;
		}
 	}
 	
 	/**
 	 * Optional; every callback site checks it for null.
 	 */
 	private EditBoxListener mEditBoxListener=null;
 	
	public void setEditBoxListener(EditBoxListener editBoxListener) {
		this.mEditBoxListener = editBoxListener;
	}
}
