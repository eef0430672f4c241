package com.swipemenulistview;

import android.content.Context;

/**
 * Stand-in for the swipe-menu list library's SwipeMenuItem: not the real library. One button of
 * a row's swipe menu: background and icon drawables, width in pixels.
 */
public class SwipeMenuItem {

    private final Context context;
    private int background;
    private int icon;
    private int width;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** Background drawable resource id. */
    public void setBackground(int resId) {
        this.background = resId;
    }

    public int getBackground() {
        return background;
    }

    /** Icon drawable resource id. */
    public void setIcon(int resId) {
        this.icon = resId;
    }

    public int getIcon() {
        return icon;
    }

    /** Width in pixels. */
    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }
}
