/*
 * Gives the drawer's hamburger icon a badge by swapping ActionBarDrawerToggle's default arrow
 * drawable for a BadgeDrawerArrowDrawable right after construction. The three public methods only
 * forward to that drawable, which holds the badge state and colour.
 */
package com.brinono.ssbs.swegamification.ui.pager;

import android.app.Activity;
import android.support.annotation.StringRes;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;

/**
 * Drawer toggle whose hamburger icon is a BadgeDrawerArrowDrawable, so a badge can be shown over
 * it.
 */
public class BadgeDrawerToggle extends ActionBarDrawerToggle {

    private BadgeDrawerArrowDrawable badgeDrawable;

    public BadgeDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
                             @StringRes int openDrawerContentDescRes,
                             @StringRes int closeDrawerContentDescRes) {
        super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        // The drawable is built from the toolbar's context and replaces the default arrow that the
        // super constructor created.
        badgeDrawable = new BadgeDrawerArrowDrawable(toolbar.getContext());
        setDrawerArrowDrawable(badgeDrawable);
    }

    public void setBadgeEnabled(boolean enable) {
        // The enabled state lives in the drawable, and isBadgeEnabled reads it back from there.
        badgeDrawable.setEnabled(enable);
    }

    public boolean isBadgeEnabled() {
        return badgeDrawable.isEnabled();
    }

    public void setBadgeColor(int color) {
        badgeDrawable.setBackgroundColor(color);
    }
}
