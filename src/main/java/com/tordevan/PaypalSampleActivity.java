package com.tordevan;

import android.app.Activity;

/**
 * Debug entry of HomeFragment for a PayPal sample; PayPal is not reached from here, so it is empty.
 */
public class PaypalSampleActivity extends Activity {
}
