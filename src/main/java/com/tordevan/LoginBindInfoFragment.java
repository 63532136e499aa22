/*
 * Shows the result of a login binding. onCreateView reads the stored JSON from
 * LoginBindInfoDataCache into plain fields and turns each userOuters entry into a MyData row.
 * initUI then fills the header and info text, and shows the list of other bound accounts through
 * MyAdapter only when at least one row parsed. Parsing must finish before initUI runs, because
 * initUI only reads those fields. Both buttons share one Click listener, which opens the personal
 * center or the home page and then reports a click event.
 */
package com.tordevan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.UIHelper;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataParser;
import com.tordevan.base.network.InfoReaderListener;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录绑定返回的信息fragment
 */
public class LoginBindInfoFragment extends BaseFragment
{	
	
    private LayoutInflater mInflater;
    private ListView listview;
    JSONArray  userOuters = null;
    /**
     * Set to the number of userOuters entries parsed into list. MyAdapter reports this value as its row count.
     */
    private int count = 0;
    /**
     * nickName and headImg are only assigned when the key is present and not JSON null, so
     * otherwise they stay null.
     */
    private String nickName = null;
    private String headImg = null;
    private String accountType = null;
    private String mobile = null;
    private String tips = null;
    
    private Click listener = new Click();
    
	/**
	 * Holds one row for each userOuters entry that had both boundIcon and bindContent.
	 */
	private List<MyData> list = new ArrayList<MyData>();
   
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = null;
        
        v = inflater.inflate(R.layout.fragment_loginbind_info, container, false);
        
        setRootView(v);
        
        LoginBindInfoDataCache dataCache = LoginBindInfoDataCache.getInstance();
        
        	// With no cached JSON, every field stays null and count stays 0, so initUI shows a
        	// blank name and no list.
        	JSONObject bindInfo = dataCache.getJSONObject();
	        try
	        {
	        	if (bindInfo != null) {
	        	// getJSONArray and the getString calls for accountType, mobile and tips throw when
	        	// a key is missing, which jumps to the outer catch. Fields read before that point
	        	// keep their values, and no rows are added.
	        	userOuters = bindInfo.getJSONArray("userOuters");
	        	if (bindInfo.isNull("nickName") == false) {
	        	nickName = bindInfo.getString("nickName");
	        	}
	        	if (bindInfo.isNull("headImg")== false) {
	        	headImg = bindInfo.getString("headImg");
	        	}
	        	accountType = bindInfo.getString("accountType");
	        	mobile = bindInfo.getString("mobile");
	        	tips = bindInfo.getString("tips");
	        	
	        	for (int i = 0; i < userOuters.length(); i++) {
	        		// The try around each entry skips a malformed entry and keeps parsing the
	        		// rest, so three entries where the second lacks boundIcon give two rows and
	        		// count 2.
	        		try {
		        		JSONObject jsdata = userOuters.getJSONObject(i);
		        		MyData data = new MyData();
		        		data.imgUrl = jsdata.getString("boundIcon");
			        	data.name = jsdata.getString("bindContent");
				        list.add(data);
				        count = list.size();
	        			}
	        		catch (JSONException e) {
		        		e.printStackTrace();
		        	} 
	        	}
	        }
	       }
	       catch (JSONException e)
	       {
	       		e.printStackTrace();
	       } 
        
        // Runs even after a parse failure and uses whatever fields were filled.
        initUI();
        
        return v;
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
    }
    
    @Override
    public void onDetach()
    {
        super.onDetach();
    }
    
   /**
    * Every view lookup goes through mRootView, so this must run after setRootView.
    */
   private void initUI() {
	   
	   FooterBar.hideFooterBar(getActivity());
	   
	    ImageView imageHeader = (ImageView) mRootView.findViewById(R.id.imageHeader);
	    ImageLoaderUtils.loadImage(headImg, imageHeader, ImageLoaderUtils.initOptions(R.drawable.sd_mrtx));
	    TextView loginbind_name= (TextView) mRootView.findViewById(R.id.loginbind_name);
	    TextView loginbind_info= (TextView) mRootView.findViewById(R.id.loginbind_info);
	    TextView Tips = (TextView) mRootView.findViewById(R.id.tips);
        Button btn_person = (Button) mRootView.findViewById(R.id.btn_person);
        Button btn_shop = (Button) mRootView.findViewById(R.id.btn_shop);
        LinearLayout bind_other_layout= (LinearLayout) mRootView.findViewById(R.id.bind_other_layout);
        listview = (ListView) mRootView.findViewById(R.id.list);
        
        if (nickName != null){
        	loginbind_name.setText(nickName);
        }
        else {
        	loginbind_name.setText(" ");
        }
        if (tips != null) {
        	Tips.setText(tips);
        }
        // The three resource strings come from the application context, and the info line places
        // mobile and accountType between them in that order.
        String loginSuccess1 = GlobalInfo.getInstance().getApplicationContext().getString(R.string.login_success1);
        String loginSuccess2 = GlobalInfo.getInstance().getApplicationContext().getString(R.string.login_success2);
		String loginSuccess3 = GlobalInfo.getInstance().getApplicationContext().getString(R.string.login_success3);
		StringBuilder strbind = new StringBuilder();
		strbind.append(loginSuccess1).append(mobile).append(loginSuccess2).append(accountType).append(loginSuccess3);
		loginbind_info.setText(strbind.toString());
        // When no row parsed, bind_other_layout keeps the visibility it has in the layout.
        if (count > 0) {
        	bind_other_layout.setVisibility(View.VISIBLE);
        	MyAdapter adapter = new MyAdapter();        	
        	listview.setAdapter(adapter);
        }
       
        // mInflater is only used in MyAdapter.getView, which the ListView calls during a later
        // layout pass, so assigning it after setAdapter still comes first.
        mInflater = LayoutInflater.from(mRootView.getContext());
        btn_person.setOnClickListener(listener);
        btn_shop.setOnClickListener(listener);
   }
   
   /**
    * Maps a loaded BaseCommDataParser to an error flag: 2 when the parser reports failure,
    * otherwise 0.
    */
   public static class LoginBindInfoReaderListener extends InfoReaderListener
	{
	    
	    public LoginBindInfoReaderListener(PageInfoReader pageInfoUpdater,
				DataParser dataParser) {
			super(pageInfoUpdater, dataParser);
		}
		
		@SuppressWarnings("unused")
		@Override
	    public int updateUIInfo(DataParser dataHandle)
	    {
			int iErrorFlag = 0;
			
	        // Expects a loaded parser, and the cast below throws ClassCastException if dataHandle
	        // is not a BaseCommDataParser.
	        Debuger.Assert(dataHandle.mInfoStaus == DataParser.InfoStatus_Loaded);
	        
	        Debuger.printfLog("OrderFillingReaderListener::updateUIInfo");
	        
	        BaseCommDataParser baseHandle = (BaseCommDataParser )dataHandle;
	        
	        //读取失败
	        if (!baseHandle.isSuccessed())
	        {
	            iErrorFlag = 2;
	        }
	        else
	        {           	
	            try
	            {
	            	// Exceptions here are only logged and leave the flag unchanged, so a
	            	// successful parser gives 0.
	            	baseHandle.getJsonData();
	            }
	            catch (Exception e)
	            {
	                e.printStackTrace();
	            }
	        } 
	           
	        return iErrorFlag;
	    }
	}
  
/**
 * The row count comes from count, which equals list.size() after parsing, so each position is a
 * valid index into list.
 */
private class MyAdapter extends BaseAdapter{

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getCount() {
			
			return count;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view stores its holder as its tag. A recycled view replaces the fresh holder
			// with the tagged one, which skips findViewById.
			ViewHolder viewHolder = new ViewHolder();

			if (convertView == null) {
					
					convertView = mInflater.inflate(R.layout.loginbind_info_item, parent, false);
					viewHolder.img = (ImageView) convertView.findViewById(R.id.img);
					viewHolder.tv = (TextView) convertView.findViewById(R.id.userName);
					convertView.setTag(viewHolder);
			
					}
			
			else {
					viewHolder = (ViewHolder) convertView.getTag();
				 
				}

				String userName = list.get(position).name;
				viewHolder.tv.setText(userName);

				String url = list.get(position).imgUrl;
				// The icon is requested again on every bind, so a reused row loads the image for
				// its new position.
				ImageLoaderUtils.loadImage(url, viewHolder.img, ImageLoaderUtils.initOptions(R.drawable.dsf_tb2));

			return convertView;
		}


	public class ViewHolder {
		public ImageView img;
		public TextView tv;
	}

}

public class MyData{
	public String name;
	public String imgUrl;
}

/**
 * Dispatches on the clicked view's id, navigating first and then reporting a Click event with a
 * label for the button.
 */
public class Click implements View.OnClickListener{

   		@Override
   		public void onClick(View v){
		  
   			StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
   			switch (v.getId()) {
   		
           case R.id.btn_person: {
       	    FragmentSwitcher.getInstance().pushFragmentInMainActivity(getActivity(), new PersonalCenterFragment());
       	    reportData.appendParam("Click", "登录绑定信息-个人中心");
       	    StatisticsDataHelper.getInstance().report(reportData);
       	    break;
           }
              
           case R.id.btn_shop:{
       	    UIHelper.goToHome(getActivity());
       	    reportData.appendParam("Click", "登录绑定信息-去购物");
       	    StatisticsDataHelper.getInstance().report(reportData);
       	    break;
           	}
       
       	// Any other view does nothing and sends no report.
       	default:
       		break;
   		}

	}
}
}
