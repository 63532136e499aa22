/*
 * A RecyclerView adapter showing up to nine picked images followed by a shared "add" placeholder
 * tile. The adapter stores and mutates the list it is given, not a copy. Every change strips the
 * placeholder, edits the list, then lets initData re-append it, so the placeholder stays at the
 * end and appears only while fewer than nine items remain. Tapping an image selects it and
 * notifies ImageCallBack. A long press enters delete mode, where a tap removes an image (never the
 * last one) and moves the selection. Tapping the placeholder opens a crop/photo fragment limited
 * to the remaining slots. Each click is reported to statistics.
 */
package com.tordevan.base.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.common.util.FileUtils;
import com.tordevan.CropPhotoFragment;
import com.tordevan.PostPublishImageProcessFragment;
import com.tordevan.R;
import com.tordevan.StatisticsDataHelper;
import com.tordevan.base.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class AddImageAdapter extends RecyclerView.Adapter<AddImageAdapter.ViewHolder> {

    /**
     * A single shared placeholder instance, found and removed through indexOf and remove.
     */
    private static final ImageItem ADD_IMAGE = new ImageItem(true);

    private List<ImageItem> mImageItems;

    private LayoutInflater mInflater;
    private Context mContext;

    private boolean isShowDelete = false;

    private PostPublishImageProcessFragment mFragment;

    public AddImageAdapter(Context context,List<ImageItem> items,PostPublishImageProcessFragment fragment) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        mImageItems = items;
        mFragment = fragment;

        initData();
    }

    private void initData() {
        // Counts everything in the list. For example, 8 images grow to 9 entries with the
        // placeholder, while 9 images get no placeholder.
        if (mImageItems.size() < 9) {
            mImageItems.add(ADD_IMAGE);
        }
    }

    public void addData(List<ImageItem> items){
        // The placeholder is removed first so the new items land before it when initData
        // re-appends it.
        if (mImageItems.indexOf(ADD_IMAGE)!=-1){
            mImageItems.remove(ADD_IMAGE);
        }

        mImageItems.addAll(items);

        initData();

        notifyDataSetChanged();
    }

    public interface ImageCallBack{
        void itemSelect(ImageItem item);
    }

    private ImageCallBack mImageCallBack;

    public void setCallBack(ImageCallBack callBack){
        mImageCallBack = callBack;
    }

    /**
     * Returns a new list of the real images only, leaving out the placeholder.
     */
    public List<ImageItem> getImageItems(){
        List<ImageItem> beens = new ArrayList<>();
        for (int i = 0;i<mImageItems.size();i++){
            if (!mImageItems.get(i).isAddImage()){
                beens.add(mImageItems.get(i));
            }
        }

        return beens;
    }

    /**
     * Returns the first item marked selected, or null if none is.
     */
    public ImageItem getCurrentImageItem(){
        for (int i = 0;i<mImageItems.size();i++){
            if (mImageItems.get(i).isSelect()){
                return mImageItems.get(i);
            }
        }

        return null;
    }

    public void showDelete(boolean isShowDelete){
        this.isShowDelete = isShowDelete;
        notifyDataSetChanged();
    }

    /**
     * Matches by local path and removes only the first match.
     */
    public void removeImageItem(String imagePath){
        for (int i = 0;i<mImageItems.size();i++){
            if (mImageItems.get(i).getImageLocalPath().equals(imagePath)){
                removeImageItem(i);
                break;
            }
        }
    }

    /**
     * The position indexes the current list, placeholder included, and is assumed to be in range.
     * The placeholder is then re-added at the end.
     */
    public void removeImageItem(int position){
        mImageItems.remove(position);
        if (mImageItems.indexOf(ADD_IMAGE) != -1) {
            mImageItems.remove(ADD_IMAGE);
        }

        initData();

        notifyDataSetChanged();
    }

    /**
     * Leaves exactly one item selected and fires the callback for it. A position outside the list
     * just clears every selection without a callback.
     */
    public void setItemSelect(int position){
        for (int i = 0;i<mImageItems.size();i++){
            if (i == position){
                mImageItems.get(i).setIsSelect(true);
                if (mImageCallBack!=null){
                    mImageCallBack.itemSelect(mImageItems.get(i));
                }
            }else{
                mImageItems.get(i).setIsSelect(false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the number of real images. For example, 3 images plus the placeholder make 4
     * entries, giving 3.
     */
    public int getImageCount(){
        int count = getItemCount();
        if (mImageItems.indexOf(ADD_IMAGE) != -1) {
            count--;
        }

        return count;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View v = mInflater.inflate(R.layout.view_add_image, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final ImageItem imageItem = mImageItems.get(position);
        if (imageItem.isSelect()){
            holder.layout.setBackgroundResource(R.drawable.shape_red_box);
        }else{
            // Resource 0 clears the red selection box a recycled view may still carry.
            holder.layout.setBackgroundResource(0);
        }

        if (imageItem.isAddImage()){
            holder.layout.setLongClickable(false);
            holder.imageView.setImageResource(R.drawable.icon_add_image);
        }else{
            holder.layout.setLongClickable(true);
            // A processed image path takes precedence over the original local path.
            if (!TextUtils.isEmpty(imageItem.getProcessImagePath())){
                ImageLoaderUtils.displayLocalImage(imageItem.getProcessImagePath(), holder.imageView);
            }else{
                ImageLoaderUtils.displayLocalImage(imageItem.getImageLocalPath(), holder.imageView);
            }
        }

        // In delete mode only real images show the delete icon and shake. The placeholder keeps
        // its icon hidden.
        if (isShowDelete){
            if (!imageItem.isAddImage()){
                holder.deleteImage.setVisibility(View.VISIBLE);

                Animation shakeAnim = AnimationUtils.loadAnimation(mContext,R.anim.item_shake);
                shakeAnim.reset();
                shakeAnim.setFillAfter(true);
                holder.layout.startAnimation(shakeAnim);
            }else{
                holder.deleteImage.setVisibility(View.GONE);
            }
        }else{
            holder.deleteImage.setVisibility(View.GONE);
        }

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsDataHelper.EventClickReportData eventClickReportData = new StatisticsDataHelper.EventClickReportData("PostPublish");
                if (!imageItem.isAddImage()){
                    if (!isShowDelete){
                        setItemSelect(position);

                        eventClickReportData.appendParam("EventClick","\u56fe\u7247\u5904\u7406-\u5207\u6362\u56fe\u7247");
                    }else{
                        int size = getImageCount();
                        // Deletion is refused when only one image remains, so at least one image
                        // is always kept.
                        if (size == 1){
                            InformationBox.getInstance().Toast(mContext,mContext.getString(R.string.image_cant_delete));

                            eventClickReportData.appendParam("EventClick","\u56fe\u7247\u5904\u7406-\u6700\u540e\u4e00\u5f20\u56fe\u7247\u65e0\u6cd5\u5220\u9664\u63d0\u9192");
                        }else{
                            eventClickReportData.appendParam("EventClick","\u56fe\u7247\u5904\u7406-\u5220\u9664\u56fe\u7247");

                            // After removal, selection moves to the new first item when index 0
                            // was deleted, otherwise to the previous item. For example, deleting
                            // index 2 selects index 1.
                            if (position == 0){
                                removeImageItem(position);
                                setItemSelect(position);
                            }else{
                                removeImageItem(position);
                                setItemSelect(position - 1);
                            }
                        }
                    }
                }else{
                    Intent intent = new Intent(mContext, ModuleActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("dir_path", FileUtils.getInst().getSystemPhotoPath());
                    bundle.putBoolean("addImage",true);
                    // Allows only the remaining slots. For example, 4 images leave a limit of 5.
                    bundle.putInt("maxPhotoCount",9-getImageCount());
                    BaseFragment fragment = new CropPhotoFragment();
                    fragment.setArguments(bundle);
                    // The fragment is queued before ModuleActivity starts, and the result comes
                    // back to mFragment with request code 2.
                    FragmentSwitcher.getInstance().setNextFragment(fragment);
                    mFragment.startActivityForResult(intent, 2);

                    eventClickReportData.appendParam("EventClick","\u56fe\u7247\u5904\u7406-\u6dfb\u52a0\u56fe\u7247");
                }

                StatisticsDataHelper.getInstance().report(eventClickReportData);
            }
        });

        holder.layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press only turns delete mode on. It is turned off through
                // showDelete(false). Returning true consumes the event.
                if (!isShowDelete){
                    isShowDelete = true;
                    notifyDataSetChanged();

                    StatisticsDataHelper.EventClickReportData eventClickReportData = new StatisticsDataHelper.EventClickReportData("PostPublish");
                    eventClickReportData.appendParam("EventClick","\u56fe\u7247\u5904\u7406-\u957f\u6309\u663e\u793a\u5220\u9664\u6309\u94ae");
                    StatisticsDataHelper.getInstance().report(eventClickReportData);
                }

                return true;
            }
        });
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public int getItemCount() {
        return mImageItems.size();
    }

    /**
     * Holds the tile container, the image and the delete icon, looked up once per inflated view.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout layout;
        ImageView imageView;
        ImageView deleteImage;

        public ViewHolder(View v) {
            super(v);

            layout = v.findViewById(R.id.layout_image);
            imageView = v.findViewById(R.id.image);
            deleteImage = v.findViewById(R.id.image_delete);
        }
    }
}
