/*
 * Stand-in for the SlidingMenu library's SlidingMenu, which no registry serves.
 * A frame that holds the menu behind the content: showMenu() shows the menu and
 * slides the content right, leaving the behind offset of it in view; showContent()
 * slides the content back and hides the menu. There is no dragging, shadow or fade.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    private View menu;
    private View content;
    private int behindOffset;

    public SlidingMenu(Context context) {
        super(context);
    }

    public void setContent(View view) {
        content = view;
        addView(view);
    }

    public void setMenu(View view) {
        menu = view;
        menu.setVisibility(INVISIBLE);
        addView(view, 0);
    }

    /**
     * setMode is ignored, so the menu always sits on the left, while the library can also put it
     * on the right or on both sides.
     */
    public void setMode(int mode) {
    }

    public void setShadowWidthRes(int resId) {
    }

    public void setShadowDrawable(int resId) {
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
    }

    public void setFadeDegree(float degree) {
    }

    public void setTouchModeAbove(int mode) {
    }

    public void showMenu() {
        menu.setVisibility(VISIBLE);
        content.setTranslationX(getWidth() - behindOffset);
    }

    public void showContent() {
        content.setTranslationX(0);
        menu.setVisibility(INVISIBLE);
    }
}
