/*
 * Shows a video entry in a post detail list as a cover image with optional text, and opens the
 * matching player page on tap. createItemView sizes the cover to a width-based box with height
 * 280/500 of the width and attaches one GoVedioPlayListener per view. updateData fills the text,
 * resolves the image URL and stores the item on the image's tag, which the listener reads, so a
 * tap must come after the first bind. The small subclass indents the entry and narrows the cover
 * by the comment padding.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.WidgetController;

public class PostDetailVideoViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {
    private class ViewHolder {
        public ImageView img;
        public TextView text;
    }

    public PostDetailVideoViewTypeHelper(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public View createItemView() {
        View view = super.createItemView();
        PostDetailVideoViewTypeHelper.ViewHolder vh = new PostDetailVideoViewTypeHelper.ViewHolder();
        vh.img = (ImageView) view.findViewById(R.id.iv_image);
        vh.text = (TextView) view.findViewById(R.id.tv_detail);

        Point pt = getImageSize();
        WidgetController.setViewSize(vh.img, pt.x, pt.y);

        vh.img.setOnClickListener(new GoVedioPlayListener());
        view.setTag(vh);
        return view;
    }

    @Override
    public void updateData(View view, ItemViewTypeHelperManager.ItemViewData itemData, final int position) {
        PostDetailVideoViewTypeHelper.ViewHolder vh = (PostDetailVideoViewTypeHelper.ViewHolder) view.getTag();
        final PostDetailVideoInfo dataInfo = (PostDetailVideoInfo) itemData;

        // Only null hides the text; an empty string leaves the view visible with no text.
        if (dataInfo.content != null) {
            vh.text.setVisibility(View.VISIBLE);
            vh.text.setText(dataInfo.content);
        } else {
            vh.text.setVisibility(View.GONE);
        }
        // The position of "@" is taken in the raw imgUrl; because resolving only adds a prefix,
        // the suffix from "@" onward has the same length in the resolved URL.
        int index=dataInfo.imgUrl.indexOf("@");
        String realImage;
        // Both types resolve the same way. A path without the literal "http:" or "https:" is
        // prefixed with uploadImagePath and "/".
        if(dataInfo.type.equals("QINIU")) {
            // The scheme checks match "http:" or "https:" anywhere in the string, not only at its
            // start.
            if(dataInfo.imgUrl.indexOf("http:")==-1 && dataInfo.imgUrl.indexOf("https:")==-1)
            {
                realImage=dataInfo.imgUrl;
                // uploadImagePath is static and shared by all items, so it must be set before any
                // relative path is bound.
                realImage = PostDetailVideoInfo.uploadImagePath + "/" + realImage;
            }
            else
            {
                realImage=dataInfo.imgUrl;
            }
        }else {
            if(dataInfo.imgUrl.indexOf("http:")==-1 && dataInfo.imgUrl.indexOf("https:")==-1)
            {
                realImage=dataInfo.imgUrl;
                realImage = PostDetailVideoInfo.uploadImagePath + "/" + realImage;
            }
            else
            {
                realImage=dataInfo.imgUrl;
            }
        }
        // Without "@", the resolved URL is loaded with a 0x0 size. With "@", the resolved URL is
        // cut at the "@", and the image is loaded at display size.
        if(index==-1)
        {
            ImageLoaderUtils.loadImage(vh.img, realImage, R.drawable.default_product_image_middle, new Point(0, 0));
        }else
        {
            // Drops as many trailing characters as the "@" suffix has. For imgUrl a/b.jpg@200w
            // (length 12, "@" at 7) and uploadImagePath P, the resolved P/a/b.jpg@200w (length 14)
            // is cut to its first 14 - 5 = 9 characters, giving P/a/b.jpg.
            realImage = realImage.substring(0, realImage.length() - (dataInfo.imgUrl.length() - index));
            ImageLoaderUtils.loadImage(vh.img, realImage, R.drawable.default_product_image_middle, new Point(getImageSize().x, getImageSize().y));
        }
        // GoVedioPlayListener reads the item from this tag.
        vh.img.setTag(dataInfo);
    }

    /**
     * Computed anew on each call: the width is the window width less 20dp, and the height is width
     * * 280 / 500 in integer math. A 1080-pixel window at 3 pixels per dp gives 1020 by 571.
     */
    protected Point getImageSize() {
        Point point = GlobalInfo.getInstance().loadDeviceWindowSize();

        int pixel = GlobalInfo.getInstance().dip2px(20.0F);
        int width = point.x - pixel;
        int height = (width * 280) / 500;
        return new Point(width, height);
    }

    /**
     * Variant for video entries shown under comments, indented by
     * PostDetailFragment.COMMENTPADDING and with smaller text.
     */
    public static class PostDetailVideoViewSmallTypeHelper extends PostDetailVideoViewTypeHelper {
        public PostDetailVideoViewSmallTypeHelper(Context context, int layoutId) {
            super(context, layoutId);
        }

        @Override
        public View createItemView() {
            // super.createItemView has already run with this class's getImageSize and attached a
            // listener. This method then builds a fresh holder for the same views, sets the size
            // and listener again, adds the indent and the 14sp text size, and replaces the tag.
            View view = super.createItemView();
            PostDetailVideoViewTypeHelper.ViewHolder vh = new PostDetailVideoViewTypeHelper.ViewHolder();
            vh.img = (ImageView) view.findViewById(R.id.iv_image);
            vh.text = (TextView) view.findViewById(R.id.tv_detail);

            Point pt = getImageSize();
            WidgetController.setViewSize(vh.img, pt.x, pt.y);
            View parentLayout = view.findViewById(R.id.layout_parent);
            parentLayout.setPadding(PostDetailFragment.COMMENTPADDING, GlobalInfo.getInstance().dip2px(10.0F), GlobalInfo.getInstance().dip2px(10.0F),
                    GlobalInfo.getInstance().dip2px(10.0F));
            vh.img.setOnClickListener(new PostDetailVideoViewTypeHelper.GoVedioPlayListener());
            vh.text.setTextSize(14.0F);
            view.setTag(vh);
            return view;
        }

        @Override
        protected Point getImageSize() {
            // Uses the same 280/500 height ratio as the parent, but the width is the window width
            // less the comment padding instead of less 20dp.
            int width = GlobalInfo.getInstance().loadDeviceWindowSize().x - PostDetailFragment.COMMENTPADDING;
            int height = (width * 280) / 500;
            return new Point(width, height);
        }
    }

    /**
     * Inner rather than static because it opens the page with the helper's mContext.
     */
    public class GoVedioPlayListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            BaseFragment videoList;
            PostDetailVideoInfo dataInfo = (PostDetailVideoInfo) v.getTag();
            // QINIU videos open VideoDetailFragment keyed by postId; any other type opens
            // ChooseVideoFragment with playKey and with selection hidden. Each target reads its
            // input from a data-cache singleton, so the cache is filled before the push.
            if (dataInfo.type.equals("QINIU")) {
                VideoDetailDataCache videoDetailDataCache = VideoDetailDataCache.getInstance();
                videoDetailDataCache.setUrlParam(dataInfo.postId);
                videoList = new VideoDetailFragment();
            } else {
                ChooseVideoDataCache chooseVideoDataCache = ChooseVideoDataCache.getInstance();
                chooseVideoDataCache.setUrl(dataInfo.playKey);
                chooseVideoDataCache.setShowSelect(false);
                videoList = new ChooseVideoFragment();
            }
            FragmentSwitcher.getInstance().pushFragmentInNewActivity(mContext, videoList);
            // The same Click event is reported for both video types, after navigation has been
            // requested.
            StatisticsDataHelper.EventClickReportData reportDataToDetail = new StatisticsDataHelper.EventClickReportData("Click");
            reportDataToDetail.appendParam("Click", "帖子详情-跳到视频详情");
            StatisticsDataHelper.getInstance().report(reportDataToDetail);
        }

    }

    /**
     * Of these fields, this file reads type, imgUrl, content, postId and playKey; type and imgUrl
     * must be non-null whenever updateData or a tap runs.
     */
    public static class PostDetailVideoInfo extends PostDetailCiteViewTypeHelper.PostDetailInfo {
        public int postId;
        public String type;
        public String videoUrl;
        public static String uploadImagePath;
        public String playKey;
        public String content = null;
        public String imgUrl;
    }
}
