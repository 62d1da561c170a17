/*
 * Supplies program settings: the extensions and endings that name diff marker and value files and
 * directories, the reading buffer size, and the log directory, mode, file extension, file size and
 * time format.
 */
package com.solroren.swe.diffpatcher.contracts;

import com.solroren.swe.diffpatcher.contracts.logging.LogMode;

public interface Config {
    String getFilesDiffMarkersFileExtension();
    String getFilesDiffValuesFileExtension();
    String getDirectoryDiffMarkersFileExtension();
    String getDirectoryDiffValuesDirectoryEnding();
    int getReadingBufferSize();
    String getLogFilesDirectory();
    LogMode getLogMode();
    String getLogFileExtension();
    long getLogFileSize();
    String getLogTimeFormat();
}
