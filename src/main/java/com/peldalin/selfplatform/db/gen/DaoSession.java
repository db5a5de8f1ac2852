/*
 * Builds one working set of the six DAOs over a database. For each DAO it copies the master's
 * config, gives the copy the requested identity scope, creates the DAO on it and registers the DAO
 * under its entity class. After construction each getter returns the same DAO instance for the
 * session's life. Every DAO is tied to this session, so DAOs from different sessions share no
 * cached entities.
 */
package com.peldalin.selfplatform.db.gen;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Kept per session so that each DAO's identity scope belongs to this session alone.
     */
    private final DaoConfig t_FeedBack_RecDaoConfig;
    private final DaoConfig t_HealthEdu_DatumDaoConfig;
    private final DaoConfig t_Phr_CardBindRecDaoConfig;
    private final DaoConfig t_Phr_SignRecDaoConfig;
    private final DaoConfig t_UserInfoDaoConfig;
    private final DaoConfig t_Phr_BaseInfoDaoConfig;

    private final T_FeedBack_RecDao t_FeedBack_RecDao;
    private final T_HealthEdu_DatumDao t_HealthEdu_DatumDao;
    private final T_Phr_CardBindRecDao t_Phr_CardBindRecDao;
    private final T_Phr_SignRecDao t_Phr_SignRecDao;
    private final T_UserInfoDao t_UserInfoDao;
    private final T_Phr_BaseInfoDao t_Phr_BaseInfoDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // The configs arrive keyed by DAO class, as DaoMaster registered them.
        super(db);

        // Each session clones the master's configs, so identity scopes are per session.
        t_FeedBack_RecDaoConfig = daoConfigMap.get(T_FeedBack_RecDao.class).clone();
        // With None the config gets no cache, so reads through this DAO build new objects.
        t_FeedBack_RecDaoConfig.initIdentityScope(type);

        t_HealthEdu_DatumDaoConfig = daoConfigMap.get(T_HealthEdu_DatumDao.class).clone();
        t_HealthEdu_DatumDaoConfig.initIdentityScope(type);

        t_Phr_CardBindRecDaoConfig = daoConfigMap.get(T_Phr_CardBindRecDao.class).clone();
        t_Phr_CardBindRecDaoConfig.initIdentityScope(type);

        t_Phr_SignRecDaoConfig = daoConfigMap.get(T_Phr_SignRecDao.class).clone();
        t_Phr_SignRecDaoConfig.initIdentityScope(type);

        t_UserInfoDaoConfig = daoConfigMap.get(T_UserInfoDao.class).clone();
        t_UserInfoDaoConfig.initIdentityScope(type);

        t_Phr_BaseInfoDaoConfig = daoConfigMap.get(T_Phr_BaseInfoDao.class).clone();
        t_Phr_BaseInfoDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config has its scope, because each DAO takes its
        // scope from its config.
        t_FeedBack_RecDao = new T_FeedBack_RecDao(t_FeedBack_RecDaoConfig, this);
        t_HealthEdu_DatumDao = new T_HealthEdu_DatumDao(t_HealthEdu_DatumDaoConfig, this);
        t_Phr_CardBindRecDao = new T_Phr_CardBindRecDao(t_Phr_CardBindRecDaoConfig, this);
        t_Phr_SignRecDao = new T_Phr_SignRecDao(t_Phr_SignRecDaoConfig, this);
        t_UserInfoDao = new T_UserInfoDao(t_UserInfoDaoConfig, this);
        t_Phr_BaseInfoDao = new T_Phr_BaseInfoDao(t_Phr_BaseInfoDaoConfig, this);

        // Registering by entity class lets the session's generic calls, which receive only an
        // entity, find the matching DAO.
        registerDao(T_FeedBack_Rec.class, t_FeedBack_RecDao);
        registerDao(T_HealthEdu_Datum.class, t_HealthEdu_DatumDao);
        registerDao(T_Phr_CardBindRec.class, t_Phr_CardBindRecDao);
        registerDao(T_Phr_SignRec.class, t_Phr_SignRecDao);
        registerDao(T_UserInfo.class, t_UserInfoDao);
        registerDao(T_Phr_BaseInfo.class, t_Phr_BaseInfoDao);
    }

    public T_FeedBack_RecDao getT_FeedBack_RecDao() {
        return t_FeedBack_RecDao;
    }

    public T_HealthEdu_DatumDao getT_HealthEdu_DatumDao() {
        return t_HealthEdu_DatumDao;
    }

    public T_Phr_CardBindRecDao getT_Phr_CardBindRecDao() {
        return t_Phr_CardBindRecDao;
    }

    public T_Phr_SignRecDao getT_Phr_SignRecDao() {
        return t_Phr_SignRecDao;
    }

    public T_UserInfoDao getT_UserInfoDao() {
        return t_UserInfoDao;
    }

    public T_Phr_BaseInfoDao getT_Phr_BaseInfoDao() {
        return t_Phr_BaseInfoDao;
    }

}
