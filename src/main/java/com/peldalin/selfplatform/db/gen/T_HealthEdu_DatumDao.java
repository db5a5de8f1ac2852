/*
 * Maps T_HealthEdu_Datum objects to one SQLite table through greenDAO's AbstractDao, keyed by a
 * nullable Long. The static createTable and dropTable manage the schema. AbstractDao calls
 * bindValues to fill insert and update statements, and readKey and the two readEntity forms to
 * rebuild objects from cursor rows. The twelve columns keep one order across Properties, the
 * CREATE TABLE text, the bind indexes and the cursor offsets; changing one without the others
 * shifts values into the wrong fields. When an entity is inserted with a null key,
 * updateKeyAfterInsert fills it from SQLite's row id.
 */
package com.peldalin.selfplatform.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "T__HEALTH_EDU__DATUM".
 */
public class T_HealthEdu_DatumDao extends AbstractDao<T_HealthEdu_Datum, Long> {

    /**
     * Same name that the SQL literals in createTable and dropTable spell out, so all three have to
     * agree.
     */
    public static final String TABLENAME = "T__HEALTH_EDU__DATUM";

    /**
     * Properties of entity T_HealthEdu_Datum.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 11 are both the Properties order and each column's cursor offset. The bind
         * index in bindValues is the ordinal plus one, so DatumLogo at ordinal 11 binds to slot
         * 12. The key is a boxed Long, so it may be absent.
         */
        public final static Property DatumCode = new Property(0, Long.class, "DatumCode", true, "DATUM_CODE");
        public final static Property DatumName = new Property(1, String.class, "DatumName", false, "DATUM_NAME");
        public final static Property DatumIntro = new Property(2, String.class, "DatumIntro", false, "DATUM_INTRO");
        public final static Property DatumClass = new Property(3, Integer.class, "DatumClass", false, "DATUM_CLASS");
        public final static Property DatumContent = new Property(4, String.class, "DatumContent", false, "DATUM_CONTENT");
        public final static Property DatumPath = new Property(5, String.class, "DatumPath", false, "DATUM_PATH");
        public final static Property DatumSource = new Property(6, String.class, "DatumSource", false, "DATUM_SOURCE");
        public final static Property DatumAuthor = new Property(7, String.class, "DatumAuthor", false, "DATUM_AUTHOR");
        public final static Property RecordDate = new Property(8, java.util.Date.class, "RecordDate", false, "RECORD_DATE");
        public final static Property RecordMan = new Property(9, String.class, "RecordMan", false, "RECORD_MAN");
        public final static Property Status = new Property(10, Integer.class, "Status", false, "STATUS");
        public final static Property DatumLogo = new Property(11, String.class, "DatumLogo", false, "DATUM_LOGO");
    }


    public T_HealthEdu_DatumDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Same as the first constructor, but also passes the owning session to AbstractDao.
     */
    public T_HealthEdu_DatumDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS is added only when requested, which makes a repeat call harmless. Without
        // it, a second call fails because the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // DATUM_CODE is INTEGER PRIMARY KEY without NOT NULL, so it aliases the rowid and a NULL
        // inserted there is replaced by a new id. RECORD_DATE is INTEGER because dates are kept as
        // epoch milliseconds.
        db.execSQL("CREATE TABLE " + constraint + "\'T__HEALTH_EDU__DATUM\' (" +
                "\'DATUM_CODE\' INTEGER PRIMARY KEY UNIQUE ," + // 0: DatumCode
                "\'DATUM_NAME\' TEXT," + // 1: DatumName
                "\'DATUM_INTRO\' TEXT," + // 2: DatumIntro
                "\'DATUM_CLASS\' INTEGER," + // 3: DatumClass
                "\'DATUM_CONTENT\' TEXT," + // 4: DatumContent
                "\'DATUM_PATH\' TEXT," + // 5: DatumPath
                "\'DATUM_SOURCE\' TEXT," + // 6: DatumSource
                "\'DATUM_AUTHOR\' TEXT," + // 7: DatumAuthor
                "\'RECORD_DATE\' INTEGER," + // 8: RecordDate
                "\'RECORD_MAN\' TEXT," + // 9: RecordMan
                "\'STATUS\' INTEGER," + // 10: Status
                "\'DATUM_LOGO\' TEXT);"); // 11: DatumLogo
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a table that does not exist makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\'T__HEALTH_EDU__DATUM\'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, T_HealthEdu_Datum entity) {
        // The compiled statement is reused across entities, and null fields are skipped rather
        // than bound. Clearing first turns those skipped slots into SQL NULL instead of leaving
        // values from the previous entity.
        stmt.clearBindings();
 
        // A null key leaves slot 1 unbound, so SQLite picks the id. For example, inserting into an
        // empty table yields 1, which updateKeyAfterInsert then stores in the entity.
        Long DatumCode = entity.getDatumCode();
        if (DatumCode != null) {
            stmt.bindLong(1, DatumCode);
        }
 
        String DatumName = entity.getDatumName();
        if (DatumName != null) {
            stmt.bindString(2, DatumName);
        }
 
        String DatumIntro = entity.getDatumIntro();
        if (DatumIntro != null) {
            stmt.bindString(3, DatumIntro);
        }
 
        // Integer values widen to long for bindLong and come back through getInt in readEntity.
        Integer DatumClass = entity.getDatumClass();
        if (DatumClass != null) {
            stmt.bindLong(4, DatumClass);
        }
 
        String DatumContent = entity.getDatumContent();
        if (DatumContent != null) {
            stmt.bindString(5, DatumContent);
        }
 
        String DatumPath = entity.getDatumPath();
        if (DatumPath != null) {
            stmt.bindString(6, DatumPath);
        }
 
        String DatumSource = entity.getDatumSource();
        if (DatumSource != null) {
            stmt.bindString(7, DatumSource);
        }
 
        String DatumAuthor = entity.getDatumAuthor();
        if (DatumAuthor != null) {
            stmt.bindString(8, DatumAuthor);
        }
 
        // Stored as getTime(). A Date 2000 ms after the epoch is written as 2000 and restored by
        // new Date(2000).
        java.util.Date RecordDate = entity.getRecordDate();
        if (RecordDate != null) {
            stmt.bindLong(9, RecordDate.getTime());
        }
 
        String RecordMan = entity.getRecordMan();
        if (RecordMan != null) {
            stmt.bindString(10, RecordMan);
        }
 
        Integer Status = entity.getStatus();
        if (Status != null) {
            stmt.bindLong(11, Status);
        }
 
        String DatumLogo = entity.getDatumLogo();
        if (DatumLogo != null) {
            stmt.bindString(12, DatumLogo);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Checked with isNull before getLong to match the nullable Long key type, so a NULL at
        // that position yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public T_HealthEdu_Datum readEntity(Cursor cursor, int offset) {
        // Columns are read from offset onward in table order, so column k sits at offset + k. Each
        // value goes positionally into the twelve-argument constructor, and the isNull checks keep
        // SQL NULL as Java null instead of a default value.
        T_HealthEdu_Datum entity = new T_HealthEdu_Datum(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // DatumCode
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // DatumName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // DatumIntro
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // DatumClass
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // DatumContent
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // DatumPath
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // DatumSource
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // DatumAuthor
            cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)), // RecordDate
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // RecordMan
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // Status
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // DatumLogo
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, T_HealthEdu_Datum entity, int offset) {
        // Overwrites every field of an existing object, nulls included, using the same mapping as
        // the constructor form.
        entity.setDatumCode(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDatumName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDatumIntro(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDatumClass(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setDatumContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDatumPath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDatumSource(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDatumAuthor(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setRecordDate(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
        entity.setRecordMan(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setStatus(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setDatumLogo(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(T_HealthEdu_Datum entity, long rowId) {
        // Runs after an insert. Since DATUM_CODE aliases the rowid, rowId is the stored key,
        // whether the entity supplied it or SQLite chose it.
        entity.setDatumCode(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(T_HealthEdu_Datum entity) {
        // A null entity yields null rather than an exception.
        if(entity != null) {
            return entity.getDatumCode();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Tells AbstractDao that the entity has setters and can be updated in place, as the
        // three-argument readEntity does.
        return true;
    }
    
}
