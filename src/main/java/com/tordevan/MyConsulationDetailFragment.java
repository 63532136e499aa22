/*
 * Shows one consultation in detail: the product header and the question-and-answer thread.
 * newInstance puts the item into the fragment arguments as a Serializable under "detail", and
 * onCreateView reads it back before building the UI. The thread is rebuilt from contentList by
 * updateCommentUI. Tapping the product opens either the live-show product page or the normal
 * product page and reports click statistics.
 */
package com.tordevan;

import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordevan.base.DataUtils;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.UIHelper;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.NewCommonTitleBar;

import java.util.List;

public class MyConsulationDetailFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout mCommentLayout;
    private MyConsultItemViewTypeHelper.MyConsultationItem mDetailInfo;
    public static MyConsulationDetailFragment newInstance(MyConsultItemViewTypeHelper.MyConsultationItem detail) {
        MyConsulationDetailFragment fragment = new MyConsulationDetailFragment();
        Bundle bundle = new Bundle();
        // The key must match the one read in onCreateView. The static image-domain fields of the
        // item are not serialized; they are read from the class wherever the item is used.
        bundle.putSerializable("detail", detail);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_consultion_detail, container, false);
        setRootView(rootView);
        Bundle bundle = getArguments();
        mDetailInfo = (MyConsultItemViewTypeHelper.MyConsultationItem) bundle.getSerializable("detail");
        initUI();
        FooterBar.hideFooterBar(getActivity());

        return rootView;
    }

    private void initUI() {
        NewCommonTitleBar commonTitleBar = (NewCommonTitleBar) mRootView.findViewById(R.id.title_bar_consultion_detail);
        commonTitleBar.getTitle().setText(mDetailInfo.mProductName);

        View productLayout = mRootView.findViewById(R.id.layout_product);
        productLayout.setOnClickListener(this);

        ImageView imageViewProduct = (ImageView) mRootView.findViewById(R.id.image_product);
        // The URL is the shared static product-image domain, a "/" and the item's relative path,
        // loaded at a 50dp square size.
        ImageLoaderUtils.loadImage(imageViewProduct, mDetailInfo.domainProductImg + "/" + mDetailInfo.mProductImgUrl, R.drawable.default_product_image_small, new Point(GlobalInfo.getInstance().dip2px(50), GlobalInfo.getInstance().dip2px(50)));

        TextView textViewName = (TextView) mRootView.findViewById(R.id.text_product_name);
        textViewName.setText(mDetailInfo.mProductName);

        TextView textViewPrice = (TextView) mRootView.findViewById(R.id.text_price);
        String text;
        // A price of 0 leaves the price view with its layout text.
        if (mDetailInfo.mPrice != 0) {
            text = String.format(getString(R.string.product_prize) +"%s", Utility.getInstance().getMoneyFormatText(getActivity(), mDetailInfo.mPrice));
            textViewPrice.setText(text);
        }

        mCommentLayout = (LinearLayout)mRootView.findViewById(R.id.layout_comment) ;
        updateCommentUI();

    }

    /**
     * An empty contentList draws no rows. If entry 0 has no answer (null), a
     * placeholder answer carrying the ask time is inserted in front of it. The list itself is
     * modified.
     */
    private void updateCommentUI() {
        List<MyConsultItemViewTypeHelper.MyContent> contentList = mDetailInfo.contentList;
        if (contentList.size() == 0) {
            return;
        }
        MyConsultItemViewTypeHelper.MyContent myContent = contentList.get(0);
        // A null answer on entry 0 means the latest question is unanswered. Once the placeholder
        // is inserted, entry 0 has an answer, so a later call does not add a second one.
        if (myContent.answerContent == null) {
            myContent = new MyConsultItemViewTypeHelper.MyContent();
            myContent.answerTime = contentList.get(0).askTime;
            myContent.answerContent = getString(R.string.consult_default_answer);
            contentList.add(0, myContent);

        }
        // Clearing first keeps repeated calls from stacking duplicate rows.
        mCommentLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        int count = contentList.size();
        MyConsultItemViewTypeHelper.MyContent content;
        // Entries are added from the last index down to 0, so entry 0 appears at the bottom. For
        // example, with a placeholder P put in front of question A, the list is [P, A]: A's ask
        // row is drawn, A's null answer is skipped, then P's answer row is drawn and P's null ask
        // is skipped.
        for (int i = count-1; i >= 0; i--) {
            content = contentList.get(i);
            View childAsk;

            if (!TextUtils.isEmpty(content.askContent) ) {
                childAsk = inflater.inflate(R.layout.my_consult_detail_ask, mCommentLayout, false);
                TextView textViewTime = (TextView) childAsk.findViewById(R.id.text_ask_time);
                TextView textViewContent = (TextView) childAsk.findViewById(R.id.text_ask_content);
                ImageView imageViewHead = (ImageView) childAsk.findViewById(R.id.image_ask);

                // Every ask row uses the same head picture, built from the static headPicUrl and
                // domainUploadImg.
                ImageLoaderUtils.loadImage(mDetailInfo.domainUploadImg + "/" + mDetailInfo.headPicUrl,
                        imageViewHead,
                        new Point(GlobalInfo.getInstance().dip2px(38), GlobalInfo.getInstance().dip2px(38)), ImageLoaderUtils.initRoundOptions(R.drawable.sd_mrtx));

                textViewContent.setText(content.askContent);
                // When the formatter returns an empty string, the time view is hidden instead of
                // showing a blank line.
                String time = DataUtils.getDetailData(content.askTime);
                if (!TextUtils.isEmpty(time)) {
                    textViewTime.setVisibility(View.VISIBLE);
                    textViewTime.setText(time);
                } else {
                    textViewTime.setVisibility(View.GONE);
                }

                mCommentLayout.addView(childAsk);
            }
            if (!TextUtils.isEmpty(content.answerContent)) {
                View answerChild = inflater.inflate(R.layout.my_consult_detail_answer, mCommentLayout, false);
                TextView textViewTime = (TextView) answerChild.findViewById(R.id.text_answer_time);
                TextView textViewContent = (TextView) answerChild.findViewById(R.id.text_answer_content);

                textViewContent.setText(content.answerContent);

                String time = DataUtils.getDetailData(content.answerTime);
                if (!TextUtils.isEmpty(time)) {
                    textViewTime.setVisibility(View.VISIBLE);
                    textViewTime.setText(time);
                } else {
                    textViewTime.setVisibility(View.GONE);
                }
                mCommentLayout.addView(answerChild);
            }


        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_product: {
                if (mDetailInfo.mIsLiveShow) {      //直播，跳转直播商品详情
                    // Opens the live-show product page using the product id, the full image URL
                    // and the name, then reports the click.
                    ProductDetailRelateLiveShowBlockViewTypeHelper.goLiveProductDetailFragment(getActivity(), mDetailInfo.mProductId, mDetailInfo.domainProductImg + "/" + mDetailInfo.mProductImgUrl, mDetailInfo.mProductName);

                    StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
                    reportData.appendParam("Click", "我的咨询-直播商品详情");
                    StatisticsDataHelper.getInstance().report(reportData);
                } else {    //普通商品
                    // A failing call is printed and any statistics reports after it in this block
                    // are skipped.
                    try {
                        UIHelper.goToProductDetail(getActivity(), String.valueOf(mDetailInfo.mProductId));
                        StatisticsDataHelper.EventClickReportData reportDataInner = new StatisticsDataHelper.EventClickReportData("ProductDetail");
                        reportDataInner.appendParam("From", "我的咨询");
                        StatisticsDataHelper.getInstance().report(reportDataInner);

                        StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
                        reportData.appendParam("Click", "我的咨询-商品详情");
                        StatisticsDataHelper.getInstance().report(reportData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            break;
        }
    }
}
