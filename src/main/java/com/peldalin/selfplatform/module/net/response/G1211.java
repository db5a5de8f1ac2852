package com.peldalin.selfplatform.module.net.response;

import java.io.Serializable;

/**
 * Department (1211, 1031, 1032). ParDeptID links a child to its parent; the limits (SexLimit, MinAge, MaxAge) say who may register.
 */
public class G1211 implements Serializable {
    private static final long serialVersionUID = 1L;

    //科室ID
    private String DeptID;

    //科室名称
    private String DeptName;

    //上级科室ID
    private String ParDeptID;

    //位置
    private String Location;

    //简介
    private String Introduction;

    //性别限制 1仅男 2仅女, 空为不限
    private String SexLimit;

    //最小年龄, 0为不限
    private int MinAge;

    //最大年龄, 0为不限
    private int MaxAge;

    public String getDeptID() {
        return DeptID;
    }

    public String getDeptName() {
        return DeptName;
    }

    public String getParDeptID() {
        return ParDeptID;
    }

    public String getLocation() {
        return Location;
    }

    public String getIntroduction() {
        return Introduction;
    }

    public String getSexLimit() {
        return SexLimit;
    }

    public int getMinAge() {
        return MinAge;
    }

    public int getMaxAge() {
        return MaxAge;
    }
}
