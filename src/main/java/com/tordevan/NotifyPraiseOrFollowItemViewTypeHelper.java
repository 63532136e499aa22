/*
 * Shows like, follow and mention notification rows: the replying user's avatar and name, a status
 * icon and text, and a time string. For LIKE and AT items it also shows a post section, labeled
 * and colored by post type, while FOLLOW hides that section. Each bind builds a click listener
 * from the item's post type and ids, as the video row helper does.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.ItemViewTypeHelperManager;

public class NotifyPraiseOrFollowItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper
{

	public NotifyPraiseOrFollowItemViewTypeHelper(Context context, int viewLayoutId)
	{
		super(context, viewLayoutId);
	}

	@Override
	public View createItemView()
	{
		View convertView = super.createItemView();

		ViewHolder holder = new ViewHolder();
		holder.mAvatar = (ImageView) convertView.findViewById(R.id.image_avatar);
		holder.mName = (TextView) convertView.findViewById(R.id.text_reply_name);
		holder.mTime = (TextView) convertView.findViewById(R.id.text_notify_time);
		holder.mStatusImage = (ImageView) convertView.findViewById(R.id.image_status);
		holder.mStatusText = (TextView) convertView.findViewById(R.id.text_status);
		holder.mCommentOrVideoText = (TextView) convertView.findViewById(R.id.text_notify_comment_or_video);
		holder.mLine = convertView.findViewById(R.id.view_line);
		holder.mPostsContentText = (TextView) convertView.findViewById(R.id.text_notify_posts_content);
		holder.mNotifyReplyPostsLayout = (LinearLayout) convertView.findViewById(R.id.layout_notify_reply_posts);
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	public void updateData(View convertView, ItemViewTypeHelperManager.ItemViewData data, int position)
	{
		ViewHolder holder = (ViewHolder) convertView.getTag();
		NotifyReplyItemViewTypeHelper.NotifyItem notifyItem = (NotifyReplyItemViewTypeHelper.NotifyItem) data;

		convertView.setOnClickListener(new NotifyReplyItemViewTypeHelper.NotifyItemClickListener(mContext, notifyItem.postType,
				notifyItem.postId, notifyItem.commentId));

		// A null or empty avatar URL falls back to the default avatar drawable without loading
		// anything.
		if (!TextUtils.isEmpty(notifyItem.replyUserHeadurl))
		{
			// measure(0, 0) passes UNSPECIFIED specs, giving the avatar a measured width before
			// layout. That width is sent to the loader as the requested image width.
			holder.mAvatar.measure(0, 0);
			ImageLoaderUtils.loadImage(holder.mAvatar, notifyItem.replyUserHeadurl, R.drawable.sd_mrtx,
					new Point(holder.mAvatar.getMeasuredWidth(), 0));
		} else
		{
			holder.mAvatar.setImageResource(R.drawable.sd_mrtx);
		}
		holder.mName.setText(notifyItem.replyUserName);

		// notifyType must not be null. AT sets its text to INVISIBLE rather than GONE, so the
		// text's space stays in the layout. Any type other than the three listed leaves the
		// previous icon and text on a recycled row.
		if (notifyItem.notifyType.equals("LIKE"))
		{
			holder.mStatusImage.setBackgroundResource(R.drawable.xx_zan);
			holder.mStatusText.setVisibility(View.VISIBLE);
			holder.mStatusText.setText(R.string.notify_praise);
		} else if (notifyItem.notifyType.equals("FOLLOW"))
		{
			holder.mStatusImage.setBackgroundResource(R.drawable.xx_gz);
			holder.mStatusText.setText(R.string.notify_follow);
			holder.mStatusText.setVisibility(View.VISIBLE);
		} else if (notifyItem.notifyType.equals("AT"))
		{
			holder.mStatusImage.setBackgroundResource(R.drawable.xx_at);
			holder.mStatusText.setVisibility(View.INVISIBLE);
		}

		// The post section is shown only for LIKE and AT. FOLLOW and any other type hide it with
		// GONE.
		if (notifyItem.notifyType.equals("LIKE") || notifyItem.notifyType.equals("AT"))
		{
			holder.mNotifyReplyPostsLayout.setVisibility(View.VISIBLE);
			if (notifyItem.postType.equals("VIDEO"))
			{
				holder.mCommentOrVideoText.setText(R.string.beauty_group_video);
				holder.mCommentOrVideoText.setTextColor(mContext.getResources().getColor(R.color.blue_lite));
				holder.mLine.setBackgroundColor(mContext.getResources().getColor(R.color.blue_lite));
			} else if (notifyItem.postType.equals("SHOW"))
			{
				holder.mCommentOrVideoText.setText(R.string.beauty_group_comment);
				holder.mCommentOrVideoText.setTextColor(mContext.getResources().getColor(R.color.red_lite));
				holder.mLine.setBackgroundColor(mContext.getResources().getColor(R.color.red_lite));
			} else if (notifyItem.postType.equals("POST"))
			{
				holder.mCommentOrVideoText.setText(R.string.beauty_group_post);
				holder.mCommentOrVideoText.setTextColor(mContext.getResources().getColor(R.color.red_lite));
				holder.mLine.setBackgroundColor(mContext.getResources().getColor(R.color.red_lite));
			}

		} else
		{
			holder.mNotifyReplyPostsLayout.setVisibility(View.GONE);
		}

		holder.mPostsContentText.setText(notifyItem.title);

		// timeTemplate is shown exactly as stored on the item.
		holder.mTime.setText(notifyItem.timeTemplate);
	}

	private class ViewHolder
	{
		private ImageView mAvatar;
		private TextView mName;
		private TextView mTime;
		private ImageView mStatusImage;
		private TextView mStatusText;
		private TextView mCommentOrVideoText;
		private View mLine;
		private TextView mPostsContentText;
		private LinearLayout mNotifyReplyPostsLayout;
	}

}
