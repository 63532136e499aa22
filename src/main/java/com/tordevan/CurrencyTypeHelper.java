/*
 * Keeps the app's currency choice and exchange rates in a singleton that is created lazily, and
 * also reads and sets the app language. Rates load asynchronously: loadCurrencyRate sends a GET to
 * "index/exchangerate", the response goes through BaseCommDataParser, and its "data" object
 * reaches a listener that fills a map keyed by currency code. The selected code comes from
 * setSelectedCurrencyType, or failing that from the international version status. Until rates
 * arrive, or when the code is not in the map, getSelectedCurrencyType falls back to CNY with rate
 * 1, so prices come back unchanged.
 */
package com.tordevan;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CurrencyTypeHelper {

    /**
     * Created on the first call to getInstance.
     */
    private static CurrencyTypeHelper mInstance = null;
    public static final String CURRENCY_TYPE_RMB = "CNY";
    public static final String CURRENCY_TYPE_USD = "USD";

    public static final int VERSION_STATUS_COMMON = 0;
    public static final int VERSION_STATUS_INTERNATIONAL = 1;
    public static final int VERSION_STATUS_UNDETERMINED = -1;

    public static class CurrencyType {
        public String mCurrencyType = "";
        public String mMoneySymbol = "";
        /**
         * Multiplier applied to a base price. The default of 1 leaves prices unchanged.
         */
        public double mExchangeRate = 1;
    }

    /**
     * Filled only by CurrencyRateReceivedListener. A later entry with the same toCurrency replaces
     * the earlier one.
     */
    private Map<String, CurrencyType> mCurrencyTypeMap = new HashMap<String, CurrencyType>();

    /**
     * A null value means getCurrencyType derives the code from the version status.
     */
    private String mSelectedCurrencyType = null;

    /**
     * Kept as a field because the request helper holds its listener only through a WeakReference.
     * Without a strong reference here, the listener could be collected before the response
     * arrives.
     */
    private CurrencyRateReceivedListener mCurrencyRateListener = new CurrencyRateReceivedListener();

    public static CurrencyTypeHelper getInstance() {
        if(mInstance == null) {
            mInstance = new CurrencyTypeHelper();
        }
        return mInstance;
    }
    private CurrencyTypeHelper() {}

    /**
     * For example, a rate of 6.5 and a price of 10 give 65.0. With the CNY fallback the price is
     * returned as is.
     */
    public double getCurrentCurrencyPrice(double price) {
        return getSelectedCurrencyType().mExchangeRate * price;
    }

    public void setSelectedCurrencyType(String selectedCurrencyType) {
        this.mSelectedCurrencyType = selectedCurrencyType;
    }

    /**
     * A value passed to setSelectedCurrencyType is returned as is. Without one, status 1 selects
     * USD and every other status (0 or -1) selects CNY.
     */
    public String getCurrencyType() {
        if(this.mSelectedCurrencyType != null) {
            return this.mSelectedCurrencyType;
        }
        return (VERSION_STATUS_INTERNATIONAL == getInternationalVersionStatus()? CURRENCY_TYPE_USD : CURRENCY_TYPE_RMB);
    }

    public CurrencyType getSelectedCurrencyType() {
        CurrencyType currency = getCurrencyType(getCurrencyType());
        if(currency == null) {
            // The fallback is a fresh object on every call and is never put into the map, so
            // changes made to it are lost.
            currency = new CurrencyType();
            currency.mCurrencyType = CURRENCY_TYPE_RMB;
            currency.mMoneySymbol = "￥";
            currency.mExchangeRate = 1;
        }
        return currency;
    }

    private CurrencyType getCurrencyType(String currencyType){
        return this.mCurrencyTypeMap.get(currencyType);
    }

    public String getMoneySymbol() {
        CurrencyType currency = getSelectedCurrencyType();
        return currency.mMoneySymbol;
    }

    public int getConvertedCurrency(int moneySymbol, int whichCurrency) {
        return moneySymbol;
    }



    /**
     * Each call builds a new request helper. Rates are only readable after the response callback
     * has filled the map.
     */
    public void loadCurrencyRate() {
        CurrencyRateRequestHelper requestHelper = new CurrencyRateRequestHelper();
        requestHelper.setReceivedDataListener(mCurrencyRateListener);
        requestHelper.postRequest();
    }

    public class CurrencyRateReceivedListener implements CurrencyRateRequestHelper.ReceivedDataListener {
        @Override
        public void onReceived(JSONObject jsonData) {
            try {
                // Expects a "rateListVo" array of objects with string fields "rate", "toCurrency"
                // and "moneySmbol". Double.valueOf turns "6.5" into 6.5.
                JSONArray jsonArray = jsonData.getJSONArray("rateListVo");
                for(int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonCurrencyRate = jsonArray.getJSONObject(i);
                    CurrencyType currencyType = new CurrencyType();
                    currencyType.mExchangeRate = Double.valueOf(jsonCurrencyRate.getString("rate"));
                    currencyType.mCurrencyType = jsonCurrencyRate.getString("toCurrency");
                    currencyType.mMoneySymbol = jsonCurrencyRate.getString("moneySmbol");

                    mCurrencyTypeMap.put(currencyType.mCurrencyType, currencyType);

                }
            }
            catch (Exception e) {
                // A missing key or an unparsable rate ends the loop here. Entries stored before
                // that point stay in the map.
                e.printStackTrace();
            }
        }
    }

    public int getInternationalVersionStatus() {
        // Per the constants above, 1 means international, 0 common and -1 undetermined.
        return InternationalTypeManager.getInstance().getInternationalVersionStatus();
    }



    public static class CurrencyRateRequestHelper {
        public interface ReceivedDataListener {
            void onReceived(JSONObject result);
        }
        /**
         * Starts with a null referent, so responses are ignored until a listener is set.
         */
        private WeakReference<ReceivedDataListener> mListenerRef = new WeakReference<ReceivedDataListener>(null);
        public void setReceivedDataListener(ReceivedDataListener listener) {
            mListenerRef = new WeakReference<ReceivedDataListener>(listener);
        }

        public int postRequest() {
            // The result is delivered to CommonReaderListener. The return value is 0 whatever the
            // request's outcome.
            PostRequestHelper.postJsonInfo(Request.Method.GET, "index/exchangerate", new CommonReaderListener(), null);
            return 0;
        }

        public class CommonReaderListener implements Response.Listener<JSONObject> {
            @Override
            public void onResponse(JSONObject result) {
                try {
                    // Skips parsing when no listener is set or the listener has been collected.
                    if(mListenerRef.get() != null) {
                        BaseCommDataParser baseParser = new BaseCommDataParser();
                        // The "data" object is forwarded only when the base parser returns 0.
                        if(0 == baseParser.parse(result)) {
                            mListenerRef.get().onReceived(result.getJSONObject("data"));
                        }
                    }
                }
                catch(Exception e) {
                    e.printStackTrace();
                }

            }
        }

    }


    public String getAppLanguage(){
        Resources resources = GlobalInfo.getInstance().getApplicationContext().getResources();
        Configuration config = resources.getConfiguration();
        // Returns only the language part of the current locale, for example "en".
        return config.locale.getLanguage();
    }

    public static void changeAppLanguage(String lanAtr) {
        Resources resources = GlobalInfo.getInstance().getApplicationContext().getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();

        // "ru_RU" maps to Russian/Russia, "en_US" to English with no country, and "pt" and "cn" to
        // locales with that language code. Any other string maps to the device default. A null
        // argument throws at equals.
        if(lanAtr.equals("ru_RU")){
            config.locale = new Locale("ru", "RU");
        }else if(lanAtr.equals("en_US")) {
            config.locale = Locale.ENGLISH;
        }else if(lanAtr.equals("pt")){
            config.locale = new Locale("pt");
        }else if(lanAtr.equals("cn")){
            config.locale = new Locale("cn");
        }else{
            config.locale = Locale.getDefault();
        }

        // Applies the edited configuration to the application context's resources.
        resources.updateConfiguration(config, dm);
    }

}
