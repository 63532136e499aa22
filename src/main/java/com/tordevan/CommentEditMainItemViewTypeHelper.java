/*
 * Builds and binds the main comment-edit row: a text field whose text is copied into the bound
 * EditCommentItemInfo, plus pick-image and pick-product buttons. createItemView wires the
 * listeners once and stores a ViewHolder as the view's tag, and updateData reads that tag back, so
 * createItemView must run on a view before updateData. Both click listeners reach the host
 * fragment through the shared CommentEditDataCache singleton and do nothing when it holds no
 * fragment. The type passed to the constructor decides which extra controls updateData shows.
 */
package com.tordevan;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.ModuleActivity;

public class CommentEditMainItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {
    /**
     * Opens the photo-choose dialog as a child of the cached fragment, with that fragment as the
     * picture callback, then reports a click event. The cached fragment must be a
     * CommentEditFragment for the cast below to succeed.
     */
    public static class PickImageOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            PhotoChooseDialogFragment dialogFragment = new PhotoChooseDialogFragment();
            BaseFragment fragment = CommentEditDataCache.getInstance().getFragment();
            if (fragment != null) {
                dialogFragment.setPictureCallBack((CommentEditFragment) fragment);
                FragmentManager fragmentManager = fragment.getChildFragmentManager();
                dialogFragment.show(fragmentManager, "PictureChooseDialog");

                StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
                reportData.appendParam("Click", "回复/评论-选择图片");
                StatisticsDataHelper.getInstance().report(reportData);
            }
        }
    }

    /**
     * Puts a new PickProductFragment on the FragmentSwitcher singleton and then starts
     * ModuleActivity for a result from the cached fragment. The result therefore comes back to
     * that fragment with request code RESULT_PICK_PRODUCT.
     */
    public static class PickProductOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            BaseFragment fragment = CommentEditDataCache.getInstance().getFragment();
            if (fragment != null) {
                Context cont = v.getContext();
                PickProductFragment nextFragment = new PickProductFragment();
                Intent intent = new Intent(cont, ModuleActivity.class);
                // The next fragment is set on the switcher before the activity is started.
                FragmentSwitcher.getInstance().setNextFragment(nextFragment);
                fragment.startActivityForResult(intent, RESULT_PICK_PRODUCT);

                StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
                reportData.appendParam("Click", "回复/评论-选择商品");
                StatisticsDataHelper.getInstance().report(reportData);
            }
        }
    }

    private class ViewHolder {
        public EditText mEditText;
        public View mPickImage;
        public View mPickProduct;
        public View addExtras;
    }

    public static class EditCommentItemInfo extends ItemViewTypeHelperManager.ItemViewData {
        public String mEditContent = "";
        public String mHintText = "";
    }

    /**
     * Request code used when the product picker is started. Whatever handles the result must match
     * on 101.
     */
    public static final int RESULT_PICK_PRODUCT = 101;

    private int mType;

    public CommentEditMainItemViewTypeHelper(Context context, int layoutId, int type) {
        super(context, layoutId);
        mType = type;
    }

    public View createItemView() {
        View view = super.createItemView();
        final ViewHolder viewHolder = new ViewHolder();
        viewHolder.mEditText = (EditText) view.findViewById(R.id.et_commentText);
        viewHolder.mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The tag is the item that updateData last bound to this field. It is null until
                // the first bind, so text changes before then are not stored anywhere.
                EditCommentItemInfo commentItem = (EditCommentItemInfo) viewHolder.mEditText.getTag();
                if (commentItem != null) {
                    commentItem.mEditContent = s.toString();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        viewHolder.mPickImage = view.findViewById(R.id.layout_pickImage);
        viewHolder.mPickImage.setOnClickListener(new PickImageOnClickListener());

        viewHolder.mPickProduct = view.findViewById(R.id.layout_pickProduct);
        viewHolder.mPickProduct.setOnClickListener(new PickProductOnClickListener());

        viewHolder.addExtras = view.findViewById(R.id.layout_add_extras_data);

        view.setTag(viewHolder);
        return view;
    }

    public void updateData(View view, ItemViewTypeHelperManager.ItemViewData itemData, int position) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        EditCommentItemInfo dataInfo = (EditCommentItemInfo) itemData;
        // The tag is set before setText so that the watcher fired by setText writes into this
        // item, not into the item previously shown in a recycled view.
        viewHolder.mEditText.setTag(dataInfo);
        viewHolder.mEditText.setHint(dataInfo.mHintText);
        // The text is replaced only when the item has content. With empty content, the field keeps
        // whatever it was already showing.
        if (!TextUtils.isEmpty(dataInfo.mEditContent)) {
            viewHolder.mEditText.setText(dataInfo.mEditContent);
        }
        // Type 0 shows the extras area. Type 1 hides it. Type 2 shows it with the image picker
        // visible and the product picker hidden. Any other value leaves all visibilities as they
        // were.
        if (mType == 0) {
            viewHolder.addExtras.setVisibility(View.VISIBLE);
        } else if (1 == mType) {
            viewHolder.addExtras.setVisibility(View.GONE);
        } else if (2 == mType) {
            viewHolder.addExtras.setVisibility(View.VISIBLE);
            viewHolder.mPickImage.setVisibility(View.VISIBLE);
            viewHolder.mPickProduct.setVisibility(View.GONE);
        }
    }
}
