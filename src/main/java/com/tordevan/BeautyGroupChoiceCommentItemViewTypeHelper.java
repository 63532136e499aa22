/*
 * Binds one post row of a beauty-group feed list: createItemView finds the row's views once and
 * stores them in a ViewHolder, and updateData fills that holder with the post text and tags, the
 * main image, up to two related products and up to three comments. Clicks on collect, like, share,
 * the post and a product send network requests or open other screens, and each reports a
 * statistics event whose label depends on the host fragment's type. Like and collect state live in
 * the shared BeautyGroupChoiceContentData and change only after the server reports success or the
 * album dialog calls back, and the row is then redrawn. The nested item data also plays short
 * videos when the list's visibility tracking activates a row, using a copy cached on disk under an
 * MD5-based name when one exists and otherwise downloading it. The static file-name generator is
 * set by the constructor, so a helper must exist before any row resolves a video path.
 */
package com.tordevan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.aigestudio.downloader.bizs.DLManager;
import cn.aigestudio.downloader.interfaces.IDListener;

import com.android.volley.Request;
import com.android.volley.Response;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ShareSDKUtils;
import com.tordevan.base.UIHelper;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.BeautyGroupTagsView;
import com.tordevan.base.ui.DialogJoinAlbum;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.LoadingDataView;
import com.tordevan.base.ui.TagCloudView;
import com.tordevan.base.ui.TagImageView;
import com.stickercamera.App;
import com.volokh.danylo.video_player_manager.manager.VideoItem;
import com.volokh.danylo.video_player_manager.manager.VideoPlayerManager;
import com.volokh.danylo.video_player_manager.meta.CurrentItemMetaData;
import com.volokh.danylo.video_player_manager.meta.MetaData;
import com.volokh.danylo.video_player_manager.ui.MediaPlayerWrapper;
import com.volokh.danylo.video_player_manager.ui.VideoPlayerView;
import com.volokh.danylo.visibility_utils.items.ListItem;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.WrapperView;

/**
 * Each instance serves one row layout for the helper manager and keeps the host fragment, which
 * its click handlers use to pick statistics labels, to read that fragment's scrolling flag and to
 * forward add-comment taps.
 */
public class BeautyGroupChoiceCommentItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {
	private BaseFragment mFragment;
	private ViewHolder mCurrHolder = null;

	public BeautyGroupChoiceCommentItemViewTypeHelper(Context context, int layoutId, BaseFragment fragment) {
		super(context, layoutId);
		mFragment = fragment;
		// The generator goes into a static field that the nested item data reads when naming
		// cached video files, so each new helper replaces the one every row uses.
		nameGenerator = new Md5FileNameGenerator();
	}
	
	@Override
	public View createItemView() {
		// The base helper inflates the layout passed to the constructor; the holder built below
		// becomes the view's tag, and updateData and setActive read it back from there.
		View view = super.createItemView();
		
		final ViewHolder holder = new ViewHolder();
		holder.videoPlayerView = (VideoPlayerView) view.findViewById(R.id.video_player_view);
		holder.rootView = view.findViewById(R.id.layout_choice_comment_root);
		holder.userProductContent = (TextView)view.findViewById(R.id.tv_comment_content);
		holder.productImage = (ImageView)view.findViewById(R.id.img_product);
		holder.tagImageView = (TagImageView)view.findViewById(R.id.tag_img_user_product);
		holder.productDesc = (TextView)view.findViewById(R.id.tv_product_desc);		
		holder.collectCount = (TextView)view.findViewById(R.id.tv_collect_count);
		holder.collectImage = (ImageView)view.findViewById(R.id.img_is_collect);
		holder.likeImage = (ImageView)view.findViewById(R.id.img_is_praise);
		holder.likeCount = (TextView)view.findViewById(R.id.tv_praise_count);
		holder.comment = (View)view.findViewById(R.id.layout_all_user_comment);
		holder.comment1 = (View)view.findViewById(R.id.layout_user_comment_1);
		holder.comment2 = (View)view.findViewById(R.id.layout_user_comment_2);
		holder.comment3 = (View)view.findViewById(R.id.layout_user_comment_3);
		holder.commentCount = (TextView)view.findViewById(R.id.tv_all_comment_count);
		holder.addComment = (TextView)view.findViewById(R.id.tv_add_comment);
		holder.relevantProduct = (View)view.findViewById(R.id.layout_relevant_product);
		holder.relevantProduct1 = (View)view.findViewById(R.id.layout_product_1);
		holder.relevantProduct2 = (View)view.findViewById(R.id.layout_product_2);
		holder.relevantProductCount = (TextView)view.findViewById(R.id.tv_relevant_product_count);
		holder.share = view.findViewById(R.id.img_share);
		holder.tags = view.findViewById(R.id.layout_tags);
		holder.tagsContainer = (BeautyGroupTagsView)view.findViewById(R.id.layout_tags_container);
		holder.bottomView = view.findViewById(R.id.layout_choice_bottom);
		holder.layoutCollect = view.findViewById(R.id.layout_collect);
		holder.layoutLike = view.findViewById(R.id.layout_praise);
		view.setTag(holder);

		// The main image, the tagged image and the video player all get a height equal to the
		// screen width, so a full-width row shows each one as a square; getMainImageSize asks the
		// image loader for the same width-by-width size.
		int w = App.getApp().getScreenWidth();
		ViewGroup.LayoutParams layoutParams = holder.productImage.getLayoutParams();
		layoutParams.height = w;
		holder.tagImageView.getLayoutParams().height = w;
		holder.videoPlayerView.getLayoutParams().height = w;
		
		holder.videoPlayerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the video only switches between muted and unmuted sound; it does not
				// start or stop playback.
				if (holder.videoPlayerView.isAllVideoMute()) {
					holder.videoPlayerView.unMuteVideo();
				} else {
					holder.videoPlayerView.muteVideo();
				}
			}
		});

		// The tagged image gives way while a video plays and comes back when it stops.
		holder.videoPlayerView.addMediaPlayerListener(new MediaPlayerWrapper.MainThreadMediaPlayerListener() {
			@Override
			public void onVideoSizeChangedMainThread(int width, int height) {
				
			}
			@Override
			public void onVideoPreparedMainThread() {
				holder.tagImageView.setVisibility(View.INVISIBLE);
			}
			@Override
			public void onVideoCompletionMainThread() {
				
			}
			@Override
			public void onErrorMainThread(int what, int extra) {
				
			}
			@Override
			public void onBufferingUpdateMainThread(int percent) {
				
			}
			@Override
			public void onVideoStoppedMainThread() {
				holder.tagImageView.setVisibility(View.VISIBLE);
			}
		});

		// Giving the bottom bar its own empty listener makes it clickable, so taps on its blank
		// space stop there instead of passing to an enclosing clickable view.
		holder.bottomView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//点击空白区域不做处理
			}
		});
		
		mCurrHolder = holder;
		
		return view;
	}
	
	@Override
	public void updateData(View view, ItemViewTypeHelperManager.ItemViewData data, int position) {
		// The tag comes from createItemView, so view must have been built by this helper, and data
		// must be a BeautyGroupChoiceCommentItemViewData or the cast fails; the update call at the
		// end has an empty body here.
		ViewHolder holder = (ViewHolder)view.getTag();
		BeautyGroupChoiceCommentItemViewData itemViewData = (BeautyGroupChoiceCommentItemViewData)data;
		updateContentData(holder, itemViewData);
		updateMainImageData(holder, itemViewData);
		updateRelevantProductData(holder, itemViewData);
		updateCommentData(holder, itemViewData);
		itemViewData.update(position, holder);
	}
	
	//显示帖子信息
	public void updateContentData(final ViewHolder holder, final BeautyGroupChoiceCommentItemViewData itemViewData) {
		// The handlers set below capture this holder and contentData, and each bind replaces them,
		// so a recycled row acts on the post it currently shows.
		final BeautyGroupChoiceContentData contentData = itemViewData.postContentInfo;
		// Official posts show the plain product image with an optional title and hide the user
		// comment and the tagged image; user posts show the tagged image with the comment text
		// instead.
		if (contentData.isOffical) {
			holder.tagImageView.setVisibility(View.GONE);
			holder.productImage.setVisibility(View.VISIBLE);			
			if (!TextUtils.isEmpty(contentData.officalTitle)) {
				((View) holder.productDesc.getParent()).setVisibility(View.VISIBLE);
				holder.productDesc.setText(contentData.officalTitle);
			} else {
				((View) holder.productDesc.getParent()).setVisibility(View.GONE);
			}
			((View) holder.userProductContent.getParent()).setVisibility(View.GONE);
		} else {
			// For short videos the tagged image stays INVISIBLE if the player's prepared callback
			// already hid it, so rebinding a row whose video is showing does not cover it; any
			// other state, including GONE left by an official post, becomes VISIBLE.
			if (contentData.showType.equals("SHORT_VIDEO")) {
				if (holder.tagImageView.getVisibility() != View.INVISIBLE) {
					holder.tagImageView.setVisibility(View.VISIBLE);
				} else {
					holder.tagImageView.setVisibility(View.INVISIBLE);
				}
			} else {
				holder.tagImageView.setVisibility(View.VISIBLE);
			}
			((View) holder.productDesc.getParent()).setVisibility(View.GONE);
			holder.productImage.setVisibility(View.GONE);
			((View) holder.userProductContent.getParent()).setVisibility(View.VISIBLE);
			holder.userProductContent.setText(contentData.commentContent);
		}
		
		// A null or empty tag list hides the whole tag area.
		if (contentData.commentTags != null && contentData.commentTags.size() > 0) {
			holder.tags.setVisibility(View.VISIBLE);
			// While the list scrolls, tags are redrawn only if the container was last bound to
			// this same post, matched by mId on the stored tag; otherwise it is emptied. The
			// stored tag changes only when not scrolling. Example: a container tagged with mId 7
			// bound to mId 9 mid-scroll gets setEmptyData.
			if (isListScrolling() == false) {
				holder.tagsContainer.setTags(contentData.commentTags);
				holder.tagsContainer.setTag(contentData);
			} else {
				BeautyGroupChoiceContentData _data = (BeautyGroupChoiceContentData)holder.tagsContainer.getTag();
				if (_data == null || _data.mId != contentData.mId) {
					holder.tagsContainer.setEmptyData();
				} else {
					holder.tagsContainer.setTags(contentData.commentTags);
				}
			}
			holder.tagsContainer.setOnTagClickListener(new TagCloudView.OnTagClickListener() {
				@Override
				public void onTagClick(int position, TagCloudView.TagItem tagItem) {
					UIHelper.goToPostTagFragment(mContext, tagItem.mId, tagItem.mName);
				}
			});
		} else {
			holder.tags.setVisibility(View.GONE);
		}
		// Icons and counts come straight from contentData, which only changeCollectStatus and
		// postPraise change after a successful request.
		if (contentData.isCollect) {
			holder.collectImage.setImageResource(R.drawable.beauty_group_collect);
		} else {
			holder.collectImage.setImageResource(R.drawable.beauty_group_not_collect);
		}
		
		holder.collectCount.setText("" + contentData.collectCount);
		if (contentData.isLike) {
			holder.likeImage.setImageResource(R.drawable.bottom_praise);
		} else {
			holder.likeImage.setImageResource(R.drawable.bottom_unpraise);
		}
		
		holder.likeCount.setText("" + contentData.likeCount);

		holder.layoutCollect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A collected post is uncollected by a direct request whose listener flips the
				// state on success; an uncollected one opens the album dialog, whose callback does
				// the flip.
				if (contentData.isCollect) {
					postCancelCollect(contentData.postId, contentData.showType, new CollectSuccessListener(holder, contentData));
					//此处打点
					StatisticsDataHelper.EventClickReportData statisticsData = new StatisticsDataHelper.EventClickReportData("Click");
					statisticsData.appendParam("Click", mFragment instanceof BeautyGroupChoiceFragment ? "美妆圈精华－取消收藏" : "美妆圈关注－取消收藏");
					StatisticsDataHelper.getInstance().report(statisticsData);
				} else {
					// The album dialog gets an empty image URL when the row has no main image.
					String imageUrl = "";
					if (null != itemViewData.mainImageItem) {
						imageUrl = itemViewData.mainImageItem.imgPath;
					}
					postCollect(mContext, contentData.postId, contentData.showType, imageUrl, new JoinAlbumSuccess(holder, contentData));
					//此处打点
					StatisticsDataHelper.EventClickReportData statisticsData = new StatisticsDataHelper.EventClickReportData("Click");
					statisticsData.appendParam("Click", mFragment instanceof BeautyGroupChoiceFragment ? "美妆圈精华－收藏" : "美妆圈关注－收藏");
					StatisticsDataHelper.getInstance().report(statisticsData);
				}
			}
		});
		//点赞
		holder.layoutLike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The like request is asynchronous, so isLike is still the value from before the
				// tap when it is read just below, and the label names the action the user asked
				// for.
				postPraise(holder, contentData);
				if (contentData.isLike) {
					//此处打点
					StatisticsDataHelper.EventClickReportData statisticsData = new StatisticsDataHelper.EventClickReportData("Click");
					statisticsData.appendParam("Click", mFragment instanceof BeautyGroupChoiceFragment ? "美妆圈精华－取消点赞" : "美妆圈关注－取消点赞");
					StatisticsDataHelper.getInstance().report(statisticsData);
				} else {
					//此处打点
					StatisticsDataHelper.EventClickReportData statisticsData = new StatisticsDataHelper.EventClickReportData("Click");
					statisticsData.appendParam("Click", mFragment instanceof BeautyGroupChoiceFragment ? "美妆圈精华－点赞" : "美妆圈关注－点赞");
					StatisticsDataHelper.getInstance().report(statisticsData);
				}
			}
		});
		
		holder.rootView.setOnClickListener(new StatisticsDataHelper.OnClickListenerWithStatistics(mFragment instanceof BeautyGroupChoiceFragment ? "美妆圈精华－跳转到帖子详情" : "美妆圈关注－跳转到帖子详情") {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				// postId must hold a decimal integer, since Integer.parseInt converts it for the
				// detail screen.
				UIHelper.goToPostDetail(mContext, Integer.parseInt(contentData.postId));
			}
		});
		holder.share.setOnClickListener(new StatisticsDataHelper.OnClickListenerWithStatistics(mFragment instanceof BeautyGroupChoiceFragment ? "美妆圈精华－分享" : "美妆圈关注－分享") {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				// The share screen opens only after the share request returns successfully.
				requestShareContent(mContext, contentData.postId);
			}
		});
	}
	
	private void postPraise(final ViewHolder holder, final BeautyGroupChoiceContentData contentData) {
		// likeStatus asks for the opposite of the current state: 0 when the post is already liked,
		// so it is unliked, and 1 when it is not.
		String url = "beauty/post/like?" + "postId=" + contentData.postId + "&postUserId=" + contentData.userId + "&likeStatus=" + (contentData.isLike ? "0" : "1");
		// The loading dialog shown here is dismissed first thing in the response listener.
		InformationBox.getInstance().showLoadingDialog(mContext);
		PostRequestHelper.postJsonInfo(Request.Method.GET, url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				InformationBox.getInstance().dismissLoadingDialog();
				BaseCommDataParser httpResult = new BaseCommDataParser();
				// A zero parse result counts as success, and only then do the count, icon and
				// isLike change, with the branch picked by the state before the flip. Example: a
				// liked post with likeCount 10 becomes unliked with 9.
				if (httpResult.parse(jsonObject) == 0) {
					PostDetailFragment.ScaleAnimation(holder.likeImage);
					if (contentData.isLike) {
						contentData.likeCount--;
						holder.likeImage.setImageResource(R.drawable.bottom_unpraise);
					} else {
						contentData.likeCount++;
						holder.likeImage.setImageResource(R.drawable.bottom_praise);
						
						// Only a new like can bring up the no-user-photo tip popup.
						PopupNoUserPhotoTipFragment.NoUserPhotoTipPopupControler.getInstance().popupIfNeeded(mContext);
					}
					contentData.isLike = !contentData.isLike;
					holder.likeCount.setText("" + contentData.likeCount);
				} else {
					httpResult.getErrorCode();
					InformationBox.getInstance().Toast(mContext, httpResult.getMessage());
				}
			}
		}, null);
	}
	
	//列表是否正在滚动
	private boolean isListScrolling() {
		// Reads the static scrolling flag of whichever of the three fragment types hosts this
		// helper; any other host counts as never scrolling, so binding there always redraws tags
		// and tag markers in full.
		boolean isListScrolling = false;
		if (mFragment instanceof BeautyGroupChoiceFragment) {
			isListScrolling = BeautyGroupChoiceFragment.mIsListScrolling;
		} else if (mFragment instanceof BeautyGroupFollowFragment) {
			isListScrolling = BeautyGroupFollowFragment.mIsListScrolling;
		} else if (mFragment instanceof BeautyGroupCourseFragment) {
			isListScrolling = BeautyGroupCourseFragment.mIsListScrolling;
		}
		return isListScrolling;
	}
	
	/**
	 * 收藏接口
	 * 
	 * @param postId
	 * @param type
	 */
	public static void postCollect(Context ctx, String postId, String type, String imageUrl,
			AddAlbumFragment.OnJoinAlbumSuccessCallback callback) {
		// No request is sent in this method: the post id, type and image URL go to the album
		// dialog, and callback runs when that dialog reports success.
		DialogJoinAlbum.DialogAlbumBean bean = new DialogJoinAlbum.DialogAlbumBean();
		bean.postId = postId;
		bean.postType = type;
		bean.imageUrl = imageUrl;

		DialogJoinAlbum diag = new DialogJoinAlbum(ctx, bean, callback);
		diag.showDialog();
	}

	/**
	 * 取消收藏接口
	 * 
	 * @param postId
	 * @param type
	 */
	public static void postCancelCollect(String postId, String type, Response.Listener listener) {
		// The cancel request is a GET whose URL carries only the post id; listener gets the raw
		// reply and decides what changes.
		String url = "beauty/post/collect/cancel?postId=" + postId;
		PostRequestHelper.postJsonInfo(Request.Method.GET, url, listener, null);
	}
	
	/**
	 * 收藏按钮缩放动画
	 * 
	 * @param view
	 */
	public static void collectScaleAnimation(View view) {
		// Both axes scale together from 1 to 1.5 and back to 1 over 2000 ms, so the icon swells
		// and returns to its normal size.
		AnimatorSet as = new AnimatorSet();
		as.setDuration(2000);
		as.playTogether(ObjectAnimator.ofFloat(view, "scaleY", new float[] { 1.f, 1.5f, 1.f }),
				ObjectAnimator.ofFloat(view, "scaleX", new float[] { 1.f, 1.5f, 1.f }));
		as.start();
	}
	
	/**
	 * 修改收藏按钮状态
	 * 
	 * @param content
	 */
	private void changeCollectStatus(BeautyGroupChoiceContentData content, ViewHolder holder){
		// The branch follows the state before the flip at the end: an uncollected post with
		// collectCount 5 becomes collected with 6 and animates; a collected one drops by one with
		// no animation.
		if (!content.isCollect) {
			content.collectCount++;
			holder.collectImage.setImageResource(R.drawable.beauty_group_collect);
			collectScaleAnimation(holder.collectImage);
		} else {
			holder.collectImage.setImageResource(R.drawable.beauty_group_not_collect);
			content.collectCount--;
		}
		content.isCollect = !content.isCollect;
		holder.collectCount.setText("" + content.collectCount);
	}
	
	/**
	 * Handles the reply to the cancel-collect request for the holder and content captured at the
	 * time of the tap.
	 */
	public class CollectSuccessListener implements Response.Listener<JSONObject>{
		private BeautyGroupChoiceContentData content;
		private ViewHolder holder;

		public CollectSuccessListener(ViewHolder holder ,BeautyGroupChoiceContentData content) {
			this.content = content;
			this.holder = holder;
		}

		@Override
		public void onResponse(JSONObject response) {
			InformationBox.getInstance().dismissLoadingDialog();
			BaseCommDataParser httpResult = new BaseCommDataParser();
			// As with likes, only a zero parse result changes state; otherwise the server message
			// is shown as a toast.
			if (httpResult.parse(response) == 0) {
				changeCollectStatus(content, holder);
			} else {
				httpResult.getErrorCode();
				InformationBox.getInstance().Toast(mContext, httpResult.getMessage());
			}
		}
	}
	
	/**
	 * Callback given to the album dialog; on success it flips the captured post to collected and
	 * updates its count and icon.
	 */
	private class JoinAlbumSuccess implements AddAlbumFragment.OnJoinAlbumSuccessCallback {
		private BeautyGroupChoiceContentData content;
		private ViewHolder holder;

		public JoinAlbumSuccess(ViewHolder holder ,BeautyGroupChoiceContentData content) {
			this.content = content;
			this.holder = holder;
		}

		@Override
		public void onSuccess() {
			changeCollectStatus(content, holder);
		}
	}
	
	public void updateMainImageData(ViewHolder holder, BeautyGroupChoiceCommentItemViewData data) {
		// Official posts load the plain image at the cached screen-width size. User posts load
		// into the tagged image under the same scrolling rule as the tags: during a scroll, tag
		// markers are drawn only if the view was last bound to this post by mId, otherwise only
		// the picture loads, and the stored tag changes only when not scrolling.
		CommentDetailImageItemViewTypeHelper.CommentDetailImageItem imageData = data.mainImageItem;
		BeautyGroupChoiceContentData contentData = data.postContentInfo;
		if (imageData != null) {
			if (contentData.isOffical) {
				ImageLoaderUtils.loadImage(holder.productImage, imageData.imgPath, R.color.default_image_color, getMainImageSize());
			} else {
				if (isListScrolling() == false) {
					holder.tagImageView.loadImage(imageData.imgPath, imageData.tagItems);
					holder.tagImageView.setTag(contentData);
				} else {
					BeautyGroupChoiceContentData _contentData = (BeautyGroupChoiceContentData)holder.tagImageView.getTag();
					if (_contentData == null || _contentData.mId != contentData.mId) {
						holder.tagImageView.loadImageWithoutTags(imageData.imgPath);
					} else {
						holder.tagImageView.loadImage(imageData.imgPath, imageData.tagItems);
					}
				}
			}
		} else {
			// Without a main image, both the product image and the tagged image get the placeholder color.
			holder.productImage.setImageResource(R.color.default_image_color);
			holder.tagImageView.getImageView().setImageResource(R.color.default_image_color);
		}
	}
	
	public void updateRelevantProductData(ViewHolder holder, BeautyGroupChoiceCommentItemViewData data) {
		// A null or empty list hides the section. Otherwise only the first two products get cards
		// while the count text shows the full list size, so three products show a count of 3 with
		// two cards. The items must be CommentDetailProductItem or the casts fail.
		List<ItemViewTypeHelperManager.ItemViewData> itemDataList = data.postProducts;
		if (itemDataList != null && itemDataList.size() > 0) {
			holder.relevantProduct.setVisibility(View.VISIBLE);
			int count = itemDataList.size();
			holder.relevantProductCount.setText(String.format(mContext.getString(R.string.beauty_group_relevant_product_count), count));
			if (count == 1) {
				updateRelevantProductItemData(holder.relevantProduct1, (CommentDetailProductItemViewTypeHelper.CommentDetailProductItem)itemDataList.get(0));
				updateRelevantProductItemData(holder.relevantProduct2, null);
			} else {
				updateRelevantProductItemData(holder.relevantProduct1, (CommentDetailProductItemViewTypeHelper.CommentDetailProductItem)itemDataList.get(0));
				updateRelevantProductItemData(holder.relevantProduct2, (CommentDetailProductItemViewTypeHelper.CommentDetailProductItem)itemDataList.get(1));
			}
		} else {
			holder.relevantProduct.setVisibility(View.GONE);
		}
	}
	
	private void updateRelevantProductItemData(View productItem, final CommentDetailProductItemViewTypeHelper.CommentDetailProductItem commentDetailProductItem) {
		// A null item hides its card, which is how a single product clears the second card of a
		// recycled row.
		if (commentDetailProductItem != null) {
			productItem.setVisibility(View.VISIBLE);
			ImageView productImg = (ImageView)productItem.findViewById(R.id.img_relevant_product);
			TextView productNameText = (TextView)productItem.findViewById(R.id.tv_relevant_product_desc);
			TextView priceText = (TextView)productItem.findViewById(R.id.tv_relevant_product_price);
			// Thumbnails load at the cached 68dp square from getRelevantImageSize.
			ImageLoaderUtils.loadImage(productImg,commentDetailProductItem.imgPath, R.color.default_image_color, getRelevantImageSize());
			productNameText.setText(commentDetailProductItem.productName);
			// The price is passed scaled to hundredths, so 12.5 becomes 1250, rounded to the
			// nearest.
			priceText.setText(Utility.getInstance().getMoneyFormatText((int) Math.round(commentDetailProductItem.price * 100)));
			// Any host other than BeautyGroupChoiceFragment, the course fragment included, gets
			// the second label.
			String statisticsMsg = (mFragment instanceof BeautyGroupChoiceFragment ) ? "美妆圈精华－跳转到商品详情" : "美妆圈关注－跳转到商品详情";
			productItem.setOnClickListener(new StatisticsDataHelper.OnClickListenerWithStatistics(statisticsMsg) {
				@Override
				public void onClick(View v) {
					super.onClick(v);
					// productId becomes a string by concatenation; the CPS info is passed on
					// unchanged.
					UIHelper.goToProductDetail(mContext, ""+commentDetailProductItem.productId, commentDetailProductItem.mCPSInfo);
				}
			});
		} else {
			productItem.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Built on first use and then reused for every row this helper binds; the 68dp side is
	 * converted to pixels through GlobalInfo.
	 */
	private Point mRelevantProductImageSize;
	private Point getRelevantImageSize() {
		if (null == mRelevantProductImageSize) {
			int size = GlobalInfo.getInstance().dip2px(68);
			mRelevantProductImageSize = new Point(size, size);
		}
		return mRelevantProductImageSize;
	}
	
	/**
	 * Built once from the screen width and kept for the helper's life, so later rows reuse the
	 * first value.
	 */
	private Point mMainImageSize;
	private Point getMainImageSize() {
		if (null == mMainImageSize) {
			int size = App.getApp().getScreenWidth();
			mMainImageSize = new Point(size, size);
		}
		return mMainImageSize;
	}
	
	public void updateCommentData(ViewHolder holder, final BeautyGroupChoiceCommentItemViewData data) {
		// A null or empty floor list hides the comment block; otherwise up to three floors fill
		// the fixed slots, and any further floors are not shown.
		List<BeautyGroupChoiceFloorItemData> commentFloors = data.commentFloors;
		if (commentFloors == null || commentFloors.size() == 0) {
			holder.comment.setVisibility(View.GONE);
		} else {
			holder.comment.setVisibility(View.VISIBLE);
			int count = commentFloors.size();
			// The count text uses the separate commentCount field, not the list size, so it can be
			// above three while only three comments show.
			holder.commentCount.setText(String.format(mContext.getString(R.string.beauty_group_post_comment_count), data.commentCount));
			if (count == 1) {
				updateCommentItemData(holder.comment1, commentFloors.get(0));
				updateCommentItemData(holder.comment2, null);
				updateCommentItemData(holder.comment3, null);
			} else if (count == 2) {
				updateCommentItemData(holder.comment1, commentFloors.get(0));
				updateCommentItemData(holder.comment2, commentFloors.get(1));
				updateCommentItemData(holder.comment3, null);
			} else {
				updateCommentItemData(holder.comment1, commentFloors.get(0));
				updateCommentItemData(holder.comment2, commentFloors.get(1));
				updateCommentItemData(holder.comment3, commentFloors.get(2));
			}
		}
		
		holder.addComment.setOnClickListener(new View.OnClickListener() {

			// Forwarded only when the host extends BeautyGroupListBaseFragment and the post data
			// exists; userId and postId must parse as decimal integers.
			@Override
			public void onClick(View v) {//添加评论按钮点击不做打点处理
				//普通评论
				if(mFragment instanceof BeautyGroupListBaseFragment && null != data && null != data.postContentInfo) {
					((BeautyGroupListBaseFragment)mFragment).addCommentButtonClick(Integer.parseInt(data.postContentInfo.userId), Integer.parseInt(data.postContentInfo.postId), data.postContentInfo.nickName);
				}
			}
		});
	}
	
	public void updateCommentItemData(View commentItem, BeautyGroupChoiceFloorItemData commentFloor) {
		// A null floor hides the slot; this is how a count of one or two clears the extra slots of
		// a recycled row.
		if (commentFloor == null) {
			commentItem.setVisibility(View.GONE);
		} else {
			commentItem.setVisibility(View.VISIBLE);
			TextView nickNameText = (TextView)commentItem.findViewById(R.id.tv_comment_user_name);
			TextView commentText = (TextView)commentItem.findViewById(R.id.tv_comment_user_content);
			nickNameText.setText(commentFloor.userName);
			commentText.setText(commentFloor.content);
		}
	}
	
	/**
	 * 分享
	 * 
	 * @param context
	 */
	public static void requestShareContent(final Context context, String postId) {
		// The post id is the last segment of the share path. On success data.shareInfo is stored
		// through ShareSDKUtils before the share activity starts; a body without that object only
		// prints the stack trace and opens nothing.
		String url = "/beauty/post/shareV2/" + postId;
		PostRequestHelper.postJsonInfo(Request.Method.GET, url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				BaseCommDataParser httpResult = new BaseCommDataParser();
				if (httpResult.parse(jsonObject) == 0) {
					try {
						ShareSDKUtils.setShareInfo(jsonObject.getJSONObject("data").getJSONObject("shareInfo"));
						Intent intent = new Intent(context, ShareEntryModuleActivity.class);
						context.startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					InformationBox.getInstance().Toast(context, httpResult.getMessage());
				}
			}
		}, null, new LoadingDataView(context));
	}
	
    /**
     * Static, so one value is shared by every row and helper: the URL of the last video started by
     * setActive, set back to empty once that video is stopped.
     */
    private static String oldVideoUrl;
    private View mSmallVideoContainer;
    /**
     * The cached file name is this generator's hash of the video URL plus .mp4, or plus .tmp while
     * the download is running.
     */
    private static Md5FileNameGenerator nameGenerator;
    
	/**
	 * Row data that also serves as a video list item: the visibility tracker can measure, activate
	 * and deactivate the row, and activation starts or stops playback through the manager given at
	 * construction.
	 */
	public static class BeautyGroupChoiceCommentItemViewData extends ItemViewTypeHelperManager.ItemViewData implements VideoItem, ListItem {
		public CommentDetailImageItemViewTypeHelper.CommentDetailImageItem mainImageItem;
		public BeautyGroupChoiceContentData postContentInfo;
		public List<ItemViewTypeHelperManager.ItemViewData> postProducts;
		public List<BeautyGroupChoiceFloorItemData> commentFloors;
		public int commentCount;
		/**
		 * Used by setActive and deactivate; playNewVideo and stopPlayback act on the manager
		 * passed to them.
		 */
		private final VideoPlayerManager<MetaData> mVideoPlayerManager;
		/**
		 * Reused by getLocalVisibleRect on each call, so measuring visibility creates no new Rect.
		 */
		private final Rect mCurrentViewRect = new Rect();
		
		protected BeautyGroupChoiceCommentItemViewData(VideoPlayerManager<MetaData> videoPlayerManager) {
			mVideoPlayerManager = videoPlayerManager;
		}
		
		/**
		 * Called last by updateData with the row position and holder; the body is empty.
		 */
		public void update(int position, ViewHolder holder) {
		}

		/**
		 * Plays the cached .mp4 when isFileExist finds it and streams videoUrl otherwise;
		 * postContentInfo must be set before this runs.
		 */
		@Override
		public void playNewVideo(MetaData currentItemMetaData, VideoPlayerView player, VideoPlayerManager<MetaData> videoPlayerManager) {
			Debuger.printfLog(BeautyGroupChoiceCommentItemViewTypeHelper.class.getSimpleName() + ">>>" + "playNewVideo");
			Debuger.printfLog(BeautyGroupChoiceCommentItemViewTypeHelper.class.getSimpleName() + ">>>" + "videoUrl:" + postContentInfo.videoUrl);
			if (isFileExist(postContentInfo.videoUrl)) {
				String path = getFilePath(postContentInfo.videoUrl);
				Debuger.printfLog(BeautyGroupChoiceCommentItemViewTypeHelper.class.getSimpleName() + ">>>" + "play local file:" + path);
				videoPlayerManager.playNewVideo(currentItemMetaData, player, path);
			} else {
				Debuger.printfLog(BeautyGroupChoiceCommentItemViewTypeHelper.class.getSimpleName() + ">>>" + "play network url");
				videoPlayerManager.playNewVideo(currentItemMetaData, player, postContentInfo.videoUrl);
			}
		}

		/**
		 * Logs the URL only when there is one; stopAnyPlayback runs in every case and stops
		 * whatever that manager is playing, not just this row's video.
		 */
		@Override
		public void stopPlayback(VideoPlayerManager videoPlayerManager) {
			if (postContentInfo != null && !TextUtils.isEmpty(postContentInfo.videoUrl)) {
				Debuger.printfLog(BeautyGroupChoiceCommentItemViewTypeHelper.class.getSimpleName() + ">>>" + "stopPlayback:" + postContentInfo.videoUrl);
			}
			videoPlayerManager.stopAnyPlayback();
		}

		/**
		 * Rows arrive wrapped in the sticky-headers WrapperView; only a wrapped item whose tag is
		 * this helper's ViewHolder is handled, and anything else is ignored.
		 */
		@Override
		public void setActive(View newActiveView, int newActiveViewPosition) {
			Debuger.printfLog(BeautyGroupChoiceCommentItemViewTypeHelper.class.getSimpleName() + ">>>" + "newActiveViewPosition:" + newActiveViewPosition);
			if (newActiveView != null && newActiveView instanceof WrapperView) {
				WrapperView wrapperView = (WrapperView)newActiveView;
				View newItem = wrapperView.getItem();
				if (newItem != null && newItem.getTag() != null && newItem.getTag() instanceof ViewHolder) {
					ViewHolder holder = (ViewHolder)newItem.getTag();
					// A short-video post with a URL is recorded as the current video, starts
					// playing and also starts a download so later plays can use the local copy.
					// Any other post, if a video was recorded, stops that download and all
					// playback and clears the record, so a row without video silences the last
					// one.
					if (postContentInfo != null && !TextUtils.isEmpty(postContentInfo.videoUrl) && postContentInfo.showType.equals("SHORT_VIDEO")) {
						oldVideoUrl = postContentInfo.videoUrl;
						playNewVideo(new CurrentItemMetaData(newActiveViewPosition, newActiveView), holder.videoPlayerView, mVideoPlayerManager);
						downloadVideo(postContentInfo.videoUrl);
					} else if (!TextUtils.isEmpty(oldVideoUrl)) {
						DLManager.getInstance(GlobalInfo.getInstance().getContext()).dlStop(oldVideoUrl);
						stopPlayback(mVideoPlayerManager);
						oldVideoUrl = "";
					}
				}
			}
		}
		
		/**
		 * Looks for the MD5 name plus .mp4 in the cache directory. If the directory is missing it
		 * is created, along with its parent, and the result is false with no file check; a .tmp
		 * download still in progress also counts as absent.
		 */
		private boolean isFileExist(String url) {
			boolean result = false;
			File downloadDir = new File(GlobalInfo.getSdVideoDownloadCachePath());
			if (!downloadDir.exists()) {
				if (!downloadDir.getParentFile().exists()) {
					downloadDir.getParentFile().mkdirs();
				}
				downloadDir.mkdirs();
			} else {
				String fileName = nameGenerator.generate(url) + ".mp4";
				File f = new File(downloadDir, fileName);
				if (f.exists() && f.isFile()) {
					result = true;
				}
			}
			return result;
		}
		
		/**
		 * Builds the same .mp4 path that isFileExist checks, without touching the disk.
		 */
		private String getFilePath(String url) {
			File downloadDir = new File(GlobalInfo.getSdVideoDownloadCachePath());
			String fileName = nameGenerator.generate(url) + ".mp4";
			File f = new File(downloadDir, fileName);
			return f.getAbsolutePath();
		}
		
		/**
		 * Downloads to the MD5 name plus .tmp and renames to .mp4 only in onFinish, so isFileExist
		 * never mistakes a partial file for a finished one; nothing starts when the .mp4 is
		 * already present.
		 */
		private void downloadVideo(String url) {
			if (!isFileExist(url)) {
				String fileName = nameGenerator.generate(url) + ".tmp";
				Debuger.printfLog(BeautyGroupChoiceCommentItemViewTypeHelper.class.getSimpleName() + ">>>" + "downloadVideo:" + fileName);
				DLManager.getInstance(GlobalInfo.getInstance().getContext())
						.dlStart(url, GlobalInfo.getSdVideoDownloadCachePath(), fileName, new IDListener() {
							@Override
							public void onPrepare() {
							}
							@Override
							public void onStart(String realFileName, String fileType, long fileSize) {
							}
							@Override
							public void onProgress(long fileSize, float downloadSpeed) {
							}
							@Override
							public void onStop(long fileSize) {
							}
							@Override
							public void onFinish(File downloadFile) {
								String path = downloadFile.getAbsolutePath();
								// Replaces the last extension, so cache/abc.tmp becomes
								// cache/abc.mp4; a path with no dot is left as it is.
								int index = path.lastIndexOf(".");
								if (index > -1 && index < path.length()) {
									path = path.substring(0, index) + ".mp4";
									File newFile = new File(path);
									downloadFile.renameTo(newFile);
								}
							}

							@Override
							public void onError(int status, String error) {
							}
						});
			}
		}
		
		/**
		 * Called when the tracker moves away from this row; stops playback through the stored
		 * manager when there is one.
		 */
		@Override
		public void deactivate(View currentView, int position) {
			if (mVideoPlayerManager != null) {
				stopPlayback(mVideoPlayerManager);
			}
		}

		@Override
		public int getVisibilityPercents(View currentView) {
			// Starts at 100, which is returned when the view is not cut at either edge; a null
			// view gives 0.
			int percents = 100;

			if (Debuger.getDebugMode()){
				Debuger.printfLog(">> getVisibilityPercents currentView " + currentView);
			}

			if (currentView == null) {
				percents = 0;
				return percents;
			}
			
			currentView.getLocalVisibleRect(mCurrentViewRect);
			
			if (Debuger.getDebugMode()){
				Debuger.printfLog("getVisibilityPercents" +
						" mCurrentViewRect top " + mCurrentViewRect.top +
						", left " + mCurrentViewRect.left +
						", bottom " + mCurrentViewRect.bottom +
						", right " + mCurrentViewRect.right);
			}
			
			int height = currentView.getHeight();

			if (Debuger.getDebugMode()){
				Debuger.printfLog("getVisibilityPercents height " + height);
			}

			// The top test comes first, so a view cut at both edges is measured from its top.
			// Example: height 400 with visible top 100 gives (400 - 100) * 100 / 400 = 75; integer
			// division drops the fraction, so 1 of 3 pixels hidden gives 66.
			if (viewIsPartiallyHiddenTop()) {
				// view is partially hidden behind the top edge
				percents = (height - mCurrentViewRect.top) * 100 / height;
			} else if (viewIsPartiallyHiddenBottom(height)) {
				// Example: height 400 with visible bottom 300 gives 300 * 100 / 400 = 75.
				percents = mCurrentViewRect.bottom * 100 / height;
			}


			if (Debuger.getDebugMode()){
				Debuger.printfLog("<< getVisibilityPercents, percents " + percents);
			}

			return percents;
		}

		/**
		 * True when the visible part ends above the view's bottom edge and its bottom is greater
		 * than zero.
		 */
		private boolean viewIsPartiallyHiddenBottom(int height) {
			return mCurrentViewRect.bottom > 0 && mCurrentViewRect.bottom < height;
		}

		/**
		 * True when the visible part starts below the view's top edge.
		 */
		private boolean viewIsPartiallyHiddenTop() {
			return mCurrentViewRect.top > 0;
		}
	}
	
	/**
	 * Per-post state shared by the row's click handlers; the like and collect flags and counts are
	 * changed here after success, so rebinding the row shows the new values.
	 */
	public static class BeautyGroupChoiceContentData {
		/**
		 * Used only to tell whether a recycled view was last bound to this same post; postId is
		 * the string sent to the server.
		 */
		public int mId;
		public String postId;
		public String nickName;
		public String userId;
		public String officalTitle;
		public String commentContent;
		public List<TagCloudView.TagItem> commentTags;
		public boolean isCollect;
		public int collectCount;
		public boolean isLike;
		public int likeCount;
		public boolean isOffical;
		/**
		 * Compared with equals in updateContentData for user posts, so it must not be null there;
		 * SHORT_VIDEO marks a post whose videoUrl setActive plays.
		 */
		public String showType;
		public String videoUrl;
	}
	
	/**
	 * One comment shown under the post: the author's name and the text.
	 */
	public static class BeautyGroupChoiceFloorItemData {
		public String content;
		public String userName;
	}
	
	/**
	 * Views found once per row in createItemView and stored as the row's tag, which setActive also
	 * checks to recognize rows of this type.
	 */
	private class ViewHolder {
		public VideoPlayerView videoPlayerView;
		public View comment;
		public View comment1;
		public View comment2;
		public View comment3;
		public View rootView;
		public TextView userProductContent;
		public ImageView productImage;
		public TagImageView tagImageView;
		public TextView productDesc;
		public TextView collectCount;
		public ImageView collectImage;
		public ImageView likeImage;
		public TextView likeCount;
		public TextView commentCount;
		public TextView addComment;
		public View relevantProduct;
		public View relevantProduct1;
		public View relevantProduct2;
		public TextView relevantProductCount;
		public View share;
		public BeautyGroupTagsView tagsContainer;
		public View tags;
		public View bottomView;
		public View layoutCollect;
		public View layoutLike;
	}
}
