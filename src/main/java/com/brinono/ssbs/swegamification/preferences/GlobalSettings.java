/*
 * Holds shared preference key names and the fallback sync period, 900, as constants.
 */
package com.brinono.ssbs.swegamification.preferences;

public class GlobalSettings {

    public static final String KEY_CACHE_SIZE = "GameAppCacheSize";
    public static final String KEY_SYNC_TIMER_IN_SEC = "SyncTimerInSec";
    public static final int SYNC_PERIOD_DEFAULT = 900; //default value for SYNC_PERIOD
}
