/*
 * Screen for applying to a trial: it shows the receiving address, takes a written reason and posts
 * the application. onReload registers this fragment in the TrialApplyDataCache singleton and
 * forces a reload. When the data arrives, TrialApplyReaderListener finds the fragment through that
 * cache and passes the JSON to updateTrialApplyInfo, which fills AddressBlockHelper.
 * AddressBlockHelper keeps the chosen receiver in mOccupiedReceiver; its address listeners
 * overwrite it and the commit listener reads it. The commit reply is also routed back through the
 * cache's registered fragment, which closes the activity on success.
 */
package com.tordevan;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.base.Debuger;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataParser;
import com.tordevan.base.network.InfoReaderListener;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.InformationBox;

import org.json.JSONObject;

public class TrialApplyFragment extends BaseFragment.BaseFragmentWithStatistics {
	/**
	 * Sent as postId on commit; if setPostId is never called, the request carries -1.
	 */
	private int mPostId = -1;
	/**
	 * Created in initUI; the commit listener reads its receiver, so initUI must have run before
	 * any click.
	 */
	private AddressBlockHelper mAddressBlock = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_trial_apply, container, false);
		setRootView(v);
		initUI();
		// Starts the address fetch right away; the result arrives later through
		// TrialApplyReaderListener.
		onReload();
		return v;
	}

	@Override
	protected void onReload() {
		TrialApplyDataCache dataCache = TrialApplyDataCache.getInstance();
		// Registering this fragment is what lets TrialApplyReaderListener and
		// ApplyCommitResponseListener reach it later via getFragment.
		dataCache.initWithFragment(this);
		dataCache.forceReload();
		dataCache.updateUIInfo(getActivity());
	}

	@Override
	public BaseFragment.ReportParam getStatisticalReportParam() {
		BaseFragment.ReportParam param = new BaseFragment.ReportParam();
		// Name under which this screen is reported to statistics.
		param.mName = "TrialApply";
		return param;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	private void initUI() {
		mRootView.findViewById(R.id.layout_imageDivider).setVisibility(View.GONE);
		// The helper's constructor hides both address layouts, so nothing shows until data
		// arrives.
		mAddressBlock = new AddressBlockHelper((ViewGroup)mRootView);
		
		//提交button
		View view = mRootView.findViewById(R.id.tv_commit);
		view.setOnClickListener(new ApplyCommitOnClickListener());
	}
	
	public void setPostId(int postId) {
		mPostId = postId;
	}
	
	/**
	 * A null or absent "address" key leads to fillAddressUI(null), which offers the add-address
	 * entry. Otherwise the object is parsed, stored as the helper's receiver and drawn. A JSON
	 * error is printed and the block is left as it was.
	 */
	private void updateTrialApplyInfo(JSONObject jsonObject) {
		try {
			if (jsonObject.isNull("address")) {
				mAddressBlock.fillAddressUI(null);
			} else {
				JSONObject jsonAddress = jsonObject.getJSONObject("address");
				AddAddressFragment.PackageReceiver r = mAddressBlock.fillReceiverAddress(jsonAddress);
				mAddressBlock.fillAddressUI(r);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Owns the address area inside a root view: which layout is shown, which click action it
	 * carries and which receiver is currently chosen.
	 */
	public static class AddressBlockHelper {
		private ViewGroup mRootView = null;
		/**
		 * Passed to both address screens through setIsSpeedBuy.
		 */
		private boolean mBonded = false; 

		/**
		 * Receiver the commit uses; null until fillReceiverAddress or one of the update listeners
		 * stores one.
		 */
		private AddAddressFragment.PackageReceiver mOccupiedReceiver = null;

		public AddressBlockHelper(ViewGroup rootView) {
			mRootView = rootView;
			initViews();
		}
		
	    public AddAddressFragment.PackageReceiver getReceiver() {
	        return mOccupiedReceiver;
	    }

		/**
		 * Both address layouts start hidden until fillAddressUI picks what to show.
		 */
		private void initViews() {
			View layout = mRootView.findViewById(R.id.layout_addressInfo);
			View layoutAdd = mRootView.findViewById(R.id.layout_content);
            layoutAdd.setVisibility(View.GONE);
            layout.setVisibility(View.GONE);
		}
		
		/**
		 * Delegates parsing to AddressListFragment and records the result, so getReceiver matches
		 * the server's address as soon as it is parsed.
		 */
		public AddAddressFragment.PackageReceiver fillReceiverAddress(JSONObject jsonAddress){
            AddAddressFragment.PackageReceiver r = AddressListFragment.fillReceiverAddress(jsonAddress);
            mOccupiedReceiver = r;
            return r;
		}

		/**
		 * Always hides layout_content, then shows layout_addressInfo with its receiver as the tag.
		 * On null it returns before writing any text, so the fields keep their earlier values. It
		 * returns 0 in every case.
		 */
		private int fillAddressUI(AddAddressFragment.PackageReceiver r) {
			View layout = mRootView.findViewById(R.id.layout_addressInfo);
			View layoutAdd = mRootView.findViewById(R.id.layout_content);
	        layoutAdd.setVisibility(View.GONE);
			layout.setVisibility(View.GONE);
			// Example: a receiver with mReceiverId -1 still has its fields filled below, but a tap
			// opens the add-address screen instead of the address list.
			if( (null == r) || (-1 == r.mReceiverId) ){//没有地址或暂无地址
				layout.setOnClickListener(new AddAddressOnClickListener());
			}else{
				layout.setOnClickListener(new AddressInfoOnClickListener());
			}
			layout.setVisibility(View.VISIBLE);
			
			layout.setTag(r);
			if (null == r) {
				return 0;
			}
			TextView v = (TextView)layout.findViewById(R.id.tv_name);
			v.setText(r.mName);
			v = (TextView)layout.findViewById(R.id.tv_mobilephone);
			v.setText(r.mMobilePhone);
			v = (TextView)layout.findViewById(R.id.tv_selectedArea);
			v.setText(r.mSelectedArea);
			v = (TextView)layout.findViewById(R.id.tv_detail);
			v.setText(r.mAddressDetail);
			
			v = (TextView)mRootView.findViewById(R.id.tv_pid);
			View vidLayout = mRootView.findViewById(R.id.layout_pid);
			// The id row is shown only when mIdCode is non-empty, and it displays mEnIdCode.
			if (null == r.mIdCode || "".equals(r.mIdCode)) {
				vidLayout.setVisibility(View.GONE);
			} else {
				vidLayout.setVisibility(View.VISIBLE);
				v.setText(r.mEnIdCode);
			}
				
			return 0;
		}
		
		/**
		 * Opens AddAddressFragment in a new activity; when an address is saved, the callback
		 * stores it and redraws the block, so the next commit uses it.
		 */
		public class AddAddressOnClickListener extends StatisticsDataHelper.OnClickListenerWithStatistics {

            public AddAddressOnClickListener() {
                super("试用申请-添加地址");
            }

            @Override
			public void onClick(View clickedView) {
                super.onClick(clickedView);
				AddAddressFragment nextFragment = new AddAddressFragment();
				nextFragment.setIsSpeedBuy(mBonded);
		        nextFragment.setOnAddressUpdatedListener(new AddressListFragment.OnAddressUpdatedListener() {
					@Override
					public void onUpdated(AddAddressFragment.PackageReceiver r) {
						mOccupiedReceiver = r;
						fillAddressUI(r);
					}
				});
				FragmentSwitcher.getInstance().pushFragmentInNewActivity(clickedView.getContext(), nextFragment);
			}
		} 

		/**
		 * Callback for the address list; it applies the same store-and-redraw step as the
		 * add-address path.
		 */
		public class AddressInfoUpdatedListener implements AddressListFragment.OnAddressUpdatedListener{
			@Override
			public void onUpdated(AddAddressFragment.PackageReceiver receiver) {
				mOccupiedReceiver = receiver;
				fillAddressUI(receiver);
			}
		}
		
		/**
		 * Opens the address list in selection mode with the current receiver's id preselected.
		 */
		public class AddressInfoOnClickListener extends StatisticsDataHelper.OnClickListenerWithStatistics {

            public AddressInfoOnClickListener() {
                super("试用申请-选择地址");
            }

            @Override
			public void onClick(View clickedView) {
                super.onClick(clickedView);
				AddressListFragment nextFragment = new AddressListFragment();
				nextFragment.setSelectedMode(true);
				nextFragment.setIsSpeedBuy(mBonded);
				nextFragment.setIsOrderIn(true);
				// No null check is needed here: this listener is attached only when fillAddressUI
				// got a non-null receiver, and every caller stores that same receiver in
				// mOccupiedReceiver first.
				nextFragment.setAddressId(mOccupiedReceiver.mReceiverId);
				// The selection result comes back through AddressListFragment's static
				// upSelectAddress holder, not through nextFragment.
				AddressListFragment.upSelectAddress.setmUpdatedListener(new AddressInfoUpdatedListener());
				FragmentSwitcher.getInstance().pushFragmentInNewActivity(clickedView.getContext(), nextFragment);
			}
		}
	}
	
	/**
	 * Return codes: 1 when the cache has no fragment, 2 when the parser reports failure, 0
	 * otherwise, including when the UI update throws.
	 */
	public static class TrialApplyReaderListener extends InfoReaderListener {

		public TrialApplyReaderListener(PageInfoReader readerInit, DataParser parserInit) {
			super(readerInit, parserInit);
		}

		@Override
		public int updateUIInfo(DataParser parserInit) {
			int ret = 1;
			Debuger.Assert(parserInit.mInfoStaus == DataParser.InfoStatus_Loaded);
			Debuger.printfLog("TrialApplyReaderListener::updateUIInfo");
			// Looked up through the singleton cache, so if no fragment is registered there the
			// result is dropped.
			TrialApplyFragment fragment= (TrialApplyFragment)TrialApplyDataCache.getInstance().getFragment();
			if (fragment != null){
			    BaseCommDataParser parser = (BaseCommDataParser)parserInit;
                if (!parser.isSuccessed()) {
                	ret = 2;
                } else {
                	try {
						JSONObject jsonObject = parser.getJsonData();
						fragment.updateTrialApplyInfo(jsonObject);
					} catch (Exception e) {
						e.printStackTrace();
					}
                	ret = 0;
				}
			}
			return ret;
		}
	}
	
	/**
	 * Checks before posting: first a receiver with an id other than -1, then a non-empty reason.
	 * Each failed check shows a toast and sends nothing.
	 */
	public class ApplyCommitOnClickListener extends StatisticsDataHelper.OnClickListenerWithStatistics {

	    public ApplyCommitOnClickListener() {
	        super("试用申请-提交");
	    }
	    
        @Override
		public void onClick(View v) {
            super.onClick(v);
        	AddAddressFragment.PackageReceiver r = mAddressBlock.getReceiver();
        	if (null == r || -1 == r.mReceiverId) {
        		InformationBox.getInstance().Toast(getActivity(), 
        				getString(R.string.trial_apply_receiver_no_address));
        		return;
        	}
        	TextView tv = (TextView)(mRootView.findViewById(R.id.edit_content));
        	String reason = tv.getText().toString();
        	if (TextUtils.isEmpty(reason)) {
        		InformationBox.getInstance().Toast(getActivity(), 
        				getString(R.string.trial_apply_receiver_no_reason));
        		return;
        	}
        	
        	// Example: post 12, receiver 7 and reason "dry skin" give the body
        	// {"postId":12,"userAddressId":7,"reason":"dry skin"}.
        	JSONObject jsonParam = new JSONObject(); 
        	try {
        		jsonParam.put("postId", mPostId);
				jsonParam.put("userAddressId", r.mReceiverId);
				jsonParam.put("reason", reason);
			} catch (Exception e) {
				e.printStackTrace();
			}
        	String urlParam = "/beauty/trialApply";
        	int method = Request.Method.POST; 
        	// POSTs to /beauty/trialApply; the reply is handled by ApplyCommitResponseListener.
        	PostRequestHelper.postJsonInfo(method, urlParam, 
        			new ApplyCommitResponseListener(),
        			jsonParam, null, false, mDialogLoadingDataView);
		}
	
	}
	
	/**
	 * parse returning 0 counts as success: TRIAL_APPLIED_STATUS is broadcast and the hosting
	 * activity finishes. Any other value shows the server message in a box. Nothing happens if the
	 * cache holds no fragment.
	 */
	public class ApplyCommitResponseListener 
		implements Response.Listener<JSONObject> {

		@Override
		public void onResponse(JSONObject response) {
			try {
				BaseFragment fragment = TrialApplyDataCache.getInstance().getFragment();
				if (null != fragment) {
					BaseCommDataParser parser = new BaseCommDataParser();
					int ret = parser.parse(response);
					if (0 != ret ) {
						parser.getErrorCode();
						InformationBox.getInstance().showBox(fragment.getActivity(),parser.getMessage());
					} else {
						BroadcastReceiverHelper.notifyReceiver(
								fragment.getActivity(), "TRIAL_APPLIED_STATUS");
						fragment.getActivity().finish();
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
}
