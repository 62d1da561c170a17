/*
 * Abstract binding for the frg_login layout: it holds a typed reference to the login_container
 * frame and the bound LoginViewModel, and offers static factories that inflate the layout or
 * attach to an existing view. Every factory ends in ViewDataBinding's inflateInternal or bind with
 * R.layout.frg_login, so the object returned is the concrete subclass the binding library maps to
 * that layout. The overloads without a component fill in DataBindingUtil.getDefaultComponent().
 */
package com.brinono.ssbs.swegamification.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brinono.ssbs.swegamification.R;
import com.brinono.ssbs.swegamification.ui.login.LoginViewModel;

public abstract class FrgLoginBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout loginContainer;

  /**
   * Written only by the subclass's setViewModel, and getViewModel returns it as is, so it stays
   * null until a model is set.
   */
  @Bindable
  protected LoginViewModel mViewModel;

  protected FrgLoginBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout loginContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.loginContainer = loginContainer;
  }

  public abstract void setViewModel(@Nullable LoginViewModel viewModel);

  @Nullable
  public LoginViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FrgLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FrgLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout parameters and the inflated view is not
    // added to it.
    return ViewDataBinding.<FrgLoginBinding>inflateInternal(inflater, R.layout.frg_login, root, attachToRoot, component);
  }

  @NonNull
  public static FrgLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FrgLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToRoot false leaves the view unattached and without parent layout
    // parameters.
    return ViewDataBinding.<FrgLoginBinding>inflateInternal(inflater, R.layout.frg_login, null, false, component);
  }

  public static FrgLoginBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FrgLoginBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on view being the root of a frg_login layout, since the library looks up the
    // binding by that layout id.
    return (FrgLoginBinding)bind(component, view, R.layout.frg_login);
  }
}
