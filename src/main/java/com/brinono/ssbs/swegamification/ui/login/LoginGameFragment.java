/*
 * Hosts the layout that LoginFragment shows in LOGIN_GAME mode: it inflates a data-bound view,
 * binds it to the parent fragment's LoginViewModel, and fills the version label from a fixed
 * version string.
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
import com.brinono.ssbs.swegamification.databinding.FrgLoginGameBinding;

public class LoginGameFragment extends Fragment {

    public static final String TAG = "LoginSSOFragment";
    public static final int REQ_CODE_SSO_LOGIN = 1001;

    private FrgLoginGameBinding binding;
    private ProgressDialog progressDialog;

    private LoginViewModel loginViewModel;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.frg_login_game, container, false);
        // Using the parent's model means field values and click handlers in this layout act on the
        // instance that LoginFragment observes, so this fragment must be hosted as a child of
        // LoginFragment.
        loginViewModel = ViewModelProviders.of(getParentFragment()).get(LoginViewModel.class);
        binding.setViewModel(loginViewModel);
        binding.setLifecycleOwner(this);

        binding.version.setText(getString(R.string.app_version, "4.7.1.01"));

        return binding.getRoot();
    }
}
