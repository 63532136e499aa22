/*
 * Builds a screen that shows the installed app version and an update button. The button is enabled
 * only when the version reported by the server has a higher version code than the installed
 * package. onCreateView inflates the layout, stores it as the root view, binds the shared
 * AboutDataCache to this fragment, fills the UI and hides the footer bar. A click on the button
 * asks NewVersionDetecter to check again, passing the same cache.
 */
package com.tordevan;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.tordevan.base.ui.BaseFragment;

public class AboutFragmentOld extends BaseFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_about_us, container, false);

        // Runs before initUI, whose view lookups all go through mRootView.
        setRootView(v);
        AboutDataCache dataCache = AboutDataCache.getInstance();
        dataCache.initWithFragment(this);
        initUI();

        FooterBar.hideFooterBar(getActivity());

        return v;
    }

    private Button updateBtn;

    private void initUI() {

        TextView mCurVersionText = (TextView) mRootView.findViewById(R.id.tv_current_version);

        try {
            String curVersion = getString(R.string.app_version_update_local_version);
            // The instance is not kept; only the static getPackageInfo result is read below.
            NewVersionDetecter.getInstance();
            PackageInfo versionInfo = NewVersionDetecter.getPackageInfo();
            mCurVersionText.setText(curVersion + versionInfo.versionName);
        }catch (Exception e) {
            e.printStackTrace();
        }
        updateBtn = (Button) mRootView.findViewById(R.id.btn_update);
        updateBtn.setOnClickListener(this);

        updateButton();
    }

    private void updateButton() {
        try {
            NewVersionDetecter newVersionDetecter = NewVersionDetecter.getInstance();
            NewVersionDetecter.VersionInfoOnServer versionOnServer = newVersionDetecter
                    .getVersionOnServer();

            if (versionOnServer != null) {
                PackageInfo packInfo = NewVersionDetecter.getPackageInfo();
                // Example: installed versionCode 12 against server 13 enables the button with
                // white text, while 13 against 13 disables it and greys the text. A null server
                // record leaves the button as the layout defines it.
                if (packInfo.versionCode < versionOnServer.mVersionCode) {
                    updateBtn.setClickable(true);
                    updateBtn.setEnabled(true);
                    updateBtn.setTextColor(0xffffffff);
                } else {
                    updateBtn.setClickable(false);
                    updateBtn.setEnabled(false);
                    updateBtn.setTextColor(0xffbbbbbb);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // The button state is set only in initUI, so this click starts a check but does not change
        // the button.
        NewVersionDetecter.getInstance().check(true, AboutDataCache.getInstance());
    }
}
