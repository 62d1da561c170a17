/*
 * Base binding for the frg_login_sso layout. It holds final references to the layout's views and
 * the bindable viewModel, and leaves setViewModel abstract for a subclass to implement. Its static
 * inflate and bind factories build the concrete binding through ViewDataBinding and cast the
 * result to this type.
 */
package com.brinono.ssbs.swegamification.databinding;

import android.databinding.Bindable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class FrgLoginSsoBinding extends android.databinding.ViewDataBinding {

    @NonNull
    public final android.widget.ImageView backBtn;
    @NonNull
    public final android.widget.ImageView imageView;
    @NonNull
    public final android.widget.LinearLayout linearLayout;
    @NonNull
    public final android.widget.Button loginSsoBtn;
    @NonNull
    public final android.widget.EditText ssoServerAddress;
    @NonNull
    public final android.support.design.widget.TextInputLayout ssoServerAddressLayout;
    @NonNull
    public final android.widget.TextView ssoTip;
    @NonNull
    public final android.widget.TextView version;
    @Bindable
    protected com.brinono.ssbs.swegamification.ui.login.LoginViewModel mViewModel;
    /**
     * _localFieldCount is passed straight to ViewDataBinding as the number of observable
     * registration slots the concrete binding uses.
     */
    protected FrgLoginSsoBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.ImageView backBtn
        , android.widget.ImageView imageView
        , android.widget.LinearLayout linearLayout
        , android.widget.Button loginSsoBtn
        , android.widget.EditText ssoServerAddress
        , android.support.design.widget.TextInputLayout ssoServerAddressLayout
        , android.widget.TextView ssoTip
        , android.widget.TextView version
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.backBtn = backBtn;
        this.imageView = imageView;
        this.linearLayout = linearLayout;
        this.loginSsoBtn = loginSsoBtn;
        this.ssoServerAddress = ssoServerAddress;
        this.ssoServerAddressLayout = ssoServerAddressLayout;
        this.ssoTip = ssoTip;
        this.version = version;
    }
    public abstract void setViewModel(@Nullable com.brinono.ssbs.swegamification.ui.login.LoginViewModel viewModel);
    @Nullable
    public com.brinono.ssbs.swegamification.ui.login.LoginViewModel getViewModel() {
        // Returns the view model last stored in mViewModel, which is null until one is set.
        return mViewModel;
    }
    @NonNull
    public static FrgLoginSsoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Overloads without a component argument use DataBindingUtil's default binding component.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FrgLoginSsoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates R.layout.frg_login_sso under root and returns the binding for
        // it. The cast fails if that layout is bound to a different class.
        return (FrgLoginSsoBinding) android.databinding.ViewDataBinding.inflateInternal(inflater, com.brinono.ssbs.swegamification.R.layout.frg_login_sso, root, attachToRoot, component);
    }
    @NonNull
    public static FrgLoginSsoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FrgLoginSsoBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // The view is inflated with no parent and is not attached.
        return (FrgLoginSsoBinding) android.databinding.ViewDataBinding.inflateInternal(inflater, com.brinono.ssbs.swegamification.R.layout.frg_login_sso, null, false, component);
    }
    public static FrgLoginSsoBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FrgLoginSsoBinding bind(@NonNull View view, @Nullable Object component) {
        // Binds an already inflated view by looking up the binding registered for frg_login_sso.
        return (FrgLoginSsoBinding)bind(component, view, com.brinono.ssbs.swegamification.R.layout.frg_login_sso);
    }
}
