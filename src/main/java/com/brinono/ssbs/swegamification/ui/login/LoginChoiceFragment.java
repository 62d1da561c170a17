/*
 * Hosts the layout that LoginFragment shows first and again in LOGIN_CHOICE mode: it inflates a
 * data-bound view, binds it to the LoginViewModel owned by the parent fragment, and fills the
 * version label from a fixed version string.
 */
package com.brinono.ssbs.swegamification.ui.login;

import android.app.ProgressDialog;
import android.arch.lifecycle.ViewModelProviders;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brinono.ssbs.swegamification.R;
import com.brinono.ssbs.swegamification.databinding.FrgLoginChoiceBinding;

public class LoginChoiceFragment extends Fragment {

    public static final String TAG = "LoginSSOFragment";
    public static final int REQ_CODE_SSO_LOGIN = 1001;

    private FrgLoginChoiceBinding binding;
    private ProgressDialog progressDialog;

    private LoginViewModel loginViewModel;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.frg_login_choice, container, false);
        // The model is scoped to getParentFragment(), so this screen, its two sibling screens and
        // LoginFragment all share one LoginViewModel; this relies on being added through a parent
        // fragment's child manager, as LoginFragment does.
        loginViewModel = ViewModelProviders.of(getParentFragment()).get(LoginViewModel.class);
        binding.setViewModel(loginViewModel);
        binding.setLifecycleOwner(this);

        binding.version.setText(getString(R.string.app_version, "4.7.1.01"));

        return binding.getRoot();
    }
}
