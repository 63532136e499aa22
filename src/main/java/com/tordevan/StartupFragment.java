/*
 * Shows a startup screen, optionally with a stored launch image, and then moves on to either the
 * main activity's fragments or a guide screen. A timer thread waits the display duration and posts
 * START_ACTIVITY. A data chain checks the international status, synchronizes time, loads pay
 * points and posts LOAD_DATA, which moves on once no load is pending. Clicking the next button
 * posts START_ACTIVITY directly; startMainActivity acts only on the first trigger, and the guide
 * is shown once per app version name kept in shared preferences.
 */
package com.tordevan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.JumpUtil;
import com.tordevan.base.network.VolleyResponseErrorListener;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.ModuleActivity;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;
import java.util.Vector;

import org.json.JSONObject;

public class StartupFragment extends BaseFragment {
	public static final String GUIDE_ACTIVITY = "guide_activity";
	/**
	 * Keys of startup loads still pending; init adds "pay_points" and the LOAD_DATA message
	 * removes it, with Vector giving synchronized access.
	 */
	private Vector<String> mInitThread = new Vector<String>();
	private boolean mIsStart = false;
	/**
	 * Once set, START_ACTIVITY messages are ignored; LOAD_DATA still calls startMainActivity,
	 * which mIsStart guards.
	 */
	private boolean mJumpOtherPage = false;

	public static final int START_ACTIVITY = 101;
	public static final int LOAD_DATA = 102;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case START_ACTIVITY:
				if (!mJumpOtherPage) {
					startMainActivity();
				}
				break;
			case LOAD_DATA:
				String key = (String) msg.obj;
				mInitThread.remove(key);
				// Only removing the last pending key moves on; with the single "pay_points" key
				// this happens after the first successful load.
				if (mInitThread.size() == 0) {
					startMainActivity();
				}
				break;
			}
		}
	};

	/**
	 * Default 1500 ms, replaced by the launch image's duration when one exists.
	 */
	private long mMaxDisplayDuration = 1500;

	public StartupFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_startup, container, false);
		setRootView(v);
		FooterBar.hideFooterBar(getActivity());
		((ModuleActivity) getActivity()).setStartUpBackground(null);
		StatisticsDataHelper.getInstance().recordStartUpTime();
		StatisticsDataHelper.EventReportData reportData = new StatisticsDataHelper.EventReportData();
		reportData.appendParam("event_id", "startup");
		StatisticsDataHelper.getInstance().report(reportData);
		// Must run before init, because init's timer thread sleeps for the duration set here.
		initLaunchImage();
		init();
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Debuger.printfLog("StartupFragment::onDetach");
		Utility.unbindDrawables(mRootView);
	}

	private void displayLaunchImage() {
		LaunchImageHelper launchImageHelper = new LaunchImageHelper();
		LaunchImageHelper.LaunchImage image = launchImageHelper.getLaunchImage();
		// Without a launch image only the next button is hidden; the timer still fires after the
		// default 1500 ms.
		if (image == null) {
			mRootView.findViewById(R.id.iv_gotoNext).setVisibility(View.INVISIBLE);
		} else {
			Bitmap bitmap = BitmapFactory.decodeFile(image.mImagePath);
			ImageView iv = (ImageView) mRootView.findViewById(R.id.iv_launchImage);
			iv.setImageBitmap(bitmap);
			iv.setVisibility(View.VISIBLE);
			iv.setOnClickListener(new ImageOnClickListener());
			// The tag carries the launch image record to the click listener.
			iv.setTag(image);
			View next = mRootView.findViewById(R.id.iv_gotoNext);
			next.setOnClickListener(new GotoNextOnClickListener());
			next.setVisibility(View.VISIBLE);
			mMaxDisplayDuration = image.mDisplayDuration;
		}
	}

	private void initLaunchImage() {
		displayLaunchImage();
	}

	private void init() {
		// Added before the chain starts so that an early LOAD_DATA finds the key to remove.
		mInitThread.add("pay_points");
		checkInternationInfo();
		new Thread() {
			@Override
			public void run() {
				try {
					// Example: with no launch image the thread sleeps 1.5 s, then posts
					// START_ACTIVITY; an interruption also posts it, so the move is not lost.
					Thread.sleep(mMaxDisplayDuration);
					mHandler.sendEmptyMessage(START_ACTIVITY);
				} catch (InterruptedException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(START_ACTIVITY);
				}
			}
		}.start();
	}

	private void synchronizeTime() {
		TimeSychronizeHelper synchronizer = TimeSychronizeHelper.getInstance();
		synchronizer.setSynchronizedListener(new TimeSynchronizedListener());
		synchronizer.synchronize();
	}

	private InternationalInfoListener mInternationalInfoListener = new InternationalInfoListener();

	protected void checkInternationInfo() {
		InternationalTypeManager typeManager = InternationalTypeManager.getInstance();
		// 本地没有国际版状态时先请求，否则直接同步时间
		if (-1 == typeManager.getInternationalVersionStatus()) {

			// -1 means no stored status: request it and continue through the listener or the error
			// listener, both of which call synchronizeTime.
			typeManager.setReceivedDataListener(mInternationalInfoListener);
			typeManager.postRequest(new InternationalInfoErrorListener());
		} else {
			synchronizeTime();
		}
	}

	private void loadPayPointsData() {
		PayPointsDataCache cache = PayPointsDataCache.getInstance();
		cache.getPayPoints(new PayPointsDataCache.LoadPayPointsDataCallback() {

			@Override
			public void loadSuccess(List<PayPointsDataCache.PayPointItemData> items) {
				Message message = new Message();
				message.what = LOAD_DATA;
				message.obj = "pay_points";
				mHandler.sendMessage(message);
			}

		}, getActivity());
	}

	private void startMainActivity() {
		// Timer, handler and click paths can all reach this; the lock together with mIsStart makes
		// only the first call do the work.
		synchronized (this) {
			if (!mIsStart) {
				mIsStart = true;
				try {
					String versionName = GlobalInfo.getInstance().getVersionName(getActivity());
					String guideShownVersion = GlobalInfo.getSharePreference(getActivity(), GUIDE_ACTIVITY);
					// The first launch of a version name stores it and opens GuideActivity; later
					// launches of the same version initialize MainActivity's fragments instead.
					if (versionName.equals(guideShownVersion) == true) {
						MainActivity mainActivity = (MainActivity) getActivity();
						mainActivity.initFragment();
						FooterBar.hideFooterBar(mainActivity, false);
					} else {
						GlobalInfo.setSharePreference(getActivity(), GUIDE_ACTIVITY, versionName);
						Intent i = new Intent(getActivity(), GuideActivity.class);
						startActivity(i);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception here, such as a failed cast to MainActivity, is reported
					// through CrashReport instead of crashing startup.
					CrashReport.postCatchedException(e);
				}
			}
		}
	}

	public class TimeSynchronizedListener implements TimeSychronizeHelper.SynchronizedListener {

		@Override
		public int onSynchronize() {
			loadPayPointsData();
			return 0;
		}
	}

	public class InternationalInfoListener implements InternationalTypeManager.ReceivedDataListener {

		@Override
		public void onReceived(JSONObject jsonData) {
			try {
				JSONObject jsonObj = jsonData.getJSONObject("location");
				String strCountry = jsonObj.getString("country");

				// Country "CN" stores status 0 and any other stores 1; on a parse failure the
				// status stays unset, but time sync still runs below.
				if (("CN").compareTo(strCountry) == 0) {
					InternationalTypeManager.getInstance().setInternationalVersionStatus(0);
				} else {
					InternationalTypeManager.getInstance().setInternationalVersionStatus(1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			synchronizeTime();

		}

	}

	private class InternationalInfoErrorListener extends VolleyResponseErrorListener {

		public InternationalInfoErrorListener() {
			super(null);
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
			// A failed request still continues the chain, so startup does not stall on it.
			synchronizeTime();
		}

	}

	public class GotoNextOnClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			mHandler.sendEmptyMessage(START_ACTIVITY);
		}

	}

	public class ImageOnClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			VarietyHomeHeadItemViewTypeHelper.BannerImage dataInfo = (VarietyHomeHeadItemViewTypeHelper.BannerImage) v.getTag();
			if (dataInfo != null) {
				startMainActivity();
				final Context context = v.getContext();
				// Opens the link 500 ms later, after startMainActivity has already begun the move.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						JumpUtil.onJumpHandler(context, dataInfo.mType, dataInfo.mLink);
					}
				}, 500);
				// Set after startMainActivity, so the pending timer message no longer triggers it.
				mJumpOtherPage = true;
			}
		}

	}
}
