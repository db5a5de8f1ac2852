/*
 * Holds, in one enum singleton, both the configuration read from string resources and the mutable
 * session: the login flag, the current user, the chosen family member and the patient details
 * cached for that member. Until init runs, the getters for URL, key, hospital code, terminal and
 * name return null, and RsaUtil and Logger read their settings through this object. Fields are
 * volatile so that a value set on one thread is seen by others. setCurrentFamilyAccount ties the
 * cached patient to the member's EhrID.
 */
package com.peldalin.selfplatform;

import android.content.Context;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.common.cache.AppMemoryCache;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.db.gen.T_UserInfo;
import com.peldalin.selfplatform.module.net.response.G1011;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 全局设置：应用配置（res/values/settings.xml）与当前会话状态（登录用户、当前家庭成员、医院参数）。
 */
public enum GlobalSettings {
    INSTANCE;

    /**
     * A fixed class name handed out by getHomeActivity as a plain string; nothing here checks that
     * the class exists.
     */
    private static final String HOME_ACTIVITY = "com.peldalin.selfplatform.ui.HomeActivity";

    private volatile Context mContext;
    private volatile String mGwiUrl;
    private volatile String mRsaPublicKey;
    private volatile String mHospCode;
    private volatile String mTerminalNo;
    private volatile String mHospitalName;

    /** 医院参数（1014 加载后放入），未加载时为空表 */
    private final Map<String, String> mHospitalParams =
            Collections.synchronizedMap(new HashMap<String, String>());
    /**
     * A cache for the life of the process, shared through getAppMemoryCache; init does not clear
     * it.
     */
    private final AppMemoryCache mAppMemoryCache = new AppMemoryCache();

    private volatile boolean mIsLogined;
    private volatile T_UserInfo mCurrentUser;
    private volatile T_Phr_BaseInfo mCurrentFamilyAccount;
    private volatile G1011 mCurPatientInfo;
    private volatile String mCurPatientId;

    /**
     * 保存 Application Context 并读取配置；可重复调用，同一个 Application 只读取一次。
     * （换了 Application 时重新读取，例如测试中每个用例一个新的 Application；会话状态不变。）
     */
    public synchronized void init(Context context) {
        // A null context is ignored, and any configuration loaded earlier stays in place.
        if (context == null) {
            return;
        }
        // The application context is stored rather than the caller's activity, and the caller's
        // own context is used only when it has none.
        Context app = context.getApplicationContext();
        if (app == null) {
            app = context;
        }
        // The same Application as last time means the configuration is already loaded.
        if (app == mContext) {
            return;
        }
        mGwiUrl = app.getString(R.string.gwi_url);
        mRsaPublicKey = app.getString(R.string.gwi_rsa_public_key);
        mHospCode = app.getString(R.string.hosp_code);
        mTerminalNo = app.getString(R.string.terminal_no);
        mHospitalName = app.getString(R.string.hospital_name);
        // Assigned last, so if any getString above throws, mContext still differs and the next
        // init reads the resources again instead of returning early.
        mContext = app;
    }

    public Context getContext() {
        return mContext;
    }

    public String getGwiUrl() {
        return mGwiUrl;
    }

    public String getRsaPublicKey() {
        return mRsaPublicKey;
    }

    public String getHospCode() {
        return mHospCode;
    }

    public String getTerminalNO() {
        return mTerminalNo;
    }

    public String getHospitalName() {
        return mHospitalName;
    }

    /**
     * 单医院版本：始终为医院模式
     */
    public boolean isHospitalMode() {
        return true;
    }

    /**
     * 当前医院（本版本即配置的医院编码）
     */
    public Object getCurrentHospital() {
        // Returns the hospital code string, typed as Object.
        return mHospCode;
    }

    public String getHomeActivity() {
        return HOME_ACTIVITY;
    }

    /**
     * Returns the live synchronized map, not a copy, so iterating it needs a synchronized block on
     * the map itself, as with any Collections.synchronizedMap.
     */
    public Map<String, String> getHospitalParams() {
        return mHospitalParams;
    }

    public AppMemoryCache getAppMemoryCache() {
        return mAppMemoryCache;
    }

    public boolean isIsLogined() {
        return mIsLogined;
    }

    public void setIsLogined(boolean isLogined) {
        mIsLogined = isLogined;
    }

    public T_UserInfo getCurrentUser() {
        return mCurrentUser;
    }

    public void setCurrentUser(T_UserInfo user) {
        mCurrentUser = user;
    }

    public T_Phr_BaseInfo getCurrentFamilyAccount() {
        return mCurrentFamilyAccount;
    }

    /**
     * 切换当前家庭成员；成员变了，缓存的就诊人信息随之作废
     */
    public void setCurrentFamilyAccount(T_Phr_BaseInfo account) {
        // The old ID is read before the assignment; it is "" when there was no member or the
        // member's EhrID was null.
        String oldId = getCurrentFamilyAccountId();
        mCurrentFamilyAccount = account;
        // For example, switching from EhrID "A" to "B" clears the patient info and ID, while a
        // different object that also has EhrID "A" keeps them. A null account, or one whose EhrID
        // is null, always clears them, because "" never equals null.
        if (account == null || !oldId.equals(account.getEhrID())) {
            mCurPatientInfo = null;
            mCurPatientId = null;
        }
    }

    /**
     * 当前家庭成员的 EhrID，没有时返回空串
     */
    public String getCurrentFamilyAccountId() {
        // The volatile field is read once into a local, so a concurrent setter can't swap it
        // between the null check and the return.
        T_Phr_BaseInfo account = mCurrentFamilyAccount;
        if (account == null || account.getEhrID() == null) {
            return "";
        }
        return account.getEhrID();
    }

    public G1011 getCurPatientInfo() {
        return mCurPatientInfo;
    }

    public void setCurPatientInfo(G1011 patientInfo) {
        mCurPatientInfo = patientInfo;
    }

    public void setCurPatientId(String patientId) {
        mCurPatientId = patientId;
    }
}
