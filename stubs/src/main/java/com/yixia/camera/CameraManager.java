// Stand-in for the Yixia camera manager: the platform Camera previewing on one shared SurfaceView.
package com.yixia.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import java.io.IOException;

public class CameraManager implements SurfaceHolder.Callback {
    private static CameraManager sInstance;

    private final FrameLayout mSurfaceViewParent;
    private final SurfaceView mSurfaceView;
    private Camera mCamera;
    private int mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    private boolean mPreviewWanted;
    private boolean mSurfaceReady;

    public static synchronized CameraManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CameraManager(context.getApplicationContext());
        }
        return sInstance;
    }

    private CameraManager(Context context) {
        mSurfaceViewParent = new FrameLayout(context);
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(this);
        mSurfaceViewParent.addView(mSurfaceView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public View getSurfaceViewParent() {
        return mSurfaceViewParent;
    }

    public SurfaceView getSurfaceView() {
        return mSurfaceView;
    }

    public void startPreview() {
        mPreviewWanted = true;
        if (mCamera == null) {
            try {
                mCamera = Camera.open(mCameraId);
            } catch (RuntimeException e) {
                e.printStackTrace();
                return;
            }
        }
        if (mSurfaceReady) {
            try {
                mCamera.setDisplayOrientation(getDisplayOrientation());
                mCamera.setPreviewDisplay(mSurfaceView.getHolder());
                mCamera.startPreview();
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    public void stopPreview() {
        mPreviewWanted = false;
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    Camera getCamera() {
        return mCamera;
    }

    int getCameraId() {
        return mCameraId;
    }

    boolean isFrontCamera() {
        return mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    void switchCamera() {
        boolean wanted = mPreviewWanted;
        releaseCamera();
        mCameraId = isFrontCamera() ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        if (wanted) {
            startPreview();
        }
    }

    void releaseCamera() {
        mPreviewWanted = false;
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    int getCameraOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        return info.orientation;
    }

    private int getDisplayOrientation() {
        int orientation = getCameraOrientation();
        return isFrontCamera() ? (360 - orientation) % 360 : orientation;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        if (mPreviewWanted) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }
}
