package com.solroren.swe.swegamification.logging;

/**
 * Writes each entry to android.util.Log, with the stack trace when there is a throwable, then
 * passes it to the next node.
 */
public class LogWrapper implements LogNode {
    private LogNode mNext;

    public void setNext(LogNode node) {
        mNext = node;
    }

    @Override
    public void println(int priority, String tag, String msg, Throwable tr) {
        // callers pass e.getMessage(), which may be null; android.util.Log rejects a null message
        String message = String.valueOf(msg);
        if (tr != null) {
            message = message + "\n" + android.util.Log.getStackTraceString(tr);
        }
        android.util.Log.println(priority, tag, message);
        if (mNext != null) {
            mNext.println(priority, tag, msg, tr);
        }
    }
}
