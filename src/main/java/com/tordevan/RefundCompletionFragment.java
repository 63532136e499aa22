/*
 * Shows the final refund result from the history stored in RefundCompletionDataCache, with the
 * progress bar at step 3 and drawn for a return or a refund according to the cached flag. Only the
 * status "AS_REFUNDED" counts as success. Any other status hides the progress bar and shows a
 * different result image. The nested listener returns 2 when the parser reports failure and 0
 * otherwise. It reads the JSON data but uses none of it.
 */
package com.tordevan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevan.base.Debuger;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataParser;
import com.tordevan.base.network.InfoReaderListener;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.ui.BaseFragment;

public class RefundCompletionFragment extends BaseFragment {
	private TextView mTvCompletionResult;
	private ImageView mImgCompletionResult;
	
	
	private RefundProgress mProgressStatus = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_refund_completion, container,
				false);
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
	
	private void initUI(){
		
		// The cache must already hold a history, because its mProcessResult and mAfterSaleStatus
		// are read below.
		RefundCompletionDataCache cache = RefundCompletionDataCache.getInstance();
		
		View viewOfProgressStatus = (View)mRootView.findViewById(R.id.layout_progressStatus);	
		mProgressStatus = new RefundProgress(viewOfProgressStatus, 3, cache.isRefundBack());
		mTvCompletionResult = (TextView)mRootView.findViewById(R.id.tv_completion);
		mImgCompletionResult = (ImageView) mRootView.findViewById(R.id.img_completion);
		mTvCompletionResult.setText(cache.getBackOrderHistory().mProcessResult);
		// For any status other than "AS_REFUNDED", such as a rejection, the progress steps are
		// hidden.
		if (!isRefundOK(cache.getBackOrderHistory().mAfterSaleStatus)){
			viewOfProgressStatus.setVisibility(View.GONE);
			mImgCompletionResult.setImageResource(R.drawable.th_cha);
		}
	}
	
	private boolean isRefundOK(String status) {
		return status.equals("AS_REFUNDED");
	}
	
	public static class OrderFillingReaderListener extends InfoReaderListener {

		public OrderFillingReaderListener(PageInfoReader pageInfoReader,
				DataParser dataParser) {
			super(pageInfoReader, dataParser);
		}

		@Override
		public int updateUIInfo(DataParser dataParser) {
			int actonType = 0;
			Debuger.Assert(dataParser.mInfoStaus == DataParser.InfoStatus_Loaded);
			Debuger.printfLog("OrderFillingReaderListener::updateUIInfo");
			BaseCommDataParser parser = (BaseCommDataParser) dataParser;
			if (!parser.isSuccessed()) {
				actonType = 2;
			} else {
				try {
					// The data is fetched but discarded, so this listener only reports success (0)
					// or failure (2).
					parser.getJsonData();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return actonType;
		}

	}
}
