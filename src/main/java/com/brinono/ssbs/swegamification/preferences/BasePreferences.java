/*
 * Gives subclasses typed read and write access to the app's default SharedPreferences, which are
 * looked up from the stored Context on every call. Each getter returns the caller's default when
 * the key is absent. Each setter opens an editor, puts one value and saves it with apply, so the
 * in-memory value changes at once while the disk write happens in the background. Subclasses wrap
 * these protected helpers in named accessors, and the public remove and wipePreferences act on the
 * same shared file.
 */
package com.brinono.ssbs.swegamification.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public abstract class BasePreferences {

    /**
     * Kept for the object's lifetime and used to look up the default preferences on each call; the
     * preferences object itself is never cached here.
     */
    private Context mContext;

    public BasePreferences(Context context){
        mContext = context;
    }

    //################### Integer ###################################################################
    protected int getIntegerPreference(String key, int defaultValue) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // If a value of another type is stored under the same key, getInt throws
        // ClassCastException rather than returning the default.
        return sharedPreferences.getInt(key, defaultValue);
    }

    protected void setIntegerPreference(String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(mContext)
                .edit()
                .putInt(key, value)
                .apply();
    }

    //################### Long ###################################################################
    protected long getLongPreference(String key, long defaultValue) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        return sharedPreferences.getLong(key, defaultValue);
    }

    protected void setLongPreference(String key, long value) {
        PreferenceManager.getDefaultSharedPreferences(mContext)
                .edit()
                .putLong(key, value)
                .apply();
    }

    //################### Boolean ###################################################################
    protected void setBooleanPreference(String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(mContext)
                .edit()
                .putBoolean(key, value)
                .apply();
    }

    protected boolean getBooleanPreference(String key, boolean defaultValue) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    //################### String ###################################################################
    protected void setStringPreference(String key, String value) {
        // Passing a null value to putString removes the key, so a later read returns the caller's
        // default.
        PreferenceManager.getDefaultSharedPreferences(mContext)
                .edit()
                .putString(key, value)
                .apply();
    }

    protected String getStringPreference(String key, String defaultString) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        return sharedPreferences.getString(key, defaultString);
    }

    public void remove(String key) {
        PreferenceManager.getDefaultSharedPreferences(mContext)
                .edit()
                .remove(key)
                .apply();
    }

    /**
     * Clears every key in the default preferences file, including keys written by other code that
     * uses the same file.
     */
    public void wipePreferences() {
        PreferenceManager.getDefaultSharedPreferences(mContext)
                .edit()
                .clear()
                .apply();
    }
}
