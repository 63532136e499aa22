/*
 * Downloads, caches and shows a popup advertisement at most once per calendar day.
 * updatePopupAdvertisement parses the "popupBanner" object from server JSON into a PopupAdInfo and
 * passes it to the singleton PopupAdDisplayControler, but only if JumpUtil knows its target type.
 * The controller checks the ad's time window and the last-shown record in shared preferences, then
 * loads the image through Universal Image Loader. When loading completes, it copies the
 * disk-cached file to a fixed path, opens this fragment in a new PopupActivity and records the
 * show. The fragment decodes the image from that path and sizes it to the screen. Tapping the
 * image jumps to the ad's target, and tapping either the image or the close icon finishes the
 * popup activity.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.JumpUtil;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.WidgetController;

import java.util.Calendar;

import org.json.JSONObject;

public class PopupAdvertisementFragment extends BaseFragment {
	/**
	 * Must be set through setPopupAd before the view is created, because initUI reads its image
	 * path and attaches it to the content view as the click tag.
	 */
	private PopupAdInfo	mPopupAd	= null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_popup_advertisement, container, false);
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

	private void initUI() {
		View content = mRootView.findViewById(R.id.ad_content);
		// The static click listener has no reference to this fragment's ad, so it reads the ad
		// back from this tag.
		content.setTag(mPopupAd);
		content.setOnClickListener(new ADContentOnClickListener(this));
		Point size = GlobalInfo.getInstance().loadDeviceWindowSize();
		// Width is 400/640 of the screen width and height keeps a 400:560 ratio; on a 1080 px wide
		// screen this gives 675 by 945.
		int width = size.x * 400 / 640;
		int height = width * 560 / 400;
		WidgetController.setViewSize(content, width, height);
		// load image
		BitmapFactory.Options opts = null;
		// Reads the file that PopupImageLoadingListener copied to mImagePath; with null options
		// the default decoding is used.
		Bitmap bitmap = BitmapFactory.decodeFile(mPopupAd.mImagePath, opts);
		// A 5 dp corner radius converted to pixels, shared by the ad image and the close icon.
		int radius = GlobalInfo.getInstance().dip2px(5.0F);
		// The cast below assumes ad_content is an ImageView.
		RoundedBitmapDisplayer.RoundedDrawable drawable = new RoundedBitmapDisplayer.RoundedDrawable(bitmap, radius, 0);
		((ImageView) content).setImageDrawable(drawable);

		// 关闭
		View closeView = mRootView.findViewById(R.id.iv_close);
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_gb);
		RoundedBitmapDisplayer.RoundedDrawable closeDrawable = new RoundedBitmapDisplayer.RoundedDrawable(bitmap, radius, 0);
		((ImageView) closeView).setImageDrawable(closeDrawable);
		closeView.setOnClickListener(new CloseOnClickListener());
	}

	public void setPopupAd(PopupAdInfo popupAd) {
		mPopupAd = popupAd;
	}

	/**
	 * Static, so it takes the fragment explicitly in order to finish the fragment's activity after
	 * the jump.
	 */
	public static class ADContentOnClickListener implements View.OnClickListener {
		private BaseFragment	mFragment	= null;

		public ADContentOnClickListener(BaseFragment fragment) {
			mFragment = fragment;
		}

		@Override
		public void onClick(View v) {
			PopupAdInfo popupAd = (PopupAdInfo) v.getTag();
			// A view with no ad tag is reported to the Debuger verifier, and nothing happens.
			if (popupAd == null) {
				Debuger.Verifier.getInstance().verify(false);
			} else {
				JumpUtil.onJumpHandler(v.getContext(), popupAd.mTargetPageType, popupAd.mTargetPageParam);
				mFragment.getActivity().finish();
			}
		}
	}

	/**
	 * Adds no members; it reuses the LaunchImage fields, such as id, URL, target, time window and
	 * image path.
	 */
	public static class PopupAdInfo extends LaunchImageHelper.LaunchImage {

	}

	/**
	 * Returns 1 when nothing is loaded: already shown in this process, no banner, unknown target
	 * type, or the controller declined. Returns 0 when loading starts or when any exception is
	 * thrown while parsing.
	 */
	public static int updatePopupAdvertisement(JSONObject jsonData, Context context) {
		int result = 1;
		if (PopupAdDisplayControler.getShowStatus()) {
			return result;
		}
		PopupAdInfo popupAd = new PopupAdInfo();
		try {
			// Read before the banner check, so if this key is missing the method throws and
			// returns 0 even when there is no banner.
			String imageDomain = jsonData.getString("domain.product.img");
			if (!jsonData.isNull("popupBanner")) {
				JSONObject jsonObject = jsonData.getJSONObject("popupBanner");
				popupAd.mId = jsonObject.getInt("id");
				// The full URL is the image domain, a slash, then imgURL.
				popupAd.mImageUrl = imageDomain + "/" + jsonObject.getString("imgURL");
				popupAd.mTargetPageType = jsonObject.getString("systemType");
				popupAd.mTargetPageParam = jsonObject.getString("link");
				popupAd.mStartTime = jsonObject.getLong("showStartTime");
				popupAd.mEndTime = jsonObject.getLong("showEndTime");
				if (JumpUtil.isSystemTypeExist(popupAd.mTargetPageType)) {
					result = PopupAdDisplayControler.getInstance().loadPopupAD(context, popupAd);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = 0;
		}
		return result;
	}

	public static class PopupAdDisplayControler {

		private static PopupAdDisplayControler	mInstance		= null;
		/**
		 * A process-wide flag, set after a show, that makes updatePopupAdvertisement skip all
		 * later ads until the process restarts.
		 */
		private static boolean					mHasShown		= false;
		public final String						CONFIG_POPUP_AD	= "popup_ad";
		/**
		 * Separates the three fields of the stored record: show time, ad id and image path.
		 */
		private final String					CONFIG_DIVIDER	= "###";
		/**
		 * These hold the arguments of the latest loadPopupAD so the asynchronous listener can use
		 * them; a second load before completion replaces them.
		 */
		private PopupAdInfo						mPopupAd		= null;
		private Context							mContext		= null;

		public static PopupAdDisplayControler getInstance() {
			if (mInstance == null) {
				mInstance = new PopupAdDisplayControler();
			}
			return mInstance;
		}

		/**
		 * Returns 0 when an image load is started, and 1 when shouldShow rejects the ad.
		 */
		public int loadPopupAD(Context context, PopupAdInfo popupAd) {
			int result = 1;
			if (shouldShow(popupAd)) {
				mContext = context;
				mPopupAd = popupAd;
				String imageUrl = popupAd.mImageUrl;
				Point size = GlobalInfo.getInstance().loadDeviceWindowSize();
				imageUrl = ImageLoaderUtils.getImageUrlWithSize(imageUrl, size);
				// Asynchronous; the popup appears only from onLoadingComplete, so if loading fails
				// or is cancelled, nothing is shown or recorded.
				ImageLoader.getInstance().loadImage(imageUrl, new PopupImageLoadingListener());
				result = 0;
			}

			return result;
		}

		/**
		 * An inner class so it can reach the controller's mContext and mPopupAd.
		 */
		public class PopupImageLoadingListener implements ImageLoadingListener {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				try {
					ImageLoader.getInstance().getDiskCache().get(imageUri);
					// Saves the bitmap into the disk cache under its URI, then reads back the
					// cached file's path for the copy.
					ImageLoader.getInstance().getDiskCache().save(imageUri, loadedImage);
					String imageCachePath = ImageLoader.getInstance().getDiskCache().get(imageUri).getPath();
					Context context = GlobalInfo.getInstance().getApplicationContext();
					// A fixed file name, so each new ad overwrites the previous image; the
					// fragment decodes from this path.
					mPopupAd.mImagePath = GlobalInfo.getInstance().getDiskCacheDir(context) + "/popupAdImage";
					Utility.getInstance().copyFile(imageCachePath, mPopupAd.mImagePath);
					// Reached only if the cache and copy steps did not throw; any exception skips
					// the show and the date record.
					showPopupAD(mContext, mPopupAd);
					Debuger.printfLog(">>>>>> save popup ad image : " + imageUri);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		}

		private void showPopupAD(Context context, PopupAdInfo popupAd) {
			PopupAdvertisementFragment fragment = new PopupAdvertisementFragment();
			fragment.setPopupAd(popupAd);
			// The shown flag and the date record are set only after the activity push.
			FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, fragment, PopupActivity.class);
			PopupAdDisplayControler.setShowStatus(true);
			// 保存弹窗日期
			updatePopupDate(System.currentTimeMillis(), popupAd);
		}

		private void updatePopupDate(long currentTime, PopupAdInfo popupAd) {
			// Produces "time###id###path", which hasTodayShown splits back into three parts.
			String popupAdInfo = currentTime + CONFIG_DIVIDER + popupAd.mId + CONFIG_DIVIDER + popupAd.mImagePath;
			GlobalInfo.setSharePreference(GlobalInfo.getInstance().getApplicationContext(), CONFIG_POPUP_AD,
					popupAdInfo);
		}

		private boolean hasTodayShown(PopupAdInfo popupAd) {
			boolean isShownToday = false;
			Context context = GlobalInfo.getInstance().getApplicationContext();
			String strInfo = GlobalInfo.getSharePreference(context, CONFIG_POPUP_AD);
			// A record that does not split into exactly three parts is treated as not shown.
			String[] popupAdParam = strInfo.split(CONFIG_DIVIDER);
			if (popupAdParam.length != 3) {
				return false;
			}

			try {
				// If the time or id fails to parse, the exception is caught and the result stays
				// false.
				long showTime = Long.valueOf(popupAdParam[0]);
				// the stored id must still parse as a number
				Integer.valueOf(popupAdParam[1]);
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(showTime);
				int date0 = cal.get(Calendar.DATE);
				int month0 = cal.get(Calendar.MONTH);
				int year0 = cal.get(Calendar.YEAR);
				long currentTime = System.currentTimeMillis();
				cal.setTimeInMillis(currentTime);
				int date1 = cal.get(Calendar.DATE);
				int month1 = cal.get(Calendar.MONTH);
				int year1 = cal.get(Calendar.YEAR);
				// Only the calendar day is compared, in the device's default time zone; the stored
				// id is not compared with the new ad.
				isShownToday = (date0 == date1) && (month0 == month1) && (year0 == year1);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return isShownToday;
		}

		private boolean shouldShow(PopupAdInfo popupAd) {
			long currentTime = System.currentTimeMillis();
			// Both bounds are compared with System.currentTimeMillis, so they act as epoch
			// milliseconds, and the window includes both ends.
			return currentTime >= popupAd.mStartTime && currentTime <= popupAd.mEndTime && !hasTodayShown(popupAd);
		}

		public static boolean getShowStatus() {
			return mHasShown;
		}

		public static void setShowStatus(boolean hasShown) {
			PopupAdDisplayControler.mHasShown = hasShown;
		}
	}

	/**
	 * An inner class, so it finishes the hosting fragment's activity.
	 */
	public class CloseOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			getActivity().finish();
		}

	}
}
