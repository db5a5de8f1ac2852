/*
 * Maps T_UserInfo entities to and from rows of the SQLite table T__USER_INFO through greenDAO's
 * AbstractDao. createTable and dropTable manage the schema. bindValues writes the entity's
 * thirteen fields into a prepared statement, and both readEntity methods read them back from a
 * cursor. Column position, bind index, constructor argument order and Properties ordinal must
 * therefore all agree: column i is bound at index i+1 and read at offset+i. USER_ID is an INTEGER
 * PRIMARY KEY, so it is also the SQLite row id, and updateKeyAfterInsert copies that id back into
 * the entity.
 */
package com.peldalin.selfplatform.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table T__USER_INFO.
 */
public class T_UserInfoDao extends AbstractDao<T_UserInfo, Long> {

    /**
     * Must match the table name quoted in createTable and dropTable.
     */
    public static final String TABLENAME = "T__USER_INFO";

    public  T_UserInfoDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Hands the session on to AbstractDao; the one-argument constructor builds the DAO without a
     * session.
     */
    public  T_UserInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing on an existing table instead of failing with
        // an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because USER_ID is INTEGER PRIMARY KEY, SQLite assigns it on insert when it is bound as
        // NULL. RECORD_DATE is INTEGER epoch milliseconds, while REG_DATE is plain TEXT, matching
        // the conversions in bindValues and readEntity.
        db.execSQL("CREATE TABLE " + constraint + "'T__USER_INFO' (" +
                "'USER_ID' INTEGER PRIMARY KEY UNIQUE ," + // 0: UserId
                "'USER_CODE' TEXT," + // 1: UserCode
                "'USER_NAME' TEXT," + // 2: UserName
                "'NICK_NAME' TEXT," + // 3: NickName
                "'USER_PWD' TEXT," + // 4: UserPwd
                "'MOBILE_PHONE' TEXT," + // 5: MobilePhone
                "'EMAIL' TEXT," + // 6: EMail
                "'ROLE_CODE' TEXT," + // 7: RoleCode
                "'REG_DATE' TEXT," + // 8: RegDate
                "'USER_STATUS' TEXT," + // 9: UserStatus
                "'RECORD_MAN' TEXT," + // 10: RecordMan
                "'RECORD_DATE' INTEGER," + // 11: RecordDate
                "'EHR_ID' TEXT);"); // 12: EhrId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a table that does not exist throws an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'T__USER_INFO'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, T_UserInfo entity) {
        // greenDAO reuses the statement, and a null field skips its bind below. Clearing first
        // resets every parameter to NULL so no value from the previous entity is left behind.
        stmt.clearBindings();
 
        // Bind indexes are 1-based, one above the column position: UserId is column 0 and binds at
        // 1. A null UserId stays NULL so SQLite generates the key.
        Long UserId = entity.getUserId();
        if (UserId != null) {
            stmt.bindLong(1, UserId);
        }
 
        String UserCode = entity.getUserCode();
        if (UserCode != null) {
            stmt.bindString(2, UserCode);
        }
 
        String UserName = entity.getUserName();
        if (UserName != null) {
            stmt.bindString(3, UserName);
        }
 
        String NickName = entity.getNickName();
        if (NickName != null) {
            stmt.bindString(4, NickName);
        }
 
        String UserPwd = entity.getUserPwd();
        if (UserPwd != null) {
            stmt.bindString(5, UserPwd);
        }
 
        String MobilePhone = entity.getMobilePhone();
        if (MobilePhone != null) {
            stmt.bindString(6, MobilePhone);
        }
 
        String EMail = entity.getEMail();
        if (EMail != null) {
            stmt.bindString(7, EMail);
        }
 
        String RoleCode = entity.getRoleCode();
        if (RoleCode != null) {
            stmt.bindString(8, RoleCode);
        }
 
        String RegDate = entity.getRegDate();
        if (RegDate != null) {
            stmt.bindString(9, RegDate);
        }
 
        String UserStatus = entity.getUserStatus();
        if (UserStatus != null) {
            stmt.bindString(10, UserStatus);
        }
 
        String RecordMan = entity.getRecordMan();
        if (RecordMan != null) {
            stmt.bindString(11, RecordMan);
        }
 
        java.util.Date RecordDate = entity.getRecordDate();
        if (RecordDate != null) {
            // The Date is stored as epoch milliseconds; for example, a Date one second after the
            // epoch binds 1000.
            stmt.bindLong(12, RecordDate.getTime());
        }
 
        String EhrId = entity.getEhrId();
        if (EhrId != null) {
            stmt.bindString(13, EhrId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor row, so the key is at
        // offset + 0. A NULL key returns null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public T_UserInfo readEntity(Cursor cursor, int offset) {
        // Arguments follow the T_UserInfo constructor's parameter order. Each column is checked
        // with isNull first so that SQL NULL becomes Java null rather than whatever default the
        // getter would return.
        T_UserInfo entity = new T_UserInfo(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // UserId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // UserCode
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // UserName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // NickName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // UserPwd
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // MobilePhone
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // EMail
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // RoleCode
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // RegDate
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // UserStatus
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // RecordMan
            cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)), // RecordDate
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // EhrId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, T_UserInfo entity, int offset) {
        // Fills an existing entity in place with the same column-to-field mapping as the
        // constructor form. Every field is overwritten, with null where the column is NULL.
        entity.setUserId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserCode(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNickName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUserPwd(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMobilePhone(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setEMail(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setRoleCode(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setRegDate(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setUserStatus(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setRecordMan(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        // Converts stored milliseconds back into a Date, the reverse of bindValues.
        entity.setRecordDate(cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)));
        entity.setEhrId(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(T_UserInfo entity, long rowId) {
        // The insert's rowId is the USER_ID value because that column aliases the row id, so the
        // entity receives its generated key.
        entity.setUserId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(T_UserInfo entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getUserId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true allows the base class's update operations on these entities.
        return true;
    }
    
    /** Properties of entity T_UserInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property gives its ordinal, Java type, field name, whether it is the primary key,
         * and its column name. The ordinals must equal the cursor offsets used in readEntity, and
         * only UserId is marked as the key.
         */
        public final static Property UserId = new Property(0, Long.class, "UserId", true, "USER_ID");
        public final static Property UserCode = new Property(1, String.class, "UserCode", false, "USER_CODE");
        public final static Property UserName = new Property(2, String.class, "UserName", false, "USER_NAME");
        public final static Property NickName = new Property(3, String.class, "NickName", false, "NICK_NAME");
        public final static Property UserPwd = new Property(4, String.class, "UserPwd", false, "USER_PWD");
        public final static Property MobilePhone = new Property(5, String.class, "MobilePhone", false, "MOBILE_PHONE");
        public final static Property EMail = new Property(6, String.class, "EMail", false, "EMAIL");
        public final static Property RoleCode = new Property(7, String.class, "RoleCode", false, "ROLE_CODE");
        public final static Property RegDate = new Property(8, String.class, "RegDate", false, "REG_DATE");
        public final static Property UserStatus = new Property(9, String.class, "UserStatus", false, "USER_STATUS");
        public final static Property RecordMan = new Property(10, String.class, "RecordMan", false, "RECORD_MAN");
        /**
         * Typed as Date although the column holds INTEGER milliseconds.
         */
        public final static Property RecordDate = new Property(11, java.util.Date.class, "RecordDate", false, "RECORD_DATE");
        public final static Property EhrId = new Property(12, String.class, "EhrId", false, "EHR_ID");
    };

}
