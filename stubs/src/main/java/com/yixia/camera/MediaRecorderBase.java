// Stand-in for the Yixia recorder: the platform Camera previews; a part records ffmpeg's test pattern.
package com.yixia.camera;

import android.content.Context;
import android.hardware.Camera;

import com.yixia.camera.model.MediaObject;
import com.yixia.videoeditor.adapter.UtilityAdapter;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class MediaRecorderBase {
    public interface OnErrorListener {
        void onVideoError(int what, int extra);

        void onAudioError(int what, String message);
    }

    public interface OnEncodeListener {
        void onEncodeStart();

        void onEncodeProgress(int progress);

        void onEncodeComplete();

        void onEncodeError();
    }

    private final CameraManager mCameraManager;
    private OnErrorListener mOnErrorListener;
    private OnEncodeListener mOnEncodeListener;
    private MediaObject mMediaObject;
    private MediaObject.MediaPart mRecordingPart;

    public MediaRecorderBase(Context context) {
        mCameraManager = CameraManager.getInstance(context);
    }

    public static boolean isSupportFrontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return true;
            }
        }
        return false;
    }

    public void setOnErrorListener(OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnEncodeListener(OnEncodeListener l) {
        mOnEncodeListener = l;
    }

    public MediaObject setOutputDirectory(String key, String path) {
        new File(path).mkdirs();
        mMediaObject = new MediaObject(key, path, 2048);
        return mMediaObject;
    }

    public void prepare() {
        mCameraManager.startPreview();
    }

    public boolean isFrontCamera() {
        return mCameraManager.isFrontCamera();
    }

    public void switchCamera() {
        stopRecord();
        mCameraManager.switchCamera();
    }

    public void toggleFlashMode() {
        Camera camera = mCameraManager.getCamera();
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters p = camera.getParameters();
            boolean on = Camera.Parameters.FLASH_MODE_TORCH.equals(p.getFlashMode());
            p.setFlashMode(on ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(p);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public boolean manualFocus(Camera.AutoFocusCallback cb, List<Camera.Area> focusAreas) {
        Camera camera = mCameraManager.getCamera();
        if (camera == null || mRecordingPart != null) {
            return false;
        }
        try {
            Camera.Parameters p = camera.getParameters();
            if (p.getMaxNumFocusAreas() == 0) {
                return false;
            }
            camera.cancelAutoFocus();
            p.setFocusAreas(focusAreas);
            p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            camera.setParameters(p);
            camera.autoFocus(cb);
            return true;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    public MediaObject.MediaPart startRecord() {
        if (mCameraManager.getCamera() == null || mMediaObject == null || mRecordingPart != null) {
            return null;
        }
        MediaObject.MediaPart part = mMediaObject.buildMediaPart(mCameraManager.getCameraId());
        mRecordingPart = part;
        part.startTime = System.currentTimeMillis();
        part.recording = true;
        return part;
    }

    // What the camera leaves: the part as a real video of ffmpeg's test pattern, as long as the take.
    public void stopRecord() {
        if (mRecordingPart == null) {
            return;
        }
        MediaObject.MediaPart part = mRecordingPart;
        part.endTime = System.currentTimeMillis();
        part.recording = false;
        mRecordingPart = null;
        float seconds = part.getDuration() / 1000f;
        String cmd = String.format(Locale.US, "ffmpeg -f lavfi -i testsrc=duration=%.3f:size=480x480:rate=15"
                + " -f lavfi -i sine=duration=%.3f -pix_fmt yuv420p -shortest \"%s\"", seconds, seconds, part.mediaPath);
        if (part.getDuration() <= 0 || UtilityAdapter.FFmpegRun("record", cmd) != 0) {
            mMediaObject.removePart(part);
        }
    }

    public void stopAllRecord() {
        stopRecord();
    }

    public void release() {
        stopRecord();
        mCameraManager.releaseCamera();
    }

    // A single finished part becomes the output as it is; with no part there is nothing to join,
    // and the encode ends without an output, as the screen after it checks.
    public void startEncoding() {
        if (mOnEncodeListener == null) {
            return;
        }
        boolean done = false;
        if (mMediaObject != null && mRecordingPart == null && mMediaObject.getMedaParts().size() <= 1) {
            done = mMediaObject.getMedaParts().isEmpty();
            if (!done) {
                File src = new File(mMediaObject.getMedaParts().get(0).mediaPath);
                File out = new File(mMediaObject.getOutputTempVideoPath());
                done = src.renameTo(out) || (!src.exists() && out.isFile());
            }
        }
        if (done) {
            mOnEncodeListener.onEncodeStart();
            mOnEncodeListener.onEncodeComplete();
        } else {
            mOnEncodeListener.onEncodeError();
        }
    }
}
