/*
 * Shows one system notification's title, date and time, and content. setNotification must be
 * called before the view is created, because onCreateView calls initUI immediately. Without a
 * notification the debug verifier trips and the screen keeps its layout defaults.
 */
package com.tordevan.base.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordevan.NotifyReplyItemViewTypeHelper;
import com.tordevan.R;
import com.tordevan.Utility;
import com.tordevan.base.Debuger;

import java.util.Calendar;

public class SystemNotificationFragment extends BaseFragment.BaseFragmentWithStatistics  {
    private NotifyReplyItemViewTypeHelper.NotifyItem mNotification = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_system_notification, container, false);
        
        // Must run before initUI, which looks up its views through mRootView.
        setRootView(v);
        
        initUI();
        
        return v;
    }

    @Override
    public BaseFragment.ReportParam getStatisticalReportParam() {
        BaseFragment.ReportParam param = new BaseFragment.ReportParam();
        // Name under which this screen is reported for statistics.
        param.mName = "systemNotification";
        return param;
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
        Debuger.Verifier.getInstance().verify(mNotification != null);
        if (mNotification != null) {
            NewCommonTitleBar titleBar = (NewCommonTitleBar)mRootView.findViewById(R.id.title_bar_edit_vote);
            titleBar.getTitle().setText(mNotification.title);
            TextView tv = (TextView)mRootView.findViewById(R.id.tv_time);
            tv.setText(getTimeText(mNotification.createTime));
            TextView contentTv = (TextView) mRootView.findViewById(R.id.text_notify_content);
            contentTv.setText(mNotification.content);
        }
    }
    
    /**
     * Appends a zero-padded 24-hour time to the date text, e.g. a time at 9:05 gives "<date>
     * 09:05". Calendar uses the device's default time zone.
     */
    private String getTimeText(long time){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        String strTime = Utility.getInstance().getDateFormatText(time);
        strTime += " " + String.format("%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        return strTime;
    }
    
    public void setNotification(NotifyReplyItemViewTypeHelper.NotifyItem notification){
        mNotification = notification;
    }
}
