/*
 * Lets the user pick photos or one video from a directory, preview and crop the shown photo in a
 * zoomable view or crop a non-square video to a square, then hand the results to the next
 * publishing screen. A worker thread loads the directory, and the handler fills
 * currentDisplayPhotos, which the grid adapter reads directly. Grid taps change the selection in
 * selectedPhoto and switch the preview through changeCurrentShow. When the preview leaves a
 * selected photo, its visible rectangle is written to a temp file recorded in cropedPhotosPath,
 * and its matrix is kept in cropedPhotos. nextAction ends either path: an FFmpeg crop for video,
 * or a final save that collects the selected crops.
 */
package com.tordevan;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.util.DistanceUtil;
import com.common.util.FileUtils;
import com.common.util.ImageUtils;
import com.common.util.MD5Util;
import com.tordevan.base.ImageItem;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ModuleActivity;
import com.tordevan.base.ui.TextureVideoView;
import com.tordevan.base.ui.VideoViewTouch;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.stickercamera.App;
import com.stickercamera.app.model.Album;
import com.stickercamera.app.model.PhotoItem;
import com.yixia.camera.VCamera;
import com.yixia.camera.model.MediaObject;
import com.yixia.camera.util.StringUtils;
import com.yixia.videoeditor.adapter.UtilityAdapter;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;

public class CropPhotoFragment extends BaseFragment.BaseFragmentWithStatistics {
	public static final int REQUEST_CAMERA = 1;

	private ImageView rotate;

	/**
	 * Upper bound for currentSelectCount. It defaults to one and can be overridden by the
	 * "maxPhotoCount" argument in onCreate. With the default of one, tapping a second photo
	 * replaces the first rather than adding to it.
	 */
	private int MAX_SELECT_PHOTO_COUNT = 1;

	private GridView gridView;

	private VideoViewTouch mVideoView;

	private LinearLayout mPreviewLayout;

	private ImageView mPlayController;

	private SlidingUpPanelLayout mSlidingUpPanelLayout;

	private CropPhotoImageAdapter imageAdapter;
	/**
	 * 缩放最大值
	 */
	private static final float MAX_SCALE = 10f;

	private String currentDir;

	/**
	 * 是否新增图片
	 */
	private boolean isAddImage = false;

	/**
	 * Keyed by source image URI. Holds a copy of the PhotoView supplementary matrix last seen for
	 * that photo, so returning to it restores its framing, and changeCurrentShow can tell whether
	 * it changed since the last save.
	 */
	private Map<String, Matrix> cropedPhotos = new HashMap<String, Matrix>();

	/**
	 * Maps source image URI to the temp file written by SaveBitmapTask. A non-empty map makes
	 * onBackPressed ask before leaving, and nextAction deletes the files whose source is no longer
	 * selected.
	 */
	private Map<String, String> cropedPhotosPath = new HashMap<String, String>();
	// 目前选中的照片路径
	private List<String> selectedPhoto = new ArrayList<String>();
	/**
	 * The adapter holds this same list instance, so it is refilled with clear and addAll and never
	 * reassigned.
	 */
	private List<PhotoItem> currentDisplayPhotos = new ArrayList<PhotoItem>();

	// 目前显示的照片路径
	private String currentShowPhoto;

	// 视频处理
	private MediaObject mMediaObject;

	/**
	 * Path of the video in the preview, or an empty string while a photo is shown. Serves as the
	 * FFmpeg input and stops the same video from being reloaded.
	 */
	private String currentShowVideo;
	/**
	 * Set when the last item shown was a video. It decides which branch nextAction takes.
	 */
	private boolean isVideoSelect;
	/**
	 * 图片缩放
	 */
	private PhotoView photoView;
	private View photoArea;


	/**
	 * Raised and lowered alongside selectedPhoto through updateBadgeView and clamped at zero. Each
	 * tap compares it against MAX_SELECT_PHOTO_COUNT.
	 */
	private int currentSelectCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActivity()
				.getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Arguments are optional, and each key is read only when present, so missing keys keep the
		// field defaults.
		if (getArguments() != null) {
			if (getArguments().containsKey("dir_path")) {
				currentDir = getArguments().getString("dir_path");
			}
			if (getArguments().containsKey("addImage")) {
				isAddImage = getArguments().getBoolean("addImage");
			}
			if (getArguments().containsKey("maxPhotoCount")) {
				MAX_SELECT_PHOTO_COUNT = getArguments().getInt("maxPhotoCount",
						MAX_SELECT_PHOTO_COUNT);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_crop_photo, container,
				false);
		// Must run before initUI, which finds every view through mRootView.
		setRootView(v);
		initUI();
		initEvent();
		return v;
	}

	private void initUI() {

		photoArea = mRootView.findViewById(R.id.layout_photo_area);
		photoView = (PhotoView) mRootView.findViewById(R.id.img_crop);
		gridView = (GridView) mRootView.findViewById(R.id.grid_dir_photos);
		rotate = (ImageView) mRootView.findViewById(R.id.rotate);

		mVideoView = (VideoViewTouch) mRootView.findViewById(R.id.videoView_preview);
		// The video view's parent is kept as a LinearLayout so its gravity can switch between
		// centred and unaligned when the video's shape changes.
		mPreviewLayout = (LinearLayout) mVideoView.getParent();
		mPlayController = (ImageView) mRootView.findViewById(R.id.play_controller);
		// The scale field holds the preview mode: 0 means fitCenter and centred layout, 1 means
		// resized with no gravity. On prepare, a non-square video in mode 0 is resized and, if
		// both crop offsets are zero, centred. A square video in mode 1 returns to fitCenter. Any
		// other case keeps the current mode. Playback is then looped and started.
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// 视频的宽高可用时候切换显示模式
				if (scale == 0 && mVideoView.getVideoWidth() != mVideoView.getVideoHeight()) {
					mVideoView.resize();
					if (mVideoView.getCropX() == 0 && mVideoView.getCropY() == 0) {
						mVideoView.centerXY();
					}
					scale = 1;
					mPreviewLayout.setGravity(Gravity.NO_GRAVITY);
				} else if (scale == 1 && mVideoView.getVideoWidth() == mVideoView.getVideoHeight()) {
					mVideoView.fitCenter();
					scale = 0;
					mPreviewLayout.setGravity(Gravity.CENTER);
				}
				mp.setLooping(true);
				mVideoView.start();
			}
		});
		// The play controller shows only while the video is not playing, so tapping it can resume
		// playback.
		mVideoView.setOnPlayStateListener(new TextureVideoView.OnPlayStateListener() {
			@Override
			public void onStateChanged(boolean playing) {
				if (playing) {
					mPlayController.setVisibility(View.GONE);
				} else {
					mPlayController.setVisibility(View.VISIBLE);
				}
			}
		});
		mSlidingUpPanelLayout = (SlidingUpPanelLayout) mRootView.findViewById(R.id.sliding_layout);
		mSlidingUpPanelLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
			@Override
			public void onPanelSlide(View panel, float slideOffset) {
			}

			// Resumes only when isPaused() reports a pause and the video is visible, mirroring the
			// pause done on expand below.
			@Override
			public void onPanelCollapsed(View panel) {
				if (mVideoView != null && mVideoView.getVisibility() == View.VISIBLE
						&& !mVideoView.isPlaying() && mVideoView.isPaused()) {
					mVideoView.start();
				}
			}

			@Override
			public void onPanelExpanded(View panel) {
				if (mVideoView != null && mVideoView.getVisibility() == View.VISIBLE && mVideoView.isPlaying()) {
					mVideoView.pause();
				}
			}

			@Override
			public void onPanelAnchored(View panel) {
			}

			@Override
			public void onPanelHidden(View panel) {
			}
		});

		// The adapter starts over an empty list; initFirstPhoto fills it asynchronously.
		imageAdapter = new CropPhotoImageAdapter(getActivity(),currentDisplayPhotos);
		gridView.setAdapter(imageAdapter);
		gridView.setColumnWidth(DistanceUtil.getCameraPhotoWidth());
		initFirstPhoto();
		initSlidingUpLayout();

		// The photo area's height is set to the screen width.
		ViewGroup.LayoutParams layout = photoArea.getLayoutParams();
		layout.height = TordevanApp.getInstance().getScreenWidth();
		photoView.setMaxScale(MAX_SCALE);

	}

	private void initFirstPhoto() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// This runs on a worker thread and loads the photos. Message 0 then refills the
				// list the adapter reads and shows the first item on the main thread.
				ArrayList<PhotoItem> sysPhotos=FileUtils.getInst().findPicsInDir(getActivity(), currentDir);
				mHandler.obtainMessage(0, sysPhotos).sendToTarget();
			}
		}).start();
	}

	/**
	 * The collapsed panel takes the height left below the preview (screen width) and two bars of
	 * 50dp and 45dp. For example, a 1920-pixel-high, 1080-wide screen where the two dp values
	 * convert to 150 and 135 gives an offset of 1365 and a panel height of 555.
	 */
	private void initSlidingUpLayout() {
		int parallaxOffset=App.getApp().getScreenWidth()+ App.getApp().dp2px(50) + App.getApp().dp2px(45);
		int slideUpLayoutHeight=App.getApp().getScreenHeight()-parallaxOffset;
		mSlidingUpPanelLayout.setPanelHeight(slideUpLayoutHeight);
		mSlidingUpPanelLayout.setScrollableView(gridView);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Pauses a playing video when the fragment stops being visible. Nothing here resumes it.
		if (!isVisibleToUser) {
			if (mVideoView != null && mVideoView.getVisibility() == View.VISIBLE && mVideoView.isPlaying()) {
				mVideoView.pause();
			}
		}
	}

	/**
	 * Returns the text after the last slash. With no slash, lastIndexOf gives -1 and the whole
	 * string comes back; a trailing slash yields an empty string.
	 */
	private String getDirName(String path) {
		return path.substring(path.lastIndexOf("/") + 1);
	}

	/**
	 * The minimum zoom is the reciprocal of getImageRadio's result, and the middle level is
	 * halfway to MAX_SCALE. A ratio of 2 gives levels 0.5, 5.25 and 10. An empty path only shows a
	 * toast and leaves the levels unchanged.
	 */
	private void changeImageMinScale(String filePah) {
		if (TextUtils.isEmpty(filePah)) {
			InformationBox.getInstance().Toast(getActivity(), getString(R.string.image_load_fail));
			return;
		}
		float minScale = 1 / ImageUtils.getImageRadio(getActivity()
				.getContentResolver(), Uri.parse(filePah));

		float midScale = (MAX_SCALE + minScale) / 2;
		photoView.setScaleLevels(minScale, midScale, MAX_SCALE);
	}

	private void initEvent() {

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				if (imageAdapter != null) {

					StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData(
							"PostPublish");
					List<PhotoItem> photoItems = imageAdapter.getPhotoItems();
					PhotoItem item = photoItems.get(position);

					// Tapping a checked item unchecks it but leaves it in the preview. Below the
					// limit, the item is checked and shown. At the limit, the branch below
					// replaces the selection.
					if (item.isChecked()) {
						// 已经选中状态
						changeSelectStatus(item, false);
						reportData.appendParam("EventClick", "图片选取-取消选择照片");
					} else if (currentSelectCount < MAX_SELECT_PHOTO_COUNT) {
						// 未选状态
						changeSelectStatus(item, true);
						changeCurrentShow(item);
						reportData.appendParam("EventClick", "图片选取-选择照片");
					}else {
						// At the limit, every shown item is unchecked before the tapped one is
						// checked. selectedPhoto is cleared before adding, so only the tapped
						// path remains.
						for (int i = 0; i < photoItems.size(); i++) {
							changeSelectStatus(photoItems.get(i), false);
						}
						selectedPhoto.clear();
						changeSelectStatus(item, true);
						changeCurrentShow(item);
						reportData.appendParam("EventClick", "图片选取-选择照片");
					}
					// After any case, the grid redraws, an expanded panel collapses so the preview
					// is visible, and the tapped cell scrolls to the top.
					// smoothScrollToPositionFromTop exists only from API 11, hence the
					// setSelection fallback.
					imageAdapter.notifyDataSetChanged();
					changeSlideUpStatus();
					if (Build.VERSION.SDK_INT > 10) {
						gridView.smoothScrollToPositionFromTop(position, 0);
					} else {
						gridView.setSelection(position);
					}
					StatisticsDataHelper.getInstance().report(reportData);
				}
			}
		});

		rotate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap adds 90 degrees to the PhotoView's rotation.
				photoView.setRotationBy(90);
				StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData(
						"PostPublish");
				reportData.appendParam("EventClick", "图片选取-图片旋转按钮");
				StatisticsDataHelper.getInstance().report(reportData);
			}
		});
	}

	public void nextAction() {
		if (isVideoSelect) {
			// Any FFmpeg job still running is killed before a new crop starts.
			if (UtilityAdapter.FFmpegIsRunning("")) {
				UtilityAdapter.FFmpegKill("");
			}
			new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					// Runs on the main thread. It stops the preview, shows progress, and prepares
					// a cache directory named after the current millisecond time, deleting any
					// file or directory already at that path. mMediaObject is replaced only when
					// mkdirs succeeds; otherwise it keeps its previous value, and doInBackground
					// fails if that is null.
					if (!getActivity().isFinishing()) {
						if (mVideoView != null && mVideoView.isPlaying()) {
							mVideoView.pauseClearDelayed();
							mVideoView.release();
						}
						mDialogHelper.showProgressDialog(getString(R.string.handling));
						String key = String.valueOf(System.currentTimeMillis());
						String path = VCamera.getVideoCachePath() + key;

						File f = new File(path);
						if (f != null) {
							if (f.exists()) {
								if (f.isDirectory()) {
									com.yixia.camera.util.FileUtils.deleteDir(f);
								} else {
									com.yixia.camera.util.FileUtils.deleteFile(f);
								}
							}
							if (f.mkdirs()) {
								mMediaObject = new MediaObject(key, path, 2048);
							}
						}
					}
				}

				@Override
				protected Boolean doInBackground(Void... params) {
					boolean pass = true;
					if (mMediaObject != null) {
						String tempPath = mMediaObject.getOutputTempVideoPath();
						if (StringUtils.isNotEmpty(tempPath)) {
							File f = new File(tempPath);
							if(!f.exists()){
								File parent = new File(f.getParent());
								if(!parent.exists()){
									try{
										parent.mkdirs();
									}catch(Exception e){
									}
								}
								File file = new File(tempPath);
								if(!file.exists()){
									try{
										file.createNewFile();
									}catch(Exception e){
									}
								}
							}
						}

						int w = mVideoView.getVideoWidth();
						int h = mVideoView.getVideoHeight();
						if (w != h) {
							int x = mVideoView.getCropX();
							int y = mVideoView.getCropY();
							//裁剪选中的视频
							//ffmpeg -i input.avi -vf crop=200:300:50:20  -threads 5 -preset ultrafast -strict -2 output.avi
							int side = Math.min(w, h);
							String command = String.format(Locale.US,
									"ffmpeg -i %s -vf \"crop=%d:%d:%d:%d\" -threads 5 -preset ultrafast -strict -2 %s",
									currentShowVideo, side, side, x, y, tempPath);
							pass = UtilityAdapter.FFmpegRun("", command) == 0;
						}
					} else {
						pass = false;
					}
					return pass;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					mDialogHelper.dismissProgressDialog();
					if (result) {
						int w = mVideoView.getVideoWidth();
						int h = mVideoView.getVideoHeight();
						Intent intent = new Intent(getActivity(), ModuleActivity.class);
						Bundle bundle = new Bundle();
						//当视频宽高相等直接传递选取路径视频路径
						if (w == h) {
							try {
								Thread.sleep(50);
							} catch (Exception e) {
								e.printStackTrace();
							}
							bundle.putString("videoPath", currentShowVideo);
						} else {
							bundle.putString("videoPath", mMediaObject.getOutputTempVideoPath());
							bundle.putSerializable("mediaObject", mMediaObject);
						}
						BaseFragment next = new PostPublishVideoProcessFragment();
						next.setArguments(bundle);
						FragmentSwitcher.getInstance().setNextFragment(next);
						startActivity(intent);
					}
				}
			}.execute();
		} else {

			// Needs at least one selected photo. The currently shown photo is saved first, even
			// when it is unselected, so its latest framing is on disk. If it is not selected, the
			// cleanup below deletes that file again.
			if (selectedPhoto.size() == 0) {
				mDialogHelper.toast(getString(R.string.crop_phpoto_must_choose_photo), 1500);
			} else {

				StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData(
						"PostPublish");
				reportData.appendParam("EventClick", "图片选取-下一步");
				StatisticsDataHelper.getInstance().report(reportData);

				mDialogHelper.showProgressDialog(getString(R.string.handling));
				saveBitmap(photoView, currentShowPhoto, new SaveBitmapCallBack() {
					@Override
					public void onSuccess(String savePath) {
						mDialogHelper.dismissProgressDialog();
						ArrayList<String> results = new ArrayList<String>();
						// Results follow selection order. A selected photo with no saved crop is
						// skipped.
						for (String photoPath : selectedPhoto) {
							String path = cropedPhotosPath.get(photoPath);
							if (!TextUtils.isEmpty(path)) {
								results.add(path);
							}
						}

						// 处理多余图片
						List<String> deletePaths = new ArrayList<String>();
						// Keys are collected and removed after the loop, because removing from the
						// map while iterating its entrySet would throw
						// ConcurrentModificationException.
						for (Map.Entry<String, String> entry : cropedPhotosPath
								.entrySet()) {
							if (!results.contains(entry.getValue())) {
								deletePaths.add(entry.getKey());
								deleteCropFile(entry.getValue(), false);
							}
						}

						for (String deletePath : deletePaths) {
							cropedPhotosPath.remove(deletePath);
						}

						Intent intent = new Intent(getActivity(),
								ModuleActivity.class);
						Bundle bundle = new Bundle();
						// 发布器图片二次处理
						bundle.putStringArrayList("save_path", results);
						bundle.putBoolean("addImage", isAddImage);
						BaseFragment next = new PostPublishImageProcessFragment();
						next.setArguments(bundle);
						FragmentSwitcher.getInstance().setNextFragment(next);
						// Request code 2 routes the returned image list back through
						// onActivityResult.
						if (isAddImage) {
							CropPhotoFragment.this.startActivityForResult(
									intent, 2);
						} else {
							startActivity(intent);
						}
						// The selection is cleared half a second later, after the next activity
						// has been started.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								clearSelectData();
							}
						}, 500);
					}

					@Override
					public void onError() {
						mDialogHelper.dismissProgressDialog();
						mDialogHelper.toast(getString(R.string.save_photo_failed), 1000);
					}
				});
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops any FFmpeg job still running when the view goes away.
		UtilityAdapter.FFmpegKill(""); // 停止ffmpeg处理
	}

	private void changeSlideUpStatus() {
		if (mSlidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
			mSlidingUpPanelLayout
					.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
		}
	}

	/**
	 * Resets every piece of selection state and unchecks the displayed items. The updateBadgeView
	 * call after zeroing leaves the count at 0 because of its clamp. Saved temp files are not
	 * deleted here.
	 */
	private void clearSelectData() {
		cropedPhotos.clear();
		cropedPhotosPath.clear();
		selectedPhoto.clear();
		currentSelectCount = 0;
		isVideoSelect = false;
		updateBadgeView(false);
		for (PhotoItem photo : currentDisplayPhotos) {
			photo.setChecked(false);
		}
		imageAdapter.notifyDataSetChanged();
	}

	/**
	 * With an album, its photos and URI are used; otherwise the directory is scanned on the
	 * calling thread. Items already in selectedPhoto are marked checked, so the selection survives
	 * a directory change.
	 */
	public void changeCurrentDir(final String dir, Album mAlbum) {
		List<PhotoItem> items;
		if (mAlbum == null) {
			currentDir = dir;
			items = FileUtils.getInst().findPicsInDir(getActivity(), dir);
		} else {
			items = mAlbum.getPhotos();
			currentDir = mAlbum.getAlbumUri();
		}

		// 选中图片部分处理
		if (items != null) {
			for (PhotoItem photo : items) {
				if (isPhotoSelected(photo.getImageUri()) != null) {
					photo.setChecked(true);
				}
			}
		}

		currentDisplayPhotos.clear();
		currentDisplayPhotos.addAll(items);
		imageAdapter.notifyDataSetChanged();
	}

	/**
	 * Scans the directory and returns, in directory order, the URIs of items that are in
	 * selectedPhoto, matching each item at most once.
	 */
	private List<String> getSelectPhotoInDir(String dir) {
		List<String> result = new ArrayList<String>();
		List<PhotoItem> items = FileUtils.getInst().findPicsInDir(getActivity(), dir);
		if (items != null) {
			for (PhotoItem photo : items) {
				for (String in : selectedPhoto) {
					if (photo.getImageUri().equals(in)) {
						result.add(photo.getImageUri());
						break;
					}
				}
			}
		}
		return result;
	}

	private void changeCurrentShow(PhotoItem item) {
		if (item != null && getActivity() != null) {
			// Showing the same photo again does nothing. Before leaving the current photo, a copy
			// of its matrix is stored if it differs from the stored one or the photo has no saved
			// file, and the bitmap is re-saved only if the photo is selected. The new photo then
			// gets its scale levels and image, and its stored matrix if one exists.
			if (!item.isVideo()) {
				if (!TextUtils.isEmpty(item.getImageUri())) {

					isVideoSelect = false;
					photoView.setVisibility(View.VISIBLE);
					rotate.setVisibility(View.VISIBLE);
					mVideoView.setVisibility(View.GONE);

					if (!item.getImageUri().equals(currentShowPhoto)) {
						if (!TextUtils.isEmpty(currentShowPhoto)) {
							Matrix orginal = cropedPhotos.get(currentShowPhoto);
							if (orginal == null || !orginal.equals(photoView.getSuppMatrix())
									|| cropedPhotosPath.get(currentShowPhoto) == null) {
								cropedPhotos.put(currentShowPhoto,
										new Matrix(photoView.getSuppMatrix()));
								if (isPhotoSelected(currentShowPhoto) != null) {
									saveBitmap(photoView, currentShowPhoto, null);
								}
							}
						}
						changeImageMinScale(item.getImageUri());
						ImageLoaderUtils.displayLocalImage(item.getImageUri(),
								photoView, ImageLoaderUtils.initOptionsInMemory(R.color.black_lite));
						if (cropedPhotos.get(item.getImageUri()) != null) {
							photoView.setDisplayMatrix(cropedPhotos.get(item
									.getImageUri()));
						}
						currentShowPhoto = item.getImageUri();
						currentShowVideo = "";
					}
				}
			} else {
				// An empty video path only shows a toast. A different video replaces the photo
				// preview and clears currentShowPhoto.
				isVideoSelect = true;
				// 显示视频
				if(TextUtils.isEmpty(item.getVideoPath())){
					InformationBox.getInstance().Toast(getActivity(), getString(R.string.video_load_fail));
				}else if(!item.getVideoPath().equals(currentShowVideo)){
					// 视频
					photoView.setVisibility(View.GONE);
					rotate.setVisibility(View.GONE);
					mVideoView.setVisibility(View.VISIBLE);
					mVideoView.setVideoPath(item.getVideoPath());
					currentShowPhoto = "";
					currentShowVideo = item.getVideoPath();
				}
			}
		}
	}

	/**
	 * Returns the matching stored string, or null when the path is not selected. Callers use it as
	 * a yes/no test.
	 */
	private String isPhotoSelected(String path) {
		for (String s : selectedPhoto) {
			if (s.equals(path)) {
				return s;
			}
		}
		return null;
	}

	/**
	 * Keeps the item flag, selectedPhoto and the count in step. remove drops only the first equal
	 * path. Each change broadcasts "update_gallery_action" with currentDir and the new state.
	 */
	private void changeSelectStatus(PhotoItem item, boolean isSelect) {
		if (isSelect) {
			item.setChecked(true);
			selectedPhoto.add(item.getImageUri());
			updateBadgeView(true);
		} else {
			item.setChecked(false);
			selectedPhoto.remove(item.getImageUri());
			updateBadgeView(false);
		}
		Intent it = new Intent();
		it.setAction("update_gallery_action");
		it.putExtra("currentDir", currentDir);
		it.putExtra("isSelect", isSelect);
		getActivity().sendBroadcast(it);
	}

	/**
	 * The count never goes below zero, so an extra removal cannot make it negative.
	 */
	private void updateBadgeView(boolean isAdd) {
		if (isAdd) {
			currentSelectCount++;
		} else {
			currentSelectCount--;
		}
		if (currentSelectCount <= 0) {
			currentSelectCount = 0;
		}
	}

	public interface SaveBitmapCallBack {
		void onSuccess(String savePath);

		void onError();
	}

	/**
	 * The visible rectangle is captured at call time on the main thread, so later panning does not
	 * change what is written. callBack may be null, as when changeCurrentShow saves in the
	 * background.
	 */
	private void saveBitmap(PhotoView pv, String filePah,
			SaveBitmapCallBack callBack) {
		Bitmap bitmap = Bitmap.createBitmap(pv.getVisibleRectangleBitmap());
		pv.destroyDrawingCache();
		new SaveBitmapTask(bitmap, filePah, callBack).execute();
	}

	private class SaveBitmapTask extends AsyncTask<Void, Void, String> {
		private Bitmap bitmap;
		private String filePah;
		private SaveBitmapCallBack callBack;

		public SaveBitmapTask(Bitmap bitmap, String filePah,
				SaveBitmapCallBack callBack) {
			this.bitmap = bitmap;
			this.filePah = filePah;
			this.callBack = callBack;
		}

		@Override
		protected String doInBackground(Void[] params) {
			// The file name is the MD5 of the source path, so saving the same photo again
			// overwrites the same temp file. A failed write returns an empty string.
			String name = MD5Util.getMD5(filePah);
			String sacePath = "";
			try {
				sacePath = ImageUtils.saveToFile(FileUtils.getInst()
						.getCropPhotoTempPath()
						+ name, false, bitmap);
				bitmap.recycle();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return sacePath;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(String o) {
			super.onPostExecute(o);
			// An empty path means failure: a toast and onError. Success records the path,
			// replacing any earlier entry for that source.
			if (TextUtils.isEmpty(o)) {
				mDialogHelper.toast(getString(R.string.save_photo_failed), 1000);
				if (callBack != null) {
					callBack.onError();
				}
			} else {
				cropedPhotosPath.put(filePah, o);

				if (callBack != null) {
					callBack.onSuccess(o);
				}
			}
		}
	}

	/**
	 * With isDir, the path to delete is rebuilt from the MD5 of filePath under the crop temp
	 * directory; otherwise filePath itself is deleted. Every caller shown passes false with an
	 * already saved path.
	 */
	private void deleteCropFile(String filePath, boolean isDir) {
		String name = MD5Util.getMD5(filePath);
		String savePath = "";
		if (isDir) {
			savePath = FileUtils.getInst().getCropPhotoTempPath() + name;
		} else {
			savePath = filePath;
		}
		try {
			File file = new File(savePath);
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 2 comes from the isAddImage route. A non-empty image list is passed to the host
		// activity, which then finishes; otherwise the fragment stays open.
		if (resultCode == Activity.RESULT_OK && requestCode == 2) {
			List<ImageItem> imageItems = (List<ImageItem>) data
					.getSerializableExtra("imageItems");
			if (imageItems != null && imageItems.size() > 0) {
				Intent it = new Intent();
				it.putExtra("imageItems", (Serializable) imageItems);
				getActivity().setResult(Activity.RESULT_OK, it);
				getActivity().finish();
			}
		}

	}

	@Override
	public boolean onBackPressed() {
		boolean result = false;
		StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData(
				"PostPublish");
		reportData.appendParam("EventClick", "图片选取-返回");
		StatisticsDataHelper.getInstance().report(reportData);
		// When crops were saved, a dialog offers to continue, which only reports the click, or to
		// give up, which finishes the activity and deletes every saved temp file. Returning true
		// consumes the back press; with no crops, the base class decides.
		if (cropedPhotosPath != null && cropedPhotosPath.size() > 0) {
			mDialogHelper.alert(
					getString(R.string.order_confirmation_package_tips),
					getString(R.string.crop_photo_exit_tips),
					getString(R.string.crop_photo_continue_edit),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData(
									"PostPublish");
							reportData.appendParam(
									"EventClick",
									"图片选取-继续编辑");
							StatisticsDataHelper.getInstance().report(reportData);
						}
					},
					getString(R.string.crop_photo_give_up),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData(
									"PostPublish");
							reportData.appendParam(
									"EventClick",
									"图片选取-放弃编辑");
							StatisticsDataHelper.getInstance().report(reportData);
							getActivity().finish();
							try {
								for (Map.Entry<String, String> entry : cropedPhotosPath
										.entrySet()) {
									deleteCropFile(entry.getValue(), false);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			result = true;
		} else {
			result = super.onBackPressed();
		}
		return result;
	}

	@Override
	public BaseFragment.ReportParam getStatisticalReportParam() {
		BaseFragment.ReportParam param = new BaseFragment.ReportParam();
		param.mName = "CropPhotoFragment";
		return param;
	}

	/**
	 * Handles only message 0, sent by initFirstPhoto with the loaded list. It refills the shared
	 * list, previews the first item if there is one, and redraws the grid.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					currentDisplayPhotos.clear();
					currentDisplayPhotos.addAll((List<PhotoItem>) msg.obj);
					if (currentDisplayPhotos.size() > 0) {
						PhotoItem item = currentDisplayPhotos.get(0);
						changeCurrentShow(item);
					}
					imageAdapter.notifyDataSetChanged();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Preview mode used by onPrepared: 0 for fitCenter with centred layout, 1 for resized with no
	 * gravity.
	 */
	private int scale = 0;

	private class CropPhotoImageAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private List<PhotoItem> photoItems;
		private FrameLayout.LayoutParams imageLayoutParams;
		private Point size;

		/**
		 * Every cell shares one square LayoutParams whose side is getCameraPhotoWidth.
		 */
		public CropPhotoImageAdapter(Context context, List<PhotoItem> datas) {
			this.context = context;
			this.photoItems = datas;
			inflater = LayoutInflater.from(context);
			Point p = getImageSize();
			imageLayoutParams = new FrameLayout.LayoutParams(p.x, p.y);

		}

		public List<PhotoItem> getPhotoItems() {
			return photoItems;
		}

		@Override
		public int getCount() {
			return photoItems.size();
		}

		@Override
		public Object getItem(int position) {
			return photoItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Recycled cells reuse their ViewHolder from the tag; only new cells are inflated and
			// sized.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_crop_photo, null);
				viewHolder.img = (ImageView) convertView.findViewById(R.id.img);
				viewHolder.status = (ImageView) convertView.findViewById(R.id.img_select_status);
				viewHolder.timeText = (TextView) convertView.findViewById(R.id.text_video_duration);
				viewHolder.img.setLayoutParams(imageLayoutParams);
				viewHolder.status.setLayoutParams(imageLayoutParams);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			PhotoItem item = photoItems.get(position);
			if (!TextUtils.isEmpty(item.getImageUri())) {
				ImageLoaderUtils
						.displayLocalImage(item.getImageUri(), viewHolder.img,
								ImageLoaderUtils.initOptionsInMemory(R.color.black_lite));
			} else {
				viewHolder.img.setImageResource(R.color.black_lite);
			}
			// The red box overlay shows only on checked items; unchecked cells clear the image so
			// a recycled cell does not keep it.
			if (item.isChecked()) {
				viewHolder.status.setVisibility(View.VISIBLE);
				viewHolder.status.setImageResource(R.drawable.shape_red_box);
			} else {
				viewHolder.status.setVisibility(View.GONE);
				viewHolder.status.setImageResource(0);
			}
			if (item.isVideo()) {
				viewHolder.timeText.setVisibility(View.VISIBLE);
				viewHolder.timeText.setText(getDuration(item.getDuration()));
			} else {
				viewHolder.timeText.setVisibility(View.GONE);
			}

			return convertView;
		}

		/**
		 * Converts milliseconds to m:ss without rolling over into hours. 125000 gives 125 seconds,
		 * so 2 minutes and 5 seconds: "2:05". 3725000 gives "62:05".
		 */
		private String getDuration(long duration) {
			int minute = (int) duration / 1000 / 60;
			int secound = (int) (duration / 1000) % 60;
			return String.format("%d:%02d", minute, secound);
		}

		/**
		 * Computed on first use and cached in size for later calls.
		 */
		private Point getImageSize() {
			if (size == null) {
				size = new Point(DistanceUtil.getCameraPhotoWidth(),
						DistanceUtil.getCameraPhotoWidth());
			}
			return size;
		}

		class ViewHolder {
			public ImageView img;
			public ImageView status;
			public TextView timeText;
		}
	}
}
