/*
 * Builds the settings screen: it inflates the layout, hooks every row and the logout button to
 * onClick, and shows the current cache size. onClick picks an action by view id. It can open
 * another screen, flip the home style, clear the cache or log out, and then it reports one click
 * event. Cache work runs on background threads that post to mHandler, so the size label is updated
 * on the handler's thread. Message 0 carries the size text, and message 1, sent after a clear,
 * starts a fresh count.
 */
package com.tordevan;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tordevan.base.DataCleanManager;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.UIHelper;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.ModuleActivity;

public class SettingFragment extends BaseFragment
		implements View.OnClickListener {
	
	private TextView mCacheSizeText = null;
	
	/**
	 * Receives results from the two worker threads. With what 0, msg.obj must be the size String.
	 * With what 1, it recounts, so a clear is always followed by a new size read.
	 */
	private Handler mHandler = new Handler(){
		   public void handleMessage(Message msg) {   
		        switch (msg.what) {
		        case 0:
		        	String size = (String)msg.obj;
		        	// Guards against a size message that arrives while the label field has not
		        	// been assigned.
		        	if(null!=mCacheSizeText){
		        	   mCacheSizeText.setText(size);
		        	}
		            break;
		        case 1:
		        	calculateCacheSize();
		        	break;
		        }   
		   }   
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_setting, container, false);
		setRootView(v);
		FooterBar.hideFooterBar(getActivity());
		initUI();
		return v;
	}
	
	private void initUI(){
		mRootView.findViewById(R.id.layout_my_address).setOnClickListener(this);
		mRootView.findViewById(R.id.layout_account_security).setOnClickListener(this);
		mRootView.findViewById(R.id.layout_clear_cache).setOnClickListener(this);
		mRootView.findViewById(R.id.layout_notify_setting).setOnClickListener(this);
		mRootView.findViewById(R.id.layout_contact_service).setOnClickListener(this);
		mRootView.findViewById(R.id.layout_user_suggestion).setOnClickListener(this);
		mRootView.findViewById(R.id.layout_about).setOnClickListener(this);
		mRootView.findViewById(R.id.layout_points_experience).setOnClickListener(this);
		mRootView.findViewById(R.id.layout_home_switch).setOnClickListener(this);
		// The box sits inside the home-switch row. It is found through that row, and onClick
		// repeats the same lookup.
		CheckBox vCheckBox = (CheckBox)mRootView.findViewById(R.id.layout_home_switch).findViewById(R.id.cb_item);
		// Checked means HOME_TYPE_UNIFORM_STYLE. The toggle in onClick saves "v2" when checked and "v1"
		// otherwise.
		vCheckBox.setChecked(HomeTypeManager.getInstance().getHomeType()==HomeTypeManager.HOME_TYPE_UNIFORM_STYLE);
		mCacheSizeText = (TextView)mRootView.findViewById(R.id.tv_cache_size);
		Button logoutBtn = (Button) mRootView.findViewById(R.id.btn_logout);
		logoutBtn.setOnClickListener(this);
		// The logout button is visible only while GlobalInfo reports a logged-in user. Otherwise
		// it is GONE, so the btn_logout case cannot be reached.
		boolean isLogined = GlobalInfo.getInstance().getLoginStatus();
		if(isLogined){
			logoutBtn.setVisibility(View.VISIBLE);
		} else {
			logoutBtn.setVisibility(View.GONE);
		}
		// The count runs asynchronously, so the label keeps its layout text until message 0
		// arrives.
		calculateCacheSize();
	}
	
	@Override
	public void onClick(View view) {
		BaseFragment nextFragment;
		Intent intent;
		// One report object is shared by every branch, and each branch appends its own params. An
		// id that matches no case is still reported, carrying only the constructor's label.
		StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
		switch(view.getId()){
		case R.id.layout_home_switch:
			CheckBox vCheckBox = (CheckBox)mRootView.findViewById(R.id.layout_home_switch).findViewById(R.id.cb_item);
			// The click reaches the row rather than the box, so the box is flipped here by hand.
			// Its new state decides which home type is saved.
			boolean isCheck = !vCheckBox.isChecked();
			vCheckBox.setChecked(isCheck);
			String homeType = isCheck ? "v2" : "v1";
			HomeTypeManager.getInstance().saveHomeType(homeType);
			reportData.appendParam("EventClick", "首页切换");
			reportData.appendParam("HomeType", homeType);
			break;
		case R.id.layout_account_security:
			// This row registers its fragment with FragmentSwitcher before startActivity, so the
			// fragment is in place when ModuleActivity is launched. The other rows use
			// pushFragmentInNewActivity instead.
			intent = new Intent(getActivity(), ModuleActivity.class);
			nextFragment = new AccountSecurityFragment();
			FragmentSwitcher.getInstance().setNextFragment(nextFragment);
			startActivity(intent);
			reportData.appendParam("Click", "设置-帐号安全");
			break;
		case R.id.layout_my_address:
			nextFragment = new AddressListFragment();
			FragmentSwitcher.getInstance().pushFragmentInNewActivity(getActivity(), nextFragment);
			reportData.appendParam("Click", "设置-我的收货地址");
			break;
		case R.id.layout_notify_setting:
			NotifySettingFragment fragment = new NotifySettingFragment();
			FragmentSwitcher.getInstance().pushFragmentInNewActivity(getActivity(), fragment);
			reportData.appendParam("Click", "设置-消息提醒");
			break;
		case R.id.layout_points_experience:
			UIHelper.gotoMyPoints(getActivity());
			reportData.appendParam("Click", "设置-积分/经验值");
			break;
		case R.id.layout_contact_service:
            UIHelper.gotoAutoCustomServer(getActivity());
            reportData.appendParam("EventClick", "联系客服");
            break;
		case R.id.layout_user_suggestion:
			nextFragment = new UserSuggestionFragment();
			FragmentSwitcher.getInstance().pushFragmentInNewActivity(getActivity(), nextFragment);
			reportData.appendParam("EventClick", "意见反馈");
			break;
		case R.id.layout_clear_cache:
			clearDataCache();
			reportData.appendParam("Click", "设置-清除缓存");
			break;
		case R.id.layout_about:
			nextFragment = new SettingAboutFragment();
			FragmentSwitcher.getInstance().pushFragmentInNewActivity(getActivity(), nextFragment);
			reportData.appendParam("Click", "设置-关于");
			break;
		case R.id.btn_logout:
			// Clears the stored login info, calls sendUpdateUIReceiver and finishes the host
			// activity. The report after the switch still runs, because finish() only schedules
			// teardown.
			PersonalCenterFragment.clearLoginInfo(getActivity());
			sendUpdateUIReceiver(getActivity());
			getActivity().finish();
			reportData.appendParam("Click", "设置-退出登录");
			break;
		}
		StatisticsDataHelper.getInstance().report(reportData);
	}
	
	/**
	 * Clears the cache off the UI thread. On success it sends message 1, which recounts and
	 * refreshes the label. On an exception the trace is printed and no message is sent, so the
	 * label stays as it was.
	 */
	private void clearDataCache(){
		new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					DataCleanManager.clearAllCache(getActivity());
					Message msg = mHandler.obtainMessage();   
					msg.what = 1;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Reads the total cache size as a display string on a new thread and hands it to the handler
	 * as message 0. If the read throws, nothing is posted.
	 */
	private void calculateCacheSize(){
		 new Thread(new Runnable(){
			 @Override
				public void run() {
					try {
						String size = DataCleanManager.getTotalCacheSize(getActivity());
						Message msg = mHandler.obtainMessage();   
						msg.what = 0;
						msg.obj = size;
						 mHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
		 }).start();
	}
}
