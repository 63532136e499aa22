/*
 * Shows one post's detail screen: a pull-to-refresh, single-column grid whose rows are typed items
 * built from JSON and held in one list, mAllCommentsData. On view creation the fragment binds
 * itself to the CommentDetailDataCache singleton and asks it to reload. The static listeners below
 * reach the live fragment only through that cache's getFragment. A loaded post is appended by
 * parseData in the order head text, images, praise row, product row, first comments. Pulling the
 * grid appends later comment pages, and a committed reply or comment (an image upload, then a
 * POST) triggers reLoadData, which clears the rows and fetches again.
 */
package com.tordevan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response.Listener;
import com.tordevan.CommentDetailContentHeadItemViewTypeHelper.CommentDetailContentHeadItem;
import com.tordevan.CommentDetailHeadInfoItemViewTypeHelper.CommentDetailHeadInfo;
import com.tordevan.CommentDetailImageItemViewTypeHelper.CommentDetailImageItem;
import com.tordevan.CommentDetailPraiseItemViewTypeHelper.LikeUserHeadData;
import com.tordevan.CommentDetailProductItemViewTypeHelper.CommentDetailProductItem;
import com.tordevan.CommentDetailReplyContentItemViewTypeHelper.CommentDetailReplyContentItem;
import com.tordevan.CommentDetailReplyContentItemViewTypeHelper.CommentReplyItem;
import com.tordevan.CommentEditFragment.TargetContentOfReply;
import com.tordevan.CommentEditProductItemViewTypeHelper.CommentEditProductInfoItemData;
import com.tordevan.PickedImageGridItemViewTypeHelper.PickedImageItemData;
import com.tordevan.ReleasePostImageItemViewTypeHelper.ReleasePostImageItemData;
import com.tordevan.StatisticsDataHelper.BusinessReportData;
import com.tordevan.StatisticsDataHelper.EventClickReportData;
import com.tordevan.base.Debuger;
import com.tordevan.base.ShareSDKUtils;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataParser;
import com.tordevan.base.network.InfoReaderListener;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.network.UploadRequest;
import com.tordevan.base.network.UploadRequest.IUploadImagesCallback;
import com.tordevan.base.network.UploadRequest.UploadImage;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.ItemViewTypeHelperManager.ItemViewData;
import com.tordevan.base.ui.ItemViewTypeHelperManager.ItemViewTypeHelper;
import com.tordevan.base.ui.VarietyTypeAdapter;
import com.stay.pull.lib.PullToRefreshBase.OnRefreshListener;
import com.stay.pull.lib.PullToRefreshGridView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows reach the grid only through mAllCommentsData, so the order in which the update methods
 * append items is the order shown on screen.
 */
public class CommentDetailFragment extends BaseFragment
{
	/**
	 * The post's own images, kept apart from the grid rows so share can take the first one's path;
	 * updateCommentImage clears and refills this list on each parse.
	 */
	private List<CommentDetailImageItemViewTypeHelper.CommentDetailImageItem> mCommentDetailImages = new ArrayList<CommentDetailImageItemViewTypeHelper.CommentDetailImageItem>();
	/**
	 * The post's product row, replaced by updateProductAndPraise; share reads its name and uses
	 * its image as a fallback, so before the first load it sees the fields of this empty item.
	 */
	private CommentDetailProductItemViewTypeHelper.CommentDetailProductItem mCommentProduct = new CommentDetailProductItemViewTypeHelper.CommentDetailProductItem(); 
	/**
	 * The post's head text item, replaced by updateHead; its content is used as the share title.
	 */
	private CommentDetailHeadInfoItemViewTypeHelper.CommentDetailHeadInfo mHeadInfo = new CommentDetailHeadInfoItemViewTypeHelper.CommentDetailHeadInfo();
	
	private PickedImagesView mPickedImagesView = null;
	private GridView mGrid = null;
	private VarietyTypeAdapter mGridAdapter = null;
	
	/**
	 * Row type helpers, created once inside getItemViewTypeHelperManager; every parsed item is
	 * pointed at one of them so the adapter can choose its layout.
	 */
	private ItemViewTypeHelper mCommentDetailHeadInfo = null;
	private ItemViewTypeHelper mCommentDetailImageItem = null;
	private ItemViewTypeHelper mCommentDetailPraiseProduct = null;
	private ItemViewTypeHelper mCommentDetailProduct = null;
	
	/**
	 * Backing list of the grid adapter. parseData and updateCommentOnly only append to it, so
	 * reLoadData clears it before a reload to avoid duplicated rows.
	 */
	private List<ItemViewData> mAllCommentsData = new ArrayList<ItemViewData>();

	ItemViewTypeHelperManager mTypeHelperManager = null;
	
	/**
	 * Set when a next-page request is sent and cleared by CommentDetailCommentsReaderListener when
	 * its response arrives.
	 */
	private boolean mIsLoadDataByPullRefresh = false;
	
	private PullToRefreshGridView mPullRefreshGridView = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
        View v = inflater.inflate(R.layout.fragment_comment_detail, container, false);
        // The root view is registered before initUI, because initUI and the helpers it builds look
        // up every child view through mRootView.
        setRootView(v);
        
	    initUI();
		CommentDetailDataCache dataCache = CommentDetailDataCache.getInstance();
		// The cache is bound to this fragment before reloading; the static listeners later fetch
		// it back through getFragment and stop when that returns null.
		dataCache.initWithFragment(this);
		dataCache.forceReload();
		dataCache.updateUIInfo(getActivity());
		// Reports a view event for this post, taking the business id from the cache; the parameter
		// keys are sent exactly as spelled.
		StatisticsDataHelper.BusinessReportData data = new BusinessReportData();
		data.appendParam("act", "/post")
			.appendParam("bussiness_id", "" + dataCache.getCommentId())
			.appendParam("type", "normal_post");
		StatisticsDataHelper.getInstance().report(data);
		return v;
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
	}
		
	@Override
	public void onDetach()
	{
		super.onDetach();
	}
	
	/**
	 * Sharing takes two steps: a GET for the share URL of the current post id, then
	 * getShareContentReaderListener passes the returned data to share.
	 */
	public class ShareOnClickListener implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			String url = "comment/showmeShareUrl?showmeId=%d";
			// Locale.US keeps the %d output in ASCII digits whatever the device locale; id 42
			// gives "comment/showmeShareUrl?showmeId=42".
			url = String.format(Locale.US, url, CommentDetailDataCache.getInstance().getCommentId());
			PostRequestHelper.postJsonInfo(Request.Method.GET, url, new getShareContentReaderListener(), null);
			StatisticsDataHelper.EventClickReportData dataClick = new EventClickReportData("Click");
			dataClick.appendParam("Click", "晒单详情-分享");
			StatisticsDataHelper.getInstance().report(dataClick);
		}	
	} 
	/**
	 * Hides the footer bar, then wires the picked-image, share and commit views before building
	 * the grid and the picked-images strip.
	 */
	private void initUI()
	{
		FooterBar.hideFooterBar(getActivity());
		
		View view = mRootView.findViewById(R.id.iv_pickedImage);
		view.setOnClickListener(new PickedImageOnClickListener());
		
		view = mRootView.findViewById(R.id.layout_share);
		view.setOnClickListener(new ShareOnClickListener());
		view = mRootView.findViewById(R.id.btn_commit);
		view.setOnClickListener(new ReleaseOnClickListener());
		
		// The grid must be built after the root view is set, since getItemViewTypeHelperManager
		// looks up the comment text box and commit button that the content head helper is bound
		// to.
		initGridView();
		initPickedImageUI();
	}
	private void initPickedImageUI()
	{
		mPickedImagesView = new PickedImagesView();
		mPickedImagesView.init(mRootView);
	}
	
	/**
	 * Static, so it outlives this fragment instance; updateContentHeadItem sets it to the comment
	 * whose id matches the cache's position target, and parseData scrolls to it.
	 */
	public static CommentDetailContentHeadItem headItemPosition = null;
	
	/**
	 * Builds the manager and all of its helpers on the first call only; later calls return the
	 * same manager, so the helper fields stay stable for items parsed afterwards.
	 */
	private ItemViewTypeHelperManager getItemViewTypeHelperManager()
	{
		
		if(mTypeHelperManager == null)
		{
			mTypeHelperManager = new ItemViewTypeHelperManager();
			
			mCommentDetailHeadInfo = new CommentDetailHeadInfoItemViewTypeHelper(getActivity(), R.layout.comment_detail_head_info);
			mTypeHelperManager.addType(mCommentDetailHeadInfo);
			
			mCommentDetailImageItem = new CommentDetailImageItemViewTypeHelper(getActivity(), R.layout.comment_detail_image_item,CommentDetailDataCache.getInstance(),null);
			mTypeHelperManager.addType(mCommentDetailImageItem);
			
			// A second image helper type; comment pictures are built with this one, while the
			// post's own images use mCommentDetailImageItem.
			mCommentDetailImage618Item = new CommentDetailImageItemViewTypeHelper.CommentDetailImage618ItemViewTypeHelper(getActivity(), R.layout.comment_detail_image_item,CommentDetailDataCache.getInstance(),null);
			mTypeHelperManager.addType(mCommentDetailImage618Item);
			
			mCommentDetailPraiseProduct = new CommentDetailPraiseItemViewTypeHelper(getActivity(), R.layout.comment_detail_praise_product, 0);
			mTypeHelperManager.addType(mCommentDetailPraiseProduct);
			mCommentDetailProduct = new CommentDetailProductItemViewTypeHelper(getActivity(), R.layout.comment_detail_product_item, CommentDetailDataCache.getInstance());
			mTypeHelperManager.addType(mCommentDetailProduct);
			
			mCommentDetailReplyContent = new CommentDetailReplyContentItemViewTypeHelper(getActivity(), R.layout.comment_detail_reply_content, 0,false,null,null);
			mTypeHelperManager.addType(mCommentDetailReplyContent);
			
			// The content head helper is given the fragment's comment text box and commit button,
			// so comment rows can act on the bottom input bar.
			mCommentDetailContentHead = new CommentDetailContentHeadItemViewTypeHelper(
				                             getActivity(),
				                             CommentDetailDataCache.getInstance(),
				                             R.layout.comment_detail_content_head, 
				                             false, 
				                             true,
				                             (EditText)mRootView.findViewById(R.id.et_commentText),
				                             mRootView.findViewById(R.id.btn_commit),
				                             1);
			mTypeHelperManager.addType(mCommentDetailContentHead);
		}
		
		return mTypeHelperManager;
	}
	/**
	 * These three helpers are assigned inside getItemViewTypeHelperManager, like the fields
	 * declared above it.
	 */
	private ItemViewTypeHelper mCommentDetailImage618Item = null;
	private ItemViewTypeHelper mCommentDetailReplyContent = null;
	private ItemViewTypeHelper mCommentDetailContentHead = null;

	/**
	 * Advances the page counter before requesting, so from page 1 it asks for pageNo=2 with
	 * pageSize=20; a failed response steps the counter back so the next pull asks for the same
	 * page again.
	 */
	private void loadNextPage(){
		CommentDetailDataCache dataCache = CommentDetailDataCache.getInstance();
		int currentPage = dataCache.getCurrentPage();
		currentPage++;
		dataCache.setCurrentPage(currentPage);
		String url = "/product/new/commentDetail/comments?commentId="+dataCache.getCommentId()
				+"&pageNo="+dataCache.getCurrentPage()+"&pageSize=20";	
		PostRequestHelper.postJsonInfo(Request.Method.GET, url, new CommentDetailCommentsReaderListener(), null);
		mIsLoadDataByPullRefresh = true;
	}
	/**
	 * Static, so it keeps no fragment reference; the fragment current in the cache is resolved
	 * when the response arrives.
	 */
	public static class CommentDetailCommentsReaderListener implements Listener<JSONObject>
	{			
		@Override
		public void onResponse( JSONObject response )
		{
			Debuger.printfLog("Add --- CommentDetailCommentsReaderListener::onResponse");
			CommentDetailFragment fragment = (CommentDetailFragment)CommentDetailDataCache.getInstance().getFragment();
			if(fragment == null) return;
			
			BaseCommDataParser dataParser = new BaseCommDataParser();
			fragment.mIsLoadDataByPullRefresh = false;
			// The pull indicator is stopped before the response is checked, so it ends on both the
			// success and the failure path.
			fragment.mPullRefreshGridView.onRefreshComplete();
			if(dataParser.parse(response) != 0)
			{
				int errorCode = dataParser.getErrorCode();
				InformationBox.getInstance().Toast(fragment.getActivity(), dataParser.getMessage());
				CommentDetailDataCache dataCache = CommentDetailDataCache.getInstance();
				// Undoes the increment made in loadNextPage, so a failed page is not skipped.
				dataCache.setCurrentPage(dataCache.getCurrentPage() - 1);
			}else{
				try{
					JSONObject jsonData = response.getJSONObject("data");
					// Only the "data" object is passed on; updateCommentOnly looks for a "result"
					// array inside it.
					fragment. updateCommentOnly(jsonData);				    
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Here pull-to-refresh means "load more": each pull fetches the next comment page instead of
	 * reloading the post.
	 */
	private void initGridView()
	{
		mPullRefreshGridView = (PullToRefreshGridView)mRootView.findViewById(R.id.gv_content);
		mGrid = mPullRefreshGridView.getRefreshableView();
		 mPullRefreshGridView.setOnRefreshListener(new OnRefreshListener() {
				
				@Override
				public void onRefresh() {
					Debuger.printfLog("================ pull to refresh ================");
						loadNextPage();
						mIsLoadDataByPullRefresh = true;
				}
			});
		
		// ColorDrawable(0) is fully transparent, so touching a row shows no highlight; with one
		// column the grid lays rows out like a list.
		mGrid.setSelector(new ColorDrawable(0));
		mGrid.setNumColumns(1);
		// The adapter starts empty; parseData and updateCommentOnly later hand it mAllCommentsData
		// through setListData.
		mGridAdapter = new VarietyTypeAdapter(getActivity(), getItemViewTypeHelperManager(), getGridData());
		mGrid.setAdapter(mGridAdapter);
	}
	
	private List<ItemViewData> getGridData()
	{
		return new ArrayList<ItemViewData>();
	}
	/**
	 * URL prefixes for product and uploaded images, read from the response in parseData; they stay
	 * null until the first successful parse.
	 */
	private String productImagePath = null;	
	private String uploadImagePath = null;
	
	/**
	 * The inner "post" object of the last parse. Both PickedImageOnClickListener and
	 * ReleaseOnClickListener read its id and userId, and while it is still null they end in their
	 * catch blocks.
	 */
	private JSONObject resultJsonObject = null;
	
	/**
	 * Opens the full edit screen in a new activity to reply to the post itself, with this
	 * fragment's post data as the reply target.
	 */
	public class PickedImageOnClickListener implements OnClickListener
	{
		@Override
		public void onClick(View clickedView) {
			try
			{
				CommentEditFragment editFragment = new CommentEditFragment();
				
				CommentDetailReplyLandlord commentDataOfReply = new CommentDetailReplyLandlord(editFragment);
				commentDataOfReply.activity = getActivity();
				commentDataOfReply.jsonObject = resultJsonObject;

				commentDataOfReply.id = resultJsonObject.getInt("id");
				commentDataOfReply.notifyUserId = resultJsonObject.getInt("userId");

				editFragment.setmTargetContentOfReply(commentDataOfReply);
				
				// The edit screen is given the head info helper it needs to render the item that
				// the target's getContent returns.
				editFragment.appendViewTypeHelper(mCommentDetailHeadInfo);
				// Stored in the shared static target so CommitReplyCompleteListener can reach this
				// edit screen's commit listener.
				mTargetContentOfReply = commentDataOfReply;
				
				FragmentSwitcher.getInstance().pushFragmentInNewActivity(getActivity(), editFragment);
				EventClickReportData dataClick = new EventClickReportData("Click");
				dataClick.appendParam("Click", "晒单详情-更多评论方式");
				StatisticsDataHelper.getInstance().report(dataClick);
			}
			catch(Exception exception)
			{
				exception.printStackTrace();
			}
		}
	}
	
	/**
	 * Set by parseData and passed to every reply block built afterwards, including those for pages
	 * added later by updateCommentOnly.
	 */
	private int topicId = -1;
	/**
	 * Reply target for the post itself. The edit screen asks it for preview rows, a hint text and
	 * an edit type, and calls onCommit with the typed text, chosen images and chosen products.
	 */
	public static class CommentDetailReplyLandlord extends TargetContentOfReply
	{
		public Context activity;
		public JSONObject jsonObject;
		public int id;
		public int notifyUserId;
		
		protected CommentEditFragment mEditFragment = null;
		public CommentDetailReplyLandlord(CommentEditFragment editFragment)
		{
			mEditFragment = editFragment;
		}
		@Override
		public List<ItemViewData> getContent()
		{
			List<ItemViewData> data = new ArrayList<ItemViewData>();
			
            // Being static, this class builds its own helper from activity instead of using the
            // fragment's; the preview holds only the post's content text.
            CommentDetailHeadInfo headInfo = new CommentDetailHeadInfo();
            CommentDetailHeadInfoItemViewTypeHelper mCommentDetailHeadInfo = new CommentDetailHeadInfoItemViewTypeHelper(activity, R.layout.comment_detail_head_info);
            headInfo.mItemViewTypeHelper = mCommentDetailHeadInfo;
            try 
            {
				headInfo.content = jsonObject.getString("content");
			} 
            catch (JSONException e) 
            {
				e.printStackTrace();
			}
            data.add(headInfo);
            
			return data;
		}
		@Override
		public int getEditType()
		{
			// Edit type 0 marks a reply to the post; CommentDetailReplyPedestrians returns 1.
			return 0;
		}
		
		@Override
		public String getEditHintText()
		{
			return activity.getResources().getString(R.string.comment_reply_Landlord);
		}		
		
		@Override
		public void onCommit(String commentText, 
				List<ReleasePostImageItemData> releaseImages,
				List<CommentEditProductInfoItemData> mCommentProductByUserChoose, Context context)
		{
			// The loading dialog opened here is closed by the upload callback on failure or by
			// CommitReplyCompleteListener after the follow-up POST.
			InformationBox.getInstance().showLoadingDialog(context, context.getResources().getString(R.string.uploading_comment_iamge));
			UploadRequest uploadRequest = new UploadRequest();
			ReplyLandlordUploadCallBack callBack = new ReplyLandlordUploadCallBack(commentText, mCommentProductByUserChoose, 
					id, notifyUserId, context);
			// The comment POST is sent only after the images upload, from
			// ReplyLandlordUploadCallBack.onSuccess, so it can carry the uploaded image paths.
			uploadRequest.uploadImageByMultiThread(releaseImages, callBack,"image/upload");
		}
	}

	/**
	 * Reply target for one comment in the list. getContent rebuilds that comment's rows with the
	 * same static builders the grid uses, and onCommit posts the reply directly, without an image
	 * upload.
	 */
	public static class CommentDetailReplyPedestrians extends CommentDetailReplyLandlord
	{
		public int rootId;
		public int parentId;
		public int postId;
		
		public String replyName;
		public String replyHead;
		
		public String productImagePath;
		public String uploadImagePath;
		
		public CommentDetailReplyPedestrians(CommentEditFragment editFragment)
		{
			super(editFragment);
		}
		
		@Override
		public List<ItemViewData> getContent()
		{
			List<ItemViewData> data = new ArrayList<ItemViewData>();
			
			// Without a comment object the preview is an empty list.
			if(jsonObject != null)
			{
				// The head and image helpers here use CommentEditDataCache, while the product
				// helper below uses CommentDetailDataCache.
				CommentDetailContentHeadItemViewTypeHelper mCommentDetailContentHead = new CommentDetailContentHeadItemViewTypeHelper(
			                             activity,
			                             CommentEditDataCache.getInstance(),
			                             R.layout.comment_detail_content_head, 
			                             true, 
			                             true,
			                             null,
			                             null,
			                             1);
				CommentDetailImageItemViewTypeHelper mCommentContentImageItem = new CommentDetailImageItemViewTypeHelper(activity, 
						                                                              R.layout.comment_detail_image_item, CommentEditDataCache.getInstance(), null);
				
				CommentDetailProductItemViewTypeHelper mCommentDetailProduct = new CommentDetailProductItemViewTypeHelper(activity, 
						                                                               R.layout.comment_detail_product_item, CommentDetailDataCache.getInstance());
				CommentDetailReplyContentItemViewTypeHelper mCommentDetailReplyContent = new CommentDetailReplyContentItemViewTypeHelper(activity, 
						                                                                         R.layout.comment_detail_reply_content, 0,true,null,null);
				
				// The avatar path is built on uploadImagePath.
				updateContentHeadItem(data, jsonObject, uploadImagePath, mCommentDetailContentHead, 0);
				// Pictures and products are optional and each sits in its own try, so a bad array
				// drops only that section of the preview.
				if(!jsonObject.isNull("pictures"))
				{
					try
					{
						JSONArray pictures = jsonObject.getJSONArray("pictures");
						updateContentImageItem(data, pictures, uploadImagePath, mCommentContentImageItem);
					}
					catch(Exception exception)
					{
						exception.printStackTrace();
					}
				}
				
				if(!jsonObject.isNull("products"))
				{
					try
					{
						JSONArray products = jsonObject.getJSONArray("products");
						updateProductItem(data, productImagePath, products, mCommentDetailProduct);
					}
					catch(Exception exception)
					{
						exception.printStackTrace();
					}
				}
				
				// The reply block's topic id argument is this target's id field.
				updateContentReplyItem(data, jsonObject, productImagePath, uploadImagePath, mCommentDetailReplyContent, id);
			}
			
			return data;
		}
		
		@Override
		public int getEditType()
		{
			return 1;
		}
		
		@Override
		public String getEditHintText()
		{
			// The hint is a localized prefix followed by the name of the user being replied to.
			return activity.getString(R.string.comment_edit_reply_to) + replyName;
		}
		
		@Override
		public void onCommit(String commentText, 
				List<ReleasePostImageItemData> releaseImages,
				List<CommentEditProductInfoItemData> mCommentProductByUserChoose, Context context)
		{
			try
			{
				InformationBox.getInstance().showLoadingDialog(context);
				JSONObject json = new JSONObject();
				json.put("postId", id);
				json.put("rootId", rootId);
				json.put("parentId", parentId);
				json.put("content", commentText);
				json.put("replyName", replyName);
				json.put("replyHead", replyHead);	
				json.put("notifyUserId", notifyUserId);
				
				// Sets the shared static target before sending, so the completion listener
				// notifies this target's commit listener rather than one from an earlier reply.
				mTargetContentOfReply = this;
				
				Listener<JSONObject> succesListener = new CommitReplyCompleteListener(activity);
				PostRequestHelper.postJsonInfo(Request.Method.POST, "product/new/commentReply", succesListener, json);
			}
			catch(Exception exception)
			{
				exception.printStackTrace();
			}
		}
	}

	/**
	 * Shared between both reply flows: set by PickedImageOnClickListener and by
	 * CommentDetailReplyPedestrians.onCommit, and read by CommitReplyCompleteListener; while null
	 * no commit listener is notified.
	 */
	private static CommentEditFragment.TargetContentOfReply mTargetContentOfReply = null;

	/**
	 * Completion handler for both the comment-add and the comment-reply POSTs.
	 */
	public static class CommitReplyCompleteListener implements Listener<JSONObject>
	{
		private Context mContext;
		public CommitReplyCompleteListener(Context context)
		{
			mContext = context;
		}
		
		@Override
		public void onResponse(JSONObject response)
		{
			// The dialog is dismissed first, even when the fragment is no longer in the cache and
			// nothing else happens.
			InformationBox.getInstance().dismissLoadingDialog();
			BaseCommDataParser commDataParser = new BaseCommDataParser();
			                                        
			CommentDetailDataCache dataCache = CommentDetailDataCache.getInstance();
			CommentDetailFragment fragment = (CommentDetailFragment)dataCache.getFragment();
			if(fragment != null)
			{
			    CommentEditFragment.CommitListener listener = null;	
			    if(mTargetContentOfReply != null)
			    	listener = mTargetContentOfReply.getCommitListener();
			    
				// A parse result of 0 counts as success; any other value shows a failure toast and
				// calls the edit screen's onError.
				if(commDataParser.parse(response) != 0)
				{
					InformationBox.getInstance().Toast(mContext, mContext.getResources().getString(R.string.commit_data_fail));
					if(listener != null)
					 listener.onError();
				}
				else
				{
					InformationBox.getInstance().Toast(mContext, mContext.getString(R.string.comment_edit_commit_successfully));
					if(listener != null)
					  listener.onSuccess();
					
					// A full reload rebuilds every row, which is how a newly committed reply shows
					// up in the list.
					fragment.reLoadData();
				}
			}
		}
	}
	
	/**
	 * Runs after the image upload; on success it builds the comment body with combineJsonData and
	 * posts it to product/new/comment/add.
	 */
	public static class ReplyLandlordUploadCallBack implements IUploadImagesCallback
	{
		protected String mContent;
		protected List<CommentEditProductInfoItemData> mProductItems;
		protected int    mId;
		protected int    mNotifyUserId;
		protected Context mContext;
		public ReplyLandlordUploadCallBack(String content, 
				                     List<CommentEditProductInfoItemData> productItems,
				                     int postId,
				                     int notifyUserId,
				                     Context context)
		{
			mContent = content;
			mProductItems = productItems;
			mId = postId;
			mNotifyUserId = notifyUserId;
			mContext = context;
		}
		
		/**
		 * imageJson and productJson are serialized as strings holding JSON arrays, not nested
		 * arrays; one image yields a one-element array string with img, height, width and conent
		 * keys. An exception stops filling and returns the fields put so far.
		 */
		protected JSONObject combineJsonData(List<UploadImage> images)
		{
			JSONObject postData = new JSONObject();
			
			try
			{
				JSONArray imageJsonArray = new JSONArray();
				for(UploadImage image : images)
				{
					JSONObject jsonObject = new  JSONObject();
					jsonObject.put("img", image.imgPath);
					jsonObject.put("height", image.height);
					jsonObject.put("width", image.width);

					// Each uploaded image's extras must be a ReleasePostImageItemData; its
					// description goes under the key "conent" as spelled.
					jsonObject.put("conent", ((ReleasePostImageItemData)image.extras).description);
					
					imageJsonArray.put(jsonObject);
                
				}
				String imageJson = imageJsonArray.toString();
				postData.put("imageJson", imageJson);
				
				JSONArray productJsonArray = new JSONArray();
				// A null product list, as passed by ReleaseOnClickListener, leaves productJson as
				// the string "[]".
				if(mProductItems != null)
				{
					for(ItemViewData itemViewData : mProductItems)
					{
						CommentEditProductInfoItemData productItem = (CommentEditProductInfoItemData)itemViewData;
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("productId", productItem.mProductId);
						jsonObject.put("conent", productItem.mCommentText);
						
						productJsonArray.put(jsonObject);
					}
				}
				
				String productJson = productJsonArray.toString();
				postData.put("productJson", productJson);
				postData.put("content", mContent);
				postData.put("id", mId);
				postData.put("notifyUserId",  mNotifyUserId);
			}
			catch(Exception exception)
			{
				exception.printStackTrace();
			}
			
			return postData;
		}
		
		@Override
		public void onSuccess(List<UploadImage> images)
		{
			try
			{
				// Replaces the upload dialog text with the committing text;
				// CommitReplyCompleteListener or the catch block dismisses it.
				InformationBox.getInstance().showLoadingDialog(mContext, mContext.getResources().getString(R.string.committing_data));
				JSONObject postData = combineJsonData(images);
		        Listener<JSONObject> succesListener = new CommitReplyCompleteListener(mContext);
				PostRequestHelper.postJsonInfo(Request.Method.POST, "product/new/comment/add", succesListener, postData);
			}
			catch(Exception exception)
			{
				exception.printStackTrace();
				InformationBox.getInstance().dismissLoadingDialog();
			}
		}
		
		@Override
		public void onFail()
		{
			// On a failed upload only the dialog is closed; no comment request is sent and no
			// message is shown.
			InformationBox.getInstance().dismissLoadingDialog();
		}
	}

	/**
	 * Handles the main post load. updateUIInfo returns 1 when no fragment is bound, 2 when the
	 * server reports failure, and 0 otherwise, including when parseData throws, since that
	 * exception is caught before retCode is set.
	 */
	public static class CommentDetailReaderListener extends InfoReaderListener
	{
		public CommentDetailReaderListener(PageInfoReader reader, DataParser parser)
		{
			super(reader, parser);
		}
		
		@Override
		public int updateUIInfo(DataParser parser)
		{
			int retCode = 1;
			
			Debuger.Assert(parser.mInfoStaus == DataParser.InfoStatus_Loaded);
			Debuger.printfLog("OrderFillingReaderListener::updateUIInfo");
			
			CommentDetailDataCache dataCache = CommentDetailDataCache.getInstance();
			CommentDetailFragment fragment = (CommentDetailFragment)dataCache.getFragment();
			if(fragment != null)
			{
			    BaseCommDataParser commonParser = (BaseCommDataParser)parser;
			    if(!commonParser.isSuccessed())
			    	retCode = 2;
			    else
			    {
				    try
				    {
				    	JSONObject jsonObject = commonParser.getJsonData();
				    	fragment.parseData(jsonObject);
				    }
				    catch(Exception exception)
				    {
				    	exception.printStackTrace();
				    }
				    retCode = 0;
			    }
			}
			return retCode;
		}
	}
	
	/**
	 * Each product has its own try, so an entry missing a field is skipped while the rest are
	 * still added.
	 */
	private static void updateProductItem(List<ItemViewData> data, String productImagePath, JSONArray products, ItemViewTypeHelper mCommentDetailProduct)
	{
		for(int index = 0; index < products.length(); index++)
		{
			try
			{
				CommentDetailProductItem productItem = new CommentDetailProductItem();
				productItem.mItemViewTypeHelper = mCommentDetailProduct;

				JSONObject jsonObject = products.getJSONObject(index);
				JSONObject productInfo = jsonObject.getJSONObject("product");
				productItem.productId = jsonObject.getInt("productId");
				productItem.desc = jsonObject.getString("description");
				// The image URL joins the product prefix, "/" and defaultMainPic, for example
				// "prefix/abc.jpg".
				productItem.imgPath = productImagePath + "/" + productInfo.getString("defaultMainPic");
				// The price is taken as-is from minPriceYuan, whereas the post's own product row
				// divides productActivityPrice by 100.
				productItem.price = (float)productInfo.getDouble("minPriceYuan");
				productItem.productName = productInfo.getString("name");
				// showType 2 marks products inside comments; the post's own product row uses 1.
				productItem.showType = 2;
				productItem.liveShow = productInfo.getBoolean("liveShow");
				data.add(productItem);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	// Each comment adds its head, its pictures, its products and its reply block to the list
	public static void updateComments(List<ItemViewData> data, 
			                          String productImagePath,
			                          String uploadImagePath,
			                          JSONArray commentJsonArray,
			                          ItemViewTypeHelper mCommentDetailContentHead,
			                          ItemViewTypeHelper mCommentContentImageItem,
			                          ItemViewTypeHelper mCommentDetailReplyContent,
			                          ItemViewTypeHelper mCommentDetailProduct,
			                          int topicId) throws JSONException
	{
		// Entries are read without a try here, so a non-object entry throws out of this method,
		// leaving the rows of earlier comments already in data.
		for(int index = 0; index < commentJsonArray.length(); index++)
		{
			JSONObject jsonObject = commentJsonArray.getJSONObject(index);
			updateContentHeadItem(data, jsonObject, uploadImagePath, mCommentDetailContentHead, index);
			if(!jsonObject.isNull("pictures"))
			{
				JSONArray pictures = jsonObject.getJSONArray("pictures");
				updateContentImageItem(data, pictures, uploadImagePath, mCommentContentImageItem);
			}
			
			if(!jsonObject.isNull("products"))
				updateProductItem(data, productImagePath, jsonObject.getJSONArray("products"),mCommentDetailProduct);
			
			updateContentReplyItem(data, jsonObject, productImagePath, uploadImagePath,mCommentDetailReplyContent, topicId);
		}
	}
	/**
	 * Builds one head row from a comment. Every field is read before data.add, so a comment
	 * missing any field adds no head row at all.
	 */
	private static void updateContentHeadItem(List<ItemViewData> data, JSONObject jsonObject, String uploadImagePath,ItemViewTypeHelper mCommentDetailContentHead,final int itemIndex)
	{
		try
		{
			CommentDetailContentHeadItem item = new CommentDetailContentHeadItem();
			item.mItemViewTypeHelper = mCommentDetailContentHead;
			item.content = jsonObject.getString("content");
			item.ownerJsonObject = jsonObject;
			JSONObject userJSONObj = jsonObject.getJSONObject("postUser");
			item.userName =  userJSONObj.getString("userName");
			// The avatar path joins the upload prefix, "/" and headPicUrl.
			item.imgPath  = uploadImagePath + "/" + userJSONObj.getString("headPicUrl");
			item.userId = jsonObject.getInt("userId");
			item.isLike = jsonObject.getBoolean("click");
			item.praiseCount = jsonObject.getInt("like");
			item.parentId = jsonObject.getInt("parentId");
			item.commitId = jsonObject.getInt("id");
			data.add(item);
			// When the detail cache asks for positioning and this comment's id is the target, the
			// item is kept so parseData can scroll to it.
			if(CommentDetailDataCache.getInstance().isNeedPosition()){
				int id = CommentDetailDataCache.getInstance().getPositionCommentId();
				if(id==jsonObject.getInt("id")){
					headItemPosition = item;
				}
				
			}
			// The same check is made against the video detail cache and stored on
			// VideoDetailFragment, since these static builders also serve that screen.
			if(VideoDetailDataCache.getInstance().isNeedPosition()){
				int id = VideoDetailDataCache.getInstance().getPositionCommentId();
				if(id==jsonObject.getInt("id")){
					VideoDetailFragment.headItemPosition = item;
				}
				
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Each picture sits in its own try: one without width or height is skipped, while a missing
	 * description just leaves content unset.
	 */
	private static void updateContentImageItem(List<ItemViewData> data, 
			                                          JSONArray images, 
			                                          String uploadImagePath, 
			                                          ItemViewTypeHelper mCommentContentImageItem)
	{
		
		for(int index = 0; index < images.length(); index++)
		{
			try
			{
	
				JSONObject jsonObject = images.getJSONObject(index);
				CommentDetailImageItem item = new CommentDetailImageItem();
				
				item.mItemViewTypeHelper = mCommentContentImageItem;
				item.imgPath = uploadImagePath + "/" + jsonObject.getString("pictureUrl");
				if(!jsonObject.isNull("description"))
				{
					item.content = jsonObject.getString("description");
				}
				item.width = jsonObject.getInt("width");
				item.height = jsonObject.getInt("height"); 

				data.add(item);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds the reply block for one comment from its nested postComments. Any missing field, in
	 * the comment or in any sub reply, aborts the whole block, so nothing is added for that
	 * comment.
	 */
	private static void updateContentReplyItem(List<ItemViewData> data, 
			                                   JSONObject obj, 
			                                   String productImagePath, 
			                                   String uploadImagePath,
			                                   ItemViewTypeHelper mCommentContentReplyItem,
			                                   int topicId)
	{
		try
		{
			JSONArray comments = null;
			comments = obj.getJSONArray("postComments");
			CommentReplyItem replyItem;
			CommentDetailReplyContentItem item = new CommentDetailReplyContentItem();
			item.mItemViewTypeHelper = mCommentContentReplyItem;
			item.mOwnerJsonObject = obj;
			item.mUploadImagePath = uploadImagePath;
			item.mProductImagePath = productImagePath;
			List<CommentReplyItem> subReplyItems = new ArrayList<CommentReplyItem>();
			for(int index = 0; index < comments.length(); index++)
			{
				replyItem = new CommentReplyItem();
				JSONObject replyObject = comments.getJSONObject(index);
				replyItem.mContent = replyObject.getString("content");
				replyItem.mParentId = replyObject.getInt("parentId");
				replyItem.mUserNameOfReplyto = replyObject.getString("replyName");
				replyItem.mPosterName = replyObject.getString("userNick");
				replyItem.mPosterId = replyObject.getInt("userId");
				replyItem.mId = replyObject.getInt("id");
				subReplyItems.add(replyItem);
			}
			item.mCommentId = obj.getInt("id");
			item.mIsLike = obj.getBoolean("click");
			item.mPraiseCount = obj.getInt("like");
			// The reply count is the number of sub replies in this response, not a separate server
			// value.
			item.mReplyCount = comments.length();
			item.mCreateTime = obj.getLong("createTime");
			item.mSubReplyItems = subReplyItems;
			item.mTopicId = topicId;
			item.mUserId = obj.getInt("userId");
			// mPostId is filled from the comment's parentId.
			item.mPostId = obj.getInt("parentId");
			data.add(item);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Fills the title bar with the poster's avatar and nickname; the avatar is requested at 90x90,
	 * with sd_mrtx as the default image.
	 */
	private void updateTitle(JSONObject obj) throws JSONException{
		String headImageUrl =  uploadImagePath + "/" +  obj.getString("userHead");
		ImageView imgView = (ImageView)mRootView.findViewById(R.id.img_comment_item_user_icon);
		ImageLoaderUtils.loadImage(imgView, headImageUrl,R.drawable.sd_mrtx, new Point(90, 90));		
		
		TextView tv = (TextView)mRootView.findViewById(R.id.textView1);
		tv.setText(obj.getString("userNick"));
		
		
	}
	
	/**
	 * Expects data.post with an inner post object, a topicId and an optional comment array, plus
	 * the two top-level domain keys. The prefixes are stored before the update calls because they
	 * build every image URL; mAllCommentsData is not cleared here, which reLoadData does before
	 * reloading.
	 */
	private void parseData(JSONObject jsonObject) throws JSONException, ParseException
	{
		JSONObject jsonPost = jsonObject.getJSONObject("post");	
		JSONObject postObj = jsonPost.getJSONObject("post");
		int topicId = jsonPost.getInt("topicId");
		this.topicId = topicId;
		
		resultJsonObject = postObj;
		// These keys contain dots and are read as literal top-level keys, not nested paths.
		productImagePath = jsonObject.getString("domain.product.img");
		uploadImagePath = jsonObject.getString("domain.upload.img");

	    updateTitle(postObj);
	    updateHead(postObj);
	    updateCommentImage(postObj);
	    updateProductAndPraise(postObj);

	    if(!jsonPost.isNull("comment"))
	    {
	    	JSONArray commentArray = jsonPost.getJSONArray("comment");
	    	List<ItemViewData> data = updateComments(commentArray,topicId);
	    	if(data.size()>0){
	    		mAllCommentsData.addAll(data);
	    	}
	    }
	    
	    mGridAdapter.setListData(mAllCommentsData);
	    mGridAdapter.notifyDataSetChanged();
	    // Positioning is tried once per request: the flag is cleared whether or not the target was
	    // found. indexOf compares item references, so an item left from an earlier parse gives -1
	    // and no scroll.
	    if(CommentDetailDataCache.getInstance().isNeedPosition() && headItemPosition != null){
			int position = mAllCommentsData.indexOf(headItemPosition);
			if(position != -1){
				mGrid.setSelection(position);
			}
			CommentDetailDataCache.getInstance().setIsNeedPosition(false);
		}
	}
	/**
	 * Runs the static builder with this fragment's helpers and image prefixes, using the second
	 * image helper for comment pictures; on an exception it returns the rows built so far.
	 */
	private List<ItemViewData> updateComments(JSONArray commentArray,int topicId){
		List<ItemViewData> data = new ArrayList<ItemViewData>();
		try{
			updateComments(data,
				        productImagePath, 
				        uploadImagePath, 
				        commentArray, 
				        mCommentDetailContentHead, 
				        mCommentDetailImage618Item, 
				        mCommentDetailReplyContent, 
				        mCommentDetailProduct, 
				        topicId);
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return data;
	}
	/**
	 * A missing or null "result" array shows a no-more-data toast and returns before the adapter
	 * is refreshed; otherwise the new page's rows are appended after the existing ones.
	 */
	private void updateCommentOnly(JSONObject result){
		try {
			if(result.isNull("result")){
				String orders_list_no_more_data = getActivity().getString(R.string.orders_list_no_more_data);
				InformationBox.getInstance().Toast(getActivity(), orders_list_no_more_data);
				return;
			}
			JSONArray commentArray = result.getJSONArray("result");
	    	List<ItemViewData> data = updateComments(commentArray,topicId);
	    	mAllCommentsData.addAll(data);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		mGridAdapter.setListData(mAllCommentsData);
		mGridAdapter.notifyDataSetChanged();
	}
	/**
	 * A full reload: clears all rows, asks the cache to fetch the post again and empties the
	 * comment box; the cache must still hold a fragment, since its activity is used.
	 */
	public void reLoadData(){
		
		mAllCommentsData.clear();
		CommentDetailDataCache dataCache = CommentDetailDataCache.getInstance();
		dataCache.forceReload();
		dataCache.updateUIInfo(dataCache.getFragment().getActivity());			
		EditText editText = (EditText)mRootView.findViewById(R.id.et_commentText);
	    editText.setText("");
	
	}
	/**
	 * Adds the head text row and keeps it as mHeadInfo, where share reads its content as the
	 * title.
	 */
	private void updateHead(JSONObject jsonObject) throws JSONException 
	{
		
		CommentDetailHeadInfoItemViewTypeHelper.CommentDetailHeadInfo headInfo = new CommentDetailHeadInfoItemViewTypeHelper.CommentDetailHeadInfo();
		headInfo.mItemViewTypeHelper = mCommentDetailHeadInfo;
		headInfo.content = jsonObject.getString("content");
		mHeadInfo = headInfo;
		mAllCommentsData.add(headInfo);
		mGridAdapter.notifyDataSetChanged();
	}
	/**
	 * Adds one grid row per post image and copies each into mCommentDetailImages for share; only
	 * that copy is cleared first.
	 */
	private void updateCommentImage(JSONObject jsonObject) throws JSONException
	{
		JSONArray images = jsonObject.getJSONArray("imgs");
		mCommentDetailImages.clear();
		for(int index = 0; index < images.length(); index++){
			JSONObject object = images.getJSONObject(index);
			CommentDetailImageItem detailImageItem = new CommentDetailImageItem();
			detailImageItem.mItemViewTypeHelper = mCommentDetailImageItem;
			detailImageItem.imgPath = uploadImagePath  + object.getString("src");
			if(!object.isNull("content")){
				detailImageItem.content = object.getString("content");
			}
			detailImageItem.width = object.getInt("imgWidth");
			detailImageItem.height = object.getInt("imgHeight");
			mCommentDetailImages.add(detailImageItem);
			mAllCommentsData.add(detailImageItem);
		}
		mGridAdapter.notifyDataSetChanged();
	}
	/**
	 * Adds two rows: the statistics and praise row with the likers' avatars, then the post's
	 * product row; both use the upload or product prefix for their image paths.
	 */
	private void updateProductAndPraise(JSONObject jsonObject) throws JSONException, ParseException
	{
		CommentDetailPraiseItemViewTypeHelper.CommentDetailPraiseItem commentDetailPraiseProductItem =
				new CommentDetailPraiseItemViewTypeHelper.CommentDetailPraiseItem();
		commentDetailPraiseProductItem.mItemViewTypeHelper = mCommentDetailPraiseProduct;
		commentDetailPraiseProductItem.browse = jsonObject.getInt("browse");
		commentDetailPraiseProductItem.praise = jsonObject.getInt("agreeNumber");
		List<LikeUserHeadData> likeHeadPic = new ArrayList<LikeUserHeadData>();
		if(!jsonObject.isNull("userHeadList"))
		{
			JSONArray likeJSONArray = jsonObject.getJSONArray("userHeadList");
				for(int index = 0; index < likeJSONArray.length(); index++){
					LikeUserHeadData likeUserHeadData = new LikeUserHeadData();
					likeUserHeadData.likeUserHeadPics = uploadImagePath +"/" +likeJSONArray.getJSONObject(index).getString("userHeadUrl");
					likeUserHeadData.UserId = likeJSONArray.getJSONObject(index).getInt("userId");
					likeHeadPic.add(likeUserHeadData);
				}
		}
		commentDetailPraiseProductItem.isLike = jsonObject.getBoolean("hasLike");
		commentDetailPraiseProductItem.commentId = jsonObject.getInt("id");
		commentDetailPraiseProductItem.userHeadPic = uploadImagePath+ jsonObject.getString("userHead");
		commentDetailPraiseProductItem.likeUserHeadPics = likeHeadPic;
		// commentTime must match the pattern "yyyy-MM-dd HH:mm:ss" for the formatter to read it.
		commentDetailPraiseProductItem.time = Utility.getFormatCreateTime(getActivity(), jsonObject.getString("commentTime"), "yyyy-MM-dd HH:mm:ss");
		commentDetailPraiseProductItem.mUserId = jsonObject.getInt("userId");
		mAllCommentsData.add(commentDetailPraiseProductItem);

		CommentDetailProductItem item = new CommentDetailProductItem();
		item.mItemViewTypeHelper = mCommentDetailProduct;
		// productImgUrl is optional; when absent, imgPath stays null and share treats it as an
		// empty path.
		if(!jsonObject.isNull("productImgUrl"))
		{
			item.imgPath = productImagePath + "/" + jsonObject.getString("productImgUrl");
		}
		// The cast comes before the division, so 1999 becomes 19.99f and not 19.
		item.price = (float)jsonObject.getInt("productActivityPrice")/100;
		// productName is optional; a missing name leaves it null without stopping the parse.
		try{
			item.productName = jsonObject.getString("productName");
		}catch(Exception e){
		}
		item.productId = jsonObject.getInt("productId");
		item.showType = 1;
		item.liveShow = jsonObject.getBoolean("liveShow");
		mCommentProduct = item;
		mAllCommentsData.add(item);
		mGridAdapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Add the photo taken by the camera to the picked images
		if(requestCode == REQUEST_CODE_ON_CAMERA && resultCode == Activity.RESULT_OK)
		{
			// The photo path comes from the file chosen in getCapturedImageFile before the camera
			// was launched.
			String imagePath = mSelectedImageResultListener.mPhotoFile.getPath();
			PickedImageItemData item = new PickedImageItemData();
			item.mImagePath = imagePath;
			// Each picked item is tied to the strip's view type helper before the strip is
			// refreshed with the whole list.
			item.setItemViewType(mPickedImagesView.getViewTypeHelper());
			mPickedImagePathList.add(item);
			mPickedImagesView.updateItemData(mPickedImagePathList);
		}
	}
	
	private void SavePhotoFile(Intent data) 
	{
		Bitmap bm = (Bitmap) data.getExtras().get("data");
		File myCaptureFile = new File("sdcard/123456.jpg");  
		try 
		{
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
			bm.compress(Bitmap.CompressFormat.JPEG, 80, bos); 
			bos.flush(); 
			bos.close(); 
		}
		catch(FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
	
	public static final int REQUEST_CODE_ON_ALBUM = 1;
	public static final int REQUEST_CODE_ON_CAMERA = 2;
	
	/**
	 * Launches the album picker or the camera from the image selection dialog; results return to
	 * this fragment's onActivityResult under the request codes above.
	 */
	public class SelectImageResultListener implements ImageFromSelectionDialog.SelectResultListener
	{
		/**
		 * The captured photo goes to temp_image/temp.jpg under the external storage root.
		 */
		public String mSaveDir = Environment.getExternalStorageDirectory().getPath() + "/temp_image";
		public File mPhotoFile = null;
		@Override
		public int onAlbum()
		{
			Intent albumIntent = new Intent(); 
			albumIntent.setType("image/*");
			albumIntent.setAction(Intent.ACTION_GET_CONTENT);
			CommentDetailFragment.this.startActivityForResult(albumIntent, REQUEST_CODE_ON_ALBUM); 
			
			return 0;
		}
		
		/**
		 * Deletes any earlier temp.jpg so each capture starts from a new empty file; returns null
		 * when external storage is not mounted or the file cannot be created.
		 */
		private File getCapturedImageFile()
		{
			File photoFile = null;
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
			{
				mPhotoFile = new File(mSaveDir, "temp.jpg");
				mPhotoFile.delete();
				if(!mPhotoFile.exists())
				{
					try
					{
						mPhotoFile.createNewFile();
					}
					catch(IOException exception)
					{
						exception.printStackTrace();
						Debuger.printfError("照片创建失败!");
						return photoFile;
					}
				}
				
				photoFile = mPhotoFile;
			}
			else
			{
				Debuger.printfError("sdcard无效或没有插\ufffd?");
			}
			
			return photoFile;
		}
		
		@Override
		public int onCamera()
		{
			File photoFile = getCapturedImageFile();
			
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			CommentDetailFragment.this.startActivityForResult(intent, REQUEST_CODE_ON_CAMERA); 
			return 0;
		}
	}
	
	public class GetImagesOnClickListener implements OnClickListener
	{
		@Override
		public void onClick(View clickedView)
		{
			Intent albumIntent = new Intent(); 
			albumIntent.setType("image/*");
			albumIntent.setAction(Intent.ACTION_GET_CONTENT);
			CommentDetailFragment.this.startActivityForResult(albumIntent, REQUEST_CODE_ON_CAMERA); 
		}
	}
	
	/**
	 * Images added from the camera, in the order taken; mPickedImagesView shows this list.
	 */
	List<ItemViewData> mPickedImagePathList = new ArrayList<ItemViewData>();
	private SelectImageResultListener mSelectedImageResultListener = new SelectImageResultListener();
	
	/**
	 * Sends a comment typed in the bottom bar. Empty or whitespace-only text shows a toast and
	 * sends nothing; otherwise it goes through ReplyLandlordUploadCallBack with null image and
	 * product lists, replying to the loaded post.
	 */
	public class ReleaseOnClickListener implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			try
			{
				EditText editText = (EditText)mRootView.findViewById(R.id.et_commentText);
				if(TextUtils.isEmpty(editText.getText().toString().trim()))
				{
					InformationBox.getInstance().Toast(getActivity(), getResources().getString(R.string.video_detail_prompt_no_comment_text));
					return;
				}

				InformationBox.getInstance().showLoadingDialog(getActivity(), getResources().getString(R.string.uploading_comment_iamge));
				
				int id = resultJsonObject.getInt("id");
				int notifyUserId = resultJsonObject.getInt("userId");
				
				UploadRequest uploadRequest = new UploadRequest();
				ReplyLandlordUploadCallBack callBack = new ReplyLandlordUploadCallBack(editText.getText().toString(), 
						                                                               null, 
						                                                               id, 
						                                                               notifyUserId, 
						                                                               getActivity());
				uploadRequest.uploadImageByMultiThread(null, callBack,"image/upload");
				EventClickReportData dataClick = new EventClickReportData("Click");
				dataClick.appendParam("Click", "晒单详情-发布评论");
				StatisticsDataHelper.getInstance().report(dataClick);
			}
			catch(Exception exception)
			{
				// Closes the dialog opened above, for example when resultJsonObject is still null
				// before the post has loaded.
				InformationBox.getInstance().dismissLoadingDialog();
			}
		}
	}

	private class getShareContentReaderListener implements Listener<JSONObject>
	{
		@Override
		public void onResponse(JSONObject response)
		{
			try
			{
				Debuger.printfLog("getShareContentReaderListener::onResponse");
				// The fragment is looked up through the cache like the static listeners; when none
				// is bound, nothing is shared.
				CommentDetailFragment fragment = (CommentDetailFragment)CommentDetailDataCache.getInstance().getFragment();
				if(fragment == null)
					return;
				
				BaseCommDataParser dataParser = new BaseCommDataParser();
				if(dataParser.parse(response) != 0)
				{
					int errorCode = dataParser.getErrorCode();
					InformationBox.getInstance().Toast(fragment.getActivity(), dataParser.getMessage());
				}
				else
				{
					JSONObject jsonData = response.getJSONObject("data");
					share(jsonData);	
				}										
		   }
		   catch(Exception exception)
		   {
			   exception.printStackTrace();
		   }
		}
	}
	
	/**
	 * Shares the post: the content is the product name and the title is the head text. The image
	 * is the first post image when its path is non-empty, else the product image.
	 */
	private void share(JSONObject dataObject) throws Exception
	{
		String url = dataObject.getString("shareUrl");
		
		String content = mCommentProduct.productName;
		String imageUrl = "";
		if(mCommentDetailImages != null && mCommentDetailImages.size() > 0)
		{
			if(TextUtils.isEmpty(mCommentDetailImages.get(0).imgPath))
			  imageUrl = mCommentProduct.imgPath;
			else
			  imageUrl = mCommentDetailImages.get(0).imgPath;
		}
		else
		{
			imageUrl = mCommentProduct.imgPath;
		}
		
		String title = mHeadInfo.content;
		// yongjin is optional; when the key is missing it stays an empty string and sharing still
		// proceeds.
		String yongjin = "";
		try
		{
			yongjin = dataObject.getString("yongjin");//获取佣金
		}
		catch(Exception exception)
		{
			;
		}
		
        ShareSDKUtils.shareCommentDetail(getActivity(), content, imageUrl, title, url, yongjin);
	}
}
