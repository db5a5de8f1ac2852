/*
 * Keeps the signed-in user and the selected family member in a local greenDAO database. saveUser
 * and saveFamilyAccount keep one row in each table. Every public method is synchronized on the
 * enum constant and goes through getSession, which opens the database on first use. Saves delete
 * the old row and insert the new one in one transaction; reads return the first row or null.
 * Failures are logged and surface only as false, null or nothing.
 */
package com.peldalin.selfplatform.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.utils.Logger;
import com.peldalin.selfplatform.db.gen.DaoMaster;
import com.peldalin.selfplatform.db.gen.DaoSession;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfoDao;
import com.peldalin.selfplatform.db.gen.T_UserInfo;
import com.peldalin.selfplatform.db.gen.T_UserInfoDao;

import java.util.List;

import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * 本地数据库入口。保存一份登录信息：当前用户和当前家庭成员（各一行）。
 * 数据库在第一次使用时通过 GlobalSettings.INSTANCE.getContext() 打开。
 */
public enum DBController {
    INSTANCE;

    private static final String TAG = "DBController";
    /** 数据库文件名 */
    private static final String DB_NAME = "phr.db";

    /**
     * Compared by reference with GlobalSettings' context to tell when a new Application has
     * appeared.
     */
    private Context mContext;
    private DaoMaster.OpenHelper mHelper;
    private DaoSession mDaoSession;

    /**
     * Opens the database on first use. It is opened again if GlobalSettings now holds another
     * context (only a new Application, as in tests, does that).
     */
    private synchronized DaoSession getSession() {
        Context context = GlobalSettings.INSTANCE.getContext();
        // If opening throws, the session stays null and no helper is kept, so the next call tries
        // again.
        if (mDaoSession == null || context != mContext) {
            if (mHelper != null) {
                // The old helper is closed before another is opened, so this class keeps one
                // helper on phr.db at a time.
                mHelper.close();
                mHelper = null;
                mDaoSession = null;
            }
            DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(context, DB_NAME, null) {
                // Android calls this only when the stored version is below SCHEMA_VERSION; as
                // written it leaves every table as it is.
                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // 目前只有版本1，没有需要迁移的表
                }
            };
            // No identity scope: every read returns fresh objects, not the ones passed to save.
            mDaoSession = new DaoMaster(helper.getWritableDatabase()).newSession(IdentityScopeType.None);
            mHelper = helper;
            mContext = context;
        }
        return mDaoSession;
    }

    /** 保存登录用户（替换原来保存的用户）。成功返回true。 */
    public synchronized boolean saveUser(final T_UserInfo user) {
        if (user == null) {
            return false;
        }
        try {
            final T_UserInfoDao dao = getSession().getT_UserInfoDao();
            // deleteAll and the insert commit together. If the insert throws, the delete is rolled
            // back and the earlier user stays saved.
            getSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    dao.deleteAll();
                    // Leaves the caller's object as it is, even when it has no UserId.
                    dao.insertWithoutSettingPk(user);
                }
            });
            return true;
        } catch (Exception e) {
            Logger.e(TAG, "保存用户失败", e);
            return false;
        }
    }

    /** 保存当前家庭成员（替换原来保存的成员）。成功返回true。 */
    public synchronized boolean saveFamilyAccount(final T_Phr_BaseInfo baseInfo) {
        if (baseInfo == null) {
            return false;
        }
        try {
            final T_Phr_BaseInfoDao dao = getSession().getT_Phr_BaseInfoDao();
            getSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    dao.deleteAll();
                    dao.insertWithoutSettingPk(baseInfo);
                }
            });
            return true;
        } catch (Exception e) {
            Logger.e(TAG, "保存家庭成员失败", e);
            return false;
        }
    }

    /** 保存的登录用户，没有则返回null。 */
    public synchronized T_UserInfo getUser() {
        try {
            List<T_UserInfo> users = getSession().getT_UserInfoDao().loadAll();
            // The save methods leave one row, so the first loaded row is the saved user.
            return users.isEmpty() ? null : users.get(0);
        } catch (Exception e) {
            Logger.e(TAG, "读取用户失败", e);
            return null;
        }
    }

    /** 保存的当前家庭成员，没有则返回null。 */
    public synchronized T_Phr_BaseInfo getFamilyAccount() {
        try {
            List<T_Phr_BaseInfo> members = getSession().getT_Phr_BaseInfoDao().loadAll();
            return members.isEmpty() ? null : members.get(0);
        } catch (Exception e) {
            Logger.e(TAG, "读取家庭成员失败", e);
            return null;
        }
    }

    /** 注销：删除保存的用户和家庭成员。 */
    public synchronized void clearLogin() {
        try {
            final DaoSession session = getSession();
            // Both tables clear in one transaction, so a failure leaves both as they were. The
            // failure is only logged, and callers cannot tell it happened.
            session.runInTx(new Runnable() {
                @Override
                public void run() {
                    session.getT_UserInfoDao().deleteAll();
                    session.getT_Phr_BaseInfoDao().deleteAll();
                }
            });
        } catch (Exception e) {
            Logger.e(TAG, "清除登录信息失败", e);
        }
    }

}
