/*
 * Shared base for response types such as G5115 and G5117. Subclasses inherit its T_UserInfo and
 * T_Phr_BaseInfo, which are exposed only through getters.
 */
package com.peldalin.selfplatform.module.net.connector.implement.gResponse;

import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.db.gen.T_UserInfo;

public class GBase {
    T_UserInfo UserInfo;//用户信息实体
    T_Phr_BaseInfo BaseInfo;//基本健康信息实体

    public T_UserInfo getUserInfo() {
        return UserInfo;
    }

    public T_Phr_BaseInfo getBaseInfo() {
        return BaseInfo;
    }
}
