package ra.dbengine.utils;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loads a cursor in the background as soon as it is started. A delivered cursor belongs to whoever
 * received it; only a cursor whose load was cancelled is closed here.
 */
public abstract class AsyncCursorLoader extends AsyncTaskLoader<Cursor> {

    public AsyncCursorLoader(Context context) {
        super(context);
    }

    @Override
    public abstract Cursor loadInBackground();

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public void onCanceled(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
