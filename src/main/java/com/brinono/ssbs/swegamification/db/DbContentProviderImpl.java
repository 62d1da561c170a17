/*
 * Builds content URIs from the shared authority constants and queries them through the context's
 * ContentResolver. Before each query it grants read permission on that URI to both authorities.
 * Both methods return whatever the resolver returns, which can be null.
 */
package com.brinono.ssbs.swegamification.db;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.brinono.ssbs.swegamification.utils.StringUtils;

import javax.inject.Inject;

public class DbContentProviderImpl implements DbContentProvider {

    private static final String CONTENT_SCHEME = "content://";
    private Context mContext;

    @Inject
    public DbContentProviderImpl(Context context) {
        mContext = context;
    }

    @Override
    public Cursor getGamificationProviderCursor(String path) {
        // The path is joined to the gamification authority through StringUtils.addLeadingSlash,
        // and the query asks for all columns with no selection or order.
        Uri table = Uri.parse(CONTENT_SCHEME + PROVIDER_GAMIFICATION_URL + StringUtils.addLeadingSlash(path));
        mContext.grantUriPermission(PROVIDER_GAMIFICATION_URL, table, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mContext.grantUriPermission(PROVIDER_SW_DATA_URL, table, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return mContext.getContentResolver().query(table, null, null, null, null);
    }

    @Override
    public Cursor getCursorFromUri(String path, String[] selectionArray, String selection, String[] selectionArgs, String order) {
        Uri uri = Uri.parse(CONTENT_SCHEME + path);
        mContext.grantUriPermission(PROVIDER_GAMIFICATION_URL, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mContext.grantUriPermission(PROVIDER_SW_DATA_URL, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return mContext.getContentResolver().query(uri, selectionArray, selection, selectionArgs, order);
    }
}
