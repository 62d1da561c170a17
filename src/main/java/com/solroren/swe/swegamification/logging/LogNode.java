package com.solroren.swe.swegamification.logging;

/**
 * One link of the log chain; priority is an android.util.Log level.
 */
public interface LogNode {
    void println(int priority, String tag, String msg, Throwable tr);
}
