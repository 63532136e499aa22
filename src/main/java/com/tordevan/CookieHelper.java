/*
 * Holds the session cookies as a singleton. extractHeaderInfo posts work to a Handler that reads
 * the Set-Cookie headers of a response. When an ss= cookie is present, the stored list is replaced
 * and saved to shared preferences; otherwise only the appdbaj= entry is swapped. getCookieString
 * returns the concatenated list for requests. loadCookieConfig rebuilds the list from preferences,
 * and extractSessionId takes the quoted ss value and notifies the registered listeners.
 * initUIThireadHandler must run before extractHeaderInfo, because the handler is null until then.
 */
package com.tordevan;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 *
 * @brief 用于保存Cookies，目前主要用于保存Session，需要在所有需要Cookies的
 * 地方调用 getInstance().getCookieString() 来添加Cookies
 * */
public class CookieHelper {

    /**
     * This prefix is written before each entry when saving, and loadCookieConfig splits on it.
     */
    private static final String COOKIE_DIVIDER = "Set-Cookie:";
    /**
     * Created on the first getInstance call.
     */
    private static CookieHelper mInstance = null;

    private Context mContext = null;

    /**
     * Concatenation of mStrCookieList. It is null until cookies are received or loaded, and again
     * after clearCookie.
     */
    private String mCookieString= null;
    /**
     * Each entry is one raw Set-Cookie value, with ";" appended when it comes from headers, or the
     * trimmed piece read from preferences.
     */
    private List<String> mStrCookieList = new ArrayList();

    private String mFormToken = "";
    public static final String FORM_TOKEN_KEY = "__form_token__";

    /**
     * Holds the unquoted ss value, or an empty string when none has been seen.
     */
    public String mSessionId = "";

    /**
     * Listeners called after each session id extraction; duplicates are rejected on registration.
     */
    private List<UpdateSessionListener> mUpdateSessionListeners = new ArrayList();

    private Handler mHandlerOnUiThread = null;

    public static final String CONFIG_COOKIE_NAME = "cookie_with_ss";
    private CookieHelper() {
    }

    public static CookieHelper getInstance() {

        if (mInstance == null) {
            mInstance = new CookieHelper();
        }

        return mInstance;
    }

    public void setCookieContext(Context context) {
        mContext = context;
    }

    /**
     * Names are compared exactly and case-sensitively, so the last header named FORM_TOKEN_KEY
     * wins.
     */
    private void extractToken(Header[] headers) {
        for (int i = 0; i < headers.length; ++i) {
            String k = headers[i].getName();
            String v = headers[i].getValue();

            if (k.compareTo(FORM_TOKEN_KEY) == 0) {
                mFormToken= v;
            }
        }
    }

    public String getFormToken() {
        return mFormToken;
    }
    // 调用之前请确保先调用过initUIThireadHandler()
    public void extractHeaderInfo(final Header[] headers){

        // Parsing runs later, on the Looper of the thread that created the handler, using the
        // captured headers array.
        mHandlerOnUiThread.post(new Runnable() {
            @Override
            public void run() {
                String strCookies = "";
                String subCookieOf_appdbaj = "";
                List<String> strCookieList = new ArrayList<String>();
                boolean is_ss_existed = false;
                for (int i = 0; i < headers.length; i++) {
                    String k = headers[i].getName();
                    String v = headers[i].getValue();
                    if (k.compareTo("Set-Cookie") == 0) {

                        // This is a substring test anywhere in the value, not a check of the
                        // cookie name.
                        if (-1 != v.indexOf("ss=")) {
                            extractSessionId(v);
                            is_ss_existed = true;
                        }

                        // If several headers carry appdbaj=, the last one is kept.
                        if (-1 != v.indexOf("appdbaj=")) {
                            subCookieOf_appdbaj = v;
                        }
                        strCookieList.add(v + ";");
                        strCookies = strCookies + v;

                        strCookies = strCookies + ";";
                    }
                }
                Debuger.printfLog("============== received cookie ===============");

                // not contain ss-cookie item
                if (!is_ss_existed && subCookieOf_appdbaj.length() > 0) {
                    // Without ss, the stored list stays and only its appdbaj entry is replaced.
                    // For example, [ss=..;, appdbaj=old;] plus header appdbaj=new becomes [ss=..;,
                    // appdbaj=new], with no ";" added to the new entry. A response with neither
                    // cookie changes nothing.
                    updateAppdbaj(mStrCookieList, subCookieOf_appdbaj);
                    mCookieString = combineCookieString(mStrCookieList);
                    Debuger.printfLog("update the appdbaj only...");
                } else if (is_ss_existed && strCookieList.size() != 0) {
                    Debuger.Verifier.getInstance().verify(!TextUtils.isEmpty(strCookies));

                    // The whole list is replaced, so any earlier cookie missing from this response
                    // is dropped.
                    mStrCookieList = strCookieList;
                    mCookieString = combineCookieString(strCookieList);

                    if (is_ss_existed) {
                        saveCookieConfig();
                    }
                }
            }
        });
    }

    /**
     * Each entry is written with the divider in front of it. For example, ["a=1;", "ss=\"x\";"] is
     * saved as Set-Cookie:a=1;Set-Cookie:ss="x";.
     */
    private void saveCookieConfig() {
        Context context = GlobalInfo.getInstance().getApplicationContext();

        String strCookies = "", subCookie;
        for (int i = 0; i < mStrCookieList.size(); ++i) {
            subCookie = mStrCookieList.get(i);
            strCookies = strCookies + COOKIE_DIVIDER;
            strCookies = strCookies + subCookie;
        }

        GlobalInfo.getInstance();
        GlobalInfo.setSharePreference(context, CONFIG_COOKIE_NAME, strCookies);
    }

    /**
     * Reverses saveCookieConfig by splitting, trimming and skipping empty pieces, then re-extracts
     * the session id, rebuilds mCookieString and returns it. An empty list gives "".
     */
    public String loadCookieConfig() {
        Context context = GlobalInfo.getInstance().getApplicationContext();
        GlobalInfo.getInstance();
        String strCookies = GlobalInfo.getSharePreference(context, CONFIG_COOKIE_NAME);

        List<String> strCookieList = new ArrayList();
        // split takes a regular expression, and the divider has no special characters. The piece
        // before the first divider is empty and is skipped below.
        String[] cookies = strCookies.split(COOKIE_DIVIDER);

        String subCookie = "";
        for (int i = 0; i < cookies.length; ++i) {
            subCookie = cookies[i];
            subCookie = subCookie.trim();
            if (subCookie.isEmpty()) {
                continue;
            }
            strCookieList.add(subCookie);
            if (-1 != subCookie.indexOf("ss=")) {
                extractSessionId(subCookie);
            }
        }
        mStrCookieList = strCookieList;
        mCookieString = combineCookieString(mStrCookieList);

        return mCookieString;
    }

    /**
     * Only the first matching entry is removed, and the new one is appended at the end, so its
     * position in the list can change.
     */
    private void updateAppdbaj(List<String> strCookieList, String newSubAppdbaj) {
        for (int i = 0; i < strCookieList.size(); ++i) {

            if (-1 != strCookieList.get(i).indexOf("appdbaj=")) {
                strCookieList.remove(i);
                break;
            }
        }
        strCookieList.add(newSubAppdbaj);
    }

    /**
     * Unlike updateAppdbaj, the new entry is added only when an entry containing strSubType was
     * found, and it goes to the end.
     */
    private void updateSubItem(List<String> strCookieList, String newSubAppdbaj, String strSubType) {
        for (int i = 0; i < strCookieList.size(); ++i) {

            if (-1 != strCookieList.get(i).indexOf(strSubType)) {
                strCookieList.remove(i);
                strCookieList.add(newSubAppdbaj);
                break;
            }
        }
    }

    /**
     * Entries are joined with no separator, so the result relies on each entry already ending in
     * ";".
     */
    private String combineCookieString(List<String>strCookieList) {
        String strCookieString = "";
        for (int i = 0; i < strCookieList.size(); ++i) {
            String subItem = strCookieList.get(i);
            strCookieString = strCookieString + subItem;
        }

        return strCookieString;
    }

    public String getCookieString() {

        return mCookieString;
    }

    public String getSessionId() {
        return mSessionId;
    }

    /**
     * Expects the form ss="value"; with a closing quote followed by a semicolon. For example,
     * ss="abc"; Path=/ gives abc, while an unquoted ss=abc leaves mSessionId unchanged and
     * notifies no one.
     */
    private void extractSessionId(String cookieString) {
        Debuger.printfLog(">>> extractSessionId >>>");
        String tag = "ss=\"";
        int start = cookieString.indexOf(tag);
        int end = start == -1 ? -1 : cookieString.indexOf("\";", start + tag.length());

        if (-1 != start && -1 != end) {
            String ssValue = cookieString.substring(start + tag.length(), end);

            // Only in debug mode, and only when the value differs from the current one and a login
            // session id exists, the new value is checked to equal the login session id.
            if (ssValue.compareTo(mSessionId) != 0) {
                if (Debuger.getDebugMode()) {
                    // 与登陆时服务器保存的sessionId不一致，则报断言
                    String loginSessionId = LoginStatusManager.getInstance().getSessionId();
                    if (loginSessionId.length() > 0) {
                        Debuger.Verifier.getInstance().verify(ssValue.compareTo(loginSessionId) == 0);
                    }
                }
            }

            // Listeners are notified on every successful extraction, even when the value is
            // unchanged.
            mSessionId = ssValue;
            if (mUpdateSessionListeners != null) {
                for (UpdateSessionListener listener : mUpdateSessionListeners) {
                    listener.onUpdate();
                }
            }
        }
    }

    // 服务器session id 更新回调
    public void setUpdateSessionListener(UpdateSessionListener updateSessionListener) {
        // Duplicates are detected with equals.
        if (!mUpdateSessionListeners.contains(updateSessionListener)) {
            mUpdateSessionListeners.add(updateSessionListener);
        }
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called on a thread that
     * has one, normally the UI thread.
     */
    public void initUIThireadHandler() {

        mHandlerOnUiThread = new Handler();
    }

    /**
     * Only in-memory state is cleared. The saved preference, form token and listeners remain, so a
     * later loadCookieConfig restores the old cookies.
     */
    public void clearCookie() {
        if (mStrCookieList.size() > 0) {
            mStrCookieList.clear();
        }

        mCookieString = null;
        mSessionId = "";
    }

    // 服务器session id 更新回调
    public interface UpdateSessionListener {

        public void onUpdate();
    }
}
