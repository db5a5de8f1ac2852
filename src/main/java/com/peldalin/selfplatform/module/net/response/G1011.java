package com.peldalin.selfplatform.module.net.response;

import java.io.Serializable;

/**
 * Patient information by card (1011). Money is the card balance as a decimal text; null means none.
 */
public class G1011 implements Serializable {
    private static final long serialVersionUID = 1L;

    //病人ID
    private String PatientID;

    //手机号
    private String PhoneNo;

    //卡余额
    private String Money;

    //性别 1男 2女 (科室限制用)
    private String Sex;

    //年龄 (科室限制用)
    private int Age;

    public String getPatientID() {
        return PatientID;
    }

    public String getPhoneNo() {
        return PhoneNo;
    }

    public String getMoney() {
        return Money;
    }

    public String getSex() {
        return Sex;
    }

    public int getAge() {
        return Age;
    }
}
