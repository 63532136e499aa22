/*
 * Records a short video while the user holds a button, then encodes it and hands the result to the
 * next screen. Pressing the record button starts a part on a MediaRecorderNative and starts a
 * handler loop that redraws the progress view every 30 ms. Releasing the button, reaching the time
 * limit or hiding the fragment stops the take, and checkStatus broadcasts whether a next button
 * should show. The recorder and the MediaObject it writes into are shared fields: the recorder is
 * created on the first onResume, and a new press after earlier parts deletes them and builds a
 * fresh MediaObject, so one continuous take is kept. onNextStep or the time limit calls
 * startEncoding, and onEncodeComplete passes the output path and MediaObject to a
 * PostPublishVideoProcessFragment shown through ModuleActivity.
 */
package com.tordevan;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.ModuleActivity;
import com.tordevan.base.ui.VideoRecorderProgressView;
import com.stickercamera.App;
import com.yixia.camera.CameraManager;
import com.yixia.camera.MediaRecorderBase;
import com.yixia.camera.MediaRecorderNative;
import com.yixia.camera.VCamera;
import com.yixia.camera.model.MediaObject;
import com.yixia.camera.util.DeviceUtils;
import com.yixia.camera.util.FileUtils;
import com.yixia.videoeditor.adapter.UtilityAdapter;

import java.io.File;
import java.util.ArrayList;

/**
 * Takes must reach RECORD_TIME_MIN (3000 ms) before the next button shows, and are stopped and
 * encoded once they reach RECORD_TIME_MAX (15000 ms). The recorder's encode callbacks land here:
 * onEncodeStart shows a progress dialog and onEncodeComplete moves on to the publish step.
 */
public class MediaRecorderFragment extends BaseFragment implements View.OnClickListener, MediaRecorderBase.OnErrorListener, MediaRecorderBase.OnEncodeListener {

    /**
     * 最短录制时间
     */
    public static final int RECORD_TIME_MIN = 3 * 1000;

    /**
     * 最长录制时间
     */
    public static final int RECORD_TIME_MAX = 15 * 1000;

    /**
     * Created once in initMediaRecorder on the first onResume; later resumes only call prepare on
     * it again.
     */
    private MediaRecorderBase mMediaRecorder;
    /**
     * Target of the current take; replaced by rebuidMediaObject whenever a new press finds parts
     * already recorded.
     */
    private MediaObject mMediaObject;

    private View mCameraSwitchLayout;

    private VideoRecorderProgressView mProgressView;
    private SurfaceView mSurfaceView;
    /**
     * Container that receives the shared camera preview view each time the fragment becomes
     * visible.
     */
    private FrameLayout surfaceLayout;

    private View mFlashLayout;
    private ImageView mFlashBtn;

    private View mTakeVideoPanel;

    private Button mTakeVideoBtn; //录制按钮

    /** 是否已经创建 */
    private boolean mCreated;
    /** 是否长按了 */
    private volatile boolean mPressedStatus;
    private boolean mRebuild;
    /**
     * onPause and the hidden branch of setUserVisibleHint skip recorder cleanup while this is
     * true, and both reset it to false afterwards.
     */
    private volatile boolean mReleased;   /* 录制完是否处于释放状态 */
    /**
     * Screen width in pixels; the focus ring's position is limited against it on both axes.
     */
    private int mWindowWidth;// 窗口宽度
    private View mFocusImage;
    /**
     * Loaded on the first focus tap and reused for later taps.
     */
    private Animation mFocusAnimation;

    /**
     * Message codes for mHandler: the progress redraw loop, a delayed message timed for when the
     * take would reach RECORD_TIME_MAX, and hiding the focus ring.
     */
    private static final int HANDLE_INVALIDATE_PROGRESS = 0;
    private static final int HANDLE_STOP_RECORD = 1;
    private static final int HANDLE_HIDE_RECORD_FOCUS = 2;

    /**
     * Focus ring size: 64 dp converted to pixels in onCreateView, e.g. 192 px at 3x density.
     */
    private int mFocusWidth;// 对焦宽度

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is set on the host activity's window, so it applies to the whole activity, not
        // only this fragment.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_recorder, container, false);
        setRootView(view);

        // Kept false while the views are wired, so both touch listeners ignore events until initUI
        // has finished.
        mCreated = false;
        mWindowWidth = DeviceUtils.getScreenWidth(getActivity());
        mFocusWidth = App.getApp().dp2px(64);

        initUI();

        mCreated = true;

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The filter parser is freed and then initialised again, because onPause and the hidden
        // branch free it.
        UtilityAdapter.freeFilterParser();
        UtilityAdapter.initFilterParser();

        // The first resume builds the recorder. Later resumes reset the flash icon state, prepare
        // the existing recorder again and redraw progress from the kept MediaObject.
        if (mMediaRecorder == null) {
            initMediaRecorder();
        } else {
            setLedClose(true);

            mMediaRecorder.prepare();
            mProgressView.setData(mMediaObject);


        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any take in progress is stopped first. This also cancels the pending time-limit message
        // and refreshes the next button.
        stopRecord();

        UtilityAdapter.freeFilterParser();

        if (!mReleased && mMediaRecorder != null) {
            mMediaRecorder.release();

        }
        mReleased = false;
    }


    /**
     * Does nothing until the fragment is attached, because getActivity is null before that.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(getActivity() !=null) {
            if (isVisibleToUser) {
                UtilityAdapter.freeFilterParser();
                UtilityAdapter.initFilterParser();

                // The preview view comes from the CameraManager singleton, so it may still sit in
                // another container. Android throws IllegalStateException when a view that still
                // has a parent is added, so it is detached first.
                View parentView = CameraManager.getInstance(getActivity()).getSurfaceViewParent();
                if(parentView.getParent() != null) {
                    ((ViewGroup)parentView.getParent()).removeView(parentView);
                }
                surfaceLayout.addView(parentView);
                // Tap-to-focus uses Camera.Area, which needs ICS or later. Clearing the click
                // listener leaves touch as the only handler.
                if (DeviceUtils.hasICS()) {
                    mSurfaceView.setOnTouchListener(mOnSurfaveViewTouchListener);
                }
                mSurfaceView.setOnClickListener(null);
                // Stopping and then starting the preview restarts it after the surface has been
                // moved into this container.
                CameraManager.getInstance(getActivity()).stopPreview();
                CameraManager.getInstance(getActivity()).startPreview();
            } else {
                stopRecord();

                UtilityAdapter.freeFilterParser();

                // When hidden, the recorder is only stopped with stopAllRecord; onPause releases
                // it instead.
                if (!mReleased && mMediaRecorder != null) {
                    mMediaRecorder.stopAllRecord();

                }
                mReleased = false;
            }
        }
    }

    private void initUI() {

        // Called only to make sure the CameraManager singleton exists before its SurfaceView is
        // fetched below.
        CameraManager.getInstance(getActivity());//初始化camera

        mTakeVideoPanel = mRootView.findViewById(R.id.panel_take_video);
        mTakeVideoBtn = (Button) mRootView.findViewById(R.id.btn_take_video);

        mFlashLayout = mRootView.findViewById(R.id.layout_flash);
        mFlashBtn = (ImageView) mRootView.findViewById(R.id.flashBtn);

        mCameraSwitchLayout = mRootView.findViewById(R.id.layout_camera_switch);

        mFocusImage = (View) mRootView.findViewById(R.id.focus_index);

        surfaceLayout = (FrameLayout) mRootView.findViewById(R.id.record_preview);
        mSurfaceView = CameraManager.getInstance(getActivity()).getSurfaceView();

        mProgressView = (VideoRecorderProgressView) mRootView
                .findViewById(R.id.record_progress);

        mTakeVideoBtn.setOnTouchListener(mOnTakeVideoTouchListener);

        // The camera switch and the flash control are hidden on devices without a front camera or
        // an LED flash.
        if (MediaRecorderBase.isSupportFrontCamera()) {
            mCameraSwitchLayout.setOnClickListener(this);
        } else {
            mCameraSwitchLayout.setVisibility(View.GONE);
        }

        if (DeviceUtils.isSupportCameraLedFlash(getActivity().getPackageManager())) {
            mFlashLayout.setOnClickListener(this);
        } else {
            mFlashLayout.setVisibility(View.GONE);
        }
        mProgressView.setMaxDuration(RECORD_TIME_MAX);

        ViewGroup.LayoutParams layout = mTakeVideoPanel.getLayoutParams();
        // Height is screen height minus screen width minus 144 dp (45+45+50+4). For example, a
        // 1920x1080 screen at 3x density gives 1920 - 1080 - 432 = 408 px.
        layout.height = TordevanApp.getInstance().getScreenHeight() - TordevanApp.getInstance().getScreenWidth() - App.getApp().dp2px(45) - App.getApp().dp2px(45) - App.getApp().dp2px(50) - App.getApp().dp2px(4);
    }

    /**
     * 初始化拍摄
     */
    private void initMediaRecorder() {
        // The recorder reports errors and encoding events back through this fragment's listener
        // methods.
        mMediaRecorder = new MediaRecorderNative(getActivity());

        mRebuild = true;
        mMediaRecorder.setOnErrorListener(MediaRecorderFragment.this);
        mMediaRecorder.setOnEncodeListener(MediaRecorderFragment.this);

        // Creates the video cache directory when it is missing, because each MediaObject gets a
        // folder under it.
        File f = new File(VCamera.getVideoCachePath());
        if (!FileUtils.checkFile(f)) {
            f.mkdirs();
        }
        rebuidMediaObject();
        mMediaRecorder.prepare();

    }

    /**
     * 创建一个MediaObject
     */
    private void rebuidMediaObject() {
        // The current time in milliseconds is used both as the object's key and as its folder
        // name, appended directly to the cache path.
        String key = String.valueOf(System.currentTimeMillis());
        mMediaObject = mMediaRecorder.setOutputDirectory(key, VCamera.getVideoCachePath() + key);
    }

    /**
     * True while the torch is on. setLedClose(false) marks it on and setLedClose(true) marks it
     * off.
     */
    private boolean isRecordLedOpen = false;
    /**
     * When the light is off the button shows the camera_flash_on drawable; when it is on, the
     * button shows camera_flash_off.
     */
    private void setLedClose(boolean flag) {
        if (flag){
            isRecordLedOpen = false;
            mFlashBtn.setImageResource(R.drawable.camera_flash_on);
        }else {
            isRecordLedOpen = true;
            mFlashBtn.setImageResource(R.drawable.camera_flash_off);
        }
    }

    /**
     * Enables or disables the whole flash control and sets its icon, without touching
     * isRecordLedOpen.
     */
    private void setLedEnable(boolean flag){
        mFlashLayout.setEnabled(flag);
        if (flag)
            mFlashBtn.setImageResource(R.drawable.camera_flash_on);
        else
            mFlashBtn.setImageResource(R.drawable.camera_flash_off);
    }

    /**
     * 点击事件分发
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Any click cancels a pending HANDLE_STOP_RECORD message.
        if (mHandler.hasMessages(HANDLE_STOP_RECORD)) {
            mHandler.removeMessages(HANDLE_STOP_RECORD);
        }
        StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("PostPublish");
        switch (v.getId()) {
            case R.id.layout_flash:
                // Flash taps are ignored while the front camera is active.
                if(mMediaRecorder != null && mMediaRecorder.isFrontCamera()){
                        return;
                }
                if (mMediaRecorder != null) {
                    mMediaRecorder.toggleFlashMode();
                    // Passing the current state flips it: if the light was on, setLedClose(true)
                    // marks it off, and the reverse.
                    setLedClose(isRecordLedOpen);
                }
                reportData.appendParam("EventClick", "视频录制-闪光灯按钮");
                break;
            case R.id.layout_camera_switch:
                stopRecord();
                // A lit torch is toggled off before the camera switch, so the flag and icon match
                // the new camera's flash state.
                if(isRecordLedOpen){
                    if (mMediaRecorder != null) {
                        mMediaRecorder.toggleFlashMode();
                    }
                    setLedClose(true);
                }
                if (mMediaRecorder != null) {
                    mMediaRecorder.switchCamera();
                }

                // The front camera disables the flash control; the back camera enables it.
                if(mMediaRecorder.isFrontCamera()){
                    setLedEnable(false);
                }else {
                    setLedEnable(true);
                }

                reportData.appendParam("EventClick", "视频录制-前后摄像头按钮");
                break;

            default:

        }
        StatisticsDataHelper.getInstance().report(reportData);
    }

    /**
     * A take still in progress is stopped before encoding. Progress and completion come back
     * through the OnEncodeListener methods.
     */
    public void onNextStep() {
        if (mPressedStatus) {
            stopRecord();
        }
        mMediaRecorder.startEncoding();

        StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("PostPublish");
        reportData.appendParam("EventClick", "视频录制-下一步");
        StatisticsDataHelper.getInstance().report(reportData);
    }

    /**
     * 拍摄按钮事件监听
     */
    private View.OnTouchListener mOnTakeVideoTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Ignores touches until the recorder exists and the views are wired. Returning false
            // lets the button's own touch handling run too.
            if (mMediaRecorder == null || !mCreated) {
                return false;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    // A press starts a take. The release only stops it if startRecord got as far
                    // as setting mPressedStatus.
                    startRecord();
                    break;
                case MotionEvent.ACTION_UP:
                    if (mPressedStatus) {
                        stopRecord();
                    }

                    StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("PostPublish");
                    reportData.appendParam("EventClick", "视频录制-录制按钮");
                    StatisticsDataHelper.getInstance().report(reportData);
                    break;
            }

            return false;
        }
    };

    //开始录制
    private void startRecord() {

        if (mMediaRecorder != null) {
            MediaObject.MediaPart part;
            // Earlier parts are deleted and a new MediaObject is built, so each press replaces the
            // previous take. The next button stays hidden until the new take is long enough.
            if (mMediaObject != null && mMediaObject.getMedaParts().size() > 0) {
                mMediaObject.deleteAll();
                rebuidMediaObject();
                setNextBtnVisibility(View.GONE);
            }
            part = mMediaRecorder.startRecord();
            // If the recorder cannot start a part, this returns before mPressedStatus is set, so
            // no progress loop starts.
            if (part == null) {
                return;
            }
            if (mProgressView != null) {
                mProgressView.setData(mMediaObject);
                mProgressView.setIndicatorActive(false);
            }
        }
        mRebuild = true;
        mPressedStatus = true;
        if (mHandler != null) {
            mHandler.removeMessages(HANDLE_INVALIDATE_PROGRESS);
            // Removing any queued message before sending one keeps a single redraw loop running.
            mHandler.sendEmptyMessage(HANDLE_INVALIDATE_PROGRESS);
            mHandler.removeMessages(HANDLE_STOP_RECORD);
            // The delay is the time left before the limit. For example, a freshly rebuilt object
            // with duration 0 gives 15000 - 0 = 15000 ms.
            mHandler.sendEmptyMessageDelayed(HANDLE_STOP_RECORD, RECORD_TIME_MAX - mMediaObject.getDuration());
        }
    }


    /**
     * Tap-to-focus handler for the preview, attached only on ICS and later.
     */
    private View.OnTouchListener mOnSurfaveViewTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (mMediaRecorder == null || !mCreated)
                return false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Only the first down of a gesture triggers focusing. Returning true consumes
                    // the whole gesture, so the view's own onTouchEvent, and with it click
                    // handling, is not run.
                    if (checkCameraFocus(event)) {
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * Builds a finger-sized rectangle around the touch. For example, a touch at (300,400) with
     * major 40 and minor 20 gives (280,390,320,410). It is kept within the preview (right and
     * bottom capped at its size, left, top and right floored at 0), then scaled to the -1000..1000
     * that Camera.Area spans across the preview: on a 1080 px square preview a touch at its middle
     * gives an area around (0,0).
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private boolean checkCameraFocus(MotionEvent event) {
        // Hides any ring from an earlier tap before a new one is placed.
        mFocusImage.setVisibility(View.GONE);
        float x = event.getX();
        float y = event.getY();
        float touchMajor = event.getTouchMajor();
        float touchMinor = event.getTouchMinor();

        final Rect touchRect = new Rect(
                (int) (x - touchMajor / 2),
                (int) (y - touchMinor / 2),
                (int) (x + touchMajor / 2),
                (int) (y + touchMinor / 2));
        if (touchRect.right > mSurfaceView.getWidth()) {
            touchRect.right = mSurfaceView.getWidth();
        }
        if (touchRect.bottom > mSurfaceView.getHeight()) {
            touchRect.bottom = mSurfaceView.getHeight();
        }
        if (touchRect.left < 0) {
            touchRect.left = 0;
        }
        if (touchRect.top < 0) {
            touchRect.top = 0;
        }

        if (touchRect.right < 0) {
            touchRect.right = 0;
        }

        // The Rect object is invalid if any of the following conditions are true:
        //      left is not less than right
        //      top is not less than bottom
        if (touchRect.left >= touchRect.right || touchRect.top >= touchRect.bottom)
            return false;

        ArrayList<Camera.Area> focusAreas = new ArrayList<>();
        // The rectangle is mapped linearly; for example, left 500 on a 1000 px wide preview gives
        // 500*2000/1000 - 1000 = 0. A weight of 1000 is the top of the Camera.Area weight range.
        focusAreas.add(new Camera.Area(new Rect(
                touchRect.left * 2000 / mSurfaceView.getWidth() - 1000,
                touchRect.top * 2000 / mSurfaceView.getHeight() - 1000,
                touchRect.right * 2000 / mSurfaceView.getWidth() - 1000,
                touchRect.bottom * 2000 / mSurfaceView.getHeight() - 1000), 1000));
        // The ring is hidden when autofocus reports back, whatever the result.
        if (!mMediaRecorder.manualFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                mFocusImage.setVisibility(View.GONE);
            }
        }, focusAreas)) {
            mFocusImage.setVisibility(View.GONE);
        }

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mFocusImage.getLayoutParams();
        // The ring is centred on the touch rectangle's top-left corner, and left is limited to the
        // range 0 to mWindowWidth - mFocusWidth. For example, left 20 with a 192 px ring gives
        // -76, which is raised to 0. Top has only an upper limit, mWindowWidth - mFocusWidth.
        int left = touchRect.left - mFocusWidth / 2;
        int top = touchRect.top - mFocusWidth / 2;
        if (left < 0) {
            left = 0;
        } else if (left + mFocusWidth > mWindowWidth) {
            left = mWindowWidth - mFocusWidth;
        }
        if (top + mFocusWidth > mWindowWidth) {
            top = mWindowWidth - mFocusWidth;
        }
        lp.leftMargin = left;
        lp.topMargin = top;
        mFocusImage.setLayoutParams(lp);
        mFocusImage.setVisibility(View.VISIBLE);

        if (mFocusAnimation == null) {
            mFocusAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.record_focus);
        }
        mFocusImage.startAnimation(mFocusAnimation);
        // Hides the ring after 1500 ms even if autofocus has not reported by then.
        mHandler.sendEmptyMessageDelayed(HANDLE_HIDE_RECORD_FOCUS, 1500);
        return true;
    }

    /**
     * 停止拍摄
     */
    private void stopRecord() {
        // Cleared first, so the progress loop stops rescheduling on its next tick.
        mPressedStatus = false;

        if (mProgressView != null) {
            mProgressView.setIndicatorActive(true);
        }

        if (mMediaRecorder != null) {
            mMediaRecorder.stopRecord();
        }

        // Cancels the pending time-limit message, then updates the next button from the recorded
        // duration.
        mHandler.removeMessages(HANDLE_STOP_RECORD);
        checkStatus();
    }

    /**
     * 下一步按钮
     * @param visible
     */
    private void setNextBtnVisibility(int visible) {
        // Visibility is sent as a broadcast with action show_next_action and a visible extra
        // holding a View constant, for a receiver outside this fragment to apply.
        Intent intent = new Intent();
        intent.setAction("show_next_action");
        intent.putExtra("visible", visible);
        getActivity().sendBroadcast(intent);
    }

    /**
     * 根据已录制时长更新下一步按钮
     *
     * @return
     */
    private int checkStatus() {
        int duration = 0;
        // Skipped while the activity is finishing or before a MediaObject exists, returning 0.
        // Otherwise, for example, 2500 ms hides the next button and 3000 ms shows it.
        if (!getActivity().isFinishing() && mMediaObject != null) {
            duration = mMediaObject.getDuration();
            if (duration < RECORD_TIME_MIN) {
                if (duration == 0) {
                    setNextBtnVisibility(View.GONE);
                }

                setNextBtnVisibility(View.GONE);
            } else {

                setNextBtnVisibility(View.VISIBLE);
            }
        }
        return duration;
    }

    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * constructs the fragment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_INVALIDATE_PROGRESS:
                    if (mMediaRecorder != null && !MediaRecorderFragment.this.getActivity().isFinishing()) {
                        if (mProgressView != null) {
                            mProgressView.invalidate();
                        }

                        // Shows the next button as soon as the take reaches 3 s, without waiting
                        // for the release.
                        if (mMediaObject.getDuration() >= RECORD_TIME_MIN) {
                            setNextBtnVisibility(View.VISIBLE);
                        }
                        // At 15 s a held take is stopped and encoding starts without the user
                        // acting.
                        if(mMediaObject.getDuration() >= RECORD_TIME_MAX){
                            if (mPressedStatus) {
                                stopRecord();
                            }
                            mMediaRecorder.startEncoding();
                        }
                        // Reschedules itself every 30 ms only while pressed, about 33 redraws per
                        // second.
                        if (mPressedStatus)
                            sendEmptyMessageDelayed(HANDLE_INVALIDATE_PROGRESS, 30);
                    }
                    break;
                case HANDLE_HIDE_RECORD_FOCUS:
                    mFocusImage.setVisibility(View.GONE);
                    break;
                default:
            }
        }
    };

    @Override
    public void onEncodeStart() {
        // The progress dialog stays up until onEncodeComplete dismisses it.
        mDialogHelper.showProgressDialog(getString(R.string.handler_picture));
    }

    @Override
    public void onEncodeProgress(int progress) {
    }

    @Override
    public void onEncodeComplete() {
        mDialogHelper.dismissProgressDialog();
        // The next fragment carries the temp video path and the serialised MediaObject. It is
        // handed to FragmentSwitcher before ModuleActivity is started.
        Intent intent = new Intent(getActivity(), ModuleActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("videoPath", mMediaObject.getOutputTempVideoPath());
        bundle.putSerializable("mediaObject",mMediaObject);

        BaseFragment fragment = new PostPublishVideoProcessFragment();
        fragment.setArguments(bundle);
        FragmentSwitcher.getInstance().setNextFragment(fragment);
        startActivity(intent);
    }

    @Override
    public void onEncodeError() {

    }

    @Override
    public void onVideoError(int what, int extra) {

    }

    @Override
    public void onAudioError(int what, String message) {

    }
}
