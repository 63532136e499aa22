/*
 * Shows a list of brands, each with a horizontal row of its products, built from a JSON reply.
 * onCreateView inflates the layout and builds an empty adapter. It then registers this fragment
 * with the BrandStreetDataCache singleton and asks the cache to update the UI.
 * BrandStreetReaderListener later fetches the fragment back from that cache and passes the reply's
 * JSON to updateBrandStreetData, which rebuilds mBrandItemInfos and refreshes the adapter.
 * onDetach hands null to the cache's setFragment, and the listener skips the update whenever
 * getFragment gives null.
 */
package com.tordevan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tordevan.base.Debuger;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataParser;
import com.tordevan.base.network.InfoReaderListener;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.VarietyTypeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrandStreetFragment extends BaseFragment {

    /**
     * Brands from the last parsed reply; null until updateBrandStreetData first runs.
     */
    private List<BrandStreetListItemViewTypeHelper.BrandItemInfo> mBrandItemInfos = null;

    private ListView mListView = null;
    private VarietyTypeAdapter mAdapter = null;
    /**
     * Shared by every parsed BrandItemInfo as its view type. Only getItemViewTypeHelperManager
     * sets it, so it stays null until initListView has run.
     */
    private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfBrandStreenItem = null;
    private ItemViewTypeHelperManager mTypeHelperManager = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_brand_street, container, false);
        setRootView(v);
        // The UI is built before the cache is wired, so mAdapter and the brand helper exist before
        // any data can reach updateBrandStreetData.
        initUI();

        BrandStreetDataCache dataCache = BrandStreetDataCache.getInstance();
        // Registers this fragment so the reader listener and each brand row can reach it through
        // the singleton.
        dataCache.initWithFragment(this);
        dataCache.updateUIInfo(getActivity());
        return v;
    }


    public void onStart() {
        super.onStart();
    }

    public void onDetach() {
        // Clears the cache's reference before detaching, so a reply arriving later is not applied
        // to a detached fragment.
        BrandStreetDataCache.getInstance().setFragment(null);
        super.onDetach();
    }

    private void initUI()
    {
        View view = mRootView.findViewById(R.id.layout_back);
        view.setOnClickListener(new FooterBar.BackMenuListener());
        initListView();
    }


    /**
     * Lazily builds a manager holding a single type, the brand row helper. The first call also
     * sets mViewTypeOfBrandStreenItem, which updateBrandStreetData copies into every brand.
     */
    private ItemViewTypeHelperManager getItemViewTypeHelperManager() {
        if (mTypeHelperManager == null) {
            mTypeHelperManager = new ItemViewTypeHelperManager();

            mViewTypeOfBrandStreenItem = new BrandStreetListItemViewTypeHelper(getActivity(), R.layout.brand_street_item);
            mTypeHelperManager.addType(mViewTypeOfBrandStreenItem);
        }
        return mTypeHelperManager;
    }

    private void initListView()
    {
        mListView = (ListView) mRootView.findViewById(R.id.listview_brand_street);
        mAdapter = new VarietyTypeAdapter(getActivity(), getItemViewTypeHelperManager(), getListData());
        mListView.setAdapter(mAdapter);
    }

    /**
     * The adapter starts empty; rows arrive only through updateData.
     */
    private List<ItemViewTypeHelperManager.ItemViewData> getListData()
    {
        List<ItemViewTypeHelperManager.ItemViewData> data = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();

        return data;
    }

    /**
     * Each brand row's horizontal product list uses this list as the parent view it conflicts
     * with.
     */
    public ListView getListView(){return mListView;}



    /**
     * Copies the brands into a fresh list of the adapter's base type and redraws. A null or empty
     * mBrandItemInfos gives an empty list, which clears the screen.
     */
    private void updateData()
    {
        List<ItemViewTypeHelperManager.ItemViewData> datas = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
        if (mBrandItemInfos != null && mBrandItemInfos.size() > 0) {
            datas.addAll(mBrandItemInfos);
        }
        mAdapter.setListData(datas);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Expects a "brands" array whose entries each hold brandId, brandName, brandImgUrl and a
     * "products" array. On any parse error the trace is printed and the brands completed so far
     * are kept. For example, a bad field in the third brand leaves the first two on screen. A null
     * jsonObject likewise ends with an empty list.
     */
    public void updateBrandStreetData(JSONObject jsonObject)  {
        List<BrandStreetListItemViewTypeHelper.BrandItemInfo> infos = new ArrayList<BrandStreetListItemViewTypeHelper.BrandItemInfo>();
        try {
            JSONArray array = jsonObject.getJSONArray("brands");
            for (int i=0; i<array.length(); ++i)
            {
                JSONObject item = array.getJSONObject(i);
                BrandStreetListItemViewTypeHelper.BrandItemInfo info = new BrandStreetListItemViewTypeHelper.BrandItemInfo();
                // Tags the row with the brand helper so the adapter knows how to draw it. The tag
                // is null if this runs before initListView.
                info.mItemViewTypeHelper = mViewTypeOfBrandStreenItem;
                info.brandId = item.getInt("brandId");
                info.brandName = item.getString("brandName");
                info.brandImgUrl = item.getString("brandImgUrl");
                List<BrandStreetProductItemViewTypeHelper.ProductItem> productItems = new ArrayList<BrandStreetProductItemViewTypeHelper.ProductItem>();
                JSONArray products = item.getJSONArray("products");
                for (int j=0; j<products.length(); ++j)
                {
                    JSONObject product = products.getJSONObject(j);
                    BrandStreetProductItemViewTypeHelper.ProductItem productItem = new BrandStreetProductItemViewTypeHelper.ProductItem();
                    productItem.productId = product.getInt("productId");
                    productItem.productName =  product.getString("productName");
                    productItem.productPrice = product.getInt("productPrice");
                    productItem.productImgUrl = product.getString("productImgUrl");
                    productItem.discount = product.getString("discount");
                    productItems.add(productItem);
                }
                info.products = productItems;
                infos.add(info);
            }
        }catch (Exception  e)
        {
            e.printStackTrace();
        }

        mBrandItemInfos = infos;
        updateData();
    }


    public static class BrandStreetReaderListener extends InfoReaderListener {
        public BrandStreetReaderListener(PageInfoReader reader, DataParser parser){
            super(reader,parser);
        }
        /**
         * Returns 1 when no fragment is registered and 2 when the parser reports failure.
         * Otherwise it returns 0, even if the update threw.
         */
        public int updateUIInfo(DataParser parser){
            // Expects to be called only once the parser is in the loaded state.
            Debuger.Assert(parser.mInfoStaus == DataParser.InfoStatus_Loaded);
            Debuger.printfLog("BrandStreetReaderListener::updateUIInfo");
            BrandStreetFragment f = (BrandStreetFragment)BrandStreetDataCache.getInstance().getFragment();
            int ret = 1;
            if (f != null){
                BaseCommDataParser commonParser = (BaseCommDataParser)parser;
                if(commonParser.isSuccessed() == false){
                    ret = 2;
                }
                else {
                    try {
                        f.updateBrandStreetData(commonParser.getJsonData());
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    ret = 0;
                }
            }
            return ret;
        }
    }
}
