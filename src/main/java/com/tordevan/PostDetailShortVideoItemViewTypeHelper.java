/*
 * Provides list rows for a short video, sizing the image view as a square as wide as the screen.
 * createItemView stores the holder in the view's tag, but updateData binds nothing, so every row
 * keeps whatever the layout itself shows.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;

import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.WidgetController;
import com.stickercamera.App;

public class PostDetailShortVideoItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {
    private class ViewHolder {
        ImageView imageView;
    }
    public PostDetailShortVideoItemViewTypeHelper(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public View createItemView() {
        View view = super.createItemView();
        ViewHolder vh = new ViewHolder();
        vh.imageView = (ImageView) view.findViewById(R.id.image_video);
        int w = App.getApp().getScreenWidth();
        WidgetController.setViewSize(vh.imageView,w,w);
        view.setTag(vh);
        return view;
    }

    @Override
    public void updateData(View view, ItemViewTypeHelperManager.ItemViewData itemData, int position) {
    }

    private Point imageSize;

    /**
     * Computes the square side from the screen width on the first call and caches it in imageSize
     * for later calls.
     */
    private Point getImageSize() {
        if (imageSize == null) {
            int w = App.getApp().getScreenWidth();
            imageSize = new Point(w,w);
        }
        return imageSize;
    }
}
