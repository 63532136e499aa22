package com.tordevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.tordevan.testing.Screens;
import com.tordevan.testing.StubServerProcess;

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
        StubServerProcess.start();
    }

    @Test
    public void appAndMainActivityStart() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof TordevanApp);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.getFragment());
        assertNotNull(activity.findViewById(R.id.layout_main));
    }

    /** Each footer tab's word shows whole on one line in the 320 px window (text measured as a device does). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void footerWordsEachShowWholeOnOneLine() throws Exception {
        MainActivity home = Screens.startApp();
        for (int tab : new int[] {R.id.footer_layout_home, R.id.footer_layout_discover, R.id.footer_layout_beauty,
                R.id.footer_layout_shoppingcart, R.id.footer_layout_myAccount}) {
            TextView word = (TextView) home.findViewById(tab).findViewById(R.id.tv_text);
            String text = word.getText().toString();
            assertTrue(text + " is not shown", word.isShown());
            assertEquals(text + " breaks over lines", 1, word.getLineCount());
            assertTrue(text + " is cut", word.getPaint().measureText(text) <= word.getWidth() - word.getTotalPaddingLeft() - word.getTotalPaddingRight());
        }
    }
}
