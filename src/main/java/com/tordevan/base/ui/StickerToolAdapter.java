/*
 * Feeds a horizontal sticker bar in a RecyclerView from a list of Addon entries. Each row shows
 * the name and image and shows an activity badge when the addon's property id matches activityPid.
 * That id is read from GlobalInfo at construction and again on every setAddonList. A click hands
 * the listener a fresh Addon copy and the bound position.
 */
package com.tordevan.base.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordevan.R;
import com.tordevan.base.GlobalInfo;
import com.stickercamera.app.model.Addon;

import java.util.List;

public class StickerToolAdapter extends RecyclerView.Adapter<StickerToolAdapter.StickerHolder> {
    private LayoutInflater mInflater;
    private Context mContext;
    private List<Addon> mAddonList;
    private OnItemClickListener onItemClickListener;
    private int activityPid;

    public StickerToolAdapter(Context context, List<Addon> addonList) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mAddonList = addonList;
        activityPid = GlobalInfo.getInstance().getActivityPid(mContext);
    }

    /**
     * Does not notify the RecyclerView, so the caller must call notifyDataSetChanged afterwards
     * for the new list to show.
     */
    public void setAddonList(List<Addon> addonList) {
        mAddonList = addonList;
        activityPid = GlobalInfo.getInstance().getActivityPid(mContext);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public StickerHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        StickerHolder holder = new StickerHolder(mInflater.inflate(R.layout.item_bottom_sticker, viewGroup, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(StickerHolder holder, final int position) {
        final Addon addon = mAddonList.get(position);
        // 底部栏名字
        holder.stickerName.setText(addon.getName());
        ImageLoaderUtils.loadImage(addon.getImageUrl(), holder.stickerImg, ImageLoaderUtils.initOptions(R.color.transparent));
        // 底部栏是否显示活动标记
        if (addon.getPropertyId() == activityPid) {
            holder.stickerActivityText.setVisibility(View.VISIBLE);
        } else {
            holder.stickerActivityText.setVisibility(View.GONE);
        }
        holder.stickerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // Copies id, name, image URL, property id and value id into a new Addon, so
                    // the listener cannot change the list entry. No other fields are carried over.
                    Addon sticker = new Addon();
                    sticker.setId(addon.getId());
                    sticker.setName(addon.getName());
                    sticker.setImageUrl(addon.getImageUrl());
                    sticker.setPropertyId(addon.getPropertyId());
                    sticker.setValueId(addon.getValueId());
                    // position is the one captured at bind time, not read again at click time.
                    onItemClickListener.onItemClick(position, sticker);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mAddonList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, Addon sticker);
    }

    public class StickerHolder extends RecyclerView.ViewHolder {
        LinearLayout stickerLayout;
        ImageView stickerImg;
        TextView stickerName;
        TextView stickerActivityText;

        public StickerHolder(View itemView) {
            super(itemView);
            stickerLayout = (LinearLayout) itemView.findViewById(R.id.layout_sticker);
            stickerImg = (ImageView) itemView.findViewById(R.id.small_sticker);
            stickerName= (TextView) itemView.findViewById(R.id.sticker_name);
            stickerActivityText = (TextView) itemView.findViewById(R.id.text_activity);
        }
    }
}
