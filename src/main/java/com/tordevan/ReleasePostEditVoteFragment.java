/*
 * Lets the user build or edit a poll with a title, a single- or multi-choice mode and a list of
 * option rows, then hands the result back through a ChooseReleasePostDataCallback and finishes the
 * hosting activity. onCreate reads an optional serialized ReleasePostVoteItemData under the "vote"
 * argument key, and its presence switches the screen into edit mode. onCreateView then runs
 * initUI, which binds views, fills the option rows through initData and wires the listeners.
 * Option rows live both in optionsView and as children of layoutOptions, and the two are added to
 * and removed from together because createVoteItemData reads the option text from optionsView in
 * order.
 */
package com.tordevan;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordevan.base.JSONParseAnnotation;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.CommonDialogView;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.NewCommonTitleBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReleasePostEditVoteFragment extends BaseFragment {
	
	private EditText voteTitle;
	private View layoutSingleOption;
	private View layoutmultiOption;
	private LinearLayout layoutOptions;
	private View layoutAddOption;
	private View layoutDelVote;
	private TextView completeBtn;
	private CheckBox singleBox;
	private CheckBox multiBox;
	/**
	 * Vote passed in through the arguments, or null for a new vote; it decides whether the delete
	 * row is shown and whether completion reports OPERA_ADD or OPERA_MODIFY.
	 */
	private ReleasePostVoteItemData origianlVoteData;
	/**
	 * Option row views in display order, mirroring the children of layoutOptions; its size
	 * enforces the two-option minimum and gives each option its number.
	 */
	private List<View> optionsView = new ArrayList<View>();
	private LayoutInflater inflater;
	
	/**
	 * Receives the result list; while it is unset, completion and deletion close the activity
	 * without reporting anything.
	 */
	private ReleasePostFragment.ChooseReleasePostDataCallback chooseReleasePostDataCallback;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    Bundle bundle = getArguments();
	    if(bundle!=null){
	    	origianlVoteData = (ReleasePostVoteItemData)bundle.getSerializable("vote");
	    }
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_release_post_edit_vote, container, false);
		// The root view must be set before initUI, which finds every view through mRootView.
		setRootView(v);
		initUI();
		return v;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	private void initUI(){
		FooterBar.hideFooterBar(getActivity());
		
		// Kept for createView, which also inflates rows later from the add-option click listener.
		inflater = LayoutInflater.from(getActivity());
		
		layoutSingleOption = mRootView.findViewById(R.id.layout_single_option);
		layoutmultiOption = mRootView.findViewById(R.id.layout_multi_option);
		layoutOptions = (LinearLayout)mRootView.findViewById(R.id.layout_vote_options);
		layoutAddOption = mRootView.findViewById(R.id.layout_add_option);
		layoutDelVote = mRootView.findViewById(R.id.layout_del_vote);
		
		singleBox = (CheckBox)mRootView.findViewById(R.id.cb_single_option);
		multiBox = (CheckBox)mRootView.findViewById(R.id.cb_multi_option);
		
		voteTitle = (EditText)mRootView.findViewById(R.id.et_edit_vote_title);
		
		NewCommonTitleBar titleBar = (NewCommonTitleBar)mRootView.findViewById(R.id.title_bar_edit_vote);
		// The title bar's right view acts as the completion button.
		completeBtn = titleBar.getRightView();
		
		// initData runs before initListener, so the initial setChecked calls set the checkbox
		// states without firing the change listeners or their click reports.
		initData();
		initListener();
	}
	
	private void initData(){
		// A new vote starts with two blank rows and single choice. The checked box is disabled so
		// the user can only switch by choosing the other mode.
		if(origianlVoteData==null){
			View initView = createView(null);
			optionsView.add(initView);
			layoutOptions.addView(initView);
			
			initView = createView(null);
			optionsView.add(initView);
			layoutOptions.addView(initView);
			
			singleBox.setChecked(true);
			singleBox.setEnabled(false);
			multiBox.setChecked(false);
			multiBox.setEnabled(true);
			layoutDelVote.setVisibility(View.GONE);
			
		}else{
			layoutDelVote.setVisibility(View.VISIBLE);
			voteTitle.setText(origianlVoteData.title);
			// Puts the cursor after the existing title text.
			voteTitle.setSelection(origianlVoteData.title.length());
			// Any selectType other than VOTE_TYPE_SINGLE is shown as multi-choice; the other box
			// keeps its layout default.
			if(ReleasePostVoteItemData.VOTE_TYPE_SINGLE.equals(origianlVoteData.selectType)){
				singleBox.setChecked(true);
				singleBox.setEnabled(false);
			}else{
				multiBox.setChecked(true);
				multiBox.setEnabled(false);
			}
			// A stored vote without options produces no rows, and completion then stops at the
			// missing-option prompt.
			if(origianlVoteData.postVoteOptions!=null){
				for(ReleasePostVoteOptionsItem vi : origianlVoteData.postVoteOptions){
					View view = createView(vi.name);
					optionsView.add(view);
					layoutOptions.addView(view);
				}
			}
		}
	}
	
	private void initListener(){
		layoutAddOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Appends a blank row at the bottom; the code sets no upper limit on the number of
				// rows.
				View view = createView(null);
				optionsView.add(view);
				layoutOptions.addView(view);
				
				//统计
				StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
    			reportData.appendParam("Click", "发帖（投票）-添加一项");
    			StatisticsDataHelper.getInstance().report(reportData);
			}
		});
		
		// Keeps the two modes mutually exclusive: the chosen box is checked and locked, and the
		// other is unchecked and enabled again.
		layoutSingleOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				singleBox.setChecked(true);
				singleBox.setEnabled(false);
				
				multiBox.setChecked(false);
				multiBox.setEnabled(true);
				
				//统计
				StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
    			reportData.appendParam("Click", "发帖（投票）-单选投票");
    			StatisticsDataHelper.getInstance().report(reportData);
			}
		});
		
		// Also fires when the multi-choice handlers change this box, so a single mode switch can
		// produce more than one click report.
		singleBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					singleBox.setEnabled(false);
					multiBox.setChecked(false);
					multiBox.setEnabled(true);
				}
				singleBox.setChecked(isChecked);
				//统计
				StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
    			reportData.appendParam("Click", "发帖（投票）-单选投票");
    			StatisticsDataHelper.getInstance().report(reportData);
			}
		});
		
		multiBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					singleBox.setEnabled(true);
					singleBox.setChecked(false);
					multiBox.setEnabled(false);
				}
				multiBox.setChecked(isChecked);
				//统计
				StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
    			reportData.appendParam("Click", "发帖（投票）-多选投票");
    			StatisticsDataHelper.getInstance().report(reportData);
			}
		});
		
		layoutmultiOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				singleBox.setEnabled(true);
				singleBox.setChecked(false);
				multiBox.setEnabled(false);
				multiBox.setChecked(true);
				//统计
				StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
    			reportData.appendParam("Click", "发帖（投票）-多选投票");
    			StatisticsDataHelper.getInstance().report(reportData);
			}
		});
		
		// Hides the keyboard, then submits as an add when no vote came in and as a modify
		// otherwise.
		completeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utility.hiddInputMethod(v);
				if(origianlVoteData==null){
					setResult(ReleasePostVoteItemData.OPERA_ADD);
				}else{
					setResult(ReleasePostVoteItemData.OPERA_MODIFY);
				}
				//统计
				StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
    			reportData.appendParam("Click", "发帖（投票）-完成");
    			StatisticsDataHelper.getInstance().report(reportData);
				
			}
		});
		
		// After confirmation, sends an item carrying only operaType OPERA_DELETE and closes the
		// activity, even when no callback is set. Cancel only dismisses the dialog. The delete
		// click is reported when the dialog opens, and the confirm click only when a callback
		// exists.
		layoutDelVote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonDialogView dialogView = new CommonDialogView(getActivity());
        		dialogView.setContent(getString(R.string.confirm_to_delete_vote));
        		dialogView.setPositiveButton(getString(R.string.app_ok), new View.OnClickListener() {
        			@Override
        			public void onClick(View v) {
        				if(chooseReleasePostDataCallback!=null){
        					List<ItemViewTypeHelperManager.ItemViewData> datas = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
    						ReleasePostVoteItemData data = new ReleasePostVoteItemData();
    						data.operaType = ReleasePostVoteItemData.OPERA_DELETE;
    	                    datas.add(data);
    						chooseReleasePostDataCallback.selectDatas(datas);
        					
        					//统计
        					StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
        	    			reportData.appendParam("Click", "发帖（投票）-删除确认");
        	    			StatisticsDataHelper.getInstance().report(reportData);
        				}
        				getActivity().finish();
        			}
        		});
        		dialogView.setNegativeButton(getString(R.string.app_cancel), null);
        		dialogView.show();
			
				//统计
				StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
    			reportData.appendParam("Click", "发帖（投票）-删除");
    			StatisticsDataHelper.getInstance().report(reportData);
			}
		});
	}
	
	/**
	 * Inflates one option row without a parent and fills it with text unless text is null. Its
	 * delete button captures this row. With two or fewer rows it only shows the need-two-options
	 * message. Otherwise it asks for confirmation and then removes the row from both optionsView
	 * and layoutOptions. For example, from three rows one can be deleted, after which further
	 * deletes are refused.
	 */
	private View createView(String text){
		final View view = inflater.inflate(R.layout.edit_vote_option_item, null);
		ImageView delView = (ImageView)view.findViewById(R.id.img_del_options);
		EditText editText = (EditText)view.findViewById(R.id.et_edit_option);
		if(text!=null){
			editText.setText(text);
		}
		delView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(optionsView.size()<=2){
					CommonDialogView dialogView = new CommonDialogView(getActivity());
        			dialogView.setContent(getString(R.string.need_two_options));
        			dialogView.setPositiveButton(getString(R.string.app_ok), null);
        			dialogView.show();
				}else{
					CommonDialogView dialogView = new CommonDialogView(getActivity());
    				dialogView.setContent(getString(R.string.confirm_to_delete_vote_options));
    				dialogView.setNegativeButton(getString(R.string.app_cancel), null);
    				dialogView.setPositiveButton(getString(R.string.app_ok), new View.OnClickListener() {
    					@Override
    					public void onClick(View v) {
    						optionsView.remove(view);
    						layoutOptions.removeView(view);    						
    					}
					});
    				dialogView.show();
				}
				//统计
				StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
    			reportData.appendParam("Click", "发帖（投票）-删除单个投票项");
    			StatisticsDataHelper.getInstance().report(reportData);
			}
		});
		return view;
	}
	
	/**
	 * Must be called before the user completes or deletes for the result to reach the caller.
	 */
	public void setChooseReleasePostDataCallback(ReleasePostFragment.ChooseReleasePostDataCallback callback){
		chooseReleasePostDataCallback = callback;
	}
	
	/**
	 * When validation fails, createVoteItemData returns null and this method returns early, so the
	 * screen stays open showing the prompt. Without a callback, it finishes without validating.
	 */
	private void setResult(int operaType){
		if(chooseReleasePostDataCallback!=null){
			List<ItemViewTypeHelperManager.ItemViewData> datas = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
			ReleasePostVoteItemData data = createVoteItemData();
			if(data!=null){
				data.operaType = operaType;
				datas.add(data);
				chooseReleasePostDataCallback.selectDatas(datas);
			}else{
				return;
			}
		}
		getActivity().finish();
	}
	
	/**
	 * Requires a non-empty title, takes the mode from singleBox, and walks optionsView in order,
	 * numbering options from 1. The first empty option gets a toast and a shake, and null is
	 * returned. For example, rows "A", "", "C" shake the second field and give null, while rows
	 * "A", "B" give options numbered 1 and 2.
	 */
	private ReleasePostVoteItemData createVoteItemData(){
		ReleasePostVoteItemData data = new ReleasePostVoteItemData();
		String title = voteTitle.getText().toString();
        if(TextUtils.isEmpty(title)){
        	InformationBox.getInstance().Toast(getActivity(), getString(R.string.pelease_input_vote_title));
			return null;
        }else{
        	String voteType;
        	if(singleBox.isChecked()){
        		voteType = ReleasePostVoteItemData.VOTE_TYPE_SINGLE;
        	}else{
        		voteType = ReleasePostVoteItemData.VOTE_TYPE_MULTI;
        	}
        	data.selectType = voteType;
        	data.title = title;
        	// Zero rows can only happen when an edited vote had no options.
        	if(optionsView.size()!=0){
        		List<ReleasePostVoteOptionsItem> items = new ArrayList<ReleasePostVoteOptionsItem>();
        		for(int i=0;i<optionsView.size();i++){
        			View v = optionsView.get(i);
        			EditText et = (EditText)v.findViewById(R.id.et_edit_option);
        			String text = et.getText().toString();
        			if(TextUtils.isEmpty(text)){
        				InformationBox.getInstance().Toast(getActivity(), getString(R.string.pelease_input_vote_option));
        				et.startAnimation(shakeAnimation(5));
        				return null;
        			}else{
        				ReleasePostVoteOptionsItem item = new ReleasePostVoteOptionsItem();
        				item.name = text;
        				item.number = i+1;
        				items.add(item);
        			}
        		}
        		data.postVoteOptions = items;
        	}else{
        		InformationBox.getInstance().Toast(getActivity(), getString(R.string.pelease_input_vote_option));
        		return null;
        	}
        }
		return data;
	}
	
	/**
	 * Moves the view horizontally by 10 pixels scaled by the CycleInterpolator's sine output over
	 * 500 ms, so it swings up to 10 pixels either side. Passing 5 gives five back-and-forth cycles
	 * within that time.
	 */
	public static Animation shakeAnimation(int counts){
		Animation translateAnimation = new TranslateAnimation(0,10,0,0);
		translateAnimation.setInterpolator(new CycleInterpolator(counts));
		translateAnimation.setDuration(500);
		return translateAnimation;		
	}
	
	/**
	 * Serializable so it can be passed in a Bundle under "vote". selectType holds VOTE_TYPE_SINGLE
	 * or VOTE_TYPE_MULTI, and operaType holds one of the OPERA_ constants.
	 */
	public static class ReleasePostVoteItemData extends ReleasePostFragment.ReleasePostSuperItemData implements Serializable{
		private static final long serialVersionUID = -4692651455971814247L;
		public static final String VOTE_TYPE_SINGLE = "RADIO";
		public static final String VOTE_TYPE_MULTI = "CHECKBOX";
		public static final int OPERA_ADD = 0;
		public static final int OPERA_MODIFY = 1;
		public static final int OPERA_DELETE = 2;
		
		public int id = -1;		
		public String selectType;
		public String title;
		@JSONParseAnnotation
		public int operaType;
		@JSONParseAnnotation
		public boolean canEdit = true;
		public List<ReleasePostVoteOptionsItem> postVoteOptions;
	}
	
	/**
	 * name is the option text, and number is its 1-based position assigned by createVoteItemData.
	 */
	public static class ReleasePostVoteOptionsItem implements Serializable{
		public String name;
		public int number;
	}
}
