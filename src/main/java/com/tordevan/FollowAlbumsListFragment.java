/*
 * Shows the albums the user follows in a two-column grid, loaded by one GET of "/my/followAlbums"
 * for page mCurrentPage, and keeps that grid in step with album deletions and edits broadcast from
 * the album detail screen. onCreate registers the receiver and onDestroy unregisters it;
 * onCreateView inflates the layout, and initUI wires the grid, its spacing and its click handling
 * before loading. The fragment and the adapter share one list, so changing that list and calling
 * notifyDataSetChanged is how every change reaches the screen. The adapter picks an "add album"
 * tile or an album tile by each item's showType, and tiles up to four cover pictures per album.
 */
package com.tordevan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.makeramen.roundedimageview.RoundedImageView;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.UIHelper;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.DialogJoinAlbum;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.WidgetController;
import com.stickercamera.App;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowAlbumsListFragment extends BaseFragment {
    private RecyclerView mRecyclerView;
    private AlbumListInfoAdapter mAlbumListInfoAdapter;
    private List<DialogJoinAlbum.AlbumBean> mAlbumBeenList;
    /**
     * Page number sent with the request; it starts at 1 and nothing here changes it.
     */
    private int mCurrentPage = 1;
    private AlbumDeleteBroadcast mAlbumDeleteBroadcast;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_follow_albums_list, container, false);
        // Must come before initUI, which looks views up through mRootView.
        setRootView(v);
        initUI();
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the view exists, so a broadcast can arrive while mAlbumBeenList is
        // still null; the receiver checks for that.
        mAlbumDeleteBroadcast = new AlbumDeleteBroadcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_album_detail_delete_album");
        filter.addAction("action_album_detail_update_album");
        getActivity().registerReceiver(mAlbumDeleteBroadcast, filter);
    }

    private void initUI() {
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.recycler_albums_list);
        mLoadingDataView.setTarget(mRecyclerView);
        // This same list instance goes to the adapter, which reads it directly.
        mAlbumBeenList = new ArrayList<>();
        mAlbumListInfoAdapter = new AlbumListInfoAdapter(getActivity(), mAlbumBeenList);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // Two columns with dip2px(10) spacing, outer edges included.
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(2, GlobalInfo.getInstance().dip2px(10), true));
        mRecyclerView.setAdapter(mAlbumListInfoAdapter);
        mAlbumListInfoAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Uses the position captured when the tile was bound.
                DialogJoinAlbum.AlbumBean bean = mAlbumBeenList.get(position);
                UIHelper.gotoAlbumDetail(getActivity(), bean.id, bean.name);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        loadData();
    }

    private void loadData() {
        String url = "/my/followAlbums?pageNo="+mCurrentPage;
        PostRequestHelper.postJsonInfo(Request.Method.GET,url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A response is expected to carry a boolean "success", with "data.albums" when
                    // true and "msg" when false; any missing key or parse error is caught and
                    // printed, and the list stays as it was.
                    boolean isSuccess = response.getBoolean("success");
                    if (isSuccess) {
                        JSONArray array = response.getJSONObject("data").getJSONArray("albums");
                        List<DialogJoinAlbum.AlbumBean> albumBeens = PersonalCenterFragment.parseAlbumData(array);
                        // The list is replaced, not appended to, so it holds only the page just
                        // loaded.
                        mAlbumBeenList.clear();
                        mAlbumBeenList.addAll(albumBeens);
                        mAlbumListInfoAdapter.notifyDataSetChanged();
                    } else {
                        String msg = response.getString("msg");
                        InformationBox.getInstance().Toast(getActivity(),msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        },null,mLoadingDataView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mAlbumDeleteBroadcast!=null) {
            getActivity().unregisterReceiver(mAlbumDeleteBroadcast);
        }
    }

    public static interface OnItemClickListener{
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    private class AlbumDeleteBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Deletion removes the first album whose id matches; the break is needed because going
            // on through a for-each after remove would throw ConcurrentModificationException.
            if("action_album_detail_delete_album".equals(action)) {
                String albumId=  intent.getStringExtra("albumId");
                if(mAlbumBeenList != null) {
                    for( DialogJoinAlbum.AlbumBean bean : mAlbumBeenList) {
                        if(bean.id.equals(albumId)) {
                            mAlbumBeenList.remove(bean);
                            break;
                        }
                    }
                    // Refreshes even when no album matched, which is harmless.
                    mAlbumListInfoAdapter.notifyDataSetChanged();
                }
            } else if("action_album_detail_update_album".equals(action)) {
                // Edits rename and redescribe the matching album in place; albums with other ids
                // are left alone.
                String albumId=  intent.getStringExtra("albumId");
                String name=  intent.getStringExtra("name");
                String desc=  intent.getStringExtra("desc");
                if(mAlbumBeenList != null) {
                    for( DialogJoinAlbum.AlbumBean bean : mAlbumBeenList) {
                        if(bean.id.equals(albumId)) {
                            bean.name = name;
                            bean.desc = desc;
                            break;
                        }
                    }
                    mAlbumListInfoAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Spreads spacing so that, with includeEdge, the outer edges and the gaps between columns come
     * out equal. With spanCount 2 and spacing 10: column 0 gets left 10, right 5; column 1 gets
     * left 5, right 10; the inner gap is 5+5=10. Without the edges, column 0 gets left 0, right 5,
     * and column 1 gets left 5, right 0.
     */
    public static class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildPosition(view); // item position
            // Assumes every item takes exactly one column, so position modulo spanCount is its
            // column.
            int column = position % spanCount; // item column

            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;

                // Only the first row gets top spacing; every row then gets bottom spacing, so the
                // gaps between rows are not doubled.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                // Without edges, spacing goes only above rows after the first.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    public static class AlbumListInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context mContext;
        private LayoutInflater mInflater;
        private Point mImageSize = null;
        private List<DialogJoinAlbum.AlbumBean> mAlbumBeens;
        private OnItemClickListener mOnItemClickListener;
        /**
         * -1 means the height has not been computed yet.
         */
        private int mItemHeight = -1;

        public AlbumListInfoAdapter(Context context, List<DialogJoinAlbum.AlbumBean> albumBeens) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
            this.mAlbumBeens = albumBeens;
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.mOnItemClickListener = onItemClickListener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // View type 1 inflates the "add album" tile, and any other type an album tile; the
            // type comes from each item's showType.
            return i==1?new AlbumListInfoAdapter.AddAlbumViewHolder(mInflater.inflate(R.layout.item_album_list_add_album,  viewGroup,false))
                    :new AlbumListInfoAdapter.ViewHolder(mInflater.inflate(R.layout.item_albums_list, viewGroup, false));
        }

        @Override
        public int getItemViewType(int position) {
            return mAlbumBeens.get(position).showType;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int i) {
            int type = getItemViewType(i);
            if(type == 1) {
                // The "add album" tile is made square at the shared item height.
                WidgetController.setViewSize(holder.itemView, getItemHeight(), getItemHeight());
            } else {
                AlbumListInfoAdapter.ViewHolder viewHolder = (AlbumListInfoAdapter.ViewHolder) holder;
                Point size = getImageSize();
                DialogJoinAlbum.AlbumBean bean = mAlbumBeens.get(i);
                viewHolder.mTitle.setText(bean.name);
                WidgetController.setViewSize(viewHolder.mLeftTop, size.x, size.y);
                WidgetController.setViewSize(viewHolder.mRightTop, size.x, size.y);
                WidgetController.setViewSize(viewHolder.mLeftBottom, size.x, size.y);
                WidgetController.setViewSize(viewHolder.mRightBottom, size.x, size.y);
                // Reset to the placeholder first, so a recycled holder doesn't keep the previous
                // album's pictures when this album has fewer.
                setImageDefault(viewHolder);
                if (bean.pictures != null)
                    switch (bean.pictures.size()) {
                        case 4:
                            ImageLoaderUtils.loadImage(viewHolder.mLeftTop, bean.pictures.get(0), R.color.default_image_color, size);
                            ImageLoaderUtils.loadImage(viewHolder.mRightTop, bean.pictures.get(1), R.color.default_image_color, size);
                            ImageLoaderUtils.loadImage(viewHolder.mLeftBottom, bean.pictures.get(2), R.color.default_image_color, size);
                            ImageLoaderUtils.loadImage(viewHolder.mRightBottom, bean.pictures.get(3), R.color.default_image_color, size);
                            break;
                        case 3:
                            ImageLoaderUtils.loadImage(viewHolder.mLeftTop, bean.pictures.get(0), R.color.default_image_color, size);
                            ImageLoaderUtils.loadImage(viewHolder.mRightTop, bean.pictures.get(1), R.color.default_image_color, size);
                            ImageLoaderUtils.loadImage(viewHolder.mLeftBottom, bean.pictures.get(2), R.color.default_image_color, size);
                            break;
                        case 2:
                            ImageLoaderUtils.loadImage(viewHolder.mLeftTop, bean.pictures.get(0), R.color.default_image_color, size);
                            ImageLoaderUtils.loadImage(viewHolder.mRightTop, bean.pictures.get(1), R.color.default_image_color, size);
                            break;
                        case 1:
                            ImageLoaderUtils.loadImage(viewHolder.mLeftTop, bean.pictures.get(0), R.color.default_image_color, size);
                            break;
                    }
            }
            // The listeners capture the bind-time position i, and rebinding replaces them.
            if (mOnItemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onItemClick(holder.itemView, i);
                    }
                });

                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        mOnItemClickListener.onItemLongClick(holder.itemView, i);
                        // Returning false leaves the long press unconsumed, so the view's normal
                        // handling still follows.
                        return false;
                    }
                });
            }
        }

        private void setImageDefault (AlbumListInfoAdapter.ViewHolder viewHolder) {
            viewHolder.mLeftTop.setImageResource(R.color.default_image_color);
            viewHolder.mLeftBottom.setImageResource(R.color.default_image_color);
            viewHolder.mRightBottom.setImageResource(R.color.default_image_color);
            viewHolder.mRightTop.setImageResource(R.color.default_image_color);
        }

        @Override
        public int getItemCount() {
            return mAlbumBeens.size();
        }


        /**
         * Computed once and cached: a quarter of the screen width after dip2px(32) is taken off;
         * for 1080 px with dip2px(32)=96, that is 984/4 = 246.
         */
        private Point getImageSize() {
            if(mImageSize == null) {
                int width = (App.getApp().getScreenWidth() - GlobalInfo.getInstance().dip2px(32)) / 4;
                mImageSize = new Point(width, width);
            }
            return mImageSize;
        }

        private int getItemHeight() {
            if(mItemHeight==-1) {
                // Half of the screen width less dip2px(30), plus dip2px(28); for 1080 px with 90
                // and 84 px, that is 495+84 = 579.
                mItemHeight = (App.getApp().getScreenWidth()-GlobalInfo.getInstance().dip2px(30))/2+GlobalInfo.getInstance().dip2px(28);
            }
            return mItemHeight;
        }

        class AddAlbumViewHolder extends RecyclerView.ViewHolder {
            public AddAlbumViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Looks up the title and the four quadrant images once per inflated tile, so binding
         * avoids repeated findViewById calls.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            public TextView mTitle;

            public ImageView mLeftTop;
            public ImageView mRightTop;
            public RoundedImageView mLeftBottom;
            public RoundedImageView mRightBottom;

            public ViewHolder(View itemView) {
                super(itemView);
                mTitle = (TextView)itemView.findViewById(R.id.tv_album_info_title);
                mLeftTop = (ImageView)itemView.findViewById(R.id.img_left_top);
                mRightTop = (ImageView)itemView.findViewById(R.id.img_right_top);
                mLeftBottom = (RoundedImageView)itemView.findViewById(R.id.img_left_bottom);
                mRightBottom = (RoundedImageView)itemView.findViewById(R.id.img_right_bottom);
            }
        }
    }
}
