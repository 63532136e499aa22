package com.tordevan;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tordevan.testing.StubServerProcess;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
