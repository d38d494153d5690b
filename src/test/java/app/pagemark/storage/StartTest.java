/*
 * Robolectric tests that the app starts as PageMarkApplication with a database holding every
 * storage table. They also check that PageMarkType maps ordinals 0 to 5 to its values in order,
 * each with a label and an icon.
 */
package app.pagemark.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.pagemark.PageMarkApplication;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void theAppsStartOpensADatabaseWithEveryTable() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof PageMarkApplication);
        List<String> tables = new ArrayList<>();
        // sqlite_master lists the database's own tables, and the cursor is closed when the try
        // block ends.
        try (Cursor c = DatabaseHelper.getInstance().getReadableDatabase().rawQuery(
                "SELECT name FROM sqlite_master WHERE type = 'table'", null)) {
            while (c.moveToNext()) {
                tables.add(c.getString(0));
            }
        }
        for (String table : new String[] {"publications", "publication_data_version", "progress",
                "performance", "self_evaluation", "highlights", "notes"}) {
            assertTrue(table, tables.contains(table));
        }
    }

    @Test
    public void pageMarkTypesComeInOrderWithTheirResources() {
        Application app = RuntimeEnvironment.getApplication();
        List<PageMarkType> types = new ArrayList<>();
        // Each of ordinals 0 to 5 must give a type whose label string is not empty and whose icon
        // can be loaded.
        for (int i = 0; i < 6; i++) {
            PageMarkType type = PageMarkType.fromOrdinal(i);
            types.add(type);
            assertFalse(app.getString(type.labelRes).isEmpty());
            assertNotNull(app.getDrawable(type.getIconRes()));
        }
        // Matching values() shows that fromOrdinal returns the types in declaration order.
        assertArrayEquals(PageMarkType.values(), types.toArray());
        assertEquals("I know this", app.getString(PageMarkType.KNOW.labelRes));
        // Ordinals just outside 0 to 5 give null, not an exception.
        assertNull(PageMarkType.fromOrdinal(-1));
        assertNull(PageMarkType.fromOrdinal(6));
    }
}
