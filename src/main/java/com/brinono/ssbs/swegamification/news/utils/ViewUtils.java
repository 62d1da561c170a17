package com.brinono.ssbs.swegamification.news.utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * View helpers.
 */
public class ViewUtils {

    /**
     * Enables or disables the view itself and every view inside it.
     */
    public static void enableViews(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                enableViews(group.getChildAt(i), enabled);
            }
        }
    }
}
