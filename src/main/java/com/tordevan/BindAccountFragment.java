/*
 * Shows the user's third-party accounts in a list and runs the binding flow for each one. Rows
 * come from AccountSecurityDataCache. Tapping a row's bind button starts one of three logins: the
 * Alibaba LoginService, a LoginWebActivity opened for a result, or ShareSDK authorization for the
 * other platforms. Each successful login builds a JSON body with outerId, accountType and profile
 * fields and posts it to my/account/bindThirdPartyAccount. On success the account data is fetched
 * again, written back to the cache and pushed into the adapter. SDK callbacks report their status
 * through mHandler, which shows toasts and closes the loading dialog.
 */
package com.tordevan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.login.LoginService;
import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ShareSDKUtils;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.CommStatus;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.InformationBox;
import com.taobao.tae.sdk.callback.CallbackContext;
import com.taobao.tae.sdk.callback.LoginCallback;
import com.taobao.tae.sdk.model.Session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BindAccountFragment extends BaseFragment {
	
	/**
	 * Message codes that the login and authorization callbacks post to mHandler.
	 */
	private static final int MSG_LOGIN_SUCCESS = 1;
	private static final int MSG_LOGIN_ERROR = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;
	private static final int MSG_AUTH_COMPLETE = 5;
	/**
	 * Request code that ties the LoginWebActivity result back to onActivityResult.
	 */
	private static final int ALIPAY_CODE = 12;
	
	private ListView listView;
	private BindAccountAdapter adapter;
	/**
	 * The callbacks post codes here so that toasts and closing the loading dialog run on the
	 * looper thread this handler was created on, not inside the callbacks.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case MSG_LOGIN_SUCCESS:
				InformationBox.getInstance().Toast(getActivity(), getResources().getString(R.string.login_success));
				break ;
			case MSG_LOGIN_ERROR:
				InformationBox.getInstance().Toast(getActivity(), getResources().getString(R.string.login_error));
				InformationBox.getInstance().dismissLoadingDialog();
				break;
			case MSG_AUTH_CANCEL: 
				InformationBox.getInstance().Toast(getActivity(), getResources().getString(R.string.auth_cancel));
				InformationBox.getInstance().dismissLoadingDialog();
				break ;
			case MSG_AUTH_ERROR:
				InformationBox.getInstance().dismissLoadingDialog();
				// msg.obj carries the Throwable from onError. Its simple class name picks the
				// client-unavailable text for the three WeChat exception names and the generic
				// auth error for anything else.
				String exName = msg.obj.getClass().getSimpleName();
				if ("WechatClientNotExistException".equals(exName)
						|| "WechatTimelineNotSupportedException".equals(exName)
						|| "WechatFavoriteNotSupportedException".equals(exName)) {
					int rid = com.mob.tools.utils.R.getStringRes(getActivity(), "wechat_client_inavailable");
					// Only a positive resource id is used; otherwise no toast is shown for this
					// case, though the dialog is already closed.
					if (rid > 0) {
						InformationBox.getInstance().Toast(getActivity(), getResources().getString(rid));
					}
				} else {
					InformationBox.getInstance().Toast(getActivity(), getResources().getString(R.string.auth_error));
				}
				break ;
			}
			super.handleMessage(msg);
		}
	};
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_bind_account,container,false);
        setRootView(v);
        // setRootView must run before initUI, because initUI looks up the list through mRootView.
        initUI();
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
		listView = (ListView)mRootView.findViewById(R.id.list_bind_account);
		adapter = new BindAccountAdapter(getActivity(), getListData());
		listView.setAdapter(adapter);
	}
	
	/**
	 * Falls back to an empty list when the cache holds none, so the adapter's getCount and getItem
	 * always have a list to read.
	 */
	private List<BindAccountItemData> getListData() {
		AccountSecurityDataCache cache = AccountSecurityDataCache.getInstance();
		List<BindAccountItemData> datas = cache.getBindAccountItemDatas();
		
		if (datas == null)
			datas = new ArrayList<BindAccountItemData>();
		
		return datas;
	}
	
	/**
	 * Matches accountType case-insensitively against Wechat, Sina and QQ. Any other value returns
	 * null, so only those three types may reach the ShareSDK branch of onClick.
	 */
	private Platform getPlatformByName(String name) {
		if (name.equalsIgnoreCase("Wechat")) {
			return ShareSDK.getPlatform(Wechat.NAME);
		} else if (name.equalsIgnoreCase("Sina")) {
			return ShareSDK.getPlatform(SinaWeibo.NAME);
		} else if (name.equalsIgnoreCase("QQ")) {
			return ShareSDK.getPlatform(QQ.NAME);
		}
			
		return null;
	}
	
	/**
	 * One row of the list. isBind decides whether the row shows bindContent or the bind button,
	 * and accountType decides which login flow onClick starts.
	 */
	public static class BindAccountItemData {
		public String name;
		public String logoUrl;
		public String accountType;
		public String bindContent;
		public boolean isBind;
	}
	
	
	/**
	 * Keeps the row data it was created with, so a click acts on the item that getView last bound
	 * to that row.
	 */
	private class BindOnClickListener implements View.OnClickListener {
		private BindAccountItemData itemData = null;
		
		public BindOnClickListener(BindAccountItemData data) {
			itemData = data;
		}
		
		@Override
		public void onClick(View v) {
			// Taobao uses the Alibaba LoginService, and its result arrives in mLoginCallback. Each
			// branch also reports a click event labelled with the account kind.
			if ("taobao".equalsIgnoreCase(itemData.accountType)) {
				LoginService service = AlibabaSDK.getService(LoginService.class);
				service.showLogin(getActivity(), new mLoginCallback());
				StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
				reportData.appendParam("Click", "绑定帐号-淘宝");
				StatisticsDataHelper.getInstance().report(reportData);
			} else if ("Alipay".equalsIgnoreCase(itemData.accountType)) {
				Intent it = new Intent();
				it.setClass(v.getContext(), LoginWebActivity.class);	
				
				startActivityForResult(it, ALIPAY_CODE);
				StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
				reportData.appendParam("Click", "绑定帐号-支付宝");
				StatisticsDataHelper.getInstance().report(reportData);
			} else {
				// The loading dialog opened here is closed by the handler on an error or cancel,
				// or by ThirdPartyLoginReaderListener once the bind request gets a response.
				InformationBox.getInstance().showLoadingDialog(getActivity());
				ShareSDKUtils.clearAuth(getActivity());
				// 显示用户详情
				// 获取授权
				Platform plat = getPlatformByName(itemData.accountType);
                // Captured as final so the listener can tell which platform completed and pick the
                // matching id field.
                final String name= plat.getName();
                
                plat.setPlatformActionListener(new PlatformActionListener()
                {
                    @Override
                    public void onError(Platform platform, int action, Throwable throwable)
                    {
                    	Message msg = new Message();
                    	msg.what = MSG_AUTH_ERROR;
                    	msg.obj = throwable;
                    	mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onComplete(Platform platform, int action, HashMap<String, Object> res)
                    {
                    	try {
                    		JSONObject object = new JSONObject();
                    		// The outer id comes from a different place on each platform: the id
                    		// key for Sina, openid for Wechat, and the stored user id for QQ.
                    		if(name.equals(SinaWeibo.NAME)){
                    			object.put("outerId", res.get("id"));
                    			object.put("accountType", "Sina");
                			} else if(name.equals(Wechat.NAME)) {
                				object.put("outerId", res.get("openid"));
                    			object.put("accountType", "Wechat");
                			} else if(name.equals(QQ.NAME)) {
                				object.put("outerId", platform.getDb().getUserId());
                    			object.put("accountType", "QQ");
                			} 
                    			      	
                        	object.put("nickName", platform.getDb().getUserName());
                        	object.put("headImg", platform.getDb().getUserIcon());
                        	// The bind request's listener receives the same JSON object that is
                        	// posted.
                        	mHandler.sendEmptyMessage(MSG_AUTH_COMPLETE);
                        	PostRequestHelper.postJsonInfo(Request.Method.POST, "my/account/bindThirdPartyAccount", new ThirdPartyLoginReaderListener(object),
                    				object);
						} catch (Exception e) {
							e.printStackTrace();
							// A JSON failure here is reported as a login error, which also closes
							// the loading dialog.
							mHandler.sendEmptyMessage(MSG_LOGIN_ERROR);
						}
                    	
                    }

                    @Override
                    public void onCancel(Platform platform, int action)
                    {
                        mHandler.sendEmptyMessage(MSG_AUTH_CANCEL);
                    }
                });
                plat.SSOSetting(false);
                // showUser starts the authorization and user lookup; the result arrives in the
                // listener set above.
                plat.showUser(null);
                StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
				reportData.appendParam("Click", String.format("绑定帐号-%s", name));
				StatisticsDataHelper.getInstance().report(reportData);
			}
		}
	}

	/**
	 * Backs the list with BindAccountItemData rows and attaches a bind listener to each row's
	 * button.
	 */
	private class BindAccountAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context mContext;
		private List<BindAccountItemData> mDatas = null;
		private Point size = null;
				
		public BindAccountAdapter(Context context,  List<BindAccountItemData> datas) {
			inflater = LayoutInflater.from(context);
			mContext = context;
			mDatas = datas;
		}

		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			public TextView name;
			public TextView bindContent;
			public TextView startBind;
			public ImageView logo;
		}
		
		/**
		 * Replaces the backing list and redraws it; called after the account data is reloaded.
		 */
		public void setListData(List<BindAccountItemData> datas) {
			mDatas = datas;
			notifyDataSetChanged();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.bind_account_item, null);
				holder.bindContent = (TextView)convertView.findViewById(R.id.tv_bind_account_content);
				holder.logo = (ImageView)convertView.findViewById(R.id.img_bind_account_logo);
				holder.name = (TextView)convertView.findViewById(R.id.tv_bind_account_name);
				holder.startBind = (TextView)convertView.findViewById(R.id.tv_bind_account);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			BindAccountItemData accountItemData = mDatas.get(position);
			if(accountItemData.isBind) {
				// A bound account with empty bindContent shows the generic account_bound text
				// instead.
				if (TextUtils.isEmpty(accountItemData.bindContent))
					holder.bindContent.setText(getString(R.string.account_bound));
				else
					holder.bindContent.setText(accountItemData.bindContent);
				holder.bindContent.setVisibility(View.VISIBLE);
				holder.startBind.setVisibility(View.GONE);
			} else {
				holder.bindContent.setVisibility(View.GONE);
				holder.startBind.setVisibility(View.VISIBLE);
			}
			holder.name.setText(accountItemData.name);
			
			// Loads the logo, with the default small product image as the placeholder.
			ImageLoaderUtils.loadImage(holder.logo, accountItemData.logoUrl, R.drawable.default_product_image_small, new Point(0, 0));
			holder.startBind.setOnClickListener(new BindOnClickListener(accountItemData));
			return convertView;
		}
		
		private Point getSize() {
			if (size == null) {
				int imageWidth = GlobalInfo.getInstance().dip2px(30);
				size = new Point(imageWidth, imageWidth);
			}
			return size;
		}
		
		public void resetData(BindAccountItemData itemData) {
			int findIndex = -1;
			for (int i = 0; i < mDatas.size(); ++i) {
				BindAccountItemData data = mDatas.get(i);
				if (data.accountType.equalsIgnoreCase(itemData.accountType)) {
					findIndex = i;
					itemData.name = data.name;
					itemData.logoUrl = data.logoUrl;
				}
			}
			if (findIndex != -1) 
				mDatas.set(findIndex, itemData);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to CallbackContext first, whatever its request code; only ALIPAY_CODE
		// is handled below.
		CallbackContext.onActivityResult(requestCode, resultCode, data);
		if(requestCode == ALIPAY_CODE) {
			// A cancelled activity or a missing intent counts as a cancelled authorization, which
			// shows a toast and closes the loading dialog.
			if (resultCode == Activity.RESULT_CANCELED || data == null) {
				mHandler.sendEmptyMessage(MSG_AUTH_CANCEL);
				return;
			}
			try {
				String id = data.getStringExtra("id");
				String name = data.getStringExtra("name");
				JSONObject object = new JSONObject();
				object.put("outerId", id);
				object.put("accountType", "Alipay");
				object.put("nickName", name);
				mHandler.sendEmptyMessage(MSG_AUTH_COMPLETE);
				PostRequestHelper.postJsonInfo(Request.Method.POST, "my/account/bindThirdPartyAccount", new ThirdPartyLoginReaderListener(object),
						object);
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(MSG_LOGIN_ERROR);
			}
		}
	}
		
	/**
	 * Receives the Taobao login result. A failure becomes MSG_LOGIN_ERROR; a success posts the
	 * session user's id, avatar and nick to the bind endpoint with accountType TaoBao.
	 */
	private class mLoginCallback extends LoginCallback{

		@Override
		public void onFailure(int arg0, String arg1) {
			mHandler.sendEmptyMessage(MSG_LOGIN_ERROR);
		}

		@Override
		public void onSuccess(Session session) {
			try {
				JSONObject object = new JSONObject();
				object.put("outerId", session.getUser().id);
				object.put("accountType", "TaoBao");
				object.put("headImg", session.getUser().avatarUrl);
				object.put("nickName", session.getUser().nick);
				mHandler.sendEmptyMessage(MSG_AUTH_COMPLETE);
				PostRequestHelper.postJsonInfo(Request.Method.POST, "my/account/bindThirdPartyAccount", new ThirdPartyLoginReaderListener(object),
						object);
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(MSG_LOGIN_ERROR);
			}
		}
		
	}
	
	
	/**
	 * Handles the server's reply to a bind request and closes the loading dialog before anything
	 * else.
	 */
	private class ThirdPartyLoginReaderListener implements Response.Listener<JSONObject> {
		private JSONObject mUserInfoJson;
		public ThirdPartyLoginReaderListener(JSONObject jsonObject) {
			mUserInfoJson = jsonObject;
		}
		
		@Override
		public void onResponse(JSONObject response) {
			InformationBox.getInstance().dismissLoadingDialog();
			try {
				int apiCode = response.getInt("apiCode");
				switch(apiCode) {
				// On success the account security screen is refreshed and the account list is
				// fetched again. INTERNAL_ERROR gets a fixed failure text, and any other code
				// shows the server's msg. A response missing apiCode or msg is only logged.
				case CommStatus.SUCCESSED: 
					AccountSecurityFragment.refresh(getActivity());
					reloadData();
					break ;
				case CommStatus.INTERNAL_ERROR:
					InformationBox.getInstance().Toast(BindAccountFragment.this.getActivity(), getString(R.string.account_bind_fail));
					break;
				default:
					String msg = response.getString("msg");
					InformationBox.getInstance().Toast(BindAccountFragment.this.getActivity(), msg);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Fetches my/account with GET; ReloadDataReadListener turns its userOuters array into new
	 * rows.
	 */
	private void reloadData() {
		InformationBox.getInstance().showLoadingDialog(getActivity());
		PostRequestHelper.postJsonInfo(Request.Method.GET, "my/account", new ReloadDataReadListener(), null);
	}
	
	public class ReloadDataReadListener implements Response.Listener<JSONObject>
	{
		@Override
		public void onResponse(JSONObject response)
		{
			InformationBox.getInstance().dismissLoadingDialog();
			Debuger.printfLog("CheckAddressVersionReaderListener::updateUIInfo");
			InformationBox.getInstance().dismissLoadingDialog();
			BaseCommDataParser commonParser = new BaseCommDataParser();
			// Rows are rebuilt only when the parser returns 0; any other result leaves the list
			// unchanged.
			int retValue = commonParser.parse(response);
			if (retValue == 0)
			{
				try {
					JSONObject jsonData = commonParser.getJsonData();
					updateBindItemData(jsonData.getJSONArray("userOuters"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * A null array changes nothing. Entries that fail to parse are skipped, so the new list can be
	 * shorter than the array. The new list replaces both the cache, which getListData reads when
	 * the view is next built, and the adapter's data.
	 */
	public void updateBindItemData(JSONArray jsonArray) {
		if (jsonArray != null) {
			List<BindAccountItemData> bindItemDatas = new ArrayList<BindAccountItemData>();
			for (int i = 0; i < jsonArray.length(); ++i) {
				try {
					JSONObject jsonObject = (JSONObject) jsonArray.get(i);
					BindAccountItemData data = AccountSecurityFragment.parseBindAccoutItem(jsonObject);
					bindItemDatas.add(data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			AccountSecurityDataCache cache = AccountSecurityDataCache.getInstance();
			cache.setBindAccountItemDatas(bindItemDatas);
			adapter.setListData(bindItemDatas);
		}
	}
}
