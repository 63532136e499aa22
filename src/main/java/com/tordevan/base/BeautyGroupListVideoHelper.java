/*
 * Keeps one inflated video layout and its VDVideoView in a lazily created singleton so the same
 * player view is reused. destory releases the player and clears the instance so the next
 * getInstance inflates afresh.
 */
package com.tordevan.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordevan.R;
import com.sina.sinavideo.sdk.VDVideoView;

public class BeautyGroupListVideoHelper {
    private View mVideoContainer;
    private VDVideoView mVideoView;

    private static BeautyGroupListVideoHelper mInstance = null;

    public BeautyGroupListVideoHelper(Context context){
        // Inflated without a parent, so the container can be attached wherever the caller places
        // it.
        mVideoContainer = LayoutInflater.from(context).inflate(R.layout.video_layout,null);
        mVideoView = (VDVideoView) mVideoContainer.findViewById(R.id.vv1);
        // The player is told about its direct parent in the inflated layout.
        mVideoView.setVDVideoViewContainer((ViewGroup) mVideoView.getParent());
    }

    /**
     * The context is used only on the first call; later contexts are ignored until destory clears
     * the instance.
     */
    public static BeautyGroupListVideoHelper getInstance(Context context){
        if(mInstance == null){
            mInstance = new BeautyGroupListVideoHelper(context);
        }
        return mInstance;
    }

    public View getVideoContainer(){
        return mVideoContainer;
    }

    public VDVideoView getVideoView(){
        return mVideoView;
    }

    public void destory(){
        if(mVideoView != null){
            mVideoView.release(false);
        }
        mVideoContainer = null;
        mVideoView = null;
        mInstance = null;
    }
}
