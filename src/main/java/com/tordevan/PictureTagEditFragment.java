/*
 * Lets the user pick one brand tag and a list of efficiency tags for a picture, then hands both
 * tag lists to a confirm listener and closes the host activity. initData must run before the view
 * is created, because initUI reads the property ids and hot-tag lists from mInitData. Typing in
 * either edit box starts a keyword search through RecommentTagUpdater, and brand data arrives
 * through BrandInfoReaderListener. Both callbacks find this fragment again through
 * PictureTagEditDataCache and rebuild mCompositeData. Three show flags pick which of hot tags,
 * brand index or search results fill the shared grid, and an alphabet index scrolls that grid.
 */
package com.tordevan;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.PictureTagEditBoxHelper.EditBoxListener;
import com.tordevan.PictureTagEditItemViewTypeHelper.PictureTagItemInfo;
import com.tordevan.StatisticsDataHelper.EventClickReportData;
import com.tordevan.base.Debuger;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataParser;
import com.tordevan.base.network.InfoReaderListener;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.BaseFragment.BaseFragmentWithStatistics;
import com.tordevan.base.ui.BaseFragment.ReportParam;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.ItemViewTypeHelperManager.ItemViewData;
import com.tordevan.base.ui.ItemViewTypeHelperManager.ItemViewTypeHelper;
import com.tordevan.base.ui.VarietyTypeAdapter;
import com.stickercamera.app.model.TagItem.TagInfo;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PictureTagEditFragment extends BaseFragmentWithStatistics {
	
	/**
	 * Built by setDefaultTags. initTags applies it only when PostPublishHelper has no comment
	 * info.
	 */
	private PictureTagItemInfo mDefaultBrand;
	/**
	 * Stays null unless setDefaultTags received a non-empty efficiency list.
	 */
	private List<PictureTagItemInfo> mDefaultEfficiencies;
	private AlphabeticalIndexFragment mAlphabetFragment = null;
	private AlphabetLocationListener mLocationListener = null;
	/**
	 * Must be set through initData before onCreateView. initUI reads its property ids and
	 * updateCompositeByHotTags reads its hot lists without a null check.
	 */
	private PictureTagInitData mInitData = null;
	/**
	 * Used only when both hot flags are false. The hot-tag step in updateCompositeContent runs
	 * first, and hot brand tags win over hot efficiency tags.
	 */
	private boolean mShowRecommentTags = true;
	private boolean mShowHotBrandTags = false;
	private boolean mShowHotEfficiencyTags = false;
	/**
	 * The listeners can set this to null, so updateCompositeContent checks for null before adding
	 * it.
	 */
	private List<ItemViewData> mRecommentTagInfoData = new ArrayList<ItemViewData>();
	private PictureTagEditBoxHelper mBrandEditBox = null;
	private PictureTagEditBoxHelper mEfficiencyEditBox = null;
	private PopupEfficiencyListViewHelper mEfficiencyListView = null;
	private PictureTagConfirmListener mPictureTagConfirmListener = null;
	private GridView mGrid = null;
	private VarietyTypeAdapter mGridAdapter = null;
	/**
	 * These three helpers are created lazily in getItemViewTypeHelperManager. Until then
	 * mViewTypeOfContent is null, and updateInitHelper checks for that.
	 */
	private ItemViewTypeHelper mViewTypeOfContent = null;
	private ItemViewTypeHelper mViewTypeOfAlphabet = null;
	private ItemViewTypeHelper mViewTypeOfBrand = null;
	private ItemViewTypeHelperManager mTypeHelperManager = null;
	/**
	 * The one list instance given to the grid adapter. updateCompositeContent clears and refills
	 * it on every refresh, so AlphabetLocationListener positions are indices into this list.
	 */
	private List<ItemViewData> mCompositeData = new ArrayList<ItemViewData>();
	/**
	 * Holds a letter header item followed by that letter's brand tags, repeated for each letter;
	 * built by updateBrandInfo.
	 */
	private List<ItemViewData> mBrandInfoData = new ArrayList<ItemViewData>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉状态栏
		getActivity().getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN,
		android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_picture_tag_edit,
				container, false);
		// The root view must be set before initUI, which looks up every child view through
		// mRootView.
		setRootView(v);

		initUI();

		// The singleton cache keeps this fragment so the static network listeners can reach it
		// through getFragment. When it returns null, those listeners drop their data.
		PictureTagEditDataCache dataCache = PictureTagEditDataCache.getInstance();
		dataCache.initWithFragment(this);
		dataCache.updateUIInfo(getActivity());

		Gallery gallery = new Gallery(getActivity());
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public ReportParam getStatisticalReportParam() {
		ReportParam param = new ReportParam();
		param.mName = "postPublishPictureTagEdit";
		return param;
	}
	
	@Override
	public void onDetach() {
		// initUI stored these as static fields holding inner-class instances, and those instances
		// reference this fragment. Clearing them here stops the fragment from being reached after
		// detach.
		PopupEfficiencyItemViewTypeHelper.mDeleteTagListener = null;
		PopupEfficiencyItemViewTypeHelper.mEditTagListener = null;
		// Hides the efficiency popup so it does not outlive the fragment.
		mEfficiencyListView.showWindow(null, false);
		super.onDetach();
	}

	public void setBrandInfo() {

	}

	private void initUI() {
		
		// add confirm button Id
		View view = mRootView.findViewById(R.id.tv_comfirm);
		// Order matters here: initGridView must come before the AlphabetLocationListener is built
		// because it supplies mGrid, and initTags comes last because it fills both edit boxes.
		view.setOnClickListener(new ConfirmOnClickListener());
		
		initGridView();
		
		// add brand info
		Debuger.Verifier.getInstance().verify(mInitData != null);
		// The brand and efficiency boxes each carry their property id from mInitData. Their
		// listeners send that id as the propertyId search parameter.
		mBrandEditBox = new PictureTagEditBoxHelper(
				(ViewGroup) mRootView.findViewById(R.id.layout_brand),
				getActivity().getString(R.string.product_detail_brand_name),
				mInitData.mBrandPropertyId);
		EditBoxListener editBoxListener = this.new BrandEditBoxListener(
				mBrandEditBox, mInitData.mBrandPropertyId);
		mBrandEditBox.setEditBoxListener(editBoxListener);

		// add efficiency
		mEfficiencyEditBox = new PictureTagEditBoxHelper(
				(ViewGroup) mRootView.findViewById(R.id.layout_efficiency),
				getActivity().getString(R.string.product_detail_efficiency),
				mInitData.mEfficiencyPropertyId);
		EditBoxListener efficiencyEditBoxListener = this.new EfficientyEditBoxListener(
				mEfficiencyEditBox, mInitData.mEfficiencyPropertyId);
		mEfficiencyEditBox.setEditBoxListener(efficiencyEditBoxListener);

		// add alphabet
		mAlphabetFragment = new AlphabeticalIndexFragment();
		mAlphabetFragment.attachToLayout(R.id.layoutOfIndex,
				getChildFragmentManager());
		// mGrid was assigned in initGridView, so the listener scrolls the real grid.
		mLocationListener = new AlphabetLocationListener(mGrid);
		mAlphabetFragment.setSelectedListener(mLocationListener);

		// add efficiency list view
		mEfficiencyListView = new PopupEfficiencyListViewHelper(getActivity());
		mEfficiencyListView.initEfficiencyListView(mInitData.mEfficiencyPropertyId);

		// These are static, so every popup efficiency item shares these two click handlers.
		PopupEfficiencyItemViewTypeHelper.mDeleteTagListener = new DeleteEfficiencyTagOnClickListener();
		PopupEfficiencyItemViewTypeHelper.mEditTagListener = new EditTagOnClickListener();

		initTags();
	}

	private void initTags() {
		// Comment info takes priority over mDefaultBrand. When it exists, the brand box is also
		// disabled so the brand cannot be changed.
		PostPublishHelper.ProductCommentInfo commentInfo = PostPublishHelper
				.getInstance().getCommentInfo();
		if (PostPublishHelper.getInstance().getCommentInfo() != null) {
			// brand tag
			mBrandEditBox.setEnable(false);
			mBrandEditBox.setSelectTag(commentInfo.mBrandInfo);
			mBrandEditBox.saveCurrentTag();
			mEfficiencyEditBox.getTextView().requestFocus();
		} else if (mDefaultBrand != null) {
			mBrandEditBox.setSelectTag(mDefaultBrand);
			mBrandEditBox.saveCurrentTag();
			mEfficiencyEditBox.getTextView().requestFocus();
		}

		// Each default efficiency tag is selected and saved in turn, so all of them end up in the
		// box's tag list.
		if (mDefaultEfficiencies != null && mDefaultEfficiencies.size() > 0) {
			for (int i = 0; i < mDefaultEfficiencies.size(); ++i) {
				PictureTagItemInfo info = mDefaultEfficiencies.get(i);
				mEfficiencyEditBox.setSelectTag(info);
				mEfficiencyEditBox.saveCurrentTag();
			}

			// Handler() binds to the current thread's looper. Focus moves to the confirm button
			// 100 ms later rather than right away.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					focusToConfirm();
				}
			}, 100);
		}

	}

	/**
	 * Copies each TagInfo into a PictureTagItemInfo. The pv string is parsed as a long only when
	 * it is non-empty, and a non-numeric pv makes Long.parseLong throw. A null or empty efficiency
	 * list leaves mDefaultEfficiencies unchanged. initTags only sees these values if this runs
	 * before onCreateView.
	 */
	public void setDefaultTags(TagInfo brand,
			List<TagInfo> efficiencyTags) {
		if (brand != null) {
			mDefaultBrand = new PictureTagItemInfo();
			mDefaultBrand.mTagId = brand.getTagId();
			mDefaultBrand.mText = brand.getText();
			mDefaultBrand.mPropertyId = brand.getPropertyId();
			mDefaultBrand.mValueId = brand.getValueId();
			mDefaultBrand.mTagType = brand.getTagType();
			if (!TextUtils.isEmpty(brand.getPv())) {
				mDefaultBrand.mPropertyValue = Long.parseLong(brand.getPv());
			}
			
		}
		
		if (efficiencyTags != null && efficiencyTags.size() > 0) {
			mDefaultEfficiencies = new ArrayList<PictureTagItemInfo>();
			for (int i = 0; i < efficiencyTags.size(); ++i) {
				TagInfo tagInfo = efficiencyTags.get(i);
				
				PictureTagItemInfo efficiencyInfo = new PictureTagItemInfo();
				efficiencyInfo.mTagId = tagInfo.getTagId();
				efficiencyInfo.mText = tagInfo.getText();
				efficiencyInfo.mPropertyId = tagInfo.getPropertyId();
				efficiencyInfo.mValueId = tagInfo.getValueId();
				efficiencyInfo.mTagType = tagInfo.getTagType();
				if (!TextUtils.isEmpty(tagInfo.getPv())) {
					efficiencyInfo.mPropertyValue = Long.parseLong(tagInfo.getPv());
				}
				
				mDefaultEfficiencies.add(efficiencyInfo);
			}
		}
	}
	
	public void initData(PictureTagInitData initData) {
		// This can run before or after the grid exists. updateInitHelper acts only once mInitData
		// and mViewTypeOfContent are both present, and initGridView calls it too, so whichever of
		// the two runs last does the work.
		mInitData = initData;
		updateInitHelper();
	}

	private void updateInitHelper() {
		if (mInitData != null && mViewTypeOfContent != null) {
			updateInitTagList(mInitData.mHotBrandTagList);
			updateInitTagList(mInitData.mHotEfficiencyTagList);
		}
	}

	private void updateInitTagList(List<PictureTagItemInfo> tagItemInfos) {
		// Null or empty lists are skipped. Tags that already have a view type helper keep it; only
		// missing ones get the content type.
		if (tagItemInfos == null || tagItemInfos.size() == 0) {
			return;
		}

		for (int i = 0; i < tagItemInfos.size(); ++i) {
			PictureTagItemInfo tagItemInfo = tagItemInfos.get(i);
			if (tagItemInfo.mItemViewTypeHelper == null) {
				tagItemInfo.mItemViewTypeHelper = mViewTypeOfContent;
			}
		}

	}

	public void focusToConfirm() {
		// Giving focus to the confirm TextView takes it away from both edit boxes.
		TextView textView = (TextView) mRootView.findViewById(R.id.tv_comfirm);
		textView.setFocusable(true);
		textView.setFocusableInTouchMode(true);
		textView.requestFocus();
	}

	public void onEditStatusChanged() {
		// The popup appears only when neither edit box has focus and at least one efficiency tag
		// is saved. Example: 2 saved tags and focus on the confirm button shows it; focus in
		// either box hides it.
		if (!mEfficiencyEditBox.getTextView().isFocused()
				&& !mBrandEditBox.getTextView().isFocused()
				&& mEfficiencyEditBox.getTagList().size() > 0) {
			mEfficiencyListView.setTagList(mEfficiencyEditBox.getTagList());
			mEfficiencyListView.showWindow(mEfficiencyEditBox.getRootView(),
					true);
		} else {
			mEfficiencyListView.showWindow(mEfficiencyEditBox.getRootView(),
					false);
		}
	}

	private void updateRecommentTagInfo(JSONObject jsonData, int tagType, RecommentTagUpdateListener listener) {
		Debuger.printfLog("========= PictureTagEditFragment::updateRecommentTagInfo =========");
		// If "tags" is missing, getJSONArray throws before the assignment, so the previous
		// recommended list is kept. The grid is still refreshed below.
		try {
			JSONArray tagArray = jsonData.getJSONArray("tags");
			mRecommentTagInfoData = updateTagArrayInfo(tagArray, tagType, listener);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		updateCompositeContent();
	}

	public void setPictureTagConfirmListener(
			PictureTagConfirmListener pictureTagConfirmListener) {
		mPictureTagConfirmListener = pictureTagConfirmListener;
	}

	private ItemViewTypeHelperManager getItemViewTypeHelperManager() {
		// Built once. The content, alphabet and brand-title helpers are registered in that order,
		// and the content helper routes tag clicks to PictureTagOnClickListener.
		if (mTypeHelperManager == null) {
			mTypeHelperManager = new ItemViewTypeHelperManager();

			PictureTagEditItemViewTypeHelper tagEditItemViewTypeHelper = new PictureTagEditItemViewTypeHelper(getActivity(), R.layout.picture_tag_edit_recommend_text);
			tagEditItemViewTypeHelper.setTagItemClickListener(new PictureTagOnClickListener());
			mViewTypeOfContent = tagEditItemViewTypeHelper;
			mTypeHelperManager.addType(mViewTypeOfContent);

			mViewTypeOfAlphabet = new CommonTextItemViewTypeHelper(getActivity(), R.layout.picture_tag_edit_alphabet_item);
			mTypeHelperManager.addType(mViewTypeOfAlphabet);

			mViewTypeOfBrand = new CommonTextItemViewTypeHelper(getActivity(), R.layout.picture_tag_edit_brand);
			mTypeHelperManager.addType(mViewTypeOfBrand);
		}

		return mTypeHelperManager;
	}

	private void initGridView() {
		// The adapter starts with an empty list. Content arrives later through setListData in the
		// composite update methods.
		mGrid = (GridView) mRootView.findViewById(R.id.gv_content);
		mGridAdapter = new VarietyTypeAdapter(getActivity(),
				getItemViewTypeHelperManager(), getGridData());
		mGrid.setAdapter(mGridAdapter);
		updateInitHelper();
	}

	private List<ItemViewData> getGridData() {
		List<ItemViewData> data = new ArrayList<ItemViewData>();
		return data;
	}

	/**
	 * 渲染热门标签；未显示热门标签时返回 1
	 */
	private int updateCompositeByHotTags() {
		// Returns 0 once it has filled the grid itself, which tells updateCompositeContent to stop
		// there. When both hot flags are true, only the brand branch runs.
		int result = 0;
		if (!mShowHotBrandTags && !mShowHotEfficiencyTags) {
			result = 1;
		} else {
			if (mShowHotBrandTags) {
				if (mInitData.mHotBrandTagList != null
						&& mInitData.mHotBrandTagList.size() > 0) {
					// Layout in the brand case: hot brand tags first, then a title item, then the
					// letter-indexed brand data. Example: 3 hot tags and brand data [A, a1, a2, B,
					// b1] put the title at 3, A at 4 and B at 7.
					mCompositeData.addAll(mInitData.mHotBrandTagList);
				}
				if (mBrandInfoData != null && mBrandInfoData.size() > 0) {
					CommonTextItemViewTypeHelper.TextItem text = new CommonTextItemViewTypeHelper.TextItem();
					text.mItemViewTypeHelper = mViewTypeOfBrand;
					text.mText = getActivity().getString(
							R.string.picture_tag_edit_brand_title);
					mCompositeData.add(text);
					mCompositeData.addAll(mBrandInfoData);

					// Positions are recomputed only when brand data exists, and always after the
					// list is fully built, so each letter maps to its final index.
					mLocationListener.updateLocationMap(mCompositeData);
				}
				if (mAlphabetFragment.getRootView() != null) {
					mAlphabetFragment.getRootView().setVisibility(View.VISIBLE);
				}
			} else if (mShowHotEfficiencyTags) {
				// Efficiency tags have no letter index, so the alphabet bar is hidden in this
				// branch.
				if (mInitData.mHotEfficiencyTagList != null
						&& mInitData.mHotEfficiencyTagList.size() > 0) {
					mCompositeData.addAll(mInitData.mHotEfficiencyTagList);
				}
				if (mAlphabetFragment.getRootView() != null) {
					mAlphabetFragment.getRootView().setVisibility(View.INVISIBLE);
				}
			}
			mGridAdapter.setListData(mCompositeData);
			mGridAdapter.notifyDataSetChanged();
		}
		return result;
	}

	private int updateCompositeContent() {
		// Clearing first is required because updateCompositeByHotTags only appends to this list.
		mCompositeData.clear();

		int result = updateCompositeByHotTags();
		if (result != 0) {
			// With no hot flag and recommendations turned off, the grid receives the just-cleared
			// empty list. The edit box listeners use this to empty the grid when editing ends.
			if (!mShowRecommentTags) {
				mGridAdapter.setListData(mCompositeData);
				mGridAdapter.notifyDataSetChanged();
			} else {
				// add recommended tags
				if (mAlphabetFragment.getRootView() != null) {
					mAlphabetFragment.getRootView().setVisibility(
							View.INVISIBLE);
				}

				if (mRecommentTagInfoData != null
						&& mRecommentTagInfoData.size() > 0) {
					mCompositeData.addAll(mRecommentTagInfoData);
				}

				mGridAdapter.setListData(mCompositeData);
				mGridAdapter.notifyDataSetChanged();
			}

		}
		// Always returns 0; the hot-tag result only decides which branch fills the list.
		return 0;
	}

	/**
	 * Each JSON item needs name, propertyId, valueId, id and propertyValue. A missing or mistyped
	 * key throws, the loop stops, and the tags parsed so far are returned. Example: with 3 items
	 * where the second has no "id", the result has 1 tag and the listener is called once.
	 */
	private List<ItemViewData> updateTagArrayInfo(JSONArray jsonTagArray, int tagType, RecommentTagUpdateListener listener) {
		List<ItemViewData> brandList = new ArrayList<ItemViewData>();
		try {
			for (int i = 0; i < jsonTagArray.length(); ++i) {
				JSONObject item = jsonTagArray.getJSONObject(i);
				PictureTagItemInfo tag = new PictureTagItemInfo();
				tag.mItemViewTypeHelper = mViewTypeOfContent;
				tag.mTagType = tagType;
				tag.mText = item.getString("name");
				tag.mPropertyId = item.getInt("propertyId");
				tag.mValueId = item.getInt("valueId");
				tag.mTagId = item.getInt("id");
				tag.mPropertyValue = item.getLong("propertyValue");

				brandList.add(tag);
				// Called per tag as it is parsed, so the edit box can auto-select while the list
				// is still being built.
				if (listener != null) {
					listener.onAppendNewRecommentTag(tag);
				}
				Debuger.printfLog("Tag Name: " + tag.mText);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return brandList;
	}

	private void updateBrandInfo(JSONObject jsonData) {
		Debuger.printfLog("========= PictureTagEditFragment::updateBrandInfo =========");
		List<ItemViewData> brandInfoData = new ArrayList<ItemViewData>();
		try {
			// "brands" maps each letter key to an array of brands. Letters whose array yields no
			// tags get no header, so the index never points at an empty section.
			JSONObject jsonBrand = jsonData.getJSONObject("brands");
			Iterator<?> it = jsonBrand.keys();
			Debuger.printfLog("============ sku parse... ============");
			for (; it.hasNext();) {
				String alphabetName = it.next().toString();
				JSONArray brandsArray = jsonBrand.getJSONArray(alphabetName);
				// PictureTagType_Brand marks a brand; PictureTagOnClickListener routes it to the
				// brand box.
				List<ItemViewData> brandList = updateTagArrayInfo(brandsArray, PictureTagEditItemViewTypeHelper.PictureTagType_Brand, null);
				if (brandList.size() != 0) {
					// add alphabet
					PictureTagItemInfo text = new PictureTagItemInfo();
					text.mItemViewTypeHelper = mViewTypeOfAlphabet;
					text.mText = alphabetName;
					// updateLocationMap registers only items with this flag set, and the alphabet
					// index jumps to these positions.
					text.mIsIndexTag = true; // for location list
					brandInfoData.add(text);
					// add brand list
					brandInfoData.addAll(brandList);
				}
			}

			// Assigned only after every letter parses without an exception. Otherwise the earlier
			// brand data stays in place, and the grid is refreshed either way.
			mBrandInfoData = brandInfoData;

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		updateCompositeContent();
	}

	/**
	 * Static, so it holds only the grid and not the fragment. It maps each letter header's text to
	 * its position in the composite list.
	 */
	private static class AlphabetLocationListener implements AlphabeticalIndexFragment.AlphabetSelectedListener {
		GridView mGrid = null;
		private Map<String, Integer> mLocationMap = new HashMap<String, Integer>();

		public AlphabetLocationListener(GridView grid) {
			mGrid = grid;
		}

		public Map<String, Integer> getLocationMap() {
			return mLocationMap;
		}

		@Override
		public void onSelected(int position, String selectedText) {
			Debuger.printfLog(String.format("alphabet locate pos : %d",
					position));
			if (selectedText.compareTo("#") == 0) {
			}
			// Letters missing from the map are only logged. Positions outside the adapter's
			// current count are ignored, which protects against a map built for a longer list.
			Integer location = mLocationMap.get(selectedText);
			if (location == null) {
				Debuger.printfLog(">>>>>> no alphabet >>>>>>");
			} else if (location < mGrid.getAdapter().getCount()
					&& location >= 0) {
				mGrid.setSelection(location);
			}
		}

		/**
		 * Positions are indices into the list passed here. They only match the grid when that list
		 * is the one the adapter shows, as mCompositeData is.
		 */
		public void updateLocationMap(List<ItemViewData> compositeData) {
			mLocationMap.clear();
			// update location map
			for (int i = 0; i < compositeData.size(); ++i) {
				ItemViewData item = compositeData.get(i);
				if (item instanceof PictureTagItemInfo) {
					PictureTagItemInfo tagItem = (PictureTagItemInfo) item;
					if (tagItem.mIsIndexTag) {
						mLocationMap.put(tagItem.mText, i);
					}
				}
			}
		}
	}

	/**
	 * Result codes: 1 when no fragment is registered, 2 when the server reports failure, 0
	 * otherwise. An exception thrown while applying the data is caught and still yields 0.
	 */
	public static class BrandInfoReaderListener extends InfoReaderListener {

		public BrandInfoReaderListener(PageInfoReader pageInfoReader, DataParser parser) {
			super(pageInfoReader, parser);
		}

		@Override
		public int updateUIInfo(DataParser parser) {
			int result = 1;
			Debuger.Assert(parser.mInfoStaus == DataParser.InfoStatus_Loaded);
			Debuger.printfLog("BrandInfoReaderListener::updateUIInfo");
			PictureTagEditFragment fragment = (PictureTagEditFragment) PictureTagEditDataCache.getInstance().getFragment();
			if (fragment != null) {
				// The cast assumes the reader was set up with a BaseCommDataParser.
				BaseCommDataParser commonParser = (BaseCommDataParser) parser;
				if (!commonParser.isSuccessed()) {
					result = 2;
				} else {
					try {
						JSONObject jsonObject = commonParser.getJsonData();
						fragment.updateBrandInfo(jsonObject);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					result = 0;
				}
			}
			return result;
		}
	}

	public interface PictureTagConfirmListener {
		/**
		 * Receives the brand box's tag list first and the efficiency box's tag list second.
		 */
		void onTagConfirm(List<ItemViewData> tagItemInfo,
				List<ItemViewData> tags);
	}

	public static class PictureTagInitData {
		/**
		 * These defaults are used as property ids unless the caller overrides them. They are
		 * passed to the edit boxes and sent as the propertyId search parameter.
		 */
		public int mBrandPropertyId = 9;
		public int mEfficiencyPropertyId = 217;
		/**
		 * Non-null and empty by default, so updateInitTagList and the hot-tag step see an empty
		 * list rather than null.
		 */
		public List<PictureTagItemInfo> mHotBrandTagList = new ArrayList<PictureTagItemInfo>();
		public List<PictureTagItemInfo> mHotEfficiencyTagList = new ArrayList<PictureTagItemInfo>();
	}

	/**
	 * 推荐标签更新
	 */
	public static class RecommentTagUpdateListener {
		/**
		 * The box that started the search; each recommended tag parsed from the response is
		 * offered to its autoSelectTag.
		 */
		private PictureTagEditBoxHelper mEditBoxHelper = null;

		public RecommentTagUpdateListener(PictureTagEditBoxHelper editBoxHelper) {
			mEditBoxHelper = editBoxHelper;
		}

		public void onAppendNewRecommentTag(PictureTagItemInfo newTag) {
			mEditBoxHelper.autoSelectTag(newTag);
		}
	}

	/**
	 * 推荐标签更新器
	 */
	public static class RecommentTagUpdater {
		/**
		 * Carried to updateRecommentTagInfo and stamped on each result, so
		 * PictureTagOnClickListener knows which box a clicked result belongs to.
		 */
		private int mTagType = PictureTagEditItemViewTypeHelper.PictureTagType_Brand;
		private PictureTagEditBoxHelper mEditBoxHelper = null;

		public RecommentTagUpdater(PictureTagEditBoxHelper editBoxHelper, int tagType) {
			mTagType = tagType;
			mEditBoxHelper = editBoxHelper;
		}

		public int loadRecommentData(String text, String strType) {
			// Example: text "a b" with strType "217" gives
			// "tag/search?keyword=a+b&propertyId=217", because URLEncoder encodes a space as '+'.
			String urlParam = "tag/search?keyword="
					+ URLEncoder.encode(text) + "&" + "propertyId=" + strType;
			PostRequestHelper.postJsonInfo(Request.Method.POST,
					urlParam, new RecommentTagResponseListener(), null, null,
					false, null);
			// Always returns 0. Results arrive later in RecommentTagResponseListener, and the grid
			// is unchanged until then.
			return 0;
		}

		public class RecommentTagResponseListener implements
				Response.Listener<JSONObject> {
			private Context mContext = null;

			@Override
			public void onResponse(JSONObject response) {
				try {
					PictureTagEditFragment fragment = (PictureTagEditFragment) PictureTagEditDataCache
							.getInstance().getFragment();
					// The response may arrive after the fragment is gone, so a null fragment drops
					// it.
					if (fragment != null) {
						BaseCommDataParser baseParser = new BaseCommDataParser();
						int result = baseParser.parse(response);
						// A non-zero parse result only reads the error code, so the grid keeps its
						// previous content.
						if (result != 0) {
							result = baseParser.getErrorCode();
						} else {
							JSONObject jsonObject = baseParser.getJsonData();
							fragment.updateRecommentTagInfo(
									jsonObject,
									mTagType,
									new RecommentTagUpdateListener(mEditBoxHelper));
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	public class ConfirmOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The click is reported even when no confirm listener is set.
			EventClickReportData reportData = new EventClickReportData(
					"PostPublish");
			reportData
					.appendParam("EventClick", "图片标签编辑-完成");
			StatisticsDataHelper.getInstance().report(reportData);
			// Without a confirm listener the activity stays open and the tags are not delivered
			// anywhere.
			if (mPictureTagConfirmListener != null) {
				mPictureTagConfirmListener.onTagConfirm(
						mBrandEditBox.getTagList(),
						mEfficiencyEditBox.getTagList());
				getActivity().finish();
			}
		}
	}

	public class EditTagOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The popup item view must carry its PictureTagItemInfo as its view tag; a null tag
			// ignores the click.
			PictureTagItemInfo tag = (PictureTagItemInfo) v.getTag();
			if (tag != null) {
				// The tag is removed and its text put back in the field with the cursor at the
				// end, so the user edits it as new input.
				mEfficiencyEditBox.removeTag(tag);
				EditText editView = mEfficiencyEditBox.getTextView();
				editView.setText(tag.mText);
				editView.setSelection(editView.getText().length());
				mEfficiencyEditBox.getTextView().requestFocus();

				EventClickReportData reportData = new EventClickReportData(
						"PostPublish");
				reportData
						.appendParam("EventClick",
								"图片标签编辑-编辑标签");
				StatisticsDataHelper.getInstance().report(reportData);
			}
		}
	}

	public class DeleteEfficiencyTagOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			PictureTagItemInfo tag = (PictureTagItemInfo) v.getTag();
			if (tag != null) {
				// The popup list is given the box's updated tag list so the deleted tag disappears
				// from it at once.
				mEfficiencyEditBox.removeTag(tag);
				mEfficiencyListView.setTagList(mEfficiencyEditBox.getTagList());

				EventClickReportData reportData = new EventClickReportData(
						"PostPublish");
				reportData
						.appendParam("EventClick",
								"图片标签编辑-删除标签");
				StatisticsDataHelper.getInstance().report(reportData);
			}
		}
	}

	public class EfficientyEditBoxListener extends
			PictureTagEditBoxHelper.EditBoxListener {
		private String mType = "9";

		public EfficientyEditBoxListener(
				PictureTagEditBoxHelper editBoxHelper, int propertyId) {
			super(editBoxHelper);
			// The constructor always replaces the field's initial value with the given property id
			// as a string.
			mType = "" + propertyId;
		}

		@Override
		public void onSearchTextChanged(String text) {
			// Empty text drops the search results and shows hot efficiency tags. Any other text
			// turns hot tags off and starts a search, whose results replace the grid when they
			// arrive.
			if (TextUtils.isEmpty(text)) {
				mRecommentTagInfoData = null;
				mShowHotEfficiencyTags = true;
				updateCompositeContent();
			} else {
				mShowHotEfficiencyTags = false;
				RecommentTagUpdater updater = new RecommentTagUpdater(mEditBoxHelper,
						PictureTagEditItemViewTypeHelper.PictureTagType_Efficiency);
				updater.loadRecommentData(text, mType);
			}
		}
		
		@Override
		public int onKeyHandle(View v,int keyCode,KeyEvent event) {
			// Moving focus to the confirm button ends editing in the box.
			focusToConfirm();
			return 0;
		}

		@Override
		public int onEditStatusChange(boolean isEditing) {
			if (!isEditing) {
				// With 4 saved tags the size is not greater than 4, so the current tag is still
				// saved. With 5 or more, only the toast appears and the typed text is not saved.
				if (mEditBoxHelper.getTagList().size() > 4) {
					InformationBox
							.getInstance()
							.Toast(getActivity(),
									getActivity()
											.getString(
													R.string.picture_tag_edit_max_efficiency));
				} else {
					mEditBoxHelper.saveCurrentTag();
				}

				// Runs whether or not the tag was saved.
				mEditBoxHelper.updateStatus(false, ""); // sync result text
				// update status
				mShowHotEfficiencyTags = false;
				mShowRecommentTags = false;
				mRecommentTagInfoData = null;
				updateCompositeContent();
				// hidden input method
				Utility.hiddInputMethod(mEditBoxHelper.getTextView());
			} else {
				// show recommenting tag list view
				mShowRecommentTags = true;
				// When editing starts, the warning shows again if the limit has already been
				// passed.
				if (mEditBoxHelper.getTagList().size() > 4) {
					InformationBox
							.getInstance()
							.Toast(getActivity(),
									getActivity()
											.getString(
													R.string.picture_tag_edit_max_efficiency));
				}
			}

			// Runs after the flags change so the popup reflects the new focus state.
			onEditStatusChanged();
			return 0;
		}

	}

	/**
	 * Works like the efficiency listener but shows hot brand tags on empty text and puts no limit
	 * on the number of saved tags.
	 */
	public class BrandEditBoxListener extends
			PictureTagEditBoxHelper.EditBoxListener {
		private String mType = "217";

		public BrandEditBoxListener(PictureTagEditBoxHelper editBoxHelper, int propertyId) {
			super(editBoxHelper);
			mType = "" + propertyId;
		}

		@Override
		public void onSearchTextChanged(String text) {
			if (TextUtils.isEmpty(text)) {
				mRecommentTagInfoData = null;
				mShowHotBrandTags = true;
				updateCompositeContent();
			} else {
				mShowHotBrandTags = false;
				RecommentTagUpdater updater = new RecommentTagUpdater(mEditBoxHelper,
						PictureTagEditItemViewTypeHelper.PictureTagType_Brand);
				updater.loadRecommentData(text, mType);
			}
		}
		
		@Override
		public int onKeyHandle(View v,int keyCode,KeyEvent event) {
			focusToConfirm();
			return 0;
		}

		@Override
		public int onEditStatusChange(boolean isEditing) {
			if (!isEditing) {
				// The current brand tag is saved without any count check.
				mEditBoxHelper.saveCurrentTag();
				mShowHotBrandTags = false;
				mShowRecommentTags = false;
				mRecommentTagInfoData = null;
				updateCompositeContent();
				Utility.hiddInputMethod(mEditBoxHelper.getTextView());
			} else {
				// show recommenting tag list view
				mShowRecommentTags = true;
			}

			onEditStatusChanged();
			return 0;
		}

	}
	
	public class PictureTagOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The item view must carry its PictureTagItemInfo as its view tag; a null tag ignores
			// the click.
			PictureTagItemInfo tagItem = (PictureTagItemInfo) v.getTag();
			if (tagItem != null) {
				// PictureTagType_Brand goes to the brand box and PictureTagType_Efficiency to the
				// efficiency box. Any other type
				// selects nothing, but focus still moves and the click is still reported.
				if (PictureTagEditItemViewTypeHelper.PictureTagType_Brand == tagItem.mTagType) {
					mBrandEditBox.setSelectTag(tagItem);
				} else if (tagItem.mTagType == PictureTagEditItemViewTypeHelper.PictureTagType_Efficiency) {
					mEfficiencyEditBox.setSelectTag(tagItem);
				}
				focusToConfirm();
				EventClickReportData reportData = new EventClickReportData(
						"PostPublish");
				reportData
						.appendParam("EventClick",
								"图片标签编辑-标签选择");
				// The click is reported whether or not the tag type matched either box.
				StatisticsDataHelper.getInstance().report(reportData);
			}

		}
	}

}
