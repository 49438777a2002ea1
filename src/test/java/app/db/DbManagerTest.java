/*
 * Checks the database manager on a fresh Robolectric app: the first open builds five tables with
 * the expected columns and no cards, and a cursor stays readable after later writes and queries on
 * the same manager.
 */
package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DbManagerTest {
    /**
     * table_info yields one row per column, with the column's name at index 1; try-with-resources
     * closes the cursor even when reading fails.
     */
    private static List<String> columns(DbManager db, String table) {
        List<String> names = new ArrayList<>();
        try (Cursor c = db.fetchRawQuery("DbManagerTest", "PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) names.add(c.getString(1));
        }
        return names;
    }

    @Test
    public void firstOpenCreatesTheFiveTablesEmpty() {
        DbManager db = new DbManager(RuntimeEnvironment.getApplication());
        // Only the template list is matched in full and in order; the other tables need only
        // contain the listed columns.
        assertEquals(Arrays.asList("_id", "CT_CODE", "CT_REGDATE", "CT_UPDATE", "TP_STR_01", "TP_STR_02",
                "TP_INT_01", "TP_INT_02", "CT_USE"), columns(db, "TB_TEMPLATE_LIST"));
        assertTrue(columns(db, "TB_TEMPLATE_ITEMS").containsAll(Arrays.asList("CT_ID", "CT_CODE", "TI_TYPE", "TI_NAME", "TI_VALUE", "TI_SORT", "TI_USE")));
        assertTrue(columns(db, "TB_CARD_LIST").containsAll(Arrays.asList("CT_CODE", "CL_TITLE", "CL_REGDATE", "CL_UPDATE", "CL_VIEWDATE", "CL_FAVORITE", "CL_USE")));
        assertTrue(columns(db, "TB_CARD_ITEMS").containsAll(Arrays.asList("CL_ID", "CI_TYPE", "CI_NAME", "CI_VALUE", "CI_SORT", "CI_USE")));
        assertTrue(columns(db, "TB_CARD_LOGS").containsAll(Arrays.asList("CL_ID", "CG_KIND", "CG_REGDATE")));
        try (Cursor c = db.fetchRawQuery("DbManagerTest", "select count(*) from TB_CARD_LIST", null)) {
            c.moveToFirst();
            assertEquals(0, c.getInt(0));
        }
    }

    @Test
    public void aCursorStaysReadableWhileLaterQueriesAndWritesRun() {
        DbManager db = new DbManager(RuntimeEnvironment.getApplication());
        ContentValues log = new ContentValues();
        log.put("CL_ID", 7);
        log.put("CG_KIND", "V");
        db.insertRow("DbManagerTest", "TB_CARD_LOGS", log);
        long start = System.nanoTime();
        // The first cursor stays open across an insert and a schema query, and must still return
        // the 7 written before it was opened.
        try (Cursor first = db.fetchRawQuery("DbManagerTest", "select CL_ID from TB_CARD_LOGS", null)) {
            db.insertRow("DbManagerTest", "TB_CARD_LOGS", log);
            columns(db, "TB_CARD_LIST");
            assertTrue(first.moveToFirst());
            assertEquals(7, first.getInt(0));
        }
        // The whole sequence must take under 200 ms (200_000_000 ns), so a call that stalls while
        // a cursor is open fails the test.
        assertTrue(System.nanoTime() - start < 200_000_000L);
    }
}
