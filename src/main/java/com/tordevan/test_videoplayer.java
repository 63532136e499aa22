package com.tordevan;

/**
 * Debug entry of HomeFragment: the local video player demo.
 */
public class test_videoplayer extends VideoSurfaceDemo {
}
