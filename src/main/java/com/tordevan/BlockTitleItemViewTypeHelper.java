/*
 * Block title row helper that changes only the title view from its parent: it looks up
 * tv_block_title and sets its text color.
 */
package com.tordevan;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class BlockTitleItemViewTypeHelper extends BrandSpecialBlockTitleItemViewTypeHelper
{
	public BlockTitleItemViewTypeHelper(Context context, int layoutId, boolean notHoldLefMargin)
	{
		super(context, layoutId, notHoldLefMargin);
	}

	@Override
	protected void initTitle(BrandSpecialBlockTitleItemViewTypeHelper.ViewHolder viewHolder,
			View layout)
	{
		viewHolder.mTitle = (TextView) layout.findViewById(R.id.tv_block_title);
		// -1 means no color has been set, so the deep gray resource color is loaded once and kept
		// in mTextColor for later rows.
		if (-1 == mTextColor)
		{
			mTextColor = layout.getResources().getColor(R.color.text_color_gray_deep);
		}
		viewHolder.mTitle.setTextColor(mTextColor);
	}
}
