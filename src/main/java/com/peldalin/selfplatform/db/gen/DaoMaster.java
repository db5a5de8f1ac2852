/*
 * Knows the six entity DAOs of schema version 1 and creates or drops their tables in a fixed
 * order. It registers each DAO class so sessions can be built from the resulting configs. Its open
 * helper creates every table when the database file is new. A DaoSession is made from the master
 * with the default Session identity scope or with one the caller chooses.
 */
package com.peldalin.selfplatform.db.gen;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to both SQLiteOpenHelper and AbstractDaoMaster; raising it makes Android call
     * onUpgrade on databases created earlier.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        T_FeedBack_RecDao.createTable(db, ifNotExists);
        T_HealthEdu_DatumDao.createTable(db, ifNotExists);
        T_Phr_CardBindRecDao.createTable(db, ifNotExists);
        T_Phr_SignRecDao.createTable(db, ifNotExists);
        T_UserInfoDao.createTable(db, ifNotExists);
        T_Phr_BaseInfoDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        T_FeedBack_RecDao.dropTable(db, ifExists);
        T_HealthEdu_DatumDao.dropTable(db, ifExists);
        T_Phr_CardBindRecDao.dropTable(db, ifExists);
        T_Phr_SignRecDao.dropTable(db, ifExists);
        T_UserInfoDao.dropTable(db, ifExists);
        T_Phr_BaseInfoDao.dropTable(db, ifExists);
    }

    /**
     * Creates all tables when the database file is first created. Subclasses decide what an
     * upgrade does.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false omits IF NOT EXISTS, so a table that already existed would make creation
            // throw. onCreate runs only for a newly created file.
            createAllTables(db, false);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Each registration builds the DaoConfig that DaoSession clones. A DAO left out here makes
        // daoConfigMap.get return null there, and the clone throws.
        registerDaoClass(T_FeedBack_RecDao.class);
        registerDaoClass(T_HealthEdu_DatumDao.class);
        registerDaoClass(T_Phr_CardBindRecDao.class);
        registerDaoClass(T_Phr_SignRecDao.class);
        registerDaoClass(T_UserInfoDao.class);
        registerDaoClass(T_Phr_BaseInfoDao.class);
    }

    public DaoSession newSession() {
        // The Session scope caches loaded entities for the session's life; DBController uses the
        // overload below with None.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
