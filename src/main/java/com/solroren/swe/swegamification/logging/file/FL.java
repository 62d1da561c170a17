package com.solroren.swe.swegamification.logging.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Arrays;

/**
 * Writes log entries as lines to files in the configured folder; with the FILE_COUNT retention
 * policy the oldest files are deleted so that at most maxFileCount stay. Does nothing until init
 * is called and logging is enabled.
 */
public class FL {
    private static FLConfig sConfig;
    private static boolean sEnabled;

    public static synchronized void init(FLConfig config) {
        sConfig = config;
    }

    public static synchronized void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    public static void d(String tag, String msg) {
        log(FLConst.Level.D, tag, msg);
    }

    public static void w(String tag, String msg) {
        log(FLConst.Level.W, tag, msg);
    }

    public static void e(String tag, String msg) {
        log(FLConst.Level.E, tag, msg);
    }

    private static synchronized void log(FLConst.Level level, String tag, String msg) {
        if (!sEnabled || sConfig == null) {
            return;
        }
        if (sConfig.logger != null) {
            // Level V..E in order match android.util.Log.VERBOSE..ERROR
            sConfig.logger.println(android.util.Log.VERBOSE + level.ordinal(), tag, msg, null);
        }
        if (!sConfig.logToFile) {
            return;
        }
        long now = System.currentTimeMillis();
        File file = new File(sConfig.dir, sConfig.formatter.formatFileName(now));
        boolean newFile = !file.exists();
        Writer writer = null;
        try {
            //noinspection ResultOfMethodCallIgnored
            sConfig.dir.mkdirs();
            writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
            writer.write(sConfig.formatter.formatLine(now, level.name(), tag, msg));
        } catch (IOException e) {
            android.util.Log.e(FLConst.TAG, "can't write " + file, e);
        } finally {
            if (writer != null) try {
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (newFile && (sConfig.retentionPolicy & FLConst.RetentionPolicy.FILE_COUNT) != 0) {
            deleteOldFiles();
        }
    }

    private static void deleteOldFiles() {
        File[] files = sConfig.dir.listFiles();
        if (files == null || files.length <= sConfig.maxFileCount) {
            return;
        }
        // the formatter names files by time, so the oldest sort first
        Arrays.sort(files);
        for (int i = 0; i < files.length - sConfig.maxFileCount; i++) {
            //noinspection ResultOfMethodCallIgnored
            files[i].delete();
        }
    }
}
