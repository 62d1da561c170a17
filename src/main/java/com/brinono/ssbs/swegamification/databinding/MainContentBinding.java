package com.brinono.ssbs.swegamification.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * Base binding for the main_content layout, the drawer's main content: its toolbar and the title
 * inside it. The layout has no variables.
 */
public abstract class MainContentBinding extends android.databinding.ViewDataBinding {

    @NonNull
    public final android.support.v7.widget.Toolbar toolbar;
    @NonNull
    public final android.widget.TextView toolbarTitle;

    protected MainContentBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.support.v7.widget.Toolbar toolbar
        , android.widget.TextView toolbarTitle
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.toolbar = toolbar;
        this.toolbarTitle = toolbarTitle;
    }
    @Deprecated
    public static MainContentBinding bind(@NonNull View view, @Nullable Object component) {
        return (MainContentBinding)bind(component, view, com.brinono.ssbs.swegamification.R.layout.main_content);
    }
}
