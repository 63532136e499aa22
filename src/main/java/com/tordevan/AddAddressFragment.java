/*
 * Runs a form for adding or editing one shipping receiver: name, mobile, detail address, an
 * optional id code, a default flag and a three-level province/city/area choice. All form state
 * lives in the PackageReceiverInfo singleton. initReceiverInfoEditText fills the views from it
 * when modifying, and storeReceiverInfo copies the views back before checkInfo validates and
 * saveAddress posts the data. The area picker is three cascading wheels, each keeping its source
 * JSONArray as its view tag so a wheel index can be mapped back to a JSON entry and resolved to
 * ids through ProvinceData. Static response listeners reach the live fragment through the static
 * mFragment, set in onCreateView and cleared in onDetach, or through AddAddressDataCache.
 */
package com.tordevan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.tordevan.base.DataUtils;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;

import java.io.File;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddAddressFragment extends BaseFragment.BaseFragmentWithStatistics {
	/**
	 * Passed to AreaPickerOnWheelScrollListener, which compares only against UPDATE_CITY, so any
	 * other value makes a listener behave as the city wheel's.
	 */
	public static final int UPDATE_AREA = 1;
	public static final int UPDATE_CITY = 0;
	/**
	 * initUI reads this flag to decide whether to prefill the fields and show the delete button,
	 * so setModifiedTag must be called before onCreateView.
	 */
	protected boolean mModifiedTag = false;// 修改收货地址标志
	/**
	 * When true, checkInfo also requires the id code, except in the international version.
	 */
	protected boolean mIsSpeed = false;
	protected View mDefaultAddressView;
	protected ImageView mDefaultAddressImage;
	/**
	 * Mirrors the default flag shown by the check image; storeReceiverInfo writes this value back
	 * into the singleton, so the toggle and the saved flag stay in step.
	 */
	protected boolean mIsDefault = false;
	/**
	 * Only used in modify mode, where initUI stores it as the delete button's tag.
	 */
	protected int mPosition;
	protected View mPickerViewBtn;
	private ProvinceData mProvinceData = null;
	protected View mCollectInfoStatement;

	protected ImageView mCollectInfoStatementStatue;
	protected TextView mCollectInfoStatementTip;
	/**
	 * One linear interpolator shared by every expand and collapse of the collection statement tip.
	 */
	Interpolator mInterpolator = new LinearInterpolator();

	/**
	 * Handed to DataUtils.getLocationData by LocalButtonOnClick. A fix is used only when neither
	 * coordinate is exactly 0.0; for example latitude 31.2 and longitude 121.4 produce a GET of
	 * "/location?location=31.2,121.4&spi=baidu", answered by GetLocalAddressReaderListener.
	 */
	private OnLocatonUpdatedListener mLocationlistener = new OnLocatonUpdatedListener() {
		@Override
		public void onUpdated(Location data, Context context) {
			if (data.getLatitude() != 0.0 && data.getLongitude() != 0.0) {
				InformationBox.getInstance().showLoadingDialog(context);
				PostRequestHelper.postJsonInfo(Request.Method.GET,
						String.format("/location?location=%s,%s&spi=baidu", data.getLatitude(), data.getLongitude()),
						new GetLocalAddressReaderListener(), null);
			}
			else {
				// Closes the loading dialog that LocalButtonOnClick opened, since no request
				// follows to close it.
				InformationBox.getInstance().dismissLoadingDialog();
				InformationBox.getInstance().Toast(context, getString(R.string.address_get_location_address_fail));
			}
		}
	};

	/**
	 * Callback that receives the device location together with a context for dialogs and toasts.
	 */
	public interface OnLocatonUpdatedListener {

		void onUpdated(Location location, Context context);

	}

	/**
	 * Handles the area data response. Being static, it holds no fragment and looks the current one
	 * up in AddAddressDataCache. A nonzero parse result toasts the server message; otherwise the
	 * "data" object is handed to updatePickAddressData, which caches it and rebuilds the pickers.
	 */
	public static class AddAddressReaderListener implements Response.Listener<JSONObject> {
		@Override
		public void onResponse(JSONObject response) {
			Debuger.printfLog("Add --- AddressReaderListener::onResponse");
			AddAddressFragment fragment = (AddAddressFragment) AddAddressDataCache.getInstance().getFragment();
			// The fragment may be gone by the time the response arrives; then the response is
			// dropped.
			if (fragment == null) {
				return;
			}
			BaseCommDataParser baseParser = new BaseCommDataParser();
			if (0 != baseParser.parse(response)) {
				baseParser.getErrorCode();
				InformationBox.getInstance().Toast(fragment.getActivity(), baseParser.getMessage());

			} else {
				// A missing "data" object is only printed, and the pickers keep their previous
				// data.
				try {
					fragment.updatePickAddressData(response.getJSONObject("data"));

				} catch (Exception e) {
					e.printStackTrace();

				}

			}

		}
	};

	/**
	 * Save handler. The order matters: storeReceiverInfo must run first because checkInfo and
	 * saveAddress read the singleton, not the views.
	 */
	public class SaveButtonOnClick extends StatisticsDataHelper.OnClickListenerWithStatistics {
		public SaveButtonOnClick() {
			this("添加/修改地址-保存按钮");
		}

		public SaveButtonOnClick(String clickName) {
			super(clickName);
		}

		@Override
		public void onClick(View view) {
			super.onClick(view);
			Debuger.printfLog("on save click.");
			storeReceiverInfo();
			PackageReceiverInfo receiverInfo = PackageReceiverInfo.getInstance();
			// A nonzero code means a required field is empty; checkInfo has already toasted which
			// one, so no request is sent.
			if (checkInfo(receiverInfo) != 0) {
				return;
			}
			// 执行网络请求，然后关闭窗口
			saveAddress(mModifiedTag);
		}
	}

	/**
	 * Opens the loading dialog before asking for a location; it is closed either by
	 * mLocationlistener on a zero fix or by GetLocalAddressReaderListener once the server answers.
	 */
	private class LocalButtonOnClick implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			InformationBox.getInstance().showLoadingDialog(view.getContext());
			DataUtils.getLocationData(view.getContext(), mLocationlistener);
			StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData(
					"Click");
			reportData.appendParam("Click", "添加/修改地址-定位");
			StatisticsDataHelper.getInstance().report(reportData);

		}
	}

	private boolean getModifiedTag() {
		return mModifiedTag;
	}

	/**
	 * Static handle used by SaveNewAddressReaderListener; set in onCreateView and cleared in
	 * onDetach, so a save response that arrives after the fragment detaches does nothing.
	 */
	public static AddAddressFragment mFragment = null;
	/**
	 * Chooses which success callback a finished save calls: true routes to
	 * onSaveAddressSuccessAutoSelect, false to onSaveAddressSuccess.
	 */
	private boolean mIsAutoSelect = false;
	private OnAutoSelectListener mOnAutoSelectListener;

	/**
	 * Notified by onSaveAddressSuccess with the saved receiver when the auto-select mode is off.
	 */
	protected AddressListFragment.OnAddressUpdatedListener listener;
	/**
	 * The area picker panel, toggled between VISIBLE and INVISIBLE by switchAreaPickerViewStatus.
	 */
	private View mPickerView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_add_address, container, false);
		// initUI looks every widget up through mRootView, so the root view is set before initUI
		// runs.
		setRootView(v);
		AddAddressFragment.mFragment = this;
		initUI();

		// The cache receives this fragment after initUI has built the widgets and pickers;
		// AddAddressReaderListener later reads the fragment back from it.
		AddAddressDataCache dataCache = AddAddressDataCache.getInstance();
		dataCache.initWithFragment(this);
		dataCache.updateUIInfo(getActivity());
		return v;
	}

	@Override
	public BaseFragment.ReportParam getStatisticalReportParam() {
		BaseFragment.ReportParam param = new BaseFragment.ReportParam();
		param.mName = "addAddress";
		return param;
	}

	@Override
	public void onDetach() {
		// Cleared before detaching so static response listeners stop calling into this fragment.
		AddAddressFragment.mFragment = null;
		super.onDetach();
	}

	/**
	 * Must be called before onCreateView, because initUI reads mPosition when it sets the delete
	 * button's tag.
	 */
	public void setDeletePosition(int position) {

		mPosition = position;
	}

	public void setIsSpeedBuy(boolean isSpeed) {

		mIsSpeed = isSpeed;
	}

	/**
	 * mProvinceData is null until initUI has run initProvinceData, so this works only after
	 * onCreateView.
	 */
	public long getAreaDataVersion() {
		return mProvinceData.getAreaVersion();
	}

	/**
	 * Loads the shared ProvinceData for this activity; isCacheFile is false on the first build and
	 * true after updatePickAddressData has written the area file.
	 */
	private void initProvinceData(boolean isCacheFile) {
		mProvinceData = ProvinceData.getInstance(getActivity());
		mProvinceData.initProvinceData(isCacheFile);
	}

	/**
	 * Wires the buttons and, in modify mode only, prefills the fields and shows the delete button;
	 * otherwise the delete layout is GONE. Province data is loaded before initAreaPicker because
	 * the wheels read mProvinceData.
	 */
	private void initUI() {
		FooterBar.hideFooterBar(getActivity());

		View view = mRootView.findViewById(R.id.btn_save);
		view.setOnClickListener(new SaveButtonOnClick());

		view = mRootView.findViewById(R.id.tv_selectArea);
		view.setOnClickListener(new SelectAreaOnClick());

		view = mRootView.findViewById(R.id.layout_back);
		view.setOnClickListener(new FooterBar.BackMenuListener());

		view = mRootView.findViewById(R.id.btn_location);
		view.setOnClickListener(new LocalButtonOnClick());

		mDefaultAddressView = mRootView.findViewById(R.id.layout_default_address);
		mDefaultAddressImage = (ImageView) mRootView.findViewById(R.id.iv_defaultAddressMark);

		if (mModifiedTag) {
			// fill the edit text only for modifying the receiver information.
			initReceiverInfoEditText();
		}
		mDefaultAddressView.setOnClickListener(new DefaultAddressOnClick());

		if (mModifiedTag) {
			view = mRootView.findViewById(R.id.detele);
			// The tag is the boxed mPosition; DeleteAddressOnClick itself deletes by the
			// singleton's receiver id.
			view.setTag(Integer.valueOf(mPosition));
			view.setOnClickListener(new DeleteAddressOnClick());

		} else {
			mRootView.findViewById(R.id.layout_delete).setVisibility(View.GONE);
		}

		mCollectInfoStatement = mRootView.findViewById(R.id.layout_collect_info_statement);
		mCollectInfoStatementTip = (TextView) mRootView.findViewById(R.id.layout_collect_info_statement_tip);
		mCollectInfoStatementStatue = (ImageView) mRootView.findViewById(R.id.layout_collect_info_statement_status);
		mCollectInfoStatement.setOnClickListener(new OnCollectInfoStatementClickListener());

		// Must precede initAreaPicker, which reads the province array from mProvinceData.
		initProvinceData(false);
		initAreaPicker();
	}

	/**
	 * The tip's current visibility picks the direction: VISIBLE collapses it, and any other state
	 * expands it, while the arrow image is swapped to match.
	 */
	private class OnCollectInfoStatementClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int visible = mCollectInfoStatementTip.getVisibility();
			if (visible == View.VISIBLE) {
				mCollectInfoStatementStatue.setImageResource(R.drawable.shouqi_3x);
				startCollectInfoShowOrHideAnimation(false);
			} else {
				startCollectInfoShowOrHideAnimation(true);
				mCollectInfoStatementStatue.setImageResource(R.drawable.zhangkai_3x);
			}
		}
	}

	/**
	 * Animates the tip's layout height linearly over 300 ms between 0 and its natural height. For
	 * a natural height of 120 px, expanding runs 0 to 120, so halfway through the tip is 60 px
	 * high; collapsing runs 120 to 0.
	 */
	private void startCollectInfoShowOrHideAnimation(boolean expand) {
		mCollectInfoStatementTip.clearAnimation();
		// Both specs are 0, which is MeasureSpec.UNSPECIFIED, so the measured height is the tip's
		// full natural height even while it is GONE or its height parameter is 0.
		mCollectInfoStatementTip.measure(0, 0);
		int height = mCollectInfoStatementTip.getMeasuredHeight();
		ValueAnimator animator;
		if (expand) {
			animator = ValueAnimator.ofInt(0, height);
		} else {
			animator = ValueAnimator.ofInt(height, 0);
		}
		animator.setInterpolator(mInterpolator);
		animator.setTarget(mCollectInfoStatementTip);
		animator.setDuration(300);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				// Each frame writes the animated value into the layout height and requests a
				// layout so the parent reflows around the tip.
				Integer value = (Integer) valueAnimator.getAnimatedValue();

				ViewGroup.LayoutParams params = mCollectInfoStatementTip.getLayoutParams();

				params.height = value.intValue();

				mCollectInfoStatementTip.requestLayout();
			}
		});

		animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				// Expanding makes the tip visible at the start so its growing height is seen from
				// the first frame.
				if (expand) {
					mCollectInfoStatementTip.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Collapsing hides the tip only at the end, after its height has reached 0; the
				// next expand re-measures unspecified, so the leftover 0 height parameter does not
				// limit it.
				if (!expand) {
					mCollectInfoStatementTip.setVisibility(View.GONE);
				}
			}
		});
		animator.start();
	}

	/**
	 * Receives the saved receiver when the fragment was put into auto-select mode through
	 * setAutoSelectListener.
	 */
	public static interface OnAutoSelectListener {

		public void onUpdated(PackageReceiver receiver);
	}

	public void setAutoSelectListener(OnAutoSelectListener autoSelectListener, boolean flag) {
		mOnAutoSelectListener = autoSelectListener;
		mIsAutoSelect = flag;
	}

	/**
	 * Only shows a confirmation dialog; the delete request is sent from the OK button through
	 * OnConfirmBottonListener, and Cancel has no listener so it just dismisses. Always returns 0.
	 */
	public int deleteAddressItem() {
		OnConfirmBottonListener btnListener = new OnConfirmBottonListener();
		Context context = getActivity();
		String showText = context.getString(R.string.address_manager_delete_confirm_prompt);
		new AlertDialog.Builder(getActivity())
				.setTitle(GlobalInfo.getInstance().getAppName())
				.setMessage(showText)
				.setNegativeButton(context.getString(R.string.app_cancel),
						null)
				.setPositiveButton(context.getString(R.string.app_ok),
						btnListener).show();

		return 0;
	}

	/**
	 * Posts the singleton's receiver id as {"id": ...} to "address/delete"; the response is
	 * handled by AddressListFragment.DeleteAddressReaderListener. Always returns 0.
	 */
	public int onComfirmDeleteAddressItem() {

		JSONObject object = new JSONObject();
		try {
			object.put("id", PackageReceiverInfo.getInstance().mReceiverId);
		} catch (Exception e) {

		}

		PostRequestHelper.postJsonInfo(Request.Method.POST, "address/delete", new AddressListFragment.DeleteAddressReaderListener(),
				object);

		return 0;
	}

	public class DeleteAddressOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			AddAddressFragment.this.deleteAddressItem();
			StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData(
					"Click");
			reportData.appendParam("Click", "添加/修改地址-删除地址按钮");
			StatisticsDataHelper.getInstance().report(reportData);
		}
	}

	/**
	 * OK button of the delete dialog; which button was pressed is ignored since it is attached
	 * only to the positive button.
	 */
	public class OnConfirmBottonListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			AddAddressFragment.this.onComfirmDeleteAddressItem();
		}
	}

	/**
	 * Must be called before onCreateView for initUI to use it.
	 */
	public void setModifiedTag(boolean isModify) {
		mModifiedTag = isModify;
	};

	/**
	 * Toggles the default flag directly in the singleton and copies it into mIsDefault, so a later
	 * storeReceiverInfo writes the same value back; the image shows the checked or unchecked mark.
	 */
	private class DefaultAddressOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			PackageReceiverInfo receiverInfo = PackageReceiverInfo.getInstance();
			receiverInfo.mIsDefaultAddress = !receiverInfo.mIsDefaultAddress;
			Debuger.printfLog("============ %s =======" + receiverInfo.mIsDefaultAddress);
			int imageRes = receiverInfo.mIsDefaultAddress ? R.drawable.dagou_60x60_3x : R.drawable.dagou1_60x60_3x;
			mDefaultAddressImage.setImageResource(imageRes);
			mIsDefault = receiverInfo.mIsDefaultAddress;
			StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData(
					"Click");
			reportData.appendParam("Click", "添加/修改地址-设为默认地址");
			StatisticsDataHelper.getInstance().report(reportData);
		}
	}

	private void switchAreaPickerViewStatus() {
		// Any state other than VISIBLE, GONE included, becomes VISIBLE; hiding uses INVISIBLE,
		// which keeps the panel's layout space.
		int visibility = (mPickerView.getVisibility() == View.VISIBLE) ? View.INVISIBLE : View.VISIBLE;
		mPickerView.setVisibility(visibility);

	}

	/**
	 * Builds three cascading wheels, all at index 0: all provinces, the cities of the first
	 * province, then the areas of the first city. Each wheel's tag is set to the JSONArray it
	 * shows, which getWheelViewCurrentText and the scroll listener use to map an index back to an
	 * entry. Only the province and city wheels get scroll listeners.
	 */
	public void initAreaPicker() {
		mPickerView = mRootView.findViewById(R.id.layout_selectArea);
		// Giving the panel a click listener makes it consume taps on its empty space, so they do
		// not reach the views behind it.
		mPickerView.setOnClickListener(new ConsumeClickOnClick());

		View view = mRootView.findViewById(R.id.tv_pickerCancel);
		// Cancel reuses SelectAreaOnClick, which only hides the keyboard and toggles the panel, so
		// the picked area is left unchanged.
		view.setOnClickListener(new SelectAreaOnClick());

		mPickerViewBtn = mRootView.findViewById(R.id.tv_pickerConfirm);
		mPickerViewBtn.setOnClickListener(new AreaPickerComfirmOnClick());

		JSONArray array;
		WheelView wheelView = (WheelView) mRootView.findViewById(R.id.wheel_province);
		wheelView = updateWheelViewData(R.id.wheel_province, mProvinceData.getProvinceArray());
		wheelView.addScrollingListener(new AreaPickerOnWheelScrollListener(UPDATE_CITY));
		array = (JSONArray) wheelView.getTag();
		// For an empty or null array getName returns "", so the next wheel is built from whatever
		// getSubAreaArray gives for "".
		String name = getName(array, 0);
		array = mProvinceData.getSubAreaArray(name, array, "city");
		wheelView = updateWheelViewData(R.id.wheel_city, array);
		wheelView.addScrollingListener(new AreaPickerOnWheelScrollListener(UPDATE_AREA));
		array = (JSONArray) wheelView.getTag();
		name = getName(array, 0);
		array = mProvinceData.getSubAreaArray(name, array, "area");
		wheelView = updateWheelViewData(R.id.wheel_area, array);

	}

	/**
	 * Returns the "name" of the entry at index; any failure, such as a null array, an index out of
	 * range or a missing key, is printed and yields "".
	 */
	private String getName(JSONArray array, int index) {
		String name;
		try {
			name = array.getJSONObject(index).getString("name");
		} catch (Exception e) {
			e.printStackTrace();
			name = "";
		}
		return name;
	}

	/**
	 * Looks the cities up under the province name within the full province array, not within a
	 * wheel's tag; the city wheel resets to its first item.
	 */
	private void updateCityView(String provinceName) {
		JSONArray jsonArray = mProvinceData.getProvinceArray();
		jsonArray = mProvinceData.getSubAreaArray(provinceName, jsonArray, "city");
		updateWheelViewData(R.id.wheel_city, jsonArray);
	}

	/**
	 * searchName is a city name, looked up within cityArray to get that city's areas.
	 */
	private void updateAreaView(String searchName, JSONArray cityArray) {
		JSONArray areaArray = mProvinceData.getSubAreaArray(searchName, cityArray, "area");
		updateWheelViewData(R.id.wheel_area, areaArray);
	}

	/**
	 * Replaces the wheel's adapter with the names from array, selects index 0, and stores the same
	 * array as the tag so indexes and entries stay aligned. A null array gives an empty wheel and
	 * a null tag.
	 */
	private WheelView updateWheelViewData(int viewId, JSONArray array) {
		WheelView wheelView = (WheelView) mRootView.findViewById(viewId);
		String[] data = jsonArrayToStringArray(array);
		setWheelViewData(wheelView, data, 0);
		wheelView.setTag(array);

		return wheelView;
	}

	class ConsumeClickOnClick implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// 不做任何动作
		}
	}

	/**
	 * Writes "province,city,area" into the area label; storeReceiverInfo later copies that text to
	 * mSelectedArea, which saveAddress sends as countrieAddress. A name that is still null shows
	 * as the text null.
	 */
	private void updateSelectedArea() {
		TextView view = (TextView) mRootView.findViewById(R.id.tv_selectArea);
		PickedArea area = PackageReceiverInfo.getInstance().mPickedArea;
		String text = area.mProvince + "," + area.mCity + "," + area.mArea;
		view.setText(text);

	}

	/**
	 * Hides the soft keyboard first so it does not cover the picker panel, then toggles the panel.
	 */
	class SelectAreaOnClick implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			Debuger.printfLog("on select area click.");

			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

			switchAreaPickerViewStatus();
			StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData(
					"Click");
			reportData.appendParam("Click", "添加/修改地址-选择地区");
			StatisticsDataHelper.getInstance().report(reportData);
		}
	}

	/**
	 * Resolves each wheel's current name to an id by searching from the top down: the province in
	 * the full list, the city in that province's cities, the area in that city's areas. If a step
	 * throws, fields already written keep their new values and later ones keep their old ones; the
	 * label is still updated and the panel toggled.
	 */
	class AreaPickerComfirmOnClick implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			try {
				PickedArea pickedArea = PackageReceiverInfo.getInstance().mPickedArea;
				String name = getWheelViewCurrentText(R.id.wheel_province);
				pickedArea.mProvince = name;
				JSONArray array = mProvinceData.getProvinceArray();
				pickedArea.mProvinceId = mProvinceData.getAreaJsonDataFormArray(name, array).getInt("id");

				name = getWheelViewCurrentText(R.id.wheel_city);
				pickedArea.mCity = name;
				// array is rebuilt from the province list by name rather than taken from the wheel
				// tags, so the wheel names must match the data exactly.
				array = mProvinceData.getSubAreaArray(pickedArea.mProvince, array, "city");
				pickedArea.mCityId = mProvinceData.getAreaJsonDataFormArray(name, array).getInt("id");

				name = getWheelViewCurrentText(R.id.wheel_area);
				pickedArea.mArea = name;
				array = mProvinceData.getSubAreaArray(pickedArea.mCity, array, "area");
				pickedArea.mAreaId = mProvinceData.getAreaJsonDataFormArray(name, array).getInt("id");
				// The country lookup has its own try, so a failure there keeps the province, city
				// and area ids already set.
				try {
					pickedArea.mCountryId = mProvinceData.getCountry("China").getInt("id");
				} catch (Exception e) {

				}
			} catch (Exception e) {
				e.printStackTrace();

			}
			updateSelectedArea();

			switchAreaPickerViewStatus();
			StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData(
					"Click");
			reportData.appendParam("Click", "添加/修改地址-选择省市区确认");
			StatisticsDataHelper.getInstance().report(reportData);
		}

	}

	/**
	 * Reads the name at the wheel's current index in its tag array; for a wheel on item 2 whose
	 * tag holds entries A, B, C, the name of C is returned.
	 */
	private String getWheelViewCurrentText(int viewId) {
		WheelView wheelView = (WheelView) mRootView.findViewById(viewId);
		int index = wheelView.getCurrentItem();
		JSONArray array = (JSONArray) wheelView.getTag();
		String name = getName(array, index);
		return name;
	}

	/**
	 * Builds a fresh adapter each call with 16 text size and an opaque color, then selects
	 * indexSelected; always returns 0.
	 */
	private int setWheelViewData(WheelView view, String[] data, int indexSelected) {
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(mRootView.getContext(), data);
		adapter.setTextSize(16);
		adapter.setTextColor(0xFF3D3437);

		view.setViewAdapter(adapter);
		view.setCurrentItem(indexSelected);
		return 0;
	}

	/**
	 * The confirm button is disabled while a wheel scrolls and re-enabled only after the wheels
	 * below it are rebuilt, so confirm cannot read a city or area list that no longer belongs to
	 * the chosen province.
	 */
	class AreaPickerOnWheelScrollListener implements OnWheelScrollListener {

		private int mUpdateWhichView = 0;

		public AreaPickerOnWheelScrollListener(int updateWhich) {
			mUpdateWhichView = updateWhich;
		}

		@Override
		public void onScrollingStarted(WheelView wheel) {
			mPickerViewBtn.setEnabled(false);
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			int index = wheel.getCurrentItem();
			JSONArray array = (JSONArray) wheel.getTag();
			String name = getName(array, index);
			// UPDATE_CITY marks the province wheel: rebuild the city wheel, then the area wheel for
			// the first city. Otherwise it is the city wheel, and only the area wheel is rebuilt. The
			// area wheel has no listener.
			if (mUpdateWhichView == UPDATE_CITY) {
				updateCityView(name);
				try {
					// array is still the province wheel's tag, so this finds the chosen province's
					// cities; their first name then selects the area list.
					array = mProvinceData.getSubAreaArray(name, array, "city");
					name = getName(array, 0);
					updateAreaView(name, array);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Here array is the city wheel's tag and name the selected city.
				updateAreaView(name, array);
			}
			mPickerViewBtn.setEnabled(true);
			Debuger.printfLog("data scrolled...");
		}

	}

	/**
	 * Collects the "name" of each entry in order. A null array gives an empty array; if an entry
	 * lacks "name" the loop stops there and the remaining slots stay null.
	 */
	private String[] jsonArrayToStringArray(JSONArray jsonArray) {
		String[] dataArray = new String[0];

		if (jsonArray != null) {
			dataArray = new String[jsonArray.length()];
			try {
				for (int i = 0; i < jsonArray.length(); ++i) {
					dataArray[i] = jsonArray.getJSONObject(i).getString("name");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return dataArray;
	}

	/**
	 * Copies the visible fields into the singleton; the area text is the label, not the picked
	 * ids. The id code is read only outside the international version; otherwise mIdCode keeps its
	 * earlier value. Must run before checkInfo and saveAddress.
	 */
	private void storeReceiverInfo() {
		View rootView = getRootView();
		PackageReceiverInfo receiverInfo = PackageReceiverInfo.getInstance();

		EditText nameEdit = (EditText) rootView.findViewById(R.id.et_receiverName);
		receiverInfo.mName = nameEdit.getText().toString();

		EditText mobileEdit = (EditText) rootView.findViewById(R.id.et_mobile);
		receiverInfo.mMobilePhone = mobileEdit.getText().toString();

		EditText detailEdit = (EditText) rootView.findViewById(R.id.et_detail);
		receiverInfo.mAddressDetail = detailEdit.getText().toString();

		TextView view = (TextView) rootView.findViewById(R.id.tv_selectArea);
		receiverInfo.mSelectedArea = view.getText().toString();

		if (CurrencyTypeHelper.getInstance().getInternationalVersionStatus() != CurrencyTypeHelper.VERSION_STATUS_INTERNATIONAL) {
			EditText pidEdit = (EditText) rootView.findViewById(R.id.et_pid);
			receiverInfo.mIdCode = pidEdit.getText().toString();
		}

		// Taken from mIsDefault, which DefaultAddressOnClick or updateDefaultAddressStatus keeps
		// in step with the image.
		receiverInfo.mIsDefaultAddress = mIsDefault;
		Debuger.printfLog("===========================" + receiverInfo.mIsDefaultAddress);
	}

	/**
	 * The reverse of storeReceiverInfo, called by initUI only in modify mode; it also sets the
	 * area label and the default mark from the singleton.
	 */
	protected void initReceiverInfoEditText() {
		View rootView = getRootView();
		PackageReceiverInfo receiverInfo = PackageReceiverInfo.getInstance();

		EditText nameEdit = (EditText) rootView.findViewById(R.id.et_receiverName);
		nameEdit.setText(receiverInfo.mName);

		EditText mobileEdit = (EditText) rootView.findViewById(R.id.et_mobile);
		mobileEdit.setText(receiverInfo.mMobilePhone);

		EditText detailEdit = (EditText) rootView.findViewById(R.id.et_detail);
		detailEdit.setText(receiverInfo.mAddressDetail);

		if (CurrencyTypeHelper.getInstance().getInternationalVersionStatus() != CurrencyTypeHelper.VERSION_STATUS_INTERNATIONAL) {
			EditText pidEdit = (EditText) rootView.findViewById(R.id.et_pid);
			pidEdit.setText(receiverInfo.mIdCode);
		}

		initSelectedArea(receiverInfo, rootView);

		updateDefaultAddressStatus(receiverInfo);
	}

	/**
	 * The label is left unchanged when the stored text is empty or any of the four picked ids is
	 * still -1.
	 */
	protected void initSelectedArea(PackageReceiverInfo receiverInfo, View rootView) {
		if (receiverInfo.mSelectedArea.compareTo("") != 0) {
			// show the stored area text only when the stored area ids are valid
			if (receiverInfo.mPickedArea.isValid()) {
				TextView view = (TextView) rootView.findViewById(R.id.tv_selectArea);
				view.setText(receiverInfo.mSelectedArea);

			}

		}

	}

	/**
	 * Syncs mIsDefault and the check image to the receiver's flag so storeReceiverInfo later
	 * writes the same value back.
	 */
	protected void updateDefaultAddressStatus(PackageReceiverInfo receiverInfo) {

		mIsDefault = receiverInfo.mIsDefaultAddress;
		int imageRes = receiverInfo.mIsDefaultAddress ? R.drawable.dagou_60x60_3x : R.drawable.dagou1_60x60_3x;
		mDefaultAddressImage.setImageResource(imageRes);
	}

	/**
	 * Fields are checked in a fixed order: area, detail, name, mobile, then the id code only for
	 * speed buy outside the international version, which does not read the id code field. Only the
	 * first empty one is toasted. Its code (3, 5, 1, 2, 6) is returned, and 0 means every check
	 * passed.
	 */
	private int checkInfo(PackageReceiverInfo receiverInfo) {
		String showText;
		// Trimming first makes a whitespace-only value count as empty: "  " trims to "" and
		// returns 3.
		if (receiverInfo.mSelectedArea.trim().compareTo("") == 0) {
			showText = getString(R.string.address_add_prompt_input_select_address);
			InformationBox.getInstance().Toast(getActivity(), showText);
			return 3;
		}

		if (receiverInfo.mAddressDetail.trim().compareTo("") == 0) {
			showText = getString(R.string.address_add_prompt_input_detail);
			InformationBox.getInstance().Toast(getActivity(), showText);
			
			return 5;
		}

		if (receiverInfo.mName.trim().compareTo("") == 0) {

			showText = getString(R.string.address_add_prompt_input_name);
			InformationBox.getInstance().Toast(getActivity(), showText);
			return 1;
		}

		if (receiverInfo.mMobilePhone.trim().compareTo("") == 0) {
			showText = getString(R.string.address_add_prompt_input_mobile);
			InformationBox.getInstance().Toast(getActivity(), showText);
			return 2;
		}

		if (mIsSpeed && CurrencyTypeHelper.getInstance().getInternationalVersionStatus() != CurrencyTypeHelper.VERSION_STATUS_INTERNATIONAL
				&& receiverInfo.mIdCode.trim().compareTo("") == 0) {
			showText = getString(R.string.address_add_prompt_input_pid);
			InformationBox.getInstance().Toast(getActivity(), showText);
			return 6;
		}

		return 0;
	}
   

	/**
	 * Being static, it holds no fragment and reaches the current one through mFragment. For a new
	 * address the receiver is built from data.newAddress in the response; for an update it is the
	 * receiver passed in at construction.
	 */
	public static class SaveNewAddressReaderListener implements Response.Listener<JSONObject> {
		private boolean mNewAddress = false;
		private PackageReceiverInfo data;

		public SaveNewAddressReaderListener(boolean newAddress, PackageReceiverInfo data) {
			mNewAddress = newAddress;
			this.data = data;
		}

		@Override
		public void onResponse(JSONObject response) {

			try {

				if (mFragment == null) {
					return;
				}

				BaseCommDataParser baseParser = new BaseCommDataParser();
				if (0 != baseParser.parse(response)) {
					baseParser.getErrorCode();
					InformationBox.getInstance().Toast(mFragment.getActivity(), baseParser.getMessage());

				} else {

					PackageReceiver receiver = null;
					if (mFragment.mIsSpeed) {

					}
					// If building the receiver throws, receiver stays null; the success callbacks
					// then skip their listener but still toast and go back.
					try {

						if (mNewAddress) {
							// 补充address详细信息到数据结构里
							receiver = AddressListFragment.fillReceiverAddress(response.getJSONObject("data")
									.getJSONObject("newAddress"));
						} else {
							receiver = data;
						}
					} catch (Exception e) {

						e.printStackTrace();
					}

					// mIsAutoSelect, set through setAutoSelectListener, decides which listener
					// receives the saved receiver.
					if (mFragment.mIsAutoSelect) {
						mFragment.onSaveAddressSuccessAutoSelect(receiver);
					} else {
						mFragment.onSaveAddressSuccess(receiver);
					}
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Not static, so it uses this fragment's activity for toasts. The loading dialog is closed
	 * before parsing, whatever the result; any exception, such as a missing key, ends the handler
	 * without a message.
	 */
	public class GetLocalAddressReaderListener implements Response.Listener<JSONObject> {

		@Override
		public void onResponse(JSONObject response) {
			try {
				Debuger.printfLog("================ " + response + " ===================");
				Debuger.printfLog("GetLocalAddressReaderListener::onResponse");

				InformationBox.getInstance().dismissLoadingDialog();

				BaseCommDataParser baseParser = new BaseCommDataParser();
				if (0 != baseParser.parse(response)) {
					baseParser.getErrorCode();
					InformationBox.getInstance().Toast(getActivity(), baseParser.getMessage());

				} else {

					JSONObject AddressData = response.getJSONObject("data").getJSONObject("address");
					// fullAddress is split on commas and parts 1 to 3 are used as province, city
					// and area, part 0 being skipped; for "X,P,C,D" the area becomes P, C, D. With
					// fewer than 4 parts the picked area is left unchanged.
					String Address[] = AddressData.getString("fullAddress").split(",");
					if(Address.length >= 4) {
						PickedArea pickedArea = PackageReceiverInfo.getInstance().mPickedArea;
						pickedArea.mProvince = Address[1];
						pickedArea.mProvinceId = AddressData.getInt("provinceId");
						pickedArea.mCity = Address[2];
						pickedArea.mCityId = AddressData.getInt("cityId");
						pickedArea.mArea = Address[3];
						pickedArea.mAreaId = AddressData.getInt("districtId");
						pickedArea.mCountryId = AddressData.getInt("countryId");
						// Only the label and the picked ids change; the picker wheels keep their
						// current selection.
						updateSelectedArea();
					}
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Builds the request body from the singleton. Area ids come from mPickedArea and stay -1 if
	 * nothing was picked; "international" is sent as the string "1" or "0"; idCode only when
	 * non-empty; "id" only when updating. Posts to "address/update" or "address" and always
	 * returns 0; the outcome arrives in SaveNewAddressReaderListener.
	 */
	public int saveAddress(boolean isModifiedAddress) {
		PackageReceiverInfo receiverInfo = PackageReceiverInfo.getInstance();

		// 执行网络请求，然后关闭窗口
		JSONObject object = new JSONObject();
		try {
			PickedArea pickedArea = receiverInfo.mPickedArea;
			object.put("countryId", pickedArea.mCountryId);
			object.put("provinceId", pickedArea.mProvinceId);
			object.put("cityId", pickedArea.mCityId);
			object.put("districtId", pickedArea.mAreaId);
			object.put("consignee", receiverInfo.mName);
			// 全部的结构化自省选项
			object.put("countrieAddress", receiverInfo.mSelectedArea);
			// 用户所填写的详细地址
			object.put("location", receiverInfo.mAddressDetail);
			// 电话区域码,这里提交空字段
			object.put("telephoneAreaCode", "");
			// 用户填写的手机号
			object.put("mobile", receiverInfo.mMobilePhone);
			// 用户填写的座机号
			object.put("telephone", receiverInfo.mTelephone);
			// 用户填写的邮编
			object.put("zipCode", receiverInfo.mZip);
			// 默认地址标志位
			object.put("defaultAddress", receiverInfo.mIsDefaultAddress);
			boolean isInternationalVersion = (CurrencyTypeHelper.VERSION_STATUS_INTERNATIONAL == CurrencyTypeHelper.getInstance().getInternationalVersionStatus())
					? true : false;
			object.put("international", isInternationalVersion ? "1" : "0");
			// 如果存在，加入用户填写的身份信息
			if (receiverInfo.mIdCode != null && !"".equals(receiverInfo.mIdCode)) {
				object.put("idCode", receiverInfo.mIdCode);

			}

			if (isModifiedAddress) {
				object.put("id", receiverInfo.mReceiverId);

			}
			Debuger.printfLog("========== saveAddress ==========");
			Debuger.printfLog(object.toString());
		} catch (Exception e) {
		}

		if (isModifiedAddress) {
			// 修改收货地址
			Debuger.printfLog(String.format("modify the address, id = %d", receiverInfo.mReceiverId));
			PostRequestHelper.postJsonInfo(Request.Method.POST, "address/update",
					new SaveNewAddressReaderListener(false, receiverInfo), object);
		} else {
			// 新增地址
			PostRequestHelper.postJsonInfo(Request.Method.POST, "address",
					new SaveNewAddressReaderListener(true, receiverInfo), object);
		}

		return 0;
	}

	/**
	 * Notifies the listener only when both it and the receiver are non-null, toasts a success
	 * text, then closes the screen through onBackPressed.
	 */
	public void onSaveAddressSuccess(PackageReceiver receiver) {
		if (listener != null && receiver != null) {
			listener.onUpdated(receiver);
		}
		InformationBox.getInstance().Toast(getActivity(), "保存成功！");
		getActivity().onBackPressed();
	}

	/**
	 * Same as onSaveAddressSuccess but notifies the auto-select listener instead.
	 */
	public void onSaveAddressSuccessAutoSelect(PackageReceiver receiver) {
		if (mOnAutoSelectListener != null && receiver != null) {
			mOnAutoSelectListener.onUpdated(receiver);
		}
		InformationBox.getInstance().Toast(getActivity(), "保存成功！");
		getActivity().onBackPressed();
	}

	public void setOnAddressUpdatedListener(AddressListFragment.OnAddressUpdatedListener listener) {
		this.listener = listener;
	}

	/**
	 * One receiver record, also usable as list item data. String fields default to "", while the
	 * id codes default to null and mReceiverId to -1.
	 */
	public static class PackageReceiver extends ItemViewTypeHelperManager.ItemViewData {
		public String mName = "";
		public String mMobilePhone = "";
		public String mTelephone = "";
		public String mZip = "";
		public PickedArea mPickedArea = new PickedArea();
		public String mSelectedArea = "";
		public String mAddressDetail = "";
		public int mReceiverId = -1;
		public boolean mIsDefaultAddress = false;
		public String mWarehouse = "";
		// 用户的身份信息
		public String mIdCode = null;
		public String mEnIdCode = null;
		public boolean mIsSelect = false;
	}

	/**
	 * Lazily created singleton holding the receiver currently being edited; the form, the picker
	 * and the save and delete requests all read and write this one instance.
	 */
	public static class PackageReceiverInfo extends PackageReceiver {
		private PackageReceiverInfo() {
		};

		private static PackageReceiverInfo mInstance = null;

		public static PackageReceiverInfo getInstance() {
			if (null == mInstance) {
				mInstance = new PackageReceiverInfo();
			}

			return mInstance;
		}

		/**
		 * Copies field by field. mPickedArea is assigned by reference, so later picker edits also
		 * change the source receiver's PickedArea; mWarehouse and mIsSelect are not copied.
		 */
		public void copy(PackageReceiver receiver) {
			this.mName = receiver.mName;
			this.mMobilePhone = receiver.mMobilePhone;
			this.mTelephone = receiver.mTelephone;
			this.mZip = receiver.mZip;
			this.mPickedArea = receiver.mPickedArea;
			this.mSelectedArea = receiver.mSelectedArea;
			this.mAddressDetail = receiver.mAddressDetail;
			this.mReceiverId = receiver.mReceiverId;
			this.mIdCode = receiver.mIdCode;
			this.mIsDefaultAddress = receiver.mIsDefaultAddress;
			this.mEnIdCode = receiver.mEnIdCode;
		}

	}

	/**
	 * Ids of -1 mean unset and names start as null; isValid requires all four ids to be set.
	 */
	public static class PickedArea {

		public int mCountryId = -1;
		public String mCountryName = "";
		public int mProvinceId = -1;
		public int mCityId = -1;
		public int mAreaId = -1;
		public String mProvince;
		public String mCity;
		public String mArea;

		public boolean isValid() {
			return mCountryId != -1 && mProvinceId != -1 && mCityId != -1 && mAreaId != -1;
		}

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Path of the area data cache file: the disk cache directory, the separator, then
	 * "AreaJson.txt".
	 */
	public String getAreaJsonFilePath() {

		String fileName = "AreaJson.txt";
		String filePath = GlobalInfo.getInstance().getDiskCacheDir(getActivity());
		filePath += File.separator + fileName;
		return filePath;

	}

	/**
	 * Writes the JSON text to the cache file first, so that initProvinceData(true) loads the new
	 * data; then the wheels are rebuilt and reset to their first entries. Always returns 0.
	 */
	public int updatePickAddressData(JSONObject areaJson) {

		String areaFilePath = this.getAreaJsonFilePath();
		GlobalInfo.getInstance().writeFileData(areaFilePath, areaJson.toString().getBytes());
		initProvinceData(true);
		initAreaPicker();
		return 0;
	}

}
