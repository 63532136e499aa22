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
        UIHelper.goToLoginFragment(from);
        Activity login = Screens.follow(from);
        ((EditText) login.findViewById(R.id.et_login_input_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_login_input_password)).setText(password);
        Screens.tap(login.findViewById(R.id.tv_login_btn));
        Ui.waitUntil("log-in", () -> LoginStatusManager.getInstance().getLoginStatus() || login.isFinishing());
        Ui.settle(300);
    }

    public static void logIn(Activity from) throws Exception {
        logIn(from, MOBILE, PASSWORD);
    }
}
