/*
 * Lets the user trim an imported video to a time window, pick a cover frame from a thumbnail strip
 * and switch its sound on or off. It then cuts the chosen window with an ffmpeg command and opens
 * the edit screen. The video path and an optional MediaObject arrive as fragment arguments; once
 * the player is prepared, the selection view and cover strip are set up from the duration and
 * playback starts. While playing, a handler re-posts a progress message every 20 ms that moves the
 * timeline marker and loops playback back to the selection start at its end. Playback jumps of
 * more than 500 ms shift the selection, saving the earlier bounds so they can be restored on loop
 * or used for encoding. The sound tab state decides both the preview volume and whether audio is
 * copied or dropped in the output.
 */
package com.tordevan;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.SelectableRoundedImageView;
import com.tordevan.base.ui.TextureVideoView;
import com.tordevan.base.ui.TimelineView;
import com.tordevan.base.ui.VideoSelectionView;
import com.tordevan.base.ui.VideoThumbLayout;
import com.tordevan.base.ui.VideoViewTouch;
import com.stickercamera.App;
import com.yixia.camera.FFMpegUtils;
import com.yixia.camera.VCamera;
import com.yixia.camera.model.MediaObject;
import com.yixia.camera.util.MediaUtils;
import com.yixia.camera.util.StringUtils;
import com.yixia.videoeditor.adapter.UtilityAdapter;

import java.io.File;
import java.util.Locale;

public class PostPublishVideoProcessFragment extends BaseFragment implements View.OnClickListener, MediaPlayer.OnPreparedListener,
        TextureVideoView.OnPlayStateListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnVideoSizeChangedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnCompletionListener,
        VideoSelectionView.OnSeekBarChangeListener,
        VideoSelectionView.OnSwich60sListener {

    /**
     * Built in onCreateView when no "mediaObject" argument is given; its output video path is
     * where the ffmpeg cut is written.
     */
    protected MediaObject mMediaObject;
    /**
     * Read from the source file's metadata inside the encoding task when not already positive.
     */
    private int mVideoRotation = 0;
    private String mVideoPath;
    private String mTargetPath;
    private VideoViewTouch mVideoView;
    private ImageView mPlayController;
    private TimelineView mTimeLineView;
    private VideoSelectionView mVideoSelection;
    /**
     * 视频剪辑面板与封面剪辑面板
     */
    private RelativeLayout mVideoPreviewLayout;
    private ImageView mCoverImage;

    private LinearLayout mVideoClippingLayout;
    private RelativeLayout mCoverSelectLayout;
    private VideoThumbLayout mCoverListLayout;
    private ImageView mCoverIndicatorImage;
    private ImageView mClippingIndicatorImage;

    /**
     * 视频封面手势
     */
    private GestureDetector mCoverGestureDetector;
    /**
     * 视频封面拖动对象布局
     */
    private RelativeLayout mCoverPreviewLayout;
    private SelectableRoundedImageView mCoverPreviewImage;

    /**
     * {@link #clippingClick()}
     */
    private RelativeLayout mClippingTabLayout;
    /**
     * {@link #coverClick()}
     */
    private RelativeLayout mCoverTabLayout;
    /**
     * {@link #soundClick()}
     */
    private RelativeLayout mSoundTabLayout;

    /**
     * 音效切换指示图标
     */
    private ImageView mSoundIndicatorImage;

    private RelativeLayout.LayoutParams mCoverPreviewLayoutParams;
    /**
     * Playback position seen on the previous progress tick; 0 means no earlier sample, which turns
     * off the jump and end-of-loop checks until a tick records one. onSeekComplete resets it.
     */
    private long lastPosition = 0;
    /**
     * Selection bounds saved just before setLinePosition shifted the selection after a jump; they
     * are restored when the loop wraps and used in place of the live bounds when encoding while
     * mIsChangeTime is set.
     */
    private int mPreChangedStartTime;
    private int mPreChangedEndTime;
    private boolean mIsChangeTime;
    /**
     * Player duration in ms, -1 until onPrepared fills it.
     */
    private int mDuration = -1;

    /**
     * Right edges, in pixels along the cover strip, of ten equal slots; slot i maps to thumbnail i
     * of the cover list.
     */
    private int[] arrayWidth;
    /**
     * After initCoverSelect this holds the usable strip width: screen width minus the preview
     * frame width minus 16 dp of margin on each side.
     */
    private int mCoverPreviewWidth;
    /**
     * Stays false until the preview frame has a laid-out width above 0, so the slot edges are
     * recomputed on later calls.
     */
    private boolean mCoverWidthMeasured;
    private boolean mTempVideoTranscodeFinishd;
    /**
     * Thumbnail file chosen as cover; encoding is refused while it is empty, and it is passed on
     * to the edit fragment.
     */
    private String mCoverSelectPath;

    /**
     * Tapping the video toggles between play and pause; on start a progress tick is posted at
     * once. Returning true marks the tap as handled.
     */
    private VideoViewTouch.OnTouchEventListener mOnVideoTouchListener = new VideoViewTouch.OnTouchEventListener() {

        @Override
        public boolean onClick() {
            if (mVideoView.isPlaying()) {
                mVideoView.pauseClearDelayed();
            } else {
                mVideoView.start();
                mHandler.sendEmptyMessage(HANDLE_PROGRESS);
            }
            return true;
        }

        @Override
        public void onVideoViewUp() {

        }

        @Override
        public void onVideoViewDown() {

        }

    };
    /**
     * Message kinds for mHandler: HANDLE_PROGRESS drives the playback marker and looping,
     * HANDLE_SEEKTO applies a finished selection drag.
     */
    private static final int HANDLE_PROGRESS = 1;
    private static final int HANDLE_SEEKTO = 2;

    /**
     * Created on the thread that builds the fragment, so its messages run there and may touch
     * views.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_PROGRESS:
                    if (mVideoView.isPlaying()) {
                        long position = mVideoView.getCurrentPosition();
                        //判断时间是否为最后时间，如果是则暂停到开始时间
                        if ((position >= mVideoSelection.getEndTime() && lastPosition != 0) &&
                                (Math.abs((position - lastPosition)) < 500)
                                || position == mVideoView.getDuration()) {
                            Debuger.printfLog("simon", "step1");
                            // A shifted selection is put back to the bounds it had before the
                            // jump, so the loop returns to the user's own window.
                            if (mIsChangeTime) {
                                Debuger.printfLog("simon",
                                        "当前重设的历史StartTime>>" + mPreChangedStartTime + ">>>" + "当前记录的历史endTime>>>" + mPreChangedEndTime);
                                mVideoSelection.setStartTime(mPreChangedStartTime);
                                mVideoSelection.setEndTime(mPreChangedEndTime);
                                mIsChangeTime = false;
                            }
                            Debuger.printfLog("simon", "暂停了?position ::" + position + "endTime::" + mVideoSelection.getEndTime() + "view.getDuration::" + mVideoView.getDuration());
                            int startTime = mVideoSelection.getStartTime();
                            // Pausing before the seek leaves the player resting on the start
                            // frame; onSeekComplete then clears lastPosition and the shift state.
                            mVideoView.pauseClearDelayed();
                            mVideoView.seekTo(startTime);
                        } else {
                            Debuger.printfLog("simon", "step2");
                            setLinePosition();
                            // Re-posting only in this branch keeps a single 20 ms tick chain
                            // running while playback stays inside the window.
                            sendEmptyMessageDelayed(HANDLE_PROGRESS, 20);
                        }
                        setProgress();
                    } else if (mVideoView.isPaused()) {
                        Debuger.printfLog("simon", "step3");
                        if (mIsChangeTime) {
                            Debuger.printfLog("", "当前重设的历史StartTime>>" + mPreChangedStartTime + ">>>" + "当前记录的历史endTime>>>" + mPreChangedEndTime);
                            mVideoSelection.setStartTime(mPreChangedStartTime);
                            mVideoSelection.setEndTime(mPreChangedEndTime);
                            mIsChangeTime = false;
                        }
                        int startTime = mVideoSelection.getStartTime();
                        mVideoView.seekTo(startTime);
                        setProgress();
                    }
                    break;
                case HANDLE_SEEKTO:

                    // Skipped while the activity is closing.
                    if (!getActivity().isFinishing()) {
                        int startTime = mVideoSelection.getStartTime();
                        if (mVideoView.isPlaying()) {
                            // While playing, the player loops the new window; when paused it only
                            // shows the start frame.
                            mVideoView.loopDelayed(startTime, mVideoSelection.getEndTime());
                        } else {
                            mVideoView.seekTo(startTime);
                        }
                        setProgress();
                    }

                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen flag is applied to the host activity's window.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_post_publish_video_process, container, false);
        setRootView(root);

        // Both arguments are optional, but without a non-empty "videoPath" the activity closes and
        // initViews is never run.
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("videoPath"))
            mVideoPath = bundle.getString("videoPath");
        if (bundle != null && bundle.containsKey("mediaObject"))
            mMediaObject = (MediaObject) bundle.getSerializable("mediaObject");

        if (TextUtils.isEmpty(mVideoPath)) {
            getActivity().finish();
        } else {
            if (mMediaObject == null) {
                // Without a supplied MediaObject, one is made from a timestamp key in the camera
                // cache directory; when a target path is set, its name becomes the key and its
                // parent the directory, which is created first.
                String key = "" + System.currentTimeMillis();
                String path = VCamera.getVideoCachePath();
                if (StringUtils.isNotEmpty(mTargetPath)) {
                    File file = new File(mTargetPath);
                    if (!file.exists())
                        file.mkdirs();
                    key = file.getName();
                    path = file.getParent() + "/";
                }
                mTargetPath = path + key;
                mMediaObject = new MediaObject(key, mTargetPath, 2048);
            }
            initViews();
        }
        return root;
    }

    private void initViews() {
        ImageView backImg = (ImageView) mRootView.findViewById(R.id.image_back);
        TextView nextText = (TextView) mRootView.findViewById(R.id.tv_next);
        mVideoPreviewLayout = (RelativeLayout) mRootView.findViewById(R.id.preview_layout);
        mVideoView = (VideoViewTouch) mRootView.findViewById(R.id.preview);
        mPlayController = (ImageView) mRootView.findViewById(R.id.play_controller);
        mCoverImage = (ImageView) mRootView.findViewById(R.id.image_cover);
        LinearLayout toolTabArea = (LinearLayout) mRootView.findViewById(R.id.layout_area);
        mClippingTabLayout = (RelativeLayout) mRootView.findViewById(R.id.layout_clipping);
        mCoverTabLayout = (RelativeLayout) mRootView.findViewById(R.id.layout_cover);
        mSoundTabLayout = (RelativeLayout) mRootView.findViewById(R.id.layout_sound);
        mClippingIndicatorImage = (ImageView) mRootView.findViewById(R.id.image_indicator_clipping);
        mCoverIndicatorImage = (ImageView) mRootView.findViewById(R.id.image_indicator_cover);
        mSoundIndicatorImage = (ImageView) mRootView.findViewById(R.id.image_indicator_sound);
        RelativeLayout toolArea = (RelativeLayout) mRootView.findViewById(R.id.toolbar_area);
        mVideoClippingLayout = (LinearLayout) mRootView.findViewById(R.id.layout_video_clipping);
        mVideoSelection = (VideoSelectionView) mRootView.findViewById(R.id.video_selection_view);
        mTimeLineView = (TimelineView) mRootView.findViewById(R.id.timeLineView);
        mCoverSelectLayout = (RelativeLayout) mRootView.findViewById(R.id.layout_cover_select);
        mCoverListLayout = (VideoThumbLayout) mRootView.findViewById(R.id.layout_cover_list);
        mCoverPreviewLayout = (RelativeLayout) mRootView.findViewById(R.id.layout_cover_preview);
        mCoverPreviewImage = (SelectableRoundedImageView) mRootView.findViewById(R.id.image_cover_preview);

        backImg.setOnClickListener(this);
        nextText.setOnClickListener(this);
        mClippingTabLayout.setOnClickListener(this);
        mCoverTabLayout.setOnClickListener(this);
        mSoundTabLayout.setOnClickListener(this);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnPlayStateListener(this);
        mVideoView.setOnTouchEventListener(mOnVideoTouchListener);

        mVideoView.setOnInfoListener(this);
        mVideoView.setOnVideoSizeChangedListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnSeekCompleteListener(this);
        mVideoView.setOnCompletionListener(this);
        mVideoSelection.setOnSeekBarChangeListener(this);
        mVideoSelection.setOnSwich60sListener(this);

        ViewGroup.LayoutParams lp = toolTabArea.getLayoutParams();
        // The tab area takes what is left below the square preview (one screen width tall), the
        // 115 dp tool bar and a further 50 dp. For example, a 1920 px tall, 1080 px wide screen at
        // 3 px per dp gives 1920 − 1080 − 345 − 150 = 345 px.
        lp.height = TordevanApp.getInstance().getScreenHeight() - App.getApp().getScreenWidth() - App.getApp().dp2px(115) - App.getApp().dp2px(50);

        lp = toolArea.getLayoutParams();
        lp.height = App.getApp().dp2px(115);

        lp = mVideoPreviewLayout.getLayoutParams();
        lp.height = App.getApp().getScreenWidth();

        lp = mCoverImage.getLayoutParams();
        lp.height = App.getApp().getScreenWidth();

        mCoverPreviewLayoutParams = (RelativeLayout.LayoutParams) mCoverPreviewLayout.getLayoutParams();

        mCoverGestureDetector = new GestureDetector(getActivity(), new CoverGestureListener());

        // Touches on the cover strip go to the gesture detector, which moves the cover frame; with
        // no detector the touch is not consumed.
        mCoverListLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return null != mCoverGestureDetector && mCoverGestureDetector.onTouchEvent(event);
            }
        });

        // Setting the video path starts preparation, which later calls onPrepared. soundClick
        // flips the sound tab once, selecting it and using system volume if it starts unselected.
        // initCoverSelect runs before layout, when widths read as 0, so onDown repeats the slot
        // measurement.
        parseIntentUrl();
        clippingClick();
        soundClick();
        initCoverSelect();
    }

    @Override
    public void onClick(View v) {
        // One click report is built for each click and sent after the switch, even for ids that
        // match no case, in which case it carries no parameter.
        StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("PostPublish");
        switch (v.getId()) {
            case R.id.image_back:
                //do back
                getActivity().finish();

                reportData.appendParam("EventClick", "视频处理-返回按钮");
                break;
            case R.id.tv_next:
                startEncoding();
                reportData.appendParam("EventClick", "视频处理-下一步");
                break;
            case R.id.layout_cover:
                coverClick();
                reportData.appendParam("EventClick", "视频处理-底部栏封面");
                break;
            case R.id.layout_clipping:
                clippingClick();
                reportData.appendParam("EventClick", "视频处理-底部栏剪裁");
                break;
            case R.id.layout_sound:
                soundClick();
                reportData.appendParam("EventClick", "视频处理-底部栏声音");
                break;
        }

        StatisticsDataHelper.getInstance().report(reportData);
    }

    /**
     * Shows the trimming panel with the live preview and hides the cover panel; the sound tab is
     * left as it is.
     */
    private void clippingClick() {
        mClippingTabLayout.setSelected(true);
        mCoverTabLayout.setSelected(false);
        mVideoPreviewLayout.setVisibility(View.VISIBLE);
        mCoverImage.setVisibility(View.GONE);
        mVideoClippingLayout.setVisibility(View.VISIBLE);
        mCoverSelectLayout.setVisibility(View.GONE);
        mClippingIndicatorImage.setVisibility(View.VISIBLE);
        mCoverIndicatorImage.setVisibility(View.GONE);
    }

    /**
     * Shows the cover panel with a still image in place of the preview, pauses playback, and
     * re-runs the cover selection, which snaps the frame back to the first slot.
     */
    private void coverClick() {
        mClippingTabLayout.setSelected(false);
        mCoverTabLayout.setSelected(true);
        mVideoPreviewLayout.setVisibility(View.GONE);
        mCoverImage.setVisibility(View.VISIBLE);
        mVideoClippingLayout.setVisibility(View.GONE);
        mCoverSelectLayout.setVisibility(View.VISIBLE);
        mClippingIndicatorImage.setVisibility(View.GONE);
        mCoverIndicatorImage.setVisibility(View.VISIBLE);
        if (mVideoView.isPlaying()) {
            mVideoView.pauseClearDelayed();
        }
        initCoverSelect();
    }

    /**
     * Toggles the sound tab: selected means the preview plays at system volume and the ffmpeg cut
     * copies the audio track; unselected mutes the preview and drops audio with -an.
     */
    private void soundClick() {
        if (mSoundTabLayout.isSelected()) {
            mSoundTabLayout.setSelected(false);
            if (mVideoView != null) {
                mVideoView.setVolume(0);
            }
        } else {
            mSoundTabLayout.setSelected(true);
            if (mVideoView != null) {
                mVideoView.setVolume(TextureVideoView.getSystemVolumn(getActivity()));
            }
        }
    }

    private void parseIntentUrl() {
        // Only a local path that is missing on disk is rejected here; other non-empty paths go
        // straight to the player.
        if (StringUtils.isEmpty(mVideoPath) || (MediaUtils.isNative(mVideoPath) && !new File(mVideoPath).exists())) {
            InformationBox.getInstance().Toast(getActivity(), getString(R.string.record_camera_import_video_exists));
            getActivity().finish();
        } else {
            // The player is released before the new path is set, so any earlier playback is
            // dropped.
            mVideoView.release();
            mVideoView.setVideoPath(mVideoPath);
        }
    }

    // ================================VideoView,MediaController Listener
    // start
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // When the media server has died the same path is reloaded. Returning false lets
        // MediaPlayer go on to call onCompletion.
        if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {// 媒体服务异常终止，重新加载视频
            mVideoView.release();
            mVideoView.setVideoPath(mVideoPath);
        }
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onStateChanged(boolean playing) {
        // Removing pending ticks before sending a new one keeps a single tick chain when play
        // starts repeatedly.
        if (playing) {
            mHandler.removeMessages(HANDLE_PROGRESS);
            mHandler.sendEmptyMessage(HANDLE_PROGRESS);
            mPlayController.setVisibility(View.GONE);
        } else {
            // On pause the marker is cleared, ticks stop and the play button shows.
            clearLine();
            mHandler.removeMessages(HANDLE_PROGRESS);
            mPlayController.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Preparation ends the loading dialog and fixes the duration that the timeline and both
        // thumbnail views use.
        mDialogHelper.dismissProgressDialog();
        mDuration = mVideoView.getDuration();
        mTimeLineView.setDuration(mDuration);

        // Videos under 3000 ms are rejected and the screen closes.
        if (mDuration < 3000) {
            InformationBox.getInstance().Toast(getActivity(), getString(R.string.video_import_duration_too_short));
            getActivity().finish();
        } else {
            // The trimming selection and the cover strip get the same cache directory, video path,
            // duration and fixed numbers; the cover strip also gets the video dimensions.
            mVideoSelection.init(
                    new File(GlobalInfo.getSdVideoCoverCache()),
                    mVideoPath,
                    mDuration,
                    15000,
                    3000);

            mCoverListLayout.init(
                    new File(GlobalInfo.getSdVideoCoverCache()),
                    mVideoPath,
                    mDuration,
                    15000,
                    3000,
                    mVideoView.getVideoWidth(),
                    mVideoView.getVideoHeight(),
                    new VideoThumbLayout.OnLoadThumbListener() {
                        @Override
                        public void loadThumbSuccess() {
                            // Once thumbnails exist and no cover has been picked yet, seekTo(0)
                            // selects the first one.
                            if (TextUtils.isEmpty(mCoverSelectPath)) {
                                seekTo(0);
                            }
                        }
                    });
            // 播放视频
            mVideoView.start();
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
    }

    @Override
    public void onProgressChanged() {
        // While the selection is dragged, playback pauses and shows the frame at the new start.
        if (mVideoView != null) {
            if (mVideoView.isPlaying()) {
                mVideoView.pauseClearDelayed();
            }
            int startTime = mVideoSelection.getStartTime();
            mVideoView.seekTo(startTime);
            setProgress();
        }
    }

    @Override
    public void onProgressEnd() {
        // Drag ends that come within 20 ms of each other collapse into one HANDLE_SEEKTO, since
        // any pending message is dropped before the new one is queued.
        if (mHandler.hasMessages(HANDLE_SEEKTO)) {
            mHandler.removeMessages(HANDLE_SEEKTO);
        }
        mHandler.sendEmptyMessageDelayed(HANDLE_SEEKTO, 20);
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Debuger.printfLog("simon","[ImportVideoActivity]onSeekComplete...");
        // Clearing lastPosition stops the seek itself from being seen as a jump on the next tick,
        // and the saved pre-shift bounds are discarded with it.
        lastPosition = 0;
        mPreChangedStartTime = 0;
        mPreChangedEndTime = 0;
        mIsChangeTime = false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        //当在初始化播放就完成播放状态的情况下，显示播放按钮
        if (!mVideoView.isPlaying()) {
            mPlayController.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onChanged() {
        // When the 60-second switch fires, playback pauses and returns to the start of the file.
        if (mVideoView != null) {
            mVideoView.pauseClearDelayed();
            mVideoView.seekTo(0);
        }
    }

    // ================================VideoView,MediaController Listener
    // end
    private void setLinePosition() {
        // Returns before any selection change when there is no player.
        if (mVideoView == null) {
            return;
        }

        int startTime = mVideoSelection.getStartTime();
        int endTime = mVideoSelection.getEndTime();
        long position = mVideoView.getCurrentPosition();
        // 播放位置跳变超过500ms时，将选区平移到当前位置
        if (lastPosition != 0 && Math.abs((position - lastPosition)) > 500) {
            // The old bounds are kept, then the window keeps its length but moves to start at the
            // new position. For example, start 2000, end 17000 and a jump to 9000 give start 9000
            // and end 24000, with 2000 and 17000 saved.
            mPreChangedStartTime = startTime;
            mPreChangedEndTime = endTime;
            endTime = (int) position + (endTime - startTime);
            startTime = (int) position;
            mVideoSelection.setStartTime(startTime);
            mVideoSelection.setEndTime(endTime);
            mVideoSelection.setStartTime(startTime);
            mVideoSelection.setEndTime(endTime);
            mIsChangeTime = true;
        }
        // Each tick records the position, so the next jump check compares samples about 20 ms
        // apart.
        lastPosition = position;
        // The marker is drawn on the inner selection view using the bounds as possibly shifted
        // above.
        if (mVideoSelection != null && mVideoSelection.mVideoSelection != null) {
            mVideoSelection.mVideoSelection.setLinePosition(position, startTime, endTime);
        }
    }

    private void clearLine() {
        if (mVideoSelection != null && mVideoSelection.mVideoSelection != null) {
            mVideoSelection.mVideoSelection.clearLine();
        }
    }

    private long setProgress() {
        return 0;
    }

    private void startEncoding() {
        // Encoding waits until a cover thumbnail has been chosen.
        if(TextUtils.isEmpty(mCoverSelectPath)) {
            InformationBox.getInstance().Toast(getActivity(), getString(R.string.cover_is_loading));
            return;
        }

        // Thumbnail extraction is stopped in both views, and any ffmpeg job already running is
        // killed, before a new cut starts.
        if (mVideoSelection != null) {
            mVideoSelection.killSnapImage();
        }
        if (mCoverListLayout != null) {
            mCoverListLayout.killSnapImage();
        }

        if (UtilityAdapter.FFmpegIsRunning("")) {
            UtilityAdapter.FFmpegKill("");
        }

        if (mMediaObject != null) {
            mVideoView.pauseClearDelayed();
            Debuger.printfLog("samuel"," mVideoSelection.getStartTime()" +
                    mVideoSelection.getStartTime() + "<><>mPreStartTime::" + mPreChangedStartTime);
            final String outputVideoPath = mMediaObject.getOutputVideoPath();
            float endTime = mVideoSelection.getVideoTime() / 1000F;
            int startTimetmp = 0;
            int endTimetmp = 0;
            // While a shift is active, the saved pre-shift start is used instead of the shifted
            // window's start.
            if (mIsChangeTime) {
                startTimetmp = mPreChangedStartTime;
                endTimetmp = mPreChangedEndTime;
            } else {
                startTimetmp = mVideoSelection.getStartTime();
                endTimetmp = mVideoSelection.getEndTime();
            }
            // Only the start is captured for the task; the cut length comes from getVideoTime when
            // the command is built.
            final int startTime = startTimetmp;
            mTempVideoTranscodeFinishd = false;
            Debuger.printfLog("startTime / 1000F, (endTime - startTime) / 1000F " + startTime / 1000F + "," + mVideoSelection.getVideoTime() / 1000F);

            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // The progress dialog is shown only if the activity is not closing.
                    if (!getActivity().isFinishing()) {
                        mDialogHelper.showProgressDialog(getString(R.string.dialog_encoding_text));
                    }
                }

                @Override
                protected Boolean doInBackground(Void... params) {
                    // check thumb is loading
                    while (mVideoSelection.isThumbLoading()) {
                        SystemClock.sleep(500);
                    }

                    if (mVideoRotation <= 0) {
                        mVideoRotation = UtilityAdapter.VideoGetMetadataRotate(mVideoPath);
                    }

                    // The output file and its parent directory are created ahead of the run when
                    // missing; any exception there is caught and the run goes ahead.
                    String outPath = outputVideoPath;
                    if (StringUtils.isNotEmpty(outPath)) {
                        File tempTarget = new File(outputVideoPath);
                        if (!tempTarget.exists()) {
                            String tempDir = tempTarget.getParent();
                            File dir = new File(tempDir);
                            if (!dir.exists()) {
                                try {
                                    dir.mkdirs();
                                } catch (Exception ex) {
                                }
                            }
                            tempTarget = new File(outputVideoPath);
                            if (!tempTarget.exists()) {
                                try {
                                    tempTarget.createNewFile();
                                } catch (Exception ex) {
                                }
                            }
                        }
                    }


                    // Putting -ss before -i seeks the input, and -vcodec copy takes -t seconds of
                    // video without re-encoding; Locale.US keeps a dot as decimal point and %.1f
                    // rounds to tenths. For example, start 2500 ms and a 15000 ms selection give
                    // "-ss 2.5" and "-t 15.0".
                    String cmd_splite = String.format(Locale.US, "ffmpeg %s -ss %.1f -i \"%s\" -t %.1f -vcodec copy %s  -f mp4 -movflags faststart \"%s\""
                            , FFMpegUtils.getLogCommand(), startTime / 1000F, mVideoPath
                            , mVideoSelection.getVideoTime() / 1000F
                            , mSoundTabLayout.isSelected() ? "-acodec copy" : "-an"
                            , outPath);

                    // Any nonzero exit code counts as a failed cut.
                    if (UtilityAdapter.FFmpegRun("", cmd_splite) != 0) {
                        return false;
                    }

                    return true;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    mDialogHelper.dismissProgressDialog();
                    // The edit screen opens in a new activity only on success and while the
                    // activity is live, taking the output path and the chosen cover.
                    if (getActivity() != null && !getActivity().isFinishing() && result) {
                        PostPublishVideoEditFragment fragment = PostPublishVideoEditFragment.newInstance(outputVideoPath, mCoverSelectPath);
                        FragmentSwitcher.getInstance().pushFragmentInNewActivity(getActivity(), fragment);
                    }
                }
            }.execute();
        }
    }

    private void initCoverSelect() {
        // Slot edges are computed once the preview frame has been laid out. For example, a usable
        // width of 600 gives tWidth 60 and right edges 60, 120 … 600, one per cover thumbnail.
        if (!mCoverWidthMeasured) {
            // The frame's own width is read here and then folded into the usable width on the next
            // line.
            mCoverPreviewWidth = mCoverPreviewLayout.getWidth();
            mCoverWidthMeasured = mCoverPreviewWidth > 0;
            // With a 1080 px screen, a 120 px frame and 16 dp = 48 px, the usable width is 1080 −
            // 120 − 96 = 864, so tWidth is 86 and the last edge 860; integer division drops the
            // remainder.
            mCoverPreviewWidth = App.getApp().getScreenWidth() - mCoverPreviewWidth - App.getApp().dp2px(16) * 2;
            int tWidth = mCoverPreviewWidth / 10;
            // The edge array is rebuilt on each call until the width has been measured.
            arrayWidth = new int[10];
            for (int i = 0 ; i < 10 ; i++) {
                arrayWidth[i] = (tWidth * i + tWidth);
            }
        }
        // Each call ends by moving the frame to the left end and selecting the first slot's
        // thumbnail.
        seekTo(0);
    }

    private void seekTo(float x) {
        // The touch x is taken as the frame's centre and clamped. With an 80 px frame, x = 20
        // gives −20 and so 0; the upper bound keeps the left edge at most half a frame short of
        // the usable width.
        float frameLeft = x - mCoverPreviewLayout.getWidth() / 2;
        if (frameLeft < 0) {
            frameLeft = 0;
        }
        if (frameLeft > mCoverPreviewWidth - mCoverPreviewLayout.getWidth() / 2) {
            frameLeft = mCoverPreviewWidth - mCoverPreviewLayout.getWidth() / 2;
        }
        mCoverPreviewLayoutParams.leftMargin = (int) frameLeft;

        for (int i = 0 ; i < arrayWidth.length ; i++) {
            // The first slot whose right edge is at or past the frame's left edge is taken. For
            // example, frameLeft = 130 with 60-px slots gives slot 2. An empty thumb path leaves the
            // current cover unchanged.
            if (arrayWidth[i] >= frameLeft) {
                String thumbPaht = mCoverListLayout.getThumbPath(i);
                if (!TextUtils.isEmpty(thumbPaht)) {
                    mCoverSelectPath = thumbPaht;
                    mCoverPreviewImage.setImageURI(Uri.parse("file:///" + thumbPaht));
                    mCoverImage.setImageURI(Uri.parse("file:///" + thumbPaht));
                }
                break;
            }
        }

        // The new left margin takes effect only once the params are set back on the layout.
        mCoverPreviewLayout.setLayoutParams(mCoverPreviewLayoutParams);
    }

    private class CoverGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // The slots are measured on the first touch if that has not happened yet, then the
            // frame jumps to the finger; returning true lets the detector go on to report scrolls.
            if (!mCoverWidthMeasured) {
                initCoverSelect();
            }
            seekTo(e.getX());
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Each scroll step moves the frame to the finger's current x.
            final float x = e2.getX();
            seekTo(x);
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Killing ffmpeg when the view goes away keeps a cut from running on after the screen is
        // gone.
        UtilityAdapter.FFmpegKill("");
    }
}
