/*
 * Publishes the t_fake_login table from FakeLoginSQLiteOpenHelper as a ContentProvider under the
 * authority com.peldalin.phr.loginprovider. The static UriMatcher sorts URIs into the whole
 * collection (elements) or a single row (elements/<id>). Query, delete and update turn the
 * single-row form into an _id condition, while insert ignores the match. onCreate builds the
 * helper that every other method opens the database through, and each write calls notifyChange on
 * the caller's URI.
 */
package com.peldalin.selfplatform.db.share;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

@Deprecated
public class FakeLoginContentProvider extends ContentProvider {
    private static final int ALLROWS = 1;
    private static final int SINGLE_ROW = 2;
    /**
     * These must stay in step with the authority and path registered in the static block, or URIs
     * built from CONTENT_URI fall to the default case.
     */
    public static final String URL = "content://com.peldalin.phr.loginprovider/elements";
    public static final Uri CONTENT_URI = Uri.parse(URL);
    private static final UriMatcher uriMatcher;

    private FakeLoginSQLiteOpenHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        mOpenHelper = new FakeLoginSQLiteOpenHelper(getContext(), FakeLoginSQLiteOpenHelper.DATABASE_NAME, null,
                FakeLoginSQLiteOpenHelper.DATABASE_VERSION);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // A writable database is opened even for reads. ALLROWS and unmatched URIs add no
        // condition, so they return every row the caller's selection allows.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(FakeLoginSQLiteOpenHelper.DATABASE_TABLE);

        switch (uriMatcher.match(uri)) {
        case SINGLE_ROW: // 需要区分是元素的哪一个uri。
            // For .../elements/5 the path segments are [elements, 5], so the where clause becomes
            // _id=5; the # pattern admits only a number here.
            String rowID = uri.getPathSegments().get(1);
            qb.appendWhere(FakeLoginSQLiteOpenHelper.KEY_ID + "=" + rowID);
            break;
        default:
            break;
        }
        return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        String ret;
        switch (uriMatcher.match(uri)) {
        case ALLROWS:
            ret = "vnd.android.cursor.dir/vnd.gwi.elemental"; // 集合
            break;
        case SINGLE_ROW:
            ret = "vnd.android.cursor.item/vnd.gwi.elemental"; // 元素
            break;
        default:
            // Unregistered URIs throw here instead of returning null.
            throw new IllegalArgumentException("不支持的URI: " + uri);
        }
        return ret;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        String nullColumnHack = null;
        // db.insert returns -1 when the row fails, for example when values lacks pakage_name,
        // which the table declares not null; the caller then gets null and no notification is
        // sent. On success the id is appended to the given URI, so CONTENT_URI yields
        // .../elements/<id>.
        long id = db.insert(FakeLoginSQLiteOpenHelper.DATABASE_TABLE, nullColumnHack, values);
        if (id > -1) {
            Uri insertedId = ContentUris.withAppendedId(uri, id);
            getContext().getContentResolver().notifyChange(uri, null);
            return insertedId;
        } else {
            return null;
        }

    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        String newSelection = selection;
        switch (uriMatcher.match(uri)) {
        case SINGLE_ROW:
            String rowID = uri.getPathSegments().get(1);
            // The caller's selection is parenthesised after the id test, so _id=5 AND (a OR b)
            // keeps the id restriction binding.
            newSelection = FakeLoginSQLiteOpenHelper.KEY_ID
                    + "="
                    + rowID
                    + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")"
                            : "");
            break;
        default:
            break;
        }
        // "1" makes SQLite report the number of deleted rows when all rows are removed
        if (newSelection == null) {
            newSelection = "1";
        }

        int deleteCount = db.delete(FakeLoginSQLiteOpenHelper.DATABASE_TABLE, newSelection, selectionArgs);

        // Observers are notified even when nothing was deleted.
        getContext().getContentResolver().notifyChange(uri, null);

        return deleteCount;

    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        String newSelection = selection;

        switch (uriMatcher.match(uri)) {
        case SINGLE_ROW:
            String rowID = uri.getPathSegments().get(1);
            newSelection = FakeLoginSQLiteOpenHelper.KEY_ID
                    + "="
                    + rowID
                    + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")"
                            : "");
            break;
        default:
            break;
        }
        // Unlike delete, a null selection is passed through unchanged, which updates every row.
        int updateCount = db.update(FakeLoginSQLiteOpenHelper.DATABASE_TABLE, values, newSelection, selectionArgs);

        getContext().getContentResolver().notifyChange(uri, null);

        return updateCount;
    }

    static {
        // With NO_MATCH, unregistered URIs match -1, which query, delete and update treat as the
        // whole table.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        uriMatcher.addURI(
                "com.peldalin.phr.loginprovider",
                "elements",
                ALLROWS); // 用于集合

        uriMatcher.addURI(
                "com.peldalin.phr.loginprovider",
                "elements/#",
                SINGLE_ROW); // 用于元素
    }

}
