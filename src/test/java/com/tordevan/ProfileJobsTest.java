/*
 * Robolectric tests that drive the app's "my" tab and the screens reached from it: sign-in state,
 * profile edits, wish list, settings, notifications, the questionnaire, the about page and the
 * share sheet. Each test starts the app, signs in where needed, and moves between activities with
 * open, myTab and Screens.follow. It then asserts on views, toasts and dialogs. Many tests reopen
 * a screen after a change, so the check reads data loaded again from the stub server rather than
 * the state left in the old view. The static helpers below are shared by several tests and depend
 * on Robolectric's record of the latest dialog and toast.
 */
package com.tordevan;

import static com.tordevan.RewardJobsTest.myTab;
import static com.tordevan.RewardJobsTest.open;
import static com.tordevan.testing.Ui.root;
import static com.tordevan.testing.Ui.waitShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.tordevan.base.GlobalInfo;
import com.tordevan.base.JumpUtil;
import com.tordevan.base.ui.NewCommonTitleBar;
import com.tordevan.base.ui.SystemNotificationFragment;
import com.tordevan.testing.Account;
import com.tordevan.testing.Screens;
import com.tordevan.testing.StubServerProcess;
import com.tordevan.testing.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The "my" tab, profile, wish list, settings, notifications, questionnaire and sharing. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    /**
     * The view under id is cast to TextView, so the id must name a TextView in the activity, or
     * the call throws.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A new user, signed in, on the "my" tab. */
    static Activity newUserOnMyTab(MainActivity home) throws Exception {
        // Registering first gives each caller an account of its own, unlike the shared
        // BALANCE_USER used where fixed profile numbers are checked.
        Account.logIn(home, Account.register(), Account.PASSWORD);
        return myTab(home);
    }

    /** The user goes to the home tab and back to the "my" tab, which then reloads. */
    static Activity myTabAgain(Activity my) throws Exception {
        // Going through the home tab makes myTab open the "my" tab again, which is how tests see
        // data reloaded after a change.
        return myTab(open(my, R.id.footer_layout_home));
    }

    /**
     * Relies on an AlertDialog having been shown: Robolectric's latest one is taken and its
     * positive button tapped.
     */
    static void okInLatestDialog() throws Exception {
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        Screens.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void myTabShowsTheSignedInUser() throws Exception {
        MainActivity home = Screens.startApp();
        Account.logIn(home, RewardJobsTest.BALANCE_USER, Account.PASSWORD);
        Activity my = myTab(home);
        // The profile arrives from the server after the tab opens, so the name is awaited; the
        // points are read only after that wait.
        Ui.waitUntil("the user's profile", () -> "小可".equals(text(my, R.id.tv_personal_center_user_name)));
        assertEquals("88", text(my, R.id.tv_my_points));
        // The grade fills in separately from the name, so it gets a wait of its own.
        Ui.waitUntil("the user's grade", () -> "美妆新星".equals(text(my, R.id.img_user_level)));
        assertEquals("0", text(my, R.id.tv_user_info_follow_count));
        Ui.wordsApart((View) my.findViewById(R.id.layout_user_head).getParent());
        Activity coupons = open(my, R.id.layout_my_coupon);
        assertTrue(Screens.shown(coupons) instanceof MyCouponFragment);
        // Tabs in screen order: unused, used, expired; the code below indexes into this array.
        int[] tabs = {R.id.layout_user_coupon, R.id.layout_used_coupon, R.id.layout_expire_user_coupon};
        // The counts show in brackets once loaded, so a "(" in the last tab means the list data
        // has come back.
        Ui.waitUntil("the coupon counts", () -> Ui.shows(coupons.findViewById(tabs[2]), "("));
        // On opening, the first tab is the chosen one; after tapping the second, chosenTab checks
        // that exactly that one is marked among the three.
        ProductJobsTest.chosenTab(coupons, tabs[0], tabs);
        Screens.tap(coupons.findViewById(tabs[1]));
        ProductJobsTest.chosenTab(coupons, tabs[1], tabs);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void logOutInSettingsSignsTheUserOut() throws Exception {
        MainActivity home = Screens.startApp();
        Activity my = newUserOnMyTab(home);
        Activity setting = open(my, R.id.layout_setting);
        Ui.wordsApart((View) setting.findViewById(R.id.layout_about).getParent());
        String homeSwitch = setting.getString(R.string.setting_home_switch);
        // The first tap turns the home switch on, sets the uniform-style home, and ticks cb_item;
        // the second tap turns it back to the origin style.
        Screens.tapText(root(setting), homeSwitch);
        assertTrue(((CheckBox) setting.findViewById(R.id.cb_item)).isChecked());
        assertEquals(HomeTypeManager.HOME_TYPE_UNIFORM_STYLE, HomeTypeManager.getInstance().getHomeType());
        Screens.tapText(root(setting), homeSwitch);
        assertEquals(HomeTypeManager.HOME_TYPE_ORIGIN, HomeTypeManager.getInstance().getHomeType());
        // Logging out must both finish the settings screen and clear the global login flag.
        Screens.tap(setting.findViewById(R.id.btn_logout));
        assertTrue(setting.isFinishing());
        assertFalse(GlobalInfo.getInstance().getLoginStatus());
        // After the reload the header shows the login prompt, and the coupon entry leads to
        // LoginFragment instead of the coupons.
        my = myTabAgain(my);
        assertEquals(my.getString(R.string.personal_center_login), text(my, R.id.tv_personal_center_user_name));
        assertTrue(Screens.shown(open(my, R.id.layout_my_coupon)) instanceof LoginFragment);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void profileSavesTheNewNickname() throws Exception {
        MainActivity home = Screens.startApp();
        Activity my = newUserOnMyTab(home);
        Activity profile = open(my, R.id.layout_user_head);
        Screens.tap(profile.findViewById(R.id.layout_userName));
        Ui.wordsApart(profile.findViewById(R.id.layout_clean_edit));
        // The clear label, not the keyboard, is what must empty the nickname field.
        Screens.tapText(root(profile), profile.getString(R.string.search_bar_clear));
        assertEquals("", text(profile, R.id.edit_userName));
        Screens.type(profile.findViewById(R.id.edit_userName), "新昵称小新");
        // The title bar's right view is the save action; saving finishes the profile screen and
        // shows the confirm toast.
        Screens.tap(((NewCommonTitleBar) profile.findViewById(R.id.title_bar_person_info)).getRightView());
        Ui.waitUntil("the save", profile::isFinishing);
        assertEquals(profile.getString(R.string.account_user_confirm_ok), ShadowToast.getTextOfLatestToast());
        // The nickname is read on a reloaded "my" tab, so it must come from the server, not the
        // edited field.
        Activity again = myTabAgain(my);
        Ui.waitUntil("the new nickname from the server", () -> "新昵称小新".equals(text(again, R.id.tv_personal_center_user_name)));
    }

    @Test
    public void profileNeedsANicknameAndItsPhotoPickerCanEndCancelled() throws Exception {
        MainActivity home = Screens.startApp();
        Activity profile = open(newUserOnMyTab(home), R.id.layout_user_head);
        Screens.tap(profile.findViewById(R.id.layout_userName));
        // Two spaces count as empty: the save is refused with the nickname_is_empty toast and
        // nothing else is awaited.
        Screens.type(profile.findViewById(R.id.edit_userName), "  ");
        Screens.tap(((NewCommonTitleBar) profile.findViewById(R.id.title_bar_person_info)).getRightView());
        assertEquals(profile.getString(R.string.nickname_is_empty), ShadowToast.getTextOfLatestToast());
        // The avatar shows at the 50dp it is asked for, and a finger on it reaches its row; the photo editor (TuSDK) ends as cancelled here: nothing is uploaded.
        View avatar = profile.findViewById(R.id.image_avatar), row = profile.findViewById(R.id.layout_modify_avatar);
        assertEquals("the avatar", "50x50", avatar.getWidth() + "x" + avatar.getHeight());
        // The row's own listener is wrapped so the test can record that the click reached it while
        // the original handler still runs.
        View.OnClickListener edit = shadowOf(row).getOnClickListener();
        boolean[] reached = {false};
        row.setOnClickListener(v -> { reached[0] = true; edit.onClick(v); });
        Screens.finger(avatar);
        assertTrue("a finger on the avatar reaches its row", reached[0]);
        // Gives the cancelled photo editor time to return before checking that no upload progress
        // box is showing and no further activity was started.
        Ui.settle(300);
        Dialog upload = ShadowDialog.getLatestDialog();
        assertFalse(upload instanceof ProgressDialog && upload.isShowing());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void wishListShowsFavouritesAndRemovesOne() throws Exception {
        // Account.newUser returns the home screen already signed in as a fresh user, so the wish
        // list starts empty.
        MainActivity home = Account.newUser();
        for (String id : new String[] {"1", "2"}) {
            Activity detail = ShopFlows.product(home, id);
            // Scrolling to "Brand page" brings the Favourite action into the product list before
            // tapping it.
            Ui.scrollTo(ShopFlows.list(detail, R.id.lv_productDetail), "Brand page");
            // Clearing toasts first means the wait below sees only this product's add, not the one
            // before.
            ShadowToast.reset();
            Screens.tapText(ShopFlows.list(detail, R.id.lv_productDetail), "Favourite");
            Ui.waitUntil("added", () -> ShopFlows.toast() != null);
        }
        Activity my = myTab(home);
        Activity wishes = open(my, R.id.layout_my_favourite);
        waitShows(wishes, "兰蔻小黑瓶精华肌底液");
        assertTrue(Ui.shows(root(wishes), "兰蔻菁纯面霜"));
        ((View) Screens.findText(root(wishes), "兰蔻菁纯面霜").getParent()).performLongClick();
        android.app.AlertDialog box = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The buttons are measured by Ui.readable, so the box must be laid out first.
        Ui.waitUntil("the box laid out", () -> box.getButton(DialogInterface.BUTTON_NEGATIVE).getWidth() > 0);
        Ui.readable(box.getButton(DialogInterface.BUTTON_POSITIVE), box.getButton(DialogInterface.BUTTON_NEGATIVE));
        okInLatestDialog();
        Ui.waitUntil("the removal", () -> !Ui.shows(root(wishes), "兰蔻菁纯面霜"));
        // Opening the wish list again proves the server kept the removal, while the other
        // favourite stays.
        Activity again = open(my, R.id.layout_my_favourite);
        waitShows(again, "兰蔻小黑瓶精华肌底液");
        assertFalse(Ui.shows(root(again), "兰蔻菁纯面霜"));
    }

    @Test
    public void notifySettingsAreSaved() throws Exception {
        MainActivity home = Screens.startApp();
        Activity setting = open(newUserOnMyTab(home), R.id.layout_setting);
        Activity settings = open(setting, R.id.layout_notify_setting);
        waitShows(settings, "回复通知");
        CheckBox reply = replyBox(settings);
        // A new user's reply switch starts on.
        assertTrue(reply.isChecked());
        Screens.tap(reply);
        // replyBox is called again on each check instead of reusing reply, so a rebuilt row is
        // still found.
        Ui.waitUntil("the saved switch", () -> !replyBox(settings).isChecked());
        Activity again = open(setting, R.id.layout_notify_setting);
        waitShows(again, "回复通知");
        assertFalse(replyBox(again).isChecked());
        // The order switch stays on, so the tap changed only the reply setting.
        assertTrue(((CheckBox) ((View) Screens.findText(root(again), "订单通知").getParent()).findViewById(R.id.cb_item)).isChecked());
    }

    static CheckBox replyBox(Activity a) {
        // The switch is found from its label: the label's parent row holds the cb_item checkbox.
        return (CheckBox) ((View) Screens.findText(root(a), "回复通知").getParent()).findViewById(R.id.cb_item);
    }

    @Test
    public void feedbackIsSent() throws Exception {
        MainActivity home = Screens.startApp();
        Activity setting = open(newUserOnMyTab(home), R.id.layout_setting);
        Activity advise = open(setting, R.id.layout_user_suggestion);
        Screens.tap(advise.findViewById(R.id.layout_comboBox));
        // The feedback type is chosen from the combo box's list before the text is typed.
        Screens.tapText(root(advise), advise.getString(R.string.user_suggestion_type_question));
        Screens.type(advise.findViewById(R.id.et_questionText), "积分商城能多些小样吗？");
        Screens.type(advise.findViewById(R.id.et_userName), "小新");
        Screens.type(advise.findViewById(R.id.et_contact), "13912345678");
        Screens.tap(advise.findViewById(R.id.btn_commit));
        // The success toast comes only after the server answers, so it is awaited.
        Ui.waitUntil("the server's answer", () -> advise.getString(R.string.user_suggestion_commit_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void feedbackNeedsAText() throws Exception {
        MainActivity home = Screens.startApp();
        Activity advise = open(open(newUserOnMyTab(home), R.id.layout_setting), R.id.layout_user_suggestion);
        Screens.tap(advise.findViewById(R.id.layout_comboBox));
        Screens.tapText(root(advise), advise.getString(R.string.user_suggestion_type_question));
        Screens.type(advise.findViewById(R.id.et_userName), "小新");
        Screens.type(advise.findViewById(R.id.et_contact), "13912345678");
        Screens.tap(advise.findViewById(R.id.btn_commit));
        // Without the question text the commit stops at once with an alert whose message is the
        // no-content prompt.
        assertEquals(advise.getString(R.string.user_suggestion_type_no_content_prompt),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aboutShowsTheVersionAndChecksForUpdates() throws Exception {
        // The update button is enabled only while the server has a newer version than the app.
        StubServerProcess.get("__test/config?versionCode=2&versionDetails=" + java.net.URLEncoder.encode("修复若干问题", "UTF-8"));
        try {
            MainActivity home = Screens.startApp();
            // The app asks for the server's version at start; the wait ends once version 2 is
            // known.
            Ui.waitUntil("the server's version at start", () -> NewVersionDetecter.getInstance().getVersionOnServer() != null
                    && NewVersionDetecter.getInstance().getVersionOnServer().mVersionCode == 2);
            // Any box offered at start is noted, so updateOffered only accepts a new box raised by
            // the button.
            Dialog offered = ShadowAlertDialog.getLatestAlertDialog();
            // The settings item opens a list page, and the same id inside that list opens the
            // about page itself.
            Activity list = open(open(myTab(home), R.id.layout_setting), R.id.layout_about);
            Ui.wordsApart((View) list.findViewById(R.id.layout_brand_join).getParent());
            Activity about = open(list, R.id.layout_about);
            assertEquals(about.getString(R.string.app_version_update_local_version) + "1.0", text(about, R.id.tv_current_version));
            TextView update = about.findViewById(R.id.btn_update);
            Ui.readable(update);
            Screens.tap(update);
            // Tapping Update with a newer server version raises a fresh box showing the server's
            // notes.
            Ui.waitUntil("the server's version", () -> updateOffered(offered));
            // No newer version: Update is disabled, on a ground of its own that it still reads on.
            StubServerProcess.get("__test/config?versionCode=1");
            Screens.tap(update);
            Ui.waitUntil("the server's version now", () -> NewVersionDetecter.getInstance().getVersionOnServer().mVersionCode == 1);
            // A new about page is opened so the button reflects the version now on the server,
            // version 1.
            TextView disabled = open(list, R.id.layout_about).findViewById(R.id.btn_update);
            assertFalse(disabled.isEnabled());
            Ui.readable(disabled);
            // getCurrent reads the drawable for the button's present state; the disabled and
            // enabled backgrounds must differ in colour.
            assertFalse(((android.graphics.drawable.ColorDrawable) disabled.getBackground().getCurrent()).getColor()
                    == ((android.graphics.drawable.ColorDrawable) update.getBackground().getCurrent()).getColor());
        } finally {
            // Restores version 1 even when the test fails, so later tests start with no newer
            // version on the server.
            StubServerProcess.get("__test/config?versionCode=1");
        }
    }

    /** Whether a new-version box, other than the one given, shows the server's notes. */
    static boolean updateOffered(Dialog other) {
        Dialog box = ShadowAlertDialog.getLatestAlertDialog();
        // True only for a box that exists, is not the one given, is showing, and contains the
        // notes text.
        return box != null && box != other && box.isShowing() && Ui.shows(box.getWindow().getDecorView(), "修复若干问题");
    }

    @Test
    public void notificationCentreListsAGroupAndDeletesAMessage() throws Exception {
        MainActivity home = Screens.startApp();
        Activity my = newUserOnMyTab(home);
        Activity centre = open(my, R.id.layout_my_notify);
        // The centre shows this text first; the wait ensures the list has loaded before the group
        // is tapped.
        waitShows(centre, "新品小样可用积分兑换。");
        Screens.tapText(root(centre), "系统通知");
        Activity list = Screens.follow(centre);
        waitShows(list, "系统维护通知");
        assertTrue(Ui.shows(root(list), "积分商城上新"));
        View row = Screens.findText(root(list), "积分商城上新");
        // Climbs from the label to the first ancestor holding tv_delete, which is the swipeable
        // row.
        while (row.findViewById(R.id.tv_delete) == null) {
            row = (View) row.getParent();
        }
        swipeLeft(list, row);
        Screens.tap(row.findViewById(R.id.tv_delete));
        // The delete asks for confirmation; the right button of the latest dialog confirms.
        Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_right));
        Ui.waitUntil("the deletion", () -> !Ui.shows(root(list), "积分商城上新"));
        Activity again = open(my, R.id.layout_my_notify);
        // Reopening the centre must now show the maintenance text, where it showed 新品小样可用积分兑换。
        // before the deletion.
        waitShows(again, "今晚零点系统维护一小时。");
    }

    /** Drags a finger from the row's right edge to its left, as a user opens the row's menu. */
    static void swipeLeft(Activity a, View row) throws Exception {
        int[] at = new int[2];
        row.getLocationInWindow(at);
        // The finger runs along the row's vertical middle, in window coordinates.
        int y = at[1] + row.getHeight() / 2;
        long t = android.os.SystemClock.uptimeMillis();
        // For a row 1080 wide the x values are 1075, 1040, 1000, 920 and 20: a start near the
        // right edge, then moves leftward.
        int[] xs = {row.getWidth() - 5, row.getWidth() - 40, row.getWidth() - 80, row.getWidth() - 160, 20};
        for (int i = 0; i < xs.length; i++) {
            // Only the first event is a press; the rest are moves 20 ms apart.
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : android.view.MotionEvent.ACTION_MOVE;
            a.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 20, action, at[0] + xs[i], y, 0));
        }
        // The lift comes at x 20, 100 ms after the press here, ending the drag; Ui.frames then
        // lets the row's menu settle.
        a.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + xs.length * 20, android.view.MotionEvent.ACTION_UP, at[0] + 20, y, 0));
        Ui.frames(a);
    }

    @Test
    public void systemNotificationOpensItsDetail() throws Exception {
        MainActivity home = Screens.startApp();
        Account.logIn(home);
        Activity centre = open(myTab(home), R.id.layout_my_notify);
        Ui.waitRows(centre, "好用吗？");
        // The centre lists reply rows; the arrival notice must not appear among them.
        assertFalse("the product notice is no reply", Ui.rowsShow(root(centre), "到货提醒"));
        Screens.tapText(root(centre), "系统通知");
        Activity list = Screens.follow(centre);
        waitShows(list, "系统维护通知");
        Screens.tapText(root(list), "系统维护通知");
        // Tapping a system message opens a detail screen whose fragment shows the message body.
        Activity detail = Screens.follow(list);
        assertTrue(Screens.shown(detail) instanceof SystemNotificationFragment);
        assertTrue(Ui.shows(root(detail), "今晚零点系统维护一小时。"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void questionnaireIsAnsweredAndKept() throws Exception {
        MainActivity home = Screens.startApp();
        Activity my = newUserOnMyTab(home);
        // The "survey" jump with an empty parameter opens the questionnaire from the "my" tab.
        JumpUtil.onJumpHandler(my, "survey", "");
        Activity survey = Screens.follow(my);
        waitShows(survey, "干性");
        // An answer is chosen by its icon, found through the label's parent row.
        Screens.tap(((View) Screens.findText(root(survey), "油性").getParent()).findViewById(R.id.layout_icon));
        assertTrue("the chosen answer shows its mark", marked((View) Screens.findText(root(survey), "油性").getParent()));
        // The bottom button moves to the second page, whose answers include 美白.
        Screens.tap(survey.findViewById(R.id.btn_bottom));
        waitShows(survey, "美白");
        Ui.frames(survey);
        // Exactly one Back shows on the second page, and it returns the pager to page 0.
        assertEquals(1, java.util.Collections.frequency(Ui.texts(root(survey)), "Back"));
        Screens.tapText(root(survey), "Back");
        Ui.frames(survey);
        assertEquals(0, ((android.support.v4.view.ViewPager) survey.findViewById(R.id.viewpager_survey)).getCurrentItem());
        // Forward again to pick two answers on the second page, then the bottom button twice to
        // reach the send.
        Screens.tap(survey.findViewById(R.id.btn_bottom));
        Ui.frames(survey);
        Screens.tap(((View) Screens.findText(root(survey), "保湿").getParent()).findViewById(R.id.layout_icon));
        Screens.tap(((View) Screens.findText(root(survey), "美白").getParent()).findViewById(R.id.layout_icon));
        Screens.tap(survey.findViewById(R.id.btn_bottom));
        // Lets the page change finish before the final tap sends the answers.
        Ui.settle(300);
        Screens.tap(survey.findViewById(R.id.btn_bottom));
        Ui.waitUntil("the answers sent", survey::isFinishing);
        // Sending finishes the questionnaire and opens a screen showing SurveySuccessFragment.
        assertTrue(Screens.shown(Screens.follow(survey)) instanceof SurveySuccessFragment);

        JumpUtil.onJumpHandler(my, "survey", "");
        Activity again = Screens.follow(my);
        waitShows(again, "油性");
        // On a second opening the earlier answer is still marked, and Back on the first page
        // finishes the screen.
        assertTrue(marked((View) Screens.findText(root(again), "油性").getParent()));
        Screens.tapText(root(again), "Back");
        assertTrue(again.isFinishing());

        JumpUtil.onJumpHandler(my, "survey", "");
        Activity closed = Screens.follow(my);
        waitShows(closed, "油性");
        Ui.wordsApart(closed.findViewById(R.id.titleBar));
        // The title bar's close text also finishes the questionnaire.
        Screens.tapText(closed.findViewById(R.id.titleBar), closed.getString(R.string.popup_advertisement_close));
        assertTrue(closed.isFinishing());
    }

    /** Whether the answer shows its check mark: a picture, laid out and shown. */
    static boolean marked(View answer) {
        android.widget.ImageView mark = answer.findViewById(R.id.image_check);
        // A hidden mark, one without a picture, or one not yet laid out all count as unmarked.
        return mark.isShown() && mark.getDrawable() != null && mark.getWidth() > 0;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareSheetCopiesTheLinkAndPlatformsEndCancelled() throws Exception {
        MainActivity home = Screens.startApp();
        Activity detail = ShopFlows.product(home, "1");
        Activity share = open(detail, R.id.layout_share);
        // The share action on a product opens ShareEntryModuleActivity.
        assertTrue(share instanceof ShareEntryModuleActivity);
        Ui.wordsApart((View) share.findViewById(R.id.tv_copy).getParent());
        Screens.tap(share.findViewById(R.id.tv_copy));
        assertEquals(share.getString(R.string.share_platform_copy_completed), ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy action puts the shared data's URL on the clipboard and confirms it with a
        // toast.
        assertEquals(ShareEntryModuleActivity.ShareData.getInstance().mUrl, clipboard.getText().toString());
        Screens.tap(share.findViewById(R.id.layout_xinlang));
        // The platform share ends cancelled in the test, with the cancelled toast, and the share
        // screen stays open.
        Ui.waitUntil("the share's end", () -> share.getString(R.string.share_platform_share_cancelled).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(share.isFinishing());
    }
}
