/*
 * Shows an about screen with the installed version name and an update button. The button is
 * enabled only when the version detector holds a server version with a higher version code than
 * the installed package. Creating the view registers this fragment with the shared AboutDataCache,
 * builds the UI and hides the footer bar. Tapping the button asks the detector to run a check,
 * passing that same cache.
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

public class AboutFragment extends BaseFragment implements View.OnClickListener {
    private Button updateBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_about, container, false);
        setRootView(v);
        AboutDataCache dataCache = AboutDataCache.getInstance();
        dataCache.initWithFragment(this);
        initUI();
        FooterBar.hideFooterBar(getActivity());
        return v;
    }

    private void initUI() {
        TextView mCurVersionText = (TextView)mRootView.findViewById(R.id.tv_current_version);
        try {
            String curVersion = getString(R.string.app_version_update_local_version);
            NewVersionDetecter.getInstance();
            PackageInfo versionInfo = NewVersionDetecter.getPackageInfo();
            // If reading the package info fails, the exception is printed and the text view keeps
            // whatever the layout gave it.
            mCurVersionText.setText(curVersion + versionInfo.versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        updateBtn = (Button)mRootView.findViewById(R.id.btn_update);
        updateBtn.setOnClickListener(this);
        updateButton();
    }

    private void updateButton() {
        try {
            NewVersionDetecter detecter = NewVersionDetecter.getInstance();
            NewVersionDetecter.VersionInfoOnServer versionOnServer = detecter.getVersionOnServer();
            // With no server version known yet, the button keeps its layout state. Otherwise a
            // local code of 12 against a server code of 13 enables it, while 13 against 13
            // disables it and dims its text.
            if (versionOnServer != null) {
                PackageInfo packInfo = NewVersionDetecter.getPackageInfo();
                if (packInfo.versionCode < versionOnServer.mVersionCode) {
                    updateBtn.setClickable(true);
                    updateBtn.setEnabled(true);
                    int activeColor = 0xFFFFFFFF;
                    updateBtn.setTextColor(activeColor);
                } else {
                    updateBtn.setClickable(false);
                    updateBtn.setEnabled(false);
                    int disableColor = 0xFFBBBBBB;
                    updateBtn.setTextColor(disableColor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
	public void onClick(View view) {
		// Every tap starts a check with a first argument of true, handing over the same cache
		// instance that onCreateView registered this fragment with.
		NewVersionDetecter.getInstance().check(true,
				AboutDataCache.getInstance());		
	}


}
