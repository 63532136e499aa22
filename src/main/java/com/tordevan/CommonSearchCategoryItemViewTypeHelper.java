/*
 * Renders a search-category section: a title above a non-scrolling grid of its sub-categories,
 * each shown as a square image with its name. Tapping a sub-category takes the text after the last
 * "=" in its link as a category id and opens the product list for it. The column width is computed
 * once from the screen width and is used both for the grid columns and for each cell's image size.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.UIHelper;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.UnscrollableGridView;
import com.tordevan.base.ui.WidgetController;

import java.util.List;

public class CommonSearchCategoryItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {
    public CommonSearchCategoryItemViewTypeHelper(Context context, int layoutId) {
        super(context, layoutId);
    }

    class ViewHolder {
        public TextView title;
        public UnscrollableGridView gridView;
    }

    private class CategoryItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item comes from SearchCategoryGridAdapter.getItem, so it is one of the section's
            // sub-categories.
            ChooseFilterProductFragment.ProductCategoryModel model = (ChooseFilterProductFragment.ProductCategoryModel) parent.getItemAtPosition(position);
            String link = model.link;
            // For example, "list?cid=123" gives "123". With no "=" in the link, lastIndexOf
            // returns -1, so the whole link is used.
            String cid = link.substring(link.lastIndexOf("=") + 1);
            UIHelper.goToProductList(mContext, "", cid, null, 0);
        }
    }


    /**
     * One listener instance is shared by every row this helper creates.
     */
    private CategoryItemClickListener mCategoryItemClickListener = new CategoryItemClickListener();

    @Override
    public View createItemView() {
        View view = super.createItemView();
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.title = (TextView) view.findViewById(R.id.tv_search_category_title);
        viewHolder.gridView = (UnscrollableGridView) view.findViewById(R.id.sc_search_category);
        viewHolder.gridView.setColumnWidth(getColumnWidth());
        viewHolder.gridView.setOnItemClickListener(mCategoryItemClickListener);
        view.setTag(viewHolder);
        return view;
    }

    /**
     * -1 marks the width as not yet computed.
     */
    private int mColumnWidth = -1;

    private int getColumnWidth() {
        if (mColumnWidth == -1) {
            int width = GlobalInfo.getInstance().loadDeviceWindowSize().x;
            int padding = GlobalInfo.getInstance().dip2px(20);
            // The screen width minus 20 dp is split into four columns. For example, 1080 px at 3×
            // density gives (1080 − 60) / 4 = 255 px.
            mColumnWidth = (width - padding) / 4;
        }
        return mColumnWidth;
    }

    @Override
    public void updateData(View view, ItemViewTypeHelperManager.ItemViewData itemData, int position) {
        ViewHolder holder = (ViewHolder) view.getTag();
        ChooseFilterProductFragment.ProductCategoryModel productCategoryModel = (ChooseFilterProductFragment.ProductCategoryModel) itemData;
        holder.title.setText(productCategoryModel.name);
        // A new adapter is built on every bind. subChildren must be non-null, since getCount calls
        // size on it.
        SearchCategoryGridAdapter adapter = new SearchCategoryGridAdapter(mContext, productCategoryModel.subChildren);
        holder.gridView.setAdapter(adapter);
    }

    private class SearchCategoryGridAdapter extends BaseAdapter {
        private List<ChooseFilterProductFragment.ProductCategoryModel> datas;
        private LayoutInflater inflater;

        public SearchCategoryGridAdapter(Context context, List<ChooseFilterProductFragment.ProductCategoryModel> datas) {
            this.inflater = LayoutInflater.from(context);
            this.datas = datas;
        }
        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.common_search_history_grid_item,null);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.img);
                holder.textView = (TextView) convertView.findViewById(R.id.tv_img_desc);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Each cell's image is sized to a column-width square. This runs for reused views as
            // well as new ones.
            final Point p = new Point(getColumnWidth(), getColumnWidth());
            WidgetController.setViewSize(holder.imageView, p.x, p.y);

            ChooseFilterProductFragment.ProductCategoryModel model = datas.get(position);
            // Only the first image of a sub-category is loaded. With no images, no load is started
            // for the cell.
            if (model.img != null && model.img.size() > 0) {
                ChooseFilterProductFragment.ProductCategoryImageModel imageModel = model.img.get(0);
                ImageLoaderUtils.loadImage(holder.imageView, imageModel.src, R.color.default_image_color, new Point(0, 0));
            }
            holder.textView.setText(model.name);
            return convertView;
        }
        /**
         * Within this adapter, this nested ViewHolder hides the outer ViewHolder of the same name.
         */
        class ViewHolder
        {
            public ImageView imageView;
            public TextView textView;
        }
    }
}
