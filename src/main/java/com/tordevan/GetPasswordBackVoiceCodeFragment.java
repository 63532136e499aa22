/*
 * Voice-code variant of password recovery: it asks for a voice verification code for mPhoneNum and
 * submits phone, new password and code through GetPasswordBackSetPasswordFragment. It joins
 * ChangePasswordListenerManager in onCreate and leaves in onDestroy, so onPasswordChange can
 * finish the activity once the password has changed.
 */
package com.tordevan;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.Request;
import com.tordevan.base.network.PostRequestHelper;

import org.json.JSONObject;

public class GetPasswordBackVoiceCodeFragment extends RegisterVoiceCodeFragment
		implements GetPasswordBackSetPasswordFragment.ChangePasswordListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GetPasswordBackSetPasswordFragment.ChangePasswordListenerManager.getInstance().addListener(this);
	}

	@Override
	protected void requestVoiceCode() {
		JSONObject object = new JSONObject();
		try {
			object.put("mobile", mPhoneNum);
			// The "voice" type marks this as a voice-code request rather than a plain code
			// request.
			object.put("type", "voice");
		} catch (Exception e) {
		}
		PostRequestHelper.postJsonInfo(Request.Method.POST,
				"retakePwd/mobile/verifyCode", new PostVideoCodeRequestListener(),
				object, new RegisterRequestCodeFragment.PostCheckedCodeRequestErrorListener(getActivity()));
	}
	
	@Override
	protected void commit() {
		String checkCode = mInputCode.getText().toString();
		String password = mSetPassword.getText().toString();
		// An empty code sends nothing; the password is not checked here.
		if(!TextUtils.isEmpty(checkCode)) {
			GetPasswordBackSetPasswordFragment.postSetPasswordRequest(getActivity(), mPhoneNum, password, checkCode);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		GetPasswordBackSetPasswordFragment.ChangePasswordListenerManager.getInstance()
				.removeListener(this);
	}

	/**
	 * 修改密码成功处理
	 */
	@Override
	public void onPasswordChange() {
		getActivity().finish();
	}

}
