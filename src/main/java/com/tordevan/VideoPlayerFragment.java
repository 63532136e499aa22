/*
 * Plays one URL in a fragment through the VDVideoView SDK player. The URL travels in the arguments
 * from newInstance to onCreateView, which also registers a connectivity receiver and opens the
 * video. onDestroyView unregisters the receiver and releases the player. Back presses and
 * orientation changes become full-screen switches, and any connectivity broadcast pauses a playing
 * video.
 */
package com.tordevan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.graphics.PixelFormat;

import com.tordevan.base.ui.BaseFragment;
import com.sina.sinavideo.sdk.VDVideoView;
import com.sina.sinavideo.sdk.VDVideoViewController;
import com.sina.sinavideo.sdk.data.VDVideoInfo;
import com.sina.sinavideo.sdk.utils.VDVideoFullModeController;
import com.sina.sinavideo.sdk.utils.VDVideoScreenOrientation;

public class VideoPlayerFragment extends BaseFragment implements BackKeyResponseInterface{
	public static VideoPlayerFragment newInstance(String videoPlayUrl) {
		VideoPlayerFragment fragment = new VideoPlayerFragment();
		Bundle args = new Bundle();
		args.putString("videoPath", videoPlayUrl);
		fragment.setArguments(args);
		return fragment;
	}
	private VDVideoView mVDVideoView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Screen-on is set for the whole window at creation, whether or not a video is playing.
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getActivity().getWindow().setFormat(PixelFormat.TRANSLUCENT);

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_video_player, container, false);
		setRootView(v);
		registerNetWorkReceiver();
		// Needs the arguments written by newInstance; the key must match "videoPath" there.
		String videoPlayUrl = getArguments().getString("videoPath");
		mVDVideoView = (VDVideoView)mRootView.findViewById(R.id.VDVideoView);
		openVideo(videoPlayUrl);
		return v;
	}
	
	/**
	 * 打开新视频
	 */
	private void openVideo(String videoPlayUrl) {
		mVDVideoView.setVDVideoViewContainer((ViewGroup)mVDVideoView.getParent());
		//实例化VDVideoInfo，传入新视频的播放地址
		VDVideoInfo vdInfo = new VDVideoInfo();
		vdInfo.mTitle = " ";
		vdInfo.mVideoId = " ";
		vdInfo.mPlayUrl = videoPlayUrl;
		mVDVideoView.open(getActivity(), vdInfo);
		//视频从头开始播放
		mVDVideoView.play(0);
		VDVideoViewController controller = VDVideoViewController.getInstance(getActivity());
		controller.notifyControllerBarPostHide();//打开视频后延时隐藏播放控制栏
	}
	@Override
	public void onPause() {
		super.onPause();
		if (mVDVideoView != null) {
			mVDVideoView.onPause();
		}
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Undoes the registration made in onCreateView, so the receiver lives exactly as long as
		// the view.
		UnRegisterNetWorkReceiver();
		if (mVDVideoView != null) {
			mVDVideoView.release(false);
		}
	}
	public boolean onBackPressed() {
		if (mVDVideoView != null) {
			// Returns true, consuming the back press, only when the player was full screen and is
			// now being turned to portrait; false leaves back to the caller.
			return exitFullScreen();
		}
		return false;
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only landscape and portrait are handled; any other orientation value leaves full-screen
		// mode as it is.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			//横屏情况
			if (mVDVideoView != null) {
				mVDVideoView.setIsFullScreen(true);
			}
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			//竖屏情况
			if (mVDVideoView != null) {
				mVDVideoView.setIsFullScreen(false);
			}
		}
	}
	/**
	 * When in full screen it resets the SDK's hand count, marks the change as manual and forces
	 * portrait.
	 */
	public boolean exitFullScreen() {
		//横竖屏切换
		if (VDVideoFullModeController.getInstance().getIsFullScreen()) {
			VDVideoFullModeController.getInstance().setIsManual(true);
			VDVideoFullModeController.getInstance().mInHandNum = 0;
			VDVideoScreenOrientation.setPortrait(getActivity());
			return true;
		} else {
			return false;
		}
	}
	public static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

	private BroadcastReceiver mReceiver;//网络状态广播监听器
	//注册广播监听器
	private void registerNetWorkReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(CONNECTIVITY_CHANGE_ACTION);
		intentFilter.setPriority(1000);
		mReceiver = new NetChangeReceiver();
		getActivity().registerReceiver(mReceiver, intentFilter);
	}
	
	private void UnRegisterNetWorkReceiver(){
		if (mReceiver != null) {
			getActivity().unregisterReceiver(mReceiver);
		}
	}

	private class NetChangeReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			if (TextUtils.equals(intent.getAction(), CONNECTIVITY_CHANGE_ACTION)) {
				// Any connectivity change, whether a network is lost or gained, pauses a playing
				// video; nothing here resumes it.
				if (mVDVideoView != null && mVDVideoView.getIsPlaying()) {
					mVDVideoView.onPause();
				}
			}
		}
	}
}
