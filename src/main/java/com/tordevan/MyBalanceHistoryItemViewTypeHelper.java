/*
 * Draws one balance-history row. createItemView inflates the layout and stores its child views in
 * a ViewHolder set as the view's tag. updateData reads them back from that tag and binds a
 * MyBalanceHistoryItem: the signed, coloured amount, the formatted time and an icon chosen by
 * mType.
 */
package com.tordevan;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevan.base.ui.ItemViewTypeHelperManager;

import java.util.Calendar;

public class MyBalanceHistoryItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {

    public MyBalanceHistoryItemViewTypeHelper(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public View createItemView() {
        View view = super.createItemView();
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.mBrief = (TextView) view.findViewById(R.id.tv_brief);
        viewHolder.mValue = (TextView) view.findViewById(R.id.tv_amount);
        // The layout's original colours are kept so that a recycled view that was turned green for
        // a type-1 row can be restored for other types.
        viewHolder.mValueDefaultColors = viewHolder.mValue.getTextColors();
        viewHolder.mTime = (TextView) view.findViewById(R.id.tv_time);
        viewHolder.mImage = (ImageView) view.findViewById(R.id.iv_image);
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void updateData(View view, ItemViewTypeHelperManager.ItemViewData itemData, int position) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        MyBalanceHistoryItem data = (MyBalanceHistoryItem) itemData;
        viewHolder.mBrief.setText(data.mBrief);
        String valueText = "";
        // Only type 1 counts as income. With type 1 and mValue 1250 the text is "+ " followed by
        // the formatted 1250; any other type gets "-".
        if (1 == data.mType) {
            valueText = "+";
        } else {
            valueText = "-";
        }
        valueText += " " + Utility.getInstance().getMoneyFormatText(data.mValue);
        if (1 == data.mType) {
            int textColor = mContext.getResources().getColor(R.color.text_color_green);
            viewHolder.mValue.setTextColor(textColor);
        } else {
            viewHolder.mValue.setTextColor(viewHolder.mValueDefaultColors);
        }
        viewHolder.mValue.setText(valueText);
        Calendar calendar = Calendar.getInstance();
        // mTime is in epoch milliseconds in the device time zone. Calendar months are 0-based, so
        // month index 0 prints as "01".
        calendar.setTimeInMillis(data.mTime);
        String timeText = String.format("%d-%02d-%02d %02d:%02d:%02d",
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND));
        viewHolder.mTime.setText(timeText);
        //设置图标
        if (1 == data.mType) {
            // Only types 1 and 2 set an icon; for any other type the image view keeps whatever it
            // showed before.
            viewHolder.mImage.setImageResource(R.drawable.ddxq_wl3);
        }
        if (2 == data.mType) {
            viewHolder.mImage.setImageResource(R.drawable.ddxq_wl);
        }
    }

    private class ViewHolder {
        public TextView mBrief;
        public TextView mValue;
        public ColorStateList mValueDefaultColors;
        public TextView mTime;
        public ImageView mImage;
    }

    public static class MyBalanceHistoryItem extends ItemViewTypeHelperManager.ItemViewData {
        public String mBrief;
        public long mTime;
        public int mValue;
        /**
         * 1 selects the "+" sign, green text and the first icon. 2 selects the second icon with
         * "-".
         */
        public int mType;

        public MyBalanceHistoryItem() {

        }
    }
}
