/*
 * Runs DbClient and the DbEngine from DbEngineSource against real database files in the app's
 * files directory. The tests check four things: createDb applies its statements and version
 * together or not at all; a transaction listener whose onBegin throws leaves no transaction open;
 * bound values come back with their types; and an engine cursor that loads in the background hears
 * of a command tagged with its table. Each test uses its own file name and closes or disconnects
 * what it opened.
 */
package ra.sqlite;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.SQLException;
import android.database.sqlite.SQLiteTransactionListener;
import android.os.Looper;

import com.brinono.ssbs.swegamification.db.DbClient;
import com.brinono.ssbs.swegamification.db.RaDbConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import ra.db.DbEngineSource;
import ra.dbengine.CursorOrder;
import ra.dbengine.ISQLDatabase;
import ra.dbengine.interfaces.DbEngine;
import ra.dbengine.interfaces.SqlCommandSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every test that loads the native SqliteLib stand-in: a JVM binds it to one class loader only.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NativeSqliteTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private String path(String name) {
        return new File(context.getFilesDir(), name).getPath();
    }

    @Test
    public void dbClientCreatesWritesAndQueries() throws Exception {
        String path = path("data.db");
        // createDb runs the schema statements and records version 3, which the client that opens
        // the file afterwards reads back through getVersion.
        DbClient.createDb(context, path, new String[] {"CREATE TABLE item (id INTEGER PRIMARY KEY, name TEXT, price REAL)"}, 3);
        DbClient client = new DbClient(context);
        client.openDbConnection(path);
        assertEquals(3, client.getDb().getVersion());
        client.execute("INSERT INTO item (name, price) VALUES (?, ?)", new Object[] {"tea", 2.5});
        client.execute("INSERT INTO item (name, price) VALUES (?, ?)", new Object[] {"cake", null});

        // The "1" argument is text, but comparing it with the REAL column applies numeric
        // affinity. Tea's 2.5 > 1 holds, while cake's null price gives NULL > 1, which is NULL, so
        // exactly one row matches.
        Cursor cursor = client.getCursor("SELECT name, price FROM item WHERE price > ?", new String[] {"1"});
        assertTrue(cursor.moveToFirst());
        assertEquals(1, cursor.getCount());
        assertEquals("tea", cursor.getString(cursor.getColumnIndex("name")));
        // Column 1 is price, stored as 2.5 (a REAL), so it reports FIELD_TYPE_FLOAT.
        assertEquals(Cursor.FIELD_TYPE_FLOAT, cursor.getType(1));
        assertEquals(2.5, cursor.getDouble(1), 0);
        client.closeDb();
        // Closing the client also closes the cursors it handed out.
        assertTrue(cursor.isClosed());
    }

    @Test
    public void failedCreateDbRollsBack() throws Exception {
        String path = path("broken.db");
        try {
            // The second statement is a syntax error, so createDb throws after the first table was
            // already created.
            DbClient.createDb(context, path, new String[] {"CREATE TABLE item (id INTEGER)", "CREATE TABLE ("}, 2);
            fail();
        } catch (SQLException expected) {
        }
        DbClient client = new DbClient(context);
        client.openDbConnection(path);
        // Version 0 and an empty sqlite_master show that the first CREATE TABLE and the version
        // were undone along with the failing statement.
        assertEquals(0, client.getDb().getVersion());
        Cursor cursor = client.getCursor("SELECT COUNT(*) FROM sqlite_master");
        assertTrue(cursor.moveToFirst());
        assertEquals(0, cursor.getLong(0));
        client.closeDb();
    }

    @Test
    public void failedOnBeginLeavesNoTransaction() throws Exception {
        DbClient client = new DbClient(context);
        client.openDbConnection(path("begin.db"));
        ISQLDatabase db = client.getDb();
        try {
            db.beginTransactionWithListener(new SQLiteTransactionListener() {
                @Override
                public void onBegin() {
                    throw new IllegalStateException();
                }

                @Override
                public void onCommit() {
                }

                @Override
                public void onRollback() {
                }
            });
            fail();
        } catch (IllegalStateException expected) {
        }
        // The exception from onBegin reached the caller; false here shows the transaction begun
        // for it was not left open.
        assertFalse(db.inTransaction());
        client.closeDb();
    }

    @Test
    public void engineCursorLoadsAndHearsOfChangesToItsTable() throws Exception {
        String path = path("engine.db");
        DbClient.createDb(context, path, new String[] {"CREATE TABLE item (name TEXT)", "INSERT INTO item VALUES ('tea')"}, 0);
        DbEngine engine = DbEngineSource.getDbEngine(new RaDbConfig(context, path));
        engine.dbConnect();
        final int[] changes = {0};
        DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        };

        // openCursorA returns before its rows are loaded. The loop waits up to 500 × 10 ms = 5 s,
        // idling the main looper each round so posted work runs, until the row appears.
        Cursor cursor = engine.openCursorA(new CursorOrder(source("SELECT name FROM item")));
        cursor.registerDataSetObserver(observer);
        for (int i = 0; i < 500 && cursor.getCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, cursor.getCount());
        assertTrue(changes[0] > 0);

        int before = changes[0];
        engine.execute(source("INSERT INTO item VALUES ('cake')"));
        // execute notifies the cursor's observer exactly once and before it returns, since the
        // looper is not idled here.
        assertEquals(before + 1, changes[0]);
        engine.dbDisconnect();
    }

    /**
     * Every command made here is tagged "item", which is what ties the insert to the cursor over
     * that table.
     */
    private static SqlCommandSource source(final String sql) {
        return new SqlCommandSource() {
            @Override
            public String getSqlCommand() {
                return sql;
            }

            @Override
            public String getSqlCommandBlock() {
                return sql;
            }

            @Override
            public String[] getNotificationTags() {
                return new String[] {"item"};
            }
        };
    }
}
