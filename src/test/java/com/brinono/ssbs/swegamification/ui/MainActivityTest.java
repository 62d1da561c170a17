package com.brinono.ssbs.swegamification.ui;

import android.content.Context;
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

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import static com.brinono.ssbs.swegamification.AppStart.launch;
import static org.junit.Assert.assertTrue;

/**
 * Job 1: the app started from its launcher shows the screen that fits the stored state.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void dropReportConfig() {
        // The parsed report is kept in a static; the next test's app has other files.
        ReportConfig.cleanData();
    }

    @Test
    public void withoutUserTheLoginChoiceShows() throws Exception {
        Fragment shown = shownFragment((FragmentActivity) launch());

        assertTrue(shown instanceof LoginFragment);
        assertTrue(shown.getChildFragmentManager().findFragmentById(R.id.login_container) instanceof LoginChoiceFragment);
    }

    @Test
    public void withUserAndReportTheDrawerShows() throws Exception {
        new Prefs(context).setUserId("{8c1c1d0e-1111-2222-3333-444455556666}");
        File html = new File(context.getFilesDir(), "gamification/html");
        write(new File(html, "index.html"), "<html><body>report</body></html>");
        write(new File(html, "index.js"), "function getReportInitInfo() { return {"
                + "reportVersion: 1, toolbarColor: '#3F51B5', headerColor: '#303F9F', markerColor: '#FF0000',"
                + "colorCounterIcoText: '#FFFFFF', colorCounterIcoBackground: '#FF0000',"
                + "logo: {key: 'logo', companyLogoUrl: 'logo.png'}, navigationBackgroundColor: '#FFFFFF',"
                + "navigationItemTextColor: '#000000', navigationItemSelectedTextColor: '#3F51B5',"
                + "navigationItemIconColor: '#000000', navigationItemSelectedIconColor: '#3F51B5',"
                + "navigationItemSelectedBackgroundColor: '#E0E0E0', blockStaticPages: [], hasHeader: false,"
                + "navigationItems: [{type: 0, groupId: 0, key: 'rating', title: 'Rating', order: 1, icoPath: 'rating.png'}]"
                + "}; }");

        assertTrue(shownFragment((FragmentActivity) launch()) instanceof NavigationDrawerFragment);
    }

    private static Fragment shownFragment(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        try (Writer writer = new FileWriter(file)) {
            writer.write(text);
        }
    }
}
