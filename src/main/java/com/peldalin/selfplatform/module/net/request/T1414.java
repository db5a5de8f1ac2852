package com.peldalin.selfplatform.module.net.request;

/**
 * Book an appointment (1414): the registration fields of 1214 plus the date and the booking user.
 */
public class T1414 extends T1214 {
    //预约日期
    private String OrderDate;

    //用户信息
    private UserInfo UserInfo;

    public String getOrderDate() {
        return OrderDate;
    }

    public void setOrderDate(String orderDate) {
        OrderDate = orderDate;
    }

    public UserInfo getUserInfo() {
        return UserInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        UserInfo = userInfo;
    }
}
