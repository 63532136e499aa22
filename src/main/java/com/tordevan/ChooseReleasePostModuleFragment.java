/*
 * Shows a grid of post categories and returns the one the user taps to the host activity.
 * onCreateView builds the grid over an empty itemDatas list, shows the loading dialog and starts
 * ChooseReleasePostModuleDataCache. That cache's listener later calls updateData, which refills
 * the same list in place and notifies the adapter. A tap puts the chosen item into a RESULT_OK
 * Intent under "module" and finishes the activity.
 */
package com.tordevan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.tordevan.ReleasePostChooseModuleItemViewTypeHelper.ReleasePostModuleItemData;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.ItemViewTypeHelperManager.ItemViewData;
import com.tordevan.base.ui.ItemViewTypeHelperManager.ItemViewTypeHelper;
import com.tordevan.base.ui.VarietyTypeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseReleasePostModuleFragment extends BaseFragment {
    private GridView gridView;
    private VarietyTypeAdapter varietyTypeAdapter;
    private ItemViewTypeHelperManager helperManager;
    /**
     * This is the list given to the adapter in initGrid. updateData clears and refills this same
     * object, so the grid and the field stay in step.
     */
    private List<ItemViewData> itemDatas;

    /**
     * One helper is shared by every parsed item, children included, so all cells use
     * release_post_module_item.
     */
    private ItemViewTypeHelper itemViewTypeHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_choose_release_post_module, container, false);
        setRootView(v);

        // The grid and itemDatas have to exist before the cache listener can call updateData.
        initUI();

        // 拉取数据
        InformationBox.getInstance().showLoadingDialog(getActivity());
        ChooseReleasePostModuleDataCache cache = ChooseReleasePostModuleDataCache.getInstance();
        // Order matters: the fragment is registered first because initUpdaters reads
        // getFragment().getActivity(); then the data is reloaded and the UI update is requested.
        cache.initWithFragment(this);
        cache.forceReload();
        cache.updateUIInfo(getActivity());

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void initUI() {
        initGrid();
    }

    private void initGrid() {
        gridView = (GridView)mRootView.findViewById(R.id.grid_choose_module);
        // Arguments are evaluated left to right, so getTypeHelperManager sets itemViewTypeHelper
        // before any data is parsed.
        varietyTypeAdapter = new VarietyTypeAdapter(getActivity(), getTypeHelperManager(), getItemDatas());
        gridView.setAdapter(varietyTypeAdapter);

        gridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes itemDatas directly. The cast holds because updateData adds
                // only ReleasePostModuleItemData.
                ReleasePostModuleItemData data = (ReleasePostModuleItemData) itemDatas.get(position);
                Intent intent = new Intent();
                intent.putExtra("module", data);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });
    }

    private ItemViewTypeHelperManager getTypeHelperManager() {
        // Built once and reused, so itemViewTypeHelper never changes after the first call.
        if(helperManager == null) {
            helperManager = new ItemViewTypeHelperManager();
            itemViewTypeHelper = new ReleasePostChooseModuleItemViewTypeHelper(getActivity(),
                    R.layout.release_post_module_item);
            helperManager.addType(itemViewTypeHelper);
        }
        return helperManager;
    }

    private List<ItemViewData> getItemDatas() {
        // Each call creates a new list and rebinds the field. It is called once from initGrid; a
        // later call would leave the field apart from the adapter's list.
        itemDatas = new ArrayList<ItemViewData>();
        return itemDatas;
    }

    public void updateData(JSONObject jsonObject) {
        // The list is cleared before parsing, so if "categories" is missing, no items remain.
        itemDatas.clear();
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("categories");
            List<ReleasePostModuleItemData> datas = parseModuleData(jsonArray);
            itemDatas.addAll(datas);
            varietyTypeAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses each element on its own and recurses into "children". A null or empty array gives an
     * empty list. An element missing any read key, including the "children" array, is printed and
     * skipped. Example: [valid item with children [], item without "name"] gives one item.
     */
    public List<ReleasePostModuleItemData> parseModuleData(JSONArray jsonArray) {
        List<ReleasePostModuleItemData> datas = new ArrayList<ReleasePostModuleItemData>();
        if (jsonArray == null || jsonArray.length() == 0) {
            return datas;
        }

        for (int i=0; i<jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ReleasePostModuleItemData data = new ReleasePostModuleItemData();
                data.categoryId = jsonObject.getInt("categoryId");
                data.description = jsonObject.getString("description");
                data.imgUrl = jsonObject.getString("bigImgUrl");
                data.name = jsonObject.getString("name");
                data.priority = jsonObject.getInt("priority");
                data.showType = jsonObject.getString("showType");
                data.children = parseModuleData(jsonObject.getJSONArray("children"));

                // Children get the helper through the same recursive call.
                data.mItemViewTypeHelper = itemViewTypeHelper;
                datas.add(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return datas;
    }
}
