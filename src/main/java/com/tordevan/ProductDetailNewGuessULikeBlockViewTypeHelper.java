/*
 * Builds a "guess you like" block: a paged slideshow in which each page holds three or six
 * recommended product cells, depending on the mode fixed at construction. setTitle and setIsVideo
 * must be called before createItemView, because init reads them at that point. setIsVideo is also
 * read again at bind time for price formatting. updateData unwraps the list held in
 * ProductGuessULikeData, splits it into pages and hands the pages to the slideshow. Each cell
 * opens its product detail and reports a click event. Cell image size is derived from the window
 * width and cached.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.ItemViewTypeHelperManager.ItemViewData;
import com.tordevan.base.ui.SlideShowCommonView;
import com.tordevan.base.ui.WidgetController;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailNewGuessULikeBlockViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper{

	private TextView mTitle;
	private String mTitleText;
    private boolean mIsVideo = false;
	/**
	 * Assigned in init, so updateItemData only works after createItemView has run.
	 */
	private SlideShowCommonView mSlideShowCommonView = null;
	private boolean mIsThreeMode;
	
	public ProductDetailNewGuessULikeBlockViewTypeHelper(Context context, int resId, boolean isThreeMode) {
		super(context, resId);
		mIsThreeMode = isThreeMode;
	}

	@Override
	public View createItemView() {
		View rootView = super.createItemView();
		init(rootView);
		return rootView;
	}

	@Override
	public void updateData(View view, ItemViewData itemData, int position) {
		ProductGuessULikeData datainfo= (ProductGuessULikeData)itemData;
		updateItemData(datainfo.data);
	}

	public void setTitle(String TitleText){
		mTitleText = TitleText;
	}

    public void setIsVideo(boolean IsVideo){
        mIsVideo = IsVideo;
    }

	/**
	 * Holds the root of the most recently created item view; each createItemView call overwrites
	 * it.
	 */
	protected View mRootView=null;
	protected void init(View rootView) {
		mRootView=rootView;
		mSlideShowCommonView=(SlideShowCommonView) rootView.findViewById(R.id.lv_guessYouWant);
		mTitle = (TextView)rootView.findViewById(R.id.title_text);
		// A null or empty title leaves the layout's own text in place.
		if (mTitleText != null && !"".equals(mTitleText)) {
			mTitle.setText(mTitleText);
		}
		int height = 0;
		if (mIsThreeMode) {
			// Sized to one row of cells: the image height plus 80dp. For example, with the getSize
			// values below, 383 + 240 = 623 px.
			height = getSize().y + GlobalInfo.getInstance().dip2px(80);
		} else {
			// Six mode uses a fixed 390dp height.
			height = GlobalInfo.getInstance().dip2px(390);
		}
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		layoutParams.bottomMargin = GlobalInfo.getInstance().dip2px(25);
		mSlideShowCommonView.setLayoutParams(layoutParams);
        // Takes effect only if setIsVideo(true) was called before this view was created.
        if(mIsVideo){
            rootView.findViewById(R.id.divider_gray).setVisibility(View.GONE);
        }
	}

	private List<ItemViewData> getData() {
		List<ItemViewData> list = new ArrayList<ItemViewData>();
		return list;
	}

	/**
	 * A null list produces no pages, so setViews is skipped and the slideshow keeps its earlier
	 * pages.
	 */
	public void updateItemData(List<ItemViewData> listData) {
		List<View> list = null;
		if (mIsThreeMode) {
			list = createViewPageViewThree(listData);
		} else {
			list = createViewPageViewSix(listData);
		}
		if (list != null) {
			mSlideShowCommonView.setViews(list);
		}
	}

	private List<View> createViewPageViewThree(List<ItemViewData> list) {
		List<View> viewList = null;
		if (list == null)
			viewList = null;
		else {
			int count = list.size();
			// Pages are rounded up. For example, 7 items give ceil(7/3f) = 3 pages holding 3, 3
			// and 1 items. Slots with no item are left as inflated, and an empty list yields zero
			// pages.
			int groupNum = (int) Math.ceil(count / 3f);
			viewList = new ArrayList<View>();
			for (int i = 0; i < groupNum; i++) {
				// A new page layout is inflated on every update, with no reuse of earlier pages.
				View convertView = LayoutInflater.from(mContext).inflate(R.layout.product_detail_recommend_item_new, null);
				View layout1 = convertView.findViewById(R.id.layout1);
				// Each entry must be a GuessULikeDataItemData; any other type throws
				// ClassCastException.
				updateProductItemView(layout1, (GuessULikeDataItemData) list.get(i * 3));
				
				if (i * 3 + 1 < count) {// layout2
					View layout2 = convertView.findViewById(R.id.layout2);
					updateProductItemView(layout2, (GuessULikeDataItemData) list.get(i * 3 + 1));
				}
				
				if (i * 3 + 2 < count) {// layout3
					View layout3 = convertView.findViewById(R.id.layout3);
					updateProductItemView(layout3, (GuessULikeDataItemData) list.get(i * 3 + 2));
				}
				viewList.add(convertView);
			}
		}

		return viewList;
	}

    private List<View> createViewPageViewSix(List<ItemViewData> list){
        List<View> viewList = null;
        if(list==null){
            viewList=null;
        }else{
            int count=list.size();
            // For example, 14 items give ceil(14/6f) = 3 pages, and the last page (i = 2) fills
            // only indices 12 and 13.
            int groupNum=(int)Math.ceil(count / 6f);
            viewList=new ArrayList<View>();
            for(int i=0;i<groupNum;i++){
                View convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.product_detail_recommend_item_new, null);
				// The bottom view is made visible only in six mode; three mode leaves it as
				// inflated.
				convertView.findViewById(R.id.view_bottom).setVisibility(View.VISIBLE);
                View layout1 = convertView.findViewById(R.id.layout1);
                updateProductItemView(layout1, (GuessULikeDataItemData) list.get(i * 6));

                if (i * 6 + 1 < count) {// layout2
                    View layout2 = convertView.findViewById(R.id.layout2);
                    updateProductItemView(layout2, (GuessULikeDataItemData) list.get(i * 6 + 1));
                }

                if (i * 6+ 2 < count) {// layout3
                    View layout3 = convertView.findViewById(R.id.layout3);
                    updateProductItemView(layout3, (GuessULikeDataItemData) list.get(i * 6 + 2));
                }

                if ((i * 6 + 3) < count) {// layout4
                    View layout4 = convertView.findViewById(R.id.layout4);
                    updateProductItemView(layout4, (GuessULikeDataItemData) list.get(i * 6 + 3));
                }

                if ((i * 6 + 4) < count) {// layout5
                    View layout5 = convertView.findViewById(R.id.layout5);
                    updateProductItemView(layout5, (GuessULikeDataItemData) list.get(i * 6 + 4));
                }

                if ((i * 6 + 5) < count) {// layout6
                    View layout6 = convertView.findViewById(R.id.layout6);
                    updateProductItemView(layout6, (GuessULikeDataItemData) list.get(i * 6 + 5));
                }
                viewList.add(convertView);
            }
        }
        return viewList;
    }

	private void updateProductItemView(View view, final GuessULikeDataItemData recommendItemData){
		// Only cells that receive data are made visible, so unfilled slots keep their visibility
		// from the layout.
		view.setVisibility(View.VISIBLE);
		ImageView img1 = (ImageView)view.findViewById(R.id.img1);
		TextView tv1 =  (TextView)view.findViewById(R.id.tv1);
		TextView tv2 =  (TextView)view.findViewById(R.id.tv2);
		Point pt = getSize();
		// Resizes only when the measured size differs. Before layout, getWidth and getHeight
		// return 0, so the first bind always resizes.
		if(pt.x != img1.getWidth() || pt.y != img1.getHeight()){
			WidgetController.setViewSize(img1, pt.x, pt.y);
		}
		ImageLoaderUtils.loadImage(img1, ProductGuessULikeData.Domain
				+ '/' + recommendItemData.pictureUrl,
				R.drawable.default_product_image_small, getSize());
		tv1.setText(recommendItemData.name);
		// The price is divided by 100 and appended after the currency sign. For example, a price
		// of 12345 with "$" shows "$123.45".
		if(recommendItemData.toCurrencySign != null && !"".equals(recommendItemData.toCurrencySign)){
			tv2.setText(String.format(recommendItemData.toCurrencySign + "%.2f",(recommendItemData.price / 100.0f)));
		} else {
			if(mIsVideo){
				// Video mode casts the price to int and hands it to the shared money formatter
				// unscaled.
				tv2.setText(Utility.getInstance().getMoneyFormatText((int)recommendItemData.price));
			} else {
				// With no currency sign, a price of 12345 shows "123.45".
				tv2.setText(String.format("%.2f",(recommendItemData.price / 100.0f)));
			}
		}
		
		view.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Opens the product detail with the id, the live-show flag and the same image URL
				// the cell loaded.
				CommentDetailProductItemViewTypeHelper.gotoProductDetailFragment(mContext, recommendItemData.productId,
						recommendItemData.liveShow, ProductGuessULikeData.Domain + '/' + recommendItemData.pictureUrl);
				StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("ProductDetail");
				reportData.appendParam("EventClick", "商品详情-猜你喜欢");
				StatisticsDataHelper.getInstance().report(reportData);
			}
			
		});
	}


    /****
     * data
     */
    public static class ProductGuessULikeData extends ItemViewTypeHelperManager.ItemViewData{
        /**
         * Each entry is cast to GuessULikeDataItemData when cells are built.
         */
        public List<ItemViewData> data = new ArrayList<ItemViewData>();
        /**
         * Static, so one domain prefixes the pictures of every item in every block.
         */
        public static String Domain;
    }
    public static class GuessULikeDataItemData extends ItemViewData {
		public boolean isFromData = false;
		public String name;
		public String pictureUrl;
		public float marketPrice; /** 市场价 */
		public float vmeiPrice;
		/**
		 * Read as hundredths: the cell divides it by 100, except in video mode without a currency
		 * sign.
		 */
		public float price;
		public String fromCurrencySign;
		public String fromCurrencyFlagUrl;
		public String toCurrencySign;
		public String activityEndTime;
		public int productId;
		public boolean liveShow = false;
	}

	private Point size =null;
    private Point getSize(){
        if(size == null){
            Point window = GlobalInfo.getInstance().loadDeviceWindowSize();
            // The window width minus 40dp is split into three columns, with height in a 97:81
            // ratio. For example, 1080 px at density 3 gives w = (1080 - 120) / 3 = 320 and h =
            // 320*97/81 = 383.
            int w = (window.x -  GlobalInfo.getInstance().dip2px(40))/3;
            int h = w * 97 / 81;
            size = new Point(w,h);
        }
        return size;
    }
}
