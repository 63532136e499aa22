// Stand-in for the Yixia recorder: records one part at a time with the platform MediaRecorder.
package com.yixia.camera;

import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;

import com.yixia.camera.model.MediaObject;

import java.io.File;
import java.io.IOException;
import java.util.List;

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
    private MediaRecorder mRecorder;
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
        if (camera == null || mRecorder != null) {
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
        Camera camera = mCameraManager.getCamera();
        if (camera == null || mMediaObject == null || mRecorder != null) {
            return null;
        }
        MediaObject.MediaPart part = mMediaObject.buildMediaPart(mCameraManager.getCameraId());
        MediaRecorder recorder = new MediaRecorder();
        try {
            camera.unlock();
            recorder.setCamera(camera);
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setProfile(CamcorderProfile.get(mCameraManager.getCameraId(), CamcorderProfile.QUALITY_HIGH));
            recorder.setOrientationHint(mCameraManager.getCameraOrientation());
            recorder.setOutputFile(part.mediaPath);
            recorder.setPreviewDisplay(mCameraManager.getSurfaceView().getHolder().getSurface());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            recorder.release();
            camera.lock();
            mMediaObject.removePart(part);
            if (mOnErrorListener != null) {
                mOnErrorListener.onVideoError(MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, 0);
            }
            return null;
        }
        mRecorder = recorder;
        mRecordingPart = part;
        part.startTime = System.currentTimeMillis();
        part.recording = true;
        return part;
    }

    public void stopRecord() {
        if (mRecorder == null) {
            return;
        }
        MediaObject.MediaPart part = mRecordingPart;
        part.endTime = System.currentTimeMillis();
        part.recording = false;
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // stop() right after start() leaves no valid file
            mMediaObject.removePart(part);
        }
        mRecorder.release();
        mRecorder = null;
        mRecordingPart = null;
        Camera camera = mCameraManager.getCamera();
        if (camera != null) {
            camera.lock();
        }
    }

    public void stopAllRecord() {
        stopRecord();
    }

    public void release() {
        stopRecord();
        mCameraManager.releaseCamera();
    }

    // Joining several parts needs FFmpeg; a single finished part becomes the output as it is.
    public void startEncoding() {
        if (mOnEncodeListener == null) {
            return;
        }
        boolean done = false;
        if (mMediaObject != null && mRecorder == null && mMediaObject.getMedaParts().size() == 1) {
            File src = new File(mMediaObject.getMedaParts().get(0).mediaPath);
            File out = new File(mMediaObject.getOutputTempVideoPath());
            done = src.renameTo(out) || (!src.exists() && out.isFile());
        }
        if (done) {
            mOnEncodeListener.onEncodeStart();
            mOnEncodeListener.onEncodeComplete();
        } else {
            mOnEncodeListener.onEncodeError();
        }
    }
}
