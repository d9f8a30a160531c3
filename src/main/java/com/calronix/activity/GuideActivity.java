/*
 * Shows the static help screen in a window without a title bar, and does nothing beyond inflating
 * the guide layout.
 */
package com.calronix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.calronix.spaceshelf.R;

/**
 * 使用帮助
 */
public class GuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.guide);
    }
}
