/*
 * Holds the login form state and runs the network login calls for the login screens. Observable
 * fields bound in the layouts carry user input and per-field errors, and validateInputs checks
 * them before either login path starts. Password login resolves a user id on the network executor
 * and stores the server and id in Prefs. SSO login first fetches an SSO address, which
 * LoginFragment opens in LoginSsoActivity, and onActivityResult then exchanges the returned token
 * and upn for a user id. Results reach the UI only through three LiveData values posted from
 * background threads.
 */
package com.brinono.ssbs.swegamification.ui.login;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.content.Intent;
import android.databinding.ObservableField;
import android.os.Bundle;

import com.solroren.swe.swegamification.gametransportmodule.TextUtils;
import com.solroren.swe.swegamification.gametransportmodule.Version;
import com.solroren.swe.swegamification.gametransportmodule.transport.GameSync;
import com.solroren.swe.swegamification.gametransportmodule.transport.SyncParams;
import com.solroren.swe.swegamification.logging.Log;
import com.brinono.ssbs.swegamification.GMApplication;
import com.brinono.ssbs.swegamification.R;
import com.brinono.ssbs.swegamification.preferences.Prefs;
import com.brinono.ssbs.swegamification.sync.SyncProviderImpl;
import com.brinono.ssbs.swegamification.ui.Resource;
import com.brinono.ssbs.swegamification.utils.AppExecutors;

import javax.inject.Inject;

public class LoginViewModel extends AndroidViewModel
{
    private static final String TAG = "LoginViewModel";

    /**
     * User name for password login; a null or empty value fails validation.
     */
    public final ObservableField<String> userName = new ObservableField<>();
    /**
     * String password field value.
     */
    public final ObservableField<String> password = new ObservableField<>();
    /**
     * String server address field value.
     */
    public final ObservableField<String> serverAddress = new ObservableField<>();
    /**
     * String sso server address field value.
     */
    public final ObservableField<String> ssoServerAddress = new ObservableField<>();
    /**
     * String user name field error.
     */
    public final ObservableField<String> errorUserName = new ObservableField<>();
    /**
     * String password error.
     */
    public final ObservableField<String> errorPassword = new ObservableField<>();
    /**
     * String server address field error.
     */
    public final ObservableField<String> errorServerAddress = new ObservableField<>();
    /**
     * String sso server address field error.
     */
    public final ObservableField<String> errorSsoServerAddress = new ObservableField<>();

    /**
     * Package-private so that the members injector can assign it directly.
     */
    @Inject
    AppExecutors appExecutors;
    @Inject
    Prefs prefs;

    /**
     * Loading, success and error states for every login path, observed by
     * LoginFragment.handleLoginState.
     */
    private MutableLiveData<Resource<Void>> loginStateLiveData;
    /**
     * Set only when onLoginSsoClick gets a non-empty SSO address; LoginFragment opens that
     * address.
     */
    private MutableLiveData<String> loginSsoStatus;
    /**
     * Holds no value until a choice or back click, so nothing is switched at creation;
     * LoginFragment adds the choice screen itself.
     */
    private MutableLiveData<LoginModes> loginMode;

    public LoginViewModel(Application application)
    {
        super(application);
        loginStateLiveData = new MutableLiveData<>();
        loginSsoStatus = new MutableLiveData<>();
        loginMode = new MutableLiveData<>();
        // Injection runs after the LiveData objects exist; appExecutors and prefs stay null until
        // this call.
        GMApplication.getInstance().getAppComponent().inject(this);
    }

    public MutableLiveData<Resource<Void>> getLoginStateLiveData()
    {
        return loginStateLiveData;
    }

    public MutableLiveData<String> getLoginSsoStatus()
    {
        return loginSsoStatus;
    }

    public MutableLiveData<LoginModes> getLoginMode() { return loginMode; }

    /**
     * LOADING is posted before the network call so that the dialog shows at once; postValue works
     * from any thread, but values posted in quick succession can collapse into the last one.
     */
    public void onLoginClick()
    {
        Log.d(TAG, "onLoginClick");
        if (validateInputs(false))
        {
            loginStateLiveData.postValue(Resource.loading(null));
            String name = userName.get();
            String pass = password.get();
            String address = serverAddress.get();

            if (address != null)
            {
                if (!address.startsWith("https://") && !address.startsWith("http://"))
                    address = "https://" + address;
                if (!address.endsWith("/GameMobileSync"))
                    address = address + "/GameMobileSync";
            }
            // An effectively final copy, so that the lambda can capture it; inside the lambda it
            // shadows the serverAddress field.
            final String serverAddress = address;

            // The identity lookup runs off the calling thread; name and pass were read from the
            // fields before this point.
            appExecutors.networkIO().execute(() ->
            {
                try
                {
                    String userId = GameSync.getGameIdentityInstate(
                            new SyncParams(
                                    serverAddress,
                                    new SyncProviderImpl(null), Version.CURRENT_VERSION, new Version("4.7.1.01")))
                            .getIdentity(name, pass);
                    // Only a non-empty id counts as success; an empty id gets the login-failed
                    // message, while an exception gets the separate server-error message. Prefs
                    // are written before SUCCESS is posted.
                    if (!TextUtils.isEmpty(userId))
                    {
                        prefs.setServerUrl(serverAddress);
                        prefs.setUserId(userId);
                        loginStateLiveData.postValue(Resource.success(null));
                    }
                    else
                    {
                        Log.e(TAG, "Login failed, user id - " + userId);
                        loginStateLiveData.postValue(Resource.error(getApplication().getResources().getString(R.string.login_failed_msg), null));
                    }
                }
                catch (Exception e)
                {
                    Log.e(TAG, "Login failed" + e);
                    loginStateLiveData.postValue(Resource.error(getApplication().getResources().getString(R.string.login_server_error_msg), null));
                }
            });
        }
    }

    /**
     * Unlike onLoginClick, this posts no LOADING state, and on success it posts the address to
     * loginSsoStatus rather than a login state. The server URL is saved here because
     * onActivityResult later reads it back from Prefs.
     */
    public void onLoginSsoClick()
    {
        Log.d(TAG, "onLoginSsoClick");
        if (validateInputs(true))
        {
            // Same normalisation as onLoginClick, so the URL saved to Prefs matches the one used
            // for the lookup.
            String address = ssoServerAddress.get();
            if (address != null)
            {
                if (!address.startsWith("https://") && !address.startsWith("http://"))
                    address = "https://" + address;
                if (!address.endsWith("/GameMobileSync"))
                    address = address + "/GameMobileSync";
            }
            final String ssoServerAddress = address;

            appExecutors.networkIO().execute(() ->
            {
                try
                {
                    String ssoAddr = GameSync.getGameIdentityInstate(
                            new SyncParams(
                                    ssoServerAddress,
                                    new SyncProviderImpl(null), Version.CURRENT_VERSION, new Version("4.7.1.01")))
                            .getSsoAddress();

                    // An empty SSO address ends the flow with the generic login-failed message on
                    // loginStateLiveData.
                    if (!TextUtils.isEmpty(ssoAddr))
                    {
                        prefs.setServerUrl(ssoServerAddress);
                        loginSsoStatus.postValue(ssoAddr);
                    }
                    else
                    {
                        Log.e(TAG, "Login failed, ssoAddress - " + ssoAddr);
                        loginStateLiveData.postValue(Resource.error(getApplication().getResources().getString(R.string.login_failed_msg), null));
                    }
                }
                catch (Exception e)
                {
                    Log.e(TAG, "Login failed" + e);
                    loginStateLiveData.postValue(Resource.error(getApplication().getResources().getString(R.string.login_server_error_msg), null));
                }
            });
        }
    }

    /**
     * Posting LOGIN_GAME makes LoginFragment replace the current screen with the LOGIN_GAME
     * screen.
     */
    public void onChoiceGameLoginClick(){
        Log.d(TAG, "onChoiceGameLoginClick - " + LoginModes.LOGIN_GAME);
        loginMode.postValue(LoginModes.LOGIN_GAME);
    }

    /**
     * Posting LOGIN_SSO makes LoginFragment show the LOGIN_SSO screen.
     */
    public void onChoiceSsoLoginClick(){
        Log.d(TAG, "onChoiceGameLoginClick - " + LoginModes.LOGIN_SSO);
        loginMode.postValue(LoginModes.LOGIN_SSO);
    }

    /**
     * Returns to the choice screen by pushing a new LOGIN_CHOICE entry through LoginFragment; the
     * back stack is not popped.
     */
    public void onBackClick()
    {
        Log.d(TAG, "onBackClick");
        loginMode.postValue(LoginModes.LOGIN_CHOICE);
    }

    /**
     * Checks only the fields of the chosen path and clears the errors of the other path, so
     * switching modes leaves no stale messages. Every field is checked even after one fails, so
     * all empty fields are flagged at once. For example, with ssoLogin false and only the password
     * empty, errorPassword gets the message, the other errors become null, and the result is
     * false.
     */
    private boolean validateInputs(boolean ssoLogin)
    {
        Context context = getApplication();

        boolean ok = true;
        // One shared message is used for every empty field.
        String emptyError = context.getString(R.string.empty_field);
        if (!ssoLogin)
        {
            if (userName.get() == null || TextUtils.isEmpty(userName.get()))
            {
                errorUserName.set(emptyError);
                ok = false;
            }
            else
                errorUserName.set(null);

            if (password.get() == null || TextUtils.isEmpty(password.get()))
            {
                errorPassword.set(emptyError);
                ok = false;
            }
            else
                errorPassword.set(null);

            if (serverAddress.get() == null || TextUtils.isEmpty(serverAddress.get()))
            {
                errorServerAddress.set(emptyError);
                ok = false;
            }
            else
                errorServerAddress.set(null);

            errorSsoServerAddress.set(null);
        }
        else
        {
            if (ssoServerAddress.get() == null || TextUtils.isEmpty(ssoServerAddress.get()))
            {
                errorSsoServerAddress.set(emptyError);
                ok = false;
            }
            else
                errorSsoServerAddress.set(null);

            errorUserName.set(null);
            errorPassword.set(null);
            errorServerAddress.set(null);
        }

        return ok;
    }

    /**
     * Handles only an OK result for the SSO request code; every other result is ignored. The SSO
     * activity returns status, token and upn extras, and any status other than "successfull" posts
     * the login-failed error.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        android.util.Log.e(TAG, "onActivityResult");
        if (requestCode == LoginFragment.REQ_CODE_SSO_LOGIN && resultCode == Activity.RESULT_OK)
        {
            String status = data.getStringExtra("status");
            if (status.equals("successfull"))
            {
                String token = data.getStringExtra("token");
                Bundle bundle = data.getExtras();
                if (bundle != null)
                {
                    // upn is read from the extras Bundle, while token is read straight from the
                    // intent.
                    String upn = (String) bundle.getSerializable("upn");
                    Log.d(TAG, "upn: " + upn);

                    // The token and upn are captured from this result, while the server URL comes
                    // from Prefs as saved by onLoginSsoClick, so that click must have run first.
                    appExecutors.networkIO().execute(() ->
                    {
                        try
                        {
                            final String serverAddress = prefs.getServerUrl();
                            String userId = GameSync.getGameIdentityInstate(
                                    new SyncParams(
                                            serverAddress,
                                            new SyncProviderImpl(null), Version.CURRENT_VERSION, new Version("4.7.1.01"), token))
                                    .getIdentity(upn);
                            // On success only the user id is stored, because the server URL is
                            // already in Prefs.
                            if (!TextUtils.isEmpty(userId))
                            {
                                prefs.setUserId(userId);
                                loginStateLiveData.postValue(Resource.success(null));
                            }
                            else
                            {
                                Log.e(TAG, "Login failed, user id - " + userId);
                                loginStateLiveData.postValue(Resource.error(getApplication().getResources().getString(R.string.login_failed_msg), null));
                            }
                        }
                        catch (Exception e)
                        {
                            Log.e(TAG, "Login failed" + e);
                            loginStateLiveData.postValue(Resource.error(getApplication().getResources().getString(R.string.login_server_error_msg), null));
                        }
                    });
                }
                else
                {
                    Log.e(TAG, "Login failed, no extras");
                    loginStateLiveData.postValue(Resource.error(getApplication().getResources().getString(R.string.login_failed_msg), null));
                }
            }
            else
            {
                Log.e(TAG, "error: " + status);
                loginStateLiveData.postValue(Resource.error(getApplication().getResources().getString(R.string.login_failed_msg), null));
            }
        }
    }
}
