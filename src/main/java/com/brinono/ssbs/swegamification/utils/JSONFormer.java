package com.brinono.ssbs.swegamification.utils;

import android.database.Cursor;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns query results into JSON for the report's pages: an array with one object per row,
 * keyed by column name. Numbers stay numbers, blobs become Base64 text, SQL NULL becomes null.
 */
public class JSONFormer {

    public String create(Cursor cursor) {
        JSONArray rows = new JSONArray();
        cursor.moveToPosition(-1);
        try {
            while (cursor.moveToNext()) {
                JSONObject row = new JSONObject();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.put(cursor.getColumnName(i), getValue(cursor, i));
                }
                rows.put(row);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return rows.toString();
    }

    private Object getValue(Cursor cursor, int column) {
        switch (cursor.getType(column)) {
            case Cursor.FIELD_TYPE_NULL:
                return JSONObject.NULL;
            case Cursor.FIELD_TYPE_INTEGER:
                return cursor.getLong(column);
            case Cursor.FIELD_TYPE_FLOAT:
                return cursor.getDouble(column);
            case Cursor.FIELD_TYPE_BLOB:
                return Base64.encodeToString(cursor.getBlob(column), Base64.NO_WRAP);
            default:
                return cursor.getString(column);
        }
    }
}
