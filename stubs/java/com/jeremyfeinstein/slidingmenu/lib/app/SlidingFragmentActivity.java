/*
 * Stand-in for the SlidingMenu library's SlidingFragmentActivity, which no registry
 * serves. It puts the content view and the behind (menu) view into one SlidingMenu
 * and makes that the window's content, so both are in the window once set.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {
    private SlidingMenu slidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slidingMenu = new SlidingMenu(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        slidingMenu.setContent(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
        super.setContentView(slidingMenu);
    }

    /**
     * Nothing checks that this is called, whereas the library throws IllegalStateException in
     * onPostCreate when the behind view was never set.
     */
    public void setBehindContentView(int layoutResID) {
        slidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
        super.setContentView(slidingMenu);
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }
}
