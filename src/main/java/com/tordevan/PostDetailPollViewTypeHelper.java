/*
 * Renders a post's poll as a list row, either as results or as a choice form. updateData attaches
 * PollAdapter when the user has voted, and otherwise attaches PollSelcetAdapter with a visible
 * submit button. The selection adapter records choices by setting isClick on the shared
 * PostDetailPollItem objects in dataInfo.list. PostInfo later reads those flags to build the POST
 * body, so the selection lives in the data and survives rebinding. The style flag chooses multiple
 * choice or single choice, and PostDetailFragment.PollInfoReaderListener handles the submit reply.
 */
package com.tordevan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.Request;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.UnscrollableListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostDetailPollViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {

    private class ViewHolder {
        public TextView PollTitle;
        public UnscrollableListView listview;
        public TextView title;
        public TextView num;
        public Button btn;
        public TextView content;
    }

    /**
     * Data for one poll. Count is the voter total: it is shown with the people suffix and used as
     * the bar maximum. isPolled chooses the results view. style set to true allows several
     * choices. selectedOptions fills the title once the user has voted. content is shown only when
     * non-null.
     */
    public static class PostDetailPollInfo extends PostDetailCiteViewTypeHelper.PostDetailInfo {
        public String Type;
        public String PollTitle;
        public int Count;
        public String TitleString;
        public List<PostDetailPollItem> list = new ArrayList<PostDetailPollViewTypeHelper.PostDetailPollItem>();
        public int postId;
        public boolean isPolled = false;
        public boolean style = false;
        public String content = null;
        public String selectedOptions = null;
    }

    /**
     * One poll option. num is its vote count and numofpeople is shown with a percent sign. isClick
     * is the selection flag written by PollSelcetAdapter. subjectId, optionId and optionNum are
     * what gets submitted.
     */
    public static class PostDetailPollItem extends PostDetailCiteViewTypeHelper.PostDetailInfo {
        public String name;
        public int num;
        public int numofpeople;

        boolean isClick = false;

        public int subjectId;
        public int optionId;
        public int optionNum;
    }

    public PostDetailPollViewTypeHelper(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public View createItemView() {
        View view = super.createItemView();

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.listview = (UnscrollableListView) view.findViewById(R.id.list);
        // The list is always visible; only the adapter type changes between voted and not voted.
        viewHolder.listview.setVisibility(View.VISIBLE);
        viewHolder.title = (TextView) view.findViewById(R.id.title);
        viewHolder.num = (TextView) view.findViewById(R.id.num);
        viewHolder.btn = (Button) view.findViewById(R.id.submit);
        viewHolder.PollTitle = (TextView) view.findViewById(R.id.PollTitle);
        viewHolder.content = (TextView) view.findViewById(R.id.tv_detail);

        view.setTag(viewHolder);

        return view;
    }

    @Override
    public void updateData(View view, ItemViewTypeHelperManager.ItemViewData itemData, int position) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        final PostDetailPollInfo dataInfo = (PostDetailPollInfo) itemData;

        if (dataInfo.isPolled) {
            viewHolder.btn.setVisibility(View.GONE);
            // A new adapter is built on every bind. It wraps the same list object rather than a
            // copy.
            PollAdapter adapter = new PollAdapter(mContext, dataInfo.list, dataInfo.Count);
            viewHolder.listview.setAdapter(adapter);
        } else {
            viewHolder.btn.setVisibility(View.VISIBLE);
            // Rebuilding the adapter does not lose choices, because they are stored as isClick on
            // the items themselves.
            PollSelcetAdapter adapter = new PollSelcetAdapter(mContext, dataInfo.list, dataInfo.Count, dataInfo.style);
            viewHolder.listview.setAdapter(adapter);
        }
        viewHolder.PollTitle.setText(dataInfo.PollTitle);
        // For example, a Count of 25 shows "25" followed by the post_polled_people string.
        viewHolder.num.setText(dataInfo.Count + mContext.getString(R.string.post_polled_people));
        viewHolder.title.setText(dataInfo.TitleString);
        // After voting, and only when selectedOptions is present, the plain TitleString is
        // replaced with the format string filled with selectedOptions.
        if (dataInfo.isPolled && dataInfo.selectedOptions != null) {
            String pollTitle = GlobalInfo.getInstance().getApplicationContext().getString(R.string.post_detail_poll_poll_title);
            String TitleString = String.format(pollTitle, dataInfo.selectedOptions);
            viewHolder.title.setText(TitleString);
        }
        // Only non-null content is written. A null leaves whatever text the view already has.
        if (dataInfo.content != null) {
            viewHolder.content.setText(dataInfo.content);
        }
        viewHolder.btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // dataInfo is final, so the listener submits the choices held in this row's data.
                PostInfo(dataInfo, v.getContext());

                StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
                reportData.appendParam("Click", "帖子详情（投票）-提交");
                StatisticsDataHelper.getInstance().report(reportData);
            }
        });

    }

    /**
     * Sends the chosen options as a JSON array of subjectId, optionId and optionNum objects, in
     * list order. The array is stored as a string under "items", not as a nested array. With
     * nothing selected it is "[]". The loading dialog is shown before the request starts.
     */
    private void PostInfo(PostDetailPollInfo dataInfo, Context context) {

        String urlParam = "beauty/post/vote/optionSelect";

        JSONObject object = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            for (int i = 0; i < dataInfo.list.size(); i++) {
                PostDetailPollItem data = dataInfo.list.get(i);
                if (data.isClick) {
                    JSONObject jsobject = new JSONObject();
                    jsobject.put("subjectId", data.subjectId);
                    jsobject.put("optionId", data.optionId);
                    jsobject.put("optionNum", data.optionNum);
                    array.put(jsobject);
                }
            }
            object.put("items", array.toString());
        } catch (Exception e) {

        }
        InformationBox.getInstance().showLoadingDialog(context);
        PostRequestHelper.postJsonInfo(Request.Method.POST, urlParam, new PostDetailFragment.PollInfoReaderListener(), object);
    }

    /**
     * Read-only results list. getItem and getItemId return 0 for every position, so only getCount
     * and getView carry data.
     */
    public static class PollAdapter extends BaseAdapter {
        private List<PostDetailPollItem> list = new ArrayList<PostDetailPollViewTypeHelper.PostDetailPollItem>();
        private LayoutInflater mInflater;
        private Context context;
        private int count;
        private int paddingLR;
        private int paddingTB;
        private String PEOPLE;

        @Override
        public int getCount() {
            return list.size();
        }

        public PollAdapter(Context context, List<PostDetailPollItem> list, int count) {
            this.context = context;
            paddingLR = GlobalInfo.getInstance().dip2px(10);
            paddingTB = GlobalInfo.getInstance().dip2px(16);
            this.list = list;
            mInflater = LayoutInflater.from(context);
            this.count = count;
            PEOPLE = context.getString(R.string.post_polled_people);
        }

        @Override
        public Object getItem(int position) {
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.post_poll_item_polled, null);
                holder = new ViewHolder();
                holder.probar = (ProgressBar) convertView.findViewById(R.id.probar);
                holder.count = (TextView) convertView.findViewById(R.id.count);
                holder.count_peolpe = (TextView) convertView.findViewById(R.id.count_peolpe);
                holder.poll_item_text = (TextView) convertView.findViewById(R.id.poll_item_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.poll_item_text.setText(list.get(position).name);
            // Max and primary progress are both Count, so the primary bar is full. The secondary
            // bar shows this option's votes as a share of it. For example, Count 20 and num 5 fill
            // the secondary bar to a quarter.
            holder.probar.setMax(count);
            holder.probar.setProgress(count);
            holder.probar.setSecondaryProgress(list.get(position).num);
            // The percentage is shown as supplied in numofpeople; it is not computed here.
            holder.count.setText(list.get(position).numofpeople + "%");
            holder.count_peolpe.setText(list.get(position).num + PEOPLE);
            return convertView;
        }

        public final class ViewHolder {
            public ProgressBar probar;
            public TextView count;
            public TextView count_peolpe;
            public TextView poll_item_text;
        }
    }

    /**
     * Choice list for a poll not yet voted on. It is an inner class, so it holds a reference to
     * the helper that built it.
     */
    public class PollSelcetAdapter extends BaseAdapter {
        private List<PostDetailPollItem> list = new ArrayList<PostDetailPollViewTypeHelper.PostDetailPollItem>();
        private LayoutInflater mInflater;
        private Context context;
        private int count;
        private int paddingLR;
        private int paddingTB;
        private String PEOPLE;
        private boolean type;

        @Override
        public int getCount() {
            return list.size();
        }

        public PollSelcetAdapter(Context context, List<PostDetailPollItem> list, int count, boolean type) {
            this.context = context;
            paddingLR = GlobalInfo.getInstance().dip2px(10);
            paddingTB = GlobalInfo.getInstance().dip2px(16);
            this.list = list;
            mInflater = LayoutInflater.from(context);
            this.count = count;
            PEOPLE = context.getString(R.string.post_polled_people);
            this.type = type;
        }

        @Override
        public Object getItem(int position) {
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.post_poll_item_unpoll, null);
                holder = new ViewHolder();
                holder.bar = (CheckBox) convertView.findViewById(R.id.selectbar);
                holder.poll_item_text = (TextView) convertView.findViewById(R.id.poll_item_text);
                holder.poll_item_layout = (LinearLayout) convertView.findViewById(R.id.layout_poll_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The checkbox is set from isClick on every bind, so a recycled row shows the right
            // item's state.
            holder.bar.setChecked(list.get(position).isClick);
            holder.poll_item_text.setText(list.get(position).name);
            // Copied to a final local so the click listener can update this row's checkbox.
            final ViewHolder rowHolder = holder;
            holder.poll_item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // type 为 true 时可多选, 否则只能单选
                    if (type) {
                        if (list.get(position).isClick) {
                            list.get(position).isClick = false;
                            rowHolder.bar.setChecked(list.get(position).isClick);
                        } else {
                            list.get(position).isClick = true;
                            rowHolder.bar.setChecked(list.get(position).isClick);
                        }
                    } else {
                        // Single-choice mode: tapping the checked item clears it, leaving nothing
                        // chosen. Tapping another item clears every flag, sets the tapped one and
                        // redraws all rows so the old checkmark disappears. For example, with A
                        // chosen, tapping C leaves only C checked.
                        if (list.get(position).isClick) {
                            list.get(position).isClick = false;
                            rowHolder.bar.setChecked(list.get(position).isClick);
                        } else {
                            for (int i = 0; i < list.size(); i++) {
                                list.get(i).isClick = false;
                            }
                            list.get(position).isClick = true;
                            notifyDataSetChanged();
                        }
                    }

                    // Every tap on an option is reported, including one that clears a choice.
                    StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
                    reportData.appendParam("Click", "帖子详情（投票）-选择选项");
                    StatisticsDataHelper.getInstance().report(reportData);
                }
            });

            return convertView;
        }

        public final class ViewHolder {
            public CheckBox bar;
            public TextView poll_item_text;
            public LinearLayout poll_item_layout;
        }
    }

    /**
     * A radio button with the poll drawable, full width and a fixed height of 35 raw pixels rather
     * than dp.
     */
    public class PollRadioButton extends RadioButton {
        public PollRadioButton(Context c) {
            super(c);
            this.setButtonDrawable(R.drawable.poll_radio_btn);
            this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 35));
        }
    }
}
