/*
 * Hosts a three-page pager (photo crop, camera, video recorder) under a sliding tab strip, with a
 * title bar whose text, arrow and "next" button follow the selected page. On the photo page the
 * title toggles a dropdown of albums. initAlbum loads the albums on a background thread and posts
 * message 0 to mHandler, which prunes unusable entries, switches the crop page to the first album
 * and rebuilds the list adapter. UpdateReceiver is registered in onCreate and unregistered in
 * onDestroy; it updates per-album selection badges and fades the next button on the video page.
 * The next button forwards to whichever of the crop or recorder fragments is showing.
 */
package com.tordevan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.common.util.FileUtils;
import com.common.util.ImageUtils;
import com.example.refreashtabview.sliding.PagerSlidingTabStrip;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.tordevan.base.ImageProcessHelper;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.CustomViewPager;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.stickercamera.app.model.Album;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostPublishMainFragment extends BaseFragment.BaseFragmentWithStatistics implements ViewPager.OnPageChangeListener {

    private CustomViewPager mViewPager;
    private PagerSlidingTabStrip mTabs;
    private SlidePageAdapter mAdapter;
    private TextView mTitleNameText;
    private TextView mNextText;
    private ListView galleryListView;
    private ImageView arrow;
    /**
     * Album URI whose name the title shows on page 0; starts as the system photo path in initUI
     * and changes when an album is picked or the scan finishes.
     */
    private String currentDir;
    /**
     * Read from the "addImage" argument and copied into the shared Bundle that all three child
     * pages receive.
     */
    private boolean isAddImage = false;
    /**
     * Ordered keys into albumMap; the same list instance is handed to GalleryAdapter and to the
     * background scan, so its contents drive the row order.
     */
    private List<String> albumPaths = new ArrayList<String>();
    private Map<String, Album> albumMap;
    private GalleryAdapter galleryAdapter;
    /**
     * Created with no explicit looper, so it binds to the thread that builds the fragment and runs
     * message 0 there, keeping the view updates off the scanning thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // The scan can finish after the fragment has left its activity; without an
                    // activity there is no context for the adapter, so the result is dropped.
                    if (getActivity() == null) {
                        break;
                    }
                    // Undoes the setEnabled(false) from initAlbum, which blocks opening the
                    // dropdown while the scan runs.
                    mTitleNameText.setEnabled(true);
                    // Pruning runs first so the album picked below and every row the adapter draws
                    // has a photo list.
                    removeonexistence();
                    // When the first album is the system photo path, nothing switches, since
                    // setupPager already opened the crop page on that directory via "dir_path".
                    if (albumPaths.size() > 0 && !albumPaths.get(0).equals(FileUtils.getInst().getSystemPhotoPath())) { // 相册不为空时,默认切换到第一个相册
                        String path = albumPaths.get(0);
                        Album album = albumMap.get(path);
                        // The title and currentDir use the album's own URI, not the map key it was
                        // stored under.
                        currentDir = album.getAlbumUri();
                        mTitleNameText.setText(getDirName(currentDir));
                        CropPhotoFragment cropPhotoFragment = getCropPhotoFragment();
                        if (cropPhotoFragment != null) {
                            cropPhotoFragment.changeCurrentDir(null,album);
                        }
                    }
                    // A new adapter is needed because the scan reassigned albumMap, and the
                    // adapter built in initAlbum still holds the old empty map. Any selection
                    // counts are lost with it.
                    galleryAdapter = new GalleryAdapter(getActivity(), albumMap, albumPaths);
                    galleryListView.setAdapter(galleryAdapter);
                    break;

                default:
                    break;
            }
        }

    };
    private UpdateReceiver mUpdateReceiver;
    /**
     * Broadcast actions handled by UpdateReceiver; senders pass "isSelect" and "currentDir" extras
     * with the first and "visible" with the second.
     */
    public static final String UPDATE_GALLERY_ACTION = "update_gallery_action";
    public static final String SHOW_NEXT_ACTION = "show_next_action";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isAddImage stays false when there are no arguments or no "addImage" key.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("addImage")) {
                isAddImage = bundle.getBoolean("addImage");
            }
        }
        // Needs getActivity() to be non-null, since the receiver is registered on the activity
        // rather than on the fragment.
        registerUpdateReceiver();
        // productId stays null unless the shared comment info carries product info; the string
        // concatenation turns the id into text.
        String productId = null;
        PostPublishHelper.ProductCommentInfo productCommentInfo = PostPublishHelper.getInstance().getCommentInfo();
        if (productCommentInfo != null && productCommentInfo.mProductInfo != null)
            productId = "" + productCommentInfo.mProductInfo.mProductId;
        ImageProcessHelper.createInit(getActivity(), productId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_post_publish_main, container, false);
        setRootView(v);
        // initUI must run before initAlbum, which disables the title view and sets the list
        // adapter that initUI looks up.
        initUI();

        initAlbum();

        // The pager needs its adapter before setupTabs binds the tab strip to it.
        setupPager();
        setupTabs();
        return v;
    }

    private void initUI() {
        mTitleNameText = (TextView) mRootView.findViewById(R.id.text_title_name);
        arrow = (ImageView) mRootView.findViewById(R.id.img_arrow);
        mNextText = (TextView) mRootView.findViewById(R.id.tv_next);
        galleryListView = (ListView) mRootView.findViewById(R.id.listview_gallery);
        mViewPager = (CustomViewPager) mRootView.findViewById(R.id.viewpager_pick_picture);
        mTabs = (PagerSlidingTabStrip) mRootView.findViewById(R.id.tabs_post_publish);

        // Toggles the album dropdown and flips the arrow; each toggle reports a click event whose
        // label says whether the list opened or closed.
        mTitleNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsDataHelper.EventClickReportData report = new StatisticsDataHelper.EventClickReportData("PostPublish");
                if (galleryListView.getVisibility() == View.GONE) {
                    galleryListView.setVisibility(View.VISIBLE);
                    arrow.setImageResource(R.drawable.arrow_up);
                    report.appendParam("EventClick","图片选取-相册列表展开");
                } else if (galleryListView.getVisibility() == View.VISIBLE) {
                    galleryListView.setVisibility(View.GONE);
                    arrow.setImageResource(R.drawable.arrow_down);
                    report.appendParam("EventClick","图片选取-相册列表收起");
                }
                StatisticsDataHelper.getInstance().report(report);
            }
        });

        // Acts only while the crop page is current. getItemAtPosition returns the Album from
        // GalleryAdapter.getItem, which is passed to the crop page, shown in the title, and then
        // the dropdown closes.
        galleryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CropPhotoFragment cropPhotoFragment = getCropPhotoFragment();
                if (cropPhotoFragment != null) {
                    Album album = (Album) parent.getItemAtPosition(position);
                    cropPhotoFragment.changeCurrentDir(null,album);
                    currentDir = album.getAlbumUri();
                    mTitleNameText.setText(getDirName(currentDir));
                    galleryListView.setVisibility(View.GONE);
                    arrow.setImageResource(R.drawable.arrow_down);
                    StatisticsDataHelper.EventClickReportData report = new StatisticsDataHelper.EventClickReportData("PostPublish");
                    report.appendParam("EventClick","图片选取-切换相册");
                    StatisticsDataHelper.getInstance().report(report);
                }
            }
        });
        // Routes "next" by page: the crop page runs nextAction and the album badges are cleared,
        // and the video page runs onNextStep. On the camera page neither lookup finds a fragment,
        // so nothing happens.
        mNextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CropPhotoFragment cropPhotoFragment = getCropPhotoFragment();
                if (cropPhotoFragment != null) {
                    cropPhotoFragment.nextAction();
                    galleryAdapter.clearSelectCount();
                } else {
                    MediaRecorderFragment mediaRecorderFragment = getMediaRecorderFragment();
                    if (mediaRecorderFragment != null) {
                        mediaRecorderFragment.onNextStep();
                    }
                }
            }
        });
        // Sets the starting title to the last path segment of the system photo directory before
        // any album is loaded.
        currentDir = FileUtils.getInst().getSystemPhotoPath();
        mTitleNameText.setText(getDirName(currentDir));
    }

    private void setupPager() {
        // Page order is fixed as 0 crop, 1 camera, 2 video; updateTitleName and the
        // SHOW_NEXT_ACTION check rely on these indices.
        List<BeautyGroupMainFragment.PageItem> fragments = new ArrayList<BeautyGroupMainFragment.PageItem>();

        BeautyGroupMainFragment.PageItem cropItem = new BeautyGroupMainFragment.PageItem();
        // The same Bundle instance goes to all three fragments, so they all see the same
        // "dir_path" and "addImage".
        Bundle bundle = new Bundle();
        bundle.putString("dir_path", FileUtils.getInst().getSystemPhotoPath());
        bundle.putBoolean("addImage", isAddImage);
        CropPhotoFragment cropPhotoFragment = new CropPhotoFragment();
        cropPhotoFragment.setArguments(bundle);
        cropItem.setFragment(cropPhotoFragment);
        cropItem.setTitle(getString(R.string.release_tab_photo));
        fragments.add(cropItem);

        BeautyGroupMainFragment.PageItem freefaceItem = new BeautyGroupMainFragment.PageItem();
        CameraFragment cameraFragment = new CameraFragment();
        cameraFragment.setArguments(bundle);
        freefaceItem.setFragment(cameraFragment);
        freefaceItem.setTitle(getString(R.string.release_tab_camera));
        fragments.add(freefaceItem);

        BeautyGroupMainFragment.PageItem videoItem = new BeautyGroupMainFragment.PageItem();
        MediaRecorderFragment mediaRecorderFragment = new MediaRecorderFragment();
        mediaRecorderFragment.setArguments(bundle);
        videoItem.setFragment(mediaRecorderFragment);
        videoItem.setTitle(getString(R.string.release_tab_video));
        fragments.add(videoItem);

        mAdapter = new SlidePageAdapter(getFragmentManager(), fragments);
        // Keeping all three pages alive also keeps the live camera and recorder fragments from
        // being torn down when the user swipes away from them.
        mViewPager.setOffscreenPageLimit(fragments.size()); // 载入所有页面
        mViewPager.setAdapter(mAdapter);
        // The fragment listens itself so it can relay events to the tab strip and retitle the bar
        // on each page change.
        mViewPager.addOnPageChangeListener(this);
        mViewPager.setPageMargin(2);
    }

    private void setupTabs() {
        mTabs.setShouldExpand(true);
        mTabs.setTextSize(13);
        mTabs.setUnCheckedTextColorResource(R.color.white);
        // The checked colour must be set before setViewPager so the first tab renders with it.
        updateTabCheckColor();
        mTabs.setTabPaddingLeftRight(0);
        mTabs.setViewPager(mViewPager);
    }

    private void updateTabCheckColor() {
        mTabs.setCheckedTextColorResource(R.color.rausch);
    }

    /**
     * Serves the prebuilt page fragments from the list instead of creating new ones.
     * getCropPhotoFragment and getMediaRecorderFragment call getItem directly to reach those same
     * instances.
     */
    private class SlidePageAdapter extends FragmentPagerAdapter {

        private List<BeautyGroupMainFragment.PageItem> mFragments;

        public SlidePageAdapter(FragmentManager fm, List<BeautyGroupMainFragment.PageItem> fragments) {
            super(fm);
            mFragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position).getFragment();
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragments.get(position).getTitle();
        }

        /**
         * POSITION_NONE tells the pager that no page keeps its place, so every page is rebuilt
         * after notifyDataSetChanged.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Forwards scroll progress so the tab indicator tracks the pager.
        mTabs.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        mTabs.onPageSelected(position);
        updateTitleName(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mTabs.onPageScrollStateChanged(state);
    }

    /**
     * On the crop page an open dropdown is closed first and the back press is consumed. Otherwise
     * the base fragment decides.
     */
    @Override
    public boolean onBackPressed() {
        CropPhotoFragment cropPhotoFragment = getCropPhotoFragment();
        boolean handle = false;
        if (cropPhotoFragment != null && galleryListView.getVisibility() == View.VISIBLE) {
            galleryListView.setVisibility(View.GONE);
            arrow.setImageResource(R.drawable.arrow_down);
            handle = true;
        } else {
            handle = super.onBackPressed();
        }
        return handle;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterUpdateReceiver();
    }

    /**
     * Page 0 restores the album title, makes it clickable, shows the arrow and fades "next" in.
     * Page 1 shows the camera label and fades "next" out. Page 2 shows the video label and leaves
     * "next" as it is, since SHOW_NEXT_ACTION broadcasts drive it there.
     */
    private void updateTitleName(int position) {
        switch (position) {
            case 0:
                mTitleNameText.setText(getDirName(currentDir));
                mTitleNameText.setClickable(true);
                arrow.setVisibility(View.VISIBLE);
                // Fades alpha from 0 to 1 and sets the visibility to VISIBLE only when the fade
                // ends.
                final Animator animator = ObjectAnimator.ofFloat(mNextText, "alpha", 0f, 1f);
                animator.setInterpolator(new LinearInterpolator());
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        mNextText.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                animator.start();
                break;
            case 1:
                mTitleNameText.setText(R.string.release_tab_camera);
                mTitleNameText.setClickable(false);
                arrow.setVisibility(View.GONE);
                // After the fade the button becomes GONE, so it takes no clicks on the camera
                // page.
                final Animator fadeOutAnimator = ObjectAnimator.ofFloat(mNextText, "alpha", 1f, 0f);
                fadeOutAnimator.setInterpolator(new LinearInterpolator());
                fadeOutAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        mNextText.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                fadeOutAnimator.start();
                break;
            case 2:
                mTitleNameText.setText(R.string.release_tab_video);
                mTitleNameText.setClickable(false);
                arrow.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Returns the current page's fragment only when it is a CropPhotoFragment, else null; callers
     * treat null as "photo page not showing". It is also null before setupPager creates the
     * adapter.
     */
    public CropPhotoFragment getCropPhotoFragment() {
        CropPhotoFragment cropPhotoFragment = null;
        Fragment fragment = null;
        if (mAdapter != null) {
            fragment = mAdapter.getItem(mViewPager.getCurrentItem());
            if (fragment != null && fragment instanceof CropPhotoFragment) {
                cropPhotoFragment = (CropPhotoFragment) fragment;
            }
        }
        return cropPhotoFragment;
    }

    /**
     * Same lookup as getCropPhotoFragment, but for the recorder page.
     */
    public MediaRecorderFragment getMediaRecorderFragment() {
        MediaRecorderFragment mediaRecorderFragment = null;
        Fragment fragment = null;
        if (mAdapter != null) {
            fragment = mAdapter.getItem(mViewPager.getCurrentItem());
            if (fragment != null && fragment instanceof MediaRecorderFragment) {
                mediaRecorderFragment = (MediaRecorderFragment) fragment;
            }
        }
        return mediaRecorderFragment;
    }

    /**
     * 从路径中获取文件名称
     */
    private String getDirName(String path) {
        String name = "";
        if (path == null) {
            name = "";
        } else if (path.equals("video")) {
            name = getString(R.string.release_tab_video);
        } else {
            name = path.substring(path.lastIndexOf("/") + 1);
        }
        return name;
    }

    /**
     * Resets to an empty map and path list and shows an empty dropdown with the title disabled,
     * then fills both on a worker thread. Message 0 hands the rest to mHandler.
     */
    private void initAlbum() {
        albumPaths.clear();
        albumMap = new HashMap<String, Album>();
        mTitleNameText.setEnabled(false);
        galleryAdapter = new GalleryAdapter(getActivity(), albumMap, albumPaths);
        galleryListView.setAdapter(galleryAdapter);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // findGalleries receives albumPaths and returns the new map; the handler reads
                // both only after message 0 arrives, which orders the reads after these writes.
                albumMap = ImageUtils.findGalleries(getActivity(), albumPaths);
                mHandler.obtainMessage(0).sendToTarget();
            }
        }).start();
    }


    /**
     * 检测文件夹中的图片是否存在
     */
    private void removeonexistence() {
        for (int i = 0; i < albumPaths.size(); i++) {
            String path = albumPaths.get(i);
            Album album = albumMap.get(path);
            if (album == null ||
                    album.getPhotos() == null) {
                albumPaths.remove(i);
                albumMap.remove(path);
                removeonexistence();
                break;
            }
        }
    }

    /**
     * One row per entry of paths, in list order. selectCountArray maps a row position to the
     * number of photos picked in that album.
     */
    private class GalleryAdapter extends BaseAdapter {
        private Context context;
        private Map<String, Album> albumMap;
        private List<String> paths;
        private LayoutInflater inflater;
        private SparseIntArray selectCountArray = new SparseIntArray();

        public GalleryAdapter(Context context, Map<String, Album> albumMap, List<String> paths) {
            this.context = context;
            this.albumMap = albumMap;
            this.inflater = LayoutInflater.from(context);
            this.paths = paths;
        }

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return albumMap.get(paths.get(position));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // The ViewHolder is stored as the tag so recycled rows skip the findViewById
                // lookups.
                convertView = inflater.inflate(R.layout.crop_photo_gallery_item, null);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.img_gallery);
                holder.albumNum = (TextView) convertView.findViewById(R.id.tv_album_num);
                holder.albumPath = (TextView) convertView.findViewById(R.id.tv_album_path);
                holder.albumSelectNum = (TextView) convertView.findViewById(R.id.tv_album_select_num);
                holder.albumSelectNumLayout = (LinearLayout) convertView.findViewById(R.id.layout_select_num);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String path = paths.get(position);
            Album album = albumMap.get(path);
            holder.albumPath.setText(getDirName(path));
            // The thumbnail is the album's first photo, so this reads index 0 of the photo list.
            String firstImagePath = album.getPhotos().get(0).getImageUri();
            ImageLoaderUtils.displayLocalImage(firstImagePath, holder.image);
            // SparseIntArray returns 0 for a position never set, so such rows show no badge.
            int selectCount = selectCountArray.get(position);
            if (selectCount > 0) {
                holder.albumSelectNumLayout.setVisibility(View.VISIBLE);
                holder.albumSelectNum.setText(String.format(context.getString(R.string.has_select_photo_count), selectCount));
            } else {
                // INVISIBLE rather than GONE keeps the badge's space, so rows with and without a
                // count stay the same size.
                holder.albumSelectNumLayout.setVisibility(View.INVISIBLE);
            }
            holder.albumNum.setText(String.format(context.getString(R.string.album_sum_count), album.getPhotos().size()));
            return convertView;
        }

        /**
         * Looks up the row by path and adds or removes one selection, never going below zero. For
         * example, a count of 0 decremented becomes -1 and is reset to 0. It then redraws the
         * list.
         */
        public void updateSelectCount(String path, boolean isAdd) {
            int position = paths.indexOf(path);
            int selectCount = selectCountArray.get(position);
            if (isAdd) {
                selectCount++;
            } else {
                selectCount--;
            }
            if (selectCount < 0) {
                selectCount = 0;
            }
            selectCountArray.put(position, selectCount);
            notifyDataSetChanged();
        }

        /**
         * Drops all counts, so every badge hides on the next redraw.
         */
        public void clearSelectCount() {
            selectCountArray.clear();
            notifyDataSetChanged();
        }

        class ViewHolder {
            ImageView image;
            TextView albumNum;
            TextView albumPath;
            TextView albumSelectNum;
            LinearLayout albumSelectNumLayout;
        }
    }
    @Override
    public BaseFragment.ReportParam getStatisticalReportParam(){
        BaseFragment.ReportParam reportParam = new BaseFragment.ReportParam();
        reportParam.mName = "postPublishMain";
        return reportParam;
    }

    /**
     * The receiver hears only the two actions declared above.
     */
    private void registerUpdateReceiver() {
        mUpdateReceiver = new UpdateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(UPDATE_GALLERY_ACTION);
        filter.addAction(SHOW_NEXT_ACTION);
        getActivity().registerReceiver(mUpdateReceiver, filter);
    }

    /**
     * Skips unregistering when onCreate never created the receiver; getActivity() must still be
     * non-null here.
     */
    private void unRegisterUpdateReceiver() {
        if (mUpdateReceiver != null) {
            getActivity().unregisterReceiver(mUpdateReceiver);
        }
    }

    private class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // action is compared by calling equals on it, so a broadcast with a null action would
            // throw here; the filter admits only the two named actions.
            if (action.equals(UPDATE_GALLERY_ACTION)) {
                boolean isSelect = intent.getBooleanExtra("isSelect", false);
                String currentDir = intent.getStringExtra("currentDir");
                // A selection clears all counts and then adds one to the sent directory, so
                // afterwards only that album shows a badge, and its count is 1. A deselection
                // lowers that album's count by one.
                if (isSelect) {
                    galleryAdapter.clearSelectCount();
                    galleryAdapter.updateSelectCount(currentDir, true);
                } else {
                    galleryAdapter.updateSelectCount(currentDir, false);
                }
            } else if (action.equals(SHOW_NEXT_ACTION)) {
                // Missing "visible" defaults to VISIBLE. The broadcast acts only on the video page
                // (index 2): it fades alpha in or out, then applies the sent visibility when the
                // fade ends.
                final int visible = intent.getIntExtra("visible", View.VISIBLE);
                if (mViewPager != null && mViewPager.getCurrentItem() == 2) {
                    Animator animator;
                    if (visible == View.VISIBLE) {
                        animator = ObjectAnimator.ofFloat(mNextText, "alpha", 0f, 1f);
                    } else {
                        animator = ObjectAnimator.ofFloat(mNextText, "alpha", 1f, 0f);
                    }
                    animator.setInterpolator(new LinearInterpolator());
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            mNextText.setVisibility(visible);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                    animator.start();
                }
            }
        }
    }
}
