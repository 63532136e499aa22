/*
 * Lets the user edit and publish a recorded short video as a post. The user adds text, tags and
 * linked products and picks share targets, all held in this fragment's fields. Publishing runs two
 * independent uploads: the video goes to storage after fetching a token, and the cover image is
 * sent from a worker thread. Both report back through one Handler on the main thread, which calls
 * publishPost only once both flags are set. The server's reply then opens either the post detail
 * screen or the comment-success screen, deletes temporary media folders and finishes the
 * publishing activities.
 */
package com.tordevan;

import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.common.util.FileUtils;
import com.meitu.meipaimv.sdk.openapi.IMeipaiAPI;
import com.meitu.meipaimv.sdk.openapi.MeipaiAPIFactory;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.tordevan.base.DataCleanManager;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ImageProcessHelper;
import com.tordevan.base.ThreadManager;
import com.tordevan.base.UIHelper;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.network.UploadRequest;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.MyCustomDialog;
import com.stickercamera.app.model.TagItem;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the product picker's listener, so products chosen on the search screen come back
 * through onProductSelected.
 */
public class PostPublishVideoEditFragment extends BaseFragment implements View.OnClickListener, PostPublishSearchProductFragment.ProductSelectedListener {

    /**
     * These four codes are the Message.what values the upload callbacks send to mHandler.
     */
    private final static int UPLOAD_IMAGE_SUCCESS = 1;
    private final static int UPLOAD_IMAGE_FAIL = 2;
    private final static int UPLOAD_VIDEO_SUCCESS = 3;
    private final static int UPLOAD_VIDEO_FAIL = 4;

    private ImageView mCoverImage;
    private ImageView mTagsImage;
    private ImageView mConnectedProductsIconImage;
    private ImageView mConnectedProductsArrowImage;
    private TextView mTagsText;
    private TextView mContentCountDownText;
    private TextView mConnectedProductsNumText;
    private TextView mReleaseText;
    private ImageView mWechatImage;
    private ImageView mQQSpaceImage;
    private ImageView mSinaImage;
    private ImageView mMeiPaiImage;
    private EditText mPostContentEdit;
    private TagItem mTagItem;
    private String mVideoPath;
    private String mVideoCover;
    private LinearLayout mMultiDividerLayout;
    private LinearLayout mProductsLayout;
    private Point imageSize;
    private List<ProductItemBaseViewTypeHelper.ProductInfoItemData> mConnectedProducts = new ArrayList<ProductItemBaseViewTypeHelper.ProductInfoItemData>();
    /**
     * Filled from the publish response only when the server sends a non-null shareInfo, then
     * passed on to the detail screen as a JSON string.
     */
    private JSONObject shareInfo;
    /**
     * Non-null only when PostPublishHelper holds comment info with a product; this product then
     * replaces the user-chosen list in the request body and locks the product row.
     */
    private ProductItemBaseViewTypeHelper.ProductInfoItemData mCommentProduct;
    /**
     * Holds the cover upload result under the keys imageUrl, width and height, which publishPost
     * reads back; it stays null until UPLOAD_IMAGE_SUCCESS arrives.
     */
    private Bundle mCoverImageBundle;
    /**
     * Despite its name, this holds the storage key returned by the video upload callback, not a
     * URL; publishPost sends it as videoKey.
     */
    private String mVideoUrl;
    /**
     * These two flags outlive a failed attempt, so a second tap on release re-sends only the
     * upload that has not yet succeeded.
     */
    private boolean isVideoUploadSuccess = false;
    private boolean isCoverUploadSuccess = false;


    /**
     * Created on the main thread, so messages posted from the worker-thread cover upload and from
     * the storage callback are handled where views and toasts can be touched. Whichever success
     * message arrives second triggers publishPost.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                // If the cover is still uploading, nothing happens here; the later
                // UPLOAD_IMAGE_SUCCESS sees this flag and publishes.
                case UPLOAD_VIDEO_SUCCESS:
                    mVideoUrl = (String)msg.obj;
                    isVideoUploadSuccess = true;
                    if (isCoverUploadSuccess) {
                        publishPost();
                    }
                    break;
                // Dismisses the shared loading dialog even if the cover upload is still running; a
                // late cover success then only sets its flag and does not publish.
                case UPLOAD_VIDEO_FAIL:
                    isVideoUploadSuccess = false;
                    InformationBox.getInstance().Toast(getActivity(), getString(R.string.upload_video_fail));
                    InformationBox.getInstance().dismissLoadingDialog();
                    break;
                case UPLOAD_IMAGE_SUCCESS:
                    isCoverUploadSuccess = true;
                    mCoverImageBundle = msg.getData();
                    if (isVideoUploadSuccess) {
                        publishPost();
                    }
                    break;
                case UPLOAD_IMAGE_FAIL:
                    isCoverUploadSuccess = false;
                    InformationBox.getInstance().Toast(getActivity(), getString(R.string.upload_image_fail));
                    InformationBox.getInstance().dismissLoadingDialog();
                    break;
            }
        }

    };

    /**
     * The fragment must be created this way, because onCreate reads both values from the arguments
     * Bundle without a null check.
     */
    public static PostPublishVideoEditFragment newInstance(String videoPath, String videoCover) {
        final PostPublishVideoEditFragment fragment = new PostPublishVideoEditFragment();
        final Bundle args = new Bundle();
        args.putString("videoPath", videoPath);
        args.putString("videoCover", videoCover);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        mVideoPath = args.getString("videoPath");
        mVideoCover = args.getString("videoCover");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_post_publish_video_edit, container, false);
        setRootView(view);
        initUI();
        return view;
    }

    private void initUI() {
        TextView coverCloseText = (TextView)mRootView.findViewById(R.id.text_close);
        coverCloseText.setOnClickListener(this);
        RelativeLayout coverLayout = (RelativeLayout)mRootView.findViewById(R.id.layout_cover);
        coverLayout.setOnClickListener(this);
        mCoverImage = (ImageView)mRootView.findViewById(R.id.image_cover);
        // The cover string is parsed as a Uri, so a plain file path or a file/content URI both
        // reach setImageURI.
        mCoverImage.setImageURI(Uri.parse(mVideoCover));
        mContentCountDownText = (TextView)mRootView.findViewById(R.id.text_content_count_down);
        mPostContentEdit = (EditText)mRootView.findViewById(R.id.edit_post_content);
        mPostContentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // The count is taken as the length of the whole text. Below 490, the counter is
            // hidden. From 490 to 500 it shows the remaining characters in the normal colour, for
            // example 495 shows "5". Above 500 it shows a negative number in the warning colour,
            // for example 503 shows "-3".
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int currentCount = s.length();
                if (currentCount < 490) {
                    mContentCountDownText.setVisibility(View.GONE);
                } else if (currentCount >= 490 && currentCount <= 500) {
                    mContentCountDownText.setVisibility(View.VISIBLE);
                    mContentCountDownText.setText(String.valueOf(500 - currentCount));
                    mContentCountDownText.setTextColor(getActivity().getResources().getColor(R.color.text_color));
                } else {
                    mContentCountDownText.setVisibility(View.VISIBLE);
                    mContentCountDownText.setText(String.valueOf(500 - currentCount));
                    mContentCountDownText.setTextColor(getActivity().getResources().getColor(R.color.style_background_color));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        LinearLayout tagsLayout = (LinearLayout)mRootView.findViewById(R.id.layout_tags);
        tagsLayout.setOnClickListener(this);
        mTagsImage = (ImageView)mRootView.findViewById(R.id.image_tags_icon);
        mTagsText = (TextView)mRootView.findViewById(R.id.text_tags);
        LinearLayout connectedProductLayout = (LinearLayout)mRootView.findViewById(R.id.layout_connected_product);
        mConnectedProductsNumText = (TextView)mRootView.findViewById(R.id.text_connected_product);
        mConnectedProductsArrowImage = (ImageView)mRootView.findViewById(R.id.image_connected_product_arrow);
        mConnectedProductsIconImage = (ImageView)mRootView.findViewById(R.id.image_connected_product_icon);
        connectedProductLayout.setOnClickListener(this);
        mMultiDividerLayout = (LinearLayout)mRootView.findViewById(R.id.layout_multi_divider);
        mProductsLayout = (LinearLayout)mRootView.findViewById(R.id.layout_multi_products);
        mReleaseText = (TextView)mRootView.findViewById(R.id.text_release);
        mReleaseText.setOnClickListener(this);
        LinearLayout shareLayout = (LinearLayout)mRootView.findViewById(R.id.layout_share);
        mWechatImage = (ImageView)mRootView.findViewById(R.id.image_wechat);
        mQQSpaceImage = (ImageView)mRootView.findViewById(R.id.image_qqspace);
        mSinaImage = (ImageView)mRootView.findViewById(R.id.image_sina);
        mMeiPaiImage = (ImageView)mRootView.findViewById(R.id.image_meipai);
        mWechatImage.setOnClickListener(this);
        mQQSpaceImage.setOnClickListener(this);
        mSinaImage.setOnClickListener(this);
        mMeiPaiImage.setOnClickListener(this);
        TextView addProductTip = (TextView)mRootView.findViewById(R.id.text_connected_product_tip);
        String addProductTipsStr = ImageProcessHelper.getAddProductTips(getActivity());
        if (TextUtils.isEmpty(addProductTipsStr)) {
            addProductTip.setVisibility(View.GONE);
        } else {
            addProductTip.setVisibility(View.VISIBLE);
            addProductTip.setText(addProductTipsStr);
        }
        final TextView summaryTip = (TextView)mRootView.findViewById(R.id.text_summary_tip);
        String summaryTipsStr = ImageProcessHelper.getSummaryTips(getActivity());
        if (TextUtils.isEmpty(summaryTipsStr)) {
            summaryTip.setVisibility(View.GONE);
        } else {
            summaryTip.setVisibility(View.VISIBLE);
            summaryTip.setText(summaryTipsStr);
        }
        //判断是否安装某个应用
        boolean isWechatAvilible = true;
        // Each share icon is hidden when its app is not installed. WeChat is the only target
        // pre-selected when present, and the selection toggles on later clicks.
        if(!Utility.isAvilible(getActivity(), "com.tencent.mm")){
            mWechatImage.setVisibility(View.GONE);
            isWechatAvilible = false;
        } else {
            setImageSelected(mWechatImage);
        }
        boolean isQQAvilible = true;
        if(!Utility.isAvilible(getActivity(), "com.tencent.mobileqq")){
            mQQSpaceImage.setVisibility(View.GONE);
            isQQAvilible = false;
        }
        boolean isSinaAvilible = true;
        if(!Utility.isAvilible(getActivity(), "com.sina.weibo")){
            mSinaImage.setVisibility(View.GONE);
            isSinaAvilible = false;
        }
        boolean isMeipaiAvilible = true;
        // Meipai counts as available only if the installed app both exists and supports the SDK
        // API; otherwise its icon is hidden.
        IMeipaiAPI api = MeipaiAPIFactory.createMeipaiApi(getActivity(), "YOUR_MEIPAI_APP_ID");
        if(!api.isMeipaiAppSupportAPI() || !api.isMeipaiAppInstalled()){
            mMeiPaiImage.setVisibility(View.GONE);
            isMeipaiAvilible = false;
        }
        // The whole share row is hidden only when none of the four targets is available.
        if(!isWechatAvilible && !isQQAvilible && !isSinaAvilible && !isMeipaiAvilible){
            shareLayout.setVisibility(View.GONE);
        }

        mPostContentEdit.setHint(ImageProcessHelper.getPostGuideContent(getActivity()));
        // When a comment product is supplied, it is shown without a delete button. The product row
        // is made unclickable and its arrow hidden, so the user cannot add or remove products in
        // this mode.
        PostPublishHelper.ProductCommentInfo productCommentInfo = PostPublishHelper.getInstance().getCommentInfo();
        if (productCommentInfo != null && productCommentInfo.mProductInfo != null) {
            mCommentProduct = productCommentInfo.mProductInfo;
            addItemProductView(mCommentProduct, false);
            connectedProductLayout.setClickable(false);
            mConnectedProductsArrowImage.setVisibility(View.GONE);
            updateConnectedProductNum();
        }
    }

    /**
     * Opens the tag editor in a transparent activity, seeded with the hot brand and effect lists
     * and property ids from GlobalInfo. Any tags already chosen are passed back in as defaults,
     * and the result arrives through PictureTagOnComfirmListener.
     */
    private void goToPictureTagEdit() {
        final PictureTagEditFragment fragment = new PictureTagEditFragment();
        PictureTagEditFragment.PictureTagInitData tagInitData = new PictureTagEditFragment.PictureTagInitData();
        GlobalInfo globalInfo = GlobalInfo.getInstance();
        tagInitData.mBrandPropertyId = globalInfo.getInitBrandPid(getActivity());
        tagInitData.mEfficiencyPropertyId = globalInfo.getInitEffectPid(getActivity());
        tagInitData.mHotBrandTagList = globalInfo.getHotBrands(getActivity());
        tagInitData.mHotEfficiencyTagList = globalInfo.getHotEffects(getActivity());
        fragment.initData(tagInitData);
        if(mTagItem != null){
            fragment.setDefaultTags(mTagItem.getBrandTag(), mTagItem.getEfficiencyTags());
        }
        fragment.setPictureTagConfirmListener(new PictureTagOnComfirmListener());
        FragmentSwitcher.getInstance().pushFragmentInNewActivity(getActivity(), fragment, TransparentStyleActivity.class);
    }

    /**
     * Adds the product to mConnectedProducts and inflates a row for it into mProductsLayout,
     * keeping list and views in step; the delete button removes both together.
     */
    private void addItemProductView(final ProductItemBaseViewTypeHelper.ProductInfoItemData productInfo, boolean isCanDelete) {
        // Duplicates are detected by comparing mProductId with ==; a repeat shows a toast and
        // leaves both the list and the layout unchanged.
        for (ProductItemBaseViewTypeHelper.ProductInfoItemData connectProduct : mConnectedProducts) {
            if (connectProduct.mProductId == productInfo.mProductId) {
                InformationBox.getInstance().Toast(getActivity(), getString(R.string.release_product_has_connected));
                return;
            }
        }
        mConnectedProducts.add(productInfo);
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_post_edit_product, null);
        ImageView productImage = (ImageView)view.findViewById(R.id.image_product);
        TextView productNameText = (TextView)view.findViewById(R.id.text_product_name);
        TextView productPriceText = (TextView)view.findViewById(R.id.text_product_price);
        TextView deleteText = (TextView)view.findViewById(R.id.text_delete);
        if (!isCanDelete) {
            deleteText.setVisibility(View.GONE);
        }
        String imageUrl = "";
        // Absolute URLs are used as they are; relative paths are joined to the shared image
        // domain, e.g. "p/1.jpg" becomes mImageDomain + "/p/1.jpg".
        if (productInfo.mImageUrl.startsWith("http")) {
            imageUrl = productInfo.mImageUrl;
        } else {
            imageUrl = ProductItemBaseViewTypeHelper.ProductInfoItemData.mImageDomain + "/" + productInfo.mImageUrl;
        }
        ImageLoaderUtils.loadImage(productImage, imageUrl, R.drawable.default_product_image_small, getImageSize());
        productNameText.setText(productInfo.mBrief);
        String formatPattern = "%s %d";
        // The %d conversion requires an integral price, so dividing by 100 truncates the minor
        // units; for example, mPrice 1999 is shown as the money symbol followed by " 19".
        String currentPrice = String.format(formatPattern, getString(R.string.money_symbol), productInfo.mPrice/ 100);
        productPriceText.setText(currentPrice);
        // Removing by object identity is enough here, because this exact productInfo instance was
        // added to the list above.
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mConnectedProducts.remove(productInfo);
                mProductsLayout.removeView(view);
                updateConnectedProductNum();
                StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("PostPublish");
                reportData.appendParam("EventClick", "帖子编辑-妆品删除");
                StatisticsDataHelper.getInstance().report(reportData);
            }
        });
        mProductsLayout.addView(view);
    }

    /**
     * Turns the editor's chosen items into a new TagItem that replaces mTagItem completely, then
     * refreshes the tag label and icon.
     */
    public class PictureTagOnComfirmListener implements PictureTagEditFragment.PictureTagConfirmListener{
        @Override
        public void onTagConfirm(List<ItemViewTypeHelperManager.ItemViewData> tagBrandList, List<ItemViewTypeHelperManager.ItemViewData> tagEfficiencyList) {
            TagItem tagItem = new TagItem();
            Debuger.printfLog("========= brands tags =========");
            for(ItemViewTypeHelperManager.ItemViewData data : tagBrandList){
                PictureTagEditItemViewTypeHelper.PictureTagItemInfo item = (PictureTagEditItemViewTypeHelper.PictureTagItemInfo)data;
                TagItem.TagInfo tagInfo = new TagItem.TagInfo();
                // Brand tags are marked with type 1 and efficiency tags with type 0; publishPost
                // later sends both kinds in one array.
                tagInfo.setTagType(1);
                tagInfo.setPropertyId(item.mPropertyId);
                tagInfo.setText(item.mText);
                tagInfo.setTagId(item.mTagId);
                tagInfo.setValueId(item.mValueId);
                tagInfo.setPv(String.valueOf(item.mPropertyValue));
                // setBrandTag replaces the previous value, so if the list holds several brands
                // only the last one is kept.
                tagItem.setBrandTag(tagInfo);
                Debuger.printfLog(item.mText + ", " + item.mPropertyId);
            }
            Debuger.printfLog("========= efficiency tags =========");
            for(ItemViewTypeHelperManager.ItemViewData data : tagEfficiencyList){
                PictureTagEditItemViewTypeHelper.PictureTagItemInfo item = (PictureTagEditItemViewTypeHelper.PictureTagItemInfo)data;
                TagItem.TagInfo tagInfo = new TagItem.TagInfo();
                tagInfo.setTagType(0);
                tagInfo.setPropertyId(item.mPropertyId);
                tagInfo.setText(item.mText);
                tagInfo.setTagId(item.mTagId);
                tagInfo.setValueId(item.mValueId);
                tagInfo.setPv(String.valueOf(item.mPropertyValue));
                tagItem.getEfficiencyTags().add(tagInfo);
                Debuger.printfLog(item.mText + ", " + item.mPropertyId);
            }
            mTagItem = tagItem;
            // The label is the brand text followed by each efficiency text, each preceded by a
            // space; for example, brand "A" with efficiencies "B" and "C" gives "A B C", while no
            // brand and one efficiency "B" gives " B".
            String tagsStr = "";
            if(mTagItem != null && mTagItem.getBrandTag() != null){
                tagsStr = mTagItem.getBrandTag().getText();
            }
            if(mTagItem != null && mTagItem.getEfficiencyTags() != null){
                for(int i = 0;i<mTagItem.getEfficiencyTags().size();i++){
                    tagsStr += " " + mTagItem.getEfficiencyTags().get(i).getText();
                }
            }
            // The icon shows the selected state for any non-empty label, including one made only
            // of efficiency tags.
            if(TextUtils.isEmpty(tagsStr)){
                mTagsImage.setImageResource(R.drawable.icon_post_publish_tag_n);
            } else {
                mTagsImage.setImageResource(R.drawable.icon_post_publish_tag_s);
            }
            mTagsText.setText(tagsStr);
        }
    }

    /**
     * Creates the 100dp square load size once and reuses it for every product thumbnail.
     */
    private Point getImageSize(){
        if(imageSize == null){
            imageSize = new Point(GlobalInfo.getInstance().dip2px(100), GlobalInfo.getInstance().dip2px(100));
        }
        return imageSize;
    }

    /**
     * Called after any change to mConnectedProducts, so that the label, icon and divider match the
     * list size.
     */
    private void updateConnectedProductNum() {
        if (mConnectedProducts.size() > 0) {
            String connectedNumPattern = String.format(getString(R.string.release_connected_product_num), mConnectedProducts.size());
            SpannableStringBuilder style = new SpannableStringBuilder(connectedNumPattern);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.rausch));
            // The highlight assumes the formatted count starts at character 4 of the string
            // resource and spans its digit count; for example, 12 products colour characters 4 to
            // 6.
            style.setSpan(colorSpan, 4, 4 + String.valueOf(mConnectedProducts.size()).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mConnectedProductsNumText.setText(style);
            mMultiDividerLayout.setVisibility(View.VISIBLE);
            mConnectedProductsIconImage.setImageResource(R.drawable.icon_post_publish_product_s);
        } else {
            mConnectedProductsNumText.setText(getString(R.string.release_connected_product));
            mMultiDividerLayout.setVisibility(View.GONE);
            mConnectedProductsIconImage.setImageResource(R.drawable.icon_post_publish_product_n);
        }
    }

    /**
     * A fresh report object is built per click and always sent at the end, even for the cover and
     * tags cases, which add no EventClick parameter.
     */
    @Override
    public void onClick(View v) {
        StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("PostPublish");
        switch (v.getId()) {
            case R.id.text_close:
                backConfirmDialog();
                reportData.appendParam("EventClick", "帖子编辑-关闭按钮");
                break;
            case R.id.layout_cover:
                UIHelper.goToVideoPlayerFragment(getActivity(), mVideoPath);
                break;
            case R.id.layout_tags:
                goToPictureTagEdit();
                break;
            case R.id.layout_connected_product:
                // In comment-product mode this click is ignored, in addition to the row already
                // being unclickable.
                if (mCommentProduct == null) {
                    // The search screen opens only while fewer than 12 products are linked; at 12
                    // the user gets a limit toast instead.
                    if (mConnectedProducts.size() < 12) {
                        PostPublishSearchProductFragment fragment = new PostPublishSearchProductFragment();
                        fragment.setProductSelectedListener(this);
                        FragmentSwitcher.getInstance().pushFragmentInNewActivity(getActivity(), fragment);
                        reportData.appendParam("EventClick", "帖子编辑-添加关联妆品");
                    } else {
                        InformationBox.getInstance().Toast(getActivity(), getString(R.string.release_add_product_max_count));
                        reportData.appendParam("EventClick", "帖子编辑-添加关联妆品超过12个限制");
                    }
                }
                break;
            case R.id.text_release:
                // Text over 500 characters blocks publishing; the break skips sendAction but the
                // click is still reported.
                if (mPostContentEdit.getText().toString().length() > 500) {
                    InformationBox.getInstance().Toast(getActivity(), getString(R.string.release_max_content_tip));
                    reportData.appendParam("EventClick", "帖子编辑-发布字数超过限制");
                    break;
                }
                sendAction();
                reportData.appendParam("EventClick", "帖子编辑-发布");
                break;
            case R.id.image_wechat:
                setImageSelected(mWechatImage);
                reportData.appendParam("EventClick", "帖子编辑-微信朋友圈分享");
                break;
            case R.id.image_qqspace:
                setImageSelected(mQQSpaceImage);
                reportData.appendParam("EventClick", "帖子编辑-QQ空间分享");
                break;
            case R.id.image_sina:
                setImageSelected(mSinaImage);
                reportData.appendParam("EventClick", "帖子编辑-新浪微博分享");
                break;
            case R.id.image_meipai:
                setImageSelected(mMeiPaiImage);
                reportData.appendParam("EventClick", "帖子编辑-美拍分享");
                break;
        }
        StatisticsDataHelper.getInstance().report(reportData);
    }

    /**
     * updateConnectedProductNum runs even when addItemProductView rejected a duplicate, which
     * leaves the count unchanged.
     */
    @Override
    public void onProductSelected(ProductItemBaseViewTypeHelper.ProductInfoItemData productInfo) {
        addItemProductView(productInfo, true);
        updateConnectedProductNum();
    }

    /**
     * Returning true consumes the back key; leaving happens only through the dialog's positive
     * button.
     */
    @Override
    public boolean onBackPressed() {
        backConfirmDialog();
        StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("PostPublish");
        reportData.appendParam("EventClick", "帖子编辑-系统返回按钮");
        StatisticsDataHelper.getInstance().report(reportData);
        return true;
    }

    /**
     * Confirming finishes the hosting activity and discards all edits; cancelling only reports the
     * event and leaves the screen open.
     */
    private void backConfirmDialog() {
        MyCustomDialog dialog = new MyCustomDialog(getActivity());
        dialog.setTitle(getString(R.string.release_close_tip));
        dialog.setPositiveButton(getString(R.string.release_close_ok), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
                StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("PostPublish");
                reportData.appendParam("EventClick", "帖子编辑-放弃编辑");
                StatisticsDataHelper.getInstance().report(reportData);
            }
        });
        dialog.setNegativeButton(getString(R.string.app_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("PostPublish");
                reportData.appendParam("EventClick", "帖子编辑-继续编辑");
                StatisticsDataHelper.getInstance().report(reportData);
            }
        });
        dialog.show();
    }

    /**
     * Toggles the view's selected state; CommitPostResponse later reads these states to decide
     * which share targets to pass to the detail screen.
     */
    private void setImageSelected(ImageView image) {
        if (image.isSelected()) {
            image.setSelected(false);
        } else {
            image.setSelected(true);
        }
    }

    /**
     * The loading dialog is shown here and dismissed by a failure message or by the publish
     * response.
     */
    private void sendAction() {
        InformationBox.getInstance().showLoadingDialog(getActivity());
        // If both uploads succeeded in an earlier attempt, the post is published directly without
        // uploading again.
        if (isVideoUploadSuccess && isCoverUploadSuccess) {
            publishPost();
        } else {
            if (!isVideoUploadSuccess) {
                uploadVideo();
            }
            if (!isCoverUploadSuccess) {
                uploadVideoCover(mVideoCover);
            }
        }
    }

    /**
     * Two steps: ask the server for an upload token, then upload the file with it. Any non-zero
     * parse result or JSON error ends in UPLOAD_VIDEO_FAIL. No error listener is passed, so a
     * network failure on the token request sends no message.
     */
    private void uploadVideo() {
        PostRequestHelper.postJsonInfo(Request.Method.POST, "/qiniu/token", new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    BaseCommDataParser dataParser = new BaseCommDataParser();
                    // A server-side failure shows the server's msg here, and the FAIL message then
                    // shows a second, generic toast.
                    if(dataParser.parse(response) != 0){
                        InformationBox.getInstance().Toast(getActivity(), getString(R.string.release_fail) + response.getString("msg"));
                        mHandler.obtainMessage(UPLOAD_VIDEO_FAIL).sendToTarget();
                    } else {
                        JSONObject jsonObject = response.getJSONObject("data");
                        String token = jsonObject.getString("token");
                        // The loading dialog is shown again here; sendAction has already shown it
                        // before this request.
                        InformationBox.getInstance().showLoadingDialog(getActivity());

                        qiNiuUpload(mVideoPath, token);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.obtainMessage(UPLOAD_VIDEO_FAIL).sendToTarget();
                }
            }

        }, null);
    }

    /**
     * Builds a storage key of the form folder/NAME.suffix and uploads the file under it; the key
     * from the completion callback becomes mVideoUrl.
     */
    private void qiNiuUpload(String path, String token) {
        // 重新获取新的七牛的key
        String suffix = ".mp4";
        // The suffix is taken from the last dot in the whole path, e.g. "clip.mov" gives ".mov"; a
        // path with no dot falls back to ".mp4".
        if (path.lastIndexOf(".") != -1) {
            suffix = path.substring(path.lastIndexOf("."));
        }
        // A random UUID with its hyphens removed and upper-cased gives a 32-character hex name, so
        // separate uploads do not collide.
        String realPictureName = UUID.randomUUID().toString().replace("-", "").toUpperCase()
                + suffix;
        // Time.month is zero-based and not padded, so the folder is the year directly followed by
        // 0 to 11; for example, March gives the year followed by 2.
        Time time = new Time("GMT+8");
        time.setToNow(); // 取得系统时间。
        int year = time.year;
        int month = time.month;
        String picturePath = year + "" + month;
        String key = picturePath + "/" + realPictureName;
        // 重新调用七牛上传接口
        UploadRequest.qiniuUpload(path, key, token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info,
                                         JSONObject response) {
                        try {
                            // Only HTTP 200 counts as success; any other status, or an exception
                            // while building the message, sends UPLOAD_VIDEO_FAIL.
                            if (info.statusCode == 200) {
                                Message message = new Message();
                                message.what = UPLOAD_VIDEO_SUCCESS;
                                message.obj = key;
                                mHandler.sendMessage(message);
                            } else {
                                mHandler.obtainMessage(UPLOAD_VIDEO_FAIL).sendToTarget();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            mHandler.obtainMessage(UPLOAD_VIDEO_FAIL).sendToTarget();
                        }
                    }
                }, new UpCancellationSignal() {
                    // Always returning false means the upload is never cancelled, even if the user
                    // leaves the screen.
                    @Override
                    public boolean isCancelled() {
                        return false;
                    }
                });
    }

    /**
     * Runs the upload on a ThreadManager worker because sendToAliOSS returns its response body
     * synchronously; the result reaches the UI only through mHandler.
     */
    private void uploadVideoCover(final String path) {
        ThreadManager.getInstance().start(new Runnable() {
            @Override
            public void run() {
                String url = "";
                String response = UploadRequest.sendToAliOSS(url, path);
                try {
                    // A null or malformed response, or a missing success, data, commentPicName,
                    // imgHeight or imgWidth field, throws and falls into the catch, which sends
                    // UPLOAD_IMAGE_FAIL.
                    JSONObject jsonObject = new JSONObject(response);
                    boolean isSuccess = jsonObject.getBoolean("success");
                    if (isSuccess) {
                        JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                        String fileUrl = dataJsonObject.getString("commentPicName");
                        int height = dataJsonObject.getInt("imgHeight");
                        int width = dataJsonObject.getInt("imgWidth");
                        Message message = new Message();
                        message.what = UPLOAD_IMAGE_SUCCESS;
                        // The Bundle keys imageUrl, width and height must match what publishPost
                        // reads from mCoverImageBundle.
                        Bundle bundle = new Bundle();
                        bundle.putString("imageUrl", fileUrl);
                        bundle.putInt("width", width);
                        bundle.putInt("height", height);
                        message.setData(bundle);
                        mHandler.sendMessage(message);
                    } else {
                        mHandler.obtainMessage(UPLOAD_IMAGE_FAIL).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.obtainMessage(UPLOAD_IMAGE_FAIL).sendToTarget();
                }
            }
        });
    }

    /**
     * Must run only after both uploads have succeeded, because it reads mVideoUrl and
     * mCoverImageBundle. It builds the request body with content, showType, videoKey, pictures,
     * products and tags, and posts it to beauty/post.
     */
    private void publishPost() {
        try {
            JSONObject jsonObject = new JSONObject();
            String postContent = mPostContentEdit.getText().toString();
            if (TextUtils.isEmpty(postContent)) {
                postContent = "";
            }
            jsonObject.put("content", postContent);
            jsonObject.put("showType", "SHORT_VIDEO");
            jsonObject.put("videoKey", mVideoUrl);
            JSONArray imageArray = new JSONArray();
            JSONObject imageObject = new JSONObject();
            imageObject.put("pictureUrl", mCoverImageBundle.getString("imageUrl"));
            imageObject.put("width", mCoverImageBundle.getInt("width"));
            imageObject.put("height", mCoverImageBundle.getInt("height"));
            // The video post always carries exactly one picture, the cover, at location 0.
            imageObject.put("location", 0);
            imageArray.put(imageObject);
            jsonObject.put("pictures", imageArray);
            JSONArray productsArray = new JSONArray();
            // Comment mode sends only the comment product at location 1. It is marked realBuy with
            // its cart item id when isCommentProduct is true, which is always the case while
            // helper comment info exists.
            if (mCommentProduct != null) {
                JSONObject productObject = new JSONObject();
                productObject.put("productId", mCommentProduct.mProductId);
                productObject.put("location", 1);
                if (isCommentProduct()) {
                    jsonObject.put("realBuy", true);
                    jsonObject.put("orderItemId", mCommentProduct.mIdInCart);
                }
                productsArray.put(productObject);
            } else if (mConnectedProducts != null && mConnectedProducts.size() > 0) {
                for (int i = 0; i < mConnectedProducts.size(); i++) {
                    ProductItemBaseViewTypeHelper.ProductInfoItemData productInfo = mConnectedProducts.get(i);
                    JSONObject productObject = new JSONObject();
                    productObject.put("productId", productInfo.mProductId);
                    productObject.put("location", i + 1);
                    // realBuy is set only when exactly one product is linked and it has a positive
                    // cart id; with two or more products it is never sent.
                    if (mConnectedProducts.size() == 1 && productInfo.mIdInCart > 0) {
                        jsonObject.put("realBuy", true);
                        jsonObject.put("orderItemId", productInfo.mIdInCart);
                    }
                    productsArray.put(productObject);
                }
            }
            jsonObject.put("products", productsArray);
            // The brand tag goes first, then each efficiency tag. All ids are sent as strings and
            // the property value as stored.
            JSONArray tagArray = new JSONArray();
            if(mTagItem != null){
                TagItem.TagInfo brandTag = mTagItem.getBrandTag();
                if(brandTag != null){
                    JSONObject brandJSON = new JSONObject();
                    brandJSON.put("id", String.valueOf(brandTag.getTagId()));
                    brandJSON.put("name", brandTag.getText());
                    brandJSON.put("propertyId", String.valueOf(brandTag.getPropertyId()));
                    brandJSON.put("valueId", String.valueOf(brandTag.getValueId()));
                    brandJSON.put("propertyValue", brandTag.getPv());
                    tagArray.put(brandJSON);
                }
                List<TagItem.TagInfo> effectTags = mTagItem.getEfficiencyTags();
                if(effectTags.size() > 0){
                    for(int i = 0;i<effectTags.size();i++){
                        TagItem.TagInfo effectTag = effectTags.get(i);
                        JSONObject effectJSON = new JSONObject();
                        effectJSON.put("id", String.valueOf(effectTag.getTagId()));
                        effectJSON.put("name", effectTag.getText());
                        effectJSON.put("propertyId", String.valueOf(effectTag.getPropertyId()));
                        effectJSON.put("valueId", String.valueOf(effectTag.getValueId()));
                        effectJSON.put("propertyValue", effectTag.getPv());
                        tagArray.put(effectJSON);
                    }
                }
            }
            jsonObject.put("tags", tagArray);
            // CommitPostResponse finishes the flow; no error listener is passed, so a failed
            // request leaves the loading dialog for the caller to handle.
            PostRequestHelper.postJsonInfo(Request.Method.POST, "beauty/post", new CommitPostResponse(), jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the publish reply: it clears the draft, routes to the next screen, deletes temporary
     * media and closes the publishing activities.
     */
    private class CommitPostResponse implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {
            // The dialog is dismissed before the activity check, so it is closed even when the
            // fragment has already been detached.
            InformationBox.getInstance().dismissLoadingDialog();
            try {
                // A null activity means the fragment was detached while the request ran; the reply
                // is then ignored apart from the dismissal above.
                if(getActivity() != null){
                    BaseCommDataParser dataParser = new BaseCommDataParser();
                    if(dataParser.parse(response) != 0){
                        InformationBox.getInstance().Toast(getActivity(), getString(R.string.release_fail) + response.getString("msg"));
                    } else {
                        InformationBox.getInstance().Toast(getActivity(), getString(R.string.release_success));
                        // The saved draft under release_post_temp is removed only on a successful
                        // publish.
                        GlobalInfo.removeSharePreference(getActivity(), "release_post_temp");
                        try {
                            // postId, addPayPoint and points are read with throwing getters, so a
                            // missing field skips navigation, cleanup and finishing, with only the
                            // stack trace printed.
                            final JSONObject jsonData = response.getJSONObject("data");
                            final int postId = jsonData.getInt("postId");
                            boolean addPayPoint = jsonData.getBoolean("addPayPoint");
                            int points = jsonData.getInt("points");

                            if (!jsonData.isNull("shareInfo")) {
                                shareInfo = jsonData.getJSONObject("shareInfo");
                            }
                            // A normal post opens the detail screen with the points and share
                            // choices. The post id is passed through the PostDetailDataCache
                            // singleton, not the Bundle.
                            if (!isCommentProduct()) {
                                final PostDetailFragment detailFragment = new PostDetailFragment();
                                final Bundle bundle = new Bundle();
                                if (addPayPoint) {
                                    bundle.putBoolean("show_point", true);
                                    bundle.putInt("points", points);
                                }
                                if (shareInfo != null) {
                                    bundle.putString("shareInfo", shareInfo.toString());
                                }
                                bundle.putBoolean("wechat", mWechatImage.isSelected());
                                bundle.putBoolean("qzone", mQQSpaceImage.isSelected());
                                bundle.putBoolean("sina", mSinaImage.isSelected());
                                bundle.putBoolean("meipai", mMeiPaiImage.isSelected());
                                // The local video path is passed only when Meipai sharing is
                                // selected, because that share needs the file itself.
                                if (mMeiPaiImage.isSelected()) {
                                    bundle.putString("videoPath", mVideoPath);
                                }
                                detailFragment.setArguments(bundle);

                                PostDetailDataCache dataCache = PostDetailDataCache.getInstance();
                                dataCache.setPostId(postId);
                                FragmentSwitcher.getInstance().pushFragmentInNewActivity(getActivity(), detailFragment);
                            } else {
                                // A comment post goes to the comment-success screen with the
                                // server's shareKey and the post id as a string. It then notifies
                                // other screens about the commented product.
                                String shareKey = jsonData.getString("shareKey");
                                UIHelper.gotoCommentSuccess(getActivity(), shareKey, ("" + postId), getString(R.string.order_confirmation_share_success_title));
                                if (mCommentProduct != null) {
                                    PostPublishHelper.getInstance().sendUpdateUIReceiver(getActivity(), mCommentProduct.mProductId, 0);
                                }
                            }
                            // Temporary photo, crop and cover-cache folders are deleted after
                            // every successful publish.
                            DataCleanManager.deleteDir(FileUtils.getInst().getPhotoSavedPath());
                            DataCleanManager.deleteDir(FileUtils.getInst().getCropPhotoTempPath());
                            DataCleanManager.deleteDir(GlobalInfo.getSdVideoCoverCache());
                            // The recorded-video folder is kept when Meipai sharing is selected,
                            // because the detail screen still needs the file at mVideoPath.
                            if (!mMeiPaiImage.isSelected()) {
                                DataCleanManager.deleteDir(FileUtils.getInst().getVideoRecordPath());
                            }
                            finishAllPostPublish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True if the helper holds any comment info, even with a null product. It is also true if the
     * comment product has a positive cart id, or if exactly one linked product does.
     */
    private boolean isCommentProduct() {
        if (PostPublishHelper.getInstance().getCommentInfo() != null) {
            return true;
        } else if (mCommentProduct != null && mCommentProduct.mIdInCart > 0) {
            return true;
        } else if (mConnectedProducts != null && mConnectedProducts.size() == 1
                && mConnectedProducts.get(0).mIdInCart > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sends finish broadcasts keyed by the class names of the main and video-process publishing
     * fragments, then finishes this fragment's own activity.
     */
    private void finishAllPostPublish() {
        sendFinishUIReceiver(getActivity(), PostPublishMainFragment.class.getName());
        sendFinishUIReceiver(getActivity(), PostPublishVideoProcessFragment.class.getName());
        getActivity().finish();
    }

}
