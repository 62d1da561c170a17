/*
 * Lists the user activities and the crash event that can be recorded, each pairing a text label
 * with a level from ActivityLogger's scale. ActivityLogger.log stores String.valueOf(action),
 * which here is the constant name such as Login, not the label.
 */
package com.solroren.swe.swegamification.logging.activity;

public enum Action {
    // user's activities
    Login("LOGIN", ActivityLogger.LOG_LEVEL_ACTIVITIES),
    Logout("LOGOUT", ActivityLogger.LOG_LEVEL_ACTIVITIES),
    Open("OPEN", ActivityLogger.LOG_LEVEL_ACTIVITIES),
    Close("CLOSE", ActivityLogger.LOG_LEVEL_ACTIVITIES),
    Push("PUSH", ActivityLogger.LOG_LEVEL_ACTIVITIES),
    Edit("EDIT", ActivityLogger.LOG_LEVEL_ACTIVITIES),
    // crashes
    Crash("CRASH", ActivityLogger.LOG_LEVEL_CRASH);


    private String mActionName;
    /**
     * Level is one of ActivityLogger's LOG_LEVEL constants, where a higher number means more
     * detail.
     */
    private short mLogLevel;

    Action(String actionName, short logLevel) {
        mActionName = actionName;
        mLogLevel = logLevel;
    }

    public String getActivityName() {
        return mActionName;
    }

    public short getLogLevel() {
        return mLogLevel;
    }
}
