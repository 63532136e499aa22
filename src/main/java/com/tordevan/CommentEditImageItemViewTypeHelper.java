/*
 * Renders one attached image in the comment editor grid as a rounded thumbnail, a delete button
 * and a caption field. createItemView builds the views and their listeners once. updateData then
 * stores the current item in the view tags, so the shared text watcher and delete listener act on
 * whichever item a recycled view now shows. Thumbnails are scaled to the screen width minus 20 dp
 * and cached by file path.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.network.ImageInfoReader;
import com.tordevan.base.ui.ItemViewTypeHelperManager;

import java.io.File;

public class CommentEditImageItemViewTypeHelper extends
        ItemViewTypeHelperManager.ItemViewTypeHelper {

    public CommentEditImageItemViewTypeHelper(Context ctx, int layoutId) {
        super(ctx, layoutId);
    }

    private class ViewHolder {
        public RoundedImageView mImage;
        public ImageView mRemoveImageButton;
        public EditText mCommentText; // 评论文字输入框
    }

    @Override
    public View createItemView() {
        View view = super.createItemView();

        // Final so the text watcher below can reach the caption field.
        final ViewHolder viewHolder = new ViewHolder();
        viewHolder.mImage = (RoundedImageView) view.findViewById(R.id.iv_image);// 带圆角的图片显示
        viewHolder.mCommentText = (EditText) view.findViewById(R.id.et_comment);// 评论文字
        viewHolder.mRemoveImageButton = (ImageView) view.findViewById(R.id.iv_delete);// 删除图片按钮
        // The true flag makes the removal act on the fragment's image list.
        viewHolder.mRemoveImageButton.setOnClickListener(new CommentEditFragment.RemoveImageItemOnClickListener(
                true));

        TextWatcher textWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // The item is read from the tag on each change, so a recycled view writes to its
                // current item. setText in updateData also fires this, writing the same text back.
                ReleasePostImageItemViewTypeHelper.ReleasePostImageItemData itemInfo = (ReleasePostImageItemViewTypeHelper.ReleasePostImageItemData) viewHolder.mCommentText
                        .getTag();
                itemInfo.description = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        viewHolder.mCommentText.addTextChangedListener(textWatcher);

        view.setTag(viewHolder);

        return view;
    }

    @Override
    public void updateData(View view, ItemViewTypeHelperManager.ItemViewData itemData, int position) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        ReleasePostImageItemViewTypeHelper.ReleasePostImageItemData dataInfo = (ReleasePostImageItemViewTypeHelper.ReleasePostImageItemData) itemData;
        // Tags are set before setText, so the watcher fired by setText writes to this item and not
        // to the one the view showed before.
        viewHolder.mRemoveImageButton.setTag(dataInfo);
        viewHolder.mCommentText.setTag(dataInfo);
        viewHolder.mCommentText.setText(dataInfo.description);

        Bitmap bm = loadImage(dataInfo.nativePictureUrl);
        if (bm != null) {
            viewHolder.mImage.setImageBitmap(bm);
        } else {
            // Clears the picture so a recycled view does not keep the previous item's image.
            viewHolder.mImage.setImageBitmap(null);
        }
    }

    /**
     * Returns null for a null or empty path, or for a file that does not exist. Otherwise it
     * checks the shared bitmap cache by path, decodes at the item width on a miss, and caches only
     * a non-null result.
     */
    private Bitmap loadImage(String imagePath) {
        Bitmap bm = null;
        if (imagePath == null || imagePath.length() == 0) {
            return bm;
        }
        
        
        bm = ImageInfoReader.getBitmapCache().getBitmap(imagePath);
        if (bm == null) {
            File file = new File(imagePath);
            if (file.exists()) {
                bm = Utility.getInstance().createBitmapByWidth(imagePath,
                        getImageWidth());
                if (bm != null) {
                    ImageInfoReader.getBitmapCache().putBitmap(imagePath, bm);
                }
            }
        }

        return bm;
    }

    /**
     * -1 marks the width as not yet computed.
     */
    private int mImageWidth = -1;

    /**
     * Computed once per helper as the screen width in pixels less 20 dp in pixels. For example, a
     * 1080 px screen at 3x density gives 1080 - 60 = 1020.
     */
    private int getImageWidth() {
        if (-1 != mImageWidth) {
            return mImageWidth;
        }
        Point deviceSize = GlobalInfo.getInstance().loadDeviceWindowSize();
        mImageWidth = deviceSize.x - GlobalInfo.getInstance().dip2px(20);

        return mImageWidth;
    }

}
