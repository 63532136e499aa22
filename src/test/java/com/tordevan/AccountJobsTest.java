/*
 * Robolectric tests that drive the account screens against a stub server process. Each test starts
 * the app signed out, taps its way from the "my" tab, types into fields, and checks the sign-in
 * state through LoginStatusManager and the server's account JSON. Verification codes come from the
 * stub's __test/lastCode endpoint instead of a message. Tests that switch to the abroad mode with
 * goAbroad call comeHome in a finally block, because the stub's location and the
 * InternationalTypeManager singleton outlive a single test.
 */
package com.tordevan;

import static com.tordevan.testing.Ui.waitShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tordevan.testing.Account;
import com.tordevan.testing.Screens;
import com.tordevan.testing.StubServerProcess;
import com.tordevan.testing.Ui;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Log-in, register, passwords, bindings. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * The home activity; reassigned whenever a test restarts the app.
     */
    private MainActivity mHome;

    @Before
    public void start() throws Exception {
        // A fresh start, then a sign-out, so that tapping the "my" tab's head opens the log-in
        // screen.
        mHome = Screens.startApp();
        Account.logOut();
    }

    /**
     * Finds the field by id on the given screen and types into it through the Screens helper.
     */
    static void type(Activity a, int id, String text) throws Exception {
        Screens.type(a.findViewById(id), text);
    }

    static String code(String target) throws Exception {
        // Reads data.code from the stub's last code for that phone number or e-mail; throws if no
        // code was sent to it.
        return new JSONObject(StubServerProcess.get("__test/lastCode?target=" + target)).getJSONObject("data").getString("code");
    }

    /** The log-in screen, opened from the "my" tab as a signed-out user opens it. */
    private Activity loginScreen() throws Exception {
        // Each tap is followed by Screens.follow, which gives the activity the tap opened.
        Screens.tap(mHome.findViewById(R.id.footer_layout_myAccount));
        Activity me = Screens.follow(mHome);
        assertTrue(Screens.shown(me) instanceof PersonalCenterFragment);
        Screens.tap(me.findViewById(R.id.layout_user_head));
        Activity login = Screens.follow(me);
        assertTrue(Screens.shown(login) instanceof LoginFragment);
        return login;
    }

    /** Fails unless the password field shows dots for what is typed. */
    static void dots(Activity a, int id) {
        TextView field = a.findViewById(id);
        // The failure message names the field by its resource entry name, e.g.
        // et_login_input_password.
        assertTrue(a.getResources().getResourceEntryName(id) + " shows what is typed",
                field.getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod);
    }

    private static void logIn(Activity login, String account, String password) throws Exception {
        type(login, R.id.et_login_input_account, account);
        type(login, R.id.et_login_input_password, password);
        Screens.tap(login.findViewById(R.id.tv_login_btn));
    }

    @Test
    public void b1LogInWithPassword() throws Exception {
        Activity login = loginScreen();
        dots(login, R.id.et_login_input_password);
        logIn(login, Account.MOBILE, Account.PASSWORD);
        // Both the status flag and the closing of the log-in screen are required.
        Ui.waitUntil("signed in", () -> LoginStatusManager.getInstance().getLoginStatus() && login.isFinishing());
        // The profile is fetched as the app's session, so it shows which account is signed in.
        assertTrue(StubServerProcess.getAsApp("my/account/profile").contains("\"mobile\":\"13800000001\""));
    }

    @Test
    public void b1WrongPasswordEmptyAccountAndNoPassword() throws Exception {
        Activity login = loginScreen();
        logIn(login, Account.MOBILE, "wrong1");
        // The first attempt must be refused with the server's wrong-password toast.
        Ui.waitUntil("refused", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("密码错误"));
        // Clearing the account field disables the log-in button.
        type(login, R.id.et_login_input_account, "");
        assertFalse(login.findViewById(R.id.tv_login_btn).isEnabled());
        // This number is not signed in by password; the app shows a dialog offering code log-in
        // and stays signed out.
        logIn(login, "13800000003", "abc123");
        Ui.waitUntil("code log-in offered", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(LoginStatusManager.getInstance().getLoginStatus());
        assertFalse(login.isFinishing());
        // The positive button leads to the code log-in pre-page, where the number is typed again
        // and a code is sent.
        Screens.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        Activity pre = Screens.follow(login);
        assertTrue(Screens.shown(pre) instanceof DynamicCodeLoginFragmentPre);
        Activity codePage = codePage(pre);
        type(codePage, R.id.et_input_code, code("13800000003"));
        Screens.tap(codePage.findViewById(R.id.tv_dynamic_code_login));
        Ui.waitUntil("signed in by code", () -> LoginStatusManager.getInstance().getLoginStatus());
    }

    /** The code log-in page for 13800000003, once its SMS code is sent. */
    private Activity codePage() throws Exception {
        // Reaches the code page through the log-in screen's code log-in link.
        Activity login = loginScreen();
        Screens.tap(login.findViewById(R.id.tv_login_by_dynamic_code));
        return codePage(Screens.follow(login));
    }

    private Activity codePage(Activity pre) throws Exception {
        // Waits until the country code text is filled in, which shows the country list has loaded.
        Ui.waitUntil("countries", () -> ((TextView) pre.findViewById(R.id.tv_country_code)).getText().length() > 0);
        // The domestic page has no switch between e-mail and phone.
        assertFalse(Ui.shows(Ui.root(pre), "Register via"));
        type(pre, R.id.register_et_userName, "13800000003");
        Screens.tap(pre.findViewById(R.id.tv_register_next));
        return Screens.follow(pre);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void b2LogInWithSmsCode() throws Exception {
        Activity codePage = codePage();
        TextView resend = codePage.findViewById(R.id.tv_resend_code);
        // Advances the clock 61 s so that the first countdown is over and the button offers a
        // resend.
        Ui.settle(61000);
        assertEquals("Resend code", resend.getText().toString());
        Ui.readable(resend);
        // Kept to prove that the resend issued a new code.
        String first = code("13800000003");
        Screens.tap(resend);
        Ui.waitUntil("code sent again", () -> !code("13800000003").equals(first));
        type(codePage, R.id.et_input_code, code("13800000003"));
        Screens.tap(codePage.findViewById(R.id.tv_dynamic_code_login));
        Ui.waitUntil("signed in", () -> LoginStatusManager.getInstance().getLoginStatus());
        assertTrue(StubServerProcess.getAsApp("my/account/profile").contains("\"mobile\":\"13800000003\""));
    }

    @Test
    public void b2LogInWithVoiceCode() throws Exception {
        Activity codePage = codePage();
        Screens.tap(codePage.findViewById(R.id.tv_login_voice_code));
        Activity voicePage = Screens.follow(codePage);
        assertTrue(Screens.shown(voicePage) instanceof DynamicCodeLoginVoiceCodeFragment);
        // The form comes first: its code field and Done lie whole in the window before any scrolling.
        assertTrue("the code field and Done lie in the window", ProductJobsTest.wholeInWindow(voicePage.findViewById(R.id.et_input_code))
                && ProductJobsTest.wholeInWindow(voicePage.findViewById(R.id.tv_register_complete)));
        type(voicePage, R.id.et_input_code, code("13800000003"));
        Screens.tap(voicePage.findViewById(R.id.tv_register_complete));
        Ui.waitUntil("signed in", () -> LoginStatusManager.getInstance().getLoginStatus());
        assertTrue(StubServerProcess.getAsApp("my/account/profile").contains("\"mobile\":\"13800000003\""));
    }

    /** The app as first started abroad, signed out: no version status kept, the server's location the US. */
    private void goAbroad() throws Exception {
        // The server's location is set to the US and the kept status cleared before the restart,
        // so the new process decides its mode afresh; the wait ends once the status is 1.
        StubServerProcess.get("__test/config?country=US");
        com.tordevan.base.GlobalInfo.setSharePreference(mHome, "INTERNATIONAL_VERSION_STATUS", "");
        Account.logOut();
        StartupJobsTest.resetProcess();
        mHome = Screens.startApp();
        Ui.waitUntil("abroad", () -> InternationalTypeManager.getInstance().getInternationalVersionStatus() == 1);
    }

    private static void comeHome() throws Exception {
        StubServerProcess.get("__test/config?country=CN");
        // Resets both the server's location and the in-process status, because the singleton
        // survives into later tests.
        InternationalTypeManager.getInstance().setInternationalVersionStatus(0);
    }

    @Test
    public void b2AbroadLogInWithSmsCodeShowsOnlyWiredControls() throws Exception {
        goAbroad();
        try {
            Activity login = loginScreen();
            Screens.tap(login.findViewById(R.id.tv_login_by_dynamic_code));
            Activity pre = Screens.follow(login);
            assertTrue(Screens.shown(pre) instanceof DynamicCodeLoginFragmentPre);
            Activity codePage = codePage(pre);
            // Every unwired label is checked on both the pre-page and the code page.
            for (Activity page : new Activity[]{pre, codePage}) {
                for (String unwired : new String[]{"Register", "Log in with password", "Get code by voice call", "Log in with WeChat",
                        "Log in with QQ", "Log in with Alipay", "Log in with Taobao", "Log in with Weibo"}) {
                    assertFalse(unwired, Ui.shows(Ui.root(page), unwired));
                }
            }
            type(codePage, R.id.et_input_code, code("13800000003"));
            Screens.tap(codePage.findViewById(R.id.tv_dynamic_code_login));
            Ui.waitUntil("signed in", () -> LoginStatusManager.getInstance().getLoginStatus());
            assertTrue(StubServerProcess.getAsApp("my/account/profile").contains("\"mobile\":\"13800000003\""));
        } finally {
            comeHome();
        }
    }

    @Test
    public void b3ThirdPartySignInCancelled() throws Exception {
        Activity login = loginScreen();
        // Each provider's tap must end in a toast; the toasts are reset before each tap so that an
        // earlier toast cannot satisfy the wait.
        for (int id : new int[]{R.id.layout_login_qq, R.id.layout_login_wechat, R.id.layout_login_sina, R.id.layout_login_taobao}) {
            ShadowToast.reset();
            Screens.tap(login.findViewById(id));
            Ui.waitUntil("cancelled", () -> ShadowToast.getTextOfLatestToast() != null);
        }
        // Alipay opens an activity that is already finishing, so its RESULT_CANCELED is fed back
        // to the log-in activity by hand.
        Screens.tap(login.findViewById(R.id.layout_login_zhifubao));
        Activity alipay = Screens.follow(login);
        assertTrue(alipay.isFinishing());
        ShadowToast.reset();
        org.robolectric.Shadows.shadowOf(login).receiveResult(alipay.getIntent(), Activity.RESULT_CANCELED, null);
        Ui.waitUntil("alipay cancelled", () -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(LoginStatusManager.getInstance().getLoginStatus());
    }

    @Test
    public void b11FlaggedLogInOpensVerification() throws Exception {
        Activity login = loginScreen();
        // The stub flags the next log-in, so it opens the verification web page and does not sign
        // in.
        StubServerProcess.get("__test/verifyNext");
        logIn(login, Account.MOBILE, Account.PASSWORD);
        Ui.waitUntil("verification page", () -> org.robolectric.Shadows.shadowOf(login.getApplication()).peekNextStartedActivity() != null);
        Activity verify = Screens.follow(login);
        assertTrue(Screens.shown(verify) instanceof WebVerifyFragment);
        Ui.waitUntil("page loads", () -> StartupJobsTest.loads(verify, "web/verify/v"));
        assertFalse(LoginStatusManager.getInstance().getLoginStatus());
    }

    /** The account security screen of a newly registered user, reached from the "my" tab and settings. */
    private Activity accountSecurity(String mobile) throws Exception {
        // Signs in through Account, then walks "my" → settings → account security.
        Account.logIn(mHome, mobile, Account.PASSWORD);
        Screens.tap(mHome.findViewById(R.id.footer_layout_myAccount));
        Activity me = Screens.follow(mHome);
        Screens.tap(me.findViewById(R.id.layout_setting));
        Activity settings = Screens.follow(me);
        Screens.tap(settings.findViewById(R.id.layout_account_security));
        Activity security = Screens.follow(settings);
        assertTrue(Screens.shown(security) instanceof AccountSecurityFragment);
        return security;
    }

    /** Whether the latest message box (InformationBox.showBox) shows the text. */
    static boolean boxShows(String text) {
        android.app.AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
        // Reads the message of the shadowed dialog, so the title and buttons do not count.
        return box != null && box.isShowing() && String.valueOf(org.robolectric.Shadows.shadowOf(box).getMessage()).contains(text);
    }

    /** Fails unless the word's line stands in the middle of its view, across and down, to 2 px. */
    static void centred(TextView word) {
        android.text.Layout line = word.getLayout();
        float left = word.getTotalPaddingLeft() + line.getLineLeft(0), right = word.getWidth() - word.getTotalPaddingLeft() - line.getLineRight(0);
        // top is the top padding; bottom is what remains below the line.
        float top = word.getTotalPaddingTop(), bottom = word.getHeight() - top - line.getHeight();
        assertTrue(word.getText() + " stands " + left + " px from its left, " + right + " px from its right", Math.abs(left - right) <= 2);
        assertTrue(word.getText() + " stands " + top + " px from its top, " + bottom + " px from its bottom", Math.abs(top - bottom) <= 2);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void b4FirstThirdPartyLogInBindsAPhoneOrAbroadAnEmail() throws Exception {
        // ShareSDK test users make a QQ or Facebook tap sign in as the given outer id, which is
        // new on each run, so this is that user's first log-in.
        cn.sharesdk.framework.Platform qq = cn.sharesdk.framework.ShareSDK.getPlatform(cn.sharesdk.tencent.qq.QQ.NAME);
        cn.sharesdk.framework.Platform facebook = cn.sharesdk.framework.ShareSDK.getPlatform(cn.sharesdk.facebook.Facebook.NAME);
        java.util.HashMap<String, Object> info = new java.util.HashMap<>();
        info.put("figureurl_qq_2", "");
        String outerId = "qq" + System.nanoTime();
        qq.setTestUser(outerId, "QQ用户", "", info);
        // A number built from the clock, so that each run binds a number the stub has not seen.
        String mobile = "137" + (10000000 + System.nanoTime() % 90000000);
        try {
            Activity login = loginScreen();
            Screens.tap(login.findViewById(R.id.layout_login_qq));
            Ui.waitUntil("bind phone page", () -> org.robolectric.Shadows.shadowOf(login.getApplication()).peekNextStartedActivity() != null);
            Activity bind = Screens.follow(login);
            assertTrue(Screens.shown(bind) instanceof LoginBindMobileFragment);
            Ui.waitUntil("countries", () -> ((TextView) bind.findViewById(R.id.tv_country_code)).getText().toString().contains("86"));
            type(bind, R.id.et_userName, mobile);
            Screens.tap(bind.findViewById(R.id.btn_register));
            Activity validate = Screens.turn(Screens.follow(bind));
            assertEquals("the number on the turned page", mobile, ((TextView) validate.findViewById(R.id.tv_moblie)).getText().toString());
            // Get code reads in its countdown and after it, back on a ground of its own.
            TextView getCode = validate.findViewById(R.id.tv_getCheckedCode);
            View register = validate.findViewById(R.id.btn_register);
            Ui.readable(getCode);
            // The background behind Get code while it is counting, compared with the one after the
            // countdown.
            String counting = Ui.ground(validate, getCode);
            // Counting, after, and counting again once tapped: one size, its word in its middle, Register still.
            java.util.function.Supplier<String> box = () -> getCode.getWidth() + "x" + getCode.getHeight() + ", Register at " + register.getTop();
            String before = box.get();
            // Idles the main looper 61 s so that the countdown ends.
            org.robolectric.shadows.ShadowLooper.idleMainLooper(61, java.util.concurrent.TimeUnit.SECONDS);
            Ui.readable(getCode);
            assertNotEquals("the ground of Get code after its countdown", counting, Ui.ground(validate, getCode));
            assertEquals("Get code's size and Register's place, counting and after", before, box.get());
            centred(getCode);
            ShadowToast.reset();
            Screens.tap(getCode);
            Ui.waitUntil("a new countdown", () -> !getCode.isEnabled());
            // Waits for the server's success toast for the new code request.
            Ui.waitUntil("the server's answer shown", () -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
            Ui.settle(100);
            assertEquals("Get code's size and Register's place, after and counting again", before, box.get());
            centred(getCode);
            type(validate, R.id.et_checkedCode, code(mobile));
            Screens.tap(validate.findViewById(R.id.btn_register));
            Ui.waitUntil("signed in", () -> LoginStatusManager.getInstance().getLoginStatus());
            Activity bound = Screens.follow(validate);
            assertTrue(Screens.shown(bound) instanceof LoginBindInfoFragment);
            waitShows(bound, "You are signed in, and " + mobile + " is now bound to your QQ account.");
            // The server stores the bound number masked as its first three digits followed by
            // ****.
            assertTrue(StubServerProcess.getAsApp("my/account").contains("\"encryptMobile\":\"" + mobile.substring(0, 3) + "****"));
            assertTrue(StubServerProcess.getAsApp("my/account").contains("\"nickName\":\"QQ用户\""));

            // Abroad, a first Facebook log-in binds an e-mail, and the page names that e-mail.
            facebook.setTestUser("fb" + System.nanoTime(), "FB用户", StubServerProcess.start() + "img/fb_head.png", new java.util.HashMap<>());
            String email = "fb" + System.nanoTime() + "@example.com";
            goAbroad();
            Activity abroad = loginScreen();
            dots(abroad, R.id.et_login_input_password);
            Screens.tapText(abroad.getWindow().getDecorView(), "Log in with Facebook");
            Ui.waitUntil("bind e-mail page", () -> org.robolectric.Shadows.shadowOf(abroad.getApplication()).peekNextStartedActivity() != null);
            Activity byEmail = Screens.follow(abroad);
            assertTrue(Screens.shown(byEmail) instanceof LoginBindEmailFragment);
            Ui.roundPicture("the Facebook head picture, as big as its placeholder", byEmail.findViewById(R.id.imageHeader), "48x48");
            type(byEmail, R.id.edit_emailAddress, email);
            Screens.tap(byEmail.findViewById(R.id.text_checked_code));
            // Waits for the stub to record a code for the e-mail before reading it.
            Ui.waitUntil("code sent", () -> StubServerProcess.get("__test/lastCode?target=" + email).contains("\"code\""));
            type(byEmail, R.id.edit_verify_code, code(email));
            dots(byEmail, R.id.edit_password);
            type(byEmail, R.id.edit_password, Account.PASSWORD);
            Screens.tap(byEmail.findViewById(R.id.btn_sign_up));
            Ui.waitUntil("signed in by e-mail", () -> LoginStatusManager.getInstance().getLoginStatus());
            waitShows(Screens.follow(byEmail), "You are signed in, and " + email + " is now bound to your Facebook account.");
        } finally {
            // Clears the private mTestUser field on both platforms by reflection, so that these
            // users do not carry over to other tests.
            java.lang.reflect.Field f = cn.sharesdk.framework.Platform.class.getDeclaredField("mTestUser");
            f.setAccessible(true);
            f.set(qq, null);
            f.set(facebook, null);
            comeHome();
        }
    }

    @Test
    public void b5RegisterWithPhone() throws Exception {
        String mobile = "136" + (10000000 + System.nanoTime() % 90000000);
        Activity login = loginScreen();
        Screens.tap(login.findViewById(R.id.tv_third_login_register));
        Activity request = Screens.follow(login);
        Ui.waitUntil("countries", () -> ((TextView) request.findViewById(R.id.tv_country_code)).getText().length() > 0);
        assertFalse(Ui.shows(Ui.root(request), "Register via"));
        View email = request.findViewById(R.id.et_input_email);
        // The domestic register page has no visible e-mail field.
        assertTrue(email == null || !email.isShown());
        type(request, R.id.register_et_userName, mobile);
        // by voice call: the voice page shows no third-party log-in or Register, which it does not wire
        Screens.tap(request.findViewById(R.id.tv_register_next));
        Activity complete = Screens.follow(request);
        // Opens the voice page from the code page and checks that it shows none of the unwired
        // controls.
        Activity voice = voicePage(complete, RegisterVoiceCodeFragment.class);
        // Both the code page and the voice page must hide the password as it is typed.
        dots(complete, R.id.et_set_password);
        dots(voice, R.id.et_set_password);
        type(voice, R.id.et_input_code, code(mobile));
        type(voice, R.id.et_set_password, "pass99");
        Screens.tap(voice.findViewById(R.id.tv_register_complete));
        Ui.waitUntil("registered and signed in", () -> LoginStatusManager.getInstance().getLoginStatus());
        assertTrue(StubServerProcess.getAsApp("my/account/profile").contains("\"mobile\":\"" + mobile + "\""));
    }

    /** "Get code by voice call" on the code page opens the voice page, which shows no third-party log-in or Register, as it does not wire them. */
    private static Activity voicePage(Activity codePage, Class<?> page) throws Exception {
        // Opens the voice page by its visible text.
        Screens.tapText(Ui.root(codePage), "Get code by voice call");
        Ui.waitUntil("voice page", () -> org.robolectric.Shadows.shadowOf(codePage.getApplication()).peekNextStartedActivity() != null);
        Activity voice = Screens.follow(codePage);
        assertTrue(page.isInstance(Screens.shown(voice)));
        for (String unwired : new String[]{"Register", "Log in with WeChat", "Log in with QQ", "Log in with Alipay", "Log in with Taobao", "Log in with Weibo"}) {
            assertFalse(unwired, Ui.shows(Ui.root(voice), unwired));
        }
        return voice;
    }

    /** Asks the register page's code for the name typed, and registers with it and a password. */
    private static void register(Activity request, String name) throws Exception {
        // Requests the code with Next, reads it from the stub for that name, and completes with
        // password pass99.
        Screens.tap(request.findViewById(R.id.tv_register_next));
        Activity complete = Screens.follow(request);
        type(complete, R.id.et_input_code, code(name));
        type(complete, R.id.et_set_password, "pass99");
        Screens.tap(complete.findViewById(R.id.tv_register_complete));
        Ui.waitUntil("registered and signed in", () -> LoginStatusManager.getInstance().getLoginStatus());
    }

    @Test
    public void b5RegisteredNumberIsRefused() throws Exception {
        Activity login = loginScreen();
        Screens.tap(login.findViewById(R.id.tv_third_login_register));
        Activity request = Screens.follow(login);
        Ui.waitUntil("countries", () -> ((TextView) request.findViewById(R.id.tv_country_code)).getText().length() > 0);
        type(request, R.id.register_et_userName, Account.MOBILE);
        Screens.tap(request.findViewById(R.id.tv_register_next));
        // The test account already exists on the stub, so Next brings up an alert.
        Ui.waitUntil("already registered", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    /** Abroad the register page opens in its e-mail way: no number field; its phone way shows no e-mail field. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void b5AbroadRegisterByEmailOrPhone() throws Exception {
        goAbroad();
        try {
            String email = "reg" + System.nanoTime() + "@example.com";
            String mobile = "135" + (10000000 + System.nanoTime() % 90000000);
            // One round registers by e-mail and one by phone; each round signs out and restarts
            // the app so that loginScreen works again.
            for (String name : new String[]{email, mobile}) {
                Activity login = loginScreen();
                Screens.tap(login.findViewById(R.id.tv_third_login_register));
                Activity request = Screens.follow(login);
                Ui.waitUntil("countries", () -> ((TextView) request.findViewById(R.id.tv_country_code)).getText().length() > 0);
                // In the e-mail way, the number field is hidden.
                assertFalse(request.findViewById(R.id.register_et_userName).isShown());
                if (name.equals(mobile)) {
                    Screens.tapText(Ui.root(request), "Register via phone");
                    Ui.readable(request.findViewById(R.id.tv_register_via_phone));
                    assertFalse(request.findViewById(R.id.et_input_email).isShown());
                }
                type(request, name.equals(email) ? R.id.et_input_email : R.id.register_et_userName, name);
                register(request, name);
                assertTrue(StubServerProcess.getAsApp("my/account/profile").contains(name.equals(email) ? email : "\"mobile\":\"" + mobile + "\""));
                Account.logOut();
                mHome = Screens.startApp();
            }
        } finally {
            comeHome();
        }
    }

    @Test
    public void b6RecoverForgottenPassword() throws Exception {
        // Account.register returns the mobile number of a new account.
        String mobile = Account.register();
        Activity login = loginScreen();
        Screens.tap(login.findViewById(R.id.tv_login_forget_password));
        Activity forgot = Screens.follow(login);
        // The forgot page must not show a Get code control.
        assertFalse("the page shows fields its code never wires", Ui.shows(forgot.getWindow().getDecorView(), "Get code"));
        type(forgot, R.id.et_userName, mobile);
        Screens.tap(forgot.findViewById(R.id.btn_next));
        Activity set = Screens.follow(forgot);
        // by voice call: the voice page opens
        voicePage(set, GetPasswordBackVoiceCodeFragment.class).finish();
        type(set, R.id.et_input_code, code(mobile));
        dots(set, R.id.et_set_password);
        type(set, R.id.et_set_password, "newpw8");
        Screens.tap(set.findViewById(R.id.tv_set_password_complete));
        // After the reset, the set and forgot pages close and the log-in screen stays open.
        Ui.waitUntil("back to the log-in page", () -> set.isFinishing() && forgot.isFinishing() && !login.isFinishing());
        Account.logIn(mHome, mobile, "newpw8");
        assertTrue(LoginStatusManager.getInstance().getLoginStatus());

        // Abroad the page opens in its e-mail way: no phone field or country picker; its phone way shows no e-mail field; neither the domestic field or Next.
        goAbroad();
        try {
            Activity abroad = loginScreen();
            Screens.tap(abroad.findViewById(R.id.tv_login_forget_password));
            Activity forgotAbroad = Screens.follow(abroad);
            Ui.waitUntil("countries", () -> ((TextView) forgotAbroad.findViewById(R.id.tv_country_code)).getText().length() > 0);
            assertTrue(forgotAbroad.findViewById(R.id.et_input_email).isShown());
            // None of these may show in the e-mail way; a view that is absent also passes.
            for (int id : new int[]{R.id.register_et_userName, R.id.layout_selectCountry, R.id.et_userName, R.id.btn_next}) {
                View v = forgotAbroad.findViewById(id);
                assertTrue(forgotAbroad.getResources().getResourceEntryName(id) + " shows in the e-mail way", v == null || !v.isShown());
            }
            Screens.tapText(Ui.root(forgotAbroad), "Reset by phone");
            assertFalse(forgotAbroad.findViewById(R.id.et_input_email).isShown());
            for (int id : new int[]{R.id.et_userName, R.id.btn_next}) {
                View v = forgotAbroad.findViewById(id);
                assertTrue(forgotAbroad.getResources().getResourceEntryName(id) + " shows in the phone way", v == null || !v.isShown());
            }
            // The abroad phone way uses register_et_userName and tv_register_next, not the
            // domestic et_userName and btn_next.
            type(forgotAbroad, R.id.register_et_userName, mobile);
            Screens.tap(forgotAbroad.findViewById(R.id.tv_register_next));
            Ui.waitUntil("set password page", () -> org.robolectric.Shadows.shadowOf(forgotAbroad.getApplication()).peekNextStartedActivity() != null);
            assertTrue(Screens.shown(Screens.follow(forgotAbroad)) instanceof GetPasswordBackSetPasswordFragment);
        } finally {
            comeHome();
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void b7b8ChangePasswordFromAccountSecurity() throws Exception {
        String mobile = Account.register();
        Activity security = accountSecurity(mobile);
        // The masked number keeps the first three and last four digits, e.g. 13812345678 shows as
        // 138****5678.
        waitShows(security, mobile.substring(0, 3) + "****" + mobile.substring(7));
        assertTrue(Ui.shows(security.findViewById(R.id.layout_bind_mobile), mobile.substring(0, 3) + "****"));
        ViewGroup balance = security.findViewById(R.id.modify_balance_password);
        // Waits until the balance-password row's state text is filled in.
        Ui.waitUntil("the balance password's state", () -> ((TextView) balance.getChildAt(1)).length() > 0);
        Ui.wordsApart((View) balance.getParent());
        Screens.tap(security.findViewById(R.id.modify_password));
        Activity change = Screens.follow(security);
        for (int id : new int[]{R.id.et_originPasswrod, R.id.et_newPassword, R.id.et_confirmNewPassword}) {
            dots(change, id);
        }
        type(change, R.id.et_originPasswrod, Account.PASSWORD);
        type(change, R.id.et_newPassword, "chg777");
        type(change, R.id.et_confirmNewPassword, "chg777");
        Screens.tap(change.findViewById(R.id.btn_next));
        // A password change signs the user out; signing in with the new password proves that it
        // took effect.
        Ui.waitUntil("signed out", () -> !LoginStatusManager.getInstance().getLoginStatus());
        Account.logIn(mHome, mobile, "chg777");
        assertTrue(LoginStatusManager.getInstance().getLoginStatus());
    }

    @Test
    public void b7WrongOldPasswordIsRefused() throws Exception {
        Activity security = accountSecurity(Account.register());
        Screens.tap(security.findViewById(R.id.modify_password));
        Activity change = Screens.follow(security);
        type(change, R.id.et_originPasswrod, "nope00");
        type(change, R.id.et_newPassword, "chg777");
        type(change, R.id.et_confirmNewPassword, "chg777");
        Screens.tap(change.findViewById(R.id.btn_next));
        // The wrong old password is refused in a message box, and the user stays signed in.
        Ui.waitUntil("refused", () -> boxShows("原密码错误"));
        assertTrue(LoginStatusManager.getInstance().getLoginStatus());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void b9BindEmail() throws Exception {
        String email = "u" + System.nanoTime() + "@example.com";
        Activity security = accountSecurity(Account.register());
        Screens.tap(security.findViewById(R.id.layout_bind_email));
        Activity auth = Screens.follow(security);
        type(auth, R.id.et_phone, email);
        Screens.tap(auth.findViewById(R.id.tv_getCheckedCode));
        // Waits for the stub to record a code for the e-mail.
        Ui.waitUntil("code sent", () -> StubServerProcess.get("__test/lastCode?target=" + email).contains("code"));
        // The countdown over, the word is back on its ground and reads there.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(61, java.util.concurrent.TimeUnit.SECONDS);
        TextView getCode = auth.findViewById(R.id.tv_getCheckedCode);
        Screens.bringIntoWindow(getCode);
        Ui.readable(getCode);
        // The second countdown's grey word reads on that same ground.
        Screens.tap(getCode);
        Ui.waitUntil("the second countdown", () -> !getCode.isEnabled());
        Ui.readable(getCode);
        type(auth, R.id.et_checkedCode, code(email));
        Screens.tap(auth.findViewById(R.id.btn_confirm));
        Activity back = Screens.follow(auth);
        waitShows(back, email.charAt(0) + "***@example.com");
    }

    @Test
    public void b10BindQqCancelled() throws Exception {
        Activity security = accountSecurity(Account.register());
        Screens.tap(security.findViewById(R.id.bind_account));
        Activity bind = Screens.follow(security);
        View list = bind.getWindow().getDecorView();
        // Waits until the account list has loaded its QQ and Weibo rows.
        Ui.waitUntil("accounts", () -> Ui.rowsShow(list, "QQ") && Ui.rowsShow(list, "新浪微博"));
        // The expected names of the first four rows, in order.
        String[] names = {"QQ", "微信", "新浪微博", "淘宝"};
        for (int i = 0; i < names.length; i++) {
            View row = ((ViewGroup) bind.findViewById(R.id.list_bind_account)).getChildAt(i);
            assertTrue(names[i] + "'s row shows whole in the window", row != null && ProductJobsTest.wholeInWindow(row) && Ui.texts(row).contains(names[i]));
            View logo = row.findViewById(R.id.img_bind_account_logo);
            assertEquals(names[i] + "'s logo size", "30x30", logo.getWidth() + "x" + logo.getHeight());
            assertTrue(names[i] + "'s name and Bind account show whole", ProductJobsTest.wholeInWindow(row.findViewById(R.id.tv_bind_account_name)) && ProductJobsTest.wholeInWindow(row.findViewById(R.id.tv_bind_account)));
        }
        ShadowToast.reset();
        Screens.tap(Ui.row(list, "QQ").findViewById(R.id.tv_bind_account));
        Ui.waitUntil("cancelled", () -> ShadowToast.getTextOfLatestToast() != null);
        // After the cancelled bind, the server still reports QQ as unbound, with an empty
        // nickname.
        assertTrue(StubServerProcess.getAsApp("my/account").contains("\"bound\":false,\"nickName\":\"\",\"boundIcon\""));
    }
}
