/*
 * Shared constants for the file logger: its log tag, default size and file-count limits, entry
 * levels and retention flags.
 */
package com.solroren.swe.swegamification.logging.file;

public interface FLConst {
    String TAG = "FileLogger";

    long DEFAULT_MAX_TOTAL_SIZE = 32 * 1024 * 1024; // 32 MB
    /**
     * 24 * 7 = 168 files.
     */
    int DEFAULT_MAX_FILE_COUNT = 24 * 7;

    enum Level {
        V, D, I, W, E
    }

    interface RetentionPolicy {

        /**
         * Values are separate bits, 1 and 2, so they can be combined with OR.
         */
        int NONE = 0;
        int FILE_COUNT = 1;
        int TOTAL_SIZE = 1 << 1;
    }
}
