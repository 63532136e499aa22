/*
 * Shows the account-security screen. On creation it shows a loading dialog, attaches itself to the
 * shared AccountSecurityDataCache and forces a reload. The AccountSecurityDataReadListener
 * registered by that cache dismisses the dialog and passes the JSON response to parseData.
 * parseData fills the password, mobile and email rows, rebuilds the row of bound-account icons and
 * publishes the parsed entries back to the cache. Click listeners open password, balance-password,
 * bound-account and authentication screens through FragmentSwitcher and report each click to
 * StatisticsDataHelper.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataParser;
import com.tordevan.base.network.InfoReaderListener;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.ImageLoaderUtils;
import com.tordevan.base.ui.InformationBox;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountSecurityFragment extends BaseFragment {

    private View modifyPassword;
    private View modifyBalancePassword;
    private TextView bindMobileContent;
    private TextView bindEmailContent;
    private TextView setBalancePassword;
    private ImageView imgMobileStatus;
    private ImageView imgEmailStatus;


    private View bindAccount;
    private View bindMobile;
    private View bindEmail;

    /**
     * Null until parseData reads hasSetPayPassword. The Boolean type gives this a third state, and
     * while it is null the balance-password row ignores clicks.
     */
    private Boolean mHasSetPayPassword = null;

    private ViewGroup layoutBindIcons;

    /**
     * Reused across refreshes: updateBindItemData clears and refills this same list, and the cache
     * keeps a reference to it rather than a copy.
     */
    private List<BindAccountFragment.BindAccountItemData> bindItemDatas = new ArrayList<BindAccountFragment.BindAccountItemData>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_account_security, container, false);
        setRootView(rootView);

        InformationBox infoBox = InformationBox.getInstance();
        // The dialog stays up until AccountSecurityDataReadListener.updateUIInfo dismisses it,
        // which that method does whether or not a fragment is attached.
        infoBox.showLoadingDialog(getActivity());

        AccountSecurityDataCache dataCache = AccountSecurityDataCache.getInstance();
        // Attaches this fragment before reloading, because initUpdaters and the response listener
        // both read getFragment().
        dataCache.initWithFragment(this);
        dataCache.forceReload();
        dataCache.updateUIInfo(getActivity());

        initUI();
        return rootView;
    }

    /**
     * Repeats the load without initWithFragment, so it depends on the cache still holding this
     * fragment from onCreateView.
     */
    @Override
    protected void onReload() {
        InformationBox infoBox = InformationBox.getInstance();
        infoBox.showLoadingDialog(getActivity());

        AccountSecurityDataCache dataCache = AccountSecurityDataCache.getInstance();
        dataCache.forceReload();
        dataCache.updateUIInfo(getActivity());
    }


    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onResume() {
        super.onResume();
        handleBackFromLogin();
    }


    /**
     * Looks up every view the update methods write to and wires the click listeners. The bind rows
     * always get a listener, but updateBindMobileUI and updateBindEmailUI disable a row once it is
     * bound.
     */
    private void initUI() {

        modifyBalancePassword = (View) mRootView.findViewById(R.id.modify_balance_password);

        modifyPassword = (View) mRootView.findViewById(R.id.modify_password);

        bindAccount = mRootView.findViewById(R.id.bind_account);

        bindMobile = mRootView.findViewById(R.id.layout_bind_mobile);
        bindEmail = mRootView.findViewById(R.id.layout_bind_email);


        layoutBindIcons = (ViewGroup) mRootView.findViewById(R.id.layout_bind_icon);


        bindEmailContent = (TextView)mRootView.findViewById(R.id.tv_bind_email_status);
        bindMobileContent = (TextView)mRootView.findViewById(R.id.tv_bind_mobile_status);
        setBalancePassword = (TextView)mRootView.findViewById(R.id.tv_set_balance_password);
        imgMobileStatus = (ImageView)mRootView.findViewById(R.id.img_bind_mobile_status);
        imgEmailStatus = (ImageView)mRootView.findViewById(R.id.img_bind_email_status);


        modifyPassword.setOnClickListener(new ChangePasswordOnClickListener());
        modifyBalancePassword.setOnClickListener(new ChangeBalancePasswordOnClickListener());
        bindAccount.setOnClickListener(new BindAccountOnClickListener());

        // type 2: email authentication, type 1: mobile authentication
        bindEmail.setOnClickListener(new AccountAuthenticateClickListener(2));
        bindMobile.setOnClickListener(new AccountAuthenticateClickListener(1));
    }


    /**
     * Opens the set-password flow (BalancePasswordInputFragment in ChangePasswordActivity, with
     * reset off and this fragment as return target) when no pay password exists, and
     * AccountBalanceSecurityFragment when one does. Before data loads, a click is neither handled
     * nor reported.
     */
    private class ChangeBalancePasswordOnClickListener implements View.OnClickListener {


        @Override
        public void onClick(View view) {
            if(mHasSetPayPassword !=null) {
                if (mHasSetPayPassword == false) {
                    BalancePasswordConfirmFragment.setIsReset(false);
                    BalancePasswordConfirmFragment.setReturnFragment(AccountSecurityFragment.this);
                    BaseFragment containerFragment = new BalancePasswordInputFragment();
                    FragmentSwitcher.getInstance().pushFragmentInNewActivity(getActivity(),
                            containerFragment, ChangePasswordActivity.class);
                }
                else{
                    BaseFragment containerFragment = new AccountBalanceSecurityFragment();
                    FragmentSwitcher.getInstance().pushFragmentInNewActivity(view.getContext(), containerFragment);
                }

                StatisticsDataHelper.EventClickReportData report = new StatisticsDataHelper.EventClickReportData("Click");
                report.appendParam("Click","帐号安全-修改余额支付密码");
                StatisticsDataHelper.getInstance().report(report);
            }
        }
    }

    /**
     * Static because it uses no fragment state; it opens BindAccountFragment from the clicked
     * view's context.
     */
    private static class BindAccountOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            BaseFragment containerFragment = new BindAccountFragment();
            FragmentSwitcher.getInstance().pushFragmentInNewActivity(view.getContext(), containerFragment);

            StatisticsDataHelper.EventClickReportData report = new StatisticsDataHelper.EventClickReportData("Click");
            report.appendParam("Click", "帐号安全-绑定帐号");
            StatisticsDataHelper.getInstance().report(report);
        }
    }

    /**
     * Opens AccountAuthenticateFragment with mType stored under the "type" argument. The reported
     * label is chosen from the same value, so any type other than 2 is reported with the mobile
     * label, e.g. 1 and 3 both.
     */
    public class AccountAuthenticateClickListener implements View.OnClickListener{

        private int mType;

        public AccountAuthenticateClickListener(int type){
            mType = type;
        }

        @Override
        public void onClick(View v) {
            BaseFragment containerFragment = new AccountAuthenticateFragment();

            Bundle bundle = new Bundle();
            bundle.putInt("type", mType);
            containerFragment.setArguments(bundle);

            FragmentSwitcher.getInstance().pushFragmentInNewActivity(getActivity(),
                    containerFragment,ChangePasswordActivity.class);

            StatisticsDataHelper.EventClickReportData report = new StatisticsDataHelper.EventClickReportData("Click");
            report.appendParam("Click", mType == 2?"帐号安全-邮箱认证":"帐号安全-手机认证");
            StatisticsDataHelper.getInstance().report(report);
        }
    }

    /**
     * Registers a fresh LoginFragment as ChangePasswordFragment's return fragment before opening
     * it in ChangePasswordActivity.
     */
    private class ChangePasswordOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            ChangePasswordFragment.setReturnFragment(new LoginFragment());
            BaseFragment containerFragment = new ChangePasswordFragment();
            FragmentSwitcher.getInstance().pushFragmentInNewActivity(view.getContext(),
                    containerFragment, ChangePasswordActivity.class);
            StatisticsDataHelper.EventClickReportData report = new StatisticsDataHelper.EventClickReportData("Click");
            report.appendParam("Click","帐号安全-修改密码");
            StatisticsDataHelper.getInstance().report(report);
        }
    }

    /**
     * Static and registered by AccountSecurityDataCache, so it reaches the screen through the
     * cache's fragment rather than through a field.
     */
    public static class AccountSecurityDataReadListener extends InfoReaderListener {

        public AccountSecurityDataReadListener(PageInfoReader infoReader, DataParser resultParser) {
            super(infoReader, resultParser);
        }

        /**
         * Dismisses the loading dialog first, then returns 1 when the cache holds no fragment, 2
         * when the parser reports failure, and 0 after handing the JSON to parseData.
         */
        @Override
        public int updateUIInfo(DataParser resultParser) {
            int result = 0;
            InformationBox informationBox = InformationBox.getInstance();
            informationBox.dismissLoadingDialog();
            // The cast assumes the cache's fragment is an AccountSecurityFragment, as set by
            // onCreateView.
            AccountSecurityFragment frag = (AccountSecurityFragment)AccountSecurityDataCache.getInstance().getFragment();
            if (frag != null) {
                Debuger.Assert(resultParser.mInfoStaus == DataParser.InfoStatus_Loaded);
                Debuger.printfLog("CheckAddressVersionReaderListener::updateUIInfo");
                BaseCommDataParser baseResultParser = (BaseCommDataParser) resultParser;
                if (!baseResultParser.isSuccessed()) {
                    result = 2;
                } else {
                    JSONObject obj = baseResultParser.getJsonData();
                    frag.parseData(obj);
                }
            }else{
				result = 1;
			}
            return result;
        }
    }



    /**
     * Email and mobile text is read only when the matching bound flag is true; otherwise null is
     * passed and the update method shows the unbound text. Any missing key throws a JSONException
     * that is caught at the end and skips every later step. For example, a missing hasBoundMobile
     * leaves the mobile, email and icon views unchanged, while mHasSetPayPassword is already set.
     */
    public void parseData(JSONObject obj) {
        try {
            mHasSetPayPassword = obj.getBoolean("hasSetPayPassword");
            String email = null;
            String mobile =  null;
            boolean hasBindEmail = obj.getBoolean("hasBoundEmail");
            if(hasBindEmail) {
                email = obj.getString("encryptEmail");
            }

            boolean hasBindMobile = obj.getBoolean("hasBoundMobile");
            if(hasBindMobile) {
                mobile = obj.getString("encryptMobile");
            }

            // mHasSetPayPassword is auto-unboxed here and cannot be null, since getBoolean just
            // returned a value.
            updateSettingBalancePassword(mHasSetPayPassword);
            updateBindMobileUI(hasBindMobile, mobile);
            updateBindEmailUI(hasBindEmail, email);

            // getJSONArray throws when userOuters is absent, so this call never passes null to
            // updateBindItemData.
            JSONArray accountList=obj.getJSONArray("userOuters");


            updateBindItemData(accountList);



        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateSettingBalancePassword(boolean isSetBalancePassword){
        if(isSetBalancePassword){
            setBalancePassword.setText(getString(R.string.balance_password_setted));
        }
        else{
            setBalancePassword.setText(getString(R.string.balance_password_not_set));
        }
    }

    /**
     * When bound, it shows the encryptMobile text, hides the status icon and disables the row so
     * taps no longer reach its authentication listener. When unbound, it shows the unbind text and
     * re-enables the row.
     */
    public void updateBindMobileUI(boolean hasBindMobile, String bindMobileContentStr) {
        if (hasBindMobile) {
            bindMobileContent.setText(bindMobileContentStr);
            imgMobileStatus.setVisibility(View.GONE);
            bindMobile.setEnabled(false);
        } else {
            imgMobileStatus.setVisibility(View.VISIBLE);
            bindMobileContent.setText(getString(R.string.account_unbind));
            bindMobile.setEnabled(true);
        }

    }
    /**
     * Same rules as updateBindMobileUI, applied to the email row.
     */
    public void updateBindEmailUI(boolean hasBindEmail, String bindEmailContentStr){
        if(hasBindEmail) {
            bindEmailContent.setText(bindEmailContentStr);
            imgEmailStatus.setVisibility(View.GONE);
            bindEmail.setEnabled(false);
        }else{
            bindEmailContent.setText(getString(R.string.account_unbind));
            imgEmailStatus.setVisibility(View.VISIBLE);
            bindEmail.setEnabled(true);
        }

    }


    /**
     * Clears the icon row and the entry list before refilling them, so repeated refreshes do not
     * duplicate icons. A bad element is logged and skipped on its own. For example, with three
     * elements where the second is not a JSONObject, the cast throws and two icons and two entries
     * remain. A null array leaves both the views and the cache untouched.
     */
    public void updateBindItemData(JSONArray accountList){

        if(accountList !=null) {
            layoutBindIcons.removeAllViews();

            bindItemDatas.clear();
            for (int i = 0; i < accountList.length(); i++) {

                try {
                    JSONObject obj = (JSONObject) accountList.get(i);

                    BindAccountFragment.BindAccountItemData data = parseBindAccoutItem(obj);
                    bindItemDatas.add(data);


                    ImageView imgView = createBindIconImageView(data.logoUrl);
                    layoutBindIcons.addView(imgView);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The cache receives this same list object, not a copy.
            AccountSecurityDataCache.getInstance().setBindAccountItemDatas(bindItemDatas);
        }
    }

    /**
     * Never returns null. Fields are read in order, and a failing key stops parsing, leaving it
     * and all later fields unset, so an entry without boundIcon is still added with no logoUrl.
     * bindContent is read only for bound entries.
     */
    public static BindAccountFragment.BindAccountItemData parseBindAccoutItem(JSONObject obj){
        BindAccountFragment.BindAccountItemData data = new BindAccountFragment.BindAccountItemData();
        try {
            data.isBind = obj.getBoolean("bound");
            if(data.isBind) {
                data.bindContent = obj.getString("nickName");
            }
            data.logoUrl = obj.getString("boundIcon");
            data.accountType = obj.getString("accountType");
            data.name  = obj.getString("accountTypeName");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }


    /**
     * Builds a square icon 25dp on each side, converted to pixels by GlobalInfo.dip2px, with 3px
     * padding and a centre crop. The LinearLayout params assume layoutBindIcons is a LinearLayout.
     */
    private ImageView createBindIconImageView(String url){
        int width = GlobalInfo.getInstance().dip2px(25);

        ImageView imgView = new ImageView(getActivity());
        imgView.setPadding(3,3,3,3);


        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
        imgView.setLayoutParams(params);
        imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoaderUtils.loadImage(imgView,url,R.drawable.default_product_image_small,new Point(0,0));

        return imgView;
    }

    /**
     * Reloads whatever fragment the cache currently holds; unlike onReload it shows no loading
     * dialog first.
     */
    public static void refresh(Context context) {
        AccountSecurityDataCache cache = AccountSecurityDataCache.getInstance();
        cache.forceReload();
        cache.updateUIInfo(context);
    }
}
