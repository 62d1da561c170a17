/*
 * Fixed configuration values: logging off, the diff file extensions and values-directory ending,
 * log file settings, and a read buffer size.
 */
package com.solroren.swe.diffpatcher.implementation;

import com.solroren.swe.diffpatcher.contracts.Config;
import com.solroren.swe.diffpatcher.contracts.logging.LogMode;

public class DefaultConfig
    implements Config
{
    public DefaultConfig(){}

    @Override
    public LogMode getLogMode(){
        return LogMode.Off;
    }

    @Override
    public String getDirectoryDiffMarkersFileExtension(){
        return ".ddm";
    }

    @Override
    public String getDirectoryDiffValuesDirectoryEnding(){
        return ".ddv";
    }

    @Override
    public String getFilesDiffMarkersFileExtension(){
        return ".fdm";
    }

    @Override
    public String getFilesDiffValuesFileExtension(){
        return ".fdv";
    }

    @Override
    public String getLogFileExtension(){
        return ".log";
    }

    @Override
    public long getLogFileSize(){
        // 4 * 1024 * 1024 = 4,194,304, computed as an int and widened to long.
        return 4 * 1024 * 1024; // = 4M
    }

    @Override
    public String getLogFilesDirectory(){
        // Not a usable directory; its text marks the logger as turned off, which matches
        // getLogMode.
        return "invalid path /u/u/u/u/u/u/u/u/u/.:| (logger turned off)";
    }

    @Override
    public String getLogTimeFormat(){
        return "yyyy-MM-dd_HH:mm:ss.SSS";
    }

    @Override
    public int getReadingBufferSize(){
        // 4 * 1024 = 4,096.
        return 4 * 1024; // = 4K
    }
}
