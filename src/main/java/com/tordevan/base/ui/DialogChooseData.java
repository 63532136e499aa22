/*
 * Date picker preset to the device's current year, month and day, with a caller-given title. The
 * chosen date goes to the listener.
 */
package com.tordevan.base.ui;

import android.app.DatePickerDialog;
import android.content.Context;

import java.util.Calendar;

/** Date picker dialog with a title, opened on today's date. */
public class DialogChooseData extends DatePickerDialog {
    public DialogChooseData(Context context, OnDateSetListener listener, String title) {
        // Calendar months are zero-based, which is what DatePickerDialog expects, so no adjustment
        // is needed.
        super(context, listener, Calendar.getInstance().get(Calendar.YEAR),
                Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        setTitle(title);
    }
}
