/*
 * Shows a topic's comments as a one-column pull-to-refresh grid, loaded 20 rows per page from a
 * jump endpoint that begins at a given row, and lets the user reply to the topic owner.
 * onCreateView reads the topic, user, start row and image paths from the arguments, builds the
 * views and row type helpers, then requests the first page. CommentDetailCommentsReaderListener
 * appends each parsed page to mAllCommentsData and advances CommentPage while the server reports
 * more data. Replies go either through the inline commit button, whose tag holds a
 * CommentReplyData, or through a ReleasePostFragment opened in a new activity. Both paths end in
 * reloadCommentsData, which starts again from page 1.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.CommStatus;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.network.VolleyResponseErrorListener;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.NewCommonTitleBar;
import com.tordevan.base.ui.VarietyTypeAdapter;
import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostDetailCommentListFragment extends BaseFragment{
	/**
	 * Topic whose comments are listed; it goes into every page path and is sent as parentId with
	 * every reply.
	 */
	private int mTopicId;
	/**
	 * Sent as notifyUserId with replies to the topic owner, from both the inline box and
	 * ReleasePostFragment.
	 */
	private int UserId;
	/**
	 * Row the list begins at; sent as startRow in each page request and shown before the title
	 * text.
	 */
	private int startRow;
	private View Commitview; // 点击提交后进行评论回复
	private EditText mCommentEdit;
	private ImageView mCollect;
	private PullToRefreshGridView mPullRefreshGridView; //加载更多
	/**
	 * Holds the hasNext of the last good response. While it is false, extractCommentsData parses
	 * nothing, so later pulls give an empty page and the no-more-data toast until
	 * reloadCommentsData sets it back to true.
	 */
	private boolean hasNext = true;
	private String productImagePath =null;
	 private String uploadImagePath=null;
	 /**
	  * Next page to request, starting at 1. It only advances when a response says more data
	  * follows, so after the last page a pull requests that same page again.
	  */
	 private int CommentPage=1;
	 /**
	  * One instance is handed to every ReleasePostFragment opened here, so replies posted there
	  * come back to this fragment.
	  */
	 private  PushCommitCallBack commitCallBack=new PushCommitCallBack();
	/**
	 * createReplyLandlordData reuses this single object, so each call resets the same instance
	 * that Commitview holds as its tag.
	 */
	private PostDetailFragment.CommentReplyData mCommentReplyData = null; // 保存点击事件中使用的数据
	private GridView mGrid = null;
	private PostDetailFragment.ReplyCommentOnClickListener mReplyCommentOnClick;
	private VarietyTypeAdapter mGridAdapter = null;
	private boolean mIsLoadDataByPullRefresh = false;
	/**
	 * Every row loaded so far, across all pages; only reloadCommentsData clears it.
	 */
	private List<ItemViewTypeHelperManager.ItemViewData> mAllCommentsData = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
	private Button btnToTop;//滚动回到顶部 点击事件

	/**
	 * Row type helpers, created once in getItemViewTypeHelperManager; several are passed with the
	 * parsed comments to PostDetailFragment.updateCommentsNews.
	 */
	private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfContent = null;
	private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfImage = null;
	private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfInfo = null;
	private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfVideo = null;
	private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfPoll = null;
	private ItemViewTypeHelperManager.ItemViewTypeHelper mCommentDetailContentHead = null;
	private ItemViewTypeHelperManager.ItemViewTypeHelper mCommentDetailImageItem = null;
	private ItemViewTypeHelperManager.ItemViewTypeHelper mCommentDetailImage618Item = null;
	private ItemViewTypeHelperManager.ItemViewTypeHelper mCommentDetailReplyContent = null;
	private ItemViewTypeHelperManager.ItemViewTypeHelper mCommentDetailProduct = null;
	
	private ItemViewTypeHelperManager mTypeHelperManager = null;

	/**
	 * Takes the reply built in ReleasePostFragment, adds this topic and owner to it, and posts it
	 * to the add-comment endpoint.
	 */
	private class PushCommitCallBack implements ReleasePostFragment.CommitPostCallback {

		@Override
		public void commit(JSONObject postData, BaseFragment instance) {
			try {
				// put replaces any value the caller's object already holds under these keys.
				postData.put("parentId", mTopicId);
				postData.put("notifyUserId", UserId);
				PostRequestHelper.postJsonInfo(Request.Method.POST, "/beauty/comment/add", new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						try {
							BaseCommDataParser parser = new BaseCommDataParser();
							// A non-zero parse result means the envelope reported an error; its
							// message is shown and nothing reloads.
							if (parser.parse(jsonObject) != 0) {
								@SuppressWarnings("unused")
								int errno = parser.getErrorCode();
								InformationBox.getInstance().Toast(getActivity(), parser.getMessage());
							} else {
								// A well-formed response can still carry a non-success apiCode;
								// its msg is shown instead.
								if (jsonObject.getInt("apiCode") == CommStatus.SUCCESSED) {
									InformationBox.getInstance().Toast(getActivity(), getString(R.string.post_detail_push_comments_success));
									InformationBox.getInstance().showLoadingDialog(getActivity());
									// Reloads from page 1 so the new comment shows, then closes
									// the activity holding the editor, which returns the user to
									// this list.
									reloadCommentsData();
									instance.getActivity().finish();
								}else{
									InformationBox.getInstance().Toast(getActivity(), jsonObject.getString("msg"));

								}
							}
						} catch (Exception e) {
							// A missing apiCode or msg key ends here; the user sees no message.
							e.printStackTrace();
						}
					}

				}, postData);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

		}
	}


	/**
	 * Opens a ReleasePostFragment in a new activity, with status 2 and the reply-to-host title, as
	 * a fuller way to reply to the topic owner.
	 */
	public class PickImageButtonOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View clickedView) {
			ReleasePostFragment discussFragment = new ReleasePostFragment();
			// commitCallBack.commit is the step that adds the topic fields and posts the finished
			// reply.
			discussFragment.setCommitPostCallback(commitCallBack);
			Bundle paramsBundle = new Bundle();
			paramsBundle.putInt("status",2);
			paramsBundle.putString("title",clickedView.getResources().getString(R.string.post_detail_replay_host));


			discussFragment.setArguments(paramsBundle);

			FragmentSwitcher.getInstance().pushFragmentInNewActivity(getActivity(), discussFragment);
			StatisticsDataHelper.EventClickReportData data = new StatisticsDataHelper.EventClickReportData("Click");
			data.appendParam("Click", "帖子评论列表-跳至发帖回复楼主");
			StatisticsDataHelper.getInstance().report(data);
		}

	}

	

	/**
	 * All fields keep their defaults (0 and null) unless the arguments read in onCreateView supply
	 * values.
	 */
	public PostDetailCommentListFragment() {

	}
	/**
	 * These values are held in fields and copied into arguments, so a re-created instance reads
	 * them back in onCreateView.
	 */
	public  PostDetailCommentListFragment(int startRow,int TopicId,int UserId,String productImagePath,String uploadImagePath) {
		// These field values also act as the fallbacks when onCreateView reads the arguments back.
		mTopicId=TopicId;
		this.UserId=UserId;
		this.startRow=startRow;
		this.productImagePath=productImagePath;
		this.uploadImagePath=uploadImagePath;
		Bundle args = new Bundle();
		args.putInt("startRow", startRow);
		args.putInt("topicId", TopicId);
		args.putInt("userId", UserId);
		args.putString("productImagePath", productImagePath);
		args.putString("uploadImagePath", uploadImagePath);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_post_comment_list, container,
				false);
		setRootView(view);
		Bundle args = getArguments();
		// Each key falls back to the current field, so a missing key keeps whatever the field
		// already holds.
		if (args != null) {
			startRow = args.getInt("startRow", startRow);
			mTopicId = args.getInt("topicId", mTopicId);
			UserId = args.getInt("userId", UserId);
			productImagePath = args.getString("productImagePath", productImagePath);
			uploadImagePath = args.getString("uploadImagePath", uploadImagePath);
		}
		// The page listener closes this dialog: one second after a good page, or at once on an
		// error envelope.
		InformationBox.getInstance().showLoadingDialog(getActivity());
		initUI();
		// The first request uses CommentPage 1 and the startRow read above.
		loadNextPage();
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
	}


	@Override
	public void onDetach() {
		super.onDetach();

	}

	@SuppressWarnings("deprecation")
	private void initUI() {
		// The commit button and edit box must be found before initGridView, because row helpers
		// built there take both views.
		Commitview = mRootView.findViewById(R.id.btn_commit);
		mCommentEdit = (EditText) mRootView.findViewById(R.id.et_commentText);
		// The button's tag holds the reply target, set here to the topic owner.
		PostDetailFragment.CommentReplyData data = createReplyLandlordData();
		// When an inline reply completes, PostDetailListCallback reloads the list from page 1.
		mReplyCommentOnClick = new PostDetailFragment.ReplyCommentOnClickListener(mCommentEdit,new PostDetailListCallback());
		Commitview.setTag(data);
		mReplyCommentOnClick.setReportValue("帖子评论列表-回复");
		Commitview.setOnClickListener(mReplyCommentOnClick);
		
		View pickImageView=mRootView.findViewById(R.id.iv_pickedImage);
		pickImageView.setOnClickListener(new PickImageButtonOnClickListener());
		
		mCollect=(ImageView) mRootView.findViewById(R.id.iv_Collect);
		mCollect.setVisibility(View.GONE);
		initGridView();
		NewCommonTitleBar titleBar=(NewCommonTitleBar)mRootView.findViewById(R.id.title_bar_comment_list);
		// The title is the start row followed by the title string; startRow 5 gives "5" then that
		// text.
		titleBar.getTitle().setText(startRow+ getString(R.string.post_detail_comment_list_title));
		FooterBar.hideFooterBar(getActivity());
	}

	/**
	 * Points the shared reply data back at the topic itself and returns it. Because the same
	 * object comes back every time, any view holding it as a tag sees the reset.
	 */
	private PostDetailFragment.CommentReplyData createReplyLandlordData() {
		// 回复楼主：不指定被回复的用户
		if (mCommentReplyData == null) {
			mCommentReplyData = new PostDetailFragment.CommentReplyData();
		}
		mCommentReplyData.replyToUserId = 0;
		mCommentReplyData.replyToUserName = null;
		mCommentReplyData.notifyUserId = UserId;
		mCommentReplyData.parentId= mTopicId;
		 
		

		return mCommentReplyData;
	}

	/**
	 * Builds the manager and registers its ten helpers on the first call only; later calls return
	 * the same manager. The helpers therefore keep the activity and views that existed when
	 * initGridView first ran.
	 */
	private ItemViewTypeHelperManager getItemViewTypeHelperManager() {
		if (mTypeHelperManager == null) {
			mTypeHelperManager = new ItemViewTypeHelperManager();
			mViewTypeOfContent = new PostDetailContentViewTypeHelper(getActivity(), R.layout.post_detail_content);
			mTypeHelperManager.addType(mViewTypeOfContent);
			mViewTypeOfImage = new CommentDetailImageItemViewTypeHelper(getActivity(),R.layout.comment_detail_image_item, CommentDetailDataCache.getInstance(), null);
			mTypeHelperManager.addType(mViewTypeOfImage);
			mViewTypeOfInfo = new  PostDetailCiteViewTypeHelper.PostDetailCiteViewSmallTypeHelper(getActivity(),R.layout.post_info_item_new,true);
			mTypeHelperManager.addType(mViewTypeOfInfo);
			mViewTypeOfVideo = new  PostDetailVideoViewTypeHelper.PostDetailVideoViewSmallTypeHelper(getActivity(),R.layout.post_detail_video_item);
			mTypeHelperManager.addType(mViewTypeOfVideo);
			mViewTypeOfPoll =  new PostDetailPollViewTypeHelper(getActivity(), R.layout.post_poll_item);
			mTypeHelperManager.addType(mViewTypeOfPoll);
			
			
			// The head and reply-content helpers receive mCommentEdit and Commitview, which is why
			// initUI finds those views first.
			mCommentDetailContentHead = new CommentDetailContentHeadItemViewTypeHelper(getActivity(), VideoDetailDataCache.getInstance(),R.layout.comment_detail_content_head,false,false,mCommentEdit,Commitview,1);
			mTypeHelperManager.addType(mCommentDetailContentHead);
			mCommentDetailImageItem = new CommentDetailImageItemViewTypeHelper(getActivity(), R.layout.comment_detail_image_item,VideoDetailDataCache.getInstance(),new Point(16, 9));
			mTypeHelperManager.addType(mCommentDetailImageItem);
			mCommentDetailImage618Item = new CommentDetailImageItemViewTypeHelper.CommentDetailImage618ItemViewTypeHelper(getActivity(), R.layout.comment_detail_image_item,VideoDetailDataCache.getInstance(),new Point(16, 9));
			mTypeHelperManager.addType(mCommentDetailImage618Item);
			mCommentDetailReplyContent = new CommentDetailReplyContentItemViewTypeHelper(getActivity(), R.layout.comment_detail_reply_content,2, false,mCommentEdit,Commitview);
			mTypeHelperManager.addType(mCommentDetailReplyContent);
			mCommentDetailProduct = new  PostDetailProductItemViewTypeHelper.PostDetailProductItemSmallViewTypeHelper(getActivity(), R.layout.comment_detail_product_item_new,PostDetailDataCache.getInstance());
			mTypeHelperManager.addType(mCommentDetailProduct);
		}
		return mTypeHelperManager;
	}

	@SuppressWarnings({ "deprecation", "rawtypes" })
	private void initGridView() {
		// pullToRefreshGridView的初始化
		mPullRefreshGridView = (PullToRefreshGridView) mRootView.findViewById(R.id.gv_content);
		// 这个mPullRefreshGridView.getRefreshableView() 其实就是一个正常的 GridView 对象。
		mGrid = mPullRefreshGridView.getRefreshableView();
		this.btnToTop=(Button) mRootView.findViewById(R.id.ToTop);
		
		// A pull fetches the next page and appends to it rather than reloading; CommentPage and
		// hasNext decide what comes back.
		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			public void onRefresh() {
				loadNextPage();
				mIsLoadDataByPullRefresh = true;
			}
		});
		
		mGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // 当不滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // 判断滚动到顶部
                        if (mGrid.getFirstVisiblePosition() == 0) {
                            btnToTop.setVisibility(View.INVISIBLE);
                        } else {
                        	btnToTop.setVisibility(View.VISIBLE);
                        }
                        break;
					// When the user starts dragging, the button's tag is replaced with the
					// topic-owner target, the reply-to-host hint comes back and the keyboard is
					// hidden.
					case SCROLL_STATE_TOUCH_SCROLL:
						mCommentEdit.setHint(GlobalInfo.getInstance().getApplicationContext().getString(R.string.post_detail_replay_host));
						PostDetailFragment.CommentReplyData data = createReplyLandlordData();
						Commitview.setTag(data);
						InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
						break;
                }
            }
        });
		
		btnToTop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) { // 返回顶部，滚动到第一个
				// setSelection jumps to the first row without animation; the button is then hidden
				// because the list is at the top.
				mGrid.setSelection(0);
				btnToTop.setVisibility(View.INVISIBLE);
				StatisticsDataHelper.EventClickReportData data = new StatisticsDataHelper.EventClickReportData("Click");
				data.appendParam("Click", "帖子评论列表-回到顶部");
				StatisticsDataHelper.getInstance().report(data);
			}
		});
		
		// A transparent selector, so tapped rows show no highlight.
		mGrid.setSelector(new ColorDrawable(0));
		// With one column the grid acts as a vertical list.
		mGrid.setNumColumns(1);
		// The adapter starts with an empty list; rows arrive later through updateCompositeData.
		mGridAdapter = new VarietyTypeAdapter(getActivity(), getItemViewTypeHelperManager(), getGridData());
		mGrid.setAdapter(mGridAdapter);
	}

	private List<ItemViewTypeHelperManager.ItemViewData> getGridData() {
	List<ItemViewTypeHelperManager.ItemViewData> data = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
		return data;
	}

	/*
	 * 当抓取数据成功
	 */
	private void updateCompositeData() {
		// Points the adapter at the whole accumulated list each time, not just the new page, then
		// redraws.
		mGridAdapter.setListData(mAllCommentsData);
		mGridAdapter.notifyDataSetChanged();
	}

	/**
	 * 评论数据的处理（包括主楼层）
	 * 
	 * @param commentsObject
	 */
	private void updateCommentOnly(JSONObject commentsObject) {
		List<ItemViewTypeHelperManager.ItemViewData> resultComments = extractCommentsData(commentsObject, mTopicId);
		// An empty page leaves the list as it is and shows the no-more-data toast. This includes a
		// page skipped because hasNext was false, or one whose parsing failed.
		if (resultComments.size() == 0) {
			String msg = getActivity().getString(R.string.orders_list_no_more_data);
			InformationBox.getInstance().Toast(getActivity(), msg);
		} else {
			mAllCommentsData.addAll(resultComments);
			updateCompositeData();
		}
	}

	@SuppressWarnings({"unused", "unchecked"})
	private List<ItemViewTypeHelperManager.ItemViewData> extractCommentsData(JSONObject commentsObject, int topicId) {
		List<ItemViewTypeHelperManager.ItemViewData> resultComments = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
		// 仅在还有更多数据时才解析评论
		if (hasNext) {
			// Any exception, such as a missing comments array, is printed, and the method returns
			// the rows built so far.
			try {
				JSONArray comments = commentsObject.getJSONArray("comments");
				PostDetailFragment.updateCommentsNews(resultComments, productImagePath,uploadImagePath,comments, mCommentDetailContentHead,
						mViewTypeOfContent,mCommentDetailImage618Item, mViewTypeOfInfo,
						mViewTypeOfVideo, mViewTypeOfPoll, 
						mCommentDetailProduct, topicId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return resultComments;
	}

	/*
	 * 再次抓取评论数据
	 */
	private void loadNextPage() {
		// With mTopicId 12, CommentPage 1 and startRow 5 this gives
		// "beauty/comments/jump/12?pageNo=1&pageSize=20&startRow=5".
		String path = "beauty/comments/jump/"+ mTopicId + "?pageNo=" + CommentPage + "&pageSize=20&startRow="+startRow;
		PostRequestHelper.postJsonInfo(Request.Method.GET,path,
				new CommentDetailCommentsReaderListener(), null,
				new CommentsListErrorListener(GlobalInfo.getInstance().getApplicationContext()));
		mIsLoadDataByPullRefresh = true;
	}

	/*
	 * 重新抓取数据 初始化
	 */
	public void reloadCommentsData() {
		// 初始化page 和hasNext，重新设置mAllCommentsData，之后重新执行加载
		CommentPage = 1;
		hasNext = true;
		mAllCommentsData.clear();
		// The request is only sent here; the edit box below is cleared at once, before any
		// response.
		loadNextPage();
		((EditText) mRootView.findViewById(R.id.et_commentText)).setText("");
	}
	
/*
 * 处理评论列表请求的返回数据
 */
	public class CommentDetailCommentsReaderListener implements Response.Listener<JSONObject> {
		/**
		 * Handles one page. On an error envelope it closes the dialog, shows the message and ends
		 * the pull state. Otherwise it ends the pull state, appends the page, then reads hasNext.
		 */
		@Override
		public void onResponse(JSONObject response) {
			BaseCommDataParser parser = new BaseCommDataParser();
			if (parser.parse(response) != 0) {
				InformationBox.getInstance().dismissLoadingDialog();
				@SuppressWarnings("unused")
				int errno = parser.getErrorCode();
				InformationBox.getInstance().Toast(getActivity(), parser.getMessage());
				mPullRefreshGridView.onRefreshComplete();
			} else {
				try {
					JSONObject data = response.getJSONObject("data");
					mIsLoadDataByPullRefresh = false;
					// 先停止刷新
					mPullRefreshGridView.onRefreshComplete();
					updateCommentOnly(data);
					// updateCommentOnly runs before hasNext is replaced, so each page is parsed
					// under the previous response's flag. If page 1 says false, CommentPage stays
					// 1, and the next pull asks for page 1 again and parses nothing.
					hasNext = data.getBoolean("hasNext");
					if (hasNext)
						CommentPage++;
					// The Handler binds to the thread running onResponse, which is the main thread
					// under Volley's default delivery; the dialog closes 1000 ms later.
					Handler handle = new Handler();
					handle.postDelayed(new Runnable() {
						public void run() {
						InformationBox.getInstance().dismissLoadingDialog();
						}
					}, 1000);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 评论列表请求失败时结束刷新状态
	 */
	public class CommentsListErrorListener extends VolleyResponseErrorListener {
		public CommentsListErrorListener(Context context) {
			super(context);
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// Base handling runs first. The null check covers an error that arrives before
			// initGridView has set the view.
			super.onErrorResponse(error);
			if (mPullRefreshGridView != null) {
				
				mIsLoadDataByPullRefresh = false;
				mPullRefreshGridView.onRefreshComplete();
			}
		}
	}
	
	/**
	 * 给楼主回复评论后的回调
	 */
	public class PostDetailListCallback implements PostDetailFragment.ReplyHostCallback {

		/**
		 * Reloads from page 1 whatever responstatus and position say; the reload also clears the
		 * edit box.
		 */
		@Override
		public void commit(int responstatus, int position,JSONObject jsonObject) {
			reloadCommentsData();

		}
	}
}
