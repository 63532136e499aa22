/*
 * Share-entry screen for trials: it supplies its own layout, then wires cancel, shows the award
 * text from ShareData and attaches one shared listener to the share items.
 */
package com.tordevan;

import android.view.View;
import android.widget.TextView;

public class ShareEntryOfTrialActivity extends ShareEntryModuleActivity{
	@Override
	protected void setContentView(){
		this.setContentView(R.layout.fragment_share_entry_of_trial);
	}
	
	@Override
	protected void initUI(){
		View view;
		view = findViewById(R.id.ly_cancel);
		view.setOnClickListener(new CancelOnClickListener());
		TextView tv = (TextView)findViewById(R.id.tv_awardText);
		tv.setText(ShareData.getInstance().mShareAwardText);
		ShareItemOnClickListener itemOnClickListener = new ShareItemOnClickListener();
		for(int i=0;i<LAYOUT_IDS.length;i++){
			view = findViewById(LAYOUT_IDS[i]);
			// Ids in LAYOUT_IDS that this layout lacks are skipped instead of failing.
			if(null!=view){
				view.setOnClickListener(itemOnClickListener);
			}
		}
	}
}
