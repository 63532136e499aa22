/*
 * Shows notification rows about a new video or comment post. updateData gives the row a click
 * listener built from the item's post type and ids. It sets a colored label and divider for the
 * VIDEO and SHOW post types and shows the item's title.
 */
package com.tordevan;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tordevan.base.ui.ItemViewTypeHelperManager;

public class NotifyNewVideoItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper
{
	public NotifyNewVideoItemViewTypeHelper(Context context, int viewLayoutId)
	{
		super(context, viewLayoutId);
	}


	@Override
	public View createItemView()
	{
		View convertView = super.createItemView();

		ViewHolder holder = new ViewHolder();
		holder.mCommentOrVideoText = (TextView) convertView.findViewById(R.id.text_notify_comment_or_video);
		holder.mLine = convertView.findViewById(R.id.view_line);
		holder.mPostsContentText = (TextView) convertView.findViewById(R.id.text_notify_posts_content);
		convertView.setTag(holder);
		return convertView;
	}


	@Override
	public void updateData(View convertView, ItemViewTypeHelperManager.ItemViewData data, int position)
	{
		ViewHolder holder = (ViewHolder) convertView.getTag();
		NotifyReplyItemViewTypeHelper.NotifyItem notifyItem = (NotifyReplyItemViewTypeHelper.NotifyItem) data;

		// A new listener is built on each bind so a recycled row opens the post it now shows, not
		// the one it showed before.
		convertView.setOnClickListener(new NotifyReplyItemViewTypeHelper.NotifyItemClickListener(mContext, notifyItem.postType,
				notifyItem.postId, notifyItem.commentId));

		// postType must not be null. Only VIDEO (blue) and SHOW (red) change the label and
		// divider. For any other type, the row keeps whatever text and colors it had from its last
		// bind.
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
		}

		holder.mPostsContentText.setText(notifyItem.title);
	}

	private class ViewHolder
	{
		private TextView mCommentOrVideoText;
		private View mLine;
		private TextView mPostsContentText;
	}
}
