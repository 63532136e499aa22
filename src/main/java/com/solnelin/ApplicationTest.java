/*
 * Android instrumentation test case bound to the base Application class, with no test methods.
 */
package com.solnelin;

import android.app.Application;
import android.test.ApplicationTestCase;

public class ApplicationTest extends ApplicationTestCase<Application> {
    public ApplicationTest() {
        super(Application.class);
    }
}
