package com.solroren.swe.swegamification.logging.file;

/**
 * Implementations decide both the text of each entry and how log files are named by time.
 */
public interface FileFormatter {

    /**
     * Each line in the file contains information about a single log entry.
     */
    String formatLine(long timestamp, String level, String tag, String message);

    /**
     * Build file name for the given timestamp.
     */
    String formatFileName(long timestamp);
}
