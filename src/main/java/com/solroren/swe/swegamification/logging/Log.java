/*
 * A static facade that forwards each call, tagged with its android.util.Log priority, to the one
 * LogNode kept in a volatile field. A node set on one thread is therefore seen by callers on any
 * other thread.
 */
package com.solroren.swe.swegamification.logging;

/**
 * App-wide log: passes every entry to the node set with setLogNode, and drops it while none is set.
 */
public class Log {
    private static volatile LogNode sLogNode;

    public static LogNode getLogNode() {
        return sLogNode;
    }

    public static void setLogNode(LogNode node) {
        sLogNode = node;
    }

    public static void d(String tag, String msg) {
        println(android.util.Log.DEBUG, tag, msg, null);
    }

    public static void i(String tag, String msg) {
        println(android.util.Log.INFO, tag, msg, null);
    }

    public static void w(String tag, String msg) {
        println(android.util.Log.WARN, tag, msg, null);
    }

    public static void e(String tag, String msg) {
        println(android.util.Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        println(android.util.Log.ERROR, tag, msg, tr);
    }

    private static void println(int priority, String tag, String msg, Throwable tr) {
        // The field is read once into a local, so a setLogNode(null) on another thread between the
        // check and the call cannot cause a NullPointerException.
        LogNode node = sLogNode;
        if (node != null) {
            node.println(priority, tag, msg, tr);
        }
    }
}
