/*
 * Item-view helper for a list row that holds a nested "guess you want" product strip.
 * createItemView builds a new ShoppingcartGuessYouWant for each row it inflates and keeps the
 * latest in mGuessYouWant. updateData leaves the row unchanged, so the nested strip shows only
 * what its own object is given.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;

import com.tordevan.base.Debuger;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.HorizontalListView;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.ItemViewTypeHelperManager;

public class ShoppingcartGuessYouWantItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper
{
    /**
     * Replaced each time createItemView runs, so it refers to the strip of the most recently
     * created row.
     */
    ShoppingcartGuessYouWant mGuessYouWant = null;
    public ShoppingcartGuessYouWantItemViewTypeHelper(Context context,int layoutRes)
    {
        super(context,layoutRes);
    }

    @Override
    public View createItemView() {
        View itemRootView = super.createItemView();
        ViewHolder viewHolder = new ViewHolder();

        viewHolder.mListView = (HorizontalListView)itemRootView.findViewById(R.id.lv_guessYouWant);

        // 用于初始化猜你喜欢的各种控件
        initGuessYouWant(itemRootView);

        // The holder is stored like other helpers do, though this helper's updateData does not
        // read it.
        itemRootView.setTag(viewHolder);
        return itemRootView;
    }


    private class ViewHolder
    {
        public HorizontalListView mListView;

    }


    /**
     * Creates the strip controller and binds it to this row's root, which must contain the list
     * view it looks up.
     */
    private void initGuessYouWant(View rootView)
    {
        mGuessYouWant = new ShoppingcartGuessYouWant();

        mGuessYouWant.init(rootView);
    }

    @Override
    public void updateData(View convertView, ItemViewTypeHelperManager.ItemViewData itemData, int position)
    {
    }

    /**
     * Loads the image at a fixed 480 by 320 size with the small product placeholder, and only
     * while TestImageListFragment returns a fragment.
     */
    private void loadImage(ImageView imgView,String url)
    {
        BaseFragment fragment = TestImageListFragment.getFragment();
        if(fragment != null)
        {
            Debuger.printfLog(String.format("test download url: %s",url));
            ImageLoaderUtils.loadImage(imgView, url, R.drawable.default_product_image_small, new Point(480, 320));
        }
    }
}
