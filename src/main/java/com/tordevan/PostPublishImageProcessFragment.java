/*
 * Lets the user edit a batch of local photos before posting: pick one from a horizontal strip,
 * apply a TuSdk filter, place stickers and add brand/efficiency tag labels. Paths from the
 * arguments become ImageItems in AddImageAdapter; itemSelect leads to updateUI, which shows the
 * photo and replays the item's stored filter code, stickers and tags onto the overlay. Each edit
 * is written back into mCurrentImageItem, the state shared by every toolbar and callback.
 * Flattening (savePicture, then SavePicToFileTask) runs on Next, and on switching away from an
 * image that has stickers. Next either returns the items to the caller or opens the post editor.
 */
package com.tordevan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.common.util.FileUtils;
import com.common.util.ImageUtils;
import com.common.util.StringUtils;
import com.common.util.TimeUtils;
import com.obtevo.LabelView;
import com.obtevo.MyHighlightView;
import com.obtevo.MyImageViewDrawableOverlay;
import com.imagezoom.ImageViewTouch;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ImageItem;
import com.tordevan.base.ImageProcessHelper;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.AddImageAdapter;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.FilterAdapter;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.MyCustomDialog;
import com.tordevan.base.ui.StickerToolAdapter;
import com.stickercamera.App;
import com.stickercamera.app.camera.util.EffectUtil;
import com.stickercamera.app.model.Addon;
import com.stickercamera.app.model.TagItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lasque.tusdk.core.TuSdk;
import org.lasque.tusdk.core.seles.tusdk.FilterManager;
import org.lasque.tusdk.core.utils.ReflectUtils;

/**
 * Serves as its own click listener, as the image strip's selection callback, and as the listener
 * for the sticker-catalogue GET response.
 */
public class PostPublishImageProcessFragment extends BaseFragment implements View.OnClickListener, AddImageAdapter.ImageCallBack,Response.Listener<JSONObject> {
    private TextView mTitleNameText;
    private TextView mNoneTagTip;
    private LinearLayout mHaveTagTip;
    private RecyclerView mImagesRecyclerView;
    private RecyclerView mToolRecyclerView;
    private LinearLayout mToolArea;
    private RelativeLayout mFilterLayout;
    private RelativeLayout mTagLayout;
    private RelativeLayout mStickerLayout;
    private ImageView mFilterIndicatorImage;
    private ImageView mTagIndicatorImage;
    private ImageView mStickerIndicatorImage;
    private TextView mNextText;
    private MyImageViewDrawableOverlay mImageView;
    private RelativeLayout drawArea;
    private AddImageAdapter mAddImageAdapter;
    private StickerToolAdapter mStickerAdapter;
    private FilterAdapter mFilterAdapter;
    private List<FilterAdapter.FilterModel> mFilterModels;
    private Bitmap currentBitmap;
    /**
     * Read from the "addImage" argument. When true, Next returns the edited items as the activity
     * result instead of opening PostPublishEditFragment.
     */
    private boolean isAddImage;
    /**
     * The label whose tags are being edited in PictureTagEditFragment. Null means the confirmed
     * tags become a new label at the placeholder's position.
     */
    private LabelView mEditLabelView;
    /**
     * Holds the dimming shadow and the create-tag panel. It is re-added on top of drawArea
     * whenever it is shown.
     */
    private View tagCreateOverlay;
    private View mTagShadowView;
    private LinearLayout mTagCreateLayout;
    /**
     * Placeholder label that marks where a new tag will go. Single taps move it, and it is hidden
     * on most other interactions.
     */
    private LabelView emptyLabelView;
    /**
     * Sticker catalogue. It comes from ImageProcessHelper, or from the server when that list is
     * null or empty.
     */
    private List<Addon> mAddonList;
    private List<GPUImageFilter> gpuImageFilters;
    private ImageView mBackgroudImageView;
    /**
     * Thumbnail of the current image. Every filter preview in the filter toolbar is rendered from
     * it.
     */
    private Bitmap smallImageBackgroud;
    /**
     * Set on first use in updateUI to 55dp in pixels. Used as both the width and height of the
     * thumbnail.
     */
    private int smallImageWidth = 0;
    /**
     * True only while the tag tab is selected. It gates whether a single tap on the image opens
     * tag creation.
     */
    private boolean canCreateTag = false;
    /**
     * The image currently shown. Sticker, tag and filter edits are recorded into it so that they
     * can be replayed when it is reselected.
     */
    private ImageItem mCurrentImageItem;
    /**
     * Runs the delayed replay of an image's filter, stickers and tags. updateUI clears it first,
     * so only the latest selection's replay runs.
     */
    private final Handler mUpdateHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the host activity's window fullscreen before any view is created.
        getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_post_publish_image_process, container, false);
        setRootView(v);
        Bundle bundle = getArguments();
        // Both arguments are optional to read. Without "save_path" the activity is finished and no
        // editor is built.
        if (bundle != null && bundle.containsKey("addImage")) {
            isAddImage = bundle.getBoolean("addImage");
        }
        if (bundle != null && bundle.containsKey("save_path")) {
            List<String> images = bundle.getStringArrayList("save_path");
            List<ImageItem> imageItems = convertPath(images);
            if (imageItems == null) getActivity().finish();
            // Resets EffectUtil's shared state before initView places the placeholder label
            // through it.
            EffectUtil.clear();
            initView();
            mAddImageAdapter = new AddImageAdapter(getActivity(), imageItems, this);
            mAddImageAdapter.setCallBack(this);
            mImagesRecyclerView.setAdapter(mAddImageAdapter);
            // Starts with the first image of the strip selected.
            mAddImageAdapter.setItemSelect(0);
            mAddonList = ImageProcessHelper.getStickerList(getActivity());
            // When there is no local sticker catalogue, a GET is sent with this fragment as
            // listener. onResponse then parses the "stickers" array into mAddonList.
            if (mAddonList == null || mAddonList.size() == 0) {
                PostRequestHelper.postJsonInfo(Request.Method.GET,"beauty/createPost/init",this,null);
            }
        } else {
            getActivity().finish();
        }
        return v;
    }

    private void initView() {
        ImageView backImage = (ImageView) mRootView.findViewById(R.id.image_back);
        mImagesRecyclerView = (RecyclerView) mRootView.findViewById(R.id.hl_images);
        mImagesRecyclerView.setHasFixedSize(true);
        mImagesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        int spacePx = GlobalInfo.getInstance().dip2px(10);
        SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(spacePx);
        mImagesRecyclerView.addItemDecoration(spaceItemDecoration);
        mTitleNameText = (TextView) mRootView.findViewById(R.id.text_title_name);
        mNoneTagTip = (TextView) mRootView.findViewById(R.id.text_none_tag_tip);
        mHaveTagTip = (LinearLayout) mRootView.findViewById(R.id.layout_have_tag_tip);
        drawArea = (RelativeLayout) mRootView.findViewById(R.id.drawing_view_container);
        mBackgroudImageView = (ImageView) mRootView.findViewById(R.id.image);
        mFilterLayout = (RelativeLayout) mRootView.findViewById(R.id.layout_filter);
        mTagLayout = (RelativeLayout) mRootView.findViewById(R.id.layout_tag);
        mStickerLayout = (RelativeLayout) mRootView.findViewById(R.id.layout_sticker);
        mFilterIndicatorImage = (ImageView) mRootView.findViewById(R.id.image_indicator_filter);
        mTagIndicatorImage = (ImageView) mRootView.findViewById(R.id.image_indicator_tag);
        mStickerIndicatorImage = (ImageView) mRootView.findViewById(R.id.image_indicator_sticker);
        mNextText = (TextView) mRootView.findViewById(R.id.tv_next);
        LinearLayout toolButton = (LinearLayout) mRootView.findViewById(R.id.btn_area);
        mToolArea = (LinearLayout) mRootView.findViewById(R.id.toolbar_area);
        mToolRecyclerView = (RecyclerView) mRootView.findViewById(R.id.list_tools);
        mToolRecyclerView.setHasFixedSize(true);
        mToolRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        mToolRecyclerView.addItemDecoration(spaceItemDecoration);

        ViewGroup.LayoutParams params = toolButton.getLayoutParams();
        // The square image takes the screen width, the tool area takes 115dp and 50dp more is kept
        // back; the button area gets the rest. Example: 1920x1080 px at density 3 gives 1920 -
        // 1080 - 345 - 150 = 345 px.
        params.height = TordevanApp.getInstance().getScreenHeight() - TordevanApp.getInstance().getScreenWidth() - App.getApp().dp2px(115) - App.getApp().dp2px(50);
        params = mToolArea.getLayoutParams();
        params.height = App.getApp().dp2px(115);
        View drawableOverlay = LayoutInflater.from(getActivity()).inflate(R.layout.view_drawable_overlay, null);
        mImageView = (MyImageViewDrawableOverlay) drawableOverlay.findViewById(R.id.drawable_overlay);

        // One square, screen-width layout is shared by the overlay, the background image and the
        // tag shadow, so that they cover exactly the same area.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                App.getApp().getScreenWidth(), App.getApp().getScreenWidth());
        mImageView.setLayoutParams(layoutParams);
        drawableOverlay.setLayoutParams(layoutParams);
        drawArea.addView(drawableOverlay);

        tagCreateOverlay = LayoutInflater.from(getActivity()).inflate(R.layout.view_tag_create_overlay, null);
        mTagShadowView = tagCreateOverlay.findViewById(R.id.view_tag_shadow);
        mTagCreateLayout = (LinearLayout) tagCreateOverlay.findViewById(R.id.layout_create_tag);
        // Added after the drawable overlay so that the shadow and the create panel are drawn above
        // the photo.
        drawArea.addView(tagCreateOverlay);
        mBackgroudImageView.setLayoutParams(layoutParams);
        mTagShadowView.setLayoutParams(layoutParams);

        emptyLabelView = new LabelView(getActivity());
        emptyLabelView.setTagData(new TagItem());
        emptyLabelView.setEmpty();
        // The placeholder starts at the centre of the square, for example (540, 540) on a 1080 px
        // wide screen.
        EffectUtil.addLabelEditable(mImageView, drawArea, emptyLabelView, layoutParams.width / 2, layoutParams.width / 2, false);
        emptyLabelView.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(this);
        mFilterLayout.setOnClickListener(this);
        mTagLayout.setOnClickListener(this);
        mStickerLayout.setOnClickListener(this);
        mNextText.setOnClickListener(this);
        mTagShadowView.setOnClickListener(this);
        mTagCreateLayout.setOnClickListener(this);
        mImageView.setOnDrawableEventListener(wpEditListener);
        mImageView.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
            @Override
            public void onSingleTapConfirmed() {
                // Taps do nothing outside the tag tab. In it, the placeholder jumps to the last
                // touch point and the create panel slides in.
                if (canCreateTag) {
                    emptyLabelView.updateLocation((int) mImageView.getmLastMotionScrollX(), (int) mImageView.getmLastMotionScrollY());
                    emptyLabelView.setVisibility(View.VISIBLE);
                    showTagCreateView(true);
                    drawArea.postInvalidate();
                    StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("PostPublish");
                    reportData.appendParam("EventClick", "图片处理-弹出添加标签");
                    StatisticsDataHelper.getInstance().report(reportData);
                }
            }
        });
    }

    private void showTagCreateView(boolean showAnim) {
        // Shadow visibility acts as the "panel open" flag, so a repeated call neither re-adds the
        // overlay nor restarts the animation.
        if (mTagShadowView.getVisibility() != View.VISIBLE) {
            // Removing and re-adding the overlay moves it to the top of drawArea, above any labels
            // added since it was first inserted.
            drawArea.removeView(tagCreateOverlay);
            drawArea.addView(tagCreateOverlay);
            mTagCreateLayout.setVisibility(View.VISIBLE);
            mTagShadowView.setVisibility(View.VISIBLE);
            if (showAnim) {
                AnimatorSet set = new AnimatorSet();
                // Slides the panel up from 600 px below while fading it in, both over 200 ms.
                ObjectAnimator translationAnim = ObjectAnimator.ofFloat(mTagCreateLayout, "translationY", 600, 0);
                translationAnim.setInterpolator(new DecelerateInterpolator());
                ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(mTagCreateLayout, "alpha", 0, 1);
                alphaAnim.setInterpolator(new DecelerateInterpolator());
                set.setDuration(200);
                set.playTogether(translationAnim, alphaAnim);
                set.start();
            }
        }

    }

    private void hideTagCreateView(boolean showAnim) {
        // Does nothing if the panel is already hidden.
        if (mTagShadowView.getVisibility() != View.GONE) {
            // The non-animated branch hides at once; Next uses it before flattening the image.
            if (!showAnim) {
                mTagShadowView.setVisibility(View.GONE);
                mTagCreateLayout.setVisibility(View.GONE);
            } else {
                AnimatorSet set = new AnimatorSet();
                ObjectAnimator translationAnim = ObjectAnimator.ofFloat(mTagCreateLayout, "translationY", 0, 600);
                translationAnim.setInterpolator(new AccelerateInterpolator());
                translationAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // The views become GONE only when the slide-out ends, so the panel stays
                        // visible while it moves down.
                        mTagShadowView.setVisibility(View.GONE);
                        mTagCreateLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(mTagCreateLayout, "alpha", 1, 0);
                alphaAnim.setInterpolator(new AccelerateInterpolator());
                set.setDuration(200);
                set.playTogether(translationAnim, alphaAnim);
                set.start();
            }
        }
    }

    private void hideEmptyLabelView() {
        if (emptyLabelView != null)
            emptyLabelView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The report is sent after the switch for every click, even for an id that no case
        // matches; in that case it carries no EventClick parameter.
        StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("PostPublish");
        switch (v.getId()) {
            case R.id.image_back:
                backConfirmDialog();
                reportData.appendParam("EventClick", "图片处理-返回按钮");
                break;
            case R.id.tv_next:
                // Next drops the delete state, the placeholder and the panel before rendering. It
                // then saves the selected item with isAdd true, which ends in finishing the
                // activity.
                hideDeleteStatus();
                hideEmptyLabelView();
                hideTagCreateView(false);
                if (mAddImageAdapter != null && mAddImageAdapter.getCurrentImageItem() != null)
                    savePicture(mAddImageAdapter.getCurrentImageItem(), true);
                reportData.appendParam("EventClick", "图片处理-下一步");
                break;
            case R.id.layout_filter:
                hideDeleteStatus();
                hideEmptyLabelView();
                hideTagCreateView(true);
                // false keeps the existing filter previews and the adapter's current selection
                // instead of rebuilding them.
                initFilterToolBar(false);
                reportData.appendParam("EventClick", "图片处理-底部栏滤镜按钮");
                break;
            case R.id.layout_tag:
                hideDeleteStatus();
                hideEmptyLabelView();
                hideTagCreateView(true);
                initTagToolBar();
                reportData.appendParam("EventClick", "图片处理-底部栏标签按钮");
                break;
            case R.id.layout_sticker:
                hideDeleteStatus();
                hideEmptyLabelView();
                hideTagCreateView(true);
                initStickerToolBar();
                reportData.appendParam("EventClick", "图片处理-底部栏贴纸按钮");
                break;
            case R.id.view_tag_shadow:
                hideDeleteStatus();
                hideEmptyLabelView();
                hideTagCreateView(true);
                reportData.appendParam("EventClick", "图片处理-隐藏标签阴影");
                break;
            case R.id.layout_create_tag:
                // A null label means the confirmed tags create a new label at the placeholder, not
                // a replacement.
                goToPictureTagEdit(null);
                hideTagCreateView(true);
                reportData.appendParam("EventClick", "图片处理-创建标签");
                break;
        }
        StatisticsDataHelper.getInstance().report(reportData);
    }

    @Override
    public boolean onBackPressed() {
        // Returns true so the system back press is consumed; leaving only happens through the
        // dialog's positive button.
        backConfirmDialog();
        StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("PostPublish");
        reportData.appendParam("EventClick", "图片处理-系统返回按钮");
        StatisticsDataHelper.getInstance().report(reportData);
        return true;
    }

    private void backConfirmDialog() {
        MyCustomDialog myCustomDialog = new MyCustomDialog(getActivity());
        myCustomDialog.setTitle(getString(R.string.release_back_title_tip));
        myCustomDialog.setContent(getString(R.string.release_back_content_tip), getResources().getColor(R.color.text_color));
        myCustomDialog.setPositiveButton(getString(R.string.release_back_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing discards every edit, since nothing has been saved at this point.
                getActivity().finish();
                StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("PostPublish");
                reportData.appendParam("EventClick", "图片处理-放弃编辑提醒(继续返回)");
                StatisticsDataHelper.getInstance().report(reportData);
            }
        });
        myCustomDialog.setNegativeButton(getString(R.string.app_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("PostPublish");
                reportData.appendParam("EventClick", "图片处理-放弃编辑提醒(取消)");
                StatisticsDataHelper.getInstance().report(reportData);
            }
        });
        myCustomDialog.show();
    }

    private void goToPictureTagEdit(LabelView label) {
        // Stored so that addLabel, called later from onTagConfirm, knows whether to replace this
        // label or create a new one.
        mEditLabelView = label;
        PictureTagEditFragment fragment = new PictureTagEditFragment();
        PictureTagEditFragment.PictureTagInitData initData = new PictureTagEditFragment.PictureTagInitData();
        GlobalInfo globalInfo = GlobalInfo.getInstance();
        // The editor is seeded with the brand and efficiency property ids and the hot-tag lists
        // held by GlobalInfo.
        initData.mBrandPropertyId = globalInfo.getInitBrandPid(getActivity());
        initData.mEfficiencyPropertyId = globalInfo.getInitEffectPid(getActivity());
        initData.mHotBrandTagList = globalInfo.getHotBrands(getActivity());
        initData.mHotEfficiencyTagList = globalInfo.getHotEffects(getActivity());
        fragment.initData(initData);
        // When editing an existing label, its brand tag and efficiency tags start out preselected.
        if (label != null && label.getTag() != null)
            fragment.setDefaultTags(label.getTag().getBrandTag(), label.getTag().getEfficiencyTags());
        fragment.setPictureTagConfirmListener(new PictureTagOnComfirmListener());
        // The editor opens in a separate transparent-style activity. Its result comes back through
        // PictureTagOnComfirmListener.onTagConfirm.
        FragmentSwitcher.getInstance().pushFragmentInNewActivity(getActivity(), fragment, TransparentStyleActivity.class);
    }

    private void hideDeleteStatus() {
        if (mAddImageAdapter != null) {
            mAddImageAdapter.showDelete(false);
        }
    }

    /**
     * Turns the editor's confirmed lists into one TagItem and hands it to addLabel.
     */
    public class PictureTagOnComfirmListener implements PictureTagEditFragment.PictureTagConfirmListener {

        @Override
        public void onTagConfirm(List<ItemViewTypeHelperManager.ItemViewData> tagBrandList, List<ItemViewTypeHelperManager.ItemViewData> tagEfficiencyList) {
            TagItem tagItem = new TagItem();
            Debuger.printfLog("========= brands tags =========");
            for (ItemViewTypeHelperManager.ItemViewData itemViewData : tagBrandList) {
                PictureTagEditItemViewTypeHelper.PictureTagItemInfo tag = (PictureTagEditItemViewTypeHelper.PictureTagItemInfo) itemViewData;
                TagItem.TagInfo tagInfo = new TagItem.TagInfo();
                // 1 marks a brand tag
                tagInfo.setTagType(1);
                tagInfo.setPropertyId(tag.mPropertyId);
                tagInfo.setText(tag.mText);
                tagInfo.setTagId(tag.mTagId);
                tagInfo.setValueId(tag.mValueId);
                // setBrandTag runs once per entry, so if the list has several brands, the last one
                // is the one kept.
                tagItem.setBrandTag(tagInfo);
                Debuger.printfLog(tag.mText + ", " + tag.mPropertyId);
            }
            Debuger.printfLog("========= efficiency tags =========");
            for (ItemViewTypeHelperManager.ItemViewData itemViewData : tagEfficiencyList) {
                PictureTagEditItemViewTypeHelper.PictureTagItemInfo tag = (PictureTagEditItemViewTypeHelper.PictureTagItemInfo) itemViewData;
                TagItem.TagInfo tagInfo = new TagItem.TagInfo();
                // 0 marks an efficiency tag
                tagInfo.setTagType(0);
                tagInfo.setPropertyId(tag.mPropertyId);
                tagInfo.setText(tag.mText);
                tagInfo.setTagId(tag.mTagId);
                tagInfo.setValueId(tag.mValueId);
                tagItem.getEfficiencyTags().add(tagInfo);
                Debuger.printfLog(tag.mText + ", " + tag.mPropertyId);
            }
            addLabel(tagItem);
        }
    }

    /**
     * Any touch on stickers or labels clears the delete state and the placeholder. A label tap
     * reopens the tag editor, and a long press asks to delete the label.
     */
    private MyImageViewDrawableOverlay.OnDrawableEventListener wpEditListener = new MyImageViewDrawableOverlay.OnDrawableEventListener() {
        @Override
        public void onMove(MyHighlightView mHighlightView) {
            hideDeleteStatus();
            hideEmptyLabelView();
        }

        @Override
        public void onFocusChange(MyHighlightView newFocus, MyHighlightView oldFocus) {
            hideDeleteStatus();
            hideEmptyLabelView();
        }

        @Override
        public void onDown(MyHighlightView view) {
            hideDeleteStatus();
            hideEmptyLabelView();
        }

        @Override
        public void onClick(MyHighlightView view) {
            hideDeleteStatus();
            hideEmptyLabelView();
        }

        @Override
        public void onClick(LabelView label) {
            hideDeleteStatus();
            hideEmptyLabelView();
            goToPictureTagEdit(label);
            StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("PostPublish");
            reportData.appendParam("EventClick", "图片处理-标签点击");
            StatisticsDataHelper.getInstance().report(reportData);
        }

        @Override
        public void onLongClick(LabelView label) {
            hideDeleteStatus();
            hideEmptyLabelView();
            removeLabelConfirm(label);
            StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("PostPublish");
            reportData.appendParam("EventClick", "图片处理-标签长按提示删除框");
            StatisticsDataHelper.getInstance().report(reportData);
        }
    };

    private void initStickerToolBar() {
        // A null catalogue becomes an empty list, so the adapter always has a list to show.
        if (mAddonList == null) mAddonList = new ArrayList<>();
        // The adapter is reused; setAddonList pushes in a catalogue that onResponse may have
        // replaced since the adapter was created.
        if (mStickerAdapter == null) {
            mStickerAdapter = new StickerToolAdapter(getActivity(), mAddonList);
        } else {
            mStickerAdapter.setAddonList(mAddonList);
        }
        mToolRecyclerView.setAdapter(mStickerAdapter);

        mStickerAdapter.setOnItemClickListener(new StickerToolAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Addon addon) {
                hideDeleteStatus();
                hideEmptyLabelView();
                hideTagCreateView(true);
                // Recording the sticker lets updateUI replay it when the image is reselected. It
                // also makes itemSelect render this image before switching.
                if (mCurrentImageItem != null) {
                    mCurrentImageItem.getSticker().add(addon);
                }
                addStickerImage(addon);
                StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("PostPublish");
                reportData.appendParam("EventClick", "图片处理-贴纸点击");
                reportData.appendParam("Sticker", addon.getName());
                // The position is reported one-based, so the first sticker is reported with rank
                // 1.
                reportData.appendParam("StickerRow", "第" + (position + 1) + "个");
                StatisticsDataHelper.getInstance().report(reportData);
            }
        });
        mFilterLayout.setSelected(false);
        mTagLayout.setSelected(false);
        mStickerLayout.setSelected(true);
        // Leaving the tag tab stops single taps from opening tag creation.
        canCreateTag = false;
        mFilterIndicatorImage.setVisibility(View.GONE);
        mTagIndicatorImage.setVisibility(View.GONE);
        mStickerIndicatorImage.setVisibility(View.VISIBLE);
        mTitleNameText.setText(getString(R.string.sticker_create_tip));
        updateToolBar(false);
    }

    private void addStickerImage(final Addon addon) {
        // Loads in the background; EffectUtil places the sticker once the bitmap arrives, if the
        // same image is still shown.
        final ImageItem targetItem = mCurrentImageItem;
        ImageLoader.getInstance().loadImage(addon.getImageUrl(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap stickerBitmap) {
                // The result is dropped if another image was selected meanwhile, or if the
                // fragment is detached and getActivity() is null.
                if (targetItem != mCurrentImageItem || getActivity() == null) return;
                EffectUtil.addStickerImage(mImageView, getActivity(), addon, stickerBitmap, new EffectUtil.StickerCallback() {
                    @Override
                    public void onRemoveSticker(Addon addon) {
                        // A sticker removed on the overlay is also dropped from the item, so it is
                        // not replayed later.
                        if (mCurrentImageItem != null) mCurrentImageItem.getSticker().remove(addon);
                    }
                });
            }
        });
    }

    /**
     * changeImage true rebuilds every preview from the current thumbnail and selects the entry
     * matching the image's filter code. false keeps the models as built and keeps the adapter's
     * current selection.
     */
    private void initFilterToolBar(boolean changeImage) {
        if (mFilterModels == null) mFilterModels = new ArrayList<>();
        if (changeImage) mFilterModels.clear();
        // Example: when switching tabs with the adapter on entry 3, 3 is kept. When rebuilding,
        // the start is 0 until a matching filter code is found.
        int selectPosition = (!changeImage && mFilterAdapter != null) ? mFilterAdapter.getSelectFilter() : 0;
        if (changeImage) {
            List<String> names = TuSdk.filterNames();
            FilterManager filterManager = TuSdk.filterManager();
            for (int i = 0; i < names.size(); i++) {
                String filterCode = names.get(i);
                String name = "";
                try {
                    // The filter option's name is mapped by reflection to a string resource. Any
                    // failure leaves the name empty, and that filter is then left out.
                    name = getString(ReflectUtils.getResourceFieldValue(R.string.class,filterManager.getFilterWrap(filterCode).getOption().name));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(name)) {
                    // Each preview is the thumbnail processed with that filter. A null result also
                    // leaves the filter out.
                    Bitmap bitmap = filterManager.process(smallImageBackgroud, filterCode);
                    if (bitmap != null) {
                        FilterAdapter.FilterModel filterModel = new FilterAdapter.FilterModel();
                        filterModel.setCode(filterCode);
                        filterModel.setName(name);
                        filterModel.setBitmap(bitmap);
                        mFilterModels.add(filterModel);
                    }
                }
            }
            // Selects the entry whose code equals the image's filter code. Example: codes [Normal,
            // A, B] and item code "B" give position 2. With no match, position 0 stays selected.
            // The item's filter code must not be null here.
            if (mFilterModels.size() > 0 && mCurrentImageItem != null) {
                for (int i = 0; i < mFilterModels.size(); i++) {
                    if (mCurrentImageItem.getFilterCode().equals(mFilterModels.get(i).getCode())) {
                        selectPosition = i;
                        mFilterModels.get(i).setSelect(true);
                    } else {
                        mFilterModels.get(i).setSelect(false);
                    }
                }
            }
        }
        // A new adapter is built on every call, even when the models are reused.
        mFilterAdapter = new FilterAdapter(getActivity(), mFilterModels);
        mToolRecyclerView.setAdapter(mFilterAdapter);
        mToolRecyclerView.scrollToPosition(selectPosition);
        mFilterAdapter.setSelectFilter(selectPosition);
        mFilterAdapter.setOnItemClickListener(new FilterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, final FilterAdapter.FilterModel filterModel) {
                hideDeleteStatus();
                hideEmptyLabelView();
                hideTagCreateView(true);
                // Tapping the entry that is already selected does nothing.
                if (mFilterAdapter.getSelectFilter() != position) {
                    mFilterAdapter.setSelectFilter(position);
                    // The full image is reloaded from its file and then processed with the chosen
                    // filter. The filtered bitmap replaces the displayed image once loading
                    // completes.
                    ImageLoader.getInstance().displayImage("file://" + mCurrentImageItem.getImageLocalPath(), mBackgroudImageView, null, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            Bitmap bitmap = TuSdk.filterManager().process(loadedImage, filterModel.getCode());
                            mBackgroudImageView.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    }, null);
                    // The filter code is recorded right away, before the filtered bitmap arrives,
                    // so a later updateUI reapplies this filter.
                    mCurrentImageItem.setFilterCode(filterModel.getCode());
                    StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("PostPublish");
                    reportData.appendParam("EventClick", "图片处理-滤镜选择");
                    reportData.appendParam("Filter", filterModel.getName());
                    reportData.appendParam("FilterRow", "第" + (position + 1) + "个");
                    StatisticsDataHelper.getInstance().report(reportData);
                }
            }
        });
        mFilterLayout.setSelected(true);
        mTagLayout.setSelected(false);
        mStickerLayout.setSelected(false);
        canCreateTag = false;
        mFilterIndicatorImage.setVisibility(View.VISIBLE);
        mTagIndicatorImage.setVisibility(View.GONE);
        mStickerIndicatorImage.setVisibility(View.GONE);
        mTitleNameText.setText(getString(R.string.filter_choose_tip));

        updateToolBar(false);
    }

    private void initTagToolBar() {
        mFilterLayout.setSelected(false);
        mTagLayout.setSelected(true);
        mStickerLayout.setSelected(false);
        // Only the tag tab enables tap-to-create. It also has no horizontal list, so
        // updateToolBar(true) hides the list.
        canCreateTag = true;
        mFilterIndicatorImage.setVisibility(View.GONE);
        mTagIndicatorImage.setVisibility(View.VISIBLE);
        mStickerIndicatorImage.setVisibility(View.GONE);
        mTitleNameText.setText(getString(R.string.tag_create_tip));

        updateToolBar(true);
    }

    private void updateToolBar(boolean tagBar) {
        // In the tag tab the tip depends on the current image's tag count: the "none" tip for zero
        // tags, the other tip for one or more.
        if (tagBar) {
            mToolRecyclerView.setVisibility(View.GONE);
            if (mCurrentImageItem != null && mCurrentImageItem.getTags().size() > 0) {
                mNoneTagTip.setVisibility(View.GONE);
                mHaveTagTip.setVisibility(View.VISIBLE);
            } else {
                mNoneTagTip.setVisibility(View.VISIBLE);
                mHaveTagTip.setVisibility(View.GONE);
            }
        } else {
            mToolRecyclerView.setVisibility(View.VISIBLE);
            mNoneTagTip.setVisibility(View.GONE);
            mHaveTagTip.setVisibility(View.GONE);
        }
    }

    private void addLabel(TagItem tagItem) {
        // Edit case: the new label goes at the old label's stored centre ratios and the old label
        // is removed. In the item's list the old TagItem is swapped for the new one, which
        // therefore moves to the end.
        if (mEditLabelView != null) {
            LabelView labelView = new LabelView(getActivity());
            labelView.setTagData(tagItem);
            EffectUtil.addLabelEditable(mImageView, drawArea, labelView, mEditLabelView.getTag().getCenterRatioX(), mEditLabelView.getTag().getCenterRatioY());
            EffectUtil.removeLabelEditable(mImageView, drawArea, mEditLabelView);
            if (mCurrentImageItem != null) {
                mCurrentImageItem.getTags().remove(mEditLabelView.getTag());
                mCurrentImageItem.getTags().add(tagItem);
            }
            mEditLabelView = null;
        } else {
            // New-tag case: the placeholder's left/top pixel position becomes the new label's
            // position, and the placeholder itself is hidden.
            emptyLabelView.setVisibility(View.INVISIBLE);
            int emptyX = emptyLabelView.getLeft();
            int emptyY = emptyLabelView.getTop();
            LabelView labelView = new LabelView(getActivity());
            labelView.setTagData(tagItem);
            EffectUtil.addLabelEditable(mImageView, drawArea, labelView, emptyX, emptyY, true);
            if (mCurrentImageItem != null) mCurrentImageItem.getTags().add(tagItem);
        }
        // Refreshes the tag tip if the tag tab is selected, since the tag count has just changed.
        if (mTagLayout.isSelected()) updateToolBar(true);
    }

    private void removeLabelConfirm(final LabelView labelView) {
        final MyCustomDialog myCustomDialog = new MyCustomDialog(getActivity());
        myCustomDialog.setTitle(getString(R.string.tag_delete_tip));
        myCustomDialog.setPositiveButton(getString(R.string.delete), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the label view and its TagItem from the current image; the tag tip is
                // refreshed as in addLabel.
                EffectUtil.removeLabelEditable(mImageView, drawArea, labelView);
                if (mCurrentImageItem != null) {
                    mCurrentImageItem.getTags().remove(labelView.getTag());
                }
                if (mTagLayout.isSelected()) updateToolBar(true);
                myCustomDialog.dismiss();
                StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("PostPublish");
                reportData.appendParam("EventClick", "图片处理-确认删除标签");
                StatisticsDataHelper.getInstance().report(reportData);
            }
        });
        myCustomDialog.setNegativeButton(getString(R.string.app_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myCustomDialog.dismiss();
                StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("PostPublish");
                reportData.appendParam("EventClick", "图片处理-取消删除标签");
                StatisticsDataHelper.getInstance().report(reportData);
            }
        });
        myCustomDialog.show();
    }

    private List<ImageItem> convertPath(List<String> images) {
        List<ImageItem> imageItems = new ArrayList<ImageItem>();
        // A null or empty path list yields an empty list, not null.
        if (images == null || images.size() == 0) {
            return imageItems;
        }
        // Builds one ImageItem per path, in the same order. Only the local path is set.
        for (int i = 0; i < images.size(); i++) {
            String path = images.get(i);
            ImageItem imageItem = new ImageItem();
            imageItem.setImageLocalPath(path);
            imageItems.add(imageItem);
        }
        return imageItems;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Activity activity = getActivity();
        // Request code 2 with RESULT_OK appends the returned "save_path" images to the strip. In
        // that case data is expected to be non-null.
        if (resultCode == Activity.RESULT_OK && requestCode == 2) {
            List<String> images = data.getStringArrayListExtra("save_path");
            List<ImageItem> imageItems = convertPath(images);
            if (imageItems != null && imageItems.size() > 0 && mAddImageAdapter != null) {
                mAddImageAdapter.addData(imageItems);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void itemSelect(final ImageItem imageItem) {
        hideEmptyLabelView();
        hideTagCreateView(true);
        // Selecting the image already shown is ignored.
        if (mCurrentImageItem != imageItem) {
            // If the current image has stickers, it is flattened to a file before the switch; the
            // task's onPostExecute then calls updateUI for the new item. Without stickers the
            // switch happens at once, and nothing is rendered.
            if (mCurrentImageItem != null && mCurrentImageItem.getSticker().size() > 0) {
                savePicture(imageItem, false);
            } else {
                updateUI(imageItem);
            }
        }
    }

    private void updateUI(final ImageItem imageItem) {
        // Set first, so the asynchronous callbacks below and in addStickerImage can check that
        // they still belong to this image.
        mCurrentImageItem = imageItem;
        if (smallImageWidth == 0) smallImageWidth = GlobalInfo.getInstance().dip2px(55);
        Uri selectUri = Uri.parse("file://" + imageItem.getImageLocalPath());
        // When the thumbnail arrives, the filter toolbar is rebuilt from it with changeImage true,
        // so the selection follows this image's filter code.
        ImageUtils.asyncLoadSmallImage(getActivity(), selectUri, smallImageWidth, smallImageWidth, new ImageUtils.LoadImageCallback() {
            @Override
            public void callback(Bitmap bitmap) {
                smallImageBackgroud = bitmap;
                initFilterToolBar(true);
            }
        });
        // The unfiltered photo is shown at once; the filtered version, if any, replaces it in the
        // delayed task.
        mBackgroudImageView.setImageURI(Uri.parse("file://" + imageItem.getImageLocalPath()));

        // Clears the previous image's stickers, then removes its labels from drawArea. The empty
        // placeholder is skipped, so it stays in the container.
        EffectUtil.clear();
        mImageView.removeAllHightlightView();

        if (mImageView.getLabelViews() != null && mImageView.getLabelViews().size() > 0) {
            for (int i = 0; i < mImageView.getLabelViews().size(); i++) {
                LabelView labelView = mImageView.getLabelViews().get(i);
                if (!labelView.isEmpty()) {
                    drawArea.removeView(labelView);
                }
            }
            mImageView.removeAllLabel();
        }
        // Cancels any replay still pending from an earlier selection, so rapid switching cannot
        // stack the previous image's edits onto this one.
        mUpdateHandler.removeCallbacksAndMessages(null);
        mUpdateHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only a filter code other than "Normal" triggers reprocessing of the full image.
                if (!imageItem.getFilterCode().equals("Normal")) {
                    ImageLoader.getInstance().displayImage("file://" + imageItem.getImageLocalPath(), mBackgroudImageView, ImageLoaderUtils.initOptionsInMemory(R.color.black), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            Bitmap bitmap = TuSdk.filterManager().process(loadedImage, imageItem.getFilterCode());
                            mBackgroudImageView.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    }, null);
                }
                if (imageItem.getSticker() != null && imageItem.getSticker().size() > 0) {
                    for (int i = 0; i < imageItem.getSticker().size(); i++) {
                        // Replays the stored stickers. addStickerImage does not add to the item's
                        // list, so they are not duplicated.
                        addStickerImage(imageItem.getSticker().get(i));
                    }
                }
                if (imageItem.getTags() != null && imageItem.getTags().size() > 0) {
                    for (int i = 0; i < imageItem.getTags().size(); i++) {
                        TagItem tag = imageItem.getTags().get(i);
                        LabelView labelView = new LabelView(getActivity());
                        labelView.setTagData(tag);
                        // Tags are restored at their stored centre ratios.
                        EffectUtil.addLabelEditable(mImageView, drawArea, labelView, tag.getCenterRatioX(), tag.getCenterRatioY());
                    }
                }

            }
        }, 200);
    }


    private void savePicture(ImageItem imageItem, boolean isAdd) {
        // The output has the overlay's size; with the square layout, that is screen width by
        // screen width.
        Bitmap source = Bitmap.createBitmap(mImageView.getWidth(), mImageView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(source);
        RectF dst = new RectF(0, 0, mImageView.getWidth(), mImageView.getHeight());
        // The background must be a BitmapDrawable. Its bitmap is scaled to fill the whole square,
        // and EffectUtil then draws the stickers and labels over it.
        canvas.drawBitmap(((BitmapDrawable) mBackgroudImageView.getDrawable()).getBitmap(), null, dst, null);
        EffectUtil.applyOnSave(canvas, mImageView);
        new SavePicToFileTask(imageItem, isAdd).execute(source);
    }

    /**
     * Writes the flattened bitmap to a timestamped file and records the path. It then either
     * finishes the flow (Next) or continues an image switch.
     */
    private class SavePicToFileTask extends AsyncTask<Bitmap, Void, String> {
        private Bitmap bitmap;
        private boolean mIsSaveCurrentImage;
        private ImageItem mImageItem;

        public SavePicToFileTask(ImageItem imageItem, boolean isSaveCurrentImage) {
            mImageItem = imageItem;
            mIsSaveCurrentImage = isSaveCurrentImage;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A loading dialog stays up until onPostExecute dismisses it.
            InformationBox.getInstance().showLoadingDialog(getActivity());
        }

        @Override
        protected String doInBackground(Bitmap... bitmaps) {
            String path = null;
            try {
                bitmap = bitmaps[0];
                // The file name is the current time to the second, for example 20240101120000 for
                // 12:00:00 on 1 January, inside the photo save directory.
                String current = TimeUtils.dtFormat(new Date(), "yyyyMMddHHmmss");
                path = ImageUtils.saveToFile(FileUtils.getInst().getPhotoSavedPath() + "/" + current, false, bitmap);
            } catch (Exception e) {
                e.printStackTrace();
                InformationBox.getInstance().Toast(getActivity(), "图片处理错误，请退出相机并重试");
            }
            return path;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            InformationBox.getInstance().dismissLoadingDialog();
            if (!StringUtils.isEmpty(result)) {
                // The Next path stores the processed path on the saved item. It then returns every
                // item to the caller, or opens the post editor and broadcasts a finish to
                // PostPublishMainFragment; the activity finishes in both cases.
                if (mIsSaveCurrentImage) {
                    mImageItem.setProcessImagePath(result);
                    mAddImageAdapter.notifyDataSetChanged();
                    if (isAddImage) {
                        Intent data = new Intent();
                        data.putExtra("imageItems", (Serializable) mAddImageAdapter.getImageItems());
                        getActivity().setResult(Activity.RESULT_OK, data);
                    } else {
                        PostPublishEditFragment fragment = PostPublishEditFragment.newInstance(mAddImageAdapter.getImageItems());
                        FragmentSwitcher.getInstance().pushFragmentInNewActivity(getActivity(), fragment);
                        sendFinishUIReceiver(getActivity(), PostPublishMainFragment.class.getName());
                    }
                    getActivity().finish();
                } else {
                    // The switch path: mCurrentImageItem is still the image just rendered, while
                    // mImageItem is the newly selected one that updateUI now shows.
                    mCurrentImageItem.setProcessImagePath(result);
                    mAddImageAdapter.notifyDataSetChanged();
                    updateUI(mImageItem);
                }

            }
        }
    }

    /**
     * Puts space to the right of every item and also to the left of the first one. Example: with
     * 30 px, the first item sits 30 px from the left edge and consecutive items are 30 px apart.
     */
    public static class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int space;


        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildPosition(view) == 0) {
                outRect.left = space;
            }
            outRect.right = space;
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        BaseCommDataParser parser = new BaseCommDataParser();
        // A non-zero parse result is an error, and the server's message is toasted. A zero result
        // means success, and the "data" object carries the stickers.
        if(parser.parse(response) != 0){
            InformationBox.getInstance().Toast(getActivity(),parser.getMessage());
        }else{
            try {
                JSONObject jsonObject = response.getJSONObject("data");
                updateStickersData(jsonObject);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void updateStickersData(JSONObject jsonObject){
        try{
            JSONArray stickersJson = jsonObject.getJSONArray("stickers");
            // The list is replaced before parsing, so an exception partway through leaves only the
            // stickers parsed up to that point. The sticker toolbar picks up the new list the next
            // time it is opened.
            mAddonList = new ArrayList<Addon>();
            for(int i=0;i<stickersJson.length();i++){
                JSONObject sticker = stickersJson.getJSONObject(i);
                Addon addon = new Addon();
                addon.setId(sticker.getInt("id"));
                addon.setImageUrl(sticker.getString("icon"));
                addon.setName(sticker.getString("name"));
                addon.setPropertyId(sticker.getInt("propertyId"));
                addon.setValueId(sticker.getInt("valueId"));
                mAddonList.add(addon);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
