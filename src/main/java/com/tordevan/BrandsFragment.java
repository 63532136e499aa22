/*
 * Lists all brands in an indexable list and opens a product list for the brand the user picks.
 * onCreateView hides the footer bar, sets an empty FilterBrandAdapter, wires the search button and
 * then sends a GET to "/category". The reply's "data" object is parsed brand by brand with
 * ChooseFilterProductFragment.parseBrand, and the result is handed to the adapter. Choosing a
 * brand passes its link to gotoProductList, which fills ProductListDataCache and pushes
 * ProductListFragment in a new activity.
 */
package com.tordevan;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.base.UIHelper;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.IndexableListView;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrandsFragment extends BaseFragment {

    private IndexableListView mListView;
    private View mSearchImageView;
    private View mSelectAll;

    private ChooseFilterProductFragment.FilterBrandAdapter mFilterBrandAdapter;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_brands, container, false);
        setRootView(v);

        initView();
        initListener();
        loadData();
        return v;
    }

    private void initView() {
        FooterBar.hideFooterBar(getActivity());

        mListView = (IndexableListView) mRootView.findViewById(R.id.brand_list);

        mSearchImageView = mRootView.findViewById(R.id.title_right_image);
        mSelectAll = mRootView.findViewById(R.id.layout_brand_select_all);
        // The select-all row is hidden on this screen.
        mSelectAll.setVisibility(View.GONE);

        // Starts with an empty list; onResponse supplies the brands. The select listener makes
        // every brand choice open the product list.
        mFilterBrandAdapter = new ChooseFilterProductFragment.FilterBrandAdapter(getActivity(), new ArrayList<ChooseFilterProductFragment.ProductCategoryModel>(), this, new ChooseBrandSelectListener());
        mListView.setAdapter(mFilterBrandAdapter);
    }

    private void initListener() {
        // Opens the common search screen and reports the click with a fixed label.
        mSearchImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIHelper.gotoCommonSearchFragment(getActivity());

                StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
                reportData.appendParam("Click", "品牌-搜索按钮");
                StatisticsDataHelper.getInstance().report(reportData);
            }
        });
    }

    private void loadData() {
        String url = "/category";
        // Only a success listener is passed, so the list stays empty until a reply parses.
        PostRequestHelper.postJsonInfo(Request.Method.GET, url, new ProductCategoryReaderListener(), null, null, true, false, 60, null);
    }

    private class ProductCategoryReaderListener implements Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject response) {
            BaseCommDataParser commonParser = new BaseCommDataParser();
            // Only a parse result of 0 leads to an update. Any other result, or a missing "data"
            // object, leaves the list as it was.
            if (commonParser.parse(response) == 0) {
                try{
                    JSONObject jsonObject = response.getJSONObject("data");
                    // 更新品牌数据
                    List<ChooseFilterProductFragment.ProductCategoryModel> productCategoryModels = parseBrandsData(jsonObject);
                    mFilterBrandAdapter.setListData(productCategoryModels);

                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Skips brands for which parseBrand returns null. On an exception the error goes to
     * CrashReport and the brands parsed so far are returned. For example, an exception on entry 4
     * keeps entries 0 to 3.
     */
    private List<ChooseFilterProductFragment.ProductCategoryModel> parseBrandsData(JSONObject jsonObject)
    {
        List<ChooseFilterProductFragment.ProductCategoryModel> productBrands = new ArrayList<ChooseFilterProductFragment.ProductCategoryModel>();
        try {
            JSONArray brandArray = jsonObject.getJSONArray("brands");
            for (int i=0; i<brandArray.length(); ++i) {
                JSONObject obj = brandArray.getJSONObject(i);
                ChooseFilterProductFragment.ProductCategoryModel pm =  ChooseFilterProductFragment.parseBrand(obj);
                if(pm != null) {
                    productBrands.add(pm);
                }
            }

        }catch (Exception e) {
            CrashReport.postCatchedException(e);
        }

        return productBrands;
    }

    /**
     * Trims the link, then takes everything after the first "keyword=" as the search text. For
     * example, "/list?b=3&keyword=abc" gives the search text "abc" and rebuilds the same link. A
     * link without "keyword=" gives "" as the search text. The method always returns 0.
     */
    public static int gotoProductList(Context context, String link) {
        link = link.trim();
        String keyValue = "";
        if ( - 1 != link.indexOf("keyword=")) {
            keyValue = link.substring(link.indexOf("keyword=") + "keyword=".length());
            link = link.substring(0, link.indexOf("keyword=") + "keyword=".length()) + keyValue;
        }
        ProductListDataCache.getInstance().setSearchText(keyValue);
        ProductListDataCache.getInstance().setUrlParam(link, true);

        BaseFragment nextFragment = new ProductListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("title_show_type", 1);
        nextFragment.setArguments(bundle);
        FragmentSwitcher.getInstance().pushFragmentInNewActivity(context, nextFragment);
        return 0;
    }

    private class ChooseBrandSelectListener implements ChooseFilterProductFragment.FilterBrandAdapter.BrandOnSelectListener {
        @Override
        public void onSelect(ChooseFilterProductFragment.ProductCategoryModel model) {
            gotoProductList(getActivity(), model.link);
        }
    }
}
