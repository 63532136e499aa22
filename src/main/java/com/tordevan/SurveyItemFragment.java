/*
 * Shows one survey question: its title, plus its options in a grid whose column count, side
 * margins and icon size are picked by the question's style number. The question comes from the
 * fragment arguments set by newInstance. For style 12, init pads the option list with empty
 * placeholder items so the options sit in a staggered pattern. Tapping an option sets or clears
 * checked flags on the option items under single- or multi-choice rules, then calls
 * SurveyFragment.updateBottom with whether any option is checked; setUserVisibleHint repeats that
 * check whenever the page becomes visible.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.FixedGridLayoutManager;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.yixia.camera.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class SurveyItemFragment extends BaseFragment.BaseFragmentWithStatistics {

    private TextView mSurveyTitleText;
    private RecyclerView mSurveyRecyclerView;
    private SurveyAdapter mAdapter;
    /**
     * Set in onCreateView from the arguments; init, the adapter and the holders all read its
     * question style and type, so it must be set before init runs.
     */
    private SurveyFragment.SurveyQuestionWrapper mSurveyQuestionWrapper;

    /**
     * Stores the question in the Bundle under the key that onCreateView reads back, so the
     * fragment can be rebuilt from its arguments.
     */
    public static SurveyItemFragment newInstance(SurveyFragment.SurveyQuestionWrapper item) {
        SurveyItemFragment itemFragment = new SurveyItemFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("surveyQuestion",item);
        itemFragment.setArguments(bundle);
        return itemFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_survey_item, container, false);
        setRootView(view);
        // Must come before init, which reads the wrapper at once.
        mSurveyQuestionWrapper = (SurveyFragment.SurveyQuestionWrapper) getArguments().getSerializable("surveyQuestion");
        init();
        return view;
    }

    private void init() {
        mSurveyTitleText = (TextView) mRootView.findViewById(R.id.text_survey_title);
        mSurveyRecyclerView = (RecyclerView) mRootView.findViewById(R.id.recyclerView_survey_item);
        // Only the top offset is set, so every item gets 15dp above it, including those in the
        // first row.
        mSurveyRecyclerView.addItemDecoration(new SpaceItemDecoration(GlobalInfo.getInstance().dip2px(15)));
        mSurveyTitleText.setText(mSurveyQuestionWrapper.getQuestion().getRealTitle());

        //根据问题不同类型位置样式
        switch (mSurveyQuestionWrapper.getQuestion().getStyle()){
            case 1:
            case 4:
            case 5:
            case 6:
                //一行三个选项
                LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) mSurveyRecyclerView.getLayoutParams();
                layoutParams1.setMargins(GlobalInfo.getInstance().dip2px(10), 0, GlobalInfo.getInstance().dip2px(10), 0);
                initGrid(3);
                break;
            case 2:
            case 8:
                //一行三个选项，边距较大
                LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) mSurveyRecyclerView.getLayoutParams();
                layoutParams2.setMargins(GlobalInfo.getInstance().dip2px(20), 0, GlobalInfo.getInstance().dip2px(20), 0);
                initGrid(3);
                break;
            case 3:
            case 7:
            case 9:
                //一行四个选项
                LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) mSurveyRecyclerView.getLayoutParams();
                layoutParams3.setMargins(GlobalInfo.getInstance().dip2px(10), 0, GlobalInfo.getInstance().dip2px(10), 0);
                initGrid(4);
                break;
            case 12:
                LinearLayout.LayoutParams layoutParams5 = (LinearLayout.LayoutParams) mSurveyRecyclerView.getLayoutParams();
                layoutParams5.setMargins(GlobalInfo.getInstance().dip2px(20), 0, GlobalInfo.getInstance().dip2px(20), 0);
                initGrid(4);
                break;
            case 10:
            case 11:
                //一行一个
                initGrid(1);
                break;
            case 14:
                LinearLayout.LayoutParams layoutParams4 = (LinearLayout.LayoutParams) mSurveyRecyclerView.getLayoutParams();
                layoutParams4.setMargins(GlobalInfo.getInstance().dip2px(62), 0, GlobalInfo.getInstance().dip2px(62), 0);

                //一行两个
                initGrid(2);
                break;
            default:

        }
        // Style 12 uses four columns and rebuilds the list with placeholders. With options A, B,
        // C, D: i=0 (pair 0) adds gap, A, gap; i=1 adds B; i=2 (pair 1, odd) adds C, gap; i=3 adds
        // D, gap. That gives the rows [gap A gap B] and [C gap D gap]. An odd option count leaves
        // the last row short.
        if(mSurveyQuestionWrapper.getQuestion().getStyle() == 12){
            List<SurveyFragment.SurveyOptionItem> optionItems = new ArrayList<>();
            List<SurveyFragment.SurveyOptionItem> surveyOptionItems = mSurveyQuestionWrapper.getOptions();
            for(int i=0;i<surveyOptionItems.size();i++){
                // i/2 is the index of the pair the option belongs to, which with four columns is
                // its grid row.
                if(isIsOddNumber(i/2)){//奇数行
                    optionItems.add(surveyOptionItems.get(i));
                    SurveyFragment.SurveyOptionItem item = new SurveyFragment.SurveyOptionItem();
                    item.setEmpty(true);
                    optionItems.add(item);
                }else {//偶数行
                    if(i%2 == 0) {//偶数行第一个
                        // One placeholder instance fills both gaps beside the option;
                        // onBindViewHolder tells placeholders apart only by isEmpty.
                        SurveyFragment.SurveyOptionItem optionItem = new SurveyFragment.SurveyOptionItem();
                        optionItem.setEmpty(true);
                        optionItems.add(optionItem);
                        optionItems.add(surveyOptionItems.get(i));
                        optionItems.add(optionItem);
                    }else {
                        optionItems.add(surveyOptionItems.get(i));
                    }
                }
            }
            mAdapter = new SurveyAdapter(getActivity(),optionItems);
            mSurveyRecyclerView.setAdapter(mAdapter);
        }else {
            mAdapter = new SurveyAdapter(getActivity(),mSurveyQuestionWrapper.getOptions());
            mSurveyRecyclerView.setAdapter(mAdapter);
        }
    }

    /**
     * True for odd numbers, negatives included, since Java's remainder keeps the sign: -3 % 2 is
     * -1, which is not 0.
     */
    public boolean isIsOddNumber(int num) {
        return num % 2 != 0;
    }

    /**
     * Called at most once per init, from the style switch; styles outside the switch cases never
     * reach it.
     */
    private void initGrid(int spancount) {

        GridLayoutManager layoutManager = new FixedGridLayoutManager(getActivity(), spancount);

        mSurveyRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mSurveyRecyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public ReportParam getStatisticalReportParam() {

        ReportParam reportParam = new ReportParam();
        reportParam.mName = "surveyItemFragment";
        return reportParam;
    }

    /**
     * 当fragment可见时检查是否可以进入下一步
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only becoming visible updates the bottom; if the view has not been created yet, mAdapter
        // is null and the next step is shown as disabled.
        if (isVisibleToUser){
            if(mAdapter != null){
                if(mAdapter.hasChecked()){
                    SurveyFragment.updateBottom(getActivity(),true);
                }else {
                    SurveyFragment.updateBottom(getActivity(),false);
                }
            }else {
                SurveyFragment.updateBottom(getActivity(),false);
            }
        }
    }

    /**
     * Adds mSpace pixels above each item and no other offset.
     */
    private class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        int mSpace;

        public SpaceItemDecoration(int space) {
            mSpace = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.top = mSpace;
        }
    }

    /**
     * Binds option items to view_survey_item cells; the checked state lives on the option items,
     * so rebinding after notifyDataSetChanged redraws every check mark from them.
     */
    private class SurveyAdapter extends RecyclerView.Adapter{

        private Context mContext;
        private List<SurveyFragment.SurveyOptionItem> mOptionItems;

        public SurveyAdapter(Context context, List<SurveyFragment.SurveyOptionItem> optionItems){
            this.mContext = context;
            this.mOptionItems = optionItems;
        }

        /**
         * Returns at the first checked item; an empty list gives false.
         */
        public boolean hasChecked(){
            for(int i=0;i<mOptionItems.size();i++){
                if(mOptionItems.get(i).isChecked()){
                    return true;
                }
            }
            return false;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.view_survey_item, viewGroup, false);
            return new SurveyHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            final SurveyFragment.SurveyOptionItem optionItem = mOptionItems.get(position);
            SurveyHolder surveyHolder = (SurveyHolder) viewHolder;
            // Every item, placeholders included, gets an image load that uses the default image
            // colour option.
            ImageLoaderUtils.loadImage(optionItem.getIcon(), surveyHolder.mIconImage, ImageLoaderUtils.initOptionsInMemory(R.color.default_image_color));
            String content = optionItem.getContent();

            // Style 14 splits the text at newlines: the first segment goes to mNameText and the
            // second to mIncomeText, so "A", newline, "B", newline, "C" shows A and B and drops C.
            // Without a newline the second view is INVISIBLE and still keeps its space.
            if(mSurveyQuestionWrapper.getQuestion().getStyle() == 14){
                surveyHolder.mIconLayout.setVisibility(View.VISIBLE);
                if(content.contains("\n")){
                    surveyHolder.mNameText.setText(content.split("\n", -1)[0]);
                    surveyHolder.mIncomeText.setText(content.split("\n", -1)[1]);
                    surveyHolder.mIncomeText.setVisibility(View.VISIBLE);
                }else {
                    surveyHolder.mNameText.setText(content);
                    surveyHolder.mIncomeText.setVisibility(View.INVISIBLE);
                }
            }else if(mSurveyQuestionWrapper.getQuestion().getStyle() == 12){
                if(optionItem.isEmpty()){
                    surveyHolder.mIconLayout.setVisibility(View.INVISIBLE);
                }else {
                    surveyHolder.mIconLayout.setVisibility(View.VISIBLE);
                }
                surveyHolder.mNameText.setVisibility(View.GONE);
                surveyHolder.mIncomeText.setVisibility(View.GONE);
            }else {
                surveyHolder.mIconLayout.setVisibility(View.VISIBLE);
                surveyHolder.mNameText.setText(content);
                surveyHolder.mNameText.setVisibility(View.VISIBLE);
                surveyHolder.mIncomeText.setVisibility(View.GONE);
            }

            // Set on every bind because holders are recycled and may still show a previous item's
            // state.
            if(optionItem.isChecked()){
                surveyHolder.mCheckImage.setVisibility(View.VISIBLE);
            }else {
                surveyHolder.mCheckImage.setVisibility(View.GONE);
            }

            // A new listener is attached on each bind so it captures this position's option item.
            surveyHolder.mIconLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // For RADIO, tapping the checked option clears it and leaves nothing checked,
                    // while tapping another clears all items and then checks it. CHECKBOX toggles
                    // only the tapped item. Any other type changes nothing but still updates the
                    // bottom and the list.
                    if(mSurveyQuestionWrapper.getQuestion().getType().equals("RADIO")){//单选
                        if(optionItem.isChecked()){//点自己取消选择
                            optionItem.setChecked(!optionItem.isChecked());
                        }else {//点别人，则别人原先的设置为没选，当前的设置为选择上
                            setAllItemUnChecked();
                            optionItem.setChecked(true);
                        }
                    }else if(mSurveyQuestionWrapper.getQuestion().getType().equals("CHECKBOX")){//多选
                        optionItem.setChecked(!optionItem.isChecked());//点自己反选
                    }

                    if(hasChecked()){//只要有一个被选了 就可以进入下一页   检查是否可以进入下一页
                        SurveyFragment.updateBottom(mContext,true);
                    }else {
                        SurveyFragment.updateBottom(mContext,false);
                    }

                    // A full refresh is needed because a radio tap can uncheck an item in any
                    // other row.
                    SurveyAdapter.this.notifyDataSetChanged();

                }
            });
        }


        /**
         * Sizes the icon once, when the holder is created, from the screen width and the question
         * style; all styles but 10 and 11 make it square.
         */
        public class SurveyHolder extends RecyclerView.ViewHolder{

            RelativeLayout mIconLayout;
            ImageView mIconImage;
            ImageView mCheckImage;
            TextView mNameText;
            TextView mIncomeText;

            public SurveyHolder(View itemView) {
                super(itemView);
                mIconLayout = (RelativeLayout) itemView.findViewById(R.id.layout_icon);
                mIconImage = (ImageView) itemView.findViewById(R.id.image_icon);
                mCheckImage = (ImageView) itemView.findViewById(R.id.image_check);
                mNameText = (TextView) itemView.findViewById(R.id.text_name);
                mIncomeText = (TextView) itemView.findViewById(R.id.text_income);

                ViewGroup.LayoutParams layoutParams = mIconImage.getLayoutParams();
                int w = DeviceUtils.getScreenWidth(mContext);

                switch (mSurveyQuestionWrapper.getQuestion().getStyle()){
                    case 1:
                    case 4:
                    case 5:
                    case 6:
                        //一行三个选项
                        layoutParams.width = (w - GlobalInfo.getInstance().dip2px(10) * 2 - GlobalInfo.getInstance().dip2px(6) * 2) / 3;
                        layoutParams.height = layoutParams.width;
                        break;
                    case 2:
                    case 8:
                        //一行三个选项，边距较大
                        layoutParams.width = (w  - GlobalInfo.getInstance().dip2px(20) * 4)/ 3;
                        layoutParams.height = layoutParams.width;
                        break;
                    case 3:
                    case 7:
                    case 9:
                    case 12:
                        //一行四个选项
                        layoutParams.width = (w - GlobalInfo.getInstance().dip2px(10) * 2 - GlobalInfo.getInstance().dip2px(20) * 2) / 4;
                        layoutParams.height = layoutParams.width;
                        break;
                    case 10:
                    case 11:
                        //一行一个
                        layoutParams.width = (int) (w * 0.615625f);
                        layoutParams.height = (int) (layoutParams.width * 0.48730963f);
                        break;

                    case 14:
                        //一行两个
                        layoutParams.width = (w  - GlobalInfo.getInstance().dip2px(62) * 2 - GlobalInfo.getInstance().dip2px(5)) / 2;
                        layoutParams.height = layoutParams.width;
                        break;
                    default:

                }
            }
        }

        /**
         * Used by RADIO selection so that at most one item stays checked.
         */
        private void setAllItemUnChecked(){
            for(int i=0;i<mOptionItems.size();i++){
                SurveyFragment.SurveyOptionItem optionItem = mOptionItems.get(i);
                optionItem.setChecked(false);
            }
        }

        @Override
        public int getItemCount() {
            return mOptionItems.size();
        }
    }
}
