/*
 * Shows one page of favourites as a plain list. The type argument picks both the endpoint and the
 * detail screen that a tap opens. onCreateView builds the list, the adapter and a single view-type
 * helper, then sends one GET for page 1 with 20 items. A successful reply is parsed through the
 * same helper and replaces the adapter's initially empty list.
 */
package com.tordevan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.base.UIHelper;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.VarietyTypeAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A page of MyFavouriteHomeFragment: the first page of the user's favourite videos (type 0) or
 * posts (type 1). A tap opens the video or post.
 */
public class MyFavouriteVideoOrPostFragment extends BaseFragment {
    private static final String ARG_TYPE = "type";

    private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeHelper;
    private VarietyTypeAdapter mAdapter;

    /**
     * The type travels in the arguments bundle, so it survives fragment recreation. Any value
     * other than 0 is treated as posts.
     */
    public static MyFavouriteVideoOrPostFragment newInstance(int type) {
        MyFavouriteVideoOrPostFragment fragment = new MyFavouriteVideoOrPostFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final boolean isVideo = getArguments().getInt(ARG_TYPE) == 0;
        ListView listView = new ListView(getActivity());
        setRootView(listView);
        ItemViewTypeHelperManager manager = new ItemViewTypeHelperManager();
        // The same helper instance is registered with the manager here and later passed to
        // parsePostData, so the parsed items and the adapter share one helper.
        mViewTypeHelper = new PostDetailCiteViewTypeHelper(getActivity(), R.layout.post_info_item, false);
        manager.addType(mViewTypeHelper);
        mAdapter = new VarietyTypeAdapter(getActivity(), manager, new ArrayList<ItemViewTypeHelperManager.ItemViewData>());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Casts the tapped item to PostDetailInfo. Videos pass the id as a string and
                // posts pass it as an int.
                int postId = ((PostDetailCiteViewTypeHelper.PostDetailInfo) mAdapter.getItem(position)).postId;
                if (isVideo) {
                    UIHelper.goToVideoDetail(getActivity(), "" + postId);
                } else {
                    UIHelper.goToPostDetail(getActivity(), postId);
                }
            }
        });

        String url = (isVideo ? "beauty/user/video/collect" : "beauty/user/post/collect") + "?pageSize=20&page=1";
        PostRequestHelper.postJsonInfo(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                BaseCommDataParser parser = new BaseCommDataParser();
                // parse returning 0 counts as success. The activity check skips the update when
                // the fragment was detached before the reply arrived.
                if (parser.parse(response) == 0 && getActivity() != null) {
                    mAdapter.setListData(ChoosePostFragment.parsePostData(parser.getJsonData(), mViewTypeHelper));
                    mAdapter.notifyDataSetChanged();
                }
            }
        }, null, mLoadingDataView);
        return listView;
    }
}
