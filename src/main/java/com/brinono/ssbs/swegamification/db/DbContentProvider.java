/*
 * Declares two content-provider authorities and two ways to query them: one fixed to the
 * gamification authority, one taking an authority-plus-path string.
 */
package com.brinono.ssbs.swegamification.db;

import android.database.Cursor;

public interface DbContentProvider {

    String PROVIDER_SW_DATA_URL = "com.solroren.sw.data";
    String PROVIDER_GAMIFICATION_URL = "com.solroren.sw.gamificationdata";

    Cursor getGamificationProviderCursor(String path);

    Cursor getCursorFromUri(String path, String[] selectionArray, String selection, String[] selectionArgs, String order);
}
