/*
 * Turns a product detail JSON into a list of sku properties, each with its selectable values, and
 * maps a full selection back to a concrete sku and its prices. The constructor parses the PVS
 * object into mSkuPropertyList. selectValue and selectSkuValue set each property's
 * mSelectedValueIndex. getSelectedSkuValue then joins the selected pairs into a sorted
 * 'propertyId:valueId' key, looks it up in pvSkuJson to get a sku id, and finds that id in
 * product.skuList. The price and text getters read other maps of the same JSON by key and return
 * null when a key or field is absent.
 */
package com.tordevan;

import com.tordevan.base.Debuger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SkuPropertyHelper {
	/**
	 * Field names usable as priceType in getProductPriceV2, which reads that child object of a
	 * skuPriceMap entry.
	 */
	public static final String PRICE_TYPE_SELL = "sellPrice";
	public static final String PRICE_TYPE_ACTIVITY = "activityPrice";
	public static final String PRICE_TYPE_SHOPPE = "shoppePrice";
	public static final String PRICE_TYPE_SHOPPE_TO = "shoppePriceTo";
	
	/**
	 * Serves both as a property (name from propertyname, id from the PVS key, values in
	 * mValueList) and as one of its values (name, alias, id, image paths, empty mValueList).
	 */
	public static class SkuProperty {
		/**
		 * Static, so every helper shares it; each new helper overwrites it with its own image
		 * domain, which the image value views put in front of mSmallImageUrl.
		 */
		public static String mImageDomain = "";
		public String mName;
		public String mNickName;
		public long mId;
		public String mBigImageUrl;
		public String mSmallImageUrl;
		public List<SkuProperty> mValueList = new ArrayList<SkuProperty>();
		/**
		 * Index into mValueList of the chosen value; -1 means none, which makes
		 * getSelectedSkuString return null.
		 */
		public int mSelectedValueIndex = -1;
		/**
		 * Only getCertainValue reads this, counting the visible values of a property.
		 */
		public boolean mIsVisible = true;
	}

	/**
	 * One concrete sku from product.skuList, with prices converted from integer hundredths to
	 * units by getSkuValueFromJson.
	 */
	public static class CombinedSkuValue {
		public long mId;
		public int	mStorageNums;
		public double mPrice;
		public double mOriginPrice;
		public int mTradeMaxNums;
	}

	public JSONObject mJsonDetail;
	
	/**
	 * The PVS object: property id keys mapped to arrays of value objects.
	 */
	private JSONObject mJsonProperty = null;

	private List<SkuProperty> mSkuPropertyList = new ArrayList<SkuProperty>();
	
	/**
	 * Only stored here and copied by clone; nothing in this class derives it.
	 */
	private CombinedSkuValue mDefaultSkuValue = null;

	public CombinedSkuValue getDefaultSkuValue() {
		return mDefaultSkuValue;
	}

	public void setDefaultSkuValue(CombinedSkuValue mDefaultSkuValue) {
		this.mDefaultSkuValue = mDefaultSkuValue;
	}

	/**
	 * Reparses the same JSON, so the copy gets fresh SkuProperty objects with no selections, while
	 * the default sku object is shared by reference.
	 */
	public SkuPropertyHelper clone() {
		SkuPropertyHelper helper = new SkuPropertyHelper(mJsonDetail, SkuProperty.mImageDomain);
		helper.mDefaultSkuValue = this.mDefaultSkuValue;
		return helper;
	}
	
	/**
	 * A null json or a missing PVS object is caught, leaving an empty property list; in that case
	 * the exception also skips setting the image domain.
	 */
	public SkuPropertyHelper(JSONObject json, String imageDomain) {	
		try {
			mJsonDetail = json;
			mJsonProperty = mJsonDetail.getJSONObject("PVS");
			SkuProperty.mImageDomain = imageDomain;
			
			this.initPropertyName();
		}
		catch (Exception e) {
		}
	}

	/**
	 * Rebuilds mSkuPropertyList from PVS in the order the JSON iterator gives the keys. Returns 0
	 * on success, or 1 if any read fails, keeping the properties added before the failure; the
	 * constructor ignores the result.
	 */
	private int initPropertyName() {
		int result = 0;
		
		mSkuPropertyList.clear();
		
		try {
			Iterator<?> keys = mJsonProperty.keys();
			
			Debuger.printfLog("============ sku parse... ============");
			
			while (keys.hasNext()) {
				String key = keys.next().toString();
				// Each key is a property id, e.g. key '20' gives mId 20; a non-numeric key throws
				// and ends parsing.
				JSONArray valueArray = mJsonProperty.getJSONArray(key);
				
				Debuger.printfLog(String.format("property key = %s", key));
				
				SkuProperty property = new SkuProperty();
				
				String skuPropertyName = null;
				for (int i = 0; i < valueArray.length(); i++) {
					JSONObject jsonValue = valueArray.getJSONObject(i);
					
					// Name and id are taken from the first value only; an empty array still adds a
					// property with a null name and id 0.
					if (null == skuPropertyName) {
						skuPropertyName = jsonValue.getString("propertyname"); 
						
						Debuger.printfLog(String.format("sku = %s", skuPropertyName));
	
						property.mName = skuPropertyName;
						property.mId = Long.valueOf(key);
					}

					//以下是属性值

					String skuValueName = jsonValue.getString("name");
					Debuger.printfLog(String.format("value: %s", skuValueName));

					SkuProperty propertyValue = new SkuProperty();
					
					propertyValue.mName = skuValueName;
					// alias is optional; without it mNickName stays null.
					if (false == jsonValue.isNull("alias")) {
						propertyValue.mNickName = jsonValue.getString("alias");
					}
					propertyValue.mId = jsonValue.getLong("id");
					propertyValue.mBigImageUrl = jsonValue.getString("bigPicture");
					propertyValue.mSmallImageUrl = jsonValue.getString("picture");
					
					property.mValueList.add(propertyValue);
				}
				
				mSkuPropertyList.add(property);
			}
		}
		catch (Exception e) {
			result = 1;
		}		
	
		return result;
	}
	
	public SkuProperty getProperty(int index) {
		SkuProperty property = null;
		
		// An out-of-range index trips the verifier and returns null.
		if (index >= 0 && index < mSkuPropertyList.size()) {
			property = mSkuPropertyList.get(index);
		}
		else {
			Debuger.Verifier.getInstance().verify(false);
		}
		
		return property;
	}

	public List<SkuProperty> getSkuPropertyList() {
		return mSkuPropertyList;
	}
	
	public int getPropertyCount() {
		return mSkuPropertyList.size();
	}
	
	public int getValueCount(SkuProperty property) {
		return property.mValueList.size();
	}
	
	public SkuProperty getValue(SkuProperty property, int index) {
		return property.mValueList.get(index);
	}

	/**
	 * Searches all properties and returns the first value with that id, or null.
	 */
	public SkuProperty findPropertyValue(int propertyValueId) {
		for (int i = 0; i < mSkuPropertyList.size(); i++) {
			SkuProperty property = mSkuPropertyList.get(i);

			for (int j = 0; j < property.mValueList.size(); j++) {
				SkuProperty propertyValue = property.mValueList.get(j);
				
				if (propertyValueId == propertyValue.mId) {
					return propertyValue;
				}
			}
		}
		
		return null;
	}
	
	public void selectValue(SkuProperty propertyValue) {
		selectValue((int)propertyValue.mId);
	}
	
	/**
	 * Within each property, selects the first value with that id; properties that lack it keep
	 * their current selection, so ids from several properties can be applied one by one.
	 */
	public void selectValue(int propertyValueId) {
		for (int i = 0; i < mSkuPropertyList.size(); i++) {
			SkuProperty property = mSkuPropertyList.get(i);

			for (int j = 0; j < property.mValueList.size(); j++) {
				SkuProperty propertyValue = property.mValueList.get(j);
				
				if (propertyValue.mId == propertyValueId) {
					property.mSelectedValueIndex = j;
					break;
				}
			}
		}
	}

	/**
	 * Selects every value that makes up the given sku; if the sku is not in pvSkuJson the list is
	 * empty and nothing changes.
	 */
	public void selectSkuValue(CombinedSkuValue skuValue) {
		List<String> asValue = getValuesOfCombinedValue(skuValue);

		for (int i = 0; i < asValue.size(); i++) {
			String	strValue = asValue.get(i);
			this.selectValue(Integer.valueOf(strValue).intValue());
		}
	}

	/**
	 * pvSkuJson maps combination keys like '10:3,20:7' to sku id strings. The key whose value
	 * equals skuValue.mId as text is split into value ids, e.g. ['3','7']. If several keys match,
	 * the last one iterated wins; no match gives an empty list.
	 */
	public List<String> getValuesOfCombinedValue(CombinedSkuValue skuValue) {
		List<String> asValue = new ArrayList<String>();

		try {
			JSONObject json = mJsonDetail.getJSONObject("pvSkuJson");
			Iterator<?> keys = json.keys();
			
			Debuger.printfLog("============ get combined value ============");
			
			while (keys.hasNext()) {
				String key = keys.next().toString();
				
				String itemSkuValue = json.getString(key);
				
				if (itemSkuValue.compareTo("" + skuValue.mId) == 0) {
					asValue = extractValues(key);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return asValue;
	}

	private List<String> extractValues(String strValues) {
		String strValue;
		List<String> arrayValues = new ArrayList<String>();
		
		// Each comma-separated part must hold a colon; a part without one throws, and
		// getValuesOfCombinedValue catches it.
		String[] asValue = strValues.split(",");
		for (int i = 0; i < asValue.length; i++) {
			String[] asKeyValue= asValue[i].split(":");
			strValue = asKeyValue[1];  //0 是 property id（例如颜色，尺码等等）, 1 是相应的value id（例如黑色之类的）
			arrayValues.add(strValue);
		}
		
		return arrayValues;
	}
	
	/**
	 * Returns the sku id string stored under an exactly equal pvSkuJson key, or null if no key
	 * matches or the map is missing.
	 */
	private String getCombinedId(String combinedStrValue) {
		try {
			JSONObject json = mJsonDetail.getJSONObject("pvSkuJson");
			Iterator<?> keys = json.keys();
			
			Debuger.printfLog("============ get combined value ============");
			
			while (keys.hasNext()) {
				String key = keys.next().toString();
				
				if (combinedStrValue.compareTo(key) == 0) {
					String strSkuId = json.getString(key);
					return strSkuId;
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Joins with commas, with no trailing comma; an empty list gives an empty string.
	 */
	private String combineAllPropertyIdAndValueId(List<String> arrayKeyValue) {
		String selectedSkuString = "";
		for (int i = 0; i < arrayKeyValue.size(); i++) {
			if (selectedSkuString.length() > 0) {
				selectedSkuString += ",";
			}
			selectedSkuString += arrayKeyValue.get(i);
		}
		
		return selectedSkuString;
	}
	
	/**
	 * Builds the pvSkuJson key for the current selection, or null when any property is unselected.
	 */
	private String getSelectedSkuString() {
		List<String> arrayKeyValue = new ArrayList<String>();

		String propertyKey;
		
		//所有属性都已选择才返回组合串，否则返回 null
		
		for (int i = 0; i < mSkuPropertyList.size(); i++) {
			SkuProperty property = mSkuPropertyList.get(i);
			
			if (-1 == property.mSelectedValueIndex) {
				return null;
			}
			
			SkuProperty selectedValue = getValue(property, property.mSelectedValueIndex);
			// Locale.US keeps ASCII digits whatever the device locale.
			propertyKey = String.format(Locale.US, "%d:%d", property.mId, selectedValue.mId);
			arrayKeyValue.add(propertyKey);
		}
		
		// Sorted as strings so the key does not depend on property order: pairs '20:7' and '10:3'
		// give '10:3,20:7'. The sort is lexical, so '9:1' comes after '10:3'.
		Collections.sort(arrayKeyValue); 
		
		String selectedSkuString = combineAllPropertyIdAndValueId(arrayKeyValue);
		
		return selectedSkuString;
	}
	
	/**
	 * Returns null if any of the five fields is missing or not numeric; a price of 1999 becomes
	 * 19.99.
	 */
	public CombinedSkuValue getSkuValueFromJson(JSONObject json) {
		CombinedSkuValue propertyValue = new CombinedSkuValue();
		try {
			propertyValue.mId = json.getLong("id");
			propertyValue.mStorageNums = json.getInt("storageNums");
			propertyValue.mTradeMaxNums = json.getInt("tradeMaxNums");
			propertyValue.mPrice = json.getInt("price") / 100.0;
			propertyValue.mOriginPrice = json.getInt("marketPrice") / 100.0;
		} catch (Exception e) {
			return null;
		}
		return propertyValue;
	}
	
	/**
	 * Resolves the full selection to its sku in product.skuList. Returns null when the selection
	 * is incomplete, no combination matches, or no listed sku has that id.
	 */
	public CombinedSkuValue getSelectedSkuValue() {
		String strCombinedValue = getSelectedSkuString();
		if(strCombinedValue == null) return null;
		
		// A null id makes Integer.valueOf throw below, and the catch turns that into null.
		String strSkuValueId = getCombinedId(strCombinedValue);
		
		try {
			JSONObject json = mJsonDetail.getJSONObject("product");
			JSONArray jsonArray = json.getJSONArray("skuList");
				
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonSkuContent = jsonArray.getJSONObject(i);
				CombinedSkuValue propertyValue = getSkuValueFromJson(jsonSkuContent);
				
				// Any failure while scanning, including an entry that getSkuValueFromJson rejects,
				// ends the search with null.
				if (propertyValue.mId == Integer.valueOf(strSkuValueId)) {
					return propertyValue;
				}
			}
		} catch (Exception e) {
		}
		
		return null;
	}

	/**
	 * Selects a value in each property only when every property has exactly one visible value. The
	 * first pass checks all properties, so nothing is selected if one fails. Returns the resulting
	 * sku, or null.
	 */
	public CombinedSkuValue selectCertainSkuValue() {
		for (int i = 0; i < mSkuPropertyList.size(); i++) {
			SkuProperty property = mSkuPropertyList.get(i);
			
			SkuProperty candidateValue = getCertainValue(property);
			if (null == candidateValue) {
				return null;
			}
		}

		for (int i = 0; i < mSkuPropertyList.size(); i++) {
			SkuProperty property = mSkuPropertyList.get(i);
			
			SkuProperty certainValue = getCertainValue(property);
			if (null == certainValue) {
				return null;
			}
			
			selectValue(certainValue);
		}
		
		return getSelectedSkuValue();
	}
	
	/**
	 * Counts only values with mIsVisible set, e.g. three values of which one is visible returns
	 * that one.
	 */
	public SkuProperty getCertainValue(SkuProperty property) { //如果有唯一一个可选值则返回， 否则返回null
		int selectedCount = 0;
		SkuProperty candidateValue = null;
		
		for (int j = 0; j < property.mValueList.size(); j++) {
			SkuProperty propertyValue = property.mValueList.get(j);
			
			if (propertyValue.mIsVisible) {
				selectedCount++;
				
				if (selectedCount > 1) {
					return null;
				}
				candidateValue = property.mValueList.get(j);
			}
		}
		
		return candidateValue;
	}

	/**
	 * Reads primarySkuCurrency under the given key and builds the price through
	 * VarietyHomeFragment.updatePriceInfo; returns null if the key is absent or parsing throws.
	 */
	public ProductItemBaseViewTypeHelper.ProductPrice getVmeiProductPrice(String combinedPropertyValue) {
		ProductItemBaseViewTypeHelper.ProductPrice productPrice = null;
		
		try {
			JSONObject json = mJsonDetail.getJSONObject("primarySkuCurrency");
			JSONObject jsonPrice = json.getJSONObject(combinedPropertyValue);

			productPrice = VarietyHomeFragment.updatePriceInfo(jsonPrice, true);
		} catch (Exception e) {
		}
		
		return productPrice;
	}

	public CombinedSkuValue getSkuValueById(int skuId) {
		
		CombinedSkuValue propertyValue = null;
		
		try {
			JSONObject json = mJsonDetail.getJSONObject("product");
			JSONArray jsonArray = json.getJSONArray("skuList");

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonSkuContent = jsonArray.getJSONObject(i);
				propertyValue = getSkuValueFromJson(jsonSkuContent);
				
				if (propertyValue.mId == skuId) {
					return propertyValue;
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * Keys of the chosen currency map are sku ids. In-stock skus give the lowest and highest
	 * mAmount, written into the last parsed price object: in-stock amounts 1200 and 800 give
	 * mAmount 800 and mMaximumAmount 1200. Returns null when no sku is in stock.
	 */
	public ProductItemBaseViewTypeHelper.ProductPrice getProductPriceRangeInfo(int vmeiLevel) {
		
		// Starting values: any amount below 9999999 replaces the minimum, and any amount of 0 or
		// more replaces the maximum.
		int minPrice = 9999999;
		int maxPrice = -1;

		try {
			//vmeiLevel 为 2 时取 compareSkuCurrency 中的价格，否则取 primarySkuCurrency
			JSONObject jsonSkuCurrency = mJsonDetail.getJSONObject("primarySkuCurrency");
			if(2 == vmeiLevel) {
				jsonSkuCurrency = mJsonDetail.getJSONObject("compareSkuCurrency");
			}

			ProductItemBaseViewTypeHelper.ProductPrice curPriceInfo = null;
			
			Iterator<String>keys = jsonSkuCurrency.keys();
			
			Debuger.printfLog("============ get vmei price value ============");
			while (keys.hasNext()) {
				// A key with no sku in skuList leaves curSkuInfo null, so the scan ends in the
				// catch and the method returns null.
				String key = keys.next();
				
				//VMEI店价格有效性判断
				CombinedSkuValue curSkuInfo = getSkuValueById(Integer.valueOf(key));
				if (0 == curSkuInfo.mStorageNums) {	//库存为0的直接跳过
					continue;
				}
				JSONObject jsonPrice = jsonSkuCurrency.getJSONObject(key);
				curPriceInfo = VarietyHomeFragment.updatePriceInfo(jsonPrice, (2 != vmeiLevel));

				if (minPrice > curPriceInfo.mAmount) {
					minPrice = curPriceInfo.mAmount;
				}

				if (maxPrice < curPriceInfo.mAmount) {
					maxPrice = curPriceInfo.mAmount;
				}
			}
			
			if(null != curPriceInfo) {
				curPriceInfo.mAmount = minPrice;
				curPriceInfo.mMaximumAmount = maxPrice;
				
				return curPriceInfo;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * Same lookup as getVmeiProductPrice, but in compareSkuCurrency and with false passed to
	 * updatePriceInfo.
	 */
	public ProductItemBaseViewTypeHelper.ProductPrice getDesignatedShopProductPrice(String selectedPropertiesValue) {
		ProductItemBaseViewTypeHelper.ProductPrice productPrice = null;

		try {
			JSONObject json = mJsonDetail.getJSONObject("compareSkuCurrency");
			JSONObject jsonPrice = json.getJSONObject(selectedPropertiesValue);

			productPrice = VarietyHomeFragment.updatePriceInfo(jsonPrice, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return productPrice;
	}

	/**
	 * Reads skuPriceMap[selectedPropertiesValue][priceType]; the area is skipped because true is
	 * passed. Returns null if either level is absent.
	 */
	public ProductItemBaseViewTypeHelper.ProductPrice getProductPriceV2(String selectedPropertiesValue, String priceType) {
		ProductItemBaseViewTypeHelper.ProductPrice productPrice = null;

		try {
			JSONObject json = mJsonDetail.getJSONObject("skuPriceMap");
			JSONObject jsonSkuPrice = json.getJSONObject(selectedPropertiesValue);
			JSONObject jsonPrice = jsonSkuPrice.getJSONObject(priceType);

			productPrice = updatePriceInfoV2(jsonPrice, true);
		} catch (Exception e) {
		}
		
		return productPrice;
	}
	
	/**
	 * Returns the entry's discount text, or null when the entry or field is missing; the two
	 * getters below work the same way on shippingFreeTag and shipTips.
	 */
	public String getDiscountV2(String combinedPropertyValue) {
		String discountString = null;

		try {
			JSONObject json = mJsonDetail.getJSONObject("skuPriceMap");
			JSONObject jsonPrice = json.getJSONObject(combinedPropertyValue);

			discountString = jsonPrice.getString("discount");
		} catch (Exception e) {
		}
		
		return discountString;
	}

	public String getPostTagV2(String combinedPropertyValue) {
		String shippingFreeTag = null;

		try {
			JSONObject json = mJsonDetail.getJSONObject("skuPriceMap");
			JSONObject jsonPrice = json.getJSONObject(combinedPropertyValue);

			shippingFreeTag = jsonPrice.getString("shippingFreeTag");
		} catch (Exception e) {
		}
		
		return shippingFreeTag;
	}

	public String getPostShipDesc(String combinedPropertyValue) {
		String shipDescription = null;

		try {
			JSONObject json = mJsonDetail.getJSONObject("skuPriceMap");
			JSONObject jsonPrice = json.getJSONObject(combinedPropertyValue);

			shipDescription = jsonPrice.getString("shipTips");
		} catch (Exception e) {
		}
		
		return shipDescription;
	}

	/**
	 * The object is created before any field is read, so a missing field yields a partly filled
	 * price rather than null. Fields read before the failure keep their values.
	 */
	public static ProductItemBaseViewTypeHelper.ProductPrice updatePriceInfoV2(JSONObject jsonPrice, boolean ignoreAreaName) {
		ProductItemBaseViewTypeHelper.ProductPrice curPriceInfo = null;
		
		try {
			curPriceInfo = new ProductItemBaseViewTypeHelper.ProductPrice();
			
			curPriceInfo.mCurrencyType = jsonPrice.getString("eng");
			if (!ignoreAreaName) {
				curPriceInfo.mAreaName = jsonPrice.getString("area");
			}
			curPriceInfo.mAmount = jsonPrice.getInt("price");
			curPriceInfo.mAmountText = jsonPrice.getString("priceString");
			curPriceInfo.mPriceName = jsonPrice.getString("title").trim();
			curPriceInfo.mMoneySymbol = jsonPrice.getString("sign");

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return curPriceInfo;
	}
}
