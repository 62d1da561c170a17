/*
 * Tests the game login form against a sync server started for each test. Setup launches the app,
 * opens the form from the login screen and waits for it. Each test fills in name, password and
 * server address and presses login. await then runs the main looper until the expected screen or
 * message shows, and the stored preferences tell whether the login took effect.
 */
package com.brinono.ssbs.swegamification.ui.login;

import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.brinono.ssbs.swegamification.GMApplication;
import com.brinono.ssbs.swegamification.R;
import com.brinono.ssbs.swegamification.preferences.Prefs;
import com.brinono.ssbs.swegamification.report.ReportConfig;
import com.brinono.ssbs.swegamification.ui.pager.NavigationDrawerFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubs.syncserver.SyncServer;

import static com.brinono.ssbs.swegamification.AppStart.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Game login from the launcher's login screen against the sync server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private SyncServer server;
    private FragmentActivity activity;

    @Before
    public void openGameForm() throws Exception {
        server = new SyncServer();
        server.start();
        activity = (FragmentActivity) launch();
        activity.findViewById(R.id.login_game_btn).performClick();
        // The form shows only after the main looper has run the click's work, hence the wait for
        // its login button.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.login_btn) != null;
            }
        });
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        ReportConfig.cleanData();
    }

    @Test
    public void rightLoginStoresUserAndShowsDownloadedReport() throws Exception {
        login("anna", "anna-pass");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown() instanceof NavigationDrawerFragment;
            }
        });

        Prefs prefs = GMApplication.getInstance().getAppComponent().getPrefs();
        assertEquals("{3F2504E0-4F89-11D3-9A0C-0305E82C3301}", prefs.getUserId());
        assertEquals("https://" + server.getAddress() + SyncServer.PATH, prefs.getServerUrl());
    }

    /**
     * A wrong password leaves the login fragment in place, shows a failure snackbar and stores no
     * user.
     */
    @Test
    public void wrongPasswordShowsFailureAndStoresNothing() throws Exception {
        login("anna", "boris-pass");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(android.support.design.R.id.snackbar_text) != null;
            }
        });

        TextView message = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.login_failed_msg), message.getText().toString());
        assertNull(GMApplication.getInstance().getAppComponent().getPrefs().getUserId());
        assertTrue(shown() instanceof LoginFragment);
    }

    @Test
    public void emptyPasswordIsMarkedAndNotSent() throws Exception {
        login("anna", "");

        LoginGameFragment form = (LoginGameFragment) shown().getChildFragmentManager().findFragmentById(R.id.login_container);
        // String.valueOf turns a missing error into "null", so the comparison fails with a message
        // instead of throwing.
        assertEquals(activity.getString(R.string.empty_field),
                String.valueOf(((TextInputLayout) form.getView().findViewById(R.id.password_layout)).getError()));
        assertNull(((TextInputLayout) form.getView().findViewById(R.id.user_name_layout)).getError());
        // The server URL stays unset, unlike after a successful login.
        assertNull(GMApplication.getInstance().getAppComponent().getPrefs().getServerUrl());
    }

    private void login(String name, String password) {
        ((EditText) activity.findViewById(R.id.user_name)).setText(name);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        ((EditText) activity.findViewById(R.id.server_address)).setText(server.getAddress());
        activity.findViewById(R.id.login_btn).performClick();
        // One idle runs the click's main-thread work; the caller waits for any result of network
        // work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /**
     * Runs the main looper until the condition holds; the app's network work runs on its own thread.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
