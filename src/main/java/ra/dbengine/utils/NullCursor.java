package ra.dbengine.utils;

import android.database.MatrixCursor;

/**
 * A cursor with no columns and no rows, held by proxies while there is no data.
 */
public class NullCursor extends MatrixCursor {
    public NullCursor() {
        super(new String[0]);
    }
}
