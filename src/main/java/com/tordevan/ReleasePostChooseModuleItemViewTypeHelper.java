/*
 * Binds rows of the module (category) chooser. createItemView looks up the name, description and
 * icon views once and stores them in a ViewHolder set as the view tag. updateData reads that tag
 * back, so it only works on views made by createItemView. It fills the row from a
 * ReleasePostModuleItemData and loads the icon at a fixed 35dp square size, which is computed once
 * and then reused.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.ItemViewTypeHelperManager;

import java.io.Serializable;
import java.util.List;

public class ReleasePostChooseModuleItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {

	public ReleasePostChooseModuleItemViewTypeHelper(Context context,
			int layoutId) {
		super(context, layoutId);
	}

    private Point size = null;

    @Override
    public View createItemView() {
        View view = super.createItemView();

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.desc = (TextView) view.findViewById(R.id.tv_module_name_desc);
        viewHolder.icon = (ImageView) view.findViewById(R.id.img_module_pic);
        viewHolder.moduleName = (TextView) view.findViewById(R.id.tv_module_name);

        view.setTag(viewHolder);

        return view;
    }

    @Override
    public void updateData(View view, ItemViewTypeHelperManager.ItemViewData itemData, int position) {

        ReleasePostModuleItemData data = (ReleasePostModuleItemData) itemData;
        ViewHolder holder = (ViewHolder) view.getTag();

        // Only a null description hides the line; an empty string still leaves it visible but
        // blank.
        if (data.description != null) {
            holder.desc.setText(data.description);
            holder.desc.setVisibility(View.VISIBLE);
        } else {
            holder.desc.setVisibility(View.GONE);
        }
        holder.moduleName.setText(data.name);

        //set the icon
        ImageLoaderUtils.loadImage(holder.icon, data.imgUrl, R.drawable.default_product_image_small, getSize(), false);
    }

    /**
     * The pixel size is worked out on the first call and cached, so every row requests the same
     * target size.
     */
    private Point getSize() {
        if (size == null) {
            int width = GlobalInfo.getInstance().dip2px(35);
            size = new Point(width, width);
        }
        return size;
    }

    private class ViewHolder {
        public TextView moduleName;
        public TextView desc;
        public ImageView icon;
    }

    /**
     * One module entry; children holds nested entries of the same type, so modules can form a
     * tree.
     */
    public static class ReleasePostModuleItemData extends ItemViewTypeHelperManager.ItemViewData implements Serializable {

        /**
         * Fixed so that a serialized form of this class stays compatible as long as the fields are
         * unchanged.
         */
        private static final long serialVersionUID = -2537786181091717876L;
        public int priority;
        public int categoryId;
        public String name;
        public String imgUrl;
        public String description;
        public String showType;
        public List<ReleasePostModuleItemData> children;
    }
}
