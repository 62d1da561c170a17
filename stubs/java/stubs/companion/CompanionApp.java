// Stand-in for the companion ("SW") app, another program on the device: its gamification
// data provider content://com.solroren.sw.gamificationdata/<name>, which answers one row with the
// value in column 0 (MobileModuleUserID, ServerUrl), and the broadcasts it sends (loggedIn,
// ACTIVITY_ENTER with its extras). A test or the start registers it in the Robolectric host under
// PACKAGE and AUTHORITY (AppStart.installCompanion).
package stubs.companion;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CompanionApp extends ContentProvider {
    public static final String PACKAGE = "com.solroren.sw";
    public static final String AUTHORITY = "com.solroren.sw.gamificationdata";

    public static final String USER_ID = "MobileModuleUserID";
    public static final String SERVER_URL = "ServerUrl";

    private static final String EXTRAS = "com.solroren.sw.EXTRAS.";

    private final Map<String, String> values = new ConcurrentHashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * The value named by the last path segment, one row and one column; no row for an unknown name.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String name = uri.getLastPathSegment();
        MatrixCursor cursor = new MatrixCursor(new String[] {"value"});
        if (name != null && values.containsKey(name)) {
            cursor.addRow(new Object[] {values.get(name)});
        }
        return cursor;
    }

    /**
     * The companion's user signs in: it offers the user and the server, then tells the device.
     */
    public void logIn(String userId, String serverUrl) {
        values.put(USER_ID, userId);
        values.put(SERVER_URL, serverUrl);
        send(new Intent("com.solroren.sw.loggedIn"));
    }

    public void enterActivity(String activity, String outletId, String routeId, String visitId, String visitState) {
        send(new Intent("com.solroren.sw.ACTIVITY_ENTER")
                .putExtra(EXTRAS + "ACTIVITY", activity)
                .putExtra(EXTRAS + "OUTLET_ID", outletId)
                .putExtra(EXTRAS + "ROUTE_ID", routeId)
                .putExtra(EXTRAS + "VISIT_ID", visitId)
                .putExtra(EXTRAS + "VISIT_STATE", visitState));
    }

    private void send(Intent intent) {
        getContext().sendBroadcast(intent);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }
}
