/*
 * Drives third-party sign-in for a login screen: platform buttons start ShareSDK authorization,
 * Alibaba's Taobao login, or a web activity for Alipay. Each platform's profile is turned into a
 * JSON body with outerId, accountType, headImg and nickName and posted to thirdPartyLogin/v2.
 * ThirdPartyLoginReaderListener reads the server reply and either runs onLoginSuccess and finishes
 * the activity, or opens a phone or email binding screen. Every outcome, from any SDK or network
 * callback, goes through sendStatusMessage to mHandler, which shows a toast and closes the loading
 * dialog that the click listener opened. Subclasses call initThirdLoginView or
 * initInternationalThirdLoginView on their inflated layout to wire the buttons.
 */
package com.tordevan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.login.LoginService;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.JPushUtils;
import com.tordevan.base.ShareSDKUtils;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.network.VolleyResponseErrorListener;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.InformationBox;
import com.taobao.tae.sdk.callback.CallbackContext;
import com.taobao.tae.sdk.callback.LoginCallback;
import com.taobao.tae.sdk.model.Session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ThirdLoginBaseFragment extends BaseFragment
{
    /**
     * facebook and twitter are set only by initInternationalThirdLoginView; weixin is set by both
     * init methods, so whichever runs last owns it.
     */
    private View facebook, weixin, qq, sina, alipay, taobao, twitter;
    /**
     * Subclasses set this; when the server asks for a phone binding, a true value is copied to
     * LoginBindMobileFragment.isShortcurLogin before the binding screen opens.
     */
    protected boolean isShortcutLogin = false;
    /**
     * Status codes used as Message.what for mHandler; every code except MSG_AUTH_COMPLETE closes
     * the loading dialog.
     */
    public static final int MSG_LOGIN_SUCCESS = 1;
    public static final int MSG_LOGIN_ERROR = 2;
    /**
     * Request code for LoginWebActivity, matched again in onActivityResult to pick out the Alipay
     * result.
     */
    public static final int ALIPAY_CODE = 12;
    public static final int MSG_AUTH_CANCEL = 3;
    public static final int MSG_AUTH_ERROR = 4;
    public static final int MSG_AUTH_COMPLETE = 5;
    public static final int MSG_BIND = 6;
    /**
     * Static, so shared by every instance and by the static onLoginSuccess, which sets mUserId and
     * copies the whole object into GlobalInfo's account info.
     */
    private static GlobalInfo.AccountInfo mAccount = new GlobalInfo.AccountInfo();
    /**
     * Built without a Looper argument, so it runs on the thread that constructs the fragment; SDK
     * and Volley callbacks post here so toasts and dialog changes happen on that thread.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            // Drops the message once the fragment has no activity or is detached, so no resource
            // lookup or toast runs without an activity.
            if (ThirdLoginBaseFragment.this.getActivity() == null || ThirdLoginBaseFragment.this.isDetached())
                return;
            switch (msg.what)
            {
            case MSG_LOGIN_SUCCESS:
                InformationBox.getInstance().Toast(
                        ThirdLoginBaseFragment.this.getActivity(),
                        ThirdLoginBaseFragment.this.getResources().getString(R.string.login_success)
                );
                dismissLoginProgress();
                break;
            // Only closes the dialog, with no toast, because the binding screen has already been
            // pushed by ThirdPartyLoginReaderListener.
            case MSG_BIND:
                dismissLoginProgress();
                break;
            case MSG_LOGIN_ERROR:
                InformationBox.getInstance().Toast(
                        ThirdLoginBaseFragment.this.getActivity(),
                        ThirdLoginBaseFragment.this.getResources().getString(R.string.login_error)
                );
                dismissLoginProgress();
                break;
            case MSG_AUTH_CANCEL:
            {
                dismissLoginProgress();
                InformationBox.getInstance().Toast(
                        ThirdLoginBaseFragment.this.getActivity(),
                        ThirdLoginBaseFragment.this.getResources().getString(R.string.auth_cancel)
                );
            }
            break;
            case MSG_AUTH_ERROR:
            {
                dismissLoginProgress();
                Object error = msg.obj;
                // Matches the Throwable passed from onError by simple class name, so the WeChat
                // exception types are recognised without importing them.
                String text = error.getClass().getSimpleName();
                if ("WechatClientNotExistException".equals(text) || "WechatTimelineNotSupportedException".equals(text) || "WechatFavoriteNotSupportedException".equals(text))
                {
                    // Looks the string up by name through the mob tools helper; a result of 0 or
                    // less means no such resource, and then no toast is shown.
                    int resId = com.mob.tools.utils.R.getStringRes(ThirdLoginBaseFragment.this.getActivity(), "wechat_client_inavailable");
                    if (resId > 0)
                    {
                        InformationBox.getInstance().Toast(
                                ThirdLoginBaseFragment.this.getActivity(),
                                ThirdLoginBaseFragment.this.getResources().getString(resId)
                        );
                    }
                } else
                {
                    InformationBox.getInstance().Toast(
                            ThirdLoginBaseFragment.this.getActivity(),
                            ThirdLoginBaseFragment.this.getResources().getString(R.string.auth_error)
                    );
                }
            }
            break;
            // Nothing to do here: the loading dialog stays open until the server reply produces a
            // success, bind or error message.
            case MSG_AUTH_COMPLETE:
                break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // ShareSDK is initialised here so ShareSDK.getPlatform calls in the click listener find it
        // ready.
        ShareSDK.initSDK(this.getActivity());
    }

    /**
     * Wires the domestic layout: finds the five entry views, greys out icons for apps not
     * installed, then attaches listeners. Each listener gets its own report prefix, but onClick
     * chooses the platform by the clicked view's id, not by that prefix.
     */
    protected void initThirdLoginView(View v)
    {
        weixin = v.findViewById(R.id.layout_login_wechat);
        qq = v.findViewById(R.id.layout_login_qq);
        alipay = v.findViewById(R.id.layout_login_zhifubao);
        taobao = v.findViewById(R.id.layout_login_taobao);
        sina = v.findViewById(R.id.layout_login_sina);
        initThirdLoginEnable(v);
        weixin.setOnClickListener(new ThirdPartyLoginClickListener("\u767b\u5f55-wechat\u7b2c\u4e09\u65b9\u767b\u5f55:"));
        qq.setOnClickListener(new ThirdPartyLoginClickListener("\u767b\u5f55-qq\u7b2c\u4e09\u65b9\u767b\u5f55:"));
        sina.setOnClickListener(new ThirdPartyLoginClickListener("\u767b\u5f55-sina\u7b2c\u4e09\u65b9\u767b\u5f55:"));
        alipay.setOnClickListener(new ThirdPartyLoginClickListener("\u767b\u5f55-alipay\u7b2c\u4e09\u65b9\u767b\u5f55:"));
        taobao.setOnClickListener(new ThirdPartyLoginClickListener("\u767b\u5f55-taobao\u7b2c\u4e09\u65b9\u767b\u5f55:"));
    }

    /**
     * Asks Utility.isAvailable for an installed flag per package name and swaps the icon of each
     * absent app to its "2" drawable. Only the icon changes; the button keeps its listener.
     * Example: if com.tencent.mm maps to false, img_wx shows dsf_wx2.
     */
    private void initThirdLoginEnable(View v)
    {
        List<String> packageNames = new ArrayList<>();
        packageNames.add("com.tencent.mobileqq");
        packageNames.add("com.sina.weibo");
        packageNames.add("com.taobao.taobao");
        packageNames.add("com.tencent.mm");
        packageNames.add("com.eg.android.AlipayGphone");
        Map<String, Boolean> isEnableMap = Utility.isAvailable(getActivity(), packageNames);
        if (!isEnableMap.get("com.tencent.mobileqq"))
        {
            ((ImageView) v.findViewById(R.id.img_qq)).setImageResource(R.drawable.dsf_qq2);
        }
        if (!isEnableMap.get("com.sina.weibo"))
        {
            ((ImageView) v.findViewById(R.id.img_xl)).setImageResource(R.drawable.dsf_xl2);
        }
        if (!isEnableMap.get("com.taobao.taobao"))
        {
            ((ImageView) v.findViewById(R.id.img_tb)).setImageResource(R.drawable.dsf_tb2);
        }
        if (!isEnableMap.get("com.tencent.mm"))
        {
            ((ImageView) v.findViewById(R.id.img_wx)).setImageResource(R.drawable.dsf_wx2);
        }
        if (!isEnableMap.get("com.eg.android.AlipayGphone"))
        {
            ((ImageView) v.findViewById(R.id.img_zhifubao)).setImageResource(R.drawable.dsf_zfb2);
        }
    }

    /**
     * Wires the international layout with Facebook, Twitter and WeChat icons; it reuses the weixin
     * field set by the domestic setup.
     */
    protected void initInternationalThirdLoginView(View v)
    {
        facebook = v.findViewById(R.id.img_intel_facebook);
        twitter = v.findViewById(R.id.img_intel_twitter);
        weixin = v.findViewById(R.id.img_intel_weixin);

        facebook.setOnClickListener(new ThirdPartyLoginClickListener("\u767b\u5f55-facebook\u7b2c\u4e09\u65b9\u767b\u5f55:"));
        twitter.setOnClickListener(new ThirdPartyLoginClickListener("\u767b\u5f55-twitter\u7b2c\u4e09\u65b9\u767b\u5f55:"));
        weixin.setOnClickListener(new ThirdPartyLoginClickListener("\u767b\u5f55-weixin\u56fd\u9645\u7248\u7b2c\u4e09\u65b9\u767b\u5f55:"));
    }

    /**
     * Opens the loading dialog, starts the sign-in that matches the clicked view's id, and reports
     * a click event whose Click parameter is the constructor's prefix plus a platform suffix, for
     * example prefix + "QQ" for the QQ view.
     */
    public class ThirdPartyLoginClickListener implements View.OnClickListener
    {

        private String mReportValue;

        public ThirdPartyLoginClickListener(String reportValue)
        {
            this.mReportValue = reportValue;
        }

        public void onClick(View v)
        {
            // The dialog opened here is closed only by mHandler, on a success, bind, cancel or
            // error message.
            InformationBox.getInstance().showLoadingDialog(
                    ThirdLoginBaseFragment.this.getActivity(),
                    ThirdLoginBaseFragment.this.getResources().getString(R.string.login_doing)
            );
            StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
            switch (v.getId())
            {
                // An id not listed below starts no sign-in and sends no report.
                default:
                    break;
                case R.id.layout_login_qq:
                    Platform qq = ShareSDK.getPlatform(QQ.NAME);
                    authorize(qq);
                    reportData.appendParam("Click", mReportValue + "QQ");
                    StatisticsDataHelper.getInstance().report(reportData);
                    break;
                case R.id.layout_login_wechat:
                    Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                    authorize(wechat);
                    reportData.appendParam("Click", mReportValue + "微信");
                    StatisticsDataHelper.getInstance().report(reportData);
                    break;
                case R.id.layout_login_sina:
                    Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
                    authorize(sina);
                    reportData.appendParam("Click", mReportValue + "新浪");
                    StatisticsDataHelper.getInstance().report(reportData);
                    break;
                // Alipay sign-in runs in LoginWebActivity as a result request; its answer arrives
                // in onActivityResult under ALIPAY_CODE.
                case R.id.layout_login_zhifubao:
                    Intent it = new Intent();
                    it.setClass(v.getContext(), LoginWebActivity.class);
                    startActivityForResult(it, ALIPAY_CODE);
                    reportData.appendParam("Click", mReportValue + "支付宝");
                    StatisticsDataHelper.getInstance().report(reportData);
                    break;
                // Taobao bypasses ShareSDK and uses AlibabaSDK's LoginService; onActivityResult
                // forwards results to CallbackContext so that SDK can finish its flow.
                case R.id.layout_login_taobao:
                    LoginService service = AlibabaSDK.getService(LoginService.class);
                    service.showLogin(ThirdLoginBaseFragment.this.getActivity(), new TaobaoLoginCallback());
                    reportData.appendParam("Click", mReportValue + "淘宝");
                    StatisticsDataHelper.getInstance().report(reportData);
                    break;
                case R.id.img_intel_facebook:
                    Platform facebook = ShareSDK.getPlatform(Facebook.NAME);
                    authorize(facebook);
                    reportData.appendParam("Click", mReportValue + "facebook");
                    StatisticsDataHelper.getInstance().report(reportData);
                    break;
                case R.id.img_intel_twitter:
                    Platform twitter = ShareSDK.getPlatform(Twitter.NAME);
                    authorize(twitter);
                    reportData.appendParam("Click", mReportValue + "twitter");
                    StatisticsDataHelper.getInstance().report(reportData);
                    break;
                case R.id.img_intel_weixin:
                    // The international WeChat button uses the same ShareSDK Wechat platform as
                    // the domestic one; only the report suffix differs.
                    Platform intelWechat = ShareSDK.getPlatform(Wechat.NAME);
                    authorize(intelWechat);
                    reportData.appendParam("Click", mReportValue + "国际版微信");
                    StatisticsDataHelper.getInstance().report(reportData);
                    break;
            }
        }
    }

    /**
     * Clears stored authorization through ShareSDKUtils first, then attaches a listener whose
     * three callbacks each end in a message to mHandler, and finally calls showUser, which
     * triggers authorization and profile fetch.
     */
    private void authorize(Platform plat)
    {
        ShareSDKUtils.clearAuth(getActivity());
        // Captured as a final local so onComplete can branch on the platform name.
        final String name = plat.getName();
        plat.setPlatformActionListener(new PlatformActionListener()
        {
            public void onError(Platform platform, int i, Throwable throwable)
            {
                // 把异常交给Handler，用于判断微信客户端是否可用
                Message message = new Message();
                message.what = MSG_AUTH_ERROR;
                message.obj = throwable;
                mHandler.sendMessage(message);
            }

            public void onComplete(Platform platform, int i, HashMap<String, Object> result)
            {
                // Builds the server body per platform: Sina, QQ, Twitter and Facebook take outerId
                // from PlatformDb's user id, WeChat takes openid and unionid from the result map;
                // QQ and WeChat read the head image from the result map keys figureurl_qq_2 and
                // headimgurl, the others from PlatformDb.
                PlatformDb platDB = platform.getDb();  //获取数平台数据DB
                try
                {
                    JSONObject object = new JSONObject();
                    //通过DB获取各种数据
                    if (name.equals(SinaWeibo.NAME))
                    {
                        object.put("outerId", platDB.getUserId());
                        object.put("accountType", "Sina");
                        object.put("headImg", platDB.getUserIcon());
                    } else if (name.equals(Wechat.NAME))
                    {
                        object.put("outerId", result.get("openid"));
                        object.put("unionid", result.get("unionid"));
                        object.put("accountType", "Wechat");
                        object.put("headImg", result.get("headimgurl").toString());
                    } else if (name.equals(QQ.NAME))
                    {
                        object.put("outerId", platDB.getUserId());
                        object.put("accountType", "QQ");
                        object.put("headImg", result.get("figureurl_qq_2").toString());
                    } else if (name.equals(Twitter.NAME))
                    {
                        object.put("outerId", platDB.getUserId());
                        object.put("accountType", "Twitter");
                        object.put("headImg", platDB.getUserIcon());
                    } else if (name.equals(Facebook.NAME))
                    {
                        object.put("outerId", platDB.getUserId());
                        object.put("accountType", "Facebook");
                        object.put("headImg", platDB.getUserIcon());
                    }
                    // nickName comes from PlatformDb for every platform, so a platform outside the
                    // chain above would send only nickName.
                    object.put("nickName", platDB.getUserName());
                    // The dialog stays up during the POST; the body is handed to the reply
                    // listener so a binding screen can reuse it.
                    sendStatusMessage(MSG_AUTH_COMPLETE);
                    PostRequestHelper.postJsonInfo(Request.Method.POST, "thirdPartyLogin/v2",
                            new ThirdPartyLoginReaderListener(object), object,
                            new LoginErrorListener(getActivity()));
                } catch (Exception ex)
                {
                    // Any exception while building or posting the body ends as MSG_LOGIN_ERROR,
                    // closing the dialog.
                    ex.printStackTrace();
                    sendStatusMessage(MSG_LOGIN_ERROR);
                }

            }

            public void onCancel(Platform platform, int i)
            {
                sendStatusMessage(MSG_AUTH_CANCEL);
            }
        });

        plat.SSOSetting(false);  //设置false表示使用SSO授权方式
        plat.showUser(null);//授权并获取用户信息
    }

    /**
     * Creates a message carrying only the status code; safe to call from the SDK and network
     * callback threads because delivery happens on mHandler's thread.
     */
    private void sendStatusMessage(int status)
    {
        Message message = new Message();
        message.what = status;
        mHandler.sendMessage(message);
    }

    private void dismissLoginProgress()
    {
        InformationBox.getInstance().dismissLoadingDialog();
    }

    /**
     * Handles the thirdPartyLogin/v2 reply. Keeps the request body so the binding flow can reuse
     * its head image, nickname and whole object.
     */
    private class ThirdPartyLoginReaderListener implements Response.Listener<JSONObject>
    {
        private JSONObject object;

        public ThirdPartyLoginReaderListener(JSONObject object)
        {
            this.object = object;
        }

        @Override
        public void onResponse(JSONObject response)
        {
            BaseCommDataParser baseParser = new BaseCommDataParser();
            // A non-zero result from the common parser means the envelope reported failure, so the
            // data field is never read.
            if (baseParser.parse(response) != 0)
            {
                sendStatusMessage(MSG_LOGIN_ERROR);
            } else
            {
                try
                {
                    JSONObject jsonObject = response.getJSONObject("data");
                    boolean success = jsonObject.getBoolean("success");
                    if (!success)
                    {
                        sendStatusMessage(MSG_LOGIN_ERROR);
                    } else
                    {
                        // Defaults to true, so a reply without isPhoneBound, or with it null,
                        // takes the logged-in path.
                        boolean isPhoneBound = true;
                        if(!jsonObject.isNull("isPhoneBound")){
                            isPhoneBound = jsonObject.getBoolean("isPhoneBound");
                        }
                        if (!isPhoneBound)
                        {
                            LoginBindMobileDataCache cache = LoginBindMobileDataCache.getInstance();
                            // The Alipay body built in onActivityResult has no headImg, so for
                            // Alipay the cache is left unwritten.
                            if (!object.isNull("headImg"))
                            {
                                cache.setHeadUrl(object.getString("headImg"));
                                cache.setNickName(object.getString("nickName"));
                                cache.setJSONObject(object);
                            }
                            if (isShortcutLogin)
                            {
                                LoginBindMobileFragment.isShortcurLogin = true;
                            }
                            // The international version binds an email address; all other versions
                            // bind a phone number.
                            if (CurrencyTypeHelper.getInstance().getInternationalVersionStatus() == CurrencyTypeHelper.VERSION_STATUS_INTERNATIONAL)
                            {
                                FragmentSwitcher.getInstance().pushFragmentInNewActivity(getActivity(), new LoginBindEmailFragment());
                            } else
                            {
                                FragmentSwitcher.getInstance().pushFragmentInNewActivity(getActivity(), new LoginBindMobileFragment());
                            }
                            // Only the dialog is closed; the current activity stays open under the
                            // pushed binding screen.
                            sendStatusMessage(MSG_BIND);
                        } else
                        {
                            // The numeric userId is turned into a string, the form onLoginSuccess
                            // and the preferences store use.
                            int userId = jsonObject.getInt("userId");
                            String UserId = String.valueOf(userId);
                            onLoginSuccess(UserId);
                            sendStatusMessage(MSG_LOGIN_SUCCESS);
                            getActivity().finish();
                        }
                    }
                } catch (Exception ex)
                {
                    ex.printStackTrace();
                    sendStatusMessage(MSG_LOGIN_ERROR);
                }
            }
        }
    }

    /**
     * Maps the Taobao session user's id, avatarUrl and nick into the same body fields with
     * accountType TaoBao and posts to the same endpoint as the ShareSDK path.
     */
    private class TaobaoLoginCallback extends LoginCallback
    {

        @Override
        public void onSuccess(Session session)
        {
            try
            {
                JSONObject object = new JSONObject();
                object.put("outerId", session.getUser().id);
                object.put("accountType", "TaoBao");
                object.put("headImg", session.getUser().avatarUrl);
                object.put("nickName", session.getUser().nick);
                sendStatusMessage(MSG_AUTH_COMPLETE);
                PostRequestHelper.postJsonInfo(Request.Method.POST, "thirdPartyLogin/v2",
                        new ThirdPartyLoginReaderListener(object), object,
                        new LoginErrorListener(getActivity()));
            } catch (Exception ex)
            {
                ex.printStackTrace();
                sendStatusMessage(MSG_LOGIN_ERROR);
            }
        }

        @Override
        public void onFailure(int errorCode, String errorMessage)
        {
            sendStatusMessage(MSG_LOGIN_ERROR);
        }
    }

    /**
     * Turns any Volley network error on the login POST into MSG_LOGIN_ERROR, so the dialog closes;
     * the context goes to the base listener.
     */
    private class LoginErrorListener extends VolleyResponseErrorListener
    {

        public LoginErrorListener(Context cont)
        {
            super(cont);
        }

        @Override
        public void onErrorResponse(VolleyError error)
        {
            sendStatusMessage(MSG_LOGIN_ERROR);
            error.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        CallbackContext.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ALIPAY_CODE)
        {
            // A cancelled result or missing intent counts as an authorization cancel, and nothing
            // is posted.
            if (resultCode == Activity.RESULT_CANCELED || data == null)
            {
                sendStatusMessage(MSG_AUTH_CANCEL);
                return;
            }
            try
            {
                // The id and name extras from LoginWebActivity become outerId and nickName; no
                // head image is sent for Alipay.
                String id = data.getStringExtra("id");
                String name = data.getStringExtra("name");
                JSONObject object = new JSONObject();
                object.put("outerId", id);
                object.put("accountType", "Alipay");
                object.put("nickName", name);
                sendStatusMessage(MSG_AUTH_COMPLETE);
                PostRequestHelper.postJsonInfo(Request.Method.POST, "thirdPartyLogin/v2",
                        new ThirdPartyLoginReaderListener(object), object,
                        new LoginErrorListener(getActivity()));
            } catch (Exception ex)
            {
                ex.printStackTrace();
                sendStatusMessage(MSG_LOGIN_ERROR);
            }
        }
    }


    /**
     * Static so it runs without a fragment, using the application context. After the server
     * confirms login it refreshes UI and cart count, clears the manual-logout flag, records the
     * login with the cookie session id, stores user name, password, auto-login flag and user id in
     * preferences, updates GlobalInfo's account, starts JPush, fetches unread count, posts device
     * info and reports a /login business event.
     */
    public static void onLoginSuccess(String userId)
    {
        Context context = GlobalInfo.getInstance().getApplicationContext();
        sendUpdateUIReceiver(context);
        // 加载购物车的商品数目
        FooterBar.ShopcartProductCountReader.getInstance().load(null);
        LoginStatusManager.getInstance().setManualLogoutStatus(false);
        LoginStatusManager.getInstance().onLogin(userId, CookieHelper.getInstance().getSessionId());
        GlobalInfo.getInstance().setSharePreference(context, "userName", mAccount.mUserName);
        GlobalInfo.getInstance().setSharePreference(context, "password", mAccount.mPassword);
        GlobalInfo.AppConfig config = GlobalInfo.getInstance().getConfig();
        // The auto-login flag is stored as the string "true" or "false".
        String s = config.mIsAutoLogin ? "true" : "false";
        GlobalInfo.getInstance().setSharePreference(context,
                "autoLoginStatus", s);
        GlobalInfo.getInstance().setSharePreference(context,
                "userId", userId);
        // mUserId is set before the copy so GlobalInfo's account receives the new id.
        mAccount.mUserId = userId;
        GlobalInfo.AccountInfo account = GlobalInfo.getInstance().getAccountInfo();
        account.copy(mAccount);
        JPushUtils.initJPushData(context);
        // A GET with a null body; no error listener is passed for this request.
        PostRequestHelper.postJsonInfo(Request.Method.GET, "notify/unreadCount",
                new NotifyFragment.NotifyUnReadCountReaderListener(), null);
        //上报设备信息
        postDeviceInfo();
        //统计业务数据
        StatisticsDataHelper.BusinessReportData reportData = new StatisticsDataHelper.BusinessReportData();
        reportData.appendParam("act", "/login");
        StatisticsDataHelper.getInstance().report(reportData);
    }

    /**
     * Only logs the outcome of the device upload; the user is never told, and parse exceptions are
     * swallowed.
     */
    public static class PostDeviceInfoResponseListener implements Response.Listener<JSONObject>
    {
        @Override
        public void onResponse(JSONObject response)
        {
            try
            {
                BaseCommDataParser baseParser = new BaseCommDataParser();
                if (baseParser.parse(response) != 0)
                {
                    Debuger.printfError("post device info failure!!");
                } else
                {
                    Debuger.printfLog("post device info successfully...");
                }
            } catch (Exception ex)
            {
            }
        }
    }

    /**
     * Sends the Android id, system info and model to user/device; if filling a field throws, the
     * partly filled object is still posted.
     */
    public static void postDeviceInfo()
    {
        JSONObject object = new JSONObject();
        try
        {
            object.put("deviceId", GlobalInfo.getInstance().getAndroidId());
            object.put("systemInfo", GlobalInfo.getInstance().getSystemInfo());
            object.put("deviceModel", GlobalInfo.getInstance().getDeviceModel());
        } catch (Exception ex)
        {
        }
        PostRequestHelper.postJsonInfo(Request.Method.POST, "user/device",
                new PostDeviceInfoResponseListener(), object, new VolleyResponseErrorListener(null),
                false, null
        );
    }

}
