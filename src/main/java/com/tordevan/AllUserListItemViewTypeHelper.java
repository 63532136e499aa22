/*
 * Builds and fills the rows of the user lists. createItemView inflates a row, keeps its name,
 * picture and clickable layout in a ViewHolder stored as the view's tag, and attaches a profile
 * click listener. updateData depends on that tag: it shows a BaseUserInfo's name and round avatar
 * and stores the user id as the layout's tag.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.ItemViewTypeHelperManager;

public class AllUserListItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {

	private class ViewHolder {
		public View mLayoutOfItem = null; 
		public ImageView mUserPicture = null;
		public TextView mName = null;
	}
	
	/**
	 * Avatar size in pixels. getUserImageSize computes it from 38 dp on first use and then reuses
	 * it for every row.
	 */
	private Point mUserImageSize = null;
	
	public AllUserListItemViewTypeHelper(Context context, int itemViewResId) {
		super(context, itemViewResId);
	}
	
	@Override
	public View createItemView() {
		View view = super.createItemView();
		ViewHolder viewHolder = new ViewHolder();
		
		viewHolder.mName = 	(TextView)view.findViewById(R.id.tv_user_name);
		viewHolder.mUserPicture = (ImageView)view.findViewById(R.id.iv_user_icon);
		viewHolder.mLayoutOfItem = view.findViewById(R.id.layout_commentItem);
		
		// 这里只是声明 PostDetail ，主要是使用 PostDetail 的 OnClickListener 机制
		PostDetailFragment.PersonOnClickListener clickListener =
				new PostDetailFragment.PersonOnClickListener(null);
		clickListener.setReportValue("点赞过的人-进入个人主页");
		viewHolder.mLayoutOfItem.setOnClickListener(clickListener);
		
		view.setTag(viewHolder);

		return view;
	}
	
	@Override
	public void updateData(View view, ItemViewTypeHelperManager.ItemViewData itemData, int position) {
		ViewHolder viewHolder = (ViewHolder)view.getTag();
		
		PersonalCenterFragment.BaseUserInfo dataInfo = (PersonalCenterFragment.BaseUserInfo)itemData;
		viewHolder.mName.setText(dataInfo.mNickName);
		// The id is stored as an Integer on the layout that carries the click listener, so each
		// recycled row points at the user it currently shows.
		viewHolder.mLayoutOfItem.setTag(Integer.valueOf(dataInfo.mId));
		ImageLoaderUtils.loadImage(dataInfo.mHeadPicUrl, viewHolder.mUserPicture, getUserImageSize(), ImageLoaderUtils.initRoundOptions(R.drawable.sd_mrtx));
	}

	// 用户头像大小，首次使用时计算并缓存
	private Point getUserImageSize() {
		if (null != mUserImageSize) {
			return mUserImageSize;
		}
		
		int size = GlobalInfo.getInstance().dip2px(38.0f);
		mUserImageSize = new Point(size, size);
		return mUserImageSize;
	}
}
