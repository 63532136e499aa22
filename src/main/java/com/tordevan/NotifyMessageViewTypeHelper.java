/*
 * Builds swipeable notification rows for a pull-to-refresh list and handles their clicks and
 * deletion. createItemView wraps each inflated row in a SwipeItemView, wires the item click and
 * menu buttons through initMenus, and shares one slide listener that switches the list's pull mode
 * while a menu is open. updateData binds a NotifyMessageItemInfo and tags it onto the row and the
 * delete button, where the click listeners read it back. A delete asks for confirmation, posts a
 * request through NotifyMessageDeleteReqestHelper, and on a successful reply removes the message
 * and the time item before it from the adapter's list.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.example.refreashtabview.refreash.PullToRefreshBase;
import com.example.refreashtabview.refreash.PullToRefreshListView;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.JumpUtil;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.CommonDialogView;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.LoadingDataView;
import com.tordevan.base.ui.WidgetController;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

public class NotifyMessageViewTypeHelper extends ItemViewTypeHelperManager.ItemViewTypeHelper 
{
	public static final String[] MessageList=new String[]{
		"",
		"",
		"",
		"",
		"",
		
		"",
		"",
		"",
		"",
		"",
		
		"",
		"",
		"",
		"",
		"",
		
		"",
		"",
		""
	};
    private PullToRefreshListView mRefreshView = null;
    /**
     * Created lazily on the first createItemView and then shared by every row of this helper. It
     * is protected so subclass menu buttons can close the open row.
     */
    protected MessageTypeItemSlideListener mSlideListener = null;
    /**
     * Created on the first confirmed delete and kept here. This field is what keeps it reachable,
     * since the request helper holds its listener only weakly.
     */
    private DeleteEventListener mDeleteEventListener = null;
	
	/**
	 * refreshView must not be null: createItemView calls getRefreshableView on it, and the slide
	 * listener changes its mode.
	 */
	public NotifyMessageViewTypeHelper(Context context, int viewLayoutId, PullToRefreshListView refreshView)
	{
		super(context, viewLayoutId);

		mRefreshView = refreshView;
	}


	@Override
	public View createItemView()
	{
		View convertView = super.createItemView();
		ViewHolder holder = new ViewHolder();
		SwipeItemView contentSlideView = new SwipeItemView(mContext);
		// The inflated row becomes the content of a SwipeItemView, and the swipe view is what this
		// method returns.
		contentSlideView.setContentView(convertView);

		// 设置通知列表Item宽度
		Point point = GlobalInfo.getInstance().loadDeviceWindowSize();
		View layout = convertView.findViewById(R.id.layoutOfNotifyItem);
		// The row content is fixed to the device window width in pixels, and its height wraps its
		// content.
		WidgetController.setViewSize(layout, point.x, LayoutParams.WRAP_CONTENT);

		holder.mLayoutOfItem = convertView.findViewById(R.id.layoutOfMessageItem);
		Debuger.Verifier.getInstance().verify(holder.mLayoutOfItem != null);
		holder.mLayoutOfItem.setOnClickListener(new MessageItemOnClickListener());

		// Subclasses attach their menu view here. The base version then finds tv_delete inside
		// contentSlideView, so that view must already be present.
		this.initMenus(holder, contentSlideView);

		if (mSlideListener == null)
		{
			mSlideListener = new MessageTypeItemSlideListener(mRefreshView);
		}
		contentSlideView.setOnSlideListener(mSlideListener);
		// Passes the list's inner view to the swipe view as the parent whose touch handling
		// conflicts with swiping.
		contentSlideView.setConflictedParentView(mRefreshView.getRefreshableView());
		
		holder.mTitle = (TextView) convertView.findViewById(R.id.tv_title);
		holder.mContent = (TextView) convertView.findViewById(R.id.tv_content);
		
		// The tag goes on the swipe view, which is the view updateData later receives back as
		// convertView.
		contentSlideView.setTag(holder);
		return contentSlideView;
	}

	
	protected void initMenus(ViewHolder holder, SwipeItemView contentSlideView)
	{
		// Requires tv_delete to be reachable from contentSlideView by the time this runs.
		holder.mDelete = contentSlideView.findViewById(R.id.tv_delete);
		holder.mDelete.setOnClickListener(new DeleteOnClickListener());
	}
	
	
	@Override
	public void updateData(View convertView, ItemViewTypeHelperManager.ItemViewData data, int position)
	{
		ViewHolder holder = (ViewHolder) convertView.getTag();
        // The data must be a NotifyMessageItemInfo.
        NotifyMessageItemInfo messageInfo = (NotifyMessageViewTypeHelper.NotifyMessageItemInfo)data;

        // 赋值
        holder.mTitle.setText(messageInfo.mTitle);
        //判断content是否为空
        if(TextUtils.isEmpty(messageInfo.mContent)){
        	holder.mContent.setVisibility(View.GONE);
        } else{
        	holder.mContent.setVisibility(View.VISIBLE);
        	holder.mContent.setText(messageInfo.mContent);
        }
        
        // These tags are rewritten on every bind, so a recycled row's click and delete listeners
        // always read the item it currently shows.
        holder.mLayoutOfItem.setTag(messageInfo);
        holder.mDelete.setTag(messageInfo);
	}

	
	////////////////////////////////////////////////////////////////////////////////////////
	protected class ViewHolder
	{
		public TextView mTitle;
		public TextView mContent;
		/**
		 * Not set by this class.
		 */
		public TextView mTime;
		public View mLayoutOfItem;
		public View mDelete;
		/**
		 * Left null by the base initMenus. NotifyMessageProductViewTypeHelper.initMenus sets it.
		 */
		public View mCancel;
	}

	////////////////////////////////////////////////////////////////////////////////////////
    public static class MessageTypeItemSlideListener implements SwipeItemView.OnSlideListener
    {
    	private PullToRefreshListView mRefreshView = null;
    	
    	public MessageTypeItemSlideListener(PullToRefreshListView refreshView)
    	{
    		mRefreshView = refreshView;
    	}
    	

    	public void hideLastOpenedSlideView()
    	{
    		// A static call: it closes whichever SwipeItemView is open, not one tracked by this
    		// listener.
    		SwipeItemView.closeLastOpenedView();
    	}


		/**
		 * Status 1 disables pulling entirely. Any other status sets PULL_FROM_END, so
		 * pull-from-start is never turned back on here.
		 */
		@Override
		public void onSlide(View view, int status)
		{
			// 菜单滑开时禁止下拉刷新
			PullToRefreshBase.Mode mode = (status == 1) ? PullToRefreshBase.Mode.DISABLED : PullToRefreshBase.Mode.PULL_FROM_END;
			mRefreshView.setMode(mode);
		}
    }

	////////////////////////////////////////////////////////////////////////////////////////
    public static class NotifyMessageItemInfo extends ItemViewTypeHelperManager.ItemViewData
    {
    	public int mMessageId;
        public String mTitle;
        public String mContent;
        /**
         * mTime is the display string used by the time row, while mTimeLong is the value passed to
         * the detail page.
         */
        public String mTime;
        public String mMessageType;
        public String mJumpParam;
        public long mTimeLong;

        
        /**
         * A field-by-field copy. It shares the same strings and the same view type helper, so the
         * copy renders with the same row type.
         */
        public NotifyMessageItemInfo copy()
        {
        	NotifyMessageItemInfo info = new NotifyMessageItemInfo();

        	info.mItemViewTypeHelper = mItemViewTypeHelper;
        	
            info.mMessageId = mMessageId;
            info.mTitle = mTitle;
            info.mContent = mContent;
            info.mTime = mTime;
            info.mMessageType = mMessageType;
            info.mJumpParam = mJumpParam;
            info.mTimeLong = mTimeLong;

            return info;
        }
    }

	/////////////////////////////////////////////////////////////////////////////////////////////////
	private class DeleteOnClickListener extends StatisticsDataHelper.OnClickListenerWithStatistics
	{
		public DeleteOnClickListener()
		{
			super("通知消息列表-删除");
		}


		@Override
		public void onClick(View view)
		{
			super.onClick(view);
			
			// The tag is the item set by updateData. A null tag means nothing is bound, and the
			// click is ignored.
			final NotifyMessageItemInfo dataInfo = (NotifyMessageItemInfo)view.getTag();
			if (dataInfo != null)
			{
				final Context context = view.getContext();
				CommonDialogView dialog = new CommonDialogView(context);

				String text = context.getString(R.string.notify_delete_prompt);
				dialog.setContent(text);

				// The cancel label goes on the positive button with no action. The confirm action
				// is on the negative button.
				dialog.setPositiveButton(context.getString(R.string.cancel), null);
				dialog.setNegativeButton(context.getString(R.string.app_ok), new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (mDeleteEventListener == null)
						{
							mDeleteEventListener = new DeleteEventListener();
						}
						// A new request helper is made for each confirmation, while the listener
						// is reused.
						NotifyMessageDeleteReqestHelper deleteReqestHelper = new NotifyMessageDeleteReqestHelper(mDeleteEventListener);
						deleteReqestHelper.postRequest(v.getContext(), dataInfo);
					}
				});
				dialog.show();
			}
		}
	}

	private class DeleteEventListener implements NotifyMessageDeleteReqestHelper.DataReceivedEventListener
	{

		@Override
		public void onResponse(JSONObject jsonData, NotifyMessageItemInfo deleteMessage)
		{
			SwipeItemView.closeLastOpenedView();
			
			// 删除消息项及其前面的时间项
			List<ItemViewTypeHelperManager.ItemViewData> listData = mBaseAdapter.getListData();
			// The message must be in the list, directly after its time item. For example, if the
			// message is at index 5, index becomes 4. The first remove drops the time item, the
			// message shifts down to 4, and the second remove drops it.
			int index = listData.indexOf(deleteMessage) - 1;
			listData.remove(index);
			listData.remove(index);
			mBaseAdapter.notifyDataSetChanged();
		}
	};

	/////////////////////////////////////////////////////////////////////////////////////////////////
	protected static class MessageItemOnClickListener extends StatisticsDataHelper.OnClickListenerWithStatistics
	{
		public MessageItemOnClickListener()
		{
			super("通知消息列表-消息项");
		}
		

		@Override
		public void onClick(View view)
		{
			super.onClick(view);
			
			NotifyMessageItemInfo dataInfo = (NotifyMessageItemInfo)view.getTag();
			if (dataInfo != null)
			{
				// mMessageType must not be null. For "notify_detail", the detail page is opened
				// with the message's title, time and content, using the launcher returned by
				// isTypeExist.
				if (dataInfo.mMessageType.equals("notify_detail"))
				{
					JumpUtil.SystemMessageDetailPageLauncher.SystemMessageLaunchParam msgParam = new 
							JumpUtil.SystemMessageDetailPageLauncher.SystemMessageLaunchParam(dataInfo.mMessageType, "", -1, dataInfo.mTitle, dataInfo.mTimeLong, dataInfo.mContent);
					JumpUtil.TargetPageLauncher launcher = JumpUtil.TargetTypeManager.getInstance().isTypeExist(dataInfo.mMessageType);
					launcher.launchTargetPage(view.getContext(), msgParam);
				} 
				else
				{
					// Every other type is passed, together with mJumpParam, to the generic jump
					// handler.
					JumpUtil.onJumpHandler(view.getContext(), dataInfo.mMessageType, dataInfo.mJumpParam,-1,"");
				}
			}
		}
	};

    /**
     * 删除通知请求助手类
     */
    public static class NotifyMessageDeleteReqestHelper 
    {

        /**
         * It starts as an empty reference so get() returns null rather than throwing. If the
         * listener has been collected before the reply arrives, the reply is dropped.
         */
        private WeakReference<DataReceivedEventListener> mListenerRef = new WeakReference<DataReceivedEventListener>(null);
        private NotifyMessageItemInfo mDeleteMessage = null;
        
        public NotifyMessageDeleteReqestHelper(DataReceivedEventListener listener)
        {
            mListenerRef = new WeakReference<NotifyMessageViewTypeHelper.NotifyMessageDeleteReqestHelper.DataReceivedEventListener>(listener);
        }
        
        /**
         * 发送删除通知请求
         * 
         * @param context
         *            上下文
         * @param deleteMessage
         *            要删除的消息对象
         */
        public int postRequest(Context context, NotifyMessageItemInfo deleteMessage)
        {
            // The message is kept so the reply handler can pass it back, since the reply is
            // handled apart from this call.
            mDeleteMessage = deleteMessage;
            
            JSONObject json = new JSONObject();

            // The message id travels in the query string, and the body is an empty JSON object. A
            // LoadingDataView dialog is shown while the request runs. The return value is 0 in
            // every case.
            String url = "/notify/delete?id="+deleteMessage.mMessageId;
            PostRequestHelper.postJsonInfo(Request.Method.POST, url, new DeleteMessageRequestListener(), json, new LoadingDataView(context, LoadingDataView.DIALOG));
            return 0;
        }

        /**
         * 删除通知回调处理类
         */
        public class DeleteMessageRequestListener implements Response.Listener<JSONObject>
        {

            @Override
            public void onResponse(JSONObject response)
            {
                try
                {
                    BaseCommDataParser dataParser = new BaseCommDataParser();
                    int result = dataParser.parse(response);
                    // A nonzero parse result is treated as failure. The server's message is shown
                    // as a toast using the application context, and the listener is not called.
                    if (result != 0)
                    {
                        dataParser.getErrorCode();
                        Context appContext = GlobalInfo.getInstance().getApplicationContext();
                        InformationBox.getInstance().Toast(appContext, dataParser.getMessage());
                        return;
                    }

                    if(mListenerRef.get() != null)
                    {
                        DataReceivedEventListener listener = mListenerRef.get();
                        // getJSONObject throws a JSONException if "data" is missing or is not an
                        // object. The catch below prints it, and the listener is not called.
                        listener.onResponse(response.getJSONObject("data"),mDeleteMessage);
                    }
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }
        
        /**
         * 处理数据之后的回调接口
         */
        public interface DataReceivedEventListener
        {
            /**
             * 通知数据被返回后调用此方法
             * @param jsonData 返回数据的jsonData
             * @param deleteMessage 删除的消息对象
             */
            public void onResponse(JSONObject jsonData,NotifyMessageItemInfo deleteMessage);
        }
        
    }
}
