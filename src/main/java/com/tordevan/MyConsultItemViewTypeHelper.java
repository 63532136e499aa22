/*
 * Draws one row of the consultation list and defines the Serializable data passed to the detail
 * screen. createItemView stores the child views in a ViewHolder tag. updateData binds the product
 * name, the image and a summary of contentList entry 0, and sets a click handler that opens
 * MyConsulationDetailFragment in a new activity and reports the click. The three static strings on
 * MyConsultationItem are shared by all items rather than stored per item.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.ItemViewTypeHelperManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

public class MyConsultItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {
    public MyConsultItemViewTypeHelper(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public View createItemView() {
        View rootView = super.createItemView();
        ViewHolder holder = new ViewHolder();
        holder.mProductImage = (ImageView) rootView.findViewById(R.id.image_product);
        holder.mProductNameText = (TextView) rootView.findViewById(R.id.text_product_name);
        holder.mLastTimeText = (TextView) rootView.findViewById(R.id.text_last_time);
        holder.mLastContentText = (TextView) rootView.findViewById(R.id.text_last_reply);
        rootView.setTag(holder);
        return rootView;
    }

    @Override
    public void updateData(View rootView, final ItemViewTypeHelperManager.ItemViewData itemData, int position) {
        ViewHolder holder = (ViewHolder) rootView.getTag();
        final MyConsultationItem dataInfo = (MyConsultationItem) itemData;

        // The listener is set again on every bind, so a recycled row opens the item it currently
        // shows, which is held in the final dataInfo.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyConsulationDetailFragment fragment = MyConsulationDetailFragment.newInstance(dataInfo);
                FragmentSwitcher.getInstance().pushFragmentInNewActivity(v.getContext(), fragment);

                StatisticsDataHelper.EventClickReportData reportDataInner = new StatisticsDataHelper.EventClickReportData("Click");
                reportDataInner.appendParam("Click", "我的咨询-我的咨询详情");
                StatisticsDataHelper.getInstance().report(reportDataInner);
            }
        });
        holder.mProductNameText.setText(dataInfo.mProductName);
        // The domain is a static field shared by all items; only the relative image path is per
        // item.
        ImageLoaderUtils.loadImage(holder.mProductImage, MyConsultationItem.domainProductImg + "/" + dataInfo.mProductImgUrl, R.drawable.default_product_image_small, new Point(GlobalInfo.getInstance().dip2px(50), GlobalInfo.getInstance().dip2px(50)));

        // Both texts are cleared so that a recycled row does not keep the previous item's summary.
        if (dataInfo.contentList.size() == 0) {
            holder.mLastContentText.setText("");
            holder.mLastTimeText.setText("");
            return;
        }
        // Entry 0 is the one summarised in the row.
        MyContent myContent = dataInfo.contentList.get(0);
        String content;
        Calendar calendar = Calendar.getInstance();
        String time;
        // The answer is preferred whenever it is non-null; otherwise the question and its time are
        // shown.
        if (myContent.answerContent != null) {
            content = myContent.answerContent;
            calendar.setTimeInMillis(myContent.answerTime);
            // Calendar months are 0-based, hence the +1. The year prints in full despite %02d, so
            // the text has the shape year-MM-dd.
            time = String.format("%02d-%02d-%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));

        } else {
            content = myContent.askContent;
            calendar.setTimeInMillis(myContent.askTime);
            time = String.format("%02d-%02d-%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        }
        holder.mLastContentText.setText(content);
        holder.mLastTimeText.setText(time);
    }


    private class ViewHolder {
        ImageView mProductImage;
        TextView mProductNameText;
        TextView mLastTimeText;
        TextView mLastContentText;
    }

    /**
     * A null answerContent marks an unanswered question; both the list row and the detail screen
     * test for it.
     */
    public static class MyContent implements Serializable {
        public String answerContent = null;
        public long answerTime;
        public String askContent;
        public long askTime;
    }
    public static class MyConsultationItem extends ItemViewTypeHelperManager.ItemViewData implements Serializable {
        /**
         * These are static, so every item shares one value and Java serialization does not carry
         * them. The detail screen reads whatever values are current in the process.
         */
        public static String headPicUrl; //头像
        public static String domainUploadImg; //头像地址
        public static String domainProductImg; //商品图片地址
        public int mPrice;
        public String mProductImgUrl;
        public String mProductName;
        public int mProductId;
        public String mConsultationType;
        public boolean mIsLiveShow;
        /**
         * Entry 0 is the one the row summarises; the detail screen may insert a placeholder answer
         * at index 0 of this list.
         */
        public ArrayList<MyContent> contentList = new ArrayList<MyContent>();

        public MyConsultationItem() {
        }
    }

}
