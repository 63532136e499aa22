/*
 * A FrameLayout that asks the server for recommended users to follow and shows one of two layouts
 * based on how many users the current user already follows. Every response to loadRecommendData
 * sets the shared follow count and decides the layout: at 0 it shows a grid in which users are
 * preselected and followed together, at 1 to 9 it shows a horizontal list with a follow button per
 * user, and at 10 or more it hides itself. commitFollow sends the follow request for both layouts,
 * adds to the same count and reports it through FollowRecommendEventCallback. Both adapters read
 * the static FollowRecommendData.domain, which the load sets before any item is bound.
 */
package com.tordevan.base.ui;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.makeramen.roundedimageview.RoundedImageView;
import com.tordevan.PostPublishImageProcessFragment;
import com.tordevan.R;
import com.tordevan.StatisticsDataHelper;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.stickercamera.App;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.animators.ScaleInTopAnimator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeautyGroupFollowRecommend extends FrameLayout {

    /**
     * Null until the first successful load with fewer than 10 follows; each such load replaces it
     * with a new adapter over the freshly parsed list.
     */
    private FollowRecommendAdapter mFollowRecommendAdapter;
    private SeldomFollowRecommendAdapter mSeldomFollowRecommendAdapter;
    private UnscrollableGridView mUnscrollableGridView;
    private RecyclerView mRecyclerView;
    private Context mContext;
    private TextView mFollowChange;
    private TextView mStartFollow;
    private int mFollowCount;
    private View mNoFollowView;
    private View mSeldomFollowView;
    private FollowRecommendEventCallback mRecommendEventCallback;
    /**
     * Owned by this view and handed to mSeldomFollowRecommendAdapter once, so loads refill it in
     * place rather than replacing it; the adapter's remove also shrinks this same list.
     */
    private List<FollowRecommendData> mSeldomFollowRecommendDatas = new ArrayList<>();

    public BeautyGroupFollowRecommend(Context context) {
        super(context);
        initView(context);
    }

    public BeautyGroupFollowRecommend(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Both layouts are inflated without a parent and added as children, so the findViewById calls
     * below search both of them. The view starts GONE and stays hidden until a load response
     * decides which child, if any, to show.
     */
    private void initView(Context context) {
        mContext = context;
        mNoFollowView = LayoutInflater.from(context).inflate(R.layout.view_beauty_group_follow_recommend, null);
        mSeldomFollowView = LayoutInflater.from(context).inflate(R.layout.view_beauty_group_seldom_follow_recommend, null);
        addView(mNoFollowView);
        addView(mSeldomFollowView);
        // NO follow view;
        mUnscrollableGridView = (UnscrollableGridView) findViewById(R.id.unscrollableGridView_follow_recommend);
        // The grid columns and the horizontal list items share getColumnWidth, so a user card is
        // the same width in both layouts.
        mUnscrollableGridView.setColumnWidth(getColumnWidth());
        mStartFollow = (TextView) findViewById(R.id.tv_start_follow);
        mFollowChange = (TextView) findViewById(R.id.follow_change);
        //seldom follow view;
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_seldom_follow);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.addItemDecoration(new PostPublishImageProcessFragment.SpaceItemDecoration(App.getApp().dp2px(10.0f)));
        mRecyclerView.setItemAnimator(new ScaleInTopAnimator());
        mRecyclerView.getItemAnimator().setAddDuration(300);
        mRecyclerView.getItemAnimator().setRemoveDuration(300);
        ViewGroup.LayoutParams layout = mRecyclerView.getLayoutParams();
        // The list is a single row of item cards, so its height is set to the card's natural
        // height plus 15dp.
        layout.height = getColumnWidthHeight() + App.getApp().dp2px(15.0f);
        mSeldomFollowRecommendAdapter = new SeldomFollowRecommendAdapter(mContext, mSeldomFollowRecommendDatas);
        mRecyclerView.setAdapter(mSeldomFollowRecommendAdapter);
        initListener();
        loadRecommendData(false);
        setVisibility(GONE);
    }

    private void initListener() {
        mStartFollow.setOnClickListener(new StatisticsDataHelper.OnClickListenerWithStatistics("美妆圈关注－一键关注") {

            @Override
            public void onClick(View v) {
                super.onClick(v);
                // Recommended users start selected, so unless the user has deselected some, this
                // holds every user shown in the grid.
                List<FollowRecommendData> selectedRecommed = mFollowRecommendAdapter.getSelectedRecommed();
                if (selectedRecommed.size() == 0) {
                    InformationBox.getInstance().Toast(mContext, mContext.getString(R.string.beauty_group_toast_not_select));
                } else {
                    // Joins the ids with commas and drops the trailing one: ids 12 and 34 give
                    // "12,34". The empty case was handled above, so there is always a comma to
                    // delete.
                    StringBuffer stringBuffer = new StringBuffer();
                    for (FollowRecommendData followRecommendData : selectedRecommed) {
                        stringBuffer.append(followRecommendData.userId + ",");
                    }
                    stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                    // Reload is true so the grid is refilled with fresh recommendations after the
                    // follow succeeds.
                    commitFollow(stringBuffer.toString(), true, selectedRecommed.size());
                }
            }
        });

        mFollowChange.setOnClickListener(new StatisticsDataHelper.OnClickListenerWithStatistics("美妆圈关注－换一换") {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                // Passing true shows a loading view only for this user-started refresh; the
                // initial load and reload() load silently.
                loadRecommendData(true);
            }
        });
    }

    /**
     * Sends one GET that follows every id in followId. On success it adds addFollowCount to the
     * running count, reloads when isReload is set, and reports ONEKEY_FOLLOW with the new total.
     * On failure it only shows the server's message, so the count and the lists stay as they are.
     */
    private void commitFollow(String followId, final boolean isReload, final int addFollowCount) {
        String url = "beauty/user/follow/addSome?userIds=" + followId;
        PostRequestHelper.postJsonInfo(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                BaseCommDataParser baseParser = new BaseCommDataParser();
                if (baseParser.parse(response) != 0) {
                    InformationBox.getInstance().Toast(mContext, baseParser.getMessage());
                } else {
                    InformationBox.getInstance().Toast(mContext, mContext.getString(R.string.post_detail_follow_success));
                    // This is a local running total: the grid path adds the number of selected
                    // users, a list follow adds 1, and the next load overwrites it with the
                    // server's followNum.
                    mFollowCount = mFollowCount + addFollowCount;
                    if (isReload) {
                        loadRecommendData(false);
                    }
                    if (mRecommendEventCallback != null) {
                        mRecommendEventCallback.onEvent(FollowRecommendEventCallback.ONEKEY_FOLLOW, mFollowCount);
                    }
                }
            }
        }, null, new LoadingDataView(mContext));
    }

    public void setNoFollowVisible(int visible) {
        mNoFollowView.setVisibility(visible);
    }

    public void setSeldomFollowVisible(int visible) {
        mSeldomFollowView.setVisibility(visible);
    }

    public void setEventCallback(FollowRecommendEventCallback callback) {
        this.mRecommendEventCallback = callback;
    }

    /**
     * Splits the window width, less 50dp, into three columns: with a 1080 px window and dip2px(50)
     * returning 150, each column is (1080 - 150) / 3 = 310 px.
     */
    private int getColumnWidth() {
        Point sw = GlobalInfo.getInstance().loadDeviceWindowSize();
        return ((sw.x - GlobalInfo.getInstance().dip2px(50)) / 3);
    }

    /**
     * Measure specs of 0 are UNSPECIFIED, so this returns the item layout's natural height without
     * any parent constraint.
     */
    private int getColumnWidthHeight() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.beauty_group_follow_recommend_item, null);
        view.measure(0, 0);
        return view.getMeasuredHeight();
    }

    /**
     * Fetches the recommendations and the follow count, then chooses what to show. followNum below
     * 10 makes this view visible: 0 shows only the grid and 1 to 9 shows only the list. 10 or more
     * hides the whole view. Both adapters are filled with the same parsed objects, so a user's
     * isSelected flag is shared between them.
     */
    private void loadRecommendData(boolean isShowLoading) {
        String apiUrl = "beauty/recommendUsers";
        PostRequestHelper.postJsonInfo(Request.Method.GET, apiUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                BaseCommDataParser baseParser = new BaseCommDataParser();
                if (baseParser.parse(response) != 0) {
                    InformationBox.getInstance().Toast(mContext, baseParser.getMessage());
                } else {
                    try {
                        JSONObject dataJSON = response.getJSONObject("data");
                        // Set before parsing so every image URL built in the adapters uses this
                        // prefix.
                        FollowRecommendData.domain = dataJSON.getString("domain.upload.img");
                        mFollowCount = dataJSON.getInt("followNum");
                        // The callback fires before the show or hide decision and also fires when
                        // 10 or more follows hide the view.
                        if (mRecommendEventCallback != null) {
                            mRecommendEventCallback.onEvent(FollowRecommendEventCallback.LOAD_DATA_COMPLETE, mFollowCount);
                        }
                        if (mFollowCount < 10) {
                            List<FollowRecommendData> followRecommendDatas = parseRecommendData(dataJSON);
                            setVisibility(VISIBLE);
                            if (mFollowCount == 0) {
                                mNoFollowView.setVisibility(VISIBLE);
                                mSeldomFollowView.setVisibility(GONE);
                            } else {
                                mNoFollowView.setVisibility(GONE);
                                mSeldomFollowView.setVisibility(VISIBLE);
                            }
                            mFollowRecommendAdapter = new FollowRecommendAdapter(followRecommendDatas, mContext);
                            mUnscrollableGridView.setAdapter(mFollowRecommendAdapter);
                            // Refills the shared list in place because the RecyclerView adapter
                            // keeps a reference to it, not a copy.
                            mSeldomFollowRecommendDatas.clear();
                            mSeldomFollowRecommendDatas.addAll(followRecommendDatas);
                            mSeldomFollowRecommendAdapter.notifyDataSetChanged();
                        } else {
                            setVisibility(GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            }
        }, null, null, isShowLoading ? new LoadingDataView(mContext) : null);
    }

    /**
     * Reads the "users" array into new data objects, each left selected by default. If any entry
     * lacks one of the four keys, the JSONException propagates and no partial list is returned.
     */
    public static List<FollowRecommendData> parseRecommendData(JSONObject jsonObject) throws JSONException {
        JSONArray jsonArray = jsonObject.getJSONArray("users");
        List<FollowRecommendData> followRecommendDatas = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            FollowRecommendData recommendData = new FollowRecommendData();
            recommendData.level = object.getString("gradeDesc");
            recommendData.nickname = object.getString("nickName");
            recommendData.userHeadUrl = object.getString("headPicUrl");
            recommendData.userId = object.getInt("id");
            followRecommendDatas.add(recommendData);
        }
        return followRecommendDatas;
    }

    public void reload() {
        loadRecommendData(false);
    }

    private class FollowRecommendAdapter extends BaseAdapter {
        private List<FollowRecommendData> followRecommendDatas;
        private LayoutInflater layoutInflater;
        private Point mImageSize = null;

        public FollowRecommendAdapter(List<FollowRecommendData> followRecommendDatas, Context context) {
            this.followRecommendDatas = followRecommendDatas;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return followRecommendDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return followRecommendDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds a new list on each call from the isSelected flags that the item click listeners
         * toggle.
         */
        public List<FollowRecommendData> getSelectedRecommed() {
            List<FollowRecommendData> recommendDatas = new ArrayList<>();
            for (FollowRecommendData data : followRecommendDatas) {
                if (data.isSelected) {
                    recommendDatas.add(data);
                }
            }
            return recommendDatas;
        }

        /**
         * The click listener is bound again on every call, so a recycled row always toggles the
         * data item at its current position. The indicator image is switched first and the flag
         * flipped after, which keeps the two in step.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final FollowRecommendData followRecommendData = followRecommendDatas.get(position);
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.beauty_group_follow_recommend_item, null);
                viewHolder = new ViewHolder();
                viewHolder.root = convertView;
                viewHolder.level = (TextView) convertView.findViewById(R.id.tv_level);
                viewHolder.nickName = (TextView) convertView.findViewById(R.id.tv_nick_name);
                viewHolder.selectStatus = (ImageView) convertView.findViewById(R.id.tv_select_status);
                viewHolder.userHead = (RoundedImageView) convertView.findViewById(R.id.selectableRoundedImageView_head_icon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            ImageLoaderUtils.loadImage(viewHolder.userHead, FollowRecommendData.domain + "/" + followRecommendData.userHeadUrl, R.drawable.default_product_image_small, getImageSize());
            if (followRecommendData.isSelected) {
                viewHolder.selectStatus.setImageResource(R.drawable.yuan_xuanze_3x);
            } else {
                viewHolder.selectStatus.setImageResource(R.drawable.yuan_weixuan_3x);
            }
            viewHolder.nickName.setText(followRecommendData.nickname);
            viewHolder.level.setText(followRecommendData.level);
            final ViewHolder holder = viewHolder;
            viewHolder.root.setOnClickListener(new StatisticsDataHelper.OnClickListenerWithStatistics("美妆圈关注－选中状态") {
                @Override
                public void onClick(View v) {
                    super.onClick(v);
                    if (followRecommendData.isSelected) {
                        holder.selectStatus.setImageResource(R.drawable.yuan_weixuan_3x);
                    } else {
                        holder.selectStatus.setImageResource(R.drawable.yuan_xuanze_3x);
                    }
                    followRecommendData.isSelected = !followRecommendData.isSelected;
                }
            });
            return convertView;
        }

        /**
         * Lazily creates a 40dp square size, reused for every avatar load.
         */
        private Point getImageSize() {
            if (mImageSize == null) {
                int width = GlobalInfo.getInstance().dip2px(40);
                mImageSize = new Point(width, width);
            }
            return mImageSize;
        }

        class ViewHolder {
            public View root;
            public RoundedImageView userHead;
            public TextView nickName;
            public TextView level;
            public ImageView selectStatus;
        }
    }

    public static class FollowRecommendData {
        public int userId;
        public String nickname;
        public String level;
        public String userHeadUrl;
        /**
         * True by default, so the grid shows every user preselected. In the list this flag guards
         * against following the same user twice.
         */
        public boolean isSelected = true;
        /**
         * Static, so it is shared by all instances and both adapters; it is written by each
         * successful load.
         */
        public static String domain;
    }


    private class SeldomFollowRecommendAdapter extends RecyclerView.Adapter<SeldomFollowRecommendAdapter.ViewHolder> {
        private Context context;
        private List<FollowRecommendData> photoItems;
        private LayoutInflater inflater;
        private Point mImageSize = null;

        public SeldomFollowRecommendAdapter(Context context, List<FollowRecommendData> datas) {
            this.context = context;
            this.photoItems = datas;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = inflater.inflate(R.layout.beauty_group_follow_recommend_item, viewGroup, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, int position) {
            // Each bind sets the card width to the grid column width, so list cards match grid
            // cells.
            ViewGroup.LayoutParams layout = viewHolder.root.getLayoutParams();
            layout.width = getColumnWidth();
            final FollowRecommendData item = photoItems.get(position);
            ImageLoaderUtils.loadImage(viewHolder.userHead, FollowRecommendData.domain + "/" + item.userHeadUrl, R.drawable.default_product_image_small, getImageSize());
            // List items have no selection state; the select indicator is hidden and the follow
            // button is shown instead.
            viewHolder.selectStatus.setVisibility(GONE);
            viewHolder.recommend.setVisibility(VISIBLE);
            viewHolder.nickName.setText(item.nickname);
            viewHolder.level.setText(item.level);
            viewHolder.recommend.setOnClickListener(new StatisticsDataHelper.OnClickListenerWithStatistics("美妆圈关注－关注加号") {
                @Override
                public void onClick(View v) {
                    // Only the first tap on an item acts: the flag flips to false before the
                    // removal and follow, so a second tap during the removal animation does
                    // nothing. The statistics call sits inside the guard, so only acting taps are
                    // counted.
                    if (item.isSelected) {
                        super.onClick(v);
                        item.isSelected = !item.isSelected;
                        remove(item);
                        // Follows this single user with a count of 1 and no reload, so the
                        // remaining list stays in place.
                        commitFollow(item.userId + "", false, 1);
                    }

                }
            });
        }

        /**
         * indexOf relies on equals, which FollowRecommendData does not override, so this finds the
         * exact item object. It removes the item from the shared list and animates the removal
         * with the 300 ms remove duration.
         */
        public void remove(FollowRecommendData data) {
            int position = photoItems.indexOf(data);
            photoItems.remove(position);
            notifyItemRemoved(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return photoItems.size();
        }

        private Point getImageSize() {
            if (mImageSize == null) {
                int width = GlobalInfo.getInstance().dip2px(40);
                mImageSize = new Point(width, width);
            }
            return mImageSize;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            public View root;
            public RoundedImageView userHead;
            public TextView nickName;
            public TextView recommend;
            public TextView level;
            public ImageView selectStatus;

            public ViewHolder(View itemView) {
                super(itemView);
                this.root = itemView;
                this.level = (TextView) itemView.findViewById(R.id.tv_level);
                this.nickName = (TextView) itemView.findViewById(R.id.tv_nick_name);
                this.selectStatus = (ImageView) itemView.findViewById(R.id.tv_select_status);
                this.recommend = (TextView) itemView.findViewById(R.id.tv_recommend);
                this.userHead = (RoundedImageView) itemView.findViewById(R.id.selectableRoundedImageView_head_icon);
            }
        }
    }


    /**
     * ONEKEY_FOLLOW follows any successful follow from either layout and carries the updated
     * running count. LOAD_DATA_COMPLETE follows each successful load and carries the server's
     * followNum.
     */
    public static interface FollowRecommendEventCallback {
        public static int ONEKEY_FOLLOW = 1;
        public static int LOAD_DATA_COMPLETE = 2;

        public void onEvent(int type, int followCount);
    }

}
