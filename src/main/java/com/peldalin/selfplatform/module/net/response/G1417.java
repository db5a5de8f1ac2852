/*
 * Describes a doctor's schedule slot: hospital, department and doctor, category and rank, the
 * registration source, the date and time window, the count still available and the fee breakdown.
 * It is Serializable so it can be stored or passed on as a serialized object. Most fields are
 * read-only, but DeptName, RegSourceID and OrderDate have setters so the app can patch an entry
 * after it is parsed. Its DeptID, DoctID, RegSourceID, TimeRegion and fee fields share names with
 * those of T1214 and T1414.
 */
package com.peldalin.selfplatform.module.net.response;

import java.io.Serializable;

/**
 * Doctor schedule / registration source (1417, and the registration doctors). TimeRegion "1".."5"; OrderDate yyyy-MM-dd, Date when OrderDate is null; StartTime/EndTime HH:mm.
 */
public class G1417 implements Serializable {
    /**
     * Kept fixed so that adding fields stays compatible with copies serialized earlier.
     * Incompatible changes, such as altering a field's type, still fail when those copies are
     * read.
     */
    private static final long serialVersionUID = 1L;

    //医院编码
    private String HospCode;

    //科室ID
    private String DeptID;

    //科室名称
    private String DeptName;

    //医生ID
    private String DoctID;

    //医生姓名
    private String DoctName;

    //擅长
    private String Specify;

    //号别ID
    private String TypeID;

    //级别ID
    private String RankID;

    //级别名称
    private String RankName;

    //号源ID
    private String RegSourceID;

    //号源名称
    private String RegSourceName;

    //日期
    private String Date;

    //预约日期
    private String OrderDate;

    //时段
    private String TimeRegion;

    //开始时间
    private String StartTime;

    //结束时间
    private String EndTime;

    //剩余号数
    private int HaveCount;

    //挂号费
    private double RegFee;

    //总挂号费
    private double TotalRegFee;

    //优惠金额
    private double DiscountFee;

    //材料费
    private double MetaFee;

    public String getHospCode() {
        return HospCode;
    }

    public String getDeptID() {
        return DeptID;
    }

    public String getDeptName() {
        return DeptName;
    }

    public void setDeptName(String deptName) {
        DeptName = deptName;
    }

    public String getDoctID() {
        return DoctID;
    }

    public String getDoctName() {
        return DoctName;
    }

    public String getSpecify() {
        return Specify;
    }

    public String getTypeID() {
        return TypeID;
    }

    public String getRankID() {
        return RankID;
    }

    public String getRankName() {
        return RankName;
    }

    public String getRegSourceID() {
        return RegSourceID;
    }

    public void setRegSourceID(String regSourceID) {
        RegSourceID = regSourceID;
    }

    public String getRegSourceName() {
        return RegSourceName;
    }

    public String getDate() {
        return Date;
    }

    public String getOrderDate() {
        return OrderDate;
    }

    public void setOrderDate(String orderDate) {
        OrderDate = orderDate;
    }

    public String getTimeRegion() {
        return TimeRegion;
    }

    public String getStartTime() {
        return StartTime;
    }

    public String getEndTime() {
        return EndTime;
    }

    /**
     * The count is a primitive int, so an absent count reads as 0, the same as a slot with nothing
     * left.
     */
    public int getHaveCount() {
        return HaveCount;
    }

    public double getRegFee() {
        return RegFee;
    }

    public double getTotalRegFee() {
        return TotalRegFee;
    }

    public double getDiscountFee() {
        return DiscountFee;
    }

    /**
     * Like the other fee fields, this is a primitive double that reads as 0.0 when the server
     * omits it.
     */
    public double getMetaFee() {
        return MetaFee;
    }
}
