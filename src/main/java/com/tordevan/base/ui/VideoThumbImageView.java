package com.tordevan.base.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;

/**
 * One tile of a video thumbnail strip: shows the frame file ffmpeg writes for its index once that
 * file exists.
 */
public class VideoThumbImageView extends ImageView {
    private final String mThumbPath;
    private final int mWindowWidth;
    private final int mThumbIndex;
    private final int mThumbPosition;
    private boolean mLoaded;

    public VideoThumbImageView(Context context, String thumbPath, int windowWidth, int thumbIndex, int thumbPosition) {
        super(context);
        mThumbPath = thumbPath;
        mWindowWidth = windowWidth;
        mThumbIndex = thumbIndex;
        mThumbPosition = thumbPosition;
    }

    public String getThumbPath() {
        return mThumbPath;
    }

    public int getThumbIndex() {
        return mThumbIndex;
    }

    /** Start time of this tile in the video, in milliseconds. */
    public int getThumbPosition() {
        return mThumbPosition;
    }

    public boolean needLoad() {
        return !mLoaded;
    }

    /** Whether the frame file is there and not empty. */
    public boolean checkThumb() {
        File file = new File(mThumbPath);
        return file.exists() && file.canRead() && file.length() > 0;
    }

    /** Shows the frame, decoded at about a tenth of the strip width; does nothing until it exists. */
    public void loadImage() {
        if (!checkThumb()) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mThumbPath, options);
        int target = Math.max(1, mWindowWidth / 10);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= target) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(mThumbPath, options);
        if (bitmap != null) {
            setImageBitmap(bitmap);
            mLoaded = true;
        }
    }
}
