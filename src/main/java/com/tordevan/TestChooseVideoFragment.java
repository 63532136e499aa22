package com.tordevan;

/**
 * Debug entry of HomeFragment: the video picker as it opens without arguments.
 */
public class TestChooseVideoFragment extends ChooseVideoFragment {
}
