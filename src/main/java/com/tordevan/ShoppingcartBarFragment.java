/*
 * Builds this fragment's whole content in code, as a single LiveShowShoppingcartBar with no layout
 * to inflate.
 */
package com.tordevan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.LiveShowShoppingcartBar;

/**
 * Debug entry of HomeFragment: shows the live-show shopping-cart bar alone.
 */
public class ShoppingcartBarFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = new LiveShowShoppingcartBar(getActivity(), null);
        // The bar is handed to BaseFragment as the root view before it is returned, so the base
        // class holds the same view the fragment displays.
        setRootView(v);
        return v;
    }
}
