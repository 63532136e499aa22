package com.tordevan;

import com.tordevan.base.ui.BaseFragment;

/**
 * New-user gift page. Only BaseFragment's statistics tables name it ("giftForNew"); nothing opens it.
 */
public class GiftForNewFragment extends BaseFragment {
}
