/*
 * A FrameLayout wrapping a horizontal RecyclerView that shows tag names spaced 8dp apart. Each
 * setTags call builds a fresh adapter over the given list, and setEmptyData removes the adapter. A
 * tap on a tag forwards its position and item to the listener stored in the outer view. The
 * listener is read at tap time, so it can be set before or after the tags.
 */
package com.tordevan.base.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tordevan.CameraFragment;
import com.tordevan.R;
import com.tordevan.base.GlobalInfo;

import java.util.List;

public class BeautyGroupTagsView extends FrameLayout {

    private RecyclerView mTagsRecyclerView;
    private Context mContext;
    private TagCloudView.OnTagClickListener onTagClickListener;

    public BeautyGroupTagsView(Context context) {
        super(context);
        this.mContext = context;
        init(context);
    }

    public BeautyGroupTagsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init(context);
    }

    private void init(Context context) {
        // Inflated without a parent and then added, so the layout's own root is a child of this
        // view.
        View view = LayoutInflater.from(context).inflate(R.layout.beauty_group_tags, null);
        mTagsRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView_tags);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mTagsRecyclerView.setLayoutManager(layoutManager);
        mTagsRecyclerView.setHasFixedSize(true);
        mTagsRecyclerView.addItemDecoration(new CameraFragment.SpaceItemDecoration(GlobalInfo.getInstance().dip2px(8)));
        addView(view);
    }

    /**
     * The adapter keeps the passed list itself rather than copying it, so changing that list later
     * without calling setTags again is not signalled to the view.
     */
    public void setTags(List<TagCloudView.TagItem> tagList) {
        TagsAdapter adapter = new TagsAdapter(mContext, tagList);
        mTagsRecyclerView.setAdapter(adapter);
    }

    public void setEmptyData() {
        mTagsRecyclerView.setAdapter(null);
    }

    public void setOnTagClickListener(TagCloudView.OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    private class TagsAdapter extends RecyclerView.Adapter {

        private List<TagCloudView.TagItem> mTagItems;
        private Context mContext;

        public TagsAdapter(Context context, List<TagCloudView.TagItem> tags) {
            mContext = context;
            mTagItems = tags;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.beauty_group_tag_item, viewGroup, false);
            return new TagHolder(view);
        }

        /**
         * The position captured here is the one at bind time; the tags never change in place
         * because each setTags installs a new adapter.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            TagHolder holder = (TagHolder) viewHolder;
            final TagCloudView.TagItem tagItem = mTagItems.get(position);
            holder.tagTextView.setText(tagItem.mName);
            holder.tagTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTagClickListener != null) {
                        onTagClickListener.onTagClick(position, tagItem);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mTagItems.size();
        }

        private class TagHolder extends RecyclerView.ViewHolder {

            public TextView tagTextView;

            public TagHolder(View itemView) {
                super(itemView);
                tagTextView = (TextView) itemView.findViewById(R.id.text_tag_name);
            }
        }
    }
}
