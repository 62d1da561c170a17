/*
 * Gives script code read-only, row-by-row access to an Android Cursor, which may be null. Each
 * method checks for a null cursor and then returns a neutral value instead of throwing: 0, false
 * or "". Scripts move the cursor with Step, StepPrev or MoveToPos and then read columns of the
 * current row. Close releases the cursor, and after that the object behaves like one built with
 * null.
 */
package com.brinono.ssbs.swegamification.javascript;

import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.support.annotation.Nullable;
import android.webkit.JavascriptInterface;

public class Statement {
    private Cursor mCursor;

    public Statement(@Nullable Cursor cursor) {
        this.mCursor = cursor;
    }

    @JavascriptInterface
    public void Close() {
        // The cursor is nulled only when this call closes it. If the cursor was already closed
        // elsewhere, the reference is kept, and later calls still reach the closed cursor.
        if (mCursor != null) {
            if (!mCursor.isClosed()) {
                mCursor.close();
                mCursor = null;
            }
        }
    }

    @JavascriptInterface
    public int RowCount() {
        if(mCursor != null) {
            // A count that is not positive is reported as 0.
            if (mCursor.getCount() > 0) {
                return mCursor.getCount();
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    @JavascriptInterface
    public void Reset() {
        return;
    }

    @JavascriptInterface
    public int ColumnCount() {
        if(mCursor != null) {
            return mCursor.getColumnCount();
        } else {
            return 0;
        }
    }

    @JavascriptInterface
    public boolean Step() {
        if(mCursor != null) {
            return mCursor.moveToNext();
        } else {
            return false;
        }
    }

    @JavascriptInterface
    public boolean MoveToPos(int pos) {
        if(mCursor != null) {
            return mCursor.moveToPosition(pos);
        } else {
            return false;
        }
    }

    @JavascriptInterface
    public boolean StepPrev() {
        if(mCursor != null) {
            return mCursor.moveToPrevious();
        } else {
            return false;
        }
    }

    @JavascriptInterface
    public boolean IsNull(int column) {
        if(mCursor != null) {
            return mCursor.isNull(column);
        } else {
            return false;
        }
    }

    /**
     * Three results are possible: "" means there is no cursor, "Wrong_index" means the read threw
     * one of the caught exceptions (for example, no current row or an unknown column name), and
     * anything else is the column's string value.
     */
    @JavascriptInterface
    public String ColumnValue(String columnAlias) {
        String value = "";
        if(mCursor != null) {
            value = "Wrong_index";
            try {
                value = mCursor.getString(
                        mCursor.getColumnIndex(columnAlias)
                );
            } catch (CursorIndexOutOfBoundsException | IllegalStateException ciobe) {
                //TODO return some error that column name is not exists
            }
        }
        return value;
    }

    @JavascriptInterface
    public String ColumnName(int column) {
        String value = "";
        if(mCursor != null) {
            value = mCursor.getColumnName(column);

        }
        return value;
    }

    @JavascriptInterface
    public String ColumnValueByIndex(int column) {
        String value = "";
        if(mCursor != null) {
            value = "Wrong_index";
            try {
                // Float columns are read as double and formatted by String.valueOf, so 2.5 gives
                // "2.5". All other types go through getString.
                if (mCursor.getType(column) == Cursor.FIELD_TYPE_FLOAT) {
                    value = String.valueOf(
                            mCursor.getDouble(column)
                    );
                } else {
                    value = mCursor.getString(column);
                }
            } catch (CursorIndexOutOfBoundsException ciobe) {
                //TODO return some error that index out of bounds
            }
        }
        return value;
    }

    /**
     * Has the same lookup and fallback values as ColumnValue.
     */
    @JavascriptInterface
    public String ColumnValueByName(String name) {
        String value = "";
        if(mCursor != null) {
            value = "Wrong_index";
            try {
                value = mCursor.getString(
                        mCursor.getColumnIndex(name)
                );
            } catch (CursorIndexOutOfBoundsException | IllegalStateException ciobe) {
                //TODO return some error that column name is not exists
            }
        }
        return value;
    }

}
