/*
 * Shows the empty-cart screen: it sizes a banner image to the device width, wires a button that
 * returns to the home screen and reports the click, and fills a grid with recommended products. On
 * creation it builds the UI and grid adapter, binds the cache singleton to this fragment, then
 * sends a GET request for recommendations. The response listener checks the status envelope; on
 * success it parses the "data" object into one recommendation block and refreshes the grid with
 * it. The adapter and the block's view-type helper are created before the request, so they exist
 * when the response arrives.
 */
package com.tordevan;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.UIHelper;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.VarietyTypeAdapter;
import com.tordevan.base.ui.WidgetController;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingcartEmptyFragment extends BaseFragment {

    private ShoppingcartRecommendTypeHelper mViewTypeOfGuessYouWant = null;
    private ItemViewTypeHelperManager mTypeHelperManager = null;

    /**
     * Reused list instance that is cleared and refilled on each refresh and then handed to the
     * adapter; it holds at most one block.
     */
    private List<ItemViewTypeHelperManager.ItemViewData> mCompositeData = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
    /**
     * Stays null until a response parses completely; while it is null the grid shows no rows.
     */
    private ItemViewTypeHelperManager.ItemViewData mBlockDataOfRecommed = null;

    private GridView mGrid = null;
    private VarietyTypeAdapter mGridAdapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.shoppingcart_empty, container, false);
        setRootView(v);

        // initUI must run before loadRecommedInfo, because the response listener calls
        // updateGridData, which needs mGridAdapter.
        initUI();
        ShoppingcartEmpytDataCache dataCache = ShoppingcartEmpytDataCache.getInstance();
        dataCache.initWithFragment(this);
        loadRecommedInfo();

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

    public GridView getListView()
    {
        return mGrid;
    }


    private void initUI()
    {
        Point size = GlobalInfo.getInstance().loadDeviceWindowSize();
        // Banner height keeps a 320:97 ratio to the screen width, with integer division truncating
        // the result; for example, a width of 1080 gives 1080*97/320 = 327.
        int height = size.x * 97 / 320;
        View view = mRootView.findViewById(R.id.tv_image);
        WidgetController.setViewSize(view, size.x, height);   //按比例设置图片尺寸
        view = mRootView.findViewById(R.id.btn_lookAround);
        view.setOnClickListener(new LookAroundOnClickListener());

        initGridView();
    }

    private void loadRecommedInfo() {
        final String urlParam = "cart/recommend";
        JSONObject jsonRequest = new JSONObject();
        // Sent as a GET with an empty JSON object; success goes to RecommedInfoReaderListener, and
        // errors go to the cart fragment's coupon error listener, bound to the current activity.
        PostRequestHelper.postJsonInfo(Request.Method.GET, urlParam, new RecommedInfoReaderListener(), jsonRequest, new ShoppingcartFragment.LoadCouponRequestErrorListener(getActivity()));   //推荐商品信息
    }



    private ItemViewTypeHelperManager getItemViewTypeHelperManager()
    {
        // Created lazily and only once, so the adapter and every recommendation block share the
        // same manager and helper; the first call comes from initGridView.
        if (mTypeHelperManager == null) {

            mTypeHelperManager = new ItemViewTypeHelperManager();


            mViewTypeOfGuessYouWant = new ShoppingcartRecommendTypeHelper(getActivity(), R.layout.shoppingcart_recommend);
            mViewTypeOfGuessYouWant.setIsEmpty(true);
            mTypeHelperManager.addType(mViewTypeOfGuessYouWant);

        }

        return mTypeHelperManager;
    }





    //将块数据信息加入此混合数据内，按需判断添加或删除操作
    private List<ItemViewTypeHelperManager.ItemViewData> updateCompositeData() {
        // Clearing first means a repeated response replaces the block instead of adding a
        // duplicate.
        mCompositeData.clear();
        if (mBlockDataOfRecommed != null) {
            mCompositeData.add(mBlockDataOfRecommed);
        }

        return mCompositeData;
    }



    //加载数据更新
    private void updateGridData() {
        updateCompositeData();
        mGridAdapter.setListData(mCompositeData);
        mGridAdapter.notifyDataSetChanged();
    }

    private void initGridView() {
        mGrid = (GridView) mRootView.findViewById(R.id.gv_Favourite);
        mGridAdapter = new VarietyTypeAdapter(getActivity(), getItemViewTypeHelperManager(), getGridData());
        mGrid.setAdapter(mGridAdapter);
    }



    /**
     * Returns a fresh empty list, so the grid starts with no rows until the recommendation
     * response arrives.
     */
    private List<ItemViewTypeHelperManager.ItemViewData> getGridData() {

        List<ItemViewTypeHelperManager.ItemViewData> data = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();

        return data;
    }



    private void updateRecommedData(JSONObject jsonData) {
        ShoppingcartRecommendTypeHelper.ShoppingcartRecommendData RecommendData = new ShoppingcartRecommendTypeHelper.ShoppingcartRecommendData();
        // One item helper is built per response and shared by every item in this block.
        ShoppingcartRecommendItemTypeHelper viewTypeOfRecommendItem = new ShoppingcartRecommendItemTypeHelper(mRootView.getContext(),
                R.layout.shoppingcart_recommend_item);

        try {
            JSONArray jsonlist = jsonData.getJSONArray("recommendProducts");
            // Written to a static field, so the image domain is shared by all recommendation
            // blocks; the dotted key is read as one literal name.
            ShoppingcartRecommendTypeHelper.ShoppingcartRecommendData.Domain = jsonData.getString("domain.product.img");
            for (int i = 0; i < jsonlist.length(); i++) {
                JSONObject jsonItem = jsonlist.getJSONObject(i);
                ShoppingcartRecommendItemTypeHelper.RecommendItemData data = new ShoppingcartRecommendItemTypeHelper.RecommendItemData();
                // getInt and getString throw JSONException when a key is missing or has the wrong
                // type; that ends the whole parse and leaves mBlockDataOfRecommed holding its
                // previous value.
                data.price = jsonItem.getInt("price");
                data.vmeiPrice = jsonItem.getInt("vmeiPrice");
                data.marketPrice = jsonItem.getInt("marketPrice");
                data.name = jsonItem.getString("name");


                data.activityEndTime = jsonItem.getString("activityEndTime");

                JSONArray pictureUrls = jsonItem.getJSONArray("pictureUrlList");


                // Only the first picture is used; an empty array throws and aborts the parse.
                data.pictureUrl = pictureUrls.getString(0);


                data.productId = jsonItem.getInt("id");

                // isNull is true both for an absent key and for JSON null; isFromData is set only
                // when currency data is present.
                if (!jsonItem.isNull("sellCurrency")) {
                    JSONObject sellobject = jsonItem.getJSONObject("sellCurrency");
                    data.fromCurrencySign = sellobject.getString("fromCurrencySign");
                    data.toCurrencySign = sellobject.getString("toCurrencySign");
                    data.fromCurrencyFlagUrl = sellobject.getString("fromCurrencyFlagUrl");
                    data.isFromData = true;
                }

                if (!jsonItem.isNull("liveShow"))
                    data.liveShow = jsonItem.getBoolean("liveShow");


                data.setItemViewType(viewTypeOfRecommendItem);
                RecommendData.data.add(data);
            }


            RecommendData.setItemViewType(mViewTypeOfGuessYouWant);
            // Reached only after every item has parsed, so a partial list is never shown.
            mBlockDataOfRecommed = RecommendData;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    ///////////////////////////////////////////////////////////////
     //去逛逛，回到首页
     ///////////////////////////////////////////////////////////////
     public class LookAroundOnClickListener implements View.OnClickListener {

         @Override
         public void onClick(View v) {
             // Navigates home first, then reports the click under the "ShoppingCart" category.
             UIHelper.goToHome(v.getContext());
             StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("ShoppingCart");
             reportData.appendParam("EventClick", "购物车-去逛逛（没商品）");
             StatisticsDataHelper.getInstance().report(reportData);
         }
     }




    private class RecommedInfoReaderListener implements Response.Listener<JSONObject> {

        public RecommedInfoReaderListener() {
        }

        @Override
        public void onResponse(JSONObject response) {
            Debuger.printfLog("CouponInfoReaderListener::onResponse");

            BaseCommDataParser baseParser = new BaseCommDataParser();
            // A nonzero parse result means the server reported a failure: its message is toasted
            // and the grid is left unchanged.
            if (baseParser.parse(response) != 0) {
                baseParser.getErrorCode();
                InformationBox.getInstance().Toast(getActivity(), baseParser.getMessage());
            } else {
                try {
                    JSONObject jsonObject = response.getJSONObject("data");
                    // updateRecommedData catches its own JSONException, so updateGridData still
                    // runs and redraws the previous block, or none; a missing "data" object skips
                    // both calls.
                    updateRecommedData(jsonObject);
                    updateGridData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }



}
