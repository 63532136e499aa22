/*
 * Loads a JSON tree of areas (a country, its provinces and their nested sub-areas) into one shared
 * instance and answers lookups on it. initProvinceData must run first: it reads a copy from the
 * disk cache directory when one exists, else the bundled asset of the same name, and parses it
 * into mProvinceJsonData. getProvinceArray then gives the top-level list, and getSubAreaArray
 * walks one level down by exact name match, using the traversal and finder helpers.
 */
package com.tordevan;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;

import com.tordevan.base.GlobalInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProvinceData {
	
	private  Activity mActivity = null;
	private static ProvinceData mInstance = null;
	private JSONObject mProvinceJsonData = null;
	
	private ProvinceData(Activity activity){
		this.mActivity = activity;
	}

	/**
	 * Lazily creates the single instance; the Activity passed on the first call is the one kept,
	 * and the argument of any later call is ignored.
	 */
	public static ProvinceData getInstance(Activity activity){
		if( null == mInstance){
			mInstance = new ProvinceData(activity);
		}
		
		return mInstance;
	}
	
	/***************************************************************************************************
	 * @category appoint name in array
	 * *************************************************************************************************/
	public JSONObject  findAreaDataByName(String areaName, JSONArray areaJsonArray ){
		// Linear scan that returns the first item whose "name" equals areaName exactly,
		// case-sensitive, or null when nothing matches. A null array, or an item without "name"
		// before a match, throws into the catch and ends the scan with null.
		JSONObject areaJsonData = null;
		
		try {
			for( int i = 0 ; i < areaJsonArray.length(); i++ ){
				JSONObject tmpJson = areaJsonArray.getJSONObject( i );
				String tmpName = tmpJson.getString("name");
				if( 0== areaName.compareTo(tmpName)){
					areaJsonData = tmpJson;
					break;
				}				
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return areaJsonData;
	}
	
	public String getName(JSONObject areaData){
		// Returns "" when areaData is null or has no "name" key.
		String name="";
		try {
			 name = areaData.getString("name");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return name;
	}
	
	public int getId(JSONObject areaData){
		
		// Stays -1 when areaData is null or its "id" is missing or not numeric.
		int id = -1;
		try {
			id = areaData.getInt("id");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	
	/**
	 * Callback for JsonArrayTraverse: returning 0 stops the walk, and any other value moves on to
	 * the next item.
	 */
	interface ItemProcessor{
		public int process(JSONObject item);
	}
	
	/***************************************************************************************************
	 * Visits each item of the array until the processor returns 0
	 * *************************************************************************************************/
	private void  JsonArrayTraverse(JSONArray areaJsonArray, ItemProcessor processor ){
		
		// An element that is not a JSONObject throws, and the exception is caught and logged, so
		// the walk ends and later items are not visited.
		try {
			for( int i = 0 ; i < areaJsonArray.length(); i++ ){
				JSONObject tmpJson = areaJsonArray.getJSONObject( i );
				if( 0== processor.process(tmpJson)){
					break;
				}				
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	
	/**
	 * Name-matching processor that keeps its result after the walk; mJsonFound holds the first
	 * match, so each search needs a new finder.
	 */
	class ProvinceFinder implements ItemProcessor{
		public ProvinceFinder(String searchAreaName){
			mSearchName = searchAreaName;
			mJsonFound = null;
		}
		private String mSearchName;
		
		private JSONObject mJsonFound = null;
		public JSONObject getResult(){ return mJsonFound;}
		

		@Override
		public int process(JSONObject json){
			// 1 means keep searching; it becomes 0 on a match, so the first equal name wins.
			int continueSearch = 1;
			try {
				String tmpName = json.getString("name");
				if( 0== mSearchName.compareTo(tmpName)){
					mJsonFound = json;
					continueSearch = 0;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				// stop searching on malformed items
				continueSearch = 0;
			}
			return continueSearch;		
		}
		
	}
	
	
	
	/***************************************************************************************************
	 * @category appoint name in array
	 * *************************************************************************************************/
	public JSONObject  getAreaJsonDataFormArray(String areaName, JSONArray areaJsonArray ){
		// Gives the same result as findAreaDataByName, but built on JsonArrayTraverse; null when
		// no item matches.
		JSONObject areaJsonData = null;
		
		try {
			
			ProvinceFinder finder = new ProvinceFinder(areaName);				
			JsonArrayTraverse(areaJsonArray, finder);
			if( null != finder.getResult()){
				areaJsonData =  finder.getResult();
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return areaJsonData;
	}
	
	
	
	public JSONObject getCountry(String name){
		JSONObject province = null;
		
		try {
			JSONArray countrieArray = mProvinceJsonData.getJSONArray("countrieAddressInfo");
			// Always reads the first entry of "countrieAddressInfo"; if the tree was never loaded,
			// mProvinceJsonData is null and the result stays null.
			province = countrieArray.getJSONObject(0).getJSONObject("country");
			if( null == province){
				province = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return province;
	}
	
	
	public JSONArray getProvinceArray(){
		JSONArray array = null;
		
		try {
			// A null country throws into the catch, so a missing tree yields null rather than an
			// exception.
			JSONObject country = getCountry("");
			array = country.getJSONArray("province");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return array;
	}
	
	/**
	 * Returns the child array stored under childKeyword in the item named name, or null if the
	 * name or the key is absent; feeding the result back in as the next areaArray walks further
	 * down the tree.
	 */
	public JSONArray  getSubAreaArray(String name, JSONArray areaArray, String childKeyword ){
		JSONArray array = null;
		
		try {
			JSONObject area = null;
			area = getAreaJsonDataFormArray( name, areaArray );
			if( null != area){
				array = area.getJSONArray(childKeyword);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return array;
	}
	
	

	class NodeData{
		String mName;
		JSONArray mChildrenJson;
	}
	
	
	/********************************************************************
	 * 
	 * read JSON data from file
	 * 
	 * ******************************************************************/
	public String readProvinceDataFromAssets(String areaFileString){
		// Lines are joined without separators, so line breaks are lost, which JSON tolerates since
		// its whitespace is optional; on failure the text read so far is returned.
		String data="";
		
		try {
			AssetManager assetManager = this.mActivity.getResources().getAssets();
			InputStreamReader inputStreamReader = new InputStreamReader(assetManager.open(areaFileString));
			BufferedReader bufReader = new BufferedReader( inputStreamReader);
			String line="";
			while((line = bufReader.readLine()) != null)
				data += line;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return  data;
	}
	public static String getFromAssets(Context context, String fileName){
		 String result = "";
		try {
			InputStream in = context.getResources().getAssets().open(fileName);
			try {
				// The buffer is sized from available() and decoded with the platform default
				// charset; on any exception the result stays "".
				int lenght = in.available();
				byte[] buffer = new byte[lenght];
				in.read(buffer);
				result = new String(buffer);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return result;
	} 
	
	private String getAreaDataFromFile(String filePathString){
		String jsonString = "";
		FileIOHelper fileHelper = new FileIOHelper();
		
		jsonString = fileHelper.readFileSdcard(filePathString);
		
		return jsonString;
	}

	
	public void initProvinceData(boolean bLoadFromFile){
		
		String data="";
		
		// The file in the disk cache directory takes priority, so a copy placed there overrides
		// the bundled asset of the same name.
		String sdPath = GlobalInfo.getInstance().getDiskCacheDir(mActivity);
		String areaDataFileName = "AreaJson.txt";
		String areaFilePath = sdPath + File.separator + areaDataFileName;
		if( FileIOHelper.getInstance().isFileExist(areaFilePath)){
			data = getAreaDataFromFile(areaFilePath);
		}
		else{
			data = getFromAssets( mActivity, areaDataFileName);
		}
		
		try {
			// If parsing fails, mProvinceJsonData keeps its earlier value, null on the first load,
			// and the getters then fall back to their defaults.
			mProvinceJsonData = new JSONObject(data);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	public long getAreaVersion(){
		long version = 0;
		
		try {
			// Returns 0 when the tree is unloaded or has no numeric "version"; this exception is
			// swallowed without logging.
			version  = mProvinceJsonData.getLong("version");
		} catch (Exception e) {
		}
		
		return version;
	}	
}
