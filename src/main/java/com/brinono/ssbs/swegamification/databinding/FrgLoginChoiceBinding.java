/*
 * Abstract binding for the frg_login_choice layout, exposing its image, container, two login
 * buttons and two text views as final fields, plus the bound LoginViewModel. The constructor only
 * copies the views it is handed into those fields, and a concrete subclass supplies them from its
 * mapped views. The static inflate and bind overloads pass R.layout.frg_login_choice to
 * ViewDataBinding; those without a component use DataBindingUtil.getDefaultComponent().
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinono.ssbs.swegamification.R;
import com.brinono.ssbs.swegamification.ui.login.LoginViewModel;

public abstract class FrgLoginChoiceBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imageView;

  @NonNull
  public final LinearLayout linearLayout;

  /**
   * Clickable container for the game login choice, and the subclass attaches a listener to it that
   * forwards taps to the model.
   */
  @NonNull
  public final LinearLayout loginGameBtn;

  /**
   * SSO counterpart of loginGameBtn, wired the same way but with its own listener.
   */
  @NonNull
  public final LinearLayout loginSsoBtn;

  @NonNull
  public final TextView ssoTip;

  @NonNull
  public final TextView version;

  /**
   * Null until setViewModel runs; while it is null, taps on either button do nothing.
   */
  @Bindable
  protected LoginViewModel mViewModel;

  protected FrgLoginChoiceBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imageView, LinearLayout linearLayout, LinearLayout loginGameBtn,
      LinearLayout loginSsoBtn, TextView ssoTip, TextView version) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imageView = imageView;
    this.linearLayout = linearLayout;
    this.loginGameBtn = loginGameBtn;
    this.loginSsoBtn = loginSsoBtn;
    this.ssoTip = ssoTip;
    this.version = version;
  }

  /**
   * The subclass stores the model, sets dirty bit 0x1, notifies property id 1 and requests a
   * rebind.
   */
  public abstract void setViewModel(@Nullable LoginViewModel viewModel);

  @Nullable
  public LoginViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FrgLoginChoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FrgLoginChoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FrgLoginChoiceBinding>inflateInternal(inflater, R.layout.frg_login_choice, root, attachToRoot, component);
  }

  @NonNull
  public static FrgLoginChoiceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FrgLoginChoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FrgLoginChoiceBinding>inflateInternal(inflater, R.layout.frg_login_choice, null, false, component);
  }

  public static FrgLoginChoiceBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FrgLoginChoiceBinding bind(@NonNull View view, @Nullable Object component) {
    // view should be the root of a frg_login_choice layout, because the result is cast to this
    // type.
    return (FrgLoginChoiceBinding)bind(component, view, R.layout.frg_login_choice);
  }
}
