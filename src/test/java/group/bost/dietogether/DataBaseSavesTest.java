/*
 * Checks DataBaseSaves directly on a Robolectric application, without launching the app. A key
 * written twice keeps a single row in the dbsettings table, an int value reads back as text, and a
 * deleted or never-set key reads as null.
 */
package group.bost.dietogether;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import group.bost.dietogether.database.DataBaseSaves;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataBaseSavesTest {

    @Test
    public void keepsOneTextRowPerKeyAndForgetsDeletedKeys() {
        DataBaseSaves db = new DataBaseSaves(RuntimeEnvironment.getApplication());
        assertNull(db.getKey(DataBaseSaves.KEY_ID));
        db.setKey(DataBaseSaves.KEY_ID, "first");
        // Overwriting with an int must replace the first row, not add a second one.
        db.setKey(DataBaseSaves.KEY_ID, 42);
        assertEquals("42", db.getKey(DataBaseSaves.KEY_ID));
        try (Cursor rows = db.getReadableDatabase().rawQuery("SELECT * FROM dbsettings", null)) {
            assertEquals(1, rows.getCount());
        }
        db.deleteKey(DataBaseSaves.KEY_ID);
        assertNull(db.getKey(DataBaseSaves.KEY_ID));
    }
}
