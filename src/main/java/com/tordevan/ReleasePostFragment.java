/*
 * Composes a post in one of three modes read from the fragment arguments: a new post, a reply, or
 * an edit of an existing post. The body text holds friend mentions as red spans, which are tracked
 * in selectUserData and turned into "[userId]" markers on submit. Attachments (images, videos,
 * products, linked posts and votes) live in itemViewDatas and are drawn in a non-scrolling list by
 * per-type helpers. Chooser screens and dialogs feed attachments back through callbacks or
 * onActivityResult. Submitting validates the input, uploads local images, then builds one JSON
 * body that is either posted here or handed to a callback; drafts are stored in shared preferences
 * and restored in release mode.
 */
package com.tordevan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.tordevan.BeautyGroupVideoItemViewTypeHelper.VideoItemInfo;
import com.tordevan.ChooseFriendsFragment.FriendsItemData;
import com.tordevan.ChooseFriendsFragment.NotifyUserItemData;
import com.tordevan.ChooseVideoFragment.ParseVideoInfo;
import com.tordevan.ChooseVideoFragment.ParseVideoSuccessCallback;
import com.tordevan.ChooseVideoFragment.ThirdPartyVideo;
import com.tordevan.ModuleCategoryItemViewTypeHelper.ModuleCategoryItemData;
import com.tordevan.PostDetailCiteViewTypeHelper.PostDetailInfo;
import com.tordevan.ProductItemBaseViewTypeHelper.ProductInfoItemData;
import com.tordevan.ReleasePostChooseModuleItemViewTypeHelper.ReleasePostModuleItemData;
import com.tordevan.ReleasePostEditVoteFragment.ReleasePostVoteItemData;
import com.tordevan.ReleasePostImageItemViewTypeHelper.ReleasePostImageItemData;
import com.tordevan.ReleasePostPostItemViewTypeHelper.ReleasePostPostItemData;
import com.tordevan.ReleasePostProductsItemViewTypeHelper.ReleasePostProductItemData;
import com.tordevan.ReleasePostVideoItemViewTypeHelper.ReleasePostVideoItemData;
import com.tordevan.ReleasePostVideoItemViewTypeHelper.ReleasePostVideoModel;
import com.tordevan.StatisticsDataHelper.EventClickReportData;
import com.tordevan.base.CompressImage;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.JSONUtils;
import com.tordevan.base.TuSdkUtils;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.network.UploadRequest;
import com.tordevan.base.network.UploadRequest.UploadImage;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.CommonDialogView;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.HorizontalListView;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.ItemViewTypeHelperManager.ItemViewData;
import com.tordevan.base.ui.ItemViewTypeHelperManager.ItemViewTypeHelper;
import com.tordevan.base.ui.ModuleActivity;
import com.tordevan.base.ui.NewCommonTitleBar;
import com.tordevan.base.ui.UnscrollableListView;
import com.tordevan.base.ui.VarietyTypeAdapter;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lasque.tusdk.core.TuSdkResult;

/**
 * Also serves as the TuSdkCallBack handed to the photo dialog, whose picture results arrive in
 * onTuSdkCommonpentResult and become image attachments.
 */
public class ReleasePostFragment extends BaseFragment implements TuSdkUtils.TuSdkCallBack
{
    /**
     * Shows the child categories of the chosen module; parseCategoryDatas hides it when the module
     * has none.
     */
    private HorizontalListView horizontalListView;
    /**
     * Lists the attachments; it and the horizontal list share one helper manager, so each item is
     * drawn by the helper stored in its mItemViewTypeHelper.
     */
    private UnscrollableListView unscrollableListView;
    private VarietyTypeAdapter moduleCategoryAdapter;
    private VarietyTypeAdapter unscrollableAdapter;

    /**
     * Backing list of moduleCategoryAdapter; parseCategoryDatas clears and refills this same
     * instance, so the adapter keeps seeing it.
     */
    private List<ItemViewData> moduleCategoryDatas;

    /**
     * Created once by getHelperManager, which also fills the six helper fields below; those fields
     * stay null until that first call.
     */
    private ItemViewTypeHelperManager itemViewTypeHelperManager;
    private ItemViewTypeHelper productsTypeHelper;
    private ItemViewTypeHelper postTypeHelper;
    private ItemViewTypeHelper videoTypeHelper;
    private ItemViewTypeHelper moduleCategoryTypeHelper;
    private ItemViewTypeHelper imageTypeHelper;
    private ItemViewTypeHelper voteTypeHelper;

    /**
     * Attachment and mention buttons; the attachment ones are gated by checkAddExtraData, while
     * the module and friend buttons are not.
     */
    private View choosePicture;
    private View chooseMovie;
    private View choosePost;
    private View chooseProduct;
    private View chooseModule;
    private View chooseVote;

    private View chooseFriend;

    private ImageView arrorImage;
    private TextView commit;
    private EditText etContent;
    private EditText etTitle;
    private TextView contentCount;
    private TextView moduleName;

    /**
     * Request codes for startActivityForResult, matched in onActivityResult alongside the photo
     * dialog's two codes.
     */
    private static final int CHOOSE_MODULE = 200;
    private static final int VIDEO_CHOOSE = 100;

    /**
     * Cap on the total number of attachments of every type together; pickers receive the remaining
     * room as "max_count".
     */
    private static final int MAX_SELECT_COUNT = 50;

    /**
     * Module chosen by the user or restored from a draft or an edited post; null means none, which
     * blocks submission outside reply mode.
     */
    private ReleasePostChooseModuleItemViewTypeHelper.ReleasePostModuleItemData currentSelectModule = null;
    /**
     * Child category selected in the horizontal list; reset to null whenever a module is parsed,
     * and its id is sent in place of the module id when set.
     */
    private ModuleCategoryItemViewTypeHelper.ModuleCategoryItemData currentModuleCategory = null;

    /**
     * Used to show the remaining characters, computed as MAX_INPUT_COUNT minus the current body
     * length.
     */
    public static final int MAX_INPUT_COUNT = 800;

    /**
     * Users currently mentioned; each userNick is stored with its "@" prefix and trailing space so
     * it equals the text of its red span.
     */
    private List<NotifyUserItemData> selectUserData = new ArrayList<NotifyUserItemData>();
    /**
     * Users whose mention span was edited away; retyping the same nick moves them back to
     * selectUserData.
     */
    private List<NotifyUserItemData> deleteUserData = new ArrayList<NotifyUserItemData>();
    /**
     * Raised before the code edits etContent itself so the text watcher skips its mention logic
     * for that one edit; onTextChanged clears it again.
     */
    private boolean isAutoEditChange = false;

    /**
     * Modes read from the "status" argument; reply mode hides the module, title and vote controls
     * and skips their checks.
     */
    public static final int RELEASE_STATUS = 1;
    public static final int REPLY_STATUS = 2;
    public static final int MODIFY_STATUS = 3;
    private int currentStatus = RELEASE_STATUS;

    /**
     * JSON of the post being edited, parsed only in MODIFY_STATUS.
     */
    private String modifyJsonData = null;

    /**
     * Title bar text from the "title" argument, falling back to the new-post string in initData.
     */
    private String headText = null;
    private TextView tvHead;

    /**
     * Comma-separated vote subject ids built by addDeleteVoteIds and sent only when non-empty.
     */
    private String deleteVoteSubjectIds = "";
    /**
     * Receives the built JSON instead of a direct request whenever the mode is not RELEASE_STATUS.
     */
    private CommitPostCallback commitPostCallback;

    /**
     * Attachment list backing unscrollableAdapter; created by getItemData in initUI, so initData
     * and every callback add to that same instance.
     */
    private List<ItemViewData> itemViewDatas = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them the fragment opens in release mode with no
        // preloaded post.
        Bundle bundle = getArguments();
        if (bundle != null) {
            currentStatus = bundle.getInt("status", RELEASE_STATUS);
            modifyJsonData = bundle.getString("data");
            headText = bundle.getString("title");
        }

        // Asks the pay points cache to load with a null listener, so no result is handled here.
        PayPointsDataCache.getInstance().getPayPoints(null, getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_release_post, container, false);
        setRootView(v);
        // initUI runs before the login check, so the form is built and any draft restored even
        // when the login screen is pushed on top.
        initUI();
        if (!GlobalInfo.getInstance().getLoginStatus()) {
            // The login screen opens in a new activity; this view is still returned and stays
            // underneath it.
            BaseFragment nextFragment = new LoginFragment();
            FragmentSwitcher.getInstance().pushFragmentInNewActivity(getActivity(), nextFragment);
        }

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void initUI()
    {
        FooterBar.hideFooterBar(getActivity());
        horizontalListView = (HorizontalListView) mRootView.findViewById(R.id.horizontal_list_view);
        // getHelperManager creates the helpers on first use; they must exist before initData
        // assigns them to restored items.
        moduleCategoryAdapter = new VarietyTypeAdapter(getActivity(), getHelperManager(), getModuleCategoryItemData());
        horizontalListView.setAdapter(moduleCategoryAdapter);

        unscrollableListView = (UnscrollableListView) mRootView.findViewById(R.id.unscrollableListView_release_post);
        unscrollableAdapter = new VarietyTypeAdapter(getActivity(), getHelperManager(), getItemData());
        unscrollableListView.setAdapter(unscrollableAdapter);

        arrorImage = (ImageView) mRootView.findViewById(R.id.img_arrow);
        etContent = (EditText) mRootView.findViewById(R.id.et_release_post_content);
        etTitle = (EditText) mRootView.findViewById(R.id.et_release_post_title);
        contentCount = (TextView) mRootView.findViewById(R.id.tv_release_post_content_count);
        moduleName = (TextView) mRootView.findViewById(R.id.tv_release_post_module_name);

        NewCommonTitleBar titleBar = (NewCommonTitleBar) mRootView.findViewById(R.id.title_bar_release_post);
        tvHead = titleBar.getTitle();

        chooseModule = mRootView.findViewById(R.id.layout_release_post_module);
        choosePicture = mRootView.findViewById(R.id.layout_release_post_choice_picture);
        choosePost = mRootView.findViewById(R.id.layout_release_post_choice_post);
        chooseProduct = mRootView.findViewById(R.id.layout_release_post_choice_product);
        chooseMovie = mRootView.findViewById(R.id.layout_release_post_choice_movie);
        chooseFriend = mRootView.findViewById(R.id.layout_release_post_choice_friend);
        chooseVote = mRootView.findViewById(R.id.layout_release_post_choice_vote);

        commit = titleBar.getRightView();
        // Listeners are attached before initData sets the restored text, so that text passes
        // through the watcher; initData raises isAutoEditChange first so it is not treated as
        // typing.
        initListener();
        // Starts the counter at the full allowance; the watcher updates it on each change.
        contentCount.setText(String.format(getString(R.string.release_content_can_input_count), MAX_INPUT_COUNT));
        // Runs last because it fills the adapters' lists and needs every view found above.
        initData();
    }

    private void initData()
    {
        // Stay empty in reply mode and for a new post with no stored draft.
        String title = "";
        String content = "";

        // Replies have no module, title or vote: the module and title rows are removed from the
        // layout, while the vote button is only made invisible so its space remains.
        if (currentStatus == REPLY_STATUS) {
            chooseVote.setVisibility(View.INVISIBLE);
            ((View)chooseModule.getParent()).setVisibility(View.GONE);
            ((View)etTitle.getParent()).setVisibility(View.GONE);
        } else {
            // Any parse error abandons the rest of the restore, including the text and the module,
            // but the title bar below is still set.
            try {
                // -1 matches no child category, so parseCategoryDatas selects none unless a stored
                // id is found.
                int categoryId = -1;
                if (currentStatus == RELEASE_STATUS) {
                    // Draft written by saveData; an empty value means nothing to restore.
                    String tempContent = GlobalInfo.getSharePreference(getActivity(), "release_post_temp");
                    if (!TextUtils.isEmpty(tempContent)) {
                        JSONObject dataJsonObject = new JSONObject(tempContent);
                        content = dataJsonObject.getString("content");
                        title = "";
                        if (!dataJsonObject.isNull("title")) {
                            title = dataJsonObject.getString("title");
                        }
                        if (!dataJsonObject.isNull("selectModule")) {
                            currentSelectModule = JSONUtils.parseJSON2Object(dataJsonObject.getJSONObject("selectModule"), ReleasePostChooseModuleItemViewTypeHelper.ReleasePostModuleItemData.class);
                        }

                        if (!dataJsonObject.isNull("categoryId")) {
                            categoryId = dataJsonObject.getInt("categoryId");
                        }

                        // Draft nicks were saved as kept in selectUserData, already carrying "@"
                        // and the trailing space, so unlike the edit branch they are used
                        // unchanged.
                        selectUserData = JSONUtils.parseJSONArray(dataJsonObject.getJSONArray("notifyUsers"), NotifyUserItemData.class, true);

                        List<ReleasePostVideoItemViewTypeHelper.ReleasePostVideoItemData> postVideoItemDatas = JSONUtils.parseJSONArray(dataJsonObject.getJSONArray("videos"), ReleasePostVideoItemViewTypeHelper.ReleasePostVideoItemData.class);
                        List<ReleasePostProductsItemViewTypeHelper.ReleasePostProductItemData> postProductsItemDatas = JSONUtils.parseJSONArray(dataJsonObject.getJSONArray("products"), ReleasePostProductsItemViewTypeHelper.ReleasePostProductItemData.class, true);
                        List<ReleasePostPostItemViewTypeHelper.ReleasePostPostItemData> postPostItemDatas = JSONUtils.parseJSONArray(dataJsonObject.getJSONArray("postSubs"), ReleasePostPostItemViewTypeHelper.ReleasePostPostItemData.class);
                        List<ReleasePostEditVoteFragment.ReleasePostVoteItemData> postVoteItemDatas = JSONUtils.parseJSONArray(dataJsonObject.getJSONArray("votes"), ReleasePostEditVoteFragment.ReleasePostVoteItemData.class);

                        List<ReleasePostImageItemViewTypeHelper.ReleasePostImageItemData> postImageItemDatas = JSONUtils.parseJSONArray(dataJsonObject.getJSONArray("pictures"), ReleasePostImageItemViewTypeHelper.ReleasePostImageItemData.class, true);

                        // Items are read grouped by type, which loses their order; the sort below
                        // rebuilds it from each item's saved location.
                        itemViewDatas.addAll(postVideoItemDatas);
                        itemViewDatas.addAll(postProductsItemDatas);
                        itemViewDatas.addAll(postPostItemDatas);
                        itemViewDatas.addAll(postVoteItemDatas);
                        itemViewDatas.addAll(postImageItemDatas);
                    }
                } else if (currentStatus == MODIFY_STATUS) {
                    // Expects the edited post's data with a "post" object and two domain strings;
                    // a missing key throws and ends the restore.
                    JSONObject dataJObject = new JSONObject(modifyJsonData);
                    JSONObject postObject = dataJObject.getJSONObject("post");

                    String productDomainUrl = dataJObject.getString("domain.product.img");
                    String uploadDomainUrl = dataJObject.getString("domain.upload.img");

                    title = postObject.getString("title");
                    content = postObject.getString("content");

                    if (!dataJObject.isNull("category")) {
                        // A category that is present but serialises to an empty string is treated
                        // as no module.
                        if (!TextUtils.isEmpty(dataJObject.get("category").toString())) {
                            currentSelectModule = JSONUtils.parseJSON2Object(dataJObject.getJSONObject("category"), ReleasePostChooseModuleItemViewTypeHelper.ReleasePostModuleItemData.class);
                        }
                    }

                    categoryId = postObject.getInt("categoryId");
                    // Nicks from the server are bare, so the "@" prefix and trailing space are
                    // added to match the text createSpannableContent inserts.
                    selectUserData = JSONUtils.parseJSONArray(postObject.getJSONArray("notifyUsers"), NotifyUserItemData.class, true);
                    for (NotifyUserItemData data : selectUserData) {
                        data.userNick = "@" + data.userNick + " ";
                    }

                    List<ReleasePostVideoItemViewTypeHelper.ReleasePostVideoItemData> postVideoItemDatas = JSONUtils.parseJSONArray(postObject.getJSONArray("videos"), ReleasePostVideoItemViewTypeHelper.ReleasePostVideoItemData.class);
                    for (ReleasePostVideoItemViewTypeHelper.ReleasePostVideoItemData data : postVideoItemDatas) {
                        // Relative cover paths become absolute under the upload domain, for
                        // example "v/1.jpg" becomes the domain plus "/v/1.jpg"; values already
                        // starting with "http" are kept.
                        if (!TextUtils.isEmpty(data.pictureUrl) && !data.pictureUrl.startsWith("http")) {
                            data.pictureUrl = uploadDomainUrl + "/" + data.pictureUrl;
                        }
                    }
                    List<ReleasePostPostItemViewTypeHelper.ReleasePostPostItemData> postPostItemDatas = JSONUtils.parseJSONArray(postObject.getJSONArray("postSubs"), ReleasePostPostItemViewTypeHelper.ReleasePostPostItemData.class);
                    List<ReleasePostEditVoteFragment.ReleasePostVoteItemData> postVoteItemDatas = JSONUtils.parseJSONArray(postObject.getJSONArray("votes"), ReleasePostEditVoteFragment.ReleasePostVoteItemData.class);
                    for (ReleasePostVoteItemData data : postVoteItemDatas) {
                        // Votes of an existing post are marked as not editable.
                        data.canEdit = false;
                    }
                    // Products come from PostDetailFragment.updateProduct; its items are cast to
                    // CommentDetailProductItem and copied field by field, keeping location for the
                    // sort.
                    List<ItemViewData> commentDetailProductItems = PostDetailFragment.updateProduct(postObject, productDomainUrl, null);

                    List<ReleasePostProductsItemViewTypeHelper.ReleasePostProductItemData> postProductsItemDatas = new ArrayList<ReleasePostProductsItemViewTypeHelper.ReleasePostProductItemData>();
                    if (commentDetailProductItems != null) {
                        for (ItemViewData data : commentDetailProductItems) {
                            CommentDetailProductItemViewTypeHelper.CommentDetailProductItem item = (CommentDetailProductItemViewTypeHelper.CommentDetailProductItem) data;
                            ReleasePostProductItemData itemData = new ReleasePostProductItemData();
                            itemData.description = item.desc;
                            itemData.imgUrl = item.imgPath;
                            itemData.productId = item.productId;
                            itemData.location = item.location;
                            postProductsItemDatas.add(itemData);
                        }
                    }


                    // Static field shared by all image items, set before the pictures are parsed.
                    ReleasePostImageItemViewTypeHelper.ReleasePostImageItemData.imageDomain = uploadDomainUrl;
                    List<ReleasePostImageItemViewTypeHelper.ReleasePostImageItemData> postImageItemDatas = JSONUtils.parseJSONArray(postObject.getJSONArray("pictures"), ReleasePostImageItemViewTypeHelper.ReleasePostImageItemData.class, true);
                    
                    itemViewDatas.addAll(postVideoItemDatas);
                    itemViewDatas.addAll(postProductsItemDatas);
                    itemViewDatas.addAll(postPostItemDatas);
                    itemViewDatas.addAll(postVoteItemDatas);
                    itemViewDatas.addAll(postImageItemDatas);
                }

                // Each item is given the helper that draws its class so the adapter can render it.
                for (ItemViewData data : itemViewDatas) {
                    if (data instanceof ReleasePostVideoItemViewTypeHelper.ReleasePostVideoItemData) {
                        data.mItemViewTypeHelper = videoTypeHelper;
                    } else if (data instanceof ReleasePostProductsItemViewTypeHelper.ReleasePostProductItemData) {
                        data.mItemViewTypeHelper = productsTypeHelper;
                    } else if (data instanceof ReleasePostPostItemViewTypeHelper.ReleasePostPostItemData) {
                        data.mItemViewTypeHelper = postTypeHelper;
                    } else if (data instanceof ReleasePostEditVoteFragment.ReleasePostVoteItemData) {
                        data.mItemViewTypeHelper = voteTypeHelper;
                    } else if (data instanceof ReleasePostImageItemViewTypeHelper.ReleasePostImageItemData) {
                        data.mItemViewTypeHelper = imageTypeHelper;
                    }
                }

                // Orders items by location ascending. For a post saved as image, product, image
                // the locations are 0, 1, 2; after grouping, the product precedes both images, and
                // sorting returns them to image, product, image. Every item is cast to
                // ReleasePostSuperItemData here.
                Collections.sort(itemViewDatas, new Comparator<ItemViewData>() {
                    @Override
                    public int compare(ItemViewData data1, ItemViewData data2) {
                        ReleasePostSuperItemData lhs = (ReleasePostSuperItemData) data1;
                        ReleasePostSuperItemData rhs = (ReleasePostSuperItemData) data2;
                        return lhs.location - rhs.location;
                    }
                });

                etTitle.setText(title);
                etTitle.setSelection(title.length());
                // Raised just before setText so the watcher skips mention tracking for this
                // programmatic change.
                isAutoEditChange = true;
                // Each "[userId]" marker in the stored content is replaced by that user's red nick
                // span.
                etContent.setText(createSpannableContent(content, selectUserData));

                if (currentSelectModule != null) {
                    // Rebuilds the child category list and reselects the child whose id equals
                    // categoryId.
                    parseCategoryDatas(currentSelectModule, categoryId);
                }

                // Needed because items were added to the adapter's list directly.
                unscrollableAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (TextUtils.isEmpty(headText)) {
            headText = getString(R.string.release_new_post);
        }
        tvHead.setText(headText);
        if (currentStatus == REPLY_STATUS) {
            etContent.setHint(getString(R.string.release_post_content_reply_hint));
        }
    }

    public static Spannable createSpannableContent(String string, List<NotifyUserItemData> selectUser) {
        SpannableStringBuilder builder = new SpannableStringBuilder(string);
        String content = builder.toString();
        for (NotifyUserItemData data : selectUser) {
            String s = "[" + data.userId + "]";
            int index = content.indexOf(s);
            if (index >= 0) {
                builder =  builder.replace(index, index + s.length(), data.userNick);
                ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
                builder.setSpan(redSpan, index, index + data.userNick.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                content = builder.toString();
            }
        }
        return builder;
    }

    /**
     * Creates a fresh list and stores it in the field; another call would detach the field from
     * the adapter built in initUI.
     */
    private List<ItemViewData> getItemData() {
        itemViewDatas = new ArrayList<ItemViewData>();
       
        return itemViewDatas;
    }

    /**
     * Builds the manager and its six helpers once and keeps them; later calls return the same
     * manager.
     */
    private ItemViewTypeHelperManager getHelperManager() {
        if (itemViewTypeHelperManager == null) {
            itemViewTypeHelperManager = new ItemViewTypeHelperManager();
            moduleCategoryTypeHelper = new ModuleCategoryItemViewTypeHelper(getActivity(), R.layout.module_category_item);
            itemViewTypeHelperManager.addType(moduleCategoryTypeHelper);

            imageTypeHelper = new ReleasePostImageItemViewTypeHelper(getActivity(), R.layout.release_post_image_item);
            itemViewTypeHelperManager.addType(imageTypeHelper);

            videoTypeHelper = new ReleasePostVideoItemViewTypeHelper(getActivity(), R.layout.release_post_video_item);
            itemViewTypeHelperManager.addType(videoTypeHelper);

            // Products reuse the image item layout but have their own helper.
            productsTypeHelper = new ReleasePostProductsItemViewTypeHelper(getActivity(), R.layout.release_post_image_item);
            itemViewTypeHelperManager.addType(productsTypeHelper);

            postTypeHelper = new ReleasePostPostItemViewTypeHelper(getActivity(), R.layout.release_post_post_item);
            itemViewTypeHelperManager.addType(postTypeHelper);

            voteTypeHelper = new ReleasePostVoteItemViewTypeHelper(getActivity(), R.layout.release_post_vote_item);
            itemViewTypeHelperManager.addType(voteTypeHelper);
            ((ReleasePostVoteItemViewTypeHelper) voteTypeHelper).setFragment(this);
        }

        return itemViewTypeHelperManager;
    }

    /**
     * Same pattern as getItemData: a fresh list kept in moduleCategoryDatas and handed to the
     * horizontal adapter.
     */
    private List<ItemViewData> getModuleCategoryItemData()
    {
        moduleCategoryDatas = new ArrayList<ItemViewData>();
        return moduleCategoryDatas;
    }

    /**
     * Shows the chosen module and its children. The label is the module prompt followed by the
     * name in brackets, with the name coloured black; the arrow and list are hidden when there are
     * no children. Each child becomes a category item, and the one whose id equals categoryId is
     * selected: with child ids 7 and 9 and categoryId 9, position 1 is selected; with -1 none is,
     * leaving currentModuleCategory null.
     */
    private void parseCategoryDatas(ReleasePostModuleItemData itemData, int categoryId)
    {
        if (moduleCategoryDatas == null) {
            moduleCategoryDatas = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
        }
        // Cleared in place because moduleCategoryAdapter holds this list.
        moduleCategoryDatas.clear();

        // Any earlier child choice belongs to the previous module.
        currentModuleCategory = null;
        moduleName.setText(createSpannableText(getString(R.string.post_belong_module) + "(" +itemData.name+")",
                                               itemData.name, Color.BLACK));
        if (itemData.children == null || itemData.children.size() == 0) {
            arrorImage.setVisibility(View.GONE);
            horizontalListView.setVisibility(View.GONE);
        } else {
            arrorImage.setVisibility(View.VISIBLE);
            horizontalListView.setVisibility(View.VISIBLE);
        }

        int selectPosition = -1;
        if (itemData.children != null) {
            for (ReleasePostModuleItemData data : itemData.children) {
                ModuleCategoryItemData categoryItemData = new ModuleCategoryItemData();
                categoryItemData.id = data.categoryId;
                if (data.categoryId == categoryId) {
                    selectPosition = itemData.children.indexOf(data);
                }
                categoryItemData.mContent = data.name;
                categoryItemData.mItemViewTypeHelper = moduleCategoryTypeHelper;
                moduleCategoryDatas.add(categoryItemData);
            }
        }
        // Runs even with -1, which deselects every item.
        changeCategoryStatus(selectPosition);
        moduleCategoryAdapter.notifyDataSetChanged();
    }

    /**
     * Called when an edit hits a red span: the first selected user whose nick equals the span text
     * moves to deleteUserData. Returning straight after the remove stops the loop over the list it
     * just changed. Returns false when no nick matches.
     */
    private boolean removeEditSpannable(String spannableString) {
        for (NotifyUserItemData data : selectUserData) {
            if (data.userNick.equals(spannableString)) {
                selectUserData.remove(data);
                deleteUserData.add(data);
                return true;
            }
        }

        return false;
    }

    /**
     * The reverse of removeEditSpannable: if the typed candidate contains a removed user's nick,
     * that user is selected again and a red copy of the nick is returned for the caller to paste
     * over the typed text. Returns null when nothing matches.
     */
    private Spannable addEditSpannable(String spannableString) {
        for (NotifyUserItemData data : deleteUserData) {
            if (spannableString.contains(data.userNick)) {
                deleteUserData.remove(data);
                selectUserData.add(data);
                Spannable spannable = createSpannableText(data.userNick);
                return spannable;
            }
        }
        return null;
    }

    private void initListener() {
        // A tap selects that child category and deselects the others.
        horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                changeCategoryStatus(position);
            }
        });

        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter is refreshed on every change, including programmatic ones.
                int length = s.length();
                contentCount.setText(String.format(getString(R.string.release_content_can_input_count), MAX_INPUT_COUNT - length));
                // A programmatic edit has just happened; clear the flag and skip mention handling.
                if (isAutoEditChange) {
                    isAutoEditChange = false;
                } else {
                    // Only insertions can recreate a removed mention.
                    if (count > 0) {
                        // Look back up to 20 chars for an "@" that may start a previously removed mention
                        int preLen = start - 20;
                        // For start 30, preLen is 10 and the last "@" is searched in s[10, 30);
                        // for start 12 the search starts at 0.
                        int index = s.toString().substring(
                                preLen > 0? preLen: 0, start).lastIndexOf("@");
                        if (index >= 0) {
                            // The match index is relative to the searched substring, so the window
                            // offset is added back: a match at 5 with preLen 10 gives startIndex
                            // 15.
                            int startIndex = index + (preLen > 0 ? preLen : 0);
                            String spannbleString = s.toString().substring(startIndex);
                            // The candidate runs from that "@" to the end of the text and is cut
                            // before any following "@", so it covers a single mention.
                            int sec = spannbleString.substring(1).indexOf("@");
                            if (sec >= 0) {
                                spannbleString = spannbleString.substring(0, sec + 1);
                            }
                            Spannable spannable = addEditSpannable(spannbleString);
                            if (spannable != null) {
                                isAutoEditChange = true;
                                // Overwrites the typed text with the red nick; the flag makes the
                                // watcher calls this replace triggers skip mention handling.
                                etContent.getText().replace(startIndex, startIndex + spannable.length(), spannable);
                            }
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Mention spans are only inspected for user edits.
                if (!isAutoEditChange) {
                    Editable editable = etContent.getText();
                    ForegroundColorSpan[] colorSpans = editable.getSpans(0, editable.length(), ForegroundColorSpan.class);
                    int length = colorSpans.length;
                    for (int i = 0; i < length; i++) {
                        ForegroundColorSpan colorSpan = colorSpans[i];
                        int startSps = editable.getSpanStart(colorSpan);
                        int end = editable.getSpanEnd(colorSpan);
                        // An edit touches a mention only if its start lies inside the span; typing
                        // right after a nick, where start equals end, leaves it intact. For "@Ann
                        // " at 0 to 5, a backspace on the space has start 4 and hits it.
                        if (start >= startSps && start < end) {
                            // The text still holds its old content at this point, so the span text
                            // is the full nick.
                            boolean isRemove = removeEditSpannable(s.subSequence(startSps, end).toString());
                            if (isRemove) {
                                // The flag makes the matching onTextChanged skip its restore
                                // logic, so the same edit does not re-add the user it just
                                // removed.
                                isAutoEditChange = true;
                                editable.removeSpan(colorSpan);
                            }
                            // Only the first span containing start is handled.
                            return;
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        choosePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocked with a dialog once the attachment cap is reached.
                if (checkAddExtraData()) {
                    PhotoChooseDialogFragment dialogFragment = new PhotoChooseDialogFragment();
                    // Picture results come back through onTuSdkCommonpentResult.
                    dialogFragment.setPictureCallBack(ReleasePostFragment.this);
                    dialogFragment.show(getChildFragmentManager(), "PictureChooseDialog");

                    // The click is reported only when the picker actually opens.
                    EventClickReportData reportData = new EventClickReportData("Click");
                    reportData.appendParam("Click", "发帖-选择图片");
                    StatisticsDataHelper.getInstance().report(reportData);
                }
            }
        });

        chooseMovie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkAddExtraData()) {
                    showChooseVideoTypeDialog();

                    EventClickReportData reportData = new EventClickReportData("Click");
                    reportData.appendParam("Click", "发帖-选择视频");
                    StatisticsDataHelper.getInstance().report(reportData);
                }
            }
        });

        // Validates, uploads local images and then submits.
        commit.setOnClickListener(new ReleasePostOnClickListener());
        
        chooseModule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseFragment baseFragment = new ChooseReleasePostModuleFragment();
                // The chooser is registered on the switcher, then ModuleActivity is started for a
                // CHOOSE_MODULE result.
                FragmentSwitcher.getInstance().setNextFragment(baseFragment);
                Intent intent = new Intent(getActivity(), ModuleActivity.class);
                startActivityForResult(intent, CHOOSE_MODULE);

                EventClickReportData reportData = new EventClickReportData("Click");
                reportData.appendParam("Click", "发帖-选择所属模块");
                StatisticsDataHelper.getInstance().report(reportData);
            }
        });

        chooseProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkAddExtraData()) {
                    ChooseFilterProductFragment fragment = new ChooseFilterProductFragment();
                    Bundle bundle = new Bundle();
                    // Passes the remaining room: with 47 attachments the product picker may return
                    // at most 3.
                    bundle.putInt("max_count", MAX_SELECT_COUNT - itemViewDatas.size());
                    fragment.setArguments(bundle);
                    fragment.setChooseProductCallback(new ReleasePostChooseProductsCallback());
                    FragmentSwitcher.getInstance().pushFragmentInNewActivity(getActivity(), fragment);
                    EventClickReportData reportData = new EventClickReportData("Click");
                    reportData.appendParam("Click", "发帖-选择商品");
                    StatisticsDataHelper.getInstance().report(reportData);
                }
            }
        });

        choosePost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkAddExtraData()) {
                    ChoosePostFragment fragment = new ChoosePostFragment();
                    Bundle bundle = new Bundle();
                    // Same remaining room as the product picker.
                    bundle.putInt("max_count", MAX_SELECT_COUNT - itemViewDatas.size());
                    fragment.setArguments(bundle);
                    fragment.setChooseReleasePostDataCallback(new ReleasePostChoosePostsCallback());
                    FragmentSwitcher.getInstance().pushFragmentInNewActivity(getActivity(), fragment);

                    EventClickReportData reportData = new EventClickReportData("Click");
                    reportData.appendParam("Click", "发帖-选择帖子");
                    StatisticsDataHelper.getInstance().report(reportData);
                }
            }
        });

        chooseVote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkAddExtraData()) {
                    // Unlike products and posts, the vote editor gets no max_count.
                    ReleasePostEditVoteFragment fragment = new ReleasePostEditVoteFragment();
                    fragment.setChooseReleasePostDataCallback(new ReleasePostChooseVoteCallback());
                    FragmentSwitcher.getInstance().pushFragmentInNewActivity(getActivity(), fragment);

                    EventClickReportData reportData = new EventClickReportData("Click");
                    reportData.appendParam("Click", "发帖-选择投票");
                    StatisticsDataHelper.getInstance().report(reportData);
                }
            }
        });

        chooseFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mentions are not attachments, so this button skips the cap check.
                ChooseFriendsFragment fragment = new ChooseFriendsFragment();
                fragment.setChooseReleasePostDataCallback(new ReleasePostChooseFriendsCallback());
                FragmentSwitcher.getInstance().pushFragmentInNewActivity(getActivity(), fragment);

                EventClickReportData reportData = new EventClickReportData("Click");
                reportData.appendParam("Click", "发帖-选择好友");
                StatisticsDataHelper.getInstance().report(reportData);
            }
        });
    }

    /**
     * Returns false after showing a dialog once the list holds MAX_SELECT_COUNT items or more;
     * returns true when the list has not been created yet.
     */
    private boolean checkAddExtraData() {
        if (itemViewDatas != null && itemViewDatas.size() >= MAX_SELECT_COUNT) {
            CommonDialogView dialogView = new CommonDialogView(getActivity());
            dialogView.setContent(getString(R.string.release_post_max_count));
            dialogView.setPositiveButton(getString(R.string.app_ok), null);
            dialogView.show();
            return false;
        }

        return true;
    }

    /**
     * Marks the item at position as selected and remembers it. A position outside the list, such
     * as -1, clears every mark but leaves currentModuleCategory as it was.
     */
    @SuppressWarnings("unchecked")
    private void changeCategoryStatus(int position) {
        for (int i = 0; i < moduleCategoryDatas.size(); i++) {
            ModuleCategoryItemData data = (ModuleCategoryItemData) moduleCategoryDatas.get(i);
            if (i == position) {
                data.mIsSelect = true;
                currentModuleCategory = data;
            } else {
                data.mIsSelect = false;
            }
        }

        moduleCategoryAdapter.notifyDataSetChanged();
    }

    /**
     * Vote items from the editor are added as they are, each given the vote helper.
     */
    private class ReleasePostChooseVoteCallback implements ChooseReleasePostDataCallback {

        @Override
        public void selectDatas(List<? extends ItemViewData> datas) {
            List<ReleasePostVoteItemData> postItemDatas = new ArrayList<ReleasePostEditVoteFragment.ReleasePostVoteItemData>();
            for (ItemViewData d : datas) {
                ReleasePostVoteItemData data = (ReleasePostVoteItemData) d;
                data.mItemViewTypeHelper = voteTypeHelper;
                postItemDatas.add(data);
            }

            // An empty selection adds nothing but still refreshes the list.
            if (postItemDatas.size() > 0) {
                itemViewDatas.addAll(postItemDatas);
            }
            unscrollableAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Picked products are copied into new release items with only the id and the image set.
     */
    private class ReleasePostChooseProductsCallback implements ChooseReleasePostDataCallback {

        @Override
        public void selectDatas(List<? extends ItemViewData> datas) {
            List<ReleasePostProductItemData> productItemDatas = new ArrayList<ReleasePostProductItemData>();
            for (ItemViewData d : datas) {
                ProductInfoItemData data = (ProductInfoItemData) d;
                ReleasePostProductItemData itemData = new ReleasePostProductItemData();
                itemData.productId = data.mProductId;
                // Relative image paths gain the shared product image domain, for example "p/1.jpg"
                // becomes that domain plus "/p/1.jpg".
                if (!data.mImageUrl.startsWith("http")) {
                    itemData.imgUrl = ProductInfoItemData.mImageDomain + "/" + data.mImageUrl;
                } else {
                    itemData.imgUrl = data.mImageUrl;
                }
                itemData.mItemViewTypeHelper = productsTypeHelper;
                productItemDatas.add(itemData);
            }

            if (productItemDatas.size() > 0) {
                itemViewDatas.addAll(productItemDatas);
            }

            unscrollableAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only the picked post's id and title are kept.
     */
    private class ReleasePostChoosePostsCallback implements ChooseReleasePostDataCallback {

        @Override
        public void selectDatas(List<? extends ItemViewData> datas) {
            List<ReleasePostPostItemData> postItemDatas = new ArrayList<ReleasePostPostItemData>();
            for (ItemViewData d : datas) {
                PostDetailInfo data = (PostDetailInfo) d;
                ReleasePostPostItemData itemData = new ReleasePostPostItemData();
                itemData.subPostId = data.postId;
                itemData.title = data.title;
                itemData.mItemViewTypeHelper = postTypeHelper;
                postItemDatas.add(itemData);
            }

            if (postItemDatas.size() > 0) {
                itemViewDatas.addAll(postItemDatas);
            }
            unscrollableAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds video items from videos picked on the device.
     */
    private class ReleasePostChooseNativeVideoCallback implements ChooseReleasePostDataCallback {

        @Override
        public void selectDatas(List<? extends ItemViewData> datas) {
            List<ReleasePostVideoItemData> postItemDatas = new ArrayList<ReleasePostVideoItemData>();
            for (ItemViewData d : datas) {
                VideoItemInfo data = (VideoItemInfo) d;
                ReleasePostVideoItemData itemData = new ReleasePostVideoItemData();
                // Copies the picked videos' static image domain into the static field of release
                // video items, repeated on every iteration.
                ReleasePostVideoItemData.imageDomain = VideoItemInfo.mImageDomain;
                itemData.mItemViewTypeHelper = videoTypeHelper;
                itemData.videoId = data.mVideoId;
                itemData.sourcePostId = data.mId;
                itemData.pictureUrl = data.mImageUrl;
                itemData.height = data.mImageHeight;
                itemData.width = data.mImageWidth;
                itemData.title = data.mBrief;
                // A fixed type tag, distinct from the three tags createVideoItemData sets for
                // linked videos.
                itemData.videoType = "QINIU";
                postItemDatas.add(itemData);
            }

            if (postItemDatas.size() > 0) {
                itemViewDatas.addAll(postItemDatas);
            }
            unscrollableAdapter.notifyDataSetChanged();
        }
    }

    private class ReleasePostChooseFriendsCallback implements ChooseReleasePostDataCallback {
        @Override
        public void selectDatas(List<? extends ItemViewData> datas) {
            for (ItemViewData d : datas) {
                FriendsItemData data = (FriendsItemData) d;
                NotifyUserItemData itemData = new NotifyUserItemData();
                itemData.userNick = "@" + data.nickname + " ";
                // Raised before each insert so the watcher leaves the programmatic change alone.
                isAutoEditChange = true;
                itemData.userId = data.userId;
                selectUserData.add(itemData);
                int selection = etContent.getSelectionStart();
                Spannable spannable = createSpannableText("@" + data.nickname + " ");
                // Inserted at the cursor when the body has focus, otherwise appended at the end.
                if (etContent.hasFocus()) {
                    etContent.getText().insert(selection, spannable);
                } else {
                    etContent.getText().append(spannable);
                }
            }
        }
    }

    /**
     * Offers the video sources listed in the video_type array. Choice 0 opens the device video
     * picker with the remaining room; choices 1 and 2 point ChooseVideoDataCache at a video site
     * and start ModuleActivity for a VIDEO_CHOOSE result; choice 3 asks for a pasted link.
     */
    private void showChooseVideoTypeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.choose_video_come_from));
        builder.setItems(getResources().getStringArray(R.array.video_type), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case 0:
                	ChooseNativeVideoFragment fragment = new ChooseNativeVideoFragment();
                	Bundle bundle = new Bundle();
                    bundle.putInt("max_count", MAX_SELECT_COUNT - itemViewDatas.size());
                    fragment.setArguments(bundle);
                    fragment.setChooseReleasePostDataCallback(new ReleasePostChooseNativeVideoCallback());
    				FragmentSwitcher.getInstance().pushFragmentInNewActivity(getActivity(), fragment);
                    break;
                case 1:
                    ChooseVideoDataCache chooseTudouVideoDataCache = ChooseVideoDataCache.getInstance();
                    // Set on the shared cache before ChooseVideoFragment is started.
                    chooseTudouVideoDataCache.setUrl("http://www.tudou.com");
                    chooseTudouVideoDataCache.setShowSelect(true);

                    BaseFragment nextFragment = new ChooseVideoFragment();
                    FragmentSwitcher.getInstance().setNextFragment(nextFragment);
                    Intent intent = new Intent(getActivity(), ModuleActivity.class);
                    startActivityForResult(intent, VIDEO_CHOOSE);
                    break;
                case 2:
                    ChooseVideoDataCache chooseYoukuVideoDataCache = ChooseVideoDataCache.getInstance();
                    chooseYoukuVideoDataCache.setUrl("http://www.youku.com");
                    chooseYoukuVideoDataCache.setShowSelect(true);

                    BaseFragment nextFragment1 = new ChooseVideoFragment();
                    FragmentSwitcher.getInstance().setNextFragment(nextFragment1);
                    Intent intent1 = new Intent(getActivity(), ModuleActivity.class);
                    startActivityForResult(intent1, VIDEO_CHOOSE);
                    break;
                case 3:
                    showPasteUrlDialog();
                    break;

                default:
                    break;
                }
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.create().show();
    }

    /**
     * Asks for a video link and adds it as an attachment. Links containing either of the two
     * recognised site names are resolved by ParseVideoInfo and added only on success; others are
     * accepted if they contain one of ChooseVideoFragment.SUPPORT_VIDEO_URL, with an empty cover
     * and title, and otherwise rejected with a toast.
     */
    private void showPasteUrlDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.please_paste_video_url));
        final EditText editText = new EditText(getActivity());
        editText.setHint(getString(R.string.please_long_press_to_paste_video_url));
        builder.setView(editText);
        builder.setNegativeButton(getString(R.string.app_cancel), null);
        builder.setPositiveButton(getString(R.string.app_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String url = editText.getText().toString();
                if (url.contains("youku") || url.contains("tudou")) {
                    new ParseVideoInfo(new ParseVideoSuccessCallback() {
                        @Override
                        public void onSuccess(ThirdPartyVideo video) {
                            ReleasePostVideoItemData data = createVideoItemData(video);
                            itemViewDatas.add(data);
                            unscrollableAdapter.notifyDataSetChanged();
                        }
                    }).execute(url);
                } else {
                    // The first supported fragment found adds one item and ends the handler, so
                    // the toast below is reached only when none match.
                    for (String s : ChooseVideoFragment.SUPPORT_VIDEO_URL) {
                        if (url.contains(s)) {
                            ThirdPartyVideo video = new ThirdPartyVideo();
                            video.setUrl(url);
                            video.setPicUrl("");
                            video.setTitle("");
                            ReleasePostVideoItemData data = createVideoItemData(video);
                            itemViewDatas.add(data);
                            unscrollableAdapter.notifyDataSetChanged();
                            return;
                        }
                    }
                    InformationBox.getInstance().Toast(getActivity(), getString(R.string.unsupport_this_video_url));
                }
            }
        });
        builder.create().show();
    }

    /**
     * Wraps a resolved video: its URL becomes the model key, and the type is chosen by substring
     * of the URL, the first site checked before the second, with "OTHER" for anything else. The
     * title serves as both description and title.
     */
    private ReleasePostVideoItemData createVideoItemData(ThirdPartyVideo video) {
        ReleasePostVideoItemData videoItemData = new ReleasePostVideoItemData();
        ReleasePostVideoModel videoModel = new ReleasePostVideoModel();
        String url = video.getUrl();
        videoModel.key = url;
        videoItemData.description = video.getTitle();
        videoItemData.mItemViewTypeHelper = videoTypeHelper;
        videoItemData.pictureUrl = video.getPicUrl();
        videoItemData.title = video.getTitle();
        if (url.indexOf("tudou") >= 0) {
            videoItemData.videoType = "TUDOU";
        } else if (url.indexOf("youku") >= 0) {
            videoItemData.videoType = "YOUKU";
        } else {
            videoItemData.videoType = "OTHER";
        }

        videoItemData.video = videoModel;
        return videoItemData;
    }

    /**
     * Receives the picture from the photo dialog; a null result or missing image info adds
     * nothing.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onTuSdkCommonpentResult(TuSdkResult result, Error error) {
        if (result != null && result.imageSqlInfo != null) {
            String picPath = result.imageSqlInfo.path;
            CompressImage compresser = new CompressImage(picPath);
            // The output path is the source path, so the stored file is replaced by its compressed
            // version.
            compresser.compressImage(picPath, 1000, 1000);

            ReleasePostImageItemData itemData = new ReleasePostImageItemData();
            itemData.mItemViewTypeHelper = imageTypeHelper;
            // The local path marks the image for upload in uploadAllImage.
            itemData.nativePictureUrl = picPath;
            itemViewDatas.add(itemData);
            unscrollableAdapter.notifyDataSetChanged();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results add nothing; super still receives every result.
        if (resultCode == Activity.RESULT_OK) {
            String picPath = "";
            switch (requestCode) {
            case CHOOSE_MODULE:
                ReleasePostChooseModuleItemViewTypeHelper.ReleasePostModuleItemData chooseModel = (ReleasePostChooseModuleItemViewTypeHelper.ReleasePostModuleItemData) data.getSerializableExtra("module");
                currentSelectModule = chooseModel;
                // -1 so that no child category starts selected after choosing a new module.
                parseCategoryDatas(chooseModel, -1);
                break;

            case PhotoChooseDialogFragment.CAMERA_CAPTURE_REQUEST:
                // The capture is read from the path the dialog generated and compressed in place
                // with limits 800 and 1000.
                picPath = PhotoChooseDialogFragment.getImagePath();
                CompressImage compresser = new CompressImage(picPath);
                compresser.compressImage(picPath, 800, 1000);

                ReleasePostImageItemData itemData = new ReleasePostImageItemData();
                itemData.mItemViewTypeHelper = imageTypeHelper;
                itemData.nativePictureUrl = picPath;
                itemViewDatas.add(itemData);
                unscrollableAdapter.notifyDataSetChanged();
                break;

            case VIDEO_CHOOSE:
                // The chooser returns the video as a serializable "video" extra.
                ThirdPartyVideo video = (ThirdPartyVideo) data.getSerializableExtra("video");
                ReleasePostVideoItemData videoItemData = createVideoItemData(video);
                itemViewDatas.add(videoItemData);
                unscrollableAdapter.notifyDataSetChanged();
                break;

            case PhotoChooseDialogFragment.LOCAL_ALBUM_REQUEST:
                Uri originalUri = data.getData();
                String scheme = originalUri.getScheme();
                // Defaults to the whole URI string for schemes other than file and content.
                picPath = String.valueOf(originalUri);
                if (scheme.equalsIgnoreCase("file")) {
                    picPath = originalUri.getPath();
                } else if (scheme.equalsIgnoreCase("content")) {
                    Cursor cursor = getActivity().getContentResolver()
                            .query(originalUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                    // An empty query result adds no image.
                    if (!cursor.moveToFirst()) {
                        cursor.close();
                        break;
                    }
                    // For content URIs, the path is read from the data column of the first row.
                    int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    picPath = cursor.getString(index);
                    cursor.close();
                }

                // Unlike captures, album pictures are compressed into a newly generated file so
                // the original stays untouched, and that new path is the one uploaded.
                String outputPath = PhotoChooseDialogFragment.generateImagePath();
                CompressImage compresserLocal = new CompressImage(picPath);
                compresserLocal.compressImage(outputPath, 1000, 1000);

                ReleasePostImageItemData itemData1 = new ReleasePostImageItemData();
                itemData1.mItemViewTypeHelper = imageTypeHelper;
                itemData1.nativePictureUrl = outputPath;
                itemViewDatas.add(itemData1);
                unscrollableAdapter.notifyDataSetChanged();
                break;

            default:
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts submission by uploading every image that still has a local path; images carrying only
     * a remote URL are not uploaded again. The loading dialog shown here is dismissed on upload
     * failure or when the post response arrives.
     */
    private void uploadAllImage() {
        List<ReleasePostImageItemData> dataProviders = new ArrayList<ReleasePostImageItemData>();
        for (ItemViewData data : itemViewDatas) {
            if (data instanceof ReleasePostImageItemData) {
            	ReleasePostImageItemData itemData = (ReleasePostImageItemData) data;
                if (!TextUtils.isEmpty(itemData.nativePictureUrl)) {
                    dataProviders.add((ReleasePostImageItemData) data);
                }
            }
        }

        InformationBox.getInstance().showLoadingDialog(getActivity());
        new UploadRequest().uploadImageByMultiThread(dataProviders,
                new ReleasePostUploadImagesCallback(), "image/upload");
    }

    /**
     * Upload results are matched back to their items through each result's extras.
     */
    private class ReleasePostUploadImagesCallback implements UploadRequest.IUploadImagesCallback {
        @Override
        @SuppressWarnings("unchecked")
        public void onSuccess(List<UploadImage> images) {
            for (UploadImage image : images) {
                Object object = image.extras;
                if (object instanceof ReleasePostImageItemData) {
                    ReleasePostImageItemData data = (ReleasePostImageItemData) object;
                    // Fills in the remote path and size that the commit JSON will carry for this
                    // image.
                    data.pictureUrl = image.imgPath;
                    data.height = image.height;
                    data.width = image.width;
                }
            }
            // false serialises for submission; the draft passes true instead.
            JSONObject jsonObject = createCommitData(false);
            if (jsonObject != null) {
                // Replies and edits are handed to the owner's callback; only new posts are sent
                // from here, to "beauty/post".
                if (currentStatus != RELEASE_STATUS) {
                    if (commitPostCallback != null) {
                        commitPostCallback.commit(jsonObject, ReleasePostFragment.this);
                    }
                } else {
                	PostRequestHelper.postJsonInfo(Request.Method.POST, "beauty/post", new CommitPostResponse(), jsonObject);
                }
            }
        }

        @Override
        public void onFail() {
            // Shows the upload failure string and closes the loading dialog, leaving the form as
            // it was.
            InformationBox.getInstance().Toast(getActivity(), getString(R.string.account_upload_head_fail));
            InformationBox.getInstance().dismissLoadingDialog();
        }
    }

    /**
     * Builds the request or draft body. Outside reply mode it carries the category id, preferring
     * the selected child over the module, and the title; the body text has mentions turned into
     * "[userId]" markers. Attachments are split by type into five arrays, and ignore is passed to
     * the JSONUtils serialisers. Any exception yields null.
     */
    public JSONObject createCommitData(boolean ignore){
    	JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			if (currentStatus != REPLY_STATUS) {
				if (currentSelectModule != null) {
					if (currentModuleCategory != null) {
						jsonObject.put("categoryId", currentModuleCategory.id);
					} else {
						jsonObject.put("categoryId", currentSelectModule.categoryId);
					}

				}
				jsonObject.put("title", etTitle.getText().toString());
			}

			jsonObject.put("content", createCommitContentByUser());
			if (!TextUtils.isEmpty(deleteVoteSubjectIds)) {
				jsonObject.put("deleteVoteSubjectIds", deleteVoteSubjectIds);
			}

			JSONArray videosArray = new JSONArray();
			JSONArray productsArray = new JSONArray();
			JSONArray postSubArray = new JSONArray();
			JSONArray picturesArray = new JSONArray();
			JSONArray votesArray = new JSONArray();

			// Each item's location is set to its list index before serialising, so the JSON stores
			// the current order that initData sorts on.
			for (int i = 0; i < itemViewDatas.size(); i++) {
				ItemViewData data = itemViewDatas.get(i);
				if (data instanceof ReleasePostSuperItemData) {
					((ReleasePostSuperItemData) data).location = i;
				}

				JSONObject object = JSONUtils.parseToJSONObject(data, ignore);
				if (data instanceof ReleasePostVideoItemViewTypeHelper.ReleasePostVideoItemData) {
					videosArray.put(object);
				} else if (data instanceof ReleasePostImageItemViewTypeHelper.ReleasePostImageItemData) {
					picturesArray.put(object);
				} else if (data instanceof ReleasePostProductsItemViewTypeHelper.ReleasePostProductItemData) {
					productsArray.put(object);
				} else if (data instanceof ReleasePostPostItemViewTypeHelper.ReleasePostPostItemData) {
					postSubArray.put(object);
				} else if (data instanceof ReleasePostEditVoteFragment.ReleasePostVoteItemData) {
					votesArray.put(object);
				}
			}

			jsonObject.put("videos", videosArray);
			jsonObject.put("products", productsArray);
			jsonObject.put("postSubs", postSubArray);
			jsonObject.put("pictures", picturesArray);
			jsonObject.put("notifyUsers", JSONUtils.parseArrayObject(selectUserData, ignore));
			jsonObject.put("votes", votesArray);
			
		} catch (Exception e) {
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
    }
    
    // Replaces highlighted "@nick" spans with "[userId]" markers, working from the last span backwards
    private String createCommitContentByUser() {
        // Span offsets are read from editable while replacements are made in a copy of its text.
        Editable editable = etContent.getText();
        StringBuffer buffer = new StringBuffer(editable.toString());
        ForegroundColorSpan[] colorSpans = editable.getSpans(0, editable.length(), ForegroundColorSpan.class);
        if (colorSpans.length == 0) {
            return buffer.toString();
        }
        List<ForegroundColorSpan> list = Arrays.asList(colorSpans);
        // Descending start, so later spans are replaced first and earlier offsets stay valid even
        // though "[id]" differs in length from the nick. For "@Ann hi @Bo " with spans 0 to 5 and
        // 8 to 12, 8 to 12 is replaced first and 0 to 5 still points at "@Ann ".
        Collections.sort(list, new Comparator<ForegroundColorSpan>() {
            @Override
            public int compare(ForegroundColorSpan lhs, ForegroundColorSpan rhs) {
                return editable.getSpanStart(rhs) - editable.getSpanStart(lhs);
            }
        });

        for (ForegroundColorSpan colorSpan : list) {
            int start = editable.getSpanStart(colorSpan);
            int end = editable.getSpanEnd(colorSpan);
            String originalString = editable.subSequence(start, end).toString();
            int id = getUserIdByName(originalString);
            // A span whose text matches no selected user stays as plain text.
            if (id != -1) {
                String newString = "[" + id + "]";
                buffer.replace(start, end, newString);
            }
        }
        return buffer.toString();
    }

    /**
     * Returns the id of the first selected user whose prefixed nick equals name, or -1 when none
     * does.
     */
    private int getUserIdByName(String name) {
        for (NotifyUserItemData data : selectUserData) {
            if (data.userNick.equals(name)) {
                return data.userId;
            }
        }

        return -1;
    }

    private class ReleasePostOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Nothing is uploaded or reported unless the input passes.
            if (checkCommitInput()) {
                uploadAllImage();
                EventClickReportData reportData = new EventClickReportData("Click");
                reportData.appendParam("Click", "发帖-提交");
                StatisticsDataHelper.getInstance().report(reportData);
            }
        }
    }

    /**
     * True when any of the body, the title, the module or an attachment is present.
     */
    private boolean isNeedSaveData() {
        return !(TextUtils.isEmpty(etContent.getText().toString()) && TextUtils.isEmpty(etTitle.getText().toString()) && currentSelectModule == null && itemViewDatas.size() <= 0);
    }

    /**
     * Stores a draft: the commit body built with ignore set, plus the chosen module and the
     * mention list, under the key initData reads in release mode.
     */
    private void saveData() {
    	JSONObject jsonObject = createCommitData(true);
    	if (currentSelectModule != null) {
			try {
				jsonObject.put("selectModule", JSONUtils.parseToJSONObject(currentSelectModule));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		try {
			// Replaces the notifyUsers array already in the body with one built the same way.
			jsonObject.put("notifyUsers", JSONUtils.parseArrayObject(selectUserData, true));
		} catch (Exception e) {
			e.printStackTrace();
		}

		GlobalInfo.setSharePreference(getActivity(), "release_post_temp", jsonObject.toString());
    }

    /**
     * Handles the server response for new posts.
     */
    private class CommitPostResponse implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {
            InformationBox.getInstance().dismissLoadingDialog();
            try {
                BaseCommDataParser dataParser = new BaseCommDataParser();
                // A non-zero parse result is a failure: the form is saved as a draft and the
                // server's "msg" is appended to the failure toast.
                if (dataParser.parse(response) != 0) {
                    saveData();
                    InformationBox.getInstance().Toast(getActivity(),
                            getString(R.string.release_fail) + response.getString("msg"));
                } else {
                    InformationBox.getInstance().Toast(getActivity(), getString(R.string.release_success));
                    // Success discards the draft before navigating.
                    GlobalInfo.removeSharePreference(getActivity(), "release_post_temp");
                    try {
                        int postId = response.getJSONObject("data").getInt("postId");
                        PostDetailFragment detailFragment = new PostDetailFragment();
                        // addPayPoint true gives the detail screen the "show_point" argument.
                        boolean isShowAnim = response.getJSONObject("data").getBoolean("addPayPoint");
                        if (isShowAnim) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("show_point", true);
                            detailFragment.setArguments(bundle);
                        }
                        PostDetailDataCache cache = PostDetailDataCache.getInstance();
                        // The new post id is passed through the shared detail cache, then this
                        // activity is closed.
                        cache.setPostId(postId);
                        FragmentSwitcher.getInstance().pushFragmentInNewActivity(getActivity(), detailFragment);
                        getActivity().finish();
                    } catch (Exception e) {
                        // Missing data fields skip navigation, but the draft has already been
                        // removed.
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Floats a points badge over the current screen through the window manager, outside any
     * activity layout. It is centred and transparent; if adding the view fails, the error is
     * printed in debug mode or sent to the crash reporter and no animation runs.
     */
    public static void showPointAnimation(Context context, int point, String pointType) {
        Point size = GlobalInfo.getInstance().loadDeviceWindowSize();
        LayoutInflater inflater = LayoutInflater.from(context);
        final WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        layoutParams.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        layoutParams.format = PixelFormat.TRANSPARENT;
        layoutParams.gravity = Gravity.CENTER;

        final View view = inflater.inflate(R.layout.view_pay_point_animation, null);
        TextView tvPoint = (TextView) view.findViewById(R.id.tv_pay_point);
        TextView tvType = (TextView) view.findViewById(R.id.tv_pay_point_type);
        tvPoint.setText(point + "");
        tvType.setText(pointType);

        try {
            manager.addView(view, layoutParams);
        } catch (Exception e) {
            if (Debuger.getDebugMode()) {
                e.printStackTrace();
            } else {
                CrashReport.postCatchedException(e);
            }
            return;
        }

        // Phase one, 2000 ms: the view decelerates on y from half the screen height to 0 while
        // fading in from 0.1 to 1; on a 1920-pixel-high screen it starts at 960.
        ValueAnimator bounceAnim = ObjectAnimator.ofFloat(view, "y", new float[]{size.y / 2, 0});
        bounceAnim.setInterpolator(new DecelerateInterpolator());
        bounceAnim.setDuration(2000);
        // Holds x at 0 for the same 2000 ms.
        ValueAnimator squashAnim1 = ObjectAnimator.ofFloat(view, "x", new float[]{0f, 0f});
        squashAnim1.setDuration(2000);
        ValueAnimator fadeAnim = ObjectAnimator.ofFloat(view, "alpha", new float[]{0.1f, 1f});
        fadeAnim.setDuration(2000);

        // Phase two, 500 ms: y accelerates from 0 to minus one eighth of the height, -240 on a
        // 1920-pixel screen, while the view fades out.
        ValueAnimator bounce1Anim = ObjectAnimator.ofFloat(view, "y", new float[]{0, -size.y / 8});
        bounce1Anim.setInterpolator(new AccelerateInterpolator());
        bounce1Anim.setDuration(500);
        ValueAnimator fade1Anim = ObjectAnimator.ofFloat(view, "alpha", new float[]{1f, 0f});
        fade1Anim.setDuration(500);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(bounceAnim).with(squashAnim1).with(fadeAnim);
        // Phase two is chained after fadeAnim, which ends together with the rest of phase one.
        animatorSet.play(fade1Anim).with(bounce1Anim).after(fadeAnim);
        // The overlay is removed once the whole set ends.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                manager.removeViewImmediate(view);
            }
        });
        animatorSet.start();
    }

    /**
     * Checks run in order and stop at the first failure, which shows a toast and usually shakes
     * the offending view. Outside reply mode a module is required; when it has children, a child
     * category is required and, if its showType is "SHOW_ORDER", at least one image; the title
     * must have 5 to 40 characters. In every mode the body and the attachment list may not both be
     * empty.
     */
    public boolean checkCommitInput() {
        boolean isValid = false;
        Animation animation = ReleasePostEditVoteFragment.shakeAnimation(5);
        if (currentStatus != REPLY_STATUS) {
            if (currentSelectModule == null) {
                InformationBox.getInstance().Toast(getActivity(), getString(R.string.please_choose_module));
                chooseModule.startAnimation(animation);
                return isValid;
            }

            if (currentSelectModule.children != null && currentSelectModule.children.size() > 0) {
                if (currentModuleCategory == null) {
                    InformationBox.getInstance().Toast(getActivity(), getString(R.string.please_choose_module));
                    horizontalListView.startAnimation(animation);
                    return isValid;
                }

                if (currentSelectModule.showType.equals("SHOW_ORDER")) {
                    boolean isHasPicture = false;
                    for (ItemViewData data : itemViewDatas) {
                        if (data instanceof ReleasePostImageItemViewTypeHelper.ReleasePostImageItemData) {
                            isHasPicture = true;
                            break;
                        }
                    }
                    if (!isHasPicture) {
                        InformationBox.getInstance().Toast(getActivity(), getString(R.string.release_post_must_have_picture));
                        return isValid;
                    }
                }
            }

            String titleContent = etTitle.getText().toString();
            // Bounds are inclusive: 5 and 40 characters pass, 4 and 41 fail.
            if (TextUtils.isEmpty(titleContent) || titleContent.length() < 5 || titleContent.length() > 40) {
                InformationBox.getInstance().Toast(getActivity(), getString(R.string.please_input_title_count_tip));
                etTitle.startAnimation(animation);
                return isValid;
            }
        }

        if (TextUtils.isEmpty(etContent.getText().toString()) && itemViewDatas.size() == 0) {
            InformationBox.getInstance().Toast(getActivity(), getString(R.string.please_input_content));
            etContent.startAnimation(animation);
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Outside reply mode, leaving with unsaved content opens the save dialog and consumes the back
     * press; otherwise the base class decides.
     */
    @Override
    public boolean onBackPressed() {
        boolean handled;
        if (currentStatus != REPLY_STATUS && isNeedSaveData()) {
            showSaveDialog();
            handled = true;
        } else {
            handled = super.onBackPressed();
        }

        return handled;
    }

    /**
     * Cancel discards any stored draft and OK stores the current form; both then finish the
     * activity.
     */
    private void showSaveDialog() {
        CommonDialogView dialogView = new CommonDialogView(getActivity());
        dialogView.setContent(getString(R.string.save_release_post_temp));
        dialogView.setNegativeButton(getString(R.string.app_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalInfo.removeSharePreference(getActivity(), "release_post_temp");
                getActivity().finish();
            }
        });

        dialogView.setPositiveButton(getString(R.string.app_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveData();
                getActivity().finish();
            }
        });
        dialogView.show();
    }

    /**
     * Colours the whole text red, the style used for mention spans.
     */
    public static Spannable createSpannableText(String text) {
        return createSpannableText(text, Color.RED);
    }

    public static Spannable createSpannableText(String text, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        ForegroundColorSpan redSpan = new ForegroundColorSpan(color);
        builder.setSpan(redSpan, 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return builder;
    }

    /**
     * Colours only the first occurrence of spannableText; the text is returned unstyled when it is
     * absent.
     */
    public static Spannable createSpannableText(String allText, String spannableText, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder(allText);
        int index = allText.indexOf(spannableText);
        if (index >= 0) {
            ForegroundColorSpan redSpan = new ForegroundColorSpan(color);
            builder.setSpan(redSpan, index, index + spannableText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * Adds the span to the given spannable itself and returns that same object.
     */
    public static Spannable createSpannableText(Spannable spannable, String spannableText, int color) {
        String allText = spannable.toString();
        int index = allText.indexOf(spannableText);
        if (index >= 0) {
            ForegroundColorSpan redSpan = new ForegroundColorSpan(color);
            spannable.setSpan(redSpan, index, index + spannableText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * Each keyword is found case-insensitively, lowercased with Locale.CHINA, and only its first
     * occurrence is coloured.
     */
    public static Spannable createSpannableText(String allText, List<String> spannableTexts, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder(allText);
        for (String s : spannableTexts) {
            int index = allText.toLowerCase(Locale.CHINA).indexOf(s.toLowerCase(Locale.CHINA));
            if (index >= 0) {
                ForegroundColorSpan redSpan = new ForegroundColorSpan(color);
                builder.setSpan(redSpan, index, index + s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }

    /**
     * Implemented by the picker result handlers above; each receives the picked items.
     */
    public interface ChooseReleasePostDataCallback {
        public void selectDatas(List<? extends ItemViewData> datas);
    }

    /**
     * Appends an id to the comma-separated list, for example 3 then 8 gives "3,8".
     */
    public void addDeleteVoteIds(int id) {
        if (TextUtils.isEmpty(deleteVoteSubjectIds)) {
            deleteVoteSubjectIds = id + "";
        } else {
            deleteVoteSubjectIds += "," + id;
        }
    }

    /**
     * Base of attachment items; location keeps an item's list position across save and restore.
     */
    public static class ReleasePostSuperItemData extends ItemViewData {
        public int location;
    }

    /**
     * Lets the owner submit replies and edits itself, given the built JSON and this fragment.
     */
    public interface CommitPostCallback {
        public void commit(JSONObject jsonObject, BaseFragment fragment);
    }

    public void setCommitPostCallback(CommitPostCallback callback) {
        commitPostCallback = callback;
    }

    /**
     * A process-wide keyword held in a static field and shared by every caller.
     */
    public static class SearchSpannableKeyword {
        private static String keyword;

        public static void setKeyword(String key) {
            keyword = key;
        }

        public static String getKeyword() {
            return keyword;
        }
    }

    /**
     * Tells the user the pick limit, with count formatted into the tip string.
     */
    public static void showMaxSelectCountDialog(Context context, int count) {
        CommonDialogView dialogView = new CommonDialogView(context);
        dialogView.setContent(String.format(context.getString(R.string.release_post_max_select_count_tip), count));
        dialogView.setPositiveButton(context.getString(R.string.app_ok), null);
        dialogView.show();
    }
}
