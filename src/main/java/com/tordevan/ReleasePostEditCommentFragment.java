/*
 * Full-screen editor for one post comment. It reads a title, optional default text and an optional
 * image reference from the fragment arguments and shows them, with the footer bar hidden. The
 * Delete and Complete buttons both finish the host activity, hide the keyboard, call the optional
 * callback (onDelete, or onComplete with the typed text) and report a click statistic. The
 * callback has to be set through the setter before a click for the result to be delivered.
 */
package com.tordevan;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevan.base.CompressImage;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.NewCommonTitleBar;

public class ReleasePostEditCommentFragment extends BaseFragment {

    private EditText mEtContent;
    private TextView mDelete;
    private TextView mComplete;
    private TextView mTitle;
    private ImageView mImg;

    private String mTitleContent;
    private String mDefaultContent;
    private String mImageUrl;

    private OnReleasePostEditCommentCompleteCallback callback;
    private Point size = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments bundle must exist and should carry "title"; "defaultContent" and
        // "imageUrl" are optional and otherwise stay null.
        Bundle bundle = getArguments();
        mTitleContent = bundle.getString("title");
        if (bundle.containsKey("defaultContent")) {
            mDefaultContent = bundle.getString("defaultContent");
        }

        if (bundle.containsKey("imageUrl")) {
            mImageUrl = bundle.getString("imageUrl");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_release_post_edit_comment, container,
                false);
        setRootView(v);
        initUI();

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void initUI() {
        //hide the footer bar
        FooterBar.hideFooterBar(getActivity());

        //get the view
        mEtContent = (EditText) mRootView.findViewById(R.id.et_edit_comment);
        NewCommonTitleBar titleBar = (NewCommonTitleBar) mRootView.findViewById(R.id.title_bar_edit_comment);
        mTitle = titleBar.getTitle();
        mDelete = (TextView) mRootView.findViewById(R.id.tv_delete);
        mComplete = (TextView) mRootView.findViewById(R.id.tv_complete);
        mImg = (ImageView) mRootView.findViewById(R.id.img_edit_comment);

        initData();
        initListener();
    }

    private void initData() {
        mTitle.setText(mTitleContent);
        // Prefilled text puts the cursor at its end so typing continues after it.
        if (!TextUtils.isEmpty(mDefaultContent)) {
            mEtContent.setText(mDefaultContent);
            mEtContent.setSelection(mDefaultContent.length());
        }

        //set the image
        if (TextUtils.isEmpty(mImageUrl)) {
            mImg.setVisibility(View.GONE);
        } else {
            if (mImageUrl.startsWith("http")) {
                //image is online,load from online
                ImageLoaderUtils.loadImage(mImg, mImageUrl, R.drawable.default_product_image_small, new Point(0, 0));
            } else {
                CompressImage compressImage = new CompressImage(mImageUrl);
                Bitmap bitmap = compressImage.compressImage(getSize());
                mImg.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * The 30dp square is converted to pixels once and then reused.
     */
    private Point getSize() {
        if (size == null) {
            int width = GlobalInfo.getInstance().dip2px(30);
            size = new Point(width, width);
        }
        return size;
    }

    private void initListener() {
        mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 回退到上一个
                getActivity().finish();
                Utility.hiddInputMethod(v);
                if (callback != null) {
                    callback.onDelete();
                }

                // Reports the tap as a "Click" event tagged as the post delete action.
                StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
                reportData.appendParam("Click", "发帖-删除");
                StatisticsDataHelper.getInstance().report(reportData);
            }
        });

        mComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 回退到上一个
                getActivity().finish();
                Utility.hiddInputMethod(v);
                if (callback != null) {
                    // The text is read after finish() was called; this works because the views are
                    // not torn down until the activity is actually destroyed.
                    String text = mEtContent.getText().toString();
                    callback.onComplete(text);
                }
                StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
                reportData.appendParam("Click", "发帖-完成");
                StatisticsDataHelper.getInstance().report(reportData);
            }
        });
    }

    /**
     * Without a callback, both buttons still close the screen but the edit result is lost.
     */
    public void setReleasePostEditCommentCompleteCallback(OnReleasePostEditCommentCompleteCallback callback) {
        this.callback = callback;
    }

    /**
     * Receives the editor's result: onDelete for the delete button, onComplete with the full
     * edited text for the complete button.
     */
    public interface OnReleasePostEditCommentCompleteCallback {
        void onDelete();

        void onComplete(String content);
    }
}
