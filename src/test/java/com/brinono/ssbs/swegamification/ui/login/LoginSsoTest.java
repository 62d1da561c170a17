/*
 * Tests single sign-on from the login choice screen against a sync server started for each test.
 * The test opens the SSO form in the login fragment's child container, types the server address
 * and sends the form, and the app starts LoginSsoActivity. The test builds that activity itself,
 * runs the main looper until the activity finishes, and hands its result back to the launcher. A
 * successful sign-in then downloads the report and shows the drawer. The system property
 * stubs.adal.account sets the account the sign-in answers with, or none when cleared.
 */
package com.brinono.ssbs.swegamification.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.brinono.ssbs.swegamification.R;
import com.brinono.ssbs.swegamification.preferences.Prefs;
import com.brinono.ssbs.swegamification.report.ReportConfig;
import com.brinono.ssbs.swegamification.sync.LoginSsoActivity;
import com.brinono.ssbs.swegamification.ui.pager.NavigationDrawerFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import stubs.syncserver.SyncServer;

import static com.brinono.ssbs.swegamification.AppStart.launch;
import static com.brinono.ssbs.swegamification.AppStart.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * SSO login from the login choice screen, through the ADAL stand-in and the sync server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginSsoTest {

    private SyncServer server;

    @Before
    public void startServer() throws Exception {
        server = new SyncServer();
        server.start();
        // This is the default account; tests that need another one set or clear the property
        // before signing in.
        System.setProperty("stubs.adal.account", "anna@example.com");
    }

    @After
    public void stopServer() throws Exception {
        // The property is cleared so that no later test inherits an account.
        System.clearProperty("stubs.adal.account");
        server.stop();
        ReportConfig.cleanData();
    }

    @Test
    public void ssoLoginStoresTheUserAndStartsTheDownload() throws Exception {
        FragmentActivity activity = (FragmentActivity) launch();
        signIn(activity, openSsoForm(activity));

        // The first download ends with the report in the drawer.
        for (int i = 0; i < 600 && !(shown(activity) instanceof NavigationDrawerFragment); i++) {
            idle();
        }
        assertEquals("{3F2504E0-4F89-11D3-9A0C-0305E82C3301}", new Prefs(activity).getUserId());
        // The report's index.js under the files area shows that the download was unpacked.
        assertTrue(new File(activity.getFilesDir(), "gamification/html/index.js").exists());
        assertTrue(shown(activity) instanceof NavigationDrawerFragment);
    }

    @Test
    public void secondSignInAfterOneWithAnotherAccountStoresTheSecondAccountsUser() throws Exception {
        System.setProperty("stubs.adal.account", "carl@example.com");
        FragmentActivity activity = (FragmentActivity) launch();
        // The same form fragment is used for both attempts.
        Fragment sso = openSsoForm(activity);
        signIn(activity, sso);
        assertEquals(activity.getString(R.string.login_failed_msg), snackbarText(activity));

        // The silent sign-in for carl needs a prompt, so the interactive one signs anna in.
        System.setProperty("stubs.adal.account", "anna@example.com");
        signIn(activity, sso);
        for (int i = 0; i < 600 && !(shown(activity) instanceof NavigationDrawerFragment); i++) {
            idle();
        }
        assertEquals("{3F2504E0-4F89-11D3-9A0C-0305E82C3301}", new Prefs(activity).getUserId());
        assertTrue(shown(activity) instanceof NavigationDrawerFragment);
    }

    @Test
    public void cancelledSignInShowsLoginFailedAndStoresNoUser() throws Exception {
        // With no account the sign-in ends as cancelled by the user.
        System.clearProperty("stubs.adal.account");
        FragmentActivity activity = (FragmentActivity) launch();
        signIn(activity, openSsoForm(activity));
        assertEquals(activity.getString(R.string.login_failed_msg), snackbarText(activity));
        // A cancelled sign-in leaves no user id in the preferences.
        assertNull(new Prefs(activity).getUserId());
    }

    @Test
    public void emptyServerAddressShowsTheEmptyFieldError() throws Exception {
        FragmentActivity activity = (FragmentActivity) launch();
        Fragment sso = openSsoForm(activity);

        // The address field is left empty, so the click only marks the field.
        sso.getView().findViewById(R.id.login_sso_btn).performClick();
        idle();

        assertEquals(activity.getString(R.string.empty_field),
                ((TextInputLayout) sso.getView().findViewById(R.id.sso_server_address_layout)).getError().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Waits for a snackbar and gives its text, or null when none shows.
     */
    private static String snackbarText(Activity activity) {
        // Up to 200 rounds, at least 10 s, before it gives up and returns null.
        for (int i = 0; i < 200 && activity.findViewById(android.support.design.R.id.snackbar_text) == null; i++) {
            idle();
        }
        TextView snackbar = activity.findViewById(android.support.design.R.id.snackbar_text);
        return snackbar == null ? null : snackbar.getText().toString();
    }

    /**
     * Sends the form and hands the sign-in screen's result back as the platform does: as it stood
     * when the screen called finish.
     */
    private void signIn(FragmentActivity activity, Fragment sso) {
        ((EditText) sso.getView().findViewById(R.id.sso_server_address)).setText(server.getAddress());
        // On the SSO form, login_sso_btn is the submit button.
        sso.getView().findViewById(R.id.login_sso_btn).performClick();

        ShadowActivity shadow = shadowOf(activity);
        Intent started = null;
        // The sign-in screen may start only after later looper work, so the started intent is
        // polled for up to 200 idle rounds.
        for (int i = 0; i < 200 && started == null; i++) {
            idle();
            started = shadow.getNextStartedActivity();
        }
        assertNotNull(started);
        assertEquals(LoginSsoActivity.class.getName(), started.getComponent().getClassName());
        // The sign-in screen is expected to get this fixed address, not the server address typed
        // into the form.
        assertEquals("https://localhost/adfs", started.getStringExtra(LoginSsoActivity.SSO_ADDRESS));

        // Only create runs. Its main-looper tasks then run one at a time, up to 200, until the
        // screen calls finish.
        Activity signIn = Robolectric.buildActivity(LoginSsoActivity.class, started).create().get();
        for (int i = 0; i < 200 && !signIn.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(signIn.isFinishing());
        // receiveResult delivers that code and intent to the launcher as the answer to the started
        // intent.
        shadow.receiveResult(started, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
    }

    private static Fragment openSsoForm(FragmentActivity activity) {
        Fragment login = shown(activity);
        // On the choice screen the same button id opens the SSO form, which replaces the child in
        // login_container once idle lets the transaction run.
        login.getChildFragmentManager().findFragmentById(R.id.login_container).getView()
                .findViewById(R.id.login_sso_btn).performClick();
        idle();
        Fragment sso = login.getChildFragmentManager().findFragmentById(R.id.login_container);
        assertTrue(sso instanceof LoginSsoFragment);
        return sso;
    }

    /**
     * Runs all due main-looper work, then sleeps 50 ms so work on other threads can move on. An
     * interrupt is rethrown unchecked, so callers need no throws clause.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
