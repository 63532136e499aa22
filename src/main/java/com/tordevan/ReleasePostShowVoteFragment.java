/*
 * Shows one vote read-only and lets the user delete it. onCreate takes the vote from the "vote"
 * argument; onCreateView inflates the layout, and initUI binds the views, then fills them
 * (initData) and wires the delete control (initListener). Confirming the delete dialog marks the
 * vote OPERA_DELETE, passes it in a one-element list to the callback given through
 * setChooseReleasePostDataCallback, reports an event and finishes the activity. The callback must
 * be set before the user confirms, or the delete is not passed on.
 */
package com.tordevan;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.CommonDialogView;
import com.tordevan.base.ui.ItemViewTypeHelperManager;

import java.util.ArrayList;
import java.util.List;

public class ReleasePostShowVoteFragment extends BaseFragment {

	private View layoutDelVote;
	private TextView voteType, voteTitle;
	private LinearLayout layoutOptions;
	/**
	 * Set once in onCreate; initData and the delete handler both read it.
	 */
	private ReleasePostEditVoteFragment.ReleasePostVoteItemData origianlVoteData;
	private ReleasePostFragment.ChooseReleasePostDataCallback chooseReleasePostDataCallback;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// With no arguments the hosting activity is finished and the vote stays unset.
		if(bundle!=null)
			origianlVoteData = (ReleasePostEditVoteFragment.ReleasePostVoteItemData)bundle.getSerializable("vote");
		else
			getActivity().finish();
	}
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_release_post_show_vote, container, false);
		// initUI looks up views through mRootView, so the root is set first.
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
		//隐藏底部导航栏
		FooterBar.hideFooterBar(getActivity());

		layoutOptions = (LinearLayout) mRootView.findViewById(R.id.layout_vote_options);
		layoutDelVote = mRootView.findViewById(R.id.layout_del_vote);
		voteTitle = (TextView) mRootView.findViewById(R.id.tv_edit_vote_title);
		voteType = (TextView) mRootView.findViewById(R.id.tv_show_vote_type);

		// Runs after the view lookups above, because both methods use those fields.
		initData();
		initListener();
	}
	
	private void initData(){

		// Made visible even if the layout hides it by default.
		layoutDelVote.setVisibility(View.VISIBLE);
		voteTitle.setText(origianlVoteData.title);
		// The constant comes first, so a null selectType does not throw; any value other than
		// "RADIO", null included, is labelled a multi-choice vote.
		if("RADIO".equals(origianlVoteData.selectType)){
			voteType.setText(getString(R.string.single_vote));
		}else {
			voteType.setText(getString(R.string.multi_vote));
		}
		if(origianlVoteData.postVoteOptions!=null){
			List<ReleasePostEditVoteFragment.ReleasePostVoteOptionsItem> items = origianlVoteData.postVoteOptions;
			// An empty or null list adds no option rows.
			if(items!=null && items.size()>0){
				for(int i=0;i<items.size();i++){
					ReleasePostEditVoteFragment.ReleasePostVoteOptionsItem item = items.get(i);
					// i is zero-based; createView adds one for the shown number.
					View view = createView(item.name,i);
					layoutOptions.addView(view);
				}
			}
		}

	}
	
	private void initListener(){
		layoutDelVote.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommonDialogView dialogView = new CommonDialogView(getActivity());
				dialogView.setContent(getString(R.string.confirm_to_delete_vote));
				dialogView.setPositiveButton(getString(R.string.app_ok),new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Without a callback nothing is sent and no confirm event is reported, but
						// the activity still finishes.
						if(chooseReleasePostDataCallback!=null){
							List<ItemViewTypeHelperManager.ItemViewData> datas = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
							// ReleasePostEditVoteCallback removes the row when it sees this
							// operation type.
							origianlVoteData.operaType = ReleasePostEditVoteFragment.ReleasePostVoteItemData.OPERA_DELETE;
							datas.add(origianlVoteData);
							chooseReleasePostDataCallback.selectDatas(datas);

							StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
							reportData.appendParam("Click", "\u53d1\u5e16-\u5220\u9664\u6295\u7968\u786e\u8ba4");
							StatisticsDataHelper.getInstance().report(reportData);
						}
						getActivity().finish();
					}
				});
				// Cancel has no listener, so it only dismisses the dialog.
				dialogView.setNegativeButton(getString(R.string.app_cancel), null);
				dialogView.show();

				// Reported as soon as the dialog opens, separately from the confirm event.
				StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
				reportData.appendParam("Click", "\u53d1\u5e16-\u5220\u9664\u6295\u7968");
				StatisticsDataHelper.getInstance().report(reportData);
			}
		});
	}
	
	private View createView(String text,int position){
		TextView textView = new TextView(getActivity());
		textView.setTextColor(getResources().getColor(R.color.text_color_gray));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		// Padding is in raw pixels, while text size is in sp.
		textView.setPadding(10, 8, 10, 8);
		// For example, position 0 with text "Yes" gives "1、 Yes".
		textView.setText((position+1)+"、 "+text);
		return textView;
	}
	
	/**
	 * Must be called before the user confirms a delete, or the delete is dropped.
	 */
	public void setChooseReleasePostDataCallback(ReleasePostFragment.ChooseReleasePostDataCallback chooseReleasePostDataCallback){
		this.chooseReleasePostDataCallback = chooseReleasePostDataCallback;
	}
}
