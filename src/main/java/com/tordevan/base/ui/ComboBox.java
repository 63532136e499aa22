/*
 * Drop-down picker view: tapping the header row shows or hides a GridView of text options, and
 * tapping an option writes its text into the header, records its index and hides the grid again.
 * Options are ItemText records that ComboBoxItemViewTypeHelper draws through a VarietyTypeAdapter.
 * setTextList wraps plain strings into those records, and setOptionList hands them to the adapter.
 * Construction always ends by loading four fixed sample strings, so callers replace them with
 * setTextList or setOptionList.
 */
package com.tordevan.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordevan.R;
import com.tordevan.base.Debuger;

import java.util.ArrayList;
import java.util.List;

public class ComboBox extends LinearLayout {

    private GridView mGrid = null;
    private VarietyTypeAdapter mGridAdapter = null;
    private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfOption = null;
    private ItemViewTypeHelperManager mTypeHelperManager = null;
    private Context mContext = null;

    /**
     * Index into the adapter's list of the last tapped option. It stays 0 until the first pick.
     */
    private int mSelectedIndex = 0;
    private OptionItemOnClickListener mOptionItemListener = new OptionItemOnClickListener();
    private List<ItemViewTypeHelperManager.ItemViewData> mOptionList = null;

    public ComboBox(Context context) {
        super(context);
        initUI();
    }

    public ComboBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI();
    }

    public ComboBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initUI();
    }

    @Override
    public void onAttachedToWindow() {
    }

    /**
     * Inflates the combobox layout into this view, so the ids used below and by the listeners
     * resolve through findViewById on this ComboBox. The header row gets the toggle listener
     * before the grid is built.
     */
    private void initUI() {
        View view = inflate(getContext(), R.layout.combobox, this);
        mContext = getContext();
        view = view.findViewById(R.id.layout_comboBox);
        view.setOnClickListener(new ShowOptionOnClickListener());

        initGridView();
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    /**
     * Reads the header TextView, not the option list, so before any pick it returns whatever text
     * the layout puts there.
     */
    public String getSelectedText() {
        TextView tv = (TextView)findViewById(R.id.tv_selectedText);
        return tv.getText().toString();
    }

    /**
     * Lazily builds the manager and, as a side effect, the single option helper that each ItemText
     * points to. setTextList and getGridData read mViewTypeOfOption, so this must run before them.
     */
    private ItemViewTypeHelperManager getItemViewTypeHelperManager() {
        if (mTypeHelperManager == null) {
            mTypeHelperManager = new ItemViewTypeHelperManager();
            mViewTypeOfOption = new ComboBoxItemViewTypeHelper(mContext, R.layout.combobox_option_item);
            mTypeHelperManager.addType(mViewTypeOfOption);
        }
        return mTypeHelperManager;
    }

    private void initGridView() {
        mGrid = (GridView)findViewById(R.id.gv_option);
        // Java evaluates arguments left to right, so getItemViewTypeHelperManager sets
        // mViewTypeOfOption before getGridData tags the placeholders with it.
        mGridAdapter = new VarietyTypeAdapter(mContext, getItemViewTypeHelperManager(),
                getGridData());
        mGrid.setAdapter(mGridAdapter);
        setTestData();
    }

    private void setTestData() {
        List<String> textList = new ArrayList<>();
        textList.add("损坏");
        textList.add("不喜欢");
        textList.add("发错货");
        textList.add("货不对板");
        setTextList(textList);
    }

    /**
     * Replaces the grid data and redraws it. The selected index and header text are not reset.
     */
    public void setOptionList(List<ItemViewTypeHelperManager.ItemViewData> optionList) {
        mOptionList = optionList;
        mGridAdapter.setListData(mOptionList);
        mGridAdapter.notifyDataSetChanged();
    }

    /**
     * Wraps each string in an ItemText tied to the option helper, e.g. ["a","b"] becomes two
     * records with mText "a" and "b".
     */
    public void setTextList(List<String> textList) {
        List<ItemViewTypeHelperManager.ItemViewData> data = new ArrayList<>();
        for (int i=0; i< textList.size(); i++) {
            String text = textList.get(i);
            ItemText textItem = new ItemText();
            textItem.mText = text;
            textItem.mItemViewTypeHelper = mViewTypeOfOption;
            data.add(textItem);
        }
        setOptionList(data);
    }

    private List<ItemViewTypeHelperManager.ItemViewData> getGridData() {
        List<ItemViewTypeHelperManager.ItemViewData> data;
        // At construction mOptionList is still null, so the grid starts with eight placeholders
        // whose mText is null.
        if (mOptionList != null) {
            data = mOptionList;
        } else {
            data = new ArrayList<>();
            for (int i=0; i<8; i++) {
                ItemText itemData = new ItemText();
                itemData.mItemViewTypeHelper = mViewTypeOfOption;
                data.add(itemData);
            }
        }
        return data;
    }

    public static class ItemText extends ItemViewTypeHelperManager.ItemViewData {
        public String mText = null;
    }

    public class ComboBoxItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {

        public ComboBoxItemViewTypeHelper(Context context, int layoutId) {
            super(context, layoutId);
        }

        @Override
        public View createItemView() {
            View view = super.createItemView();

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.mText = (TextView)view.findViewById(R.id.tv_text);
            viewHolder.mText.setOnClickListener(new OptionItemOnClickListener());
            view.setTag(viewHolder);
            return view;
        }

        @Override
        public void updateData(View view, ItemViewTypeHelperManager.ItemViewData itemData, int position) {
            ViewHolder viewHolder = (ViewHolder)view.getTag();
            ItemText dataInfo = (ItemText)itemData;
            viewHolder.mText.setText(dataInfo.mText);
            // The record is stored as the text view's tag so the click listener can tell from the
            // clicked view alone which option was tapped.
            viewHolder.mText.setTag(dataInfo);
        }

        private class ViewHolder {
            public TextView mText;
        }

    }

    public class ShowOptionOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View clickedView) {
            View view = findViewById(R.id.gv_option);
            int visibility = view.getVisibility();
            // VISIBLE becomes GONE, and GONE or INVISIBLE become VISIBLE.
            if (visibility == View.VISIBLE) {
                visibility = View.GONE;
            } else {
                visibility = View.VISIBLE;
            }
            view.setVisibility(visibility);
        }
    }

    public class OptionItemOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Debuger.printfLog(">>> OptionItemOnClickListener >>>");
            ItemText item = ((ItemText) v.getTag());
            if (item != null) {
                // Gives -1 if the tapped record is not in the adapter's current list.
                mSelectedIndex = mGridAdapter.getListData().indexOf(item);
                TextView tv = (TextView)findViewById(R.id.tv_selectedText);
                tv.setText(item.mText);
                findViewById(R.id.gv_option).setVisibility(View.GONE);
            }
        }
    }
}
