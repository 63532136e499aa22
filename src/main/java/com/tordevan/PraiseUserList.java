/*
 * Holds a strip of user cells bound to an adapter view: a like-button cell first, then user head
 * images, then a count cell when the count text is non-empty. The constructor builds three
 * PraiseUserItemViewTypeHelper instances, one per cell kind, and registers them with a
 * VarietyTypeAdapter. setListData clones the user items, tags each item with the helper that draws
 * it and passes the combined list to the adapter. onPraiseSuccess adds the current user from a
 * server reply and rebuilds the list through setListData. The nested listeners open the full user
 * list or send a like request.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.ItemViewTypeHelperManager.ItemViewData;
import com.tordevan.base.ui.VarietyTypeAdapter;
import com.tordevan.base.ui.WidgetController;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PraiseUserList {
	private AdapterView<ListAdapter> mListView = null;
	private ItemViewTypeHelperManager mTypeHelperManager=null;
    private VarietyTypeAdapter mGridAdapter = null;
    private List<ItemViewData> mUserHeadListData = null;

    private int mRightPadding = 16;
	private Point mUserImageSize=null;
	private int mUserListType =0;//0表示点赞列表，1表示收藏列表

    /**
     * Cap on cells for user images plus the count cell; setListData gives one slot to the count
     * cell when its text is non-empty.
     */
    private int mMaxCountOfUserImage = 7;

    private DataCache mCache = null;

    /**
     * Kept so onPraiseSuccess can rewrite the count text and rebuild the list with the same count
     * item and like status.
     */
    private CommonTextItemViewTypeHelper.TextItem mCountItem = null;
    private MyPraiseStatusInfo mMyPraiseStatus = null;

    //vieww info
    private PraiseUserItemViewTypeHelper mViewTypeOfContent = null;
    /**
     * All three helpers are created by getItemViewTypeHelperManager during construction, so they
     * are non-null by the time any public method runs.
     */
    private PraiseUserItemViewTypeHelper mViewTypeOfPraiseButton = null;
    private PraiseUserItemViewTypeHelper mViewTypeOfCount = null;

	/**
	 * The size, padding, list type and cache are stored before initGridView because helper
	 * creation reads them; the adapter exists once the constructor returns, so setListData can be
	 * called at once.
	 */
	public PraiseUserList(AdapterView<ListAdapter> listView, Point userImageSize, int rightPadding,  int userListType, DataCache cache) {
		mListView = listView;
		mUserImageSize = userImageSize;
		mUserListType = userListType;
        mRightPadding = rightPadding;
        mCache = cache;

		initGridView(mListView);
	}

	public AdapterView<ListAdapter> getView() {return mListView;}

	public int getMaxCountOfUserImage() {return mMaxCountOfUserImage;}
	public void setMaxCountOfUserImage(int maxUserImage) {mMaxCountOfUserImage = maxUserImage;}

	/**
	 * Keeps the full user list in mUserHeadListData but shows at most a capped, cloned prefix of
	 * it. strCountItem must be non-null, since its helper and text are used without a check.
	 */
	public void setListData(List<ItemViewData> listData, CommonTextItemViewTypeHelper.TextItem strCountItem, MyPraiseStatusInfo myPraiseStatus) {
        mUserHeadListData=listData;
        if(mUserHeadListData==null) mUserHeadListData = new ArrayList<ItemViewData>();

        mCountItem = strCountItem;
        mCountItem.mItemViewTypeHelper = mViewTypeOfCount;
        mMyPraiseStatus = myPraiseStatus;
		if(listData != null && listData.size() != 0) {
			mUserHeadListData=listData;

			// Example: with a cap of 7 and count text "12", maxCount is 6, so 9 users become 6
			// user cells; with empty text all 7 slots go to users.
			int maxCount = strCountItem.mText.length() > 0 ? (mMaxCountOfUserImage -1) : mMaxCountOfUserImage;
			// Only the local list is cut, so mUserHeadListData still holds every user for later
			// calls such as onPraiseSuccess.
			if(maxCount < listData.size()) listData = listData.subList(0, maxCount);

			List<ItemViewData> newlistData = new ArrayList<>();
			for (int i = 0; i < listData.size(); i++) {
                PersonalCenterFragment.BaseUserInfo item = (PersonalCenterFragment.BaseUserInfo)listData.get(i);
                // Cloning lets the helper be set on a copy, leaving the caller's item unchanged;
                // every item must be a BaseUserInfo or the cast throws.
                PersonalCenterFragment.BaseUserInfo newItem = item.clone();
                newItem.mItemViewTypeHelper = mViewTypeOfContent;
				newlistData.add(newItem);
			}

            updateCompositeData(newlistData, strCountItem, myPraiseStatus);
		} else {
            // A null or empty list is passed through as is; updateCompositeData skips it and shows
            // only the like button and count cells.
            updateCompositeData(listData, strCountItem, myPraiseStatus);
        }
    }

    /**
     * Builds the adapter list in a fixed order: like status first, then user cells, then the count
     * item. It replaces the adapter's data and refreshes it on each call.
     */
    private void updateCompositeData(List<ItemViewData> listData, CommonTextItemViewTypeHelper.TextItem strCountItem, MyPraiseStatusInfo myPraiseStatus) {
        List<ItemViewData> allData = new ArrayList<>();

        if(myPraiseStatus != null) {
            myPraiseStatus.mItemViewTypeHelper = mViewTypeOfPraiseButton;
            allData.add(myPraiseStatus);
        }

        if(listData != null && listData.size() > 0) {
            allData.addAll(listData);
        }

        // The count cell is added only for non-empty text, which matches the slot reserved for it
        // in setListData.
        if(!TextUtils.isEmpty(strCountItem.mText)) {
            allData.add(strCountItem);
        }


        mGridAdapter.setListData(allData);
        mGridAdapter.notifyDataSetChanged();
    }

    /**
     * Builds a user entry from the reply and appends it to the full list. If any field is missing,
     * the exception is printed and the list is rebuilt without the later changes. For example, a
     * missing totalLikeUsers leaves the user unadded.
     */
    public void onPraiseSuccess(JSONObject jsonData) {
        try {
            PersonalCenterFragment.BaseUserInfo userImage = new PersonalCenterFragment.BaseUserInfo();
            String imageDomain = jsonData.getString("imgPath");
            String imageUrl = jsonData.getString("userHeadUrl");
            // Example: imgPath "a" and userHeadUrl "b/c.jpg" give "a/b/c.jpg".
            userImage.mHeadPicUrl = imageDomain + "/" + imageUrl;
            userImage.mId = jsonData.getInt("userId");

            mCountItem.mText = jsonData.getString("totalLikeUsers");
            mUserHeadListData.add(userImage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The new user is appended at the end, so after the cap in setListData it shows only if
        // the visible prefix is not already full.
        setListData(mUserHeadListData, mCountItem, mMyPraiseStatus);
        mGridAdapter.notifyDataSetChanged();
    }

	/**
	 * Created once and then reused. The helpers are added in the order content, like button,
	 * count.
	 */
	private ItemViewTypeHelperManager getItemViewTypeHelperManager() {
		if(mTypeHelperManager == null)
		{

			mTypeHelperManager = new ItemViewTypeHelperManager();

            int itemResId = R.layout.praised_user_grid_item;

            //User Image Info
            mViewTypeOfContent = new PraiseUserItemViewTypeHelper(mListView.getContext(), itemResId, PraiseUserItemViewTypeHelper.VIEW_TYPE_USER_IMAGE);
            mViewTypeOfContent.setRightPadding(mRightPadding);
            mViewTypeOfContent.setUserImageSize(mUserImageSize);
            mTypeHelperManager.addType(mViewTypeOfContent);

            //Praise Button Info
            mViewTypeOfPraiseButton = new PraiseUserItemViewTypeHelper(mListView.getContext(), itemResId, PraiseUserItemViewTypeHelper.VIEW_TYPE_PRAISE_BUTTON);
            mViewTypeOfPraiseButton.setRightPadding(mRightPadding);
            mViewTypeOfPraiseButton.setUserImageSize(mUserImageSize);
            mViewTypeOfPraiseButton.setPraiseUserList(this);
            mViewTypeOfPraiseButton.setDataCache(mCache);
            mTypeHelperManager.addType(mViewTypeOfPraiseButton);

            //Praise Count Info
            mViewTypeOfCount = new PraiseUserItemViewTypeHelper(mListView.getContext(), itemResId, PraiseUserItemViewTypeHelper.VIEW_TYPE_PRAISE_COUNT);
            // A list type of 0 opens the like users list; any other value opens the collector
            // list.
            OnClickListener listener = (0 == mUserListType) ? new PraiseUserItemViewTypeHelper.GotoAllUserOnClickListener() : new PraiseUserItemViewTypeHelper.GotoAllCollectorUserOnClickListener();
            mViewTypeOfCount.setGotoAllUserBottonListener(listener);
            mViewTypeOfCount.setUserImageSize(mUserImageSize);
            mViewTypeOfCount.setRightPadding(mRightPadding);
            mTypeHelperManager.addType(mViewTypeOfCount);
		}
		return mTypeHelperManager;
	}

    /**
     * Data for the like-button cell. The -1 and empty-string defaults mark values not yet set;
     * GotoAllUserOnClickListener reads the comment id and type from it.
     */
    public static class MyPraiseStatusInfo extends ItemViewTypeHelperManager.ItemViewData {
        public boolean mIsPraisedByMe = false;
        public int mCommentId = -1;
        public int mCommentPosterId = -1;
        public String mMyUserId = "";
        public String mCommentType;
    }

	/**
	 * The adapter starts empty, so nothing is shown until setListData is called.
	 */
	private List<ItemViewData> getGridData() {
        List<ItemViewData> data = new ArrayList<>();
        return data;
	}

    private void initGridView(AdapterView<ListAdapter> gridView) {
        mGridAdapter = new VarietyTypeAdapter(gridView.getContext(), getItemViewTypeHelperManager(), getGridData());
        gridView.setAdapter(mGridAdapter);
        // Sets the view's height to one user image height, using -1 for the width argument.
        WidgetController.setViewSize(gridView, -1, mViewTypeOfContent.getUserImageSize().y);
    }

    /**
     * Draws one of the three cell kinds, chosen by the type passed to the constructor. Each
     * instance's views get their listeners once at creation and are filled per position through
     * updateData.
     */
    public static class PraiseUserItemViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper {
        public static final int IMAGE_COMMENT_USERS_PADDING = 101;

        public static int VIEW_TYPE_USER_IMAGE = 0;
        public static int VIEW_TYPE_PRAISE_BUTTON = 1;
        public static int VIEW_TYPE_PRAISE_COUNT = 2;

        /**
         * Only the update step that matches this value acts, so one class can serve all three cell
         * kinds.
         */
        private int mType = VIEW_TYPE_USER_IMAGE;
        private PraiseUserList mPraiseUserList = null;
        private DataCache mCache = null;


        public PraiseUserItemViewTypeHelper(Context context, int layoutId, int type) {
            super(context, layoutId);
            mType = type;
        }

        public void setPraiseUserList(PraiseUserList praiseUserList) {
            mPraiseUserList = praiseUserList;
        }

        public void setDataCache(DataCache cache) {
            mCache = cache;
        }

        /**
         * Inflates the shared layout and sizes its container to the image plus the right padding,
         * with that padding applied on the right. The ViewHolder is stored as the view tag for
         * updateData.
         */
        public View createItemView() {
            Debuger.printfLog("======================  PraiseUserItemViewTypeHelper::createItemView ======================" );
            Debuger.printfLog(toString());

            View view = super.createItemView();
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.mImage = (ImageView)view.findViewById(R.id.iv_image);
            viewHolder.mCount = (TextView)view.findViewById(R.id.tv_count);

            View layout = view.findViewById(R.id.layout_praise_user);
            Point size = getUserImageSize();
            // Example: a 90x90 image with padding 16 gives a 106x90 container.
            WidgetController.setViewSize(layout, size.x+getRightPadding(), size.y);
            layout.setPadding(0, 0, getRightPadding(), 0);

            Debuger.printfLog(">>>>> createItemView sizeright padding" + getRightPadding() );

            // Visibility and click listeners depend only on the cell kind, so they are set once
            // here rather than on each bind.
            initByType(viewHolder);

            view.setTag(viewHolder);
            return view;
        }

        private void initByType(ViewHolder viewHolder) {
            if(VIEW_TYPE_USER_IMAGE == mType) {
                viewHolder.mCount.setVisibility(View.INVISIBLE);

                PostDetailFragment.PersonOnClickListener listener = new PostDetailFragment.PersonOnClickListener(null);
                viewHolder.mImage.setOnClickListener(listener);
            } else if (VIEW_TYPE_PRAISE_BUTTON == mType) {
                viewHolder.mCount.setVisibility(View.INVISIBLE);
                viewHolder.mImage.setOnClickListener(new ProductCommentListItemViewTypeHelper.PraiseOnClickListener(mCache));
            } else if (VIEW_TYPE_PRAISE_COUNT == mType) {
                viewHolder.mImage.setVisibility(View.INVISIBLE);
                viewHolder.mCount.setOnClickListener(mGotoAllUserOnClickListener);
            }
        }

        public void setGotoAllUserBottonListener(OnClickListener listener) {
            mGotoAllUserOnClickListener = listener;
        }

        private OnClickListener mGotoAllUserOnClickListener = null;

        /**
         * All three update steps are called; each returns at once unless this helper's type
         * matches, so itemData must be the class that matches this type or the cast fails.
         */
        public void updateData(View view, ItemViewData itemData, int position) {
            //update image data
            updateImageData(view, itemData, position);

            //update count data
            updateCountData(view, itemData, position);

            updateButtonData(view, itemData, position);
        }

        private void updateCountData(View view, ItemViewData itemData, int position) {
            if(VIEW_TYPE_PRAISE_COUNT == mType) {
                ViewHolder viewHolder = (ViewHolder) view.getTag();
                CommonTextItemViewTypeHelper.TextItem dataInfo = (CommonTextItemViewTypeHelper.TextItem) itemData;
                // The TextItem is put on the count view's tag because the go-to-all listeners read
                // it back from the clicked view.
                viewHolder.mCount.setTag(dataInfo);
                viewHolder.mCount.setText(dataInfo.mText);
            }
        }

        private void updateButtonData(View view, ItemViewData itemData, int position) {
            if(VIEW_TYPE_PRAISE_BUTTON == mType) {
                ViewHolder viewHolder = (ViewHolder)view.getTag();
                MyPraiseStatusInfo dataInfo = (MyPraiseStatusInfo)itemData;
                // The image resource is chosen by whether the current user has already liked.
                int imageResId = dataInfo.mIsPraisedByMe ? R.drawable.button_z_140 : R.drawable.button_z2_140;
                viewHolder.mImage.setImageResource(imageResId);
                // The status is stored on the tag for the like click handler to read.
                viewHolder.mImage.setTag(dataInfo);
            }
        }

        private void updateImageData(View view, ItemViewData itemData, int position) {
            if(VIEW_TYPE_USER_IMAGE == mType) {
                ViewHolder viewHolder = (ViewHolder)view.getTag();
                PersonalCenterFragment.BaseUserInfo dataInfo = (PersonalCenterFragment.BaseUserInfo)itemData;
                // The image is tagged with the user id, and the head picture is loaded as a round
                // image with sd_mrtx as the placeholder.
                viewHolder.mImage.setTag(dataInfo.mId);
                ImageLoaderUtils.loadImage(dataInfo.mHeadPicUrl, viewHolder.mImage, getUserImageSize(), ImageLoaderUtils.initRoundOptions(R.drawable.sd_mrtx));
            }
        }

        public void setUserImageSize(Point size) { mUserImageSize = size; }
        private Point mUserImageSize=null;
        /**
         * Falls back to a size computed from the screen width when none was set.
         */
        public Point getUserImageSize() { return (mUserImageSize!=null) ? mUserImageSize : getDefaultImageSize(); }

        private int mRightPadding = -1;
        /**
         * -1 means unset and falls back to GlobalInfo.getSuitableX(22); PraiseUserList sets it on
         * all three helpers.
         */
        public int getRightPadding() { return (-1 != mRightPadding) ? mRightPadding : GlobalInfo.getInstance().getSuitableX(22); }
        public void setRightPadding(int rightPadding) { mRightPadding = rightPadding;}
        /**
         * Splits the screen width into 8 equal square cells after subtracting the fixed padding
         * and 7 right paddings. Example: width 1080, dip2px(101) yielding 303 and padding 16 give
         * (1080 - 303 - 112) / 8 = 83.
         */
        public Point getDefaultImageSize() {
            Point screenSize = GlobalInfo.getInstance().loadDeviceWindowSize();
            int totalPadding = GlobalInfo.getInstance().dip2px(PraiseUserItemViewTypeHelper.IMAGE_COMMENT_USERS_PADDING);
            totalPadding += (getRightPadding() * (7));
            int width = (screenSize.x - totalPadding)/8;
            int height = width;
            Point userImageSize = new Point(width, height);
            return userImageSize;
        }

        /**
         * Reads the like status from the clicked view's tag and does nothing when it is null.
         * Otherwise it sends a like request for that status's comment type, passes the user list
         * to the requester, and reports a click event.
         */
        public static class PraiseOnClickListener implements OnClickListener {
            private PraiseUserList mUserList = null;

            public PraiseOnClickListener(PraiseUserList userList) {
                mUserList = userList;
            }

            @Override
            public void onClick(View v) {
                MyPraiseStatusInfo status = (MyPraiseStatusInfo)v.getTag();
                if(status != null) {
                    PraiseCommentRequester requester = new PraiseCommentRequester(v.getContext(), status.mCommentType);
                    requester.setUserList(mUserList);
                    requester.praise(status);

                    StatisticsDataHelper.EventClickReportData productReportData = new StatisticsDataHelper.EventClickReportData("ProductDetail");
                    productReportData.appendParam("EventClick", "商品详情-评论点赞");
                    StatisticsDataHelper.getInstance().report(productReportData);
                }
            }
        }

        /**
         * Opens the like users list for the comment in the status stored in the tag's mData. A
         * missing tag or mData is ignored.
         */
        public static class GotoAllUserOnClickListener implements OnClickListener {
            @Override
            public void onClick(View v) {
                CommonTextItemViewTypeHelper.TextItem dataInfo = (CommonTextItemViewTypeHelper.TextItem)v.getTag();
                if(dataInfo == null || dataInfo.mData == null) return;

                MyPraiseStatusInfo info = (MyPraiseStatusInfo)dataInfo.mData;

                AllPraiseUserListFragment fragment = new AllPraiseUserListFragment();
                int type = 0;
                fragment.setUserType(type);
                // The shared cache for type 0 is given the comment id and type before the fragment
                // is pushed, so the new screen loads that comment's users.
                AllPraiseUserListDataCache.AllUserListDataCacheFactory.getDataCache(type).setCommentParam(info.mCommentId, info.mCommentType);

                FragmentSwitcher.getInstance().pushFragmentInNewActivity(v.getContext(), fragment);
            }
        }

        public static class GotoAllCollectorUserOnClickListener implements OnClickListener {
            @Override
            public void onClick(View v) {
                CommonTextItemViewTypeHelper.TextItem dataInfo = (CommonTextItemViewTypeHelper.TextItem)v.getTag();
                if(dataInfo == null || dataInfo.mData == null) return;

                // For the collector list, mData must hold an Integer product id.
                int productId = (Integer)dataInfo.mData;

                AllPraiseUserListFragment fragment = new AllPraiseUserListFragment();
                int type = 1;
                fragment.setUserType(type);
                AllPraiseUserListDataCache.AllCollectorListDataCache dataCache = (AllPraiseUserListDataCache.AllCollectorListDataCache)AllPraiseUserListDataCache.AllUserListDataCacheFactory.getDataCache(type);
                dataCache.setProductParam(productId);

                FragmentSwitcher.getInstance().pushFragmentInNewActivity(v.getContext(), fragment);
            }
        }

        private class ViewHolder {
            public ImageView mImage;
            public TextView mCount;
        }
    }


}
