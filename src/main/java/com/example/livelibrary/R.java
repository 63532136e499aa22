package com.example.livelibrary;

public final class R {
	public static final class anim {
		public static final int slide_in_from_bottom = 2130968638;
		public static final int slide_in_from_top = 2130968639;
		public static final int slide_out_to_bottom = 2130968642;
		public static final int slide_out_to_top = 2130968643;
	}

	public static final class attr {
		public static final int pstsDividerColor = 2130772144;
		public static final int pstsDividerPadding = 2130772147;
		public static final int pstsIndicatorColor = 2130772142;
		public static final int pstsIndicatorHeight = 2130772145;
		public static final int pstsScrollOffset = 2130772149;
		public static final int pstsShouldExpand = 2130772151;
		public static final int pstsTabBackground = 2130772150;
		public static final int pstsTabPaddingLeftRight = 2130772148;
		public static final int pstsTextAllCaps = 2130772152;
		public static final int pstsUnderlineColor = 2130772143;
		public static final int pstsUnderlineHeight = 2130772146;
		public static final int ptrAdapterViewBackground = 2130772197;
		public static final int ptrAnimationStyle = 2130772193;
		public static final int ptrDrawable = 2130772187;
		public static final int ptrDrawableBottom = 2130772199;
		public static final int ptrDrawableEnd = 2130772189;
		public static final int ptrDrawableStart = 2130772188;
		public static final int ptrDrawableTop = 2130772198;
		public static final int ptrHeaderBackground = 2130772182;
		public static final int ptrHeaderSubTextColor = 2130772184;
		public static final int ptrHeaderTextAppearance = 2130772191;
		public static final int ptrHeaderTextColor = 2130772183;
		public static final int ptrListViewExtrasEnabled = 2130772195;
		public static final int ptrMode = 2130772185;
		public static final int ptrOverScroll = 2130772190;
		public static final int ptrRefreshableViewBackground = 2130772181;
		public static final int ptrRotateDrawableWhilePulling = 2130772196;
		public static final int ptrScrollingWhileRefreshingEnabled = 2130772194;
		public static final int ptrShowIndicator = 2130772186;
		public static final int ptrSubHeaderTextAppearance = 2130772192;
	}

	public static final class color {
		public static final int GreyWhite_has_alpha = 2131427329;
		public static final int action_bar_tittle_color_555555 = 2131427338;
		public static final int all_color = 2131427339;
		public static final int beauty_group_category_name_focused_color = 2131427345;
		public static final int body_care_color = 2131427359;
		public static final int color_black_333333 = 2131427439;
		public static final int color_black_d9d9d9 = 2131427440;
		public static final int color_cdcac8 = 2131427441;
		public static final int color_dedede = 2131427442;
		public static final int color_ff3366 = 2131427443;
		public static final int color_gray_eaeaea = 2131427444;
		public static final int color_grey_999999 = 2131427445;
		public static final int color_purple_bd6aff = 2131427446;
		public static final int colour_makeup_color = 2131427448;
		public static final int gift_package_color = 2131427487;
		public static final int hair_care_color = 2131427492;
		public static final int men_color = 2131427578;
		public static final int perfume_color = 2131427582;
		public static final int skin_care_color = 2131427625;
		public static final int tools_color = 2131427700;
		public static final int transparent = 2131427703;
		public static final int white = 2131427714;
	}

	public static final class dimen {
		public static final int activity_horizontal_margin = 2131165207;
		public static final int activity_vertical_margin = 2131165270;
		public static final int header_footer_left_right_padding = 2131165348;
		public static final int header_footer_top_bottom_padding = 2131165349;
		public static final int header_offset_dis = 2131165350;
		public static final int indicator_corner_radius = 2131165395;
		public static final int indicator_internal_padding = 2131165396;
		public static final int indicator_right_padding = 2131165397;
		public static final int max_header_height = 2131165438;
		public static final int split_one_dip = 2131165467;
		public static final int split_one_pixels = 2131165468;
	}

	public static final class drawable {
		public static final int background_tab = 2130837603;
		public static final int default_ptr_flip = 2130837862;
		public static final int default_ptr_rotate = 2130837863;
		public static final int ic_launcher = 2130838036;
		public static final int indicator_arrow = 2130838209;
		public static final int indicator_bg_bottom = 2130838210;
		public static final int indicator_bg_top = 2130838211;
		public static final int loading_3x = 2130838241;
		public static final int progressbar_drawable = 2130838609;
	}

	public static final class id {
		public static final int both = 2131558482;
		public static final int disabled = 2131558436;
		public static final int fl_inner = 2131560355;
		public static final int flip = 2131558488;
		public static final int gridview = 2131558414;
		public static final int imgview = 2131558710;
		public static final int layout_bg_category_item = 2131558709;
		public static final int layout_tags = 2131558718;
		public static final int manualOnly = 2131558483;
		public static final int page_tab_listview = 2131559363;
		public static final int photoview = 2131560183;
		public static final int progressbar_loading = 2131560184;
		public static final int pullDownFromTop = 2131558484;
		public static final int pullFromEnd = 2131558485;
		public static final int pullFromStart = 2131558486;
		public static final int pullUpFromBottom = 2131558487;
		public static final int pull_to_refresh_image = 2131560354;
		public static final int pull_to_refresh_progress = 2131560353;
		public static final int pull_to_refresh_sub_text = 2131560356;
		public static final int pull_to_refresh_text = 2131560352;
		public static final int rotate = 2131558489;
		public static final int scrollview = 2131558421;
		public static final int textview = 2131558711;
		public static final int viewpager = 2131558433;
		public static final int webview = 2131558434;
	}

	public static final class layout {
		public static final int activity_picture_viewer = 2130903070;
		public static final int beauty_group_category_item = 2130903099;
		public static final int category_item = 2130903132;
		public static final int img_text_bt = 2130903410;
		public static final int live_item = 2130903431;
		public static final int page_tab_fragment_layout = 2130903523;
		public static final int page_tab_header_placeholder = 2130903524;
		public static final int picture_viewer_item = 2130903539;
		public static final int pull_to_refresh_header_horizontal = 2130903608;
		public static final int pull_to_refresh_header_vertical = 2130903609;
	}

	public static final class string {
		public static final int action_settings = 2131101208;
		public static final int app_name = 2131099812;
		public static final int empty = 2131101284;
		public static final int head_title_desc = 2131101317;
		public static final int hello_world = 2131101213;
		public static final int page_tab1 = 2131101391;
		public static final int page_tab2 = 2131101392;
		public static final int page_tab3 = 2131101393;
		public static final int pull_to_refresh_from_bottom_pull_label = 2131101407;
		public static final int pull_to_refresh_from_bottom_refreshing_label = 2131101408;
		public static final int pull_to_refresh_from_bottom_release_label = 2131101409;
		public static final int pull_to_refresh_pull_label = 2131101413;
		public static final int pull_to_refresh_refreshing_label = 2131101414;
		public static final int pull_to_refresh_release_label = 2131101415;
		public static final int tip_auth_photo_is_empty = 2131101455;
		public static final int tip_auth_photo_is_upload = 2131101456;
		public static final int tip_brand_max_select_num = 2131101457;
		public static final int tip_brand_select = 2131101458;
		public static final int tip_brief = 2131101459;
		public static final int tip_choose_currency_first = 2131101460;
		public static final int tip_counter_name_is_empty = 2131101462;
		public static final int tip_create_live_success = 2131101463;
		public static final int tip_cur_is_new_version = 2131101464;
		public static final int tip_exceed_answer_content_length = 2131101465;
		public static final int tip_handling_image = 2131101466;
		public static final int tip_image_load_fail = 2131101467;
		public static final int tip_setting_category = 2131101468;
		public static final int tip_setting_counter_price = 2131101469;
		public static final int tip_specs_is_exist = 2131101470;
		public static final int tip_specs_select = 2131101471;
		public static final int tip_submit_success = 2131101472;
		public static final int tip_upload_image_fail = 2131101473;
		public static final int tip_upload_image_is_empty = 2131101474;
		public static final int tip_upload_image_is_loading = 2131101475;
		public static final int tip_upload_image_limit = 2131101476;
		public static final int tip_upload_image_success = 2131101477;
		public static final int tip_will_verify = 2131101478;
	}

	public static final class style {
		public static final int AppBaseTheme = 2131230724;
		public static final int AppTheme = 2131230853;
		public static final int horizontal_gray_divider = 2131231125;
	}

	public static final class styleable {
		public static final int[] PagerSlidingTabStrip = { 2130772142, 2130772143, 2130772144, 2130772145, 2130772146, 2130772147, 2130772148, 2130772149, 2130772150, 2130772151, 2130772152 };
		public static final int PagerSlidingTabStrip_pstsDividerColor = 2;
		public static final int PagerSlidingTabStrip_pstsDividerPadding = 5;
		public static final int PagerSlidingTabStrip_pstsIndicatorColor = 0;
		public static final int PagerSlidingTabStrip_pstsIndicatorHeight = 3;
		public static final int PagerSlidingTabStrip_pstsScrollOffset = 7;
		public static final int PagerSlidingTabStrip_pstsShouldExpand = 9;
		public static final int PagerSlidingTabStrip_pstsTabBackground = 8;
		public static final int PagerSlidingTabStrip_pstsTabPaddingLeftRight = 6;
		public static final int PagerSlidingTabStrip_pstsTextAllCaps = 10;
		public static final int PagerSlidingTabStrip_pstsUnderlineColor = 1;
		public static final int PagerSlidingTabStrip_pstsUnderlineHeight = 4;
		public static final int[] PullToRefresh = { 2130772181, 2130772182, 2130772183, 2130772184, 2130772185, 2130772186, 2130772187, 2130772188, 2130772189, 2130772190, 2130772191, 2130772192, 2130772193, 2130772194, 2130772195, 2130772196, 2130772197, 2130772198, 2130772199, 2130772200, 2130772201, 2130772202, 2130772203 };
		public static final int PullToRefresh_ptrAdapterViewBackground = 16;
		public static final int PullToRefresh_ptrAnimationStyle = 12;
		public static final int PullToRefresh_ptrDrawable = 6;
		public static final int PullToRefresh_ptrDrawableBottom = 18;
		public static final int PullToRefresh_ptrDrawableEnd = 8;
		public static final int PullToRefresh_ptrDrawableStart = 7;
		public static final int PullToRefresh_ptrDrawableTop = 17;
		public static final int PullToRefresh_ptrHeaderBackground = 1;
		public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
		public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
		public static final int PullToRefresh_ptrHeaderTextColor = 2;
		public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
		public static final int PullToRefresh_ptrMode = 4;
		public static final int PullToRefresh_ptrOverScroll = 9;
		public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
		public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
		public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
		public static final int PullToRefresh_ptrShowIndicator = 5;
		public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
	}

}
