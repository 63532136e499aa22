/*
 * Full-screen picture viewer. The activity reads a list of picture paths, an optional list of
 * tagged image items, an optional image domain and a start position from its Intent, then pages
 * through them with a ViewPager driven by the inner PictureAdapter. When tagged items are given
 * they replace the plain paths as the adapter's data; otherwise each path is loaded either as
 * given or prefixed with the domain. Each page is a zoomable PhotoView that closes the activity on
 * tap. Over it sits a square overlay of clickable tag labels, filled once the image loads and
 * shown only at unzoomed scale.
 */
package com.tordevan.base.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.obtevo.LabelView;
import com.example.pic.ImageViewPager;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tordevan.CommentDetailImageItemViewTypeHelper;
import com.tordevan.R;
import com.tordevan.StatisticsDataHelper;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.UIHelper;
import com.stickercamera.app.model.TagItem;

import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PictureViewerActivity extends Activity implements ViewPager.OnPageChangeListener {

    /**
     * Intent extra keys. PICTURES carries a serializable List of String paths,
     * PICTURES_CONTAIN_TAGS an optional serializable list of tagged image items, IMAGE_DOMAIN an
     * optional prefix for the paths, and POSITION the page to open first.
     */
    public static final String PICTURES = "pictures";
    public static final String IMAGE_DOMAIN = "imageDomain";
    public static final String PICTURES_CONTAIN_TAGS = "picturesContainTags";
    public static final String POSITION = "position";
    private ImageViewPager mViewPager;
    private PictureAdapter mPictureAdapter;
    private List<String> picPaths;
    private List<CommentDetailImageItemViewTypeHelper.CommentDetailImageItem> imageItems;
    private String imageDomain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_viewer);

        // initUI must come first because getIntentValue attaches the adapter to mViewPager.
        initUI();
        getIntentValue();
    }

    private void initUI() {
        mViewPager = (ImageViewPager) findViewById(R.id.viewpager);
    }

    @SuppressWarnings("unchecked")
    private void getIntentValue() {
        Intent intent = getIntent();

        // The cast is unchecked, so the sender must put a List of String under PICTURES. When no
        // tagged items are sent, this list must not be null, since the adapter then counts and
        // loads from it.
        picPaths = (List<String>) intent.getSerializableExtra(PICTURES);
        // A missing POSITION opens the first page.
        int pos = intent.getIntExtra(POSITION, 0);
        imageDomain = intent.getStringExtra(IMAGE_DOMAIN);
        if (intent.hasExtra(PICTURES_CONTAIN_TAGS)) {
            imageItems = (List<CommentDetailImageItemViewTypeHelper.CommentDetailImageItem>) intent
                    .getSerializableExtra(PICTURES_CONTAIN_TAGS);
        }

        // Both lists are passed by reference, so the adapter's remove changes the same list
        // objects this activity holds.
        mPictureAdapter = new PictureAdapter(this, picPaths, imageItems);
        mViewPager.setAdapter(mPictureAdapter);
        // Keeps one page on each side of the current one built, so a neighbour's image starts
        // loading before the user swipes to it.
        mViewPager.setOffscreenPageLimit(1);
        // Must follow setAdapter, because without an adapter the ViewPager does not apply the
        // position.
        mViewPager.setCurrentItem(pos);
        mViewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    /**
     * Non-static inner adapter, so pages can read the activity's imageDomain. Its picPaths field
     * hides the activity's field of the same name but is given the same list.
     */
    public class PictureAdapter extends PagerAdapter {
        private Context mContext;
        private List<String> picPaths;
        private List<CommentDetailImageItemViewTypeHelper.CommentDetailImageItem> mImageItems;
        private int mDeviceWidth;

        public PictureAdapter(Context context, List<String> picPaths,
                List<CommentDetailImageItemViewTypeHelper.CommentDetailImageItem> imageItems) {
            this.mContext = context;
            this.picPaths = picPaths;
            this.mImageItems = imageItems;
            // Screen width in pixels, used for both sides of the square tag overlay on every page.
            this.mDeviceWidth = GlobalInfo.getInstance().loadDeviceWindowSize().x;
        }

        /**
         * Removes from whichever list getCount reads, tagged items first. notifyDataSetChanged
         * then rebuilds every page because getItemPosition returns POSITION_NONE. An out-of-range
         * position throws from the list.
         */
        public void remove(int position) {
            if (mImageItems != null) {
                mImageItems.remove(position);
            } else {
                picPaths.remove(position);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Tagged items, when present, decide the page count; for example, three items and five
            // paths give three pages.
            return mImageItems == null ? picPaths.size() : mImageItems.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Inflated without attaching. The view is added to the container at the end with
            // full-size RelativeLayout params.
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.picture_viewer_item, container, false);
            final PhotoView photoView = (PhotoView) view.findViewById(R.id.photoview);
            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

                @Override
                public void onViewTap(View view, float x, float y) {
                    // mContext is the activity that built this adapter, so the cast holds and a
                    // tap anywhere on the picture closes the viewer.
                    if (mContext != null) {
                        ((PictureViewerActivity) mContext).finish();
                    }
                }
            });
            
            final RelativeLayout tagsLayout = (RelativeLayout) view.findViewById(R.id.layout_tags);
            // The overlay is a square as wide as the screen, for example 1080 by 1080 pixels on a
            // 1080-pixel-wide screen. Tags are placed in it by their centre ratios.
            WidgetController.setViewSize(tagsLayout, mDeviceWidth, mDeviceWidth);
            tagsLayout.removeAllViews();
            // Tags are only shown while the picture is at its original scale
            photoView.setOnMatrixChangeListener(new PhotoViewAttacher.OnMatrixChangedListener() {
                
                @Override
                public void onMatrixChanged(RectF rect) {
                    // Exact float comparison: tags show only at scale 1 and hide as soon as the
                    // picture is zoomed. They return only when the scale is back at exactly 1.
                    if (photoView.getScale() == 1) {
                        tagsLayout.setVisibility(View.VISIBLE);
                    } else {
                        tagsLayout.setVisibility(View.GONE);
                    }
                }
            });

            final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressbar_loading);
            // Three load paths: a tagged item's imgPath, the domain joined to the path, or the
            // path as given. All are sized by the small device window size and show the progress
            // bar while loading.
            if (mImageItems != null) {
                final CommentDetailImageItemViewTypeHelper.CommentDetailImageItem imageItem = mImageItems.get(position);
                ImageLoaderUtils.loadImage(photoView, imageItem.imgPath, 0, GlobalInfo.getInstance()
                        .loadSmallDeviceWindowSize(), new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        progressBar.setVisibility(View.GONE);
                        // A failed load toasts a message and leaves the tag overlay empty.
                        InformationBox.getInstance().Toast(mContext, mContext.getString(R.string.tip_image_load_fail));
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        progressBar.setVisibility(View.GONE);
                        // Labels are added only after the bitmap arrives. A null or empty tag list
                        // adds none, and null entries are skipped.
                        if (imageItem.tagItems != null && imageItem.tagItems.size() > 0) {
                            for (int i = 0; i < imageItem.tagItems.size(); i++) {
                                TagItem tagItem = imageItem.tagItems.get(i);
                                if (tagItem != null) {
                                    LabelView label = new LabelView(mContext);
                                    label.setOnItemClickListener(new LabelView.OnItemClickListener() {

                                        @Override
                                        public void onItemClick(TagItem.TagInfo tagInfo) {
                                            // Opens the tag's screen by its id and text before
                                            // reporting the click.
                                            UIHelper.goToPostTagFragment(mContext, tagInfo.getTagId(), tagInfo.getText());
                                            StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData(
                                                    "PostPublish");
                                            // Tag type 1 reports the brand click text and any
                                            // other type reports the effect click text, both under
                                            // the PostPublish event.
                                            if (tagInfo.getTagType() == 1) {
                                                reportData.appendParam(
                                                        "EventClick",
                                                        "点击标签品牌");
                                            } else {
                                                reportData.appendParam(
                                                        "EventClick",
                                                        "点击标签功效");
                                            }
                                            StatisticsDataHelper.getInstance().report(reportData);
                                        }
                                    });
                                    label.setTagData(tagItem);
                                    label.addTo(tagsLayout, tagItem.getCenterRatioX(), tagItem.getCenterRatioY(),
                                            false);
                                }
                            }
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            } else {
                if (imageDomain != null) {
                    // The domain and path are joined with a slash; for example, domain "img" and
                    // path "a.jpg" give "img/a.jpg".
                    ImageLoaderUtils.loadImage(photoView, imageDomain + "/" + picPaths.get(position), 0,
                            GlobalInfo.getInstance().loadSmallDeviceWindowSize(), new ImageLoadingListener() {

                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                    progressBar.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
                                    progressBar.setVisibility(View.GONE);
                                    InformationBox.getInstance().Toast(mContext,
                                            mContext.getString(R.string.tip_image_load_fail));
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view,
                                        Bitmap loadedImage) {
                                    progressBar.setVisibility(View.GONE);
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                    progressBar.setVisibility(View.GONE);
                                }
                            });
                } else {
                    // With no domain, the path goes to the loader unchanged, so it must already be
                    // a full URI the loader understands.
                    ImageLoaderUtils.loadImage(photoView, picPaths.get(position), 0, GlobalInfo.getInstance()
                            .loadSmallDeviceWindowSize(), new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            progressBar.setVisibility(View.GONE);
                            InformationBox.getInstance().Toast(mContext,
                                    mContext.getString(R.string.tip_image_load_fail));
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                }
            }

            container.addView(view, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so an identity
            // comparison matches a page to its key.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager drop and re-create every page on
            // notifyDataSetChanged. This keeps pages correct after remove shifts positions.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key object is the page view, so removing it detaches that page from the pager.
            container.removeView((View) object);
        }
    }
}
