/*
 * Runs the edit step of publishing a post. It shows a four-column grid of up to nine chosen images
 * with a trailing add tile, a text box capped at 500 characters, a list of linked products and
 * three share toggles. Image additions and deletions come back through onActivityResult from
 * screens queued on FragmentSwitcher, and products arrive through onProductSelected; mImageItems
 * is the same list object the ImageAdapter edits. Publishing first uploads every image, then the
 * upload callback builds the post JSON with createCommitData and sends it, and CommitPostResponse
 * opens either the post detail or the comment-success screen before closing all publishing
 * screens. When PostPublishHelper holds comment info, the screen runs in a comment mode with one
 * fixed, undeletable product.
 */
package com.tordevan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.common.util.FileUtils;
import com.tordevan.ProductItemBaseViewTypeHelper.ProductInfoItemData;
import com.tordevan.StatisticsDataHelper.EventClickReportData;
import com.tordevan.base.DataCleanManager;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ImageItem;
import com.tordevan.base.ImageProcessHelper;
import com.tordevan.base.UIHelper;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.network.UploadRequest;
import com.tordevan.base.network.UploadRequest.IUploadImagesCallback;
import com.tordevan.base.network.UploadRequest.UploadImage;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ModuleActivity;
import com.tordevan.base.ui.MyCustomDialog;
import com.tordevan.base.ui.WidgetController;
import com.stickercamera.app.model.Addon;
import com.stickercamera.app.model.TagItem;
import com.stickercamera.app.model.TagItem.TagInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布贴子-编辑
 */
public class PostPublishEditFragment extends BaseFragment implements
		OnClickListener,
		PostPublishSearchProductFragment.ProductSelectedListener {
	/**
	 * Release is refused above this length, and the countdown text starts showing at 490
	 * characters, ten below this cap.
	 */
	public static final int MAX_CONTENT_COUNT = 500;// 内容字数上限

	/**
	 * Request codes for startActivityForResult; onActivityResult uses them to tell the add-image
	 * result from the preview-and-delete result.
	 */
	public static final int REQUEST_ADD_IMAGE = 2;// 添加图片
	public static final int REQUEST_DELETE_IMAGE = 3;// 删除图片

	private TextView mPictureNumText;
	private RecyclerView mImagesRecyclerView;
	private TextView mContentCountDownText;
	private EditText mPostContentEdit;
	private LinearLayout mMultiDividerLayout;
	private TextView mReleaseText;

	private LinearLayout mProductsLayout;
	private ImageView mWechatImage;
	private ImageView mQQSpaceImage;
	private ImageView mSinaImage;
	private TextView mConnectedProductsNumText;
	private ImageView mConnectedProductsArrowImage;
	private ImageView mConnectedProductsIconImage;

	// 关联的化妆品
	private List<ProductInfoItemData> mConnectedProducts = new ArrayList<ProductItemBaseViewTypeHelper.ProductInfoItemData>();

	/**
	 * Stays null when no images arrived, and the release, result and count code checks for that
	 * before using it.
	 */
	private ImageAdapter mAdapter;

	/**
	 * Same list object the adapter receives, so the adapter's add-tile sentinel is stored here
	 * too; read real images through mAdapter.getImageItems.
	 */
	private List<ImageItem> mImageItems;
	/**
	 * Lazily built 100dp square target size handed to the image loader for product thumbnails; see
	 * getImageSize.
	 */
	private Point imageSize;

	// 评价的化妆品
	private ProductInfoItemData mCommentProduct;

	// 分享数据
	private JSONObject shareInfo;
	private Point mImageSize;

	/**
	 * Spacing for the four-column image grid: every tile gets a right gap, and only tiles from the
	 * second row on get a top gap.
	 */
	public static class SpaceItemDecoration extends RecyclerView.ItemDecoration {

		private int space;

		public SpaceItemDecoration(int space) {
			this.space = space;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view,
				RecyclerView parent, RecyclerView.State state) {
			outRect.right = space;
			// With four columns, position 4 is the first tile of the second row, so the first row
			// gets no top gap.
			if (parent.getChildPosition(view) >= 4) {
				outRect.top = space;
			}
		}
	}

	/**
	 * Shows the image tiles and keeps one shared ADD_IMAGE sentinel at the end of the list while
	 * there are fewer than nine items, so the add tile disappears once nine real images are shown.
	 */
	public static class ImageAdapter extends
			RecyclerView.Adapter<ImageAdapter.ViewHolder> {

		/**
		 * A single static instance, so indexOf and remove can find it wherever it sits;
		 * getImageItems filters it out, so it is never uploaded.
		 */
		private static final ImageItem ADD_IMAGE = new ImageItem(true);

		private Context mContext;
		private LayoutInflater mInflater;
		private List<ImageItem> mImageItems;

		private ImageCallBack mImageCallBack;

		private PostPublishEditFragment mFragment;

		// 图像点击回调事件
		public interface ImageCallBack {
			public void itemClick(ImageItem item, int position);
		}

		public ImageAdapter(Context context, List<ImageItem> imageItems,
				PostPublishEditFragment fragment) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
			// The list is not copied, so initData below appends the sentinel straight into the
			// caller's list.
			mImageItems = imageItems;
			mFragment = fragment;
			initData();
		}

		/**
		 * Appends the add tile only below nine items. For example, 8 images give 9 tiles with the
		 * add tile last, while 9 images give 9 tiles and no add tile.
		 */
		private void initData() {
			if (mImageItems.size() < 9) {
				mImageItems.add(ADD_IMAGE);
			}
		}

		/**
		 * Returns a new list holding only the real images in display order, which is the list that
		 * gets uploaded.
		 */
		public List<ImageItem> getImageItems() {
			List<ImageItem> beens = new ArrayList<ImageItem>();
			for (int i = 0; i < mImageItems.size(); i++) {
				if (!mImageItems.get(i).isAddImage()) {
					beens.add(mImageItems.get(i));
				}
			}
			return beens;
		}

		public class ViewHolder extends RecyclerView.ViewHolder {

			RelativeLayout layout;
			ImageView imageView;
			ImageView deleteImage;

			public ViewHolder(View itemView) {
				super(itemView);

				// 方图
				layout = (RelativeLayout) itemView
						.findViewById(R.id.layout_image);
				imageView = (ImageView) itemView.findViewById(R.id.image);
				deleteImage = (ImageView) itemView
						.findViewById(R.id.image_delete);

				// 设置控件大小相同width==height
				int width = GlobalInfo.getInstance().dip2px(78);
				// Fixes every image at 78dp square; updatePictureNum uses the same 78dp when it
				// sizes the grid height.
				WidgetController.setViewSize(imageView, width, width);
			}
		}

		/**
		 * 增加数据
		 */
		public void addData(List<ImageItem> imageItems) {
			// The add tile is removed first so new images land before it, and initData re-appends
			// it last only if the total is still under nine.
			if (mImageItems.indexOf(ADD_IMAGE) != -1) {// 删除+号图标
				mImageItems.remove(ADD_IMAGE);
			}
			mImageItems.addAll(imageItems);
			initData();
			this.notifyDataSetChanged();
		}

		/**
		 * 按图片路径删除数据
		 */
		public void removeImageItem(String imagePath) {
			// Matches on the processed path when one exists and on the local path otherwise, the
			// same rule onBindViewHolder uses to choose what to display.
			String image;
			ImageItem imageItem;
			for (int i = 0; i < mImageItems.size(); i++) {
				imageItem = mImageItems.get(i);
				if (TextUtils.isEmpty(imageItem.getProcessImagePath())) {
					image = imageItem.getImageLocalPath();
				} else {
					image = imageItem.getProcessImagePath();
				}
				if (image.equals(imagePath)) {
					mImageItems.remove(i);
					break;
				}
			}
			// After a removal at most eight real images remain, so the add tile is restored if it
			// had been dropped at nine.
			if (mImageItems.indexOf(ADD_IMAGE) == -1) {
				mImageItems.add(ADD_IMAGE);
			}
			this.notifyDataSetChanged();
		}

		/**
		 * 删除数据
		 */
		public void removeImageItem(int position) {
			// The position is a tile index that counts the add tile; removing the tile and letting
			// initData re-add it keeps it at the end.
			mImageItems.remove(position);
			if (mImageItems.indexOf(ADD_IMAGE) != -1) {// 删除+号图标
				mImageItems.remove(ADD_IMAGE);
			}
			initData();
			this.notifyDataSetChanged();
		}

		/**
		 * 获取数量
		 */
		public int getImageCount() {
			// Example: three images plus the add tile give getItemCount 4, so this returns 3; nine
			// images with no add tile return 9.
			int count = this.getItemCount();
			if (mImageItems.indexOf(ADD_IMAGE) != -1) {// 不计+号图标
				count = count - 1;
			}
			return count;
		}

		/**
		 * 设置图像点击回调
		 */
		public void setCallBack(ImageCallBack imageCallBack) {
			mImageCallBack = imageCallBack;
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			return new ViewHolder(mInflater.inflate(R.layout.view_add_image,
					viewGroup, false));
		}

		/**
		 * Shows the add icon for the sentinel; otherwise it shows the processed image when it has
		 * a path, else the original local image.
		 */
		@Override
		public void onBindViewHolder(ViewHolder holder, final int position) {
			final ImageItem imageItem = mImageItems.get(position);

			if (imageItem.isAddImage()) {
				holder.imageView.setImageResource(R.drawable.icon_add_image);
			} else {
				if (!TextUtils.isEmpty(imageItem.getProcessImagePath())) {
					ImageLoaderUtils.displayLocalImage(
							imageItem.getProcessImagePath(), holder.imageView);
				} else {
					ImageLoaderUtils.displayLocalImage(
							imageItem.getImageLocalPath(), holder.imageView);
				}
			}

			// A click on the add tile launches a new ModuleActivity, and a click on an image goes
			// to the callback set by the fragment, passing the position captured at bind time.
			holder.layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					EventClickReportData reportData = new EventClickReportData(
							"PostPublish");
					if (imageItem.isAddImage()) {// 增加图像

						Intent intent = new Intent(mContext,
								ModuleActivity.class);

						Bundle bundle = new Bundle();
						bundle.putBoolean("addImage", true);
						BaseFragment publishMainFragment = new PostPublishMainFragment();
						publishMainFragment.setArguments(bundle);
						// The next fragment, with addImage set in its arguments, is queued on
						// FragmentSwitcher before the activity starts.
						FragmentSwitcher.getInstance().setNextFragment(
								publishMainFragment);
						// Started from the fragment rather than the context, so the result reaches
						// the fragment's onActivityResult under REQUEST_ADD_IMAGE.
						mFragment.startActivityForResult(intent,
								REQUEST_ADD_IMAGE);
						reportData.appendParam("EventClick", "帖子编辑-添加图片");
					} else {// 查看大图
						if (mImageCallBack != null) {
							mImageCallBack.itemClick(imageItem, position);
							reportData.appendParam("EventClick", "帖子编辑-查看图片");
						}
					}
					// A report is sent on every click, even when no callback is set and no
					// EventClick param was added.
					StatisticsDataHelper.getInstance().report(reportData);
				}
			});
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemCount() {
			return mImageItems.size();
		}
	}

	/**
	 * The list is stored as a Serializable argument, so the list passed in must implement
	 * Serializable or the cast throws ClassCastException.
	 */
	public static PostPublishEditFragment newInstance(List<ImageItem> imageItems) {
		PostPublishEditFragment fragment = new PostPublishEditFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("images", (Serializable) imageItems);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// With no images argument, or a null or empty list, the host activity is finished. The
		// method still returns normally and view creation can follow, so initUI guards the adapter
		// setup with a null check on mImageItems.
		if (bundle != null && bundle.containsKey("images")) {
			mImageItems = (List<ImageItem>) bundle.getSerializable("images");
			if (mImageItems == null || mImageItems.size() == 0) {
				getActivity().finish();
			}
		} else {
			getActivity().finish();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_post_publish_edit,
				container, false);

		// setRootView has to run before initUI, which looks up every view through mRootView.
		setRootView(v);

		initUI();

		return v;
	}

	private void initUI() {
		TextView closeText = (TextView) mRootView.findViewById(R.id.text_close);
		closeText.setOnClickListener(this);

		// 图片数量
		mPictureNumText = (TextView) mRootView
				.findViewById(R.id.text_picture_num);
		mImagesRecyclerView = (RecyclerView) mRootView
				.findViewById(R.id.rv_images);
		mImagesRecyclerView.setHasFixedSize(true);
		// The four columns here match the position >= 4 rule in SpaceItemDecoration and the divide
		// by 4 in updatePictureNum.
		mImagesRecyclerView.setLayoutManager(new GridLayoutManager(
				getActivity(), 4));
		int spacingInPixels = GlobalInfo.getInstance().dip2px(10);
		SpaceItemDecoration decoration = new SpaceItemDecoration(
				spacingInPixels);
		mImagesRecyclerView.addItemDecoration(decoration);

		// 贴子内容
		mContentCountDownText = (TextView) mRootView
				.findViewById(R.id.text_content_count_down);
		mPostContentEdit = (EditText) mRootView
				.findViewById(R.id.edit_post_content);
		mPostContentEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				int contentCount = s.length();

				// Counts the whole text on every change. Below 490 the counter is hidden. From 490
				// to 500 it shows the remaining count in text_color, for example 495 shows 5.
				// Above 500 it shows a negative number in the other color, for example 503 shows
				// -3.
				if (contentCount < 490) {
					mContentCountDownText.setVisibility(View.GONE);
				} else {
					if (contentCount >= 490 && contentCount <= MAX_CONTENT_COUNT) {
						mContentCountDownText.setVisibility(View.VISIBLE);
						mContentCountDownText.setText(String
								.valueOf(MAX_CONTENT_COUNT - contentCount));
						mContentCountDownText.setTextColor(getActivity()
								.getResources().getColor(R.color.text_color));
					} else {
						mContentCountDownText.setVisibility(View.VISIBLE);
						mContentCountDownText.setText(String
								.valueOf(MAX_CONTENT_COUNT - contentCount));
						mContentCountDownText.setTextColor(getActivity()
								.getResources().getColor(
										R.color.style_background_color));
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// -----------------------关联产品-----------------------
		LinearLayout connectedProductLayout = (LinearLayout) mRootView
				.findViewById(R.id.layout_connected_product);
		mConnectedProductsNumText = (TextView) mRootView
				.findViewById(R.id.text_connected_product);
		mConnectedProductsArrowImage = (ImageView) mRootView
				.findViewById(R.id.image_connected_product_arrow);
		mConnectedProductsIconImage = (ImageView) mRootView
				.findViewById(R.id.image_connected_product_icon);
		// In comment mode this layout is made unclickable later in this method, and onClick also
		// ignores it while mCommentProduct is set.
		connectedProductLayout.setOnClickListener(this);

		mMultiDividerLayout = (LinearLayout) mRootView
				.findViewById(R.id.layout_multi_divider);
		mProductsLayout = (LinearLayout) mRootView
				.findViewById(R.id.layout_multi_products);

		// 发布
		mReleaseText = (TextView) mRootView.findViewById(R.id.text_release);
		mReleaseText.setOnClickListener(this);

		// 分享
		LinearLayout shareLayout = (LinearLayout) mRootView
				.findViewById(R.id.layout_share);

		mWechatImage = (ImageView) mRootView.findViewById(R.id.image_wechat);
		mQQSpaceImage = (ImageView) mRootView.findViewById(R.id.image_qqspace);
		mSinaImage = (ImageView) mRootView.findViewById(R.id.image_sina);

		mWechatImage.setOnClickListener(this);
		mQQSpaceImage.setOnClickListener(this);
		mSinaImage.setOnClickListener(this);

		TextView addProductTip = (TextView) mRootView
				.findViewById(R.id.text_connected_product_tip);
		String addProductTipsStr = ImageProcessHelper
				.getAddProductTips(getActivity());
		if (TextUtils.isEmpty(addProductTipsStr)) {
			addProductTip.setVisibility(View.GONE);
		} else {
			addProductTip.setVisibility(View.VISIBLE);
			addProductTip.setText(addProductTipsStr);
		}

		TextView summaryTip = (TextView) mRootView
				.findViewById(R.id.text_summary_tip);
		String summaryTipsStr = ImageProcessHelper
				.getSummaryTips(getActivity());
		if (TextUtils.isEmpty(summaryTipsStr)) {
			summaryTip.setVisibility(View.GONE);
		} else {
			summaryTip.setVisibility(View.VISIBLE);
			summaryTip.setText(summaryTipsStr);
		}

		// Each share icon is hidden when Utility.isAvilible reports its package missing. Only the
		// first target is preselected when present, and the whole share row is hidden when none of
		// the three packages is found.
		boolean isWechatAvilible = true;
		// 没有安装微信，不显示微信的图标
		if (!Utility.isAvilible(getActivity(), "com.tencent.mm")) {
			mWechatImage.setVisibility(View.GONE);
			isWechatAvilible = false;
		} else {// 默认选中微信
			// setImageSelected toggles the state, and the icon starts unselected here, so this
			// call selects it.
			setImageSelected(mWechatImage);
		}

		boolean isQQAvilible = true;
		// 没有安装QQ，不显示QQ空间的图标
		if (!Utility.isAvilible(getActivity(), "com.tencent.mobileqq")) {
			mQQSpaceImage.setVisibility(View.GONE);
			isQQAvilible = false;
		}

		boolean isSinaAvilible = true;
		// 没有安装新浪微博，不显示新浪微博的图标
		if (!Utility.isAvilible(getActivity(), "com.sina.weibo")) {
			mSinaImage.setVisibility(View.GONE);
			isSinaAvilible = false;
		}

		// 若都没安装分享社交平台，则隐藏分享布局
		if (!isWechatAvilible && !isQQAvilible && !isSinaAvilible) {
			shareLayout.setVisibility(View.GONE);
		}

		// Skipped when no images were passed, which leaves mAdapter null.
		if(mImageItems != null) {
			mAdapter = new ImageAdapter(getActivity(),
					mImageItems, this);
			mAdapter.setCallBack(new ImageAdapter.ImageCallBack() {

				@Override
				public void itemClick(ImageItem item, int position) {
					// 查看某个位置的大图
					Intent intent = new Intent(getActivity(),
							TransparentStyleActivity.class);

					PostPreviewFragment previewFragment = PostPreviewFragment.newInstance(item);
					FragmentSwitcher.getInstance().setNextFragment(
							previewFragment);
					// The result comes back under REQUEST_DELETE_IMAGE, where onActivityResult
					// reads an imagePath extra and removes that image.
					startActivityForResult(intent, REQUEST_DELETE_IMAGE);
				}
			});
			mImagesRecyclerView.setAdapter(mAdapter);
			// 更新发布贴子时当前处理图像的数量
			updatePictureNum();
		}

		mPostContentEdit.setHint(ImageProcessHelper
				.getPostGuideContent(getActivity()));

		// 若是评价化妆品进入
		PostPublishHelper.ProductCommentInfo productCommentInfo = PostPublishHelper
				.getInstance().getCommentInfo();

		// Comment mode: the product under comment is added without a delete button, the product
		// row stops taking clicks and its arrow is hidden, so this product stays linked for the
		// whole edit.
		if (productCommentInfo != null && productCommentInfo.mProductInfo != null) {
			mCommentProduct = productCommentInfo.mProductInfo;

			addItemProductView(mCommentProduct, false);
			connectedProductLayout.setClickable(false);
			mConnectedProductsArrowImage.setVisibility(View.GONE);
			updateConnectedProductNum();
		}
	}

	/**
	 * With products linked, shows the count with its digits colored and the selected icon; with
	 * none, shows a plain prompt, hides the divider and uses the unselected icon.
	 */
	private void updateConnectedProductNum() {
		if (mConnectedProducts.size() > 0) {
			SpannableStringBuilder ssb = new SpannableStringBuilder(
					String.format(
							getString(R.string.release_connected_product_num),
							mConnectedProducts.size()));
			ForegroundColorSpan fcs = new ForegroundColorSpan(getResources()
					.getColor(R.color.rausch));
			// The color span starts at index 4 and covers as many characters as the count has
			// digits. For example, a count of 12 colors characters 4 and 5, with an exclusive end
			// of 6. This relies on the formatted string placing the number at index 4.
			ssb.setSpan(fcs, 4,
					String.valueOf(mConnectedProducts.size()).length() + 4,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			mConnectedProductsNumText.setText(ssb);

			mMultiDividerLayout.setVisibility(View.VISIBLE);
			mConnectedProductsIconImage
					.setImageResource(R.drawable.icon_post_publish_product_s);
		} else {
			mConnectedProductsNumText
					.setText(getString(R.string.release_connected_product));

			mMultiDividerLayout.setVisibility(View.GONE);
			mConnectedProductsIconImage
					.setImageResource(R.drawable.icon_post_publish_product_n);
		}
	}

	/**
	 * Links a product and adds its row, keeping mConnectedProducts and the rows in mProductsLayout
	 * in step. A product whose mProductId equals one already linked is not added and only shows a
	 * toast.
	 */
	private void addItemProductView(final ProductInfoItemData productInfo, boolean
			enableDelete) {
		boolean isSameItem = false;
		// 判断此产品在已关联的产品中是否已经存在
		for (int i = 0; i < mConnectedProducts.size(); i++) {
			ProductInfoItemData product = mConnectedProducts.get(i);
			if (product.mProductId == productInfo.mProductId) {
				isSameItem = true;
				break;
			}
		}

		if (!isSameItem) {
			mConnectedProducts.add(productInfo);
			// Inflated with a null parent, then added to mProductsLayout at the end of this
			// branch.
			final View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.view_post_edit_product, null);

			ImageView productImage = (ImageView) view
					.findViewById(R.id.image_product);
			TextView productNameText = (TextView) view
					.findViewById(R.id.text_product_name);
			TextView productPriceText = (TextView) view
					.findViewById(R.id.text_product_price);
			TextView deleteText = (TextView) view
					.findViewById(R.id.text_delete);

			if (!enableDelete) {// 评价必须评价这个化妆品，不能删除之
				deleteText.setVisibility(View.GONE);
			}

			String imageUrl;
			// URLs that already start with http are used as they are; any other value is joined to
			// ProductInfoItemData.mImageDomain with a slash.
			if (productInfo.mImageUrl.startsWith("http")) {
				imageUrl = productInfo.mImageUrl;
			} else {
				imageUrl = ProductInfoItemData.mImageDomain + "/" + productInfo.mImageUrl;
			}
			ImageLoaderUtils.loadImage(productImage,
					imageUrl,
					R.drawable.default_product_image_small, getImageSize());
			productNameText.setText(productInfo.mBrief);

			String productPriceStr = Utility.getInstance()
					.getMoneyIntegerFormatText(productInfo.mPrice);
			productPriceText.setText(productPriceStr);

			deleteText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Removes both the list entry and the row captured by this listener, then
					// refreshes the count text so the two stay in step.
					mConnectedProducts.remove(productInfo);
					mProductsLayout.removeView(view);

					updateConnectedProductNum();
					EventClickReportData reportData = new EventClickReportData(
							"PostPublish");
					reportData.appendParam("EventClick", "帖子编辑-妆品删除");
					StatisticsDataHelper.getInstance().report(reportData);
				}
			});

			mProductsLayout.addView(view);
		} else {
			InformationBox
					.getInstance()
					.Toast(getActivity(),
							getString(R.string.release_product_has_connected));
		}
	}

	private Point getImageSize() {
		if (imageSize == null) {
			imageSize = new Point(
					GlobalInfo.getInstance().dip2px(100), GlobalInfo
							.getInstance().dip2px(100));
		}

		return imageSize;
	}

	/**
	 * 更新贴子发布处理图像的数量
	 */
	private void updatePictureNum() {
		if (mAdapter != null) {
			int pictureNum = mAdapter.getImageCount();
			mPictureNumText.setText(String.valueOf(pictureNum));

			ViewGroup.LayoutParams params = mImagesRecyclerView.getLayoutParams();
			// Sizes the grid to its row count, and pictureNum / 4 + 1 always leaves room for the
			// add tile. For example, 4 images plus the tile need 2 rows, 3 images plus the tile
			// fit in 1 row, and 9 images with no tile give 3 rows.
			int span = pictureNum / 4 + 1;

			// Adds one 10dp gap between rows, matching SpaceItemDecoration's top offset. For
			// example, 2 rows give 2 x 78dp + 10dp.
			params.height = span * GlobalInfo.getInstance().dip2px(78) + (span - 1) * GlobalInfo.getInstance().dip2px(10);
		}

	}

	@Override
	public void onClick(View v) {
		EventClickReportData reportData = new EventClickReportData(
				"PostPublish");
		switch (v.getId()) {
		case R.id.text_close:// 取消
			backConfirmDialog();
			reportData.appendParam("EventClick", "帖子编辑-关闭按钮");
			break;
		case R.id.layout_connected_product:// 添加关联产品
			// Product picking is blocked in comment mode. Otherwise the limit of 12 is checked
			// before the search screen opens, and a pick returns through onProductSelected.
			if (mCommentProduct == null) {// 评价的时候不能编辑关联产品
				if (mConnectedProducts.size() < 12) {
					PostPublishSearchProductFragment fragment = new PostPublishSearchProductFragment();
					fragment.setProductSelectedListener(this);

					FragmentSwitcher.getInstance()
							.pushFragmentInNewActivity(getActivity(), fragment);
					reportData.appendParam("EventClick", "帖子编辑-添加关联妆品");
				} else {// 超出关联的化妆品数量限制
					InformationBox
							.getInstance()
							.Toast(getActivity(),
									getString(R.string.release_add_product_max_count));
					reportData.appendParam("EventClick", "帖子编辑-添加关联妆品超过12个限制");
				}
			}
			break;
		case R.id.image_wechat:// 微信分享
			setImageSelected(mWechatImage);
			reportData.appendParam("EventClick", "帖子编辑-微信朋友圈分享");
			break;
		case R.id.image_qqspace://QQ空间分享
			setImageSelected(mQQSpaceImage);
			reportData.appendParam("EventClick", "帖子编辑-QQ空间分享");
			break;
		case R.id.image_sina:// 新浪微博分享
			setImageSelected(mSinaImage);
			reportData.appendParam("EventClick", "帖子编辑-新浪微博分享");
			break;
		case R.id.text_release:// 发布
			// The checks run in order: over-length text first, then zero images. Only when both
			// pass does the upload start.
			if (mPostContentEdit.getText().toString().length() > MAX_CONTENT_COUNT) {
				InformationBox.getInstance().Toast(getActivity(),
						getString(R.string.release_max_content_tip));
				reportData.appendParam("EventClick", "帖子编辑-发布字数超过限制");
			} else if (mAdapter != null && mAdapter.getImageCount() == 0) {				
				InformationBox.getInstance().Toast(getActivity(),
						getString(R.string.release_min_picture_tip));
				reportData.appendParam("EventClick", "帖子编辑-未添加图片");
			} else {				
				publishPost();
				reportData.appendParam("EventClick", "帖子编辑-发布");
			}			
			break;
		}
		// A report is sent for every click, including ids that match no case.
		StatisticsDataHelper.getInstance().report(reportData);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled. An add result expects a non-empty imageItems list
		// extra, a delete result expects an imagePath extra, and the picture count is refreshed
		// after either change.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_ADD_IMAGE) {
				List<ImageItem> imageItems = (List<ImageItem>) data
						.getSerializableExtra("imageItems");
				if (imageItems != null && imageItems.size() > 0
						&& mAdapter != null) {
					mAdapter.addData(imageItems);
					
					// 更新发布贴子时当前处理图像的数量
					updatePictureNum();
				}
			} else if (requestCode == REQUEST_DELETE_IMAGE) {// 删除图片
				String imagePath = data.getStringExtra("imagePath");
				if (!TextUtils.isEmpty(imagePath) && mAdapter != null) {
					mAdapter.removeImageItem(imagePath);
					
					// 更新发布贴子时当前处理图像的数量
					updatePictureNum();
				}
			}	
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onBackPressed() {
		backConfirmDialog();
		EventClickReportData reportData = new EventClickReportData(
				"PostPublish");
		reportData.appendParam("EventClick", "帖子编辑-系统返回按钮");
		StatisticsDataHelper.getInstance().report(reportData);
		// Always consumes the back press, so leaving only happens through the dialog's positive
		// button.
		return true;
	}

	@Override
	public void onProductSelected(
			ProductItemBaseViewTypeHelper.ProductInfoItemData productInfo) {
		// Called from the search screen. If the duplicate check in addItemProductView rejects the
		// product, the count text is refreshed with no change.
		addItemProductView(productInfo, true);

		updateConnectedProductNum();
	}

	/**
	 * Toggles the selection. The selected state is read only after a successful plain post, to
	 * pass the three share flags to the detail screen.
	 */
	private void setImageSelected(ImageView image) {
		if (image.isSelected()) {
			image.setSelected(false);
		} else {
			image.setSelected(true);
		}
	}

	private void publishPost() {
		uploadAllImage();
	}

	private void uploadAllImage() {
		// This loading dialog is dismissed on upload failure, on a null commit JSON, or in
		// CommitPostResponse once the server answers.
		InformationBox.getInstance().showLoadingDialog(getActivity());

		// Uploads only the real images, with the add tile excluded, through the multi-threaded
		// upload to the image/upload path; the results arrive in ReleasePostUploadImagesCallback.
		new UploadRequest().uploadImageByMultiThread(mAdapter.getImageItems(),
				new ReleasePostUploadImagesCallback(), "image/upload");
	}

	/**
	 * Maps each upload result back to its ImageItem through extras and stores the server URL and
	 * size on it. Results whose extras are not an ImageItem are dropped before the post body is
	 * built.
	 */
	private class ReleasePostUploadImagesCallback implements
			IUploadImagesCallback {

		@Override
		public void onSuccess(List<UploadImage> images) {
			List<ImageItem> imageItems = new ArrayList<ImageItem>();
			for (UploadImage image : images) {
				Object extras = image.extras;
				if (extras instanceof ImageItem) {
					ImageItem data = (ImageItem) extras;
					data.pictureUrl = image.imgPath;
					data.height = image.height;
					data.width = image.width;
					imageItems.add(data);
				}
			}

			// createCommitData returns null on any exception, which ends here as a release-failure
			// toast.
			JSONObject jsonObject = createCommitData(imageItems);
			if (jsonObject != null) {
				PostRequestHelper.postJsonInfo(Request.Method.POST,
						"beauty/post", new CommitPostResponse(), jsonObject);
			} else {
				InformationBox.getInstance().Toast(getActivity(),
						getString(R.string.release_fail));
				InformationBox.getInstance().dismissLoadingDialog();
			}
		}

		@Override
		public void onFail() {
			InformationBox.getInstance().Toast(getActivity(),
					getString(R.string.upload_image_fail));
			InformationBox.getInstance().dismissLoadingDialog();
		}

	}

	/**
	 * Builds the post body: the content text, a pictures array with URL, size, index as location
	 * and a tags string, and a products array. Products are numbered after the pictures; for
	 * example, 3 pictures take locations 0 to 2 and two linked products get 3 and 4. Any exception
	 * is printed and null is returned.
	 */
	public JSONObject createCommitData(List<ImageItem> imageItems) {
		try {
			JSONObject jsonObject = new JSONObject();

			String desc = mPostContentEdit.getText().toString();
			if (TextUtils.isEmpty(desc)) {
				desc = "";
			}
			jsonObject.put("content", desc);

			JSONArray productsJson = new JSONArray();
			JSONArray picturesJson = new JSONArray();

			JSONArray tagsJson;
			JSONObject tagJson;

			for (int i = 0; i < imageItems.size(); i++) {
				ImageItem imageItem = imageItems.get(i);
				JSONObject pictureJson = new JSONObject();
				pictureJson.put("pictureUrl", imageItem.getPictureUrl());
				pictureJson.put("width", imageItem.getWidth());
				pictureJson.put("height", imageItem.getHeight());
				// The location is the index in the uploaded list, so picture order follows the
				// order the upload callback built.
				pictureJson.put("location", i);

				List<TagItem> tags = imageItem.getTags();
				tagsJson = new JSONArray();

				if (tags != null && tags.size() > 0) {
					for (int j = 0; j < tags.size(); j++) {
						TagItem tagItem = tags.get(j);
						if (tagItem != null) {
							// Builds one group per non-null TagItem: its brand tag if present,
							// then every efficiency tag. Each entry carries the item's center
							// ratio as "x,y" and its ids as strings.
							JSONArray tagGroupJson = new JSONArray();
							String ratio = tagItem.getCenterRatioX() + ","
									+ tagItem.getCenterRatioY();
							
							TagInfo brandTagInfo = tagItem.getBrandTag();
							if (brandTagInfo != null) {
								tagJson = new JSONObject();
								tagJson.put("ratio", ratio);
								tagJson.put("tagId",
										String.valueOf(brandTagInfo.getTagId()));
								tagJson.put("tagName", brandTagInfo.getText());
								tagJson.put("pid",
										String.valueOf(brandTagInfo.getPropertyId()));
								tagJson.put("vid",
										String.valueOf(brandTagInfo.getValueId()));
								tagGroupJson.put(tagJson);
							}
							
							List<TagInfo> efficiencyTagInfos = tagItem.getEfficiencyTags();
							if (efficiencyTagInfos.size() > 0) {
								for (int m = 0; m < efficiencyTagInfos.size(); m++) {
									TagInfo efficiencyTagInfo = efficiencyTagInfos.get(m);
									
									tagJson = new JSONObject();
									tagJson.put("ratio", ratio);
									tagJson.put("tagId",
											String.valueOf(efficiencyTagInfo.getTagId()));
									tagJson.put("tagName", efficiencyTagInfo.getText());
									tagJson.put("pid",
											String.valueOf(efficiencyTagInfo.getPropertyId()));
									tagJson.put("vid",
											String.valueOf(efficiencyTagInfo.getValueId()));
									tagGroupJson.put(tagJson);
								}
							}
							tagsJson.put(tagGroupJson);
						}
					}
				}

				List<Addon> stickers = imageItem.getSticker();
				// Stickers add one more group, holding only those whose property id equals the
				// activity pid from GlobalInfo, each at a fixed ratio of 0.1,0.1. The group is
				// appended even when none match.
				if (stickers != null && stickers.size() > 0) {
					JSONArray tagGroupJson = new JSONArray();
					for (int j = 0; j < stickers.size(); j++) {
						Addon addon = stickers.get(j);
						if (addon.getPropertyId() == GlobalInfo.getInstance()
								.getActivityPid(getActivity())) {
							tagJson = new JSONObject();
							tagJson.put("ratio", "0.1,0.1");
							tagJson.put("tagId", addon.getId());
							tagJson.put("tagName", addon.getName());
							tagJson.put("pid",
									String.valueOf(addon.getPropertyId()));
							tagJson.put("vid",
									String.valueOf(addon.getValueId()));
							tagGroupJson.put(tagJson);
						}
					}
					tagsJson.put(tagGroupJson);
				}
				// tags is sent as the string form of the group array rather than a nested array,
				// so an image with no tags or stickers sends "[]".
				pictureJson.put("tags", tagsJson.toString());
				picturesJson.put(pictureJson);
			}

			// Comment mode sends only the commented product, at the first location after the
			// pictures; realBuy and orderItemId are added when isCommentProduct holds.
			if (mCommentProduct != null) {// 评价化妆品
				JSONObject product = new JSONObject();
				product.put("productId", mCommentProduct.mProductId);
				product.put("location", imageItems.size());
				
				if (isCommentProduct()) {
					jsonObject.put("realBuy", true);	
					jsonObject.put("orderItemId", mCommentProduct.mIdInCart);					
				}
				
				productsJson.put(product);				
			} else if (mConnectedProducts != null
					&& mConnectedProducts.size() > 0) {
				ProductInfoItemData product;
				for (int i = 0; i < mConnectedProducts.size(); i++) {
					product = mConnectedProducts.get(i);
					JSONObject productJson = new JSONObject();
					productJson.put("productId", product.mProductId);
					productJson.put("location", imageItems.size() + i);					
					
					// Outside comment mode, realBuy and orderItemId are set only for a single
					// linked product whose mIdInCart is above zero.
					if(mConnectedProducts.size() == 1 && product.mIdInCart > 0) {
						jsonObject.put("realBuy", true);
						jsonObject.put("orderItemId", product.mIdInCart);
					}
					
					productsJson.put(productJson);
				}
			}

			jsonObject.put("products", productsJson);

			jsonObject.put("pictures", picturesJson);

			return jsonObject;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * True when PostPublishHelper holds any comment info; otherwise true when the comment product
	 * has a cart id above zero, or when exactly one product is linked and it has a cart id above
	 * zero. It decides realBuy here and the success screen in CommitPostResponse.
	 */
	private boolean isCommentProduct() {		
		return (PostPublishHelper.getInstance().getCommentInfo() != null) ? true :
			(mCommentProduct != null && mCommentProduct.mIdInCart > 0) ? true :
				(mConnectedProducts != null && mConnectedProducts.size() == 1 && 
					mConnectedProducts.get(0).mIdInCart > 0);
	}

	@SuppressWarnings("unused")
	private void shareWeChartGroup() {
		if (mWechatImage.isSelected()) {

		}
	}

	/**
	 * 返回确认对话框
	 */
	private void backConfirmDialog() {
		// The positive button abandons the edit and closes all publishing screens; the negative
		// button only sends a report.
		MyCustomDialog dialog = new MyCustomDialog(getActivity());
		dialog.setTitle(getString(R.string.release_close_tip));
		dialog.setPositiveButton(getString(R.string.release_close_ok),
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finishAllPostPublish();
						EventClickReportData reportData = new EventClickReportData(
								"PostPublish");
						reportData.appendParam("EventClick",
								"帖子编辑-放弃编辑");
						StatisticsDataHelper.getInstance().report(reportData);
					}
				});
		dialog.setNegativeButton(getString(R.string.app_cancel),
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						EventClickReportData reportData = new EventClickReportData(
								"PostPublish");
						reportData.appendParam("EventClick",
								"帖子编辑-继续编辑");
						StatisticsDataHelper.getInstance().report(reportData);
					}
				});
		dialog.show();
	}

	private class CommitPostResponse implements Response.Listener<JSONObject> {

		@Override
		public void onResponse(JSONObject response) {
			// Dismissed before parsing, so the loading dialog closes on every response, including
			// failures.
			InformationBox.getInstance().dismissLoadingDialog();
			try {
				BaseCommDataParser baseCommDataParser = new BaseCommDataParser();
				// A non-zero parse result is treated as a failure and shown with the response msg
				// appended.
				if (baseCommDataParser.parse(response) != 0) {
					InformationBox
							.getInstance()
							.Toast(getActivity(),
									getString(R.string.release_fail)
											+ response.getString("msg"));
				} else {
					InformationBox
							.getInstance()
							.Toast(getActivity(),
									getString(R.string.release_success));

					// 删除缓存
					GlobalInfo.removeSharePreference(getActivity(),
							"release_post_temp");

					try {
						// postId, addPayPoint and points are required, while shareInfo may be
						// absent or null. A missing key throws into the inner catch, which then
						// skips the cache cleanup and finishAllPostPublish after the success
						// toast.
						JSONObject data = response.getJSONObject("data");
						int postId = data.getInt("postId");
						boolean addPayPoint = data.getBoolean("addPayPoint");
						int points = data.getInt("points");
						if (!data.isNull("shareInfo")) {
							shareInfo = data.getJSONObject("shareInfo");
						}

						// Plain posts open the post detail in a new activity, passing points,
						// share data and the three share selections. Comment posts open the
						// comment-success screen with the server's shareKey.
						if (!isCommentProduct()) {// 纯贴子	
							PostDetailFragment fragment = new PostDetailFragment();
							Bundle bundle = new Bundle();
							if (addPayPoint) {
								bundle.putBoolean("show_point", true);
								bundle.putInt("points", points);
							}
							if (shareInfo != null) {
								bundle.putString("shareInfo",
										shareInfo.toString());
							}
							bundle.putBoolean("wechat",
									mWechatImage.isSelected());
							bundle.putBoolean("qzone",
									mQQSpaceImage.isSelected());
							bundle.putBoolean("sina", mSinaImage.isSelected());

							fragment.setArguments(bundle);

							PostDetailDataCache dataCache = PostDetailDataCache
									.getInstance();
							// The detail screen gets the post id through the PostDetailDataCache
							// singleton rather than through the bundle.
							dataCache.setPostId(postId);

							FragmentSwitcher
									.getInstance()
									.pushFragmentInNewActivity(getActivity(),
											fragment);
						} else {	// 评价
							String shareKey = data.getString("shareKey");
							UIHelper.gotoCommentSuccess(
									getActivity(),
									shareKey,
									postId + "",
									getString(R.string.order_confirmation_share_success_title));
							
							//发布贴子成功后，如果是评论产品，发送广播通知更新
							if(mCommentProduct != null) {
								// Sent only when a comment product is set, with its product id and
								// 0.
								PostPublishHelper.getInstance().sendUpdateUIReceiver(getActivity(), mCommentProduct.mProductId, 0);
							}
						}

						// 清除选取的图片缓存
						DataCleanManager.deleteDir(FileUtils.getInst().getPhotoSavedPath());
						// Deletes both the saved-photo and crop-temp folders once the post is
						// stored, then closes the publishing flow.
						DataCleanManager.deleteDir(FileUtils.getInst().getCropPhotoTempPath());
						
						finishAllPostPublish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 退出贴子发布的全部相关页面
	 */
	private void finishAllPostPublish() {
		 // Sends a finish broadcast tagged with each publishing fragment's class name, then
		 // finishes this fragment's own activity.
		 sendFinishUIReceiver(getActivity(),
		 PostPublishMainFragment.class.getName());
		 sendFinishUIReceiver(getActivity(),
		 PostPublishImageProcessFragment.class.getName());
		getActivity().finish();
	}
}
