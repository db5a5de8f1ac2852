/*
 * Runs the fake login content provider under Robolectric and checks one round trip through a
 * ContentResolver. A login row holding a package name and a user-info JSON string is inserted.
 * Then it is read back by the returned row URI, and the provider must report the single-item MIME
 * type for that URI. The column names come from the helper's constants, so the test follows any
 * renamed column.
 */
package com.peldalin.selfplatform.db.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FakeLoginContentProviderTest {

    @Test
    public void insertedLoginIsQueriedBackThroughTheResolver() {
        // Registers the provider under this authority so that resolver calls on its CONTENT_URI
        // reach it.
        Robolectric.setupContentProvider(FakeLoginContentProvider.class, "com.peldalin.phr.loginprovider");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

        ContentValues values = new ContentValues();
        values.put(FakeLoginSQLiteOpenHelper.KEY_PACKAGE_NAME_COLUMN, "com.peldalin.phr.csszxyy");
        values.put(FakeLoginSQLiteOpenHelper.KEY_USERINFO_COLUMN, "{\"MobilePhone\":\"13800138000\"}");
        // Insert returns the new row's URI with its id appended, which parseId reads back.
        Uri row = resolver.insert(FakeLoginContentProvider.CONTENT_URI, values);
        assertNotNull(row);
        long id = ContentUris.parseId(row);
        assertTrue(id > 0);

        // A query on the row URI, not the table URI, must select exactly that one row.
        Cursor c = resolver.query(row, null, null, null, null);
        assertNotNull(c);
        try {
            assertEquals(1, c.getCount());
            assertTrue(c.moveToFirst());
            assertEquals(id, c.getLong(c.getColumnIndexOrThrow(FakeLoginSQLiteOpenHelper.KEY_ID)));
            assertEquals("com.peldalin.phr.csszxyy",
                    c.getString(c.getColumnIndexOrThrow(FakeLoginSQLiteOpenHelper.KEY_PACKAGE_NAME_COLUMN)));
            assertEquals("{\"MobilePhone\":\"13800138000\"}",
                    c.getString(c.getColumnIndexOrThrow(FakeLoginSQLiteOpenHelper.KEY_USERINFO_COLUMN)));
        } finally {
            // Closed in finally so the cursor is released even when an assertion fails.
            c.close();
        }
        // The row URI resolves to the item type, not to a directory type.
        assertEquals("vnd.android.cursor.item/vnd.gwi.elemental", resolver.getType(row));
    }
}
