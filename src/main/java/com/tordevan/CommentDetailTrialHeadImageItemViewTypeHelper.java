/*
 * Image row helper for a trial comment detail that sizes its tagged image to the device window
 * width instead of the default size given to the constructor. updateData sizes and loads the image
 * only when a path is present and hides it otherwise, then attaches the item and a click listener.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.ui.ItemViewTypeHelperManager;

public class CommentDetailTrialHeadImageItemViewTypeHelper extends CommentDetailImageItemViewTypeHelper {

    public CommentDetailTrialHeadImageItemViewTypeHelper(Context context,
            int layoutId, Point defaultSize) {
        // Passes null as the third superclass argument and hands defaultSize to the base class.
        super(context, layoutId, null, defaultSize);
    }

    public View createItemView() 
    {
        View view = super.createItemView();
        ViewHolder holder = new ViewHolder();
        holder.img = (ImageView)view.findViewById(R.id.img_comment_detail);
        return view;
    }
    public void setDataCache(DataCache dataCache)
    {
        // Sets the inherited mDataCache field.
        mDataCache = dataCache;
    }
    @Override
    protected Point getImageSize(CommentDetailImageItem item) 
    {
        // The width comes from the device window, so the image spans the screen; the two-argument
        // overload computes the point from that width.
        Point defaultSize = GlobalInfo.getInstance().loadDeviceWindowSize();
        return getImageSize(item, defaultSize.x);
    }
    public void updateData(View view, ItemViewTypeHelperManager.ItemViewData data, int listItemId)
    {
        final ViewHolder holder = (ViewHolder)view.getTag();
        CommentDetailImageItem item = (CommentDetailImageItem)data;
        Point size = getImageSize(item);
        float viewWidth = size.x;
        float viewHeight = size.y;
        
        
        // An empty or null path hides the view; otherwise the layout params fix its size to size.x
        // by size.y pixels.
        if(!TextUtils.isEmpty(item.imgPath))
        {
            holder.tagImageView.setVisibility(View.VISIBLE);
            holder.tagImageView.setLayoutParams(new LinearLayout.LayoutParams((int)viewWidth, (int)viewHeight));
            holder.tagImageView.loadImage(item.imgPath, item.tagItems);
        }
        else
        {
            holder.tagImageView.setVisibility(View.GONE);
        }
        // The item is stored on the view as its tag before the click listener is attached.
        holder.tagImageView.setTag(item);
        holder.tagImageView.setOnClickListener(new ImageViewOnClick());
    }
}
