/*
 * Builds an accessor through AccessorFactory over 250 rows whose fast-access column holds 0, 2, …,
 * 498, and checks that locate maps a value to its row. Value 50 is at row 25 and 300 at row 150,
 * while the odd value 301, absent, gives POSITION_UNDEFINED.
 */
package ra.x;

import android.app.Application;
import android.database.MatrixCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IndexAccessorCommonTest {
    @Test
    public void locatesRowsInEveryBlock() {
        MatrixCursor cursor = new MatrixCursor(new String[] {IndexAccessor.DEF_FAST_ACCESS_COLUMN_NAME});
        for (long i = 0; i < 250; i++) {
            cursor.addRow(new Object[] {i * 2});
        }
        IndexAccessor accessor = AccessorFactory.createAccessor(cursor);
        assertEquals(25, accessor.locate(50));
        assertEquals(150, accessor.locate(300));
        assertEquals(IndexAccessor.POSITION_UNDEFINED, accessor.locate(301));
        cursor.close();
    }
}
