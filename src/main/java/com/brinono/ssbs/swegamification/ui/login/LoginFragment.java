/*
 * Hosts the login flow: it owns the LoginViewModel, swaps one of three child fragments into
 * login_container as the model's login mode changes, and turns the model's login state into a
 * progress dialog, an error snackbar or a completion call on the activity-scoped
 * MainActivityViewModel. SSO login takes two steps: the model posts an SSO address, this fragment
 * launches LoginSsoActivity for a result, and that result goes back into the model. The model then
 * finishes the login and posts the login state again.
 */
package com.brinono.ssbs.swegamification.ui.login;

import android.app.ProgressDialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brinono.ssbs.swegamification.R;
import com.brinono.ssbs.swegamification.databinding.FrgLoginBinding;
import com.brinono.ssbs.swegamification.sync.LoginSsoActivity;
import com.brinono.ssbs.swegamification.ui.MainActivityViewModel;
import com.brinono.ssbs.swegamification.ui.Resource;
import com.brinono.ssbs.swegamification.ui.Status;

public class LoginFragment extends Fragment
{
    public static final String TAG = "LoginFragment";
    public static final int REQ_CODE_SSO_LOGIN = 1001;

    private FrgLoginBinding binding;
    private ProgressDialog progressDialog;

    private LoginViewModel loginViewModel;
    private MainActivityViewModel activityViewModel;

    /**
     * One instance per login mode, found again by tag or created in onCreateView, and reused by
     * every later changeLoginMode call.
     */
    LoginChoiceFragment fragmrntLoginChoice;
    LoginGameFragment fragmrntLoginGame;
    LoginSsoFragment fragmrntLoginSso;
    FragmentManager fragmentManager;
    View view;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {

        binding = DataBindingUtil.inflate(inflater, R.layout.frg_login, container, false);
        // Scoped to this fragment, so the child screens get this same instance when they ask their
        // parent; the MainActivityViewModel is scoped to the activity, so onLoginComplete acts on
        // the activity's shared model.
        loginViewModel = ViewModelProviders.of(this).get(LoginViewModel.class);
        activityViewModel = ViewModelProviders.of(getActivity()).get(MainActivityViewModel.class);
        binding.setViewModel(loginViewModel);
        binding.setLifecycleOwner(this);

        // Adding the screens through the child manager is what makes getParentFragment() in them
        // return this fragment.
        fragmentManager = getChildFragmentManager();

        // Each lookup uses the tag its fragment is added or replaced under, so restored
        // fragments are reused.
        fragmrntLoginChoice = (LoginChoiceFragment) fragmentManager.findFragmentByTag("LoginChoiceFragment");
        if (fragmrntLoginChoice == null)
            fragmrntLoginChoice = new LoginChoiceFragment();

        fragmrntLoginSso = (LoginSsoFragment) fragmentManager.findFragmentByTag("LoginSsoFragment");
        if (fragmrntLoginSso == null)
            fragmrntLoginSso = new LoginSsoFragment();

        fragmrntLoginGame = (LoginGameFragment) fragmentManager.findFragmentByTag("LoginGameFragment");
        if (fragmrntLoginGame == null)
            fragmrntLoginGame = new LoginGameFragment();

        // The choice fragment is added only when the container is empty;
        // changeLoginMode also pushes one entry per mode change, so Back steps through earlier
        // modes.
        if (fragmentManager.findFragmentById(R.id.login_container) == null)
        {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(R.id.login_container, fragmrntLoginChoice, "LoginChoiceFragment");
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.addToBackStack(LoginModes.LOGIN_CHOICE.toString());
            ft.commit();
        }

        // Observers are tied to this fragment's lifecycle, so LiveData delivers values only while
        // it is at least started and drops the observers when it is destroyed; values posted from
        // background threads arrive here on the main thread.
        loginViewModel.getLoginStateLiveData().observe(this, this::handleLoginState);
        loginViewModel.getLoginSsoStatus().observe(this, this::startSsoLogin);
        loginViewModel.getLoginMode().observe(this, this::changeLoginMode);
        return binding.getRoot();
    }

    /**
     * LOADING opens a dialog, SUCCESS closes it and reports completion, ERROR closes it and shows
     * the message; any other status does nothing.
     */
    private void handleLoginState(Resource<Void> resource)
    {
        Log.d(TAG, "handleLoginState - " + resource.toString());
        if (resource.status == Status.LOADING)
        {
            showProgress();
        }
        else if (resource.status == Status.SUCCESS)
        {
            hideProgress();
            activityViewModel.onLoginComplete();
        }
        else if (resource.status == Status.ERROR)
        {
            hideProgress();
            showError(resource.message);
        }
    }

    /**
     * Each mode replaces the container content with its cached fragment, under the same tag the
     * lookups use, and pushes a back stack entry named after the mode. For example, the initial
     * add, a game choice and then a back click leave three entries: LOGIN_CHOICE, LOGIN_GAME,
     * LOGIN_CHOICE.
     */
    private void changeLoginMode(LoginModes loginMode)
    {
        Log.d(TAG, "changeLoginMode - " + loginMode.toString());
        if(loginMode == LoginModes.LOGIN_CHOICE)
        {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.login_container, fragmrntLoginChoice, "LoginChoiceFragment");
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.addToBackStack(loginMode.toString());
            ft.commit();

        }
        else if(loginMode == LoginModes.LOGIN_GAME)
        {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.login_container, fragmrntLoginGame, "LoginGameFragment");
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.addToBackStack(loginMode.toString());
            ft.commit();

        }
        else if(loginMode == LoginModes.LOGIN_SSO)
        {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.login_container, fragmrntLoginSso, "LoginSsoFragment");
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.addToBackStack(loginMode.toString());
            ft.commit();
        }
    }

    private void showError(String errorMessage)
    {
        Snackbar.make(binding.getRoot(), errorMessage, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Creates a new dialog on each call and keeps it in progressDialog, so that hideProgress can
     * dismiss it later.
     */
    private void showProgress()
    {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Loading");
        progressDialog.show();
    }

    /**
     * The checks let this run from onDestroyView, or after an error, when no dialog was ever
     * created or it is already closed.
     */
    private void hideProgress()
    {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Dismissing here keeps a dialog from outliving the view it was shown over.
        hideProgress();
    }

    /**
     * Results of the startActivityForResult call in startSsoLogin arrive here because it was made
     * on this fragment; every result goes to the model, which checks the request code itself.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        loginViewModel.onActivityResult(requestCode, resultCode, intent);
        android.util.Log.e(TAG, "onActivityResult");
    }

    /**
     * Receives the SSO address that the model posted after the server lookup, passes it to
     * LoginSsoActivity as the ssoAddress extra, and uses REQ_CODE_SSO_LOGIN so that
     * LoginViewModel.onActivityResult accepts the reply.
     */
    public void startSsoLogin(String ssoAddress)
    {
        Log.d(TAG, "startSsoLogin - " + ssoAddress);
        Intent intent = new Intent(getActivity(), LoginSsoActivity.class);
        intent.putExtra("ssoAddress", ssoAddress);
        startActivityForResult(intent, REQ_CODE_SSO_LOGIN);
    }
}
