/*
 * Grid item helper whose holder has one ImageView slot and whose updateData binds nothing.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;

import com.tordevan.base.Debuger;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.ItemViewTypeHelperManager;

public class CommentDialogGridItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper
{
    private class ViewHolder
    {
        public ImageView mImageView;
    }
    public CommentDialogGridItemViewTypeHelper(Context context, int layoutId) 
    {
        super(context, layoutId);
    }

    @Override
    public View createItemView() 
    {
        View view = super.createItemView();
        ViewHolder holder = new ViewHolder();
        // The holder is set as the tag so the view carries a ViewHolder like the other helpers.
        view.setTag(holder);
        return view;
    }

    @Override
    public void updateData(View view, ItemViewTypeHelperManager.ItemViewData itemData, int listItemId) 
    {
    }
    private void loadImage(ImageView imgView, String url)
    {
        // Loads only while TestImageListFragment.getFragment() returns a fragment; otherwise
        // nothing happens. Images are requested at 480 by 320 with a small product placeholder.
        BaseFragment fragment = TestImageListFragment.getFragment();
        if(fragment != null)
        {
            Debuger.printfLog(String.format("test download url: %s", url));
            
            // use ImageLoader
            ImageLoaderUtils.loadImage(imgView, url, R.drawable.default_product_image_small, new Point(480, 320));
        }
    }
}
