/*
 * Renders a search-history row in a multi-type list: a title, a tag cloud with one tag per past
 * search, and a button that clears the whole history. createItemView finds the child views once
 * and keeps them in a ViewHolder stored as the view's tag, which updateData later reads back to
 * fill the row. updateData also stores the row's data on the clear button, so the one shared click
 * listener knows which entry to remove. Tapping a tag either hands the text to the supplied
 * callback or, with no callback, opens the product list for that text.
 */
package com.tordevan;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tordevan.base.ACache;
import com.tordevan.base.UIHelper;
import com.tordevan.base.ui.CommonDialogView;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.NewCommonSearchFragment;
import com.tordevan.base.ui.TagCloudView;

import java.util.ArrayList;
import java.util.List;

public class CommonSearchHistoryItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {

    /**
     * Row data: the heading text and the past searches, whose suggest strings become the tag
     * labels.
     */
    public static class SearchHistoryItemViewData extends ItemViewTypeHelperManager.ItemViewData {
        public String title;
        public List<NewCommonSearchFragment.SearchSuggestData> searchHistory;
    }

    /**
     * May be null; the tag click listener then opens the product list itself instead of reporting
     * the selection.
     */
    private NewCommonSearchFragment.SearchSuggestSelectCallBack mCallBack;

    public CommonSearchHistoryItemViewTypeHelper(Context context, int layoutId, NewCommonSearchFragment.SearchSuggestSelectCallBack callBack) {
        super(context, layoutId);

        mCallBack = callBack;
    }

    class ViewHolder {
        public TextView title;
        public TagCloudView tagCloudView;
        public View clearSearchHistory;
    }

    @Override
    public View createItemView() {
        // The superclass builds the view from the layout id; the lookups below rely on that layout
        // holding these ids.
        View view = super.createItemView();

        ViewHolder holder = new ViewHolder();
        holder.title = (TextView)view.findViewById(R.id.tv_search_history_title);
        holder.clearSearchHistory = view.findViewById(R.id.layout_clear_search_history);
        holder.tagCloudView = (TagCloudView)view.findViewById(R.id.ci_search_history_content);
        // One listener serves every row; it finds its row through the tag that updateData sets on
        // this view.
        holder.clearSearchHistory.setOnClickListener(mClearSearchHistoryClickListener);

        view.setTag(holder);

        return view;
    }

    @Override
    public void updateData(View view, ItemViewTypeHelperManager.ItemViewData itemViewData, int position) {
        // The cast holds only for views made by createItemView, which set this holder as the tag.
        ViewHolder holder = (ViewHolder)view.getTag();

        SearchHistoryItemViewData searchHistoryItemViewData = (SearchHistoryItemViewData)itemViewData;

        holder.title.setText(searchHistoryItemViewData.title);
        // The clear listener reads this tag back, so it must be set before the button can be
        // tapped.
        holder.clearSearchHistory.setTag(searchHistoryItemViewData);

        // When searchHistory is null the tag cloud is not touched, so a reused view shows whatever
        // tags it had before.
        if (searchHistoryItemViewData.searchHistory != null) {
            holder.tagCloudView.setTags(createItemText(searchHistoryItemViewData.searchHistory));
            holder.tagCloudView.setOnTagClickListener(mOnTagClickListener);
        }

    }
    /**
     * Maps each history entry to one tag that carries only its suggest text, in the same order; an
     * empty list gives an empty tag list.
     */
    private List<TagCloudView.TagItem> createItemText(List<NewCommonSearchFragment.SearchSuggestData> historys) {
        List<TagCloudView.TagItem> tags = new ArrayList<TagCloudView.TagItem>();
        for (NewCommonSearchFragment.SearchSuggestData data : historys) {
            TagCloudView.TagItem tag = new TagCloudView.TagItem();
            tag.mName = data.suggest;
            tags.add(tag);
        }

        return tags;
    }
    private View.OnClickListener mClearSearchHistoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Set by updateData, so this is the row whose button was tapped.
            final SearchHistoryItemViewData searchHistoryItemViewData = (SearchHistoryItemViewData)v.getTag();
            CommonDialogView commonDialogView = new CommonDialogView(mContext);
            commonDialogView.setContent(mContext.getString(R.string.composite_search_remove_history_comfirm));
            // The positive slot is labelled cancel and has no listener, so that button only closes
            // the dialog.
            commonDialogView.setPositiveButton(mContext.getString(R.string.cancel), null);
            commonDialogView.setNegativeButton(mContext.getString(R.string.app_ok), new View.OnClickListener() {
                public void onClick(View view) {
                    // The history list is emptied, the row is dropped from the adapter's data and
                    // the adapter is told to redraw, then the "search_history_cache" entry is
                    // removed from ACache.
                    searchHistoryItemViewData.searchHistory.clear();
                    mBaseAdapter.getListData().remove(searchHistoryItemViewData);
                    mBaseAdapter.notifyDataSetChanged();
                    ACache.get().remove("search_history_cache");

                    StatisticsDataHelper.EventClickReportData eventClickReportData = new
                            StatisticsDataHelper.EventClickReportData("Click");
                    eventClickReportData.appendParam("Click", "搜索-确认删除历史搜索");
                    StatisticsDataHelper.getInstance().report(eventClickReportData);
                }
            });
            commonDialogView.show();

            // This report is sent as soon as the dialog opens, whatever the user chooses next.
            StatisticsDataHelper.EventClickReportData eventClickReportData = new
                    StatisticsDataHelper.EventClickReportData("Click");
            eventClickReportData.appendParam("Click", "搜索-清除搜索记录");
            StatisticsDataHelper.getInstance().report(eventClickReportData);
        }
    };

    private TagCloudView.OnTagClickListener mOnTagClickListener = new TagCloudView.OnTagClickListener() {
        @Override
        public void onTagClick(int position, TagCloudView.TagItem tagItem) {

            if (mCallBack != null) {
                // Only suggest is filled in, so the callback gets the tag's text and nothing else.
                NewCommonSearchFragment.SearchSuggestData suggestData = new NewCommonSearchFragment.SearchSuggestData();
                suggestData.suggest = tagItem.mName;

                mCallBack.onSelect(suggestData);
            } else {
                UIHelper.goToProductList(mContext, tagItem.mName, null, null, 0);

                StatisticsDataHelper.EventClickReportData eventClickReportData = new
                        StatisticsDataHelper.EventClickReportData("Click");
                eventClickReportData.appendParam("Click", "搜索历史－搜索列表");
                StatisticsDataHelper.getInstance().report(eventClickReportData);
            }
        }
    };
}
