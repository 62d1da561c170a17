package com.brinono.ssbs.swegamification;

import android.app.Application;
import android.database.Cursor;
import android.database.MatrixCursor;

import com.brinono.ssbs.swegamification.db.DbContentProvider;
import com.brinono.ssbs.swegamification.preferences.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataControllerTest {

    /** SalesWorks' provider: one row per name, the value in its first column. */
    private static class SalesWorksProvider implements DbContentProvider {
        private final String userId;

        SalesWorksProvider(String userId) {
            this.userId = userId;
        }

        @Override
        public Cursor getGamificationProviderCursor(String path) {
            String value = "MobileModuleUserID".equals(path) ? userId
                    : "ServerUrl".equals(path) ? "https://sync.example" : null;
            if (value == null) {
                return null;
            }
            MatrixCursor cursor = new MatrixCursor(new String[] {"value"});
            cursor.addRow(new Object[] {value});
            return cursor;
        }

        @Override
        public Cursor getCursorFromUri(String path, String[] projection, String selection, String[] args, String order) {
            return null;
        }
    }

    @Test
    public void takesSyncInfoFromSalesWorks() {
        Application app = RuntimeEnvironment.getApplication();
        Prefs prefs = new Prefs(app);
        DataController withoutSalesWorks = new DataController(app, prefs, new SalesWorksProvider(null), new WebViewContentState());
        assertFalse(withoutSalesWorks.updateSyncInfo());

        DataController controller = new DataController(app, prefs, new SalesWorksProvider("42"), new WebViewContentState());
        assertTrue(controller.updateSyncInfo());
        assertEquals("42", controller.getStoredUserId());
        assertEquals("https://sync.example", prefs.getServerUrl());
        assertNull(controller.isSalesWorksForeground());
    }
}
