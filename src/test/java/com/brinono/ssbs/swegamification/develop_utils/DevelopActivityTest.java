/*
 * Checks that the developer screen, launched by component name, takes a report bundle from the
 * Downloads folder and makes it the app's report when its upload button is pressed. The test
 * copies the stub report into the Downloads folder, clicks the button, then checks the copied
 * files, the loaded page config and the web view's reload flag.
 */
package com.brinono.ssbs.swegamification.develop_utils;

import android.os.Environment;

import com.brinono.ssbs.swegamification.R;
import com.brinono.ssbs.swegamification.report.ReportConfig;
import com.brinono.ssbs.swegamification.utils.FileUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static com.brinono.ssbs.swegamification.AppStart.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The developer screen, started from outside the app as am start -n does, loads a report
 * from the Download folder.
 */
@RunWith(RobolectricTestRunner.class)
public class DevelopActivityTest {

    @After
    public void dropReportConfig() {
        // ReportConfig is reached through static calls, so without this the home page loaded here
        // would still be there in the next test run in the same JVM.
        ReportConfig.cleanData();
    }

    @Test
    public void reportFromDownloadBecomesTheAppsReport() throws Exception {
        File download = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        FileUtils.copyDirOrFileFromSDCard(new File("stubs/syncserver/report").getAbsolutePath(),
                new File(download, "dist/dist").getPath());
        DevelopActivity activity = (DevelopActivity) launch(".develop_utils.DevelopActivity");

        activity.findViewById(R.id.act_develop_upload_files).performClick();

        File html = new File(activity.getFilesDir(), "gamification/html");
        assertTrue(new File(html, "bubble/index.html").isFile());
        // Equal lengths show that index.js was copied whole, not just created.
        assertEquals(new File("stubs/syncserver/report/index.js").length(), new File(html, "index.js").length());
        assertNotNull(ReportConfig.getInstance().getReportPageByKey("home"));
        assertTrue(activity.mWebViewAssistant.isContentReloadRequired());
    }
}
