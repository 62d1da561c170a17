/*
 * Abstract binding for the frg_login_game layout. It gives typed, non-null access to the back and
 * login buttons, the username, password and server address fields with their TextInputLayout
 * wrappers, an SSO server address wrapper and display views, plus the bound LoginViewModel. Its
 * constructor only copies the views that a concrete subclass passes in into final fields. The
 * static inflate and bind overloads route to ViewDataBinding with R.layout.frg_login_game, filling
 * in DataBindingUtil.getDefaultComponent() when no component is given.
 */
package com.brinono.ssbs.swegamification.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinono.ssbs.swegamification.R;
import com.brinono.ssbs.swegamification.ui.login.LoginViewModel;

public abstract class FrgLoginGameBinding extends ViewDataBinding {
  @NonNull
  public final ImageView backBtn;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final Button loginBtn;

  @NonNull
  public final EditText password;

  @NonNull
  public final TextInputLayout passwordLayout;

  /**
   * serverAddress is wrapped by serverAddressLayout; ssoServerAddressLayout has no matching
   * EditText field in this class.
   */
  @NonNull
  public final EditText serverAddress;

  @NonNull
  public final TextInputLayout serverAddressLayout;

  @NonNull
  public final TextInputLayout ssoServerAddressLayout;

  @NonNull
  public final TextView ssoTip;

  @NonNull
  public final EditText userName;

  @NonNull
  public final TextInputLayout userNameLayout;

  @NonNull
  public final TextView version;

  /**
   * Null until a subclass sets it, and getViewModel returns it unchanged.
   */
  @Bindable
  protected LoginViewModel mViewModel;

  /**
   * The views arrive in a fixed positional order that the subclass's constructor must match.
   * Several share a type (four TextInputLayouts and three EditTexts), so a swapped argument would
   * still compile but bind the wrong view to a field.
   */
  protected FrgLoginGameBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView backBtn, ImageView imageView, LinearLayout linearLayout, Button loginBtn,
      EditText password, TextInputLayout passwordLayout, EditText serverAddress,
      TextInputLayout serverAddressLayout, TextInputLayout ssoServerAddressLayout,
      TextView ssoTip, EditText userName, TextInputLayout userNameLayout, TextView version) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backBtn = backBtn;
    this.imageView = imageView;
    this.linearLayout = linearLayout;
    this.loginBtn = loginBtn;
    this.password = password;
    this.passwordLayout = passwordLayout;
    this.serverAddress = serverAddress;
    this.serverAddressLayout = serverAddressLayout;
    this.ssoServerAddressLayout = ssoServerAddressLayout;
    this.ssoTip = ssoTip;
    this.userName = userName;
    this.userNameLayout = userNameLayout;
    this.version = version;
  }

  /**
   * Each implementation decides whether setting the model marks bindings dirty or requests a
   * rebind.
   */
  public abstract void setViewModel(@Nullable LoginViewModel viewModel);

  @Nullable
  public LoginViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FrgLoginGameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FrgLoginGameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated view is added to root; with false, root only supplies
    // layout parameters.
    return ViewDataBinding.<FrgLoginGameBinding>inflateInternal(inflater, R.layout.frg_login_game, root, attachToRoot, component);
  }

  @NonNull
  public static FrgLoginGameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FrgLoginGameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is supplied, so the inflated root gets no parent layout parameters and stays
    // unattached.
    return ViewDataBinding.<FrgLoginGameBinding>inflateInternal(inflater, R.layout.frg_login_game, null, false, component);
  }

  public static FrgLoginGameBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FrgLoginGameBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts whatever binding the library returns for R.layout.frg_login_game, so view should be
    // that layout's root.
    return (FrgLoginGameBinding)bind(component, view, R.layout.frg_login_game);
  }
}
