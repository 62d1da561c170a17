package com.brinono.ssbs.swegamification.databinding;

import android.support.annotation.NonNull;
import android.view.View;

/**
 * Base binding for the frg_navigation_drawer layout: the drawer, its navigation view and the
 * binding of the included main content. The layout has no variables.
 */
public abstract class FrgNavigationDrawerBinding extends android.databinding.ViewDataBinding {

    @NonNull
    public final android.support.v4.widget.DrawerLayout drawerLayout;
    @NonNull
    public final MainContentBinding mainContent;
    @NonNull
    public final android.support.design.widget.NavigationView navView;

    protected FrgNavigationDrawerBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.support.v4.widget.DrawerLayout drawerLayout
        , MainContentBinding mainContent
        , android.support.design.widget.NavigationView navView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.drawerLayout = drawerLayout;
        this.mainContent = mainContent;
        this.navView = navView;
    }
}
