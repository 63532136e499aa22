/*
 * Screen for writing a reply or comment on some target content, with attached images (gallery,
 * camera or photo SDK) and picked products, shown together in one grid. The fragment registers
 * itself in the CommentEditDataCache singleton, and the static listeners and helpers reach it
 * through that cache. Each change to the images or products rebuilds one composite list for the
 * grid adapter. The title and reply target are read while the view is built in onCreateView, so
 * they need to be set before that. The title bar's right view submits the comment through the
 * target's onCommit. A successful commit goes through CommitListener, which deletes the attached
 * image files and finishes the activity.
 */
package com.tordevan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.tordevan.base.CompressImage;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.TuSdkUtils;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataParser;
import com.tordevan.base.network.InfoReaderListener;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.NewCommonTitleBar;
import com.tordevan.base.ui.VarietyTypeAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.lasque.tusdk.core.TuSdkResult;

/**
 * Implements the photo SDK callback, so an image returned by the SDK is attached the same way as
 * gallery and camera picks.
 */
public class CommentEditFragment extends BaseFragment implements TuSdkUtils.TuSdkCallBack {
	private NewCommonTitleBar titleBar;
	/**
	 * Shown only if non-empty when initUI runs; calling setTitle later does not update the bar.
	 */
	public String mTitle = null;
	/**
	 * Supplies the content shown above the editor, the hint text, the edit type and the commit
	 * action.
	 */
	private TargetContentOfReply mTargetContentOfReply = null;
	/**
	 * Each product is a copy of a picked item, re-tagged with the product-item view type so the
	 * grid renders it with that helper.
	 */
	private List<CommentEditProductItemViewTypeHelper.CommentEditProductInfoItemData> mProductItemList = new ArrayList<CommentEditProductItemViewTypeHelper.CommentEditProductInfoItemData>();
	/**
	 * Kept in the order the images were added; after a successful commit the local file of each
	 * entry is deleted.
	 */
	private List<ReleasePostImageItemViewTypeHelper.ReleasePostImageItemData> mImageItemList = new ArrayList<ReleasePostImageItemViewTypeHelper.ReleasePostImageItemData>();
	/**
	 * Flat list handed to the grid adapter; updateCompositeContent clears and refills it on each
	 * change instead of patching it.
	 */
	private List<ItemViewTypeHelperManager.ItemViewData> mCompositeData = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();

	private GridView mGrid = null;
	private VarietyTypeAdapter mGridAdapter = null;

	private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfContent = null;
	private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfImage = null;
	private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfProductItem = null;
	private ItemViewTypeHelperManager.ItemViewTypeHelper mViewTypeOfProduct = null;
	/**
	 * Created lazily. Every view type helper has to be registered here before initGridView builds
	 * the adapter, because the adapter receives this manager.
	 */
	private ItemViewTypeHelperManager mTypeHelperManager = null;

	/**
	 * Single edit item reused across rebuilds, so typed text stays when images or products change.
	 */
	private CommentEditMainItemViewTypeHelper.EditCommentItemInfo mEditCommentItemData = null;// 评论的灰字提示

	private ShoppingcartGridItemViewTypeHelper.ShopcartProductItem mProductCommentData = null;// 商品栏

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_comment_edit, container,
				false);
		// Must come before initUI, which looks up views through mRootView.
		setRootView(v);
		initUI();
		FooterBar.hideFooterBar(getActivity());
		// Registers this fragment in the shared cache, so static listeners and the product item
		// helper can reach it through getFragment.
		CommentEditDataCache dataCache = CommentEditDataCache.getInstance();
		dataCache.initWithFragment(this);
		dataCache.updateUIInfo(getActivity());// 查询数据
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	private void initUI() {
		initGridView();

		titleBar = (NewCommonTitleBar) mRootView.findViewById(R.id.title_bar);
		// The title bar's right view acts as the submit button.
		titleBar.getRightView().setOnClickListener(new CommitCommentOnClickListener());

		if (mTitle != null && mTitle.length() > 0) {
			TextView textView = titleBar.getTitle();
			textView.setText(mTitle);
		}
	}

	public void setTitle(String s) {
		mTitle = s;
	}

	public void setmTargetContentOfReply(TargetContentOfReply targetContentOfReply) {
		mTargetContentOfReply = targetContentOfReply;
	}

	public TargetContentOfReply getTargetContentOfReply() {
		return mTargetContentOfReply;
	}
	/**
	 * Takes the fragment from the cache instead of a parameter, so the static commit listener can
	 * call it. Deletes the local file of each attached image, skipping paths that are directories.
	 * Returns the fragment, or null when none is registered.
	 */
	static private CommentEditFragment deleteImageFile(){
		CommentEditFragment fragment = (CommentEditFragment)CommentEditDataCache.getInstance().getFragment();
		if( fragment == null){
			return null;
		}
		// 删除已选图片的本地文件
		if(fragment.mImageItemList != null && fragment.mImageItemList.size()>0){
			for(int i = 0; i<fragment.mImageItemList.size();i++){
				
				File myCaptureFile = new File(fragment.mImageItemList.get(i).nativePictureUrl);
			    if(!myCaptureFile.isDirectory()){
			    	myCaptureFile.delete();
			    }
			}
		}

		return fragment;
	}
	@Override
	public void onTuSdkCommonpentResult(TuSdkResult result, Error error) {
		
		// Only a result carrying image info is used. The compressed image is written back to the
		// SDK's own path, then attached, and the grid is rebuilt.
		if(result != null && result.imageSqlInfo != null){
			String picPath = result.imageSqlInfo.path;
			// 完成图片的压缩(未消耗内存)
			CompressImage compresser = new CompressImage(picPath);
			compresser.compressImage(picPath, 1000, 1000);
			appendImage(picPath);
			updateCompositeContent();
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Debuger.printfLog("----------- onActivityResult -----------");
		// Any result other than RESULT_OK goes straight to super.
		if (resultCode == Activity.RESULT_OK) { // 就一条返回分支
			switch (requestCode) {
			// Picked from the gallery. A file URI gives its path directly. A content URI reads
			// the image data column of the first row. Any other scheme keeps the URI string. The compressed
			// copy goes to a newly generated path, so deleting it later leaves the source alone.
			case PhotoChooseDialogFragment.LOCAL_ALBUM_REQUEST:
			{
			    Uri uri = data.getData();
			    String scheme = uri.getScheme();
				String path = String.valueOf(uri);

			    if (scheme.equalsIgnoreCase(ContentResolver.SCHEME_FILE)) {  
			        path = uri.getPath();
			    } else if(scheme.equalsIgnoreCase(ContentResolver.SCHEME_CONTENT)){  
			        // Reads only the image data column. An empty result closes the cursor and
			        // breaks out of the switch, so nothing is attached, but super.onActivityResult
			        // still runs.
			        Cursor cursor = getActivity().getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);  
			        if (!cursor.moveToFirst()) {
			            cursor.close();
			            break;
			        }
			        path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			        cursor.close();
			    }
				String tagImagepath = PhotoChooseDialogFragment.generateImagePath();// 图片路径
				// 完成图片的压缩(未消耗内存)
				CompressImage compresser = new CompressImage(path);
				compresser.compressImage(tagImagepath, 1000, 1000);
				appendImage(tagImagepath);
				updateCompositeContent();
				break;
			}
			case PhotoChooseDialogFragment.CAMERA_CAPTURE_REQUEST: {
				String picPath = PhotoChooseDialogFragment.getImagePath();// 获取刚拍摄相片的位置
						// 完成图片的压缩(未消耗内存)
				CompressImage compresser = new CompressImage(picPath);
				// Compressed back onto the same path, with 800 and 1000 as the size arguments
				// instead of the 1000 and 1000 used for gallery and SDK images.
				compresser.compressImage(picPath, 800, 1000);//帖子的照相压缩-----
				Debuger.printfLog(String.format(
						"-------- the image path: %s", picPath));
				PhotoChooseDialogFragment.TakePhotoPathRecoder.getInstance().addImagePath(picPath);
				appendImage(picPath);
				updateCompositeContent();
				break;
			}

			case CommentEditMainItemViewTypeHelper.RESULT_PICK_PRODUCT: {
				// The picker leaves its selection in a shared singleton, so it is read from there
				// and not from the intent.
				List<ItemViewTypeHelperManager.ItemViewData> productList = PickProductContentFragment.SelectedProduct.getInstance()
						.getProductList();
				appendProductItem(productList);
				break;
			}

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * An empty selection returns without rebuilding the grid. Each entry must be a
	 * ProductInfoItemData or the cast throws. It is copied into a new item, and nothing checks for
	 * duplicates, so picking the same product twice adds it twice.
	 */
	private void appendProductItem(List<ItemViewTypeHelperManager.ItemViewData> productList) {
		if (productList.size() == 0) {
			return;
		}

		for (int i = 0; i < productList.size(); i++) {
			CommentEditProductItemViewTypeHelper.CommentEditProductInfoItemData product = new CommentEditProductItemViewTypeHelper.CommentEditProductInfoItemData();
			ProductItemBaseViewTypeHelper.ProductInfoItemData item = (ProductItemBaseViewTypeHelper.ProductInfoItemData) productList.get(i);
			product.copy(item);
			product.mItemViewTypeHelper = mViewTypeOfProductItem;
			mProductItemList.add(product);
		}

		updateCompositeContent();
	}

	/**
	 * Adds only to the image list; the caller must call updateCompositeContent afterwards for the
	 * grid to show the image.
	 */
	private void appendImage(String imagePath) {
		ReleasePostImageItemViewTypeHelper.ReleasePostImageItemData itemData = new ReleasePostImageItemViewTypeHelper.ReleasePostImageItemData();
		itemData.mItemViewTypeHelper = mViewTypeOfImage;
		itemData.nativePictureUrl = imagePath;
		mImageItemList.add(itemData);
	}

	/**
	 * Grid order is target content, the single edit item, images, then products. For example, one
	 * target item, two images and one product give five entries, with the edit item at index 1.
	 */
	private void updateCompositeContent() {
		mCompositeData.clear();
		if (mTargetContentOfReply != null) {
			List<ItemViewTypeHelperManager.ItemViewData> targetContent = mTargetContentOfReply
					.getContent();
			mCompositeData.addAll(targetContent);
		}
		mCompositeData.add(getEditCommentItemData());
		if (mImageItemList != null && mImageItemList.size() > 0) {
			mCompositeData.addAll(mImageItemList);
		}
		if (mProductItemList != null && mProductItemList.size() > 0) {
			mCompositeData.addAll(mProductItemList);
		}
		mGridAdapter.setListData(mCompositeData);
		mGridAdapter.notifyDataSetChanged();
	}

	/**
	 * Registers four helpers in a fixed order: edit item, image, product item, product. The edit
	 * type comes from the target, or 0 when there is no target.
	 */
	private void appendSomeItemViewTypeHelperManager() {
		if (mTargetContentOfReply != null) {
			mViewTypeOfContent = new CommentEditMainItemViewTypeHelper(getActivity(),
					R.layout.comment_edit_main_item,
					mTargetContentOfReply.getEditType());

			appendViewTypeHelper(mViewTypeOfContent);
		} else {
			mViewTypeOfContent = new CommentEditMainItemViewTypeHelper(getActivity(),
					R.layout.comment_edit_main_item, 0);
			appendViewTypeHelper(mViewTypeOfContent);
		}

		mViewTypeOfImage = new ReleasePostImageItemViewTypeHelper(
				getActivity(), R.layout.release_post_image_item);
		appendViewTypeHelper(mViewTypeOfImage);

		mViewTypeOfProductItem = new CommentEditProductItemViewTypeHelper(
				getActivity(), R.layout.comment_edit_product_item,
				CommentEditDataCache.getInstance());
		appendViewTypeHelper(mViewTypeOfProductItem);

		mViewTypeOfProduct = new CommentEditProductViewTypeHelper(
				getActivity(), R.layout.orders_product_item);
		appendViewTypeHelper(mViewTypeOfProduct);
	}

	private ItemViewTypeHelperManager getItemViewTypeHelperManager() {
		if (mTypeHelperManager == null) {
			mTypeHelperManager = new ItemViewTypeHelperManager();
		}

		return mTypeHelperManager;
	}

	public void appendViewTypeHelper(ItemViewTypeHelperManager.ItemViewTypeHelper viewTypeHelper) {
		ItemViewTypeHelperManager helperManager = getItemViewTypeHelperManager();

		helperManager.addType(viewTypeHelper);
	}

	private void initGridView() {
		mGrid = (GridView) mRootView.findViewById(R.id.gv_content);
		// Helpers are registered before the adapter is built; getGridData may register one more,
		// for the target content.
		appendSomeItemViewTypeHelperManager();

		mGridAdapter = new VarietyTypeAdapter(getActivity(),
				getItemViewTypeHelperManager(), getGridData());
		mGrid.setAdapter(mGridAdapter);
	}

	/**
	 * Created on first use. The hint is read from the target only then, so replacing the target
	 * later does not change it.
	 */
	private CommentEditMainItemViewTypeHelper.EditCommentItemInfo getEditCommentItemData() {
		if (mEditCommentItemData == null) {
			mEditCommentItemData = new CommentEditMainItemViewTypeHelper.EditCommentItemInfo();
			mEditCommentItemData.mItemViewTypeHelper = mViewTypeOfContent;
			mEditCommentItemData.mHintText = mTargetContentOfReply
					.getEditHintText();
		}

		return mEditCommentItemData;
	}

	/**
	 * Caches the first entry of the target content, cast to ShopcartProductItem.
	 */
	private ShoppingcartGridItemViewTypeHelper.ShopcartProductItem getProductCommentData() {
		if (mProductCommentData == null) {
			mProductCommentData = new ShoppingcartGridItemViewTypeHelper.ShopcartProductItem();
			mProductCommentData = (ShoppingcartGridItemViewTypeHelper.ShopcartProductItem) mTargetContentOfReply
					.getContent().get(0);
		}

		return mProductCommentData;
	}

	/**
	 * Builds the first grid list: target content, then the edit item, without images or products.
	 * Only the first target item's helper is checked and registered if the manager lacks it.
	 */
	private List<ItemViewTypeHelperManager.ItemViewData> getGridData() {
		List<ItemViewTypeHelperManager.ItemViewData> data = new ArrayList<ItemViewTypeHelperManager.ItemViewData>();
		
		if (mTargetContentOfReply != null){
			List<ItemViewTypeHelperManager.ItemViewData> targetContent = mTargetContentOfReply
					.getContent();
			// 注册目标内容的视图类型
			if (targetContent != null && targetContent.size() > 0) {
				ItemViewTypeHelperManager.ItemViewTypeHelper helper = targetContent.get(0).mItemViewTypeHelper;
				ItemViewTypeHelperManager helperManager = getItemViewTypeHelperManager();
				if (helperManager.hasType(helper) == false) {
					appendViewTypeHelper(helper);
				}
			}
			
			data.addAll(targetContent);
		}

		data.add(getEditCommentItemData());

		return data;
	}

	/**
	 * Each subclass describes one kind of reply target. It owns a CommitListener whose onSuccess
	 * cleans up the attached files and closes the screen.
	 */
	public abstract static class TargetContentOfReply {
        protected CommitListener mCommitListener = new CommitListener();
        
		public CommitListener getCommitListener(){
			return mCommitListener;
		}

		public abstract List<ItemViewTypeHelperManager.ItemViewData> getContent();

		public abstract String getEditHintText();

		public abstract int getEditType();

		public abstract void onCommit(String comment,
				List<ReleasePostImageItemViewTypeHelper.ReleasePostImageItemData> imageItemList,
				List<CommentEditProductItemViewTypeHelper.CommentEditProductInfoItemData> productItem, Context context);
	}

	public static class CommitListener{
		
		/**
		 * 提交成功
		 */
		public void onSuccess()  
		{ 
			// Resolves the fragment through the cache. If none is registered, no file is deleted
			// and the activity stays open.
			CommentEditFragment fragment = deleteImageFile();
			if(fragment != null){
              fragment.getActivity().finish();
			}
		}  
		
		/**
		 * 提交失败
		 */
		public void onError()  
		{ 
			
		}  
 
	}
	/**
	 * updateUIInfo returns 2 when the response reports failure and 0 otherwise. The JSON is read
	 * but not kept, and an exception while reading it is printed while the status stays 0.
	 */
	public static class OrderFillingReaderListener extends InfoReaderListener {

		public OrderFillingReaderListener(PageInfoReader reader,
				DataParser parser) {
			super(reader, parser);
		}

		@Override
		public int updateUIInfo(DataParser parser) {
			int status = 0;
			Debuger.Assert(parser.mInfoStaus == DataParser.InfoStatus_Loaded);
			Debuger.printfLog("OrderFillingReaderListener::updateUIInfo");

			BaseCommDataParser commonParser = (BaseCommDataParser) parser;
			if (!commonParser.isSuccessed()) {
				status = 2;
			} else {
				try {
					commonParser.getJsonData();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return status;
		}
	}

	/**
	 * The item comes from the clicked view's tag, which updateData sets. The flag chooses whether
	 * the fragment's image list or product list loses the item.
	 */
	public static class RemoveImageItemOnClickListener implements
			View.OnClickListener {
		private ItemViewTypeHelperManager.ItemViewData mItemData = null;
		private boolean mIsImageItem = false;

		public RemoveImageItemOnClickListener(boolean isImageItem) {
			mIsImageItem = isImageItem;
		}

		public class OnConfirmBottonListener implements DialogInterface.OnClickListener {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				CommentEditFragment fragment = (CommentEditFragment) CommentEditDataCache
						.getInstance().getFragment();
				if (fragment != null) {
					if (mIsImageItem) {
						// Removal happens only on confirm, and remove looks up the stored item, so
						// the tag must be the object held in the list.
						fragment.mImageItemList.remove(mItemData);
					} else {
						fragment.mProductItemList.remove(mItemData);
					}

					fragment.updateCompositeContent();
				}

			}

		}

		@Override
		public void onClick(View v) {
			String showText = null;
			AlertDialog alertDialog;
			Context context;
			// Overwritten on every click; the confirm listener reads it when OK is pressed.
			mItemData = (ItemViewTypeHelperManager.ItemViewData) v.getTag();
			if (mItemData == null) {
				return;
			}
			OnConfirmBottonListener btnListener = new OnConfirmBottonListener();
			context = v.getContext();
			showText = context
					.getString(R.string.address_manager_delete_confirm_prompt);
			alertDialog = new AlertDialog.Builder(context)
					.setTitle(GlobalInfo.getInstance().getAppName())
					.setMessage(showText)
					.setNegativeButton(context.getString(R.string.app_cancel),
							null)
					.setPositiveButton(context.getString(R.string.app_ok),
							btnListener).show();

			// Reported on every click that reaches the dialog, whether or not the deletion is
			// confirmed.
			StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData(
					"Click");
			reportData.appendParam("Click",
					"回复/评论-删除图片");
			StatisticsDataHelper.getInstance().report(reportData);
		}

	}

	/**
	 * An empty comment shows a prompt and commits nothing, even when images or products are
	 * attached.
	 */
	public class CommitCommentOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The context comes from the fragment registered in the cache, not from the clicked
			// view.
			Context context = CommentEditDataCache
					.getInstance().getFragment().getActivity();
			CommentEditMainItemViewTypeHelper.EditCommentItemInfo data = getEditCommentItemData();
			if (data.mEditContent.length() == 0) {
				String text = v.getContext().getString(R.string.video_detail_prompt_no_comment_text);
				InformationBox.getInstance().Toast(v.getContext(), text);
				
			} else {
				// The fragment's live image and product lists are passed to the target.
				mTargetContentOfReply.onCommit(data.mEditContent,
						mImageItemList, mProductItemList, context);

				StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData(
						"Click");
				reportData.appendParam("Click",
						"回复/评论-提交");
				StatisticsDataHelper.getInstance().report(reportData);
			}
		}
	}

}
