/*
 * Shows an image loaded from a web URL or a local path, with clickable tag labels laid over it.
 * The view inflates its layout into itself. `loadImage` first removes any labels from an earlier
 * call, then adds one `LabelView` per non-null `TagItem` at that tag's ratio position. Tapping a
 * label opens the tag's post page and reports a click event. `loadImageWithoutTags` does the same
 * loading and clearing but adds no labels, and `showDelete` reveals a delete text that forwards
 * taps to the caller.
 */
package com.tordevan.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtevo.LabelView;
import com.tordevan.R;
import com.tordevan.StatisticsDataHelper;
import com.tordevan.base.UIHelper;
import com.stickercamera.app.model.TagItem;

import java.util.List;

public class TagImageView extends RelativeLayout {

    /**
     * Parent of the image and of the labels; its first two children come from the layout, and
     * children from index 2 onward are labels added by `loadImage`.
     */
    private RelativeLayout containerView;
    private ImageView imageView;
    private TextView deleteText;

    public TagImageView(Context context) {
        super(context);
        initUI(context);
    }

    public TagImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context);
    }

    private void initUI(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_tag_image, this);
        containerView = (RelativeLayout) view.findViewById(R.id.view_container);
        imageView = (ImageView) view.findViewById(R.id.image);
        deleteText = (TextView) view.findViewById(R.id.tv_delete);
    }

    /**
     * Each call replaces the previous click handler, and the listener must not be null because the
     * click calls it directly.
     */
    public void showDelete(final ImageDeleteListener listener) {
        deleteText.setVisibility(View.VISIBLE);
        deleteText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDelete();
            }
        });
    }

    /**
     * 加载图片并初始化图片上的标签
     */
    public void loadImage(String imagePath, List<TagItem> tagItems) {
        // `imagePath` must not be null; any path starting with "http", including "https", goes
        // through the remote loader with a placeholder color, and every other string is treated as
        // a local file.
        if (imagePath.startsWith("http")) {
            ImageLoaderUtils.loadImage(imagePath, imageView, ImageLoaderUtils.initOptions(R.color.default_image_color));
        } else {
            ImageLoaderUtils.displayLocalImage(imagePath, imageView);
        }
        // Keeps the two layout children and drops everything after them, so labels from an earlier
        // call never pile up; e.g. 5 children gives `removeViews(2, 3)`.
        if (containerView.getChildCount() > 2) {
            containerView.removeViews(2, containerView.getChildCount() - 2);
        }
        // A null or empty list leaves the image with no labels, since the old ones were already
        // removed.
        if (tagItems == null || tagItems.size() == 0) {
            return;
        }
        for (int k = 0; k < tagItems.size(); k++) {
            TagItem tagItem = tagItems.get(k);
            if (tagItem != null) {
                LabelView label = new LabelView(getContext());
                label.setOnItemClickListener(new LabelView.OnItemClickListener() {
                    @Override
                    public void onItemClick(TagItem.TagInfo tagInfo) {
                        UIHelper.goToPostTagFragment(getContext(), tagInfo.getTagId(), tagInfo.getText());
                        StatisticsDataHelper.EventClickReportData report = new StatisticsDataHelper.EventClickReportData("PostPublish");
                        // Tag type 1 is reported as a brand click, and any other type as an effect
                        // click.
                        if (tagInfo.getTagType() == 1) {
                            report.appendParam("EventClick", "点击标签品牌");
                        } else {
                            report.appendParam("EventClick", "点击标签功效");
                        }
                        StatisticsDataHelper.getInstance().report(report);
                    }
                });
                label.setTagData(tagItem);
                // The label is positioned from the tag's center ratios, so it follows the
                // container's size rather than fixed pixels.
                label.addTo(containerView, tagItem.getCenterRatioX(), tagItem.getCenterRatioY(), false);
            }
        }
    }

    /**
     * 只加载图片，清除已有的标签
     */
    public void loadImageWithoutTags(String imagePath) {
        if (imagePath.startsWith("http")) {
            ImageLoaderUtils.loadImage(imagePath, imageView, ImageLoaderUtils.initOptions(R.color.default_image_color));
        } else {
            ImageLoaderUtils.displayLocalImage(imagePath, imageView);
        }
        // Same clearing as in `loadImage`, so switching to an untagged image drops the previous
        // labels.
        if (containerView.getChildCount() > 2) {
            containerView.removeViews(2, containerView.getChildCount() - 2);
        }
    }

    public ImageView getImageView() {
        return imageView;
    }

    public interface ImageDeleteListener {
        void onDelete();
    }
}
