package com.solroren.swe.swegamification.logging.file;

import android.content.Context;

import com.solroren.swe.swegamification.logging.LogNode;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Settings of FL, made with Builder. By default entries go to hourly files in the app's
 * "logs" folder, at most FLConst.DEFAULT_MAX_FILE_COUNT of them.
 */
public class FLConfig {
    LogNode logger;
    boolean logToFile;
    File dir;
    int retentionPolicy;
    int maxFileCount;
    FileFormatter formatter;

    private FLConfig() {
    }

    public static class Builder {
        private FLConfig mConfig = new FLConfig();

        public Builder(Context context) {
            mConfig.logToFile = true;
            mConfig.dir = new File(context.getFilesDir(), "logs");
            mConfig.retentionPolicy = FLConst.RetentionPolicy.FILE_COUNT;
            mConfig.maxFileCount = FLConst.DEFAULT_MAX_FILE_COUNT;
            mConfig.formatter = new DefaultFormatter();
        }

        /**
         * Node that also gets every entry (e.g. a LogWrapper for logcat); null for none.
         */
        public Builder logger(LogNode logger) {
            mConfig.logger = logger;
            return this;
        }

        public Builder logToFile(boolean logToFile) {
            mConfig.logToFile = logToFile;
            return this;
        }

        public Builder dir(File dir) {
            mConfig.dir = dir;
            return this;
        }

        public Builder retentionPolicy(int retentionPolicy) {
            mConfig.retentionPolicy = retentionPolicy;
            return this;
        }

        public Builder maxFileCount(int maxFileCount) {
            mConfig.maxFileCount = maxFileCount;
            return this;
        }

        public FLConfig build() {
            return mConfig;
        }
    }

    /**
     * One file per hour, named so that names sort by time.
     */
    private static class DefaultFormatter implements FileFormatter {
        private final SimpleDateFormat mLineFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        private final SimpleDateFormat mFileFormat = new SimpleDateFormat("yyyy-MM-dd_HH", Locale.US);

        @Override
        public String formatLine(long timestamp, String level, String tag, String message) {
            return mLineFormat.format(new Date(timestamp)) + " " + level + "/" + tag + ": " + message + "\n";
        }

        @Override
        public String formatFileName(long timestamp) {
            return "log_" + mFileFormat.format(new Date(timestamp)) + ".txt";
        }
    }
}
