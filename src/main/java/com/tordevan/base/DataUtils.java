/*
 * Formats millisecond timestamps as short relative strings, and fetches a device location for the
 * address screen. Both formatters share one static SimpleDateFormat and apply their pattern to it
 * just before each format call. getLocationData checks isOPen and falls back to the initGPS prompt
 * when no provider is on. Otherwise it returns the cached fix and registers a listener that hands
 * the first new fix to the caller's callback, with sActiveListener keeping at most one such
 * listener registered.
 */
package com.tordevan.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.provider.Settings;

import com.tordevan.AddAddressFragment;
import com.tordevan.R;
import com.tordevan.base.ui.InformationBox;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DataUtils {

	/** 年-月-日 时:分 */
	private static final String yyyy_MM_dd_HH_mm = "yyyy-MM-dd HH:mm";
	private static final String MM_dd_HH_mm = "MM-dd HH:mm";
	private static final String MM_dd = "MM-dd";
	private static final String YESTERDAY_HH_mm = "昨天 HH:mm";
	private static final String TWO_DAYS_AGO_HH_mm = "2天前 HH:mm";
	private static final String TIME_PATTERN = "HH:mm";
	private static final String yyyy_MM_dd = "yyyy-MM-dd";

	/**
	 * It is built with no pattern, so every call must applyPattern before format; it is shared by
	 * getDetailData and getShortData.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat();

	/** Listener registered by the latest getLocationData call that is still active. */
	private static LocationListener sActiveListener;

	/**
	 * Picks a pattern by comparing year, month and day of the timestamp with now in the default
	 * time zone. It returns an empty string for 0 or when formatting throws. Example: in the same
	 * year and month, with now on day 15, day 14 gives dayDiff 1 and a result like 昨天 09:30, while
	 * day 10 gives 5 and MM-dd HH:mm.
	 */
	public static String getDetailData(long data) {
		String result = "";
		if (data == 0) {
			return result;
		}
		// get now data
		Calendar nowCal = Calendar.getInstance();
		int nowYear = nowCal.get(Calendar.YEAR);
		int nowMonth = nowCal.get(Calendar.MONTH) + 1;
		int nowDay = nowCal.get(Calendar.DAY_OF_MONTH);

		// get data
		Calendar dataCal = Calendar.getInstance();
		dataCal.setTimeInMillis(data);
		int dataYear = dataCal.get(Calendar.YEAR);
		int dataMonth = dataCal.get(Calendar.MONTH) + 1;
		int dataDay = dataCal.get(Calendar.DAY_OF_MONTH);

		if (nowYear == dataYear) {
			if (nowMonth == dataMonth) {
				if (nowDay == dataDay) {
					sdf.applyPattern(TIME_PATTERN);
				} else {
					// A timestamp on a later day of this month gives a negative difference, which
					// falls through to the MM-dd HH:mm branch.
					int dayDiff = nowDay - dataDay;
					if (dayDiff == 1) {
						sdf.applyPattern(YESTERDAY_HH_mm);
					} else if (dayDiff == 2) {
						sdf.applyPattern(TWO_DAYS_AGO_HH_mm);
					} else {
						sdf.applyPattern(MM_dd_HH_mm);
					}
				}
			} else {
				sdf.applyPattern(MM_dd_HH_mm);
			}
		} else {
			sdf.applyPattern(yyyy_MM_dd_HH_mm);
		}
		try {
			result = sdf.format(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Uses the same comparison as getDetailData but keeps the time only for today. Yesterday and
	 * two days ago return the fixed words without formatting. Other days of this year give MM-dd,
	 * and other years give yyyy-MM-dd.
	 */
	public static String getShortData(long data) {
		String result = "";
		if (data == 0) {
			return result;
		}
		// get now data
		Calendar nowCal = Calendar.getInstance();
		int nowYear = nowCal.get(Calendar.YEAR);
		int nowMonth = nowCal.get(Calendar.MONTH) + 1;
		int nowDay = nowCal.get(Calendar.DAY_OF_MONTH);

		// get data
		Calendar dataCal = Calendar.getInstance();
		dataCal.setTimeInMillis(data);
		int dataYear = dataCal.get(Calendar.YEAR);
		int dataMonth = dataCal.get(Calendar.MONTH) + 1;
		int dataDay = dataCal.get(Calendar.DAY_OF_MONTH);

		if (nowYear == dataYear) {
			if (nowMonth == dataMonth) {
				if (nowDay == dataDay) {
					sdf.applyPattern(TIME_PATTERN);
				} else {
					int dayDiff = nowDay - dataDay;
					if (dayDiff == 1) {
						return "昨天";
					} else if (dayDiff == 2) {
						return "2天前";
					} else {
						sdf.applyPattern(MM_dd);
					}
				}
			} else {
				sdf.applyPattern(MM_dd);
			}
		} else {
			sdf.applyPattern(yyyy_MM_dd);
		}
		try {
			result = sdf.format(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * True when either the GPS or the network provider is enabled; it does not check whether a fix
	 * is available.
	 */
	public static final boolean isOPen(final Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// 通过GPS卫星定位
		boolean gps = locationManager
				.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
		// 通过WLAN或移动网络确定的位置
		boolean network = locationManager
				.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);

		if (gps || network) {
			return true;
		}
		return false;
	}

	/**
	 * Checks only the GPS provider. When it is off, a dialog appears whose OK button opens the
	 * system location settings and whose cancel button just closes it.
	 */
	private static void initGPS(final Context context) {

		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// 通过GPS卫星定位
		boolean gps = locationManager
				.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);

		if (!gps) {
			new AlertDialog.Builder(context)
					.setTitle(GlobalInfo.getInstance().getAppName())
					.setMessage(
							context.getString(R.string.address_open_gps_fail))
					.setNegativeButton(context.getString(R.string.app_cancel),
							null)
					.setPositiveButton(context.getString(R.string.app_ok),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									Intent intent = new Intent(
											Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									context.startActivity(intent);
								}

							}).show();

		}
	}

	/**
	 * Fine accuracy at low power, with no speed, bearing, altitude or cost needs; getBestProvider
	 * uses it to choose the provider.
	 */
	private static Criteria getCriteria() {
		Criteria criteria = new Criteria();
		// 设置定位精确度 Criteria.ACCURACY_COARSE比较粗略，Criteria.ACCURACY_FINE则比较精细
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		// 设置是否要求速度
		criteria.setSpeedRequired(false);
		// 设置是否允许运营商收费
		criteria.setCostAllowed(false);
		// 设置是否需要方位信息
		criteria.setBearingRequired(false);
		// 设置是否需要海拔信息
		criteria.setAltitudeRequired(false);
		// 设置对电源的需求
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		return criteria;
	}

	/**
	 * The returned last known fix may be null; a fresher fix reaches mLocationlistener later
	 * through the registered listener.
	 */
	public static Location getLocationData(final Context context,
			final AddAddressFragment.OnLocatonUpdatedListener mLocationlistener) {

		if (!DataUtils.isOPen(context)) {
			DataUtils.initGPS(context);
			// The loading dialog is closed here because no listener will be registered to close it
			// later.
			InformationBox.getInstance().dismissLoadingDialog();
			return null;
		}
		Location mLocation = null;
		final LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		LocationListener locationListener = new LocationListener() {

			// Provider的状态在可用、暂时不可用和无服务三个状态直接切换时触发此函数
			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {
				// Either unavailable status ends the request: the listener unregisters itself,
				// closes the loading dialog and shows a failure toast.
				if (status == LocationProvider.TEMPORARILY_UNAVAILABLE
						|| status == LocationProvider.OUT_OF_SERVICE) {
					locationManager.removeUpdates(this);
					// The ownership check keeps a stale listener from clearing the slot that a
					// newer request now holds.
					if (sActiveListener == this) {
						sActiveListener = null;
					}
					InformationBox
							.getInstance()
							.dismissLoadingDialog();
					InformationBox.getInstance().Toast(
							context,
							context.getString(R.string.address_get_location_address_fail));
				}
			}

			@Override
			public void onProviderEnabled(String provider) {
				// Provider被enable时触发此函数，比如GPS被打开
			}

			@Override
			public void onProviderDisabled(String provider) {
				// Provider被disable时触发此函数，比如GPS被关闭
			}

			// 当坐标改变时触发此函数
			@Override
			public void onLocationChanged(Location data) {
				// Only the first non-null fix is delivered, because the listener removes itself
				// right after the callback.
				if (data != null) {
					InformationBox.getInstance().dismissLoadingDialog();
					mLocationlistener.onUpdated(data, context);
					locationManager.removeUpdates(this);
					if (sActiveListener == this) {
						sActiveListener = null;
					}
					Debuger.printfLog("get local 2 data.latitude"
							+ data.getLatitude() + " data.longitude "
							+ data.getLongitude());
				}
			}

		};
		// 获取到坐标
		String bestProvider = locationManager.getBestProvider(getCriteria(),
				true);
		mLocation = locationManager.getLastKnownLocation(bestProvider);
		// 监听状态
		if (sActiveListener != null) {
			locationManager.removeUpdates(sActiveListener);
		}
		sActiveListener = locationListener;
		// Updates come at most every 1000 ms with no minimum distance, until the first fix stops
		// them.
		locationManager.requestLocationUpdates(bestProvider, 1000, 0,
				locationListener);

		return mLocation;
	}

}
