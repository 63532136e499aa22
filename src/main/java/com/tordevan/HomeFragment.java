/*
 * Builds a debug home screen where each button opens a screen, a dialog or a single action.
 * onCreateView inflates the layout and calls setListener, which gives the ip view an OnIpClick and
 * every other listed view an OnButtonListener. OnButtonListener switches on the clicked view's id.
 * Most cases only choose a fragment and break to one shared push into a new activity; the rest
 * navigate or act on their own and return. Several cases fill a singleton data cache before
 * creating their fragment, so the next screen can read it. showDialog edits the static
 * GlobalInfo.DomainName and GlobalInfo.LoginDomainName fields.
 */
package com.tordevan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.JumpUtil;
import com.tordevan.base.ShareSDKUtils;
import com.tordevan.base.UIHelper;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.DialogChooseData;
import com.tordevan.base.ui.DialogJoinAlbum;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.ModuleActivity;
import com.tordevan.base.ui.RecyclerViewFragment;

import java.util.List;

/**
 * Has no fields. All state it touches lives in singletons and in GlobalInfo statics, so a
 * recreated fragment starts with nothing of its own to restore.
 */
public class HomeFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework attaches the returned view to the
		// container itself.
		View v=inflater.inflate(R.layout.fragment_home, container, false);
		// Listeners are wired on the freshly inflated view before it is returned, so every button
		// is live when the screen first shows.
		setListener(v);
		FooterBar.hideFooterBar(getActivity(),false);
		// Runs on every view creation, so coming back to this screen repeats both the footer call
		// and the time synchronization.
		TimeSychronizeHelper.getInstance().synchronize();
		return v;
	}

	/**
	 * Looks up each clickable id in fragment_home and attaches a listener. Every id must exist in
	 * that layout, because findViewById returns null for a missing id and the following
	 * setOnClickListener call would then throw. A new button needs both a line here and a case in
	 * OnButtonListener's switch; without the case, the default branch ignores the click.
	 */
	void setListener(View rootView){
		View view = rootView.findViewById(R.id.browse_product);
		view.setOnClickListener(new OnButtonListener());
		view = rootView.findViewById(R.id.ordersList);
		view.setOnClickListener(new OnButtonListener());
		view = rootView.findViewById(R.id.login);
		view.setOnClickListener(new OnButtonListener());
		view = rootView.findViewById(R.id.register);
		view.setOnClickListener(new OnButtonListener());
		view = rootView.findViewById(R.id.dynamic_show_order);
		view.setOnClickListener(new OnButtonListener());
		view = rootView.findViewById(R.id.trial_product);
		view.setOnClickListener(new OnButtonListener());
		view = rootView.findViewById(R.id.post_publish_search);
		view.setOnClickListener(new OnButtonListener());
		view = rootView.findViewById(R.id.picture_tag_edit);
		view.setOnClickListener(new OnButtonListener());
		view = rootView.findViewById(R.id.browse_category);
		view.setOnClickListener(new OnButtonListener());
		view = rootView.findViewById(R.id.paypalActivity);
		view.setOnClickListener(new OnButtonListener());
		view = rootView.findViewById(R.id.uniform_style_home);
		view.setOnClickListener(new OnButtonListener());
		view = rootView.findViewById(R.id.sample_fragment);
		view.setOnClickListener(new OnButtonListener());
		view = rootView.findViewById(R.id.tv_internationalSwitch);
		view.setOnClickListener(new OnButtonListener());
		view = rootView.findViewById(R.id.tv_popupNoPhotoTip);
		view.setOnClickListener(new OnButtonListener());
		view = rootView.findViewById(R.id.tv_changeLanguage);
		view.setOnClickListener(new OnButtonListener());
		view = rootView.findViewById(R.id.search);
		view.setOnClickListener(new OnButtonListener());
		view = rootView.findViewById(R.id.shoppingcart);
		view.setOnClickListener(new OnButtonListener());
		view = rootView.findViewById(R.id.favourite);
		view.setOnClickListener(new OnButtonListener());
		view = rootView.findViewById(R.id.share);
		view.setOnClickListener(new OnButtonListener());
		view = rootView.findViewById(R.id.statistics);
		view.setOnClickListener(new OnButtonListener());
		view = rootView.findViewById(R.id.test_image_list);
		view.setOnClickListener(new OnButtonListener());
		view= rootView.findViewById(R.id.test_pull_refresh_list);
		view.setOnClickListener(new OnButtonListener());
		view = rootView.findViewById(R.id.productDetail);
		view.setOnClickListener(new OnButtonListener());
		view = rootView.findViewById(R.id.playVedio);
		view.setOnClickListener(new OnButtonListener());
		view = rootView.findViewById(R.id.exit);
		view.setOnClickListener(new OnButtonListener());
		view = rootView.findViewById(R.id.comment);
		view.setOnClickListener(new OnButtonListener());
		view = rootView.findViewById(R.id.live);
		view.setOnClickListener(new OnButtonListener());

		view=rootView.findViewById(R.id.shoppingcart_bar);
		view.setOnClickListener(new OnButtonListener());

		view=rootView.findViewById(R.id.liveshow_product_detail);
		view.setOnClickListener(new OnButtonListener());

		view = rootView.findViewById(R.id.liveshow_product_detail_consult);
		view.setOnClickListener(new OnButtonListener());

		view=rootView.findViewById(R.id.choose_video);
		view.setOnClickListener(new OnButtonListener());

		view=rootView.findViewById(R.id.choose_product);
		view.setOnClickListener(new OnButtonListener());

		view=rootView.findViewById(R.id.beauty);
		view.setOnClickListener(new OnButtonListener());

		view=rootView.findViewById(R.id.my_consult);
		view.setOnClickListener(new OnButtonListener());

		view=rootView.findViewById(R.id.refund_list);
		view.setOnClickListener(new OnButtonListener());

		view=rootView.findViewById(R.id.bind_moble);
		view.setOnClickListener(new OnButtonListener());

		view=rootView.findViewById(R.id.variety_home);
		view.setOnClickListener(new OnButtonListener());

		view=rootView.findViewById(R.id.post_detail);
		view.setOnClickListener(new OnButtonListener());

		view=rootView.findViewById(R.id.release_post);
		view.setOnClickListener(new OnButtonListener());

		view=rootView.findViewById(R.id.user_video);
		view.setOnClickListener(new OnButtonListener());

		view=rootView.findViewById(R.id.user_post);
		view.setOnClickListener(new OnButtonListener());

		view=rootView.findViewById(R.id.user_product);
		view.setOnClickListener(new OnButtonListener());

		view=rootView.findViewById(R.id.user_friend);
		view.setOnClickListener(new OnButtonListener());

		view=rootView.findViewById(R.id.Speedwebview);
		view.setOnClickListener(new OnButtonListener());

		view=rootView.findViewById(R.id.brands_fragment);
		view.setOnClickListener(new OnButtonListener());

		view=rootView.findViewById(R.id.dialog_login);
		view.setOnClickListener(new OnButtonListener());

		view=rootView.findViewById(R.id.dialog_register);
		view.setOnClickListener(new OnButtonListener());

		view=rootView.findViewById(R.id.beauty_analysis);
		view.setOnClickListener(new OnButtonListener());

		// Only this view gets OnIpClick, so the ip id needs no case in the button switch.
		view=rootView.findViewById(R.id.ip);
		view.setOnClickListener(new OnIpClick());

		view=rootView.findViewById(R.id.choose_data);
		view.setOnClickListener(new OnButtonListener());

		view = rootView.findViewById(R.id.comment_app);
		view.setOnClickListener(new OnButtonListener());

		view=rootView.findViewById(R.id.test_h5_share_event);
		view.setOnClickListener(new OnButtonListener());

		view=rootView.findViewById(R.id.share_wechat);
		view.setOnClickListener(new OnButtonListener());

		view=rootView.findViewById(R.id.share_wechat_circle);
		view.setOnClickListener(new OnButtonListener());

		view=rootView.findViewById(R.id.camera);
		view.setOnClickListener(new OnButtonListener());

		view=rootView.findViewById(R.id.other_app);
		view.setOnClickListener(new OnButtonListener());

		view=rootView.findViewById(R.id.image_process);
		view.setOnClickListener(new OnButtonListener());
		view=rootView.findViewById(R.id.auto_server);
		view.setOnClickListener(new OnButtonListener());

		view=rootView.findViewById(R.id.beauty_group_main_new);
		view.setOnClickListener(new OnButtonListener());
		view=rootView.findViewById(R.id.video_list);
		view.setOnClickListener(new OnButtonListener());
		view=rootView.findViewById(R.id.post_publish_main);
		view.setOnClickListener(new OnButtonListener());
		// Same wiring as above, written inline without the reused view variable.
		rootView.findViewById(R.id.test_webview).setOnClickListener(new OnButtonListener());
		rootView.findViewById(R.id.album_toast).setOnClickListener(new OnButtonListener());
		rootView.findViewById(R.id.create_album).setOnClickListener(new OnButtonListener());
		rootView.findViewById(R.id.join_album).setOnClickListener(new OnButtonListener());

		rootView.findViewById(R.id.albums_list).setOnClickListener(new OnButtonListener());

		rootView.findViewById(R.id.personal_center_new).setOnClickListener(new OnButtonListener());
		rootView.findViewById(R.id.user_info_new).setOnClickListener(new OnButtonListener());
		rootView.findViewById(R.id.user_account_info).setOnClickListener(new OnButtonListener());
		rootView.findViewById(R.id.register_complete).setOnClickListener(new OnButtonListener());
	}
	
	/**
	 * An inner class, so it reaches the enclosing fragment's getActivity() and startActivity(). It
	 * keeps no state of its own; the view id alone picks what happens.
	 */
	class OnButtonListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Debuger.printfLog("click to open a fragment...");
			
			// Cases that break leave their fragment here for the push after the switch. Cases that
			// return never reach that push.
			BaseFragment nextFragment = null;
			
			switch(v.getId()){
				case R.id.sample_fragment:
					nextFragment = new RecyclerViewFragment();
					break;
				case R.id.tv_internationalSwitch: {
					// The status is read from and written back to the InternationalTypeManager
					// singleton, so the toggle outlives this screen. For example, a stored 0
					// becomes 1, and the toast reads "international version".
					int versionStatus = InternationalTypeManager.getInstance().getInternationalVersionStatus();
					// toggle between common (0) and international (1)
					if (versionStatus == 0) {
						versionStatus = 1;
					} else {
						versionStatus = 0;
					}
					InternationalTypeManager.getInstance().setInternationalVersionStatus(versionStatus);
					String s = versionStatus == 0 ? "common version" : "international version";
					InformationBox.getInstance().Toast(v.getContext(), s);
					return;
				}
				case R.id.tv_popupNoPhotoTip:
					// The controller decides for itself whether a popup is needed, so this click
					// may show nothing.
					PopupNoUserPhotoTipFragment.NoUserPhotoTipPopupControler.getInstance().popupIfNeeded(getContext());
					return;
				case R.id.tv_changeLanguage: {
					// The current locale comes from the application context's configuration. A
					// language of "en" switches to "cn"; any other language, such as "zh",
					// switches to "en_US".
					Resources res = GlobalInfo.getInstance().getApplicationContext().getResources();
					Configuration config = res.getConfiguration();
					if (config.locale.getLanguage().equals("en")) {
						CurrencyTypeHelper.getInstance();
						CurrencyTypeHelper.changeAppLanguage("cn");
					} else {
						CurrencyTypeHelper.getInstance();
						CurrencyTypeHelper.changeAppLanguage("en_US");
					}
					// A new HomeFragment is pushed into the main activity, so the home layout is
					// inflated again after the language change.
					BaseFragment homeFragment = new HomeFragment();
					FragmentSwitcher.getInstance().pushFragmentInMainActivity(getActivity(), homeFragment);
					return;
				}
				case R.id.paypalActivity: {
					// Starts the sample activity directly with an explicit Intent instead of going
					// through FragmentSwitcher.
					Intent paypalIntent = new Intent(getActivity(), PaypalSampleActivity.class);
					startActivity(paypalIntent);
					return;
				}
				case R.id.uniform_style_home:
					UIHelper.goToUniformStyleHome(v.getContext());
					return;
				case R.id.browse_category:
					nextFragment = new CategoryFragment();
					break;
				case R.id.dynamic_show_order:
					nextFragment = new DynamicShowOrderFragment();
					// Hosts the fragment in TransparentStyleActivity and returns, so the default
					// push at the end does not open it a second time.
					FragmentSwitcher.getInstance().pushFragmentInNewActivity(v.getContext(),nextFragment, TransparentStyleActivity.class);
					return;
				case R.id.trial_product:
					nextFragment = new TrialProductCenterFragment();
					break;
				case R.id.post_publish_search:
					nextFragment = new PostPublishSearchProductFragment();
					break;
				case R.id.picture_tag_edit:
					PictureTagEditFragment fragment = new PictureTagEditFragment();
					// The fragment starts from an empty PictureTagInitData. Its confirm callback
					// is PictureTagOnComfirmListener, which only logs the tags the user confirmed.
					fragment.initData(new PictureTagEditFragment.PictureTagInitData());
					fragment.setPictureTagConfirmListener(new PictureTagOnComfirmListener());
					nextFragment = fragment;
					FragmentSwitcher.getInstance().pushFragmentInNewActivity(v.getContext(),nextFragment, TransparentStyleActivity.class);
					return;
				case R.id.ordersList:
					nextFragment = new OrdersListFragment();
					break;
				case R.id.login:
					nextFragment = new LoginFragment();
					break;
					
				case R.id.register:
					nextFragment = new RegisterRequestCodeFragment();
					break;

				case R.id.register_complete:
					nextFragment = new RegisterCompleteFragment();
					// The arguments are fixed: type REGISTER_TYPE_PHONE, code "86" and a sample phone number.
					Bundle rcbundle=new Bundle();
					rcbundle.putInt("type",RegisterCompleteFragment.REGISTER_TYPE_PHONE);
					rcbundle.putString("code","86");
					rcbundle.putString("phone","13000000000");
					// Arguments must be set before the push, while the fragment is not yet
					// attached.
					nextFragment.setArguments(rcbundle);
					break;
				case R.id.browse_product:
					nextFragment = new ProductListFragment();
					break;
					
				case R.id.search:
					nextFragment = new CompositeSearchFragment();
					break;
					
				case R.id.favourite:
					nextFragment = new FavouriteFragment();
					break;
					
				case R.id.share:
					// Share and statistics are one-shot actions that open no fragment, so both
					// return.
					ShareSDKUtils.share(getActivity());
					return;
					
				case R.id.statistics:
					StatisticsDataHelper.getInstance().report();
					return;
					
				case R.id.test_image_list:
					nextFragment = new TestImageListFragment();
					break;
					
				case R.id.playVedio:
					// The activity is started from the clicked view's context, not from
					// getActivity().
					Intent intent = new Intent(v.getContext(),test_videoplayer.class);
					v.getContext().startActivity(intent);
					return;
				
				case R.id.productDetail:
					// ProductDetailFragment is given no arguments here. The product parameter 6796
					// is put into the shared cache first, so it is in place before the fragment is
					// created and pushed.
					ProductDetailDataCache.getInstance().setUrlParam(6796);
					nextFragment = new ProductDetailFragment();
					break;
					
				case R.id.exit:
					Debuger.printfLog("exiting...");
					// Ends the whole process, so the return after it is never reached.
					System.exit(0);
					return;
					
				case R.id.comment:
					break;
				case R.id.live:
					nextFragment =new LiveFragment();
					break;
				case R.id.liveshow_product_detail:
					// Same cache-first pattern: product id 502846 goes into the singleton cache
					// before the detail fragment is created.
					LiveShowProductDetailDataCache cache=LiveShowProductDetailDataCache.getInstance();
					cache.setProductId(502846);
					nextFragment=new LiveShowProductDetailFragment();
					break;
				case R.id.liveshow_product_detail_consult:
					// The consult screen gets all three values, id 5273, image path and product
					// name, through the singleton cache before the fragment exists.
					LiveShowConsultDataCache dataCache=LiveShowConsultDataCache.getInstance();
					dataCache.setProductId(5273);
					dataCache.setFirstImagePath("http://img01.cdn.example/201505/E6BE5BE0C66C423990E95517BEE8DEDC.jpg");
					dataCache.setProductName("粉嫩提亮好气色！Benefit贝玲妃蒲公英7g腮红散粉两用修容蜜粉，这款两用产品，透明轻薄带有淡粉红色的细腻粉末可以均匀肤色，妆前妆后都能使用，让肌肤呈现透明闪亮的光泽感，充满活力而且神采奕奕。 ");
					nextFragment = new LiveShowConsultFragment();
					break;
				case R.id.shoppingcart_bar:
					nextFragment=new ShoppingcartBarFragment();
					break;
				case R.id.my_consult:
					nextFragment = new MyConsultationFragment();
					break;
				case R.id.refund_list:
					nextFragment = new RefundListFragment();
					break;
				case R.id.bind_moble:
					// The avatar URL and nickname are set on the singleton cache that the
					// bind-mobile fragment is created after.
					LoginBindMobileDataCache Cache=LoginBindMobileDataCache.getInstance();
					Cache.setHeadUrl("http://img.example/avatar/100");
					Cache.setNickName("测试用户");
					nextFragment=new LoginBindMobileFragment();
					break;
				case R.id.variety_home:
					// Navigates through UIHelper and then breaks, so control still reaches the
					// shared push below.
					UIHelper.goToHome(getActivity());
					break;
				case R.id.choose_video:
					nextFragment=new TestChooseVideoFragment();
					break;
				case R.id.choose_product:
					nextFragment=new ChooseFilterProductFragment();
					break;
				case R.id.release_post:
					nextFragment = new ReleasePostFragment();
					break;
				case R.id.post_detail:
					// Post id 168393 goes into the shared cache, not into fragment arguments.
					PostDetailDataCache mCache=PostDetailDataCache.getInstance();
					mCache.setPostId(168393);
					nextFragment=new PostDetailFragment();
					break;
				// The four user_* cases differ only in the fragment class; each passes
				// isSelect=false through a fresh Bundle.
				case R.id.user_video:
					nextFragment = new ChooseNativeVideoFragment();
					Bundle bundle =new Bundle();
					bundle.putBoolean("isSelect",false);

					nextFragment.setArguments(bundle);
					break;
				case R.id.user_post:
					nextFragment = new ChoosePostFragment();
					Bundle postbundle =new Bundle();
					postbundle.putBoolean("isSelect",false);
					nextFragment.setArguments(postbundle);
					break;
				case R.id.user_product:
					// This is the same class that choose_product opens, but here it is given
					// isSelect=false, while choose_product passes no arguments at all.
					nextFragment = new ChooseFilterProductFragment();
					Bundle probundle =new Bundle();
					probundle.putBoolean("isSelect",false);
					nextFragment.setArguments(probundle);
					break;
				case R.id.user_friend:
					nextFragment = new ChooseFriendsFragment();
					Bundle friendbundle =new Bundle();
					friendbundle.putBoolean("isSelect",false);
					nextFragment.setArguments(friendbundle);
					break;
				case R.id.Speedwebview:
					// Opens the page through JumpUtil with the jump type "url" and returns without
					// pushing a fragment.
					JumpUtil.onJumpHandler(v.getContext(),"url","http://m.shop.example/web/2015/m/act/0801d/");
					return;
				case R.id.brands_fragment:
					nextFragment = new BrandsFragment();
					break;
				case R.id.choose_data:
					// The dialog gets a null second argument and a birthday-picker title, and is
					// shown at once.
					DialogChooseData dialog=new DialogChooseData(getActivity(),null,"选择生日");
					dialog.show();
					return;
				case R.id.test_h5_share_event:
					// The WebViewFragment is registered with FragmentSwitcher before MainActivity
					// starts, so it is already set when the activity comes up. The page address
					// travels as an Intent extra. FLAG_ACTIVITY_CLEAR_TOP clears activities above
					// an existing MainActivity in the task.
					Intent webintent = new Intent(getActivity(), MainActivity.class);
					webintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					webintent.putExtra("com.tordevan.WebViewActivity_Url", "http://act.shop.example/web/m/act/2015/extend/orderGift/pay_envelope.html");
					nextFragment = new WebViewFragment();
					FragmentSwitcher.getInstance().setNextFragment(nextFragment);
					startActivity(webintent);
					return;
				case R.id.share_wechat:
					// ShareData is a singleton, so this overwrites its four fields in place. The
					// share_wechat_circle case writes the same instance. The callback toasts
					// whatever action string the share reports back.
					ShareEntryModuleActivity.ShareData shareData = ShareEntryModuleActivity.ShareData.getInstance();
					shareData.mUrl = "http://www.shop.example";
					shareData.mImageUrl = "http://img01.cdn.example/201510/176B389B4AD54379B99446D24E745D31.jpg";
					shareData.mText = "示例商城,化妆品海淘第一站";
					shareData.mTitle = "示例商城";
					ShareSDKUtils.shareWeChat(getActivity(),shareData,new ShareEntryModuleActivity.ShareEventListener(){
						@Override
						public void onShare(String action){
							InformationBox.getInstance().Toast(getActivity(),action);
						}
					});
					return;
				case R.id.share_wechat_circle:
					ShareEntryModuleActivity.ShareData shareDataCircle = ShareEntryModuleActivity.ShareData.getInstance();
					shareDataCircle.mUrl = "http://www.shop.example";
					shareDataCircle.mImageUrl = "http://img01.cdn.example/201510/176B389B4AD54379B99446D24E745D31.jpg";
					shareDataCircle.mText = "示例商城,化妆品海淘第一站";
					shareDataCircle.mTitle = "示例商城";
					ShareSDKUtils.shareWeChatCircle(getActivity(), shareDataCircle, new ShareEntryModuleActivity.ShareEventListener() {
						@Override
						public void onShare(String action) {
							InformationBox.getInstance().Toast(getActivity(), action);
						}
					});
					return;
				case R.id.camera:
					// Hands the post editor a null second argument and returns.
					PostPublishHelper.getInstance().editPost(getActivity(),null);
					return;
				case R.id.image_process:
					nextFragment = new PostPublishImageProcessFragment();
					// Unlike dynamic_show_order, no host class is passed here, so FragmentSwitcher
					// picks its default host.
					FragmentSwitcher.getInstance().pushFragmentInNewActivity(getActivity(),nextFragment);
					return;
				case R.id.other_app:
					nextFragment = new OtherAppsFragment();
					break;
				case R.id.auto_server:
					// Follows the test_h5_share_event pattern, but the host is ModuleActivity and
					// it also passes isShowHead=false. The fragment is registered before
					// startActivity for the same reason.
					Intent authentication = new Intent(getActivity(), ModuleActivity.class);
					authentication.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					authentication.putExtra("isShowHead", false);
					authentication.putExtra("com.tordevan.WebViewActivity_Url", "http://act.shop.example/web/m/act/2015/extend/service/index.html");
					nextFragment = new WebViewFragment();
					FragmentSwitcher.getInstance().setNextFragment(nextFragment);
					startActivity(authentication);
					return;
				case R.id.beauty_group_main_new:
					nextFragment = new BeautyGroupMainFragment();
					break;
				case R.id.video_list:
					nextFragment = new BeautyGroupCourseFragment();
					break;
				case R.id.post_publish_main:
					nextFragment = new PostPublishMainFragment();
					break;
				case R.id.test_webview:
					UIHelper.goToWebViewActivity(getActivity(),"http://assets.cdn.example/web/m/act/2016/brand/001/index.html");
					return;
				case R.id.album_toast:
					// Shows the join-album toast with an image, a title and a null last argument.
					InformationBox.showJoinAlbumToast(getActivity(),
							"http://img01.cdn.example/201510/176B389B4AD54379B99446D24E745D31.jpg", "我的专辑",null);
					return;
				case R.id.create_album:
					UIHelper.gotoCreateAlbum(getActivity(),null);
					return;
				case R.id.join_album:
					// postId is carried as a string, and postType "MIX" goes with it into the
					// dialog bean.
					DialogJoinAlbum.DialogAlbumBean bean = new DialogJoinAlbum.DialogAlbumBean();
					bean.imageUrl = "http://img06.cdn.example//201602/A4E3A766DDFF47858496528718C4CABC.jpeg";
					bean.postId = "504299";
					bean.postType = "MIX";
					DialogJoinAlbum dialogJoinAlbum = new DialogJoinAlbum(getActivity(),bean,null);
					dialogJoinAlbum.showDialog();
					return;
				case R.id.albums_list:
					nextFragment = new FollowAlbumsListFragment();
					break;
				case R.id.personal_center_new:
					nextFragment = new PersonalCenterFragment();
					break;
				case R.id.user_info_new:
					nextFragment=new UserInfoFragment();
					Bundle user_list_bundle =new Bundle();
					// userId is stored as an int, here 1884918, so the fragment must read it with
					// the int getter.
					user_list_bundle.putInt("userId",1884918);
					nextFragment.setArguments(user_list_bundle);
					break;
				case R.id.user_account_info:
					nextFragment=new UserAccountInfoFragment();
					break;
					// Any id without a case ends here with no action.
					default:
						return;
			}
			
			// Shared exit for every case that broke: the chosen fragment opens in a new activity
			// hosted by FragmentSwitcher's default activity.
			FragmentSwitcher.getInstance().pushFragmentInNewActivity(getActivity(), nextFragment);
		}
	}
	/**
	 * A public inner class with no state; every click reopens the server-address dialog.
	 */
	public class OnIpClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			showDialog();
		}
	}

	/**
	 * Builds the server-address dialog. show() runs before getWindow().setContentView, so
	 * home_ip_dlg replaces the window content after the dialog exists. All later findViewById
	 * calls are made on the window, so they resolve against home_ip_dlg.
	 */
	private void showDialog() {
		final AlertDialog dlg = new AlertDialog.Builder(getActivity()).create();
		// Touching outside does not close the dialog, so it closes through tv_update, tv_cancel or
		// the back key.
		dlg.setCanceledOnTouchOutside(false);
		dlg.setView(LayoutInflater.from(getActivity()).inflate(R.layout.alertdialog_edittext, null));
		dlg.show();
		// The title shows DomainName as it stood when the dialog opened; it is not refreshed after
		// a change.
		dlg.setTitle("current:" + GlobalInfo.DomainName);
		Window window = dlg.getWindow();
		window.setContentView(R.layout.home_ip_dlg);

		// Both fields are final because the anonymous listeners below capture them.
		final EditText domainField = ((EditText) window.findViewById(R.id.editText));
		final EditText loginField = (EditText) window.findViewById(R.id.loginText);
		Button btn1 = (Button) window.findViewById(R.id.btn1);
		Button btn2 = (Button) window.findViewById(R.id.btn2);

		// btn1 opens a single-choice list of login addresses. A tap on an item writes it into
		// loginField at once, and the list's ok and cancel buttons only close the list, so even
		// cancel keeps the tapped value in the field.
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String[] loginAddresses = {
						"https://login.shop.example/",
						"https://login.shop.example/en/",
						"https://203.0.113.10/",
						"https://192.168.0.234/"
				};
				// -1 starts the list with nothing checked. `which` then indexes loginAddresses, from 0 to 3.
				new AlertDialog.Builder(getActivity()).setSingleChoiceItems(loginAddresses, -1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						loginField.setText(loginAddresses[which]);
					}
				}).setPositiveButton("ok", null).setNegativeButton("cancel", null).show();
			}
		});
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nine app addresses. Which ranges from 0 to 8 and indexes this array directly.
				final String[] appAddresses = {
						"http://app.shop.example/",
						"http://en.app.shop.example/",
						"http://203.0.113.10:8085/",
						"http://203.0.113.10:8093/",
						"http://192.168.0.234:8085/",
						"http://192.168.0.234:8093/",
						"http://192.168.0.200:8080/",
						"http://192.168.30.144:9991/",
						"http://192.168.0.114:8080/"
				};

				// Starts with nothing checked, like the login list, so nothing changes until an
				// item is tapped.
				new AlertDialog.Builder(getActivity()).setSingleChoiceItems(appAddresses, -1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The app address goes into the domain field, so the two choosers must not
						// be swapped. btn2's list feeds domainField, and btn1's list feeds loginField.
						domainField.setText(appAddresses[which]);
					}
				}).setPositiveButton("ok", null).setNegativeButton("cancel", null).show();
			}
		});

		// The fields are prefilled from the current globals, so pressing update without edits
		// writes the same values back.
		domainField.setText(GlobalInfo.DomainName);
		loginField.setText(GlobalInfo.LoginDomainName);
		View goButton = window.findViewById(R.id.tv_update);
		// Both fields must be non-empty. For example, a cleared domain field shows "could not be
		// null" and leaves the dialog open with nothing saved.
		goButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String domain = domainField.getText().toString();
				String loginDomain = loginField.getText().toString();
				if ("".equals(domain) || domain == null || "".equals(loginDomain) || loginDomain == null) {
					InformationBox.getInstance().Toast(getActivity(), "could not be null");
				} else {
					// Only this branch changes the globals. Cancel leaves them as they were, even
					// after picks from the lists.
					GlobalInfo.DomainName = domain;
					GlobalInfo.LoginDomainName = loginDomain;
					// The keyboard is hidden with domainField's window token, which belongs to
					// this dialog's window, before the dialog is dismissed.
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(domainField.getWindowToken(), 0);
					dlg.dismiss();
				}
			}
		});

		// Cancel hides the keyboard and dismisses the dialog without touching GlobalInfo, so any
		// typed or picked addresses are dropped.
		View cancelButton = window.findViewById(R.id.tv_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(domainField.getWindowToken(), 0);
				dlg.dismiss();
			}
		});
	}

	/**
	 * Receives the brand and efficiency tags confirmed in PictureTagEditFragment and writes each
	 * tag's text and property id to the debug log under a heading for its list.
	 */
	public class PictureTagOnComfirmListener implements PictureTagEditFragment.PictureTagConfirmListener
	{
		@Override
		public void onTagConfirm(List<ItemViewTypeHelperManager.ItemViewData> tagBrandList,
				List<ItemViewTypeHelperManager.ItemViewData> tagEfficiencyList) {
			Debuger.printfLog("========= brands tags =========");
			// Each entry is cast to PictureTagItemInfo, so an entry of any other ItemViewData
			// subtype would throw ClassCastException. An empty list logs only its heading.
			for (ItemViewTypeHelperManager.ItemViewData tag : tagBrandList )
			{
				PictureTagEditItemViewTypeHelper.PictureTagItemInfo info
						= (PictureTagEditItemViewTypeHelper.PictureTagItemInfo) tag;
				Debuger.printfLog(info.mText + ", " + info.mPropertyId);
			}
			Debuger.printfLog("========= efficiency tags =========");
			for (ItemViewTypeHelperManager.ItemViewData tag : tagEfficiencyList )
			{
				PictureTagEditItemViewTypeHelper.PictureTagItemInfo info
						= (PictureTagEditItemViewTypeHelper.PictureTagItemInfo) tag;
				Debuger.printfLog(info.mText + ", " + info.mPropertyId);
			}
		}
	}
}
