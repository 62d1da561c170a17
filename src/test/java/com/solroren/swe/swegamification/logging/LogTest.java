/*
 * Sends log calls through a LogWrapper chained to a FileLogger and checks that each line is
 * written to a file under external storage.
 */
package com.solroren.swe.swegamification.logging;

import android.os.Environment;

import com.solroren.swe.swegamification.logging.file.FileLogger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the library alone, without the app
public class LogTest {
    @After
    public void tearDown() {
        // The log node is static, so it is reset after the test.
        Log.setLogNode(null);
    }

    @Test
    public void lineReachesFileLoggerFile() throws Exception {
        LogWrapper wrapper = new LogWrapper();
        wrapper.setNext(new FileLogger(RuntimeEnvironment.getApplication()));
        Log.setLogNode(wrapper);

        Log.i("LogTest", "sync started");
        Log.w("LogTest", "sync slow");
        Log.e("LogTest", "sync failed");

        // All files in gamification/logs are read together, so the test does not depend on file
        // names.
        File[] files = new File(Environment.getExternalStorageDirectory(), "gamification/logs").listFiles();
        assertNotNull(files);
        StringBuilder text = new StringBuilder();
        for (File file : files) {
            text.append(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        }
        // Each line is expected as a level letter, tag and message; the Log.i line is expected
        // under D.
        assertTrue(text.toString(), text.toString().contains("D/LogTest: sync started\n"));
        assertTrue(text.toString(), text.toString().contains("W/LogTest: sync slow\n"));
        assertTrue(text.toString(), text.toString().contains("E/LogTest: sync failed\n"));
    }
}
