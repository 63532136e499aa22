package com.tordevan.testing;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.tordevan.MainActivity;
import com.tordevan.StartupFragment;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.ui.ModuleActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Drives the app the way a user does: starts it, follows the activities it opens, taps views.
 * Robolectric records a started activity without creating it; follow() creates it.
 */
public final class Screens {

    private Screens() {
    }

    /** The app as a returning user opens it (guide already seen), once the home screen shows. */
    public static MainActivity startApp() throws Exception {
        StubServerProcess.start();
        // A screen an earlier test had the app start, but never opened, is no longer pending.
        com.tordevan.base.ui.FragmentSwitcher.getInstance().setNextFragment(null);
        GlobalInfo.setSharePreference(RuntimeEnvironment.getApplication(), StartupFragment.GUIDE_ACTIVITY,
                GlobalInfo.getInstance().getVersionName(RuntimeEnvironment.getApplication()));
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The start-up page goes on to home when its loads finish or its timer ends; home may come
        // in a new MainActivity (FragmentSwitcher.pushFragmentInMainActivity).
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            Ui.settle(100);
            Activity next = followIfStarted(activity);
            // A popup the app opens over home at start (an advert, products to review) is not home.
            if (next instanceof MainActivity) {
                activity = next;
            }
            Fragment shown = ((ModuleActivity) activity).getFragment();
            if (shown != null && !(shown instanceof StartupFragment)
                    && !shown.getClass().getSimpleName().equals("CheckHomeVersionFragment")) {
                return (MainActivity) activity;
            }
            org.robolectric.shadows.ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        throw new AssertionError("the home screen did not show: " + activity.getClass().getSimpleName() + " shows "
                + ((ModuleActivity) activity).getFragment() + ", home type " + com.tordevan.HomeTypeManager.getInstance().getHomeType());
    }

    /** Creates the activity that the app started last, and returns it. */
    public static Activity follow(Activity from) throws Exception {
        Activity next = followIfStarted(from);
        assertNotNull("no activity was started", next);
        return next;
    }

    private static Activity followIfStarted(Activity from) throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && type.isInstance(from)) {
            from.finish();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        Ui.settle(200);
        return controller.get();
    }

    /** The device turns: Android makes the activity again from what it saved. Returns the new one. */
    public static Activity turn(Activity activity) throws Exception {
        java.util.Collection<Activity> shown = new java.util.ArrayList<>(ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED));
        activity.recreate();
        Ui.settle(200);
        for (Activity a : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            if (!shown.contains(a)) {
                return a;
            }
        }
        throw new AssertionError("no activity made again");
    }

    /** The activity shows again once the one above it finished: paused and resumed, as Android does. */
    public static void resume(Activity activity) throws Exception {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        Ui.settle(200);
    }

    /** The fragment a ModuleActivity shows. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T shown(Activity activity) {
        return (T) ((ModuleActivity) activity).getFragment();
    }

    /** Taps the view as a user can: it must show in the window, brought there by its scrolling parent. */
    public static void tap(View view) throws Exception {
        bringIntoWindow(view);
        view.performClick();
        Ui.settle(100);
    }

    /** A finger put down on the view's middle and lifted, through its window as the device delivers a touch. */
    public static void finger(View view) throws Exception {
        bringIntoWindow(view);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        fingerAt(view, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }

    /** A finger put down and lifted at a point of the window that holds the view. */
    public static void fingerAt(View inWindow, float x, float y) throws Exception {
        long t = android.os.SystemClock.uptimeMillis();
        inWindow.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        inWindow.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        // a list takes the tap once its pressed state has shown, so the clock runs on
        org.robolectric.shadows.ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        Ui.settle(200);
    }

    /** Drags a finger on the window from one height to another, as a user scrolls or pulls. */
    public static void drag(View w, float from, float to) {
        long t = android.os.SystemClock.uptimeMillis();
        w.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, from, 0));
        for (int k = 1; k <= 16; k++) {
            w.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + k * 20, android.view.MotionEvent.ACTION_MOVE, 100, from + (to - from) * k / 16, 0));
        }
        w.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1000, android.view.MotionEvent.ACTION_UP, 100, to, 0));
    }

    /** Types into the field as a user can: it must show in the window, say what goes in it and take the text. */
    public static void type(View field, String text) throws Exception {
        bringIntoWindow(field);
        CharSequence hint = ((TextView) field).getHint();
        assertTrue(describe(field) + " says nothing of what goes in it", hint != null && hint.length() > 0);
        assertTrue(describe(field) + " is too narrow to type in", field.getWidth() * 3 >= field.getRootView().getWidth());
        field.requestFocus();
        ((TextView) field).setText(text);
        Ui.settle(50);
    }

    /** Scrolls the view into its window, then fails unless a user can see and reach it there. */
    public static void bringIntoWindow(View view) throws Exception {
        String name = describe(view);
        Ui.settle(50);
        assertTrue(name + " is not shown", view.isShown());
        assertTrue(name + " is disabled", view.isEnabled());
        assertTrue(name + " has no size", view.getWidth() > 0 && view.getHeight() > 0);
        // the rectangle is in the view's content coordinates, which start at its scroll
        int left = view.getScrollX(), top = view.getScrollY();
        view.requestRectangleOnScreen(new Rect(left, top, left + view.getWidth(), top + view.getHeight()), true);
        Ui.settle(50);
        Rect visible = new Rect();
        assertTrue(name + " lies outside the window", view.getGlobalVisibleRect(visible) && !visible.isEmpty());
    }

    private static String describe(View view) {
        String name = view.getClass().getSimpleName();
        if (view.getId() != View.NO_ID) {
            try {
                name += " " + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException ignored) {
                // an id made in code has no name
            }
        }
        if (view instanceof TextView) {
            name += " \"" + ((TextView) view).getText() + "\"";
        }
        return name;
    }

    /**
     * Taps the first visible view under root that shows the text: the control the word is laid
     * over (as the advert's Close lies over its image), else the word or its clickable parent.
     */
    public static void tapText(View root, String text) throws Exception {
        View view = findText(root, text);
        assertNotNull("no view shows \"" + text + "\"", view);
        View under = controlUnder(view);
        while (under == null && !view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        tap(under != null ? under : view);
    }

    /** The clickable view drawn below the word in the very box the word fills, as a finger on the word reaches it. */
    private static View controlUnder(View word) {
        if (word.isClickable() || !(word.getParent() instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) word.getParent();
        for (int i = group.indexOfChild(word) - 1; i >= 0; i--) {
            View below = group.getChildAt(i);
            if (below.isClickable() && below.getVisibility() == View.VISIBLE && below.getLeft() == word.getLeft()
                    && below.getTop() == word.getTop() && below.getRight() == word.getRight() && below.getBottom() == word.getBottom()) {
                return below;
            }
        }
        return null;
    }

    public static View findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
