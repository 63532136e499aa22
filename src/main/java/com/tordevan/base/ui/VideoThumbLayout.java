/*
 * Shows a horizontal strip of video thumbnail tiles scaled so that one screen width covers the
 * shorter of the clip length and maxDuration, and makes the JPEG frames for those tiles with
 * FFmpeg. The public init call works out the pixel scale, builds the tile list and the child
 * views, then either starts extracting frames or loads the tiles that are already cached.
 * Extraction runs in batches of up to mPageSize frames on an AsyncTask. Each finished batch calls
 * checkLoadThumb again, which loads images for tiles in view and starts the next batch when a
 * visible tile still has no file. One shared flag, mThumbLoading, keeps this to a single batch at
 * a time.
 */
package com.tordevan.base.ui;

import android.app.Activity;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tordevan.base.Crypto;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.yixia.camera.FFMpegUtils;
import com.yixia.camera.util.DeviceUtils;
import com.yixia.camera.util.FileUtils;
import com.yixia.videoeditor.adapter.UtilityAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class VideoThumbLayout extends LinearLayout {
    private Context mContext;
    /**
     * Per-video cache folder, set by prepareThumbs; the background task reads it and writes into
     * it, so it must be set before loadThumb runs.
     */
    private File mThubmDir;
    private String videoPath;
    protected int mStartTime;
    protected int mEndTime;
    private int mVideoWidth;
    private int mVideoHeight;
    private int mThumbWidth;
    private int mWindowWidth;
    /**
     * Pixels per second of video. For example, a 1000 px window showing 60 s gives about 16.67.
     */
    private float mSecondWidth;
    /**
     * Strip width for minDuration at the same scale; it is computed but no code here reads it.
     */
    private int mMinWidth;
    /**
     * Width of the whole strip for the full mDuration, which is the point where tiles stop and the
     * last tile may be cut narrower.
     */
    private int mMaxWidth;
    private boolean mPrepared;
    /**
     * True from the moment a batch is started until its onPostExecute runs. While it is set,
     * loadThumb refuses new batches and checkLoadThumb does nothing.
     */
    private volatile boolean mThumbLoading;
    /**
     * Number of the next thumbnail file the background poll waits for. It starts at 1 for every
     * batch.
     */
    private int thumbsIndex;
    private OnLoadThumbListener mOnLoadThumbListener;
    private int mDuration;
    private int maxDuration;
    private int minDuration;

    public VideoThumbLayout(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public VideoThumbLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    /**
     * Field initializers run before the constructor body, so mPageSize is already 10 here. A 1000
     * px window therefore gives 100 px tiles, which means ten tiles fill the window.
     */
    private void init() {
        mPrepared = false;
        // The screen width minus 16 dp on each side is the window that the chosen duration is
        // spread across.
        mWindowWidth = DeviceUtils.getScreenWidth(getContext()) - GlobalInfo.getInstance().dip2px(16) * 2;
        mThumbWidth = mWindowWidth / mPageSize;
    }

    /**
     * Returns an empty string when position has no child. For negative or too-large positions,
     * getChildAt gives null or the bounds check fails.
     */
    public String getThumbPath(int position) {
        if (position < getChildCount()) {
            VideoThumbImageView iv = (VideoThumbImageView) getChildAt(position);
            if (iv != null) {
                return iv.getThumbPath();
            }
        }
        return "";
    }

    /**
     * Must run before any loading. The scale uses min(duration, maxDuration), so a clip longer
     * than maxDuration makes a strip wider than the window, while a shorter clip exactly fills it.
     */
    public void init(File thumbDir, String videoPath, int duration, int maxDuration, int minDuration, int videoWidth, int videoHeight,
            OnLoadThumbListener onLoadThumbListener) {
        this.videoPath = videoPath;

        this.mDuration = duration;
        this.maxDuration = maxDuration;
        this.minDuration = minDuration;
        this.mVideoWidth = videoWidth;
        this.mVideoHeight = videoHeight;

        this.mOnLoadThumbListener = onLoadThumbListener;

        if (duration < maxDuration) {
            set60sVideo(duration, thumbDir);
        } else {
            set60sVideo(maxDuration, thumbDir);
        }
    }

    /**
     * Stops the native job tagged "snapimage". A polling loop in loadThumb sees that the job has
     * ended and returns.
     */
    public void killSnapImage() {
        UtilityAdapter.FFmpegKill("snapimage");
    }

    /**
     * Example: window 1000, shown duration 60000, mDuration 90000 and minDuration 3000 give
     * mSecondWidth 16.67, mMaxWidth 1500 and mMinWidth 50. With a null thumbDir, no tiles or views
     * are made and the view is only marked prepared.
     */
    private void set60sVideo(int duration, File thumbDir) {
        mSecondWidth = mWindowWidth / (duration / 1000.0f);
        mMaxWidth = mDuration * mWindowWidth / duration;
        mMinWidth = minDuration * mWindowWidth / duration;
        mStartTime = 0;
        mEndTime = duration;
        mThumbLoading = false;
        if (thumbDir == null) {
            mPrepared = true;
        } else {
            if (!thumbDir.exists()) {
                thumbDir.mkdirs();
            }
            prepareThumbs(thumbDir, videoPath);
        }
    }

    /**
     * Every video gets its own subfolder named by the MD5 of its path, so frames cached for one
     * video are never shown for another.
     */
    private void prepareThumbs(File thumbCacheDir, String videoPath) {
        String pathKey = Crypto.md5(videoPath);
        File thumbDir = new File(thumbCacheDir, pathKey);

        if (!thumbDir.exists()) {
            thumbDir.mkdirs();
        }

        thumbs = new ArrayList<Thumb>();

        // One Thumb is added per mThumbWidth step until the strip reaches mMaxWidth. Because this
        // is a do-while, there is at least one tile even when mMaxWidth is zero or negative.
        int w = 0;
        do {
            boolean firstDraw = false;
            // The start time in ms of the tile's left edge. With 100 px tiles at 16.67 px/s, the
            // tiles start at 0, 6000, 12000 ms and so on.
            int startTime = (int) (w / mSecondWidth * 1000);

            w += mThumbWidth;
            // Only tiles that lie fully inside mMaxWidth are drawn right away. With mMaxWidth
            // 1450, the fifteenth tile ends at 1500 and is left for checkLoadThumb.
            if (w <= mMaxWidth) {
                firstDraw = true;
            }

            // Indices are 1-based and match the thumb_N.jpg names that ffmpeg writes with
            // -start_number.
            int thumbIndex = thumbs.size() + 1;
            String thumbPath = FileUtils.concatPath(thumbDir.getPath(), "thumb_" + thumbIndex + ".jpg");

            if (startTime > mDuration)
                startTime = mDuration;

            thumbs.add(new Thumb(firstDraw, thumbPath, thumbIndex, startTime));
        } while (w < mMaxWidth);

        mThubmDir = thumbDir;
        loadVideoThumbImageView(thumbs, videoPath);

        // If the folder is missing or empty, extraction starts from the first tile at time 0.
        // Otherwise the cached files are used and only the gaps are filled.
        if (!thumbDir.exists() || !thumbDir.canRead() || !thumbDir.isDirectory() || thumbDir.list() == null || thumbDir.list().length <= 0) {
            loadThumb(1, 0);
        } else {
            checkLoadThumb();
        }
    }

    private ArrayList<Thumb> thumbs;
    /**
     * Batch size for each ffmpeg run, and also the number of tiles that fit across the window.
     */
    private int mPageSize = 10;

    /**
     * Posted again by loadThumb while another "snapimage" job is busy, so the check runs once more
     * after it.
     */
    private final Runnable mRecheck = new Runnable() {
        @Override
        public void run() {
            checkLoadThumb();
        }
    };

    /**
     * Replaces all child views with one square tile per Thumb. The last tile takes only the width
     * left before mMaxWidth and is cropped rather than stretched. mPrepared is set even when the
     * list or path is empty.
     */
    private void loadVideoThumbImageView(ArrayList<Thumb> thumbs, String videoPath) {
        if (thumbs != null && thumbs.size() > 0 && !TextUtils.isEmpty(videoPath)) {
            removeAllViews();
            GlobalInfo.getInstance().dip2px(18);

            int w = 0;
            for (Thumb thumb : thumbs) {
                VideoThumbImageView iv = new VideoThumbImageView(getContext(), thumb.thumbPath, mWindowWidth, thumb.index, thumb.startTime);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mThumbWidth, mThumbWidth);
                // Example: mMaxWidth 1450 and w 1400 give a last tile 50 px wide.
                if (mThumbWidth + w <= mMaxWidth) {
                    lp.width = mThumbWidth;
                    iv.setScaleType(ImageView.ScaleType.FIT_XY);
                } else {
                    lp.width = mMaxWidth - w;
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }

                if (thumb.firstDraw) {
                    iv.loadImage();
                }
                addView(iv, lp);
                w += mThumbWidth;
            }
        }
        mPrepared = true;
    }

    /**
     * Calls the listener on every pass, then checks only the inner tiles: the first and last
     * children are skipped. A tile whose file is already valid is loaded. Otherwise a batch starts
     * at that tile's index; once one batch is running, the guard in loadThumb makes the later
     * calls in the same loop return false.
     */
    public void checkLoadThumb() {
        if (!mThumbLoading) {
            if (mOnLoadThumbListener != null) {
                mOnLoadThumbListener.loadThumbSuccess();
            }

            for (int i = 0; i < getChildCount(); i++) {
                if (i > 0 && i < getChildCount() - 1) {
                    VideoThumbImageView v = (VideoThumbImageView) getChildAt(i);
                    if (v != null) {
                        // The tile's position is worked out from its 1-based index, not from its
                        // layout. Index 3 with 100 px tiles spans 200 to 300.
                        int right = v.getThumbIndex() * mThumbWidth;
                        int left = right - mThumbWidth;
                        // Tiles are in index order, so once a left edge passes the window's right
                        // edge (moved on by the scrolling parent's offset) all later tiles are off
                        // screen too.
                        if (left > mWindowWidth + ((View) getParent()).getScrollX()) {
                            break;
                        }

                        if (v.needLoad()) {
                            if (v.checkThumb()) {
                                v.loadImage();
                            } else {
                                loadThumb(v.getThumbIndex(), v.getThumbPosition());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Same scan as checkLoadThumb, but it runs while a batch is in progress and ignores
     * mThumbLoading. It only shows files that already exist and never starts extraction.
     */
    private void checkLoadThumb2() {
        if (mOnLoadThumbListener != null) {
            mOnLoadThumbListener.loadThumbSuccess();
        }

        for (int i = 0; i < getChildCount(); i++) {
            if (i > 0 && i < getChildCount() - 1) {
                VideoThumbImageView v = (VideoThumbImageView) getChildAt(i);
                if (v != null) {
                    int right = v.getThumbIndex() * mThumbWidth;
                    int left = right - mThumbWidth;
                    if (left > mWindowWidth + ((View) getParent()).getScrollX()) {
                        break;
                    }

                    if (v.needLoad()) {
                        if (v.checkThumb()) {
                            v.loadImage();
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true only when a background batch was actually started. startIndex is a 1-based tile
     * index and startTime is in ms.
     */
    private boolean loadThumb(int startIndex, int startTime) {
        boolean loading = false;
        if (thumbs != null && !TextUtils.isEmpty(videoPath) && !mThumbLoading) {
            if (UtilityAdapter.FFmpegIsRunning("snapimage")) {
                // The other strip's job writes the same frames: look again once it may be done.
                removeCallbacks(mRecheck);
                postDelayed(mRecheck, 500);
                return false;
            }
            Debuger.printfLog("loadThumb...");
            mThumbLoading = true;
            // Tiles left from startIndex to the end. For example, 15 tiles with startIndex 11
            // leave 5.
            int remain = thumbs.size() - (startIndex - 1);
            // A full page of 10 is used when it fits. With 15 tiles, startIndex 1 gives 10 and
            // startIndex 11 gives 5. startIndex 16 gives 0, which is rejected next and clears the
            // flag.
            int vframes = mPageSize + startIndex <= thumbs.size() + 1 ? mPageSize : remain;

            if (vframes <= 0) {
                mThumbLoading = false;
                return false;
            }

            final int finalVframes = vframes;
            // Seconds of video per tile, for example 100 px divided by 16.67 px/s gives 6.0 s. It
            // becomes the ffmpeg frame interval, -r 1/r.
            final float r = mThumbWidth / mSecondWidth;

            AsyncTask<Void, Void, Boolean> thumbTask = new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(Void... params) {
                    if (mThubmDir == null) {
                        return false;
                    }
                    String tempCropPath = FileUtils.concatPath(mThubmDir.getPath(), "temp.mp4");
                    if (Thread.currentThread().isInterrupted()) {
                        return false;
                    } else {
                        // Wait until the filter job releases FFmpeg
                        while (UtilityAdapter.FFmpegIsRunning("filter_main")) {
                            if (Thread.currentThread().isInterrupted()) {
                                return false;
                            } else {
                                SystemClock.sleep(1000);
                            }
                        }
                        // For a later start, a stream-copied segment of (frames + 1) tile lengths
                        // is cut first, so that frame extraction can begin at zero inside it. The
                        // extra tile length is margin for the last frame.
                        if (startTime > 0.0f) {
                            FileUtils.deleteFile(tempCropPath);

                            String cmd = String.format(Locale.US, "ffmpeg %s -ss %.2f -i \"%s\" -t %.2f -vcodec copy -acodec copy \"%s\"", FFMpegUtils.getLogCommand(), startTime / 1000f, videoPath, (finalVframes + 1) * r, tempCropPath);

                            int ret = UtilityAdapter.FFmpegRun("", cmd);
                            if (ret != 0) {
                                return false;
                            }
                        } else {
                            // Starting at zero needs no cut, so the source file is read directly.
                            tempCropPath = videoPath;
                        }

                        int videoRotation = 0;
                        if (videoPath != null) {
                            // The rotation metadata key needs API 17. Older devices read it
                            // through the native adapter. Any error or missing value counts as no
                            // rotation.
                            if (DeviceUtils.hasJellyBeanMr1()) {
                                MediaMetadataRetriever mediaMetadata = new MediaMetadataRetriever();
                                try {
                                    mediaMetadata.setDataSource(videoPath);
                                    String rotationText = mediaMetadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                                    if (!TextUtils.isEmpty(rotationText)) {
                                        try {
                                            videoRotation = Integer.parseInt(rotationText);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            videoRotation = 0;
                                        }
                                    } else {
                                        videoRotation = 0;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    videoRotation = 0;
                                } finally {
                                    try {
                                        mediaMetadata.release();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                videoRotation = UtilityAdapter.VideoGetMetadataRotate(videoPath);
                            }
                        }
                        Debuger.printfLog("mVideoRotation = " + videoRotation);
                        if (Thread.currentThread().isInterrupted()) {
                            return false;
                        } else {
                            StringBuffer ffmpeg = new StringBuffer();
                            if (videoRotation != 0) {
                                ffmpeg.append(" -vf ");
                                // Negative rotations are normalized first, so -90 becomes 270.
                                int rotation = (videoRotation + 360) % 360;
                                switch (rotation) {
                                // transpose=1 turns frames clockwise and transpose=2
                                // counter-clockwise, so frames appear upright. 180 flips both
                                // axes.
                                case 90:
                                    ffmpeg.append("transpose=1 ");
                                    break;
                                case 180:
                                    ffmpeg.append("\"vflip,hflip\" ");
                                    break;
                                case 270:
                                    ffmpeg.append("transpose=2 ");
                                    break;
                                }
                            }
                            // The "thumb_%d.jpg" pattern is added after String.format. Its %d
                            // therefore reaches ffmpeg as the image sequence number instead of
                            // being used by Java. The quote left open in the format string is
                            // closed by that suffix.
                            String cmd = String.format(Locale.US, "ffmpeg %s -i \"%s\" -r 1/%.1f -start_number %d -vframes %d -s %dx%d %s \"%s",FFMpegUtils.getLogCommand(), tempCropPath, r, startIndex, finalVframes, mVideoWidth, mVideoHeight,
                                    ffmpeg, mThubmDir.getPath()) + File.separator + "thumb_%d.jpg\"";
                            Debuger.printfLog("cmd = " + cmd);

                            int ret = UtilityAdapter.FFmpegRun("snapimage", cmd);

                            boolean success = false;
                            if (ret == 0) {
                                success = true;
                            }

                            // Refresh the views as each thumbnail file appears
                            thumbsIndex = 1;
                            while (!Thread.currentThread().isInterrupted()) {
                                if (!UtilityAdapter.FFmpegIsRunning("snapimage")) {
                                    return success;
                                }
                                File file = new File(mThubmDir.getPath() + File.separator, String.format(Locale.US, "thumb_%d.jpg", thumbsIndex));
                                if (!file.exists() || !file.canRead() || file.length() <= 0) {
                                    try {
                                        Thread.sleep(100);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // The context must be an Activity, because these casts and
                                    // runOnUiThread depend on it.
                                    if (mContext != null) {
                                        Activity activity = (Activity) mContext;
                                        if (activity != null && !activity.isFinishing()) {
                                            activity.runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    checkLoadThumb2();
                                                }
                                            });
                                        }
                                    }
                                    thumbsIndex++;
                                }
                            }

                            // Reached only on interrupt. It kills the job and reports failure.
                            UtilityAdapter.FFmpegKill("snapimage");

                            return false;
                        }
                    }
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    mThumbLoading = false;
                    if (result) {
                        if (getContext() != null) {
                            if (Thread.currentThread().isInterrupted()) {
                                return;
                            }
                            Activity activity = (Activity) getContext();
                            if (activity != null && !activity.isFinishing()) {
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        checkLoadThumb();
                                    }
                                });
                            }
                        }
                    }
                }
            };
            thumbTask.execute();
            loading = true;
        }
        return loading;
    }

    /**
     * Called each time checkLoadThumb or checkLoadThumb2 scans the tiles, not only once at the
     * end.
     */
    public interface OnLoadThumbListener {
        public void loadThumbSuccess();
    }

    /**
     * Plan for one tile: whether it is drawn at once, its file path, its 1-based index and its
     * start time in ms, clamped to the video duration.
     */
    private static class Thumb {
        public Thumb(boolean firstDraw, String thumbPath, int thumbIndex, int startTime) {
            this.firstDraw = firstDraw;
            this.thumbPath = thumbPath;
            index = thumbIndex;
            this.startTime = startTime;
        }

        public boolean firstDraw;
        public String thumbPath;
        public int index;
        public int startTime;
    }
}
