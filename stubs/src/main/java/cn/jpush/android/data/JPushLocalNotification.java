// Stand-in for JPush's JPushLocalNotification: what JPushInterface.addLocalNotification posts.
package cn.jpush.android.data;

public class JPushLocalNotification {
    private int mNotificationId;
    private String mContent;
    private String mExtras;

    /** One notification style only, so the builder id is not kept. */
    public void setBuilderId(long builderId) {
    }

    public void setNotificationId(int notificationId) {
        mNotificationId = notificationId;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public void setExtras(String extras) {
        mExtras = extras;
    }

    public int getNotificationId() {
        return mNotificationId;
    }

    public String getContent() {
        return mContent;
    }

    public String getExtras() {
        return mExtras;
    }
}
