/*
 * Manages the grid of category shortcuts in the home header. The constructor builds a type-helper
 * manager with a single MenuItemViewTypeHelper, which getViewTypeHelper hands out so callers can
 * tag their entries. init must run with the row view before hide or updateItemData, because both
 * use the grid found there. updateItemData shows the grid and swaps the adapter's list only when
 * it receives a different list object. Each cell shows a title and an icon, using a placeholder
 * picked by title. A tap reports a statistics event, then opens either the cell's URL or a product
 * list searched by the title.
 */
package com.tordevan;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevan.base.JumpUtil;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.UnscrollableGridView;
import com.tordevan.base.ui.VarietyTypeAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one adapter and one grid at a time; a later init call replaces both.
 */
public class VarietyHomeHeadMenuBar {

    private UnscrollableGridView mGridView;
    private VarietyTypeAdapter mGridAdapter = null;
    private ItemViewTypeHelperManager mTypeHelperManager = null;
    private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfPickedImage = null;

    private Context mContext = null;

    protected View mRootView = null;

    public VarietyHomeHeadMenuBar(Context context) {
        mContext = context;
        // Called here so mViewTypeOfPickedImage exists before any caller asks getViewTypeHelper
        // for it.
        getItemViewTypeHelperManager();
    }

    public VarietyTypeAdapter getGridAdapter() {
        return mGridAdapter;
    }

    /**
     * The view passed in must contain R.id.grid_top_menu; the adapter starts with an empty list
     * until updateItemData fills it.
     */
    protected void init(View swipeRefreshView) {
        mRootView = swipeRefreshView;

        mGridView = (UnscrollableGridView) swipeRefreshView.findViewById(R.id.grid_top_menu);

        mGridAdapter = new VarietyTypeAdapter(swipeRefreshView.getContext(), getItemViewTypeHelperManager(), getData());
        mGridView.setAdapter(mGridAdapter);
    }

    /**
     * Throws NullPointerException if init has not run, because mGridView is set only there.
     */
    protected void hide() {
        mGridView.setVisibility(View.GONE);
    }

    /**
     * Creates the manager and its one helper on the first call only; later calls, such as the one
     * from init, return the same instance, so the adapter and getViewTypeHelper share one helper.
     */
    private ItemViewTypeHelperManager getItemViewTypeHelperManager() {
        if (mTypeHelperManager == null) {
            mTypeHelperManager = new ItemViewTypeHelperManager();

            // 图像布局
            mViewTypeOfPickedImage = new MenuItemViewTypeHelper(mContext, R.layout.variety_home_top_menu_item);
            mTypeHelperManager.addType(mViewTypeOfPickedImage);
        }
        return mTypeHelperManager;
    }

    public ItemViewTypeHelperManager.ItemViewTypeHelper getViewTypeHelper() {
        return mViewTypeOfPickedImage;
    }

    /**
     * A fresh empty list for the initial adapter.
     */
    private List<ItemViewTypeHelperManager.ItemViewData> getData() {
        List<ItemViewTypeHelperManager.ItemViewData> list = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
        return list;
    }

    public void updateItemData(List<ItemViewTypeHelperManager.ItemViewData> listData)
    {
        mGridView.setVisibility(View.VISIBLE);
        // Reference comparison: passing the same list object again, even after changing its
        // contents, skips notifyDataSetChanged; only the visibility is restored.
        if (listData != mGridAdapter.getListData())
        {
            mGridAdapter.setListData(listData);
            mGridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * One grid cell; an empty mUrlLink, the default, sends a tap to the product search instead of
     * a URL.
     */
    public static class HeadNewMenuBarItem extends ItemViewTypeHelperManager.ItemViewData
    {
        public String mImage;
        public String mTitle;
        public int mCid;
        public String mUrlLink = "";

        public String getmTitle() {
            return mTitle;
        }

        public void setmTitle(String mTitle) {
            this.mTitle = mTitle;
        }

        public String getmImage() {
            return mImage;
        }

        public void setmImage(String mImage) {
            this.mImage = mImage;
        }

        public int getmCid() {
            return mCid;
        }

        public void setmCid(int mCid) {
            this.mCid = mCid;
        }

        public String getmUrlLink() {
            return mUrlLink;
        }

        public void setmUrlLink(String mUrlLink) {
            this.mUrlLink = mUrlLink;
        }
    }

    public static class MenuItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper
    {
        public MenuItemViewTypeHelper(Context context, int resId)
        {
            super(context, resId);
        }

        /**
         * Caches the icon, title and clickable layout in a holder tagged on the cell view;
         * updateUIData relies on that tag.
         */
        @Override
        public View createItemView()
        {
            View view = super.createItemView();

            ViewHolder holder = new ViewHolder();
            holder.mIcon = (ImageView) view.findViewById(R.id.image_item);
            holder.mTitle = (TextView) view.findViewById(R.id.text_item);
            holder.mItemLayout = (ViewGroup) view.findViewById(R.id.layout_menuItem);
            view.setTag(holder);

            return view;
        }

        @Override
        public void updateData(View rootViewOfItem, ItemViewTypeHelperManager.ItemViewData data, int position)
        {
            updateUIData(rootViewOfItem, data, position);
        }

        /**
         * Static so the cell can be bound without a helper instance; it needs a view built by
         * createItemView and a HeadNewMenuBarItem, or the casts fail.
         */
        public static void updateUIData(View rootViewOfItem, ItemViewTypeHelperManager.ItemViewData data, int position) {
            ViewHolder holder = (ViewHolder) rootViewOfItem.getTag();
            final HeadNewMenuBarItem item = (HeadNewMenuBarItem) data;

            holder.mTitle.setText(item.mTitle);

            loadIcon(holder.mIcon, item.mImage, item.mTitle);

            holder.mItemLayout.setTag(item);
            // A new listener is set on every bind, and it captures this item, so a recycled cell
            // always acts on its current entry.
            holder.mItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The report is sent before the navigation, on both branches.
                    StatisticsDataHelper.EventClickReportData report = new StatisticsDataHelper.EventClickReportData("Home");
                    report.appendParam("EventClick", "类别");
                    report.appendParam("Category", item.mTitle);
                    StatisticsDataHelper.getInstance().report(report);

                    if (!TextUtils.isEmpty(item.mUrlLink))
                    {
                        JumpUtil.onJumpHandler(view.getContext(), "url", item.mUrlLink);
                    }
                    else
                    {
                        // The search text is stored in ProductListDataCache before the fragment is
                        // pushed.
                        ProductListDataCache.getInstance().setSearchText(item.mTitle);
                        FragmentSwitcher.getInstance().pushFragmentInNewActivity(view.getContext(), new ProductListFragment());
                    }
                }
            });
        }

        /**
         * Picks a bundled drawable by exact title match; unknown titles keep the first default,
         * and a null title throws NullPointerException at equals.
         */
        private static void loadIcon(ImageView icon, String iconUrl, String tilte)
        {
            int default_resid = R.drawable.icon_top_menu_hf;
            if(tilte.equals("护肤"))       default_resid = R.drawable.icon_top_menu_hf;
            else if(tilte.equals("彩妆")) default_resid = R.drawable.icon_top_menu_cz;
            else if(tilte.equals("香水"))  default_resid = R.drawable.icon_top_menu_xs;
            else if(tilte.equals("护发"))  default_resid = R.drawable.icon_top_menu_hufa;
            else if(tilte.equals("身体护理")) default_resid = R.drawable.icon_top_menu_sthl;
            else if(tilte.equals("男士"))  default_resid = R.drawable.icon_top_menu_man;

            else if(tilte.equals("礼物套装")) default_resid = R.drawable.icon_top_menu_lptz;
            else if(tilte.equals("工具"))    default_resid = R.drawable.icon_top_menu_gj;

            // The chosen drawable is passed to ImageLoaderUtils.initOptions for the load of
            // iconUrl.
            ImageLoaderUtils.loadImage(iconUrl, icon, ImageLoaderUtils.initOptions(
                default_resid));
        }


        /**
         * Set as the cell view's tag; the layout reference carries the item and the click
         * listener.
         */
        public static class ViewHolder
        {
            public ImageView mIcon;
            public TextView mTitle;
            public ViewGroup mItemLayout;
        }
    }
}
