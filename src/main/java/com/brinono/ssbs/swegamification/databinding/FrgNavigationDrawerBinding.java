package com.brinono.ssbs.swegamification.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
    @NonNull
    public static FrgNavigationDrawerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FrgNavigationDrawerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (FrgNavigationDrawerBinding) android.databinding.ViewDataBinding.inflateInternal(inflater, com.brinono.ssbs.swegamification.R.layout.frg_navigation_drawer, root, attachToRoot, component);
    }
    @NonNull
    public static FrgNavigationDrawerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FrgNavigationDrawerBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (FrgNavigationDrawerBinding) android.databinding.ViewDataBinding.inflateInternal(inflater, com.brinono.ssbs.swegamification.R.layout.frg_navigation_drawer, null, false, component);
    }
    /**
     * The view must be the root of a frg_navigation_drawer layout.
     */
    public static FrgNavigationDrawerBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FrgNavigationDrawerBinding bind(@NonNull View view, @Nullable Object component) {
        return (FrgNavigationDrawerBinding)bind(component, view, com.brinono.ssbs.swegamification.R.layout.frg_navigation_drawer);
    }
}
