/*
 * Fills a search prompt panel with two keyword groups: popular keywords fetched from the server
 * and history keywords kept in shared preferences. History is stored as one string in which each
 * keyword is prefixed by "##". Saving moves a keyword to the front, writes back at most 30
 * entries, then reloads and redraws the list. Every keyword item view shares one click listener
 * from the search fragment, and the remove button clears history only after the user confirms in a
 * dialog.
 */
package com.tordevan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.InformationBox;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// it show popular-keyword and history-keyword on view
public class SearchKeyWordPromptionHelper {
	
	
	/**
	 * Root that holds both keyword layouts and the remove button; every view lookup and every
	 * context here comes from it.
	 */
	private ViewGroup mPromptView = null;
	
	private CompositeSearchFragment mSearchFragment = null;
	
	// keep keyword from share preference
	public List<String> mkeyWordList = null;
	
	/**
	 * Created lazily and shared by every keyword item view.
	 */
	private CompositeSearchFragment.KeyWordItemOnClickListener mItemOnClickListener = null;
	
	public final static String HISTORY_OF_KEYWORD = "HISTORY_KEYWORD";
	public final static String KEYWORD_DIVIDER = "##";
	/**
	 * Cap on how many entries saveHistoryKeyWord writes back.
	 */
	public final static int KEYWORD_MAX_HISTORY_COUNT = 30;
	
	public SearchKeyWordPromptionHelper(CompositeSearchFragment searchFragment,ViewGroup promptionView){
		
		mPromptView = promptionView;
		
		mSearchFragment = searchFragment;
		
		// init runs from the constructor, so the prompt view must already contain the ids it looks
		// up.
		this.init();
	}
		
	/**
	 * The popular request is only sent here and its reply arrives later; history is loaded at
	 * once, which also fills mkeyWordList, used by saveHistoryKeyWord and the remove button.
	 */
	private void init(){
		//1. popular-keyword
		this.loadPopularKeyWord();
		//2. history-keyword
		this.updateHistoryKeyWord(this.loadHistoryKeyWord());
		// remove history-keyword
		View removeButton = (View) mPromptView.findViewById(R.id.tv_removeHistory);
		removeButton.setOnClickListener(new RemoveHistoryOnClickListener());
	}
	

	// it request popular-keyword from remote
	private void loadPopularKeyWord(){
		// Sent as a GET with no body; the reply is handled by PopularKeyWordRequestListener.
		String url = "/beauty/search/suggestion";
		
		PostRequestHelper.postJsonInfo(Request.Method.GET, url, new PopularKeyWordRequestListener(this),null);
		
	}
		
	// it show popular-keyword on view 
	public int updatePopularKeyWord(JSONObject jsonData){
		
		List<String> keyWordList = new ArrayList<String>();
		
		try{
			
			JSONArray suggestions = jsonData.getJSONArray("suggestions");
			
			for(int i=0;i<suggestions.length();i++){
				String keyWord = suggestions.getString(i);
				keyWordList.add(keyWord);
			}
			
		}catch(Exception e){
			
		}
		
		// Resolves to the private List overload by argument type.
		this.updatePopularKeyWord(keyWordList);
		
		return 0;
	}
	
	// show popular-keyword on view 
	private void updatePopularKeyWord(List<String> keyWordList){
		
		CounterIntroSelectLayout content = (CounterIntroSelectLayout) mPromptView.findViewById(R.id.layout_keywordOfPopular);
		// Clearing first keeps repeated updates from stacking duplicate items.
		content.removeAllViews();
		// add keywordItem to update component/content
		for(int i=0; i<keyWordList.size();i++){
			content.addItemView(this.createItemView(keyWordList.get(i)));
		}
	}
	
	// it load all keyword from share-preference , for history-keyword
	private List<String> loadHistoryKeyWord(){
	
		// The list is replaced on each load, so it always mirrors what is stored.
		this.mkeyWordList = new ArrayList<String>();
		//this is set for test,do't check it.
		String[] keywords = {"护肤", "洁面", "美美四件套装包装",
				"最佳礼品四件套装包装", "2015新品",
				"2015流行款式", "最佳礼品四件套装包装2",
				"最佳礼品四件套装包装3",
				"最佳礼品四件套装包装4",
				"最佳礼品四件套装包装5",
				"最佳礼品四件套装包装6",
				"最佳礼品四件套装包装7",
				"最佳礼品四件套装包装8",
				"最佳礼品四件套装包装9",
				"最佳礼品四件套装包装10",
				"最佳礼品四件套装包装11",
				"最佳礼品四件套装包装12",
				"最佳礼品四件套装包装13",
				"最佳礼品四件套装包装14",
				"最佳礼品四件套装包装15",
				"最佳礼品四件套装包装16",
				"最佳礼品四件套装包装17",
				"最佳礼品四件套装包装18",
				"最佳礼品四件套装包装19",
				"最佳礼品四件套装包装20",
				"最佳礼品四件套装包装21",
				"最佳礼品四件套装包装22",
				"最佳礼品四件套装包装23",
				"最佳礼品四件套装包装24",
				"最佳礼品四件套装包装25",
				"最佳礼品四件套装包装26",
				"最佳礼品四件套装包装27",
				"最佳礼品四件套装包装28",
				"最佳礼品四件套装包装29",
				"最佳礼品四件套装包装30",
				"最佳礼品四件套装包装31"};
				
		String strKeyWord = GlobalInfo.getInstance().getSharePreference(mPromptView.getContext(), HISTORY_OF_KEYWORD);
		
		// keyword is empty 
		if(strKeyWord.length() ==0) 
			return mkeyWordList;
		
		// transform keyword from '##' to array 
		String entries[] = strKeyWord.split(KEYWORD_DIVIDER);
		// Because each entry is stored with a leading "##", e.g. "##a##b" splits into "", "a",
		// "b"; the empty first part is dropped by the length check below, giving [a, b].
		for(int i=0;i<entries.length;i++){
			
			String item = entries[i];
			
			item = item.trim();
			
			if(item.length()!=0)
				this.mkeyWordList.add(item);
		}
		
		return mkeyWordList;
	}
		
	// it save keyword(history keyword) into share-preference ,it use '##' sign for keyword divider.
	public void saveHistoryKeyWord(String keyword){
		// Keywords are compared and stored in trimmed form; blank input is ignored.
		String trimmedKeyword = keyword.trim();
		// check keyword is available
		if(trimmedKeyword== null || trimmedKeyword.length() == 0)
			return ;
		
		// A repeat is moved rather than duplicated, e.g. [a, b, c] saving "b" becomes [b, a, c].
		int index = mkeyWordList.indexOf(trimmedKeyword);
		
		if(-1 != index)
			mkeyWordList.remove(index);
				
		// add it into first position.
		mkeyWordList.add(0, trimmedKeyword);
		//no more than 30 keywords
		String strKeyWords = "";
		
		// Writes at most 30 entries, e.g. [b, a] becomes "##b##a"; the in-memory list may briefly
		// hold one more, but the reload below rebuilds it from the stored string.
		for(int i=0 ; i<mkeyWordList.size() && i<KEYWORD_MAX_HISTORY_COUNT ;i++){
			//use '##' as splitter with keywords;
			strKeyWords+= (KEYWORD_DIVIDER+ mkeyWordList.get(i));
		}
		
		// save into share-preference
		GlobalInfo.getInstance().setSharePreference(mPromptView.getContext(), HISTORY_OF_KEYWORD, strKeyWords);
		
		//update history keyword on view
		this.updateHistoryKeyWord(this.loadHistoryKeyWord());
		
	}
	
	// it show history-keyword on view  
	private void updateHistoryKeyWord(List<String> keyWordList ){
		
		CounterIntroSelectLayout content = (CounterIntroSelectLayout) mPromptView.findViewById(R.id.layout_historyKeywordItems);
		content.removeAllViews();
		// add keywordItem to update component/content
		for(int i=0; i<keyWordList.size();i++){
			content.addItemView(this.createItemView(keyWordList.get(i)));
		}
				
	}
	
	// it create item-view  
	private View createItemView(String keyword){
		
		// Inflated without a parent; the layout container adds it afterwards.
		View convertView = LayoutInflater.from(mPromptView.getContext()).inflate(R.layout.composite_search_keyword_item, null);
		
		TextView keywordView = (TextView) convertView.findViewById(R.id.tv_keyWord);
		
		keywordView.setText(keyword);
		
		// The keyword as tag is the only per-item state, since all items share one listener.
		convertView.setTag(keyword);
		
		convertView.setOnClickListener(this.getItemClickListener());
		
		return convertView;
	}
	
	// it get clickListener  
	private CompositeSearchFragment.KeyWordItemOnClickListener getItemClickListener(){
		
		if(null == mItemOnClickListener ){
			mItemOnClickListener = new CompositeSearchFragment.KeyWordItemOnClickListener(this.mSearchFragment);
		}
		
		return mItemOnClickListener;
	}
		
	public void clearHistoryKeyWord(){
	}
	
   // it show keyword on view , it request popular-keyword from server
	public static class PopularKeyWordRequestListener implements Response.Listener<JSONObject>{

		/**
		 * Holds the helper strongly for as long as the request keeps this listener.
		 */
		private SearchKeyWordPromptionHelper mPromptionHelper = null;
		
		public PopularKeyWordRequestListener(SearchKeyWordPromptionHelper promptionHelper){
			mPromptionHelper = promptionHelper;
		}
		
		@Override
		public void onResponse(JSONObject jsonData) {
			try{
				
				Debuger.printfLog("PopularKeyWordRequestListener::onResponse");
				
				BaseCommDataParser parser = new BaseCommDataParser();
				
				int result = parser.parse(jsonData);
				
				
				// On failure the server message is toasted with the prompt view's context and the
				// popular keywords already shown are left as they are.
				if(0 != result){
					int errorCode = parser.getErrorCode();
					
					Context context = mPromptionHelper.mPromptView.getContext();
					
					InformationBox.getInstance().Toast(context,parser.getMessage());
					
				}else{
				
					// update data on view 
					this.mPromptionHelper.updatePopularKeyWord( parser.mJsonData);
					
				}
				
			}catch(Exception e){
				e.printStackTrace();
				
			}
			
		}
	}
	
	// show check-dialog 
	public class OnConfirmBottonListener implements DialogInterface.OnClickListener{
		
		@Override
		public void onClick(DialogInterface dialogi,int i){
						
			// Writing an empty string under the history key makes the reload below return an empty
			// list, which clears the history layout.
			GlobalInfo.getInstance().setSharePreference(mPromptView.getContext(), "HISTORY_KEYWORD", "");
			
			updateHistoryKeyWord(loadHistoryKeyWord());
			
			String info = mPromptView.getContext().getString(R.string.composite_search_history_removed);
			
			InformationBox.getInstance().Toast(mPromptView.getContext(), info);
		}
	}

	
	private class RemoveHistoryOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
					
			// With no history, the user is told it is already removed and no dialog is shown;
			// otherwise clearing happens only through the positive button, and the negative button
			// just closes the dialog.
			if(0 == mkeyWordList.size()){

				String info = v.getContext().getString(R.string.composite_search_history_removed);
				InformationBox.getInstance().Toast(v.getContext(), info);
				return;
			}
			
			Context context = v.getContext();
			final String info = context.getString(R.string.composite_search_remove_history_comfirm);
				
			OnConfirmBottonListener btnListener = new OnConfirmBottonListener();
			
			new AlertDialog.Builder(context)
			.setTitle(GlobalInfo.getInstance().getAppName())
			.setMessage(info)
			.setNegativeButton(context.getString(R.string.app_cancel),null)
			.setPositiveButton(context.getString(R.string.app_ok), btnListener)
			.show();
			
			// The click event is reported whenever the dialog is shown, whichever button is then
			// pressed.
			StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
			
			reportData.appendParam("Click", "美妆圈搜索-删除历史搜索");
			
			StatisticsDataHelper.getInstance().report(reportData);

		}
		
	}
	
	// it check popular-KEYWORD/KEYWORD is shown ?
	public boolean isViewShown(){
		int visble = mPromptView.getVisibility();
		
		// Only VISIBLE counts; INVISIBLE and GONE both give false.
		return (View.VISIBLE ==visble);
	}

	// it set visible for popular-KEYWORD/KEYWORD 
	public void showView(boolean show){
		if(show){
			mPromptView.setVisibility(View.VISIBLE);
		}else{
			// GONE also frees the panel's layout space, not just hiding it.
			mPromptView.setVisibility(View.GONE);
		}
	}
}
