/*
 * Creates and versions the SQLite file com_peldalin_phr_share.db, which holds a single table,
 * t_fake_login. Each row has an autoincrement _id, a required pakage_name text column and an
 * optional userinfo text column. FakeLoginContentProvider builds this helper with DATABASE_NAME
 * and DATABASE_VERSION and refers to the table through DATABASE_TABLE and KEY_ID.
 */
package com.peldalin.selfplatform.db.share;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.peldalin.selfplatform.common.utils.Logger;

@Deprecated
public class FakeLoginSQLiteOpenHelper extends SQLiteOpenHelper {
    public static final String KEY_ID = "_id";
    public static final String KEY_PACKAGE_NAME_COLUMN = "pakage_name";
    public static final String KEY_USERINFO_COLUMN = "userinfo";

    public static final String DATABASE_NAME = "com_peldalin_phr_share.db";

    public static final String DATABASE_TABLE = "t_fake_login";
    public static final int DATABASE_VERSION = 1;

    public static final String DATABASE_CREATE = "create table t_fake_login(_id integer primary key autoincrement, "
            + "pakage_name text not null, userinfo text);";

    public FakeLoginSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Uses the provider's class name, so log lines from this helper appear under the provider's
     * tag.
     */
    private static final String TAG = FakeLoginContentProvider.class.getSimpleName();

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.w(TAG, String.format("\ufffd\ufffd\ufffd\ufffd\u077f\u28faVer: %1$d => Ver:%2$d\ufffd\ufffd\ufffd\ufffd\ufffd\u043e\ufffd\ufffd\ufffd\u077d\ufffd\ufffd\ufffd\u027e\ufffd\ufffd",
                oldVersion, newVersion));
        // An upgrade logs both version numbers, then drops the table and rebuilds it empty, so
        // every stored row is lost.
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
        onCreate(db);
    }
}
