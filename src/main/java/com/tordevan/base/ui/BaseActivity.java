/*
 * Base activity that runs the subclass's _onCreate after framework setup, and lets subclasses
 * refuse the back key through backEvent.
 */
package com.tordevan.base.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.widget.EditText;

public abstract class BaseActivity extends FragmentActivity {

    protected abstract void _onCreate(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 返回 true 时执行默认的返回操作
     */
    protected boolean backEvent() {
        return true;
    }

    @Override
    public void onBackPressed() {

        if (backEvent()) {
            super.onBackPressed();
        }
    }

    /**
     * Gives subclasses the FragmentActivity menu handling even when they override
     * onOptionsItemSelected.
     */
    protected boolean _onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    protected String getString(EditText text){

        return text.getText().toString();
    }

}
