package com.tordevan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tordevan.base.ui.BaseFragment;

/**
 * Debug entry of HomeFragment. While it exists, the test image rows (ProductItemViewTypeHelper and
 * others) load their images; getFragment is null otherwise.
 */
public class TestImageListFragment extends BaseFragment {
    private static TestImageListFragment mFragment = null;

    public static BaseFragment getFragment() {
        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = new FrameLayout(getActivity());
        setRootView(v);
        return v;
    }

    @Override
    public void onDestroy() {
        mFragment = null;
        super.onDestroy();
    }
}
