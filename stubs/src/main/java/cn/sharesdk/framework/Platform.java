// Stand-in for ShareSDK's Platform: no service is reached, so share and showUser end in onCancel unless a test set the user who signs in.
package cn.sharesdk.framework;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_GETTING_FRIEND_LIST = 2;
    public static final int ACTION_SENDING_DIRECT_MESSAGE = 3;
    public static final int ACTION_FOLLOWING_USER = 4;
    public static final int ACTION_TIMELINE = 5;
    public static final int ACTION_USER_INFOR = 6;
    public static final int ACTION_SHARE = 7;

    private final String mName;
    private final String mClientPackage;
    private final PlatformDb mDb = new PlatformDb();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private PlatformActionListener mListener;
    private boolean mValid;
    private PlatformDb mTestUser;
    private HashMap<String, Object> mTestUserInfo;

    Platform(String name, String clientPackage) {
        mName = name;
        mClientPackage = clientPackage;
    }

    public String getName() {
        return mName;
    }

    public PlatformDb getDb() {
        return mDb;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    /**
     * Ignored in this stub. In ShareSDK, passing true turns off sign-in through the platform's own
     * app, so authorization goes through a web page instead.
     */
    public void SSOSetting(boolean disable) {
    }

    /** True once a user signed in, until removeAccount. */
    public boolean isValid() {
        return mValid;
    }

    public void removeAccount() {
        mValid = false;
        mDb.mUserId = mDb.mUserName = mDb.mUserIcon = null;
    }

    /** Whether the platform's own app is installed. */
    public boolean isClientValid() {
        if (mClientPackage == null || ShareSDK.sContext == null) {
            return false;
        }
        try {
            ShareSDK.sContext.getPackageManager().getPackageInfo(mClientPackage, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void share(ShareParams sp) {
        answer(ACTION_SHARE, false);
    }

    public void showUser(String account) {
        answer(ACTION_USER_INFOR, mTestUser != null);
    }

    /** For tests only: the user who signs in at the next showUser. */
    public void setTestUser(String userId, String userName, String userIcon, HashMap<String, Object> info) {
        mTestUser = new PlatformDb();
        mTestUser.mUserId = userId;
        mTestUser.mUserName = userName;
        mTestUser.mUserIcon = userIcon;
        mTestUserInfo = info;
    }

    private void answer(final int action, final boolean signIn) {
        // Listener callbacks arrive on the main thread here, whereas ShareSDK calls
        // PlatformActionListener from a worker thread.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                if (signIn) {
                    mValid = true;
                    mDb.mUserId = mTestUser.mUserId;
                    mDb.mUserName = mTestUser.mUserName;
                    mDb.mUserIcon = mTestUser.mUserIcon;
                    mListener.onComplete(Platform.this, action, mTestUserInfo);
                } else {
                    mListener.onCancel(Platform.this, action);
                }
            }
        });
    }

    /** What to share; kept as given, since nothing is sent. */
    public static class ShareParams {
        private final HashMap<String, Object> mParams = new HashMap<String, Object>();

        public void setShareType(int type) { mParams.put("shareType", type); }
        public void setTitle(String title) { mParams.put("title", title); }
        public void setTitleUrl(String url) { mParams.put("titleUrl", url); }
        public void setText(String text) { mParams.put("text", text); }
        public void setUrl(String url) { mParams.put("url", url); }
        public void setImageUrl(String url) { mParams.put("imageUrl", url); }
        public void setImagePath(String path) { mParams.put("imagePath", path); }
        public void setImageData(Bitmap data) { mParams.put("imageData", data); }
        public void setComment(String comment) { mParams.put("comment", comment); }
        public void setSite(String site) { mParams.put("site", site); }
        public void setSiteUrl(String url) { mParams.put("siteUrl", url); }
        public void setAddress(String address) { mParams.put("address", address); }
    }
}
