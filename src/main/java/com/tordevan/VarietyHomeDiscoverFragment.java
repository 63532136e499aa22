/*
 * Shows a three-column grid of square images fetched from the "discover/index" endpoint, and opens
 * each item's target when it is tapped. onCreateView inflates the layout, builds the grid, wires
 * the click listener and shows the survey popup. initUI binds the adapter to the shared
 * mDiscoverItemDatas list and starts the request. The response callback refills that same list in
 * place and notifies the adapter, so the fragment and the adapter work on one list. Clicks read
 * the tapped BannerImage back through the adapter and pass its type, link and brief to JumpUtil.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.JumpUtil;
import com.tordevan.base.SurveyPopupHelper;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.InformationBox;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VarietyHomeDiscoverFragment extends BaseFragment {

    private GridView mGridView;

	/**
	 * Both the fragment and DiscoverAdapter hold this one list, so it must be changed in place
	 * with clear and add. Reassigning the field would leave the adapter showing the old list.
	 */
	private List<VarietyHomeHeadItemViewTypeHelper.BannerImage> mDiscoverItemDatas;

	private DiscoverAdapter mDiscoverAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.variety_home_discover, container, false);

		setRootView(v);

		FooterBar.hideFooterBar(getActivity(), false);

		initUI();
		initListener();

		SurveyPopupHelper.popupSurvey(getActivity());

		return v;
	}

	private void initUI(){

		mGridView = (GridView) mRootView.findViewById(R.id.grid_discover);

		mDiscoverItemDatas = new ArrayList<>();

		mDiscoverAdapter = new DiscoverAdapter(getActivity(), mDiscoverItemDatas);

		mGridView.setAdapter(mDiscoverAdapter);

		// The column width comes from the adapter's cached cell size, so the grid columns match
		// the square cells that getView builds.
		mGridView.setColumnWidth(mDiscoverAdapter.getItemWidth());

		loadData();
	}

	private void loadData(){

		String url = "discover/index";


		PostRequestHelper.postJsonInfo(Request.Method.GET, url, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject resp) {

				try {
					BaseCommDataParser parser = new BaseCommDataParser();
					int ret = parser.parse(resp);
					if (ret != 0) {
						InformationBox.getInstance()
								.Toast(getActivity(), parser.getMessage());

					} else {

						UniformStyleHomeFragment.BannerDataAnalyseHelper.BannerDataAnalyser dataAnalyser = new UniformStyleHomeFragment.BannerDataAnalyseHelper.BannerDataAnalyser();


						JSONObject data = resp.getJSONObject("data");

						JSONArray jsonArray = data.getJSONArray("dataList");

						// The list is cleared only after a success code, so a failed call keeps
						// the items already shown. If parsing throws after this point, the entries
						// added so far stay in the list, and the catch block still refreshes the
						// grid with them.
						mDiscoverItemDatas.clear();

						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject object = jsonArray.getJSONObject(i);

							// Entries that analyseBannerData turns into null are dropped, so a
							// grid position can differ from that entry's index in dataList.
							VarietyHomeHeadItemViewTypeHelper.BannerImage bannerImage = dataAnalyser.analyseBannerData(object, i);
							if (bannerImage != null) {
								mDiscoverItemDatas.add(bannerImage);
							}
						}

						mDiscoverAdapter.notifyDataSetChanged();
					}

				} catch (Exception exp) {
					mDiscoverAdapter.notifyDataSetChanged();
					InformationBox.getInstance()
							.Toast(getActivity(), GlobalInfo.getInstance().getApplicationContext().getString(R.string.request_data_fail));
				}
			}
		}, null);
	}

	private void initListener(){

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


				// getItemAtPosition goes through DiscoverAdapter.getItem, so position indexes
				// mDiscoverItemDatas directly.
				VarietyHomeHeadItemViewTypeHelper.BannerImage image = (VarietyHomeHeadItemViewTypeHelper.BannerImage)parent.getItemAtPosition(position);

				JumpUtil.onJumpHandler(getActivity(), image.mType, image.mLink, image.mBrief);

			}
		});
	}


	private class DiscoverAdapter extends BaseAdapter{
		private List<VarietyHomeHeadItemViewTypeHelper.BannerImage> mDatas;
		private LayoutInflater mInflater;

		private Context mContext;

		private int mItemWidth = -1;

		public DiscoverAdapter(Context context, List<VarietyHomeHeadItemViewTypeHelper.BannerImage> data) {
			this.mDatas = data;
			this.mContext = context;
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public Object getItem(int i) {
			return mDatas.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {


			ImageView imageView = new ImageView(mContext);

			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// Each cell is a square that is getItemWidth() pixels on both sides.
			android.widget.AbsListView.LayoutParams params = new AbsListView.LayoutParams(getItemWidth(), getItemWidth());
			imageView.setLayoutParams(params);

			VarietyHomeHeadItemViewTypeHelper.BannerImage bannerImage = mDatas.get(i);

			ImageLoaderUtils.loadImage(imageView, bannerImage.getImageUrl(), R.color.default_image_color, new Point(0,0));

			return imageView;
		}

		/**
		 * The width is computed once and cached, with -1 meaning it has not been computed yet. It
		 * is the window width minus 70dp in pixels, split three ways. For example, a 1080px window
		 * where 70dp is 210px gives (1080 - 210) / 3 = 290px, and integer division drops any
		 * remainder.
		 */
		public int getItemWidth(){
			if (mItemWidth == -1){
				int width = GlobalInfo.getInstance().loadDeviceWindowSize().x - GlobalInfo.getInstance().dip2px(70.0F);
				mItemWidth = width / 3;
			}

			return mItemWidth;
		}
	}
}
