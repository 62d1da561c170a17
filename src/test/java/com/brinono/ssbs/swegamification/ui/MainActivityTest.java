/*
 * Launches the app through AppStart and checks which fragment it shows for the stored state. With
 * no user stored it shows LoginFragment holding a LoginChoiceFragment. With a user id in Prefs and
 * an installed report it shows NavigationDrawerFragment.
 */
package com.brinono.ssbs.swegamification.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.brinono.ssbs.swegamification.R;
import com.brinono.ssbs.swegamification.preferences.Prefs;
import com.brinono.ssbs.swegamification.report.ReportConfig;
import com.brinono.ssbs.swegamification.ui.login.LoginChoiceFragment;
import com.brinono.ssbs.swegamification.ui.login.LoginFragment;
import com.brinono.ssbs.swegamification.ui.pager.NavigationDrawerFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.brinono.ssbs.swegamification.AppStart.installReport;
import static com.brinono.ssbs.swegamification.AppStart.launch;
import static com.brinono.ssbs.swegamification.AppStart.shown;
import static org.junit.Assert.assertTrue;

/**
 * The app started from its launcher shows the screen that fits the stored state.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void dropReportConfig() {
        // The parsed report is kept in a static; the next test's app has other files.
        ReportConfig.cleanData();
    }

    @Test
    public void withoutUserTheLoginChoiceShows() throws Exception {
        Fragment shown = shown((FragmentActivity) launch());

        assertTrue(shown instanceof LoginFragment);
        assertTrue(shown.getChildFragmentManager().findFragmentById(R.id.login_container) instanceof LoginChoiceFragment);
    }

    @Test
    public void withUserAndReportTheDrawerShows() throws Exception {
        // The user id is written into the application's Prefs before launch, so startup finds a
        // stored user.
        new Prefs(RuntimeEnvironment.getApplication()).setUserId("{8c1c1d0e-1111-2222-3333-444455556666}");
        installReport();

        // Both the user id and the installed report are in place before launch, and together they
        // lead past the login screens to the drawer.
        assertTrue(shown((FragmentActivity) launch()) instanceof NavigationDrawerFragment);
    }
}
