/*
 * Starts the server once for the class, then checks two things: that the app and its main screen
 * come up, and that the footer lays out in a 320 px window. In the footer, each tab's word must
 * fit whole, the unread badge must sit inside the Me tab, and the beauty screen's Post word must
 * share a baseline with the tab words. Measuring only means something under NATIVE graphics, where
 * text is sized as on a device.
 */
package com.tordevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.widget.TextView;

import com.tordevan.base.GlobalInfo;
import com.tordevan.testing.Screens;
import com.tordevan.testing.StubServerProcess;
import com.tordevan.testing.Ui;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        // One start serves every test in the class, because JUnit runs a BeforeClass method once
        // before the first test.
        StubServerProcess.start();
    }

    @Test
    public void appAndMainActivityStart() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof TordevanApp);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.getFragment());
        assertNotNull(activity.findViewById(R.id.layout_main));
    }

    /**
     * Each footer tab's word shows whole on one line in the 320 px window (text measured as a device does);
     * the unread badge stands on the Me tab, and the beauty tab's Post on the line of the other tab words.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void footerWordsEachShowWholeOnOneLine() throws Exception {
        MainActivity home = Screens.startApp();
        int[] tabs = {R.id.footer_layout_home, R.id.footer_layout_discover, R.id.footer_layout_beauty,
                R.id.footer_layout_shoppingcart, R.id.footer_layout_myAccount};
        TextView[] words = new TextView[tabs.length];
        for (int i = 0; i < tabs.length; i++) {
            words[i] = home.findViewById(tabs[i]).findViewById(R.id.tv_text);
        }
        Ui.wordsApart(words);
        // Saving an unread count of 3 and then asking the footer to refresh its dot makes the
        // badge show. Ui.frames lets layout run before anything is measured.
        GlobalInfo.getInstance().saveNotifyUnReadCount(home, 3);
        FooterBar.updateNewDot();
        Ui.frames(home);
        Rect me = new Rect(), badge = new Rect();
        // Both rectangles come from getGlobalVisibleRect, so they share window coordinates and can
        // be compared by containment. The badge's call returns false when nothing of it is
        // visible, which gives the first assertion.
        home.findViewById(R.id.footer_layout_myAccount).getGlobalVisibleRect(me);
        assertTrue("the unread badge is not shown", home.findViewById(R.id.tv_unreadNumber).getGlobalVisibleRect(badge));
        assertTrue("the unread badge stands outside the Me tab", me.contains(badge));

        Activity beauty = CommunitySteps.beautyTab(home);
        TextView post = beauty.findViewById(R.id.layout_beauty_take_photo);
        TextView cart = beauty.findViewById(R.id.footer_layout_shoppingcart).findViewById(R.id.tv_text);
        Ui.wordsApart(post, cart);
        int[] postAt = new int[2], cartAt = new int[2];
        post.getLocationOnScreen(postAt);
        cart.getLocationOnScreen(cartAt);
        // A word's baseline in screen pixels is its screen top plus getBaseline. Equal values mean
        // Post stands on the same line as the Cart word.
        assertEquals("Post stands off the line of the tab words", cartAt[1] + cart.getBaseline(), postAt[1] + post.getBaseline());
    }
}
