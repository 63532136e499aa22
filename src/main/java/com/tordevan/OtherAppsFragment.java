/*
 * Fetches a list of other apps with a GET to "/otherApps" and shows each one as a ListView row
 * with icon, name and description. Each row is in one of three states: the status label (package
 * found by Utility.isAvilible), a download/install button, or a progress wheel. The row state
 * comes from DLManager and from a preference that maps a prefix plus the MD5 of the download link
 * to the saved file path. A DownloadFileListener per download moves the row through the states,
 * but only while the recycled holder still shows that link. When the download finishes, the
 * listener saves the file path, starts the install and reports a statistic. onDestroyView stops
 * the download of each listed link.
 */
package com.tordevan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.aigestudio.downloader.bizs.DLManager;
import cn.aigestudio.downloader.interfaces.IDListener;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.common.util.MD5Util;
import com.common.util.PackageUtils;
import com.common.util.PreferencesUtils;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.network.CommStatus;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.LoadingDataView;
import com.tordevan.base.ui.ProgressWheel;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//该页面用来发现其他应用
public class OtherAppsFragment extends BaseFragment.BaseFragmentWithStatistics {
    /**
     * The adapter is given this same list instance, so loadData refills it in place with
     * clear/addAll and then calls notifyDataSetChanged instead of handing over a new list.
     */
    private List<OtherAppData> appDatas = new ArrayList<OtherAppsFragment.OtherAppData>();
    private OtherAppAdapter appAdapter;
    private ListView listView;

    /**
     * The preference key is this prefix + "_" + MD5(linkAndroid). Its value is the absolute path
     * of the finished download, or "" once reset by a failed install or a new download.
     */
    private static final String OTHER_APPS_DOWNLOAD_FILE_PATH = "other_apps_download_path";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_other_apps, container, false);
        // setRootView must come before initUI, which reads mRootView. initUI must build appAdapter
        // before loadData, whose response callback calls appAdapter.notifyDataSetChanged.
        setRootView(v);
        initUI();
        initEvent();
        loadData();
        return v;
    }

    private void initUI() {
        listView = (ListView)mRootView.findViewById(R.id.listview_apps);
        appDatas.clear();
        appAdapter = new OtherAppAdapter(getActivity(), appDatas);
        listView.setAdapter(appAdapter);
    }

    private void initEvent() {
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Redraws every visible row so getView checks the installed state and the stored file
    	// again.
    	if (appAdapter != null) {
			appAdapter.notifyDataSetChanged();
		}
    }

    private void loadData() {
        String actionUrl = "/otherApps";
        PostRequestHelper.postJsonInfo(Request.Method.GET, actionUrl,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    	try {
							// The list is only replaced when apiCode equals CommStatus.SUCCESSED.
							// Any exception, such as a missing "data" or "otherApps" key, is
							// printed and swallowed.
							if (response.getInt("apiCode") == CommStatus.SUCCESSED) {
								JSONArray jsonArray = response.getJSONObject("data").getJSONArray("otherApps");
								appDatas.clear();
								// fastjson fills OtherAppData's public fields from the JSON keys
								// with the same names.
								appDatas.addAll(JSON.parseArray(jsonArray.toString(), OtherAppData.class));
								appAdapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
                    }
                }, null, true, new LoadingDataView(getActivity()));
    }

    private class OtherAppAdapter extends BaseAdapter {

    	/**
    	 * url holds the download link the row currently shows. DownloadFileListener.isBound
    	 * compares against it to tell whether the recycled row still belongs to its download.
    	 */
    	class ViewHolder{
    		public ImageView appIcon;
        	public TextView appName;
        	public TextView appDesc;
        	public TextView download;
        	public TextView status;
        	public ProgressWheel progressBar;
        	public String url;
    	}
    	
        private LayoutInflater inflater;
        private Context context;
        private List<OtherAppData> dataList;
        /**
         * A 49dp square icon size, computed on the first getImageSize call and reused for all
         * rows.
         */
        private Point size;

        public OtherAppAdapter(Context context, List<OtherAppData> datas) {
            this.context = context;
            this.dataList = datas;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return this.dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return this.dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	final ViewHolder holder;
            // A new row inflates the layout and caches its child views in a ViewHolder tag. A
            // recycled row reuses that holder, so every field and visibility below must be set
            // again on each bind.
            if (convertView == null) {
            	holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.other_apps_list_item, null);
                holder.appDesc = (TextView) convertView.findViewById(R.id.tv_app_desc);
                holder.appIcon = (ImageView) convertView.findViewById(R.id.img_other_app);
                holder.appName = (TextView) convertView.findViewById(R.id.tv_app_name);
                holder.download = (TextView) convertView.findViewById(R.id.tv_other_app_download);
                holder.status = (TextView) convertView.findViewById(R.id.tv_other_app_status);
                holder.progressBar = (ProgressWheel) convertView.findViewById(R.id.bar_download);
                convertView.setTag(holder);
            } else {
            	holder = (ViewHolder) convertView.getTag();
            }
            final OtherAppData data = dataList.get(position);
            // This must be updated on every bind: once the row shows another app, listeners from
            // the earlier binding stop touching it.
            holder.url = data.linkAndroid;

            //加载应用图像icon
            ImageLoaderUtils.loadImage(holder.appIcon, data.icon, R.drawable.default_product_image_small, getImageSize(), false);
            holder.appName.setText(data.name);
            holder.appDesc.setText(data.desc);
            
            String path = null;
            // With no download link, path stays null and the row falls into the "not downloaded"
            // branch.
            if (!TextUtils.isEmpty(data.linkAndroid)) {
				path = PreferencesUtils.getString(context, OTHER_APPS_DOWNLOAD_FILE_PATH + "_" + MD5Util.getMD5(data.linkAndroid));
			}
            
            //检查该应用是否已安装
            if(Utility.isAvilible(context, data.packageName)){
            	holder.status.setVisibility(View.VISIBLE);
            	holder.download.setVisibility(View.GONE);
            	holder.progressBar.setVisibility(View.GONE);
            }else{
            	// Not installed: the button is shown by default, and the branches below pick its
            	// label or swap it for the progress wheel.
            	holder.status.setVisibility(View.GONE);
            	holder.download.setVisibility(View.VISIBLE);
            	holder.progressBar.setVisibility(View.GONE);
            	
            	//用于检查该文件是否已经下载好
            	if (TextUtils.isEmpty(path) || !new File(path).exists()) {
					if (!DLManager.getInstance(context).isDownloading(data.linkAndroid)) {
						holder.download.setText(getString(R.string.other_app_download));
					}else {
						holder.status.setVisibility(View.GONE);
		            	holder.download.setVisibility(View.GONE);
		            	holder.progressBar.setVisibility(View.VISIBLE);
					}
				}
            	else {
            		// The file is already on disk, so the same button offers to install it.
            		holder.download.setText(getString(R.string.other_app_install));
				}
            }
            
            final String downloadedPath = path;
            holder.download.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				// The action is chosen by the button's current label, so the two label strings
    				// double as the row's state.
    				String btnString =  ((TextView)v).getText().toString(); 
    				if (btnString.equals(getString(R.string.other_app_install))) {
    					// If the install fails, the stored path is cleared and the button falls
    					// back to "download", so the next tap downloads the file again.
    					boolean result = PackageUtils.installNormal(context, downloadedPath);
    					if (!result) {
							PreferencesUtils.putString(context, OTHER_APPS_DOWNLOAD_FILE_PATH + "_" + MD5Util.getMD5(data.linkAndroid), "");
							holder.download.setText(getString(R.string.other_app_download));
    					}
					}
    				else if(btnString.equals(getString(R.string.other_app_download))) {
    					int networkType = Utility.getInstance().getNetworkType(context); 
    					// Off Wi-Fi, the user must confirm in a dialog before the download starts.
    					// Cancel does nothing.
    					if (Utility.NETWORK_WIFI != networkType) {
    						new AlertDialog.Builder(context)
    						.setTitle(GlobalInfo.getInstance().getAppName())
    						.setMessage(getString(R.string.other_app_download_tips))
    						.setNegativeButton(context.getString(R.string.app_cancel),
    								null)
    								.setPositiveButton(context.getString(R.string.app_ok),
    										new DialogInterface.OnClickListener() {

    											@Override
    											public void onClick(
    													DialogInterface dialog,
    													int which) {
    												// Clears the old stored path before starting, shows
    												// the wheel, and binds a new listener to this
    												// holder.
    												PreferencesUtils.putString(context, OTHER_APPS_DOWNLOAD_FILE_PATH + "_" + MD5Util.getMD5(data.linkAndroid), "");
    												holder.download.setText(getString(R.string.other_app_download));
    												holder.status.setVisibility(View.GONE);
    								            	holder.download.setVisibility(View.GONE);
    								            	holder.progressBar.setVisibility(View.VISIBLE);
    												DLManager.getInstance(context).dlStart(data.linkAndroid, new DownloadFileListener(data, holder));
    											}
    										}).show();
						}
    					else {
    						// On Wi-Fi the download starts at once, with the same steps as the
    						// confirmed dialog branch.
    						PreferencesUtils.putString(context, OTHER_APPS_DOWNLOAD_FILE_PATH + "_" + MD5Util.getMD5(data.linkAndroid), "");
							holder.download.setText(getString(R.string.other_app_download));
							holder.status.setVisibility(View.GONE);
			            	holder.download.setVisibility(View.GONE);
			            	holder.progressBar.setVisibility(View.VISIBLE);
    						DLManager.getInstance(context).dlStart(data.linkAndroid, new DownloadFileListener(data, holder));
						}
    				}
    			}
    		});            
            
            holder.progressBar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Stops the download and shows the button again. The button keeps whatever
					// label it had when the wheel appeared.
					DLManager.getInstance(context).dlStop(data.linkAndroid);
					holder.status.setVisibility(View.GONE);
	            	holder.download.setVisibility(View.VISIBLE);
	            	holder.progressBar.setVisibility(View.GONE);
				}
			});
            
            return convertView;
        }

		private Point getImageSize() {
			if (size == null) {
				size = new Point(GlobalInfo.getInstance().dip2px(49.0f), GlobalInfo.getInstance().dip2px(49.0f));
			}
			return size;
		}
    }
    
    /**
     * Receives the DLManager callbacks for one download. It keeps the link and the holder it was
     * created with, and it writes to the holder only while isBound holds.
     */
    private class DownloadFileListener implements IDListener{
    	 
    	private long totalLength;
    	private OtherAppData otherAppData;
    	private String url;
    	private OtherAppAdapter.ViewHolder viewHolder;
    	
    	public DownloadFileListener(OtherAppData otherAppData, OtherAppAdapter.ViewHolder viewHolder) {
			this.otherAppData = otherAppData;
			url = otherAppData.linkAndroid;
			this.viewHolder = viewHolder;
		}
    	
		@Override
		public void onPrepare() {
			if (!isBound()) return;
			viewHolder.status.setVisibility(View.GONE);
        	viewHolder.download.setVisibility(View.GONE);
        	viewHolder.progressBar.setVisibility(View.VISIBLE);
        	// Shows an empty, spinning wheel until the first progress callback arrives.
        	viewHolder.progressBar.setProgress(0);
        	viewHolder.progressBar.startSpinning();
		}

		@Override
		public void onStart(String fileName, String realUrl, long fileLength) {
			totalLength = fileLength;
		}

		private boolean isBound() {
			// Becomes false once the ListView reuses the holder for a different app. The download
			// goes on, but UI updates for it are skipped.
			return TextUtils.equals(url, viewHolder.url);
		}

		@Override
		public void onProgress(long progress, float rate) {
			if (!isBound()) return;
			// The first progress update switches the wheel from spinning to a measured arc.
			if (viewHolder.progressBar.isSpinning()) {
				viewHolder.progressBar.stopSpinning();
			}
			// The rate is capped below 1, so the arc never closes before onFinish. For example,
			// rate 0.5 gives arc 180 and "50.0%", while rate 1.0 becomes 0.9999, giving arc 359
			// and "100.0%".
			if (rate >= 1.0f) {
				rate = 0.9999f;
			}
			viewHolder.progressBar.setProgress((int) (360 * rate));
			viewHolder.progressBar.setText(String.format("%.1f", 100 * rate) + "%");
		}

		@Override
		public void onStop(long progress) {
			
		}

		@Override
		public void onFinish(final File file) {
			// The path is saved first so later getView calls see the file and label the button
			// "install". The UI work is posted with runOnUiThread.
			PreferencesUtils.putString(getActivity(), OTHER_APPS_DOWNLOAD_FILE_PATH + "_" + MD5Util.getMD5(url), file.getAbsolutePath());
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (isBound()) {
						viewHolder.progressBar.setVisibility(View.GONE);
						viewHolder.download.setVisibility(View.VISIBLE);
						viewHolder.status.setVisibility(View.GONE);
					}
					// The install starts whether or not the row is still bound to this download.
					PackageUtils.installNormal(getActivity(), file.getAbsolutePath());
				}
			});
			StatisticsDataHelper.BusinessReportData businessReportData = new StatisticsDataHelper.BusinessReportData();
			String reportUrl = url;
			try {
				// If encoding fails, the raw link is reported instead.
				reportUrl = URLEncoder.encode(reportUrl, "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			businessReportData.appendParam("act", "/apprecommend").appendParam("name", otherAppData.name).appendParam("url", reportUrl).appendParam("action", "downloaded");
			StatisticsDataHelper.getInstance().report(businessReportData);
		}

		@Override
		public void onError(int status, String error) {
			// For status 101, the wheel stays visible. Any other status stops the download, shows
			// the error in a 1500 ms toast, and restores the button if the row is still bound.
			if (status == 101) {
				if (!isBound()) return;
				viewHolder.status.setVisibility(View.GONE);
            	viewHolder.download.setVisibility(View.GONE);
            	viewHolder.progressBar.setVisibility(View.VISIBLE);
			} else {
				DLManager.getInstance(getActivity()).dlStop(url);
				mDialogHelper.toast(getString(R.string.other_app_download_failed) + error, 1500);
				if (!isBound()) return;
				viewHolder.status.setVisibility(View.GONE);
				viewHolder.download.setVisibility(View.VISIBLE);
				viewHolder.progressBar.setVisibility(View.GONE);
			}
		}
    }
    
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    	// Stops the download of each listed link when the view goes away, since the listeners hold
    	// row views.
    	for (OtherAppData data : appDatas) {
			DLManager.getInstance(getActivity()).dlStop(data.linkAndroid);
		}
    }

    /**
     * fastjson fills this from each element of the "otherApps" array.
     */
    public static class OtherAppData {
        public String icon;
        public String name;
        public String desc;
        public String packageName;//应用的包名，用于判断应用是否已经安装过
        public String linkAndroid;//应用下载地址
        public String key;
    }
    
    @Override
    public BaseFragment.ReportParam getStatisticalReportParam() {
    	BaseFragment.ReportParam reportParam = new BaseFragment.ReportParam();
    	// The name under which this page's statistics are reported.
    	reportParam.mName = "otherAppFragment";
    	return reportParam;
    }
}
