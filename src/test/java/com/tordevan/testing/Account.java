package com.tordevan.testing;

import android.app.Activity;
import android.widget.EditText;

import com.tordevan.LoginStatusManager;
import com.tordevan.R;
import com.tordevan.base.UIHelper;

/** Logging in through the app's own log-in screen, for tests whose jobs need a user. */
public final class Account {

    public static final String MOBILE = "13800000001";
    public static final String PASSWORD = "abc123";

    private Account() {
    }

    /** Opens the log-in screen from the given screen, types the account and password, taps log-in. */
    public static void logIn(Activity from, String account, String password) throws Exception {
        logOut();
        UIHelper.goToLoginFragment(from);
        Activity login = Screens.follow(from);
        ((EditText) login.findViewById(R.id.et_login_input_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_login_input_password)).setText(password);
        Screens.tap(login.findViewById(R.id.tv_login_btn));
        Ui.waitUntil("log-in", () -> LoginStatusManager.getInstance().getLoginStatus() || login.isFinishing());
        Ui.settle(300);
    }

    /**
     * Signs the app out as the settings' log-out does (an earlier test's session outlives it in the
     * app's statics), without the manual log-out mark, which a new process would not have either.
     */
    /** A new user, logged in, on the home screen. */
    public static com.tordevan.MainActivity newUser() throws Exception {
        com.tordevan.MainActivity main = Screens.startApp();
        logIn(main, register(), PASSWORD);
        return main;
    }

    public static void logOut() {
        com.tordevan.PersonalCenterFragment.clearLoginInfo(org.robolectric.RuntimeEnvironment.getApplication());
        LoginStatusManager.getInstance().setManualLogoutStatus(false);
    }

    /** A new account (password PASSWORD), registered through the server's own register calls. */
    public static String register() throws Exception {
        String mobile = "139" + (10000000 + Math.abs(System.nanoTime() % 90000000));
        StubServerProcess.get("checkcode?username=" + mobile);
        String code = new org.json.JSONObject(StubServerProcess.get("__test/lastCode?target=" + mobile))
                .getJSONObject("data").getString("code");
        StubServerProcess.get("appregister?username=" + mobile + "&password=" + PASSWORD + "&checkCode=" + code);
        return mobile;
    }

    public static void logIn(Activity from) throws Exception {
        logIn(from, MOBILE, PASSWORD);
    }
}
