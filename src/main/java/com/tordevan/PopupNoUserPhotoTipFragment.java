/*
 * Shows a tip popup asking users whose profile lacks a nickname or avatar to complete it, at most
 * once per calendar day. The singleton NoUserPhotoTipPopupControler registers for login events. On
 * login it requests the profile with a GET to "my/account/profile/v2" and sets mIsInfoUncompleted
 * when the nickname is not set or the head picture URL is empty; on logout it clears the flag.
 * popupIfNeeded combines that flag with a stored show time to decide whether to open this fragment
 * in a new PopupActivity. The fragment sizes its content box, and its edit link opens the personal
 * page and closes the popup.
 */
package com.tordevan;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.UIHelper;
import com.tordevan.base.network.CommStatus;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.WidgetController;

import java.util.Calendar;

import org.json.JSONObject;

public class PopupNoUserPhotoTipFragment extends BaseFragment.BaseFragmentWithStatistics {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_no_user_photo, container, false);
		setRootView(v);
		initUI();
		return v;
	}

	@Override
	public BaseFragment.ReportParam getStatisticalReportParam() {
		BaseFragment.ReportParam param = new BaseFragment.ReportParam();
		// The name this fragment reports under for statistics.
		param.mName = "noPhotoTipFragment";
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
		View view = mRootView.findViewById(R.id.layoutOfContent);
		// Both sides are scaled with getSuitableX, so the box keeps its 500:666 ratio on every
		// screen.
		int width = GlobalInfo.getInstance().getSuitableX(500);
		int height = GlobalInfo.getInstance().getSuitableX(666);
		WidgetController.setViewSize(view, width, height);

		view = mRootView.findViewById(R.id.tv_editMyInfo);
		view.setOnClickListener(new MyInfoOnClickListener());
	}

	public class MyInfoOnClickListener extends StatisticsDataHelper.OnClickListenerWithStatistics {

		public MyInfoOnClickListener() {
			// The label passed to the statistics base class for this click.
			super("无头像的弹窗提示--跳转用户资料");
		}
		
		@Override
		public void onClick(View v) {
			// The base class handles the statistics click before navigation.
			super.onClick(v);
			UIHelper.gotoPersonalFragment(getActivity());
			getActivity().finish();
		}
	}

	public static class NoUserPhotoTipPopupControler {
		private static final String NO_USER_PHOTO_TIP_SHOW_DATE = "NO_USER_PHOTO_TIP_SHOW_DATE";
		/**
		 * Stays false until a profile response says otherwise, so no tip can appear before the
		 * profile loads.
		 */
		private boolean mIsInfoUncompleted = false;
		private TipControlLoginStatusListener mLoginStatusListener = new TipControlLoginStatusListener();

		private static NoUserPhotoTipPopupControler mInstance = null;

		/**
		 * Creating the instance registers the login listener, so getInstance must be called before
		 * login for onLogin to trigger a profile load.
		 */
		private NoUserPhotoTipPopupControler() {
			LoginStatusManager.getInstance().addListener(mLoginStatusListener);
		}

		public static NoUserPhotoTipPopupControler getInstance() {
			if (mInstance == null) {
				mInstance = new NoUserPhotoTipPopupControler();
			}
			return mInstance;
		}

		@Override
		protected void finalize() throws Throwable {
			LoginStatusManager.getInstance().removeListener(mLoginStatusListener);
			super.finalize();
		}

		public void loadPhotoInfo() {
			PostRequestHelper.postJsonInfo(Request.Method.GET, "my/account/profile/v2", new PersonalInfoResponseListener(), null);
		}

		private class PersonalInfoResponseListener implements Response.Listener<JSONObject> {
			@Override
			public void onResponse(JSONObject response) {
				try {
					int apiCode = response.getInt("apiCode");
					// A non-success code leaves the flag unchanged.
					if (apiCode == CommStatus.SUCCESSED) {
						JSONObject jsonData = response.getJSONObject("data");
						updatePersonalInfo(jsonData);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		private void updatePersonalInfo(JSONObject jsonData) {
			try {
				JSONObject jsonUser = jsonData.getJSONObject("user");
				Boolean isNickNameSet = jsonUser.getBoolean("setNickname");
				String userPhoto = jsonUser.getString("headPicUrl");
				// For example, setNickname true with an empty headPicUrl sets the flag to true. A
				// missing key throws, and the flag keeps its previous value.
				if (!isNickNameSet || TextUtils.isEmpty(userPhoto)) {
					mIsInfoUncompleted = true;
				} else {
					mIsInfoUncompleted = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Returns 1 when the profile is complete, 2 when the tip was already shown today, and 0
		 * after showing it.
		 */
		public int popupIfNeeded(Context context) {
			int result = 1;
			if (!mIsInfoUncompleted) {
				return result;
			}
			if (hasPopupToday()) {
				return 2;
			}
			// 弹窗
			popupNoUserPhotoTip(context);
			// 保存弹窗日期
			savePopupDate();
			// The date is saved right after the push, so a second call on the same day returns 2.
			result = 0;
			return result;
		}

		private boolean hasPopupToday() {
			boolean popupToday = false;

			Context context = GlobalInfo.getInstance().getApplicationContext();
			String strLastTime = GlobalInfo.getSharePreference(context, NO_USER_PHOTO_TIP_SHOW_DATE);
			if (!TextUtils.isEmpty(strLastTime)) {
				Calendar cal = Calendar.getInstance();
				// The stored value is the millisecond string written by savePopupDate.
				cal.setTimeInMillis(Long.valueOf(strLastTime));
				int date0 = cal.get(Calendar.DATE);
				int month0 = cal.get(Calendar.MONTH);
				int year0 = cal.get(Calendar.YEAR);
				long currentTime = System.currentTimeMillis();
				cal.setTimeInMillis(currentTime);
				int date1 = cal.get(Calendar.DATE);
				int month1 = cal.get(Calendar.MONTH);
				int year1 = cal.get(Calendar.YEAR);
				// Compares calendar days in the device's default time zone.
				popupToday = (date0 == date1) && (month0 == month1) && (year0 == year1);
			}

			return popupToday;
		}

		private void savePopupDate() {
			Context context = GlobalInfo.getInstance().getApplicationContext();
			long currentTime = System.currentTimeMillis();
			GlobalInfo.setSharePreference(context, NO_USER_PHOTO_TIP_SHOW_DATE, "" + currentTime);
		}

		private void popupNoUserPhotoTip(Context context) {
			BaseFragment nextFragment = new PopupNoUserPhotoTipFragment();
			FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, nextFragment, PopupActivity.class);
		}

		private class TipControlLoginStatusListener implements LoginStatusManager.LoginStatusListener {
			@Override
			public void onLogin(String userId, String strSessionId) {
				loadPhotoInfo();
			}

			@Override
			public void onLogout() {
				// Clears the flag so no tip appears after logout; the next login reloads the
				// profile.
				mIsInfoUncompleted = false;
			}
		}
	}
}
