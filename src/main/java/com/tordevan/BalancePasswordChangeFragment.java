/*
 * First step of changing the balance payment password: the user types the current password and the
 * server checks it before the next screen opens. The password field's completion callback stores
 * the digits and enables the next button, and its reset callback clears them and disables it. The
 * click posts the password as payPassword to the verification endpoint on the HTTPS domain and
 * records a click statistic. CheckOldBalancePasswordListener then opens
 * BalancePasswordInputFragment in ChangePasswordActivity on success, or shows an error.
 */
package com.tordevan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.common.numberpassword.NumberPasswordEditText;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.network.CommStatus;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.InformationBox;

import org.json.JSONObject;

public class BalancePasswordChangeFragment extends BaseFragment {

	private NumberPasswordEditText passwordEditText;
	private TextView textView;
	/**
	 * Set only by the completion callback and cleared on reset; null means no full password has
	 * been typed.
	 */
	private String password;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_change_balance_password, container, false);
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

	private void initUI() {
		passwordEditText = (NumberPasswordEditText) mRootView.findViewById(R.id.numberpassword);
		textView = (TextView) mRootView.findViewById(R.id.tv_balance_input);
		passwordEditText.setmCompletePasswordInput(new NumberPasswordEditText.OnCompletePasswordInput() {
			@Override
			public void complete(String pass) {
				password = pass;
				textView.setEnabled(true);
			}

			@Override
			public void onReset() {
				textView.setEnabled(false);
				password = null;
			}
		});
		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					InformationBox.getInstance().showLoadingDialog(getActivity());
					JSONObject _obJsonObject = new JSONObject();
					_obJsonObject.put("payPassword", password);
					String urlDomain = GlobalInfo.getInstance().getHttpsDomain();
					PostRequestHelper.postJsonInfo(Request.Method.POST, urlDomain, "/my/account/verifyOriginalPayPassword",
							new CheckOldBalancePasswordListener(), _obJsonObject, null, false, null);

					StatisticsDataHelper.EventClickReportData data = new StatisticsDataHelper.EventClickReportData("Click");
					data.appendParam("Click", "余额支付密码修改-（原密码）下一步");
					StatisticsDataHelper.getInstance().report(data);

				} catch (Exception e) {
					// The loading dialog is dismissed here only when building or sending the
					// request throws.
					InformationBox.getInstance().dismissLoadingDialog();
					e.printStackTrace();
				}
			}
		});

	}
	/**
	 * Inner class, so it can use the fragment's activity and strings. apiCode INVALID_PARAMETER
	 * gets the incorrect-password dialog and any other failure code gets a toast. A response
	 * without a readable apiCode is only logged.
	 */
	private class CheckOldBalancePasswordListener implements Response.Listener<JSONObject>{
		@Override
		public void onResponse(JSONObject _JSONObject) {
			try {
				int code = _JSONObject.getInt("apiCode");
				if (code == CommStatus.SUCCESSED) {
					BaseFragment balancePasswordInputFragment = new BalancePasswordInputFragment();
					FragmentSwitcher.getInstance().pushFragmentInNewActivity(getActivity(), balancePasswordInputFragment,ChangePasswordActivity.class);
				} else if (code == CommStatus.INVALID_PARAMETER) {
					InformationBox.getInstance().showBox(getActivity(),getString(R.string.account_password_prompt_incorrect));
				} else {
					InformationBox.getInstance().Toast(getActivity(),getString(R.string.balance_verify_password_fail));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}

}
